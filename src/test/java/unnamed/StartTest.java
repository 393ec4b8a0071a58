package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The start: the logo and its sound question, loading, the intro, then the main menu. */
public class StartTest {
	@Test
	public void theLeftSoftKeyTurnsSoundOnAndLoadingLeadsThroughTheIntroToTheMainMenu() throws Exception {
		Emulator.startToSoundQuestion();
		assertEquals(Boolean.FALSE, Emulator.statics("GameStage", "soundEnabled"));
		Emulator.press(-6);
		assertEquals(Boolean.TRUE, Emulator.statics("GameStage", "soundEnabled"));
		Emulator.waitForMenuState(8);
		// loading read the tables and made the music player, which plays the menu track
		assertEquals(32, ((Object[]) Emulator.statics("CommandDispatcher", "levelGrid")).length);
		Object music = Emulator.statics("GameStage", "bgmPlayer");
		assertNotNull(music);
		assertEquals(0, Emulator.field(music, "playerIndex"));
		assertEquals(1, Emulator.scenes().size());
		Emulator.press(53);
		Emulator.waitForMainMenu();
	}
}
