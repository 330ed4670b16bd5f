package view;

import java.lang.reflect.InvocationTargetException;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import tensor.DoubleTensor;
import tensor.Tensor;

import util.LogEditor;

/**
 * Builds a PatternViewer on the Swing event thread and shows it. Arrays are copied into
 * DoubleTensors of the same shape. The viewer exists once the constructor has returned, so a task
 * may call getPatternViewer().updatePattern(...) right away.
 */
public class PatternViewerLauncher {

    private PatternViewer patternViewer;

    public PatternViewerLauncher(int patternType, double[][] patternArray) {
        // The array is copied, so later changes to it do not reach the viewer.
        this(patternType, toTensor(patternArray));
    }

    public PatternViewerLauncher(int verifyType, double[][] verifyArray,
                                 int imageType, double[][] imageArray) {
        this(verifyType, toTensor(verifyArray), imageType, toTensor(imageArray));
    }

    public PatternViewerLauncher(int verifyType, double[][][] verifyArray,
                                 int imageType, double[][] imageArray) {
        this(verifyType, toTensor(verifyArray), imageType, toTensor(imageArray));
    }

    public PatternViewerLauncher(int verifyType, double[][][] verifyArray,
                                 int imageType, double[][][] imageArray) {
        this(verifyType, toTensor(verifyArray), imageType, toTensor(imageArray));
    }

    public PatternViewerLauncher(int patternType, Tensor patternData) {
        launch(() -> new PatternViewer(patternType, patternData));
    }

    public PatternViewerLauncher(int verifyType, Tensor verifyData, int imageType, Tensor imageData) {
        launch(() -> new PatternViewer(verifyType, verifyData, imageType, imageData));
    }

    public PatternViewer getPatternViewer() {
        return patternViewer;
    }

    /**
     * Creates and shows the viewer on the event thread, waiting for it when called from elsewhere.
     */
    private void launch(Supplier<PatternViewer> factory) {
        onEventThread(() -> {
            PatternViewer viewer = factory.get();
            viewer.setVisible(true);
            // Set on the event thread while the caller waits, so the getter sees it once the
            // constructor returns.
            patternViewer = viewer;
        }, "PatternViewer");
    }

    /**
     * Runs the opener on the event thread, directly when already there, else waiting for it. If
     * the wait fails, the error is logged and the launcher's getter returns null.
     */
    static void onEventThread(Runnable opener, String viewerName) {
        // invokeAndWait throws an Error on the event thread itself, hence the direct call.
        if (SwingUtilities.isEventDispatchThread()) {
            opener.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(opener);
        } catch (InterruptedException | InvocationTargetException e) {
            LogEditor.print("***** ERROR ***** " + viewerName + "Launcher: ");
            LogEditor.print(viewerName + " is not opened. " + e.toString());
        }
    }

    /**
     * Copies a [row][col] array into a new rank-2 tensor. The column count is taken from row 0.
     */
    static DoubleTensor toTensor(double[][] array) {
        int row = array.length;
        // Needs at least one row; a row shorter than row 0 throws, and a longer one is cut.
        int col = array[0].length;
        DoubleTensor tensor = DoubleTensor.DT.tensor(row, col);
        for (int i = 0; i < row; i++)
            for (int j = 0; j < col; j++)
                tensor.setElement(i, j, array[i][j]);
        return tensor;
    }

    /**
     * Copies a [length][row][col] array into a new rank-3 tensor, with sizes taken from the first
     * block.
     */
    static DoubleTensor toTensor(double[][][] array) {
        int lng = array.length;
        int row = array[0].length;
        // Needs at least one block with one row; shorter later blocks or rows throw, and longer
        // ones are cut.
        int col = array[0][0].length;
        DoubleTensor tensor = DoubleTensor.DT.tensor(lng, row, col);
        for (int k = 0; k < lng; k++)
            for (int i = 0; i < row; i++)
                for (int j = 0; j < col; j++)
                    tensor.setElement(k, i, j, array[k][i][j]);
        return tensor;
    }
}
