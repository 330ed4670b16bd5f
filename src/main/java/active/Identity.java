/*
 * Activation that passes the sum through unchanged, so its slope is 1 everywhere.
 */
package active;

/**
 * 恒等関数：y = u、微分は1。
 */
public class Identity implements ActiveFunction {

    @Override
    public double function(double u) {
        return u;
    }

    @Override
    public double derivative(double u, double y) {
        return 1.0;
    }
}
