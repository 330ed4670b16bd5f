/*
 * Exercises the pattern and graph viewers through their launchers with JUnit. A console is opened
 * once for the class. Each test then builds a viewer, drives it directly or by clicking its
 * buttons, checks its fields, bounds or painted pixels, and disposes it. Two helpers render a
 * component into an off-screen image on the Swing event thread and scan that image for an exact
 * colour, so painting checks read pixels from memory rather than from the screen.
 */
package view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import tensor.DoubleTensor;

/** The launchers, the graph viewer and the pattern painter the tasks draw through. */
public class ViewerTest {

    /**
     * Runs once, before the first test in the class.
     */
    @BeforeClass
    public static void openConsole() throws Exception {
        TestConsole.console();
    }

    @Test
    public void arraysBecomeTensorsOfTheSameShape() throws Exception {
        // Four rows of three values should give a 4x3 tensor. Element (3, 0) is the 0.5 that
        // starts the last row, which shows that rows map to the first index.
        double[][] logic = {{0, 1, 0}, {1, 1, 0}, {1, 1, 0}, {0.5, 1, 0}};
        PatternViewer viewer = new PatternViewerLauncher(3, logic).getPatternViewer();
        viewer.updatePattern(logic);
        DoubleTensor shown = viewer.verifyDrawer.patternData;
        assertEquals(2, shown.getRank());
        assertArrayEquals(new int[] {4, 3}, shown.getLength());
        assertEquals(0.5, shown.getElement(3, 0), 0);

        // Java zero-fills the new array, so only (1, 2, 3) is non-zero. Finding 7 there checks
        // that array nesting order becomes tensor index order.
        double[][][] cube = new double[2][3][4];
        cube[1][2][3] = 7;
        DoubleTensor tensor = PatternViewerLauncher.toTensor(cube);
        assertEquals(3, tensor.getRank());
        assertArrayEquals(new int[] {2, 3, 4}, tensor.getLength());
        assertEquals(7, tensor.getElement(1, 2, 3), 0);
        viewer.dispose();
    }

    @Test
    public void viewersExistWhenTheLaunchersReturn() throws Exception {
        DoubleTensor data = DoubleTensor.DT.tensor(4, 1, 0.0);
        PatternViewer pattern = new PatternViewerLauncher(4, data, 4, data).getPatternViewer();
        GraphViewer graph = new GraphViewerLauncher(10, 1, new String[] {"a"}, data).getGraphViewer();
        assertTrue(pattern.isShowing());
        assertTrue(graph.isShowing());
        // The expected bounds put the 500x500 pattern window at x = 640, directly right of the
        // 640-wide graph window, with both at y = 510.
        assertEquals(new java.awt.Rectangle(640, 510, 500, 500), pattern.getBounds());
        assertEquals(new java.awt.Rectangle(0, 510, 640, 500), graph.getBounds());
        // The one-element array lets the lambda hand its result back out. Building inside
        // invokeAndWait checks that the launcher still returns a viewer when it is called on the
        // event thread itself.
        GraphViewer[] onEventThread = new GraphViewer[1];
        SwingUtilities.invokeAndWait(() -> onEventThread[0] =
                new GraphViewerLauncher(10, 1, new String[] {"a"}, new double[1]).getGraphViewer());
        assertNotNull(onEventThread[0]);
        pattern.dispose();
        graph.dispose();
        onEventThread[0].dispose();
    }

    @Test
    public void valueTogglesTheNumbersAndNextPageFlips() throws Exception {
        DoubleTensor data = DoubleTensor.DT.tensor(2, 10, 2, 0.0);
        PatternViewer viewer = new PatternViewerLauncher(5, data, 1, DoubleTensor.DT.tensor(8, 8, 0.0))
                .getPatternViewer();
        assertTrue(viewer.verifyDrawer.isShowing());
        // One click on Value clears writeValueFlag on both drawers. The click after Next Page sets
        // it again, so the button toggles the flag rather than only clearing it.
        TestConsole.click(viewer, "Value");
        assertFalse(viewer.verifyDrawer.writeValueFlag);
        assertFalse(viewer.imageDrawer.writeValueFlag);
        TestConsole.click(viewer, "Next Page");
        assertTrue(viewer.imageDrawer.isShowing());
        assertFalse(viewer.verifyDrawer.isShowing());
        TestConsole.click(viewer, "Value");
        assertTrue(viewer.verifyDrawer.writeValueFlag);
        viewer.dispose();
    }

