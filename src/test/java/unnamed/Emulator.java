package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Test helper: runs a MIDlet in MicroEmulator (org.microemu.app.Headless) inside the test JVM, 240
 * by 428 like the phone, and runs probe code in the MIDlet's class loader, where the game finds
 * its resources. A probe is a public class with a no-argument constructor that implements
 * Callable and uses only the game's classes and java.*; it hands back plain values. The running
 * game is read through reflection on the MIDlet's classes, and keys go in through the display.
 */
public final class Emulator {
	private static MIDlet midlet;

	/** The addresses the MIDlet handed to platformRequest, in order. */
	public static final Vector requests = new Vector();

	/** Set when the MIDlet asked the emulator to end it. */
	public static volatile boolean destroyed;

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
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Emulator.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("platformRequest")) {
							requests.addElement(args[0]);
						} else if (method.getName().equals("notifyDestroyed")) {
							destroyed = true;
						}
						return method.invoke(host, args);
					}
				}));
	}

	/** Runs a probe class in the MIDlet's class loader and returns what it returns. */
	public static Object run(Class probe) throws Exception {
		Class inMidlet = midlet.getClass().getClassLoader().loadClass(probe.getName());
		return ((Callable) inMidlet.newInstance()).call();
	}

	/** A field of an object of the game, private ones included. */
	public static Object field(Object owner, String name) throws Exception {
		Class type = owner.getClass();
		while (true) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}

	/** A class of the game, as the running game sees it. */
	public static Class gameClass(String className) throws Exception {
		return midlet.getClass().getClassLoader().loadClass("unnamed." + className);
	}

	/** Sets a field of an object of the game. */
	public static void set(Object owner, String name, int value) throws Exception {
		Class type = owner.getClass();
		while (true) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				f.setInt(owner, value);
				return;
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}

	/** Sets a static int field of a class of the game. */
	public static void setStatic(String className, String name, int value) throws Exception {
		Field f = gameClass(className).getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(null, value);
	}

	/** A static field of a class of the game, as the running game sees it. */
	public static Object statics(String className, String name) throws Exception {
		Field f = gameClass(className).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** The canvas's scene stack, bottom first. */
	public static Vector scenes() throws Exception {
		Object canvas = statics("GameCanvas", "canvas");
		return (Vector) field(canvas, "screenStack");
	}

	/** The menu scene, at the bottom of the stack. */
	public static Object menu() throws Exception {
		return scenes().firstElement();
	}

	/** An int field of the menu scene. */
	public static int menuInt(String name) throws Exception {
		return intOf(menu(), name);
	}

	public static int menuState() throws Exception {
		return ((Integer) field(menu(), "screenState")).intValue();
	}

	private static int paints() throws Exception {
		Object canvas = statics("GameCanvas", "canvas");
		return ((Integer) field(canvas, "paintCount")).intValue();
	}

	/** The running stage (GameStage), or null before the first load. */
	public static Object stage() throws Exception {
		return statics("GameStage", "instance");
	}

	/** The player of the running stage. */
	public static Object player() throws Exception {
		return field(stage(), "player");
	}

	/** An int field of an object of the game. */
	public static int intOf(Object owner, String name) throws Exception {
		return ((Number) field(owner, name)).intValue();
	}

	/** An int static field of a class of the game. */
	public static int staticInt(String className, String name) throws Exception {
		return ((Number) statics(className, name)).intValue();
	}

	/** Calls a public method of an object of the game, as the game itself would. */
	public static Object call(Object owner, String name, Class[] types, Object[] args) throws Exception {
		return owner.getClass().getMethod(name, types).invoke(owner, args);
	}

	/** Waits up to the given number of frames for a condition of the running game. */
	public static void waitFor(String what, int frames, Callable condition) throws Exception {
		for (int i = 0; !Boolean.TRUE.equals(condition.call()); i++) {
			if (i >= frames || destroyed) {
				throw new AssertionError("not reached: " + what);
			}
			frames(1);
		}
	}

	/** Waits until the game has painted the given number of frames more. */
	public static void frames(int count) throws Exception {
		int target = paints() + count;
		long end = System.currentTimeMillis() + 20000;
		while (paints() < target && !destroyed) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("the game stopped painting");
			}
			Thread.sleep(20);
		}
	}

	/** Presses a phone key or a soft key and holds it for two frames of the game. */
	public static void press(int keyCode) throws Exception {
		press(keyCode, 2);
	}

	/** Presses a phone key or a soft key and holds it for the given number of frames. */
	public static void press(int keyCode, int held) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		frames(held);
		display.keyReleased(keyCode);
		frames(1);
	}

	/** Touches the screen at x, y and lets go after the given number of frames. */
	public static void touch(int x, int y, int held) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.pointerPressed(x, y);
		frames(held);
		display.pointerReleased(x, y);
		frames(2);
	}

	/**
	 * A field (0 the id, 1 the count) of a slot of one of Player2's lists, -1 for an empty slot;
	 * read from the slot's bytes (count, then the id in two bytes), as ItemList.readField does.
	 */
	public static int slotField(String list, int field, int slot) throws Exception {
		Vector items = (Vector) field(statics("Player2", list), "items");
		byte[] data = slot < items.size() ? (byte[]) items.elementAt(slot) : null;
		if (data == null) {
			return -1;
		}
		return field == 0 ? (data[1] & 0xff) << 8 | data[2] & 0xff : data[0] & 0xff;
	}

	/** Moves the command centre's highlight to a button: 0 the wide one, then 1 to 6 in pairs. */
	public static void button(int target) throws Exception {
		for (int i = 0; i < 4 && intOf(menu(), "focusIndex") != 0; i++) {
			press(50);
		}
		for (int row = 0; row < (target + 1) / 2; row++) {
			press(56);
		}
		if (target > 0 && target % 2 == 0) {
			press(54);
		}
		if (intOf(menu(), "focusIndex") != target) {
			throw new AssertionError("the command centre's button " + target + " was not reached");
		}
	}

	/** Whether the save store holds record 1. */
	public static boolean saved() throws Exception {
		return ((Boolean) call(statics("CommandDispatcher", "shootEffect"), "hasData", new Class[] { int.class },
				new Object[] { new Integer(1) })).booleanValue();
	}

	/** Waits up to 90 seconds (a whole stage) for the menu scene to reach a state. */
	public static void waitForMenuState(int state) throws Exception {
		long end = System.currentTimeMillis() + 90000;
		while (menuState() != state) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the menu stayed in state " + menuState() + ", not " + state);
			}
			Thread.sleep(50);
		}
	}

	/** The state of the logo splash, while the intro scene is on top. */
	public static int logoState() throws Exception {
		Object intro = scenes().lastElement();
		Object logo = field(intro, "transition");
		return logo == null ? -1 : ((Integer) field(logo, "state")).intValue();
	}

	/** Starts hello.HelloMidlet and waits for the logo splash to ask about sound. */
	public static void startToSoundQuestion() throws Exception {
		start("hello.HelloMidlet");
		long end = System.currentTimeMillis() + 30000;
		while (scenes().size() < 2 || logoState() != 2) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the sound question did not show");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Starts the game and goes as a new user does to the main menu: answers the sound question
	 * with the left (on) or right (off) soft key, then skips the intro with 5.
	 */
	public static void startToMainMenu(boolean sound) throws Exception {
		startToSoundQuestion();
		press(sound ? -6 : -7);
		waitForMenuState(8);
		press(53);
		waitForMainMenu();
	}

	/**
	 * Starts the game and, from the main menu, takes New game (no save yet) into the new-game
	 * flight, then answers the general as newGame does.
	 */
	public static void startNewGame(int answer) throws Exception {
		startToMainMenu(true);
		newGame(answer);
	}

	/**
	 * From the main menu on its first entry, takes New game (no save) into the new-game flight;
	 * then, unless answer is negative, closes its two dialogs with 5 and answers the general: 0
	 * for the training, up to its first dialog, 1 for the flight.
	 */
	public static void newGame(final int answer) throws Exception {
		press(53);
		waitForMenuState(5);
		if (answer < 0) {
			return;
		}
		press(53);
		press(53);
		if (answer == 1) {
			press(56);
		}
		press(53);
		waitFor("the stage of the answer", 100, new Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(menuState() == 5 && staticInt("GameStage", "stageIndex") == (answer == 0 ? 0 : 31));
			}
		});
		if (answer == 0) {
			waitFor("the general's first words in the training", 150, new Callable() {
				public Object call() throws Exception {
					return field(stage(), "dialogOpen");
				}
			});
		}
	}

	/** Waits for the main menu and for its entries to end sliding in, when it takes keys. */
	public static void waitForMainMenu() throws Exception {
		waitForMenuState(2);
		while (((Integer) field(menu(), "frameCounter")).intValue() < 22) {
			frames(1);
		}
	}
}
