import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It runs the menu and the game in a frame loop of about 20 frames a
 * second on a full-screen canvas, and keeps the key state and the statics that the other classes
 * share.
 */
public class HugoCC extends MIDlet implements Runnable
{
	public static int screenWidth, screenHeight, fontHeight;

	/**
	 * 0 in the menu, in game otherwise.
	 */
	public static int gameState;

	/**
	 * Fade steps per frame, on the scale of 256.
	 */
	public static int fadeStep = 16;
	/**
	 * 256 / 32 = 8 frames for a full fade.
	 */
	public static int quitFadeStep = 32;

	/**
	 * Each startGame refills this with values 0 to 255 from the seeded random.
	 */
	public static int[] noiseTable = new int[128];
	public static Random random = new Random();

	static MenuScreen menu;
	static Screen screen;
	static Image buffer;
	/**
	 * volatile so that the run loop sees pauseApp and destroyApp clear it from another thread.
	 */
	volatile Thread loop;

	/**
	 * Key bits by index: 0 left, 1 right, 2 up, 3 down, 4 fire, 5 left soft key, 6 right soft key.
	 */
	static int keysDown, keysHit, keysNew;

	/**
	 * True in the frame where key went down.
	 */
	public static boolean keyPressed(int key)
	{
		// The parentheses are needed because != binds tighter than &; << binds tighter than & as
		// well.
		return (keysNew & 1 << key) != 0;
	}

	/**
	 * True while key is down.
	 */
	public static boolean keyHeld(int key)
	{
		return (keysDown & 1 << key) != 0;
	}

	/**
	 * 0 the plain font, 1 the selected item's.
	 */
	public static Font getFont(int style)
	{
		return Font.getFont(Font.FACE_SYSTEM, style == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	protected void startApp()
	{
		// startApp runs again after each pauseApp; only the first call builds the screen and the
		// menu.
		if (screen == null)
		{
			screen = new Screen();
			screen.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(screen);
			screenWidth = screen.getWidth();
			screenHeight = screen.getHeight();
			buffer = Image.createImage(screenWidth, screenHeight);
			fontHeight = getFont(0).getHeight();

			// The menu must exist before a failed initAudio opens the popup, which wraps its text
			// through the menu.
			menu = new MenuScreen();
			menu.loadLabels();
			// Loaded before audio, so a failed initAudio turns sound off over the stored option.
			GameSession.loadOptions();
			GameSession.loadHighscores();

			new AudioManager();
			if (AudioManager.initAudio())
			{
				AudioManager.playMusic(true, AudioManager.MUSIC_TITLE);
			}
			else
			{
				// Without its sounds the game goes on silent.
				GameSession.soundEnabled = false;
				Popup.open(GameSession.errorDetail == null ? GameSession.errorMessage : GameSession.errorMessage + " \n" + GameSession.errorDetail);
			}
			menu.activate(false);
		}
		else if (gameState == 0)
		{
			// Back from a pause in the menu: the title music that pauseApp stopped plays again.
			AudioManager.playMusic(true, AudioManager.MUSIC_TITLE);
		}
		loop = new Thread(this);
		loop.start();
	}

	protected void pauseApp()
	{
		// The run loop ends after its current frame, as loop is no longer its thread.
		loop = null;
		AudioManager.stopAll();
	}

	protected void destroyApp(boolean unconditional)
	{
		loop = null;
		AudioManager.release();
	}

	public void run()
	{
		while (loop == Thread.currentThread())
		{
			long start = System.currentTimeMillis();
			frame();
			try
			{
				// Aims at 50 ms a frame: a 30 ms frame sleeps 20. It sleeps at least 1 ms even
				// when the frame overruns.
				Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - start)));
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * One frame: the menu (also as the pause menu over a running game) or the game, then the paint.
	 */
	void frame()
	{
		// Presses collected since the last frame become this frame's keyPressed, so each press
		// counts in one frame only.
		keysNew = keysHit;
		keysHit = 0;

		int result;
		if (gameState == 0 || GameSession.inGame)
		{
			result = menu.update(true);
		}
		else if (keyPressed(5) || keyPressed(6))
		{
			GameSession.inGame = true;
			menu.setPendingState(MenuScreen.STATE_PAUSE);
			result = 0;
		}
		else
		{
			result = GameSession.update();
		}

		if (result == -1)
		{
			destroyApp(true);
			notifyDestroyed();
			return;
		}
		if (result == 2)
		{
			// The game has started: the request is served.
			menu.releaseSprites();
			menu.gameStarting = false;
			gameState = 1;
		}
		// The level has ended. Name entry opens only when the score earns a place.
		if (result == 1)
		{
			CaveMap.clear();
			GameSession.displayMode = 0;
			menu.activate(false);
			if (GameSession.isHighscore())
			{
				menu.setPendingState(MenuScreen.STATE_NAME_ENTRY);
			}
			AudioManager.playMusic(true, AudioManager.MUSIC_TITLE);
		}

		paint(buffer.getGraphics());
		screen.repaint();
	}

	private void paint(Graphics g)
	{
		Painter.setClip(g, 0, 0, screenWidth, screenHeight);
		g.setColor(gameState == 0 ? MenuScreen.colorShadow : 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (gameState != 0 && Settings.mapShown)
		{
			// Subtraction binds tighter than >>, so this is half the leftover space.
			int x = screenWidth - CaveMap.width >> 1;
			int y = screenHeight - CaveMap.height >> 1;
			g.translate(x, y);
			CaveMap.draw(g);
			g.translate(-x, -y);
		}
		menu.paint(g);

		// Black over the screen in proportion to the fade.
		if (GameSession.fadeLevel > 0)
		{
			int[] row = new int[screenWidth];
			for (int i = 0; i < screenWidth; i++)
			{
				// Clamped because 256 << 24 overflows to 0, a fully clear pixel.
				row[i] = Math.min(GameSession.fadeLevel, 255) << 24;
			}
			// A one-pixel row drawn once per screen row covers the screen with the alpha.
			Image shade = Image.createRGBImage(row, screenWidth, 1, true);
			for (int y = 0; y < screenHeight; y++)
			{
				g.drawImage(shade, 0, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * The full-screen canvas: it shows the last frame and turns the phone's keys into key bits.
	 */
	static class Screen extends Canvas
	{
		private final static int[] ACTIONS = { LEFT, RIGHT, UP, DOWN, FIRE };

		protected void paint(Graphics g)
		{
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		protected void keyPressed(int keyCode)
		{
			int bit = keyBit(keyCode);
			keysDown |= bit;
			keysHit |= bit;
		}

		protected void keyReleased(int keyCode)
		{
			// Only the held bit clears; keysHit keeps a tap that ends before the next frame.
			keysDown &= ~keyBit(keyCode);
		}

		private int keyBit(int keyCode)
		{
			// Soft keys are matched by raw code before getGameAction: -6 gives bit 5, -7 gives bit
			// 6.
			if (keyCode == -6)
			{
				return 1 << 5;
			}
			if (keyCode == -7)
			{
				return 1 << 6;
			}
			int action = getGameAction(keyCode);
			for (int i = 0; i < ACTIONS.length; i++)
			{
				if (ACTIONS[i] == action)
				{
					return 1 << i;
				}
			}
			// Keys without a bit change nothing.
			return 0;
		}
	}
}
