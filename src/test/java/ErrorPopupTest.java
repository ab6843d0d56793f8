/*
 * Sets a wave file name to a missing file before the MIDlet starts. initAudio then fails, so
 * startApp turns sound off and opens its error in the popup. While the popup is open, up and down
 * leave the menu selection alone, and fire closes it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * A sound missing at the start shows its loading error over the main menu.
 */
public class ErrorPopupTest
{
	@Test
	public void aFailedLoadShowsItsMessageInAPopupThatClosesOnFire() throws InterruptedException
	{
		AudioManager.waveFiles[AudioManager.SOUND_EXPLOSION] = "Missing.wav";
		Phone.start();
		assertEquals("LoadWave (Missing.wav) - Exception", GameSession.errorMessage);
		assertFalse(GameSession.soundEnabled);
		assertTrue(Popup.isOpen());
		assertTrue(Popup.isReady());

		int selection = HugoCC.menu.selection;
		// Held up and down keys go to the popup and not to the menu.
		Phone.hold(Canvas.DOWN, 10);
		Phone.hold(Canvas.UP, 10);
		assertTrue(Popup.isOpen());
		assertEquals(selection, HugoCC.menu.selection);

		Phone.press(Canvas.FIRE);
		assertFalse(Popup.isOpen());
		Phone.settle();
		Phone.press(Canvas.DOWN);
		assertEquals(selection + 1, HugoCC.menu.selection);
	}
}
