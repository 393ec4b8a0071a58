/*
 * Walks the training stage's pause menu (state 3) entry by entry, through one game started once
 * for the whole class. Tests run in name order, and each must leave play running in state 5,
 * because the next one opens the menu from there. The last test leaves the stage for the command
 * centre, so it has to stay last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The pause menu of a stage (state 3), opened with the left soft key in the training, entry by
 * entry; the last test aborts the mission.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {
	@BeforeClass
	public static void intoTrainingPlay() throws Exception {
		Emulator.startNewGame(0);
		// two dialogs later the first key step lets the player fly
		Emulator.press(53);
		Emulator.press(53);
		assertEquals(Boolean.TRUE, Emulator.field(Emulator.player(), "active"));
	}

	/** Opens the pause menu and picks an entry with 8 and 5. */
	static void pick(int entry) throws Exception {
		Emulator.press(-6);
		assertEquals(3, Emulator.menuState());
		for (int i = 0; i < entry; i++) {
			Emulator.press(56);
		}
		Emulator.press(53);
	}

	static int row() throws Exception {
		return Emulator.intOf(Emulator.player(), "row");
	}

	@Test
	public void a_theLeftSoftKeyAreaPausesAndResumeGoesOnWhereItStopped() throws Exception {
		Emulator.touch(10, 300, 2);
		assertEquals(3, Emulator.menuState());
		assertEquals(Boolean.TRUE, Emulator.field(Emulator.stage(), "paused"));
		// The player's row is taken while paused: five frames must leave it unchanged, and after
		// resuming, three frames must move it on.
		int row = row();
		Emulator.frames(5);
		assertEquals(row, row());
		Emulator.press(53);
		assertEquals(5, Emulator.menuState());
		assertEquals(Boolean.FALSE, Emulator.field(Emulator.stage(), "paused"));
		Emulator.frames(3);
		assertTrue(row() > row);
	}

	@Test
	public void b_theRightSoftKeyAreaClosesThePauseMenu() throws Exception {
		Emulator.press(-6);
		// A touch near the bottom right acts as the right soft key and closes the menu back to
		// play.
		Emulator.touch(200, 300, 2);
		assertEquals(5, Emulator.menuState());
		assertEquals(Boolean.FALSE, Emulator.field(Emulator.stage(), "paused"));
	}

	@Test
	public void c_viewMissionShowsItAndGoesBackToThePauseMenu() throws Exception {
		pick(1);
		assertEquals(22, Emulator.menuState());
		// Each right soft key steps back one screen: from the mission view to the pause menu, then
		// from the pause menu to play.
		Emulator.press(-7);
		assertEquals(3, Emulator.menuState());
		Emulator.press(-7);
		assertEquals(5, Emulator.menuState());
	}

	@Test
	public void d_settingsAndHelpReturnToThePauseMenu() throws Exception {
		pick(3);
		assertEquals(12, Emulator.menuState());
		Emulator.press(-7);
		assertEquals(3, Emulator.menuState());
		Emulator.press(-7);
		pick(4);
		assertEquals(10, Emulator.menuState());
		Emulator.press(-7);
		assertEquals(3, Emulator.menuState());
		Emulator.press(-7);
		assertEquals(5, Emulator.menuState());
	}

	@Test
	public void e_abortAnsweredNoStaysAndYesLeavesTheStageForTheCommandCentre() throws Exception {
		pick(2);
		assertEquals(1, Emulator.intOf(Emulator.menu(), "dialogChoice"));
		// the answer starts on "no"
		Emulator.press(53);
		assertEquals(3, Emulator.menuState());
		assertEquals(0, Emulator.intOf(Emulator.menu(), "dialogChoice"));
		assertEquals(0, Emulator.staticInt("GameStage", "stageIndex"));
		// This picks abort again; 2 moves the answer up to yes and 5 confirms. State 31 then leads
		// on to the command centre, state 20, with the stage's player released and nothing saved.
		Emulator.press(53);
		Emulator.press(50);
		Emulator.press(53);
		assertEquals(31, Emulator.menuState());
		Emulator.waitForMenuState(20);
		assertEquals(null, Emulator.field(Emulator.stage(), "player"));
		assertFalse(Emulator.saved());
	}
}
