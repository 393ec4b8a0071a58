/*
 * Turns key flags into a six-digit history and checks it against a fixed table of codes. recordKey
 * maps each flag to a digit and writes it into a circular buffer, and it clears the buffer when
 * more than 2000 ms pass between keys. matchCheat reads the buffer as one number and, on a match,
 * clears it and returns the table index. Both methods return early unless isActive holds. All
 * state is static and shared by every caller.
 */
package unnamed;

public final class CheatCode {
    private static int[] history = new int[6];
    private static long lastKeyTime;
    private static int historyIndex;

    private static final int[] codes = {191928, 282837, 373746, 464655, 513795, 646473, 737382, 828291};

    /**
     * The flags are the ones KeyQueue.push produces, so push(49) queues 1024, which becomes digit
     * 1. The 2000 ms gap is checked before an unmapped key is rejected, so such a key can still
     * clear the history. Only a mapped key refreshes lastKeyTime.
     */
    public static boolean recordKey(int key) {
        int digit;
        switch (key) {
            case 1:
                digit = 4;
                break;
            case 2:
                digit = 6;
                break;
            case 4:
                digit = 2;
                break;
            case 8:
                digit = 8;
                break;
            case 512:
                digit = 0;
                break;
            case 1024:
                digit = 1;
                break;
            case 4096:
                digit = 3;
                break;
            case 32768:
                digit = 7;
                break;
            case 131072:
                digit = 9;
                break;
            default:
                digit = -1;
                break;
        }
        if (!isActive()) {
            return false;
        }
        if (System.currentTimeMillis() - lastKeyTime > 2000) {
            clearHistory();
        }
        if (digit < 0) {
            return false;
        }
        history[historyIndex] = digit;
        historyIndex = (historyIndex + 1) % history.length;
        lastKeyTime = System.currentTimeMillis();
        return true;
    }

    public static int matchCheat() {
        if (!isActive()) {
            return -1;
        }
        // the recorded digits read as one decimal number
        int entered = 0;
        // Slots are read in array order, not entry order, so the number follows the typed keys
        // only when typing began after a clear. For example, 1,2,3,4,5,6 gives 123456, matches
        // nothing and returns -1, while 5,1 gives 510000 because unused slots stay 0.
        for (int slot = 0; slot < history.length; slot++) {
            entered = (entered * 10) + history[slot];
        }
        for (int code = 0; code < codes.length; code++) {
            if (entered == codes[code]) {
                clearHistory();
                return code;
            }
        }
        return -1;
    }

    private static boolean isActive() {
        return System.currentTimeMillis() < 50000;
    }

    private static void clearHistory() {
        historyIndex = 0;
        for (int i = 0; i < history.length; i++) {
            history[i] = 0;
        }
    }
}
