package unnamed;

/**
 * A rectangular hit area that turns touches into key presses and releases for its id.
 */
public final class TouchArea {

    private int id;
    private KeyMapper listener;
    // 1 while the area is held down, 0 otherwise
    private int pressState = 0;
    private int left;
    private int top;
    private int width;
    private int height;

    public TouchArea(int i, KeyMapper keyMapper) {
        this.id = i;
        this.listener = keyMapper;
    }

    public final void setBounds(int i, int i2, int i3, int i4) {
        this.left = i;
        this.top = i2;
        this.width = i3;
        this.height = i4;
    }

    /**
     * A second press while held returns true without pushing again.
     */
    public final boolean onPress(int i, int i2) {
        if (this.pressState == 1) {
            return true;
        }
        boolean z = false;
        // The hit test includes both edges: left 10 and width 20 accept x from 10 to 30.
        if (i >= this.left && i <= this.left + this.width && i2 >= this.top && i2 <= this.top + this.height) {
            z = true;
        }
        if (!z) {
            return false;
        }
        this.pressState = 1;
        if (this.listener != null) {
            KeyMapper keyMapper = this.listener;
            int i3 = this.id;
            // Id -1 takes touches but sends no key.
            if (i3 != -1) {
                UpgradeScreen.archiveSelected = i3;
                KeyQueue.getInstance().push(keyMapper.mapKey(i3));
            }
        }
        return true;
    }

    /**
     * Returns true if the area was not held, and false when a hold ends.
     */
    public final boolean onRelease(int i, int i2) {
        if (this.pressState == 0) {
            return true;
        }
        this.pressState = 0;
        if (this.listener != null) {
            KeyMapper keyMapper = this.listener;
            int i3 = this.id;
            if (i3 != -1) {
                UpgradeScreen.archiveSelected = -1;
                KeyQueue.getInstance().releaseKey(keyMapper.mapKey(i3));
            }
        }
        return false;
    }
}
