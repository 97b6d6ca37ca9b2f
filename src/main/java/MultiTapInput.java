/*
 * Turns key presses into characters. Each digit key cycles through its slice of CHARTABLE plus its
 * own key code, and each tentative choice is reported to the listener. The choice is committed
 * when another key is pressed, when flush is called, or when onTick counts more than 1000 since
 * the last key event. All public entry points synchronize on the instance.
 */
import javax.microedition.lcdui.Canvas;

// Multi-tap text input: repeated presses of a digit key cycle through
// the characters assigned to that key.
public final class MultiTapInput
{
	private static String CHARTABLE = " .,_ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	// First table index of the characters of each digit key
	private static int[] KEYCHARS = new int[]
		{
			CHARTABLE.indexOf(' '),
			CHARTABLE.indexOf('.'),
			CHARTABLE.indexOf('A'),
			CHARTABLE.indexOf('D'),
			CHARTABLE.indexOf('G'),
			CHARTABLE.indexOf('J'),
			CHARTABLE.indexOf('M'),
			CHARTABLE.indexOf('P'),
			CHARTABLE.indexOf('T'),
			CHARTABLE.indexOf('W')
		};

	private final TextInput listener;
	private int repeatCount = 0;
	private boolean repeating = false;
	private int keyCode = -1;
	private int cycleIndex = 0;    // >0 = index + 1
	private int currentChar = -1;

	/**
	 * @param listener     the listener to inform about text insertion;
	 *                     may be <code>null</code>
	 * @param idleTimeout  unused
	 */
	public MultiTapInput(TextInput listener, int idleTimeout)
	{
		this.listener = listener;
	}

	private static int cycleLength(int keyCode)
	{
		// One slot per character plus a final slot for the raw key code; e.g. key 2 has A, B, C
		// and so 4 slots. Non-digit keys have one slot.
		return isDigitKey(keyCode)? (1 + (lastIndex(keyCode) -
						firstIndex(keyCode) + 1)) : 1;
	}

	private static boolean isDigitKey(int keyCode)
	{
		return (keyCode >= Canvas.KEY_NUM0) &&
			   (keyCode <= Canvas.KEY_NUM9 );
	}

	public static final boolean isPrintable(int keyCode)
	{
		return (keyCode >= 32) &&
			   (keyCode <= 122);
	}

	private static int charForIndex(int cidx)
	{
		return CHARTABLE.charAt(cidx);
	}

	private static int firstIndex(int keyCode)
	{
		return KEYCHARS[keyCode - Canvas.KEY_NUM0];
	}

	private static int lastIndex(int keyCode)
	{
		// Each key's slice ends just before the next key's start, and key 9 runs to the end of the
		// table.
		return (keyCode >= Canvas.KEY_NUM9)? (CHARTABLE.length() - 1) :
			(KEYCHARS[keyCode - Canvas.KEY_NUM0 + 1] - 1);
	}

	private void updateCurrentChar()
	{
		int newChar = -1;
		if ((keyCode != -1) && (cycleIndex > 0))
		{
			int cLen = cycleLength(keyCode);
			int idx = (cycleIndex - 1) % cLen;
			// Presses wrap around: for key 2, the fourth press yields the key code itself and the
			// fifth yields A again.
			newChar = (isDigitKey(keyCode) && (idx < (cLen - 1)))
				? charForIndex(firstIndex(keyCode) + idx) : keyCode;
		}
		this.currentChar = newChar;
	}

	// === Multitap system ===

	private void pressKey(int keyCode)
	{
		// A different key commits the pending character before starting its own cycle.
		if ((this.keyCode != -1) && (keyCode != this.keyCode))
			commitChar();

		this.keyCode = keyCode;
		++cycleIndex;
		updateCurrentChar();
		if (listener != null)
			listener.insertChar(currentChar, false);
	}

	private void commitChar()
	{
		// reset leaves currentChar alone, so the value committed is the one computed here.
		updateCurrentChar();
		reset();
		if (listener != null)
			listener.insertChar(currentChar, true);
	}

	private synchronized boolean isIdle()
	{
		return (keyCode == -1);
	}

	public final synchronized void flush()
	{
		if (!isIdle())
			commitChar();
	}

	public final synchronized void handleKey(int keyCode, boolean pressed)
	{
		if (pressed) pressKey(keyCode);
		repeatCount = 0;
		repeating = pressed;
	}

	public final synchronized void onTick(int dt)
	{
		if (!isIdle() && ((repeatCount += dt) > 1000))
		{
			// A key still held past the timeout jumps to the last slot, so the key code itself is
			// committed instead of a letter.
			if (repeating)
				cycleIndex = cycleLength(keyCode);
			commitChar();
		}
	}

	public final synchronized void reset()
	{
		keyCode = -1;
		cycleIndex = 0;
		repeating = false;
		repeatCount = 0;
	}
}
