import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Reads a .kspr resource: the frame width and height as two shorts, then a PNG strip of the frames.
 */
public class SpriteLoader
{
	/**
	 * Returns null when the resource is missing or unreadable.
	 */
	public static Sprite load(String name)
	{
		try
		{
			DataInputStream in = StaticHelper.openStream(name);
			Sprite sprite = new Sprite();
			// Two signed shorts, width then height, must come before the PNG.
			sprite.width = in.readShort();
			sprite.height = in.readShort();
			// createImage reads the rest of the stream as the image.
			sprite.image = Image.createImage(in);
			StaticHelper.closeStream(in);
			return sprite;
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
