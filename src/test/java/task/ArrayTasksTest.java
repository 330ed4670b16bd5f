/*
 * Runs OrLogic and CurveFit through TestConsole and checks both the values they leave in
 * patternData and what they write to the log.
 */
package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import view.TestConsole;

/** OrLogic and CurveFit, built on layer.LinearLayer and the active functions. */
public class ArrayTasksTest {

    @Test
    public void orLogicLearnsOr() throws Exception {
        OrLogic task = new OrLogic();
        // With 200 epochs every OR pattern must come out exactly: row 3 holds OR of rows 0 and 1,
        // and row 2, the output, must equal it.
        task.epoch = 200;
        String log = TestConsole.run(task);
        for (int j = 0; j < 4; j++) {
            double x0 = task.patternData[0][j];
            double x1 = task.patternData[1][j];
            assertEquals((x0 == 1 || x1 == 1) ? 1.0 : 0.0, task.patternData[3][j], 0);
            assertEquals(task.patternData[3][j], task.patternData[2][j], 0);
        }
        assertTrue(log.contains("outputLayer.b=\n["));
        assertTrue(log.contains("outputLayer.w=\n[["));
    }

    @Test
    public void curveFitFitsTheCubic() throws Exception {
        CurveFit task = new CurveFit();
        String log = TestConsole.run(task);
        List<Double> aveError = TestConsole.values(log, "aveError");
        // The run logs sixty aveError values, and the last must be below one hundredth of the
        // first.
        assertEquals(60, aveError.size());
        assertTrue(aveError.toString(), aveError.get(59) < aveError.get(0) / 100);
        for (int k = 0; k < task.dataNum; k++) {
            double x = task.patternData[0][k];
            // Row 2 holds the cubic target computed from x in row 0; row 1 is the fitted output
            // and must be within 0.1 of it.
            assertEquals(1.8 * x * x * x + 0.2 * x * x - x - 0.2, task.patternData[2][k], 1e-9);
            assertEquals(task.patternData[2][k], task.patternData[1][k], 0.1);
        }
    }
}
