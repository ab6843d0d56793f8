import javax.microedition.lcdui.Graphics;

/**
 * Cave grid with one byte per tile. The top bit (SOLID_FLAG) marks rock, and the low bits hold the
 * border or decoration type.
 */
public class CaveMap
{
	public static int width, height;
	public static byte[] cells = null;
	public static byte[] scratchCells = null;
	
	//FLAGS
	public static int SOLID_FLAG = 0x80;	// 1000 0000
	public static int FLAG_BORDER_A = 0x90;// 1001 0000
	public static int FLAG_BORDER_B = 0xA0;// 1010 0000
	public static int FLAG_BORDER_C = 0xC0;// 1100 0000

	//Noise octaves
	public static int OCTAVES = 8;
	public static void clear() 
	{
		cells = null;
		width = 0;
		height = 0;
	}
	
	/**
	 * Per-octave noise state in fixed point: 12 fractional bits index a 128-entry table.
	 */
	public static int[] octaveBase = new int[OCTAVES];
	public static int[] octaveRowStep = new int[OCTAVES];
	public static int[] octaveColStep = new int[OCTAVES];
	public static int[] octaveRow = new int[OCTAVES];

	//Cave generation
	public static int threshold;
	
	/**
	 * Fills cells with summed octave noise and reuses the buffer when the size is unchanged. The
	 * octave arrays must be set up beforehand.
	 */
	public static void generateNoise(int mapWidth, int mapHeight)
	{
		if (cells != null && mapWidth == width && mapHeight == height) 
		{
		}
		else 
		{
			width = mapWidth;
			height = mapHeight;
			// Allocate a map of the new size:
			cells = new byte[mapWidth * mapHeight];
		}

		for (int y = 0; y < mapHeight; y++) 
		{
			// Calculate the octave rows:
			for (int o = 0; o < OCTAVES; o++)
				octaveRow[o] = (octaveBase[o] + y * octaveRowStep[o]);

			for (int x = 0; x < mapWidth; x++) 
			{
				// Zero out the current pixel, we're going to accumulate it:
				cells[y * mapWidth + x] = 0;

				for (int o = 0; o < OCTAVES; o++) 
				{
					// Each octave adds a halved table value divided by OCTAVES, so the sum stays
					// near one table value's range. The (>> 12) & 127 wraps the table index.
					cells[y * mapWidth + x] += (HugoCC.noiseTable[(((octaveRow[o] + x * octaveColStep[o]) >> 12) & 127)] >> 1) / OCTAVES;
				}
			}
		}
	}

