/*
 * Loads a comma-separated property file into bounds and parameter lists, shows them in an editable
 * table and a text log, and writes them back out. readProperty reads Property.ini, analyzeProperty
 * sorts each line by its leading keyword into boundsList and parameterList, and
 * placeParameterStrip turns parameterList into one editable strip per entry. putParameter pushes
 * parameter values into same-named fields of a task object through reflection and records that
 * task for later bounds lookups. On Save, window bounds and strip contents are copied back into
 * the lists, and restoreProperty writes them with a time header to a new timestamped file.
 */
package view;

import java.awt.CardLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JTextField;

import task.Task;

import util.LogEditor;
import util.TimeStamp;

/**
 * A frame with two cards, a parameter table and a text log, above a row of buttons; the lists it
 * holds are rebuilt on each Re-read.
 */
public class PropertyViewer extends JFrame {
    public static final String FILE_NAME = "Property.ini";

    /**
     * Static, so every instance shares the console most recently passed to a constructor; its
     * bounds are saved under consoleBounds.
     */
    private static Console console ;
    public static final String BOUNDS_NAME = "propertyBounds";
    
    /**
     * Raw lines of the last file read, kept until the next readProperty.
     */
    ArrayList<String> stringList;
    /**
     * Class and task stay null until putParameter is called; getViewerBounds depends on both.
     */
    Class clazz;
    Task task;
    
    String appName;
    ArrayList<BoundsProperty> boundsList;
    /**
     * Parameters in file order; the table strips are built from this list and copied back into it.
     */
    ArrayList<Property> parameterList;
    /**
     * Output lines, each ending in CR LF, built by restoreProperty through addRL.
     */
    ArrayList<String> buf;

    /**
     * initComponents must run before readProperty, because reading writes to the text area and the
     * task name field, which exist only after the components are built.
     */
    public PropertyViewer(Console aConsole) {
        initComponents();
        console = aConsole;
        readProperty();
    }

    
    /**
     * Each call reloads the file and appends its lines to the log again, since the text area is
     * never cleared; the lists and the table are then rebuilt from scratch.
     */
    private void readProperty() {
        stringList = LogEditor.loadText(FILE_NAME);
        int propertyNum = stringList.size();
        for (int i = 0; i < propertyNum; i++) {
            String line = stringList.get(i);
            writeToTextArea(line + "\n");
        }
        analyzeProperty();
        placeParameterStrip();
    }
    
    
    /**
     * Rebuilds both lists from stringList on every call, so a Re-read drops entries no longer in
     * the file. Lines with any other prefix, such as the VAL lines restoreProperty writes, are
     * ignored. If several APL lines appear, the last one sets appName.
     */
    private void analyzeProperty() {
        writeToTextArea("\nアプリとパラメータを抽出\n");
        
        boundsList = new ArrayList<BoundsProperty>();
        parameterList = new ArrayList<Property>();
        int propertyNum = stringList.size();
        for (int i = 0; i < propertyNum; i++) {
            String line = stringList.get(i);
            if (line.startsWith("#")) continue;
            if (line.startsWith("[")) continue;
            if (line.startsWith("APL")) {
                pickoutAppName(line);
            } else if (line.startsWith("BND")) {
                pickoutBounds(line);
            } else if (line.startsWith("PRM")) {
                pickoutParameter(line);
            }
        }
        if (parameterList == null) return;
        int prmNum = parameterList.size();
        for (int i = 0; i < prmNum; i++) {
            Property prop = parameterList.get(i);
            writeToTextArea("Param: Name=" + prop.getName()
                    + ", Type=" + prop.getType()
                    + ", Value=" + prop.getValue()
                    + ", Comment=" + prop.getComment() + "\n");
        }
    }

    
    /**
     * Takes the second comma-separated token as the application name. With fewer than two tokens
     * only a warning is logged and appName keeps its previous value, which may be null.
     */
    private void pickoutAppName(String line) {
        StringTokenizer token = new StringTokenizer(line, ",");
        if (token.hasMoreTokens()) { // Skip keyword
            token.nextToken();
            if (token.hasMoreTokens()) {
                // Not trimmed, so a space after the comma stays part of the name.
                appName = token.nextToken();
                writeToTextArea("Application: Name=" + appName + "\n");
                tasknameTextField.setText(appName);
                return;
            }
        }
        LogEditor.print("***** WARNING ***** PropertyViewer.pickoutAppName(): ");
        LogEditor.print("There are no next-token.");
    }

