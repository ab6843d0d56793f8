import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The player's session: options, the screen fade, the running level, the saved game and the
 * highscore table. Options, the saved game and the table are kept in record stores.
 */
public class GameSession
{
	//OPTIONS
	public static boolean soundEnabled = true;
	public static boolean tutorialEnabled = true;

	//STATE
	public static boolean inGame;
	public static boolean loadingSavedGame;
	public static int displayMode;
	public static String errorMessage;
	public static String errorDetail;

	//LEVEL
	public static int seed;
	public static int score;

	/**
	 * CaveMap.threshold for each Settings.difficulty: a lower threshold leaves less open space.
	 */
	public final static int[] thresholds = { 70, 62, 54 };

	//FADE, from 0 (clear) to 256 (black)
	static int fadeLevel;
	/**
	 * The level that fadeLevel moves toward, by fadeSpeed each update.
	 */
	private static int fadeTarget;
	private static int fadeSpeed;

	//HIGHSCORES, highest first
	public final static int HIGHSCORE_PLACES = 10;
	public static int highscoreCount;
	public static String[] highscoreNames = new String[HIGHSCORE_PLACES];
	public static int[] highscoreScores = new int[HIGHSCORE_PLACES];

	/**
	 * Sets the level at once to from; update then steps it by step toward to. A step of 0 never
	 * arrives unless from equals to.
	 */
	public static void startFade(int from, int to, int step)
	{
		fadeLevel = from;
		fadeTarget = to;
		fadeSpeed = step;
	}

	public static boolean isFading()
	{
		return fadeLevel != fadeTarget;
	}

	/**
	 * One frame of the session.
	 */
	public static int update()
	{
		// Clamped so the level lands exactly on the target and isFading turns false. Example: 256
		// to 0 by 16 takes 16 frames.
		if (fadeLevel < fadeTarget)
		{
			fadeLevel = Math.min(fadeLevel + fadeSpeed, fadeTarget);
		}
		else if (fadeLevel > fadeTarget)
		{
			fadeLevel = Math.max(fadeLevel - fadeSpeed, fadeTarget);
		}
		// 0 asks HugoCC.frame for nothing: -1 would exit, 1 end the level, 2 mark it started.
		return 0;
	}

	/**
	 * Builds the level from a new seed, or from the loaded one when loadingSavedGame, then fades
	 * in. The same seed always gives the same cave. No caller passes other values than false and
	 * null, so the arguments change nothing.
	 */
	public static void startGame(boolean resume, Object data)
	{
		if (!loadingSavedGame)
		{
			// The cast keeps the low 32 bits of the clock. Score resets only for a new game.
			seed = (int) System.currentTimeMillis();
			score = 0;
		}
		// Everything below draws from this one generator, so the order and count of the draws are
		// part of the cave that a saved seed rebuilds.
		HugoCC.random.setSeed(seed);
		for (int i = 0; i < HugoCC.noiseTable.length; i++)
		{
			// The mask keeps 0 to 255 even for negative draws.
			HugoCC.noiseTable[i] = HugoCC.random.nextInt() & 255;
		}
		for (int o = 0; o < CaveMap.OCTAVES; o++)
		{
			// Each octave runs in a random direction. The last four reach twice the frequency of
			// the first four.
			int step = 1024 << (o >> 2);
			CaveMap.octaveBase[o] = HugoCC.random.nextInt() & 0x7FFFF;
			// % on a negative draw stays negative, so each step lies strictly between -step and
			// step.
			CaveMap.octaveRowStep[o] = HugoCC.random.nextInt() % step;
			CaveMap.octaveColStep[o] = HugoCC.random.nextInt() % step;
		}
		// Difficulty must be 0 to 2, here also when it comes from a saved game.
		CaveMap.threshold = thresholds[Settings.difficulty];
		CaveMap.generateNoise(64, 64);
		if (CaveMap.generateCaves(seed))
		{
			Settings.flags |= 4;
		}
		displayMode = 2;
		AudioManager.playMusic(false, AudioManager.MUSIC_LEVEL_GET_READY);
		// Starts black and clears. With fadeStep 16, 256 / 16 = 16 frames, about 0.8 s at 20
		// frames a second.
		startFade(256, 0, HugoCC.fadeStep);
	}

