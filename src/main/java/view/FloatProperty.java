/*
 * Parameter row holding a float, tagged with the type name "float".
 */
package view;

/**
 * float 型のパラメータ（PRM行）。
 */
public class FloatProperty extends Property<Float> {

    public FloatProperty() {
        setType("float");
    }
}
