/*
 * A text box drawn over the menu, with all its state in statics so only one can be open at a time.
 * open wraps the text to 138 pixels (WIDTH less 12) using the menu's own line counting and
 * wrapping. After that, each update call grows the box by 15 pixels until it is 90 high. paint
 * draws the box centred on the screen at its current height, and draws the text only once the box
 * is full. The scroll methods shift the text by 2 pixels, held between zero and the last line.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box over the menu. It grows open over a few frames, then scrolls with up and down until
 * it is closed.
 */
public class Popup
{
	private static final int WIDTH = 150;
	private static final int HEIGHT = 90;
	/**
	 * From 0 the box grows 15, 30, ... 90, so it takes six updates to become ready.
	 */
	private static final int OPEN_SPEED = 15;

	/**
	 * A non-null value is what marks the box as open, and close clears it.
	 */
	private static String[] lines;
	private static int[] lineWidths;
	private static int lineCount;
	private static int openHeight;
	/**
	 * The number of pixels by which the text is moved up inside the box.
	 */
	private static int scroll;

	/**
	 * Opens the popup with text, wrapped as the menu wraps its texts.
	 */
	public static void open(String text)
	{
		Font font = HugoCC.getFont(0);
		// The lines are counted first so that both arrays can be sized before wrapLines fills
		// them.
		lineCount = HugoCC.menu.countLines(text, font, WIDTH - 12);
		lines = new String[lineCount];
		lineWidths = new int[lineCount];
		HugoCC.menu.wrapLines(text, lines, lineWidths, font, WIDTH - 12);
		// Reopening resets the height and scroll, so each open grows the box again from nothing
		// and shows the text from its top.
		openHeight = 0;
		scroll = 0;
	}

	public static boolean isOpen()
	{
		return lines != null;
	}

	public static boolean isReady()
	{
		return openHeight == HEIGHT;
	}

	public static void scrollUp()
	{
		scroll -= 2;
		if (scroll < 0)
		{
			scroll = 0;
		}
	}

	public static void scrollDown()
	{
		// The text height less the 82 pixels of inner box. For example, 10 lines of 12 pixels give
		// 120 - 82 = 38. Text that fits gives a negative value, which the clamp below turns into
		// 0.
		int maxScroll = lineCount * HugoCC.fontHeight - (HEIGHT - 8);
		scroll += 2;
		if (scroll > maxScroll)
		{
			scroll = maxScroll < 0 ? 0 : maxScroll;
		}
	}

	public static void close()
	{
		lines = null;
	}

	public static void update()
	{
		if (isOpen() && openHeight < HEIGHT)
		{
			openHeight += OPEN_SPEED;
			if (openHeight > HEIGHT)
			{
				openHeight = HEIGHT;
			}
		}
	}

	public static void paint(Graphics g)
	{
		if (isOpen())
		{
			int left = HugoCC.screenWidth - WIDTH >> 1;
			// The top moves up as openHeight grows, so the box opens outward from the middle of
			// the screen.
			int top = HugoCC.screenHeight - openHeight >> 1;
			g.setColor(MenuScreen.colorShadow);
			g.fillRect(left - 1, top - 1, WIDTH + 2, openHeight + 2);
			g.setColor(MenuScreen.colorPanel);
			g.fillRect(left, top, WIDTH, openHeight);
			if (isReady())
			{
				// The clip keeps the scrolled lines inside the 4-pixel inner margin. The full
				// HEIGHT is used because this code only runs when the box is ready.
				Painter.setClip(g, left + 4, top + 4, WIDTH - 8, HEIGHT - 8);
				g.setFont(HugoCC.getFont(0));
				g.setColor(0xFFFFFF);
				for (int i = 0; i < lineCount; i++)
				{
					// Each line is centred on the screen using its own measured width.
					g.drawString(lines[i], HugoCC.screenWidth - lineWidths[i] >> 1, top + 4 + i * HugoCC.fontHeight - scroll, Graphics.TOP | Graphics.LEFT);
				}
				// The clip is reset to the whole screen so that anything drawn after the popup is
				// not cut.
				Painter.setClip(g, 0, 0, HugoCC.screenWidth, HugoCC.screenHeight);
			}
		}
	}
}
