/**
 * Settings of the running game that the menus read and change.
 */
public class Settings
{
	/**
	 * 0 easy, 1 medium, 2 hard.
	 */
	public static int difficulty;

	/**
	 * Flag 4 is set once the level's cave map exists.
	 */
	public static int flags;

	/**
	 * Whether the cave map is drawn over the game.
	 */
	public static boolean mapShown;
}
