package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start with the right soft key: sound stays off, so the menu starts no music. */
public class SilentStartTest {
	@Test
	public void theRightSoftKeyLeavesSoundOffAndTheMenuSilent() throws Exception {
		Emulator.startToMainMenu(false);
		assertEquals(Boolean.FALSE, Emulator.statics("GameStage", "soundEnabled"));
		assertEquals(-1, Emulator.field(Emulator.statics("GameStage", "bgmPlayer"), "playerIndex"));
	}
}
