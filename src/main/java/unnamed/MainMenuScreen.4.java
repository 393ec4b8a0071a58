/*
 * Draws one of two player management screens, choosing by fadeTimer, which acts as a mode number.
 * Modes 0 to 6 and 10 show the inventory: a 30-cell item grid, three skill slots, stats, item
 * bonuses and an animated avatar preview. Modes 7 to 9 show the upgrade page: three equipment
 * slots and ammo, energy and bomb bars. drawPanel reads shared Player2 state and GameStage sprite
 * sheets, and it also changes state: mode 10 resets itself and starts a menu action, and mode 9
 * charges the player and applies an upgrade after its progress bar fills. Both pages end with the
 * same overlay, status bar and bottom banners.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen implements Scene {
    private int screenState;
    private int phase = 0;
    private int menuCursor = 0;
    private static int cardLimit = 7;
    private String[] menuItems = {"新游戏", "继续游戏", "更多游戏", "设置", "帮助", "关于", "退出游戏"};
    /**
     * Shown in mode 1 when equipMode2 is false; actionType indexes the highlighted entry.
     */
    private String[] equipActions = {"查看", "装备"};
    /**
     * Shown in mode 1 instead of equipActions when equipMode2 is true.
     */
    private String[] unequipActions = {"查看", "卸下"};
    /**
     * Indexed by hitIndex when it is non-negative, so hitIndex must stay below 4.
     */
    private String[] upgradeNames = {"撞击不减速", "旋刃时间延长", "加速消耗减半", "耐久自动恢复"};
    private boolean paused = false;
    private int gridRows = 6;
    /**
     * Frame counter for mode 9's progress bar; it counts up once per drawPanel call and is set
     * back to 0 when the upgrade is applied.
     */
    private int tick;
    /**
     * Both are static and size the text boxes and number positions in modes 4, 8 and 9.
     */
    public static int lineHeight, charWidth;
    private String currentTaskName;
    private byte[][] iconOffsets = {{4, 4, 37}, {0, 4, 4}, {3, 60, 37}, {1, 72, 4}, {2, 119, 4}};
    /**
     * Mode selector read by every branch of drawPanel. Values outside 0 to 10 draw only the common
     * overlay at the end.
     */
    private int fadeTimer;
    /**
     * attackPower is the cursor's cell index in the 9-column item grid and picks the item shown in
     * mode 2. actionType is the highlighted row in the mode 1 menu, the mode 4 slot list and the
     * four upgrade rows.
     */
    private int attackPower, actionType;
    private boolean equipMode2;
    /**
     * Offscreen 100x100 canvas for the avatar preview; it is replaced by a new one on every
     * inventory frame.
     */
    private RgbCanvas activeTool;
    /**
     * hitIndex of -1 means no upgrade name is shown. buyCount indexes avatarLibrary.sprites for
     * the avatar's second layer, so it must be a valid index there.
     */
    private int hitIndex = -1, buyCount, maxSlots = 10, lastKey;
    private int buyQuantity;

    /**
     * Paints one frame for the current mode. Modes 9 and 10 have side effects, so this method must
     * be called once per frame and no more.
     */
    private void drawPanel(Graphics g) {
        // Inventory branch. Mode 10 also paints the inventory, on the same frame on which it fires
        // its menu action.
        if (fadeTimer <= 6 || fadeTimer == 10) {
            drawPanelFrame(g, 3951953, true);
            drawHeaderBar(g, 110, 0, 80, 9);
            g.setColor(7158528);
            g.fillRect(42, 64, 155, 70);
            g.setColor(0);
            g.fillRect(95, 117, 102, 17);
            g.setColor(12105912);
            g.drawRect(41, 64, 156, 70);
            g.drawRect(95, 117, 102, 17);
            g.setColor(0);
            // The grid has 30 cells, 9 per row, on a 17 px pitch. For slot 10: column 10 % 9 = 1
            // and row 10 / 9 = 1, giving an outline at (61, 83).
            for (int slot = 0; slot < 30; slot++) {
                g.drawRect(44 + (slot % 9 * 17), 66 + (slot / 9 * 17), 15, 15);
            }
            g.setColor(16777215);
            // Only indices below items.size() get an icon. Each cell is blacked 1 px inside its
            // outline before drawing. The sheet depends on isLegacyFormat, the frame number comes
            // from the item's count, and looping items get an extra marker 10 px right and 9 px
            // down.
            for (int slot = 0; slot < Player2.itemSlots.items.size(); slot++) {
                g.setColor(0);
                g.fillRect(45 + (slot % 9 * 17), 67 + (slot / 9 * 17), 14, 14);
                if (Player2.itemSlots.getSlotData(slot) != null) {
                    if (Player2.itemSlots.getItemDef(slot).isLegacyFormat()) {
                        LevelInfo2 itemConfig = Player2.itemSlots.getItemDef(slot);
                        GameStage.barSprites.draw(g, 44 + (slot % 9 * 17), 66 + (slot / 9 * 17), itemConfig.count, 0);
                    } else {
                        LevelInfo2 itemConfig2 = Player2.itemSlots.getItemDef(slot);
                        GameStage.timerSprites.draw(g, 44 + (slot % 9 * 17), 66 + (slot / 9 * 17), itemConfig2.count, 0);
                    }
                    LevelInfo2 itemConfig3 = Player2.itemSlots.getItemDef(slot);
                    if (itemConfig3.looping) {
                        GameStage.uiSprites.draw(g, 54 + (slot % 9 * 17), 75 + (slot / 9 * 17), 46, 0);
                    }
                }
            }
            // Cells past the item count are only cleared, so stale icons from earlier frames never
            // show.
            for (int slot = Player2.itemSlots.items.size(); slot < 30; slot++) {
                g.setColor(0);
                g.fillRect(45 + (slot % 9 * 17), 67 + (slot / 9 * 17), 14, 14);
            }
            int clipBoxY = 0;
            // The cursor sits 3 px up and left of the cell outline, using the same 9-column
            // mapping as the grid.
            drawCursor(g, 41 + (this.attackPower % 9 * 17), 63 + (this.attackPower / 9 * 17));
            GameStage.fontSprites.draw(g, 113, 120, 26, 0);
            // The x passed to drawRightAlignedNumber grows by one digit width per digit. If that x
            // is the number's right edge, the number starts at the same place for any score, 20 px
            // past the label.
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 113 + GameStage.fontSprites.cellWidth(26) + 20 + (countDigits(Player2.getScore()) * GameStage.fontSprites.cellWidth(41)), 120 + ((GameStage.fontSprites.cellHeight(26) - GameStage.fontSprites.cellHeight(41)) / 2), Player2.getScore(), false);
            // The selector is hidden while the action menu (mode 1) or the item detail (mode 2) is
            // open.
            if (this.fadeTimer != 1 && this.fadeTimer != 2) {
                drawSelector(g, 208, 160, 3);
            }
            int barX = 0;
            drawBevelBar(g, 38, 201, 137);
            int barY = 0;
            GameStage.fontSprites.draw(g, 41, 150, 15, 0);
            GameStage.fontSprites.draw(g, 41 + GameStage.fontSprites.cellWidth(15), 150, 16, 0);
            g.setColor(0);
            // Three empty skill boxes at x 41, 94 and 147, each shifted right by the label width
            // plus 15 so they sit after their labels.
            g.fillRect(41 + GameStage.fontSprites.cellWidth(15) + 15, 147, 16, 16);
            g.fillRect(94 + GameStage.fontSprites.cellWidth(15) + 15, 147, 16, 16);
            g.fillRect(147 + GameStage.fontSprites.cellWidth(15) + 15, 147, 16, 16);
            g.setColor(6319729);
            g.drawRect(41 + GameStage.fontSprites.cellWidth(15) + 15, 147, 15, 15);
            g.drawRect(94 + GameStage.fontSprites.cellWidth(15) + 15, 147, 15, 15);
            g.drawRect(147 + GameStage.fontSprites.cellWidth(15) + 15, 147, 15, 15);
            // Each skill slot's icon uses timerSprites, picked by the item's count, and is drawn
            // at the top-left of its box.
            if (Player2.skillSlots.getSlotData(0) != null) {
                LevelInfo2 itemConfig4 = Player2.skillSlots.getItemDef(0);
                GameStage.timerSprites.draw(g, 41 + GameStage.fontSprites.cellWidth(15) + 15, 147, itemConfig4.count, 0);
            }
            GameStage.fontSprites.draw(g, 94, 150, 15, 0);
            GameStage.fontSprites.draw(g, 94 + GameStage.fontSprites.cellWidth(15), 150, 17, 0);
            if (Player2.skillSlots.getSlotData(1) != null) {
                LevelInfo2 itemConfig5 = Player2.skillSlots.getItemDef(1);
                GameStage.timerSprites.draw(g, 94 + GameStage.fontSprites.cellWidth(15) + 15, 147, itemConfig5.count, 0);
            }
            GameStage.fontSprites.draw(g, 147, 150, 15, 0);
            GameStage.fontSprites.draw(g, 147 + GameStage.fontSprites.cellWidth(15), 150, 18, 0);
            if (Player2.skillSlots.getSlotData(2) != null) {
                LevelInfo2 itemConfig6 = Player2.skillSlots.getItemDef(2);
                GameStage.timerSprites.draw(g, 147 + GameStage.fontSprites.cellWidth(15) + 15, 147, itemConfig6.count, 0);
            }
            GameStage.fontSprites.draw(g, 41, 170, 82, 0);
            // Each stat value's x is the column base plus half of 5 px per digit, using integer
            // division. For a power of 123: 66 + 15 / 2 = 73.
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 66 + ((countDigits(Player2.getPower()) * 5) / 2), 172, Player2.getPower(), false);
            GameStage.fontSprites.draw(g, 73, 170, 83, 0);
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 98 + ((countDigits(Player2.getTotalDamage()) * 5) / 2), 172, Player2.getTotalDamage(), false);
            GameStage.fontSprites.draw(g, 105, 170, 84, 0);
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 130 + ((countDigits(Player2.getHitRange()) * 5) / 2), 172, Player2.getHitRange(), false);
            GameStage.fontSprites.draw(g, 137, 170, 85, 0);
            // Rapidity is shown inverted as 11 minus the stored value, so 1 shows as 10 and 10
            // shows as 1.
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 162 + ((countDigits(11 - Player2.getRapidity()) * 5) / 2), 172, 11 - Player2.getRapidity(), false);
            GameStage.fontSprites.draw(g, 165, 170, 86, 0);
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 190 + ((countDigits(Player2.getCritChance()) * 5) / 2), 172, Player2.getCritChance(), false);
            GameStage.fontSprites.draw(g, 41, 190, 20, 0);
            GameStage.fontSprites.draw(g, 41 + GameStage.fontSprites.cellWidth(20), 190, 21, 0);
            int fontId = 0;
            // Four bonus columns, 40 px apart, with label frames 28, 29, 30 and 27. hasItemBonus
            // and getItemBonus take 1-based indices, hence bonus + 1. Without a bonus, two copies
            // of frame 53 replace the number.
            for (int bonus = 0; bonus < 4; bonus++) {
                if (bonus == 0) {
                    fontId = 28;
                } else if (bonus == 1) {
                    fontId = 29;
                } else if (bonus == 2) {
                    fontId = 30;
                } else if (bonus == 3) {
                    fontId = 27;
                }
                GameStage.fontSprites.draw(g, 41 + (bonus * 40), 210, fontId, 0);
                if (Player2.hasItemBonus(bonus + 1)) {
                    GameStage.fontSprites.draw(g, 41 + (bonus * 40) + GameStage.fontSprites.cellWidth(fontId) + 2, 213, 52, 0);
                    GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 41 + (bonus * 40) + GameStage.fontSprites.cellWidth(fontId) + GameStage.fontSprites.cellWidth(52) + (GameStage.fontSprites.cellWidth(41) * countDigits(Player2.getItemBonus(bonus + 1))) + 4, 212, Player2.getItemBonus(bonus + 1), false);
                } else {
                    GameStage.fontSprites.draw(g, 41 + (bonus * 40) + GameStage.fontSprites.cellWidth(fontId) + 3, 215, 53, 0);
                    GameStage.fontSprites.draw(g, 41 + (bonus * 40) + GameStage.fontSprites.cellWidth(fontId) + 15, 215, 53, 0);
                }
            }
            GameStage.fontSprites.draw(g, 41, 233, 19, 0);
            // When no upgrade is selected (hitIndex < 0), two frame-53 placeholders replace the
            // name text.
            if (this.hitIndex >= 0) {
                g.setColor(16777215);
                g.drawString(upgradeNames[this.hitIndex], 41 + GameStage.fontSprites.cellWidth(19) + 5, 229, 0);
            } else {
                GameStage.fontSprites.draw(g, 41 + GameStage.fontSprites.cellWidth(19) + 8, 238, 53, 0);
                GameStage.fontSprites.draw(g, 41 + GameStage.fontSprites.cellWidth(19) + 20, 238, 53, 0);
            }
            // Mode 10 is set back to 0 before startMenuAction runs, so the action fires only once,
            // using menu table entry [2][0] and the current screenState.
            if (this.fadeTimer == 10) {
                this.fadeTimer = 0;
                startMenuAction(CommandDispatcher.menuTable[2][0], this.screenState);
            } else if (this.fadeTimer == 1) {
                // Mode 1: the small action menu for the item under the cursor. Its wording depends
                // on whether it is equipping or unequipping.
                if (this.equipMode2) {
                    drawMenu(g, unequipActions, actionType);
                } else {
                    drawMenu(g, equipActions, actionType);
                }
            } else if (this.fadeTimer == 2) {
                // Mode 2: the detail panel for the selected item, beside the skill slot of its
                // group. Group one pairs with slot 0, two with 1 and three with 2, and legacy
                // items get null. If the item matches none of these, only the backdrop is drawn.
                GameStage.dialogSprites.draw(g, 31, 55, 2, 0);
                if (Player2.itemSlots.getItemDef(attackPower).isLegacyFormat()) {
                    drawDetailPanel(g, Player2.itemSlots.getItemDef(attackPower), null);
                } else if (Player2.itemSlots.getItemDef(attackPower).isGroupOne()) {
                    drawDetailPanel(g, Player2.itemSlots.getItemDef(attackPower), Player2.skillSlots.getItemDef(0));
                } else if (Player2.itemSlots.getItemDef(attackPower).isGroupTwo()) {
                    drawDetailPanel(g, Player2.itemSlots.getItemDef(attackPower), Player2.skillSlots.getItemDef(1));
                } else if (Player2.itemSlots.getItemDef(attackPower).isGroupThree()) {
                    drawDetailPanel(g, Player2.itemSlots.getItemDef(attackPower), Player2.skillSlots.getItemDef(2));
                }
            } else if (this.fadeTimer == 4) {
                // Mode 4: the slot chooser. It has one 30 px row per slot from getDifficultySlots,
                // each with its equipped icon, and the pointer sits on row actionType.
                drawFrame(g, 52, 106, 136, 108);
                for (int slot = 0; slot < Player2.getDifficultySlots(); slot++) {
                    g.setColor(16777215);
                    g.drawRect(111, 129 + (slot * 30), 18, 18);
                    g.setColor(0);
                    g.fillRect(112, 130 + (slot * 30), 17, 17);
                    if (Player2.equipSlots.getSlotData(slot) != null) {
                        LevelInfo2 itemConfig7 = Player2.equipSlots.getItemDef(slot);
                        GameStage.barSprites.draw(g, 112, 131 + (slot * 30), itemConfig7.count, 0);
                    }
                }
                GameStage.dialogSprites.draw(g, 120 - charWidth - 10, 135 + (actionType * 30), 24, 0);
            } else if (this.fadeTimer == 5) {
                // Mode 5: the yes/no text for equipping the item.
                drawTextPanel(g, "确定装备？", 136, 135, 0, 11337659, true);
            }
            this.activeTool = new RgbCanvas(100, 100);
            // The base pose's frame cycles with paintCount, modulo that pose's frame count, so the
            // avatar animates on its own.
            GameStage.avatarLibrary.primarySprites[0].drawPose(this.activeTool, 50, 100, 0, GameCanvas.getInstance().paintCount % GameStage.avatarLibrary.primarySprites[0].getPoseFrame(0), 0, 100, 100);
            // The buyCount sprite is layered on top, 30 px higher, in pose 4 with its own frame
            // cycle.
            GameStage.avatarLibrary.sprites[this.buyCount].drawPose(this.activeTool, 50, 70, 4, GameCanvas.getInstance().paintCount % GameStage.avatarLibrary.sprites[this.buyCount].getPoseFrame(4), 0, 100, 100);
            // Centred horizontally: (240 - 100) / 2 = 70.
            this.activeTool.blitTo(g, (240 - 100) / 2, 225, 100, 100);
        } else if (this.fadeTimer >= 7 && this.fadeTimer <= 9) {
            int frameX = 0;
            int frameY = 0;
            int frameW = 0;
            // Upgrade branch, used by modes 7 (list), 8 (price confirmation) and 9 (upgrade in
            // progress).
            drawBackground(g);
            drawMenuFrame(g, 32, 56, 176, 208, 5, false);
            drawHeaderBar(g, 110, 0, 80, 9);
            drawSelector(g, 32, 160, 1);
            g.setColor(0);
            g.fillRect(37, 61, 166, 15);
            g.drawRect(38, 83, 82, 72);
            g.drawRect(121, 83, 81, 69);
            g.drawRect(81, 151, 86, 22);
            GameStage.fontSprites.draw(g, 87, 63, 26, 0);
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 87 + GameStage.fontSprites.cellWidth(26) + 20 + (countDigits(Player2.getScore()) * GameStage.fontSprites.cellWidth(41)), 64, Player2.getScore(), false);
            drawGradientBox(g, 39, 84, 82, 72, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
            drawGradientBox(g, 121, 84, 81, 69, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
            int highlightColor = 9755377;
            int shadowColor = 1130827;
            int edgeColor = 9755377;
            g.setColor(0);
            g.drawLine(74, 115, 166, 115);
            g.drawLine(73, 116, 167, 116);
            g.drawLine(120, 84, 120, 116);
            g.setColor(highlightColor);
            g.drawLine(120 + 1, 84, 120 + 1, 116);
            g.drawLine(39, 84, 39, 84 + 70);
            drawGradientBox(g, 74 + 8, 116, 85, 58, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
            drawGradientBox(g, 74, 116, 8, 40, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
            g.setColor(shadowColor);
            g.drawLine(72 + 1, 116 + 5, 72 + 1, 116 + 36 + 2);
            g.drawLine(72, 116 + 11, 72, 116 + 36 + 2);
            g.drawLine(71, 116 + 17, 71, 116 + 36 + 2);
            g.drawLine(70, 116 + 22, 70, 116 + 36 + 2);
            g.drawLine(69, 116 + 27, 69, 116 + 36 + 2);
            g.drawLine(68, 116 + 32, 68, 116 + 36 + 2);
            g.setColor(0);
            g.drawLine(72, 117, 66, 154);
            g.setColor(edgeColor);
            g.drawLine(72 + 1, 117, 66 + 1, 154);
            g.setColor(shadowColor);
            g.drawLine(167, 121, 167, 151 + 0);
            g.drawLine(167 + 1, 121 + 7, 167 + 1, 151 + 0);
            g.drawLine(167 + 2, 121 + 12, 167 + 2, 151 + 0);
            g.drawLine(167 + 3, 121 + 17, 167 + 3, 151 + 0);
            g.drawLine(167 + 4, 121 + 22, 167 + 4, 151 + 0);
            g.setColor(0);
            g.drawLine(167, 117, 167 + 5, 151 + 0);
            g.setColor(highlightColor);
            g.drawLine(167 + 1, 117, 167 + 1 + 5, 151 + 0);
            g.setColor(2695727);
            g.fillRect(44, 91, 71, 22);
            g.fillRect(128, 91, 71, 22);
            g.fillRect(85, 123, 71, 22);
            // Equipment portraits sit at three fixed spots: slot 0 top left, slot 1 lower middle,
            // slot 2 top right. The frame comes from the item's delay field.
            for (int slot = 0; slot < Player2.equipSlots.items.size(); slot++) {
                if (Player2.equipSlots.getSlotData(slot) != null) {
                    if (slot == 0) {
                        LevelInfo2 itemConfig8 = Player2.equipSlots.getItemDef(0);
                        GameStage.portraitSprites.draw(g, 51, 93, itemConfig8.delay, 0);
                    } else if (slot == 1) {
                        LevelInfo2 itemConfig9 = Player2.equipSlots.getItemDef(1);
                        GameStage.portraitSprites.draw(g, 85, 125, itemConfig9.delay, 0);
                    } else if (slot == 2) {
                        LevelInfo2 itemConfig10 = Player2.equipSlots.getItemDef(2);
                        GameStage.portraitSprites.draw(g, 128, 93, itemConfig10.delay, 0);
                    }
                }
            }
            // empty equipment slots are drawn as locked
            for (int slot = Player2.equipSlots.items.size(); slot < 3; slot++) {
                // Slot 0 never gets lock tiles. Locked slots 1 and 2 are covered with five
                // frame-19 tiles side by side.
                if (slot == 1) {
                    for (int cell = 0; cell < 5; cell++) {
                        GameStage.dialogSprites.draw(g, 85 + (cell * GameStage.dialogSprites.cellWidth(19)), 123, 19, 0);
                    }
                } else if (slot == 2) {
                    for (int cell = 0; cell < 5; cell++) {
                        GameStage.dialogSprites.draw(g, 128 + (cell * GameStage.dialogSprites.cellWidth(19)), 91, 19, 0);
                    }
                }
            }
            g.setColor(8027008);
            g.drawRect(44, 91, 70, 21);
            g.drawRect(128, 91, 70, 21);
            g.drawRect(85, 123, 70, 21);
            GameStage.dialogSprites.draw(g, 41, 115, 8, 0);
            GameStage.dialogSprites.draw(g, 100, 146, 9, 0);
            GameStage.dialogSprites.draw(g, 175, 115, 10, 0);
            // Four upgrade rows on a 25 px pitch. Their buttons on the right use a 26 px pitch, so
            // each later button sits 1 px lower relative to its row. Row 0 has no bar strip.
            for (int row = 0; row < 4; row++) {
                g.setColor(3951953);
                g.fillRect(42 - 5, 161 + (row * 25), 42, 17);
                g.setColor(0);
                g.drawRect(37, 161 + (row * 25), 41, 16);
                // Only the row matching actionType gets the themed frame; the rest get the plain
                // gradient.
                if (row == actionType) {
                    drawThemedFrame(g, 171, 156 + (row * 26), 32, 22);
                } else {
                    drawGradientBox(g, 171, 156 + (row * 26), 32, 22, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
                }
                g.setColor(0);
                if (row != 0) {
                    // Twelve 8 px tiles span 96 px, so the clip trims them to the 91 px strip. The
                    // clip is then reset to the full 240x320 screen, because everything drawn
                    // later expects no clip.
                    g.setClip(79, 162 + (row * 25), 91, 15);
                    g.fillRect(79, 162 + (row * 25), 91, 15);
                    int step = 0;
                    while (true) {
                        int cell = step;
                        if (cell >= 12) {
                            break;
                        }
                        GameStage.dialogSprites.draw(g, 79 + (cell << 3), 163 + (row * 25), 18, 0);
                        step = cell + 1;
                    }
                    g.setClip(0, 0, 240, 320);
                }
                GameStage.fontSprites.draw(g, 38, 163 + (row * 25), row + 56, 0);
                GameStage.fontSprites.draw(g, 173, 161 + (row * 26), 35, 0);
            }
            // Ammo bars are scaled so that the table's last entry fills 10 bars, multiplying
            // before dividing to keep precision. With current 30 and maximum 60: 30 * 90 / 60 =
            // 45, and 45 / 9 = 5 bars.
            int ammoBars = (Player2.ammoTable[Player2.stage][0] * 90) / Player2.ammoTable[Player2.ammoTable.length - 1][0] / 9;
            g.setColor(0);
            g.fillRect(79, 187, 1 + (ammoBars * 9), 15);
            for (int bar = 0; bar < ammoBars; bar++) {
                g.setColor(5285648);
                g.fillRect(80 + (bar * 9), 188, 8, 13);
                g.setColor(13369244);
                g.drawLine(80 + (bar * 9), 188, 80 + (bar * 9) + 7, 188);
                g.drawLine(80 + (bar * 9) + 7, 188, 80 + (bar * 9) + 7, 200);
                g.setColor(2187622);
                g.drawLine(80 + (bar * 9), 188 + 1, 80 + (bar * 9), 200);
                g.drawLine(80 + (bar * 9), 200, 80 + (bar * 9) + 7, 200);
            }
            // Energy bars use the same 10-bar scaling, against energyTable's last entry.
            int energyBars = (Player2.energyTable[Player2.difficulty][0] * 90) / Player2.energyTable[Player2.energyTable.length - 1][0] / 9;
            g.setColor(0);
            g.fillRect(79, 212, 1 + (energyBars * 9), 15);
            for (int bar = 0; bar < energyBars; bar++) {
                g.setColor(2598619);
                g.fillRect(80 + (bar * 9), 213, 8, 13);
                g.setColor(10289069);
                g.drawLine(80 + (bar * 9), 213, 80 + (bar * 9) + 7, 213);
                g.drawLine(80 + (bar * 9) + 7, 213, 80 + (bar * 9) + 7, 225);
                g.setColor(2907285);
                g.drawLine(80 + (bar * 9), 213 + 1, 80 + (bar * 9), 225);
                g.drawLine(80 + (bar * 9), 225, 80 + (bar * 9) + 7, 225);
            }
            g.setColor(0);
            // Bomb bars are not scaled: one 9 px bar per unit of the current bombTable value, on a
            // black strip 9n + 1 px wide.
            g.fillRect(79, 237, 2 + (9 * Player2.bombTable[Player2.campaign][0]) - 1, 15);
            for (int bar = 0; bar < Player2.bombTable[Player2.campaign][0]; bar++) {
                g.setColor(16723968);
                g.fillRect(80 + (bar * 9), 238, 8, 13);
                g.setColor(16694109);
                g.drawLine(80 + (bar * 9), 238, 80 + (bar * 9) + 7, 238);
                g.drawLine(80 + (bar * 9) + 7, 238, 80 + (bar * 9) + 7, 250);
                g.setColor(9440294);
                g.drawLine(80 + (bar * 9), 238 + 1, 80 + (bar * 9), 250);
                g.drawLine(80 + (bar * 9), 250, 80 + (bar * 9) + 7, 250);
            }
            // Mode 8: the upgrade price. Row 0 costs a fixed 2000; rows 1 to 3 read column 1 of
            // the next level's table entry. These reads assume the player is not yet at the
            // table's last level.
            if (this.fadeTimer == 8) {
                drawBevelBox(g, (240 - 156) / 2, 160, 156, (lineHeight << 1) + 10);
                g.setColor(11337659);
                g.drawString("需要金钱：", 52, 162, 20);
                int price = 0;
                if (actionType == 0) {
                    price = 2000;
                } else if (actionType == 1) {
                    price = Player2.ammoTable[Player2.stage + 1][1];
                } else if (actionType == 2) {
                    price = Player2.energyTable[Player2.difficulty + 1][1];
                } else if (actionType == 3) {
                    price = Player2.bombTable[Player2.campaign + 1][1];
                }
                // The number starts five characters in, after the five-character price label.
                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + (5 * charWidth) + (countDigits(price) * GameStage.fontSprites.cellWidth(41)), 162 + ((lineHeight - GameStage.fontSprites.cellHeight(41)) / 2), price, false);
                g.drawString("确定升级？", 120, 164 + lineHeight, 17);
            } else if (this.fadeTimer == 9) {
                drawFrame(g, 52, 160 - lineHeight - 5, 136, 2 * (lineHeight + 5));
                g.setColor(14808063);
                g.drawString("升级中", 120, 160 - lineHeight - 2, 17);
                // The bar is fed tick against a maximum of 15.
                drawProgressBar(g, 160 + lineHeight - 9, 116, 240, tick, 15, 1179603);
                // the upgrade is applied once the progress bar has run for 15 frames
                if (tick++ == 15) {
                    // The check uses tick's value before the increment, so with tick starting at 0
                    // the upgrade runs on the 16th mode 9 frame. Row 0 spends 2000 and writes an
                    // empty entry at the index equal to the current slot count. The other rows
                    // charge the next level's price, raise the level and refill the matching
                    // stock.
                    if (actionType == 0) {
                        int length = Player2.equipSlots.items.size();
                        Player2.subtractScore(2000);
                        Player2.equipSlots.setSlotData(null, length);
                    } else if (actionType == 1) {
                        Player2.subtractScore(Player2.ammoTable[Player2.stage + 1][1]);
                        Player2.stage++;
                        Player2.resetAmmo();
                    } else if (actionType == 2) {
                        Player2.subtractScore(Player2.energyTable[Player2.difficulty + 1][1]);
                        Player2.difficulty++;
                        Player2.resetEnergy();
                    } else if (actionType == 3) {
                        Player2.subtractScore(Player2.bombTable[Player2.campaign + 1][1]);
                        Player2.campaign++;
                        Player2.resetBombs();
                    }
                    // Going from 9 to 7 returns to the upgrade list, and clearing tick lets the
                    // next upgrade start its bar from zero.
                    this.tick = 0;
                    this.fadeTimer -= 2;
                }
            }
        }
        // Drawn after either branch, so these layers sit above both pages.
        drawOverlay(g);
        drawStatusBar(g);
        // Mode 2 already drew this frame earlier, under its detail panel, so it is skipped here to
        // avoid covering the panel.
        if (this.fadeTimer != 2) {
            GameStage.dialogSprites.draw(g, 31, 55, 2, 0);
        }
        // Banner arguments by mode: 2 uses (-1, 17); 3 and 6 use (0, 16); every other mode uses
        // (0, 17).
        if (this.fadeTimer == 2) {
            drawBottomBanners(g, -1, 17);
        } else if (this.fadeTimer != 3 && this.fadeTimer != 6) {
            drawBottomBanners(g, 0, 17);
        } else {
            drawBottomBanners(g, 0, 16);
        }
    }
}
