/*
 * Runs a timed splash sequence that is driven entirely by render, which the caller invokes once
 * per frame while polling isFinished. A call counter, timer, and a state value move it through its
 * stages. The first render loads every image from one packed resource. A bar screen then waits for
 * one of two keys that turn sound on or off, and three pieces are shown together for five frames.
 * Next a scripted animation plays one row of starMoveArgs per frame. After a short pause all
 * images are dropped and done is set. Positions depend on the screen width, which is compared
 * against fixed values such as 240 and 320.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen {
   private int state;
   private IntroScreen parent;
   private int cursor;
   private int width;
   private int height;
   private Image image1;
   private Image image0;
   private Image image4;
   private Image image3;
   private Image image2;
   private Image image9;
   private Image image8;
   private Image image7;
   private Image[] subImages;
   private AudioPlayer table;
   private boolean done = false;
   private int timer = 0;
   private static int DISP_MIN = 40;
   private int starFrame = 0;
   /**
    * The x of each of the three animation slots inside a 176-pixel-wide layout, which render
    * centres on the screen.
    */
   private int[] starCharStartX = new int[]{35, 88, 140};
   /**
    * Vertical offsets used by slot kinds 2, 3 and 4; over successive rows the middle slot steps
    * through 16, 14, 5, 1, -3 and -2, then stays at 2.
    */
   private int[] starCharPieceIdxs = new int[]{16, 14, 5, 1, -3, -2, 2};
   /**
    * Selectors for slot kind 5, not offsets: 18 draws image3, 15 draws subImages[5], -2 draws
    * image8, and 0 matches none of them, so the slot stays empty that frame.
    */
   private int[] starCharMoveMode = new int[]{18, 15, -2, 0};
   /**
    * One row per animation frame; entries 2i and 2i+1 give slot i a kind and a value. Kind -1
    * skips the slot. Kinds 0 to 4 draw subImages[kind] at value + 100 below the layout top, with
    * kinds 3 and 4 taking the x of slot 0 and slot 2. Kind 5 treats the value as a selector.
    * Example: the second row draws subImages[2] in slot 0 at y nImgY + 114.
    */
   private int[][] starMoveArgs = new int[][]{{2, this.starCharPieceIdxs[2], 0, this.starCharPieceIdxs[2], 1, this.starCharPieceIdxs[2], DISP_MIN}, {2, this.starCharPieceIdxs[1], 0, this.starCharPieceIdxs[1], 1, this.starCharPieceIdxs[1], DISP_MIN}, {2, this.starCharPieceIdxs[0], 0, this.starCharPieceIdxs[0], 1, this.starCharPieceIdxs[0], DISP_MIN}, {-1, this.starCharMoveMode[0], -1, this.starCharMoveMode[0], -1, this.starCharMoveMode[0], DISP_MIN}, {-1, this.starCharMoveMode[0], 5, this.starCharMoveMode[0], -1, this.starCharMoveMode[0], DISP_MIN}, {-1, this.starCharMoveMode[0], 5, this.starCharMoveMode[1], -1, this.starCharMoveMode[0], DISP_MIN}, {-1, this.starCharMoveMode[0], 5, this.starCharMoveMode[2], -1, this.starCharMoveMode[0], DISP_MIN}, {-1, this.starCharMoveMode[0], 5, this.starCharMoveMode[3], -1, this.starCharMoveMode[0], DISP_MIN}, {-1, this.starCharMoveMode[0], 5, this.starCharMoveMode[0], -1, this.starCharMoveMode[0], DISP_MIN}, {-1, this.starCharMoveMode[0], 5, this.starCharMoveMode[1], 5, this.starCharMoveMode[0], DISP_MIN}, {-1, this.starCharMoveMode[0], 5, this.starCharMoveMode[2], 5, this.starCharMoveMode[1], DISP_MIN}, {5, this.starCharMoveMode[0], 5, this.starCharMoveMode[3], 5, this.starCharMoveMode[2], DISP_MIN}, {5, this.starCharMoveMode[1], 5, this.starCharMoveMode[0], 5, this.starCharMoveMode[3], DISP_MIN}, {5, this.starCharMoveMode[2], 5, this.starCharMoveMode[1], 5, this.starCharMoveMode[0], DISP_MIN}, {5, this.starCharMoveMode[3], 5, this.starCharMoveMode[2], 5, this.starCharMoveMode[1], DISP_MIN}, {5, this.starCharMoveMode[0], 5, this.starCharMoveMode[3], 5, this.starCharMoveMode[2], DISP_MIN}, {5, this.starCharMoveMode[1], 5, this.starCharMoveMode[0], 5, this.starCharMoveMode[3], DISP_MIN}, {5, this.starCharMoveMode[2], 2, this.starCharPieceIdxs[0], 5, this.starCharMoveMode[0], DISP_MIN}, {5, this.starCharMoveMode[3], 2, this.starCharPieceIdxs[1], 5, this.starCharMoveMode[1], DISP_MIN}, {5, this.starCharMoveMode[0], 2, this.starCharPieceIdxs[2], 5, this.starCharMoveMode[2], DISP_MIN}, {5, this.starCharMoveMode[1], 2, this.starCharPieceIdxs[3], 5, this.starCharMoveMode[3], DISP_MIN}, {5, this.starCharMoveMode[2], 2, this.starCharPieceIdxs[4], 5, this.starCharMoveMode[0], DISP_MIN}, {5, this.starCharMoveMode[3], 2, this.starCharPieceIdxs[5], 5, this.starCharMoveMode[1], DISP_MIN}, {3, this.starCharPieceIdxs[0], 2, this.starCharPieceIdxs[6], 5, this.starCharMoveMode[2], DISP_MIN}, {3, this.starCharPieceIdxs[1], 2, this.starCharPieceIdxs[6], 5, this.starCharMoveMode[3], DISP_MIN}, {3, this.starCharPieceIdxs[2], 2, this.starCharPieceIdxs[6], 5, this.starCharMoveMode[0], DISP_MIN}, {3, this.starCharPieceIdxs[3], 2, this.starCharPieceIdxs[6], 5, this.starCharMoveMode[1], DISP_MIN}, {3, this.starCharPieceIdxs[4], 2, this.starCharPieceIdxs[6], 5, this.starCharMoveMode[2], DISP_MIN}, {3, this.starCharPieceIdxs[5], 2, this.starCharPieceIdxs[6], 5, this.starCharMoveMode[3], DISP_MIN}, {4, this.starCharPieceIdxs[0], 2, this.starCharPieceIdxs[6], 3, this.starCharPieceIdxs[6], DISP_MIN}, {4, this.starCharPieceIdxs[1], 2, this.starCharPieceIdxs[6], 3, this.starCharPieceIdxs[6], DISP_MIN}, {4, this.starCharPieceIdxs[2], 2, this.starCharPieceIdxs[6], 3, this.starCharPieceIdxs[6], DISP_MIN}, {4, this.starCharPieceIdxs[6], 2, this.starCharPieceIdxs[6], 3, this.starCharPieceIdxs[6], 1000}};

   /**
    * Builds the screen with cursor 0, then runs the static preparation calls on UpgradeScreen and
    * GameStage before the first render.
    */
   public static LogoScreen create(int nLastScore, IntroScreen parent, int nMenuBgId, int width, int height, GameMidlet midlet) {
      LogoScreen scr = new LogoScreen(0, parent, 1, width, height, midlet);
      UpgradeScreen.initButtons();
      GameStage.loadAnimations();
      return scr;
   }

   private LogoScreen(int nLastScore, IntroScreen parent, int nMenuBgId, int width, int height, GameMidlet midlet) {
      this.cursor = nLastScore;
      this.parent = parent;
      this.state = 0;
      this.width = width;
      this.height = height;
   }

   public final boolean isFinished() {
      return this.done;
   }

   /**
    * Clears the screen to the backdrop colour, centres image4 a third of the way down, then draws
    * the bar image2. With cursor above 0 the bar sits at nOfsX and is followed by five star slots:
    * the first cursor slots use image0 and the rest use image9. Otherwise the bar is centred.
    */
   private void drawStarBar(Graphics gr) {
      gr.setColor(14, 18, 11);
      gr.fillRect(0, 0, this.width, this.height);
      int x = this.width >> 1;
      int y = this.height / 3;
      if (this.width == 320) {
         y -= 10;
      }

      gr.drawImage(this.image4, x, y, 3);
      int nTotalWidth = this.image2.getWidth();
      int nTotalHeight = this.image2.getHeight();
      int nStarWidth = this.image0.getWidth();
      int nStarHeight = this.image0.getHeight();
      int nOfsX;
      int nPadding;
      if (this.width == 240) {
         nOfsX = 30;
         nPadding = 6;
         y = 167;
      } else if (this.width == 320) {
         nOfsX = 70;
         nPadding = 6;
         y = 122;
      } else if (this.width != 176 && this.width == 208) {
         nOfsX = 28;
         nPadding = 4;
         y = 108;
      } else {
         nOfsX = 22;
         nPadding = 2;
         y = 108;
      }

      // Example at width 240 with a 100-pixel bar: the first star lands at 30 + 6 + 100 = 136, and
      // each following star is nPadding plus the star width further right.
      x = nOfsX + nPadding + nTotalWidth;
      // stars are vertically centred on the bar
      int starY = y + (nTotalHeight - nStarHeight) / 2;
      if (this.cursor > 0) {
         gr.drawImage(this.image2, nOfsX, y, 20);

         for(int i = 0; i < 5; ++i) {
            if (i < this.cursor) {
               gr.drawImage(this.image0, x, starY, 20);
            } else {
               gr.drawImage(this.image9, x, starY, 20);
            }

            x += nPadding + nStarWidth;
         }

      } else {
         gr.drawImage(this.image2, this.width / 2, y, 17);
      }
   }

   private void drawBackdrop(Graphics gr) {
      int nBgY = 0;
      if (this.width == 240) {
         nBgY = 55;
      } else if (this.width == 320) {
         nBgY = 15;
      }

      // The clip is reset to the whole screen first, so no earlier clip limits the fill or the
      // later drawing.
      gr.setClip(0, 0, this.width, this.height);
      gr.setColor(14, 18, 11);
      gr.fillRect(0, 0, this.width, this.height);
      gr.drawImage(this.image7, this.width >> 1, nBgY, 17);
   }

   /**
    * timer counts calls to this method, and every stage change is keyed to its value, so it must
    * be called exactly once per frame.
    */
   public final void render(Graphics gr) {
      ++this.timer;
      if (this.timer == 1) {
         // All images are loaded on the first call, before the switch, so every state that draws
         // already finds them set.
         this.image2 = ResourceUtil.loadImage("/res/logoPng.bin", 0);
         this.image1 = ResourceUtil.loadImage("/res/logoPng.bin", 1);
         this.image7 = ResourceUtil.loadImage("/res/logoPng.bin", 2);
         this.image9 = ResourceUtil.loadImage("/res/logoPng.bin", 3);
         this.image0 = ResourceUtil.loadImage("/res/logoPng.bin", 4);
         this.subImages = new Image[6];

         for(int i = 0; i < 6; ++i) {
            this.subImages[i] = ResourceUtil.loadImage("/res/logoPng.bin", 5 + i);
         }

         this.image3 = ResourceUtil.loadImage("/res/logoPng.bin", 11);
         this.image8 = ResourceUtil.loadImage("/res/logoPng.bin", 12);
         this.image4 = ResourceUtil.loadImage("/res/logoPng.bin", 13);
         this.state = 1;
      } else if (this.timer == 30) {
         this.state = 2;
         GameStage.loadMusic();
      }

      int keycode;
      int nImgY;
      int nStartX;
      switch(this.state) {
      case 0:
         this.drawStarBar(gr);
         break;
      case 1:
         this.drawStarBar(gr);
         break;
      case 2:
         this.drawStarBar(gr);
         // Anchor 36 is BOTTOM|LEFT, which pins image1 to the lower-left corner.
         gr.drawImage(this.image1, 0, this.height, 36);
         keycode = KeyQueue.getInstance().getCurrentKey();
         // One key code turns sound on and starts the music, the other turns sound off; both move
         // to state 3 with timer 60. These branches return early, so each one calls drawBoardIcons
         // itself.
         switch(keycode) {
         case 262144:
            GameStage.playMusic();
            this.state = 3;
            this.timer = 60;
            GameStage.soundEnabled = true;
            UpgradeScreen.drawBoardIcons(gr);
            return;
         case 524288:
            this.state = 3;
            this.timer = 60;
            GameStage.soundEnabled = false;
            UpgradeScreen.drawBoardIcons(gr);
            return;
         default:
            UpgradeScreen.drawBoardIcons(gr);
            return;
         }
      case 3:
         this.drawBackdrop(gr);
         // The three pieces are centred on the screen middle, at 52 pixels left of it and 50
         // pixels right of it.
         gr.drawImage(this.subImages[2], this.width / 2 - 52, this.height / 2, 3);
         gr.drawImage(this.subImages[0], this.width / 2, this.height / 2, 3);
         gr.drawImage(this.subImages[1], this.width / 2 + 50, this.height / 2, 3);
         // timer restarts at 60 and rises by one per call, so this stage draws five frames, at 61
         // through 65.
         if (this.timer == 65) {
            this.state = 4;
         }
         break;
      case 4:
         // starFrame is advanced before it is used. Once it passes the last row, the stage ends
         // without drawing and the pause begins at timer 100.
         ++this.starFrame;
         if (this.starFrame >= this.starMoveArgs.length) {
            this.state = 5;
            this.timer = 100;
            return;
         }

         this.drawBackdrop(gr);
         // Centres the 176-wide layout: width 240 gives (240 - 176) / 2 = 32.
         int nX = this.width - 176 >> 1;
         nImgY = 0;
         if (this.width == 240) {
            nImgY = 52;
         } else if (this.width == 320) {
            nImgY = 12;
         }

         for(int i = 0; i < 3; ++i) {
            if (this.starMoveArgs[this.starFrame][i << 1] != -1) {
               nStartX = this.starCharStartX[i];
               if (this.starMoveArgs[this.starFrame][i << 1] == 3) {
                  nStartX = this.starCharStartX[0];
               } else if (this.starMoveArgs[this.starFrame][i << 1] == 4) {
                  nStartX = this.starCharStartX[2];
               }

               if (this.starMoveArgs[this.starFrame][i << 1] == 5) {
                  // Shifts image3 and image8 one pixel left in slots 1 and 2.
                  int[] nOffsetX = new int[]{0, -1, -1};
                  if (this.starMoveArgs[this.starFrame][(i << 1) + 1] == this.starCharMoveMode[0]) {
                     gr.drawImage(this.image3, nX + nStartX + nOffsetX[i], nImgY + 73, 17);
                  } else if (this.starMoveArgs[this.starFrame][(i << 1) + 1] == this.starCharMoveMode[1]) {
                     gr.drawImage(this.subImages[this.starMoveArgs[this.starFrame][i << 1]], nX + nStartX, nImgY + 100, 3);
                  } else if (this.starMoveArgs[this.starFrame][(i << 1) + 1] == this.starCharMoveMode[2]) {
                     gr.drawImage(this.image8, nX + nStartX + nOffsetX[i], nImgY + 72, 17);
                  }
               } else {
                  // Example: kind 2 with value 14 in slot 1 at width 240 draws subImages[2]
                  // centred at x 32 + 88 = 120 and y 52 + 14 + 100 = 166.
                  gr.drawImage(this.subImages[this.starMoveArgs[this.starFrame][i << 1]], nX + nStartX, nImgY + this.starMoveArgs[this.starFrame][(i << 1) + 1] + 100, 3);
               }
            }
         }
         break;
      case 5:
         // timer is also increased at the top of render, so here it rises by two per call: from
         // 100 it goes to 102, 104 and so on, reaching exactly 110 on the fifth call.
         ++this.timer;
         if (this.timer == 110) {
            // Later calls keep pushing timer past 110, so this release of the images runs once;
            // isFinished reports done to the caller.
            this.done = true;
            this.table = null;
            this.image4 = null;
            this.image2 = null;
            this.image9 = null;
            this.image0 = null;
            this.image1 = null;
            this.image3 = null;
            this.image8 = null;
            this.image7 = null;
            this.subImages = null;
         }
      }

      // Every path except the state 2 returns and the end of the animation reaches this call.
      UpgradeScreen.drawBoardIcons(gr);
   }
}
