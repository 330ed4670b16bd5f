/*
 * Presets the type label to String; name, value and comment stay null until set.
 */
package view;

/**
 * String 型のパラメータ（PRM行）。
 */
public class StringProperty extends Property<String> {

    public StringProperty() {
        setType("String");
    }
}
