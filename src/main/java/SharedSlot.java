/**
 * Each instance reads one index of a static int array that all instances share. resetValues must
 * run first: it allocates the array when the array is missing or shorter than count, then zeroes
 * every entry. setSharedValue ignores out-of-range indices. getValue ignores its context and time
 * and reads the value under the array's lock.
 */
public final class SharedSlot implements ValueSource {
    private static int[] sharedValues = null;
    private final int slot;

    public static void resetValues(int count) {
        if (sharedValues == null || sharedValues.length < count) {
            sharedValues = new int[count];
        }
        for (int i = 0; i < sharedValues.length; i++) {
            sharedValues[i] = 0;
        }
    }

    public SharedSlot(int slot) {
        this.slot = slot;
    }

    public static void setSharedValue(int index, int value) {
        synchronized (sharedValues) {
            if (index >= 0 && index < sharedValues.length) {
                sharedValues[index] = value;
            }
        }
    }

    public final int getValue(ValueContext context, float time) {
        int value;
        synchronized (sharedValues) {
            value = sharedValues[slot];
        }
        return value;
    }
}
