/*
 * Draws a seven-button menu screen and a task list screen on a 320 by 240 canvas using fixed pixel
 * coordinates, and moves focus and runs actions from key input. handleKeys reads keyCode and moves
 * focusIndex2 around a grid with one wide top button and three rows of two, or passes the key to
 * activateItem. activateItem runs the focused button's action, or confirms leaving for the main
 * menu. paintMenu reads the dialogChoice and animFrame2 values that activateItem sets, so a save
 * shows a progress bar that closes itself after sixteen paints. initTaskMenu sets state 21 and
 * panelMode, and paintTaskMenu reads panelMode to choose between the category map with its entry
 * list and a detail view; panelMode 4 opens a text screen once during painting and then falls back
 * to returnMode. Drawing relies on shared static sprite sets in Resources and on tables in
 * GameActionHandler.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public class GameScreen implements Screen {
    /**
     * Screen state id; initTaskMenu sets it to 21, and it is passed on to enterVolumeMenu and
     * enterTextScreen.
     */
    private int state;
    /**
     * Focused menu button, 0 to 6: 0 is the wide top button, and below it are rows of two (1 and
     * 2, 3 and 4, 5 and 6), with odd indices in the left column and even ones in the right.
     */
    private int focusIndex2 = 0;
    /**
     * handleKeys uses this as the button count: focus moving down is capped at INITIAL_LEVEL - 1
     * in the right column and INITIAL_LEVEL - 2 in the left.
     */
    private static int INITIAL_LEVEL = 7;
    private static int lastGain = 0;
    private String[] confirmMessages = new String[]{"\u786e\u5b9a\u7ec8\u6b62\u4efb\u52a1\uff1f", "\u786e\u5b9a\u56de\u4e3b\u83dc\u5355\uff1f", "\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f"};
    private String unsavedWarning = "未保存的数据将消失，确定返回主菜单？";
    private String gameOverText = "\u6e38\u620f\u5931\u8d25\uff01\uff01";
    private String[] rewardLabels = new String[]{"\u5956\u52b1\uff1a", "\u91d1\u94b1\uff1a", "\u7269\u54c1\uff1a"};
    private String[] inspectOptions = new String[]{"\u67e5\u770b"};
    private String[] attributeLabels = new String[]{"\u5c5e\u60271", "\u5c5e\u60272"};
    private String[] upgradeLabels = new String[]{"\u649e\u51fb\u4e0d\u51cf\u901f", "\u65cb\u5203\u65f6\u95f4\u5ef6\u957f", "\u52a0\u901f\u6d88\u8017\u51cf\u534a", "\u8010\u4e45\u81ea\u52a8\u6062\u590d"};
    private int rowLimit = 6;
    /**
     * Save progress step; paintMenu advances it once per paint while dialogChoice is 1.
     */
    private int animFrame2 = 0;
    public static int lineHeight;
    private int counter;
    private int pendingIndex;
    /**
     * Overlay on the menu: 0 none, 1 save progress bar, 2 the unsaved-data warning; while it is
     * nonzero, the direction keys leave focus alone.
     */
    private int dialogChoice = 0;
    private int extraIndex;
    /**
     * Value that panelMode returns to after the one-shot panelMode 4 has opened its text screen.
     */
    private int returnMode = 0;
    /**
     * Task screen view: 0, 1 and 4 draw the category list (1 also highlights selectedIndex, 0
     * pulses the category frame), and 2 draws the details of the selected entry.
     */
    private int panelMode;
    /**
     * When true, initTaskMenu keeps the current category and selection and starts in panelMode 1;
     * when false it resets them to zero.
     */
    private boolean active = false;
    private int categoryIndex;
    private int selectedIndex;
    private int cursorOffset;
    private int offsetY;
    private int visibleRows;
    /**
     * Index of the first list entry shown; row j displays entry firstRow + j.
     */
    private int firstRow;
    /**
     * Total entries in the current category, refreshed on each task screen paint and used for the
     * scroll thumb.
     */
    private int contentHeight;
    /**
     * One row per category, read as {frame in sprite43, x offset, y offset} relative to the
     * category map image, and indexed in step with GameActionHandler.unlockedFlags.
     */
    private byte[][] iconOffsets;
    private boolean confirmActive = false;
    private int animDelay = 0;
    private int blinkTimer = 0;
    private int tick;
    private static int centerX = 160;
    private int waitFrames;
    /**
     * Key value that handleKeys dispatches on; each handled value is followed by flushEvent.
     */
    private int keyCode = 0;
    private Resources gameCore;
    /**
     * Created on the first key 32768 and reused for later presses.
     */
    private GameActionHandler activeQuest;

    /**
     * Paints in layers: tiled background, ticker, button panel, top banner, any dialogChoice
     * overlay, gold box, and finally the toast and side gauges so they stay on top. The panel's
     * caret animation is shown only while gameCore.bgmTrack is null.
     */
    private void paintMenu(Graphics graphics) {
        drawBackground(graphics);
        drawTicker(graphics);
        if (gameCore.bgmTrack != null) {
            drawMenuPanel(graphics, 72, 26, 176, 208, 9, false);
        } else {
            drawMenuPanel(graphics, 72, 26, 176, 208, 9, true);
        }
        drawTopBanner(graphics, 190, 0, 80, 0);
        if (dialogChoice == 1) {
            drawFrame2(graphics, 92, 120 - lineHeight - 5, 136, lineHeight * 2 + 10);
            graphics.setColor(14808063);
            graphics.drawString("\u4fdd\u5b58\u4e2d", 160, 120 - lineHeight - 2, 17);
            drawProgressBar(graphics, 120 + lineHeight - 9, 116, 320, animFrame2, 15, 1179603);
            // The post-increment compares the old value, so the bar is drawn for steps 0 to 15,
            // sixteen paints. The overlay then closes, the toast appears and the counter resets
            // for the next save.
            if (animFrame2++ == 15) {
                dialogChoice = 0;
                showToast("\u4fdd\u5b58\u6210\u529f", 0, 16777215);
                blinkTimer = 7;
                animFrame2 = 0;
            }
        } else if (dialogChoice == 2) {
            drawWrappedBox(graphics, unsavedWarning, 136, 95, 0, 11337659, true);
        }
        graphics.setColor(0);
        graphics.fillRect(2, 30, 60, 45);
        graphics.setColor(12105912);
        graphics.drawRect(2, 30, 60, 45);
        // Gold label frame 26 is centred in the top 20-pixel strip of the 60-pixel box.
        Resources.fontSprite.draw(graphics, 2 + (60 - Resources.fontSprite.getWidth(26)) / 2, 32 + (20 - Resources.fontSprite.getHeight(26)) / 2, 26, 0);
        // The number is right-aligned at half the digit run to the right of the box centre plus
        // one glyph width: with 3 digits and an 8-pixel glyph, x = 2 + (60 + 24) / 2 + 8 = 52.
        GraphicsUtil.drawNumberRight(graphics, Resources.fontSprite, 41, 2 + (60 + digitCount(Fighter.getGold()) * Resources.fontSprite.getWidth(41)) / 2 + Resources.fontSprite.getWidth(41), 52 + (20 - Resources.fontSprite.getHeight(41)) / 2, Fighter.getGold(), false);
        drawToast(graphics);
        drawSideGauges(graphics, 0, 17);
    }

    private void handleKeys() {
        switch (keyCode) {
            case 1:
                // Key 1 moves from a right-column button (2, 4, 6) to its left neighbour; every
                // other index stays where it is.
                if (dialogChoice == 0) {
                    if (focusIndex2 == 2 || focusIndex2 == 4 || focusIndex2 == 6) {
                        --focusIndex2;
                    }
                }
                flushEvent();
                break;
            case 2:
                // Key 2 moves from a left-column button (1, 3, 5) to its right neighbour.
                if (dialogChoice == 0) {
                    if (focusIndex2 == 1 || focusIndex2 == 3 || focusIndex2 == 5) {
                        ++focusIndex2;
                    }
                }
                flushEvent();
                break;
            case 4:
                // Key 4 goes up a row by subtracting 2 for indices 2 to 6 (3 goes to 1, 2 goes to
                // 0), while 1 and 0 step down by one; the clamp turns the -1 from 0 back into 0.
                if (dialogChoice == 0) {
                    if (focusIndex2 > 1 && focusIndex2 < 7) {
                        focusIndex2 -= 2;
                    } else {
                        --focusIndex2;
                    }
                    if (focusIndex2 < 0) {
                        focusIndex2 = 0;
                    }
                }
                flushEvent();
                break;
            case 8:
                // Key 8 goes down a row by adding 2 for indices 1 to 6, and steps from 0 to 1.
                // Results past 4 are pulled back into the last row: 5 + 2 = 7 is odd and becomes
                // INITIAL_LEVEL - 2 = 5, and 6 + 2 = 8 is even and is capped at INITIAL_LEVEL - 1
                // = 6.
                if (dialogChoice == 0) {
                    if (focusIndex2 > 0 && focusIndex2 < 7) {
                        focusIndex2 += 2;
                    } else {
                        ++focusIndex2;
                    }
                    if (focusIndex2 > 4) {
                        if (focusIndex2 % 2 == 0) {
                            if (focusIndex2 > INITIAL_LEVEL - 1) {
                                focusIndex2 = INITIAL_LEVEL - 1;
                            }
                        } else {
                            focusIndex2 = INITIAL_LEVEL - 2;
                        }
                    }
                }
                flushEvent();
                break;
            case 16:
                activateItem();
                flushEvent();
                break;
            case 32768:
                if (activeQuest == null) {
                    activeQuest = new GameActionHandler(gameCore, this);
                }
                activeQuest.loadCenterLevel();
                flushEvent();
        }
    }

    /**
     * Runs the focused button's action while no overlay is open. With the unsaved-data warning
     * open (dialogChoice 2), the same key confirms leaving for the main menu; during the save
     * progress overlay it does nothing.
     */
    private void activateItem() {
        if (dialogChoice == 0) {
            switch (focusIndex2) {
                case 0:
                    initTaskMenu();
                    break;
                case 1:
                    enterPage();
                    break;
                case 2:
                    resetCraftState();
                    break;
                case 3:
                    resetState();
                    break;
                case 4:
                    showHelp();
                    break;
                case 5:
                    // The record from Fighter.save() is written at once, and only then does the
                    // progress overlay open, which paintMenu animates starting from animFrame2 =
                    // 0.
                    animFrame2 = 0;
                    GameActionHandler.shootSound.saveRecord(Fighter.save(), 1);
                    dialogChoice = 1;
                    break;
                case 6:
                    enterVolumeMenu(state);
            }
        } else if (dialogChoice == 2) {
            // Music restarts before the switch, and focus and overlay are reset so the menu
            // reopens on the top button with no dialog.
            if (Resources.musicEnabled) {
                Resources.bgmPlayer.play(0, -1);
            }
            enterMainMenu();
            focusIndex2 = 0;
            dialogChoice = 0;
        }
    }

    /**
     * Draws a light panel with pixel-stepped ends, where each of the four lines is one pixel
     * longer than the one before, so the fill has 4-pixel rounded corners. The dark inner well and
     * its bevels use fixed coordinates that match a 176 by 208 panel at 72,26 with a 5-pixel
     * inset, whatever x and y are passed.
     */
    private void drawBeveledPanel(Graphics graphics, int x, int y, int width, int height) {
        //中间填充
        graphics.setColor(12303030);
        graphics.fillRect(x, y + 4, width, height - 8);
        //外层像素斜角
        graphics.drawLine(x + 4, y, x + width - 5, y);
        graphics.drawLine(x + 3, y + 1, x + width - 4, y + 1);
        graphics.drawLine(x + 2, y + 2, x + width - 3, y + 2);
        graphics.drawLine(x + 1, y + 3, x + width - 2, y + 3);
        graphics.drawLine(x + 1, y + 4, x + width - 1, y + 4);

        graphics.drawLine(x, y + height - 5, x + width - 1, y + height - 5);
        graphics.drawLine(x + 1, y + height - 4, x + width - 2, y + height - 4);
        graphics.drawLine(x + 2, y + height - 3, x + width - 3, y + height - 3);
        graphics.drawLine(x + 3, y + height - 2, x + width - 4, y + height - 2);
        graphics.drawLine(x + 4, y + height - 1, x + width - 5, y + height - 1);
        //背景填充
        graphics.setColor(3951953);
        graphics.fillRect(77, 31, 166, 198);
        //上斜角
        graphics.setColor(3620159);
        graphics.drawLine(77, 31, 242, 31);
        graphics.drawLine(77, 31, 77, 228);
        graphics.setColor(3292479);
        graphics.drawLine(78, 32, 241, 32);
        graphics.drawLine(78, 32, 78, 227);
        graphics.setColor(3688009);
        graphics.drawLine(79, 33, 240, 33);
        graphics.drawLine(79, 33, 79, 226);
        //下斜角
        graphics.setColor(6319729);
        graphics.drawLine(78, 228, 242, 228);
        graphics.drawLine(242, 32, 242, 228);
        graphics.setColor(5070176);
        graphics.drawLine(79, 227, 241, 227);
        graphics.drawLine(241, 33, 241, 227);
        graphics.setColor(4478040);
        graphics.drawLine(80, 226, 240, 226);
        graphics.drawLine(240, 34, 240, 226);

        Resources.Sprites.draw(graphics, x - 1, y - 1, 2, 0);
    }

    /**
     * Draws the same stepped-corner frame at x,y. Only panelType 9 adds the menu content, and that
     * content is placed from fixed coordinates around 72,26 rather than from x and y;
     * drawFullPanel passes 5 to get the bare frame.
     */
    private void drawMenuPanel(Graphics graphics, int x, int y, int width, int height, int panelType, boolean showCaret) {
        //中间填充
        graphics.setColor(12303030);
        graphics.fillRect(x, y + 4, width, height - 8);
        //外层像素斜角
        graphics.drawLine(x + 4, y, x + width - 5, y);
        graphics.drawLine(x + 3, y + 1, x + width - 4, y + 1);
        graphics.drawLine(x + 2, y + 2, x + width - 3, y + 2);
        graphics.drawLine(x + 1, y + 3, x + width - 2, y + 3);
        graphics.drawLine(x + 1, y + 4, x + width - 1, y + 4);

        graphics.drawLine(x, y + height - 5, x + width - 1, y + height - 5);
        graphics.drawLine(x + 1, y + height - 4, x + width - 2, y + height - 4);
        graphics.drawLine(x + 2, y + height - 3, x + width - 3, y + height - 3);
        graphics.drawLine(x + 3, y + height - 2, x + width - 4, y + height - 2);
        graphics.drawLine(x + 4, y + height - 1, x + width - 5, y + height - 1);
        int leftPad = 5;
        if (panelType == 9) {
            Resources.Sprites.draw(graphics, x + 6, y + 6, 0, 0);
            for (int i = 0; i < 5; ++i) {
                // Only unlocked categories get their icon drawn over the map image, placed using
                // iconOffsets.
                if (GameActionHandler.unlockedFlags[i] == 1) {
                    Resources.sprite43.draw(graphics, 72 + (176 - Resources.Sprites.getWidth(0)) / 2 + iconOffsets[i][1], 32 + iconOffsets[i][2], iconOffsets[i][0], 0);
                }
            }
            // The frame overlay is drawn after the icons and before the buttons, so the buttons
            // sit above it.
            Resources.Sprites.draw(graphics, x - 1, y - 1, 2, 0);
            for (int i = 0; i < 7; ++i) {
                // Button 0 is an 85-pixel button centred over both columns. Buttons 1 to 6 are 61
                // pixels wide, offset 0 or 63 in x by (i + 1) % 2 and spaced 29 pixels apart in
                // rows by (i + 1) / 2, so i = 3 lands in the left column at y 170.
                if (i == 0) {
                    graphics.setColor(0);
                    graphics.fillRect(72 + leftPad + 33 - 12, 112, 85, 28);
                    if (focusIndex2 == i) {
                        drawFrame(graphics, 72 + leftPad + 33 - 11, 113, 83, 26);
                    } else {
                        drawShadedButton(graphics, 72 + leftPad + 33 - 11, 113, 83, 26, 8878432, 7036747, 4931891, 3418652, 1774607, 1644051, 1181954);
                    }
                } else if (i < 7) {
                    graphics.setColor(0);
                    graphics.fillRect(72 + leftPad + (i + 1) % 2 * 63, 112 + (i + 1) / 2 * 29, 61, 28);
                    if (focusIndex2 == i) {
                        drawFrame(graphics, 72 + leftPad + 1 + (i + 1) % 2 * 63, 113 + (i + 1) / 2 * 29, 59, 26);
                    } else {
                        drawShadedButton(graphics, 72 + leftPad + 1 + (i + 1) % 2 * 63, 113 + (i + 1) / 2 * 29, 59, 26, 8878432, 7036747, 4931891, 3418652, 1774607, 1644051, 1181954);
                    }
                }
                // Each label is centred in its 61 by 28 cell using its own frame's width and
                // height.
                Resources.fontSprite.draw(graphics, 72 + leftPad + 33 + (61 - Resources.fontSprite.getWidth(1)) / 2, 112 + (28 - Resources.fontSprite.getHeight(1)) / 2, 1, 0);
                Resources.fontSprite.draw(graphics, 72 + leftPad + (61 - Resources.fontSprite.getWidth(9)) / 2, 141 + (28 - Resources.fontSprite.getHeight(9)) / 2, 9, 0);
                Resources.fontSprite.draw(graphics, 72 + leftPad + 61 + (61 - Resources.fontSprite.getWidth(4)) / 2, 141 + (28 - Resources.fontSprite.getHeight(4)) / 2, 4, 0);

                Resources.fontSprite.draw(graphics, 72 + leftPad + (61 - Resources.fontSprite.getWidth(2)) / 2, 170 + (28 - Resources.fontSprite.getHeight(2)) / 2, 2, 0);
                Resources.fontSprite.draw(graphics, 72 + leftPad + 61 + (61 - Resources.fontSprite.getWidth(5)) / 2, 170 + (28 - Resources.fontSprite.getHeight(5)) / 2, 5, 0);
                Resources.fontSprite.draw(graphics, 72 + leftPad + (61 - Resources.fontSprite.getWidth(3)) / 2, 199 + (28 - Resources.fontSprite.getHeight(3)) / 2, 10, 0);
                Resources.fontSprite.draw(graphics, 72 + leftPad + 61 + (61 - Resources.fontSprite.getWidth(6)) / 2, 199 + (28 - Resources.fontSprite.getHeight(6)) / 2, 6, 0);
            }
            if (showCaret) {
                graphics.drawImage(Resources.menuSprite, 200, 33, 0);
                // The caret plays one pass of animation 0 at the start of every 40-frame cycle:
                // with 8 frames it shows during frames 0 to 7 and is hidden for the other 32.
                if (MainCanvas.getInstance().frameCount % 40 < Resources.caretAnim.getFrameCount(0)) {
                    Resources.caretAnim.draw(graphics, 242, 66, 0, MainCanvas.getInstance().frameCount % Resources.caretAnim.getFrameCount(0), 0);
                }
            }
        }
    }

    /**
     * Paints an empty panel where the menu sits, fills the inner well with bgColor and redraws its
     * bevels, then draws frame 2 of Sprites at 71,25, one pixel up and left of the panel. With
     * drawBg false, whatever is already on screen stays behind the panel.
     */
    private void drawFullPanel(Graphics graphics, int bgColor, boolean drawBg) {
        if (drawBg) {
            drawBackground(graphics);
        }
        drawMenuPanel(graphics, 72, 26, 176, 208, 5, false);
        graphics.setColor(bgColor);
        graphics.fillRect(77, 31, 166, 198);
        graphics.setColor(2765363);
        graphics.drawLine(77, 31, 242, 31);
        graphics.drawLine(77, 31, 77, 228);
        graphics.setColor(3226686);
        graphics.drawLine(78, 32, 241, 32);
        graphics.drawLine(78, 32, 78, 227);
        graphics.setColor(3622473);
        graphics.drawLine(79, 33, 240, 33);
        graphics.drawLine(79, 33, 79, 226);
        graphics.setColor(6319729);
        graphics.drawLine(78, 228, 242, 228);
        graphics.drawLine(242, 32, 242, 228);
        graphics.setColor(5070176);
        graphics.drawLine(79, 227, 241, 227);
        graphics.drawLine(241, 33, 241, 227);
        graphics.setColor(4478040);
        graphics.drawLine(80, 226, 240, 226);
        graphics.drawLine(240, 34, 240, 226);
        Resources.Sprites.draw(graphics, 71, 25, 2, 0);
    }

    /**
     * Draws boxes in the bottom-left and bottom-right corners of the 320 by 240 screen, each as
     * tall as its frame plus 4, with the frame centred in a 50-pixel width. leftSprite only turns
     * the left box on (any value but -1) and the frame drawn there is always 15; rightSprite picks
     * the right frame, and a negative value hides it.
     */
    public static void drawSideGauges(Graphics graphics, int leftSprite, int rightSprite) {
        if (leftSprite != -1) {
            graphics.setColor(0);
            graphics.fillRect(3, 240 - Resources.Sprites.getHeight(15) - 4, 49, Resources.Sprites.getHeight(15) + 3);
            graphics.setColor(12105912);
            graphics.drawRect(2, 240 - Resources.Sprites.getHeight(15) - 5, 50, Resources.Sprites.getHeight(15) + 4);
            Resources.Sprites.draw(graphics, (50 - Resources.Sprites.getWidth(15)) / 2 + 2, 240 - Resources.Sprites.getHeight(15) - 2, 15, 0);
        }
        if (rightSprite >= 0) {
            graphics.setColor(0);
            graphics.fillRect(269, 240 - Resources.Sprites.getHeight(rightSprite) - 4, 49, Resources.Sprites.getHeight(rightSprite) + 3);
            graphics.setColor(12105912);
            graphics.drawRect(268, 240 - Resources.Sprites.getHeight(rightSprite) - 5, 50, Resources.Sprites.getHeight(rightSprite) + 4);
            Resources.Sprites.draw(graphics, (50 - Resources.Sprites.getWidth(rightSprite)) / 2 + 320 - 50 - 2, 240 - Resources.Sprites.getHeight(rightSprite) - 2, rightSprite, 0);
        }
    }

    /**
     * Draws a box in the top-right corner at a fixed x of 238, 80 pixels wide and as tall as
     * labelSprite's frame; x, y and width are not read. The label is centred horizontally when
     * labelSprite is not negative.
     */
    public static void drawTopBanner(Graphics graphics, int x, int y, int width, int labelSprite) {
        graphics.setColor(0);
        graphics.fillRect(239, 2, 79, Resources.fontSprite.getHeight(labelSprite) + 3);
        graphics.setColor(12105912);
        graphics.drawRect(238, 2, 80, Resources.fontSprite.getHeight(labelSprite) + 4);
        if (labelSprite >= 0) {
            Resources.fontSprite.draw(graphics, 238 + (80 - Resources.fontSprite.getWidth(labelSprite)) / 2, 4, labelSprite, 0);
        }
    }

    /**
     * Fills the screen, then tiles frame 1 in blocks two frames wide and two tall, with four draws
     * per block. Both loops run up to and including cols and rows, so a partial block at the right
     * and bottom is still covered: with a 16 by 16 frame, cols = 320 / 32 = 10 and rows = 230 / 32
     * = 7, giving 11 by 8 blocks.
     */
    private void drawBackground(Graphics graphics) {
        graphics.setColor(1314311);
        graphics.fillRect(0, 0, 320, 240);
        int cols = 320 / (Resources.Sprites.getWidth(1) * 2);
        int rows = 230 / (Resources.Sprites.getHeight(1) * 2);
        for (int c = 0; c <= cols; ++c) {
            for (int r = 0; r <= rows; ++r) {
                Resources.Sprites.draw(graphics, 2 * c * Resources.Sprites.getWidth(1), 2 * r * Resources.Sprites.getHeight(1), 1, 0);
                Resources.Sprites.draw(graphics, (2 * c + 2) * Resources.Sprites.getWidth(1), 2 * r * Resources.Sprites.getHeight(1), -2147483647, 0);
                Resources.Sprites.draw(graphics, 2 * c * Resources.Sprites.getWidth(1), (2 * r + 2) * Resources.Sprites.getHeight(1), 1073741825, 0);
                Resources.Sprites.draw(graphics, (2 * c + 2) * Resources.Sprites.getWidth(1), (2 * r + 2) * Resources.Sprites.getHeight(1), -1073741823, 0);
            }
        }
    }

    //task menu

    private String[] terrainNames = new String[]{"\u77ff\u5c71", "\u57ce\u9547", "\u516c\u8def", "\u6797\u5730", "\u5e73\u539f"};

    /**
     * Switches to the task screen (state 21) and starts typing the current category's name. The
     * first visit, tracked in GameActionHandler.menuFlags[1], sets panelMode 4 so the next paint
     * opens the intro text and then falls back to returnMode 0; later visits start in panelMode 0.
     */
    private void initTaskMenu() {
        state = 21;
        showTicker(GameActionHandler.menuText[1][1]);
        if (GameActionHandler.menuFlags[1] == 0) {
            GameActionHandler.menuFlags[1] = 1;
            panelMode = 4;
            returnMode = 0;
        } else {
            panelMode = 0;
        }
        startTyping(terrainNames[categoryIndex], 95, 95);
        // When active is true, panelMode becomes 1 and the current category and selection are
        // kept, which also replaces a pending 4; otherwise the selection and scroll reset to the
        // first entry.
        if (active) {
            panelMode = 1;
            animDelay = 50;
        } else {
            categoryIndex = 0;
            selectedIndex = 0;
            firstRow = 0;
            cursorOffset = 0;
        }
    }

    /**
     * Paints the task screen according to panelMode: either the category map with its unlocked
     * icons and an entry list, or for panelMode 2 the selected entry's details with an optional
     * accept prompt. Ticker, toast and side gauges are drawn last in every mode.
     */
    private void paintTaskMenu(Graphics graphics) {
        drawFullPanel(graphics, 3951953, true);
        drawTopBanner(graphics, 190, 0, 80, 1);
        switch (panelMode) {
            case 0:
            case 1:
            case 4:
                Resources.Sprites.draw(graphics, 72 + (176 - Resources.Sprites.getWidth(0)) / 2, 32, 0, 0);
                for (int i = 0; i < 5; ++i) {
                    if (GameActionHandler.unlockedFlags[i] == 1) {
                        Resources.sprite43.draw(graphics, 72 + (176 - Resources.Sprites.getWidth(0)) / 2 + iconOffsets[i][1], 32 + iconOffsets[i][2], iconOffsets[i][0], 0);
                    }
                }
                if (GameActionHandler.unlockedFlags[categoryIndex] == 1) {
                    // In panelMode 0 the frame around the current category cycles through six
                    // colours, one per paint, getting brighter and then dimmer; in the other modes
                    // it is solid.
                    if (panelMode == 0) {
                        if (MainCanvas.getInstance().frameCount % 6 == 0) {
                            graphics.setColor(6845302);
                        } else if (MainCanvas.getInstance().frameCount % 6 == 1) {
                            graphics.setColor(9476251);
                        } else if (MainCanvas.getInstance().frameCount % 6 == 2) {
                            graphics.setColor(12303030);
                        } else if (MainCanvas.getInstance().frameCount % 6 == 3) {
                            graphics.setColor(16514042);
                        } else if (MainCanvas.getInstance().frameCount % 6 == 4) {
                            graphics.setColor(12303030);
                        } else if (MainCanvas.getInstance().frameCount % 6 == 5) {
                            graphics.setColor(9476251);
                        }
                    } else {
                        graphics.setColor(16777215);
                    }
                    graphics.drawRect(72 + (176 - Resources.Sprites.getWidth(0)) / 2 + iconOffsets[categoryIndex][1] - 2, 32 + iconOffsets[categoryIndex][2] - 2, Resources.sprite43.getWidth(iconOffsets[categoryIndex][0]) + 3, Resources.sprite43.getHeight(iconOffsets[categoryIndex][0]) + 3);
                }
                drawAnimatedTitle(graphics);
                graphics.setColor(0);
                int rowTop = 32 + Resources.Sprites.getHeight(0);
                drawHeaderBar(graphics, 78, 241, rowTop);
                int rowHeight = 34;
                // The row count fits the panel height below the map image and is capped at 6: with
                // a 60-pixel map, (208 - 81) / 34 = 3 rows.
                visibleRows = (208 - (6 + Resources.Sprites.getHeight(0) + 15)) / rowHeight;
                if (visibleRows > 6) {
                    visibleRows = 6;
                }
                int length = GameActionHandler.buttonGrid[categoryIndex].length;
                if (length > visibleRows) {
                    length = visibleRows;
                }
                // The list is centred in the space below the map; with the same 60-pixel map,
                // rowTop = 92 and listTop = 92 + (198 - 60 - 102) / 2 = 110.
                int listTop = rowTop + (198 - Resources.Sprites.getHeight(0) - visibleRows * rowHeight) / 2;
                graphics.setColor(0);
                graphics.fillRect(82, listTop, 148, rowHeight * length + 1);
                for (int j = 0; j < length; ++j) {
                    if (panelMode == 1 && firstRow + j == selectedIndex) {
                        drawFrame(graphics, 83, listTop + 1 + j * rowHeight, 146, rowHeight);
                        // Each label takes two lookups: buttonGrid turns the list position into an
                        // entry id, and labelTable[id][0] holds its text.
                        GraphicsUtil.drawOutlinedText(graphics, GameActionHandler.labelTable[GameActionHandler.buttonGrid[categoryIndex][firstRow + j]][0], 105, listTop + (rowHeight - lineHeight) / 2 + j * rowHeight, 4 | 16, 14438918, 16771282);
                    } else {
                        drawShadedButton(graphics, 83, listTop + 1 + j * rowHeight, 146, rowHeight, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
                        graphics.setColor(11337659);
                        graphics.drawString(GameActionHandler.labelTable[GameActionHandler.buttonGrid[categoryIndex][firstRow + j]][0], 105, listTop + (rowHeight - lineHeight) / 2 + j * rowHeight, 4 | 16);
                    }
                    // mapGrid[id][1] counts markers stacked in a column, each overlapping the next
                    // by 2 pixels and the stack centred in the row; a count of 0 draws frame 28
                    // instead.
                    if (GameActionHandler.mapGrid[GameActionHandler.buttonGrid[categoryIndex][firstRow + j]][1] != 0) {
                        for (int k = 0; k < GameActionHandler.mapGrid[GameActionHandler.buttonGrid[categoryIndex][firstRow + j]][1]; ++k) {
                            Resources.Sprites.draw(graphics, 87, listTop + j * rowHeight + (rowHeight - GameActionHandler.mapGrid[GameActionHandler.buttonGrid[categoryIndex][firstRow + j]][1] * (Resources.Sprites.getHeight(27) - 2)) / 2 + k * (Resources.Sprites.getHeight(27) - 2), 27, 0);
                        }
                    } else {
                        Resources.Sprites.draw(graphics, 85, listTop + (rowHeight - Resources.Sprites.getHeight(28)) / 2 + j * rowHeight, 28, 0);
                    }
                    // Entries with a positive achievedFlags value get frame 15 at the right end of
                    // the row.
                    if (GameActionHandler.achievedFlags[GameActionHandler.buttonGrid[categoryIndex][firstRow + j]] > 0) {
                        Resources.Sprites.draw(graphics, 202, listTop + (rowHeight - Resources.Sprites.getHeight(15)) / 2 + j * rowHeight, 15, 0);
                    }
                }
                contentHeight = GameActionHandler.buttonGrid[categoryIndex].length;
                if (contentHeight > visibleRows) {
                    graphics.setColor(0);
                    graphics.drawLine(234, listTop, 240, listTop);
                    graphics.drawLine(234, listTop + visibleRows * rowHeight, 240, listTop + visibleRows * rowHeight);
                    graphics.drawLine(237, listTop, 237, listTop + visibleRows * rowHeight);
                    // The scroll thumb follows selectedIndex rather than firstRow: with 3 rows, 5
                    // entries and selectedIndex 2, it sits (102 - 10) * 2 / 4 = 46 pixels below
                    // listTop.
                    graphics.fillRect(235, listTop + (visibleRows * rowHeight - 10) * selectedIndex / (contentHeight - 1), 5, 10);
                }
                Resources.Sprites.draw(graphics, 71, 25, 2, 0);
                // panelMode 4 acts only once: the list is painted, the intro text screen opens
                // with state, and panelMode goes back to returnMode so the text screen does not
                // open again.
                if (panelMode == 4) {
                    enterTextScreen(GameActionHandler.menuText[1][0], state);
                    panelMode = returnMode;
                }
                break;
            case 2:
                // Shows details for the entry id at selectedIndex; confirmActive adds the accept
                // prompt on top.
                drawItemInfo(graphics, GameActionHandler.buttonGrid[categoryIndex][selectedIndex]);
                if (confirmActive) {
                    drawWrappedBox(graphics, "\u662f\u5426\u63a5\u53d7\u4efb\u52a1\uff1f", 136, 95, 0, 11337659, true);
                }
        }
        drawTicker(graphics);
        drawToast(graphics);
        drawSideGauges(graphics, 0, 17);
    }
}