    @Test
    public void updateGraphTakesArraysAndColumnTensors() throws Exception {
        GraphViewer graph = new GraphViewerLauncher(4, 1, new String[] {"a", "b"}, new double[2])
                .getGraphViewer();
        graph.updateGraph(0, new double[] {2, 1});
        graph.updateGraph(1, DoubleTensor.DT.tensor(2, 1, "1, 0.5"));
        graph.updateGraph(2, new double[] {Double.NaN, 0.25});
        // Three updates give three stored points. The second is expected to be the step 1 followed
        // by the column values 1 and 0.5.
        assertEquals(3, graph.points.size());
        assertArrayEquals(new double[] {1, 1, 0.5}, graph.points.get(1), 0);
        // The graph's first content component is painted off-screen, and the palette colours for
        // indices 0 and 1 must both appear in the result.
        BufferedImage image = paint(graph.getContentPane().getComponent(0), 400, 300);
        assertTrue(contains(image, PatternSub.getPaletColor(0)));
        assertTrue(contains(image, PatternSub.getPaletColor(1)));
        graph.dispose();
    }

    @Test
    public void everyPatternTypePaintsItsData() throws Exception {
        DoubleTensor logic = DoubleTensor.DT.tensor(4, 2, "0, 1, 1, 1, 0, 1, 0, 1");
        DoubleTensor spray = DoubleTensor.DT.tensor(3, 3, "-1, 0, 1, 2, 0, -2, 2.5, 0, -2");
        DoubleTensor group = DoubleTensor.DT.tensor(4, 3, "1, 2, 3, 1, 0, 2, 0.9, 0.5, 0.1, 0, 1, 2");
        DoubleTensor judge = DoubleTensor.DT.tensor(2, 10, 2, 0.0);
        judge.setElement(0, 3, 0, 0.9);
        judge.setElement(0, 3, 1, 1.0);
        judge.setElement(1, 7, 1, 1.0);
        DoubleTensor image = DoubleTensor.DT.tensor(8, 8, 0.0);
        image.setElement(2, 5, 16.0);
        PatternViewer viewer = new PatternViewerLauncher(3, logic).getPatternViewer();
        for (Object[] pattern : new Object[][] {{PatternViewer.PATTERN_LOGIC, logic},
                {PatternViewer.PATTERN_SPRAY, spray}, {PatternViewer.PATTERN_GROUP, group},
                {PatternViewer.PATTERN_JUDGE, judge}, {PatternViewer.PATTERN_CHECK, image}}) {
            // Each drawer is a new inner instance of the same viewer, built with a null second
            // argument and given its data directly, so only painting is exercised. Black must
            // appear for every pattern type, and the type constant serves as the failure message.
            PatternViewer.PatternDrawer drawer = viewer.new PatternDrawer((Integer) pattern[0], null);
            drawer.patternData = (DoubleTensor) pattern[1];
            BufferedImage painted = paint(drawer, 400, 400);
            assertTrue(pattern[0].toString(), contains(painted, Color.BLACK));
        }
        viewer.dispose();
    }

    @Test
    public void checkeredShadesScaleFromTheSmallestToTheLargestValue() throws Exception {
        PatternViewer viewer = new PatternViewerLauncher(1, new double[1][1]).getPatternViewer();
        float[][][] scaled = new float[1][1][3];
        // Worked example: -1, -3 and -2 have a minimum of -3 and a range of 2. That gives (-1+3)/2
        // = 1, then 0, then (-2+3)/2 = 0.5, and the 3-D and 2-D overloads must agree on these
        // shades.
        viewer.verifyDrawer.scaling(DoubleTensor.DT.tensor(1, 1, 3, "-1, -3, -2"), scaled);
        assertArrayEquals(new float[] {1, 0, 0.5f}, scaled[0][0], 1e-6f);
        float[][] flat = new float[1][3];
        viewer.verifyDrawer.scaling(DoubleTensor.DT.tensor(1, 3, "-1, -3, -2"), flat);
        assertArrayEquals(new float[] {1, 0, 0.5f}, flat[0], 1e-6f);
        viewer.dispose();
    }

    /**
     * Sets the size and paints inside invokeAndWait, so drawing runs on the event thread and has
     * finished before the image is returned.
     */
    private static BufferedImage paint(java.awt.Component component, int width, int height)
            throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            component.setSize(width, height);
            Graphics g = image.getGraphics();
            component.paint(g);
            g.dispose();
        });
        return image;
    }

    /**
     * Walks column by column and returns at the first pixel whose packed RGB value equals the
     * colour's exactly, with no tolerance. It returns false only after checking every pixel.
     */
    private static boolean contains(BufferedImage image, Color color) {
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == color.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }
}
