/*
 * Contract for a screen: bounds, key input, update, painting and visibility.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Scene {
    boolean isVisible();

    void paint(Graphics graphics);

    void setBounds(Viewport viewport);

    void setInput(KeyQueue keyQueue);

    void update();
}
