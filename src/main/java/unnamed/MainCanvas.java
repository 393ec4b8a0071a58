/*
 * Full-screen Nokia canvas that keeps a stack of Screen objects and drives the top one from paint.
 * Each paint sets the font, counts a frame and paints the top screen. It then hands that screen
 * the DeviceInfo and KeyEvent singletons, and pops the screen once it reports isPaused. Key and
 * pointer callbacks only forward to those two singletons, so screens see input only through the
 * onEvent and onKeyEvent calls made in paint.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Stack;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends FullCanvas
{
    /**
     * Created lazily by getInstance; the constructor is private.
     */
    private static MainCanvas instance;
    public Screen currentScreen;
    
    private Stack screenStack = new Stack();
    private DeviceInfo keyInput;
    private KeyEvent pointerInput;
    /**
     * True only while paint runs; isIdle reports the inverse.
     */
    private boolean painting;
    public Font font;
    public int frameCount;
    
    public static MainCanvas getInstance()
    {
        if (instance == null)
        {
            instance = new MainCanvas();
        }
        return instance;
    }
    
    private MainCanvas()
    {
        setFullScreenMode(true);
        keyInput = DeviceInfo.getInstance();
        pointerInput = KeyEvent.getInstance();
        painting = false;
    }
    
    protected void paint(Graphics g)
    {
        painting = true;
        if (font == null)
        {
            font = Font.getFont(0, 0, Font.SIZE_SMALL);
        }
        g.setFont(font);
        frameCount++;
        try
        {
            currentScreen = getCurrentScreen();
            if (currentScreen != null)
            {
                currentScreen.paint(g);
                currentScreen.onEvent(keyInput);
                currentScreen.onKeyEvent(pointerInput);
                if (currentScreen.isPaused())
                {
                    // The pop comes after the screen's paint and input handling, so the next paint
                    // shows the screen underneath.
                    popScreen();
                }
            }
            else
            {
                g.drawString("\u6924\u7538\u6f70\u93cd\u581c\u8d1f\u7ecc\u8f70\u7c21!!!!", 10, 10, 20);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        painting = false;
    }
    
    public void keyPressed(int key)
    {
        keyInput.keyPressed(key);
    }
    
    public void keyRepeated(int key)
    {
        // Repeats are passed on as fresh presses.
        keyInput.keyPressed(key);
    }
    
    public void keyReleased(int key)
    {
        keyInput.keyReleased(key);
    }
    
    protected void pointerPressed(int x, int y)
    {
        pointerInput.pointerPressed(x, y);
    }
    
    protected void pointerReleased(int x, int y)
    {
        pointerInput.pointerReleased(x, y);
    }
    
    protected void pointerDragged(int x, int y)
    {
        pointerInput.pointerDragged(x, y);
    }
    
    protected void hideNotify()
    {
        // Hiding the canvas resets the top screen but leaves it on the stack.
        Screen screen = getCurrentScreen();
        if (screen != null)
        {
            screen.reset();
        }
    }
    
    public void pushScreen(Screen screen)
    {
        screenStack.push(screen);
    }
    
    /**
     * Returns null on an empty stack instead of throwing.
     */
    public Screen popScreen()
    {
        if (screenStack.empty())
        {
            return null;
        }
        return (Screen)screenStack.pop();
    }
    
    public Screen getCurrentScreen()
    {
        if (screenStack.empty())
        {
            return null;
        }
        return (Screen)screenStack.peek();
    }
    
    public boolean isIdle()
    {
        return !painting;
    }
}
