package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Painter used by PatternViewer.PatternDrawer. prepareScreen clears the canvas and remembers its
 * size, setAxesSpace sets the margins around the plot, drawFrame draws the plot's box, and each
 * draw method scales its data into that box and labels the scale. All data come in the
 * float[][][] matrix filled by PatternDrawer.makeMatrix().
 */
public class PatternSub {

    /**
     * Pixels left around the checkered board.
     */
    int frameSpace=30;

    private static final Color[] PALET={
         new Color(  0, 90,200)
        ,new Color(220, 40, 40)
        ,new Color(  0,150, 60)
        ,new Color(240,150,  0)
        ,new Color(170,  0,170)
        ,new Color(  0,170,190)
        ,new Color(130, 80, 30)
        ,Color.GRAY
    };

    /**
     * These 20 px at the top are reserved for the title line; setAxesSpace adds them to the top
     * margin.
     */
    private static final int HEADER=20;

    /**
     * The size is 0x0 until prepareScreen runs, so drawing before that gives negative plot sizes.
     */
    private Dimension size=new Dimension(0,0);
    private int left, top, right, bottom;
    private double xMin=0, xMax=1, yMin=0, yMax=1;

    /**
     * A colour per index, e.g. a class or series number; the palette repeats after eight.
     */
    public static Color getPaletColor(int index) {
        // floorMod keeps negative indices in range, e.g. -1 gives the last colour and 9 gives the
        // second.
        return PALET[Math.floorMod(index,PALET.length)];
    }

    public void prepareScreen(Graphics g, Dimension size) {
        this.size=size;
        g.setColor(Color.WHITE);
        g.fillRect(0,0,size.width,size.height);
    }

    /**
     * Margins in pixels around the plot. The top margin is counted below the canvas's first 20
     * pixels, where PatternDrawer writes its title line.
     */
    public void setAxesSpace(int left, int top, int right, int bottom) {
        this.left=left;
        this.top=HEADER+top;
        this.right=right;
        this.bottom=bottom;
    }

    /**
     * Draws the plot's box. The numbers of the scale depend on the data, so each draw method adds
     * them with drawScale.
     */
    public void drawFrame(Graphics g) {
        g.setColor(Color.BLACK);
        g.drawRect(left,top,plotWidth(),plotHeight());
    }

    /**
     * Rows x0, x1, y, t with one column per sample. Each sample sits at (x0, x1) on the unit
     * square: the outer disc is shaded by the teacher t and the inner disc by the output y (white
     * 0, black 1). A wrong output, |y-t| of 0.5 or more, gets a red ring.
     */
    public void drawLogic(Graphics g, float[][][] matrix) {
        float[][] m=matrix[0];
        // The unit square gets 0.25 to spare on each side, so discs at 0 and 1 stay inside the
        // box.
        setScale(-0.25,1.25,-0.25,1.25);
        drawScale(g,0,1,0,1);
        // The radius is a twelfth of the shorter side, at least 6 px; e.g. 300 px gives 25.
        int r=Math.max(6,Math.min(plotWidth(),plotHeight())/12);
        // Every row must be at least as long as row 0.
        for(int j=0;j<m[0].length;j++) {
            int x=toX(m[0][j]);
            int y=toY(m[1][j]);
            float out=m[2][j];
            float t=m[3][j];
            g.setColor(shade(t));
            g.fillOval(x-r,y-r,2*r,2*r);
            g.setColor(shade(out));
            g.fillOval(x-r/2,y-r/2,r,r);
            g.setColor(Color.BLACK);
            g.drawOval(x-r/2,y-r/2,r,r);
            // 0.5 or more means the output lies nearer the other of 0 and 1.
            if( Math.abs(out-t)>=0.5f ) {
                g.setColor(Color.RED);
                g.drawOval(x-r-1,y-r-1,2*r+2,2*r+2);
                g.drawOval(x-r-2,y-r-2,2*r+4,2*r+4);
            } else {
                g.drawOval(x-r,y-r,2*r,2*r);
            }
            g.setColor(Color.BLACK);
            g.drawString("y="+format(out)+" t="+format(t),x-r,y+r+14);
        }
    }

