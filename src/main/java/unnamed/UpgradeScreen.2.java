/*
 * Runs the game's front-end scene: the main menu, the in-game pause menu with its confirm dialogs,
 * the sound settings panel, the help and about pages, and the hand-off into loading and play.
 * `screenState` holds the single current screen id, and every transition is a write to it.
 * `returnScreen` records where a sub page or the settings panel goes back to, and `exp` tells the
 * `GO_TO_CAMP` screen which of three cases it is showing. `updateState` acts on the chosen main
 * menu entry in `phase`. `updateMenu` acts on `menuCursor`, or on a confirm dialog when
 * `dialogChoice` is set. The `draw*` helpers paint fixed layouts for a 240 by 320 screen.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public final class UpgradeScreen implements Scene {
    // Main menu screen.
    private static final int MENU_SELECT_GAME = 2;
    private static final int GO_TO_CAMP = 30;
    private static final int EFFECT_UPGRADE = 22;
    // Screen of the help and about pages.
    private static final int MENU_VIEWPORT = 10;
    private static final int MISSION_SCENE = 20;
    // Current screen.
    private int screenState;
    // Selected main menu entry.
    private int phase = 0;
    // Selected in-game menu entry.
    private int menuCursor = 0;
    /**
     * Capacity and default count of menu entries; both start at 7, the length of `menuItems`.
     */
    private static int menuItemCount = 7;
    private static int defaultItemCount = 7;
    private static int currentStage;
    // Entries of the main menu.
    private String[] menuItems = {
        "新游戏", "继续游戏", "更多游戏", "设置", "帮助", "关于", "退出游戏"};
    // Confirm-dialog messages.
    private String[] confirmMessages = {
        "确定终止任务？", "确定回主菜单？", "确定退出游戏？"};
    private String unsavedWarning = "未保存的数据将消失，确定返回主菜单？";
    // Loading screen text.
    private String loadingText = "载入中……";
    // Labels of the sound settings screen.
    private String[] soundMenuItems = {"声音", "开", "关", "音量", "重置游戏"};
    private int animStep2;
    private int nextState = 0;
    private boolean pauseLoadCancelable = false;
    // Screen to return to from a sub page.
    private int returnScreen;
    /**
     * Shared array passed to `readTextResource` with every help or about text load, so it is
     * reused across pages.
     */
    private static int[] pageInfo = new int[5];
    // Help and about page text.
    private String helpText;
    private int cursor2;
    private static int difficulty = 1;
    private static boolean soundOn;
    private int cursorColumn;
    // Volume level, drawn as bars.
    private int barCount = 6;
    // Volume level when the settings screen was opened.
    private int gridRows = 6;
    // Sound state when the settings screen was opened.
    private boolean dirty;
    // Confirm dialog open over the in-game menu, 0 for none.
    private int dialogChoice;
    /**
     * Event bus singleton that the touch areas are registered with in `initButtons`.
     */
    private static EventBus buttonGroup;
    private int tick;
    /**
     * Font metrics that the menu and loading layouts are built from; the row pitch in `drawMenu`
     * is `lineHeight` plus 10.
     */
    public static int lineHeight;
    public static int charWidth;
    // Tip shown while loading.
    private String currentTaskName;
    /**
     * Case selector for the `GO_TO_CAMP` screen, set by `handleAction`: 0 comes from a new game
     * over existing progress, 1 from continuing with progress, 2 from continuing without it;
     * `confirmExit` acts only on 0.
     */
    private int exp;
    private int blinkCounter = 0;
    private boolean fromPause;
    // Offset of the animated menu cursor.
    private int attackCooldown = 0;
    private int armor;
    private boolean confirmFlag;
    private int menuScroll = 0;
    private int[][] buttonLayout = {
        {69, 117, 1, -1}, {75, 82, 1, 1}, {127, 117, -1, -1}, {133, 82, -1, 1}, {177, 100, -1, 1}};
    private int actionType;
    private RgbCanvas activeTool;
    private int maxMenuItemCount = 10;
    private int buffTimer;
    private boolean confirmOk = true;
    // 触屏按钮
    private static TouchArea[] archives;
    private GameStage audioManager;
    private CommandDispatcher soundPlayer;

    /**
     * Puts the scene on screen state 8 and restarts its animation step from zero.
     */
    private void resetState() {
        screenState = 8;
        animStep2 = 0;
    }

    /**
     * Returns to the main menu. The menu background is reloaded if it was dropped, which
     * `updateState` does when a fresh game starts.
     */
    public final void startNewGame() {
        if (GameStage.menuBackground == null) {
            GameStage.loadMenuBackground();
        }
        pauseLoadCancelable = false;
        screenState = MENU_SELECT_GAME;
        confirmFlag = false;
        nextState = 22;
    }

    /**
     * Draws a stepped label banner whose body slants one pixel right per row from y+4 to y+21, in
     * four colour bands. Each band reaches further right (width+40, +42, then +47), so the lower
     * edge widens into a tail.
     */
    private void drawLabelBar(Graphics graphics, int x, int y,
            int width, int color1, int color2, int color3, int color4) {
        graphics.setColor(color1);
        graphics.fillRect(x+1, y+4, width+40, 5);
        graphics.drawLine(x+1, y+9, width+40+x, y+9);

        graphics.setColor(color2);
        graphics.drawLine(x+2, y+10, width+40+x, y+10);
        graphics.drawLine(x+3, y+11, width+40+x, y+11);
        graphics.drawLine(x+4, y+12, width+40+x, y+12);
        graphics.setColor(color3);

        graphics.drawLine(x+5, y+13, width+42+x, y+13);
        graphics.drawLine(x+6, y+14, width+42+x, y+14);
        graphics.drawLine(x+7, y+15, width+42+x, y+15);
        graphics.setColor(color4);

        graphics.drawLine(x+8, y+16, width+47+x, y+16);
        graphics.drawLine(x+9, y+17, width+47+x, y+17);
        graphics.drawLine(x+10, y+18, width+47+x, y+18);
        graphics.drawLine(x+11, y+19, width+47+x, y+19);
        graphics.drawLine(x+12, y+20, width+47+x, y+20);
        graphics.drawLine(x+13, y+21, width+47+x, y+21);

        // The frame-3 sprite caps the right end of the banner; its region width and height also
        // set where the highlight lines below are placed.
        GameStage.dialogSprites.drawFrame(graphics, width+x+GameStage.dialogSprites.getRegionW(3), y+GameStage.dialogSprites.getRegionH(3), -1073741821, 0);

        // Black outline along the top, the left side and the slanted lower edge, drawn after the
        // fill so it stays on top.
        graphics.setColor(0);
        graphics.drawLine(x+1, y+3, width+x, y+3);
        graphics.drawLine(x, y+3, x, y+8);

        graphics.drawLine(x+1, y+9, x+13, y+21);
        graphics.drawLine(x+14, y+22, width+x+48, y+22);

        // One-pixel highlight traced just outside the outline and around the cap sprite, ending in
        // a short tail at the far right.
        graphics.setColor(16772258);

        graphics.drawLine(width+x, y-1, width+x+GameStage.dialogSprites.getRegionW(3)-2, y-1);
        graphics.drawLine(width+x, y, width+x, y);
        graphics.drawLine(width+x+GameStage.dialogSprites.getRegionW(3)-1, y, width+x+GameStage.dialogSprites.getRegionW(3)-1, y);
        graphics.drawLine(x, y+2, width+x, y+2);
        graphics.drawLine(width+x-1+GameStage.dialogSprites.getRegionW(3), y+1, width+x-1+GameStage.dialogSprites.getRegionW(3), y+GameStage.dialogSprites.getRegionH(3)-4);

        graphics.drawLine(x-1, y+3, x-1, y+8);

        graphics.drawLine(x, y+9, x+13, y+22);
        graphics.drawLine(x+14, y+23, width+x+49, y+23);
        graphics.drawLine(width+x+49, y+22, width+x+62, y+22);

        graphics.drawLine(width+x+63, y+21, width+x+63, y+21);
        graphics.drawLine(width+x+64, y+20, width+x+66, y+20);
    }

    /**
     * Carries out the main menu entry in `phase`, whose cases follow the order of `menuItems`.
     * Entries that open a sub screen pass the current `screenState` on as the screen to return to,
     * and they refresh the key state so the confirming key press does not carry into the new
     * screen.
     */
    private void updateState() {
    switch (phase) {
        case 0:
            confirmFlag = false;
            // With `canFire(1)` true, the new game goes through the `GO_TO_CAMP` screen with `exp`
            // 0. Otherwise the player is reset and stage 31 starts at once, with `currentStage`
            // 19.
            if (CommandDispatcher.shootEffect.canFire(1)) {
                handleAction(0);
                armor = 0;
            } else {
                Player2.resetState();
                GameStage.selectStage(31);
                currentStage = 19;
                enterGame();
                // The menu background is dropped once play begins; `startNewGame` reloads it when
                // the menu returns.
                GameStage.menuBackground=null;
            }
            refreshKeyState();
            break;
        case 1:
            confirmFlag  = false;

            handleAction(1);
            refreshKeyState();
            break;
        case 2: {
            if(GameStage.bgmPlayer !=null) {
                GameStage.bgmPlayer.stop();
            }
            this.screenState = 36;
            break;
        }
        case 3:
            // Settings come back to the main menu because the current screen is recorded as the
            // return target.
            openOptions(screenState);
            refreshKeyState();
            break;
        case 4:
            // Help and about share `openSubPage` and differ only in which text resource fills
            // `helpText`.
            helpText = ResourceReader.readTextResource("/res/string/help.xff", -1,
                    pageInfo);
            openSubPage(screenState);
            refreshKeyState();
            break;
        case 5:
            helpText = ResourceReader.readTextResource("/res/string/about.xff", -1,
                    pageInfo);
            openSubPage(screenState);
            refreshKeyState();
            break;
        case 6:
            // The exit entry records the current screen so that leaving screen 35 can go back to
            // it.
            returnScreen = screenState;
            screenState = 35;
            refreshKeyState();
            break;
    }
    }

    /**
     * Shows the loaded page in the viewport screen and resets `difficulty` to 1 and `cursor2` to
     * 0, so a reopened page does not keep the earlier values.
     */
    private void openSubPage(int screen) {
        screenState = MENU_VIEWPORT;
        returnScreen = screen;
        difficulty = 1;
        cursor2 = 0;
    }

    /**
     * Turns sound on and starts track 0 on the music player after resetting the scene state.
     */
    private void startGame() {
        resetState();
        GameStage.soundEnabled = true;
        GameStage.bgmPlayer.play(0, 1);
    }

    /**
     * Opens the sound settings and snapshots the current volume into `gridRows` and the sound flag
     * into `dirty`, so the values from before editing stay available.
     */
    private void openOptions(int screen) {
        screenState = 12;
        returnScreen = screen;
        gridRows = barCount;
        dirty = GameStage.soundEnabled;
    }

    /**
     * Despite its name, draws the sound settings panel: an on/off row and a volume row inside a
     * chamfered, bevelled frame. The full menu image is the backdrop only when settings were
     * opened from screen 2; otherwise a plain panel frame is drawn behind it.
     */
    private void drawMainMenu(Graphics graphics) {
        // `returnScreen` is set by `openOptions` before this runs, so it tells whether settings
        // came from the main menu.
        if (returnScreen == MENU_SELECT_GAME) {
            graphics.drawImage(GameStage.menuBackground, 0, 0, 0);
        } else {
            drawPanelFrame(graphics, 3951953, true);
        }
        int panelWidth = 208;
        int panelHeight = 176;
        int panelTop = 56;
        int panelLeft = 32;
        Graphics gfx = graphics;
        UpgradeScreen screen = this;
        gfx.setColor(12303030);
        // The four stepped lines above and below the fill cut off the corners of the grey panel,
        // giving a chamfered outline.
        gfx.fillRect(32, 60, panelHeight, 200);
        gfx.drawLine(36, 56, 203, 56);
        gfx.drawLine(35, 57, 204, 57);
        gfx.drawLine(34, 58, 205, 58);
        gfx.drawLine(33, 59, 206, 59);
        gfx.drawLine(33, 60, 207, 60);
        gfx.drawLine(32, 259, 207, 259);
        gfx.drawLine(33, 260, 206, 260);
        gfx.drawLine(34, 261, 205, 261);
        gfx.drawLine(35, 262, 204, 262);
        gfx.drawLine(36, 263, 203, 263);
        gfx.setColor(3951953);
        gfx.fillRect(panelLeft + 5, panelTop + 5, 166, 198);
        gfx.setColor(0x373D3F);
        gfx.drawLine(37, 61, 202, 61);
        gfx.drawLine(37, 61, 37, 258);
        gfx.setColor(3292479);
        gfx.drawLine(38, 62, 201, 62);
        gfx.drawLine(38, 62, 38, 257);
        gfx.setColor(3688009);
        gfx.drawLine(39, 63, 200, 63);
        gfx.drawLine(39, 63, 39, 256);
        gfx.setColor(6319729);
        gfx.drawLine(38, 258, 202, 258);
        gfx.drawLine(202, 62, 202, 258);
        gfx.setColor(5070176);
        gfx.drawLine(39, 257, 201, 257);
        gfx.drawLine(201, 63, 201, 257);
        gfx.setColor(4478040);
        gfx.drawLine(40, 256, 200, 256);
        gfx.drawLine(200, 64, 200, 256);

        // 标题框
        GameStage.dialogSprites.drawFrame(gfx, panelLeft-1, panelTop-1, 2, 0);
        // 按钮框
        for (int row = 0; row < 2; row++) {
            // `cursorColumn` picks the focused row: rows sit at y 112 and 168 (56 apart), and the
            // focused row gets the themed frame instead of the plain header bar.
            if (row == cursorColumn) {
                graphics.setColor(0);
                graphics.fillRect(panelLeft + 12, 112 + row * 56-1,
                        152, 32);
                drawThemedFrame(graphics, panelLeft + 12 + 1, 112 + row * 56,
                        150, 30);
            } else {
                graphics.setColor(0);
                graphics.fillRect(panelLeft + 12, 112 + row * 56-1,
                        152, 32);
                drawHeaderBar(graphics, panelLeft + 12 + 1, 112 + row * 56,
                        150, 30, 8878432, 7036747, 4931891, 3418652, 1774607, 1181954, 1644051);
            }
        }
        // 滑动框
        graphics.setColor(5285648);
        // One 8 by 16 block per volume step, 9 pixels apart from x 97; the default 6 steps cover x
        // 97 to 150.
        for (int row = 0; row < barCount; row++) {
            graphics.fillRect(97 + (row*(8 + 1)), 173, 8, 16);
        }
        GameStage.fontSprites.drawFrame(graphics, 52, 117, 12, 0);
        // The option matching the current sound state is drawn in the light colour and the other
        // in black, so exactly one of on and off stands out.
        if (GameStage.soundEnabled) {
            graphics.setColor(16316405);
        }else {
            graphics.setColor(0);
        }
        graphics.drawString(soundMenuItems[1], 112, 114, 0);
        GameStage.fontSprites.drawFrame(graphics, 147, 117, 13, 0);
        if (GameStage.soundEnabled) {
            graphics.setColor(0);
        }else {
            graphics.setColor(16316405);
        }
        graphics.drawString(soundMenuItems[2], 167, 114, 0);
        GameStage.fontSprites.drawFrame(graphics, 52, 173, 11, 0);
        drawBottomBanners(graphics, 0, 17);
    }

    /**
     * Applies the settings on leaving the panel, then goes back to `returnScreen`.
     */
    private void syncSound() {
        if (GameStage.soundEnabled) {
            // Volume is ten per bar, so the default 6 bars give 60.
            GameStage.bgmPlayer.setVolume(barCount * 10);
            // Track 1 plays when returning to the mission scene and track 0 otherwise.
            if (returnScreen == MISSION_SCENE) {
                GameStage.bgmPlayer.play(1, -1);
            } else {
                GameStage.bgmPlayer.play(0, -1);
            }
        } else {
            GameStage.bgmPlayer.stop();
        }
        screenState = returnScreen;
    }

    /**
     * Opens the in-game menu: it pauses the game stage, closes any dialog and puts `actionType` on
     * 1. In the dialog handlers only `actionType` 0 confirms, so a dialog starts with the confirm
     * option unselected unless the player moves to it.
     */
    private void enterSettings() {
        screenState = 3;
        menuCursor = 0;
        actionType = 1;
        audioManager.paused = true;
        dialogChoice = 0;
    }

    /**
     * Handles the in-game menu in two layers. With no dialog open, `menuCursor` either switches
     * screens or opens dialog 1, 2 or 3. With a dialog open, `actionType` 0 runs the dialog's
     * action and any other value closes it back to the menu.
     */
    private void updateMenu() {
        if (dialogChoice == 0) {
            switch (menuCursor) {
            case 0:
                screenState = 5;
                audioManager.paused = false;
                refreshKeyState();
                break;

            case 1:
                screenState = EFFECT_UPGRADE;
                menuScroll = 0;
                refreshKeyState();
                break;

            case 2:
                // Entries 2, 5 and 6 ask for confirmation first, by opening dialogs 1, 2 and 3.
                dialogChoice = 1;
                refreshKeyState();
                break;

            case 3:
                openOptions(screenState);
                refreshKeyState();
                break;

            case 4:
                helpText = ResourceReader.readTextResource("/res/string/help.xff", -1,
                        pageInfo);
                openSubPage(screenState);
                refreshKeyState();
                break;

            case 5:
                dialogChoice = 2;
                refreshKeyState();
                break;

            case 6:
                dialogChoice = 3;
                refreshKeyState();
                break;
            }

            return;
        }

        // Confirming dialog 1 unpauses the stage and goes to the loading screen with `fromPause`
        // false.
        if (dialogChoice == 1) {
            if (actionType == 0) {
                audioManager.paused = false;
                confirmFlag = true;
                enterLoading(false);
            } else {
                dialogChoice = 0;
            }

            refreshKeyState();
            return;
        }

        // Confirming dialog 2 leaves play for the main menu.
        if (dialogChoice == 2) {
            if (actionType == 0) {
                audioManager.paused = false;
                // The audio manager is released and the sprites are unloaded before `startNewGame`
                // switches screens.
                audioManager.release();
                GameStage.unloadSprites();
                startNewGame();
            } else {
                dialogChoice = 0;
            }

            refreshKeyState();
            return;
        }

        // Confirming dialog 3 hands over to the exit dialog, giving it the current screen.
        if (dialogChoice == 3) {
            if (actionType == 0) {
                showExitDialog(screenState);
            } else {
                dialogChoice = 0;
            }

            return;
        }
    }

    /**
     * Builds the 14 touch areas once for the whole class, sharing one `KeyMapper` and one event
     * bus. Positions come from columns 1 and 2 of `iconPositions`.
     */
    public static void initButtons() {
        archives = new TouchArea[14];
        buttonGroup = EventBus.getInstance();
        KeyMapper mapper = new KeyMapper();
        // Each area is given a 75 by 17 hit box and registered as a listener.
        for (int i = 0; i < 14; i++) {
            archives[i] = new TouchArea(i, mapper);
            archives[i].setBounds(iconPositions[i][1], iconPositions[i][2], 75, 17);
            buttonGroup.addListener(archives[i]);
        }
        // Areas 12 and 13 are then rebuilt with a 50 by 30 hit box at the same positions.
        archives[12] = new TouchArea(12, mapper);
        archives[12].setBounds(iconPositions[12][1], iconPositions[12][2], 50,
                25 + 5);
        buttonGroup.addListener(archives[12]);
        archives[13] = new TouchArea(13, mapper);
        archives[13].setBounds(iconPositions[13][1], iconPositions[13][2], 50,
                25 + 5);
        buttonGroup.addListener(archives[13]);
    }

    /**
     * Starts the given stage. `currentStage` is taken from the first row of `levelGrid`, read
     * after the stage has been selected.
     */
    public final void startLevel(int level) {
        GameStage.selectStage(level);
        currentStage = CommandDispatcher.levelGrid[0][2];
        enterGame();
    }

    /**
     * Common entry into play from a new game, a confirmed restart or `startLevel`.
     */
    private void enterGame() {
        // The audio manager is initialised before the `CommandDispatcher` that receives it is
        // built; the dispatcher also gets this scene.
        audioManager.init();
        soundPlayer = new CommandDispatcher(audioManager, this);
        screenState = 4;
        tick = 0;
        currentTaskName = CommandDispatcher.soundNames[RandomUtil
                .randomBelow(CommandDispatcher.soundNames.length)];
        if (GameStage.soundEnabled) {
            GameStage.bgmPlayer.stop();
        }
    }

    /**
     * Routes the new-game (0) and continue (1) entries to the `GO_TO_CAMP` screen, with `exp`
     * marking which case applies; other values change nothing.
     */
    private void handleAction(int action) {

        if (action == 0) {
            screenState = GO_TO_CAMP;
            exp = 0;
            return;
        }

        if (action == 1) {
           // Continuing with `canFire(1)` true also resets the tick, picks a random tip and stops
           // the music; otherwise only `exp` 2 is set.
           if (CommandDispatcher.shootEffect.canFire(1)) {
            tick = 0;
            currentTaskName = CommandDispatcher.soundNames[RandomUtil
                    .randomBelow(CommandDispatcher.soundNames.length)];
            screenState = GO_TO_CAMP;
            exp = 1;
            if (GameStage.soundEnabled) {
            GameStage.bgmPlayer.stop();}
        } else {
            screenState = GO_TO_CAMP;
            exp = 2;
        }
           return;
        }
    }

    /**
     * Acts only for `exp` 0. It stops the music, clears the shoot effect and player state, and
     * starts stage 31 the same way as a new game with nothing to keep.
     */
    private void confirmExit() {
        if (exp == 0) {
            if (GameStage.soundEnabled) {
                GameStage.bgmPlayer.stop();
            }
            CommandDispatcher.shootEffect.clear();
            tick = 0;
            Player2.resetState();

            GameStage.selectStage(31);
            currentStage = 19;
            enterGame();

        }
    }

    /**
     * Draws a bar that can show at most 15 units. Its border colour steps through six shades by
     * frame count, rising to the brightest and back, so it pulses. A value of 6 fills 6 * 110 / 15
     * = 44 pixels; anything above 15 fills the full 110.
     */
    private void drawProgressBar(Graphics graphics, int y, int x, int width, int value, int total, int bgColor) {
        // 背景及边框
        if (GameCanvas.getInstance().paintCount % 6 == 0) {
            graphics.setColor(5069396);
        } else if (GameCanvas.getInstance().paintCount % 6 == 1) {
            graphics.setColor(7437174);
        } else if (GameCanvas.getInstance().paintCount % 6 == 2) {
            graphics.setColor(9278865);
        } else if (GameCanvas.getInstance().paintCount % 6 == 3) {
            graphics.setColor(11712436);
        }else if (GameCanvas.getInstance().paintCount % 6 == 4) {
            graphics.setColor(9278865);
        }else if (GameCanvas.getInstance().paintCount % 6 == 5) {
            graphics.setColor(7437174);
        }
        graphics.drawRect(66 - 4, y, 104 + 11, 9);
        graphics.setColor(2108495);
        graphics.fillRect(66 - 3, y + 1, 104 + 10, 8);
        // 绘制进度显示
        if (value > 15) {
            value = 15;
        }

        graphics.setColor(bgColor);
        graphics.fillRect(66 - 1, y + 3, value * 110 / 15, 4);
    }

    /**
     * Draws the loading tip wrapped near the top, then a one-pixel progress line across the full
     * screen width at y 283.
     */
    private void drawLoadingBar(Graphics graphics, int x, int y, int width, int value, int total, int bgColor) {
        drawWrappedText(graphics, currentTaskName, 156, 42,
                86 + (lineHeight + 2), lineHeight + 2, 20, 8355711, 8355711, true);
        blinkCounter++;
        if (blinkCounter < 3) {
            blinkCounter = 0;
        }
        // `value` is clamped to `total`, and `total` must not be zero since it divides. For
        // example, 30 of 60 gives a 120-pixel line.
        if (value > total) {
            value = total;
        }
        
        graphics.setColor(bgColor);
        graphics.fillRect(0, 320 - 37, value * 240 / total, 1);
    }

    /**
     * Opens loading screen 31 with a fresh tick and a random tip. `confirmFlag` is set whenever a
     * load is already under way.
     */
    public final void enterLoading(boolean fromPause) {
        screenState = 31;
        this.fromPause = fromPause;
        tick = 0;
        currentTaskName = CommandDispatcher.soundNames[RandomUtil
                .randomBelow(CommandDispatcher.soundNames.length)];
        if (GameStage.loadState != 0) {
            confirmFlag = true;
        }
    }

    /**
     * Draws a centred list box with the row at `selected` in the bright colour. The pointer sprite
     * is placed by `actionType` instead, so it can mark a different row.
     */
    private void drawMenu(Graphics graphics, String[] items,
            int selected) {
        // Centres the box vertically. With 3 items and `lineHeight` 16, y = (320 - 78 - 14) / 2 =
        // 114.
        int y = (320 - items.length * (lineHeight + 10) - 10 - 4) / 2;
        // The box is wide enough for two characters plus the pointer sprite and padding, and is
        // centred on the 240-pixel width.
        int x = (240 - 2 * charWidth - 36 - GameStage.dialogSprites.getRegionW(24) - 4) / 2;
        drawFrame(graphics, x, y, 2 * charWidth + 36 + GameStage.dialogSprites.getRegionW(24) + 4, items.length * (lineHeight + 10) + 10 + 4);
        for (int row = 0; row < items.length; row++) {
            if (row == selected) {
                graphics.setColor(14221255);
            } else {
                graphics.setColor(5869201);
            }

            graphics.drawString(items[row], x + GameStage.dialogSprites.getRegionW(24) + 12 + 5,
                    y + 2 + 10 + row * (lineHeight + 10), 20);
        }

        // `attackCooldown` nudges the pointer right by 0, 1, then 2 pixels on successive draws; at
        // 3 it is drawn at 0 and resets, giving a repeating three-step wiggle.
        if (attackCooldown < 3) {
            GameStage.dialogSprites.drawFrame(graphics, x + 12 + attackCooldown, y + 2 + 10 + (lineHeight - GameStage.dialogSprites.getRegionH(24)) / 2 + (actionType * (lineHeight + 10)), 24, 0);
        } else {
            attackCooldown = 0;
            GameStage.dialogSprites.drawFrame(graphics, x + 12 + attackCooldown, y + 2 + 10 + (lineHeight - GameStage.dialogSprites.getRegionH(24)) / 2 + (actionType * (lineHeight + 10)), 24, 0);
        }

        attackCooldown++;
    }


}
