/*
 * Stand-in for Nokia's device API class com.nokia.mid.ui.FullCanvas, which no registry serves.
 * It holds only what the game uses: an abstract MIDP Canvas that draws on the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
