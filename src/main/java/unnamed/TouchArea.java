/*
 * Tracks one rectangular touch area. A press inside it becomes a KeyQueue push of the key its
 * KeyMapper gives for the id, and the later release becomes releaseKey. Both update
 * UpgradeScreen.archiveSelected. pressState stops one held press from pushing twice.
 */
package unnamed;

public final class TouchArea {

    private int id;
    private KeyMapper listener;
    // 1 while the area is held down, 0 otherwise
    private int pressState = 0;
    private int left;
    private int top;
    private int width;
    private int height;

    public TouchArea(int id, KeyMapper keyMapper) {
        this.id = id;
        this.listener = keyMapper;
    }

    public final void setBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Bounds are inclusive: left 10 and width 20 accept x from 10 to 30. An id of -1 still tracks
     * the press but sends no key.
     */
    public final boolean onPress(int x, int y) {
        if (this.pressState == 1) {
            return true;
        }
        boolean inside = false;
        if (x >= this.left && x <= this.left + this.width && y >= this.top && y <= this.top + this.height) {
            inside = true;
        }
        if (!inside) {
            return false;
        }
        this.pressState = 1;
        if (this.listener != null) {
            if (this.id != -1) {
                UpgradeScreen.archiveSelected = this.id;
                KeyQueue.getInstance().push(this.listener.mapKey(this.id));
            }
        }
        return true;
    }

    /**
     * Coordinates are not checked, so a release anywhere ends the press. Returns false only when a
     * held press was released.
     */
    public final boolean onRelease(int x, int y) {
        if (this.pressState == 0) {
            return true;
        }
        this.pressState = 0;
        if (this.listener != null) {
            if (this.id != -1) {
                UpgradeScreen.archiveSelected = -1;
                KeyQueue.getInstance().releaseKey(this.listener.mapKey(this.id));
            }
        }
        return false;
    }
}
