/*
 * Sprite subclass that only passes its index to Sprite.
 */
package unnamed;

public final class Marker extends Sprite
{
    public Marker(int index)
    {
        super(index);
    }
}
