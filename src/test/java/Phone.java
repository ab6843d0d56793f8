import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in this JVM in MicroEmulator's Headless host, then stops its frame
 * thread so that a test runs the frames itself, one by one, and presses the phone's keys.
 */
class Phone
{
	static final int SOFT_LEFT = -6;
	static final int SOFT_RIGHT = -7;

	static HugoCC midlet;

	static void start() throws InterruptedException
	{
		// Starts only once per JVM, so every test shares one MIDlet and whatever state earlier
		// tests left in it.
		if (midlet == null)
		{
			Headless.main(new String[] { "--usesystemclassloader", "--quiet", "HugoCC" });
			midlet = (HugoCC) MIDletBridge.getCurrentMIDlet();
			stopFrameThread();
			settle();
		}
	}

	/**
	 * Ends the frame thread that startApp started, so that the test runs the frames.
	 */
	static void stopFrameThread() throws InterruptedException
	{
		Thread loop = midlet.loop;
		midlet.loop = null;
		// Waits for the thread to finish, so its frames never overlap those the test runs.
		loop.join();
	}

	static void frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			midlet.frame();
		}
	}

	/**
	 * Enough frames for any slide or fade to end.
	 */
	static void settle()
	{
		frames(60);
	}

	/**
	 * A soft key (negative) or a game action of Canvas, pressed for one frame.
	 */
	static void press(int key)
	{
		// Soft keys are already raw key codes; a game action is mapped to this device's code for
		// it.
		int code = key < 0 ? key : HugoCC.screen.getKeyCode(key);
		HugoCC.screen.keyPressed(code);
		midlet.frame();
		HugoCC.screen.keyReleased(code);
	}

	static void hold(int action, int frames)
	{
		int code = HugoCC.screen.getKeyCode(action);
		HugoCC.screen.keyPressed(code);
		frames(frames);
		HugoCC.screen.keyReleased(code);
	}

	/**
	 * Moves the current menu's selection to item and selects it.
	 */
	static void choose(int item)
	{
		// Relies on six presses up bringing the selection back to item 0.
		for (int i = 0; i < 6; i++)
		{
			press(Canvas.UP);
		}
		for (int i = 0; i < item; i++)
		{
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
		settle();
	}

	/**
	 * The colour of a pixel of the last frame.
	 */
	static int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		HugoCC.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so the result compares with a plain 0xRRGGBB colour.
		return rgb[0] & 0xFFFFFF;
	}
}
