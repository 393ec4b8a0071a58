/*
 * Full-screen canvas, created once through getInstance, that keeps a stack of Scene objects and
 * paints only the top one. On each paint it fetches the top scene, paints it, and then gives it
 * the shared KeyQueue and Viewport. A scene that reports isVisible after its paint is popped, so
 * the next paint shows the scene below it. Key callbacks fill the KeyQueue and pointer callbacks
 * write event bits and coordinates into the Viewport. The painting flag lets isIdle report whether
 * a paint is in progress.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Stack;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas {
   private static GameCanvas canvas;
   private Scene currentScreen;
   /**
    * Scenes in push order; the top one is painted and receives the input objects.
    */
   private Stack screenStack = new Stack();
   private KeyQueue keypad;
   private Viewport pointer;
   /**
    * True only while paint runs; volatile so isIdle called from another thread sees the current
    * value.
    */
   private volatile boolean painting;
   public Font font;
   public int paintCount;

   public static GameCanvas getInstance() {
      if (canvas == null) {
         canvas = new GameCanvas();
      }

      return canvas;
   }

   private GameCanvas() {
      this.setFullScreenMode(true);
      this.keypad = KeyQueue.getInstance();
      if (Viewport.instance == null) {
         Viewport.instance = new Viewport();
      }

      this.pointer = Viewport.instance;
      this.painting = false;
   }

   protected final void paint(Graphics g) {
      this.painting = true;
      if (this.font == null) {
         // Face 0, style 0 and size 8 are the MIDP SYSTEM, PLAIN and SMALL constants; the font is
         // fetched once and reused on every later paint.
         this.font = Font.getFont(0, 0, 8);
      }

      g.setFont(this.font);
      ++this.paintCount;

      try {
         this.currentScreen = this.peekScreen();
         if (this.currentScreen != null) {
            this.currentScreen.paint(g);
            this.currentScreen.setInput(this.keypad);
            this.currentScreen.setBounds(this.pointer);
            // A scene that reports isVisible after painting is drawn for the last time in this
            // frame, and the scene beneath it becomes current on the next paint.
            if (this.currentScreen.isVisible() && !this.screenStack.empty()) {
               this.screenStack.pop();
            }
         } else {
            g.drawString("\u6924\u7538\u6f70\u93cd\u581c\u8d1f\u7ecc\u8f70\u7c21!!!!", 10, 10, 20);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.painting = false;
   }

   public final void keyPressed(int keyCode) {
      this.keypad.push(keyCode);
   }

   public final void keyRepeated(int keyCode) {
      this.keypad.push(keyCode);
   }

   public final void keyReleased(int keyCode) {
      this.keypad.releaseKey(keyCode);
   }

   protected final void pointerPressed(int x, int y) {
      Viewport viewport = this.pointer;
      // left holds the pointer event bits: 1 on press, 2 on release, and a drag ORs in 4, so a
      // press followed by a drag reads 5 until the release overwrites it with 2. Press coordinates
      // go to top and right; drag and release coordinates go to bottom and padding.
      viewport.left = 1;
      viewport.top = x;
      viewport.right = y;
   }

   protected final void pointerReleased(int x, int y) {
      Viewport viewport = this.pointer;
      viewport.left = 2;
      viewport.bottom = x;
      viewport.padding = y;
   }

   protected final void pointerDragged(int x, int y) {
      Viewport viewport = this.pointer;
      viewport.left |= 4;
      viewport.bottom = x;
      viewport.padding = y;
   }

   protected final void hideNotify() {
      Scene screen;
      // When the canvas is hidden, the top scene gets one update call; with an empty stack nothing
      // happens.
      if ((screen = this.peekScreen()) != null) {
         screen.update();
      }

   }

   public final void pushScreen(Scene scene) {
      this.screenStack.push(scene);
   }

   private Scene peekScreen() {
      return this.screenStack.empty() ? null : (Scene)this.screenStack.peek();
   }

   public final boolean isIdle() {
      return !this.painting;
   }
}
