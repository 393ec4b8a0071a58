/*
 * Draws the crafting screen: a 9-column grid of craftable items, the selected item's level and
 * cost, and one overlay chosen by confirmMode. The overlays are an action menu, a material list, a
 * detail panel, or a timed craft or upgrade bar. When that bar completes, it also takes the money
 * and materials and updates the shared CommandDispatcher and Player2 state. All costs come from
 * one scoreTable row per item, indexed by the item's current slotStates level. The scroll offset
 * and tick counter carry over between paints, so the method must be called once per frame.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen implements Scene {
    /**
     * Passed back to setMenuCell and setMenuScreen when an overlay finishes or an unlock fires.
     */
    private int screenState;
    private int phase = 0;

    private static int cardLimit = 7;

    /** 主菜单项目 */
    private String[] menuItems = {
        "新游戏", "继续游戏", "更多游戏", "设置", "帮助", "关于", "退出游戏"
    };
    /**
     * Labels for the material-requirement overlay; only the first entry is drawn here.
     */
    private String[] craftInfoLabels = {
        "原料：", "", "", "素材名字"
    };
    private String[] viewActions = {
        "查看"
    };
    /**
     * Slot 1 is rewritten on every paint of the action menu, to "升级" for an item already made and
     * "制造" for one not yet made.
     */
    private String[] craftActions = {
        "查看", "制造"
    };
    private boolean paused = false;
    private int gridRows = 6;
    /**
     * Frame counter for the craft and upgrade bars; runs from 0 to 15 and is reset to 0 when the
     * action completes.
     */
    private int tick;
    /**
     * Pixel height of one text row, used for all text layout here; it must be nonzero before
     * drawCraftPanel runs because the info area divides by it.
     */
    public static int lineHeight;
    public static int charWidth;
    private int moveSpeed;
    /**
     * Vertical scroll of the info lines, in rows; it is zero or negative and is reset to 0 once it
     * scrolls past the last line.
     */
    private int scrollOffset = 0;
    /**
     * Highlighted entry of the action menu; forced to 0 when only the single-entry view menu is
     * shown.
     */
    private int actionType;
    /**
     * Grid index of the selected item: column is itemCursor % 9 and row is itemCursor / 9.
     */
    private int itemCursor;
    /**
     * Chooses the overlay: 1 action menu, 2 material list, 3 and 5 detail panel, 4 crafting bar, 6
     * upgrade bar, 7 hand off to a menu cell, 0 none.
     */
    private int confirmMode;
    private int maxSlots = 10;
    private int bonus;

    /**
     * Paints one frame of the crafting screen and advances any running craft or upgrade; the
     * caller must call it every frame for the bars to finish.
     */
    private void drawCraftPanel(Graphics g) {
        drawPanelFrame(g, 3951953, true);
        drawHeaderBar(g, 110, 0, 80, 2);
        g.setColor(7158528);
        g.fillRect(42, 64, 155, 70);
        g.setColor(0);
        g.fillRect(95, 117, 102, 17);
        g.setColor(12105912);
        g.drawRect(42, 64, 155, 70);
        g.drawRect(95, 117, 102, 17);
        g.setColor(0);

        // Paints 30 empty 15x15 cells on a 17-pixel pitch, 9 per row; for example i = 10 lands in
        // column 1, row 1, at (61, 83).
        for (int i = 0; i < 30; ++i) {
            g.fillRect(44 + i % 9 * 17, 66 + i / 9 * 17, 15, 15);
        }

        // Each tile's icon frame is its count; legacy-format tiles take their icon from barSprites
        // and the rest from timerSprites.
        for (int i = 0; i < CommandDispatcher.tiles.length; ++i) {
            if (CommandDispatcher.tiles[i].isLegacyFormat()) {
                GameStage.barSprites.draw(g, 44 + i % 9 * 17, 66 + i / 9 * 17, CommandDispatcher.tiles[i].count, 0);
            } else {
                GameStage.timerSprites.draw(g, 44 + i % 9 * 17, 66 + i / 9 * 17, CommandDispatcher.tiles[i].count, 0);
            }

            // Each level takes 7 table entries: material ids at 1/3/5, amounts at 2/4/6, money at 7.
            // A red cross marks items whose next level cannot be paid for yet.
            if (CommandDispatcher.slotStates[i] < 4 && (Player2.getScore() < CommandDispatcher.scoreTable[i][7 + CommandDispatcher.slotStates[i] * 7] || Player2.weaponSlots.countItem(CommandDispatcher.scoreTable[i][1 + CommandDispatcher.slotStates[i] * 7]) < CommandDispatcher.scoreTable[i][2 + CommandDispatcher.slotStates[i] * 7] || Player2.weaponSlots.countItem(CommandDispatcher.scoreTable[i][3 + CommandDispatcher.slotStates[i] * 7]) < CommandDispatcher.scoreTable[i][4 + CommandDispatcher.slotStates[i] * 7] || Player2.weaponSlots.countItem(CommandDispatcher.scoreTable[i][5 + CommandDispatcher.slotStates[i] * 7]) < CommandDispatcher.scoreTable[i][6 + CommandDispatcher.slotStates[i] * 7])) {
                // Six one-pixel lines draw two diagonals about three pixels thick, inset one pixel
                // inside the 15-pixel cell.
                g.setColor(16711680);
                g.drawLine(44 + i % 9 * 17 + 1, 66 + i / 9 * 17 + 1, 44 + i % 9 * 17 + 14, 66 + i / 9 * 17 + 14);
                g.drawLine(44 + i % 9 * 17 + 2, 66 + i / 9 * 17 + 1, 44 + i % 9 * 17 + 14, 66 + i / 9 * 17 + 13);
                g.drawLine(44 + i % 9 * 17 + 1, 66 + i / 9 * 17 + 2, 44 + i % 9 * 17 + 13, 66 + i / 9 * 17 + 14);
                g.drawLine(44 + i % 9 * 17 + 1, 66 + i / 9 * 17 + 13, 44 + i % 9 * 17 + 13, 66 + i / 9 * 17 + 1);
                g.drawLine(44 + i % 9 * 17 + 1, 66 + i / 9 * 17 + 14, 44 + i % 9 * 17 + 14, 66 + i / 9 * 17 + 1);
                g.drawLine(44 + i % 9 * 17 + 2, 66 + i / 9 * 17 + 14, 44 + i % 9 * 17 + 14, 66 + i / 9 * 17 + 2);
            }
        }

        int i;
        // Cells at or beyond the number of hint texts get frame 29, one pixel inside the cell; for
        // example, with 22 hint texts, cells 22 to 29 are covered.
        for (i = CommandDispatcher.hintTexts.length; i < 30; ++i) {
            GameStage.dialogSprites.draw(g, 45 + i % 9 * 17, 67 + i / 9 * 17, 29, 0);
        }
        // The selector is drawn 3 pixels up and left of the cell origin so that it frames the
        // cell.
        drawSelector(g, 41 + this.itemCursor % 9 * 17, 63 + this.itemCursor / 9 * 17);
        GameStage.fontSprites.draw(g, 113, 120, 26, 0);
        // The number's right-edge x grows with getLineHeight(score) times the width of glyph 41,
        // so wider values push the anchor further right.
        GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 113 + GameStage.fontSprites.getWidth(26) + 20 + getLineHeight(Player2.getScore()) * GameStage.fontSprites.getWidth(41), 122, Player2.getScore(), false);
        drawBevelBar(g, 38, 201, 137);
        // Items below index 20 can reach level 4, while items from 20 up are complete at level 1;
        // anything past those limits takes the "highest level" branch.
        if (this.itemCursor < 20 && CommandDispatcher.slotStates[this.itemCursor] < 4 || this.itemCursor >= 20 && CommandDispatcher.slotStates[this.itemCursor] < 1) {

            g.setClip(32, 146, 176, 110);
            // With a lineHeight of 20, this gives 5 whole rows in the 110-pixel clip.
            int visibleRows = 110 / lineHeight;

            // Counts the info lines drawn (2, or 3 when a money cost exists), so they can be
            // compared with visibleRows for scrolling.
            int n = 0;

            g.setColor(16766343);

            g.drawString("" + CommandDispatcher.hintTexts[this.itemCursor], 42, 146 + this.scrollOffset * lineHeight, 0x14);

            ++n;

            g.setColor(12439256);

            // Items already made show their level as a sprite number; level 0 shows "未制造".
            if (CommandDispatcher.slotStates[this.itemCursor] != 0) {
                g.drawString("级别：", 42, 146 + (this.scrollOffset + 1) * lineHeight, 0x14);
                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 42 + charWidth * 3 + getLineHeight(CommandDispatcher.scoreTable[this.itemCursor][7 + CommandDispatcher.slotStates[this.itemCursor] * 7]) * GameStage.fontSprites.getWidth(41), 146 + (lineHeight - GameStage.fontSprites.getHeight(41)) / 2 + (this.scrollOffset + 1) * lineHeight, CommandDispatcher.slotStates[this.itemCursor], false);
            } else if (CommandDispatcher.slotStates[this.itemCursor] == 4) {
                g.drawString("最高等级", 42 + charWidth * 3 + getLineHeight(CommandDispatcher.scoreTable[this.itemCursor][7 + CommandDispatcher.slotStates[this.itemCursor] * 7]) * GameStage.fontSprites.getWidth(41), 146 + (lineHeight - GameStage.fontSprites.getHeight(41)) / 2 + (this.scrollOffset + 1) * lineHeight, 0x14);
            } else {
                g.drawString("未制造", 42, 146 + (this.scrollOffset + 1) * lineHeight, 0x14);
            }

            ++n;

            // The money line only appears when the cost at the current level is positive; its
            // label says crafting at level 0 and upgrading otherwise.
            if (CommandDispatcher.scoreTable[this.itemCursor][7 + CommandDispatcher.slotStates[this.itemCursor] * 7] > 0) {
                g.setColor(12439256);

                if (CommandDispatcher.slotStates[this.itemCursor] == 0) {
                    g.drawString("制造金钱：", 42, 146 + (this.scrollOffset + 2) * lineHeight, 0x14);
                } else {
                    g.drawString("升级金钱：", 42, 146 + (this.scrollOffset + 2) * lineHeight, 0x14);
                }

                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 42 + charWidth * 5 + getLineHeight(CommandDispatcher.scoreTable[this.itemCursor][7 + CommandDispatcher.slotStates[this.itemCursor] * 7]) * GameStage.fontSprites.getWidth(41), 146 + (lineHeight - GameStage.fontSprites.getHeight(41)) / 2 + (this.scrollOffset + 2) * lineHeight, CommandDispatcher.scoreTable[this.itemCursor][7 + CommandDispatcher.slotStates[this.itemCursor] * 7], false);

                ++n;
            }

            // Restores the full 240x320 clip before the overlays, which draw outside the info
            // area.
            g.setClip(0, 0, 240, 320);

            // Scroll the info lines upward when they do not fit in the clip area
            if (n > visibleRows) {
                // One row is scrolled every 25 canvas paints; with n = 3 and visibleRows = 2, the
                // offset goes to -1, then falls below -1 and resets to 0.
                if (GameCanvas.getInstance().paintCount % 25 == 0) {
                    --this.scrollOffset;
                }

                if (this.scrollOffset < visibleRows - n) {
                    this.scrollOffset = 0;
                }
            }
        } else {
            int n = 0;
            g.setColor(16766343);
            g.drawString("" + CommandDispatcher.hintTexts[this.itemCursor], 42, 146 + this.scrollOffset * lineHeight, 0x14);
            g.setColor(12439256);
            g.drawString("已到最高等级", 42, 146 + (this.scrollOffset + 1) * lineHeight, 0x14);
        }

        // Mode 7 hands control to the menu cell at menuTable[4][0] and clears itself in the same
        // frame.
        if (this.confirmMode == 7) {
            setMenuCell(CommandDispatcher.menuTable[4][0], this.screenState);
            this.confirmMode = 0;
        } else if (this.confirmMode == 1) {
            // The two-action menu is offered only to items below index 22 that are under level 4;
            // others get only "查看", and actionType is reset so it cannot point past that one
            // entry.
            if (this.itemCursor < 22 && CommandDispatcher.slotStates[this.itemCursor] < 4) {
                if (CommandDispatcher.slotStates[this.itemCursor] > 0) {
                    this.craftActions[1] = "升级";
                } else {
                    this.craftActions[1] = "制造";
                }

                drawMenu(g, this.craftActions, this.actionType);
            } else {
                this.actionType = 0;
                drawMenu(g, this.viewActions, this.actionType);
            }
        } else if (this.confirmMode == 2) {
            // Centres a box of 7 rows plus 10 pixels vertically on the 320-pixel screen; with a
            // lineHeight of 20, the box is 150 high and panelY is 85.
            int panelY = (320 - (7 * lineHeight + 10)) / 2;
            drawBevelBox(g, 42, panelY, 156, 7 * lineHeight + 10);
            if (CommandDispatcher.slotStates[this.itemCursor] < 4) {
                g.setColor(12439256);
                g.drawString(craftInfoLabels[0], 45, panelY + 10 + 0 * (lineHeight + 5), 0x14);

                LevelInfo info1;
                // Material ids in the table are 1-based, hence the - 1 when indexing sprites.
                info1 = CommandDispatcher.sprites[CommandDispatcher.scoreTable[this.itemCursor][1 + CommandDispatcher.slotStates[this.itemCursor] * 7] - 1];
                g.drawString(info1.title, 45, panelY + 10 + 1 * (lineHeight + 5), 0x14);

                // Once red is set here, it stays on for the required amount, the slash and the
                // owned count on this row; the colour is reset before the next material.
                if (Player2.weaponSlots.countItem(CommandDispatcher.scoreTable[this.itemCursor][1 + CommandDispatcher.slotStates[this.itemCursor] * 7]) < CommandDispatcher.scoreTable[this.itemCursor][2 + CommandDispatcher.slotStates[this.itemCursor] * 7]) {
                    g.setColor(16711680);
                }

                // The row reads owned / required: the required amount is at x 177, the slash at
                // 164, and the owned count at 172 - charWidth - 15.
                g.drawString("" + CommandDispatcher.scoreTable[this.itemCursor][2 + CommandDispatcher.slotStates[this.itemCursor] * 7], 177, panelY + 10 + 1 * (lineHeight + 5), 0x14);
                g.drawString("/", 164, panelY + 10 + 1 * (lineHeight + 5), 0x14);
                g.drawString("" + Player2.weaponSlots.countItem(CommandDispatcher.scoreTable[this.itemCursor][1 + CommandDispatcher.slotStates[this.itemCursor] * 7]), 172 - charWidth - 15, panelY + 10 + 1 * (lineHeight + 5), 0x14);
                g.setColor(12439256);
                LevelInfo info2;
                info2 = CommandDispatcher.sprites[CommandDispatcher.scoreTable[this.itemCursor][3 + CommandDispatcher.slotStates[this.itemCursor] * 7] - 1];

                g.drawString(info2.title, 45, panelY + 10 + 2 * (lineHeight + 5), 0x14);
                if (Player2.weaponSlots.countItem(CommandDispatcher.scoreTable[this.itemCursor][3 + CommandDispatcher.slotStates[this.itemCursor] * 7]) < CommandDispatcher.scoreTable[this.itemCursor][4 + CommandDispatcher.slotStates[this.itemCursor] * 7]) {
                    g.setColor(16711680);
                }

                g.drawString("" + CommandDispatcher.scoreTable[this.itemCursor][4 + CommandDispatcher.slotStates[this.itemCursor] * 7], 177, panelY + 10 + 2 * (lineHeight + 5), 0x14);
                g.drawString("/", 164, panelY + 10 + 2 * (lineHeight + 5), 0x14);
                g.drawString("" + Player2.weaponSlots.countItem(CommandDispatcher.scoreTable[this.itemCursor][3 + CommandDispatcher.slotStates[this.itemCursor] * 7]), 172 - charWidth - 15, panelY + 10 + 2 * (lineHeight + 5), 0x14);
                // The third material is listed only when its required amount is positive.
                if (CommandDispatcher.scoreTable[this.itemCursor][6 + CommandDispatcher.slotStates[this.itemCursor] * 7] > 0) {
                    g.setColor(12439256);
                    LevelInfo info3;
                    info3 = CommandDispatcher.sprites[CommandDispatcher.scoreTable[this.itemCursor][5 + CommandDispatcher.slotStates[this.itemCursor] * 7] - 1];
                    g.drawString(info3.title, 45, panelY + 10 + 3 * (lineHeight + 5), 0x14);
                    if (Player2.weaponSlots.countItem(CommandDispatcher.scoreTable[this.itemCursor][5 + CommandDispatcher.slotStates[this.itemCursor] * 7]) < CommandDispatcher.scoreTable[this.itemCursor][6 + CommandDispatcher.slotStates[this.itemCursor] * 7]) {
                        g.setColor(16711680);
                    }

                    g.drawString("" + CommandDispatcher.scoreTable[this.itemCursor][6 + CommandDispatcher.slotStates[this.itemCursor] * 7], 177, panelY + 10 + 3 * (lineHeight + 5), 0x14);
                    g.drawString("/", 162, panelY + 10 + 3 * (lineHeight + 5), 0x14);
                    g.drawString("" + Player2.weaponSlots.countItem(CommandDispatcher.scoreTable[this.itemCursor][5 + CommandDispatcher.slotStates[this.itemCursor] * 7]), 172 - charWidth - 15, panelY + 10 + 3 * (lineHeight + 5), 0x14);
                }
            } else {
                // At level 4 there is nothing left to pay, so a compact summary of the tile is
                // drawn instead of materials.
                drawCompactPanel(g, CommandDispatcher.tiles[this.itemCursor], CommandDispatcher.slotStates[this.itemCursor]);
            }
        } else if (this.confirmMode == 3) {
            // Modes 3 and 5 draw the dialog backdrop before the panel so the panel sits on top of
            // it.
            GameStage.dialogSprites.draw(g, 31, 55, 2, 0);
            if (this.itemCursor < CommandDispatcher.tiles.length) {
                drawPanel(g, CommandDispatcher.tiles[this.itemCursor], CommandDispatcher.slotStates[this.itemCursor]);
            }
        } else if (this.confirmMode == 5) {
            GameStage.dialogSprites.draw(g, 31, 55, 2, 0);
            if (this.itemCursor < CommandDispatcher.tiles.length) {
                drawPanel(g, CommandDispatcher.tiles[this.itemCursor], CommandDispatcher.slotStates[this.itemCursor]);
            }
        } else if (this.confirmMode == 4) {
            drawFrame(g, 52, 160 - lineHeight - 5, 136, 2 * (lineHeight + 5));
            g.setColor(172, 255, 187);
            g.drawString("制造中", 120, 160 - lineHeight - 2, 17);
            // The bar fills as tick approaches 15.
            drawProgressBar(g, 160 + lineHeight - 9, 116, 240, this.tick, 15, 16768391);
            // The post-increment compares the old value, so completion happens on the 16th paint
            // after tick is 0, leaving tick at 16 until it is cleared below.
            if (this.tick++ == 15) {
                showToastMessage("制造成功", 0, 11337659);
                // Costs are read at level 0 because slotStates is only set to 1 afterwards; the
                // crafted item id is itemCursor + 1.
                Player2.subtractScore(CommandDispatcher.scoreTable[this.itemCursor][7 + CommandDispatcher.slotStates[this.itemCursor] * 7]);
                Player2.weaponSlots.removeItem(CommandDispatcher.scoreTable[this.itemCursor][1 + CommandDispatcher.slotStates[this.itemCursor] * 7], CommandDispatcher.scoreTable[this.itemCursor][2 + CommandDispatcher.slotStates[this.itemCursor] * 7]);
                Player2.weaponSlots.removeItem(CommandDispatcher.scoreTable[this.itemCursor][3 + CommandDispatcher.slotStates[this.itemCursor] * 7], CommandDispatcher.scoreTable[this.itemCursor][4 + CommandDispatcher.slotStates[this.itemCursor] * 7]);
                Player2.weaponSlots.removeItem(CommandDispatcher.scoreTable[this.itemCursor][5 + CommandDispatcher.slotStates[this.itemCursor] * 7], CommandDispatcher.scoreTable[this.itemCursor][6 + CommandDispatcher.slotStates[this.itemCursor] * 7]);
                Player2.itemSlots.insertItem(this.itemCursor + 1, 1);
                CommandDispatcher.slotStates[this.itemCursor] = 1;
                this.confirmMode = 0;
                this.tick = 0;
                // Only one unlock can fire per craft: the range check wins over the all-slots
                // check, and moveSpeed records which flag was set.
                if (CommandDispatcher.areRangeSlotsFilled() && Player2.unlockFlags[3] != 1) {
                    Player2.unlockFlags[3] = 1;
                    this.moveSpeed = 3;
                    setMenuScreen(this.screenState);
                } else if (CommandDispatcher.areAllSlotsFilled() && Player2.unlockFlags[1] != 1) {
                    Player2.unlockFlags[1] = 1;
                    this.moveSpeed = 1;
                    setMenuScreen(this.screenState);
                }
            }
        } else if (this.confirmMode == 6) {
            drawFrame(g, 52, 160 - lineHeight - 5, 136, 2 * (lineHeight + 5));
            g.setColor(172, 255, 187);
            g.drawString("升级中", 120, 160 - lineHeight - 2, 17);
            drawProgressBar(g, 160 + lineHeight - 9, 116, 240, this.tick, 15, 16768391);
            if (this.tick++ == 15) {
                // Money and materials are charged at the current level before slotStates is
                // incremented, matching the costs shown in the overlays.
                Player2.subtractScore(CommandDispatcher.scoreTable[this.itemCursor][7 + CommandDispatcher.slotStates[this.itemCursor] * 7]);
                Player2.weaponSlots.removeItem(CommandDispatcher.scoreTable[this.itemCursor][1 + CommandDispatcher.slotStates[this.itemCursor] * 7], CommandDispatcher.scoreTable[this.itemCursor][2 + CommandDispatcher.slotStates[this.itemCursor] * 7]);
                Player2.weaponSlots.removeItem(CommandDispatcher.scoreTable[this.itemCursor][3 + CommandDispatcher.slotStates[this.itemCursor] * 7], CommandDispatcher.scoreTable[this.itemCursor][4 + CommandDispatcher.slotStates[this.itemCursor] * 7]);
                Player2.weaponSlots.removeItem(CommandDispatcher.scoreTable[this.itemCursor][5 + CommandDispatcher.slotStates[this.itemCursor] * 7], CommandDispatcher.scoreTable[this.itemCursor][6 + CommandDispatcher.slotStates[this.itemCursor] * 7]);
                // The item definition is fetched before the level changes, so a looping effect can
                // be removed from it before the new frame is chosen.
                LevelInfo2 itemDef = Player2.itemSlots.getItemDef(Player2.itemSlots.findSlot(this.itemCursor + 1));
                ++CommandDispatcher.slotStates[this.itemCursor];
                // Legacy-format items switch side frames and use 1 in removeItems and applyItems;
                // mode-one items switch frames and use 0. In both cases the frame index is the new
                // level minus 1.
                if (Player2.itemSlots.getItemDef(Player2.itemSlots.findSlot(this.itemCursor + 1)).isLegacyFormat()) {
                    if (itemDef.looping) {
                        Player2.removeItems(itemDef, 1);
                    }

                    Player2.itemSlots.getItemDef(Player2.itemSlots.findSlot(this.itemCursor + 1)).selectSideFrame(CommandDispatcher.slotStates[this.itemCursor] - 1);
                    if (itemDef.looping) {
                        Player2.applyItems(null, Player2.itemSlots.getItemDef(Player2.itemSlots.findSlot(this.itemCursor + 1)), 1);
                    }

                    // The all-maxed check sets flag 2 and the range-maxed check below sets flag 4,
                    // each only once, and moveSpeed takes the flag's number.
                    if (CommandDispatcher.areAllSlotsMaxed() && Player2.unlockFlags[2] != 1) {
                        Player2.unlockFlags[2] = 1;
                        this.moveSpeed = 2;
                        setMenuScreen(this.screenState);
                    }
                } else if (Player2.itemSlots.getItemDef(Player2.itemSlots.findSlot(this.itemCursor + 1)).isModeOne()) {
                    if (itemDef.looping) {
                        Player2.removeItems(itemDef, 0);
                    }
                    Player2.itemSlots.getItemDef(Player2.itemSlots.findSlot(this.itemCursor + 1)).selectFrame(CommandDispatcher.slotStates[this.itemCursor] - 1);
                    if (itemDef.looping) {
                        Player2.applyItems(null, Player2.itemSlots.getItemDef(Player2.itemSlots.findSlot(this.itemCursor + 1)), 0);
                    }

                    if (CommandDispatcher.areRangeSlotsMaxed() && Player2.unlockFlags[4] != 1) {
                        Player2.unlockFlags[4] = 1;
                        this.moveSpeed = 4;
                        setMenuScreen(this.screenState);
                    }
                }
                showToastMessage("升级成功", 0, 16777215);
                this.confirmMode = 0;
                this.tick = 0;
            }
        }

        // Modes 3 and 5 have already drawn the backdrop and mode 2 uses its own box, so every
        // other mode draws it here, over the grid and any menu.
        if (this.confirmMode != 3 && this.confirmMode != 5 && this.confirmMode != 2) {
            GameStage.dialogSprites.draw(g, 31, 55, 2, 0);
        }

        // The marquee, toast and bottom banners are drawn last so they stay on top of every
        // overlay.
        drawMarquee(g);
        drawToast(g);
        drawBottomBanners(g, 0, 17);
    }
}
