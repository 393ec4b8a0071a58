/*
 * Keeps one shared list of TouchArea listeners and forwards a single touch per dispatch to each of
 * them in the order they were added. The instance is created on the first getInstance call.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class EventBus {

    private Vector listeners;
    private static EventBus instance;

    private EventBus() {
        listeners = new Vector(20, 1);
    }

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public final void dispatch(Viewport viewport) {
        // Bit 2 is checked first, so a viewport with both bits set fires only a release, and one
        // with neither fires nothing.
        if ((viewport.left & 2) != 0) {
            int releaseX = viewport.bottom;
            int releaseY = viewport.padding;
            this.fireRelease(releaseX, releaseY);
        } else if ((viewport.left & 1) != 0) {
            int pressX = viewport.top;
            int pressY = viewport.right;
            this.firePress(pressX, pressY);
        }
    }

    private void firePress(int x, int y) {
        Enumeration elements = this.listeners.elements();

        TouchArea listener;
        while (elements.hasMoreElements()) {
            listener = (TouchArea) elements.nextElement();
            listener.onPress(x, y);
        }
    }

    private void fireRelease(int x, int y) {
        Enumeration elements = this.listeners.elements();

        TouchArea listener;
        while (elements.hasMoreElements()) {
            listener = (TouchArea) elements.nextElement();
            listener.onRelease(x, y);
        }
    }

    public final void addListener(TouchArea eventListener) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        this.listeners.addElement(eventListener);
    }
}
