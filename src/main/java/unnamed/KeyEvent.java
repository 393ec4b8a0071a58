/*
 * A lazily created shared holder for a start point and an end point plus a mode code. setStart
 * sets the mode to 1 and setEnd replaces it with 2. addEnd ORs in 4 and keeps the earlier bits, so
 * 1 becomes 5.
 */
package unnamed;

public class KeyEvent {

	private static KeyEvent instance;
	private int mode;
	public int startX;
	public int startY;
	public int endX;
	public int endY;

	public static KeyEvent getInstance() {
		if (instance == null) {
			instance = new KeyEvent();
		}
		return instance;
	}

	public final void setStart(int x, int y) {
		this.mode = 1;
		this.startX = x;
		this.startY = y;
	}

	public final void setEnd(int x, int y) {
		this.mode = 2;
		this.endX = x;
		this.endY = y;
	}

	public final void addEnd(int x, int y) {
		this.mode |= 4;
		this.endX = x;
		this.endY = y;
	}
}
