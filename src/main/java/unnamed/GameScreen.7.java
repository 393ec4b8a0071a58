/*
 * Runs a crafting screen: a grid of up to 30 stage objects where the player picks one, sees its
 * gold and material costs, and crafts it to level 1 or upgrades it, up to level 4. The shared
 * field dialogMode drives everything. onKeyAction moves the selected cell or the option cursor,
 * and calls advanceMode to step through the modes and check gold and materials. drawCraftScreen
 * renders the current mode every frame. When the 15-step progress bar of a craft or upgrade ends,
 * drawCraftScreen spends the gold, removes the materials, raises clearCounts and the item level,
 * and may set an achievement flag.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public class GameScreen implements Screen {

   /**
    * Shared text metrics used for every text row on this screen; lineHeight must be non-zero
    * because the visible-row count divides by it.
    */
   public static int charWidth;
   public static int lineHeight;
   private int drawCursor;
   private String[] confirmMessages = new String[]{"\u786e\u5b9a\u7ec8\u6b62\u4efb\u52a1\uff1f", "\u786e\u5b9a\u56de\u4e3b\u83dc\u5355\uff1f", "\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f"};
   private String failMessage = "\u6e38\u620f\u5931\u8d25\uff01\uff01";
   private String[] rewardLabels = new String[]{"\u5956\u52b1\uff1a", "\u91d1\u94b1\uff1a", "\u7269\u54c1\uff1a"};
   /**
    * Index of the selected grid cell, kept within 0 to stageNamesShort.length - 1 by onKeyAction;
    * it also indexes stageObjects, clearCounts and routeTable, and places the cell at column
    * scrollOffset % 9, row scrollOffset / 9.
    */
   private int scrollOffset;
   /**
    * Row offset, zero or negative, that scrolls the info text upward; reset to 0 whenever the
    * selected cell changes.
    */
   private int fadeTimer;
   private int cursorIndex;
   private String[] materialLabels = new String[]{"\u539f\u6599\uff1a", "", "", "\u7d20\u6750\u540d\u5b57"};
   private String[] inspectOptions = new String[]{"\u67e5\u770b"};
   private String[] craftOptions = new String[]{"\u67e5\u770b", "\u5236\u9020"};
   /**
    * Cursor in the option list of mode 1, clamped to 0 or 1.
    */
   private int subCursor;
   /**
    * Screen mode: 0 grid, 1 option list, 2 materials panel, 3 crafting cost panel, 5 upgrade cost
    * panel, 4 crafting in progress, 6 upgrading in progress, 7 open a text screen on the next
    * frame.
    */
   private int dialogMode;

   private int animFrame;
   /**
    * Progress step for modes 4 and 6; it counts up once per frame and is reset to 0 when the
    * action finishes.
    */
   private int animFrame2;
   private int listScroll;
   private String[] upgradeLabels = new String[]{"\u649e\u51fb\u4e0d\u51cf\u901f", "\u65cb\u5203\u65f6\u95f4\u5ef6\u957f", "\u52a0\u901f\u6d88\u8017\u51cf\u534a", "\u8010\u4e45\u81ea\u52a8\u6062\u590d"};

   private int currentState;

   /**
    * Set to the index of the achievement flag just set (1 to 4), always together with
    * setReturnState(currentState).
    */
   private int dialogState;

   private int contentHeight;
   private int slotWidth;
   /**
    * Key value read by onKeyAction; only 1, 2, 4, 8, 16 and 32768 are acted on.
    */
   private int keyCode;

   /**
    * Holds dialogMode as it was just before key 32768 switches to mode 7.
    */
   private int savedMode;

   // Each row of routeTable holds 7 entries per level: material ids at 1, 3, 5, their amounts at 2, 4, 6 and the gold cost at 7.
   private void drawCraftScreen(Graphics graphics) {
      drawFullPanel(graphics, 3951953, true);
      drawTopBanner(graphics, 190, 0, 80, 2);
      graphics.setColor(7158528);
      graphics.fillRect(82, 34, 155, 70);
      graphics.setColor(0);
      graphics.fillRect(135, 87, 102, 17);
      graphics.setColor(12105912);
      graphics.drawRect(82, 34, 155, 70);
      graphics.drawRect(135, 87, 102, 17);
      graphics.setColor(0);

      int i;
      // Background grid of 30 cells, 9 per row at a 17-pixel pitch from (84,36), each 15x15; cell
      // 10, for example, sits at column 1, row 1, so at (101,53).
      for(i = 0; i < 30; ++i) {
         graphics.fillRect(84 + i % 9 * 17, 36 + i / 9 * 17, 15, 15);
      }

      for(i = 0; i < GameActionHandler.stageObjects.length; ++i) {
         // The icon sheet depends on the object's type; the frame comes from the object itself.
         if (GameActionHandler.stageObjects[i].isPrimaryType()) {
            StageScene.sprite61.drawFrame(graphics, 84 + i % 9 * 17, 36 + i / 9 * 17, GameActionHandler.stageObjects[i].getIconFrame(), 0);
         } else {
            StageScene.sprite62.drawFrame(graphics, 84 + i % 9 * 17, 36 + i / 9 * 17, GameActionHandler.stageObjects[i].getIconFrame(), 0);
         }

         // Cross out a cell when it can still level (level below 4) but the next level is
         // unaffordable: gold below the cost at 7 + level*7, or any of the three material counts
         // below its required amount. At level 1 this reads entries 8 to 14. The six lines draw
         // two thick diagonals.
         if (GameActionHandler.clearCounts[i] < 4 && (Fighter.getGold() < GameActionHandler.routeTable[i][7 + GameActionHandler.clearCounts[i] * 7] || Fighter.materials.countOf(GameActionHandler.routeTable[i][1 + GameActionHandler.clearCounts[i] * 7]) < GameActionHandler.routeTable[i][2 + GameActionHandler.clearCounts[i] * 7] || Fighter.materials.countOf(GameActionHandler.routeTable[i][3 + GameActionHandler.clearCounts[i] * 7]) < GameActionHandler.routeTable[i][4 + GameActionHandler.clearCounts[i] * 7] || Fighter.materials.countOf(GameActionHandler.routeTable[i][5 + GameActionHandler.clearCounts[i] * 7]) < GameActionHandler.routeTable[i][6 + GameActionHandler.clearCounts[i] * 7])) {
            graphics.setColor(16711680);
            graphics.drawLine(84 + i % 9 * 17 + 1, 36 + i / 9 * 17 + 1, 84 + i % 9 * 17 + 14, 36 + i / 9 * 17 + 14);
            graphics.drawLine(84 + i % 9 * 17 + 2, 36 + i / 9 * 17 + 1, 84 + i % 9 * 17 + 14, 36 + i / 9 * 17 + 13);
            graphics.drawLine(84 + i % 9 * 17 + 1, 36 + i / 9 * 17 + 2, 84 + i % 9 * 17 + 13, 36 + i / 9 * 17 + 14);
            graphics.drawLine(84 + i % 9 * 17 + 1, 36 + i / 9 * 17 + 13, 84 + i % 9 * 17 + 13, 36 + i / 9 * 17 + 1);
            graphics.drawLine(84 + i % 9 * 17 + 1, 36 + i / 9 * 17 + 14, 84 + i % 9 * 17 + 14, 36 + i / 9 * 17 + 1);
            graphics.drawLine(84 + i % 9 * 17 + 2, 36 + i / 9 * 17 + 14, 84 + i % 9 * 17 + 14, 36 + i / 9 * 17 + 2);
         }
      }

      // Cells past the last named stage, up to 30, get frame 29 drawn over them.
      for(i = GameActionHandler.stageNamesShort.length; i < 30; ++i) {
         StageScene.Sprites.drawFrame(graphics, 85 + i % 9 * 17, 37 + i / 9 * 17, 29, 0);
      }

      // The selection frame is offset 3 pixels up and left of the selected cell's origin.
      drawSelectionFrame(graphics, 81 + this.scrollOffset % 9 * 17, 33 + this.scrollOffset / 9 * 17);
      StageScene.fontSprite.drawFrame(graphics, 153, 90, 26, 0);
      // Gold is right-aligned: the x position is the label start + label width + 20 + digit count
      // times the digit width, so the number grows leftward from a point that moves with its own
      // length.
      GraphicsUtil.drawNumberRight(graphics, StageScene.fontSprite, 41, 153 + StageScene.fontSprite.getFrameWidth(26) + 20 + digitCount(Fighter.getGold()) * StageScene.fontSprite.getFrameWidth(41), 92, Fighter.getGold(), false);
      drawHeaderBar(graphics, 78, 241, 107);
      // Full info text only while the selection can still level: cells 0 to 19 up to level 4,
      // cells from 20 on only at level 0. Otherwise the else branch shows the name and one fixed
      // line.
      if (this.scrollOffset < 20 && GameActionHandler.clearCounts[this.scrollOffset] < 4 || this.scrollOffset >= 20 && GameActionHandler.clearCounts[this.scrollOffset] < 1) {
         // Clip to the 176x110 text box so rows that scroll up don't spill outside it.
         graphics.setClip(72, 116, 176, 110);
         i = 0;
         // j is the number of rows that fit; with a lineHeight of 22 it is 5.
         int j = 110 / lineHeight;
         graphics.setColor(16766343);
         // Row i is drawn at y = 116 + (fadeTimer + i) * lineHeight, so a negative fadeTimer lifts
         // every row by whole lines.
         graphics.drawString("" + GameActionHandler.stageNamesShort[this.scrollOffset], 82, 116 + (this.fadeTimer + i) * lineHeight, 20);
         ++i;
         graphics.setColor(12439256);
         // A non-zero level shows a label and the level number, with the number right-aligned past
         // a 3-character label.
         if (GameActionHandler.clearCounts[this.scrollOffset] != 0) {
            graphics.drawString("\u7ea7\u522b\uff1a", 82, 116 + (this.fadeTimer + i) * lineHeight, 20);
            GraphicsUtil.drawNumberRight(graphics, StageScene.fontSprite, 41, 82 + charWidth * 3 + digitCount(GameActionHandler.clearCounts[this.scrollOffset]) * StageScene.fontSprite.getFrameWidth(41), 116 + (lineHeight - StageScene.fontSprite.getFrameHeight(41)) / 2 + (this.fadeTimer + i) * lineHeight, GameActionHandler.clearCounts[this.scrollOffset], false);
         } else if (GameActionHandler.clearCounts[this.scrollOffset] == 4) {
            graphics.drawString("\u6700\u9ad8\u7b49\u7ea7", 82 + charWidth * 3 + digitCount(GameActionHandler.routeTable[this.scrollOffset][7 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) * StageScene.fontSprite.getFrameWidth(41), 116 + (lineHeight - StageScene.fontSprite.getFrameHeight(41)) / 2 + (this.fadeTimer + i) * lineHeight, 20);
         } else {
            graphics.drawString("\u672a\u5236\u9020", 82, 116 + (this.fadeTimer + i) * lineHeight, 20);
         }

         ++i;
         // The cost row appears only when the next level's gold cost is positive; the label text
         // depends on whether this is a first craft (level 0) or an upgrade.
         if (GameActionHandler.routeTable[this.scrollOffset][7 + GameActionHandler.clearCounts[this.scrollOffset] * 7] > 0) {
            graphics.setColor(12439256);
            if (GameActionHandler.clearCounts[this.scrollOffset] == 0) {
               graphics.drawString("\u5236\u9020\u91d1\u94b1\uff1a", 82, 116 + (this.fadeTimer + i) * lineHeight, 20);
            } else {
               graphics.drawString("\u5347\u7ea7\u91d1\u94b1\uff1a", 82, 116 + (this.fadeTimer + i) * lineHeight, 20);
            }

            GraphicsUtil.drawNumberRight(graphics, StageScene.fontSprite, 41, 82 + charWidth * 5 + digitCount(GameActionHandler.routeTable[this.scrollOffset][7 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) * StageScene.fontSprite.getFrameWidth(41), 116 + (lineHeight - StageScene.fontSprite.getFrameHeight(41)) / 2 + (this.fadeTimer + i) * lineHeight, GameActionHandler.routeTable[this.scrollOffset][7 + GameActionHandler.clearCounts[this.scrollOffset] * 7], false);
            ++i;
         }

         // Restore the full 320x240 clip before drawing the overlays.
         graphics.setClip(0, 0, 320, 240);
         // Auto-scroll when there are more rows (i) than fit (j): every 25th frame fadeTimer drops
         // by one, and once it passes j - i it wraps to 0. With i=3 and j=2 it goes 0, -1, then -2
         // < -1 resets it to 0.
         if (i > j) {
            if (MainCanvas.getInstance().frameCount % 25 == 0) {
               --this.fadeTimer;
            }

            if (this.fadeTimer < j - i) {
               this.fadeTimer = 0;
            }
         }
      } else {
         graphics.setColor(16766343);
         i = 0;
         graphics.drawString("" + GameActionHandler.stageNamesShort[this.scrollOffset], 82, 116 + (this.fadeTimer + i) * lineHeight, 20);
         ++i;
         graphics.setColor(12439256);
         graphics.drawString("\u5df2\u5230\u6700\u9ad8\u7b49\u7ea7", 82, 116 + (this.fadeTimer + i) * lineHeight, 20);
      }

      // Mode 7 hands off to a text screen with menuText[4][0], passing currentState, and drops
      // straight back to mode 0; savedMode is not read here.
      if (this.dialogMode == 7) {
         this.enterTextScreen(GameActionHandler.menuText[4][0], this.currentState);
         this.dialogMode = 0;
      } else if (this.dialogMode == 1) {
         // Two options for cells below 22 that can still level; the second option's text depends
         // on whether the item is already crafted. Other cells get a single option, and subCursor
         // is forced to 0 to match.
         if (this.scrollOffset < 22 && GameActionHandler.clearCounts[this.scrollOffset] < 4) {
            if (GameActionHandler.clearCounts[this.scrollOffset] > 0) {
               this.craftOptions[1] = "\u5347\u7ea7";
            } else {
               this.craftOptions[1] = "\u5236\u9020";
            }

            this.drawOptionList(graphics, this.craftOptions, this.subCursor);
         } else {
            this.subCursor = 0;
            this.drawOptionList(graphics, this.inspectOptions, this.subCursor);
         }
      } else if (this.dialogMode == 2) {
         i = 0;
         // Centred panel of height 7*lineHeight + 10; with a lineHeight of 20 that is 150 tall,
         // starting at y = 45.
         int j = (240 - (7 * lineHeight + 10)) / 2;
         drawPanel(graphics, 82, j, 156, 7 * lineHeight + 10);
         if (GameActionHandler.clearCounts[this.scrollOffset] < 4) {
            graphics.setColor(12439256);
            // Material rows are spaced lineHeight + 5 apart.
            graphics.drawString(this.materialLabels[0], 85, j + 10 + i * (lineHeight + 5), 20);
            ++i;
            // Material ids in routeTable start at 1, so the id minus 1 indexes entities.
            graphics.drawString(GameActionHandler.entities[GameActionHandler.routeTable[this.scrollOffset][1 + GameActionHandler.clearCounts[this.scrollOffset] * 7] - 1].getName(), 85, j + 10 + i * (lineHeight + 5), 20);
            // The colour changes when the owned count is below the required amount; the required
            // amount is drawn at x 217, the owned count to the left of the slash.
            if (Fighter.materials.countOf(GameActionHandler.routeTable[this.scrollOffset][1 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) < GameActionHandler.routeTable[this.scrollOffset][2 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) {
               graphics.setColor(16711680);
            }

            graphics.drawString("" + GameActionHandler.routeTable[this.scrollOffset][2 + GameActionHandler.clearCounts[this.scrollOffset] * 7], 217, j + 10 + i * (lineHeight + 5), 20);
            graphics.drawString("/", 204, j + 10 + i * (lineHeight + 5), 20);
            graphics.drawString("" + Fighter.materials.countOf(GameActionHandler.routeTable[this.scrollOffset][1 + GameActionHandler.clearCounts[this.scrollOffset] * 7]), 212 - charWidth - 15, j + 10 + i * (lineHeight + 5), 20);
            ++i;
            graphics.setColor(12439256);
            graphics.drawString(GameActionHandler.entities[GameActionHandler.routeTable[this.scrollOffset][3 + GameActionHandler.clearCounts[this.scrollOffset] * 7] - 1].getName(), 85, j + 10 + i * (lineHeight + 5), 20);
            if (Fighter.materials.countOf(GameActionHandler.routeTable[this.scrollOffset][3 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) < GameActionHandler.routeTable[this.scrollOffset][4 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) {
               graphics.setColor(16711680);
            }

            graphics.drawString("" + GameActionHandler.routeTable[this.scrollOffset][4 + GameActionHandler.clearCounts[this.scrollOffset] * 7], 217, j + 10 + i * (lineHeight + 5), 20);
            graphics.drawString("/", 204, j + 10 + i * (lineHeight + 5), 20);
            graphics.drawString("" + Fighter.materials.countOf(GameActionHandler.routeTable[this.scrollOffset][3 + GameActionHandler.clearCounts[this.scrollOffset] * 7]), 212 - charWidth - 15, j + 10 + i * (lineHeight + 5), 20);
            ++i;
            // The third material row is drawn only when its required amount is positive.
            if (GameActionHandler.routeTable[this.scrollOffset][6 + GameActionHandler.clearCounts[this.scrollOffset] * 7] > 0) {
               graphics.setColor(12439256);
               graphics.drawString(GameActionHandler.entities[GameActionHandler.routeTable[this.scrollOffset][5 + GameActionHandler.clearCounts[this.scrollOffset] * 7] - 1].getName(), 85, j + 10 + i * (lineHeight + 5), 20);
               if (Fighter.materials.countOf(GameActionHandler.routeTable[this.scrollOffset][5 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) < GameActionHandler.routeTable[this.scrollOffset][6 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) {
                  graphics.setColor(16711680);
               }

               graphics.drawString("" + GameActionHandler.routeTable[this.scrollOffset][6 + GameActionHandler.clearCounts[this.scrollOffset] * 7], 217, j + 10 + i * (lineHeight + 5), 20);
               graphics.drawString("/", 202, j + 10 + i * (lineHeight + 5), 20);
               graphics.drawString("" + Fighter.materials.countOf(GameActionHandler.routeTable[this.scrollOffset][5 + GameActionHandler.clearCounts[this.scrollOffset] * 7]), 212 - charWidth - 15, j + 10 + i * (lineHeight + 5), 20);
            }
         } else {
            // At level 4 no materials remain to list, so a summary of the object is drawn instead.
            drawSummaryPanel(graphics, GameActionHandler.stageObjects[this.scrollOffset], GameActionHandler.clearCounts[this.scrollOffset]);
         }
      } else if (this.dialogMode == 3) {
         // In modes 3 and 5 the frame-2 sprite is drawn before the panel so the panel sits on top;
         // the later check at the end skips these modes to avoid drawing it twice.
         StageScene.Sprites.drawFrame(graphics, 71, 25, 2, 0);
         if (this.scrollOffset < GameActionHandler.stageObjects.length) {
            drawUpgradePanel(graphics, GameActionHandler.stageObjects[this.scrollOffset], GameActionHandler.clearCounts[this.scrollOffset]);
         }
      } else if (this.dialogMode == 5) {
         StageScene.Sprites.drawFrame(graphics, 71, 25, 2, 0);
         if (this.scrollOffset < GameActionHandler.stageObjects.length) {
            drawUpgradePanel(graphics, GameActionHandler.stageObjects[this.scrollOffset], GameActionHandler.clearCounts[this.scrollOffset]);
         }
      } else if (this.dialogMode == 4) {
         // Progress box centred around y = 120, two text rows tall.
         drawFrame2(graphics, 92, 120 - lineHeight - 5, 136, 2 * (lineHeight + 5));
         graphics.setColor(172, 255, 187);
         graphics.drawString("制造中", 160, 120 - lineHeight - 2, 0x10 | 1);
         drawProgressBar(graphics, (120 + lineHeight) - 9, 116, 320, this.animFrame2, 15, 16768391);
         // The bar is drawn with the value before the increment. The completion branch runs when
         // the value read is 15, which is the 16th frame in this mode.
         if (this.animFrame2++ == 15) {
            this.showToast("\u5236\u9020\u6210\u529f", 0, 11337659);
            // Spending reads the row for the current level (level 0 uses entries 1 to 7) and must
            // happen before clearCounts changes, because clearCounts selects the row.
            Fighter.spendGold(GameActionHandler.routeTable[this.scrollOffset][7 + GameActionHandler.clearCounts[this.scrollOffset] * 7]);
            Fighter.materials.remove(GameActionHandler.routeTable[this.scrollOffset][1 + GameActionHandler.clearCounts[this.scrollOffset] * 7], GameActionHandler.routeTable[this.scrollOffset][2 + GameActionHandler.clearCounts[this.scrollOffset] * 7]);
            Fighter.materials.remove(GameActionHandler.routeTable[this.scrollOffset][3 + GameActionHandler.clearCounts[this.scrollOffset] * 7], GameActionHandler.routeTable[this.scrollOffset][4 + GameActionHandler.clearCounts[this.scrollOffset] * 7]);
            Fighter.materials.remove(GameActionHandler.routeTable[this.scrollOffset][5 + GameActionHandler.clearCounts[this.scrollOffset] * 7], GameActionHandler.routeTable[this.scrollOffset][6 + GameActionHandler.clearCounts[this.scrollOffset] * 7]);
            // Adds one owned item with id scrollOffset + 1 and sets the level to 1.
            Fighter.ownedItems.add(this.scrollOffset + 1, 1);
            GameActionHandler.clearCounts[this.scrollOffset] = 1;
            this.dialogMode = 0;
            this.animFrame2 = 0;
            // At most one achievement is set per craft, because of the else-if; the active-stage
            // check takes priority.
            if (GameActionHandler.activeStageCleared() && Fighter.achievements[3] != 1) {
               Fighter.achievements[3] = 1;
               this.dialogState = 3;
               this.setReturnState(this.currentState);
            } else if (GameActionHandler.allStagesCleared() && Fighter.achievements[1] != 1) {
               Fighter.achievements[1] = 1;
               this.dialogState = 1;
               this.setReturnState(this.currentState);
            }
         }
      } else if (this.dialogMode == 6) {
         drawFrame2(graphics, 92, 120 - lineHeight - 5, 136, 2 * (lineHeight + 5));
         graphics.setColor(172, 255, 187);
         graphics.drawString("升级中", 160, 120 - lineHeight - 2, 0x10 | 1);
         drawProgressBar(graphics, (120 + lineHeight) - 9, 116, 320, this.animFrame2, 15, 16768391);
         if (this.animFrame2++ == 15) {
            // Gold and materials are taken for the old level, before clearCounts is incremented
            // below.
            Fighter.spendGold(GameActionHandler.routeTable[this.scrollOffset][7 + GameActionHandler.clearCounts[this.scrollOffset] * 7]);
            Fighter.materials.remove(GameActionHandler.routeTable[this.scrollOffset][1 + GameActionHandler.clearCounts[this.scrollOffset] * 7], GameActionHandler.routeTable[this.scrollOffset][2 + GameActionHandler.clearCounts[this.scrollOffset] * 7]);
            Fighter.materials.remove(GameActionHandler.routeTable[this.scrollOffset][3 + GameActionHandler.clearCounts[this.scrollOffset] * 7], GameActionHandler.routeTable[this.scrollOffset][4 + GameActionHandler.clearCounts[this.scrollOffset] * 7]);
            Fighter.materials.remove(GameActionHandler.routeTable[this.scrollOffset][5 + GameActionHandler.clearCounts[this.scrollOffset] * 7], GameActionHandler.routeTable[this.scrollOffset][6 + GameActionHandler.clearCounts[this.scrollOffset] * 7]);
            // The item is captured before its level changes so that its equipped state can be
            // checked on both sides of the change.
            SpriteData2 item = Fighter.ownedItems.itemAt(Fighter.ownedItems.indexOf(this.scrollOffset + 1));
            ++GameActionHandler.clearCounts[this.scrollOffset];
            if (Fighter.ownedItems.itemAt(Fighter.ownedItems.indexOf(this.scrollOffset + 1)).isPrimaryType()) {
               // Unequip before changing the level and re-equip afterwards, so the equip call
               // applies the new level; slot 1 is used for the primary type, slot 0 for the
               // secondary type.
               if (item.isEquipped()) {
                  Fighter.unequip(item, 1);
               }

               // The stored item level is clearCounts - 1; for example, upgrading from 1 to 2
               // stores 1.
               Fighter.ownedItems.itemAt(Fighter.ownedItems.indexOf(this.scrollOffset + 1)).setPrimaryLevel(GameActionHandler.clearCounts[this.scrollOffset] - 1);
               if (item.isEquipped()) {
                  Fighter.equip(null, Fighter.ownedItems.itemAt(Fighter.ownedItems.indexOf(this.scrollOffset + 1)), 1);
               }

               if (GameActionHandler.allStagesAtLeastFour() && Fighter.achievements[2] != 1) {
                  Fighter.achievements[2] = 1;
                  this.dialogState = 2;
                  this.setReturnState(this.currentState);
               }
            } else if (Fighter.ownedItems.itemAt(Fighter.ownedItems.indexOf(this.scrollOffset + 1)).isSecondaryType()) {
               if (item.isEquipped()) {
                  Fighter.unequip(item, 0);
               }

               Fighter.ownedItems.itemAt(Fighter.ownedItems.indexOf(this.scrollOffset + 1)).setSecondaryLevel(GameActionHandler.clearCounts[this.scrollOffset] - 1);
               if (item.isEquipped()) {
                  Fighter.equip(null, Fighter.ownedItems.itemAt(Fighter.ownedItems.indexOf(this.scrollOffset + 1)), 0);
               }

               if (GameActionHandler.activeStageAtLeastFour() && Fighter.achievements[4] != 1) {
                  Fighter.achievements[4] = 1;
                  this.dialogState = 4;
                  this.setReturnState(this.currentState);
               }
            }

            // The toast and the reset to mode 0 happen for either item type.
            this.showToast("\u5347\u7ea7\u6210\u529f", 0, 16777215);
            this.dialogMode = 0;
            this.animFrame2 = 0;
         }
      }

      // Modes 2, 3 and 5 are excluded: 3 and 5 already drew this sprite under their panel, and
      // mode 2 draws no frame-2 sprite at all.
      if (this.dialogMode != 3 && this.dialogMode != 5 && this.dialogMode != 2) {
         StageScene.Sprites.drawFrame(graphics, 71, 25, 2, 0);
      }

      // Ticker, toast and side gauges are drawn last, on top of every mode.
      this.drawTicker(graphics);
      this.drawToast(graphics);
      this.drawSideGauges(graphics, 0, 17);
   }



   /**
    * Acts on keyCode and then calls flushEvent in each handled case. Case 32768 has no break but
    * falls into the empty default.
    */
   private void onKeyAction() {
      switch(this.keyCode) {
         // Keys 1 and 2 move the selection by one cell within 0 to length - 1 in mode 0; keys 4
         // and 8 move it by a row of 9.
         case 1:
            if (this.dialogMode == 0) {
               if (this.scrollOffset > 0) {
                  this.fadeTimer = 0;
                  --this.scrollOffset;
               }
            } else if (this.dialogMode == 1) {
            }

            this.flushEvent();
            break;
         case 2:
            if (this.dialogMode == 0) {
               if (this.scrollOffset < GameActionHandler.stageNamesShort.length - 1) {
                  this.fadeTimer = 0;
                  ++this.scrollOffset;
               }
            } else if (this.dialogMode == 1) {
            }

            this.flushEvent();
            break;
         case 4:
            if (this.dialogMode == 0) {
               if (this.scrollOffset >= 9) {
                  this.fadeTimer = 0;
                  this.scrollOffset -= 9;
               }
            } else if (this.dialogMode == 1) {
               // In mode 1, keys 4 and 8 move the option cursor instead, clamped to 0 and 1.
               --this.subCursor;
               if (this.subCursor < 0) {
                  this.subCursor = 0;
               }
            }

            this.flushEvent();
            break;
         case 8:
            if (this.dialogMode == 0) {
               // scrollOffset <= length - 10 ensures scrollOffset + 9 <= length - 1; with 22
               // stages the jump is allowed up to cell 12, which moves to 21.
               if (this.scrollOffset <= GameActionHandler.stageNamesShort.length - 10) {
                  this.fadeTimer = 0;
                  this.scrollOffset += 9;
               }
            } else if (this.dialogMode == 1) {
               // Same test drawCraftScreen uses to decide whether a second option is listed.
               if (this.scrollOffset < 22 && GameActionHandler.clearCounts[this.scrollOffset] < 4) {
                  ++this.subCursor;
                  if (this.subCursor > 1) {
                     this.subCursor = 1;
                  }
               } else if (GameActionHandler.clearCounts[this.scrollOffset] == 0) {
                  ++this.subCursor;
                  if (this.subCursor > 1) {
                     this.subCursor = 1;
                  }
               }
            }

            this.flushEvent();
            break;
         case 16:
            this.advanceMode();
            this.flushEvent();
            break;
         case 32768:
            // Mode 7 is handled on the next drawCraftScreen call, which opens the text screen.
            this.savedMode = this.dialogMode;
            this.dialogMode = 7;
            this.flushEvent();
         default:
      }
   }

   /**
    * One step of the confirm key: modes 0, 1, 3 and 5 advance, while modes 2, 4, 6 and 7 are left
    * unchanged here.
    */
   private void advanceMode() {
      if (this.dialogMode == 0) {
         this.dialogMode = 1;
      } else if (this.dialogMode == 1) {
         // Option 0 opens the materials panel; option 1 goes to the crafting panel at level 0 and
         // to the upgrade panel otherwise.
         if (this.subCursor == 0) {
            this.dialogMode = 2;
         } else if (this.subCursor == 1) {
            if (GameActionHandler.clearCounts[this.scrollOffset] > 0) {
               this.dialogMode = 5;
            } else {
               this.dialogMode = 3;
            }
         }
      } else if (this.dialogMode == 3) {
         // Crafting checks gold first, then all three materials; any shortfall returns to mode 0
         // with a toast. Success enters mode 4, where drawCraftScreen does the actual spending.
         if (Fighter.getGold() >= GameActionHandler.routeTable[this.scrollOffset][7 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) {
            if (Fighter.materials.countOf(GameActionHandler.routeTable[this.scrollOffset][1 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) >= GameActionHandler.routeTable[this.scrollOffset][2 + GameActionHandler.clearCounts[this.scrollOffset] * 7] && Fighter.materials.countOf(GameActionHandler.routeTable[this.scrollOffset][3 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) >= GameActionHandler.routeTable[this.scrollOffset][4 + GameActionHandler.clearCounts[this.scrollOffset] * 7] && Fighter.materials.countOf(GameActionHandler.routeTable[this.scrollOffset][5 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) >= GameActionHandler.routeTable[this.scrollOffset][6 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) {
               this.dialogMode = 4;
            } else {
               this.showToast("\u6750\u6599\u4e0d\u8db3", 0, 16777215);
               this.dialogMode = 0;
            }
         } else {
            this.dialogMode = 0;
            this.showToast("\u91d1\u94b1\u4e0d\u8db3", 0, 16777215);
         }
      } else if (this.dialogMode == 5) {
         // Uses the same level limit as the info text in drawCraftScreen, and also requires an
         // owned item of id scrollOffset + 1. Materials are checked before gold here, the reverse
         // of crafting, so a player short of both gets the materials toast on an upgrade but the
         // gold toast on a craft.
         if (this.scrollOffset < 20 && GameActionHandler.clearCounts[this.scrollOffset] < 4 || this.scrollOffset >= 20 && GameActionHandler.clearCounts[this.scrollOffset] < 1) {
            if (Fighter.ownedItems.countOf(this.scrollOffset + 1) > 0 && GameActionHandler.clearCounts[this.scrollOffset] > 0 && Fighter.materials.countOf(GameActionHandler.routeTable[this.scrollOffset][1 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) >= GameActionHandler.routeTable[this.scrollOffset][2 + GameActionHandler.clearCounts[this.scrollOffset] * 7] && Fighter.materials.countOf(GameActionHandler.routeTable[this.scrollOffset][3 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) >= GameActionHandler.routeTable[this.scrollOffset][4 + GameActionHandler.clearCounts[this.scrollOffset] * 7] && Fighter.materials.countOf(GameActionHandler.routeTable[this.scrollOffset][5 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) >= GameActionHandler.routeTable[this.scrollOffset][6 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) {
               if (Fighter.getGold() >= GameActionHandler.routeTable[this.scrollOffset][7 + GameActionHandler.clearCounts[this.scrollOffset] * 7]) {
                  this.dialogMode = 6;
               } else {
                  this.dialogMode = 0;
                  this.showToast("\u91d1\u94b1\u4e0d\u8db3", 0, 16777215);
               }
            } else {
               this.dialogMode = 0;
               this.showToast("\u6750\u6599\u4e0d\u8db3", 0, 16777215);
            }
         } else {
            this.dialogMode = 0;
            this.showToast("\u5df2\u5230\u6700\u9ad8\u7b49\u7ea7", 0, 16777215);
         }
      }

   }
}
