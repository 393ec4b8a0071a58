/*
 * Base MIDlet that builds the concrete game through createGame, wires up the shared canvas and
 * drives repaints from its own thread. The constructor starts that thread, and run picks one of
 * two nearly identical loops from the platform string. Each loop throttles repaints to one per 80
 * ms while the canvas is idle. The loop exits once destroyApp sets quitRequested, and then calls
 * notifyDestroyed.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class GameMidlet extends MIDlet implements Runnable {
	private static GameMidlet instance;
	private static int frameCount;
	private static boolean showFps;
	public static int fps;
	
	public static GameMidlet getInstance() {
		return instance;
	}
	
	private GameCanvas canvas;
	
	private Display display;
	private boolean nokiaDevice;
	
	/**
	 * Order matters here: the game instance and the canvas must exist before the thread starts,
	 * because the loops read the canvas at once.
	 */
	protected GameMidlet() {
		instance = createGame();
		
		this.canvas = GameCanvas.getInstance();
		initCanvas(this.canvas);
		
		this.display = Display.getDisplay(this);
		
		// The property can be null; nokiaDevice then stays false and the plain loop runs.
		String platform = System.getProperty("microedition.platform");
		if (platform != null) {
			this.nokiaDevice = ((platform.indexOf("N72") >= 0) || (platform.indexOf("N70") >= 0));
		}
		new Thread(this).start();
	}
	
	protected abstract GameMidlet createGame();
	
	protected abstract void initCanvas(GameCanvas mainCanvas);
	
	protected void pauseApp() {
		this.canvas.hideNotify();
	}
	
	protected void startApp() throws MIDletStateChangeException {
		this.display.setCurrent(this.canvas);
	}
	
	/**
	 * Only signals the loop thread; notifyDestroyed is called later, when the loop sees the flag.
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		this.quitRequested = true;
		this.display.setCurrent(null);
	}
	
	public void run() {
		if (this.nokiaDevice) {
			runLoopServiced();
		} else {
			runLoop();
		}
	}
	
	/**
	 * When the canvas is not idle, the loop neither sleeps nor paints and simply checks again.
	 * Sleeping 80 ms minus the time since the last repaint caps the rate at about 12.5 frames per
	 * second, which matches the starting fps of 12.
	 */
	protected void runLoop() {
		try {
			long timeOfRender = System.currentTimeMillis();
			
			frameCount = 0;
			fps = 12;
			long timeOfFrame = System.currentTimeMillis();
			
			do {
				if (this.canvas.isIdle()) {
					long deltaTime = System.currentTimeMillis() - timeOfRender;
					if (deltaTime < 80L) {
						Thread.sleep(80L - deltaTime);
					}
					this.canvas.repaint();
					timeOfRender = System.currentTimeMillis();
					
					if (showFps) {
						frameCount += 1;
						if (frameCount == 5) {
							// Divides five frames by the elapsed milliseconds; five frames in 400
							// ms gives 5000 / 400 = 12.
							fps = (int) (frameCount * 1000 / (timeOfRender - timeOfFrame));
							frameCount = 0;
							timeOfFrame = timeOfRender;
						}
					}
				}
			} while (!this.quitRequested);
			
			notifyDestroyed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as runLoop, but serviceRepaints blocks until the queued paint finishes, so the
	 * timestamp taken after it includes the real draw.
	 */
	protected void runLoopServiced() {
		try {
			long timeOfRender = System.currentTimeMillis();
			
			frameCount = 0;
			fps = 12;
			long timeOfFrame = System.currentTimeMillis();
			
			do {
				if (this.canvas.isIdle()) {
					long deltaTime = System.currentTimeMillis() - timeOfRender;
					if (deltaTime < 80L) {
						Thread.sleep(80L - deltaTime);
					}
					this.canvas.repaint();
					this.canvas.serviceRepaints();
					timeOfRender = System.currentTimeMillis();
					
					if (showFps) {
						frameCount += 1;
						if (frameCount == 5) {
							fps = (int) (frameCount * 1000 / (timeOfRender - timeOfFrame));
							frameCount = 0;
							timeOfFrame = timeOfRender;
						}
					}
				}
			} while (!this.quitRequested);
			
			notifyDestroyed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static {

		// showFps is private and set only here, so the fps counting in both loops is skipped.
		showFps = false;
	}

	/**
	 * Volatile because destroyApp writes it on the lifecycle thread while the loop thread reads
	 * it.
	 */
	private volatile boolean quitRequested = false;
}
