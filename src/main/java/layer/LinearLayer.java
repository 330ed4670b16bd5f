/*
 * A fully connected layer that keeps every intermediate array so layers can be chained by sharing
 * arrays instead of copying them. initialize must run before forward, since it fills the weights
 * and biases and loads the activation, which stays null until then. Each training step calls
 * forward, then backward(c) on the output layer or backward() on a hidden layer, then update.
 * Layers link through setX with the previous layer's getY array and setdEdY with the next layer's
 * getdEdX array, so each read sees the neighbour's latest values.
 */
package layer;

import active.ActiveFunction;

import util.DJ;
import util.LogEditor;

/**
 * 配列による全結合層：u = W・x + b、y = f(u)。
 *
 * getX()、getY()、getE()、getC()、getdEdX() は層自身の配列を返し、呼び出し側と共有する。
 */
public class LinearLayer {

    private final int inNodeNum;
    private final int outNodeNum;
    private double eta;                 // 学習係数
    private ActiveFunction active;      // 活性化関数

    /**
     * Not final because setX swaps in another layer's output array.
     */
    private double[] x;                 // 入力
    private final double[] u;           // 入力の総和
    private final double[] y;           // 出力
    private final double[] e;           // 誤差 y - c
    private final double[] c;           // 教師データ
    private final double[] b;           // バイアス
    private final double[][] w;         // 重み w[出力][入力]
    private final double[] dEdU;
    private final double[] dEdB;
    private final double[][] dEdW;
    private final double[] dEdX;        // 前の層へ渡す誤差
    /**
     * Not final because setdEdY swaps in the next layer's dEdX array; until then it holds zeros.
     */
    private double[] dEdY;              // 後ろの層から受け取る誤差

    public LinearLayer(int inNodeNum, int outNodeNum) {
        this.inNodeNum = inNodeNum;
        this.outNodeNum = outNodeNum;
        x = new double[inNodeNum];
        u = new double[outNodeNum];
        y = new double[outNodeNum];
        e = new double[outNodeNum];
        c = new double[outNodeNum];
        b = new double[outNodeNum];
        w = new double[outNodeNum][inNodeNum];
        dEdU = new double[outNodeNum];
        dEdB = new double[outNodeNum];
        dEdW = new double[outNodeNum][inNodeNum];
        dEdX = new double[inNodeNum];
        dEdY = new double[outNodeNum];
    }

    /**
     * 学習係数を保持し、バイアスと重みを正規乱数で初期化し、活性化関数を読み込む。
     *
     * @param eta 学習係数
     * @param initialCoef 初期値の幅
     * @param activeName 活性化関数のクラス名（例 "active.Sigmoid"）
     * @param updateMethod 更新方法（0：学習係数による勾配降下）
     * @return 活性化関数を読み込めればtrue
     */
    public boolean initialize(double eta, double initialCoef, String activeName, int updateMethod) {
        this.eta = eta;
        for (int i = 0; i < outNodeNum; i++) {
            b[i] = initialCoef * DJ.getRandom().nextGaussian();
        }
        for (int i = 0; i < outNodeNum; i++) {
            for (int j = 0; j < inNodeNum; j++) {
                w[i][j] = initialCoef * DJ.getRandom().nextGaussian();
            }
        }
        // The class needs a public no-argument constructor; a missing class, a failing constructor
        // or a class that does not implement ActiveFunction logs and returns false, with eta,
        // weights and biases already set.
        try {
            active = (ActiveFunction) Class.forName(activeName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException ex) {
            LogEditor.print("***** ERROR ***** LinearLayer.initialize():");
            LogEditor.print(" Active function is not found: " + activeName);
            return false;
        }
        return true;
    }

    /**
     * 順伝播：u = W・x + b、y = f(u)
     */
    public void forward() {
        for (int i = 0; i < outNodeNum; i++) {
            // Starting from the bias gives u = b + W·x; e.g. b=0.1, w={0.5,-1}, x={2,1} gives
            // 0.1+1-1 = 0.1.
            double sum = b[i];
            for (int j = 0; j < inNodeNum; j++) {
                sum += w[i][j] * x[j];
            }
            u[i] = sum;
            y[i] = active.function(sum);
        }
    }

    /**
     * 出力層の逆伝播：e = y - c、dE/du = e
     *
     * @param c 教師データ
     */
    public void backward(double[] c) {
        for (int i = 0; i < outNodeNum; i++) {
            e[i] = y[i] - c[i];
            // The activation's slope is not applied here; dE/du is taken as the error itself.
            dEdU[i] = e[i];
        }
        backwardProducts();
    }

    /**
     * 中間層の逆伝播：dE/du = f'(u)・dE/dy
     */
    public void backward() {
        for (int i = 0; i < outNodeNum; i++) {
            // Chain rule with the next layer's error; for a sigmoid with y=0.8 and dEdY=0.5 this
            // gives 0.8·0.2·0.5 = 0.08.
            dEdU[i] = active.derivative(u[i], y[i]) * dEdY[i];
        }
        backwardProducts();
    }

    // dE/dW = dE/du・xT、dE/db = dE/du、dE/dx = WT・dE/du（更新前の重みで）
    private void backwardProducts() {
        // dEdX is built up with += below, so it must be cleared on every call.
        for (int j = 0; j < inNodeNum; j++) {
            dEdX[j] = 0.0;
        }
        for (int i = 0; i < outNodeNum; i++) {
            dEdB[i] = dEdU[i];
            for (int j = 0; j < inNodeNum; j++) {
                dEdW[i][j] = dEdU[i] * x[j];
                // Stored as an array, so a later update changes only w and leaves dEdX as computed
                // for the previous layer.
                dEdX[j] += w[i][j] * dEdU[i];
            }
        }
    }

    /**
     * 重みとバイアスの更新：W -= eta・dE/dW、b -= eta・dE/db
     */
    public void update() {
        for (int i = 0; i < outNodeNum; i++) {
            // Gradient descent step; with eta 0.1 and dEdB 0.5 the bias drops by 0.05.
            b[i] -= eta * dEdB[i];
            for (int j = 0; j < inNodeNum; j++) {
                w[i][j] -= eta * dEdW[i][j];
            }
        }
    }

    public double[] getX() {
        return x;
    }

    /**
     * 別の配列（前の層の出力など）をこの層の入力にする。
     */
    public void setX(double[] x) {
        // Later forward and backward calls read this array, so it needs at least inNodeNum
        // elements.
        this.x = x;
    }

    public double[] getY() {
        return y;
    }

    public double[] getE() {
        return e;
    }

    public double[] getC() {
        return c;
    }

    public double[] getdEdX() {
        return dEdX;
    }

    /**
     * 後ろの層の dEdX 配列を、この層が受け取る誤差として読む。
     */
    public void setdEdY(double[] dEdY) {
        // Read by backward(), so it needs at least outNodeNum elements.
        this.dEdY = dEdY;
    }

    public double[] getB() {
        return b;
    }

    public double[][] getW() {
        return w;
    }
}
