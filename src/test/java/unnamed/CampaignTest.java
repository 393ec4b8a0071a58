/*
 * Plays the campaign as one story through the running game. The class reaches the main menu once,
 * and the tests run in name order, each starting from the screen and state the previous one left.
 * The tests act only by key presses and a few writes to static fields. They check results by
 * reading the menu scene and the game's statics through reflection, so a test run alone or out of
 * order starts on the wrong screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The campaign around the stages, in the order a new user meets it: the reward of the won
 * flight, the command centre and its screens, the map with a mission, save, continue and a new
 * game over a saved one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest {
	@BeforeClass
	public static void toTheMainMenu() throws Exception {
		Emulator.startToMainMenu(true);
	}

	@Test
	public void a_continueWithNoSaveSaysSoThenTheWonFlightGivesAMedalAndItsReward() throws Exception {
		// Down then 5 picks Continue. With no save this gives state 30 with exp 2, and the right
		// soft key closes it back to the main menu.
		Emulator.press(56);
		Emulator.press(53);
		assertEquals(30, Emulator.menuState());
		assertEquals(2, Emulator.menuInt("exp"));
		Emulator.press(-7);
		assertEquals(2, Emulator.menuState());
		Emulator.press(50);
		Emulator.newGame(1);
		// 300 kills' worth of gold by the end of a won stage earns medal 5
		Emulator.setStatic("Player2", "gold", 300);
		Emulator.waitForMenuState(32);
		assertEquals(5, Emulator.menuInt("medalIndex"));
		assertEquals(1, ((byte[]) Emulator.statics("Player2", "unlockFlags"))[5]);
		Emulator.press(53);
		assertEquals(29, Emulator.menuState());
		// The reward screen starts at mapOffsetX 2, and its first grid row is id 1, count 3, which
		// is what b_ finds in slot 0 once that reward is put in.
		int[][] rewards = (int[][]) Emulator.field(Emulator.menu(), "mapGrid");
		assertEquals(2, Emulator.menuInt("mapOffsetX"));
		assertEquals(1, rewards[0][0]);
		assertEquals(3, rewards[0][1]);
		assertEquals(2, rewards[1][0]);
	}

	@Test
	public void b_theRewardIsPutInViewedAndReplacesASlot() throws Exception {
		// The second 5 puts the first reward in: slot 0 holds id 1 with count 3, mapOffsetX drops
		// to 1 and the first mark flag is set.
		Emulator.press(53);
		assertEquals(1, Emulator.menuInt("missionIndex"));
		Emulator.press(53);
		assertEquals(1, Emulator.slotField("weaponSlots", 0, 0));
		assertEquals(3, Emulator.slotField("weaponSlots", 1, 0));
		assertEquals(1, Emulator.menuInt("mapOffsetX"));
		assertEquals(1, ((byte[]) Emulator.statics("CommandDispatcher", "markFlags"))[0]);
		// the toast "put in" takes the next 5 or soft key for itself until it has gone
		Emulator.frames(16);
		Emulator.press(53);
		Emulator.press(56);
		Emulator.press(56);
		Emulator.press(53);
		assertEquals(6, Emulator.menuInt("missionIndex"));
		Emulator.press(-7);
		assertEquals(0, Emulator.menuInt("missionIndex"));
		// the menu opens on its last choice, "view"; one up is "replace"
		Emulator.press(53);
		Emulator.press(50);
		Emulator.press(53);
		assertEquals(2, Emulator.menuInt("missionIndex"));
		// Each 5 goes one step deeper (index 2, then 3). The last one replaces slot 0 with id 2,
		// count 2, and mapOffsetX reaches 0.
		Emulator.press(53);
		assertEquals(3, Emulator.menuInt("missionIndex"));
		Emulator.press(53);
		assertEquals(2, Emulator.slotField("weaponSlots", 0, 0));
		assertEquals(2, Emulator.slotField("weaponSlots", 1, 0));
		assertEquals(0, Emulator.menuInt("mapOffsetX"));
	}

	@Test
	public void c_leavingTheRewardSavesAndTheCommandCentrePlaysItsTrackAndScript() throws Exception {
		// Waits out the second toast so the right soft key is not swallowed; that key then asks
		// (index 5) whether to leave.
		Emulator.frames(16);
		Emulator.press(-7);
		assertEquals(5, Emulator.menuInt("missionIndex"));
		// Nothing is saved until the leave is confirmed. Two frames after the command centre
		// (state 20) opens, record 1 exists.
		assertFalse(Emulator.saved());
		Emulator.press(53);
		Emulator.waitForMenuState(20);
		Emulator.frames(2);
		assertTrue(Emulator.saved());
		assertEquals(1, Emulator.intOf(Emulator.statics("GameStage", "bgmPlayer"), "playerIndex"));
		Object stage = Emulator.stage();
		assertNotNull(Emulator.field(stage, "dialog"));
		Emulator.frames(2);
		assertEquals("\u5c06\u519b", Emulator.field(stage, "dialogSpeaker"));
		// while the script talks the buttons wait
		Emulator.press(56);
		assertEquals(0, Emulator.menuInt("focusIndex"));
		// Three presses of 5 read the script to its end, which closes the dialog and sets the
		// first saved flag.
		Emulator.press(53);
		Emulator.press(53);
		Emulator.press(53);
		assertNull(Emulator.field(stage, "dialog"));
		assertEquals(1, ((byte[]) Emulator.statics("CommandDispatcher", "savedFlags"))[0]);
	}

	@Test
	public void d_eachButtonOpensItsScreenItsHelpPageOnceAndReturns() throws Exception {
		// Pairs by position: button 1 opens state 26, 2 opens 28, 3 opens 27 and 4 opens 24.
		int[] buttons = { 1, 2, 3, 4 };
		int[] screens = { 26, 28, 27, 24 };
		for (int i = 0; i < buttons.length; i++) {
			Emulator.button(buttons[i]);
			// On the first visit the help page (state 33) comes first and 0 moves on to the
			// screen. The second visit opens the screen directly.
			Emulator.press(53);
			Emulator.frames(2);
			assertEquals(33, Emulator.menuState());
			Emulator.press(48);
			assertEquals(screens[i], Emulator.menuState());
			Emulator.press(-7);
			assertEquals(20, Emulator.menuState());
			Emulator.press(53);
			Emulator.frames(2);
			assertEquals(screens[i], Emulator.menuState());
			Emulator.press(-7);
			assertEquals(20, Emulator.menuState());
		}
		Emulator.button(6);
		Emulator.press(53);
		assertEquals(12, Emulator.menuState());
		Emulator.press(-7);
		assertEquals(20, Emulator.menuState());
	}

	@Test
	public void e_theMapOffersItsMissionsAndOnlyAYesStartsOne() throws Exception {
		// Button 0 opens the map (state 21); only the first chapter is unlocked.
		Emulator.button(0);
		Emulator.press(53);
		assertEquals(21, Emulator.menuState());
		byte[] unlocked = (byte[]) Emulator.statics("CommandDispatcher", "unlockedFlags");
		assertEquals(1, unlocked[0]);
		assertEquals(0, unlocked[1]);
		// back to the chapters: the locked ones cannot be reached
		while (Emulator.menuInt("mapMode") != 0) {
			Emulator.press(-7);
		}
		// Up stays on chapter 0 while chapter 1 is locked.
		Emulator.press(50);
		assertEquals(0, Emulator.menuInt("chapterIndex"));
		// a chapter opens once its flag is set (the win of the chapter before sets it)
		unlocked[1] = 1;
		Emulator.press(50);
		assertEquals(1, Emulator.menuInt("chapterIndex"));
		Emulator.press(56);
		assertEquals(0, Emulator.menuInt("chapterIndex"));
		unlocked[1] = 0;
		// 5 enters the chapter's missions (mapMode 1). Down and up move the item index, and 5
		// opens the mission (mapMode 2).
		Emulator.press(53);
		assertEquals(1, Emulator.menuInt("mapMode"));
		Emulator.press(56);
		assertEquals(1, Emulator.menuInt("itemIndex"));
		Emulator.press(50);
		Emulator.press(53);
		assertEquals(2, Emulator.menuInt("mapMode"));
		// 5 sets needsRedraw. The right soft key clears it and leaves the map open, so no mission
		// starts.
		Emulator.press(53);
		assertEquals(Boolean.TRUE, Emulator.field(Emulator.menu(), "needsRedraw"));
		Emulator.press(-7);
		assertEquals(21, Emulator.menuState());
		assertEquals(Boolean.FALSE, Emulator.field(Emulator.menu(), "needsRedraw"));
		// Two presses of 5 accept, and the mission loads as stage index 19 with stage id 1.
		Emulator.press(53);
		Emulator.press(53);
		Emulator.waitForMenuState(5);
		assertEquals(19, Emulator.staticInt("GameStage", "stageIndex"));
		assertEquals(1, Emulator.intOf(Emulator.stage(), "stageId"));
	}

	@Test
	public void f_theMissionsScriptRunsItsSteps() throws Exception {
		final Object stage = Emulator.stage();
		Emulator.frames(2);
		Emulator.press(53);
		// the story scrolls until 0 skips it
		Emulator.frames(3);
		assertEquals(Boolean.TRUE, Emulator.field(stage, "titleActive"));
		Emulator.press(48);
		Emulator.frames(3);
		assertEquals(Boolean.FALSE, Emulator.field(stage, "titleActive"));
		// a pause of 10 frames, the road's own phase on, the camp's supply box (unit 21) removed
		assertEquals(4, Emulator.intOf(Emulator.field(stage, "dialog"), "position"));
		// Dialog position 4 is the scripted pause; 12 frames outlast its 10.
		Emulator.frames(12);
		assertEquals(Boolean.TRUE, Emulator.field(Emulator.field(stage, "scheduler"), "enabled"));
		assertNull(((Object[]) Emulator.statics("GameStage", "units"))[21]);
		assertEquals(Boolean.TRUE, Emulator.field(Emulator.player(), "active"));
		// past row 2000 an infantry unit appears at row 3200, then the camera looks ahead, then
		// the script waits for the five kills
		Emulator.waitFor("the camera's look ahead", 150, new Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(Emulator.intOf(Emulator.field(stage, "dialog"), "position") == 10);
			}
		});
		boolean created = false;
		Object[] units = (Object[]) Emulator.statics("GameStage", "units");
		for (int i = 0; i < units.length; i++) {
			created |= units[i] != null && Emulator.intOf(units[i], "type") == 10 && Emulator.intOf(units[i], "row") == 3200;
		}
		assertTrue(created);
		// dragging is true while the camera looks ahead and false once the script waits for kills.
		assertEquals(Boolean.TRUE, Emulator.field(stage, "dragging"));
		Emulator.waitFor("the script's wait for five kills", 100, new Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(Emulator.intOf(Emulator.field(stage, "dialog"), "position") == 11);
			}
		});
		assertEquals(Boolean.FALSE, Emulator.field(stage, "dragging"));
		// leaving by the pause menu: abort, yes
		Emulator.press(-6);
		Emulator.press(56);
		Emulator.press(56);
		Emulator.press(53);
		Emulator.press(50);
		Emulator.press(53);
		Emulator.waitForMenuState(20);
	}

	@Test
	public void g_saveWritesTheRecordAndTheRightSoftKeyLeavesForTheMainMenu() throws Exception {
		// Gold is set before saving so that h_ can tell the loaded record from the live value.
		Emulator.button(5);
		Emulator.setStatic("Player2", "gold", 4321);
		Emulator.press(53);
		// saveStep 1 is the save bar. After 18 frames it is done, and 16 more let the toast go
		// before soft keys count.
		assertEquals(1, Emulator.menuInt("saveStep"));
		// the save bar, then the toast "saved"
		Emulator.frames(18);
		assertEquals(0, Emulator.menuInt("saveStep"));
		Emulator.frames(16);
		// The right soft key asks whether to leave (saveStep 2) and a second one declines. A third
		// asks again and 5 accepts.
		Emulator.press(-7);
		assertEquals(2, Emulator.menuInt("saveStep"));
		Emulator.press(-7);
		assertEquals(0, Emulator.menuInt("saveStep"));
		Emulator.press(-7);
		Emulator.press(53);
		Emulator.waitForMainMenu();
	}

	@Test
	public void h_continueLoadsTheRecordBackToTheCommandCentre() throws Exception {
		// With gold zeroed, a later 4321 can only come from the loaded record.
		Emulator.setStatic("Player2", "gold", 0);
		Emulator.press(56);
		Emulator.press(53);
		Emulator.waitForMenuState(20);
		assertEquals(4321, Emulator.staticInt("Player2", "gold"));
		assertEquals(2, Emulator.slotField("weaponSlots", 0, 0));
		assertEquals(1, ((byte[]) Emulator.statics("Player2", "unlockFlags"))[5]);
		Emulator.press(-7);
		Emulator.press(53);
		Emulator.waitForMainMenu();
	}

	@Test
	public void i_newGameOverASaveAsksAndYesClearsItForTheFlight() throws Exception {
		// Up and 5 pick New game. With a save present, state 30 shows exp 0, and declining leaves
		// the save in place.
		Emulator.press(50);
		Emulator.press(53);
		assertEquals(30, Emulator.menuState());
		assertEquals(0, Emulator.menuInt("exp"));
		Emulator.press(-7);
		assertEquals(2, Emulator.menuState());
		assertTrue(Emulator.saved());
		Emulator.press(53);
		Emulator.press(53);
		Emulator.waitForMenuState(5);
		assertFalse(Emulator.saved());
		assertEquals(31, Emulator.staticInt("GameStage", "stageIndex"));
		assertEquals(0, Emulator.staticInt("Player2", "gold"));
	}
}
