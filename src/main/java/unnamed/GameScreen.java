/*
 * Runs the game's screens as a state machine: paint() dispatches on screenState to a draw method
 * and, for many states, a following update method that reads keyState. The constructor starts in
 * state 7, which the first paint() turns into state 1. The intro (state 8) slides the title away
 * once a key is pressed, fades the screen and holds it black, then hands over to the main menu
 * (state 2), whose buttons slide in one row at a time. Gameplay (state 5) wraps Game in phases
 * that freeze it while a transition animation plays. stepCounter and animFrame are reused by
 * several of these stages, and fade values and images live in static fields shared with other
 * classes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen implements View {
    /**
     * Chooses which draw/update pair paint() runs. Value 7 exists only for startup and becomes 1
     * on the next frame; 8 is the intro, 2 the main menu and 5 gameplay.
     */
    private int screenState;
    private int menuIndex = 0;
    private int subIndex = 0;
    private static int menuSize = 7;
    private int scrollTop = 0;
    private static int pauseMenuSize = 7;
    private static int optionCount = 7;
    private int panelTop = 50;
    private int lineHeight = 20;
    private static int menuLevel;
    private String[] titles = {"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
            "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
    private String[] pauseMenuItems = {"\u7ee7\u7eed\u4efb\u52a1", "\u67e5\u770b\u4efb\u52a1", "\u7ec8\u6b62\u4efb\u52a1",
            "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355",
            "\u9000\u51fa\u6e38\u620f"};
    private String[] confirmDialog = {"\u786e\u5b9a\u7ec8\u6b62\u4efb\u52a1\uff1f", "\u786e\u5b9a\u56de\u4e3b\u83dc\u5355\uff1f",
            "\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f"};
    private String unsavedWarning = "\u672a\u4fdd\u5b58\u7684\u6570\u636e\u5c06\u6d88\u5931\uff0c\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f";
    private String[] areaNames = {"\u77ff\u5c71", "\u57ce\u9547", "\u516c\u8def", "\u6797\u5730", "\u5e73\u539f"};
    private String loadingText = "\u8f7d\u5165\u4e2d\u2026\u2026";
    private String gameOverText = "\u6e38\u620f\u5931\u8d25\uff01\uff01";
    private String acceptTaskPrompt = "\u662f\u5426\u63a5\u53d7\u8be5\u4efb\u52a1\uff1f";
    private String[] titles2 = {"\u4efb\u52a1\u540d\u79f0\uff1a", "\u4efb\u52a1\u8bf4\u660e\uff1a",
            "\u80dc\u5229\u6761\u4ef6\uff1a", "\u8f85\u52a9\u6761\u4ef61\uff1a", "\u8f85\u52a9\u6761\u4ef62\uff1a"};
    private String[] rewardLabels = {"\u5956\u52b1\uff1a", "\u91d1\u94b1\uff1a", "\u7269\u54c1\uff1a"};
    private String[] soundMenu = {"\u58f0\u97f3", "\u5f00", "\u5173", "\u97f3\u91cf", "\u91cd\u7f6e\u6e38\u620f"};
    private String[] labels7 = {"\u539f\u6599\uff1a", "", "", "\u7d20\u6750\u540d\u5b57"};
    private String[] buttons = {"\u67e5\u770b", "\u88c5\u5907"};
    private String[] buttons2 = {"\u67e5\u770b", "\u5378\u4e0b"};
    private String[] button3 = {"\u67e5\u770b"};
    private String[] buttons4 = {"\u67e5\u770b", "\u5236\u9020"};
    private String[] buttons5 = {"\u653e\u5165", "\u66ff\u6362", "\u67e5\u770b"};
    private String[] attrs2 = {"--", "\u706b\u7130", "\u7a7f\u7532", "\u7206\u70b8", "\u649e\u51fb"};
    private String[] attrs3 = {"\u5c5e\u60271", "\u5c5e\u60272"};
    private String[] upgradeNames = {"\u649e\u51fb\u4e0d\u51cf\u901f", "\u65cb\u5203\u65f6\u95f4\u5ef6\u957f",
            "\u52a0\u901f\u6d88\u8017\u51cf\u534a", "\u8010\u4e45\u81ea\u52a8\u6062\u590d"};
    /**
     * Intro stage, run in the order 0, 3, 1, 2. Phase 0 waits for the skip key, 3 moves the title
     * up, 1 fades the screen and 2 holds a black screen before the menu opens.
     */
    private int introPhase;
    /**
     * Alpha byte of the intro fade, shifted into the top eight bits of an ARGB value. Each frame
     * adds 12, and any value above 255 is clamped. Starting from 0 it reaches 264 on the 22nd
     * frame, gets clamped and ends the fade. It is public static, so other code can read or preset
     * it.
     */
    public static int fadeAlpha = 0;
    public static int fadeTarget = 0;
    public static int fadeColor = 0;
    // 0: restart animation, 1: playing, 2: failure animation, 3: victory animation
    private int gamePhase;
    private int animFrame = 0;
    /**
     * Frame counter shared by the intro phases and the main-menu slide-in. Each stage resets it
     * before use, because a leftover value would cut the next stage short or skip it.
     */
    private int stepCounter = 0;
    /**
     * Picks the soft-key arguments in drawMainMenu; showMainMenu clears it.
     */
    public boolean hasBackKey = false;
    public boolean confirming = false;
    private int selection;
    private static int[] slotValues = new int[5];
    private int listOffset = 0;
    private String tipText;
    private int tipTimer;
    public static int currentPage = 1;
    public static boolean ready;
    private int rowIndex;
    private int columnIndex;
    private int rowLimit = 6;
    private int columnLimit = 6;
    private boolean scrolling;
    private int scrollPos;
    public int counter = 0;
    private int itemIndex;
    public static int fontHeight;
    public static int fontWidth;
    public String message;
    private int itemCount;
    private final int BACK;
    private final int STAGE_SELECT;
    private final int SETTINGS;
    public int taskIndex;
    private boolean resultFlag;
    private int pageNumber;
    private int amount;
    private int[][] grid;
    private int gridIndex;
    private int cursorX;
    private int cursorY;
    private int speed;
    public int score;
    private int level;
    private int levelTimer;
    private int maxLevel;
    private int boxWidth;
    private int boxHeight;
    private int frameIndex;
    private int frameDelay;
    private boolean missionEnded;
    private int offsetX;
    private int offsetY;
    private int targetX;
    private int panelX;
    private int panelY;
    private int panelRows;
    private int slideX;
    private int slideY;
    private int slideStep;
    private int slideTarget;
    private byte[][] soundFiles;
    private boolean animating;
    private int animIndex;
    private int noticeTime;
    private String noticeText;
    private int[][] state6Map;
    private int arrowFrame;
    private int arrowDir;
    private boolean arrowVisible;
    private int detailIndex;
    private int detailPage;
    private static int maxItems = 10;
    private int itemOffset;
    private int itemHeight;
    private int itemTop;
    private boolean detailOpen;
    public GameTask currentTask;
    private int lastIndex;
    private int buyIndex;
    private int buyCount;
    private int priceIndex;
    private int price;
    private int cost;
    private int stockIndex;
    private int stock;
    public int maxVolume;
    private int volumeLevel;
    private int volumeTimer;
    private String itemName;
    private int itemType;
    private int itemLevel;
    private int itemPower;
    private int itemDurability;
    public static String[] str = {"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053",
            "wap.gamesite.example"};
    public static Image indexBackground;
    private boolean firstShow;
    private int popupIndex;
    private String popupText;
    private int popupX;
    private int popupY;
    private static int centerX = 160;
    private int popupWidth;
    private static String statusText;
    private int waitTimer;
    private int blinkTimer;
    private int blinkCount;
    public static int pendingState = -1;
    /**
     * Rows of {index, x, y}, and the first column of each row equals that row's position in the
     * array.
     */
    public static final int[][] SLOT_POSITIONS = {{0, 0, 322}, {1, 165, 322}, {2, 82, 403}, {3, 0, 376}, {4, 165, 376},
            {5, 0, 403}, {6, 165, 403}, {7, 82, 322}, {8, 0, 349}, {9, 82, 349}, {10, 165, 349}, {11, 82, 376},
            {12, 0, 290}, {13, 190, 290}};
    /**
     * Each entry pairs an even number with the next odd one, such as {20, 21}.
     */
    public static final int[][] ARROW_LINKS = {{0, 1}, {4, 5}, {20, 21}, {12, 13}, {16, 17}, {18, 19}, {22, 23}, {2, 3}, {6, 7},
            {8, 9}, {10, 11}, {14, 15}};
    private static StringBuffer musicName;
    private static StringBuffer musicData;
    /**
     * Latest key code that the update methods read. During the intro, the value 16 skips to the
     * title slide-out.
     */
    private int keyState;
    private Game game;
    private Overlay overlay;

    /**
     * Blank finals must be assigned exactly once here. The static menuLevel and the music buffers
     * are reset every time a screen is built, so every instance shares the newest values.
     */
    public GameScreen() {
        BACK = 0;
        STAGE_SELECT = 1;
        SETTINGS = 2;
        taskIndex = 0;
        pageNumber = 0;
        gridIndex = 0;
        score = 0;
        level = 1;
        boxWidth = 80;
        boxHeight = 50;
        panelX = 82;
        panelY = 56;
        panelRows = 6;
        slideX = 0;
        slideY = 0;
        slideStep = 0;
        soundFiles = new byte[][]{{4, 4, 37}, {0, 4, 4}, {3, 60, 37}, {1, 72, 4}, {2, 119, 4}};
        animating = false;
        state6Map = new int[][]{{109, 87, 1, -1}, {115, 52, 1, 1}, {167, 87, -1, -1}, {173, 52, -1, 1}, {217, 70, -1, 1}};
        arrowDir = 1;
        arrowVisible = false;
        lastIndex = -1;
        maxVolume = 10;
        firstShow = true;
        waitTimer = 0;
        blinkTimer = 0;
        menuLevel = 1;
        screenState = 7;
        musicName = new StringBuffer();
        musicData = new StringBuffer();
    }

    /**
     * One call draws one frame. The draw runs before the update, so input handled now shows on the
     * next frame. States 1, 4, 8, 10, 11, 31, 33 and 34 are drawn without an update call here.
     */
    public void paint(Graphics graphics) {
        try {
            switch (screenState) {
                case 1:
                    drawState1(graphics);
                    break;
                case 2:
                    drawMainMenu(graphics);
                    updateMainMenu();
                    break;
                case 3:
                    drawState3(graphics);
                    updateState3();
                    break;
                case 4:
                    drawState4(graphics);
                    break;
                case 5:
                    drawGame(graphics);
                    updateGame();
                    break;
                // The startup state draws nothing for one frame and then passes to state 1.
                case 7:
                    screenState = 1;
                    break;
                case 8:
                    drawIntro(graphics);
                    break;
                case 9:
                    drawState9(graphics);
                    updateState9();
                    break;
                case 10:
                case 11:
                    drawState10(graphics);
                    break;
                case 12:
                    drawState12(graphics);
                    updateState12();
                    break;
                case 14:
                    drawState14(graphics);
                    updateState14();
                    break;
                case 17:
                    drawState17(graphics);
                    updateState17();
                    break;
                case 20:
                    drawState20(graphics);
                    // While Game has an overlay, it is drawn on top and updateState20 is skipped,
                    // so this state takes no input. After isDone() reports true the field is
                    // cleared, but the update stays skipped until the next frame.
                    if (game.overlay != null) {
                        if (game.overlay.isDone()) {
                            game.overlay = null;
                        }
                        game.drawOverlay(graphics);
                        break;
                    }
                    updateState20();
                    break;
                case 21:
                    drawState21(graphics);
                    updateState21();
                    break;
                case 22:
                    drawState22(graphics);
                    updateState22();
                    break;
                case 24:
                    drawState24(graphics);
                    updateState24();
                    break;
                case 26:
                    drawState26(graphics);
                    updateState26();
                    break;
                case 27:
                    drawState27(graphics);
                    updateState27();
                    break;
                case 28:
                    drawState28(graphics);
                    updateState28();
                    break;
                case 29:
                    drawState29(graphics);
                    updateState29();
                    break;
                case 30:
                    drawState30(graphics);
                    updateState30();
                    break;
                case 31:
                    drawState31(graphics);
                    break;
                case 32:
                    drawState32(graphics);
                    updateState32();
                    break;
                case 33:
                    drawState33(graphics);
                    break;
                case 34:
                    drawState34(graphics);
                    break;
                case 35:
                    drawState35(graphics);
                    updateState35();
                    break;
                case 36:
                    drawState36(graphics);
                    updateState36();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception from a state is caught so painting continues. The clip is reset to the
            // full 320x240 area so the error band near the top stays visible whatever clip the
            // failing draw left behind. The message is drawn with the TOP|LEFT anchor.
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(65535);
            graphics.fillRect(0, 20, 320, 30);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(16711680);
            graphics.drawString(e.toString(), 0, 20, 0x10 | 4);
            e.printStackTrace();
        }
    }

    /**
     * stepCounter is not reset here because phase 0 does not use it, and the skip key zeroes it
     * before phase 3.
     */
    private void startIntro() {
        screenState = 8;
        introPhase = 0;
    }

    private void drawIntro(Graphics graphics) {
        graphics.drawImage(Game.introImage, 0, 0, 0);
        // The three title frames are drawn at rest only in phase 0; phase 3 redraws them moving
        // upward.
        if (introPhase == 0) {
            Game.titleSprite.drawFrame(graphics, 160 - Game.titleSprite.frameWidth(20), 0, 20, 0);
            Game.titleSprite.drawFrame(graphics, 160 + Game.titleSprite.frameWidth(20), 0, -2147483628, 0);
            Game.titleSprite.drawFrame(graphics, 160 - Game.titleSprite.frameWidth(21) / 2, 10, 21, 0);
        }
        switch (introPhase) {
            case 0:
                // frameCount % 6 < 3 shows the prompt for three frames and hides it for three.
                if (MainCanvas.getInstance().frameCount % 6 < 3) {
                    graphics.setColor(6850696);
                    graphics.drawString("5\u952e\u8df3\u8fc7", 160, 210, 1 | 0x10);
                }
                // Music stops as soon as the key is seen, so it does not play on under the
                // slide-out and fade.
                if (keyState == 16) {
                    introPhase = 3;
                    stepCounter = 0;
                    SoundManager.getInstance().stop();
                }
                break;
            case 1:
                // The fade is drawn with the current alpha before the increment, so the first
                // frame uses whatever fadeAlpha held on entry.
                Draw.fillAlpha(graphics, 0, 0, 320, 240, fadeAlpha << 24 | fadeColor);
                fadeAlpha += 12;
                if (fadeAlpha > 255) {
                    fadeAlpha = 255;
                    stepCounter = 0;
                    introPhase = 2;
                }
                break;
            case 2:
                Draw.fillRect(graphics, 0, 0, 320, 240, 0);
                stepCounter++;
                // The black screen holds for 6 frames, then the menu takes over. stepCounter is
                // zeroed after showMainMenu, which overrides the 22 set there, so the menu buttons
                // slide in instead of appearing already in place.
                if (stepCounter == 6) {
                    showMainMenu();
                    // Releasing the intro image is safe at this point because showMainMenu has
                    // already moved screenState away from 8, so drawIntro no longer runs.
                    Game.introImage = null;
                    stepCounter = 0;
                }
                break;
            case 3:
                // The title moves 10 px up per frame: y offsets 0, -10 … -50 over the 6 frames
                // before the fade starts.
                Game.titleSprite.drawFrame(graphics, 160 - Game.titleSprite.frameWidth(20), -stepCounter * 10, 20, 0);
                Game.titleSprite.drawFrame(graphics, 160 + Game.titleSprite.frameWidth(20), 0 - stepCounter * 10, -2147483628, 0);
                Game.titleSprite.drawFrame(graphics, 160 - Game.titleSprite.frameWidth(21) / 2, 10 - stepCounter * 10, 21, 0);
                stepCounter++;
                if (stepCounter == 6) {
                    introPhase = 1;
                    stepCounter = 0;
                }
                break;
            default:
                break;
        }
    }

    private void enterGame(int mode) {
        animFrame = 0;
        screenState = 5;
        // The mode argument is used only for a non-zero mission with no overlay; otherwise play
        // starts directly in phase 1 with no opening animation.
        if (Game.missionIndex != 0 && game.overlay == null) {
            this.gamePhase = mode;
        } else {
            this.gamePhase = 1;
        }
    }

    private void drawGame(Graphics graphics) {
        switch (gamePhase) {
            case 0:
                // In phase 0 Game still updates and draws, but frozen is set. Transition sequence
                // 1 runs over a dark fill, and once animFrame equals its frame count, play is
                // unfrozen and reset. animFrame is compared with ==, so every path into a phase
                // sets it to 0 first.
                game.frozen = true;
                game.update();
                game.draw(graphics);
                Draw.fillAlpha(graphics, 0, 0, 320, 240, -1728053248);
                Game.transitionAnim.drawFrame(graphics, 160, 120, 1, animFrame, 0);
                animFrame++;
                if (animFrame == Game.transitionAnim.frameCount(1)) {
                    gamePhase = 1;
                    animFrame = 0;
                    game.frozen = false;
                    game.resetRequested = false;
                    game.reset();
                }
                break;
            case 1:
                game.update();
                game.draw(graphics);
                // A reset request drawn this frame shows the dark fill and switches to the restart
                // animation from the next frame.
                if (game.resetRequested) {
                    Draw.fillAlpha(graphics, 0, 0, 320, 240, -1728053248);
                    gamePhase = 0;
                    animFrame = 0;
                }
                // Game over in mission 0 goes straight back to the menu without an animation.
                // Other missions play sound 3 if sound is on and enter the failure animation.
                if (game.isGameOver()) {
                    if (Game.missionIndex == 0) {
                        showMainMenu();
                        game.release();
                        break;
                    }
                    if (Game.soundEnabled) {
                        Game.sound.stop();
                        Game.sound.play(3, 1);
                    }
                    animFrame = 0;
                    game.frozen = true;
                    gamePhase = 2;
                    break;
                }
                // A won mission waits in play while resultPending is set, then plays sound 2 and
                // runs the victory animation. A failed one behaves like game over. If neither flag
                // is set, play simply continues.
                if (game.isMissionOver()) {
                    if (Game.missionWon) {
                        if (game.resultPending) {
                            break;
                        }
                        if (Game.soundEnabled) {
                            Game.sound.stop();
                            Game.sound.play(2, 1);
                        }
                        animFrame = 0;
                        game.frozen = true;
                        gamePhase = 3;
                        break;
                    }
                    if (Game.missionFailed) {
                        if (Game.missionIndex == 0) {
                            game.release();
                            showMainMenu();
                            break;
                        }
                        animFrame = 0;
                        game.frozen = true;
                        gamePhase = 2;
                        if (Game.soundEnabled) {
                            Game.sound.stop();
                            Game.sound.play(3, 1);
                        }
                    }
                }
                break;
            case 2:
                // Game is drawn but not updated, which holds the scene still under transition
                // sequence 0. missionEnded is set before showMissionEnd(false) opens the results.
                game.draw(graphics);
                Draw.fillAlpha(graphics, 0, 0, 320, 240, -1728053248);
                Game.transitionAnim.drawFrame(graphics, 160, 120, 0, animFrame, 0);
                animFrame++;
                if (animFrame == Game.transitionAnim.frameCount(0)) {
                    missionEnded = true;
                    showMissionEnd(false);
                    animFrame = 0;
                    game.frozen = false;
                }
                break;
            case 3:
                // Same pattern as failure, using sequence 2, and ends in showVictory().
                game.draw(graphics);
                Draw.fillAlpha(graphics, 0, 0, 320, 240, -1728053248);
                Game.transitionAnim.drawFrame(graphics, 160, 120, 2, animFrame, 0);
                animFrame++;
                if (animFrame == Game.transitionAnim.frameCount(2)) {
                    showVictory();
                    animFrame = 0;
                    game.frozen = false;
                }
                break;
            default:
                break;
        }
    }

    private void updateGame() {
        // Keys reach Game only during play, so input is ignored while any transition animation
        // runs.
        if (gamePhase == 1) {
            game.handleKey(0, keyState);
        }
    }

    public void showMainMenu() {
        // The menu background is loaded only if it is absent, for example after the intro.
        if (Game.menuBackground == null) {
            Game.loadMenuBackground();
        }
        hasBackKey = false;
        screenState = 2;
        missionEnded = false;
        // drawMainMenu increments first, so 22 becomes 23 and the buttons are drawn at rest with
        // no slide-in.
        stepCounter = 22;
    }

    private void drawMainMenu(Graphics graphics) {
        graphics.drawImage(Game.menuBackground, 0, 0, 0);
        int baseX = 0;
        int baseY = 0;
        int baseWidth = 0;
        int slideDistance = 40;
        int indent = 20;
        int top = 8;
        // Incremented before the test, so the first frame after the intro resets it sees 1.
        stepCounter++;
        int outlineColor = 1843757;
        int textColor = 6399934;
        // items slide in from the right one after another
        if (stepCounter < 22) {
            for (int row = 0; row < titles.length; row++) {
                int color;
                if (row == 2) {
                    color = 16738591;
                } else {
                    color = 6399934;
                }
                // Row r stays off the right edge while stepCounter <= 3r+1, moves 40 px per frame
                // for steps 3r+2 to 3r+4, then rests. For row 0, x is 275, 235 and 195, then 155
                // at rest (315 - 4*40). Row 1 rests 20 px further left at 135. At step 22 the
                // at-rest branch takes over for every row.
                if (stepCounter <= row * 3 + 4 && stepCounter > row * 3 + 1) {
                    drawButton(graphics, 315 - row * indent - (stepCounter - row * 3 - 1) * slideDistance, top + row * 30, 5 * (fontWidth + 2) - 40, 8878432,
                            7036747, 4931891, 1774607);
                    Draw.drawOutlinedString(graphics, titles[row], 315 + (5 * (fontWidth + 2) / 2 + 6) - row * indent - (stepCounter - row * 3 - 1) * slideDistance,
                            top + (30 - fontHeight) / 2 + row * 30 - 2, 0x10 | 1, outlineColor, color);
                } else if (stepCounter > row * 3 + 4) {
                    drawButton(graphics, 315 - row * indent - 4 * slideDistance, top + row * 30, 5 * (fontWidth + 2) - 40, 8878432, 7036747, 4931891,
                            1774607);
                    Draw.drawOutlinedString(graphics, titles[row], 315 + (5 * (fontWidth + 2) / 2 + 6) - row * indent - 4 * slideDistance,
                            top + (30 - fontHeight) / 2 + row * 30 - 2, 0x10 | 1, outlineColor, color);
                } else {
                    drawButton(graphics, 320 + row * indent + 20, top + row * 30, 5 * (fontWidth + 2) - 40, 8878432, 7036747, 4931891, 1774607);
                    Draw.drawOutlinedString(graphics, titles[row], 320 + row * indent + 20, top + (30 - fontHeight) / 2 + row * 30 - 2, 0x10 | 1, outlineColor, color);
                }
            }
        } else {
            // The settled layout places row r at x = 315 - 20r - 160 and y = 8 + 30r. Only the row
            // at menuIndex gets the cycling button.
            for (int row = 0; row < titles.length; row++) {
                if (row == menuIndex) {
                    drawSelectedButton(graphics, 315 - row * indent - 4 * slideDistance, top + row * 30, 5 * (fontWidth + 2) - 40);
                    // Row 2 keeps its own text colour even when selected, while other rows change
                    // both outline and fill colours.
                    if (row == 2) {
                        Draw.drawOutlinedString(graphics, titles[row], 315 + (5 * (fontWidth + 2) / 2 + 6) - row * indent - 4 * slideDistance,
                                top + (30 - fontHeight) / 2 + row * 30 - 2, 0x10 | 1, outlineColor, 16738591);
                    } else {
                        Draw.drawOutlinedString(graphics, titles[row], 315 + (5 * (fontWidth + 2) / 2 + 6) - row * indent - 4 * slideDistance,
                                top + (30 - fontHeight) / 2 + row * 30 - 2, 0x10 | 1, 6029239, 1582630);
                    }
                } else {
                    drawButton(graphics, 315 - row * indent - 4 * slideDistance, top + row * 30, 5 * (fontWidth + 2) - 40, 8878432, 7036747, 4931891,
                            1774607);
                    int color;
                    if (row == 2) {
                        color = 16738591;
                    } else {
                        color = 6399934;
                    }
                    Draw.drawOutlinedString(graphics, titles[row], 315 + (5 * (fontWidth + 2) / 2 + 6) - row * indent - 4 * slideDistance,
                            top + (30 - fontHeight) / 2 + row * 30 - 2, 0x10 | 1, outlineColor, color);
                }
            }
        }
        // Only the second argument changes, from -1 to 16, when hasBackKey is set.
        if (!hasBackKey) {
            drawSoftKeys(graphics, 0, -1);
        } else {
            drawSoftKeys(graphics, 0, 16);
        }
    }

    // Button whose colours cycle with the frame counter
    private void drawSelectedButton(Graphics graphics, int x, int y, int width) {
        // frameCount % 10 sets a 10-frame colour cycle: residues 0–2 use one set, 3–4 a second,
        // and 5–9 step through three sets and back, with 8 repeating 6 and 9 repeating 5. For a
        // non-negative frame count, every residue draws a button.
        if (MainCanvas.getInstance().frameCount % 10 < 3) {
            drawButton(graphics, x, y, width, 16745041, 15354896, 6954758, 2169619);
        } else if (MainCanvas.getInstance().frameCount % 10 < 5) {
            drawButton(graphics, x, y, width, 16754548, 16738591, 13060127, 3682860);
        } else if (MainCanvas.getInstance().frameCount % 10 == 5) {
            drawButton(graphics, x, y, width, 16767640, 16751951, 16735785, 4800826);
        } else if (MainCanvas.getInstance().frameCount % 10 == 6) {
            drawButton(graphics, x, y, width, 16776367, 16758114, 16739375, 5655106);
        } else if (MainCanvas.getInstance().frameCount % 10 == 7) {
            drawButton(graphics, x, y, width, 16777177, 16765306, 16750687, 6511180);
        } else if (MainCanvas.getInstance().frameCount % 10 == 8) {
            drawButton(graphics, x, y, width, 16776367, 16758114, 16739375, 5655106);
        } else if (MainCanvas.getInstance().frameCount % 10 == 9) {
            drawButton(graphics, x, y, width, 16767640, 16751951, 16735785, 4800826);
        }
    }
}
