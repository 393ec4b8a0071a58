/*
 * Renders and handles input for a three-page shop grid, and has a pair of methods that pause and
 * resume the background music around a switch to state 34. paintShop draws page pageIndex2 (0
 * equipment to sell, 1 stacked upgrades to sell, 2 the GameData.entities catalogue to buy), the
 * slot picked by loadingStep, that slot's details with an auto-scrolling description, and any
 * quantity or confirm dialog chosen by dialogTimer. handleNavigation maps keyCode bits to cursor,
 * page and quantity changes, and hands the confirm bit to confirmAction, which steps dialogTimer
 * forward and applies the sale or purchase to Player. The painter and the input code share
 * loadingStep, pageIndex2, quantity, dialogTimer and the scroll pair fadeTimer and repeatDelay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most shop state lives in instance fields, while the font metrics and the text buffers are static
 * and shared by every instance.
 */
public class GameScreen implements Screen {
    public static Image splashImage;
    /**
     * Shared text metrics: every row pitch here is lineHeight plus 2 or 3, and label offsets are
     * multiples of charWidth.
     */
    public static int charWidth, lineHeight;
    /**
     * In the shop, dialogTimer is the dialog step and loadingStep is the selected slot (0 to 29,
     * nine per row). pageIndex2 is the page from 0 to 2, fadeTimer is the description's vertical
     * offset (zero or negative), and keyCode is the key bit read by handleNavigation. Only
     * cursorIndex has an initializer, and it is the same 0 that the other fields get by default.
     */
    private int dialogTimer, blinkTimer, fadeTimer, loadingStep, keyCode, pageIndex2, focusIndex2, listScroll, slotWidth, cursorIndex = 0;
    /**
     * Countdown paced by paintShop: it is decremented on each paint while a description overflows,
     * and reset to 10 at each end of the scroll to hold the text still.
     */
    public int repeatDelay;
    public boolean active = false;
    private boolean confirmActive, isMainMenu, flagChanged;
    /**
     * state is the screen state; captureKey saves it in pendingKey and saves the playing track in
     * queuedKey, and applyKeyPress restores both.
     */
    private int state, pendingKey, queuedKey, returnState, achievementId, scrollBase;
    private String[] confirmMessages = {"确定终止任务？", "确定回主菜单？", "确定退出游戏？"};
    private String failMessage = "游戏失败！！", acceptPrompt = "是否接受该任务？";
    private String[] rewardLabels = {"奖励：", "金钱：", "物品："};
    private String[] soundOptions = {"声音", "开", "关", "音量", "重置游戏"};
    private String[] upgradeLabels = {"撞击不减速", "旋刃时间延长", "加速消耗减半", "耐久自动恢复"};
    /**
     * Twelve pairs that together cover the indices 0 to 23 once each, pairing each even index with
     * the next odd one.
     */
    public static final int[][] pairIndexes = {{0, 1}, {4, 5}, {20, 21}, {12, 13}, {16, 17}, {18, 19}, {22, 23}, {2, 3}, {6, 7}, {8, 9}, {10, 11}, {14, 15}};
    public OffscreenBuffer buffer;
    public String message;
    private int listCount;
    public int animFrame;
    private int menuIndex;
    private int quantity;
    /**
     * Shared scratch buffers, emptied with delete before each use so one name or description never
     * carries into the next.
     */
    private static StringBuffer logBuffer, descBuffer;

