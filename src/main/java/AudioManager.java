/*
 * Loads and plays the game's MIDI music and short sampled sound effects through static state
 * shared by all callers. The constructor must run first: it sets the instance used to find
 * resources and allocates the arrays that initAudio then fills, loading waves before music. Music
 * goes through MIDP Players, with currentMusic marking the started one; effects go through Nokia
 * Sound objects, with currentSound marking the last one played so a new effect can stop or defer
 * to it. Each play method returns true without playing when GameSession.soundEnabled is false, and
 * release drops the sounds and closes the music players.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class AudioManager
{
	public static AudioManager instance;
	
	//MUSIC
	public static Player[] musicPlayers;
	public static Player currentMusic;
	public static boolean musicPlaying;

	/**
	 * Order must match the MUSIC_ constants, which playMusic uses directly as indexes into
	 * musicPlayers.
	 */
	public final static String[] musicFiles = 
	{	
		"Music_Title.mid",
		"Music_LevelComplete.mid",
		"Music_LevelGetReady.mid"
	};

	public final static int MUSIC_TITLE = 0;
	public final static int MUSIC_LEVEL_COMPLETE = 1;
	public final static int MUSIC_LEVEL_GET_READY = 2;

	//SOUND
	public final static int SOUND_BANK = 0;
	
	public final static int SOUND_DEFAULT = 0;

	/**
	 * These indexes select from waveSounds, waveFiles, waveSizes and waveGains alike, so all four
	 * arrays must keep the same order and length.
	 */
	public final static int SOUND_SHIP_CANNON = 1;
	public final static int SOUND_SPLASH = 2;
	public final static int SOUND_LAND_CANNON = 3;
	public final static int SOUND_EXPLOSION = 4;
	public final static int SOUND_PICKUP = 5;
	
	public static Sound currentSound;
	public static Sound[] sounds;
	public static Sound[] waveSounds;
	
	/**
	 * playSound reads this with the same index as sounds, so it needs an entry for each
	 * placeholderData row.
	 */
	public final static int soundGains[] = { 160 };
    public final static int waveGains[] = { 160, 160, 160, 160, 160, 160 };
    
	public final static String[] waveFiles =  { "bank.wav", "ShipCannon_8Khz.wav","Splash_8Khz.wav","LandCannon_8Khz.wav","Explosion_8Khz.wav", "Pickup_8Khz.wav"};
	/**
	 * loadWave allocates a buffer of exactly this many bytes for the file at the same index and
	 * hands the whole buffer to Sound.
	 */
	public final static int[] waveSizes   =  { 1286,        5122,                 6331   ,            5176,                 3520,               3700              }; 
	
	public final static byte[][] placeholderData = 
	{
		new byte[0]
	};

	//MUSIC
	public static boolean initAudio()
	{
		// Short-circuits: if a wave fails, music is never loaded, and errorMessage holds the first
		// failure.
		if (isMidiSupported() && loadWaves() && loadMusic())
		{
			return true;
		}
		return false;
	}
	/**
	 * Succeeds only when every track got a realized and prefetched player; on failure errorMessage
	 * reports how many loaded, so "Midi (1) - IOException" means the second file failed.
	 */
	private static boolean loadMusic()
	{
		int loaded = 0;
		InputStream stream = null;
		
		try
		{
			for (int index = 0; index < musicFiles.length; index++)
			{
				// The stream is closed once its player is ready, or below when loading fails.
				stream = instance.getClass().getResourceAsStream("/res/" + musicFiles[index]);
				musicPlayers[index] = Manager.createPlayer(stream, "audio/midi");
				
				if (musicPlayers[index] != null)
				{
					musicPlayers[index].realize();
					musicPlayers[index].prefetch();
					stream.close();
					loaded++;
				}
			}
			
			if (loaded == musicFiles.length)
			{
				return true;
			}
		}
		catch (IOException e)
		{
			GameSession.errorMessage = "Midi (" + loaded + ") - IOException";
		}
		catch (MediaException e)
		{
			GameSession.errorMessage = "Midi (" + loaded + ") - MediaException ";
			GameSession.errorDetail = e.getMessage();
		}
		catch (Exception e)
		{
			GameSession.errorMessage = "Midi (" + loaded + ") - Exception";
		}
		finally
		{
			// After a failure inside the loop, this closes the stream of the file being loaded.
			StaticHelper.closeStream(stream);
		}
		

		// Reached when a player came back null without an exception, so no handler set a message.
		if (GameSession.errorMessage == null)
		{
			GameSession.errorMessage = "Midi (" + loaded + ") - Uncaught exception";
		}

		return false;
	}
	private static void releaseMusic()
	{
		stopMusic();

		if (musicPlayers != null)
		{
			for (int i = 0; i < musicPlayers.length; i++)
			{
				if (musicPlayers[i] != null)
				{
					musicPlayers[i].deallocate();
					musicPlayers[i].close();
					musicPlayers[i] = null;
				}
			}
		}

		musicPlayers = null;
	}
	public static boolean playMusic(boolean loop, int track)
	{
		if (!GameSession.soundEnabled)
		{
			return true;
		}

		// A track starts only if the previous one was stopped; a failed stop makes this return
		// false.
		if (stopMusic())
		{	
			try
			{	
				if(track < musicFiles.length)
				{
					if (loop)
					{
						// A loop count of -1 repeats the track until stopped.
						musicPlayers[track].setLoopCount(-1); //loop 
					}
					else
					{
						musicPlayers[track].setLoopCount(1); //play once 
					}
	                
					musicPlayers[track].start();
	
					musicPlaying = true;
					currentMusic = musicPlayers[track];
					
					return true;
				}
			}
			catch(MediaException mex)
			{
			}
			
		}
		return false;			
	}
	/**
	 * Returns true when nothing is playing or the stop went through; currentMusic and musicPlaying
	 * are cleared only on success.
	 */
	public static boolean stopMusic()
	{
		if (currentMusic != null)
		{
			try 
			{
				currentMusic.stop();

				// Spins until the player has left the STARTED state.
				while (currentMusic.getState() == Player.STARTED)
				{
				}

				currentMusic = null;
				musicPlaying = false;

				return true;
			}
			catch (MediaException e)
			{
				return false;
			}
		}
		else
		{
			return true;
		}
	}
	public static boolean isMusicPlaying()
	{
		return musicPlaying;
	}
	
	/**
	 * Always true, so initAudio depends only on the two loads.
	 */
	private static boolean isMidiSupported()
	{
		return true;
	}

	//SOUND
	private static boolean loadWaves()
	{	
		// Stops at the first file that fails, leaving later entries null.
		for(int index = 0; index < waveFiles.length; index++)
		{
			waveSounds[index] = loadWave(waveFiles[index], waveSizes[index]);
			if(waveSounds[index] == null)
			{
				return false;
			}
		}
		for(int index = 0; index < placeholderData.length; index++)
		{
			sounds[index] = new Sound(placeholderData[index], 5);
		}
		return true;
	}
	
	/**
	 * Returns null on any exception, recording the resource name in errorMessage.
	 */
	private static Sound loadWave(String waveResource, int size)
	{	
		DataInputStream dis = null;
		try 
		{	
            dis = StaticHelper.openStream(waveResource);
            
			byte data[] = new byte[size];
	        StaticHelper.readFully(dis, data);
	         
	        Sound sound = new Sound(data, 5);
	        StaticHelper.closeStream(dis);
	        // Cleared so the finally block does not close the stream a second time.
	        dis = null;
	        
	        return sound;
		} 
		catch(Exception exception) 
		{
			GameSession.errorMessage = "LoadWave (" + waveResource + ") - Exception";
			exception.printStackTrace();
			
		}
		finally
		{
			StaticHelper.closeStream(dis);
		}
		return null;
	}
	
	/**
	 * Returns true even when play throws, since exceptions are swallowed; false means a bad index
	 * or a refused call.
	 */
	public static boolean playSound(int soundIndex)
	{
		if(!GameSession.soundEnabled)
			return true;
		
		if(soundIndex < sounds.length)
		{	
			try 
			{	
				// A playing current sound refuses the call. A stopped one is stopped again before
				// the new sound starts.
				if(currentSound != null)
				{
					if(currentSound.getState() == Sound.SOUND_PLAYING) 
					{
						System.out.println("no sound!");
						return false;
					}
					currentSound.stop();
				}
				
				sounds[soundIndex].stop();
				sounds[soundIndex].setGain(soundGains[soundIndex]);
			    sounds[soundIndex].play(1);
			    
			    currentSound = sounds[soundIndex];
			} catch (Exception e) 
			{				
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * With a cannon playing, SOUND_EXPLOSION (4) stops it and plays; a second explosion during the
	 * first is refused.
	 */
	public static boolean playWave(int soundIndex)
	{
		if(!GameSession.soundEnabled)
			return true;
		
		if(soundIndex < waveSounds.length)
		{	
			try 
			{	
				if(currentSound != null)
				{
					if(currentSound.getState() == Sound.SOUND_PLAYING)
					{
						// only an explosion may cut off another playing sound
						if(!(soundIndex == SOUND_EXPLOSION && currentSound != waveSounds[SOUND_EXPLOSION]))
						{
							return false;
						}
					}
					currentSound.stop();
				}
				
				waveSounds[soundIndex].setGain(waveGains[soundIndex]);
				waveSounds[soundIndex].play(1);
			    
			    currentSound = waveSounds[soundIndex];
			} catch (Exception e) 
			{				
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Never refuses: a playing sound is always cut off, and the caller's gain replaces soundGains.
	 */
	public static boolean playSoundWithGain(int soundIndex, int gain)
	{
		if(!GameSession.soundEnabled)
			return true;
		
		if(soundIndex < sounds.length)
		{
			try 
			{	
				if(currentSound != null)
				{
					if(currentSound.getState() == Sound.SOUND_PLAYING) 
					{
						currentSound.stop();
					}
				}
				sounds[soundIndex].setGain(gain);
			    sounds[soundIndex].play(1);
			    currentSound = sounds[soundIndex];
			} catch (Exception e) 
			{				
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * True only if a sound was actually playing; currentSound is kept.
	 */
	public static boolean stopSound()
	{
		if(currentSound != null)
		{
			try 
			{	
				if(currentSound.getState() == Sound.SOUND_PLAYING) 
				{
					currentSound.stop();
					return true;
				}
				
			} catch (Exception e) 
			{	
			}
		}
		return false;
	}
	
	/**
	 * Each channel is touched only if it is active; currentMusic is cleared even if its stop
	 * throws.
	 */
	public static void stopAll()
	{
		//music
		if (currentMusic != null && currentMusic.getState() == Player.STARTED)
		{
			try 
			{
				musicPlaying = false;
				currentMusic.stop();
			}
			catch (Exception e) 
			{
			}
			
			currentMusic = null;
		}

		//sound
		if(currentSound != null)
		{
			// Likewise, only a playing sound is stopped and cleared.
			if(currentSound.getState() == Sound.SOUND_PLAYING) 
			{
				currentSound.stop();
				currentSound = null;
			}
		}
	}
	
	/**
	 * Zero before construction and after release.
	 */
	public static int getSoundCount() 
	{
		if (sounds != null)
		{
			return sounds.length;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Leaves the arrays null, so a new AudioManager must be built before initAudio runs again.
	 */
	public static void release()
	{
		stopMusic();

		if(sounds !=  null)
		{
			for(int i = 0; i < sounds.length; i++)
			{
				sounds[i] = null;
			}
		}
		
		if(waveSounds !=  null)
		{
			for(int i = 0; i < waveSounds.length; i++)
			{
				waveSounds[i] = null;
			}
		}
		
		currentSound = null;
		sounds = null;
		waveSounds = null;

		// stopMusic has already cleared currentMusic, so this pass only deallocates and closes the
		// players.
		releaseMusic();
	}
	
	public AudioManager()
	{
		instance = this;
		musicPlayers = null;
		currentSound = null;

		musicPlayers = new Player[musicFiles.length];
		sounds = new Sound[placeholderData.length];
		waveSounds = new Sound[waveFiles.length];
	}
}
