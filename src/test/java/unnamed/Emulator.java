package unnamed;

import java.io.File;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.device.DeviceFactory;

/**
 * Test helper: runs a MIDlet in MicroEmulator (org.microemu.app.Headless) inside the test JVM, 240
 * by 428 like the phone, and runs probe code in the MIDlet's class loader, where the game finds
 * its resources. A probe is a public class with a no-argument constructor that implements
 * Callable and uses only the game's classes and java.*; it hands back plain values.
 */
public final class Emulator {
	private static MIDlet midlet;

	private Emulator() {
	}

	/** Starts the MIDlet once per test JVM. */
	public static synchronized void start(String midletClass) throws Exception {
		if (midlet != null) {
			return;
		}
		Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "428", midletClass });
		long end = System.currentTimeMillis() + 20000;
		while ((midlet = MIDletBridge.getCurrentMIDlet()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("the MIDlet did not start: " + midletClass);
			}
			Thread.sleep(50);
		}
		MIDletClassLoader loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
		loader.addURL(new File("target/classes").toURI().toURL());
		loader.addURL(new File("target/test-classes").toURI().toURL());
	}

	/** Runs a probe class in the MIDlet's class loader and returns what it returns. */
	public static Object run(Class probe) throws Exception {
		Class inMidlet = midlet.getClass().getClassLoader().loadClass(probe.getName());
		return ((Callable) inMidlet.newInstance()).call();
	}

	/** Presses and releases a key, as a phone key or a soft key of the canvas. */
	public static void press(int keyCode) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
	}

	/** The colour of one pixel of the screen, as 0xRRGGBB. */
	public static int pixel(int x, int y) {
		int[] argb = new int[1];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(argb, 0, 1, x, y, 1, 1);
		return argb[0] & 0xFFFFFF;
	}
}
