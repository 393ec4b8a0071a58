/*
 * Shared mutable edge and padding values, with a static instance slot.
 */
package unnamed;

public final class Viewport {
    public static Viewport instance;
    public int bottom;
    public int left;
    public int padding;
    public int right;
    public int top;
}
