/*
 * Checks AudioManager after Phone.start has brought up the MIDlet. It plays music and sounds and
 * then reads the states of the players and Sound objects. The tests share AudioManager's statics,
 * so the sound tests first stop any sound left over from another test. One test calls pauseApp and
 * startApp directly, the way the platform does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.sound.Sound;

/**
 * AudioManager as the MIDlet's start sets it up.
 */
public class AudioManagerTest
{
	@BeforeClass
	public static void start() throws InterruptedException
	{
		// Starting the MIDlet runs initAudio once, which loads the players and sounds that every
		// test here uses.
		Phone.start();
	}

	@Test
	public void musicStartsLoopedOrOnceAndStops()
	{
		assertTrue(AudioManager.playMusic(false, AudioManager.MUSIC_LEVEL_COMPLETE));
		assertSame(AudioManager.musicPlayers[AudioManager.MUSIC_LEVEL_COMPLETE], AudioManager.currentMusic);
		assertEquals(Player.STARTED, AudioManager.currentMusic.getState());
		assertTrue(AudioManager.playMusic(true, AudioManager.MUSIC_TITLE));
		// Starting a second track stops the first one, which stays prefetched and not started.
		assertEquals(Player.PREFETCHED, AudioManager.musicPlayers[AudioManager.MUSIC_LEVEL_COMPLETE].getState());
		assertTrue(AudioManager.stopMusic());
		assertNull(AudioManager.currentMusic);
		assertFalse(AudioManager.isMusicPlaying());
		// An index equal to the number of music files is out of range, and the call returns false
		// instead of throwing.
		assertFalse(AudioManager.playMusic(true, AudioManager.musicFiles.length));
	}

	@Test
	public void onlyAnExplosionCutsAnotherPlayingWave()
	{
		AudioManager.stopSound();
		assertTrue(AudioManager.playWave(AudioManager.SOUND_SHIP_CANNON));
		assertEquals(Sound.SOUND_PLAYING, AudioManager.currentSound.getState());
		// A splash that arrives while the cannon wave plays is refused, and the cannon stays
		// current.
		assertFalse(AudioManager.playWave(AudioManager.SOUND_SPLASH));
		assertSame(AudioManager.waveSounds[AudioManager.SOUND_SHIP_CANNON], AudioManager.currentSound);
		// An explosion takes over from a playing wave, but a second explosion is refused while the
		// first one plays.
		assertTrue(AudioManager.playWave(AudioManager.SOUND_EXPLOSION));
		assertSame(AudioManager.waveSounds[AudioManager.SOUND_EXPLOSION], AudioManager.currentSound);
		assertFalse(AudioManager.playWave(AudioManager.SOUND_EXPLOSION));
		assertFalse(AudioManager.playWave(AudioManager.waveFiles.length));
		assertTrue(AudioManager.stopSound());
		assertFalse(AudioManager.stopSound());
	}

	@Test
	public void bankSoundsPlayAgainAfterTheFirst()
	{
		// The sound bank holds exactly one sound.
		assertEquals(1, AudioManager.getSoundCount());
		AudioManager.stopSound();
		assertTrue(AudioManager.playSound(AudioManager.SOUND_DEFAULT));
		assertTrue(AudioManager.playWave(AudioManager.SOUND_PICKUP));
		// While the pickup wave plays, playSound is refused. A stop is needed before the bank
		// sound can play again.
		assertFalse(AudioManager.playSound(AudioManager.SOUND_DEFAULT));
		AudioManager.stopSound();
		assertTrue(AudioManager.playSound(AudioManager.SOUND_DEFAULT));
		assertSame(AudioManager.sounds[AudioManager.SOUND_DEFAULT], AudioManager.currentSound);

		assertTrue(AudioManager.playWave(AudioManager.SOUND_PICKUP));
		// Unlike playSound above, playSoundWithGain at gain 100 takes over from the playing pickup
		// wave.
		assertTrue(AudioManager.playSoundWithGain(AudioManager.SOUND_DEFAULT, 100));
		assertSame(AudioManager.sounds[AudioManager.SOUND_DEFAULT], AudioManager.currentSound);
	}

	@Test
	public void pausingTheMidletStopsMusicAndSoundAndResumingPlaysTheMusicAgain() throws InterruptedException
	{
		AudioManager.stopSound();
		AudioManager.playMusic(true, AudioManager.MUSIC_TITLE);
		AudioManager.playWave(AudioManager.SOUND_SPLASH);
		Sound splash = AudioManager.currentSound;
		Phone.midlet.pauseApp();
		assertNull(AudioManager.currentMusic);
		assertFalse(AudioManager.isMusicPlaying());
		// Pausing leaves the title player prefetched and clears both the current music and the
		// current sound.
		assertEquals(Player.PREFETCHED, AudioManager.musicPlayers[AudioManager.MUSIC_TITLE].getState());
		assertNull(AudioManager.currentSound);
		assertFalse(splash.getState() == Sound.SOUND_PLAYING);

		// With gameState at 0, startApp takes the branch that replays the title music. It also
		// starts a new loop thread.
		Phone.midlet.startApp();
		Phone.stopFrameThread();
		assertSame(AudioManager.musicPlayers[AudioManager.MUSIC_TITLE], AudioManager.currentMusic);
		assertEquals(Player.STARTED, AudioManager.currentMusic.getState());
	}
}
