import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit fades out and ends the MIDlet, which releases the audio.
 */
public class ExitTest
{
	@Test
	public void exitFadesOutAndEndsTheMidlet() throws InterruptedException
	{
		Phone.start();
		// Item 5 exits: the fade ends black and the audio is released before the MIDlet ends.
		Phone.choose(5);
		assertEquals(256, GameSession.fadeLevel);
		assertNull(AudioManager.waveSounds);
		assertNull(AudioManager.musicPlayers);
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
