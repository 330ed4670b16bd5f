/*
 * Parameter row holding a double, tagged with the type name "double".
 */
package view;

/**
 * double 型のパラメータ（PRM行）。
 */
public class DoubleProperty extends Property<Double> {

    public DoubleProperty() {
        setType("double");
    }
}