    public String getAppName() {
        return appName;
    }
    
    /**
     * Expects eight tokens: BND, class name, property name, x, y, width, height, comment. The
     * class is looked up in the view package and created with its no-argument constructor; if that
     * fails the line is skipped with a warning. Missing tokens or non-numeric coordinates throw
     * and are not caught here. For "BND,BoundsProperty,consoleBounds,0,0,600,400,Console" the
     * entry is named consoleBounds with a 600 by 400 rectangle at the origin.
     */
    private void pickoutBounds(String line) {
        StringTokenizer token = new StringTokenizer(line, ",");
        token.nextToken(); // Skip keyword
        String propertyType = token.nextToken();
        Property<Rectangle> prop; 
        try {
            Class<?> propClass = Class.forName("view." + propertyType);
            prop = (Property<Rectangle>) propClass.newInstance();
        } catch (ReflectiveOperationException e) {
            LogEditor.print("***** WARNING ***** PropertyViewer.pickoutBounds():");
            LogEditor.print("ReflectiveOperationException occur.");
            return;
        }
        prop.setType(propertyType);
        prop.setName(token.nextToken());
        Rectangle rect = new Rectangle();
        // Coordinates are parsed without trimming, so a space around a number makes parseInt throw
        // NumberFormatException.
        rect.x = Integer.parseInt(token.nextToken());
        rect.y = Integer.parseInt(token.nextToken());
        rect.width = Integer.parseInt(token.nextToken());
        rect.height = Integer.parseInt(token.nextToken());
        prop.setValue(rect);
        // Without an eighth token this throws NoSuchElementException, and the entry is never
        // stored.
        prop.setComment(token.nextToken());
        writeToTextArea("Bounds: Name=" + prop.getName()
                + ", Type=" + prop.getType()
                + ", x=" + prop.getValue().x
                + ", y=" + prop.getValue().y
                + ", w=" + prop.getValue().width
                + ", h=" + prop.getValue().height
                + "\n");
        // The created object must be a BoundsProperty, since it is cast before being stored.
        boundsList.add((BoundsProperty) prop);
    }
    
    private ArrayList<BoundsProperty> getBoundsProperty() {
        return boundsList;
    }

    /**
     * Linear search by exact name; the first match wins, and null is returned when no entry has
     * that name.
     */
    public Rectangle getBoundsValue(String boundsName) {
        int boundsNum = boundsList.size();
        Rectangle rect = null;
        for (int i = 0; i < boundsNum; i++) {
            BoundsProperty<Rectangle> boundsProp = boundsList.get(i);
            String propName = boundsProp.getName();
            if (propName.equals(boundsName)) {
                rect = boundsProp.getValue();
                break;
            }
        }
        return rect;
    }

    /**
     * Overwrites stored rectangles with the current on-screen bounds of the frames they name. The
     * graph and pattern viewers are read from the task through reflection; when that returns null
     * the previous rectangle is kept. Entries with any other name are left unchanged.
     */
    private void restoreBoundsList() {
        int boundsNum = boundsList.size();
        
        for (int i = 0; i < boundsNum; i++) {
            BoundsProperty<Rectangle> boundsProp = boundsList.get(i);
            String propName = boundsProp.getName();
            Rectangle viewerRect;
            switch (propName) {
                case PropertyViewer.BOUNDS_NAME:
                        viewerRect = getBounds();
                        boundsProp.setValue(viewerRect);
                        break;
                case "consoleBounds":
                        viewerRect = console.getBounds();
                        boundsProp.setValue(viewerRect);
                        break;
                case "graphBounds":
                        viewerRect = getViewerBounds("graphViewer");
                        if (viewerRect != null) boundsProp.setValue(viewerRect);
                        break;
                case "patternBounds":
                        viewerRect = getViewerBounds("patternViewer");
                        if (viewerRect != null) boundsProp.setValue(viewerRect);
                        break;
            }
        }
    }

