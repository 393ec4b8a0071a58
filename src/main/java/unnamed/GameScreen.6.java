/*
 * Draws a two-mode management screen from static PlayerData and Images, with the integer field
 * blinkTimer acting as a state selector. States 0–6 and 10 draw a 9-column item grid, gold, three
 * equipped slots, a stat row, four equipment bonus entries, a bonus line, an optional overlay
 * chosen by state, and an animated character preview. States 7–9 draw an upgrade panel with three
 * level slots, four purchasable rows and segmented bars. Two states change state while drawing: 10
 * drops to 0 and opens a text screen, and 9 advances a counter each frame, then applies the
 * purchase and returns to 7. After either branch, the toast, ticker, corner sprite and side gauges
 * are drawn.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public class GameScreen implements Screen
{
   private int listScroll;
   private int listCount;
   private int playerValue;
   private int textParam;
   /**
    * Index into upgradeLabels for the bonus line; a negative value draws two placeholder sprites
    * instead. Any value at or above 0 must be below 4.
    */
   private int bonusSlot;
   /**
    * Screen state read by drawInventoryScreen, not a timer: 0–6 and 10 select the inventory view,
    * 7–9 the upgrade view. Drawing itself rewrites it in states 9 and 10.
    */
   private int blinkTimer;
   private int cursorIndex;
   /**
    * Grid index of the highlighted inventory cell, laid out 9 per row. In state 2 the hovered
    * slot's item is dereferenced directly, so it must point at a filled slot.
    */
   private int hoverIndex;
   private int slotWidth;
   /**
    * Row of the active overlay: an option in state 1, an inventory row in state 4, and an upgrade
    * row 0–3 in states 7–9.
    */
   private int subCursor;
   /**
    * animFrame2 counts the state-9 progress bar from 0 to 15 before the purchase is applied.
    */
   private int animFrame, animFrame2;
   /**
    * Picks which two-entry option list state 1 shows.
    */
   private boolean equipped;
   private int buyCount;
   /**
    * Shared text metrics used to place strings and size panels in states 4, 8 and 9.
    */
   public static int lineHeight;
   public static int charWidth;
   /**
    * Replaced with a new 100x100 buffer on every inventory-view draw.
    */
   public OffscreenBuffer buffer;
   private String[] confirmMessages = { "\u786e\u5b9a\u7ec8\u6b62\u4efb\u52a1\uff1f", "\u786e\u5b9a\u56de\u4e3b\u83dc\u5355\uff1f", "\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f" };

   private String failMessage = "\u6e38\u620f\u5931\u8d25\uff01\uff01";

   private String[] rewardLabels = { "\u5956\u52b1\uff1a", "\u91d1\u94b1\uff1a", "\u7269\u54c1\uff1a" };

   private String[] viewEquipOptions = { "\u67e5\u770b", "\u88c5\u5907" };

   private String[] viewUnequipOptions = { "\u67e5\u770b", "\u5378\u4e0b" };

   /**
    * Indexed by bonusSlot and drawn as plain text on the bonus line.
    */
   private String[] upgradeLabels = { "\u649e\u51fb\u4e0d\u51cf\u901f", "\u65cb\u5203\u65f6\u95f4\u5ef6\u957f", "\u52a0\u901f\u6d88\u8017\u51cf\u534a", "\u8010\u4e45\u81ea\u52a8\u6062\u590d" };

   private void drawInventoryScreen(Graphics graphics)
   {
      // States 0-6 and 10: inventory and equipment view
      if ((this.blinkTimer <= 6) || (this.blinkTimer == 10)) {
         drawFullPanel(graphics, 3951953, true);
         drawTopBanner(graphics, 190, 0, 80, 9);

         // Fills the grid backing and the black gold box; the outlines that follow start one pixel
         // further left.
         graphics.setColor(7158528);
         graphics.fillRect(82, 34, 155, 70);
         graphics.setColor(0);
         graphics.fillRect(135, 87, 102, 17);

         graphics.setColor(12105912);
         graphics.drawRect(81, 34, 156, 70);
         graphics.drawRect(135, 87, 102, 17);

         graphics.setColor(0);
         // Outlines 30 cells, 9 per row and 17 px apart: cell n sits at (84 + (n%9)*17, 36 +
         // (n/9)*17), so cell 10 is column 1, row 1 at (101, 53), and the last row holds cells
         // 27–29.
         for (int slot = 0; slot < 30; slot++) {
            graphics.drawRect(84 + slot % 9 * 17, 36 + slot / 9 * 17, 15, 15);
         }
         graphics.setColor(16777215);
         // Clears each occupied cell's 14x14 interior, then paints its icon; a null slot stays
         // black.
         for (int slot = 0; slot < PlayerData.slots.size(); slot++) {
            graphics.setColor(0);
            graphics.fillRect(85 + slot % 9 * 17, 37 + slot / 9 * 17, 14, 14);
            if (PlayerData.slots.slotAt(slot) == null) continue;
            // isOneHanded picks the icon atlas: itemIcons for those items, gearIcons for the rest.
            if (PlayerData.slots.itemAt(slot).isOneHanded()) {
               Images.itemIcons.paint(graphics, 84 + slot % 9 * 17, 36 + slot / 9 * 17, PlayerData.slots.itemAt(slot).iconId(), 0);
            } else {
               Images.gearIcons.paint(graphics, 84 + slot % 9 * 17, 36 + slot / 9 * 17, PlayerData.slots.itemAt(slot).iconId(), 0);
            }
            // The upgrade badge goes 10 px right and 9 px down from the cell corner, in its
            // lower-right part.
            if (PlayerData.slots.itemAt(slot).isUpgraded()) {
               Images.badges.paint(graphics, 94 + slot % 9 * 17, 45 + slot / 9 * 17, 46, 0);
            }
         }
         // Cells from slots.size() up to 30 are cleared so they read as empty.
         for (int slot = PlayerData.slots.size(); slot < 30; slot++) {
            graphics.setColor(0);
            graphics.fillRect(85 + slot % 9 * 17, 37 + slot / 9 * 17, 14, 14);
         }
         for (int slot = 30; slot < 30; slot++) {
            Images.uiSprites.paint(graphics, 85 + slot % 9 * 17, 37 + slot / 9 * 17, 19, 0);
         }
         // The frame origin is 3 px up and left of the cell origin (81 = 84 − 3, 33 = 36 − 3).
         drawSelectionFrame(graphics, 81 + this.hoverIndex % 9 * 17, 33 + this.hoverIndex / 9 * 17);
         Images.labelSprites.paint(graphics, 153, 90, 26, 0);
         // The x passed grows by one digit width per digit of gold, and y centres the digits on
         // label 26 using half the height difference.
         NumberDrawer.draw(graphics, Images.labelSprites, 41, 153 + Images.labelSprites.width(26) + 20 + digitCount(PlayerData.getGold()) * Images.labelSprites.width(41), 90 + (Images.labelSprites.height(26) - Images.labelSprites.height(41)) / 2, PlayerData.getGold(), false);

         // States 1 and 2 hide the arrows while the option list or detail panel is open.
         if ((this.blinkTimer != 1) && (this.blinkTimer != 2))
            drawArrows(graphics, 248, 120, 3);
         // Lower section starts at y = 107 and advances 20 px per row counter step.
         int top = 107;
         drawHeaderBar(graphics, 78, 241, top);
         int row = 0;

         // Three equipped slots, 53 px apart at x = 81, 134 and 187. Each has label 15 plus suffix
         // 16, 17 or 18, and a 16x16 box placed label 15's width + 15 px further right;
         // equippedSlots indices 0–2 map to the columns in order.
         Images.labelSprites.paint(graphics, 81, top + 13, 15, 0);
         Images.labelSprites.paint(graphics, 81 + Images.labelSprites.width(15), top + 13, 16, 0);
         graphics.setColor(0);
         graphics.fillRect(81 + Images.labelSprites.width(15) + 15, top + 10, 16, 16);
         graphics.fillRect(134 + Images.labelSprites.width(15) + 15, top + 10, 16, 16);
         graphics.fillRect(187 + Images.labelSprites.width(15) + 15, top + 10, 16, 16);
         graphics.setColor(6319729);
         graphics.drawRect(81 + Images.labelSprites.width(15) + 15, top + 10, 15, 15);
         graphics.drawRect(134 + Images.labelSprites.width(15) + 15, top + 10, 15, 15);
         graphics.drawRect(187 + Images.labelSprites.width(15) + 15, top + 10, 15, 15);
         if (PlayerData.equippedSlots.slotAt(0) != null) {
            Images.gearIcons.paint(graphics, 81 + Images.labelSprites.width(15) + 15, top + 10, PlayerData.equippedSlots.itemAt(0).iconId(), 0);
         }
         Images.labelSprites.paint(graphics, 134, top + 13, 15, 0);
         Images.labelSprites.paint(graphics, 134 + Images.labelSprites.width(15), top + 13, 17, 0);
         if (PlayerData.equippedSlots.slotAt(1) != null) {
            Images.gearIcons.paint(graphics, 134 + Images.labelSprites.width(15) + 15, top + 10, PlayerData.equippedSlots.itemAt(1).iconId(), 0);
         }
         Images.labelSprites.paint(graphics, 187, top + 13, 15, 0);
         Images.labelSprites.paint(graphics, 187 + Images.labelSprites.width(15), top + 13, 18, 0);
         if (PlayerData.equippedSlots.slotAt(2) != null) {
            Images.gearIcons.paint(graphics, 187 + Images.labelSprites.width(15) + 15, top + 10, PlayerData.equippedSlots.itemAt(2).iconId(), 0);
         }
         row++;

         // Stat row: each number's x is the column base plus digitCount × 5 / 2 with integer
         // division, e.g. damage 120 has 3 digits, so x = 106 + 7 = 113.
         Images.labelSprites.paint(graphics, 81, top + 13 + row * 20, 82, 0);
         NumberDrawer.draw(graphics, Images.labelSprites, 41, 106 + digitCount(PlayerData.getDamage()) * 5 / 2, top + 13 + 2 + row * 20, PlayerData.getDamage(), false);
         Images.labelSprites.paint(graphics, 113, top + 13 + row * 20, 83, 0);
         NumberDrawer.draw(graphics, Images.labelSprites, 41, 138 + digitCount(PlayerData.getTotalWeight()) * 5 / 2, top + 13 + 2 + row * 20, PlayerData.getTotalWeight(), false);
         Images.labelSprites.paint(graphics, 145, top + 13 + row * 20, 84, 0);
         NumberDrawer.draw(graphics, Images.labelSprites, 41, 170 + digitCount(PlayerData.getCritChance()) * 5 / 2, top + 13 + 2 + row * 20, PlayerData.getCritChance(), false);
         Images.labelSprites.paint(graphics, 177, top + 13 + row * 20, 85, 0);
         // Attack speed is shown inverted as 11 − getAttackSpeed(), so a speed of 3 displays 8.
         NumberDrawer.draw(graphics, Images.labelSprites, 41, 202 + digitCount(11 - PlayerData.getAttackSpeed()) * 5 / 2, top + 13 + 2 + row * 20, 11 - PlayerData.getAttackSpeed(), false);
         Images.labelSprites.paint(graphics, 205, top + 13 + row * 20, 86, 0);
         NumberDrawer.draw(graphics, Images.labelSprites, 41, 230 + digitCount(PlayerData.getStamina()) * 5 / 2, top + 13 + 2 + row * 20, PlayerData.getStamina(), false);
         row++;

         Images.labelSprites.paint(graphics, 81, top + 13 + row * 20, 20, 0);
         Images.labelSprites.paint(graphics, 81 + Images.labelSprites.width(20), top + 13 + row * 20, 21, 0);
         row++;

         // Four entries 40 px apart use label frames 28, 29, 30, 27 for indices 0–3 and query
         // PlayerData with index + 1, i.e. ids 1 to 4.
         int labelFrame = 0;
         for (int index = 0; index < 4; index++) {
            if (index == 0) labelFrame = 28;
            else if (index == 1) labelFrame = 29;
            else if (index == 2) labelFrame = 30;
            else if (index == 3) labelFrame = 27;
            Images.labelSprites.paint(graphics, 81 + index * 40, top + 13 + row * 20, labelFrame, 0);
            // An owned entry gets marker 52 plus its bonus number; a missing one gets two frame-53
            // placeholders 12 px apart.
            if (PlayerData.hasEquipment(index + 1)) {
               Images.labelSprites.paint(graphics, 81 + index * 40 + Images.labelSprites.width(labelFrame) + 2, top + 13 + row * 20 + 3, 52, 0);
               NumberDrawer.draw(graphics, Images.labelSprites, 41, 81 + index * 40 + Images.labelSprites.width(labelFrame) + Images.labelSprites.width(52) + Images.labelSprites.width(41) * digitCount(PlayerData.getEquipmentBonus(index + 1)) + 4, top + 13 + row * 20 + 2, PlayerData.getEquipmentBonus(index + 1), false);
            } else {
               Images.labelSprites.paint(graphics, 81 + index * 40 + Images.labelSprites.width(labelFrame) + 3, top + 15 + row * 20 + 3, 53, 0);
               Images.labelSprites.paint(graphics, 81 + index * 40 + Images.labelSprites.width(labelFrame) + 15, top + 15 + row * 20 + 3, 53, 0);
            }
         }
         row++;

         Images.labelSprites.paint(graphics, 81, top + 16 + row * 20, 19, 0);
         // With a bonus selected its text is drawn in white; otherwise the same two-placeholder
         // pattern is used.
         if (this.bonusSlot >= 0) {
            graphics.setColor(16777215);
            graphics.drawString(this.upgradeLabels[this.bonusSlot], 81 + Images.labelSprites.width(19) + 5, top + 12 + row * 20, 0);
         } else {
            Images.labelSprites.paint(graphics, 81 + Images.labelSprites.width(19) + 8, top + 18 + row * 20 + 3, 53, 0);
            Images.labelSprites.paint(graphics, 81 + Images.labelSprites.width(19) + 20, top + 18 + row * 20 + 3, 53, 0);
         }
         // State 10 is set back to 0 before enterTextScreen runs, so the switch fires from one
         // draw only.
         if (this.blinkTimer == 10) {
            this.blinkTimer = 0;
            enterTextScreen(Texts.menuText[2][0], this.textParam);
         } else if (this.blinkTimer == 1) {
            // State 1 shows the unequip list when equipped is true and the equip list otherwise.
            if (this.equipped)
               drawOptionList(graphics, this.viewUnequipOptions, this.subCursor);
            else
               drawOptionList(graphics, this.viewEquipOptions, this.subCursor);
         } else if (this.blinkTimer == 2) {
            // State 2 paints the corner sprite here because the final step skips it in this state;
            // drawing it first lets the detail panel cover it.
            Images.uiSprites.paint(graphics, 71, 25, 2, 0);
            // Picks what the hovered item is compared with: one-handed items get null, and weapon,
            // armor and accessory use equipped slots 0, 1 and 2. An item matching none of these
            // gets no panel.
            if (PlayerData.slots.itemAt(this.hoverIndex).isOneHanded())
               drawDetailPanel(graphics, PlayerData.slots.itemAt(this.hoverIndex), null);
            else if (PlayerData.slots.itemAt(this.hoverIndex).isWeapon())
               drawDetailPanel(graphics, PlayerData.slots.itemAt(this.hoverIndex), PlayerData.equippedSlots.itemAt(0));
            else if (PlayerData.slots.itemAt(this.hoverIndex).isArmor())
               drawDetailPanel(graphics, PlayerData.slots.itemAt(this.hoverIndex), PlayerData.equippedSlots.itemAt(1));
            else if (PlayerData.slots.itemAt(this.hoverIndex).isAccessory())
               drawDetailPanel(graphics, PlayerData.slots.itemAt(this.hoverIndex), PlayerData.equippedSlots.itemAt(2));
         }
         else if (this.blinkTimer == 4) {
            // State 4 lists inventory slots vertically, 30 px apart, and puts the cursor sprite
            // beside row subCursor at x = 160 − charWidth − 10.
            drawFrame2(graphics, 92, 76, 136, 108);
            for (int slot = 0; slot < PlayerData.getInventorySize(); slot++) {
               graphics.setColor(16777215);
               graphics.drawRect(151, 89 + slot * 30, 18, 18);
               graphics.setColor(0);
               graphics.fillRect(152, 90 + slot * 30, 17, 17);
               if (PlayerData.inventory.slotAt(slot) != null)
                  Images.itemIcons.paint(graphics, 152, 91 + slot * 30, PlayerData.inventory.itemAt(slot).iconId(), 0);
            }
            Images.uiSprites.paint(graphics, 160 - charWidth - 10, 95 + this.subCursor * 30, 24, 0);
         } else if (this.blinkTimer == 5) {
            // State 5 draws a fixed confirmation text in a wrapped box over the view.
            drawWrappedBox(graphics, "\u786e\u5b9a\u88c5\u5907\uff1f", 136, 95, 0, 11337659, true);
         }

         // Character preview rendered into an offscreen buffer
         this.buffer = new OffscreenBuffer(100, 100);

         // The buffer is rebuilt for this draw. The frame is frameCount modulo the layer's frame
         // count, so the animation loops; with 7 frames and frameCount 23 it shows frame 2.
         Images.characterAnims.layerAt(0).paint(this.buffer, 50, 100, 0, MainCanvas.getCanvas().frameCount % Images.characterAnims.layerAt(0).getFrameCount(0), 0, 100, 100);

         // The character sprite is chosen by playerValue and plays animation 4, looped the same
         // way.
         Images.characterAnims.spriteAt(this.playerValue).paint(this.buffer, 50, 70, 4, MainCanvas.getCanvas().frameCount % Images.characterAnims.spriteAt(this.playerValue).getFrameCount(4), 0, 100, 100);
         // Painting at x = −10 lets the preview's left edge run off screen.
         this.buffer.paint(graphics, -10, 80, 100, 100);
      }
      // States 7-9: upgrade shop view
      else if ((this.blinkTimer >= 7) && (this.blinkTimer <= 9)) {
         int tmp1 = 0; int tmp2 = 0; int tmp3 = 0; int tmp4 = 0;
         drawBackground(graphics);
         // Upgrade view: panel, banner and arrows with direction 1, where the inventory view uses
         // 3.
         drawMenuPanel(graphics, 72, 26, 176, 208, 5, false);
         drawTopBanner(graphics, 190, 0, 80, 9);
         drawArrows(graphics, 72, 120, 1);

         graphics.setColor(0);
         graphics.fillRect(77, 31, 166, 15);
         graphics.drawRect(78, 53, 82, 72);
         graphics.drawRect(161, 53, 81, 69);
         graphics.drawRect(121, 121, 86, 22);

         Images.labelSprites.paint(graphics, 127, 33, 26, 0);
         NumberDrawer.draw(graphics, Images.labelSprites, 41, 127 + Images.labelSprites.width(26) + 20 + digitCount(PlayerData.getGold()) * Images.labelSprites.width(41), 34, PlayerData.getGold(), false);

         // Both upper boxes share one seven-colour bevel palette, reused for every beveled box in
         // this branch.
         drawBeveledBox(graphics, 79, 54, 82, 72, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
         drawBeveledBox(graphics, 161, 54, 81, 69, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);

         int lightColor = 9755377; int lightColor2 = 9755377; int darkColor = 1130827; int edgeColor = 9755377;
         graphics.setColor(0);
         // These joins and the staircases below link the two upper boxes to the lower centre box.
         graphics.drawLine(114, 85, 206, 85);
         graphics.drawLine(113, 86, 207, 86);
         graphics.drawLine(160, 54, 160, 86);
         graphics.setColor(lightColor);
         graphics.drawLine(161, 54, 161, 86);
         graphics.drawLine(79, 54, 79, 124);

         drawBeveledBox(graphics, 122, 86, 85, 58, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
         drawBeveledBox(graphics, 114, 86, 8, 40, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);

         // Dark lines of rising start y give a stepped slant left of the centre box; the block at
         // x 207–211 mirrors it on the right.
         graphics.setColor(darkColor);
         graphics.drawLine(113, 91, 113, 124);
         graphics.drawLine(112, 97, 112, 124);
         graphics.drawLine(111, 103, 111, 124);
         graphics.drawLine(110, 108, 110, 124);
         graphics.drawLine(109, 113, 109, 124);
         graphics.drawLine(108, 118, 108, 124);

         graphics.setColor(0);
         graphics.drawLine(112, 87, 106, 124);
         graphics.setColor(edgeColor);
         graphics.drawLine(113, 87, 107, 124);

         graphics.setColor(darkColor);
         graphics.drawLine(207, 91, 207, 121);
         graphics.drawLine(208, 98, 208, 121);
         graphics.drawLine(209, 103, 209, 121);
         graphics.drawLine(210, 108, 210, 121);
         graphics.drawLine(211, 113, 211, 121);

         graphics.setColor(0);
         graphics.drawLine(207, 87, 212, 121);
         graphics.setColor(lightColor);
         graphics.drawLine(208, 87, 213, 121);

         graphics.setColor(2695727);
         graphics.fillRect(84, 61, 71, 22);
         graphics.fillRect(168, 61, 71, 22);
         graphics.fillRect(125, 93, 71, 22);

         // Each of inventory slots 0–2 shows its item's level as a levelSprites frame at a fixed
         // spot. Slots past 2 are not drawn here.
         for (int slot = 0; slot < PlayerData.inventory.size(); slot++)
            if (PlayerData.inventory.slotAt(slot) != null)
            {
               if (slot == 0) Images.levelSprites.paint(graphics, 91, 63, PlayerData.inventory.itemAt(0).level(), 0); else if (slot == 1) Images.levelSprites.paint(graphics, 125, 95, PlayerData.inventory.itemAt(1).level(), 0); else if (slot == 2) Images.levelSprites.paint(graphics, 168, 63, PlayerData.inventory.itemAt(2).level(), 0); 
            }
         // Positions 1 and 2 with no slot are filled with five tile-19 sprites; position 0 has no
         // such fill.
         for (int slot = PlayerData.inventory.size(); slot < 3; slot++)
            if (slot == 1) { for (int k = 0; k < 5; k++) Images.uiSprites.paint(graphics, 125 + k * Images.uiSprites.width(19), 93, 19, 0); }
            else if (slot == 2) for (int k = 0; k < 5; k++) Images.uiSprites.paint(graphics, 168 + k * Images.uiSprites.width(19), 61, 19, 0);
         graphics.setColor(8027008);
         graphics.drawRect(84, 61, 70, 21);
         graphics.drawRect(168, 61, 70, 21);
         graphics.drawRect(125, 93, 70, 21);

         // One marker sprite (8, 9, 10) sits beside each of the three slots.
         Images.uiSprites.paint(graphics, 81, 85, 8, 0);
         Images.uiSprites.paint(graphics, 140, 116, 9, 0);
         Images.uiSprites.paint(graphics, 215, 85, 10, 0);

         // Four rows: labels 56–59 on a 25 px pitch, and buttons at x = 211 on a 26 px pitch. Row
         // subCursor gets drawFrame instead of the bevel.
         for (int row = 0; row < 4; row++) {
            graphics.setColor(3951953);
            graphics.fillRect(77, 131 + row * 25, 42, 17);
            graphics.setColor(0);
            graphics.drawRect(77, 131 + row * 25, 41, 16);
            if (row == this.subCursor)
               drawFrame(graphics, 211, 126 + row * 26, 32, 22);
            else
               drawBeveledBox(graphics, 211, 126 + row * 26, 32, 22, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
            graphics.setColor(0);
            // Rows 1–3 get a track of 12 tiles 8 px apart (96 px). A 91 px clip trims it to the
            // bar area.
            if (row != 0) {
               graphics.setClip(119, 132 + row * 25, 91, 15);
               graphics.fillRect(119, 132 + row * 25, 91, 15);
               for (int k = 0; k < 12; k++) Images.uiSprites.paint(graphics, 119 + k * 8, 133 + row * 25, 18, 0);
               // Restores the full 320x240 clip so later drawing is not cut off.
               graphics.setClip(0, 0, 320, 240);
            }
            Images.labelSprites.paint(graphics, 78, 133 + row * 25, 56 + row, 0);
            Images.labelSprites.paint(graphics, 213, 131 + row * 26, 35, 0);
         }

         // Segment counts relative to the last table entry
         int stageBars = PlayerData.stageLevels[PlayerData.stageIndex][0] * 90 / PlayerData.stageLevels[PlayerData.stageLevels.length - 1][0] / 9;
         // Bar count = current × 90 / last / 9 with integer division: current 30 and last 50 give
         // 2700 / 50 = 54, then 6 bars. The last entry itself gives 10. The black back is 1 + 9 ×
         // bars wide.
         graphics.setColor(0);
         graphics.fillRect(119, 157, 1 + 9 * stageBars, 15);
         for (int k = 0; k < stageBars; k++) {
            graphics.setColor(5285648);
            graphics.fillRect(120 + k * 9, 158, 8, 13);
            graphics.setColor(13369244);
            graphics.drawLine(120 + k * 9, 158, 120 + k * 9 + 7, 158);
            graphics.drawLine(120 + k * 9 + 7, 158, 120 + k * 9 + 7, 170);
            graphics.setColor(2187622);
            graphics.drawLine(120 + k * 9, 159, 120 + k * 9, 170);
            graphics.drawLine(120 + k * 9, 170, 120 + k * 9 + 7, 170);
         }

         // Same scaling for the upgrade table in blue: current 20 of last 40 gives 1800 / 40 = 45,
         // then 5 bars.
         int upgradeBars = PlayerData.upgradeTables[PlayerData.upgradeIndex][0] * 90 / PlayerData.upgradeTables[PlayerData.upgradeTables.length - 1][0] / 9;
         graphics.setColor(0);
         graphics.fillRect(119, 182, 1 + 9 * upgradeBars, 15);
         for (int k = 0; k < upgradeBars; k++) {
            graphics.setColor(2598619);
            graphics.fillRect(120 + k * 9, 183, 8, 13);
            graphics.setColor(10289069);
            graphics.drawLine(120 + k * 9, 183, 120 + k * 9 + 7, 183);
            graphics.drawLine(120 + k * 9 + 7, 183, 120 + k * 9 + 7, 195);
            graphics.setColor(2907285);
            graphics.drawLine(120 + k * 9, 184, 120 + k * 9, 195);
            graphics.drawLine(120 + k * 9, 195, 120 + k * 9 + 7, 195);
         }

         graphics.setColor(0);
         // The level bar count is levelCaps[levelIndex][0] itself, not scaled; the back width 2 +
         // 9n − 1 equals 9n + 1 like the others.
         graphics.fillRect(119, 207, 2 + 9 * PlayerData.levelCaps[PlayerData.levelIndex][0] - 1, 15);
         for (int k = 0; k < PlayerData.levelCaps[PlayerData.levelIndex][0]; k++) {
            graphics.setColor(16723968);
            graphics.fillRect(120 + k * 9, 208, 8, 13);
            graphics.setColor(16694109);
            graphics.drawLine(120 + k * 9, 208, 120 + k * 9 + 7, 208);
            graphics.drawLine(120 + k * 9 + 7, 208, 120 + k * 9 + 7, 220);
            graphics.setColor(9440294);
            graphics.drawLine(120 + k * 9, 209, 120 + k * 9, 220);
            graphics.drawLine(120 + k * 9, 220, 120 + k * 9 + 7, 220);
         }

         if (this.blinkTimer == 8) {
            drawPanel(graphics, 82, 120, 156, lineHeight * 2 + 10);
            graphics.setColor(11337659);
            graphics.drawString("\u9700\u8981\u91d1\u94b1\uff1a", 92, 122, 4 | 0x10);
            int price = 0;
            // Row 0 costs a fixed 2000. Rows 1–3 cost column 1 of the next table entry, so the
            // current index must not be the last one.
            if (this.subCursor == 0) price = 2000; else if (this.subCursor == 1) price = PlayerData.stageLevels[(PlayerData.stageIndex + 1)][1]; else if (this.subCursor == 2) price = PlayerData.upgradeTables[(PlayerData.upgradeIndex + 1)][1]; else if (this.subCursor == 3) price = PlayerData.levelCaps[(PlayerData.levelIndex + 1)][1];
            // The number starts five character widths past the label, plus one digit width per
            // digit.
            NumberDrawer.draw(graphics, Images.labelSprites, 41, 92 + charWidth * 5 + digitCount(price) * Images.labelSprites.width(41), 122 + (lineHeight - Images.labelSprites.height(41)) / 2, price, false);
            graphics.drawString("\u786e\u5b9a\u5347\u7ea7\uff1f", 160, 124 + lineHeight, 0x10 | 1);
         } else if (this.blinkTimer == 9) {
            drawFrame2(graphics, 92, 120 - lineHeight - 5, 136, 2 * (lineHeight + 5));
            graphics.setColor(14808063);
            graphics.drawString("\u5347\u7ea7\u4e2d", 160, 120 - lineHeight - 2, 0x10 | 1);
            // The bar is drawn with animFrame2 before it is incremented, so it shows values 0
            // through 15.
            drawProgressBar(graphics, 120 + lineHeight - 9, 116, 320, this.animFrame2, 15, 1179603);
            // Apply the purchase once the progress bar completes
            if (this.animFrame2++ == 15) {
               if (this.subCursor == 0) {
                  // Writes a null item at index size(), one past the last slot, after charging
                  // 2000.
                  int newSlot = PlayerData.inventory.size();
                  PlayerData.spendGold(2000);

                  PlayerData.inventory.setItem(null, newSlot);
               } else if (this.subCursor == 1) {
                  // Each row charges the price read from index + 1 before the index advances, so
                  // the charge matches what state 8 displayed. It then resets that row's resource.
                  PlayerData.spendGold(PlayerData.stageLevels[(PlayerData.stageIndex + 1)][1]);
                  PlayerData.stageIndex += 1;
                  PlayerData.resetEnergy();
               } else if (this.subCursor == 2) {
                  PlayerData.spendGold(PlayerData.upgradeTables[(PlayerData.upgradeIndex + 1)][1]);
                  PlayerData.upgradeIndex += 1;
                  PlayerData.resetAmmo();
               } else if (this.subCursor == 3) {
                  PlayerData.spendGold(PlayerData.levelCaps[(PlayerData.levelIndex + 1)][1]);
                  PlayerData.levelIndex += 1;
                  PlayerData.resetBombs();
               }
               this.animFrame2 = 0;
               this.blinkTimer = 7;
            }
         }
      }

      // Runs after either branch, and for states outside both ranges.
      drawToast(graphics);
      drawTicker(graphics);

      if (this.blinkTimer != 2) Images.uiSprites.paint(graphics, 71, 25, 2, 0);
      // Side gauge arguments depend on state: (−1, 17) in state 2, (0, 16) in states 3 and 6, and
      // (0, 17) otherwise.
      if (this.blinkTimer == 2) drawSideGauges(graphics, -1, 17); else if ((this.blinkTimer == 3) || (this.blinkTimer == 6)) drawSideGauges(graphics, 0, 16); else
         drawSideGauges(graphics, 0, 17); 
   }
}
