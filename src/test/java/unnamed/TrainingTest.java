/*
 * Plays the training stage as three tests run in name order, all sharing the one game started
 * before them, so each test begins where the last one left off. Key steps are read through the
 * player's four-slot queuedKeys array, where -1 marks an empty slot, and through the dialog
 * script's position.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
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
 * The training that the new-game flight offers (task row 0, stage file 18, script 01): each step
 * shows its keys over the player and waits for them, and the end of the script wins the stage.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrainingTest {
	@BeforeClass
	public static void newGameIntoTraining() throws Exception {
		Emulator.startNewGame(0);
	}

	/**
	 * Returns the keys the current step still waits for, as digits: for example {2, 8, -1, -1}
	 * while keys 2 and 8 are shown.
	 */
	static int[] queued() throws Exception {
		return (int[]) Emulator.field(Emulator.player(), "queuedKeys");
	}

	static int position() throws Exception {
		return Emulator.intOf(Emulator.field(Emulator.stage(), "dialog"), "position");
	}

	@Test
	public void a_theTrainingGroundLoadsWithItsKeyIconsScriptAndInstructor() throws Exception {
		assertEquals(18, Emulator.intOf(Emulator.stage(), "stageId"));
		assertNotNull(((Object[]) Emulator.statics("ResourceCache", "images"))[90]);
		// No key step has started yet, so every slot is empty.
		assertArrayEquals(new int[] { -1, -1, -1, -1 }, queued());
		// the instructor, a second player unit that only the training loads, flew to its place
		Object instructor = ((Object[]) Emulator.statics("GameStage", "units"))[1];
		assertEquals(0, Emulator.intOf(instructor, "type"));
		assertEquals(Boolean.FALSE, Emulator.field(instructor, "active"));
		assertTrue(Emulator.intOf(instructor, "cellX") > 20);
		assertTrue(Emulator.intOf(instructor, "row") > 400);
	}

	@Test
	public void b_aKeyStepWaitsForTheKeysItShowsAndNoOther() throws Exception {
		Emulator.press(53);
		Emulator.press(53);
		assertArrayEquals(new int[] { 2, 8, -1, -1 }, queued());
		int step = position();
		// Key 4 is not among the shown keys, so the queue stays as it was.
		Emulator.press(52);
		assertArrayEquals(new int[] { 2, 8, -1, -1 }, queued());
		// Key 2 clears only its own slot, and the step stays open while 8 still waits.
		Emulator.press(50);
		assertArrayEquals(new int[] { -1, 8, -1, -1 }, queued());
		assertEquals(step, position());
		// Once the last shown key is in, the step ends and the script moves two positions on to
		// the next open dialog.
		Emulator.press(56);
		assertEquals(Boolean.TRUE, Emulator.field(Emulator.stage(), "dialogOpen"));
		assertEquals(step + 2, position());
	}

	@Test
	public void c_theLastStepEndsTheTrainingWithAWin() throws Exception {
		// Each remaining step is opened with 5 and then answered with its keys: 4 then 6 for the
		// first, then 5, hash, zero and star.
		int[][] steps = { { 52, 54 }, { 53 }, { 35 }, { 48 }, { 42 } };
		for (int i = 0; i < steps.length; i++) {
			Emulator.press(53);
			for (int k = 0; k < steps[i].length; k++) {
				Emulator.press(steps[i][k]);
			}
		}
		Emulator.press(53);
		// the instructor leaves before the end
		assertNull(((Object[]) Emulator.statics("GameStage", "units"))[1]);
		final Object menu = Emulator.menu();
		Emulator.waitFor("the win animation", 50, new Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(Emulator.intOf(menu, "actionMode") == 3);
			}
		});
		assertEquals(2, Emulator.intOf(Emulator.statics("GameStage", "bgmPlayer"), "playerIndex"));
		Emulator.waitForMenuState(29);
		assertEquals(1, ((byte[]) Emulator.statics("CommandDispatcher", "completionFlags"))[0]);
	}
}
