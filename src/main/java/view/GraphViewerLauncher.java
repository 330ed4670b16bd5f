package view;

import tensor.DoubleTensor;

/**
 * Builds a GraphViewer on the Swing event thread and shows it. The viewer exists once the
 * constructor has returned. The interval and the initial data only mirror DJ.graph's arguments:
 * the series count comes from dataName, and points arrive through updateGraph.
 */
public class GraphViewerLauncher {

    private GraphViewer graphViewer;

    public GraphViewerLauncher(int epoch, int interval, String[] dataName, double[] graphData) {
        launch(epoch, dataName);
    }

    public GraphViewerLauncher(int epoch, int interval, String[] dataName, DoubleTensor graphData) {
        launch(epoch, dataName);
    }

    public GraphViewer getGraphViewer() {
        return graphViewer;
    }

    /**
     * Same threading as PatternViewerLauncher: run directly on the event thread, else wait for it.
     */
    private void launch(int epoch, String[] dataName) {
        // This runs synchronously, so graphViewer is set when the constructor returns, unless the
        // wait failed and it stays null.
        PatternViewerLauncher.onEventThread(() -> {
            GraphViewer viewer = new GraphViewer(epoch, dataName);
            viewer.setVisible(true);
            graphViewer = viewer;
        }, "GraphViewer");
    }
}
