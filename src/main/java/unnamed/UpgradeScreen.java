/*
 * Runs every non-gameplay screen and the stage flow as one state machine: paint reads screenState
 * each frame, draws that screen and, in the same pass, acts on the input value held in
 * buyQuantity, so drawing and input handling always happen together. Loading screens advance one
 * step per frame through tick, creating GameStage and a CommandDispatcher on first use, then hand
 * over to the menus, stage play, reward, shop, equipment, trade, medal and text screens. Many
 * integer fields serve as per-screen cursors or sub-modes and mean different things on different
 * screens. Any exception while painting is caught and shown as text, and drawOverlay runs last in
 * every frame.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpgradeScreen implements Scene {
   /**
    * Chooses which branch of paint draws and handles input; a value with no branch falls to the
    * default case and draws nothing.
    */
   private int screenState;
   /**
    * Highlighted row of the main menu in state 2; values 4 and 8 of buyQuantity step it with
    * wrap-around inside 0..maxLevel-1.
    */
   private int phase = 0;
   private int focusIndex = 0;
   /**
    * Row count used for the main menu wrap-around; with seven entries, stepping back from row 0
    * lands on row 6.
    */
   private static int maxLevel = 7;
   private int menuCursor = 0;
   /**
    * Number of pause rows; it sets both the vertical centring, (320 - 7*25)/2 = 72, and the pause
    * cursor wrap limit.
    */
   private static int pauseMenuCount = 7;
   /**
    * Upper bound for focusIndex on the board screen; forward moves past index 4 are clamped to
    * maxCount-1 or maxCount-2.
    */
   private static int maxCount = 7;
   /**
    * Stage number passed to loadStageStep; value 19 makes the loader choose script 100 and force
    * stageIndex to 31.
    */
   private static int currentStage;
   /**
    * Seven main menu entries drawn as rows 0..6; row 2 always uses its own text colour.
    */
   private String[] menuItems = {"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u8bbe\u7f6e",
         "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
   /**
    * Confirm texts for the pause screen, chosen by dialogChoice 1..3.
    */
   private String[] confirmMessages = {"\u786e\u5b9a\u7ec8\u6b62\u4efb\u52a1\uff1f", "\u786e\u5b9a\u56de\u4e3b\u83dc\u5355\uff1f",
         "\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f"};
   private String unsavedWarning = "\u672a\u4fdd\u5b58\u7684\u6570\u636e\u5c06\u6d88\u5931\uff0c\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f";
   /**
    * Entries indexed by chapterIndex and passed to startScroll when the map chapter changes.
    */
   private String[] mapNames = {"\u77ff\u5c71", "\u57ce\u9547", "\u516c\u8def", "\u6797\u5730", "\u5e73\u539f"};
   private String loadingText = "\u8f7d\u5165\u4e2d\u2026\u2026";
   private String[] rewardLabels = {"\u5956\u52b1\uff1a", "\u91d1\u94b1\uff1a", "\u7269\u54c1\uff1a"};
   private String[] soundMenuItems = {"\u58f0\u97f3", "\u5f00", "\u5173", "\u97f3\u91cf", "\u91cd\u7f6e\u6e38\u620f"};
   private String[] elementNames = {"--", "\u706b\u7130", "\u7a7f\u7532", "\u7206\u70b8", "\u649e\u51fb"};
   private String[] upgradeNames = {"\u649e\u51fb\u4e0d\u51cf\u901f", "\u65cb\u5203\u65f6\u95f4\u5ef6\u957f",
         "\u52a0\u901f\u6d88\u8017\u51cf\u534a", "\u8010\u4e45\u81ea\u52a8\u6062\u590d"};
   private int animStep2;
   /**
    * Alpha for the intro fade; it is shifted into the top byte of the blit colour and raised by 12
    * per frame until clamped at 255.
    */
   private static int fadeAlpha = 0;
   /**
    * Stage play sub-mode in state 5: 0 plays animation group 1, 1 is live play, 2 plays group 0
    * after a failure, 3 plays group 2 after success.
    */
   private int actionMode;
   /**
    * Frame index into the current bossAnimA group while a stage animation runs; reset to 0
    * whenever a group ends.
    */
   private int cursorY = 0;
   /**
    * Frame count for the main menu slide-in and for the black frames and header slide of the
    * intro.
    */
   private int frameCounter = 0;
   private boolean paused = false;
   /**
    * State the medal and text screens return to; value 2 also makes the help screens draw the menu
    * background.
    */
   private int returnScreen;
   /**
    * Help paging values: index 0 is the total line count and index 1 the lines per page, while
    * indices 2 to 4 go straight to drawLines.
    */
   private static int[] pageInfo = new int[5];
   private String helpText;
   /**
    * Index of the first help line shown on the current page, moved in steps of pageInfo[1].
    */
   private int cursor2;
   /**
    * One-based page number on the help screens, always changed together with cursor2.
    */
   private static int difficulty = 1;
   private static boolean soundOn;
   /**
    * Settings row, kept at 0 or 1.
    */
   private int cursorColumn;
   /**
    * Volume level on the settings screen, held within 0..10.
    */
   private int barCount = 6;
   private int storedVolume = 6;
   /**
    * Zero shows the pause list; a positive value shows confirmMessages[dialogChoice - 1] with two
    * answer rows.
    */
   private int dialogChoice;
   /**
    * Horizontal pointer offset in the confirm dialog, cycling through 0, 1 and 2 pixels.
    */
   private int dialogAnim = 0;
   /**
    * Step counter for the loading and saving screens; each one resets it to 0 when it finishes.
    */
   private int tick;
   /**
    * Font metrics set when state 1 finishes loading and used for text layout on every other
    * screen.
    */
   public static int lineHeight;
   public static int charWidth;
   private String statusText;
   private int exp;
   private int loadBlink = 0;
   /**
    * When set, state 31 writes the player state to record 1 on its third step.
    */
   private boolean fromPause;
   /**
    * Reward screen sub-view; it is set to 4 whenever stage completion grants a medal.
    */
   private int missionIndex;
   /**
    * Reward rows built on stage completion, each holding [kind, amount].
    */
   private int[][] mapGrid;
   /**
    * Number of filled mapGrid rows; it also bounds the reward list cursor.
    */
   private int mapOffsetX = 0;
   private int cursor;
   private int gridCursor;
   /**
    * Medal shown by state 32; it picks both the dialogTable row and the badge sprite frame.
    */
   private int medalIndex;
   /**
    * Save overlay on the board screen: 0 none, 1 saving progress, 2 shows unsavedWarning; movement
    * is ignored unless it is 0.
    */
   private int saveStep;
   /**
    * Holds the map, shop, equip or trade sub-mode that was active when the value 32768 switched it
    * away.
    */
   private int previousMode;
   /**
    * Map screen sub-mode: 0 chapter selection, 1 stage list, 2 scrolling list, 4 entered through
    * value 32768.
    */
   private int mapMode;
   private boolean confirmFlag;
   private int chapterIndex;
   private int itemIndex;
   private int counter;
   /**
    * Visible rows in the scrolling lists; scrolling only applies when listLength exceeds it.
    */
   private int columnCount = 6;
   /**
    * Scroll offset for lists, never positive and never below columnCount - listLength.
    */
   private int listScroll = 0;
   private int lineCounter = 0;
   private int listLength;
   private byte[][] mapMarkers = {{4, 4, 37}, {0, 4, 4}, {3, 60, 37}, {1, 72, 4}, {2, 119, 4}};
   private int[][] arrowPositions = {{69, 117, 1, -1}, {75, 82, 1, 1}, {127, 117, -1, -1}, {133, 82, -1, 1}, {177, 100, -1, 1}};
   private int recordMode;
   private int recordCursor;
   /**
    * Number of record entries; recordCursor stays within 0..maxItems-1, laid out as two columns of
    * five.
    */
   private static int maxItems = 10;
   /**
    * On the shop screen this acts as the sub-mode (0, 1, 4, 7 or 10); the board screen sets it to
    * 7 after a save.
    */
   private int fadeTimer;
   private int attackPower;
   private int actionType;
   private Panel panel;
   private int itemCursor;
   private int confirmMode;
   private int equipMode;
   /**
    * Cursor into the trade list selected by equipSub, moved by one or by rows of 9.
    */
   private int counter2;
   private int equipSub;
   /**
    * Quantity chosen in trade sub-modes 1, 3 and 5, never below 1.
    */
   private int maxSlots;
   private int itemLimit = 10;
   private String message;
   private int scrollTick;
   /**
    * Vertical offset of the scrolling text in state 33, lowered by 2 pixels on each scrolling
    * frame.
    */
   private int bonus;
   /**
    * Frames to wait before the first scroll in state 33; set to 0 after the first pass.
    */
   private int inventoryPage;
   public static Image backgroundImage;
   private static TouchArea[] archives;
   public static int archiveSelected = -1;
   private static StringBuffer textBuffer;
   /**
    * Input value acted on in each frame; every screen compares it with fixed values and calls
    * refreshKeyState after handling one.
    */
   private int buyQuantity;
   /**
    * Created on the first completed load pass and reused afterwards; during stage play it is
    * updated, painted and fed input.
    */
   private GameStage audioManager;
   /**
    * Created together with audioManager, or lazily on the board screen, to load level and centre
    * scripts.
    */
   private CommandDispatcher soundPlayer;

   /**
    * Draws the current screen and applies at most one input value per frame; every handled value
    * is followed by refreshKeyState. Sub-cursors are clamped rather than wrapped, except on the
    * main and pause menus.
    */
   public final void paint(Graphics g) {
      try {
         switch(this.screenState) {
         case 1:
            GraphicsUtil.fillRect(g, 0, 0, 240, 320, 0);
            g.setColor(14378097);
            g.drawString(this.loadingText, 120, 245, 17);
            // The bar shows at most six steps: barProgress*240/6 means tick 3 fills 120 of the 240
            // pixels.
            int barProgress = this.tick;
            if (barProgress > 6) {
               barProgress = 6;
            }

            ++this.loadBlink;
            if (this.loadBlink < 3) {
               this.loadBlink = 0;
            }

            g.setColor(14378097);
            g.fillRect(0, 283, barProgress * 240 / 6, 1);
            // loadPhase receives the current step before tick advances; once it reports done,
            // GameStage and the dispatcher are only created on the first pass, so coming back to
            // this state keeps the existing ones.
            if (GameStage.loadPhase(this.tick++)) {
               if (this.audioManager == null) {
                  this.audioManager = GameStage.getInstance();
                  this.audioManager.init();
                  this.soundPlayer = new CommandDispatcher(this.audioManager, this);
               }

               this.tick = 0;
               GameCanvas canvas = GameCanvas.getInstance();
               // Metrics come from the canvas font, using a full-width CJK glyph for charWidth,
               // because menu and dialog widths are multiples of charWidth.
               lineHeight = canvas.font.getHeight();
               charWidth = canvas.font.charWidth('你');
               this.resetState();
               if (GameStage.soundEnabled) {
                  GameStage.bgmPlayer.startTone(0, -1);
               }
            }
            break;
         case 2:
            g.drawImage(GameStage.menuBackground, 0, 0, 0);
            GameStage.dialogSprites.drawFrame(g, 120 - GameStage.dialogSprites.getRegionW(20), 0, 20, 0);
            GameStage.dialogSprites.drawFrame(g, 120 + GameStage.dialogSprites.getRegionW(20), 0, -2147483628, 0);
            GameStage.dialogSprites.drawFrame(g, 120 - GameStage.dialogSprites.getRegionW(21) / 2, 10, 21, 0);
            // Counts frames in the menu; below 22 the entries are still sliding in.
            ++this.frameCounter;
            if (this.frameCounter < 22) {
               // items slide in one after another from the right edge
               for(int item = 0; item < this.menuItems.length; ++item) {
                  int textColor;
                  if (item == 2) {
                     textColor = 16738591;
                  } else {
                     textColor = 6399934;
                  }

                  // Item i moves during frames 3i+2 to 3i+4 in 35-pixel steps: item 0 is drawn at
                  // x 200, 165 and 130 before settling at 95.
                  if (this.frameCounter <= item * 3 + 4 && this.frameCounter > item * 3 + 1) {
                     this.drawFrame(g, 235 - item * 12 - (this.frameCounter - item * 3 - 1) * 35, 63 + item * 30, 5 * (charWidth + 2) - 40, 8878432, 7036747, 4931891, 1774607);
                     GraphicsUtil.drawOutlinedText(g, this.menuItems[item], 235 + (5 * (charWidth + 2) / 2 + 6) - item * 12 - (this.frameCounter - item * 3 - 1) * 35, 63 + (30 - lineHeight) / 2 + item * 30 - 2, 17, 1843757, textColor);
                  } else if (this.frameCounter > item * 3 + 4) {
                     // The settled layout steps left 12 pixels and down 30 per row, so item 3 sits
                     // at x 59, y 153.
                     this.drawFrame(g, 235 - item * 12 - 140, 63 + item * 30, 5 * (charWidth + 2) - 40, 8878432, 7036747, 4931891, 1774607);
                     GraphicsUtil.drawOutlinedText(g, this.menuItems[item], 235 + (5 * (charWidth + 2) / 2 + 6) - item * 12 - 140, 63 + (30 - lineHeight) / 2 + item * 30 - 2, 17, 1843757, textColor);
                  } else {
                     // Items not yet due are parked at x 260 or further, right of the 240-pixel
                     // screen.
                     this.drawFrame(g, 240 + item * 12 + 20, 63 + item * 30, 5 * (charWidth + 2) - 40, 8878432, 7036747, 4931891, 1774607);
                     GraphicsUtil.drawOutlinedText(g, this.menuItems[item], 240 + item * 12 + 20, 63 + (30 - lineHeight) / 2 + item * 30 - 2, 17, 1843757, textColor);
                  }
               }
            } else {
               for(int item = 0; item < this.menuItems.length; ++item) {
                  if (item == this.phase) {
                     // Box width follows the font: charWidth 12 gives 5*14-40 = 30, and the text
                     // centre of item 0 lands at 235+41-140 = 136.
                     int boxWidth = 5 * (charWidth + 2) - 40;
                     int boxY = 63 + item * 30;
                     int boxX = 235 - item * 12 - 140;
                     // the selected item pulses through a colour cycle
                     if (GameCanvas.getInstance().paintCount % 10 < 3) {
                        // paintCount % 10 picks the colour set: residues 0-2 and 3-4 use two fixed
                        // sets, then 5 to 9 brighten to a peak at 7 and fall back again.
                        this.drawFrame(g, boxX, boxY, boxWidth, 16745041, 15354896, 6954758, 2169619);
                     } else if (GameCanvas.getInstance().paintCount % 10 < 5) {
                        this.drawFrame(g, boxX, boxY, boxWidth, 16754548, 16738591, 13060127, 3682860);
                     } else if (GameCanvas.getInstance().paintCount % 10 == 5) {
                        this.drawFrame(g, boxX, boxY, boxWidth, 16767640, 16751951, 16735785, 4800826);
                     } else if (GameCanvas.getInstance().paintCount % 10 == 6) {
                        this.drawFrame(g, boxX, boxY, boxWidth, 16776367, 16758114, 16739375, 5655106);
                     } else if (GameCanvas.getInstance().paintCount % 10 == 7) {
                        this.drawFrame(g, boxX, boxY, boxWidth, 16777177, 16765306, 16750687, 6511180);
                     } else if (GameCanvas.getInstance().paintCount % 10 == 8) {
                        this.drawFrame(g, boxX, boxY, boxWidth, 16776367, 16758114, 16739375, 5655106);
                     } else if (GameCanvas.getInstance().paintCount % 10 == 9) {
                        this.drawFrame(g, boxX, boxY, boxWidth, 16767640, 16751951, 16735785, 4800826);
                     }

                     // Row 2 keeps its distinct text colour even while selected; other selected
                     // rows switch to a separate pair.
                     if (item == 2) {
                        GraphicsUtil.drawOutlinedText(g, this.menuItems[item], 235 + (5 * (charWidth + 2) / 2 + 6) - item * 12 - 140, 63 + (30 - lineHeight) / 2 + item * 30 - 2, 17, 1843757, 16738591);
                     } else {
                        GraphicsUtil.drawOutlinedText(g, this.menuItems[item], 235 + (5 * (charWidth + 2) / 2 + 6) - item * 12 - 140, 63 + (30 - lineHeight) / 2 + item * 30 - 2, 17, 6029239, 1582630);
                     }
                  } else {
                     this.drawFrame(g, 235 - item * 12 - 140, 63 + item * 30, 5 * (charWidth + 2) - 40, 8878432, 7036747, 4931891, 1774607);
                     int textColor;
                     if (item == 2) {
                        textColor = 16738591;
                     } else {
                        textColor = 6399934;
                     }

                     GraphicsUtil.drawOutlinedText(g, this.menuItems[item], 235 + (5 * (charWidth + 2) / 2 + 6) - item * 12 - 140, 63 + (30 - lineHeight) / 2 + item * 30 - 2, 17, 1843757, textColor);
                  }
               }
            }

            this.drawBottomBanners(g, 0, -1);
            // Until the slide-in ends, no input value moves the cursor; refreshKeyState is still
            // called on every frame.
            if (this.frameCounter < 22) {
               this.refreshKeyState();
            } else {
               switch(this.buyQuantity) {
               case 4:
                  --this.phase;
                  // Wraps around, so stepping back from row 0 selects maxLevel-1 = 6.
                  if (this.phase < 0) {
                     this.phase = maxLevel - 1;
                  }

                  this.refreshKeyState();
                  break;
               case 8:
                  ++this.phase;
                  if (this.phase > maxLevel - 1) {
                     this.phase = 0;
                  }

                  this.refreshKeyState();
                  break;
               case 16:
                  // Value 16 acts on the highlighted row through updateState.
                  this.updateState();
                  this.refreshKeyState();
               }
            }
            break;
         case 3:
            // The frozen game frame is painted first, then covered by a full-screen blit, corner
            // lines and the pause list.
            this.audioManager.paint(g);
            GraphicsUtil.blitBuffer(g, 0, 0, 240, 320, -1728053248);
            // Rows are 25 pixels high and centred vertically: seven rows leave (320-175)/2 = 72
            // pixels above.
            int top = (320 - pauseMenuCount * 25) / 2;
            g.setColor(9755121);
            // Each corner line runs away from a small square through four colour segments; every y
            // is an offset from top, so the frame follows pauseMenuCount.
            g.drawRect(204, top - 17, 7, 7);
            g.drawRect(28, top + pauseMenuCount * 25 + 8, 7, 7);
            g.drawLine(36, top + pauseMenuCount * 25 + 11, 118, top + pauseMenuCount * 25 + 11);
            g.drawLine(32, top + pauseMenuCount * 25 + 7, 32, top + pauseMenuCount * 25 - 75);
            g.drawLine(204, top - 13, 122, top - 13);
            g.drawLine(208, top - 10, 208, top + 72);
            g.setColor(7716570);
            g.drawLine(119, top + pauseMenuCount * 25 + 11, 132, top + pauseMenuCount * 25 + 11);
            g.drawLine(32, top + pauseMenuCount * 25 - 76, 32, top + pauseMenuCount * 25 - 89);
            g.drawLine(121, top - 13, 108, top - 13);
            g.drawLine(208, top + 73, 208, top + 86);
            g.setColor(2712695);
            g.drawLine(133, top + pauseMenuCount * 25 + 11, 144, top + pauseMenuCount * 25 + 11);
            g.drawLine(32, top + pauseMenuCount * 25 - 90, 32, top + pauseMenuCount * 25 - 101);
            g.drawLine(107, top - 13, 96, top - 13);
            g.drawLine(208, top + 87, 208, top + 98);
            g.setColor(1130827);
            g.drawLine(145, top + pauseMenuCount * 25 + 11, 154, top + pauseMenuCount * 25 + 11);
            g.drawLine(32, top + pauseMenuCount * 25 - 102, 32, top + pauseMenuCount * 25 - 111);
            g.drawLine(95, top - 13, 86, top - 13);
            g.drawLine(208, top + 99, 208, top + 108);
            if (this.dialogChoice == 0) {
               for(int row = 0; row < this.pauseMenuItems.length; ++row) {
                  if (row == this.menuCursor) {
                     this.drawThemedFrame(g, 52, top + row * 25, 136, 25);
                     g.setColor(16775892);
                     g.drawString(this.pauseMenuItems[row], 120, top + 9 + row * 25 - 5, 17);
                  } else {
                     this.drawGradientBox(g, 52, top + row * 25, 136, 25, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
                     g.setColor(7320737);
                     g.drawString(this.pauseMenuItems[row], 120, top + 9 + row * 25 - 5, 17);
                  }
               }
            } else if (this.dialogChoice > 0) {
               this.drawBevelBox(g, 52, top + 13, 136, 4 * (lineHeight + 2) + 5);
               // drawWrappedText returns the number of lines it used; the two answers go directly
               // below, and the pointer row is line + actionType.
               int line = 0 + this.drawWrappedText(g, this.confirmMessages[this.dialogChoice - 1], 126, 120, top + 9 + 13, lineHeight, 17, 14808063, 14808063, true);
               // Once dialogAnim reaches 3 it restarts at 0, so the pointer nudges through offsets
               // 0, 1 and 2.
               if (this.dialogAnim < 3) {
                  GameStage.dialogSprites.drawFrame(g, 120 - charWidth - 10 + this.dialogAnim, top + 9 + (line + this.actionType) * lineHeight + 13 + (lineHeight - GameStage.dialogSprites.getRegionH(24)) / 2, 24, 0);
               } else {
                  this.dialogAnim = 0;
                  GameStage.dialogSprites.drawFrame(g, 120 - charWidth - 10 + this.dialogAnim, top + 9 + (line + this.actionType) * lineHeight + 13 + (lineHeight - GameStage.dialogSprites.getRegionH(24)) / 2, 24, 0);
               }

               ++this.dialogAnim;
               g.drawString("是", 120, top + 9 + line * lineHeight + 13, 17);
               ++line;
               g.drawString("否", 120, top + 9 + line * lineHeight + 13, 17);
            }

            switch(this.buyQuantity) {
            case 4:
               // In the list, values 4 and 8 wrap the cursor through all pauseMenuCount rows; in
               // the dialog, actionType is clamped to 0..1.
               if (this.dialogChoice == 0) {
                  --this.menuCursor;
                  if (this.menuCursor < 0) {
                     this.menuCursor = pauseMenuCount - 1;
                  }
               } else {
                  --this.actionType;
                  if (this.actionType < 0) {
                     this.actionType = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.dialogChoice == 0) {
                  ++this.menuCursor;
                  if (this.menuCursor > pauseMenuCount - 1) {
                     this.menuCursor = 0;
                  }
               } else {
                  ++this.actionType;
                  if (this.actionType > 1) {
                     this.actionType = 1;
                  }
               }

               this.refreshKeyState();
               break;
            case 16:
               // Value 16 confirms through updateMenu, whether the list or the dialog is showing.
               this.updateMenu();
               this.refreshKeyState();
            }
            break;
         case 4:
            GraphicsUtil.fillRect(g, 0, 0, 240, 320, 0);
            g.setColor(14378097);
            g.drawString(this.loadingText, 120, 245, 17);
            // The stage loading bar is drawn over 8 steps of tick.
            this.drawLoadingBar(g, 280, 240, 240, this.tick, 8, 14378097);
            // loadStageStep gets the step before tick advances; the level script is loaded on the
            // next frame, when tick is 1 and loading has not yet finished.
            if (this.audioManager.loadStageStep(currentStage, this.tick++)) {
               this.audioManager.enterStage();
               this.cursorY = 0;
               this.screenState = 5;
               // A stage other than 0 with no pending dialog opens with animation group 1
               // (actionMode 0); otherwise play starts at once.
               if (GameStage.stageIndex != 0 && this.audioManager.dialog == null) {
                  this.actionMode = 0;
               } else {
                  this.actionMode = 1;
               }

               this.tick = 0;
               if (GameStage.soundEnabled) {
                  GameStage.bgmPlayer.startTone(0, -1);
               }
            } else if (this.tick == 1) {
               if (currentStage == 19) {
                  this.soundPlayer.loadLevelScript(100, 0);
                  GameStage.stageIndex = 31;
               } else {
                  this.soundPlayer.loadLevelScript(GameStage.stageIndex + 1, 0);
               }
            }
            break;
         case 5:
            switch(this.actionMode) {
            case 0:
               // The game is held paused but still updated and painted, while bossAnimA group 1
               // plays one frame per paint indexed by cursorY.
               this.audioManager.paused = true;
               this.audioManager.updateFrame();
               this.audioManager.paint(g);
               GraphicsUtil.blitBuffer(g, 0, 0, 240, 320, -1728053248);
               GameStage.bossAnimA.drawGroup(g, 120, 160, 1, this.cursorY, 0);
               ++this.cursorY;
               // After its last frame, play resumes, stageReady is cleared and the music is
               // resynced through syncBgm.
               if (this.cursorY == GameStage.bossAnimA.groupSizeAt(1)) {
                  this.actionMode = 1;
                  this.cursorY = 0;
                  this.audioManager.paused = false;
                  this.audioManager.stageReady = false;
                  this.audioManager.syncBgm();
               }
               break;
            case 1:
               this.audioManager.updateFrame();
               this.audioManager.paint(g);
               // stageReady during play switches back to the group 1 animation.
               if (this.audioManager.stageReady) {
                  GraphicsUtil.blitBuffer(g, 0, 0, 240, 320, -1728053248);
                  this.actionMode = 0;
                  this.cursorY = 0;
               }

               // Failure on stage 0 restarts the game at once; on other stages it plays tone 3 and
               // the group 0 animation before leaving.
               if (this.audioManager.isStageFailed()) {
                  if (GameStage.stageIndex != 0) {
                     if (GameStage.soundEnabled) {
                        GameStage.bgmPlayer.release();
                        GameStage.bgmPlayer.startTone(3, 1);
                     }

                     this.cursorY = 0;
                     this.audioManager.paused = true;
                     this.actionMode = 2;
                  } else {
                     this.startNewGame();
                     this.audioManager.release();
                  }
               } else if (this.audioManager.isStageComplete()) {
                  // Completion only moves on when objectiveDone is set and the stage is not
                  // hidden; objectiveFailed gets the same handling as a failure.
                  if (GameStage.objectiveDone) {
                     if (!this.audioManager.hidden) {
                        if (GameStage.soundEnabled) {
                           GameStage.bgmPlayer.release();
                           GameStage.bgmPlayer.startTone(2, 1);
                        }

                        this.cursorY = 0;
                        this.audioManager.paused = true;
                        this.actionMode = 3;
                     }
                  } else if (GameStage.objectiveFailed) {
                     if (GameStage.stageIndex != 0) {
                        this.cursorY = 0;
                        this.audioManager.paused = true;
                        this.actionMode = 2;
                        if (GameStage.soundEnabled) {
                           GameStage.bgmPlayer.release();
                           GameStage.bgmPlayer.startTone(3, 1);
                        }
                     } else {
                        this.audioManager.release();
                        this.startNewGame();
                     }
                  }
               }
               break;
            case 2:
               this.audioManager.paint(g);
               GraphicsUtil.blitBuffer(g, 0, 0, 240, 320, -1728053248);
               GameStage.bossAnimA.drawGroup(g, 120, 160, 0, this.cursorY, 0);
               ++this.cursorY;
               if (this.cursorY == GameStage.bossAnimA.groupSizeAt(0)) {
                  // When the failure animation ends, confirmFlag is set and enterLoading(false)
                  // leaves the stage.
                  this.confirmFlag = true;
                  this.enterLoading(false);
                  this.cursorY = 0;
                  this.audioManager.paused = false;
               }
               break;
            case 3:
               this.audioManager.paint(g);
               GraphicsUtil.blitBuffer(g, 0, 0, 240, 320, -1728053248);
               GameStage.bossAnimA.drawGroup(g, 120, 160, 2, this.cursorY, 0);
               ++this.cursorY;
               if (this.cursorY == GameStage.bossAnimA.groupSizeAt(2)) {
                  // When the success animation ends, the reward screen (29) is prepared: the stage
                  // is marked complete, reward rows are rebuilt from levelGrid and medal checks
                  // run.
                  this.screenState = 29;
                  CommandDispatcher.completionFlags[GameStage.stageIndex] = 1;
                  GameStage.loadBattleAnims();
                  this.actionType = 0;
                  this.missionIndex = 0;
                  this.mapOffsetX = 0;
                  this.mapGrid = null;
                  // Five rows leave room for the four reward entries at most that can be added
                  // below.
                  this.mapGrid = new int[5][2];
                  // collect the stage rewards, merging entries of the same kind
                  if (GameStage.objectiveDone) {
                     if (CommandDispatcher.levelGrid[GameStage.stageIndex][6] > 0) {
                        this.mapGrid[0][0] = CommandDispatcher.levelGrid[GameStage.stageIndex][6];
                        this.mapGrid[0][1] = CommandDispatcher.levelGrid[GameStage.stageIndex][7];
                        ++this.mapOffsetX;
                     }

                     // The second reward is only compared with row 0: kinds 3/50 and 3/20 give one
                     // row [3, 70] with mapOffsetX 1, while a different kind gets a row of its
                     // own.
                     if (CommandDispatcher.levelGrid[GameStage.stageIndex][9] > 0) {
                        if (CommandDispatcher.levelGrid[GameStage.stageIndex][9] != this.mapGrid[0][0]) {
                           this.mapGrid[this.mapOffsetX][0] = CommandDispatcher.levelGrid[GameStage.stageIndex][9];
                           this.mapGrid[this.mapOffsetX][1] = CommandDispatcher.levelGrid[GameStage.stageIndex][10];
                           ++this.mapOffsetX;
                        } else {
                           this.mapGrid[0][1] += CommandDispatcher.levelGrid[GameStage.stageIndex][10];
                        }
                     }

                     // levelGrid column 5 is added to the score only when the objective was done.
                     Player2.addScore(CommandDispatcher.levelGrid[GameStage.stageIndex][5]);
                  }

                  // Rating bonuses: a result of 1 or more adds columns 14/15, and 2 or more also
                  // adds 19/20, each merged into any existing row of the same kind.
                  if (this.audioManager.evaluateObjective() >= 1) {
                     int found = 0;
                     if (CommandDispatcher.levelGrid[GameStage.stageIndex][14] > 0) {
                        for(int slot = 0; slot < this.mapOffsetX; ++slot) {
                           if (CommandDispatcher.levelGrid[GameStage.stageIndex][14] == this.mapGrid[slot][0]) {
                              this.mapGrid[slot][1] += CommandDispatcher.levelGrid[GameStage.stageIndex][15];
                              found = 1;
                              break;
                           }
                        }

                        if (found == 0) {
                           this.mapGrid[this.mapOffsetX][0] = CommandDispatcher.levelGrid[GameStage.stageIndex][14];
                           this.mapGrid[this.mapOffsetX][1] = CommandDispatcher.levelGrid[GameStage.stageIndex][15];
                           ++this.mapOffsetX;
                        }
                     }
                  }

                  if (this.audioManager.evaluateObjective() >= 2) {
                     int found = 0;
                     if (CommandDispatcher.levelGrid[GameStage.stageIndex][19] > 0) {
                        for(int slot = 0; slot < this.mapOffsetX; ++slot) {
                           if (CommandDispatcher.levelGrid[GameStage.stageIndex][19] == this.mapGrid[slot][0]) {
                              this.mapGrid[slot][1] += CommandDispatcher.levelGrid[GameStage.stageIndex][20];
                              found = 1;
                              break;
                           }
                        }

                        if (found == 0) {
                           this.mapGrid[this.mapOffsetX][0] = CommandDispatcher.levelGrid[GameStage.stageIndex][19];
                           this.mapGrid[this.mapOffsetX][1] = CommandDispatcher.levelGrid[GameStage.stageIndex][20];
                           ++this.mapOffsetX;
                        }
                     }
                  }

                  CommandDispatcher.markUnitUnlocked(GameStage.stageIndex);
                  // Medal 8 is checked first; medal 9 is only considered once flag 8 is already
                  // set, so one completion grants at most one of them.
                  if (Player2.unlockFlags[8] != 1) {
                     if (CommandDispatcher.areRequiredFlagsSet()) {
                        Player2.unlockFlags[8] = 1;
                        this.medalIndex = 8;
                        this.missionIndex = 4;
                     }
                  } else if (Player2.unlockFlags[9] != 1 && CommandDispatcher.areAllFlagsSet()) {
                     Player2.unlockFlags[9] = 1;
                     this.medalIndex = 9;
                     this.missionIndex = 4;
                  }

                  // Gold medals form an else-if chain, so at most one is granted per completion:
                  // 1200 gold with none owned grants medal 5 now and medal 6 on the next
                  // completion. A gold medal overwrites medalIndex, while flag 8 or 9 stays set.
                  if (Player2.gold >= 300 && Player2.unlockFlags[5] != 1) {
                     Player2.unlockFlags[5] = 1;
                     this.medalIndex = 5;
                     this.missionIndex = 4;
                     this.cursorY = 0;
                     this.audioManager.paused = false;
                  } else if (Player2.gold >= 1000 && Player2.unlockFlags[6] != 1) {
                     Player2.unlockFlags[6] = 1;
                     this.medalIndex = 6;
                     this.missionIndex = 4;
                     this.cursorY = 0;
                     this.audioManager.paused = false;
                  } else {
                     if (Player2.gold >= 3000 && Player2.unlockFlags[7] != 1) {
                        Player2.unlockFlags[7] = 1;
                        this.medalIndex = 7;
                        this.missionIndex = 4;
                     }

                     this.cursorY = 0;
                     this.audioManager.paused = false;
                  }
               }
            }

            // Only live play forwards the input value to the game; during the stage animations it
            // is not passed on.
            if (this.actionMode == 1) {
               this.audioManager.forwardInput(0, this.buyQuantity);
            }
            break;
         case 7:
            // State 7 simply restarts the first loading sequence.
            this.screenState = 1;
            break;
         case 8:
            g.drawImage(GameStage.indexBackground, 0, 0, 0);
            GameStage.dialogSprites.drawFrame(g, 120 - GameStage.dialogSprites.getRegionW(20), 0, 20, 0);
            GameStage.dialogSprites.drawFrame(g, 120 + GameStage.dialogSprites.getRegionW(20), 0, -2147483628, 0);
            GameStage.dialogSprites.drawFrame(g, 120 - GameStage.dialogSprites.getRegionW(21) / 2, 10, 21, 0);
            switch(this.animStep2) {
            case 0:
               // The skip prompt blinks, drawn on 3 of every 6 paints.
               if (GameCanvas.getInstance().paintCount % 6 < 3) {
                  g.setColor(6850696);
                  g.drawString("点击5键跳过", 120, 290, 17);
               }

               // Value 16 starts the fade, and the key queue is cleared at the same moment.
               if (this.buyQuantity == 16) {
                  this.animStep2 = 1;
                  KeyQueue.getInstance().clear();
               }
               break;
            case 1:
               GraphicsUtil.blitBuffer(g, 0, 0, 240, 320, fadeAlpha << 24);
               // Starting from 0 at 12 per frame, the fade reaches 264 on its 22nd frame, is
               // clamped to 255, and then six black frames follow.
               fadeAlpha += 12;
               if (fadeAlpha > 255) {
                  fadeAlpha = 255;
                  this.frameCounter = 0;
                  this.animStep2 = 2;
               }
               break;
            case 2:
               GraphicsUtil.fillRect(g, 0, 0, 240, 320, 0);
               ++this.frameCounter;
               if (this.frameCounter == 6) {
                  // startNewGame runs on the sixth black frame, and indexBackground is dropped
                  // afterwards.
                  this.startNewGame();
                  GameStage.indexBackground = null;
                  this.frameCounter = 0;
               }
               break;
            case 3:
               // Step 3 slides the header up 10 pixels per frame for 6 frames, then hands over to
               // the fade.
               GameStage.dialogSprites.drawFrame(g, 120 - GameStage.dialogSprites.getRegionW(20), -this.frameCounter * 10, 20, 0);
               GameStage.dialogSprites.drawFrame(g, 120 + GameStage.dialogSprites.getRegionW(20), 0 - this.frameCounter * 10, -2147483628, 0);
               GameStage.dialogSprites.drawFrame(g, 120 - GameStage.dialogSprites.getRegionW(21) / 2, 10 - this.frameCounter * 10, 21, 0);
               ++this.frameCounter;
               if (this.frameCounter == 6) {
                  this.animStep2 = 1;
                  this.frameCounter = 0;
               }
            }
            break;
         case 9:
            // State 9 draws nothing and only consumes value 16.
            switch(this.buyQuantity) {
            case 16:
               this.refreshKeyState();
            }
            break;
         case 10:
         case 11:
            this.drawBackground(g);
            // returnScreen 2 draws the menu background behind the help panel.
            if (this.returnScreen == 2) {
               g.drawImage(GameStage.menuBackground, 0, 0, 0);
               this.drawPanelFrame(g, 3951953, false);
            } else {
               this.drawPanelFrame(g, 3951953, true);
            }

            // Rounds up to whole pages: 23 lines at 10 per page give (22/10)+1 = 3 pages.
            int pageCount = (pageInfo[0] - 1) / pageInfo[1] + 1;
            g.setColor(16561812);
            GraphicsUtil.drawLines(g, this.helpText, this.cursor2, pageInfo[1], pageInfo[2], pageInfo[3], pageInfo[4], 20);
            if (pageCount > 1) {
               GraphicsUtil.drawOutlinedText(g, new StringBuffer().append(difficulty).append("/").append(pageCount).toString(), 120, 239, 17, 16773566, 16724655);
               // Value 1 pages back and 2 pages forward, both wrapping: going back from page 1
               // shows the last page, with cursor2 at (pageCount-1)*pageInfo[1], e.g. 20.
               if (this.buyQuantity == 1) {
                  if (difficulty > 1) {
                     this.cursor2 -= pageInfo[1];
                     --difficulty;
                  } else {
                     this.cursor2 = (pageCount - 1) * pageInfo[1];
                     difficulty = pageCount;
                  }

                  this.refreshKeyState();
               } else if (this.buyQuantity == 2) {
                  if (difficulty < pageCount) {
                     this.cursor2 += pageInfo[1];
                     ++difficulty;
                  } else {
                     this.cursor2 = 0;
                     difficulty = 1;
                  }

                  this.refreshKeyState();
               }
            }

            this.drawBottomBanners(g, -1, 17);
            break;
         case 12:
            this.drawSettingsScreen(g);
            switch(this.buyQuantity) {
            case 1:
               // Row 0 toggles sound with either value; row 1 changes the volume, and pushing
               // below 0 also switches sound off.
               if (this.cursorColumn == 0) {
                  GameStage.soundEnabled = !GameStage.soundEnabled;
               } else if (this.cursorColumn == 1) {
                  --this.barCount;
                  if (this.barCount < 0) {
                     this.barCount = 0;
                     GameStage.soundEnabled = false;
                  }
               }

               this.refreshKeyState();
               break;
            case 2:
               if (this.cursorColumn == 0) {
                  GameStage.soundEnabled = !GameStage.soundEnabled;
               } else if (this.cursorColumn == 1) {
                  ++this.barCount;
                  if (this.barCount > 10) {
                     this.barCount = 10;
                  }
               }

               this.refreshKeyState();
               break;
            case 4:
               // Rows are clamped to 0..1 without wrapping.
               --this.cursorColumn;
               if (this.cursorColumn < 0) {
                  this.cursorColumn = 0;
               }

               this.refreshKeyState();
               break;
            case 8:
               ++this.cursorColumn;
               if (this.cursorColumn > 1) {
                  this.cursorColumn = 1;
               }

               this.refreshKeyState();
               break;
            case 16:
               this.applySettings();
               this.refreshKeyState();
            }
            break;
         case 14:
            this.drawPanelFrame(g, 3951953, true);
            g.setColor(11337659);
            g.drawString("是否开启声音？", 120, 160, 33);
            this.drawBottomBanners(g, 0, 16);
            // One key is popped from the queue and recorded each frame; a match result of 0 or 1
            // turns sound on, starts a new game and starts tone 0.
            int key = KeyQueue.getInstance().pop();
            CheatCode.recordKey(key);
            switch(CheatCode.matchCheat()) {
            case 0:
               soundOn = true;
               this.startNewGame();
               GameStage.soundEnabled = true;
               GameStage.bgmPlayer.startTone(0, -1);
               this.refreshKeyState();
               break;
            case 1:
               soundOn = true;
               this.startNewGame();
               GameStage.soundEnabled = true;
               GameStage.bgmPlayer.startTone(0, -1);
               this.refreshKeyState();
            }

            switch(this.buyQuantity) {
            case 16:
               // Value 16 goes to startGame.
               this.startGame();
               this.refreshKeyState();
            }
            break;
         case 17:
            this.drawLaunchScreen(g);
            // This screen reads the current key from KeyQueue directly instead of buyQuantity.
            switch(KeyQueue.getInstance().getCurrentKey()) {
            case 16:
               this.launchAndExit();
            }
            break;
         case 20:
            this.drawBackground(g);
            this.drawMarquee(g);
            if (this.audioManager.dialog != null) {
               this.drawMenuFrame(g, 32, 56, 176, 208, 9, false);
            } else {
               this.drawMenuFrame(g, 32, 56, 176, 208, 9, true);
            }

            this.drawHeaderBar(g, 110, 0, 80, 0);
            // Saving shows a 15-step bar; tick is compared before it increments, so the toast
            // appears on the 16th frame, after which fadeTimer is set to 7 and tick is reset.
            if (this.saveStep == 1) {
               this.drawDialogBox(g, 52, 160 - lineHeight - 5, 136, (lineHeight << 1) + 10);
               g.setColor(14808063);
               g.drawString("保存中", 120, 160 - lineHeight - 2, 17);
               this.drawProgressBar(g, 160 + lineHeight - 9, 116, 240, this.tick, 15, 1179603);
               if (this.tick++ == 15) {
                  this.saveStep = 0;
                  this.showToastMessage("保存成功", 0, 16777215);
                  this.fadeTimer = 7;
                  this.tick = 0;
               }
            } else if (this.saveStep == 2) {
               this.drawTextPanel(g, this.unsavedWarning, 136, 135, 0, 11337659, true);
            }

            this.audioManager.paint(g, 2, 2, 100, 20);
            this.drawBoardIcons(g);
            this.drawBottomBanners(g, 0, 17);
            // A pending dialog takes over: it is drawn every frame and cleared once done, and no
            // input value is handled meanwhile.
            if (this.audioManager.dialog != null) {
               if (this.audioManager.dialog.isDone()) {
                  this.audioManager.dialog = null;
               }

               this.audioManager.drawDialog(g);
            } else {
               switch(this.buyQuantity) {
               case 1:
                  // Indices 1 to 6 form pairs (1,2), (3,4) and (5,6), with 0 standing alone; value
                  // 1 moves from an even index to its partner, and value 2 from an odd one.
                  if (this.saveStep == 0 && (this.focusIndex == 2 || this.focusIndex == 4 || this.focusIndex == 6)) {
                     --this.focusIndex;
                  }

                  this.refreshKeyState();
                  break;
               case 2:
                  if (this.saveStep == 0 && (this.focusIndex == 1 || this.focusIndex == 3 || this.focusIndex == 5)) {
                     ++this.focusIndex;
                  }

                  this.refreshKeyState();
                  break;
               case 4:
                  // Value 4 steps back a whole pair from 2..6 and otherwise by one, never below 0:
                  // 3 becomes 1, and 1 becomes 0.
                  if (this.saveStep == 0) {
                     if (this.focusIndex > 1 && this.focusIndex < 7) {
                        this.focusIndex -= 2;
                     } else {
                        --this.focusIndex;
                     }

                     if (this.focusIndex < 0) {
                        this.focusIndex = 0;
                     }
                  }

                  this.refreshKeyState();
                  break;
               case 8:
                  // Value 8 steps forward a pair from 1..6 and otherwise by one; past index 4 an
                  // odd result becomes maxCount-2 and an even one is clamped to maxCount-1, so 5
                  // stays 5 and 6 stays 6.
                  if (this.saveStep == 0) {
                     if (this.focusIndex > 0 && this.focusIndex < 7) {
                        this.focusIndex += 2;
                     } else {
                        ++this.focusIndex;
                     }

                     if (this.focusIndex > 4) {
                        if (this.focusIndex % 2 == 0) {
                           if (this.focusIndex > maxCount - 1) {
                              this.focusIndex = maxCount - 1;
                           }
                        } else {
                           this.focusIndex = maxCount - 2;
                        }
                     }
                  }

                  this.refreshKeyState();
                  break;
               case 16:
                  this.updateScene();
                  this.refreshKeyState();
                  break;
               case 32768:
                  // The dispatcher may not exist yet if no stage was loaded, so it is created here
                  // before loading the centre script.
                  if (this.soundPlayer == null) {
                     this.soundPlayer = new CommandDispatcher(this.audioManager, this);
                  }

                  this.soundPlayer.loadCenterScript();
                  this.refreshKeyState();
               }
            }
            break;
         case 21:
            this.drawMapScreen(g);
            switch(this.buyQuantity) {
            case 1:
               // Chapter selection only follows fixed links between the five chapters, and only
               // into a chapter whose unlockedFlags entry is 1; each move resets the cursor and
               // starts a scroll of its mapNames entry.
               if (this.mapMode == 0) {
                  if (this.chapterIndex == 2 && CommandDispatcher.unlockedFlags[0] == 1) {
                     this.resetCursor();
                     this.chapterIndex = 0;
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  } else if (this.chapterIndex == 3 && CommandDispatcher.unlockedFlags[1] == 1) {
                     this.chapterIndex = 1;
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                     this.resetCursor();
                  } else if (this.chapterIndex == 4 && CommandDispatcher.unlockedFlags[3] == 1) {
                     this.chapterIndex = 3;
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                     this.resetCursor();
                  }
               }

               this.refreshKeyState();
               break;
            case 2:
               if (this.mapMode == 0) {
                  if (this.chapterIndex == 0 && CommandDispatcher.unlockedFlags[2] == 1) {
                     this.chapterIndex = 2;
                     this.resetCursor();
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  } else if (this.chapterIndex == 1 && CommandDispatcher.unlockedFlags[3] == 1) {
                     this.chapterIndex = 3;
                     this.resetCursor();
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  } else if ((this.chapterIndex == 2 || this.chapterIndex == 3) && CommandDispatcher.unlockedFlags[4] == 1) {
                     this.chapterIndex = 4;
                     this.resetCursor();
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  }
               }

               this.refreshKeyState();
               break;
            case 4:
               if (this.mapMode == 0) {
                  if (this.chapterIndex == 0 && CommandDispatcher.unlockedFlags[1] == 1) {
                     this.chapterIndex = 1;
                     this.resetCursor();
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  } else if (this.chapterIndex == 2 && CommandDispatcher.unlockedFlags[3] == 1) {
                     this.chapterIndex = 3;
                     this.resetCursor();
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  }
               } else if (this.mapMode == 1) {
                  // In mapMode 1, itemIndex is the position in the list and counter the visible
                  // row; when counter reaches the top, lineCounter moves the window instead.
                  --this.itemIndex;
                  --this.counter;
                  if (this.counter < 0) {
                     this.counter = 0;
                     if (this.itemIndex >= 0) {
                        this.lineCounter--;
                     }
                  }

                  if (this.itemIndex < 0) {
                     this.itemIndex = 0;
                     this.lineCounter = 0;
                  }
               } else if (this.mapMode == 2 && this.listLength > this.columnCount) {
                  // In mapMode 2, listScroll stays within columnCount-listLength..0, e.g. -3..0
                  // for 9 entries and 6 visible rows.
                  ++this.listScroll;
                  if (this.listScroll > 0) {
                     this.listScroll = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.mapMode == 0) {
                  if (this.chapterIndex == 1 && CommandDispatcher.unlockedFlags[0] == 1) {
                     this.chapterIndex = 0;
                     this.resetCursor();
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  } else if (this.chapterIndex == 3 && CommandDispatcher.unlockedFlags[2] == 1) {
                     this.chapterIndex = 2;
                     this.resetCursor();
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  }
               } else if (this.mapMode == 1) {
                  ++this.itemIndex;
                  ++this.counter;
                  // Going down, counter is held at columnCount-1 and lineCounter advances while
                  // items remain; both indices are then clamped to the chapter's gridLayout
                  // length.
                  if (this.counter > this.columnCount - 1) {
                     this.counter = this.columnCount - 1;
                     if (this.itemIndex < CommandDispatcher.gridLayout[this.chapterIndex].length) {
                        this.lineCounter++;
                     }
                  }

                  if (this.counter >= CommandDispatcher.gridLayout[this.chapterIndex].length) {
                     this.counter = CommandDispatcher.gridLayout[this.chapterIndex].length - 1;
                  }

                  if (this.itemIndex >= CommandDispatcher.gridLayout[this.chapterIndex].length) {
                     this.itemIndex = CommandDispatcher.gridLayout[this.chapterIndex].length - 1;
                  }
               } else if (this.mapMode == 2 && this.listLength > this.columnCount) {
                  --this.listScroll;
                  if (this.listLength + this.listScroll < this.columnCount) {
                     this.listScroll = this.columnCount - this.listLength;
                  }
               }

               this.refreshKeyState();
               break;
            case 16:
               this.advanceStage();
               this.refreshKeyState();
               break;
            case 32768:
               // Value 32768 saves the current sub-mode and switches the map to mode 4.
               this.previousMode = this.mapMode;
               this.mapMode = 4;
               this.refreshKeyState();
            }
            break;
         case 22:
            // Detail view for the current stage; values 4 and 8 scroll its list with the same
            // bounds as the map list.
            this.drawBevelBox(g, 32, 56, 176, 208);
            this.drawItemDetail(g, GameStage.stageIndex);
            switch(this.buyQuantity) {
            case 4:
               if (this.listLength > this.columnCount) {
                  ++this.listScroll;
                  if (this.listScroll > 0) {
                     this.listScroll = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.listLength > this.columnCount) {
                  --this.listScroll;
                  if (this.listLength + this.listScroll < this.columnCount) {
                     this.listScroll = this.columnCount - this.listLength;
                  }
               }

               this.refreshKeyState();
            }
            break;
         case 24:
            // Records sit in two columns of five: values 1 and 2 step by one within 0..maxItems-1,
            // values 4 and 8 jump five between columns, and every move resets listScroll.
            this.drawRecordScreen(g);
            switch(this.buyQuantity) {
            case 1:
               if (this.recordMode == 0) {
                  --this.recordCursor;
                  this.listScroll = 0;
                  if (this.recordCursor < 0) {
                     this.recordCursor = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 2:
               if (this.recordMode == 0) {
                  ++this.recordCursor;
                  this.listScroll = 0;
                  if (this.recordCursor > maxItems - 1) {
                     this.recordCursor = maxItems - 1;
                  }
               }

               this.refreshKeyState();
               break;
            case 4:
               if (this.recordMode == 0 && this.recordCursor >= 5) {
                  this.listScroll = 0;
                  this.recordCursor -= 5;
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.recordMode == 0 && this.recordCursor < 5) {
                  this.listScroll = 0;
                  this.recordCursor += 5;
               }

               this.refreshKeyState();
               break;
            case 32768:
               this.recordMode = 1;
               this.refreshKeyState();
            }
            break;
         case 26:
            // fadeTimer selects the shop sub-mode; in sub-mode 0, attackPower is a grid index with
            // 9 entries per row, bounded by Player2.initialPower.
            this.drawShopScreen(g);
            switch(this.buyQuantity) {
            case 1:
               if (this.fadeTimer == 0) {
                  --this.attackPower;
                  if (this.attackPower < 0) {
                     this.attackPower = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 2:
               if (this.fadeTimer == 0) {
                  ++this.attackPower;
                  if (this.attackPower > Player2.initialPower - 1) {
                     this.attackPower = Player2.initialPower - 1;
                  }
               }

               this.refreshKeyState();
               break;
            case 4:
               if (this.fadeTimer == 0) {
                  // Row jumps only happen when a full row fits: with initialPower 20, index 10 can
                  // move down to 19 but index 11 cannot.
                  if (this.attackPower >= 9) {
                     this.attackPower -= 9;
                  }
               } else if (this.fadeTimer == 1) {
                  // Sub-modes 1, 4 and 7 use actionType as a choice, limited to 0..1, to the size
                  // of equipSlots, and to 0..3 respectively.
                  --this.actionType;
                  if (this.actionType < 0) {
                     this.actionType = 0;
                  }
               } else if (this.fadeTimer == 4) {
                  --this.actionType;
                  if (this.actionType < 0) {
                     this.actionType = 0;
                  }
               } else if (this.fadeTimer == 7) {
                  --this.actionType;
                  if (this.actionType < 0) {
                     this.actionType = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.fadeTimer == 0) {
                  if (this.attackPower <= Player2.initialPower - 10) {
                     this.attackPower += 9;
                  }
               } else if (this.fadeTimer == 1) {
                  ++this.actionType;
                  if (this.actionType > 1) {
                     this.actionType = 1;
                  }
               } else if (this.fadeTimer == 4) {
                  this.actionType++;
                  if (this.actionType > Player2.equipSlots.items.size() - 1) {
                     this.actionType = Player2.equipSlots.items.size() - 1;
                  }
               } else if (this.fadeTimer == 7) {
                  ++this.actionType;
                  if (this.actionType > 3) {
                     this.actionType = 3;
                  }
               }

               this.refreshKeyState();
               break;
            case 16:
               this.advanceStage2();
               this.refreshKeyState();
               break;
            case 1024:
               // Value 1024 goes from sub-mode 7 back to 0; value 4096 enters 7 from 0 with
               // attackPower reset.
               if (this.fadeTimer == 7) {
                  this.actionType = 0;
                  this.fadeTimer = 0;
               }

               this.refreshKeyState();
               break;
            case 4096:
               if (this.fadeTimer == 0) {
                  this.attackPower = 0;
                  this.fadeTimer = 7;
               }

               this.refreshKeyState();
               break;
            case 32768:
               // Value 32768 saves the sub-mode and switches to 10.
               this.previousMode = this.fadeTimer;
               this.fadeTimer = 10;
               this.refreshKeyState();
            }
            break;
         case 27:
            // itemCursor walks hintTexts in rows of 9; value 8 only jumps while a full row remains
            // below.
            this.drawEquipScreen(g);
            switch(this.buyQuantity) {
            case 1:
               if (this.confirmMode == 0 && this.itemCursor > 0) {
                  this.listScroll = 0;
                  --this.itemCursor;
               }

               this.refreshKeyState();
               break;
            case 2:
               if (this.confirmMode == 0 && this.itemCursor < CommandDispatcher.hintTexts.length - 1) {
                  this.listScroll = 0;
                  ++this.itemCursor;
               }

               this.refreshKeyState();
               break;
            case 4:
               if (this.confirmMode == 0) {
                  if (this.itemCursor >= 9) {
                     this.listScroll = 0;
                     this.itemCursor -= 9;
                  }
               } else if (this.confirmMode == 1) {
                  --this.actionType;
                  if (this.actionType < 0) {
                     this.actionType = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.confirmMode == 0) {
                  if (this.itemCursor <= CommandDispatcher.hintTexts.length - 10) {
                     this.listScroll = 0;
                     this.itemCursor += 9;
                  }
               } else if (this.confirmMode == 1) {
                  // In confirmMode 1, the second choice can be reached only when the index is
                  // under 22 and its slotStates entry is below 4, or when that entry is 0.
                  if (this.itemCursor < 22 && CommandDispatcher.slotStates[this.itemCursor] < 4) {
                     ++this.actionType;
                     if (this.actionType > 1) {
                        this.actionType = 1;
                     }
                  } else if (CommandDispatcher.slotStates[this.itemCursor] == 0) {
                     ++this.actionType;
                     if (this.actionType > 1) {
                        this.actionType = 1;
                     }
                  }
               }

               this.refreshKeyState();
               break;
            case 16:
               this.handleEquipSelect();
               this.refreshKeyState();
               break;
            case 32768:
               this.previousMode = this.confirmMode;
               this.confirmMode = 7;
               this.refreshKeyState();
            }
            break;
         case 28:
            // equipSub picks one of three lists, sized by Player2.initialPower, Player2.maxPower
            // and CommandDispatcher.sprites.length; 1024 and 4096 switch lists and restart at
            // entry 0.
            this.drawTradeScreen(g);
            switch(this.buyQuantity) {
            case 1:
               if (this.equipMode == 0) {
                  --this.counter2;
                  if (this.counter2 < 0) {
                     this.counter2 = 0;
                  }

                  this.listScroll = 0;
               } else if (this.equipMode == 5 || this.equipMode == 1 || this.equipMode == 3) {
                  // Quantity modes 1, 3 and 5 keep maxSlots at 1 or more.
                  --this.maxSlots;
                  if (this.maxSlots < 1) {
                     this.maxSlots = 1;
                  }
               }

               this.refreshKeyState();
               break;
            case 2:
               if (this.equipMode == 0) {
                  if (this.equipSub == 0) {
                     ++this.counter2;
                     if (this.counter2 > Player2.initialPower - 1) {
                        this.counter2 = Player2.initialPower - 1;
                     }

                     this.listScroll = 0;
                  } else if (this.equipSub == 1) {
                     ++this.counter2;
                     if (this.counter2 > Player2.maxPower - 1) {
                        this.counter2 = Player2.maxPower - 1;
                     }

                     this.listScroll = 0;
                  } else if (this.equipSub == 2) {
                     ++this.counter2;
                     if (this.counter2 > CommandDispatcher.sprites.length - 1) {
                        this.counter2 = CommandDispatcher.sprites.length - 1;
                     }

                     this.listScroll = 0;
                  }
               } else if (this.equipMode == 1) {
                  ++this.maxSlots;
                  // The upper quantity comes from the count held in itemSlots or weaponSlots, or
                  // in mode 5 from score divided by the entry's total: score 250 and total 60
                  // allow 4, and a result of 0 is raised to 1.
                  if (this.maxSlots > Player2.itemSlots.valueAt(1, this.counter2)) {
                     this.maxSlots = Player2.itemSlots.valueAt(1, this.counter2);
                  }
               } else if (this.equipMode == 3) {
                  ++this.maxSlots;
                  if (this.maxSlots > Player2.weaponSlots.valueAt(1, this.counter2)) {
                     this.maxSlots = Player2.weaponSlots.valueAt(1, this.counter2);
                  }
               } else if (this.equipMode == 5) {
                  ++this.maxSlots;
                  if (this.maxSlots > Player2.getScore() / CommandDispatcher.sprites[this.counter2].total) {
                     this.maxSlots = Player2.getScore() / CommandDispatcher.sprites[this.counter2].total;
                     if (this.maxSlots < 1) {
                        this.maxSlots = 1;
                     }
                  }
               }

               this.refreshKeyState();
               break;
            case 4:
               if (this.equipMode == 0) {
                  if (this.counter2 >= 9) {
                     this.counter2 -= 9;
                  }

                  this.listScroll = 0;
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.equipMode == 0) {
                  if (this.equipSub == 0) {
                     // Jumping by 9 only happens when the target stays inside the current list.
                     if (this.counter2 < Player2.initialPower - 9) {
                        this.counter2 += 9;
                        this.listScroll = 0;
                     }
                  } else if (this.equipSub == 1) {
                     if (this.counter2 < Player2.maxPower - 9) {
                        this.counter2 += 9;
                        this.listScroll = 0;
                     }
                  } else if (this.equipSub == 2 && this.counter2 < CommandDispatcher.sprites.length - 9) {
                     this.counter2 += 9;
                     this.listScroll = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 16:
               this.handleTradeSelect();
               this.refreshKeyState();
               break;
            case 1024:
               if (this.equipMode == 0 && this.equipSub > 0) {
                  this.counter2 = 0;
                  --this.equipSub;
                  this.listScroll = 0;
               }

               this.refreshKeyState();
               break;
            case 4096:
               if (this.equipMode == 0 && this.equipSub < 2) {
                  this.counter2 = 0;
                  ++this.equipSub;
                  this.listScroll = 0;
               }

               this.refreshKeyState();
               break;
            case 32768:
               this.previousMode = this.equipMode;
               this.equipMode = 7;
               this.refreshKeyState();
            }
            break;
         case 29:
            // missionIndex picks the reward sub-view: 0 walks the mapOffsetX reward rows, 1 is a
            // three-way actionType choice, 2 is the weaponSlots grid in rows of 5.
            this.drawRewardScreen(g);
            switch(this.buyQuantity) {
            case 1:
               if (this.missionIndex == 0) {
                  --this.cursor;
                  if (this.cursor < 0) {
                     this.cursor = 0;
                  }
               } else if (this.missionIndex != 1 && this.missionIndex == 2) {
                  --this.gridCursor;
                  if (this.gridCursor < 0) {
                     this.gridCursor = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 2:
               if (this.missionIndex == 0) {
                  // With no reward rows the cursor does not move.
                  if (this.mapOffsetX > 0) {
                     ++this.cursor;
                     if (this.cursor > this.mapOffsetX - 1) {
                        this.cursor = this.mapOffsetX - 1;
                     }
                  }
               } else if (this.missionIndex != 1 && this.missionIndex == 2) {
                  ++this.gridCursor;
                  // An empty weaponSlots list would give -1, so gridCursor is raised back to 0.
                  if (this.gridCursor > Player2.weaponSlots.items.size() - 1) {
                     this.gridCursor = Player2.weaponSlots.items.size() - 1;
                     if (this.gridCursor < 0) {
                        this.gridCursor = 0;
                     }
                  }
               }

               this.refreshKeyState();
               break;
            case 4:
               if (this.missionIndex != 0) {
                  if (this.missionIndex == 1) {
                     --this.actionType;
                     if (this.actionType < 0) {
                        this.actionType = 0;
                     }
                  } else if (this.missionIndex == 2 && this.gridCursor >= 5) {
                     // Grid jumps of 5 only happen when the target row exists.
                     this.gridCursor -= 5;
                  }
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.missionIndex != 0) {
                  if (this.missionIndex == 1) {
                     ++this.actionType;
                     if (this.actionType > 2) {
                        this.actionType = 2;
                     }
                  } else if (this.missionIndex == 2 && this.gridCursor <= Player2.weaponSlots.items.size() - 6) {
                     this.gridCursor += 5;
                  }
               }

               this.refreshKeyState();
               break;
            case 16:
               this.handleAction();
               this.refreshKeyState();
            }
            break;
         case 30:
            if (this.exp == 0) {
               // The first drawWrappedText call draws nothing and only counts lines, sizing the
               // box to lines * lineHeight + 10 before the real draw.
               this.drawBevelBox(g, 42, 135, 156, this.drawWrappedText(g, "开始新游戏将删除现有存档，是否继续？", 136, 0, 0, 0, 0, 0, 0, false) * lineHeight + 10);
               this.drawWrappedText(g, "开始新游戏将删除现有存档，是否继续？", 136, 120, 140, lineHeight, 17, 11337659, 11337659, true);
               this.drawBottomBanners(g, 0, 16);
            } else if (this.exp == 1) {
               GraphicsUtil.fillRect(g, 0, 0, 240, 320, 0);
               g.setColor(14378097);
               g.drawString(this.loadingText, 120, 245, 17);
               this.drawLoadingBar(g, 280, 240, 240, this.tick, 6, 14378097);
               // Loading a save: tick 0 reads record 1 into Player2, tick 1 loads battle
               // animations, ticks 2 to 5 only fill the bar, and then the scene starts with
               // confirmFlag cleared.
               if (this.tick == 0) {
                  Player2.loadState(CommandDispatcher.shootEffect.readRecord(1));
                  ++this.tick;
               } else if (this.tick == 1) {
                  GameStage.loadBattleAnims();
                  ++this.tick;
               } else if (this.tick > 5) {
                  this.tick = 0;
                  this.confirmFlag = false;
                  this.startScene(true);
               } else {
                  ++this.tick;
               }
            } else if (this.exp == 2) {
               g.drawImage(GameStage.menuBackground, 0, 0, 0);
               this.drawPanelFrame(g, 3951953, false);
               this.drawTextPanel(g, "无存档", 136, 135, 0, 11337659, false);
               this.drawBottomBanners(g, -1, 17);
            }

            // Value 16 goes to confirmNewGame in every exp sub-state.
            if (this.buyQuantity == 16) {
               this.confirmNewGame();
               this.refreshKeyState();
            }
            break;
         case 31:
            GraphicsUtil.fillRect(g, 0, 0, 240, 320, 0);
            g.setColor(14378097);
            g.drawString(this.loadingText, 120, 245, 17);
            this.drawLoadingBar(g, 280, 240, 240, this.tick, 6, 14378097);
            // Leaving a stage: step 1 releases it, step 2 loads battle animations, step 3 writes
            // record 1 only when fromPause is set, and after step 5 the scene restarts.
            ++this.tick;
            if (this.tick == 1) {
               this.audioManager.release();
            } else if (this.tick == 2) {
               GameStage.loadBattleAnims();
            } else if (this.tick == 3 && this.fromPause) {
               CommandDispatcher.shootEffect.writeRecord(Player2.saveState(), 1);
            } else if (this.tick > 5) {
               this.tick = 0;
               this.startScene(true);
            }
            break;
         case 32:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            this.drawBevelBox(g, 52, 106, 136, 108);
            this.drawTextPanel(g, "获得勋章", 136, 111, 0, 11337659, false);
            // The medal's text and sprite frame both come from medalIndex.
            this.drawTextPanel(g, CommandDispatcher.dialogTable[this.medalIndex][0], 136, 136, 0, 11337659, false);
            GameStage.badgeSprites.drawFrame(g, 120 - GameStage.badgeSprites.getRegionW(this.medalIndex) / 2, 166, this.medalIndex, 0);
            switch(this.buyQuantity) {
            case 16:
               // Confirming medal 8 can chain straight into medal 9 when all flags are set,
               // staying on this screen; otherwise control returns to returnScreen.
               if (this.medalIndex == 8) {
                  if (CommandDispatcher.areAllFlagsSet() && Player2.unlockFlags[9] != 1) {
                     Player2.unlockFlags[9] = 1;
                     this.medalIndex = 9;
                     this.missionIndex = 0;
                  } else {
                     this.screenState = this.returnScreen;
                  }
               } else {
                  this.screenState = this.returnScreen;
               }

               this.refreshKeyState();
            }
            break;
         case 33:
            this.drawBevelBox(g, 42, 66, 156, 188);
            // The clip keeps the scrolling text inside the box.
            g.setClip(0, 76, 240, 178 - lineHeight);
            int lineCount = this.drawText(g, this.message, 120, 81 + this.bonus, 146, 11337659, 11337659, 17);
            // long texts scroll upwards and restart from below when done
            if (lineCount > 5 && (this.scrollTick++ >= this.inventoryPage || this.scrollTick <= 0)) {
               if (this.inventoryPage > 0 && this.scrollTick < lineHeight * lineCount / 2 + this.inventoryPage || this.inventoryPage == 0 && this.scrollTick < lineHeight * (lineCount + 5) / 2) {
                  this.bonus -= 2;
               } else {
                  this.scrollTick = 0;
                  this.bonus = 0;
                  this.bonus = lineHeight * 5;
                  this.inventoryPage = 0;
               }
            }

            g.setClip(0, 0, 240, 320);
            if (GameCanvas.getInstance().paintCount % 6 < 3) {
               g.setColor(6850696);
               g.drawString("点击0键跳过", 120, 264 - lineHeight - 10, 17);
            }

            // Value 512 returns to returnScreen.
            if (this.buyQuantity == 512) {
               this.screenState = this.returnScreen;
               this.refreshKeyState();
            }
            break;
         case 34:
            GraphicsUtil.fillRect(g, 0, 0, 240, 320, 0);
            g.setColor(14808063);
            g.drawString("暂停中", 120, 160, 33);
            g.drawString("返回", 237, 317, 40);
            break;
         case 35:
            g.setColor(255);
            // Same measure-then-draw pattern; this screen handles no input value here.
            this.drawBevelBox(g, 42, 135, 156, this.drawWrappedText(g, "是否退出游戏？", 136, 0, 0, 0, 0, 0, 0, false) * lineHeight + 10);
            this.drawWrappedText(g, "是否退出游戏？", 136, 120, 140, lineHeight, 17, 11337659, 11337659, true);
            this.drawBottomBanners(g, 0, 17);
            break;
         case 36:
            g.setClip(0, 0, 240, 320);
            g.setColor(255);
            this.drawBevelBox(g, 42, 135, 156, this.drawWrappedText(g, "是否进入更多游戏？", 136, 0, 0, 0, 0, 0, 0, false) * lineHeight + 10);
            this.drawWrappedText(g, "是否进入更多游戏？", 136, 120, 140, lineHeight, 17, 11337659, 11337659, true);
            this.drawBottomBanners(g, 0, 17);
            switch(this.buyQuantity) {
            case 16:
               // Value 16 calls openHomePage.
               this.openHomePage();
            }
            break;
         default:
            break;
         }
      } catch (Exception e) {
         // Any exception while painting is drawn as text on a bar near the top and printed, so the
         // frame still completes and drawOverlay still runs.
         g.setClip(0, 0, 240, 320);
         g.setColor(65535);
         g.fillRect(0, 20, 240, 30);
         g.setClip(0, 0, 240, 320);
         g.setColor(16711680);
         g.drawString(e.toString(), 0, 20, 20);
         e.printStackTrace();
      }

      this.drawOverlay(g);
   }
}
