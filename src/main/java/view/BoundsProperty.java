/*
 * Marks window bounds rows; unlike the typed parameters, its constructor sets no type.
 */
package view;

/**
 * ウィンドウの位置と大きさ（BND行）。PropertyViewer がクラス名からリフレクションで作る。
 */
public class BoundsProperty<T> extends Property<T> {

    public BoundsProperty() {
    }
}
