/*
 * Builds levels through GameSession.startGame with a fixed seed and checks CaveMap.cells. Each
 * cell byte holds a kind flag in its high four bits and a type in its low four bits. Positions
 * given to clipSegment and isOpen are fixed point, with 8192 units to a tile, so x >> 13 is the
 * tile column. The tests check how rock, borders and decorations are tagged, that a seed rebuilds
 * the same cave, the open space at each difficulty, and the collision answers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cave generation as GameSession.startGame sets it up, and the collision calls.
 */
public class CaveMapTest
{
	@BeforeClass
	public static void silent()
	{
		// startGame calls AudioManager.playMusic, so sound is switched off before any level is
		// built.
		GameSession.soundEnabled = false;
	}

	private static void level(int seed, int difficulty)
	{
		// With loadingSavedGame true, startGame keeps this seed and the score instead of taking
		// the clock, so each seed gives a known cave.
		GameSession.loadingSavedGame = true;
		GameSession.seed = seed;
		Settings.difficulty = difficulty;
		GameSession.startGame(false, null);
	}

	private static int cell(int x, int y)
	{
		// Cells are stored row by row. The & 0xFF stops a flag in the top bit from reading as a
		// negative byte.
		return CaveMap.cells[y * CaveMap.width + x] & 0xFF;
	}

	/**
	 * The edge keeps the plain 0 (open) and 1 (rock) of the threshold; inside, rock has the flag.
	 */
	private static int rock(int x, int y)
	{
		boolean edge = x == 0 || y == 0 || x == CaveMap.width - 1 || y == CaveMap.height - 1;
		return (edge ? cell(x, y) == 1 : (cell(x, y) & 0xF0) == CaveMap.SOLID_FLAG) ? 1 : 0;
	}

	private static int openCells()
	{
		int open = 0;
		for (int i = 0; i < CaveMap.cells.length; i++)
		{
			open += CaveMap.cells[i] == 0 ? 1 : 0;
		}
		return open;
	}

	@Test
	public void cavesTagRockBordersAndDecorationsWithEachFourOverAFive()
	{
		// This counts 4-over-5 rock pairs over six seeds. At least one must appear, or the pair
		// check would pass with nothing checked.
		int fours = 0;
		for (int seed = 1; seed <= 6; seed++)
		{
			// seed % 3 cycles the difficulty through 1, 2, 0, 1, 2, 0.
			level(seed, seed % 3);
			for (int y = 1; y < CaveMap.height - 1; y++)
			{
				for (int x = 1; x < CaveMap.width - 1; x++)
				{
					int type = cell(x, y) & 0x0F;
					int kind = cell(x, y) & 0xF0;
					if (rock(x, y) == 1)
					{
						assertTrue(type <= 8);
						if (type == 4)
						{
							assertEquals(CaveMap.SOLID_FLAG | 5, cell(x, y + 1));
							fours++;
						}
						if (type == 5)
						{
							assertEquals(CaveMap.SOLID_FLAG | 4, cell(x, y - 1));
						}
						continue;
					}
					int up = rock(x, y - 1), left = rock(x - 1, y), right = rock(x + 1, y), down = rock(x, y + 1);
					int cardinals = up + left + right + down;
					int diagonals = rock(x - 1, y - 1) + rock(x + 1, y - 1) + rock(x - 1, y + 1) + rock(x + 1, y + 1);
					// An open cell's kind sets its rule. Border A has no rock beside it and
					// exactly one rock diagonal. Border B has two rock sides, with exactly one of
					// up and down being rock. Border C has an odd count or all four, and its type
					// is 0 exactly when rock lies above. Any other open cell is a plain 0 and does
					// not fit the border A pattern.
					assertTrue(type <= 3);
					if (kind == CaveMap.FLAG_BORDER_A)
					{
						assertEquals(0, cardinals);
						assertEquals(1, diagonals);
					}
					else if (kind == CaveMap.FLAG_BORDER_B)
					{
						assertEquals(2, cardinals);
						assertTrue(up != down);
					}
					else if (kind == CaveMap.FLAG_BORDER_C)
					{
						assertTrue(cardinals % 2 == 1 || cardinals == 4);
						assertEquals(type == 0, up == 1);
					}
					else
					{
						assertEquals(0, cell(x, y));
						assertFalse(cardinals == 0 && diagonals == 1);
					}
				}
			}
		}
		assertTrue(fours > 0);
	}

