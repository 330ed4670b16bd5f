/*
 * Builds the main console window: a scrolling log text area above a row of seven buttons, all of
 * which go through one shared listener to a single command switch. The constructor lays out the
 * widgets, then creates the log editor, the DJ and the property viewer, and only after that
 * restores the window bounds, because those bounds are read from the property viewer. The first
 * Run / Pause press loads the task class named in the properties by reflection and starts it;
 * later presses call pauseTask. Abort reaches the task only once it exists.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultCaret;

import task.Task;

import util.DJ;
import util.LogEditor;

public class Console extends JFrame {

  /**
   * Key under which the property viewer holds the saved window rectangle.
   */
  static public final String BOUNDS_NAME = "consoleBounds"; // boundsName

  private LogEditor editor;
  private DJ dj;
  private PropertyViewer propertyViewer;
  static public final boolean PROPERTY_OPEN = true;
  static public final boolean PROPERTY_CLOSE = false;
  /**
   * Records whether the property viewer was last opened by this window; it is static, so all
   * Console instances share it.
   */
  private static boolean propertyFlag = PROPERTY_CLOSE;

  /**
   * Stays null until a Run / Pause press creates the task; Abort does nothing while it is null.
   */
  Task task;

  private JButton abortButton;
  private JPanel buttonPanel;
  private JButton clearButton;
  private JButton dumpButton;

  private JButton loadButton;
  private JPanel logPanel;
  private JScrollPane logScrollPane;
  private JTextArea logTextArea;

  private JButton onButton;

  private JButton propertyButton;
  private JButton runButton;

  /**
   ** コンスタラクタ
   */
  public Console() {
    initComponents();
    ((DefaultCaret) this.logTextArea.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
    // Must follow initComponents, because it attaches listeners to the buttons created there.
    initialize();
    // Runs last because it reads propertyViewer, which initialize creates; calling it earlier
    // would throw a NullPointerException.
    setBounds();

  }

  public static void main(String[] args) {
    java.awt.EventQueue.invokeLater(() -> new Console().setVisible(true));
  }

  /**
   * Uses the saved rectangle if the property viewer has one under BOUNDS_NAME, otherwise places
   * the window at 0,0 with size 600 by 400. Either way this replaces the size that pack chose.
   */
  public final void setBounds() {
    Rectangle rect = propertyViewer.getBoundsValue(BOUNDS_NAME);
    if (rect != null) {
      this.setBounds(rect);
    } else {
      this.setBounds(0, 0, 600, 400);
    }
  }

  // ボタンのセットアップ
  private void initComponents() {
    // <editor-fold defaultsate="collapsed" desc="generated code">
    this.buttonPanel = new JPanel();
    this.dumpButton = new JButton();
    this.loadButton = new JButton();
    this.clearButton = new JButton();
    this.onButton = new JButton();
    this.abortButton = new JButton();
    this.runButton = new JButton();

    this.propertyButton = new JButton();

    this.logPanel = new JPanel();
    this.logScrollPane = new JScrollPane();
    this.logTextArea = new JTextArea();

    this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    this.setTitle("DaJa : Console");
    this.setName("logFrame");
    // pack at the end replaces this size with the preferred sizes, and the constructor's setBounds
    // replaces it again.
    this.setSize(new Dimension(600, 400));
    this.buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    this.buttonPanel.setPreferredSize(new Dimension(600, 50));
    this.dumpButton.setText("Dump");
    this.dumpButton.setMargin(new Insets(2, 10, 2, 10));

    this.loadButton.setText("Load");
    this.loadButton.setMargin(new Insets(2, 10, 2, 10));

    this.clearButton.setText("Clear");
    this.clearButton.setMargin(new Insets(2, 10, 2, 10));

    this.onButton.setText("On / Off");
    this.onButton.setMargin(new Insets(2, 10, 2, 10));

    this.abortButton.setText("Abort");
    this.abortButton.setMargin(new Insets(2, 10, 2, 10));

    this.runButton.setText("Run / Pause");
    this.runButton.setMargin(new Insets(2, 10, 2, 10));

    this.propertyButton.setText("Property");
    this.propertyButton.setMargin(new Insets(2, 10, 2, 10));

    GroupLayout buttonPanelLayout = new GroupLayout(this.buttonPanel);
    this.buttonPanel.setLayout(buttonPanelLayout);
    buttonPanelLayout.setHorizontalGroup(buttonPanelLayout.createParallelGroup(
            GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup().addContainerGap().addComponent(
            this.dumpButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
            this.loadButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
            this.clearButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
            this.onButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 69, 32767).
            addComponent(this.propertyButton).addGap(42, 42, 42).addComponent(
            this.abortButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
            this.runButton).addContainerGap()));
    buttonPanelLayout.setVerticalGroup(buttonPanelLayout.createParallelGroup(
            GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
            buttonPanelLayout.createSequentialGroup().addContainerGap(15, 32767).addGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
            this.dumpButton).addComponent(this.loadButton).addComponent(this.clearButton).addComponent(
            this.onButton).addComponent(this.runButton).addComponent(this.abortButton).addComponent(
            this.propertyButton)).addContainerGap()));

    getContentPane().add(this.buttonPanel, BorderLayout.SOUTH);

    this.logPanel.setLayout(new BorderLayout());

    // Both scrollbars are always shown, so the viewport does not change size when long lines
    // appear.
    this.logScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    this.logScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    this.logScrollPane.setAutoscrolls(true);
    this.logScrollPane.setPreferredSize(new Dimension(600, 200));
    this.logScrollPane.setViewportView(this.logTextArea);

    this.logPanel.add(this.logScrollPane, BorderLayout.CENTER);

    getContentPane().add(this.logPanel, BorderLayout.CENTER);

    pack();
    // </editor-fold>
  }

  // Active initialization
  private void initialize() {
    // One adapter serves every button and forwards each event to button_actionPerformed.
    Console_button_actionAdapter buttonAdapter = new Console_button_actionAdapter(this);

    this.dumpButton.addActionListener(buttonAdapter);
    this.loadButton.addActionListener(buttonAdapter);
    this.clearButton.addActionListener(buttonAdapter);
    this.propertyButton.addActionListener(buttonAdapter);
    this.onButton.addActionListener(buttonAdapter);
    this.abortButton.addActionListener(buttonAdapter);
    this.runButton.addActionListener(buttonAdapter);

    this.editor = new LogEditor(this);
    this.dj = new DJ(this);
    // If the check fails, the process exits with status 1 before the property viewer is created.
    if (!DJ.checkDJ()) {
      System.out.println("***** ERROR ***** LogFrame.initialize: DJ is wrong.");
      System.exit(1);
    }
    this.propertyViewer = createPropertyViewer();
  }

  /**
   * Creates the viewer lazily, once, calling putBounds only at creation; later calls return the
   * same instance.
   */
  public PropertyViewer createPropertyViewer() {
    if (this.propertyViewer == null) {
      this.propertyViewer = new PropertyViewer(this);
      this.propertyViewer.putBounds();
    }
    return this.propertyViewer;
  }

  public void showPropertyViewer() {
    createPropertyViewer();

    // Reset the flag if the viewer has been closed in the meantime
    if (!this.propertyViewer.isShowing()) {
      this.propertyFlag = PROPERTY_CLOSE;
    }

    if (this.propertyFlag) {
      this.propertyViewer.setVisible(false);
      this.propertyFlag = PROPERTY_CLOSE;
      LogEditor.addLog("LogEditor.showPropertyFrame(): PropertyFrame is closed.");

    } else {
      this.propertyViewer.setVisible(true);
      this.propertyFlag = PROPERTY_OPEN;
      LogEditor.addLog("LogEditor.showPropertyFrame(): PropertyFrame is opened.");
    }
  }

  public PropertyViewer getPropertyViewer() {
    return this.propertyViewer;
  }

  /**
   * Appends the text as given; the caller supplies any newline.
   */
  public void writeToTextArea(String log) {

    this.logTextArea.append(log);
  }

  // ボタンのuserSelection
  void button_actionPerformed(ActionEvent e)
  {
    // A JButton with no action command set reports its text, so each case label must equal a
    // button text from initComponents. If a button's text changes without a matching change here,
    // its press falls to default and does nothing.
    String cmd = e.getActionCommand();
    switch (cmd)
    {
      case "Property":
        this.logTextArea.append("Console: <Property> button is clicked.\n");
        showPropertyViewer();
        break;
      case "Run / Pause":
        this.logTextArea.append("Console: <Run / Pause> button is clicked.\n");

        // If loading fails, taskOperation returns null. The task then stays unset and the next
        // press tries again.
        this.task = taskOperation();
        break;
      case "Dump":
        this.logTextArea.append("Console: <Dump> button is clicked.\n");
        if (this.editor != null) {
          this.editor.dumpLog();
        }
        break;
      case "Load":
        this.logTextArea.append("Console: <Load> button is clicked.\n");
        if (this.editor != null) {
          this.editor.loadLog();
        }
        break;
      case "On / Off":
        this.logTextArea.append("Console: <On / Off> button is clicked.\n");
        if (this.editor != null) {
          this.editor.setLogActive();
        }
        break;
      case "Abort":
        this.logTextArea.append("Console: <Abort> button is clicked.\n");
        if (this.task != null) {
          this.task.abortTask();
        }
        break;
      case "Clear":
        if (this.editor != null) {
          this.editor.clearLog();
          // Clear replaces the whole text rather than appending, so earlier console lines are
          // dropped on both branches.
          this.logTextArea.setText("Console: <Clear> button is clicked.\nConsole: Logs are cleared. ***** \n");
        }
        else {
          this.logTextArea.setText("Console: <Clear> button is clicked.\n***** ERROR ***** Console: Logs are not cleared. \n");
        }
        break;
      default:
    }
  }

  /**
   ** タスクのオペレーション
   ** on/off切替
   */
  public Task taskOperation() {
    // On the first press, the class name comes from the property viewer and the task is built with
    // its no-argument constructor. The class and instance go to putParameter, then startTask runs.
    // Later presses only call pauseTask. If reflection fails, two lines are logged and the
    // still-null task is returned.
    Class<?> appClass = null;

    if (this.task == null) {

      String className = this.propertyViewer.getAppName();
      try {
        appClass = Class.forName(className);
        this.task = (Task) appClass.newInstance();
      } catch (ReflectiveOperationException e) {
        LogEditor.addLog("LogEditor.taskOperation(): ReflectiveOperationException.");
        LogEditor.addLog("LogEditor.taskOperation(): Failed to get an application.");
        return this.task;
      }

      // Parameters are applied before startTask, so the task starts with them already set.
      this.propertyViewer.putParameter(appClass, this.task);

      this.task.startTask();

    } else {

      this.task.pauseTask();
    }

    return this.task;
  }

  /**
   * Threadの存在確認と始動
   *
   * @param thread
   * @return true if the thread was started
   */
  public boolean startThread(Thread thread) {
    // For a null thread, the text area's content is replaced with an error and false is returned
    // without starting anything.
    if (thread == null) {
      this.logTextArea.setText("Console.startThread():There are no taskThread. \n***** ERROR ***** 'taskThread' is not started. \n");
      return false;
    }

    // Thread.start throws IllegalThreadStateException if this thread was already started.
    thread.start();
    return true;
  }

  /**
   * Forwards button events to button_actionPerformed.
   */
  class Console_button_actionAdapter implements ActionListener {

    /**
     * The console whose handler receives every forwarded event.
     */
    Console adaptee;

    Console_button_actionAdapter(Console adaptee) {
      this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      this.adaptee.button_actionPerformed(e);
    }
  }
}
