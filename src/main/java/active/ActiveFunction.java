package active;

/**
 * 活性化関数。LinearLayer が名前からリフレクションで作り、順伝播と逆伝播で呼ぶ。
 */
public interface ActiveFunction {

    /**
     * @param u 入力の総和
     * @return 出力 y = f(u)
     */
    double function(double u);

    /**
     * @param u 入力の総和
     * @param y 出力 f(u)
     * @return 微分値 f'(u)
     */
    double derivative(double u, double y);
}