    /**
     * Draws the whole shop in a fixed 320 by 240 layout: frame, tabs, 30-slot grid, gold, the
     * current page's items and details, then any dialog on top. It also advances the description
     * scroll, so each call can change fadeTimer and repeatDelay. For dialogTimer 7 it leaves to
     * the text screen.
     */
    private void paintShop(Graphics g) {
        drawFullPanel(g, 0x3C4D51, true);
        drawTopBanner(g, 190, 0, 80, 4);
        // The grid starts at y 26 + 26 = 52. Slot i sits at x 84 + (i % 9) * 17 and y 52 + (i / 9)
        // * 17, so slot 10 is at (101, 69).
        int shopOffset = 26;
        g.setColor(0x6D3B00);
        g.fillRect(82, 50, 155, 70);
        g.setColor(0);
        g.fillRect(135, 26 + shopOffset + 51, 102, 17);
        g.setColor(0xB8B8B8);
        g.drawRect(99, 36, 138, 14);
        g.drawRect(82, 26 + shopOffset - 2, 155, 70);
        g.drawRect(135, 26 + shopOffset + 51, 102, 17);
        g.setColor(0);
        // Outlines all 30 cells, nine per row, so the last of the four rows holds only slots 27 to
        // 29.
        for (int i = 0; i < 30; i++) {
            g.drawRect(84 + i % 9 * 17, 26 + shopOffset + i / 9 * 17, 15, 15);
        }
        g.setColor(0x363636);
        g.fillRect(99, 37, 138, 13);
        g.setColor(0xFF00FF);
        Resources.fontSprite.drawFrame(g, 102, 37, '$', 0);
        Resources.fontSprite.drawFrame(g, 102 + Resources.fontSprite.getFrameWidth('$'), 37, '\'', 0);
        Resources.fontSprite.drawFrame(g, 150, 37, '&', 0);
        Resources.fontSprite.drawFrame(g, 150 + Resources.fontSprite.getFrameWidth('&'), 37, '\'', 0);
        Resources.fontSprite.drawFrame(g, 204, 37, '%', 0);
        // Arrows show only on a side that has another page, matching the 0 to 2 range that
        // handleNavigation allows.
        if (pageIndex2 > 0) {
            drawArrows(g, 72, 120, 1);
        }
        if (pageIndex2 < 2) {
            drawArrows(g, 248, 120, 3);
        }
        Resources.fontSprite.drawFrame(g, 143, 26 + shopOffset + 2 + 51, 26, 0);
        // The gold figure's x is pushed right by one glyph-41 width per digit, so its position
        // tracks the number of digits.
        NumberRenderer.drawNumber(g, Resources.fontSprite, 41, 143 + Resources.fontSprite.getFrameWidth(26) + 20 + digitCount(Player.getGold()) * Resources.fontSprite.getFrameWidth(41), 26 + shopOffset + 5 + 51, Player.getGold(), false);
        drawHeaderBar(g, 78, 241, 122);
        if (pageIndex2 == 0) {
            Resources.Sprites.drawFrame(g, 99, 36, 22, 0);
            Resources.Sprites.drawFrame(g, 99 - Resources.Sprites.getFrameWidth(23), 36, 23, 0);
            g.setColor(0xB8B8B8);
            g.drawLine(194, 36, 194, 50);
            // Slots below equipmentCount get a black cell; slots from equipmentCount to 29 get
            // sprite frame 19 further down instead.
            for (int i = 0; i < Player.equipmentCount; i++) {
                g.setColor(0);
                g.fillRect(85 + i % 9 * 17, 26 + shopOffset + 1 + i / 9 * 17, 14, 14);
            }
            for (int i = 0; i < Player.equipment.size(); i++) {
                if (Player.equipment.itemAt(i) != null) {
                    // Special entries take their icon from sprite61 and others from sprite62.
                    // Locked ones also get a marker, and confirmAction refuses to sell them.
                    if (Player.equipment.entryAt(i).isSpecial()) {
                        Resources.sprite61.drawFrame(g, 84 + i % 9 * 17, 26 + shopOffset + i / 9 * 17, Player.equipment.entryAt(i).iconId(), 0);
                    } else {
                        Resources.sprite62.drawFrame(g, 84 + i % 9 * 17, 26 + shopOffset + i / 9 * 17, Player.equipment.entryAt(i).iconId(), 0);
                    }
                    if (Player.equipment.entryAt(i).isLocked()) {
                        Resources.hudSprite2.drawFrame(g, 94 + i % 9 * 17, 26 + shopOffset + 9 + i / 9 * 17, 46, 0);
                    }
                }
            }
            for (int i = Player.equipmentCount; i < 30; i++) {
                Resources.Sprites.drawFrame(g, 85 + i % 9 * 17, 26 + shopOffset + 1 + i / 9 * 17, 19, 0);
            }
            Resources.fontSprite.drawFrame(g, 102, 37, '\u001f', 0);
            Resources.fontSprite.drawFrame(g, 102 + Resources.fontSprite.getFrameWidth('\u001f') + 1, 37, '\"', 0);
            // i counts the detail rows drawn so far; each row sits (lineHeight + 2) * i below the
            // top, shifted by the scroll offset fadeTimer.
            int i = 0;
            if (Player.equipment.itemAt(loadingStep) != null) {
                logBuffer.delete(0, logBuffer.length());
                logBuffer.append(Player.equipment.entryAt(loadingStep).name());
                // The return value is added to i, so the price row lands below however many rows
                // the name took.
                i += drawWrappedText(g, logBuffer.toString(), 156, 82, 126 + (lineHeight + 2) * i + fadeTimer, lineHeight + 2, 4 | 16, 0xFFD587, 0xFFD587, true);
                g.setColor(0xE1F3FF);
                g.drawString("出售价格：", 82, 126 + (lineHeight + 2) * i + fadeTimer, 4 | 16);
                // The price follows the five-character label, at x 82 + charWidth * 5, plus one
                // glyph width per digit.
                NumberRenderer.drawNumber(g, Resources.fontSprite, 41, 82 + charWidth * 5 + digitCount(Player.equipment.entryAt(loadingStep).price()) * Resources.fontSprite.getFrameWidth(41), 126 + (lineHeight - Resources.fontSprite.getFrameHeight(41)) / 2 + (lineHeight + 2) * i + fadeTimer, Player.equipment.entryAt(loadingStep).price(), false);
                i++;
            }
            // The frame is placed 3 pixels up and left of the slot outline so that it surrounds
            // the cell.
            drawSelectionFrame(g, 81 + loadingStep % 9 * 17, 26 + shopOffset - 3 + loadingStep / 9 * 17);
        } else if (pageIndex2 == 1) {
            for (int i = 0; i < 13; i++) {
                g.setColor(0x363636);
                g.drawLine(98 - i, 37 + i, 98 - i, 49);
            }
            g.setColor(0xB8B8B8);
            g.drawLine(98, 36, 84, 50);
            // Each filled upgrade slot shows its icon and, at its lower right, the stack count
            // from getSlotValue(1, i).
            for (int i = 0; i < Player.upgrades.size(); i++) {
                g.setColor(0);
                g.fillRect(85 + i % 9 * 17, 26 + shopOffset + 1 + i / 9 * 17, 14, 14);
                if (Player.upgrades.itemAt(i) != null) {
                    Resources.sprite60.drawFrame(g, 84 + i % 9 * 17, 26 + shopOffset + i / 9 * 17, Player.upgrades.stackAt(i).iconId(), 0);
                    NumberRenderer.drawCount(g, Resources.fontSprite, 60, 84 + i % 9 * 17 + 16, 26 + shopOffset + i / 9 * 17 + 16 - (Resources.fontSprite).getFrameHeight(60), Player.upgrades.getSlotValue(1, i), false);
                }
            }
            // Cells between the used slots and upgradeCount stay plain black; the rest up to 30
            // get frame 19.
            for (int i = Player.upgrades.size(); i < Player.upgradeCount; i++) {
                g.setColor(0);
                g.fillRect(85 + i % 9 * 17, 26 + shopOffset + 1 + i / 9 * 17, 14, 14);
            }
            for (int i = Player.upgradeCount; i < 30; i++) {
                Resources.Sprites.drawFrame(g, 85 + i % 9 * 17, 26 + shopOffset + 1 + i / 9 * 17, 19, 0);
            }
            // Column 0 of the selected slot holds a 1-based entity id, or -1 when the slot is
            // empty. The id minus 1 indexes GameData.entities, the same table that page 2 sells
            // from under id loadingStep + 1.
            int u = Player.upgrades.getSlotValue(0, loadingStep);
            if (u != -1) {
                // Clipping to the 176 by 100 detail area hides rows that are scrolled out of it;
                // the full-screen clip is restored afterward.
                g.setClip(72, 126, 176, 100);
                int i = 0;
                g.setColor(0xFFD587);
                logBuffer.delete(0, logBuffer.length());
                logBuffer.append((GameData.entities[u - 1]).name());
                i += drawWrappedText(g, logBuffer.toString(), 156, 82, 126 + (lineHeight + 2) * i + fadeTimer, lineHeight + 2, 4 | 16, 0xFFD587, 0xFFD587, true);
                g.setColor(0xE1F3FF);
                g.drawString("出售价格：", 82, 126 + (lineHeight + 2) * i + fadeTimer, 4 | 16);
                NumberRenderer.drawNumber(g, Resources.fontSprite, 41, 82 + charWidth * 5 + digitCount(Player.upgrades.stackAt(loadingStep).price()) * Resources.fontSprite.getFrameWidth(41), 126 + (lineHeight - Resources.fontSprite.getFrameHeight(41)) / 2 + (lineHeight + 2) * i + fadeTimer, Player.upgrades.stackAt(loadingStep).price(), false);
                i++;
                // maxLines is how many rows fit the 100-pixel area; with lineHeight 12 that is 100
                // / 14 = 7.
                int maxLines = 100 / (lineHeight + 2);
                descBuffer.delete(0, descBuffer.length());
                descBuffer.append((GameData.entities[u - 1]).description());
                i += drawWrappedText(g, descBuffer.toString(), 156, 82, 126 + (lineHeight + 2) * i + fadeTimer, lineHeight + 2, 4 | 16, 0xE1F3FF, 0xE1F3FF, true);
                // scroll long descriptions up, pause at the end, then jump back
                if (i > maxLines) {
                    // With 7 visible and 10 drawn rows, the text stops at (7 - 10) * 14 = -42.
                    // After repeatDelay runs out, fadeTimer drops by 3 every third frame. Once it
                    // passes -42 it is clamped there and held for 10 paints, then set back to 0
                    // and held again.
                    repeatDelay--;
                    if (fadeTimer < (maxLines - i) * (lineHeight + 2)) {
                        fadeTimer = (maxLines - i) * (lineHeight + 2);
                        repeatDelay = 10;
                    } else if (fadeTimer == (maxLines - i) * (lineHeight + 2) &&
                            repeatDelay <= 0) {
                        fadeTimer = 0;
                        repeatDelay = 10;
                    }
                    // Steps depend on the shared canvas frame counter, so the scroll speed follows
                    // the frame rate.
                    if (GameCanvas.getInstance().frameCount % 3 == 0 && repeatDelay <= 0) {
                        fadeTimer -= 3;
                    }
                }
                g.setClip(0, 0, 320, 240);
            }
            Resources.Sprites.drawFrame(g, 148, 36, 22, 0);
            Resources.Sprites.drawFrame(g, 148 - Resources.Sprites.getFrameWidth(23), 36, 23, 0);
            Resources.fontSprite.drawFrame(g, 150, 37, '!', 0);
            Resources.fontSprite.drawFrame(g, 150 + Resources.fontSprite.getFrameWidth('!') + 1, 37, '\"', 0);
            drawSelectionFrame(g, 81 + loadingStep % 9 * 17, 26 + shopOffset - 3 + loadingStep / 9 * 17);
        } else if (pageIndex2 == 2) {
            for (int col = 0; col < 2; col++) {
                for (int i = 0; i < 13; i++) {
                    g.setColor(0x363636);
                    g.drawLine(98 + 49 * col - i, 37 + i, 98 + 49 * col - i, 49);
                }
                g.setColor(0xB8B8B8);
                g.drawLine(98 + 49 * col, 36, 98 + 49 * col - 14, 50);
            }
            // Page 2 shows the catalogue in order, so a slot index equals its entity index; slots
            // past the catalogue get frame 29.
            for (int i = 0; i < GameData.entities.length; i++) {
                g.setColor(0);
                g.fillRect(85 + i % 9 * 17, 26 + shopOffset + 1 + i / 9 * 17, 14, 14);
                Resources.sprite60.drawFrame(g, 84 + i % 9 * 17, 26 + shopOffset + i / 9 * 17, GameData.entities[i].icon(), 0);
            }
            for (int i = GameData.entities.length; i < 30; i++) {
                Resources.Sprites.drawFrame(g, 85 + i % 9 * 17, 26 + shopOffset + 1 + i / 9 * 17, 29, 0);
            }
            Resources.Sprites.drawFrame(g, 176, 36, 23, 0);
            Resources.Sprites.drawFrame(g, 176 + Resources.Sprites.getFrameWidth(23), 36, 22, 0);
            Resources.fontSprite.drawFrame(g, 204, 37, ' ', 0);
            // This page's detail area starts at y 131, 5 pixels lower than page 1's, and uses its
            // own clip.
            g.setClip(72, 131, 176, 92);
            int i = 0;
            logBuffer.delete(0, logBuffer.length());
            logBuffer.append((GameData.entities[loadingStep]).name());
            i += drawWrappedText(g, logBuffer.toString(), 156, 82, 131 + (lineHeight + 2) * i + fadeTimer, lineHeight + 2, 4 | 16, 0xFFD587, 0xFFD587, true);
            g.setColor(0xE1F3FF);
            g.drawString("购买价格：", 82, 131 + (lineHeight + 2) * i + fadeTimer, 4 | 16);
            NumberRenderer.drawNumber(g, Resources.fontSprite, 41, 82 + charWidth * 5 + digitCount(GameData.entities[loadingStep].price()) * Resources.fontSprite.getFrameWidth(41), 131 + (lineHeight - Resources.fontSprite.getFrameHeight(41)) / 2 + (lineHeight + 2) * i + fadeTimer, GameData.entities[loadingStep].price(), false);
            i++;
            descBuffer.delete(0, descBuffer.length());
            descBuffer.append((GameData.entities[loadingStep]).description());
            i += drawWrappedText(g, descBuffer.toString(), 156, 82, 131 + (lineHeight + 2) * i + fadeTimer, lineHeight + 2, 4 | 16, 0xE1F3FF, 0xE1F3FF, true);
            // This is the same overflow scroll as on page 1, with j as the visible row count.
            int j = 100 / (lineHeight + 2);
            if (i > j) {
                repeatDelay--;
                if (fadeTimer < (j - i) * (lineHeight + 2)) {
                    fadeTimer = (j - i) * (lineHeight + 2);
                    repeatDelay = 10;
                } else if (fadeTimer == (j - i) * (lineHeight + 2) &&
                        repeatDelay <= 0) {
                    fadeTimer = 0;
                    repeatDelay = 10;
                }
                if (GameCanvas.getInstance().frameCount % 3 == 0 && repeatDelay <= 0) {
                    fadeTimer -= 3;
                }
            }
            g.setClip(0, 0, 320, 240);
            drawSelectionFrame(g, 81 + loadingStep % 9 * 17, 26 + shopOffset - 3 + loadingStep / 9 * 17);
        }
        // Step 7 is set by bit 32768 in handleNavigation and is handled here on the next paint: it
        // opens the text screen with the current state and drops the step back to 0.
        if (dialogTimer == 7) {
            enterTextScreen(GameData.menuText[3][0], state);
            dialogTimer = 0;
        } else if (dialogTimer == 1 || dialogTimer == 3 || dialogTimer == 5) {
            // o and o2 center the number glyphs and the sprites vertically within a text row.
            int o = (lineHeight - Resources.fontSprite.getFrameHeight(41)) / 2;
            int o2 = (lineHeight - Resources.Sprites.getFrameHeight(24)) / 2;
            // The box is centered in the 208-pixel-tall area below y 26; with lineHeight 12, y =
            // 26 + (208 - 34) / 2 = 113.
            int y = 26 + (208 - 2 * (lineHeight + 5)) / 2;
            drawFrame2(g, 72 + (176 - 5 * (charWidth + 5)) / 2 - 10, y - 20, 5 * (charWidth + 5) + 15, 2 * (lineHeight + 5) + 25);
            g.setColor(0xE1F3FF);
            if (dialogTimer == 5) {
                // Step 5 is buying from page 2; steps 1 and 3 both sell.
                g.drawString("购买", 160 - charWidth + 10, y - 15, 16 | 1);
            } else {
                g.drawString("出售", 160 - charWidth + 10, y - 15, 16 | 1);
            }
            g.drawString("数量:", 160 - charWidth * 2, y + 5, 16 | 1);
            NumberRenderer.drawNumber(g, Resources.fontSprite, 41, 160 + charWidth * 2, y + 5 + o, quantity, false);
            // The two sprites flank the quantity; the left one moves 6 pixels left per digit so it
            // stays left of longer numbers.
            Resources.Sprites.drawFrame(g, 160 + charWidth * 2 - digitCount(quantity) * 6 - 13, y + 5 + o2, -2147483624, 0);
            Resources.Sprites.drawFrame(g, 160 + charWidth * 2 + 8, y + 5 + o2, 24, 0);
            g.drawString("金钱:", 160 - charWidth * 2, y + 5 + 1 * (lineHeight + 5), 16 | 1);
            // The total is price times quantity from the current page's source; handleNavigation
            // is what limits quantity.
            if (pageIndex2 == 0) {
                NumberRenderer.drawNumber(g, Resources.fontSprite, 41, 170 + digitCount(Player.equipment.entryAt(loadingStep).price() * quantity) * Resources.fontSprite.getFrameWidth(41), y + 5 + o + 1 * (lineHeight + 5), Player.equipment.entryAt(loadingStep).price() * quantity, false);
            } else if (pageIndex2 == 1) {
                NumberRenderer.drawNumber(g, Resources.fontSprite, 41, 170 + digitCount(Player.upgrades.stackAt(loadingStep).price() * quantity) * Resources.fontSprite.getFrameWidth(41), y + 5 + o + 1 * (lineHeight + 5), Player.upgrades.stackAt(loadingStep).price() * quantity, false);
            } else if (pageIndex2 == 2) {
                NumberRenderer.drawNumber(g, Resources.fontSprite, 41, 170 + digitCount(GameData.entities[loadingStep].price() * quantity) * Resources.fontSprite.getFrameWidth(41), y + 5 + o + 1 * (lineHeight + 5), GameData.entities[loadingStep].price() * quantity, false);
            }
        }
        // Steps 2 and 4 ask to confirm a sale, and step 6 asks to confirm a purchase.
        if (dialogTimer == 2) {
            drawWrappedBox(g, "确定出售？", 136, 95, 0, 0xACFFBB, true);
        } else if (dialogTimer == 4) {
            drawWrappedBox(g, "确定出售？", 136, 95, 0, 0xACFFBB, true);
        } else if (dialogTimer == 6) {
            drawWrappedBox(g, "确定购买？", 136, 95, 0, 0xACFFBB, true);
        }
        drawTicker(g);
        drawToast(g);
        Resources.Sprites.drawFrame(g, 71, 25, 2, 0);
        if (dialogTimer == 2 || dialogTimer == 4 || dialogTimer == 6) {
            drawSideGauges(g, 0, 16);
        } else {
            drawSideGauges(g, 0, 17);
        }
    }