	/**
	 * Thresholds the noise into 0 and 1, removes diagonal-only pinches, then tags solids and
	 * border types and scatters decorations. Returns false when no noise map exists.
	 */
	public static boolean generateCaves(int seed)
	{
		int cell = 0, cardinalCount, diagonalCount, validDiagonals;
    	HugoCC.random.setSeed(seed);

		if (cells != null) 
		{
			for (int y = 0; y < height; y++) 
			{
				for (int x = 0; x < width; x++) 
				{
					if (cells[y * width + x] < threshold) 
					{
						cells[y * width + x] = 0;
					} 
					else 
					{
						cells[y * width + x] = 1;
					}
				}
			}

			// The neighbour tests read from a copy, so values written this pass do not feed back
			// into later cells.
			scratchCells = new byte[width * height];

			for (int i = 0; i < cells.length; i++) {
				scratchCells[i] = cells[i];
			}

			// a, b and c are the row offsets of the rows above, at, and below y.
			int a = 0;
			int b = width;
			int c = 2 * width;

			for (int y = 1; y < height - 1; y++) {
				for (int x = 1; x < width - 1; x++) {
					// Bits 0 to 3 are up, left, right, down, and bits 4 to 7 are the diagonals.
					// Opposite cardinal pairs (0x09, 0x06) and the diagonal-only pairs 0x90 and
					// 0x60 make a gap one cell wide, which is filled in.
					if (scratchCells[b + x] == 0) 
					{
						// Calculate the base cell value:
						cell = scratchCells[a + x] |
								scratchCells[b + x - 1] << 1 |
								scratchCells[b + x + 1] << 2 |
								scratchCells[c + x] << 3 |
								scratchCells[a + x - 1] << 4 |
								scratchCells[a + x + 1] << 5 |
								scratchCells[c + x - 1] << 6 |
								scratchCells[c + x + 1] << 7;

						// Check for weird cases that shouldn't exist and eliminate them:
						if ((cell & 0x09) == 0x09 ||
								(cell & 0x06) == 0x06 ||
								(cell & 0xFF) == 0x90 ||
								(cell & 0xFF) == 0x60)
							scratchCells[b + x] = 0x01;
					}
				}

				a += width;
				b += width;
				c += width;
			}

			a = 0;
			b = width;
			c = 2 * width;

			for (int y = 1; y < height - 1; y++) {
				for (int x = 1; x < width - 1; x++) {

					if (scratchCells[b + x] != 0)
						cells[b + x] = (byte) (SOLID_FLAG);
					// It's an empty space so we might need a special type:
					else {
						// Calculate the base cell value:
						cell = scratchCells[a + x] |
								scratchCells[b + x - 1] << 1 |
								scratchCells[b + x + 1] << 2 |
								scratchCells[c + x] << 3;

						// Calculate the cardinal count:
						cardinalCount = scratchCells[a + x] +
								scratchCells[b + x - 1] +
								scratchCells[b + x + 1] +
								scratchCells[c + x];

						validDiagonals = (scratchCells[a + x - 1] |
								scratchCells[a + x + 1] << 1 |
								scratchCells[c + x - 1] << 2 |
								scratchCells[c + x + 1] << 3);

						// Calculate the diagonals count:
						diagonalCount = scratchCells[a + x - 1] +
								scratchCells[a + x + 1] +
								scratchCells[c + x - 1] +
								scratchCells[c + x + 1];

						// Check if we're in a corner all by ourselves:
						if (cardinalCount == 0 && diagonalCount == 1) 
						{
							// Bit 0 is set if the upper-left cell is filled:
							if ((validDiagonals & 0x01) != 0)
								cells[b + x] = (byte) (FLAG_BORDER_A | 0x0);
							// Bit 1 is set if the upper-right cell is filled:
							else if ((validDiagonals & 0x02) != 0)
								cells[b + x] = (byte) (FLAG_BORDER_A | 0x1);
							// Bit 2 is set if the lower-left cell is filled:
							else if ((validDiagonals & 0x04) != 0)
								cells[b + x] = (byte) (FLAG_BORDER_A | 0x3);
							// Bit 3 is set if the lower-right cell is filled:
							else if ((validDiagonals & 0x08) != 0)
								cells[b + x] = (byte) (FLAG_BORDER_A | 0x2);
						} 
						else if (cardinalCount == 2) 
						{
							// Two filled cardinals that touch give a corner piece. Opposite pairs
							// were already filled above.
							if ((cell & 0x03) == 0x03)
								cells[b + x] = (byte) (FLAG_BORDER_B | 0x0);
							else if ((cell & 0x05) == 0x05)
								cells[b + x] = (byte) (FLAG_BORDER_B | 0x1);
							else if ((cell & 0x0C) == 0x0C)
								cells[b + x] = (byte) (FLAG_BORDER_B | 0x2);
							else if ((cell & 0x0A) == 0x0A)
								cells[b + x] = (byte) (FLAG_BORDER_B | 0x3);
						} 
						else 
						{
							// Bit 0 is set if the upper cell is filled:
							if ((cell & 0x01) != 0)
								cells[b + x] = (byte) (FLAG_BORDER_C | 0x0);
							// Bit 2 is set if the right cell is filled:
							else if ((cell & 0x04) != 0)
								cells[b + x] = (byte) (FLAG_BORDER_C | 0x1);
							// Bit 3 is set if the lower cell is filled:
							else if ((cell & 0x08) != 0)
								cells[b + x] = (byte) (FLAG_BORDER_C | 0x2);
							// Bit 1 is set if the left cell is filled:
							else if ((cell & 0x02) != 0)
								cells[b + x] = (byte) (FLAG_BORDER_C | 0x3);
						}
					}
				}

				a += width;
				b += width;
				c += width;
			}

			// Free the scratch cells:
			scratchCells = null;

			for (int y = 0; y < height; y++) 
			{
				for (int x = 0; x < width; x++) 
				{
					// Set the index:
					int i = y * width + x;

					// Only use special types on solid cells:
					if (StaticHelper.toUnsigned(cells[i]) == SOLID_FLAG) 
					{
						// With rnd in 0 to 255, about 96/256 of solid cells get a type from 1 to
						// 8. Type 4 needs a solid cell below and becomes a 4 over 5 pair. A rolled
						// 5 is dropped so that 5 only appears under a 4.
						int type = 0;

						// Get a random number and see if we should step into the types:
						int rnd = HugoCC.random.nextInt();
						rnd &= 255;
						if (rnd < 96)
						{
							type = (1 + (rnd & 7));
						}
						
						if (type == 4) 
						{
							if (i + width < cells.length) 
							{
								if (StaticHelper.toUnsigned(cells[i + width]) == SOLID_FLAG) 
								{
									cells[i] = (byte) (SOLID_FLAG | type);
									cells[i + width] = (byte) (SOLID_FLAG | (type + 1));
								}
							}
						}
						else 
						{
							if(type != 4 && type != 5)
								cells[i] = (byte) (SOLID_FLAG | type);
						}
					}
				}
			}

			System.gc();

			return true;
		}

		return false;
	}