    /**
     * Reads the named field from the task recorded by putParameter and returns that frame's
     * bounds. A null clazz or a null field value ends in a NullPointerException, logged as a
     * missing viewer; a missing field is logged as an error. Either way null is returned.
     * getDeclaredField sees only fields declared by clazz itself, not inherited ones.
     */
    private Rectangle getViewerBounds(String viewerName) {
        Rectangle bounds = null;
        try {
            Field viewer = clazz.getDeclaredField(viewerName);
            viewer.setAccessible(true);
            JFrame aViewer = (JFrame) viewer.get(task);
            bounds = aViewer.getBounds();
        } catch (NullPointerException e) {
            LogEditor.print("***** WARNING ***** PropertyViewer.getViewerBounds():");
            LogEditor.print("There is no " + viewerName + ".");
        } catch (ReflectiveOperationException e) {
            LogEditor.print("***** ERROR ***** PropertyViewer.getViewerBounds():");
            LogEditor.print("ReflectiveOperationException occur.");
        }
        return bounds;
    }

    /**
     * Expects PRM, type, name, value and comment. StringTokenizer drops empty tokens, so
     * "PRM,String,label,,note" counts as four tokens and is rejected. Only the value is trimmed:
     * "PRM,int,count, 10 ,Loop limit" gives an IntProperty named count with value 10. Any text
     * after a further comma inside the comment is dropped.
     */
    private void pickoutParameter(String line) {
        StringTokenizer token = new StringTokenizer(line, ",");
        int tokenNum = token.countTokens();
        if (tokenNum < 5) {
            LogEditor.print("***** WARNING ***** PropertyViewer.pickoutParameter():");
            LogEditor.print(" token=" + tokenNum + " < 5.");
            return;
        }
        token.nextToken(); 
        String propertyType = token.nextToken();
        Property prop = null;
        // A type other than int, double, float and String leaves prop null, so the line is dropped
        // without a warning; a value that does not parse throws NumberFormatException to the
        // caller.
        switch (propertyType) {
            case "int":
                    prop = new IntProperty();
                    prop.setName(token.nextToken());
                    String propertyValue = token.nextToken().trim();
                    prop.setValue(Integer.parseInt(propertyValue));
                    break;
            case "double":
                    prop = new DoubleProperty();
                    prop.setName(token.nextToken());
                    propertyValue = token.nextToken().trim();
                    prop.setValue(Double.parseDouble(propertyValue));
                    break;    
            case "float":
                    prop = new FloatProperty();
                    prop.setName(token.nextToken());
                    propertyValue = token.nextToken().trim();
                    prop.setValue(Float.parseFloat(propertyValue));
                    break;
            case "String":
                    prop = new StringProperty();
                    prop.setName(token.nextToken());
                    propertyValue = token.nextToken().trim();
                    prop.setValue(propertyValue);
                    break;        
        }
        if (prop != null) {
            prop.setComment(token.nextToken());
            parameterList.add(prop);
        }
    }
    
    /**
     * Discards all strips and builds one per parameter in list order, formatting each value as
     * text. The panel's grid has 15 rows and no fixed column count, so a sixteenth strip makes the
     * layout use two columns.
     */
    private void placeParameterStrip() {
        if (tablePanel.getComponentCount() > 0) tablePanel.removeAll();
        
        int paramNum = parameterList.size();
        for (int i = 0; i < paramNum; i++) {
            Property<?> param = parameterList.get(i);

            PropertyStrip propStrip = new PropertyStrip();
            String type = param.getType();
            propStrip.setType(type);
            propStrip.setName(param.getName());
            String value;
            switch (type){
                case "int":
                    value = Integer.toString((Integer)param.getValue());
                    break;
                case "double":
                    value = Double.toString((Double)param.getValue());
                    break;
                case "float":
                    value = Float.toString((Float)param.getValue());
                    break;
                // Any type other than the three numeric ones must hold a String, as the cast
                // requires.
                default:
                    value = (String)param.getValue();
                    break;
            }
            propStrip.setValue(value);
            propStrip.setComment(param.getComment());
            tablePanel.add(propStrip);
            tablePanel.validate();
        }
    }

