import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * The game's texts, read from /res/texts.txt (UTF-8): one key=value a line, where '|' in a value
 * stands for a line break.
 */
public class TextResources
{
	private static Hashtable texts;

	public static String get(String key)
	{
		// Loaded on the first get only. After a failed load the table stays empty, and every key
		// gives null.
		if (texts == null)
		{
			texts = new Hashtable();
			load();
		}
		return (String) texts.get(key);
	}

	private static void load()
	{
		try
		{
			Reader reader = new InputStreamReader(StaticHelper.openStream("texts.txt"), "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			do
			{
				c = reader.read();
				// -1 ends the last line even without a final newline.
				if (c == '\n' || c == -1)
				{
					String text = line.toString();
					int split = text.indexOf('=');
					// Lines with no '=', or starting with it, are skipped. Only the first '='
					// splits, so a value may hold more.
					if (split > 0)
					{
						texts.put(text.substring(0, split), text.substring(split + 1).replace('|', '\n'));
					}
					line.setLength(0);
				}
				else if (c != '\r')
				{
					line.append((char) c);
				}
			}
			while (c != -1);
			reader.close();
		}
		catch (IOException e)
		{
		}
	}
}
