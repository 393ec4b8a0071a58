/*
 * Singleton ring buffer that turns raw key codes into bit flags. push records the flag both as
 * currentKey and in the queue, and pop hands out queued flags oldest first. releaseKey and clear
 * reset currentKey. TouchArea feeds the buffer through push and releaseKey, and
 * CheatCode.recordKey accepts the same flag values.
 */
package unnamed;

public final class KeyQueue {
    /**
     * The instance is created lazily by getInstance, the only way to obtain one.
     */
    private static KeyQueue instance;
    /**
     * With capacity 3 the buffer holds at most 2 unread flags. Write meeting read after a push
     * means full, while equal indices before a pop mean empty.
     */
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

    public final void push(int keyCode) {
        int flag;
        // Several codes map to one flag. Any other code maps to 0, which is still queued and
        // cannot be told apart from the 0 that pop returns on an empty queue.
        switch (keyCode) {
            case -7:
                flag = 524288;
                break;
            case -6:
                flag = 262144;
                break;
            case -5:
            case 53:
                flag = 16;
                break;
            case -4:
            case 5:
            case 54:
                flag = 2;
                break;
            case -3:
            case 2:
            case 52:
                flag = 1;
                break;
            case -2:
            case 6:
            case 56:
                flag = 8;
                break;
            case -1:
            case 1:
            case 50:
                flag = 4;
                break;
            case 35:
                flag = 256;
                break;
            case 42:
                flag = 128;
                break;
            case 48:
                flag = 512;
                break;
            case 49:
                flag = 1024;
                break;
            case 51:
                flag = 4096;
                break;
            case 55:
                flag = 32768;
                break;
            case 57:
                flag = 131072;
                break;
            default:
                flag = 0;
                break;
        }
        this.currentKey = flag;
        this.queue[this.writeIndex] = flag;
        this.writeIndex++;
        if (this.writeIndex >= this.capacity) {
            this.writeIndex = 0;
        }
        // when full, the oldest entry is dropped
        if (this.writeIndex == this.readIndex) {
            this.readIndex++;
            if (this.readIndex >= this.capacity) {
                this.readIndex = 0;
            }
        }
    }

    /**
     * Clears the held key whatever keyCode is.
     */
    public final void releaseKey(int keyCode) {
        this.currentKey = 0;
    }

    public final int getCurrentKey() {
        return this.currentKey;
    }

    /**
     * Resetting the indices empties the queue without zeroing the array. Stale values are never
     * read, because pop stops when the indices meet.
     */
    public final void clear() {
        this.readIndex = 0;
        this.writeIndex = 0;
        this.currentKey = 0;
    }

    public final int pop() {
        if (this.writeIndex == this.readIndex) {
            return 0;
        }
        int flag = this.queue[this.readIndex];
        this.readIndex++;
        if (this.readIndex == this.capacity) {
            this.readIndex = 0;
        }
        return flag;
    }
}
