/*
 * Runs a J2ME stage-selection screen and a ten-slot item grid, drawing with lcdui Graphics on a
 * 320x240 area. On the stage screen, panelMode moves through three steps. In mode 0 the arrow keys
 * move between five terrain categories; the moves are gated by CraftData.unlockedFlags. In mode 1
 * the player picks an entry from CraftData.buttonGrid. In mode 2 a scrollable detail panel is
 * shown, and a second select enters the stage. The item grid has its own key handler, moveCursor,
 * and its own draw method, drawItemGrid. Each key handler reads keyCode and finishes with
 * flushEvent. Several screens share fadeTimer as their scroll offset.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public class GameScreen implements Screen {

    /**
     * Numeric screen state code; the methods below set it to 22, 24 or 26.
     */
    private int state;

    private int focusIndex2 = 0;

    private static int mainMenuCount = 7;

    /**
     * Value of column 2 of the chosen stage's mapGrid row, stored just before startNewGame is
     * called.
     */
    private static int lastGain;

    private String[] confirmMessages = {"确定终止任务？", "确定回主菜单？", "确定退出游戏？"};

    /**
     * Indexed by categoryIndex, so its five entries line up with categories 0 to 4.
     */
    private String[] terrainNames = {"矿山", "城镇", "公路", "林地", "平原"};

    private String failMessage = "游戏失败！！";

    /**
     * drawItemInfo uses entry 2 as the heading for the win condition, and entries 3 and 4 for the
     * first and second auxiliary conditions.
     */
    private String[] taskLabels = {"任务名称：", "任务说明：", "胜利条件：", "辅助条件1：", "辅助条件2："};

    /**
     * Entry 0 heads each reward block in drawItemInfo, and entry 1 labels the money amount.
     */
    private String[] rewardLabels = {"奖励：", "金钱：", "物品："};

    private String[] attributeLabels = {"属性1", "属性2"};

    private String[] upgradeLabels = {"撞击不减速", "旋刃时间延长", "加速消耗减半", "耐久自动恢复"};

    /**
     * Font row height in pixels; every wrapped row in this screen is drawn at a pitch of
     * lineHeight + 2.
     */
    public static int lineHeight;

    public static int charWidth;

    private int animFrame;

    private int listScroll;

    private int auxCounter;

    /**
     * Holds the panelMode that was active when the soft key switched panelMode to 4.
     */
    private int returnState;

    /**
     * 0 = choosing a category, 1 = choosing from the stage list, 2 = viewing stage details, 4 =
     * set by the soft key.
     */
    private int panelMode;

    private int categoryIndex;

    /**
     * Index into buttonGrid[categoryIndex]. The list handler keeps selectedIndex == firstRow +
     * cursorOffset, where cursorOffset is the highlighted row on screen.
     */
    private int selectedIndex;

    private int cursorOffset;

    /**
     * Used as the x coordinate of the text column in drawItemInfo.
     */
    private int buyCount;

    private int baseY;

    /**
     * Number of detail rows that fit in the 170-pixel text area, recomputed on every drawItemInfo
     * call.
     */
    private int visibleRows;

    /**
     * Scroll offset, always zero or negative. drawItemInfo counts it in rows; drawItemGrid counts
     * it in pixels.
     */
    private int fadeTimer;

    private int firstRow;

    /**
     * Row count that the last drawItemInfo call produced; the scroll clamps compare it with
     * visibleRows.
     */
    private int contentHeight;

    private boolean confirmActive;

    /**
     * Frame counter for the title animation. drawAnimatedTitle increments it before every draw.
     */
    private int animDelay;

    private int helpPage;

    private String currentText;

    /**
     * Per category: start x, start y, then x and y direction multipliers, each applied per
     * 24-pixel step of the animated leader line.
     */
    private int[][] doorLinks;

    /**
     * Number of 24-pixel steps in the horizontal segment under the category label; startTyping
     * derives it from the label's width.
     */
    private int retryCount;

    /**
     * Number of 24-pixel steps in the first, directional segment of the leader line.
     */
    private int holdSteps;

    /**
     * Arms the stage-entry confirmation: the first select in mode 2 sets it, and the second select
     * acts and then clears it.
     */
    private boolean pendingFlagB;

    /**
     * In the item grid, 1 means the ticker text is still to be shown; moveCursor ignores direction
     * keys until drawItemGrid clears it.
     */
    private int refreshFlag;

    /**
     * Selected item slot, 0 to 9, laid out as two rows of five.
     */
    private int selectedSlot;

    private static int slotTotal = 10;

    private int blinkTimer;

    private int subCursor;

    public OffscreenBuffer buffer;

    /**
     * Stays -1 unless all three equipment slots are filled.
     */
    private int bonusSlot;

    private int playerValue;

    private int dialogTimer;

    /**
     * Frame countdown that pauses the item-description auto-scroll at its top and bottom.
     */
    public int repeatDelay;

    private int itemIndex;

    private boolean dirty;

    private int tempValue;

    private static int cursorIndex = 160;

    private int auxIndex;

    /**
     * Bit mask of the pending key, read by the key handlers.
     */
    private int keyCode;

    /**
     * Sets the label that drawAnimatedTitle reveals and restarts its animation. retryCount is the
     * label's pixel width in 24-pixel steps; for example, two characters at charWidth 12 give 24 /
     * 24 = 1 step.
     */
    private void startTyping(String text, int unused, int page) {
        currentText = text;
        helpPage = page;
        animDelay = 0;
        // Integer division rounds down, so a label narrower than 24 pixels gets no horizontal
        // segment.
        retryCount = currentText.length() * charWidth / 24;
    }

    /**
     * Animates in three phases, driven by animDelay. First a line grows from the category origin,
     * one 24-pixel step per frame, for holdSteps frames. Then a horizontal segment grows from that
     * elbow for retryCount frames. Last, the label rises 5 pixels per frame for lineHeight / 5
     * frames. For example, with holdSteps 2, retryCount 1 and lineHeight 15, frames 1–2 draw the
     * line, frame 3 draws the segment, frames 4–6 raise the label, and from frame 7 everything is
     * static.
     */
    private void drawAnimatedTitle(Graphics g) {
        g.setColor(16776960);
        animDelay++;
        if (animDelay <= holdSteps) {
            drawBorderLine(g, doorLinks[categoryIndex][0], doorLinks[categoryIndex][1],
                    doorLinks[categoryIndex][0] + doorLinks[categoryIndex][2] * 24 * animDelay,
                    doorLinks[categoryIndex][1] + doorLinks[categoryIndex][3] * 24 * animDelay);
        } else {
            // Once the growth frames are over, the first segment stays at its full holdSteps
            // length.
            drawBorderLine(g, doorLinks[categoryIndex][0], doorLinks[categoryIndex][1],
                    doorLinks[categoryIndex][0] + doorLinks[categoryIndex][2] * 24 * holdSteps,
                    doorLinks[categoryIndex][1] + doorLinks[categoryIndex][3] * 24 * holdSteps);
        }
        if (animDelay > holdSteps && animDelay <= holdSteps + retryCount) {
            drawBorderLine(g,
                    doorLinks[categoryIndex][0] + doorLinks[categoryIndex][2] * 24 * holdSteps,
                    doorLinks[categoryIndex][1] + doorLinks[categoryIndex][3] * 24 * holdSteps,
                    doorLinks[categoryIndex][0] + doorLinks[categoryIndex][2] * 24 * holdSteps
                            + (animDelay - holdSteps) * doorLinks[categoryIndex][2] * 24,
                    doorLinks[categoryIndex][1] + doorLinks[categoryIndex][3] * 24 * holdSteps);
        } else if (animDelay > holdSteps + retryCount) {
            drawBorderLine(g,
                    doorLinks[categoryIndex][0] + doorLinks[categoryIndex][2] * 24 * holdSteps,
                    doorLinks[categoryIndex][1] + doorLinks[categoryIndex][3] * 24 * holdSteps,
                    doorLinks[categoryIndex][0] + doorLinks[categoryIndex][2] * 24 * holdSteps
                            + doorLinks[categoryIndex][2] * 24 * retryCount,
                    doorLinks[categoryIndex][1] + doorLinks[categoryIndex][3] * 24 * holdSteps);
        }
        // The clip rectangle grows upward from the elbow by 5 pixels per frame, so the label
        // appears to slide up out of the line.
        if (animDelay > holdSteps + retryCount && animDelay <= holdSteps + retryCount + lineHeight / 5) {
            g.setClip(0, doorLinks[categoryIndex][1] + doorLinks[categoryIndex][3] * 24 * holdSteps
                            - (animDelay - holdSteps - retryCount) * 5,
                    320, (animDelay - holdSteps - retryCount) * 5);
            // The x position is the elbow plus half the label's width in the line's direction, and
            // anchor 17 (HCENTER | TOP) centres the label over the horizontal segment.
            DrawUtil.drawOutlinedText(g, terrainNames[categoryIndex],
                    doorLinks[categoryIndex][0] + doorLinks[categoryIndex][2] * 24 * holdSteps
                            + doorLinks[categoryIndex][2]
                            * terrainNames[categoryIndex].length() * charWidth / 2,
                    doorLinks[categoryIndex][1] + doorLinks[categoryIndex][3] * 24 * holdSteps
                            - (animDelay - holdSteps - retryCount) * 5,
                    17, 3815994, 16768109);
        } else if (animDelay > holdSteps + retryCount + lineHeight / 5) {
            g.setClip(0,
                    doorLinks[categoryIndex][1] + doorLinks[categoryIndex][3] * 24 * holdSteps
                            - lineHeight,
                    320, lineHeight);
            DrawUtil.drawOutlinedText(g, terrainNames[categoryIndex],
                    doorLinks[categoryIndex][0] + doorLinks[categoryIndex][2] * 24 * holdSteps
                            + doorLinks[categoryIndex][2]
                            * terrainNames[categoryIndex].length() * charWidth / 2,
                    doorLinks[categoryIndex][1] + doorLinks[categoryIndex][3] * 24 * holdSteps
                            - lineHeight,
                    17, 3815994, 16768109);
        }
        // Restores the full-screen clip so that later drawing is not cut to the label strip.
        g.setClip(0, 0, 320, 240);
    }

    /**
     * Draws a 3-pixel stroke: the lines at y−1 and y+1 use the dark colour and the middle line the
     * light one, giving an outlined line.
     */
    private void drawBorderLine(Graphics g, int x1, int y1, int x2, int y2) {
        for (int i = 0; i < 3; i++) {
            if (i == 1) {
                g.setColor(16768109);
            } else {
                g.setColor(3815994);
            }
            g.drawLine(x1, y1 + i - 1, x2, y2 + i - 1);
        }
    }

    /**
     * Pulses the frame over a 9-frame cycle: frames 0–2 are dimmest, then 3–4, 5, the brightest at
     * 6, and back down through 7 (same as 5) and 8 (same as 3–4).
     */
    private void drawThemedFrame(Graphics g, int x, int y, int w, int h) {
        if (GameContext.getInstance().frameCount % 9 < 3) {
            drawGradientFrame(g, x, y, w, h, 16754054, 16744784, 16731136, 10495744,
                    6033408, 4920580, 1710618);
            return;
        }
        if (GameContext.getInstance().frameCount % 9 < 5) {
            drawGradientFrame(g, x, y, w, h, 16764584, 16752996, 16736000, 13119744,
                    7541760, 6167045, 1710618);
        } else if (GameContext.getInstance().frameCount % 9 == 5) {
            drawGradientFrame(g, x, y, w, h, 16777179, 16765314, 16743424, 16728064,
                    9837056, 8004103, 1710618);
        } else if (GameContext.getInstance().frameCount % 9 == 6) {
            drawGradientFrame(g, x, y, w, h, 16777215, 16777146, 16757248, 16735232,
                    14099712, 11481354, 1710618);
        } else if (GameContext.getInstance().frameCount % 9 == 7) {
            drawGradientFrame(g, x, y, w, h, 16777179, 16765314, 16743424, 16728064,
                    9837056, 8004103, 1710618);
        } else if (GameContext.getInstance().frameCount % 9 == 8) {
            drawGradientFrame(g, x, y, w, h, 16764584, 16752996, 16736000, 13119744,
                    7541760, 6167045, 1710618);
        }
    }

    /**
     * Six one-pixel lines from y to y+5, inset 2, 1, 0, 0, 1, 2 pixels at the ends, which gives
     * the bar rounded ends.
     */
    private void drawHeaderBar(Graphics g, int x1, int x2, int y) {
        g.setColor(4478040);
        g.drawLine(x1 + 2, y, x2 - 2, y);
        g.setColor(5070176);
        g.drawLine(x1 + 1, y + 1, x2 - 1, y + 1);
        g.setColor(6319729);
        g.drawLine(x1, y + 2, x2, y + 2);
        g.setColor(3620159);
        g.drawLine(x1, y + 3, x2, y + 3);
        g.setColor(3292479);
        g.drawLine(x1 + 1, y + 4, x2 - 1, y + 4);
        g.setColor(3688009);
        g.drawLine(x1 + 2, y + 5, x2 - 2, y + 5);
    }

    /**
     * Lays out one stage's details as numbered rows. Each row is drawn at y = baseY + (row +
     * fadeTimer) * (lineHeight + 2), so a negative fadeTimer scrolls the rows upward. Each
     * drawWrappedText result is added to the row counter so that the next block starts below it.
     * In the mapGrid row, columns 3 and 4 give the win target and its count, 5 the money, 6 and 9
     * the item rewards, 12 to 14 the first auxiliary condition and its reward, and 17 to 19 the
     * second.
     */
    private void drawItemInfo(Graphics g, int index) {
        // With lineHeight 15, this gives 170 / 17 = 10 visible rows.
        visibleRows = 170 / (lineHeight + 2);
        g.setColor(16760218);
        g.drawString(CraftData.labelTable[index][0], 160, 34, 17);
        // Limits the text to the panel body so that scrolled rows do not draw over the title.
        g.setClip(72, 56, 176, 168);
        if (index == 31) {
            return;
        }
        int row = 0;
        int next = row + drawWrappedText(g, CraftData.labelTable[index][1], 146, buyCount,
                baseY + (row + fadeTimer) * (lineHeight + 2), lineHeight + 2, 20, 14808063,
                14808063, true);
        g.setColor(16760218);
        g.drawString(taskLabels[2], buyCount, baseY + (next + fadeTimer) * (lineHeight + 2), 20);
        next++;
        int rowEnd;
        // When the count is greater than 1 it is shown after the target name; a count of 1 shows
        // the name alone.
        if (CraftData.mapGrid[index][4] > 1) {
            rowEnd = next + drawWrappedText(g,
                    new StringBuffer()
                            .append(CraftData.stageNames[CraftData.mapGrid[index][3] - 1])
                            .append(CraftData.mapGrid[index][4]).append("个").toString(),
                    146, buyCount, baseY + (next + fadeTimer) * (lineHeight + 2), 20, 20,
                    14808063, 14808063, true);
        } else {
            rowEnd = next + drawWrappedText(g, CraftData.stageNames[CraftData.mapGrid[index][3] - 1],
                    146, buyCount, baseY + (next + fadeTimer) * (lineHeight + 2), 20, 20,
                    14808063, 14808063, true);
        }
        g.setColor(16760218);
        g.drawString(rewardLabels[0], buyCount, baseY + (rowEnd + fadeTimer) * (lineHeight + 2), 20);
        rowEnd++;
        g.setColor(14808063);
        g.drawString(rewardLabels[1], buyCount, baseY + (rowEnd + fadeTimer) * (lineHeight + 2), 20);
        // Right-aligns the money after the label. The right edge is the label start plus three
        // characters, a 20-pixel gap and one digit-frame width per digit, and the digits are
        // centred vertically in the row.
        DrawUtil.drawNumberRight(g, Sprites.fontSprite, 41,
                buyCount + 3 * charWidth + 20
                        + Sprites.fontSprite.getFrameWidth(41) * digitCount(CraftData.mapGrid[index][5]),
                baseY + (rowEnd + fadeTimer) * (lineHeight + 2)
                        + (lineHeight - Sprites.fontSprite.getFrameHeight(41)) / 2,
                CraftData.mapGrid[index][5], false);
        rowEnd++;
        if (CraftData.mapGrid[index][6] > 0) {
            rowEnd += drawWrappedText(g,
                    CraftData.entities[CraftData.mapGrid[index][6] - 1].getDescription(), 146,
                    buyCount, baseY + (rowEnd + fadeTimer) * (lineHeight + 2), 20, 20, 14808063,
                    14808063, true);
        }
        // The second item reward is skipped when it names the same entity as the first.
        if (CraftData.mapGrid[index][9] > 0
                && CraftData.mapGrid[index][6] != CraftData.mapGrid[index][9]) {
            rowEnd += drawWrappedText(g,
                    CraftData.entities[CraftData.mapGrid[index][9] - 1].getDescription(), 146,
                    buyCount, baseY + (rowEnd + fadeTimer) * (lineHeight + 2), 20, 20, 14808063,
                    14808063, true);
        }
        if (CraftData.mapGrid[index][12] > 0) {
            g.setColor(16760218);
            g.drawString(taskLabels[3], buyCount, baseY + (rowEnd + fadeTimer) * (lineHeight + 2),
                    20);
            rowEnd++;
            // A count above 1 is appended, a negative count becomes the "消灭全部" wording plus the
            // target name minus its first two characters, and anything else shows the name alone.
            if (CraftData.mapGrid[index][13] > 1) {
                rowEnd += drawWrappedText(g,
                        new StringBuffer()
                                .append(
                                        CraftData.stageNames[CraftData.mapGrid[index][12] - 1])
                                .append(CraftData.mapGrid[index][13]).append("个")
                                .toString(),
                        146, buyCount, baseY + (rowEnd + fadeTimer) * (lineHeight + 2), 20, 20,
                        14808063, 14808063, true);
            } else if (CraftData.mapGrid[index][13] < 0) {
                String s1 = CraftData.stageNames[CraftData.mapGrid[index][12] - 1].substring(
                        2, CraftData.stageNames[CraftData.mapGrid[index][12] - 1].length());
                rowEnd += drawWrappedText(g, new StringBuffer().append("消灭全部").append(s1).toString(),
                        146, buyCount, baseY + (rowEnd + fadeTimer) * (lineHeight + 2), 20, 20,
                        14808063, 14808063, true);
            } else {
                rowEnd += drawWrappedText(g, CraftData.stageNames[CraftData.mapGrid[index][12] - 1],
                        146, buyCount, baseY + (rowEnd + fadeTimer) * (lineHeight + 2), 20, 20,
                        14808063, 14808063, true);
            }
            g.setColor(16760218);
            g.drawString(rewardLabels[0], buyCount,
                    baseY + (rowEnd + fadeTimer) * (lineHeight + 2), 20);
            rowEnd++;
            if (CraftData.mapGrid[index][14] > 0) {
                rowEnd += drawWrappedText(g,
                        CraftData.entities[CraftData.mapGrid[index][14] - 1].getDescription(),
                        146, buyCount, baseY + (rowEnd + fadeTimer) * (lineHeight + 2), 20, 20,
                        14808063, 14808063, true);
            }
            if (CraftData.mapGrid[index][17] > 0) {
                g.setColor(16760218);
                g.drawString(taskLabels[4], buyCount,
                        baseY + (rowEnd + fadeTimer) * (lineHeight + 2), 20);
                rowEnd++;
                // In this block a count of exactly 1 is also appended, since the test here is > 0.
                if (CraftData.mapGrid[index][18] > 0) {
                    rowEnd += drawWrappedText(g,
                            new StringBuffer()
                                    .append(CraftData.stageNames[CraftData.mapGrid[index][17] - 1])
                                    .append(CraftData.mapGrid[index][18]).append("个")
                                    .toString(),
                            146, buyCount, baseY + (rowEnd + fadeTimer) * (lineHeight + 2), 20, 20,
                            14808063, 14808063, true);
                } else if (CraftData.mapGrid[index][18] < 0) {
                    String s1 = CraftData.stageNames[CraftData.mapGrid[index][17] - 1]
                            .substring(2, CraftData.stageNames[CraftData.mapGrid[index][17] - 1]
                                    .length());
                    rowEnd += drawWrappedText(g,
                            new StringBuffer().append("消灭全部").append(s1).toString(), 146, buyCount,
                            baseY + (rowEnd + fadeTimer) * (lineHeight + 2), 20, 20, 14808063,
                            14808063, true);
                } else {
                    rowEnd += drawWrappedText(g,
                            CraftData.stageNames[CraftData.mapGrid[index][17] - 1], 146, buyCount,
                            baseY + (rowEnd + fadeTimer) * (lineHeight + 2), 20, 20, 14808063,
                            14808063, true);
                }
                g.setColor(16760218);
                g.drawString(rewardLabels[0], buyCount,
                        baseY + (rowEnd + fadeTimer) * (lineHeight + 2), 20);
                rowEnd++;
                if (CraftData.mapGrid[index][19] > 0) {
                    rowEnd += drawWrappedText(g,
                            CraftData.entities[CraftData.mapGrid[index][19] - 1].getDescription(),
                            146, buyCount, baseY + (rowEnd + fadeTimer) * (lineHeight + 2), 20, 20,
                            14808063, 14808063, true);
                }
            }
        }
        // Kept for the up/down clamps in handleInput and scrollDetail.
        contentHeight = rowEnd;
        g.setClip(0, 0, 320, 240);
        // The scrollbar appears only when rows overflow, so the division below never divides by
        // zero.
        if (contentHeight > visibleRows) {
            g.setColor(1777183);
            g.drawLine(234, baseY + 18, 240, baseY + 18);
            g.drawLine(234, baseY + 158, 240, baseY + 158);
            g.drawLine(237, baseY + 19, 237, baseY + 158);
            // fadeTimer runs from 0 down to visibleRows − contentHeight, so the thumb travels 0 to
            // 130 pixels. For example, with 14 rows, 10 visible rows and fadeTimer −2, the thumb
            // sits 65 pixels down.
            g.fillRect(235, baseY + 18 - 130 * fadeTimer / (contentHeight - visibleRows), 5,
                    10);
        }
    }

    // Key bits: 1 left, 2 right, 4 up, 8 down, 16 select, 32768 soft key.
    private void handleInput() {
        // In mode 0, each direction follows a fixed map between categories. Left goes 2→0, 3→1,
        // 4→3; right goes 0→2, 1→3, and 2 or 3→4; up goes 0→1, 2→3; down goes 1→0, 3→2. Each move
        // needs unlockedFlags at the target category's index to be 1. A move resets the list
        // cursor and restarts the title animation for the new label.
        switch (keyCode) {
        case 1:
            if (panelMode == 0) {
                if (categoryIndex == 2 && CraftData.unlockedFlags[0] == 1) {
                    resetCursor();
                    categoryIndex = 0;
                    startTyping(terrainNames[categoryIndex], 95, 95);
                } else if (categoryIndex == 3 && CraftData.unlockedFlags[1] == 1) {
                    categoryIndex = 1;
                    startTyping(terrainNames[categoryIndex], 95, 95);
                    resetCursor();
                } else if (categoryIndex == 4 && CraftData.unlockedFlags[3] == 1) {
                    categoryIndex = 3;
                    startTyping(terrainNames[categoryIndex], 95, 95);
                    resetCursor();
                }
            }
            flushEvent();
            break;
        case 2:
            if (panelMode == 0) {
                if (categoryIndex == 0 && CraftData.unlockedFlags[2] == 1) {
                    categoryIndex = 2;
                    resetCursor();
                    startTyping(terrainNames[categoryIndex], 95, 95);
                } else if (categoryIndex == 1 && CraftData.unlockedFlags[3] == 1) {
                    categoryIndex = 3;
                    resetCursor();
                    startTyping(terrainNames[categoryIndex], 95, 95);
                } else if ((categoryIndex == 2 || categoryIndex == 3)
                        && CraftData.unlockedFlags[4] == 1) {
                    categoryIndex = 4;
                    resetCursor();
                    startTyping(terrainNames[categoryIndex], 95, 95);
                }
            }
            flushEvent();
            break;
        case 4:
            if (panelMode == 0) {
                if (categoryIndex == 0 && CraftData.unlockedFlags[1] == 1) {
                    categoryIndex = 1;
                    resetCursor();
                    startTyping(terrainNames[categoryIndex], 95, 95);
                } else if (categoryIndex == 2 && CraftData.unlockedFlags[3] == 1) {
                    categoryIndex = 3;
                    resetCursor();
                    startTyping(terrainNames[categoryIndex], 95, 95);
                }
            } else if (panelMode == 1) {
                // Moves both the selection and the on-screen row. Only when the row would go above
                // the top does the window scroll, by decrementing firstRow.
                selectedIndex--;
                cursorOffset--;
                if (cursorOffset < 0) {
                    cursorOffset = 0;
                    if (selectedIndex >= 0) {
                        firstRow--;
                    }
                }
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                    firstRow = 0;
                }
            } else if (panelMode == 2 && contentHeight > visibleRows) {
                // Scrolling up raises fadeTimer toward 0, which is clamped as the top of the text.
                fadeTimer++;
                if (fadeTimer > 0) {
                    fadeTimer = 0;
                }
            }
            flushEvent();
            break;
        case 8:
            if (panelMode == 0) {
                if (categoryIndex == 1 && CraftData.unlockedFlags[0] == 1) {
                    categoryIndex = 0;
                    resetCursor();
                    startTyping(terrainNames[categoryIndex], 95, 95);
                } else if (categoryIndex == 3 && CraftData.unlockedFlags[2] == 1) {
                    categoryIndex = 2;
                    resetCursor();
                    startTyping(terrainNames[categoryIndex], 95, 95);
                }
            } else if (panelMode == 1) {
                selectedIndex++;
                cursorOffset++;
                // The highlight stays on the last visible row, and the window scrolls instead, but
                // only while the new index is still inside the list.
                if (cursorOffset > visibleRows - 1) {
                    cursorOffset = visibleRows - 1;
                    if (selectedIndex < CraftData.buttonGrid[categoryIndex].length) {
                        firstRow++;
                    }
                }
                // For lists shorter than visibleRows, these clamps keep both the row and the index
                // on the last entry.
                if (cursorOffset >= CraftData.buttonGrid[categoryIndex].length) {
                    cursorOffset = CraftData.buttonGrid[categoryIndex].length - 1;
                }
                if (selectedIndex >= CraftData.buttonGrid[categoryIndex].length) {
                    selectedIndex = CraftData.buttonGrid[categoryIndex].length - 1;
                }
            } else if (panelMode == 2 && contentHeight > visibleRows) {
                // Lowest allowed offset is visibleRows − contentHeight; for example, 14 rows with
                // 10 visible gives a range of −4 to 0.
                fadeTimer--;
                if (contentHeight + fadeTimer < visibleRows) {
                    fadeTimer = visibleRows - contentHeight;
                }
            }
            flushEvent();
            break;
        case 16:
            select();
            flushEvent();
            break;
        case 32768:
            returnState = panelMode;
            panelMode = 4;
            flushEvent();
            break;
        }
    }

    private void resetCursor() {
        selectedIndex = 0;
        firstRow = 0;
        cursorOffset = 0;
    }

    /**
     * Moves from mode 0 to 1 to 2. The first select in mode 2 only arms a confirmation; the second
     * enters the stage if Sprites.canEnterStage allows it, and disarms the confirmation either
     * way.
     */
    private void select() {
        if (panelMode == 0) {
            panelMode = 1;
            // Sets the counter beyond the rise phase, so after drawAnimatedTitle's increment the
            // title appears complete at once.
            animDelay = holdSteps + retryCount + lineHeight / 3;
            fadeTimer = 0;
        } else if (panelMode == 1) {
            panelMode = 2;
            fadeTimer = 0;
        } else if (panelMode == 2) {
            if (!pendingFlagB) {
                confirmActive = true;
                pendingFlagB = true;
                dirty = false;
            } else {
                // The stage id is buttonGrid[categoryIndex][selectedIndex], and it is also the row
                // used in mapGrid.
                if (Sprites.canEnterStage(CraftData.buttonGrid[categoryIndex][selectedIndex])) {
                    lastGain = CraftData.mapGrid[CraftData.buttonGrid[categoryIndex][selectedIndex]][2];
                    startNewGame();
                }
                pendingFlagB = false;
                confirmActive = false;
            }
        }
    }

    private void resetScroll() {
        state = 22;
        fadeTimer = 0;
    }

    private void drawInfoPanel(Graphics g) {
        // The panel spans x 72 to 248, the same width as drawItemInfo's clip, so the detail text
        // fits inside it.
        drawPanel(g, 72, 16, 176, 208);
        drawItemInfo(g, Sprites.stageIndex);
    }

    /**
     * Applies the same up/down scroll clamps as mode 2 of handleInput, but without checking
     * panelMode.
     */
    private void scrollDetail() {
        switch (keyCode) {
        case 4:
            if (contentHeight > visibleRows) {
                fadeTimer++;
                if (fadeTimer > 0) {
                    fadeTimer = 0;
                }
            }
            flushEvent();
            break;
        case 8:
            if (contentHeight > visibleRows) {
                fadeTimer--;
                if (contentHeight + fadeTimer < visibleRows) {
                    fadeTimer = visibleRows - contentHeight;
                }
            }
            flushEvent();
            break;
        }
    }

    /**
     * Switches to state 24 and shows the help ticker. On the first visit only, menuFlags[5] is
     * marked and refreshFlag is set, so the next drawItemGrid shows the extra intro text once.
     */
    private void showHelp() {
        state = 24;
        fadeTimer = 0;
        showTicker(CraftData.menuText[5][1]);
        if (CraftData.menuFlags[5] == 0) {
            CraftData.menuFlags[5] = 1;
            refreshFlag = 1;
        } else {
            refreshFlag = 0;
        }
    }

    /**
     * Draws ten slots in two rows of five. Slot i sits at x = 82 + (i % 5) * 32, y = 38 + (i / 5)
     * * 49; for example, slot 7 is at (146, 87). Only the selected slot gets the pulsing frame and
     * the name and description text below the grid. The other slots get a fixed gradient frame.
     */
    private void drawItemGrid(Graphics g) {
        drawFullPanel(g, 3951953, true);
        drawTopBanner(g, 190, 0, 80, 5);
        drawSideGauges(g, -1, 17);
        for (int i1 = 0; i1 < 10; i1++) {
            g.setColor(0);
            g.fillRect(82 + i1 % 5 * 32, 38 + i1 / 5 * 49, 27, 43);
            if (i1 == selectedSlot) {
                int maxRows = 60 / (lineHeight + 2);
                int rowBase = 0;
                drawThemedFrame(g, 83 + i1 % 5 * 32, 39 + i1 / 5 * 49, 25, 41);
                g.setColor(16766343);
                g.drawString(CraftData.dialogText[i1][0], 83, 141, 0);
                // Slots 5, 6 and 7 also show the current count from Player.currentItem next to the
                // name.
                if (i1 == 5 || i1 == 6 || i1 == 7) {
                    g.drawString("当前", 97 + charWidth * 3, 141, 20);
                    DrawUtil.drawNumberRight(g, Sprites.fontSprite, 41,
                            97 + charWidth * 6 + 10
                                    + Sprites.fontSprite.getFrameWidth(41) * digitCount(Player.currentItem),
                            141 + (lineHeight - Sprites.fontSprite.getFrameHeight(41)) / 2,
                            Player.currentItem, false);
                }
                g.setClip(83, 141 + lineHeight, 154, 60);
                g.setColor(14808063);
                int rowsUsed;
                // Slots with a set slotFlags entry use the text in dialogText column 2; the others
                // use column 1.
                if (Player.slotFlags[i1] != 0) {
                    rowsUsed = rowBase
                            + drawWrappedText(g, CraftData.dialogText[i1][2], 146, 83,
                                    141 + lineHeight + fadeTimer, lineHeight + 2, 20, 14808063,
                                    14808063, true);
                } else {
                    rowsUsed = rowBase
                            + drawWrappedText(g, CraftData.dialogText[i1][1], 146, 83,
                                    141 + lineHeight + fadeTimer, lineHeight + 2, 20, 14808063,
                                    14808063, true);
                }
                // Auto-scrolls overflowing text by 3 pixels every third frame. At the lowest
                // offset, (maxRows − rowsUsed) * (lineHeight + 2), it pauses for 10 draws, jumps
                // back to 0, and pauses for 10 draws again. For example, with lineHeight 15 and 5
                // rows against 3 visible rows, the lowest offset is −34.
                if (rowsUsed > maxRows) {
                    repeatDelay--;
                    if (fadeTimer < (maxRows - rowsUsed) * (lineHeight + 2)) {
                        fadeTimer = (maxRows - rowsUsed) * (lineHeight + 2);
                        repeatDelay = 10;
                    } else if (fadeTimer == (maxRows - rowsUsed) * (lineHeight + 2)
                            && repeatDelay <= 0) {
                        fadeTimer = 0;
                        repeatDelay = 10;
                    }
                    if (GameContext.getInstance().frameCount % 3 == 0 && repeatDelay <= 0) {
                        fadeTimer -= 3;
                    }
                }
                g.setClip(0, 0, 320, 240);
            } else {
                drawGradientFrame(g, 83 + i1 % 5 * 32, 39 + i1 / 5 * 49, 25, 41, 9886449, 7716571,
                        5215150, 2712695, 1130827, 2308159, 1710618);
            }
            // Unlocked slots show their own HUD frame; locked slots show font frame 81, centred in
            // the 25x41 cell.
            if (Player.slotFlags[i1] != 0) {
                Sprites.hudSprite.drawFrame(g,
                        83 + (25 - Sprites.hudSprite.getFrameWidth(i1)) / 2 + i1 % 5 * 32,
                        39 + i1 / 5 * 49, i1, 0);
            } else {
                Sprites.fontSprite.drawFrame(g,
                        83 + (25 - Sprites.fontSprite.getFrameWidth(81)) / 2 + i1 % 5 * 32,
                        39 + (41 - Sprites.fontSprite.getFrameHeight(81)) / 2 + i1 / 5 * 49, 81, 0);
            }
        }
        // Shows the pending ticker once, then clears the flag, which also lets moveCursor act on
        // direction keys again.
        if (refreshFlag == 1) {
            showTickerForState(CraftData.menuText[5][0], state);
            refreshFlag = 0;
        }
        drawHeaderBar(g, 78, 241, 134);
        drawTicker(g);
    }

    /**
     * Moves around the 2x5 slot grid. Left and right step by one within 0 to slotTotal − 1, so a
     * step from 4 to 5 wraps to the next row. Up and down step by 5 only within range. Each move
     * resets the description scroll to its start. The soft key sets refreshFlag so that the ticker
     * is shown again.
     */
    private void moveCursor() {
        switch (keyCode) {
        case 1:
            if (refreshFlag == 0) {
                selectedSlot--;
                fadeTimer = 0;
                if (selectedSlot < 0) {
                    selectedSlot = 0;
                }
            }
            flushEvent();
            break;
        case 2:
            if (refreshFlag == 0) {
                selectedSlot++;
                fadeTimer = 0;
                if (selectedSlot > slotTotal - 1) {
                    selectedSlot = slotTotal - 1;
                }
            }
            flushEvent();
            break;
        case 4:
            if (refreshFlag == 0 && selectedSlot >= 5) {
                fadeTimer = 0;
                selectedSlot -= 5;
            }
            flushEvent();
            break;
        case 8:
            if (refreshFlag == 0 && selectedSlot < 5) {
                fadeTimer = 0;
                selectedSlot += 5;
            }
            flushEvent();
            break;
        case 32768:
            refreshFlag = 1;
            flushEvent();
            break;
        }
    }

    /**
     * Enters state 26. A bonus slot is computed from the kinds of the three equipped items only
     * when all three slots are filled. blinkTimer starts at 10 only on the first visit, as
     * recorded in menuFlags[2]. Each call allocates a new 320x100 offscreen buffer and copies
     * playerStats[0] into playerValue.
     */
    private void enterPage() {
        bonusSlot = -1;
        if (Player.equipment.getSlot(0) != null
                && Player.equipment.getSlot(1) != null
                && Player.equipment.getSlot(2) != null) {
            bonusSlot = digitCountOfTriple(Player.equipment.getItem(0).getKind(),
                    Player.equipment.getItem(1).getKind(),
                    Player.equipment.getItem(2).getKind());
        }
        state = 26;
        blinkTimer = 0;
        showTicker(CraftData.menuText[2][1]);
        if (CraftData.menuFlags[2] == 0) {
            CraftData.menuFlags[2] = 1;
            blinkTimer = 10;
        } else {
            blinkTimer = 0;
        }
        buffer = new OffscreenBuffer(320, 100);
        playerValue = Player.playerStats[0];
        subCursor = 0;
    }
}
