package view;

/**
 * Height and width of a drawing area in pixels, as used by PatternViewer.checkered().
 */
public class Box {

    public int h;
    public int w;

    private Box(int h, int w) {
        this.h=h;
        this.w=w;
    }

    /**
     * Height comes first and width second, as in the field order.
     */
    public static Box box(int h, int w) {
        return new Box(h,w);
    }
}
