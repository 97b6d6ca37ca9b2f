/**
 * Keeps a static table with one slot of STRIDE ints, addressed as slot*STRIDE+field. addValue
 * builds up an amount in the value field. setScaled then stores a start and an end scaled by 1000
 * and truncated (1.5 becomes 1500), copies the built-up value into count and zeroes value. reset
 * and resetAll first zero value and then commit the range -1 to -1, which leaves count at 0.
 * getTable returns the array itself, so callers see live contents.
 */
public final class SlotTable {
    public static int STRIDE = 4;
    public static int START = 0;
    public static int END = 1;
    public static int COUNT = 2;
    public static int VALUE = 3;
    // Each slot occupies STRIDE ints: start, end, count and value.
    private static int[] table = new int[1 * STRIDE];

    public static void reset() {
        resetAll();
    }

    private static int index(int slot, int field) {
        return slot * STRIDE + field;
    }

    public static void resetAll() {
        for (int i = 0; i < 1; i++) {
            setValue(0, 0);
            commit(0, -1, -1);
        }
    }

    public static int[] getTable() {
        return table;
    }

    private static void setValue(int slot, int value) {
        table[index(slot, VALUE)] = value;
    }

    private static void setCount(int slot, int count) {
        table[index(slot, COUNT)] = count;
    }

    public static void addValue(int slot, int amount) {
        table[index(slot, VALUE)] += amount;
    }

    private static int getValue(int slot) {
        return table[index(slot, VALUE)];
    }

    public static int getStart(int slot) {
        return table[index(slot, START)];
    }

    public static int getEnd(int slot) {
        return table[index(slot, END)];
    }

    // Stores the range and moves the accumulated value into the count field.
    private static void commit(int slot, int start, int end) {
        table[index(slot, START)] = start;
        table[index(slot, END)] = end;
        setCount(slot, getValue(slot));
        setValue(slot, 0);
    }

    public static void setScaled(int slot, int start, float end) {
        commit(slot, start, (int) (end * 1000.0f));
    }
}