	/**
	 * Clips segment a to b, with 13-bit-fraction coordinates and 8192 per tile, against the tile
	 * grid. Mutates b. Returns -1 if the start is on the wrong kind of tile, 1 if clipped, 0 if
	 * the end is free, and -2 otherwise.
	 */
	public static int clipSegment(int[] a, int[] b, boolean hollow)
	{
		if (cells != null)
		{
			if (b[0] > CaveMap.maxX)
			{
				b[0] = CaveMap.maxX;
			}

			if (b[1] > CaveMap.maxY)
			{
				b[1] = CaveMap.maxY;
			}
			
			if (b[0] < CaveMap.minX)
			{
				b[0] = CaveMap.minX;
			}

			if (b[1] < CaveMap.minY)
			{
				b[1] = CaveMap.minY;
			}
			
			//separate tile coordinates from pixel-subcoordinates
			int startX = a[0] >> 13;
			int startY = a[1] >> 13;
			int endX = b[0] >> 13;
			int endY = b[1] >> 13;
			int startI = (startY * width + startX);
			int endI = (endY * width + endX);
			
			if (startI < cells.length)
			{
				if (endI < cells.length)
				{
						int startSolid = (cells[startI] & SOLID_FLAG) >> 7;
						int endSolid = (cells[endI] & SOLID_FLAG) >> 7;
	
						if (hollow)
						{
							if (startSolid == 0)
							{
								return -1;
							}
						}
						else
						{
							if (startSolid != 0)
							{
								return -1;
							}
						}
	
						// Snaps to the tile origin. For example, 0x5A00 gives 0x4000, so the tile
						// spans 0x4000 to 0x5FFF.
						int startWorldX = (a[0] >> 8 & 0xFFE0) << 8;
						int endWorldX = startWorldX + 8191;
						int startWorldY = (a[1] >> 8 & 0xFFE0) << 8;
						int endWorldY = startWorldY + 8191;
	
						int tileCollision = 0;
						
						if (hollow)
						{
							if (endSolid == 0)
							{
								tileCollision = 1;
							}
						}
						else
						{
							if (endSolid != 0)
							{
								tileCollision = 1;
							}
						}
	
						if (tileCollision != 0)
						{
							// Clip the line to the 32x32 tile edge:
							if (startX == endX || startY == endY)
							{
								if (startX == endX)
								{
									if (b[1] < startWorldY)
									{
										b[1] = startWorldY;
									}
	
									if (b[1] > endWorldY)
									{
										b[1] = endWorldY;
									}
								}
								else
								{
									if (startY == endY)
									{
										if (b[0] < startWorldX)
										{
											b[0] = startWorldX;
										}
	
										if (b[0] > endWorldX)
										{
											b[0] = endWorldX;
										}
									}
								}
							}
							else
							{
								// Integer division, so the slope truncates. When b[1] - a[1] is 0,
								// this branch is not reached because startY equals endY.
								int slope = (b[0] - a[0]) / (b[1] - a[1]);
								int left = 0;
								
								if (startY < endY)
								{
									left = a[0] + (slope * (endWorldY - a[1]));
								}
								else
								{
									left = a[0] + (slope * (startWorldY - a[1]));
								}
	
								if (left < startWorldX || left > endWorldX)
								{
									if (b[0] < startWorldX)
									{
										b[0] = startWorldX;
									}
	
									if (b[0] > endWorldX)
									{
										b[0] = endWorldX;
									}
	
									// The recursion re-tests with the shortened b until it reaches
									// the edge tile.
									return clipSegment(a, b, hollow);
								}
	
								if (b[1] < startWorldY)
								{
									b[1] = startWorldY;
								}
	
								if (b[1] > endWorldY)
								{
									b[1] = endWorldY;
								}
	
								return clipSegment(a, b, hollow);
							}
	
							return 1;
						}
						else
						{
							return 0;
						}
				}
			}
		}

		return -2;	//no map, or tile index out of range
	}

