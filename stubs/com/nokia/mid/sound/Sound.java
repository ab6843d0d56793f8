package com.nokia.mid.sound;

/**
 * STAND-IN for Nokia's sound API, which no package registry serves. It holds only the members the
 * game calls and makes no sound: after play() it reports playing for the clip's length, read from
 * the WAV header, times the loop count, then stopped.
 */
public class Sound
{
	public static final int SOUND_PLAYING = 0;
	private static final int SOUND_STOPPED = 1;

	private final long clipMillis;
	private long playingUntil;

	/**
	 * data is a WAV file with the plain 44-byte header; shorter data is a clip of no length.
	 */
	public Sound(byte[] data, int type)
	{
		clipMillis = data.length < 44 ? 0 : (long) littleEndian(data, 40) * 1000 / littleEndian(data, 28);
	}

	private static int littleEndian(byte[] data, int offset)
	{
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
	}

	public void play(int loop)
	{
		// Here loop 0 reports stopped at once; Nokia's API loops it forever.
		playingUntil = System.currentTimeMillis() + clipMillis * loop;
	}

	public void stop()
	{
		playingUntil = 0;
	}

	/**
	 * The stand-in makes no sound, so the gain changes nothing.
	 */
	public void setGain(int gain)
	{
	}

	public int getState()
	{
		return System.currentTimeMillis() < playingUntil ? SOUND_PLAYING : SOUND_STOPPED;
	}
}
