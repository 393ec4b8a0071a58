package unnamed;

import javax.microedition.midlet.MIDlet;

/** Test helper: an empty MIDlet that gives probes a MicroEmulator context before the game starts. */
public final class ProbeMidlet extends MIDlet {
	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
