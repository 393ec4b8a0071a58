package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Hiding: the phone pauses the MIDlet (a call comes in, or MicroEmulator's window is minimised),
 * which hides the canvas; the right soft key of the hidden screen resumes.
 */
public class HideTest {
	static void hideAndShow() throws Exception {
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(34, Emulator.menuState());
		MIDletBridge.getMIDletAccess().startApp();
	}

	@Test
	public void hidingStopsPlayAndMusicUntilTheRightSoftKeyAndLeavesTheMenuWorking() throws Exception {
		Emulator.startToMainMenu(true);
		hideAndShow();
		Emulator.press(-7);
		assertEquals(2, Emulator.menuState());
		Emulator.press(56);
		assertEquals(1, Emulator.intOf(Emulator.menu(), "phase"));
		Emulator.press(50);

		Emulator.newGame(1);
		Object player = Emulator.player();
		Object music = Emulator.statics("GameStage", "bgmPlayer");
		assertEquals(0, Emulator.intOf(music, "playerIndex"));
		hideAndShow();
		assertEquals(-1, Emulator.intOf(music, "playerIndex"));
		int row = Emulator.intOf(player, "row");
		Emulator.frames(5);
		assertEquals(row, Emulator.intOf(player, "row"));
		Emulator.press(-7);
		assertEquals(5, Emulator.menuState());
		assertEquals(0, Emulator.intOf(music, "playerIndex"));
		Emulator.frames(3);
		assertTrue(Emulator.intOf(player, "row") > row);
	}
}
