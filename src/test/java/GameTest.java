/*
 * Drives the running MIDlet through Phone key presses and menu choices. The tests read the statics
 * of HugoCC, GameSession, CaveMap, Settings and AudioManager, along with screen pixels. All tests
 * share one MIDlet started in start. The record stores keep the saved game and the highscores from
 * one test to the next.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A new game, the pause menu and its cave map, save and load, highscores.
 * Each test starts and ends on the main menu.
 */
public class GameTest
{
	/**
	 * Greyed-out menu items are drawn in this colour; Load Game shows it while no save exists.
	 */
	private static final int GREY = 0xCBAF5E;

	@BeforeClass
	public static void start() throws InterruptedException
	{
		Phone.start();
	}

	/**
	 * Play, New Game, then the difficulty.
	 */
	private static void newGame(int difficulty)
	{
		// Each choice is an item's position in the current menu, with the difficulty running from
		// 0 to 2.
		Phone.choose(0);
		Phone.choose(0);
		Phone.choose(difficulty);
	}

	private static void pause()
	{
		// In game, the left soft key makes HugoCC.frame set inGame and queue the pause state. The
		// settle lets the menu reach that state.
		Phone.press(Phone.SOFT_LEFT);
		Phone.settle();
	}

	/**
	 * Pause menu, Exit. Where name entry opens, back jumps to END, which takes the name; back again
	 * leaves the table.
	 */
	private static void leaveGame()
	{
		pause();
		// Item 3 of the pause menu is Exit. Through result 1 in HugoCC.frame, it clears the cave
		// and opens name entry when isHighscore holds.
		Phone.choose(3);
		if (HugoCC.menu.state == MenuScreen.STATE_NAME_ENTRY)
		{
			Phone.press(Phone.SOFT_RIGHT);
			Phone.press(Canvas.FIRE);
			Phone.settle();
			Phone.press(Phone.SOFT_RIGHT);
			Phone.settle();
		}
	}

