package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The flight lost: the player's ammo (its hit points) runs out in the new-game flight. */
public class FlightLossTest {
	@Test
	public void ammoRunningOutFailsTheFlightWithTheFailTrackAndLeavesForTheBoardUnsaved() throws Exception {
		Emulator.startNewGame(1);
		Object player = Emulator.player();
		// a hit of kind 2 (the boss laser's) that takes all the ammo
		Emulator.call(player, "applyRecoil", new Class[] { int.class, int.class, Emulator.gameClass("Actor"), int.class, int.class },
				new Object[] { new Integer(500), new Integer(2), player, new Integer(0), new Integer(0) });
		assertEquals(0, Emulator.staticInt("Player2", "ammo"));
		assertEquals(Boolean.FALSE, Emulator.statics("GameStage", "outOfTime"));
		final Object menu = Emulator.menu();
		Emulator.waitFor("the fail animation", 60, new Callable() {
			public Object call() throws Exception {
				return Boolean.valueOf(Emulator.intOf(menu, "actionMode") == 2);
			}
		});
		assertEquals(3, Emulator.intOf(Emulator.statics("GameStage", "bgmPlayer"), "playerIndex"));
		assertEquals(Boolean.FALSE, Emulator.statics("GameStage", "objectiveDone"));
		Emulator.waitForMenuState(20);
		assertFalse(Emulator.saved());
	}
}
