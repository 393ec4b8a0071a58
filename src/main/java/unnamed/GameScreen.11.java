/*
 * Runs a menu-and-dialog screen as a state machine: the int `state` chooses which dialog is
 * active, and two key codes drive it. `onEvent` sends code 262144 to `updateState` and code 524288
 * to `updateStateKeys`, and every handled case ends with `flushEvent` so the same press is not
 * handled twice. `pageIndex` is shared by the enter/return helpers: entering a dialog stores the
 * state to go back to, and leaving restores it. Drawing relies on shared helpers: `drawPanel` for
 * bevelled boxes, `measureLines` plus `drawWrappedText` for wrapping, and small timer-driven
 * pieces for the toast, ticker and scrolling text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameScreen implements Screen {
    /**
     * Current screen mode; each number is a case in `updateState` or `updateStateKeys`, and the
     * enter methods set values such as 17, 32, 33, 35 and 36.
     */
    private int state;
    private int menuIndex = 0;
    private static int menuItemCount = 7;
    private String[] confirmMessages = {"确定终止任务？", "确定回主菜单？", "确定退出游戏？"};
    private String failMessage = "游戏失败！！";
    private String acceptPrompt = "是否接受该任务？";
    private String[] rewardLabels = {"奖励：", "金钱：", "物品："};
    private String[] craftOptions = {"查看", "制造"};
    private String[] actionLabels = {"放入", "替换", "查看"};
    private int pendingAction;
    public static int exitCounter = 0;
    private int dialogState2;
    public boolean flagChanged = false;
    /**
     * State to return to when the current dialog closes; the enter methods write it and the return
     * paths copy it back into `state`.
     */
    private int pageIndex;
    private static int[] pageInfo = new int[5];
    public static boolean audioReady;
    private int cursorX;
    private int maxVisibleRows = 6;
    private int savedMenuIndexBackup = 6;
    private boolean savedSoundFlag;
    private int confirmChoice;
    /**
     * `lineHeight` and `charWidth` are used as pixel sizes in layout math, and `drawWrappedBox`
     * divides by `charWidth`, so both must be set to positive values before drawing.
     */
    public static int lineHeight;
    public static int charWidth;
    private int dialogState;
    private int limit;
    private int screenHeight;
    public int blinkCounter;
    private int slotWidth;
    private int animFrame;
    private int achievementId;
    private int dialogChoice;
    private int listScroll;
    private int selectedItem;
    private int pendingTarget;
    private int panelMode;
    private boolean active;
    private int selectedIndex;
    private int buyCount;
    private int fadeTimer;
    private int messageTimer;
    private boolean confirmActive;
    private int helpPage;
    private boolean pendingFlagB;
    private int blinkTimer;
    private int hoverIndex;
    private int scrollOffset;
    private int dialogMode;
    private int dialogTimer;
    private int loadingStep;
    private String pendingUrlText;
    private int textScroll;
    /**
     * Frames counted by `scrollText` since the current scroll pass began.
     */
    private int slideCounter;
    /**
     * Vertical pixel offset added to the scrolling text's y position; it drops by 2 each frame,
     * moving the text up.
     */
    private int keyState;
    /**
     * Frames to wait before the first scroll pass; `scrollText` clears it to 0 once a pass ends,
     * so later passes start at once.
     */
    private int scrollLimit;
    public static String[] menuLabels = {"更多精彩游戏", "尽在游戏频道", "wap.games.example"};
    public static Image splashImage;
    private boolean dirty;
    /**
     * Toast countdown in frames; the toast is drawn while it is above zero.
     */
    private int toastTimer;
    private String toastText;
    private int tempValue;
    private int toastY;
    /**
     * Ticker fields: `cursorIndex` is the text's current x position, `tickerClipWidth` the strip
     * width and `tickerY` its top.
     */
    private int tickerWidth;
    private static String tickerText;
    private int cursorIndex;
    private int tickerClipWidth;
    private int tickerY;
    /**
     * Key code last read from `InputState`; `onEvent`, `drawToast` and `flushEvent` refresh it,
     * and the per-state handlers test it.
     */
    private int keyCode;
    private Sprites gameCore;
    private CraftData activeQuest;

    
    // 暂停画面
    public void drawPauseScreen(Graphics g) {
        // Blanks the whole 320x240 screen before drawing the pause text.
        DrawUtil.fillClipRect(g, 0, 0, 320, 240, 0);
        g.setColor(14808063);
        // Anchor 1|0x20 is HCENTER|BOTTOM, so the text sits centred just above the screen's mid
        // line.
        g.drawString("暂停中", 160, 120, 1 | 0x20);
        // Anchor 8|0x20 is RIGHT|BOTTOM, which puts the label in the lower-right corner at (317,
        // 237).
        g.drawString("返回", 317, 237, 8 | 0x20);
    }

    /**
     * Moves to state 32 and keeps `nextState` in `pageIndex`, so a later return can go back there.
     */
    private void setReturnState(int nextState) {
        state = 32;
        pageIndex = nextState;
    }

    
    /**
     * Draws the medal screen for `achievementId`: a black background, then a panel with a title,
     * the medal text and the medal sprite.
     */
    private void drawRewardScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        drawPanel(g, 92, 76, 136, 108);
        // `drawWrappedBox` always centres text on x=160 in a fixed colour, so the x and colour
        // arguments passed here do not move or tint the text.
        drawWrappedBox(g, "获得勋章", 136, 81, 0, 11337659, false);
        drawWrappedBox(g, CraftData.dialogText[achievementId][0], 136, 106, 0, 11337659, false);
        // Centres the sprite horizontally: x = 160 - width/2, so a sprite 40 px wide is drawn at
        // x=120.
        Sprites.hudSprite.draw(g, 160 - Sprites.hudSprite.getWidth(achievementId) / 2, 136, achievementId, 0);
    }


    /**
     * Acts only on key code 16; it closes the medal screen and then consumes the key.
     */
    private void confirmKeyPress() {
        switch (keyCode) {
            case 16:
                handleEventReturn();
                flushEvent();
                break;
        }
    }

    /**
     * Decides what follows the medal screen: medal 8 can chain straight into medal 9, and every
     * other case returns to `pageIndex`.
     */
    private void handleEventReturn() {
        if (achievementId == 8) {
            // Medal 9 is shown only when `CraftData.allCleared()` is true and unlock flag 9 is not
            // yet 1; setting the flag keeps it from being awarded twice.
            if (CraftData.allCleared() && Player.unlockFlags[9] != 1) {
                Player.unlockFlags[9] = 1;
                achievementId = 9;
                // Stays on the medal screen but now shows medal 9, so the player still returns to
                // `pageIndex` only after closing it.
                slotWidth = 0;
            } else {
                state = pageIndex;
            }
        } else {
            state = pageIndex;
        }
    }


    /**
     * Opens the scrolling text screen (state 33) for `text`, remembering `returnPage` for when it
     * closes.
     */
    private void enterTextScreen(String text, int returnPage) {
        state = 33;
        pageIndex = returnPage;
        pendingUrlText = text;
        textScroll = 0;
        // Makes the text hold still for 15 frames before `scrollText` starts moving it.
        resetScroll(15);
    }
    
    /**
     * Draws `pendingUrlText` in a panel, scrolls it one step per frame, blinks a skip hint, and
     * returns to `pageIndex` on key code 512.
     */
    private void drawTextScreen(Graphics g) {
        int speed = 5;
        int startY = 36;
        int pad = 82;
        int boxW = 156;
        int boxH = 188;
        drawPanel(g, pad, startY, boxW, boxH);
        // Clips to the inside of the panel, leaving room at the bottom for the hint, so text that
        // scrolls past the edges is hidden.
        g.setClip(0, startY + 10, 320, boxH - 10 - lineHeight);
        // The text's y includes `keyState`, so each decrease of `keyState` in `scrollText` draws
        // the text higher.
        int contentH = drawWrappedLines(g, pendingUrlText, 160, startY + 15 + keyState, boxW - 10, 11337659, 11337659, 1 | 0x10);
        // Passes the line count from drawing as the row count and `speed` (5) as the number of
        // visible rows; text of 5 rows or fewer never scrolls.
        scrollText(contentH, lineHeight, speed);
        g.setClip(0, 0, 320, 240);
        // The hint is shown for 3 frames out of every 6, which makes it blink.
        if (GameContext.getInstance().frameCount % 6 < 3) {
            int hintColor = 6850696;
            g.setColor(hintColor);
            g.drawString("0键跳过", 160, 234 - lineHeight - 10, 1 | 0x10);
        }
        // Key code 512 skips the text; `flushEvent` keeps that press from reaching the next
        // screen.
        if (keyCode == 512) {
            state = pageIndex;
            flushEvent();
        }
    }

    // Waits scrollLimit frames, then moves the text up; restarts from below once it has passed
    private void scrollText(int totalRows, int rowHeight, int visibleRows) {
        // Scrolls only when the text has more rows than fit; otherwise `keyState` stays at its
        // reset value.
        if (totalRows > visibleRows) {
            // With `scrollLimit` 15, the calls where the counter goes from 0 up to 14 return here;
            // the pause ends on the 16th call.
            if (slideCounter++ < scrollLimit && slideCounter > 0) {
                return;
            }
            // The first pass (`scrollLimit` > 0) runs (rowHeight*rows)/2 frames at 2 px each,
            // moving the text exactly its own height. For example, 10 rows of 16 px take 80 frames
            // to move 160 px. Later passes start below the box and run
            // ((rows+visible)*rowHeight)/2 frames, so the text clears the top again.
            if (scrollLimit > 0 && slideCounter < (rowHeight * totalRows) / 2 + scrollLimit || scrollLimit == 0 && slideCounter < (rowHeight * (totalRows + visibleRows)) / 2) {
                keyState -= 2;
            } else {
                slideCounter = 0;
                keyState = 0;
                // Restarts the text one box-height lower (visibleRows*rowHeight), so it scrolls in
                // from the bottom.
                keyState = visibleRows * rowHeight;
                // Once cleared, the pause before scrolling is not repeated on later passes.
                scrollLimit = 0;
            }
        }
    }

    /**
     * Starts a new scroll: offset 0, counter 0, and a pause of `limit` frames before movement.
     */
    public void resetScroll(int limit) {
        slideCounter = 0;
        keyState = 0;
        scrollLimit = limit;
    }

    
    /**
     * Silences the music before switching to state 36; confirming in 36 opens the URL without
     * quitting, and going back in 36 returns to state 2.
     */
    public void enterAchievementScreen() {
        if (Sprites.bgmPlayer != null) {
            Sprites.bgmPlayer.stopAll();
        }
        state = 36;
    }

    /**
     * Sizes the panel to the question text: a first call with doDraw false only counts lines, and
     * the height is lines*lineHeight + 10.
     */
    public void drawExitConfirm(Graphics g) {
        g.setClip(0, 0, 320, 240);
        g.setColor(0xFF);
        // Example: text fitting one line at lineHeight 16 gives a panel 26 px high.
        int contentHeight = drawWrappedText(g, "是否进入更多游戏？", 136, 0, 0, 0, 0, 0, 0, false) * lineHeight + 2 * 5;
        // x=82 and width 156 match the centred box from `drawWrappedBox`, i.e. (320-136)/2-10 with
        // 136+20.
        drawPanel(g, 82, 95, 156, contentHeight);
        drawWrappedText(g, "是否进入更多游戏？", 136, 160, 100, lineHeight, 0x10 | 1, 11337659, 11337659, true);
        drawSideGauges(g, 0, 17);
    }

    public void onLeaveScreen() {
        switch (keyCode) {
            case 16:
                openGameUrl();
                break;
        }
    }

    /**
     * Sets state 2 before asking the platform to open the link, and keeps the app running
     * (quitOnly false).
     */
    public void openGameUrl() {
        state = 2;
        openUrlAndMaybeQuit("http://games.example/go/more", false);
    }

    /**
     * Enters state 35; there, code 262144 goes through `returnToState` to state 17, and code
     * 524288 goes straight back to `returnState`.
     */
    public void enterStateWithReturn(int returnState) {
        pageIndex = returnState;
        state = 35;
    }
    
    public void drawMainExitConfirm(Graphics g) {
        g.setColor(0xFF);
        int contentHeight = drawWrappedText(g, "是否退出游戏？", 136, 0, 0, 0, 0, 0, 0, false) * lineHeight + 2 * 5;
        drawPanel(g, 82, 95, 156, contentHeight);
        drawWrappedText(g, "是否退出游戏？", 136, 160, 100, lineHeight, 0x10 | 1, 11337659, 11337659, true);
        drawSideGauges(g, 0, 17);
    }

    public void updateEvent() {
        switch (keyCode) {
            default:
                return;
        }
    }

    /**
     * Enters the quit-prompt state 17 and keeps the current `pageIndex` as its return target.
     */
    public void returnToState() {
        enterStateAndNotify(pageIndex);
    }

    /**
     * Asks the platform to open `url`; exceptions from `platformRequest` are swallowed, so a
     * failed request still reaches the quit step.
     */
    public void openUrlAndMaybeQuit(String url, boolean quitOnly) {
        try {
            ((MIDlet) GameMidlet.getInstance()).platformRequest(url);
        } catch (Exception e) {
        }
        // Only when `quitOnly` is true does the MIDlet destroy itself right after the request.
        if (quitOnly) {
            ((MIDlet) GameMidlet.getInstance()).notifyDestroyed();
        }
    }

    /**
     * Moves to state 17 and stops any playing music; in that state code 262144 opens the link and
     * quits, and code 524288 quits directly.
     */
    private void enterStateAndNotify(int nextState) {
        state = 17;
        pageIndex = nextState;
        if (Sprites.bgmPlayer != null) {
            Sprites.bgmPlayer.stopAll();
        }
    }
    
    /**
     * Clears to black, then draws `splashImage` centred with its labels and the two soft-key
     * captions.
     */
    public void drawSplash(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        // The >>1 halves the free space, e.g. a 200 px wide image gets x=(320-200)/2=60.
        int imgX = (320 - splashImage.getWidth()) >> 1;
        int imgY = (240 - splashImage.getHeight()) >> 1;
        g.drawImage(splashImage, imgX, imgY, 0);
        g.setColor(16777215);
        // Labels are drawn 20 px apart from y=90, each centred on x=160.
        for (int i = 0; i < menuLabels.length; i++) {
            g.drawString(menuLabels[i], 160, 90 + i * 20, Graphics.HCENTER | Graphics.TOP);
        }
        g.drawString("确定", 3, 237, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("退出", 317, 237, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Reads the key from `InputState` directly rather than from `keyCode`, so it can be called
     * without going through `onEvent` first.
     */
    public void handleEventBack() {
        switch (InputState.getInstance().getKeyCode()) {
            case 16:
                openDefaultUrl();
                break;
        }
    }

    /**
     * Stops the music, then requests the link and quits.
     */
    public void openDefaultUrl() {
        if (Sprites.bgmPlayer != null) {
            Sprites.bgmPlayer.stopAll();
        }
        openUrlAndMaybeQuit("http://games.example/go/more", true);
    }

    /**
     * Always reports not paused.
     */
    public boolean isPaused() {
        return false;
    }

    public void updateTick() {
        updateFrame();
    }

    /**
     * Handles key code 262144 for the current state; states with no case do nothing, and the key
     * is not consumed.
     */
    private void updateState() {
        switch (state) {
            case 2:
                confirmMainMenu();
                flushEvent();
                break;
            case 3:
                enterMainMenu();
                flushEvent();
                break;
            case 5:
                // Starts the game only when `dialogState2` is 1 and either the stage is not 31 or
                // `audioReady` is set; otherwise the key is just consumed.
                if (dialogState2 == 1 && (Sprites.stageIndex != 31 || audioReady)) {
                    startNewGame();
                }
                flushEvent();
                break;
            case 6:
                gameCore.update();
                moveCursor();
                flushEvent();
                break;
            case 9:
                flushEvent();
                break;
            case 10:
                flushEvent();
                break;
            case 12:
                applySettings();
                flushEvent();
                break;
            case 14:
                resetCraftState();
                flushEvent();
                break;
            case 17:
                openDefaultUrl();
                flushEvent();
                break;
            case 20:
                // Opens the craft menu only when no quest is active in `gameCore`.
                if (gameCore == null || gameCore.activeQuest == null) {
                    enterCraftMenu();
                }
                flushEvent();
                break;
            case 21:
                enterVolumeMenu();
                flushEvent();
                break;
            case 22:
                flushEvent();
                break;
            case 24:
            case 25:
                flushEvent();
                break;
            case 26:
                drawTopBanner();
                flushEvent();
                break;
            case 27:
                enterCraftMenu2();
                flushEvent();
                break;
            case 28:
                resetCraftState2();
                flushEvent();
                break;
            case 29:
                compactSlots();
                flushEvent();
                break;
            case 30:
                enterCraftMenu3();
                flushEvent();
                break;
            case 35:
                returnToState();
                flushEvent();
                break;
            case 36:
                openGameUrl();
                flushEvent();
                break;
        }
    }

    /**
     * Handles key code 524288 for the current state, mostly by stepping sub-dialogs back one level
     * or closing them.
     */
    private void updateStateKeys() {
        switch (state) {
            case 2:
                if (menuIndex == 6 && flagChanged) {
                    flagChanged = false;
                }
                flushEvent();
                break;
            case 3:
                if (confirmChoice == 0) {
                    state = 5;
                    gameCore.pausedFlag = false;
                } else if (confirmChoice >= 1 && confirmChoice <= 3) {
                    confirmChoice = 0;
                }
                flushEvent();
                break;
            case 5:
                flushEvent();
                break;
            case 10:
            case 12:
                // Returns to the previous state and restores `maxVisibleRows` and the sound flag
                // from their saved copies, discarding edits made on this screen.
                state = pageIndex;
                maxVisibleRows = savedMenuIndexBackup;
                Sprites.soundEnabled = savedSoundFlag;
                flushEvent();
                break;
            case 14:
                leaveStartPrompt();
                Sprites.soundEnabled = false;
                flushEvent();
                break;
            // In state 17 this key ends the MIDlet without opening the link.
            case 17:
                ((MIDlet) GameMidlet.getInstance()).notifyDestroyed();
                flushEvent();
                break;
            // With no active quest, toggles `dialogChoice` between 0 and 2; other values are left
            // unchanged.
            case 20:
                if (gameCore == null || gameCore.activeQuest == null) {
                    if (dialogChoice == 0) {
                        dialogChoice = 2;
                    } else if (dialogChoice == 2) {
                        dialogChoice = 0;
                    }
                }
                flushEvent();
                break;
            case 21:
                // Backs out one level: mode 0 disables the screen, mode 1 goes to 0, and mode 2
                // goes to 1 only if `dirty` is set (otherwise it clears the pending flags and sets
                // `dirty`).
                if (panelMode == 0) {
                    setEnabled(false);
                    active = false;
                } else if (panelMode == 1) {
                    panelMode = 0;
                } else if (panelMode == 2) {
                    if (dirty) {
                        panelMode = 1;
                    } else {
                        confirmActive = false;
                        pendingFlagB = false;
                        dirty = true;
                    }
                }
                flushEvent();
                break;
            case 22:
                startNewGame();
                flushEvent();
                break;
            case 24:
            case 25:
                setEnabled(false);
                flushEvent();
                break;
            // Runs two checks in sequence: 0 disables the screen, 1 goes to 0, values 2, 3, 4 and
            // 6 reset to 0, 7 disables the screen, 8 goes to 7, and 5 is left unchanged.
            case 26:
                if (blinkTimer == 0) {
                    setEnabled(false);
                } else if (blinkTimer == 1) {
                    blinkTimer = 0;
                }
                // A value of 1 changed to 0 above falls into the first branch here and is not
                // matched again, so it stays 0.
                if (blinkTimer != 2 && blinkTimer != 3 && blinkTimer != 4 && blinkTimer != 6) {
                    if (blinkTimer == 7) {
                        setEnabled(false);
                    } else if (blinkTimer == 8) {
                        blinkTimer = 7;
                    }
                } else {
                    blinkTimer = 0;
                }
                flushEvent();
                break;
            // Any dialogMode of 1, 2, 3 or 5 goes back to 0; 0 disables the screen, and 4 is left
            // unchanged.
            case 27:
                if (dialogMode == 0) {
                    setEnabled(false);
                } else if (dialogMode == 1) {
                    dialogMode = 0;
                } else if (dialogMode == 2) {
                    dialogMode = 0;
                } else if (dialogMode == 3) {
                    dialogMode = 0;
                } else if (dialogMode == 5) {
                    dialogMode = 0;
                }
                flushEvent();
                break;
            // Even sub-pages 2, 4 and 6 go back to 1, 3 and 5; those go back to 0, and 0 disables
            // the screen.
            case 28:
                if (dialogTimer == 0) {
                    setEnabled(false);
                } else if (dialogTimer == 1) {
                    dialogTimer = 0;
                } else if (dialogTimer == 3) {
                    dialogTimer = 0;
                } else if (dialogTimer == 5) {
                    dialogTimer = 0;
                } else if (dialogTimer == 2) {
                    dialogTimer = 1;
                } else if (dialogTimer == 4) {
                    dialogTimer = 3;
                } else if (dialogTimer == 6) {
                    dialogTimer = 5;
                }
                flushEvent();
                break;
            // Back mapping: 0 goes to 5; 1, 5 and 6 go to 0; 2 goes to 1; 3 goes to 2; and 4 is
            // left unchanged.
            case 29:
                if (slotWidth == 0) {
                    slotWidth = 5;
                } else if (slotWidth == 1) {
                    slotWidth = 0;
                } else if (slotWidth == 2) {
                    slotWidth = 1;
                } else if (slotWidth == 3) {
                    slotWidth = 2;
                } else if (slotWidth == 5) {
                    slotWidth = 0;
                } else if (slotWidth == 6) {
                    slotWidth = 0;
                }
                flushEvent();
                break;
            case 30:
                if (dialogState == 0) {
                    moveCursor();
                } else if (dialogState == 2) {
                    moveCursor();
                }
                flushEvent();
                break;
            case 34:
                select();
                flushEvent();
                break;
            case 35:
                state = pageIndex;
                flushEvent();
                break;
            case 36:
                state = 2;
                flushEvent();
                break;
        }
    }

    /**
     * Draws the toast while it lasts; keys 16, 262144 and 524288 dismiss a visible toast and are
     * consumed so they do not also act on the screen below.
     */
    private void drawToast(Graphics g) {
        keyCode = InputState.getInstance().getKeyCode();
        // Reads the key here because the toast is checked during drawing, before any `onEvent`
        // handling.
        if ((keyCode == 16 || keyCode == 262144 || keyCode == 524288) && toastTimer > 0) {
            clearToast();
            flushEvent();
        }
        // Post-decrement: a toast set to 15 is drawn on 15 calls; after dismissal the timer is 0,
        // so nothing is drawn and the count simply goes negative.
        if (toastTimer-- > 0) {
            drawWrappedBox(g, toastText, 136, 95, tempValue, toastY, true);
        }
    }

    /**
     * Shows `text` for 15 frames; `param` and `y` are kept for the `drawWrappedBox` call.
     */
    private void showToast(String text, int param, int y) {
        toastTimer = 15;
        toastText = text;
        tempValue = param;
        toastY = y;
    }

    private void clearToast() {
        toastTimer = 0;
    }

    /**
     * Draws centred wrapped text, optionally inside a panel sized from an estimate of its line
     * count.
     */
    private void drawWrappedBox(Graphics g, String text, int width, int y, int x, int flag, boolean showBox) {
        // Ceiling of length over characters per line: width 136 with charWidth 12 gives 11 per
        // line, so 23 chars give 22/11+1 = 3 lines. An empty string gives (-1)/11 = 0 (Java
        // truncation), so 1 line.
        int lines = (text.length() - 1) / (width / charWidth) + 1;
        int yOffset = y + 5;
        int lineH = lineHeight;
        if (showBox) {
            // Centres a panel 20 px wider than the text and 10 px taller than its lines: for width
            // 136 it is x=82 and width 156.
            drawPanel(g, (320 - width) / 2 - 10, y, width + 20, lineH * lines + 10);
        }
        // Wraps at a fixed 136 px and centres on x=160 with the shared line height, starting 5 px
        // below the panel top.
        drawWrappedText(g, text, 136, 160, yOffset, lineH, 0x10 | 1, 11337659, 11337659, true);
    }

    /**
     * Starts `text` at x=237, the right edge of the 237 px strip, so it scrolls in from the right.
     */
    private void showTicker(String text) {
        tickerText = text;
        tickerWidth = lineHeight;
        tickerY = 3;
        cursorIndex = 237;
        tickerClipWidth = 237;
    }

    /**
     * Clears the strip each frame and moves the text 2 px left, clipped to the strip.
     */
    public void drawTicker(Graphics g) {
        g.setClip(0, tickerY, tickerClipWidth, lineHeight + 2);
        g.setColor(1314311);
        g.fillRect(0, tickerY, tickerClipWidth, lineHeight + 2);
        cursorIndex -= 2;
        // Once the text's right end has passed the left edge (x below -length*charWidth), it
        // restarts at the right edge.
        if (cursorIndex < -tickerText.length() * charWidth) {
            cursorIndex = tickerClipWidth;
        }
        g.setColor(7105631);
        g.drawString(tickerText, cursorIndex, tickerY, 0x10 | Graphics.LEFT);
        g.setClip(0, 0, 320, 240);
    }

    /**
     * Draws an outlined box with a dark fill inside it.
     */
    private void drawFrame2(Graphics g, int x, int y, int width, int height) {
        g.setColor(172, 255, 187);
        // `drawRect` covers width+1 by height+1 pixels, so the fill at x+1 with width-1 lands
        // exactly inside the outline.
        g.drawRect(x, y, width, height);
        g.setColor(334624);
        g.fillRect(x + 1, y + 1, width - 1, height - 1);
    }

    
    /**
     * Draws a bevelled box: an inset fill, two light lines on the top and left edges, and two
     * shadow lines on the bottom and right edges.
     */
    private void drawPanel(Graphics g, int x, int y, int width, int height) {
        int fillColor = 3693428;
        int light1 = 4946331;
        int light2 = 4286855;
        int shadow1 = 3031891;
        int shadow2 = 3231589;
        g.setColor(fillColor);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
        g.setColor(light1);
        g.drawLine(x, y, x + width - 1, y);
        g.drawLine(x, y, x, y + height - 1);
        g.setColor(light2);
        g.drawLine(x + 1, y + 1, x + width - 1, y + 1);
        g.drawLine(x + 1, y + 1, x + 1, y + height - 2);
        g.setColor(shadow1);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        g.setColor(shadow2);
        g.drawLine(x + 1, y + height - 2, x + width - 2, y + height - 2);
        g.drawLine(x + width - 2, y + 1, x + width - 2, y + height - 2);
    }

    /**
     * Returns how many characters of `text` make up its first line; the accumulator `color` holds
     * the running pixel width.
     */
    public static int measureLines(String text, Font font, int maxWidth) {
        int color = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\n' || ch == '@') {
                // A '\n' or '@' ends the line; the count includes the marker so the caller can
                // drop it and skip past it.
                return i + 1;
            }
            color += font.charWidth(ch);
            if (color > maxWidth) {
                // The character that would overflow `maxWidth` is not counted; it starts the next
                // line.
                return i;
            }
        }
        // 0 means the rest of the text fits on one line; an empty string also returns 0.
        return 0;
    }

    
    /**
     * Splits `text` with `measureLines`, draws each line `lineHeight` apart when `doDraw` is true,
     * and returns the line count either way. With `doDraw` false it only measures, which the
     * dialogs use to size their panels.
     */
    public static int drawWrappedText(Graphics g, String text, int maxWidth, int x, int y, int lineHeight, int param7, int color1, int color2, boolean doDraw) {
        int lineCount = 0;
        String remaining = text;
        while (true) {
            int chunkLen = measureLines(remaining, g.getFont(), maxWidth);
            // Last line: draws whatever remains and counts it. For "AB@CD": the first chunk is 3
            // chars, giving the line "AB", then "CD" fits, so the result is 2.
            if (chunkLen == 0) {
                if (doDraw) {
                    if (color1 == color2) {
                        g.setColor(color2);
                        g.drawString(remaining, x, y, param7);
                    } else {
                        DrawUtil.drawOutlinedText(g, remaining, x, y, param7, color1, color2);
                    }
                }
                lineCount++;
                return lineCount;
            }
            lineCount++;
            String line = "";
            // Drops the trailing break marker from the drawn line; a break caused by width has no
            // marker and is kept whole.
            if (remaining.charAt(chunkLen - 1) == '\n' || remaining.charAt(chunkLen - 1) == '@') {
                line = remaining.substring(0, chunkLen - 1);
            } else {
                line = remaining.substring(0, chunkLen);
            }
            if (doDraw) {
                if (color1 == color2) {
                    g.setColor(color2);
                    g.drawString(line, x, y, param7);
                } else {
                    DrawUtil.drawOutlinedText(g, line, x, y, param7, color1, color2);
                }
            }
            // Advances past the whole chunk, marker included, so the marker never starts the next
            // line.
            remaining = remaining.substring(chunkLen, remaining.length());
            y += lineHeight;
        }
    }

    /**
     * Fills a horizontal band: four colour lines at the top, a fill from y+4 to y+height-3, and
     * two lines at the bottom, leaving no row uncovered.
     */
    private void drawStripes(Graphics g, int x, int y, int width, int height, int topLight, int topDark, int midLight, int midDark, int fill, int bottomLight, int bottomDark) {
        // Draw 4 top lines
        g.setColor(topLight);
        g.drawLine(x, y, x + width - 1, y);
        g.setColor(topDark);
        g.drawLine(x, y + 1, x + width - 1, y + 1);
        g.setColor(midLight);
        g.drawLine(x, y + 2, x + width - 1, y + 2);
        g.setColor(midDark);
        g.drawLine(x, y + 3, x + width - 1, y + 3);
        // Fill the middle area
        g.setColor(fill);
        // Height-6 fill plus the 4 top and 2 bottom lines covers exactly `height` rows.
        g.fillRect(x, y + 4, width, height - 6);
        // Draw bottom two lines
        g.setColor(bottomLight);
        // The bottom lines sit at y+height-2 and y+height-1, directly under the fill.
        g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
        g.setColor(bottomDark);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }

    /**
     * Counts decimal digits: 0 gives 1, and 1234 loops three times to give 4.
     */
    public static int digitCount(int number) {
        int count = 1;
        // Negative numbers return 1 without counting.
        if (number < 0) {
            return count;
        }
        // Loops while at least one digit remains above the current last one.
        while (number / 10 > 0) {
            count++;
            number /= 10;
        }
        return count;
    }

    /**
     * Consumes the current input and re-reads the key, so later checks in the same frame see the
     * cleared code instead of the old press.
     */
    public void flushEvent() {
        InputState.getInstance().consume();
        keyCode = InputState.getInstance().getKeyCode();
    }

    /**
     * Routes only key codes 262144 and 524288 to the state handlers; other codes just update
     * `keyCode`.
     */
    public void onEvent(InputState inputState) {
        keyCode = inputState.getKeyCode();
        if (keyCode == 262144) {
            updateState();
        } else if (keyCode == 524288) {
            updateStateKeys();
        }
    }

    public void onKeyEvent(Listener keyEvent) {
    }

    public static final void drawNothing(Graphics g) {
    }
}
