package unnamed;

/**
 * Screen rectangle given by its four edges; Player2 keeps its crosshair hit box in one.
 */
public final class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
