import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image strip of equally sized frames, laid side by side.
 */
public class Sprite
{
	public static int screenWidth, screenHeight;

	public int width, height;
	Image image;
	private int x, y, frame;

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void setFrame(int frame)
	{
		this.frame = frame;
	}

	public void paint(Graphics g)
	{
		paintFlipped(g, false);
	}

	/**
	 * Draws the current frame, mirrored left to right when flipped. Nothing is drawn off the screen.
	 */
	public void paintFlipped(Graphics g, boolean flipped)
	{
		// Skips only frames wholly off the screen; partly visible ones are drawn and clipped.
		if (x < screenWidth && y < screenHeight && x + width > 0 && y + height > 0)
		{
			// Frame n starts n widths in: frame 2 of a 16 px strip starts at x = 32.
			g.drawRegion(image, frame * width, 0, width, height,
					flipped ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE,
					x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
