/*
 * Logistic activation whose slope is worked out from the output y alone, so the sum u is not used.
 */
package active;

import util.DJ;

/**
 * シグモイド関数：y = 1/(1+exp(-u))、微分は y(1-y)。
 */
public class Sigmoid implements ActiveFunction {

    @Override
    public double function(double u) {
        return DJ.sigmoid(u);
    }

    @Override
    public double derivative(double u, double y) {
        return y * (1.0 - y);
    }
}
