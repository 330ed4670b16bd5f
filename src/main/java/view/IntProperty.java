/*
 * Parameter row holding an int, tagged with the type name "int".
 */
package view;

/**
 * int 型のパラメータ（PRM行）。
 */
public class IntProperty extends Property<Integer> {

    public IntProperty() {
        setType("int");
    }
}
