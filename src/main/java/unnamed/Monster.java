/*
 * Abstract on-screen actor (the base of Actor) with position fields and per-frame reset, update and draw hooks.
 */
package unnamed;

public abstract class Monster
{
	
	public int posX;
	
	public int posY;
	
	public int row;
	
	public abstract void reset();
	
	public abstract void update();
	
	public abstract void draw(RgbCanvas canvas);
	
}
