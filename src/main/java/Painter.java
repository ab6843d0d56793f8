import javax.microedition.lcdui.Graphics;

/**
 * Drawing helpers shared by the menu and the cave map.
 */
public class Painter
{
	/**
	 * Replaces the whole clip, so callers reset it to the full screen afterwards.
	 */
	public static void setClip(Graphics g, int x, int y, int width, int height)
	{
		g.setClip(x, y, width, height);
	}
}
