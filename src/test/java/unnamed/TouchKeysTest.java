/*
 * Drives the player by screen touches instead of keys and checks, after each touch, the field that
 * the matching keypad key changes. Rows near y 328, 355, 382 and 410 and columns near x 10, 90 and
 * 170 act as the digits, star, zero and hash. The last two touches, one above the band and one at
 * x 120, must leave everything as it was.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The touch keys in play: the keypad band below y 320 acts as the keys it shows; a touch outside
 * every area does nothing. (PauseMenuTest touches the two soft-key areas.)
 */
public class TouchKeysTest {
	@Test
	public void eachKeyAreaActsAsItsKeyAndATouchElsewhereDoesNothing() throws Exception {
		Emulator.startNewGame(1);
		Object player = Emulator.player();
		Emulator.touch(90, 355, 2);
		// The centre area acts as 5, which toggles auto-aim; auto-aim is on once play starts, so
		// this touch turns it off and lets the aim touches move aimY.
		assertEquals(Boolean.FALSE, Emulator.field(player, "autoAim"));
		int aimY = Emulator.intOf(player, "aimY");
		// The top row acts as 2, and a smaller aimY means the aim moved up.
		Emulator.touch(90, 328, 2);
		assertTrue(Emulator.intOf(player, "aimY") < aimY);
		aimY = Emulator.intOf(player, "aimY");
		Emulator.touch(90, 382, 2);
		assertTrue(Emulator.intOf(player, "aimY") > aimY);
		int lane = Emulator.intOf(player, "cellX");
		Emulator.touch(10, 355, 6);
		assertTrue(Emulator.intOf(player, "cellX") < lane);
		lane = Emulator.intOf(player, "cellX");
		Emulator.touch(170, 355, 6);
		assertTrue(Emulator.intOf(player, "cellX") > lane);
		Emulator.touch(170, 410, 2);
		assertEquals(Boolean.TRUE, Emulator.field(player, "boosting"));
		int bombs = Emulator.staticInt("Player2", "bombs");
		Emulator.touch(90, 410, 2);
		assertEquals(bombs - 1, Emulator.staticInt("Player2", "bombs"));
		Emulator.touch(10, 410, 2);
		assertEquals(1, Emulator.intOf(player, "weaponIndex"));

		// Neither touch may queue a key, pick an upgrade archive, turn auto-aim back on or move
		// the menu out of state 5.
		Emulator.touch(120, 100, 2);
		Emulator.touch(120, 345, 2);
		assertEquals(0, ((Integer) Emulator.call(Emulator.statics("KeyQueue", "instance"), "getCurrentKey", new Class[0],
				new Object[0])).intValue());
		assertEquals(-1, Emulator.staticInt("UpgradeScreen", "archiveSelected"));
		assertEquals(Boolean.FALSE, Emulator.field(player, "autoAim"));
		assertEquals(5, Emulator.menuState());
	}
}
