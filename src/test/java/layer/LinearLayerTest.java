/*
 * Checks LinearLayer's forward pass, its output and middle-layer backward passes, the weight
 * update and the rebinding of its input against hand-computed numbers on one fixed 2x2 layer. It
 * also checks that initialize refuses class names that do not give an activation.
 */
package layer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinearLayerTest {

    private static final double EPS = 1e-12;

    /** A 2-input, 2-output layer with W = [[1, 2], [3, -4]], b = [0.5, -1], x = [1, 2]. */
    private static LinearLayer layer(String active, double eta) {
        LinearLayer layer = new LinearLayer(2, 2);
        // initialize must succeed first, because the weight rows, biases and inputs are
        // overwritten afterwards; replacing whole rows means whatever initialize put there has no
        // effect on the results.
        assertTrue(layer.initialize(eta, 0.1, active, 0));
        layer.getW()[0] = new double[] {1, 2};
        layer.getW()[1] = new double[] {3, -4};
        layer.getB()[0] = 0.5;
        layer.getB()[1] = -1;
        layer.getX()[0] = 1;
        layer.getX()[1] = 2;
        return layer;
    }

    @Test
    public void forwardComputesWxPlusBThroughTheActivation() {
        LinearLayer identity = layer("active.Identity", 0.1);
        identity.forward();
        // Identity returns Wx+b unchanged: 1*1+2*2+0.5 = 5.5 and 3*1-4*2-1 = -6.
        assertArrayEquals(new double[] {5.5, -6}, identity.getY(), EPS);

        LinearLayer step = layer("active.Step", 0.1);
        step.forward();
        // Step turns the same sums into 1 for 5.5 and 0 for -6.
        assertArrayEquals(new double[] {1, 0}, step.getY(), EPS);

        LinearLayer sigmoid = layer("active.Sigmoid", 0.1);
        sigmoid.forward();
        assertEquals(1 / (1 + Math.exp(-5.5)), sigmoid.getY()[0], EPS);
    }

    @Test
    public void outputBackwardAndUpdateFollowTheGradient() {
        LinearLayer layer = layer("active.Identity", 0.1);
        layer.forward();
        layer.backward(new double[] {5, -5});
        // e = y - c = [0.5, -1]; dEdX = WT e with the weights before update = [1*0.5 + 3*-1, 2*0.5 - 4*-1]
        assertArrayEquals(new double[] {0.5, -1}, layer.getE(), EPS);
        assertArrayEquals(new double[] {-2.5, 5}, layer.getdEdX(), EPS);
        layer.update();
        // W -= 0.1 * e xT, b -= 0.1 * e
        assertArrayEquals(new double[] {0.95, 1.9}, layer.getW()[0], EPS);
        // Row 1 with e1 = -1: 3 - 0.1*(-1)*1 = 3.1 and -4 - 0.1*(-1)*2 = -3.8.
        assertArrayEquals(new double[] {3.1, -3.8}, layer.getW()[1], EPS);
        // Bias: 0.5 - 0.1*0.5 = 0.45 and -1 - 0.1*(-1) = -0.9.
        assertArrayEquals(new double[] {0.45, -0.9}, layer.getB(), EPS);
    }

    @Test
    public void middleBackwardUsesTheSigmoidSlopeAndTheSharedGradient() {
        LinearLayer layer = layer("active.Sigmoid", 1.0);
        double[] next = new double[] {2, 0};
        // setdEdY gives the layer the next layer's gradient array, so the argument-less backward()
        // below works from that array instead of from target values.
        layer.setdEdY(next);
        layer.forward();
        double y0 = layer.getY()[0];
        next[1] = 1;   // the layer reads the array it was given, as it is at backward time
        layer.backward();
        double y1 = layer.getY()[1];
        // The sigmoid slope y(1-y) times the incoming gradient gives du for each output; dEdX is W
        // transposed times du, computed with the weights before the update.
        double du0 = y0 * (1 - y0) * 2;
        double du1 = y1 * (1 - y1);
        assertArrayEquals(new double[] {du0 + 3 * du1, 2 * du0 - 4 * du1}, layer.getdEdX(), EPS);
        layer.update();
        // With eta 1.0 the update subtracts du0 times x = [1, 2] from row 0 directly.
        assertArrayEquals(new double[] {1 - du0, 2 - 2 * du0}, layer.getW()[0], EPS);
    }

    @Test
    public void setXMakesAnotherArrayTheInput() {
        LinearLayer layer = layer("active.Identity", 0.1);
        double[] previousY = new double[] {0, 1};
        // With x = [0, 1], forward gives 2+0.5 = 2.5 and -4-1 = -5, which shows the layer now
        // reads the new array.
        layer.setX(previousY);
        layer.forward();
        assertArrayEquals(new double[] {2.5, -5}, layer.getY(), EPS);
    }

    @Test
    public void unknownActivationIsRefused() {
        LinearLayer layer = new LinearLayer(1, 1);
        // A class name that does not exist and an existing class that is not an activation are
        // both reported as false instead of being thrown.
        assertFalse(layer.initialize(0.1, 0.1, "active.NoSuchFunction", 0));
        assertFalse(layer.initialize(0.1, 0.1, "java.lang.Object", 0));
    }
}
