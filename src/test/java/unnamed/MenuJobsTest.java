/*
 * Drives the running game from its main menu into three entries in turn and checks the menu state
 * and game fields each one leaves behind. The class setup reaches the menu once, with sound on.
 * Every test then waits for main menu state 2 before it starts, so each test must finish by
 * leaving its screen. The open helper walks the highlight down to an entry by its phase number.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 to 4, each from the main menu: settings, help and about, more games. */
public class MenuJobsTest {
	@BeforeClass
	public static void toTheMainMenu() throws Exception {
		Emulator.startToMainMenu(true);
	}

	@Before
	public void backAtTheMainMenu() throws Exception {
		Emulator.waitForMenuState(2);
	}

	/** Moves the highlight down the main menu to an entry and opens it with 5. */
	static void open(int entry) throws Exception {
		while (((Integer) Emulator.field(Emulator.menu(), "phase")).intValue() != entry) {
			Emulator.press(56);
		}
		Emulator.press(53);
	}

	@Test
	public void settingsKeepTheVolumeOnConfirmAndRestoreBothOnCancel() throws Exception {
		open(3);
		assertEquals(12, Emulator.menuState());
		Emulator.press(56);
		Emulator.press(52);
		Emulator.press(53);
		assertEquals(2, Emulator.menuState());
		assertEquals(5, Emulator.menuInt("barCount"));
		Object music = Emulator.statics("GameStage", "bgmPlayer");
		assertEquals(50, Emulator.field(music, "volume"));
		assertEquals(0, Emulator.field(music, "playerIndex"));

		open(3);
		Emulator.press(54);
		Emulator.press(50);
		Emulator.press(52);
		assertEquals(6, Emulator.menuInt("barCount"));
		assertEquals(Boolean.FALSE, Emulator.statics("GameStage", "soundEnabled"));
		// The right soft key cancels, putting back both the bar count and the sound flag that this
		// second visit changed.
		Emulator.press(-7);
		assertEquals(2, Emulator.menuState());
		assertEquals(5, Emulator.menuInt("barCount"));
		assertEquals(Boolean.TRUE, Emulator.statics("GameStage", "soundEnabled"));
	}

	@Test
	public void helpAndAboutShowTheirPagesAndPageRound() throws Exception {
		open(4);
		assertEquals(10, Emulator.menuState());
		String help = (String) Emulator.field(Emulator.menu(), "helpText");
		int[] page = (int[]) Emulator.statics("UpgradeScreen", "pageInfo");
		// The page count is rounded up. With page[0] lines and page[1] lines a page, say 25 and
		// 10, (25 - 1) / 10 + 1 gives 3 pages.
		int pages = (page[0] - 1) / page[1] + 1;
		assertTrue(pages > 1);
		Emulator.press(54);
		assertEquals(page[1], Emulator.menuInt("cursor2"));
		assertEquals(2, Emulator.statics("UpgradeScreen", "difficulty"));
		// From the second page, 4 goes back to the first page and then wraps round to the last,
		// whose first line is (pages - 1) * page[1].
		Emulator.press(52);
		Emulator.press(52);
		assertEquals((pages - 1) * page[1], Emulator.menuInt("cursor2"));
		Emulator.press(-7);

		Emulator.waitForMenuState(2);
		open(5);
		assertEquals(10, Emulator.menuState());
		String about = (String) Emulator.field(Emulator.menu(), "helpText");
		assertTrue(about.length() > 0 && !about.equals(help));
		assertEquals(0, Emulator.menuInt("cursor2"));
		Emulator.press(-7);
	}

	@Test
	public void moreGamesAsksThePhoneToOpenItsAddress() throws Exception {
		open(2);
		assertEquals(36, Emulator.menuState());
		assertEquals(-1, Emulator.field(Emulator.statics("GameStage", "bgmPlayer"), "playerIndex"));
		Emulator.press(-6);
		assertEquals(2, Emulator.menuState());
		assertEquals("http://games.example/more", Emulator.requests.lastElement());
	}
}
