/*
 * Trains Classification for 100 epochs and checks three things. The trial error logged each epoch
 * must at least halve. The stored trial samples must carry class numbers 0 to 2. The probability
 * output printed for each index i must have its largest entry at position i.
 */
package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import tensor.DoubleTensor;
import view.TestConsole;

/** Classification of the iris data in data.IrisData. */
public class ClassificationTest {

    @Test
    public void classificationLearnsTheIrisClasses() throws Exception {
        Classification task = new Classification();
        task.epoch = 100;
        String log = TestConsole.run(task);
        List<Double> trialError = TestConsole.values(log, "Trial SQ-Root Error");
        assertEquals(100, trialError.size());
        assertTrue(trialError.toString(), trialError.get(99) < trialError.get(0) / 2);
        // the pattern panels hold the trial samples with their class numbers
        DoubleTensor group = task.patternData0;
        // Row 3 of the first pattern panel holds the class number of each of the 75 trial samples.
        for (int j = 0; j < 75; j++) {
            double cls = group.getElement(3, j);
            assertTrue(cls == 0 || cls == 1 || cls == 2);
        }
        for (int i = 0; i < 3; i++) {
            // tensor() collects the numbers in the bracketed block that follows the label, here
            // three probabilities.
            List<Double> prob = TestConsole.tensor(log, "出力（品種の推定確率）" + i + " = ");
            assertEquals(3, prob.size());
            assertEquals(prob.toString(), prob.get(i), Collections.max(prob));
        }
    }
}
