package unnamed;

/**
 * Singleton ring buffer of 3 slots. Equal indices mean empty, so at most 2 keys wait.
 */
public final class KeyQueue {
    private static KeyQueue instance;
    private int capacity = 3;
    private int currentKey;
    private int readIndex;
    private int[] queue;
    private int writeIndex;

    public static KeyQueue getInstance() {
        if (instance == null) {
            instance = new KeyQueue();
        }
        return instance;
    }

    private KeyQueue() {
        this.readIndex = 0;
        this.writeIndex = 0;
        this.queue = new int[this.capacity];
    }

    /**
     * Raw key codes become bit flags; unmatched codes push 0. Several codes share one flag: -1, 1
     * and 50 all give 4.
     */
    public final void push(int i) {
        int i2;
        switch (i) {
            case -7:
                i2 = 524288;
                break;
            case -6:
                i2 = 262144;
                break;
            case -5:
            case 53:
                i2 = 16;
                break;
            case -4:
            case 5:
            case 54:
                i2 = 2;
                break;
            case -3:
            case 2:
            case 52:
                i2 = 1;
                break;
            case -2:
            case 6:
            case 56:
                i2 = 8;
                break;
            case -1:
            case 1:
            case 50:
                i2 = 4;
                break;
            case 35:
                i2 = 256;
                break;
            case 42:
                i2 = 128;
                break;
            case 48:
                i2 = 512;
                break;
            case 49:
                i2 = 1024;
                break;
            case 51:
                i2 = 4096;
                break;
            case 55:
                i2 = 32768;
                break;
            case 57:
                i2 = 131072;
                break;
            default:
                i2 = 0;
                break;
        }
        // currentKey holds the latest press until releaseKey or clear.
        this.currentKey = i2;
        int i3 = this.currentKey;
        this.queue[this.writeIndex] = i3;
        this.writeIndex++;
        if (this.writeIndex >= this.capacity) {
            this.writeIndex = 0;
        }
        // when full, the oldest entry is dropped
        if (this.writeIndex == this.readIndex) {
            // Example: A and B are queued (read 0, write 2); pushing C makes write 0, so read
            // moves to 1 and A is lost.
            this.readIndex++;
            if (this.readIndex >= this.capacity) {
                this.readIndex = 0;
            }
        }
    }

    /**
     * Clears the held key whatever i is.
     */
    public final void releaseKey(int i) {
        this.currentKey = 0;
    }

    public final int getCurrentKey() {
        return this.currentKey;
    }

    /**
     * Resetting both indices empties the queue; old slot values are not zeroed.
     */
    public final void clear() {
        this.readIndex = 0;
        this.writeIndex = 0;
        this.currentKey = 0;
    }

    /**
     * 0 means empty, and is also what a queued unmatched key pops as.
     */
    public final int pop() {
        if (this.writeIndex == this.readIndex) {
            return 0;
        }
        int i = this.queue[this.readIndex];
        this.readIndex++;
        if (this.readIndex == this.capacity) {
            this.readIndex = 0;
        }
        return i;
    }
}
