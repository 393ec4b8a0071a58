/*
 * Plays the flight from a new game as six tests run in name order, all sharing one game started
 * before them, so each test depends on the state the previous one left. Keys are sent as MIDP key
 * codes: 48 to 57 for the digits, 42 for star and 35 for hash. The dialogs must be closed before
 * the flying tests run, and c leaves auto-aim on again before d waits for automatic fire to
 * destroy an enemy. f then sends no input and only waits for the stage to be won.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The new-game flight (task row 31, stage file 19, script 100), played in order from the main
 * menu as a new user plays it: its dialogs, then flying, firing, boost, bomb and weapon switch,
 * and the win at the end of the stage.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialFlightTest {
	@BeforeClass
	public static void newGame() throws Exception {
		Emulator.startNewGame(-1);
	}

	static Object music() throws Exception {
		return Emulator.statics("GameStage", "bgmPlayer");
	}

	@Test
	public void a_newGameLoadsTheFlightAndItsMusicAndScript() throws Exception {
		Object stage = Emulator.stage();
		assertEquals(19, Emulator.intOf(stage, "stageId"));
		assertEquals(31, Emulator.staticInt("GameStage", "stageIndex"));
		assertEquals(0, Emulator.intOf(Emulator.field(stage, "player"), "slot"));
		assertEquals(0, Emulator.intOf(music(), "playerIndex"));
		// the script stops everyone and the general speaks
		assertNotNull(Emulator.field(stage, "dialog"));
		// The dialog exists at once but opens only after frames have run, and while it is open the
		// player is stopped.
		Emulator.frames(2);
		assertEquals(Boolean.TRUE, Emulator.field(stage, "dialogOpen"));
		assertEquals("\u5c06\u519b", Emulator.field(stage, "dialogSpeaker"));
		assertEquals(Boolean.FALSE, Emulator.field(Emulator.player(), "active"));
	}

	@Test
	public void b_fiveAdvancesTheDialogsAndTheSecondChoiceSetsOff() throws Exception {
		Object stage = Emulator.stage();
		Object script = Emulator.field(stage, "dialog");
		// Each 5 moves the script on; the second press lands on position 3, where 8 moves the
		// choice from the first option to the second (index 1) and the next 5 confirms it.
		Emulator.press(53);
		assertEquals("\u5c3c\u5c14", Emulator.field(stage, "dialogSpeaker"));
		Emulator.press(53);
		assertEquals(3, Emulator.intOf(script, "position"));
		Emulator.press(56);
		assertEquals(1, Emulator.intOf(stage, "dialogChoice"));
		Emulator.press(53);
		Emulator.frames(2);
		assertNull(Emulator.field(stage, "dialog"));
		assertEquals(Boolean.TRUE, Emulator.field(Emulator.player(), "active"));
		// the whole frame, HUD included, is painted: the tick at its end advances
		int tick = Emulator.intOf(stage, "animTick");
		Emulator.frames(3);
		assertTrue(Emulator.intOf(stage, "animTick") > tick);
	}

	@Test
	public void c_twoAndEightAimFourAndSixStrafeFiveTogglesAutoAim() throws Exception {
		final Object player = Emulator.player();
		// Auto-aim is on after the dialogs, so this 5 turns it off and lets 2 and 8 move the aim.
		Emulator.press(53);
		assertEquals(Boolean.FALSE, Emulator.field(player, "autoAim"));
		int aimY = Emulator.intOf(player, "aimY");
		Emulator.press(50);
		assertTrue(Emulator.intOf(player, "aimY") < aimY);
		aimY = Emulator.intOf(player, "aimY");
		Emulator.press(56);
		assertTrue(Emulator.intOf(player, "aimY") > aimY);
		int lane = Emulator.intOf(player, "cellX");
		Emulator.press(52, 6);
		assertTrue(Emulator.intOf(player, "cellX") < lane);
		lane = Emulator.intOf(player, "cellX");
		Emulator.press(54, 6);
		assertTrue(Emulator.intOf(player, "cellX") > lane);
		// Leaves auto-aim on, as it was at the start, for the firing test that follows.
		Emulator.press(53);
		assertEquals(Boolean.TRUE, Emulator.field(player, "autoAim"));
	}

	@Test
	public void d_automaticFireDestroysAnEnemyAndTheKillCounts() throws Exception {
		final Object player = Emulator.player();
		final short[] scores = (short[]) Emulator.statics("GameStage", "stageScores");
		final int kills = scores[0];
		int shots = Emulator.staticInt("Player2", "shotsFired");
		// the script command "create" puts an infantry unit (type 10) ahead in the player's lane
		Object dispatcher = Emulator.field(Emulator.menu(), "soundPlayer");
		int row = Emulator.intOf(player, "row") + 500;
		Emulator.call(dispatcher, "spawnUnit", new Class[] { int.class, int.class, int.class, int.class, int.class },
				new Object[] { new Integer(10), new Integer(Emulator.intOf(player, "cellX")), new Integer(0), new Integer(row),
						new Integer(0) });
		Object enemy = null;
		Object[] units = (Object[]) Emulator.statics("GameStage", "units");
		// The spawned unit is found by its type and row; if nothing matches, target stays null and
		// the reads of it below fail the test.
		for (int i = 0; i < units.length; i++) {
			if (units[i] != null && Emulator.intOf(units[i], "type") == 10 && Emulator.intOf(units[i], "row") == row) {
				enemy = units[i];
			}
		}
		final Object target = enemy;
		// The test treats recoil as the enemy's remaining strength: 20 when it spawns, and
		// destroyed once it reaches 0 or below.
		assertEquals(20, Emulator.intOf(target, "recoil"));
		Emulator.waitFor("the enemy is destroyed", 200, new Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(Emulator.intOf(target, "recoil") <= 0);
			}
		});
		// stageScores[0] counts kills and shotsFired counts the player's shots, and both must have
		// grown.
		assertTrue(scores[0] > kills);
		assertTrue(Emulator.staticInt("Player2", "shotsFired") > shots);
	}

	@Test
	public void e_hashBoostsZeroFiresABombStarSwitchesWeapon() throws Exception {
		Object player = Emulator.player();
		int energy = Emulator.staticInt("Player2", "energy");
		// Hash starts the boost, which spends energy over the frames that follow.
		Emulator.press(35);
		assertEquals(Boolean.TRUE, Emulator.field(player, "boosting"));
		Emulator.frames(5);
		assertTrue(Emulator.staticInt("Player2", "energy") < energy);
		int bombs = Emulator.staticInt("Player2", "bombs");
		Emulator.press(48);
		assertEquals(bombs - 1, Emulator.staticInt("Player2", "bombs"));
		// Star switches from weapon 0 to weapon 1, whose weaponType is 2.
		assertEquals(0, Emulator.intOf(player, "weaponIndex"));
		Emulator.press(42);
		assertEquals(1, Emulator.intOf(player, "weaponIndex"));
		assertEquals(2, Emulator.intOf(player, "weaponType"));
	}

	@Test
	public void f_theEndOfTheStageWinsWithTheFinishTrackAndOpensTheReward() throws Exception {
		final Object menu = Emulator.menu();
		// With no input sent, the flight runs to the end of the stage within 600 waits, and
		// actionMode 3 marks the win animation.
		Emulator.waitFor("the win animation", 600, new Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(Emulator.intOf(menu, "actionMode") == 3);
			}
		});
		assertEquals(Boolean.TRUE, Emulator.statics("GameStage", "objectiveDone"));
		assertEquals(2, Emulator.intOf(music(), "playerIndex"));
		Emulator.waitForMenuState(29);
		// The completion flag is indexed by task row, here 31 as test a read from stageIndex, just
		// as TrainingTest reads index 0 for task row 0.
		assertEquals(1, ((byte[]) Emulator.statics("CommandDispatcher", "completionFlags"))[31]);
	}
}