    /**
     * Rows x, y, t: the network's points (x, y) and the teacher's points (x, t) as two scatter
     * series, with both axes scaled to the data.
     */
    public void drawSpray(Graphics g, float[][][] matrix) {
        float[][] m=matrix[0];
        double[] xr=range(m[0]);
        // Output and teacher share one y range, so the two series are comparable.
        double[] yr=range(m[1],m[2]);
        setPaddedScale(xr,yr);
        drawScale(g,xr[0],xr[1],yr[0],yr[1]);
        for(int j=0;j<m[0].length;j++) {
            int x=toX(m[0][j]);
            g.setColor(getPaletColor(0));
            // Teacher squares are drawn before output circles, so outputs stay on top.
            g.fillRect(x-2,toY(m[2][j])-2,4,4);
            g.setColor(getPaletColor(1));
            g.fillOval(x-2,toY(m[1][j])-2,5,5);
        }
        drawLegend(g,new String[]{"y : output","t : teacher"},new Color[]{getPaletColor(1),getPaletColor(0)});
    }

    /**
     * Rows a, b, p, class: each sample at (a, b) in its class colour. The fill fades towards white
     * as p, the output probability of the true class, falls, so doubtful samples look pale.
     */
    public void drawGroup(Graphics g, float[][][] matrix) {
        float[][] m=matrix[0];
        double[] xr=range(m[0]);
        double[] yr=range(m[1]);
        setPaddedScale(xr,yr);
        drawScale(g,xr[0],xr[1],yr[0],yr[1]);
        int classNum=1;
        for(int j=0;j<m[0].length;j++) {
            // The class comes from rounding the fourth row. classNum is the largest class plus 1,
            // and at least 1 with no samples.
            int c=Math.round(m[3][j]);
            classNum=Math.max(classNum,c+1);
            Color color=getPaletColor(c);
            // NaN or a value of 0 or below gives white. Example: p 0.5 on (220,40,40) gives
            // (237,147,147).
            float p=clamp(m[2][j]);
            int x=toX(m[0][j]);
            int y=toY(m[1][j]);
            g.setColor(new Color(
                 (int)(255-(255-color.getRed())*p)
                ,(int)(255-(255-color.getGreen())*p)
                ,(int)(255-(255-color.getBlue())*p)));
            g.fillOval(x-5,y-5,10,10);
            g.setColor(color);
            g.drawOval(x-5,y-5,10,10);
        }
        // One extra legend entry explains the pale fill.
        String[] names=new String[classNum+1];
        Color[] colors=new Color[classNum+1];
        for(int c=0;c<classNum;c++) {
            names[c]="class "+c;
            colors[c]=getPaletColor(c);
        }
        names[classNum]="pale = low p";
        colors[classNum]=Color.LIGHT_GRAY;
        drawLegend(g,names,colors);
    }

    /**
     * matrix[n][k][0] is the output and matrix[n][k][1] the teacher for digit k of sample n. One
     * row per sample, as many as fit, with a cell per digit shaded by the output (white 0, black
     * 1) and the teacher's cell outlined in red. A row number turns red when the largest output
     * is not the teacher's digit.
     */
    public void drawJudge(Graphics g, float[][][] matrix) {
        int digitNum=matrix[0].length;
        // Integer division leaves a few pixels unused at the right; matrix[0] needs at least one
        // digit.
        int cellW=plotWidth()/digitNum;
        int cellH=14;
        // Each row is 14 px high; samples that do not fit are not drawn.
        int rows=Math.min(matrix.length,plotHeight()/cellH);
        FontMetrics fm=g.getFontMetrics();
        for(int n=0;n<rows;n++) {
            int y=top+n*cellH;
            // The comparison is strict, so a tie keeps the lower digit.
            int best=0;
            // Stays -1 when no teacher cell reaches 0.5, which marks the row red. With several
            // such cells, the last one counts.
            int teacher=-1;
            for(int k=0;k<digitNum;k++) {
                float out=matrix[n][k][0];
                if( out>matrix[n][best][0] ) best=k;
                int x=left+k*cellW;
                g.setColor(shade(out));
                g.fillRect(x+1,y+1,cellW-1,cellH-1);
                if( matrix[n][k][1]>=0.5f ) {
                    teacher=k;
                    g.setColor(Color.RED);
                    g.drawRect(x+1,y+1,cellW-2,cellH-2);
                    g.drawRect(x+2,y+2,cellW-4,cellH-4);
                }
            }
            String label=String.valueOf(n);
            g.setColor(best==teacher ? Color.BLACK : Color.RED);
            g.drawString(label,left-4-fm.stringWidth(label),y+cellH-2);
        }
        g.setColor(Color.BLACK);
        for(int k=0;k<digitNum;k++) {
            String label=String.valueOf(k);
            g.drawString(label,left+k*cellW+(cellW-fm.stringWidth(label))/2,top+plotHeight()+fm.getAscent()+2);
        }
    }


