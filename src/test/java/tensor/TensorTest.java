/*
 * Checks two tensor behaviours on their own. An integer tensor's transpose target must itself be
 * an integer tensor. One AdaGrad step on a two-element weight must give the expected numbers.
 */
package tensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Tensor rules the tasks rest on: transpose targets and the AdaGrad step. */
public class TensorTest {

    @Test
    public void integerTensorTransposesIntoItsShallowTranspose() {
        IntegerTensor original = IntegerTensor.IT.tensor(2, 3, "1,2,3,4,5,6");
        // shallowTranspose supplies the target and transpose fills it, so the 2x3 tensor becomes
        // 3x2 with (0,1) = 4 and (2,0) = 3.
        Tensor target = original.shallowTranspose(original);
        assertTrue(target instanceof IntegerTensor);
        target.transpose(original);
        IntegerTensor transposed = (IntegerTensor) target;
        assertEquals(3, transposed.getLength(1));
        assertEquals(4, transposed.getElement(0, 1));
        assertEquals(3, transposed.getElement(2, 0));
    }

    @Test
    public void adaGradLeavesAWeightWithNoGradientAndNoHistory() {
        DoubleTensor weight = DoubleTensor.DT.tensor(1, 2, "1,1");
        DoubleTensor gradient = DoubleTensor.DT.tensor(1, 2, "0,2");
        DoubleTensor history = DoubleTensor.DT.tensor(1, 2, 0.0);
        // Element 0 has zero gradient and zero history and must stay exactly 1.0. Element 1 gets
        // history 0 + 2*2 = 4 and the step 0.1*2/sqrt(4) = 0.1, giving 1 - 0.1 = 0.9.
        weight.adaGrad(gradient, history, 0.1);
        assertEquals(1.0, weight.getElement(0, 0), 0);
        assertEquals(0.9, weight.getElement(0, 1), 1e-12);
        assertEquals(4.0, history.getElement(0, 1), 0);
    }
}
