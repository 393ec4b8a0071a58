/*
 * Runs the menus, dialogs and loading phases around a stage. The value in state picks which screen
 * is active, and pageIndex holds the state to go back to when a help or settings screen closes.
 * Each update method reads keyCode, moves a cursor by wrapping or clamping it, and calls
 * flushEvent so one press acts only once. Loading runs as frame counters kept in animFrame2:
 * drawLoadingScreen creates gameCore and activeQuest once, and startNewGame or startLevel move to
 * the progress screen, which loads the level on its second frame and polls until gameCore reports
 * it is done. Some draw methods also handle input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

   public class GameScreen implements Screen {
      /**
       * Current screen number. Values set here include 3 (task menu), 4 (level progress), 5, 10
       * (paged text), 12 (settings) and 30 (load dialog).
       */
      private int state;
      /**
       * Cursor on the main menu, wrapping over 0..mainMenuCount-1 (0..6).
       */
      private int menuIndex = 0;
      private static int mainMenuCount = 7;
      private int focusIndex = 0;
      private static int menuItemCount = 7;
      /**
       * Read by drawProgressScreen: 19 makes it load level 100, and any other value comes from
       * GameActionHandler.mapGrid[0][2] in startLevel. Passed to gameCore.isDone as well.
       */
      private static int isLevelFailed;
      private String[] confirmMessages = new String[]{"确定终止任务？", "确定回主菜单？", "确定退出游戏？"};
      private String loadingText = "载入中……";
      private String failMessage = "游戏失败！！";
      private String[] rewardLabels = new String[]{"奖励：", "金钱：", "物品："};
      private String[] soundOptions = new String[]{"声音", "开", "关", "音量", "重置游戏"};
      private String[] materialLabels = new String[]{"原料：", "", "", "素材名字"};
      private String[] inspectOptions = new String[]{"查看"};
      private String[] craftOptions = new String[]{"查看", "制造"};
      private String[] actionLabels = new String[]{"放入", "替换", "查看"};
      private String[] upgradeLabels = new String[]{"撞击不减速", "旋刃时间延长", "加速消耗减半", "耐久自动恢复"};
      private int animFrame = 0;
      /**
       * Screen that a help or settings screen returns to, captured from state on entry. Also
       * selects the background (2) and the music track (20).
       */
      private int pageIndex;
      /**
       * Filled by ResourceReader.readLabel. Read here as [0] total line count and [1] lines per
       * page, with [1]..[4] passed on to drawWrappedLines.
       */
      private static int[] pageInfo = new int[5];
      private int helpIndex = 0;
      private String currentTitle;
      /**
       * Index of the first line shown on the current text page: always a multiple of pageInfo[1].
       */
      private int listCount;
      public static int currentPage = 1;
      public static boolean audioReady;
      /**
       * Which choice the sound prompt received: 0 or 1.
       */
      private int optionIndex;
      /**
       * Row selected on the settings screen: 0 is the sound toggle and 1 is the volume bar,
       * clamped to that range.
       */
      private int cursorX;
      /**
       * Volume level from 0 to 10, drawn as that many blocks and applied as level*10.
       */
      private int maxVisibleRows = 6;
      private int savedMenuIndexBackup = 6;
      private boolean savedSoundFlag;
      /**
       * 0 shows the task list. Values 1 to 3 show confirmMessages[confirmChoice-1] with a yes/no
       * choice.
       */
      private int confirmChoice;
      /**
       * Cursor nudge counter for the confirmation prompt, cycling the sprite offset 0,1,2,0.
       */
      public int blinkTick = 0;
      private int limit;
      private int stopFlag;
      private int subState;
      /**
       * Per-frame step counter shared by the loading, progress and save-loading screens. Each
       * resets it when it finishes.
       */
      private int animFrame2;
      /**
       * Font metrics set by measureFonts once loading ends. The dialog layouts here multiply row
       * counts by lineHeight.
       */
      public static int lineHeight;
      public static int charWidth;
      public String label;
      /**
       * Mode of the state-30 screen: 0 is the overwrite confirmation, 1 loads the saved game, 2
       * shows the no-save message.
       */
      private int dialogState;
      private int dialogChoice;
      private int listScroll;
      private boolean active;
      private int cursorOffset;
      private int buyCount;
      private int retryCount;
      private int hoverIndex;
      /**
       * Confirmation row: 0 performs the action, 1 cancels. Movement is clamped to that range.
       */
      private int subCursor;
      private int scrollOffset;
      private int dialogTimer;
      private int keyState;
      private int cursorIndex;
      // pressed key: 1 left, 2 right, 4 up, 8 down, 16 fire
      private int keyCode;
      /**
       * Created once by drawLoadingScreen and reset for each new game. Renders the stage behind
       * the task menu.
       */
      private StageScene gameCore;
      /**
       * Rebuilt around gameCore whenever a game starts. Loads the level on the progress screen.
       */
      private GameActionHandler activeQuest;

      /**
       * Draws a stepped banner of width i3 at (i1, i2). Bands of colours i4 to i7 start one pixel
       * further right on each row, which gives a slanted left edge. Sprite 3 sits at the right
       * end, followed by a dark outline and a light outline offset by one pixel.
       */
      private void drawButton(Graphics graphics, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
         graphics.setColor(i4);
         graphics.fillRect(i1 + 1, i2 + 4, i3 + 40, 5);
         graphics.drawLine(i1 + 1, i2 + 9, i1 + i3 + 40, i2 + 9);
         graphics.setColor(i5);
         graphics.drawLine(i1 + 2, i2 + 10, i1 + i3 + 40, i2 + 10);
         graphics.drawLine(i1 + 3, i2 + 11, i1 + i3 + 40, i2 + 11);
         graphics.drawLine(i1 + 4, i2 + 12, i1 + i3 + 40, i2 + 12);
         graphics.setColor(i6);
         graphics.drawLine(i1 + 5, i2 + 13, i1 + i3 + 42, i2 + 13);
         graphics.drawLine(i1 + 6, i2 + 14, i1 + i3 + 42, i2 + 14);
         graphics.drawLine(i1 + 7, i2 + 15, i1 + i3 + 42, i2 + 15);
         graphics.setColor(i7);
         graphics.drawLine(i1 + 8, i2 + 16, i1 + i3 + 47, i2 + 16);
         graphics.drawLine(i1 + 9, i2 + 17, i1 + i3 + 47, i2 + 17);
         graphics.drawLine(i1 + 10, i2 + 18, i1 + i3 + 47, i2 + 18);
         graphics.drawLine(i1 + 11, i2 + 19, i1 + i3 + 47, i2 + 19);
         graphics.drawLine(i1 + 12, i2 + 20, i1 + i3 + 47, i2 + 20);
         graphics.drawLine(i1 + 13, i2 + 21, i1 + i3 + 47, i2 + 21);
         StageScene.Sprites.draw(graphics, i1 + i3 + StageScene.Sprites.getWidth(3), i2 + StageScene.Sprites.getHeight(3), -1073741821, 0);
         graphics.setColor(0);
         graphics.drawLine(i1 + 1, i2 + 3, i1 + i3, i2 + 3);
         graphics.drawLine(i1, i2 + 3, i1, i2 + 8);
         graphics.drawLine(i1 + 1, i2 + 9, i1 + 13, i2 + 21);
         graphics.drawLine(i1 + 14, i2 + 22, i1 + i3 + 48, i2 + 22);
         graphics.setColor(16772258);
         graphics.drawLine(i1 + i3, i2 - 1, i1 + i3 + StageScene.Sprites.getWidth(3) - 2, i2 - 1);
         graphics.drawLine(i1 + i3, i2, i1 + i3, i2);
         graphics.drawLine(i1 + i3 + StageScene.Sprites.getWidth(3) - 1, i2, i1 + i3 + StageScene.Sprites.getWidth(3) - 1, i2);
         graphics.drawLine(i1, i2 + 2, i1 + i3, i2 + 2);
         graphics.drawLine(i1 + i3 - 1 + StageScene.Sprites.getWidth(3), i2 + 1, i1 + i3 - 1 + StageScene.Sprites.getWidth(3), i2 + StageScene.Sprites.getHeight(3) - 4);
         graphics.drawLine(i1 - 1, i2 + 3, i1 - 1, i2 + 8);
         graphics.drawLine(i1, i2 + 9, i1 + 13, i2 + 22);
         graphics.drawLine(i1 + 14, i2 + 23, i1 + i3 + 49, i2 + 23);
         graphics.drawLine(i1 + i3 + 49, i2 + 22, i1 + i3 + 62, i2 + 22);
         graphics.drawLine(i1 + i3 + 63, i2 + 21, i1 + i3 + 63, i2 + 21);
         graphics.drawLine(i1 + i3 + 64, i2 + 20, i1 + i3 + 66, i2 + 20);
      }

      private void updateMainMenu() {
         // Until animFrame reaches 22, keys are flushed so presses made during the intro do not
         // act later.
         if (animFrame < 22) {
            flushEvent();
         } else {
            switch (keyCode) {
               case 4:
                  // Up from item 0 wraps to item 6, and down from 6 wraps to 0.
                  --menuIndex;
                  if (menuIndex < 0) {
                     menuIndex = mainMenuCount - 1;
                  }

                  flushEvent();
                  break;
               case 8:
                  ++menuIndex;
                  if (menuIndex > mainMenuCount - 1) {
                     menuIndex = 0;
                  }

                  flushEvent();
                  break;
               case 16:
                  activateMainItem();
                  flushEvent();
            }
         }

      }

      private void activateMainItem() {
         switch (menuIndex) {
            case 0:
               active = false;
               // When slot 1 is reported available, an existing save would be overwritten, so the
               // confirmation dialog opens first. Otherwise a fresh game starts directly with
               // isLevelFailed set to 19, which later loads level 100.
               if (GameActionHandler.shootSound.isAvailable(1)) {
                  setLoadState(0);
                  dialogChoice = 0;
               } else {
                  Fighter.resetState();
                  StageScene.checkLevel(31);
                  isLevelFailed = 19;
                  startNewGame();
                  // The menu background is dropped once a game starts.
                  StageScene.menuBackground = null;
               }

               flushEvent();
               break;
            case 1:
               active = false;
               setLoadState(1);
               flushEvent();
               break;
            case 2:
               enterAchievementScreen();
               break;
            case 3:
               enterVolumeMenu(state);
               flushEvent();
               break;
            case 4:
               // Help and about texts fill pageInfo while reading, and the current state is kept
               // as the return target.
               currentTitle = ResourceReader.readLabel("/res/string/help.xff", -1, pageInfo);
               enterMode(state);
               helpIndex = 0;
               flushEvent();
               break;
            case 5:
               currentTitle = ResourceReader.readLabel("/res/string/about.xff", -1, pageInfo);
               enterMode(state);
               helpIndex = 1;
               flushEvent();
               break;
            case 6:
               enterStateWithReturn(state);
               flushEvent();
         }

      }

      private void enterMode(int pageIndex) {
         // State 10 is the paged text screen. Every entry starts on page 1 at line offset 0.
         state = 10;
         this.pageIndex = pageIndex;
         currentPage = 1;
         listCount = 0;
      }

      private void drawPagedText(Graphics graphics) {
         drawBackground(graphics);
         if (pageIndex == 2) {
            graphics.drawImage(StageScene.menuBackground, 0, 0, 0);
            drawFullPanel(graphics, 3951953, false);
         } else {
            drawFullPanel(graphics, 3951953, true);
         }

         // Page count rounds up: for example, 25 lines at 10 per page gives (24/10)+1 = 3.
         int pages = (pageInfo[0] - 1) / pageInfo[1] + 1;
         graphics.setColor(16561812);
         GraphicsUtil.drawWrappedLines(graphics, currentTitle, listCount, pageInfo[1], pageInfo[2], pageInfo[3], pageInfo[4], 20);
         if (pages > 1) {
            GraphicsUtil.drawOutlinedText(graphics, currentPage + "/" + pages, 160, 209, 17, 16773566, 16724655);
            // Left and right flip pages and wrap around: on page 1 of 3, left jumps to offset
            // 2*pageInfo[1] and page 3.
            if (keyCode == 1) {
               if (currentPage > 1) {
                  listCount -= pageInfo[1];
                  --currentPage;
               } else {
                  listCount = (pages - 1) * pageInfo[1];
                  currentPage = pages;
               }

               flushEvent();
            } else if (keyCode == 2) {
               if (currentPage < pages) {
                  listCount += pageInfo[1];
                  ++currentPage;
               } else {
                  listCount = 0;
                  currentPage = 1;
               }

               flushEvent();
            }
         }

         drawSideGauges(graphics, -1, 17);
      }

      private void resumeGame() {
         resetView();
         // Music restarts only if sound is enabled; resetView runs in either case.
         if (StageScene.soundEnabled) {
            StageScene.bgmPlayer.play(0, -1);
         }
      }

      private void drawSoundPrompt(Graphics graphics) {
         drawFullPanel(graphics, 3951953, true);
         graphics.setColor(11337659);
         graphics.drawString("是否开启声音？", 160, 120, 33);
         drawSideGauges(graphics, 0, 16);
         // The prompt reads raw keys itself rather than keyCode. Either choice marks audio as
         // ready and goes to the main menu, with the index recorded in optionIndex.
         ChoicePrompt.select(KeyInput.getInstance().getKeys());
         switch (ChoicePrompt.getSelected()) {
            case 0:
               audioReady = true;
               optionIndex = 0;
               enterMainMenu();
               StageScene.soundEnabled = true;
               StageScene.bgmPlayer.play(0, -1);
               flushEvent();
               break;
            case 1:
               audioReady = true;
               optionIndex = 1;
               enterMainMenu();
               StageScene.soundEnabled = true;
               StageScene.bgmPlayer.play(0, -1);
               flushEvent();
         }

      }

      private void onFireKey() {
         switch (keyCode) {
            case 16:
               enableAndStart();
               flushEvent();
         }

      }

      /**
       * Unlike resumeGame, forces sound on before starting track 0.
       */
      private void enableAndStart() {
         resetView();
         StageScene.soundEnabled = true;
         StageScene.bgmPlayer.play(0, -1);
      }

      private void enterVolumeMenu(int pageIndex) {
         state = 12;
         this.pageIndex = pageIndex;
         // Keeps copies of the volume level and the sound flag as they were before editing.
         savedMenuIndexBackup = maxVisibleRows;
         savedSoundFlag = StageScene.soundEnabled;
      }

      private void drawSettingsMenu(Graphics graphics) {
         if (pageIndex == 2) {
            graphics.drawImage(StageScene.menuBackground, 0, 0, 0);
         } else {
            drawFullPanel(graphics, 3951953, true);
         }

         drawBeveledPanel(graphics, 72, 26, 176, 208);
         // Two rows, each 56 pixels apart, starting at y = 82.
         int i1 = 56;
         int i2 = 26 + i1;

         int i3;
         for(i3 = 0; i3 < 2; ++i3) {
            if (i3 == cursorX) {
               graphics.setColor(0);
               graphics.fillRect(84, i2 + i1 * i3 - 1, 152, 32);
               drawFrame(graphics, 85, i2 + i1 * i3, 150, 30);
            } else {
               graphics.setColor(0);
               graphics.fillRect(84, i2 + i1 * i3 - 1, 152, 32);
               drawStripedFrame(graphics, 85, i2 + i1 * i3, 150, 30, 8878432, 7036747, 4931891, 3418652, 1774607, 1181954, 1644051);
            }
         }

         graphics.setColor(5285648);

         // One 8-pixel block every 9 pixels from x = 137: at level 10 the last block ends at x =
         // 226.
         for(i3 = 0; i3 < maxVisibleRows; ++i3) {
            graphics.fillRect(137 + i3 * 9, i2 + i1 + 5, 8, 16);
         }

         StageScene.fontSprite.draw(graphics, 92, i2 + 5, 12, 0);
         // The active choice of on or off is drawn in the light colour and the other in black.
         if (StageScene.soundEnabled) {
            graphics.setColor(16316405);
         } else {
            graphics.setColor(0);
         }

         graphics.drawString(soundOptions[1], 152, i2 + 2, 0);
         StageScene.fontSprite.draw(graphics, 187, i2 + 5, 13, 0);
         if (StageScene.soundEnabled) {
            graphics.setColor(0);
         } else {
            graphics.setColor(16316405);
         }

         graphics.drawString(soundOptions[2], 207, i2 + 2, 0);
         StageScene.fontSprite.draw(graphics, 92, i2 + i1 + 5, 11, 0);
         drawSideGauges(graphics, 0, 17);
      }

      private void updateSettingsMenu() {
         switch (keyCode) {
            case 1:
               if (cursorX == 0) {
                  StageScene.soundEnabled = !StageScene.soundEnabled;
               } else if (cursorX == 1) {
                  // Pressing left at level 0 keeps the level at 0 and also turns sound off.
                  --maxVisibleRows;
                  if (maxVisibleRows < 0) {
                     maxVisibleRows = 0;
                     StageScene.soundEnabled = false;
                  }
               }

               flushEvent();
               break;
            case 2:
               if (cursorX == 0) {
                  StageScene.soundEnabled = !StageScene.soundEnabled;
               } else if (cursorX == 1) {
                  ++maxVisibleRows;
                  if (maxVisibleRows > 10) {
                     maxVisibleRows = 10;
                  }
               }

               flushEvent();
               break;
            case 4:
               // Up and down clamp at rows 0 and 1 instead of wrapping like the menus.
               --cursorX;
               if (cursorX < 0) {
                  cursorX = 0;
               }

               flushEvent();
               break;
            case 8:
               ++cursorX;
               if (cursorX > 1) {
                  cursorX = 1;
               }

               flushEvent();
               break;
            case 16:
               applySettings();
               flushEvent();
         }

      }

      private void applySettings() {
         if (StageScene.soundEnabled) {
            // Volume is level*10, so level 6 sets 60. Returning to state 20 plays track 1, and any
            // other state plays track 0.
            StageScene.bgmPlayer.setVolume(maxVisibleRows * 10);
            if (pageIndex == 20) {
               StageScene.bgmPlayer.play(1, -1);
            } else {
               StageScene.bgmPlayer.play(0, -1);
            }
         } else {
            StageScene.bgmPlayer.stop();
         }

         // Returns to the screen that opened the settings.
         state = pageIndex;
      }

      private void enterCraftMenu() {
         state = 3;
         focusIndex = 0;
         // Confirmations open on the cancel row. Setting autoPlay keeps the stage running behind
         // the menu.
         subCursor = 1;
         gameCore.autoPlay = true;
         confirmChoice = 0;
      }

      private void drawItemList(Graphics graphics) {
         gameCore.render(graphics);
         // Dims the rendered stage with a translucent fill before the menu is drawn over it.
         GraphicsUtil.fillStrip(graphics, 0, 0, 320, 240, -1728053248);
         int i1 = 0;
         int i2 = 25;
         // Centres the list vertically: (240 - 7*25)/2 = 32.
         int i3 = (240 - menuItemCount * i2) / 2;
         graphics.setColor(9755121);
         graphics.drawRect(244, i3 - 17, 7, 7);
         graphics.drawRect(68, i3 + menuItemCount * i2 + 8, 7, 7);
         graphics.drawLine(76, i3 + menuItemCount * i2 + 11, 158, i3 + menuItemCount * i2 + 11);
         graphics.drawLine(72, i3 + menuItemCount * i2 + 7, 72, i3 + menuItemCount * i2 - 75);
         graphics.drawLine(244, i3 - 13, 162, i3 - 13);
         graphics.drawLine(248, i3 - 10, 248, i3 + 72);
         graphics.setColor(7716570);
         graphics.drawLine(159, i3 + menuItemCount * i2 + 11, 172, i3 + menuItemCount * i2 + 11);
         graphics.drawLine(72, i3 + menuItemCount * i2 - 76, 72, i3 + menuItemCount * i2 - 89);
         graphics.drawLine(161, i3 - 13, 148, i3 - 13);
         graphics.drawLine(248, i3 + 73, 248, i3 + 86);
         graphics.setColor(2712695);
         graphics.drawLine(173, i3 + menuItemCount * i2 + 11, 184, i3 + menuItemCount * i2 + 11);
         graphics.drawLine(72, i3 + menuItemCount * i2 - 90, 72, i3 + menuItemCount * i2 - 101);
         graphics.drawLine(147, i3 - 13, 136, i3 - 13);
         graphics.drawLine(248, i3 + 87, 248, i3 + 98);
         graphics.setColor(1130827);
         graphics.drawLine(185, i3 + menuItemCount * i2 + 11, 194, i3 + menuItemCount * i2 + 11);
         graphics.drawLine(72, i3 + menuItemCount * i2 - 102, 72, i3 + menuItemCount * i2 - 111);
         graphics.drawLine(135, i3 - 13, 126, i3 - 13);
         graphics.drawLine(248, i3 + 99, 248, i3 + 108);
         int i4 = 0;
         if (confirmChoice == 0) {
            for(int i5 = 0; i5 < taskMenuItems.length; ++i5) {
               if (i5 == focusIndex) {
                  drawFrame(graphics, 92, i3 + i5 * i2 - i1, 136, i2);
                  graphics.setColor(16775892);
                  graphics.drawString(taskMenuItems[i5], 160, i3 + 9 + i5 * i2 - (5 + i1), 17);
               } else {
                  drawStripedFrame(graphics, 92, i3 + i5 * i2 - i1, 136, i2, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
                  graphics.setColor(7320737);
                  graphics.drawString(taskMenuItems[i5], 160, i3 + 9 + i5 * i2 - (5 + i1), 17);
               }
            }
         } else if (confirmChoice > 0) {
            drawPanel(graphics, 92, i3 + 13, 136, 4 * (lineHeight + 2) + 5);
            // drawWrappedText returns the number of lines it used, so i4 places the yes and no
            // rows directly below the message.
            i4 = i4 + drawWrappedText(graphics, confirmMessages[confirmChoice - 1], 126, 160, i3 + 9 + 13, lineHeight, 17, 14808063, 14808063, true);
            if (blinkTick < 3) {
               // The cursor sprite is drawn on row i4 + subCursor, one character width left of
               // centre, shifted right by blinkTick pixels. Once blinkTick reaches 3 it resets to
               // 0 before drawing.
               StageScene.Sprites.draw(graphics, 160 - charWidth - 10 + blinkTick, i3 + 9 + (i4 + subCursor) * lineHeight + 13 + (lineHeight - StageScene.Sprites.getHeight(24)) / 2, 24, 0);
            } else {
               blinkTick = 0;
               StageScene.Sprites.draw(graphics, 160 - charWidth - 10 + blinkTick, i3 + 9 + (i4 + subCursor) * lineHeight + 13 + (lineHeight - StageScene.Sprites.getHeight(24)) / 2, 24, 0);
            }

            ++blinkTick;
            graphics.drawString("是", 160, i3 + 9 + i4 * lineHeight + 13, 17);
            ++i4;
            graphics.drawString("否", 160, i3 + 9 + i4 * lineHeight + 13, 17);
         }

      }

      private void updateItemList() {
         switch (keyCode) {
            case 4:
               // With no confirmation open, the focus wraps over the list. Inside a confirmation,
               // subCursor is clamped to 0..1.
               if (confirmChoice == 0) {
                  --focusIndex;
                  if (focusIndex < 0) {
                     focusIndex = menuItemCount - 1;
                  }
               } else {
                  --subCursor;
                  if (subCursor < 0) {
                     subCursor = 0;
                  }
               }

               flushEvent();
               break;
            case 8:
               if (confirmChoice == 0) {
                  ++focusIndex;
                  if (focusIndex > menuItemCount - 1) {
                     focusIndex = 0;
                  }
               } else {
                  ++subCursor;
                  if (subCursor > 1) {
                     subCursor = 1;
                  }
               }

               flushEvent();
               break;
            case 16:
               selectItemListEntry();
               flushEvent();
         }

      }

      private void selectItemListEntry() {
         if (confirmChoice == 0) {
            switch (focusIndex) {
               case 0:
                  // Item 0 resumes play in state 5 and stops autoPlay. Items 2, 5 and 6 do not act
                  // at once but open confirmations 1 to 3.
                  state = 5;
                  gameCore.autoPlay = false;
                  flushEvent();
                  break;
               case 1:
                  resetScroll();
                  flushEvent();
                  break;
               case 2:
                  confirmChoice = 1;
                  flushEvent();
                  break;
               case 3:
                  enterVolumeMenu(state);
                  flushEvent();
                  break;
               case 4:
                  currentTitle = ResourceReader.readLabel("/res/string/help.xff", -1, pageInfo);
                  enterMode(state);
                  helpIndex = 0;
                  flushEvent();
                  break;
               case 5:
                  confirmChoice = 2;
                  flushEvent();
                  break;
               case 6:
                  confirmChoice = 3;
                  flushEvent();
            }
         } else if (confirmChoice == 1) {
            // Confirmation 1 on its first row ends the battle with false as the argument, after
            // setting active.
            if (subCursor == 0) {
               gameCore.autoPlay = false;
               active = true;
               finishBattle(false);
            } else {
               confirmChoice = 0;
            }

            flushEvent();
         } else if (confirmChoice == 2) {
            // Confirmation 2 on its first row rebuilds the stage and returns to the main menu.
            if (subCursor == 0) {
               gameCore.autoPlay = false;
               gameCore.rebuild();
               StageScene.hasBoss();
               enterMainMenu();
            } else {
               confirmChoice = 0;
            }

            flushEvent();
         } else if (confirmChoice == 3) {
            if (subCursor == 0) {
               enterStateAndNotify(state);
            } else {
               confirmChoice = 0;
            }
         }

      }

      public static void doNothing() {
      }

      private void drawLoadingScreen(Graphics graphics) {
         GraphicsUtil.fillClipRect(graphics, 0, 0, 320, 240, 0);
         graphics.setColor(14378097);
         graphics.drawString(loadingText, 160, 205, 17);
         drawMeter(graphics, 200, 320, 320, animFrame2, 6, 14378097);
         // stepLoad gets the counter before it is incremented, so steps 0, 1, 2 and so on run one
         // per frame. The null check creates gameCore and its handler on the first completed load
         // only.
         if (StageScene.stepLoad(animFrame2++)) {
            if (gameCore == null) {
               gameCore = StageScene.scroller();
               gameCore.reset();
               activeQuest = new GameActionHandler(gameCore, this);
            }

            animFrame2 = 0;
            // Fonts are measured here so lineHeight and charWidth are set before any dialog uses
            // them.
            measureFonts();
            resumeGame();
         }

      }

      private void measureFonts() {
         MainCanvas canvas = MainCanvas.getInstance();
         lineHeight = canvas.font.getHeight();
         charWidth = canvas.font.charWidth('你');
      }

      public void startLevel(int i1) {
         // Does nothing when checkLevel rejects the level number.
         if (StageScene.checkLevel(i1)) {
            isLevelFailed = GameActionHandler.mapGrid[0][2];
            startNewGame();
         }

      }

      private void startNewGame() {
         gameCore.reset();
         activeQuest = new GameActionHandler(gameCore, this);
         state = 4;
         animFrame2 = 0;
         // Picks a random map name to show during loading. Music stops until loading finishes.
         label = GameActionHandler.mapNames[RandomUtil.nextPositive(GameActionHandler.mapNames.length)];
         if (StageScene.soundEnabled) {
            StageScene.bgmPlayer.stop();
         }

      }

      private void drawProgressScreen(Graphics graphics) {
         GraphicsUtil.fillClipRect(graphics, 0, 0, 320, 240, 0);
         graphics.setColor(14378097);
         graphics.drawString(loadingText, 160, 205, 17);
         drawGauge(graphics, 200, 320, 320, animFrame2, 8, 14378097);
         // isDone sees the counter before it is incremented. After the first call with 0 fails,
         // animFrame2 is 1, so loadLevel runs exactly once on the next branch. When done, the
         // level is finalised, dialog 0 opens and the counter resets.
         if (gameCore.isDone(isLevelFailed, animFrame2++)) {
            gameCore.finishLoading();
            enterDialog(0);
            animFrame2 = 0;
            if (StageScene.soundEnabled) {
               StageScene.bgmPlayer.play(0, -1);
            }
         } else if (animFrame2 == 1) {
            // The value 19 set by the direct new-game path loads level 100 and sets stageIndex to
            // 31. Otherwise the stage after stageIndex loads.
            if (isLevelFailed == 19) {
               activeQuest.loadLevel(100, 0);
               StageScene.stageIndex = 31;
            } else {
               activeQuest.loadLevel(StageScene.stageIndex + 1, 0);
            }
         }

      }

      private void setLoadState(int i1) {
         state = 30;
         if (i1 == 0) {
            dialogState = 0;
         } else if (i1 == 1) {
            // Loading only proceeds when slot 1 is reported available. If not, mode 2 shows the
            // no-save message.
            if (GameActionHandler.shootSound.isAvailable(1)) {
               animFrame2 = 0;
               label = GameActionHandler.mapNames[RandomUtil.nextPositive(GameActionHandler.mapNames.length)];
               dialogState = 1;
               if (StageScene.soundEnabled) {
                  StageScene.bgmPlayer.stop();
               }
            } else {
               dialogState = 2;
            }
         }

      }

      private void drawLoadDialog(Graphics graphics) {
         if (dialogState == 0) {
            // The first drawWrappedText call passes false and only counts lines, which sizes the
            // panel to lines*lineHeight+10 before the text is drawn.
            drawPanel(graphics, 82, 95, 156, drawWrappedText(graphics, "开始新游戏将删除现有存档，是否继续？", 136, 0, 0, 0, 0, 0, 0, false) * lineHeight + 10);
            drawWrappedText(graphics, "开始新游戏将删除现有存档，是否继续？", 136, 160, 100, lineHeight, 17, 11337659, 11337659, true);
            drawSideGauges(graphics, 0, 16);
         } else if (dialogState == 1) {
            GraphicsUtil.fillClipRect(graphics, 0, 0, 320, 240, 0);
            graphics.setColor(14378097);
            graphics.drawString(loadingText, 160, 205, 17);
            drawGauge(graphics, 200, 320, 320, animFrame2, 6, 14378097);
            // Frame 0 reads slot 1 into Fighter and frame 1 calls StageScene.paused. Frames 2 to 5
            // only draw the gauge, and at 6 the battle starts.
            if (animFrame2 == 0) {
               Fighter.setActive(GameActionHandler.shootSound.read(1));
            } else if (animFrame2 == 1) {
               StageScene.paused();
            } else if (animFrame2 > 5) {
               animFrame2 = 0;
               active = false;
               startBattle(true);
               // Returns before the increment so the counter stays at 0 after the reset.
               return;
            }

            ++animFrame2;
         } else if (dialogState == 2) {
            graphics.drawImage(StageScene.menuBackground, 0, 0, 0);
            drawFullPanel(graphics, 3951953, false);
            drawWrappedBox(graphics, "无存档", 136, 95, 0, 11337659, false);
            drawSideGauges(graphics, -1, 17);
         }

      }

      private void onConfirmKey() {
         // Only the fire key leaves this screen.
         if (keyCode == 16) {
            leaveScreen();
            flushEvent();
         }

      }
   }