    private int plotWidth() {
        return size.width-left-right;
    }

    private int plotHeight() {
        return size.height-top-bottom;
    }

    private void setScale(double xMin, double xMax, double yMin, double yMax) {
        this.xMin=xMin;
        this.xMax=xMax;
        this.yMin=yMin;
        this.yMax=yMax;
    }

    /**
     * Scales the ranges with 5% to spare on each side, so extreme points stay inside the box.
     */
    private void setPaddedScale(double[] xr, double[] yr) {
        // Example: a range 0..10 becomes -0.5..10.5. range() never returns equal ends, so toX and
        // toY never divide by zero.
        double dx=(xr[1]-xr[0])*0.05;
        double dy=(yr[1]-yr[0])*0.05;
        setScale(xr[0]-dx,xr[1]+dx,yr[0]-dy,yr[1]+dy);
    }

    private int toX(double v) {
        // xMax must differ from xMin.
        return left+(int)Math.round((v-xMin)/(xMax-xMin)*plotWidth());
    }

    private int toY(double v) {
        // Screen y grows downward, so the value is subtracted from the bottom edge.
        return top+plotHeight()-(int)Math.round((v-yMin)/(yMax-yMin)*plotHeight());
    }

    /**
     * Ticks and numbers for two x values below the box and two y values left of it.
     */
    private void drawScale(Graphics g, double x0, double x1, double y0, double y1) {
        g.setColor(Color.BLACK);
        FontMetrics fm=g.getFontMetrics();
        int base=top+plotHeight();
        for(double v : new double[]{x0,x1}) {
            int x=toX(v);
            String s=format(v);
            g.drawLine(x,base,x,base+3);
            g.drawString(s,x-fm.stringWidth(s)/2,base+fm.getAscent()+3);
        }
        for(double v : new double[]{y0,y1}) {
            int y=toY(v);
            String s=format(v);
            g.drawLine(left-3,y,left,y);
            g.drawString(s,left-5-fm.stringWidth(s),y+fm.getAscent()/2);
        }
    }

    /**
     * Colour swatches with names in the bottom right corner of the box.
     */
    private void drawLegend(Graphics g, String[] names, Color[] colors) {
        FontMetrics fm=g.getFontMetrics();
        int lineH=fm.getHeight();
        int w=0;
        for(String s : names) w=Math.max(w,fm.stringWidth(s));
        w+=22;
        int h=lineH*names.length+4;
        int x=left+plotWidth()-w-4;
        int y=top+plotHeight()-h-4;
        g.setColor(Color.WHITE);
        g.fillRect(x,y,w,h);
        g.setColor(Color.GRAY);
        g.drawRect(x,y,w,h);
        for(int i=0;i<names.length;i++) {
            int cy=y+2+lineH*i+lineH/2;
            g.setColor(colors[i]);
            g.fillRect(x+4,cy-4,9,9);
            g.setColor(Color.BLACK);
            g.drawString(names[i],x+18,cy+fm.getAscent()/2-1);
        }
    }

    /**
     * Smallest and largest finite value of the rows, widened when they are equal.
     */
    private static double[] range(float[]... rows) {
        double min=Double.MAX_VALUE;
        double max=-Double.MAX_VALUE;
        for(float[] row : rows)
            for(float v : row)
                if( Float.isFinite(v) ) {
                    min=Math.min(min,v);
                    max=Math.max(max,v);
                }
        // No finite value gives 0..1; equal ends are widened by 0.5 each way.
        if( min>max ) return new double[]{0,1};
        if( min==max ) return new double[]{min-0.5,max+0.5};
        return new double[]{min,max};
    }

    private static Color shade(float v) {
        // Brightness is 1 - v: 0 is white and 1 is black.
        return Color.getHSBColor(0,0,1-clamp(v));
    }

    private static float clamp(float v) {
        // !(v>0) catches NaN as well as 0 and below.
        if( !(v>0f) ) return 0f;
        return Math.min(v,1f);
    }

    private static String format(double v) {
        // Uses the default locale, which may print a comma as the decimal mark.
        return String.format("%.2f",v);
    }
}
