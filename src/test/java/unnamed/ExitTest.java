/*
 * Walks the exit path from the main menu. The question (state 35) is first declined, then accepted
 * with the left soft key, which opens the closing page (state 17) with the music stopped. A last
 * right soft key ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exit asks first, shows the closing page, then the MIDlet ends. */
public class ExitTest {
	@Test
	public void exitConfirmsShowsTheClosingPageAndEndsTheMidlet() throws Exception {
		Emulator.startToMainMenu(true);
		Emulator.press(50);
		Emulator.press(53);
		assertEquals(35, Emulator.menuState());
		Emulator.press(-7);
		assertEquals(2, Emulator.menuState());
		Emulator.press(53);
		Emulator.press(-6);
		assertEquals(17, Emulator.menuState());
		assertEquals(-1, Emulator.field(Emulator.statics("GameStage", "bgmPlayer"), "playerIndex"));
		assertFalse(Emulator.destroyed);
		Emulator.press(-7);
		assertTrue(Emulator.destroyed);
	}
}
