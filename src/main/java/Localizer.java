import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

public final class Localizer
{
	private Localizer() {}
	
	// === Localization cache ===

	private static Object lock = new Object();
	private static Hashtable strings = new Hashtable();
	private static Hashtable cache = new Hashtable();

	/**
	 * Thread protection lock
	 */
	public static final Object getLock()
	{
		return lock;
	}

	/**
	 * Load localization strings from the given stream. Reading stops at
	 * the end of the stream or at a key starting with '#'.
	 */
	public static void load(DataInputStream stream)
	{
		Hashtable strings = new Hashtable();
		try {
			while (true) {
				String key = stream.readUTF();
				if (key == null) break;
				String value = stream.readUTF();
				if (value == null) break;
				// The '#' test runs after the value is read, so the marker's value is consumed
				// too; the "lang" entry is never stored.
				if (key.charAt(0) == '#') break;
				if (key.equals("lang")) continue;
				strings.put(key, value);
			}
		} catch (EOFException eof) {
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		// The cache is cleared with the strings, since its entries hold translations of the old
		// data.
		synchronized(lock) {
			Localizer.strings.clear();
			Localizer.cache.clear();
			Localizer.strings = strings;
		}
	}

	/**
	 * Translate a key into a string with the localization data.
	 */
	public static String translate(String key)
	{
		// Only text starting with '_' is a key; a key missing from the table yields "UKEY".
		if (key.charAt(0) != '_') return key;
		String value;
		synchronized(lock) {
			value = (String)strings.get(key);
		}
		return (value == null)? "UKEY" : value;
	}

	/**
	 * Test whether a character may be a part of a localization key.
	 */
	private static boolean isKeyChar(char c)
	{
		return Character.isDigit(c) || (c >= 'a' && c <= 'z');
	}

	/**
	 * Translate every localization key embedded in the given string.
	 * An underscore not followed by a key character is kept; a doubled
	 * underscore is reduced to one. Results are cached.
	 */
	public static String translateAll(String text)
	{
		String result;
		if ((result = (String)cache.get(text)) == null)
		{
			StringBuffer buffer = new StringBuffer();
			int pos = 0;
			int end = text.length() - 1;
			while (pos <= end)
			{
				int idx = text.indexOf('_', pos);
				if (idx < 0) break;
				buffer.append(text.substring(pos, idx));
				++idx;
				int start = idx;
				while ((idx <= end) && (isKeyChar(text.charAt(idx))))
					++idx;
				// Localization key
				if (idx > start)
				{
					// The key passed on keeps its leading underscore, e.g. "a_b1 c" translates
					// "_b1" and then appends " c".
					buffer.append(translate(text
							.substring(start - 1, idx)));
					pos = idx;
				}
				// plain underscore
				else {
					buffer.append('_');
					// The character after a plain underscore is copied directly unless it is
					// another '_', which is how "__" becomes "_".
					if ((idx <= end) && (text.charAt(idx) != '_'))
						buffer.append(text.charAt(idx));
					pos = idx + 1;
				}
			}
			if (pos <= end)
				buffer.append(text.substring(pos));
			result = buffer.toString();
			cache.put(text, result);
		}
		return result;
	}
}
