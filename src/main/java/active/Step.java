/*
 * Threshold activation giving 1 for a sum of zero or more and 0 below, with slope reported as 0
 * everywhere.
 */
package active;

/**
 * ステップ関数：0未満で0、0以上で1。
 */
public class Step implements ActiveFunction {

    @Override
    public double function(double u) {
        return (u < 0) ? 0.0 : 1.0;
    }

    @Override
    public double derivative(double u, double y) {
        return 0.0;
    }
}