	/**
	 * Clamps a in place to the map bounds, then returns whether its tile is solid.
	 */
	public static boolean isOpen(int []a)
	{
		if (cells != null)
		{
			if (a[0] > CaveMap.maxX)
			{
				a[0] = CaveMap.maxX;
			}

			if (a[1] > CaveMap.maxY)
			{
				a[1] = CaveMap.maxY;
			}

			if (a[0] < CaveMap.minX)
			{
				a[0] = CaveMap.minX;
			}

			if (a[1] < CaveMap.minY)
			{
				a[1] = CaveMap.minY;
			}
			
			//separate tile coordinates from pixel-subcoordinates
			int tileX = a[0] >> 13;
			int tileY = a[1] >> 13;
			int tileI = (tileY * width + tileX);

			if (tileI < cells.length)
			{
				if ((cells[tileI] & SOLID_FLAG) >> 7 != 0)
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Draws one pixel per cell. The colour shows empty cells, plain solid cells, and borders or
	 * decorations.
	 */
	public static void draw(Graphics g)
	{
		if (cells != null) 
		{
			int cell, neighborCells;
			boolean hasWest, hasEast, hasNorth, hasSouth;
			Painter.setClip(g, 0, 0, width, height);

			for (int y = 0; y < height; y++) 
			{
				for (int x = 0; x < width; x++) 
				{
					// Get the cell value:
					cell = cells[y * width + x];
					neighborCells = 0x00;

					// Check the left:
					hasWest = x > 0;

					// Check the right:
					hasEast = x < width - 1;

					// Check the top:
					hasNorth = y > 0;

					// Check the bottom:
					hasSouth = y < height - 1;

					// Check the northwest and northeast:
					if (hasNorth) 
					{
						if (hasWest)
							neighborCells |= cells[(y - 1) * width + (x - 1)];

						if (hasEast)
							neighborCells |= cells[(y - 1) * width + (x + 1)];
					}

					// Check the southwest and southeast:
					if (hasSouth) 
					{
						if (hasWest)
							neighborCells |= cells[(y + 1) * width + (x - 1)];

						if (hasEast)
							neighborCells |= cells[(y + 1) * width + (x + 1)];
					}

					// Check the west:
					if (hasWest)
						neighborCells |= cells[y * width + (x - 1)];

					// Check the east:
					if (hasEast)
						neighborCells |= cells[y * width + (x + 1)];

					if (cell == 0) 
					{
						g.setColor(0xa6904f);
					}
					else 
					{
						if ((cell & 0xf0) == SOLID_FLAG) 
						{
							// Byte values are sign-extended when ORed into the int, so neighbour
							// flags show up in bits 4 to 6.
							if ((neighborCells & 0x70) != 0) 
							{
								g.setColor(0xaa9b4d);
							} 
							else 
							{
								g.setColor(0xbdae5f);
							}
						}
						else 
						{
							g.setColor(0x9c7e3a);
						}
					}
					
					g.drawRect(x, y, 1, 1);
				}
			}
		}
	}
	/**
	 * Clamp bounds in the same fixed-point units that clipSegment and isOpen use.
	 */
	public static int minX = 0x02010;
	public static int minY = 0x02010;
	public static int maxX = (0x07DFF << 4) - 1;
	public static int maxY = (0x07DFF << 4) - 1;
}
