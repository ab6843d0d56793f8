/**
 * Asks for the whole screen to be painted again, as after a popup closes.
 */
public class ScreenRefresher
{
	public static void refresh()
	{
		// Screen.paint copies the buffer, so this shows the last frame drawn.
		HugoCC.screen.repaint();
	}
}