	private static boolean screenShows(int colour)
	{
		for (int y = 0; y < HugoCC.screenHeight; y++)
		{
			for (int x = 0; x < HugoCC.screenWidth; x++)
			{
				if (Phone.pixel(x, y) == colour)
				{
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void newGameFadesIntoACaveLevelOfTheChosenDifficulty()
	{
		newGame(2);
		assertEquals(1, HugoCC.gameState);
		assertEquals(2, Settings.difficulty);
		// thresholds[2] is 54, the hard setting.
		assertEquals(GameSession.thresholds[2], CaveMap.threshold);
		assertEquals(64 * 64, CaveMap.cells.length);
		assertTrue((Settings.flags & 4) != 0);
		assertEquals(2, GameSession.displayMode);
		// The fade in from 256 has reached 0, so the level is fully shown.
		assertEquals(0, GameSession.fadeLevel);
		assertSame(AudioManager.musicPlayers[AudioManager.MUSIC_LEVEL_GET_READY], AudioManager.currentMusic);
		leaveGame();
		assertEquals(0, HugoCC.gameState);
		// Leaving the game calls CaveMap.clear, which drops the cells.
		assertNull(CaveMap.cells);
		assertSame(AudioManager.musicPlayers[AudioManager.MUSIC_TITLE], AudioManager.currentMusic);
	}

	@Test
	public void pauseMenuContinuesShowsAndHidesTheMapAndSaves()
	{
		newGame(0);
		pause();
		assertTrue(GameSession.inGame);
		assertEquals(MenuScreen.STATE_PAUSE, HugoCC.menu.state);
		// Item 0 continues the game: inGame goes false, and gameState stays at 1 so the game runs
		// again.
		Phone.choose(0);
		assertFalse(GameSession.inGame);
		assertEquals(1, HugoCC.gameState);

		pause();
		Phone.choose(1);
		assertTrue(Settings.mapShown);
		// One pixel a tile, centred: open cave, rock, and the borders between them.
		int left = HugoCC.screenWidth - 64 >> 1;
		int top = HugoCC.screenHeight - 64 >> 1;
		for (int i = 0; i < 64 * 64; i++)
		{
			// A cell of 0 is open cave. A cell with the SOLID_FLAG kind is rock, drawn in either
			// of two shades. Any other cell is a border.
			int cell = CaveMap.cells[i];
			int colour = Phone.pixel(left + i % 64, top + i / 64);
			if (cell == 0)
			{
				assertEquals(0xA6904F, colour);
			}
			else if ((cell & 0xF0) == CaveMap.SOLID_FLAG)
			{
				assertTrue(colour == 0xAA9B4D || colour == 0xBDAE5F);
			}
			else
			{
				assertEquals(0x9C7E3A, colour);
			}
		}

		pause();
		Phone.choose(1);
		assertFalse(Settings.mapShown);
		// With the map hidden, paint leaves the game screen filled with black, colour 0.
		assertEquals(0, Phone.pixel(HugoCC.screenWidth / 2, HugoCC.screenHeight / 2));

		pause();
		// Item 2 stores the seed, the difficulty and the score under savegame.
		Phone.choose(2);
		assertTrue(GameSession.hasSavedGame());
		leaveGame();
	}

	@Test
	public void loadGameIsGreyUntilAGameIsSavedThenRebuildsTheSameCave() throws RecordStoreException
	{
		if (GameSession.hasSavedGame())
		{
			// Deleting the store makes hasSavedGame false, so Load Game shows grey.
			RecordStore.deleteRecordStore("savegame");
		}
		Phone.choose(0);
		assertTrue(screenShows(GREY));
		// Choosing the grey Load Game item goes on to the new game choices instead.
		Phone.choose(1);
		assertEquals(MenuScreen.STATE_NEW_GAME, HugoCC.menu.state);

		Phone.choose(0);
		Phone.choose(1);
		byte[] saved = (byte[]) CaveMap.cells.clone();
		pause();
		Phone.choose(2);
		leaveGame();

		// The difficulty is reset so that the load has to bring back the saved medium (1) from the
		// record.
		Settings.difficulty = 0;
		Phone.choose(0);
		assertFalse(screenShows(GREY));
		Phone.choose(1);
		assertEquals(1, HugoCC.gameState);
		assertEquals(1, Settings.difficulty);
		// The loaded seed rebuilds exactly the cave that was saved.
		assertArrayEquals(saved, CaveMap.cells);
		leaveGame();
	}

	@Test
	public void leavingAGameTakesANameForTheTableKeptAcrossRestarts()
	{
		// With an empty table isHighscore holds for any score, so Exit opens name entry.
		GameSession.highscoreCount = 0;
		newGame(0);
		pause();
		Phone.choose(3);
		assertEquals(MenuScreen.STATE_NAME_ENTRY, HugoCC.menu.state);
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.RIGHT);
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.RIGHT);
		Phone.press(Canvas.FIRE);
		// The right soft key jumps to END, at column 3 and row 3, where fire takes the name. The
		// table then holds "A".
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, HugoCC.menu.nameCol);
		assertEquals(3, HugoCC.menu.nameRow);
		Phone.press(Canvas.FIRE);
		Phone.settle();
		assertEquals(MenuScreen.STATE_HIGHSCORE, HugoCC.menu.state);
		assertEquals(1, GameSession.highscoreCount);
		assertEquals("A", GameSession.highscoreNames[0]);
		assertEquals(0, HugoCC.menu.scrollOffset);

		// A restart reads the table back from the record store.
		GameSession.highscoreCount = 0;
		// This reads the table back from the highscores record that addHighscore wrote.
		GameSession.loadHighscores();
		assertEquals(1, GameSession.highscoreCount);
		assertEquals("A", GameSession.highscoreNames[0]);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.settle();
		assertEquals(MenuScreen.STATE_MAIN, HugoCC.menu.state);
	}

	@Test
	public void aFullTableStaysSortedDropsItsLowestAndScrollsToItsEnd()
	{
		GameSession.highscoreCount = 0;
		// addHighscore places a score after any equal one, so the first 90 (P1) stays ahead of the
		// later 90 (P6).
		int[] scores = { 30, 90, 10, 50, 70, 20, 90, 40, 60, 80 };
		for (int i = 0; i < scores.length; i++)
		{
			GameSession.score = scores[i];
			GameSession.addHighscore("P" + i);
		}
		assertArrayEquals(new int[] { 90, 90, 80, 70, 60, 50, 40, 30, 20, 10 }, GameSession.highscoreScores);
		assertEquals("P1", GameSession.highscoreNames[0]);
		assertEquals("P6", GameSession.highscoreNames[1]);

		GameSession.score = 10;
		// The full table rejects 10, which is not above its lowest score of 10. For 55, the
		// insertion starts at place 9 and shifts 20, 30, 40 and 50 down, stopping above 60. That
		// lands it at place 5 and drops the old 10.
		assertFalse(GameSession.isHighscore());
		GameSession.score = 55;
		assertTrue(GameSession.isHighscore());
		GameSession.addHighscore("NEW");
		assertEquals(10, GameSession.highscoreCount);
		assertArrayEquals(new int[] { 90, 90, 80, 70, 60, 55, 50, 40, 30, 20 }, GameSession.highscoreScores);
		assertEquals("NEW", GameSession.highscoreNames[5]);

		Phone.choose(1);
		assertEquals(MenuScreen.STATE_HIGHSCORE, HugoCC.menu.state);
		// The table's height, 10 rows of LINE_HEIGHT, less the 80 pixels shown. Holding down for
		// that many frames reaches the end, and the scroll stops there.
		int maxScroll = 10 * MenuScreen.LINE_HEIGHT - 80;
		Phone.hold(Canvas.DOWN, maxScroll);
		assertEquals(maxScroll, HugoCC.menu.scrollOffset);
		assertFalse(HugoCC.menu.canScrollDown);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.settle();
		assertEquals(MenuScreen.STATE_MAIN, HugoCC.menu.state);
	}
}
