package unnamed;

/**
 * Keys become digits in a six-slot circular history, which is compared against the code table.
 */
public final class CheatCode {
    private static int[] history = new int[6];
    private static long lastKeyTime;
    private static int historyIndex;

    private static final int[] codes = {191928, 282837, 373746, 464655, 513795, 646473, 737382, 828291};

    public static boolean recordKey(int i) {
        int i2;
        switch (i) {
            case 1:
                i2 = 4;
                break;
            case 2:
                i2 = 6;
                break;
            case 4:
                i2 = 2;
                break;
            case 8:
                i2 = 8;
                break;
            case 512:
                i2 = 0;
                break;
            case 1024:
                i2 = 1;
                break;
            case 4096:
                i2 = 3;
                break;
            case 32768:
                i2 = 7;
                break;
            case 131072:
                i2 = 9;
                break;
            default:
                i2 = -1;
                break;
        }
        if (!isActive()) {
            return false;
        }
        // A gap of more than 2 seconds clears the history, so each code must be typed with shorter
        // pauses.
        if (System.currentTimeMillis() - lastKeyTime > 2000) {
            clearHistory();
        }
        // Unmapped keys return false after any timeout clear.
        if (i2 < 0) {
            return false;
        }
        history[historyIndex] = i2;
        historyIndex = (historyIndex + 1) % history.length;
        lastKeyTime = System.currentTimeMillis();
        return true;
    }

    public static int matchCheat() {
        if (!isActive()) {
            return -1;
        }
        // the recorded digits read as one decimal number
        int i = 0;
        // Reads slots 0 to 5 in order, so six keys typed right after a clear match: 1,9,1,9,2,8
        // gives 191928.
        for (int i2 = 0; i2 < history.length; i2++) {
            i = (i * 10) + history[i2];
        }
        for (int i3 = 0; i3 < codes.length; i3++) {
            // Returns the code's index, 0 to 7, and clears the history so it cannot match again.
            if (i == codes[i3]) {
                clearHistory();
                return i3;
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
