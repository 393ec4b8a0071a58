/*
 * Supplies itself as the game, then pushes a game screen and a 320 by 240 intro screen onto the
 * canvas.
 */
package hello;

import unnamed.GameMidlet;
import unnamed.GameScreen;
import unnamed.IntroScreen;
import unnamed.MainCanvas;

public class HelloMidlet extends GameMidlet {

	protected GameMidlet createGame() {
		return this;
	}

	protected void initCanvas(MainCanvas mc) {
		mc.pushScreen(new GameScreen());
		mc.pushScreen(new IntroScreen(320, 240, this));
	}

}
