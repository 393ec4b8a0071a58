package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The stage data, through the game's own loaders in the running game: every task row that the
 * game can start (the 30 missions of the map, the training and the new-game flight) loads its
 * stage file and flies to its end; a kill objective; the commands of the shipped scripts.
 */
public class MissionLoadTest {
	/** Flies and paints each task row's stage off screen, and names the unit classes met in each. */
	public static class EveryTaskRow implements Callable {
		public Object call() throws Exception {
			GameStage stage = GameStage.getInstance();
			Graphics screen = Image.createImage(240, 320).getGraphics();
			Hashtable met = new Hashtable();
			for (int row = 0; row < CommandDispatcher.levelGrid.length; row++) {
				Player2.resetState();
				stage.init();
				GameStage.selectStage(row);
				for (int step = 0; !stage.loadStageStep(CommandDispatcher.levelGrid[row][2], step); step++) {
				}
				stage.enterStage();
				// the menu sets the player off at the stage's speed when its opening ends
				stage.syncBgm();
				String classes = "";
				for (int frame = 0; frame < 600 && !stage.isStageComplete(); frame++) {
					stage.updateFrame();
					stage.paint(screen);
					for (int i = 0; i < GameStage.units.length; i++) {
						String name = GameStage.units[i] == null ? null : GameStage.units[i].getClass().getName();
						if (name != null && classes.indexOf(name) < 0) {
							classes += name + " ";
						}
					}
				}
				met.put(new Integer(row), classes + (stage.isStageComplete() ? "end" : ""));
				stage.release();
			}
			return met;
		}
	}

	/** Loads a task row's stage, counts kills of its objective, and evaluates it after each. */
	public static class KillObjective implements Callable {
		public Object call() throws Exception {
			GameStage stage = GameStage.getInstance();
			Player2.resetState();
			stage.init();
			// task row 14: every infantry unit (objective 1, count -1), then 3 of them in phase 2
			GameStage.selectStage(14);
			for (int step = 0; !stage.loadStageStep(CommandDispatcher.levelGrid[14][2], step); step++) {
			}
			stage.enterStage();
			int[] results = new int[12];
			for (int kills = 0; kills < 12; kills++) {
				GameStage.stageScores[0] = (short) kills;
				results[kills] = stage.evaluateObjective();
			}
			stage.release();
			return results;
		}
	}

	/**
	 * Flies task row 19 (stage01) and returns the most shots that a firing unit (types 17 to 21)
	 * fired in one volley: a shot leaves on the update that clears actionFlag, and the volley ends
	 * when shotCount returns to 0.
	 */
	public static class Volleys implements Callable {
		public Object call() throws Exception {
			GameStage stage = GameStage.getInstance();
			Graphics screen = Image.createImage(240, 320).getGraphics();
			Player2.resetState();
			stage.init();
			GameStage.selectStage(19);
			for (int step = 0; !stage.loadStageStep(CommandDispatcher.levelGrid[19][2], step); step++) {
			}
			stage.enterStage();
			stage.syncBgm();
			Field flag = NpcActor.class.getDeclaredField("actionFlag");
			Field count = NpcActor.class.getDeclaredField("shotCount");
			flag.setAccessible(true);
			count.setAccessible(true);
			Hashtable before = new Hashtable();
			Hashtable shots = new Hashtable();
			int most = 0;
			for (int frame = 0; frame < 600 && !stage.isStageComplete(); frame++) {
				stage.updateFrame();
				stage.paint(screen);
				for (int i = 0; i < GameStage.units.length; i++) {
					Actor unit = GameStage.units[i];
					if (!(unit instanceof NpcActor) || unit.type < 17 || unit.type > 21) {
						continue;
					}
					int[] now = { flag.getInt(unit), count.getInt(unit) };
					int[] was = (int[]) before.get(unit);
					int fired = shots.get(unit) == null ? 0 : ((Integer) shots.get(unit)).intValue();
					if (was != null && was[0] == 1 && now[0] == 0) {
						fired++;
					}
					if (was != null && was[1] > 0 && now[1] == 0) {
						most = Math.max(most, fired);
						fired = 0;
					}
					shots.put(unit, new Integer(fired));
					before.put(unit, now);
				}
			}
			stage.release();
			return new Integer(most);
		}
	}

	/** The commands of every shipped script, in file order. */
	public static class ScriptCommands implements Callable {
		public Object call() {
			String[] files = { "100", "01", "center", "20", "02" };
			String used = "";
			for (int f = 0; f < files.length; f++) {
				PropertyList script = new PropertyList();
				if (!script.load("/res/lxml/" + files[f] + ".txt", -1)) {
					return files[f] + " missing";
				}
				for (int i = 0; i < script.getCount(); i++) {
					used += " " + script.getProperty(i).getKey() + " ";
				}
			}
			return used;
		}
	}

	@BeforeClass
	public static void hiddenAtTheMainMenu() throws Exception {
		Emulator.startToMainMenu(false);
		// hidden, the game draws nothing of what the stage loader unloads
		MIDletBridge.getMIDletAccess().pauseApp();
	}

	@Test
	public void aKillObjectiveCountsItsWholeCategoryForMinusOneThenMovesToItsSecondPhase() throws Exception {
		int[] results = (int[]) Emulator.run(KillObjective.class);
		// file 1 holds ten infantry units with parameters: the tenth kill meets phase 1, which
		// returns 0 and hands over to phase 2 (3 kills), already met at the eleventh evaluation
		for (int kills = 0; kills < 10; kills++) {
			assertEquals("kills " + kills, -1, results[kills]);
		}
		assertEquals(0, results[10]);
		assertEquals(1, results[11]);
	}

	@Test
	public void aFiringUnitsVolleyHasThreeShots() throws Exception {
		assertEquals(new Integer(3), Emulator.run(Volleys.class));
	}

	@Test
	public void theShippedScriptsUseEveryScriptCommand() throws Exception {
		String used = (String) Emulator.run(ScriptCommands.class);
		String[] commands = { "screen", "foucs", "ai", "action", "move", "disc", "create", "dialog", "sleep", "moveScreen", "loop",
				"moveActorZ", "if", "level", "checkPressKey", "selectDialog", "nextLine", "taskComplete", "screenEffect", "useDefined" };
		for (int i = 0; i < commands.length; i++) {
			assertTrue(commands[i] + " in" + used, used.indexOf(" " + commands[i] + " ") >= 0);
		}
	}

	@Test
	public void everyTaskRowLoadsAndReachesItsEndAndEachBossOnlyInItsOwnRow() throws Exception {
		Hashtable met = (Hashtable) Emulator.run(EveryTaskRow.class);
		assertEquals(32, met.size());
		String all = "";
		for (int row = 0; row < 32; row++) {
			String classes = (String) met.get(new Integer(row));
			assertTrue(row + ": " + classes, classes.endsWith("end"));
			boolean boss = row == 1 || row == 2 || row == 8 || row == 17 || row == 18 || row == 24 || row == 30;
			assertEquals(row + ": " + classes, boss, classes.indexOf("BossUnit") >= 0);
			all += classes;
		}
		String[] kinds = { "Player2", "Soldier", "Shot", "NpcActor", "Enemy2", "BossUnit" };
		for (int i = 0; i < kinds.length; i++) {
			assertTrue(kinds[i], all.indexOf("unnamed." + kinds[i]) >= 0);
		}
	}
}