    /**
     * This overload takes its columns in the order x, y, width. It forwards to the full version,
     * whose calls in paintShop pass width first, with a fixed row pitch of lineHeight + 3 and the
     * last flag true.
     */
    public static int drawWrappedText(Graphics g, String text, int x, int y, int width, int color, int altColor, int anchor) {
        return drawWrappedText(g, text, width, x, y, lineHeight + 3, anchor, color, altColor, true);
    }

    /**
     * Draws a 22 by 22 bracket that cycles through three oranges with frameCount % 3. Each side is
     * two 7-pixel bars that leave a 2-pixel gap at y + 10 and y + 11, and the 22 pixels wrap the
     * 15-pixel cell with a 3-pixel margin.
     */
    private void drawSelectionFrame(Graphics g, int x, int y) {
        if (GameCanvas.getInstance().frameCount % 3 == 0) {
            g.setColor(0xFF4C00);
        } else if (GameCanvas.getInstance().frameCount % 3 == 1) {
            g.setColor(0xFF6D30);
        } else if (GameCanvas.getInstance().frameCount % 3 == 2) {
            g.setColor(0xFF9B71);
        }
        g.fillRect(x, y, 22, 3);
        g.fillRect(x, y + 19, 22, 3);
        g.fillRect(x, y + 3, 3, 7);
        g.fillRect(x + 19, y + 3, 3, 7);
        g.fillRect(x, y + 12, 3, 7);
        g.fillRect(x + 19, y + 12, 3, 7);
    }

