/*
 * Shows one or two numeric tensors as pictures in a window with two pages, verify and image,
 * stacked in a CardLayout, each holding a PatternDrawer canvas. Callers build the frame with a
 * pattern type for each page, then push data through updatePattern, which hands the tensor to a
 * drawer's setMatrix and triggers a repaint. On repaint the drawer copies the tensor into a cached
 * float array, min-max scaled for the checkered type, and draws it by type. Checkered is drawn
 * locally, plain shows only a label, and the other types are delegated to PatternSub; non-plain
 * types then overlay the numbers. The Value button toggles that overlay on both pages, and Next
 * Page flips between them.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import tensor.DoubleTensor;
import tensor.Tensor;

import util.DJ;
import util.LogEditor;
import util.TimeStamp;

public class PatternViewer extends JFrame {

    /**
     * Key under which setBounds looks up a saved window rectangle.
     */
    public static final String BOUNDS_NAME="patternBounds";
    /**
     * Pattern types chosen per drawer; paint switches on them, and any value outside 1 to 5 is
     * drawn like PATTERN_PLAIN, which shows only its label.
     */
    public static final int PATTERN_PLAIN=0;
    public static final int PATTERN_CHECK=1;
    public static final int PATTERN_SPRAY=2;
    public static final int PATTERN_LOGIC=3;
    public static final int PATTERN_GROUP=4;
    public static final int PATTERN_JUDGE=5;

    /**
     * verifyDrawer sits on the first card and is changed by every updatePattern call; imageDrawer
     * sits on the second card and is changed only by the two-tensor updatePattern.
     */
    PatternDrawer verifyDrawer;
    PatternDrawer imageDrawer;


    private JButton cardButton;
    private JPanel controlPanel;
    private JPanel imageCard;
    private JPanel mainPanel;
    private CardLayout cardLayout;
    private JButton valueButton;
    private JPanel verifyCard;

    /**
     * initComponents must run before initialize, which wires valueButton and sets bounds; the
     * drawers are added afterwards. The image page uses PATTERN_PLAIN, so it shows only its label.
     */
    public PatternViewer(int patternType, Tensor patternData) {
        initComponents();
        initialize();

        verifyDrawer=new PatternDrawer(patternType,patternData);
        verifyCard.add(verifyDrawer,BorderLayout.CENTER);

        imageDrawer=new PatternDrawer(PATTERN_PLAIN,patternData);
        imageCard.add(imageDrawer,BorderLayout.CENTER);

    }

    /**
     * Same assembly as above, with an independent type and tensor for each page.
     */
    public PatternViewer(int verifyType,Tensor verifyData, int imageType,Tensor imageData) {
        initComponents();
        initialize();

        verifyDrawer=new PatternDrawer(verifyType,verifyData);
        verifyCard.add(verifyDrawer,BorderLayout.CENTER);

        imageDrawer=new PatternDrawer(imageType,imageData);
        imageCard.add(imageDrawer,BorderLayout.CENTER);

    }


    /**
     * Looks up a stored rectangle under BOUNDS_NAME; when the lookup returns null the window gets
     * a 400x400 default at (610,410). Called from initialize after pack, so it replaces the packed
     * size.
     */
    public final void setBounds() {
        PropertyViewer pp=DJ.getPropertyViewer();
        Rectangle rect=pp.getBoundsValue(BOUNDS_NAME);
        if( rect != null ) {
            setBounds(rect);
        } else {
            setBounds(610,410,400,400);
        }
    }


    /**
     * Changes only the verify page; the image page keeps its last tensor. The tensor must be a
     * DoubleTensor because setMatrix casts it.
     */
    public void updatePattern(Tensor data) {
        verifyDrawer.setMatrix(data);
    }

    /**
     * Array form: the data are copied into a new tensor of the same shape for the verify page.
     */
    public void updatePattern(double[][] data) {
        verifyDrawer.setMatrix(PatternViewerLauncher.toTensor(data));
    }

    /**
     * Updates both pages; each drawer schedules its own repaint.
     */
    public void updatePattern(Tensor label , Tensor image) {
        verifyDrawer.setMatrix(label);
        imageDrawer.setMatrix(image);
    }

    /**
     * Builds a CardLayout stack of two BorderLayout cards above a control strip holding the Value
     * and Next Page buttons. The verify card is added first, so it is the page shown at start.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        verifyCard = new JPanel();
        imageCard = new JPanel();
        controlPanel = new JPanel();
        valueButton = new JButton();
        cardButton = new JButton();


        // The window's close button does nothing, so the frame stays open until code hides or
        // disposes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("AlvaNor : Pattern viewer");
        setFocusable(false);
        mainPanel.setAutoscrolls(true);
        mainPanel.setLayout(null);

        cardLayout = new CardLayout();
        mainPanel.setLayout(cardLayout);

        verifyCard.setLayout(new BorderLayout());
        mainPanel.add(verifyCard);
        verifyCard.setBounds(0, 0, 400, 350);

        imageCard.setLayout(new BorderLayout());
        mainPanel.add(imageCard);
        imageCard.setBounds(0, 0, 400, 350);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        controlPanel.setBorder(BorderFactory.createEtchedBorder());
        controlPanel.setPreferredSize(new Dimension(400, 50));
        controlPanel.setRequestFocusEnabled(false);
        valueButton.setText("Value");

        cardButton.setText("Next Page");
        // Only Next Page is wired here; Value gets its listener later in initialize.
        cardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cardButtonActionPerformed(evt);
            }
        });

        GroupLayout controlPanelLayout = new GroupLayout(controlPanel);
        controlPanel.setLayout(controlPanelLayout);
        controlPanelLayout.setHorizontalGroup(controlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(controlPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(valueButton)
                .addGap(85, 85, 85)
                .addComponent(cardButton)
                .addContainerGap(153, Short.MAX_VALUE))
        );
        controlPanelLayout.setVerticalGroup(controlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(controlPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(controlPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(valueButton)
                    .addComponent(cardButton))
                .addContainerGap(15, Short.MAX_VALUE))
        );

        getContentPane().add(controlPanel, BorderLayout.SOUTH);

        // pack sizes the frame from preferred sizes; setBounds in initialize then overrides that
        // size.
        pack();
    }

    /**
     * CardLayout.next wraps from the last card back to the first, so with two cards the button
     * toggles between the verify and image pages.
     */
    private void cardButtonActionPerformed(java.awt.event.ActionEvent evt) {
        cardLayout.next(mainPanel);
    }

    private void initialize() {
        PatternViewer_button_actionAdapter aListener = new PatternViewer_button_actionAdapter(this);
        valueButton.addActionListener(aListener);
        this.setBounds();
    }

    /**
     * Matches on the action command, which for a JButton defaults to its text, so changing the
     * Value button's text would stop this case from matching. Each drawer's flag is flipped and
     * the drawer repainted; both flags start true, so they stay in step.
     */
    void button_actionPerformed(ActionEvent e) {
        String cmd=e.getActionCommand();
        switch(cmd) {
        case "Value":
            if (verifyDrawer.writeValueFlag) verifyDrawer.writeValueFlag=false;
            else verifyDrawer.writeValueFlag=true;
            verifyDrawer.repaint();
            if (imageDrawer.writeValueFlag) imageDrawer.writeValueFlag=false;
            else imageDrawer.writeValueFlag=true;
            imageDrawer.repaint();
            break;
        default:
            break;
        }
    }

    // ////// Inner Classes // //////

    class PatternViewer_button_actionAdapter implements ActionListener {
        PatternViewer adaptee;

        PatternViewer_button_actionAdapter(PatternViewer adaptee) {
            this.adaptee = adaptee;
        }

        /**
         * Forwards every Value click to the enclosing frame's button_actionPerformed.
         */
        public void actionPerformed(ActionEvent e) {
            adaptee.button_actionPerformed(e);
        }
    }

    /**
     * Canvas that draws one tensor according to patternType; it keeps the latest tensor and a
     * cached float copy that paint refreshes on every repaint.
     */
    public class PatternDrawer extends Canvas {

        int patternType;
        /**
         * Latest tensor from setMatrix; while it is null, paint draws nothing beyond the prepared
         * screen.
         */
        DoubleTensor patternData;
        /**
         * Scaled copy used only by the checkered type for rank-2 data; scaleMatrix installs it as
         * matrix[0].
         */
        float[][] matrix2D;
        /**
         * Float copy indexed [pattern][row][column], allocated once from the first tensor's shape;
         * a rank-2 tensor gives a single pattern. Later tensors are written into the same arrays,
         * so they must not be larger.
         */
        float[][][] matrix;
        /**
         * Starts true, so values are shown until the Value button turns them off.
         */
        boolean writeValueFlag=true;

        PatternSub ps;

        PatternDrawer(int patternType,Tensor patternData) {
            this.patternType=patternType;
            // Each drawer owns its own PatternSub, so the two pages never share helper settings
            // such as frameSpace.
            ps=new PatternSub();
        }

        public void paint(Graphics g) {
            Dimension size=getSize();
            // prepareScreen runs before the null check, so the canvas is prepared even before any
            // data arrives.
            ps.prepareScreen(g, size);

            if ( patternData==null ) return;


            switch(this.patternType) {
            case PATTERN_CHECK:
                checkered(g);
                break;
            case PATTERN_SPRAY:
                Spray(g);
                break;
            case PATTERN_LOGIC:
                Logic(g);
                break;
            case PATTERN_GROUP:
                Group(g);
                break;
            case PATTERN_JUDGE:
                Judge(g);
                break;
            // PATTERN_PLAIN returns before the value overlay, so the Value button has no visible
            // effect on a plain page.
            case PATTERN_PLAIN:
            default:
                g.setColor(Color.GREEN);
                g.drawString("PATTERN_PLAIN",160,15);
                return;
            }
            // The overlay reads matrix as filled by the branch above: scaled values for the
            // checkered type, unscaled float copies for the others.
            if (writeValueFlag) drawText(g);
        }


        /**
         * Draws a label, refreshes matrix, sets the axes spacing, draws the frame and delegates to
         * PatternSub; Group, Logic and Spray follow the same sequence with their own draw call.
         */
        void Judge(Graphics g) {
            g.setColor(Color.GREEN);
            g.drawString("PATTERN_Judge",160,15);

            // Must come before drawJudge, which reads matrix.
            makeMatrix();
            ps.setAxesSpace(40,10,10,25);
            ps.drawFrame(g);
            ps.drawJudge(g, matrix);
        }


        void Group(Graphics g) {
            g.setColor(Color.GREEN);
            g.drawString("PATTERN_GROUP",160,15);

            makeMatrix();
            ps.setAxesSpace(40,10,10,25);
            ps.drawFrame(g);
            ps.drawGroup(g, matrix);
        }

        void Logic(Graphics g) {
            g.setColor(Color.GREEN);
            g.drawString("PATTERN_LOGIC",160,15);

            makeMatrix();

            ps.setAxesSpace(40,10,10,25);
            ps.drawFrame(g);
            ps.drawLogic(g, matrix);
        }


        void Spray(Graphics g) {
            g.setColor(Color.GREEN);
            g.drawString("PATTERN_SPRAY",160,15);

            makeMatrix();
            ps.setAxesSpace(40,10,10,25);
            ps.drawFrame(g);
            ps.drawSpray(g, matrix);
        }


        /**
         * Draws each pattern as a grid of grey cells, two patterns per row, darker for larger
         * scaled values.
         */
        void checkered(Graphics g) {
            g.setColor(Color.GREEN);
            g.drawString("PATTERN_CHECK",160,15);

            // getEmptyMatrix allocates on first use; scaleMatrix then fills it with values scaled
            // into 0 to 1 across the whole tensor.
            getEmptyMatrix();
            scaleMatrix();
            ps.frameSpace=30; // pixel

            Dimension size=getSize();
            // Leaves a frameSpace margin around the board. On a 370x400 canvas the board is 340
            // high and 370 wide.
            Box board=Box.box(size.height-ps.frameSpace, size.width-ps.frameSpace); // Limit drawing area.

            // Raising nPat to 2 sizes a single pattern as if a second sat beside it, so one- and
            // two-pattern data get equal cell sizes.
            int nPat=matrix.length;

            if( nPat < 2 )
                nPat=2;

            // Offsets default to 15 px, half of frameSpace; a single pattern is pushed down to y
            // 140, and ten or more patterns start at x 220, y 10.
            int xFill=ps.frameSpace/2;
            int yFill=ps.frameSpace/2;
            if ( matrix.length == 1 )
            {
                yFill=140;
            }
            else
            if ( matrix.length >= 10 )
            {
                xFill=220;
                yFill=10;
            }

            // slot.r takes the column count and slot.c the row count; the loops below index
            // matrix[k][j][i] with j below slot.c and i below slot.r, matching that order.
            Num slot=Num.num(matrix[0][0].length,matrix[0].length); // To know input array size.
            // Example: a board 340 high and 370 wide, a 3-row by 4-column rank-2 tensor and nPat 2
            // give pane.h = 340/4/2 = 42 and pane.w = 370/3/2 = 61 (integer division), so the
            // frame is 168 high and 183 wide.
            Box pane=Box.box(
                 board.h /slot.r /nPat
                ,board.w /slot.c /nPat
            ); // To paint each surface.
            Box frame=Box.box(
                 pane .h *slot.r
                ,pane .w *slot.c
            ); // Sum of painted area.

            int frameTop=ps.frameSpace/2;
            int frameBottom=(board.h-frame.h)-frameTop;
            int frameLeft=ps.frameSpace/2;
            int frameRight=(board.w-frame.w)-frameLeft;

            // Continuing the example for k = 3: xShift = 1*(183+10)+15 = 208 and yShift =
            // 1*(168+5)+15 = 188, placing it in the second column of the second row.
            for(int k=0;k<matrix.length;k++) {
                // Two patterns per row, further patterns below
                int xShift=((k%2)*(frame.w+10)) +xFill;
                int yShift=((k/2)*(frame.h+5 )) +yFill;

                for(int j=0;j<slot.c;j++) {
                    for(int i=0;i<slot.r;i++) {

                        // col holds the y coordinate and row the x coordinate; each cell is offset
                        // from frameTop and frameLeft plus its pattern's shift.
                        int col=frameTop+pane.h*j +yShift;
                        int row=frameLeft+pane.w*i +xShift;
                        // Zero hue and saturation give a grey whose brightness is 1 minus the
                        // value: 0 paints white, 1 black, 0.5 mid-grey.
                        g.setColor(Color.getHSBColor(0,0,(1-matrix[k][j][i])));
                        g.fillRect(row,col,pane.w,pane.h);
                    }
                }
            }
        }

        /**
         * Writes a timestamp, then every value in red, one text line per matrix row and a block
         * per pattern spaced 16*row+20 px apart; with 3 rows the second block starts at y 103.
         * Columns sit 90 px apart from x 50.
         */
        void drawText(Graphics g) {
            g.setColor(Color.BLACK);
            g.drawString(TimeStamp.getTimeFormated(), 40,15);

            int lng=matrix.length;
            int row=matrix[0].length;
            int col=matrix[0][0].length;
            g.setColor(Color.RED);
            for(int k=0;k<lng;k++) {
                int yShift=( 16*row+20 )*k;
                for(int i=0;i<row;i++)
                    for(int j=0;j<col;j++) {
                        int x=50+j*90;
                        int y=35+i* 16+yShift;
                        g.drawString(String.valueOf(matrix[k][i][j]),x,y);
                    }

            }

        }


        /**
         * Allocates matrix on the first call from the tensor's rank, 2 or 3; every call then
         * copies the current tensor's elements into it as floats. For any other rank only an error
         * is logged.
         */
        private void makeMatrix() {
            if(matrix==null) {
                switch (patternData.getRank()) {
                    case Tensor.RANK2:
                        int row=patternData.getLength(Tensor.DIM_1ST);
                        int col=patternData.getLength(Tensor.DIM_2ND);
                        matrix=new float[1][row][col];
                        break;
                    case Tensor.RANK3:
                        int lng=patternData.getLength(Tensor.DIM_1ST);
                        row=patternData.getLength(Tensor.DIM_2ND);
                        col=patternData.getLength(Tensor.DIM_3RD);
                        matrix=new float[lng][row][col];
                        break;
                    default:
                        LogEditor.print("***** ERROR ***** PatternViewer.makeMatrix(): ");
                        LogEditor.print("Rank of tensor must be 2 or 3.");
                }
            }

            switch (patternData.getRank()) {
                case Tensor.RANK2:
                    int row=patternData.getLength(Tensor.DIM_1ST);
                    int col=patternData.getLength(Tensor.DIM_2ND);
                    for(int i=0;i<row;i++)
                        for(int j=0;j<col;j++)
                            matrix[0][i][j]=(float)patternData.getElement(i,j);
                    break;
                case Tensor.RANK3:
                    int lng=patternData.getLength(Tensor.DIM_1ST);
                    row=patternData.getLength(Tensor.DIM_2ND);
                    col=patternData.getLength(Tensor.DIM_3RD);
                    for(int k=0;k<lng;k++)
                        for(int i=0;i<row;i++)
                            for(int j=0;j<col;j++)
                                matrix[k][i][j]=(float)patternData.getElement(k,i,j);
            }
        }


        /**
         * Allocates like makeMatrix but leaves the arrays unfilled; for rank 2 it also allocates
         * matrix2D.
         */
        private void getEmptyMatrix() {
            if(matrix==null) {
                switch (patternData.getRank()) {
                    case Tensor.RANK2:
                        int row=patternData.getLength(Tensor.DIM_1ST);
                        int col=patternData.getLength(Tensor.DIM_2ND);
                        matrix2D=new float[row][col];
                        matrix=new float[1][row][col];
                        break;
                    case Tensor.RANK3:
                        int lng=patternData.getLength(Tensor.DIM_1ST);
                        row=patternData.getLength(Tensor.DIM_2ND);
                        col=patternData.getLength(Tensor.DIM_3RD);
                        matrix=new float[lng][row][col];
                        break;
                    default:
                        LogEditor.print("***** ERROR ***** PatternViewer.getEmptyMatrix(): ");
                        LogEditor.print("Rank of tensor must be 2 or 3.");
                }
            }
        }


        /**
         * Rank 2 scales into matrix2D and stores it as matrix[0], so both names refer to the same
         * array; rank 3 scales straight into matrix.
         */
        private void scaleMatrix() {
            switch (patternData.getRank()) {
                case Tensor.RANK2:
                    scaling(patternData,matrix2D);
                    matrix[0]=matrix2D;
                    break;
                case Tensor.RANK3:
                    scaling(patternData,matrix);
                    break;
                default:
                    LogEditor.print("***** ERROR ***** PatternViewer.scaleMatrix(): ");
                    LogEditor.print("Rank of tensor must be 2 or 3.");
            }
        }

        /**
         * Min-max scaling over all elements in two passes: values 2, 4, 6 give min 2, span 4 and
         * results 0, 0.5, 1.
         */
        public void scaling(DoubleTensor original,float[][] floatMatrix) {
            int row=original.getLength(Tensor.DIM_1ST);
            int col=original.getLength(Tensor.DIM_2ND);
            float min=java.lang.Float.MAX_VALUE;
            float max=-java.lang.Float.MAX_VALUE;
            for(int i=0;i<row;i++)
                for(int j=0;j<col;j++) {
                    float val=(float)original.getElement(i,j);
                    if ( val<min ) min=val;
                    if ( val>max ) max=val;
                }
            // Equal elements all scale to 0 instead of 0/0.
            float diff=(max>min)?(max-min):1;
            for(int i=0;i<row;i++)
                for(int j=0;j<col;j++) {
                    float val=(float)original.getElement(i,j);
                    val=(val-min)/diff;
                    floatMatrix[i][j]=val;
                }
        }

        /**
         * Same scaling with one min and max across all patterns, so patterns stay comparable
         * instead of each being stretched to its own range.
         */
        public void scaling(DoubleTensor original,float[][][] floatMatrix) {
            int lng=original.getLength(Tensor.DIM_1ST);
            int row=original.getLength(Tensor.DIM_2ND);
            int col=original.getLength(Tensor.DIM_3RD);
            float min=java.lang.Float.MAX_VALUE;
            float max=-java.lang.Float.MAX_VALUE;
            for(int k=0;k<lng;k++)
                for(int i=0;i<row;i++)
                    for(int j=0;j<col;j++) {
                        float val=(float)original.getElement(k,i,j);
                        if ( val<min ) min=val;
                        if ( val>max ) max=val;
                    }
            float diff=(max>min)?(max-min):1;
            for(int k=0;k<lng;k++)
                for(int i=0;i<row;i++)
                    for(int j=0;j<col;j++) {
                        float val=(float)original.getElement(k,i,j);
                        val=(val-min)/diff;
                        floatMatrix[k][i][j]=val;
                    }
        }


        // Double buffering: paint into an off-screen image first
        public void update (Graphics g) {
            // Replaces Canvas.update, which would clear the background before paint, so the canvas
            // is not blanked between frames.
            Dimension dim = getSize();
            // A new image at the current size is made on every repaint, so resizing needs no extra
            // handling.
            Image offImage = createImage(dim.width, dim.height);
            Graphics offGraphics = offImage.getGraphics();
            if (offImage != null) {
                paint(offGraphics);
                g.drawImage(offImage, 0, 0, null);
                offGraphics.dispose();
            }
        }


        /**
         * The cast requires a DoubleTensor; repaint schedules update and paint, which refresh
         * matrix from this tensor.
         */
        public void setMatrix(Tensor patternData) {
            this.patternData=(DoubleTensor)patternData;
            repaint();
        }
    }
}
