/*
 * Runs SingleLayerNN, MultilayerNN and CurveFitting, whose pattern data are tensors. It checks
 * their stored outputs against their targets and checks the named tensors they print to the log.
 */
package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import view.TestConsole;

/** SingleLayerNN, MultilayerNN and CurveFitting, drawn through the tensor forms of the viewers. */
public class TensorTasksTest {

    @Test
    public void singleLayerNNLearnsAnd() throws Exception {
        SingleLayerNN task = new SingleLayerNN();
        String log = TestConsole.run(task);
        for (int j = 0; j < 4; j++) {
            // With 0/1 inputs, the product of rows 0 and 1 is AND; the target in row 3 and the
            // output in row 2 must both match it exactly.
            double and = task.patternData.getElement(0, j) * task.patternData.getElement(1, j);
            assertEquals(and, task.patternData.getElement(3, j), 0);
            assertEquals(and, task.patternData.getElement(2, j), 0);
        }
        List<Double> aveError = TestConsole.values(log, "aveError");
        assertEquals(21, aveError.size());
        // Twenty-one aveError values are logged, and the last must be exactly 0.0.
        assertEquals(0.0, aveError.get(20), 0);
        assertTrue(log.contains("outLayer.bias\n[\n["));
        assertTrue(log.contains("outLayer.weight\n[\n["));
    }

    @Test
    public void multilayerNNRunsItsEpochsAndPrintsThePlots() throws Exception {
        MultilayerNN task = new MultilayerNN();
        String log = TestConsole.run(task);
        assertTrue(log.contains(" Last epoch = 50\n"));
        // The final epoch is 50, and 51 aveError values are expected, one for each epoch from 0
        // through 50.
        assertEquals(51, TestConsole.values(log, "aveError").size());
        // The leading spaces and the spelling ploatE are part of the labels as printed, and each
        // label must be followed by a bracketed tensor on the next line.
        for (String name : new String[] {" midLayer.weight", "outLayer.bias", " plotX0", " plotX1",
                " plotY", " plotT", " ploatE"}) {
            assertTrue(name, log.contains(name + "\n["));
        }
        assertTrue(log.contains("inputData\n[\n["));
        assertTrue(log.contains("correctData\n["));
    }

    @Test
    public void curveFittingFitsTheCubic() throws Exception {
        CurveFitting task = new CurveFitting();
        String log = TestConsole.run(task);
        // tensor() collects every number inside the printed ploatE block: 3000 values, with the
        // last under a tenth of the first.
        List<Double> aveError = TestConsole.tensor(log, " ploatE");
        assertEquals(3000, aveError.size());
        assertTrue(aveError.get(2999) < aveError.get(0) / 10);
        for (int k = 0; k < task.dataNum; k++) {
            // Row 1, the fitted output, must be within 0.15 of the target in row 2 at every data
            // point.
            assertEquals(task.patternData.getElement(2, k), task.patternData.getElement(1, k), 0.15);
        }
    }
}
