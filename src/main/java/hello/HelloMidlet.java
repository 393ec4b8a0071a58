/*
 * Supplies itself as the game, then pushes the menu scene and a 240 by 320 intro screen onto the
 * canvas.
 */
package hello;

import unnamed.GameMidlet;
import unnamed.GameCanvas;
import unnamed.IntroScreen;
import unnamed.UpgradeScreen;

public class HelloMidlet extends GameMidlet {

	protected GameMidlet createGame() {
		return this;
	}

	protected void initCanvas(GameCanvas mc) {
		mc.pushScreen(new UpgradeScreen());
		mc.pushScreen(new IntroScreen(240, 320, this));
	}

}