	@Test
	public void theSameSeedGivesTheSameCaveAndAHarderOneHasLessOpenSpace()
	{
		level(42, 1);
		// The copy holds the first cave while the second build writes the cells again.
		byte[] first = (byte[]) CaveMap.cells.clone();
		int medium = openCells();
		level(42, 1);
		assertArrayEquals(first, CaveMap.cells);
		assertTrue((Settings.flags & 4) != 0);

		level(42, 0);
		int easy = openCells();
		level(42, 2);
		int hard = openCells();
		// The thresholds 70, 62 and 54 leave less open space as the difficulty rises.
		assertTrue(easy > medium && medium > hard);
		assertTrue(hard > 0 && easy < CaveMap.cells.length);
	}

	/**
	 * The centre of the first inside tile whose open state and whose right neighbour's match.
	 */
	private static int[] tile(boolean open, boolean rightOpen)
	{
		for (int y = 1; y < CaveMap.height - 1; y++)
		{
			for (int x = 1; x < CaveMap.width - 2; x++)
			{
				if ((cell(x, y) == 0) == open && (cell(x + 1, y) & CaveMap.SOLID_FLAG) == (rightOpen ? 0 : CaveMap.SOLID_FLAG))
				{
					// x << 13 is the tile's left edge and 4096 is half a tile. For example, tile 3
					// gives 24576 + 4096 = 28672.
					return new int[] { (x << 13) + 4096, (y << 13) + 4096 };
				}
			}
		}
		throw new AssertionError("no such tile");
	}

	@Test
	public void clipSegmentKeepsAMoveOutOfRock()
	{
		level(7, 1);
		int[] a = tile(true, false);
		int[] b = { a[0] + 8192, a[1] };
		assertEquals(1, CaveMap.clipSegment(a, b, false));
		// A move one tile right into rock returns 1, and the end is pulled back to the last unit
		// of the start tile. For example, 28672 gives 28672 - 4096 + 8191 = 32767, which is 3 <<
		// 13 plus 8191.
		assertArrayEquals(new int[] { a[0] - 4096 + 8191, a[1] }, b);

		a = tile(true, true);
		b = new int[] { a[0] + 8192, a[1] };
		assertEquals(0, CaveMap.clipSegment(a, b, false));
		assertArrayEquals(new int[] { a[0] + 8192, a[1] }, b);
		// The same move into an open tile is left whole with 0, but passing true makes it return
		// -1.
		assertEquals(-1, CaveMap.clipSegment(a, b, true));

		a = tile(false, false);
		assertEquals(-1, CaveMap.clipSegment(a, new int[] { a[0], a[1] + 8192 }, false));

		// Any move from an open tile, straight or slanted, ends outside rock.
		Random random = new Random(1);
		for (int i = 0; i < 2000; i++)
		{
			// Start points lie inside minX to maxX and minY to maxY. Each move reaches up to 20000
			// units, about 2.4 tiles, either way on each axis.
			a = new int[] { CaveMap.minX + random.nextInt(CaveMap.maxX - CaveMap.minX), CaveMap.minY + random.nextInt(CaveMap.maxY - CaveMap.minY) };
			b = new int[] { a[0] + random.nextInt(40000) - 20000, a[1] + random.nextInt(40000) - 20000 };
			if ((cell(a[0] >> 13, a[1] >> 13) & CaveMap.SOLID_FLAG) == 0)
			{
				int result = CaveMap.clipSegment(a, b, false);
				assertTrue(result == 0 || result == 1);
				assertEquals(0, cell(b[0] >> 13, b[1] >> 13) & CaveMap.SOLID_FLAG);
			}
		}

		CaveMap.clear();
		// Once the map is cleared, clipSegment answers -2.
		assertEquals(-2, CaveMap.clipSegment(a, b, false));
	}

	@Test
	public void isOpenAnswersTrueOnRockAndClampsToTheMap()
	{
		level(7, 1);
		// isOpen returns true for a rock tile and false for an open one.
		assertTrue(CaveMap.isOpen(tile(false, false)));
		assertFalse(CaveMap.isOpen(tile(true, true)));
		int[] outside = { -1, Integer.MAX_VALUE };
		// isOpen writes the clamped position back into its argument: -1 becomes minX and
		// Integer.MAX_VALUE becomes maxY.
		CaveMap.isOpen(outside);
		assertArrayEquals(new int[] { CaveMap.minX, CaveMap.maxY }, outside);
	}
}
