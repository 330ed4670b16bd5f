package view;

/**
 * Row and column counts of a grid, as used by PatternViewer.checkered().
 */
public class Num {

    public int r;
    public int c;

    private Num(int r, int c) {
        this.r=r;
        this.c=c;
    }

    /**
     * The row count comes first and the column count second.
     */
    public static Num num(int r, int c) {
        return new Num(r,c);
    }
}