    /**
     * Reads the strips back into new Property objects. Each strip's first four children must be
     * text fields holding type, name, value and comment in that order. An unknown type becomes a
     * StringProperty. The new list replaces parameterList only after every strip is read, so a
     * value that fails to parse throws before parameterList is touched.
     */
    private void restoreParameterList() {
        ArrayList<Property> paramList = new ArrayList<Property>();
        int stripNum = tablePanel.getComponentCount();
        for (int i = 0; i < stripNum; i++) {
            Property prop;
            PropertyStrip propStrip = (PropertyStrip) tablePanel.getComponent(i);
            JTextField field = (JTextField) propStrip.getComponent(0);
            String type = field.getText();
            switch (type) {
                case "int":
                    prop = new IntProperty();
                    field = (JTextField) propStrip.getComponent(2);
                    prop.setValue(Integer.parseInt(field.getText()));
                    break;
                case "double":
                    prop = new DoubleProperty();
                    field = (JTextField) propStrip.getComponent(2);
                    prop.setValue(Double.parseDouble(field.getText()));
                    break;
                case "float":
                    prop = new FloatProperty();
                    field = (JTextField) propStrip.getComponent(2);
                    prop.setValue(Float.parseFloat(field.getText()));
                    break;
                default:
                    prop = new StringProperty();
                    field = (JTextField) propStrip.getComponent(2);
                    prop.setValue(field.getText());
                    break;
            }
            field = (JTextField) propStrip.getComponent(1);
            prop.setName(field.getText());
            field = (JTextField) propStrip.getComponent(3);
            prop.setComment(field.getText());
            paramList.add(prop);
        }
        parameterList = paramList;
    }
    
    /**
     * next(mainPanel) throws unless this very object is mainPanel's layout, so initComponents
     * installs it after the cards are added, replacing the layout set earlier.
     */
    CardLayout cardLayout = new CardLayout();
    /**
     * Builds the parameter table card, the text log card and the button row, then sizes the frame
     * with pack(); no file is read here.
     */
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        tableCard = new javax.swing.JPanel();
        tableScrollPane = new javax.swing.JScrollPane();
        propertyPanel = new javax.swing.JPanel();
        titlePanel = new javax.swing.JPanel();
        taskLabel = new javax.swing.JLabel();
        typeLabel = new javax.swing.JLabel();
        nameLabel = new javax.swing.JLabel();
        valueLabel = new javax.swing.JLabel();
        commentLabel = new javax.swing.JLabel();
        tasknameTextField = new javax.swing.JTextField();
        tablePanel = new javax.swing.JPanel();
        textCard = new javax.swing.JPanel();
        textScrollPane = new javax.swing.JScrollPane();
        propertyTextArea = new javax.swing.JTextArea();
        controlPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        loadButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        setButton = new javax.swing.JButton();
        cardButton = new javax.swing.JButton();

        setTitle("AlvaNor : Property viewer");

        mainPanel.setLayout(new java.awt.CardLayout());

        tableCard.setPreferredSize(new java.awt.Dimension(400, 350));
        tableCard.setLayout(new java.awt.BorderLayout());

        propertyPanel.setPreferredSize(new java.awt.Dimension(400, 348));
        propertyPanel.setLayout(new java.awt.BorderLayout());

        titlePanel.setPreferredSize(new java.awt.Dimension(400, 55));

        taskLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        taskLabel.setText("  Task");

        typeLabel.setText("Type");

        nameLabel.setText("Name");

        valueLabel.setText("Value");

        commentLabel.setText("Comment");

        tasknameTextField.setEditable(false);
        tasknameTextField.setText("Task name");