	//RECORD STORES
	private static void store(String name, ByteArrayOutputStream data)
	{
		try
		{
			RecordStore records = RecordStore.openRecordStore(name, true);
			byte[] bytes = data.toByteArray();
			// Each store holds a single record, id 1. The first write adds it; later writes
			// replace it.
			if (records.getNumRecords() == 0)
			{
				records.addRecord(bytes, 0, bytes.length);
			}
			else
			{
				records.setRecord(1, bytes, 0, bytes.length);
			}
			records.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
		}
	}

	/**
	 * Returns null when nothing is stored under name.
	 */
	private static DataInputStream read(String name)
	{
		try
		{
			// With false, a missing store throws a RecordStoreException, which becomes null.
			RecordStore records = RecordStore.openRecordStore(name, false);
			byte[] bytes = records.getRecord(1);
			records.closeRecordStore();
			return new DataInputStream(new ByteArrayInputStream(bytes));
		}
		catch (RecordStoreException e)
		{
			return null;
		}
	}

	public static void saveOptions()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			// loadOptions reads these two in the same order.
			out.writeBoolean(soundEnabled);
			out.writeBoolean(tutorialEnabled);
		}
		catch (IOException e)
		{
		}
		store("options", bytes);
	}

	public static void loadOptions()
	{
		DataInputStream in = read("options");
		try
		{
			// With nothing stored, the defaults stay.
			if (in != null)
			{
				soundEnabled = in.readBoolean();
				tutorialEnabled = in.readBoolean();
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Stores the level's seed, the difficulty and the score.
	 */
	public static void saveGame()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			// The record is three ints in this order, and loadGame reads them back in it.
			out.writeInt(seed);
			out.writeInt(Settings.difficulty);
			out.writeInt(score);
		}
		catch (IOException e)
		{
		}
		store("savegame", bytes);
	}

	public static boolean hasSavedGame()
	{
		return read("savegame") != null;
	}

	public static void loadGame()
	{
		DataInputStream in = read("savegame");
		try
		{
			if (in != null)
			{
				seed = in.readInt();
				// startGame indexes thresholds with this, so it must be 0 to 2.
				Settings.difficulty = in.readInt();
				score = in.readInt();
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Whether the session's score earns a place in the table.
	 */
	public static boolean isHighscore()
	{
		// Any score fits a table that is not full. A full one needs more than its lowest, so a tie
		// with the lowest does not count.
		return highscoreCount < HIGHSCORE_PLACES || score > highscoreScores[HIGHSCORE_PLACES - 1];
	}

	/**
	 * Puts name with the session's score in its place, after any equal score, and stores the
	 * table. A full table drops its lowest entry.
	 */
	public static void addHighscore(String name)
	{
		// A full table overwrites its last place. Without an isHighscore check first, a lower
		// score would still replace the lowest.
		int place = highscoreCount < HIGHSCORE_PLACES ? highscoreCount++ : HIGHSCORE_PLACES - 1;
		// The strict < stops before equal scores, keeping earlier entries ahead: a second 90 lands
		// after the first.
		while (place > 0 && highscoreScores[place - 1] < score)
		{
			highscoreNames[place] = highscoreNames[place - 1];
			highscoreScores[place] = highscoreScores[place - 1];
			place--;
		}
		highscoreNames[place] = name;
		highscoreScores[place] = score;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			// Record layout: the count, then a UTF name and an int score per entry, as
			// loadHighscores reads it.
			out.writeInt(highscoreCount);
			for (int i = 0; i < highscoreCount; i++)
			{
				out.writeUTF(highscoreNames[i]);
				out.writeInt(highscoreScores[i]);
			}
		}
		catch (IOException e)
		{
		}
		store("highscores", bytes);
	}

	public static void loadHighscores()
	{
		DataInputStream in = read("highscores");
		try
		{
			if (in != null)
			{
				highscoreCount = in.readInt();
				for (int i = 0; i < highscoreCount; i++)
				{
					highscoreNames[i] = in.readUTF();
					highscoreScores[i] = in.readInt();
				}
			}
		}
		catch (IOException e)
		{
		}
	}
}