    /**
     * Acts on the single bit in keyCode and calls flushEvent for every handled bit; any other
     * value passes through the switch with no change and no flush.
     */
    private void handleNavigation() {
        switch (keyCode) {
            // While browsing, bit 1 moves one slot back, stopping at 0; in a quantity step it
            // lowers quantity, but never below 1.
            case 1:
                if (dialogTimer == 0) {
                    loadingStep--;
                    if (loadingStep < 0) {
                        loadingStep = 0;
                    }
                    fadeTimer = 0;
                } else if (dialogTimer == 5 || dialogTimer == 1 || dialogTimer == 3) {
                    quantity--;
                    if (quantity < 1) {
                        quantity = 1;
                    }
                }
                flushEvent();
                break;
            // While browsing, bit 2 moves one slot forward, capped at the last slot of the current
            // page's count.
            case 2:
                if (dialogTimer == 0) {
                    if (pageIndex2 == 0) {
                        loadingStep++;
                        if (loadingStep > Player.equipmentCount - 1) {
                            loadingStep = Player.equipmentCount - 1;
                        }
                        fadeTimer = 0;
                    } else if (pageIndex2 == 1) {
                        loadingStep++;
                        if (loadingStep > Player.upgradeCount - 1) {
                            loadingStep = Player.upgradeCount - 1;
                        }
                        fadeTimer = 0;
                    } else if (pageIndex2 == 2) {
                        loadingStep++;
                        if (loadingStep > GameData.entities.length - 1) {
                            loadingStep = GameData.entities.length - 1;
                        }
                        fadeTimer = 0;
                    }
                } else if (dialogTimer == 1) {
                    quantity++;
                    if (quantity > Player.equipment.getSlotValue(1, loadingStep)) {
                        quantity = Player.equipment.getSlotValue(1, loadingStep);
                    }
                } else if (dialogTimer == 3) {
                    quantity++;
                    if (quantity > Player.upgrades.getSlotValue(1, loadingStep)) {
                        quantity = Player.upgrades.getSlotValue(1, loadingStep);
                    }
                } else if (dialogTimer == 5) {
                    quantity++;
                    if (quantity > Player.getGold() / GameData.entities[loadingStep].price()) {
                        quantity = Player.getGold() / GameData.entities[loadingStep].price();
                        if (quantity < 1) {
                            quantity = 1;
                        }
                    }
                }
                flushEvent();
                break;
            // Bit 4 moves up a row of nine, but only from the second row down.
            case 4:
                if (dialogTimer == 0) {
                    if (loadingStep >= 9) {
                        loadingStep -= 9;
                    }
                    fadeTimer = 0;
                }
                flushEvent();
                break;
            // Bit 8 moves down a row only if a slot exists there. With 20 slots, slot 10 moves to
            // 19, but slot 11 stays because 11 is not below 20 - 9.
            case 8:
                if (dialogTimer == 0) {
                    if (pageIndex2 == 0) {
                        if (loadingStep < Player.equipmentCount - 9) {
                            loadingStep += 9;
                            fadeTimer = 0;
                        }
                    } else if (pageIndex2 == 1) {
                        if (loadingStep < Player.upgradeCount - 9) {
                            loadingStep += 9;
                            fadeTimer = 0;
                        }
                    } else if (pageIndex2 == 2 &&
                            loadingStep < GameData.entities.length - 9) {
                        loadingStep += 9;
                        fadeTimer = 0;
                    }
                }
                flushEvent();
                break;
            case 16:
                confirmAction();
                flushEvent();
                break;
            // Bits 1024 and 4096 change page only while browsing, and they reset the selection and
            // the scroll because slot indexes differ per page.
            case 1024:
                if (dialogTimer == 0 && pageIndex2 > 0) {
                    loadingStep = 0;
                    pageIndex2--;
                    fadeTimer = 0;
                }
                flushEvent();
                break;
            case 4096:
                if (dialogTimer == 0 && pageIndex2 < 2) {
                    loadingStep = 0;
                    pageIndex2++;
                    fadeTimer = 0;
                }
                flushEvent();
                break;
            // Bit 32768 saves the current step in returnState and sets step 7, which paintShop
            // then acts on.
            case 32768:
                returnState = dialogTimer;
                dialogTimer = 7;
                flushEvent();
                break;
        }
    }

