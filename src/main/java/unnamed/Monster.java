/*
 * Abstract on-screen actor with draw-order fields and per-frame update, render and draw hooks.
 */
package unnamed;

public abstract class Monster
{
	
	public int depth;
	
	public int priority;
	
	public int frame;
	
	public abstract void update();
	
	public abstract void render();
	
	public abstract void draw(PixelCanvas canvas);
	
}
