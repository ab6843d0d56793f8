/*
 * Checks the menu screen by driving the running MIDlet through Phone, which starts it once for all
 * tests and lets each test step frames and press keys itself. Every test shares the single
 * HugoCC.menu and static audio and option state, so each one ends back in the main menu with its
 * settings as it found them, whatever order JUnit picks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu at the start, Instructions and About, Options.
 */
public class MenuTest
{
	@BeforeClass
	public static void start() throws InterruptedException
	{
		Phone.start();
	}

	@Test
	public void startShowsTheMainMenuWithTheTitleMusic()
	{
		MenuScreen menu = HugoCC.menu;
		assertEquals(MenuScreen.STATE_MAIN, menu.state);
		assertEquals(256, menu.slideOffset);
		assertEquals("Play", MenuScreen.labelPlay);
		assertEquals(MenuScreen.colorPanel, Phone.pixel(menu.clipLeft + 2, menu.clipTop + 2));
		assertSame(AudioManager.musicPlayers[AudioManager.MUSIC_TITLE], AudioManager.currentMusic);
		assertTrue(AudioManager.isMusicPlaying());
	}

	@Test
	public void instructionsAndAboutAreWrappedToThePanelScrollAndGoBack()
	{
		MenuScreen menu = HugoCC.menu;
		Phone.choose(2);
		assertEquals(MenuScreen.STATE_INSTRUCTIONS, menu.state);
		assertWrapped(MenuScreen.textInstructions, menu);
		// Text height less the visible panel height minus two font lines; for example 20 lines of
		// height 10 in a 150 panel give 200 - (150 - 20) = 70.
		int maxScroll = menu.lineCount * HugoCC.fontHeight - (menu.layout[3][2] - HugoCC.fontHeight * 2);
		assertTrue(maxScroll > 0);
		// Holding for maxScroll frames reaches the end if scrolling moves at least a pixel a
		// frame, and the equality shows it stops at the limit.
		Phone.hold(Canvas.DOWN, maxScroll);
		assertEquals(maxScroll, menu.scrollOffset);
		assertFalse(menu.canScrollDown);
		Phone.hold(Canvas.UP, maxScroll);
		assertEquals(0, menu.scrollOffset);
		assertFalse(menu.canScrollUp);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.settle();
		assertEquals(MenuScreen.STATE_MAIN, menu.state);

		Phone.choose(4);
		assertEquals(MenuScreen.STATE_ABOUT, menu.state);
		assertWrapped(MenuScreen.textAbout, menu);
		// About returns on fire as well as on the right soft key.
		Phone.press(Canvas.FIRE);
		Phone.settle();
		assertEquals(MenuScreen.STATE_MAIN, menu.state);
	}

	/**
	 * The timeout stops a wrap loop that never advances on a word exactly as wide as the limit.
	 */
	@Test(timeout = 10000)
	public void aWordAsWideAsThePanelTakesALineOfItsOwn()
	{
		MenuScreen menu = HugoCC.menu;
		Font font = Font.getFont(0, 0, 8);
		String text = "a panel wide";
		// With the limit equal to the width of "panel", that word fits alone but "a panel"
		// overflows, giving three lines.
		int maxWidth = font.stringWidth("panel");
		String[] lines = new String[3];
		assertEquals(3, menu.wrapLines(text, lines, new int[3], font, maxWidth));
		assertEquals(Arrays.asList(new String[] { "a", "panel", "wide" }), Arrays.asList(lines));
		assertEquals(3, menu.countLines(text, font, maxWidth));
	}

	/**
	 * Every line fits the panel, and every word of the text is there, in order.
	 */
	private static void assertWrapped(String text, MenuScreen menu)
	{
		StringBuffer lines = new StringBuffer();
		for (int i = 0; i < menu.lineCount; i++)
		{
			// The line text is the failure message; the limit is the current state's panel width
			// less 6.
			assertTrue(menu.wrappedLines[i], menu.lineWidths[i] <= menu.layout[menu.state][1] - 6);
			lines.append(menu.wrappedLines[i]).append(' ');
		}
		assertEquals(Arrays.asList(text.trim().split("\\s+")), Arrays.asList(lines.toString().trim().split("\\s+")));
	}

	@Test
	public void optionsToggleSoundAndTutorialAndHoldAfterARestart()
	{
		MenuScreen menu = HugoCC.menu;
		Phone.choose(3);
		assertEquals(MenuScreen.STATE_OPTIONS, menu.state);
		Phone.choose(0);
		assertFalse(GameSession.soundEnabled);
		assertNull(AudioManager.currentMusic);
		assertFalse(AudioManager.isMusicPlaying());
		Phone.choose(1);
		assertFalse(GameSession.tutorialEnabled);
		Phone.choose(2);
		assertEquals(MenuScreen.STATE_MAIN, menu.state);

		// A restart reads the options back from the record store.
		GameSession.soundEnabled = true;
		GameSession.tutorialEnabled = true;
		GameSession.loadOptions();
		assertFalse(GameSession.soundEnabled);
		assertFalse(GameSession.tutorialEnabled);

		// Toggling both back restores sound, restarting the title music, and tutorial for the
		// other tests.
		Phone.choose(3);
		Phone.choose(0);
		assertTrue(GameSession.soundEnabled);
		assertSame(AudioManager.musicPlayers[AudioManager.MUSIC_TITLE], AudioManager.currentMusic);
		assertEquals(Player.STARTED, AudioManager.currentMusic.getState());
		Phone.choose(1);
		assertTrue(GameSession.tutorialEnabled);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.settle();
		assertEquals(MenuScreen.STATE_MAIN, menu.state);
	}
}
