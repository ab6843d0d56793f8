import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Byte and resource helpers. Resources live under /res/ in the JAR.
 */
public class StaticHelper
{
	public static int toUnsigned(byte value)
	{
		// Example: byte -1 gives 255.
		return value & 0xFF;
	}

	public static DataInputStream openStream(String name) throws IOException
	{
		InputStream stream = StaticHelper.class.getResourceAsStream("/res/" + name);
		// A missing resource gives null here. It is turned into an IOException so that callers
		// have one failure path.
		if (stream == null)
		{
			throw new IOException("/res/" + name);
		}
		return new DataInputStream(stream);
	}

	public static void readFully(DataInputStream in, byte[] bytes) throws IOException
	{
		in.readFully(bytes);
	}

	/**
	 * Closes in, if there is one, and ignores a failure to close.
	 */
	public static void closeStream(InputStream in)
	{
		try
		{
			if (in != null)
			{
				in.close();
			}
		}
		catch (IOException e)
		{
		}
	}
}