    // dialog steps: 0 browsing, 1/3/5 choosing a quantity, 2/4/6 confirming
    private void confirmAction() {
        // From browsing, a quantity step opens only for a filled slot, and on page 0 only if that
        // slot is unlocked. Page 2 opens for any slot, since each slot reachable there is a
        // catalogue entry.
        if (dialogTimer == 0) {
            if (pageIndex2 == 0) {
                if (Player.equipment.itemAt(loadingStep) != null && !Player.equipment.entryAt(
                        loadingStep).isLocked()) {
                    quantity = 1;
                    dialogTimer = 1;
                }
            } else if (pageIndex2 == 1) {
                if (Player.upgrades.itemAt(loadingStep) != null) {
                    quantity = 1;
                    dialogTimer = 3;
                }
            } else if (pageIndex2 == 2) {
                quantity = 1;
                dialogTimer = 5;
            }
        } else if (dialogTimer == 1) {
            dialogTimer = 2;
        } else if (dialogTimer == 3) {
            dialogTimer = 4;
        } else if (dialogTimer == 5) {
            dialogTimer = 6;
        } else if (dialogTimer == 2) {
            // Gold and the clear count are worked out from the entry at loadingStep before sell
            // changes the equipment list. A slotIndex of 0 skips clearCounts, since that array is
            // indexed by slotIndex - 1.
            Player.addGold(quantity * Player.equipment.entryAt(loadingStep).price());
            if (Player.equipment.entryAt(loadingStep).slotIndex() > 0) GameData.clearCounts[Player.equipment.entryAt(loadingStep).slotIndex() - 1] = 0;
            Player.equipment.sell(Player.equipment.entryAt(loadingStep).slotIndex(), quantity);
            dialogTimer = 0;
            showToast("出售成功", 0, 0xFFFFFF);
        } else if (dialogTimer == 4) {
            dialogTimer = 0;
            // The sale price is read before reduce lowers the stack.
            Player.addGold(quantity * Player.upgrades.stackAt(loadingStep).price());
            Player.upgrades.reduce(loadingStep, quantity);
            showToast("出售成功", 0, 0xFFFFFF);
        } else if (dialogTimer == 6) {
            // The step resets first, so every outcome returns to browsing. Gold is spent only when
            // add accepts the item under the 1-based id loadingStep + 1, so a full inventory costs
            // nothing.
            dialogTimer = 0;
            if (Player.getGold() < quantity * GameData.entities[loadingStep].price()) {
                showToast("金钱不足", 0, 0xFFFFFF);
            } else if (Player.upgrades.add(loadingStep + 1, quantity)) {
                Player.spendGold(quantity * GameData.entities[loadingStep].price());
                showToast("购买成功", 0, 0xFFFFFF);
            } else {
                showToast("包裹已满", 0, 0xFFFFFF);
            }
        }
    }