        javax.swing.GroupLayout titlePanelLayout = new javax.swing.GroupLayout(titlePanel);
        titlePanel.setLayout(titlePanelLayout);
        titlePanelLayout.setHorizontalGroup(
            titlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(titlePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(titlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(typeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 34, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(taskLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 34, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(titlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(titlePanelLayout.createSequentialGroup()
                        .addComponent(nameLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(valueLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 53, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(commentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(tasknameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 276, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(43, Short.MAX_VALUE))
        );
        titlePanelLayout.setVerticalGroup(
            titlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, titlePanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(titlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(taskLabel)
                    .addComponent(tasknameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(titlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(typeLabel)
                    .addComponent(nameLabel)
                    .addComponent(valueLabel)
                    .addComponent(commentLabel))
                .addGap(17, 17, 17))
        );

        propertyPanel.add(titlePanel, java.awt.BorderLayout.NORTH);

        tablePanel.setMinimumSize(new java.awt.Dimension(400, 180));
        tablePanel.setPreferredSize(new java.awt.Dimension(400, 180));
        // Fifteen rows with zero columns lets GridLayout add columns as more strips arrive.
        tablePanel.setLayout(new java.awt.GridLayout(15, 0));
        propertyPanel.add(tablePanel, java.awt.BorderLayout.CENTER);

        tableScrollPane.setViewportView(propertyPanel);

        tableCard.add(tableScrollPane, java.awt.BorderLayout.CENTER);

        mainPanel.add(tableCard, "tableCard");

        textCard.setPreferredSize(new java.awt.Dimension(400, 350));
        textCard.setLayout(new java.awt.BorderLayout());

        propertyTextArea.setColumns(20);
        propertyTextArea.setRows(5);
        textScrollPane.setViewportView(propertyTextArea);

        textCard.add(textScrollPane, java.awt.BorderLayout.CENTER);

        mainPanel.add(textCard, "textCard");

        mainPanel.setLayout(cardLayout);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        controlPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        controlPanel.setPreferredSize(new java.awt.Dimension(400, 50));

        saveButton.setText("Save");
        saveButton.setMargin(new java.awt.Insets(2, 10, 2, 10));
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        loadButton.setText("Re-read");
        loadButton.setMargin(new java.awt.Insets(2, 10, 2, 10));
        loadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.setActionCommand("");
        cancelButton.setMargin(new java.awt.Insets(2, 10, 2, 10));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        setButton.setText("Set");
        setButton.setMargin(new java.awt.Insets(2, 10, 2, 10));
        setButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setButtonActionPerformed(evt);
            }
        });

        cardButton.setText("Next Page");
        cardButton.setMargin(new java.awt.Insets(2, 10, 2, 10));
        cardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cardButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout controlPanelLayout = new javax.swing.GroupLayout(controlPanel);
        controlPanel.setLayout(controlPanelLayout);
        controlPanelLayout.setHorizontalGroup(
            controlPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(controlPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(saveButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(loadButton)
                .addGap(18, 18, 18)
                .addComponent(cardButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 47, Short.MAX_VALUE)
                .addComponent(cancelButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(setButton)
                .addContainerGap())
        );
        controlPanelLayout.setVerticalGroup(
            controlPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(controlPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(controlPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(saveButton)
                    .addComponent(loadButton)
                    .addComponent(cancelButton)
                    .addComponent(setButton)
                    .addComponent(cardButton))
                .addContainerGap(15, Short.MAX_VALUE))
        );

        getContentPane().add(controlPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }

    /**
     * Steps between the table card and the text card, the only two cards in mainPanel.
     */
    private void cardButtonActionPerformed(ActionEvent evt) {
        cardLayout.next(mainPanel);
    }
    
    /**
     * Order matters: the lists are refreshed from the windows and the strips before
     * restoreProperty writes them.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        restoreBoundsList();
        restoreParameterList();
        restoreProperty();
    }

    /**
     * Reloads Property.ini, discarding unsaved edits; saved files carry a timestamped name, so
     * this does not pick them up.
     */
    private void loadButtonActionPerformed(ActionEvent evt) {
        readProperty();
    }

    /**
     * Redraws the strips from parameterList, dropping edits not yet applied with Set.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        placeParameterStrip();
    }

    /**
     * Copies the strips into parameterList only; nothing reaches the task or a file until
     * putParameter or Save runs.
     */
    private void setButtonActionPerformed(ActionEvent evt) {
        restoreParameterList();
    }

    /**
     * Appends without clearing, so the log grows with each read and each putParameter call.
     */
    public final void writeToTextArea(String text) {
        propertyTextArea.append(text);
    }
    
    /**
     * Uses the propertyBounds entry if one was read, otherwise a 400 by 400 frame at x 600, y 0.
     */
    public void putBounds() {
        Rectangle rect = getBoundsValue(BOUNDS_NAME);
        if (rect != null) setBounds(rect);
        else setBounds(600, 0, 400, 400);
    }
    
    /**
     * Stores clazz and task for later bounds lookups, then writes each parameter into the declared
     * field of the same name on the task. A missing field is logged and the loop moves on to the
     * next parameter. Field.set unboxes the value, so an Integer fits an int field and a Double a
     * double field. Before and after values are echoed to the log.
     */
    public void putParameter(Class clazz, Task task) {
        this.clazz = clazz;
        this.task = task;
        int prmNum = parameterList.size();
        for (int i = 0; i < prmNum; i++) {
            Property prmProp = parameterList.get(i);
            String fieldName = prmProp.getName();
            String fieldType = prmProp.getType();
            Object prmValue = null;
            // int and double values must hold an Integer and a Double; any other type (float,
            // String) is assigned as it was read.
            if (fieldType.equals("int")) {
                prmValue = (Integer)prmProp.getValue();
            } else if (fieldType.equals("double")) {
                prmValue = (Double)prmProp.getValue();
            } else {
                prmValue = prmProp.getValue();
            }
            try {
                Field prmField = clazz.getDeclaredField(fieldName);
                prmField.setAccessible(true);
                // get(task).toString() requires the field to hold a non-null value both before and
                // after the assignment.
                writeToTextArea(fieldName 
                        + " Before: " + prmField.get(task).toString() + ", ");
                prmField.set(task, prmValue);
                writeToTextArea(" After:" + prmField.get(task).toString() + "\n");
            } catch (ReflectiveOperationException e) {
                LogEditor.print("***** WARNING ***** PropertyViewer.putParameter():");
                LogEditor.print("ReflectiveOperationException occur:" + fieldName);
            }
        }
    }
    
    /**
     * Writes sections in the order TIME, BND, APL, PRM, EOF. appName must have been set by an APL
     * line, or replaceFirst throws. The pattern "task." is a regular expression, so
     * "task.SampleTask" becomes "SampleTask". Bounds rows always name BoundsProperty as their
     * class.
     */
    public void restoreProperty() {
        buf = new ArrayList<String>(100);

        addRL("#Title:AlvaNor Property file");
        String taskName = appName.replaceFirst("task.", "");
        // This timestamped name is written in the header comment and is the name of the saved file.
        String fileName = 
                "AlvaNorProperty_" + taskName + "_" + TimeStamp.getDateAndTime() + ".ini";
        addRL("#File name:" + fileName);

        addRL("#");
        addRL("[TIME] #Date and Time");
        // VAL lines are ignored by analyzeProperty when such a file is read back.
        addRL("VAL,String,date," + TimeStamp.getDateStamp() + ",年／月／日");
        addRL("VAL,String,time," + TimeStamp.getTimeStamp() + ",時：分：秒");
        
        addRL("#");
        addRL("[BND] #Bounds properties");
        int boundsNum = boundsList.size();
        for (int i = 0; i < boundsNum; i++) {
            BoundsProperty<Rectangle> boundsProp = boundsList.get(i);
            String propName = boundsProp.getName();
            Rectangle rect = boundsProp.getValue();
            addRL("BND,BoundsProperty," + propName + "," 
                    + rect.x + "," + rect.y + ","
                    + rect.width + "," + rect.height + ","
                    + boundsProp.getComment());
        }
        
        addRL("#");
        addRL("[APL] #Application");
        addRL("APL," + appName);
        
        addRL("#");
        addRL("[PRM] #Parameters");
        int parameterNum = parameterList.size();
        for (int i = 0; i < parameterNum; i++) {
            Property prmProp = parameterList.get(i);
            String prmName = prmProp.getName();
            String prmType = prmProp.getType();
            // String.valueOf writes a double 0.5 as "0.5". An empty comment leaves a trailing
            // comma, which reads back as four tokens and is rejected by pickoutParameter.
            String value = String.valueOf(prmProp.getValue());
            String comment = prmProp.getComment();
            addRL("PRM," + prmType + "," + prmName 
                    + "," + value + "," + comment);
        }
        
        addRL("#");
        addRL("[EOF] #End of file");
        
        // The result goes to the timestamped file, not to Property.ini.
        LogEditor.saveText(buf, fileName);
    }

    /**
     * Appends CR LF to each line; buf must already exist, which restoreProperty ensures by
     * creating it first.
     */
    private void addRL(String line) {
        buf.add(line + "\r\n"); 
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton cardButton;
    private javax.swing.JLabel commentLabel;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JButton loadButton;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JPanel propertyPanel;
    private javax.swing.JTextArea propertyTextArea;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton setButton;
    private javax.swing.JPanel tableCard;
    /**
     * Holds only PropertyStrip children, since restoreParameterList casts each one to that type.
     */
    private javax.swing.JPanel tablePanel;
    private javax.swing.JScrollPane tableScrollPane;
    private javax.swing.JLabel taskLabel;
    private javax.swing.JTextField tasknameTextField;
    private javax.swing.JPanel textCard;
    private javax.swing.JScrollPane textScrollPane;
    private javax.swing.JPanel titlePanel;
    private javax.swing.JLabel typeLabel;
    private javax.swing.JLabel valueLabel;
    // End of variables declaration//GEN-END:variables
}
