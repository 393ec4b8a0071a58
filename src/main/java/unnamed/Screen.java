/*
 * The contract for a screen: reset it, pass it key states and region events, render it to a
 * Graphics, and ask isFinished whether it is done.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen {

	public void reset();

	public boolean isFinished();

	public void handleEvent(DeviceInfo keyInputStates);

	public void handleRegion(KeyEvent keyEvent);

	public void render(Graphics g);
}