    /**
     * Resumes what captureKey paused. When bgmPlayer exists and music is enabled, it stops any
     * track and replays queuedKey, passing 1 for tracks 2 and up and -1 for tracks 0 and 1; a
     * negative queuedKey leaves the music stopped. The saved state then returns, except that 35
     * and 36 are replaced by 2.
     */
    public void applyKeyPress() {
        if (Resources.bgmPlayer != null && Resources.musicEnabled) {
            Resources.bgmPlayer.stop();
            if (queuedKey >= 2) Resources.bgmPlayer.play(queuedKey, 1);
            else if (queuedKey >= 0) Resources.bgmPlayer.play(queuedKey, -1);
        }
        if (pendingKey != 36 && pendingKey != 35) state = pendingKey;
        else state = 2;
    }

    /**
     * Remembers the playing track and the current state, stops the music and switches to state 34.
     * The state 34 check keeps a second call from overwriting the saved state with 34 itself, and
     * queuedKey keeps its old value if no track is playing.
     */
    public void captureKey() {
        if (Resources.bgmPlayer != null && Resources.bgmPlayer.isPlaying()) {
            queuedKey = Resources.bgmPlayer.currentTrack();
            Resources.bgmPlayer.stop();
        }
        if (state != 34) pendingKey = state;
        state = 34;
    }
}
