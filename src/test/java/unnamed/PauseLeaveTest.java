package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause menu's two ways out of the game: back to the main menu, then exit. */
public class PauseLeaveTest {
	/** Opens the pause menu on an entry that asks first, answers no, then yes. */
	static void leaveBy(int entry) throws Exception {
		Emulator.press(-6);
		for (int i = 0; i < entry; i++) {
			Emulator.press(56);
		}
		Emulator.press(53);
		// the confirm starts on "no"
		Emulator.press(53);
		assertEquals(3, Emulator.menuState());
		assertEquals(0, Emulator.intOf(Emulator.menu(), "dialogChoice"));
		Emulator.press(53);
		Emulator.press(50);
		Emulator.press(53);
	}

	@Test
	public void backToTheMainMenuReleasesTheStageAndExitEndsTheGame() throws Exception {
		Emulator.startNewGame(0);
		leaveBy(5);
		Emulator.waitForMainMenu();
		assertNull(Emulator.field(Emulator.stage(), "player"));
		// New game works again: with no save it goes straight into the flight, and on to the training
		Emulator.newGame(0);
		leaveBy(6);
		assertEquals(17, Emulator.menuState());
		assertFalse(Emulator.destroyed);
		Emulator.press(-7);
		assertTrue(Emulator.destroyed);
	}
}
