package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

import tensor.DoubleTensor;
import tensor.Tensor;

import util.DJ;

/**
 * Frame with a line graph of one or more series over the epochs. Each updateGraph call adds one
 * point per series; x runs from 0 to the task's epoch count and y is scaled to the values seen.
 */
public class GraphViewer extends JFrame {

    public static final String BOUNDS_NAME="graphBounds";

    /**
     * This is the smallest right end of the x axis; later epochs widen it.
     */
    private final int epoch;
    private final String[] dataName;
    /**
     * One entry per update: element 0 is the epoch, then one value per series. Written by the task
     * thread and read by the painter, hence the copy-on-write list.
     */
    final List<double[]> points=new CopyOnWriteArrayList<double[]>();
    private final GraphDrawer drawer;

    public GraphViewer(int epoch, String[] dataName) {
        this.epoch=epoch;
        this.dataName=dataName;
        // Like the pattern viewer, closing does nothing; the window lives until the program ends.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Graph viewer");
        setFocusable(false);
        drawer=new GraphDrawer();
        getContentPane().add(drawer, BorderLayout.CENTER);
        this.setBounds();
    }


    /**
     * Uses the bounds saved under BOUNDS_NAME when the property viewer has them, else a 400x400
     * window at (610,0).
     */
    public final void setBounds() {
        PropertyViewer pp=DJ.getPropertyViewer();
        Rectangle rect=pp.getBoundsValue(BOUNDS_NAME);
        if( rect != null ) {
            setBounds(rect);
        } else {
            setBounds(610,0,400,400);
        }
    }


    public void updateGraph(int epoch, double[] data) {
        // The point is a new array, so the caller may reuse data. Its length may vary between
        // calls; missing series are skipped when painting.
        double[] point=new double[data.length+1];
        point[0]=epoch;
        System.arraycopy(data, 0, point, 1, data.length);
        points.add(point);
        // repaint only queues a paint on the event thread, so the task thread may call this.
        drawer.repaint();
    }

    /**
     * Takes column 0 of an n x 1 tensor as the n values.
     */
    public void updateGraph(int epoch, DoubleTensor data) {
        // Only column 0 is read; further columns are ignored.
        int n=data.getLength(Tensor.DIM_1ST);
        double[] values=new double[n];
        for(int i=0;i<n;i++)
            values[i]=data.getElement(i,0);
        updateGraph(epoch, values);
    }


    /**
     * Panel that paints the axes, one polyline per series and the legend.
     */
    class GraphDrawer extends JPanel {

        static final int LEFT=50, TOP=10, RIGHT=10, BOTTOM=25;

        GraphDrawer() {
            setBackground(Color.WHITE);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // At least 1, so the x scale never divides by zero when epoch is 0.
            double xMax=Math.max(epoch,1);
            // These start inverted and stay so when no value is finite; the next lines then fall
            // back to 0..1.
            double yMin=Double.MAX_VALUE;
            double yMax=-Double.MAX_VALUE;
            for(double[] p : points) {
                xMax=Math.max(xMax,p[0]);
                for(int s=1;s<p.length;s++) {
                    // NaN and infinite values are neither scaled nor drawn.
                    if( Double.isFinite(p[s]) ) {
                        yMin=Math.min(yMin,p[s]);
                        yMax=Math.max(yMax,p[s]);
                    }
                }
            }
            if( yMin>yMax ) { yMin=0.0; yMax=1.0; }
            // A flat series gets a range of width 1 around it, e.g. all values 0.2 give -0.3..0.7.
            if( yMin==yMax ) { yMin-=0.5; yMax+=0.5; }

            FontMetrics fm=g.getFontMetrics();
            String yTop=String.format("%.3g",yMax);
            String yBottom=String.format("%.3g",yMin);
            // The left margin grows with the wider y label, e.g. for "3.36e-10".
            int x0=Math.max(LEFT,Math.max(fm.stringWidth(yTop),fm.stringWidth(yBottom))+8);
            int y0=TOP;
            int w=getWidth()-x0-RIGHT;
            int h=getHeight()-TOP-BOTTOM;
            // In a window too small for the plot, only the background is painted.
            if( w<=0 || h<=0 ) return;

            g.setColor(Color.BLACK);
            g.drawRect(x0,y0,w,h);
            g.drawString(yTop, x0-4-fm.stringWidth(yTop), y0+fm.getAscent());
            g.drawString(yBottom, x0-4-fm.stringWidth(yBottom), y0+h);
            g.drawString("0", x0, y0+h+fm.getAscent()+2);
            // The label drops the fraction of xMax.
            String xRight=String.valueOf((int)xMax);
            g.drawString(xRight, x0+w-fm.stringWidth(xRight), y0+h+fm.getAscent()+2);
            g.drawString("epoch", x0+w/2-fm.stringWidth("epoch")/2, y0+h+fm.getAscent()+2);

            int seriesNum=dataName.length;
            for(int s=0;s<seriesNum;s++) {
                // Uses the same palette as PatternSub, so series colours repeat after eight.
                g.setColor(PatternSub.getPaletColor(s));
                int px=0, py=0;
                boolean hasLast=false;
                for(double[] p : points) {
                    // A missing or non-finite value breaks the line; the next point starts a new
                    // segment with a 3x3 dot.
                    if( s+1>=p.length || !Double.isFinite(p[s+1]) ) {
                        hasLast=false;
                        continue;
                    }
                    // Example: epoch 50 with xMax 100 and w 300 lands 150 px right of x0.
                    int x=x0+(int)Math.round(p[0]/xMax*w);
                    // Screen y grows downward, so the value is subtracted from the bottom edge.
                    int y=y0+h-(int)Math.round((p[s+1]-yMin)/(yMax-yMin)*h);
                    if( hasLast ) g.drawLine(px,py,x,y);
                    else g.fillRect(x-1,y-1,3,3);
                    px=x;
                    py=y;
                    hasLast=true;
                }
            }

            // Legend in the top right corner of the plot
            int lineH=fm.getHeight();
            int legendW=0;
            for(String name : dataName)
                legendW=Math.max(legendW,fm.stringWidth(name));
            // 30 px holds the 16 px sample line plus gaps.
            legendW+=30;
            int lx=x0+w-legendW-5;
            int ly=y0+5;
            g.setColor(Color.WHITE);
            g.fillRect(lx,ly,legendW,lineH*seriesNum+4);
            g.setColor(Color.GRAY);
            g.drawRect(lx,ly,legendW,lineH*seriesNum+4);
            for(int s=0;s<seriesNum;s++) {
                int y=ly+2+lineH*s+lineH/2;
                g.setColor(PatternSub.getPaletColor(s));
                g.drawLine(lx+4,y,lx+20,y);
                g.setColor(Color.BLACK);
                g.drawString(dataName[s], lx+25, y+fm.getAscent()/2-1);
            }
        }
    }
}
