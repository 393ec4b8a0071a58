/*
 * Runs every non-gameplay screen and the stage flow as one state machine: paint reads screenState
 * each frame, draws that screen and, in the same pass, acts on the input value held in
 * buyQuantity, so drawing and input handling always happen together. Loading screens advance one
 * step per frame through tick, creating GameStage and a CommandDispatcher on first use, then hand
 * over to the menus, stage play, reward, shop, equipment, trade, medal and text screens. Many
 * integer fields serve as per-screen cursors or sub-modes and mean different things on different
 * screens. Any exception while painting is caught and shown as text, and drawOverlay runs last in
 * every frame.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/*
 * Holds the fixed Chinese text tables, layout tables and cursor, animation and dialog state for
 * the game's main menu and in-game task menu scene. Many fields are static, so they are shared by
 * every instance and persist across them. The constructor resets the shared stage number, sets the
 * starting screen state and gives the shared log and text buffers fresh empty contents.
 */
/**
 * 游戏主界面场景,包含菜单、任务等界面文字。
 */
public final class UpgradeScreen implements Scene {
    // Main menu screen.
    private static final int MENU_SELECT_GAME = 2;
    private static final int GO_TO_CAMP = 30;
    private static final int EFFECT_UPGRADE = 22;
    // Screen of the help and about pages.
    private static final int MENU_VIEWPORT = 10;
    private static final int MISSION_SCENE = 20;


    /**
     * Starts at 7, which is set by the constructor; the field initializer leaves it at zero until
     * then.
     * Chooses which branch of paint draws and handles input; a value with no branch falls to the
     * default case and draws nothing.
     * Current screen.
     * Current sub-screen number, such as 20 set by startScene or 21, 24, 26, 27 and 28 set by
     * updateScene; it is also passed to setMenuScreen and openOptions.
     * Passed through to openPage when paintShop sees equipMode 7.
     * Passed unchanged to openPage when the one-shot prompt state 4 is painted.
     * Passed back to openPage and setMenuScreen when an overlay finishes or an unlock fires.
     * Every handler in setInput switches on this value. State 34 is entered only through update and
     * left only through the second key code.
     */
    private int screenState;

    /**
     * Highlighted row of the main menu in state 2; values 4 and 8 of buyQuantity step it with
     * wrap-around inside 0..maxLevel-1.
     * Selected main menu entry.
     */
    private int phase = 0;

    /**
     * Chooses which of the seven buttons drawMenuFrame highlights: 0 is the wide top button, and 1
     * to 6 fill a two-column grid below it.
     */
    private int focusIndex = 0;

    /**
     * This value, pauseMenuCount and maxCount are all 7, the same as the length of menuItems and
     * taskMenuItems.
     * Row count used for the main menu wrap-around; with seven entries, stepping back from row 0
     * lands on row 6.
     */
    private static int maxLevel = 7;

    // Selected in-game menu entry.
    private int menuCursor = 0;

    /**
     * Number of pause rows; it sets both the vertical centring, (320 - 7*25)/2 = 72, and the pause
     * cursor wrap limit.
     * Capacity and default count of menu entries; both start at 7, the length of `menuItems`.
     * 主菜单最大项数
     */
    private static int pauseMenuCount = 7;

    /**
     * Upper bound for focusIndex on the board screen; forward moves past index 4 are clamped to
     * maxCount-1 or maxCount-2.
     */
    private static int maxCount = 7;

    /**
     * Static, so every instance reads and writes the same value, and each new instance resets it
     * to 1.
     * Stage number passed to loadStageStep; value 19 makes the loader choose script 100 and force
     * stageIndex to 31.
     * Set by advanceStage from column 2 of the levelGrid row of the stage being entered.
     */
    private static int currentStage;

    /**
     * 游戏主菜单标题（7项）
     * Seven main menu entries drawn as rows 0..6; row 2 always uses its own text colour.
     * Entries of the main menu.
     * Seven entries, matching pauseMenuCount.
     * 主菜单选项文本（新游戏、继续游戏、更多游戏、设置、帮助、关于、退出游戏）
     * 主菜单项
     * The position of each label in this array is its menu index.
     * 主菜单项目
     */
    private String[] menuItems =  {"新游戏","继续游戏","更多游戏","设置","帮助","关于","退出游戏"};

    /** 任务菜单标题（7项） */
    private String[] taskMenuItems = {"继续任务","查看任务","终止任务","游戏设置","游戏帮助","回主菜单","退出游戏"};

    /**
     * 确认对话框提示
     * Confirm texts for the pause screen, chosen by dialogChoice 1..3.
     * Confirm-dialog messages.
     */
    private String[] confirmMessages = {"确定终止任务？","确定回主菜单？","确定退出游戏？"};

    /**
     * 未保存提示
     * 返回主菜单前的未保存警告提示文本
     */
    private String unsavedWarning = "未保存的数据将消失，确定返回主菜单？";

    /**
     * 地图名称（5项）
     * Entries indexed by chapterIndex and passed to startScroll when the map chapter changes.
     * Indexed by chapterIndex, in the same order as the rows of iconOffsets, buttonLayout and
     * CommandDispatcher.unlockedFlags.
     */
    private String[] mapNames = {"矿山","城镇","公路","林地","平原"};

    // Loading screen text.
    private String loadingText = "载入中……";

    /**
     * 任务信息面板字段(5项,可变)
     * Only entries 2, 3 and 4 are drawn by drawItemDetail; rewardLabels uses entries 0 and 1.
     */
    private String[] taskInfoLabels = {"任务名称：","任务说明：","胜利条件：","辅助条件1：","辅助条件2："};

    /** 奖励信息字段（3项） */
    private String[] rewardLabels = {"奖励：","金钱：","物品："};

    /**
     * 声音设置选项（5项，可变）
     * Labels of the sound settings screen.
     */
    private String[] soundMenuItems =  {"声音","开","关","音量","重置游戏"};

    /**
     * 制造信息面板字段(4项,可变)
     * Labels for the material-requirement overlay; only the first entry is drawn here.
     */
    private String[] craftInfoLabels = {"原料：","","","素材名字"};

    /**
     * 装备物品可执行操作（2项,可变）
     * Shown in mode 1 when equipMode2 is false; actionType indexes the highlighted entry.
     */
    private String[] equipActions =  {"查看","装备"};

    /**
     * 已装备物品可执行操作（2项,可变）
     * Shown in mode 1 instead of equipActions when equipMode2 is true.
     */
    private String[] unequipActions = {"查看","卸下"};

    /** 仅查看操作（1项,可变） */
    private String[] viewActions = {"查看"};

    /**
     * 素材列表可执行操作（2项,可变）
     * Slot 1 is rewritten on every paint of the action menu, to "升级" for an item already made and
     * "制造" for one not yet made.
     */
    private String[] craftActions = {"查看","制造"};

    /** 卡片可执行操作（3项,可变） */
    private String[] cardActions = {"放入","替换","查看"};

    /**
     * 属性类别（5项,可变）
     * 元素类型名称（索引 0 表示无元素）
     * Element labels indexed by element codes stored in the LevelInfo2; index 0 is a placeholder, and
     * every lookup below first requires a code above 0, so codes must stay within 1 to 4.
     */
    private String[] elementNames = {"--","火焰","穿甲","爆炸","撞击"};

    /**
     * 素材属性文字（2项）
     * 属性标签名称（索引：0=属性1, 1=属性2）
     * One label per attribute slot, indexed by the slot loop variable 0 or 1.
     */
    private String[] attributeNames = {"属性1","属性2"};

    /**
     * 属性升级文字（4项）
     * Indexed by hitIndex when it is non-negative, so hitIndex must stay below 4.
     */
    private String[] upgradeNames = {"撞击不减速","旋刃时间延长","加速消耗减半","耐久自动恢复"};

    private int animStep2;

    /**
     * Alpha for the intro fade; it is shifted into the top byte of the blit colour and raised by 12
     * per frame until clamped at 255.
     */
    private static int fadeAlpha = 0;

    private static int deathCount = 0;

    /**
     * Stage play sub-mode in state 5: 0 plays animation group 1, 1 is live play, 2 plays group 0
     * after a failure, 3 plays group 2 after success.
     */
    private int actionMode;

    /**
     * Frame index into the current bossAnimA group while a stage animation runs; reset to 0
     * whenever a group ends.
     */
    private int cursorY = 0;

    /**
     * Frame count for the main menu slide-in and for the black frames and header slide of the
     * intro.
     */
    private int frameCounter = 0;

    private boolean paused = false;

    /**
     * State the medal and text screens return to; value 2 also makes the help screens draw the menu
     * background.
     * Screen to return to from a sub page.
     * The state to go back to when states 10, 12 and 35 are dismissed, and the state passed on to
     * the exit dialog from state 35.
     */
    private int returnScreen;

    /**
     * Static array of five ints that starts as all zeros and is shared by every instance.
     * Help paging values: index 0 is the total line count and index 1 the lines per page, while
     * indices 2 to 4 go straight to drawLines.
     * Shared array passed to `readTextResource` with every help or about text load, so it is
     * reused across pages.
     */
    private static int[] pageInfo = new int[5];

    // Help and about page text.
    private String helpText;

    /**
     * Index of the first help line shown on the current page, moved in steps of pageInfo[1].
     */
    private int cursor2;

    /**
     * One-based page number on the help screens, always changed together with cursor2.
     */
    private static int difficulty = 1;

    private static boolean soundOn;

    /**
     * Settings row, kept at 0 or 1.
     */
    private int cursorColumn;

    /**
     * Volume level on the settings screen, held within 0..10.
     * Volume level, drawn as bars.
     */
    private int barCount = 6;

    // Volume level when the settings screen was opened.
    private int gridRows = 6;

    // Sound state when the settings screen was opened.
    private boolean dirty;

    /**
     * Zero shows the pause list; a positive value shows confirmMessages[dialogChoice - 1] with two
     * answer rows.
     * Confirm dialog open over the in-game menu, 0 for none.
     */
    private int dialogChoice;

    /**
     * Horizontal pointer offset in the confirm dialog, cycling through 0, 1 and 2 pixels.
     */
    private int dialogAnim = 0;

    /**
     * Event bus singleton that the touch areas are registered with in `initButtons`.
     * setBounds dereferences this with no null check, so it has to be assigned before any pointer
     * input arrives.
     */
    private static EventBus buttonGroup;

    /**
     * Step counter for the loading and saving screens; each one resets it to 0 when it finishes.
     * Frame counter for mode 9's progress bar; it counts up once per drawPanel call and is set
     * back to 0 when the upgrade is applied.
     * Frame counter for the craft and upgrade bars; runs from 0 to 15 and is reset to 0 when the
     * action completes.
     */
    private int tick;

    /**
     * Font metrics set when state 1 finishes loading and used for text layout on every other
     * screen.
     * Font metrics that the menu and loading layouts are built from; the row pitch in `drawMenu`
     * is `lineHeight` plus 10.
     * 每行文本高度（像素）
     * Pixel height of one panel line and width of one text character; every row offset and column
     * x in drawPanel is built from these, so leaving them at 0 stacks all rows on one line.
     * Text metrics shared by all layout maths: an info row is lineHeight+2 pixels tall, and dialog
     * widths are sized in units of charWidth+5.
     * Pixel height of one text line; the name reveal moves 5 pixels a step, so it lasts lineHeight
     * / 5 steps, e.g. 3 steps for a height of 16.
     * Shared text row height; every text row here advances by lineHeight + 2 pixels.
     * Both are static and size the text boxes and number positions in modes 4, 8 and 9.
     * Pixel height of one text row, used for all text layout here; it must be nonzero before
     * drawCraftPanel runs because the info area divides by it.
     * drawTextPanel divides 136 by charWidth, so charWidth must be non-zero before any toast or
     * panel is drawn; lineHeight sets both row height and marquee strip height.
     */
    public static int lineHeight;

    /**
     * 单字符宽度（像素）
     * Pixel width of one character, used to shift the map name by half its length.
     */
    public static int charWidth;

    // Tip shown while loading.
    private String currentTaskName;

    /**
     * Case selector for the `GO_TO_CAMP` screen, set by `handleAction`: 0 comes from a new game
     * over existing progress, 1 from continuing with progress, 2 from continuing without it;
     * `confirmExit` acts only on 0.
     */
    private int exp;

    private int loadBlink = 0;

    /**
     * When set, state 31 writes the player state to record 1 on its third step.
     */
    private boolean fromPause;

    /**
     * Reward screen sub-view; it is set to 4 whenever stage completion grants a medal.
     * 物品结算界面的子状态（0 浏览，1 操作菜单，2 选择格子，3 确认替换，4 刷新界面，5 确认离开，6 查看说明）
     */
    private int missionIndex;

    /**
     * Reward rows built on stage completion, each holding [kind, amount].
     * 拾得物品列表，每项为 {物品编号, 数量}
     */
    private int[][] mapGrid;

    /**
     * Number of filled mapGrid rows; it also bounds the reward list cursor.
     * 拾得物品的项数
     */
    private int mapOffsetX = 0;

    private int cursor;

    private int gridCursor;

    /**
     * Medal shown by state 32; it picks both the dialogTable row and the badge sprite frame.
     */
    private int medalIndex;

    // Offset of the animated menu cursor.
    private int attackCooldown = 0;

    /**
     * Save overlay on the board screen: 0 none, 1 saving progress, 2 shows unsavedWarning; movement
     * is ignored unless it is 0.
     * Mode read by updateScene: 0 dispatches on focusIndex, 2 starts a new game and returns to 0,
     * and 1 (set after saving in case 5) does nothing there.
     */
    private int saveStep;

    /**
     * Holds the map, shop, equip or trade sub-mode that was active when the value 32768 switched it
     * away.
     * The state that mapMode falls back to right after prompt state 4 has been painted.
     */
    private int previousMode;

    /**
     * Map screen sub-mode: 0 chapter selection, 1 stage list, 2 scrolling list, 4 entered through
     * value 32768.
     * Picker sub-state read by drawCurrentScreen: 0 blinks the map frame, 1 highlights a mission
     * row, 4 draws like 0 and 1 and then raises a prompt, and 2 shows mission detail; any other
     * value draws only the shared chrome.
     * 0=第一页, 1=第二页, 2=最后一页
     */
    private int mapMode;

    private boolean confirmFlag;

    /**
     * Selected map, 0 to 4; it indexes mapNames, iconOffsets, buttonLayout and
     * CommandDispatcher.gridLayout, so it must stay below 5.
     */
    private int chapterIndex;

    /**
     * Absolute position of the selected mission in the current map's list, not a position relative
     * to the scrolled window.
     */
    private int itemIndex;

    private int counter;

    /**
     * Left x of every detail-panel text row.
     */
    private int itemWidth = 42;

    /**
     * Top y of the detail text; the scroll bar is also placed relative to it.
     */
    private int itemHeight = 86;

    /**
     * Visible rows in the scrolling lists; scrolling only applies when listLength exceeds it.
     * Recomputed on each picker paint as the number of 34-pixel mission rows that fit, capped at
     * 6.
     * Recomputed by drawItemDetail as the number of rows that fit in its 170-pixel text area.
     */
    private int columnCount = 6;

    /**
     * Scroll offset for lists, never positive and never below columnCount - listLength.
     * Vertical pixel offset added to every info-text line; it is 0 or negative, moving text upward
     * as a long description scrolls.
     * Counted in whole rows by drawItemDetail but in pixels by drawItemGrid, and zeroed by
     * advanceStage on each page change.
     * Vertical scroll of the info lines, in rows; it is zero or negative and is reset to 0 once it
     * scrolls past the last line.
     */
    private int listScroll = 0;

    /**
     * Index of the first mission row shown; lineCounter plus the visible row count must not pass
     * the map's list length, or the CommandDispatcher lookups throw.
     */
    private int lineCounter = 0;

    /**
     * Mission count of the current map, stored during painting and used for the scroll bar.
     * Total rows written by the last drawItemDetail call; compared with columnCount to decide
     * whether a scroll bar is needed.
     */
    private int listLength;

    /**
     * 每行三个数值的布局表
     * One row per map: the sprite frame in mapSprites, then the x and y offsets from the centred
     * map image.
     */
    private byte[][] iconOffsets = {{4, 4, 37}, {0, 4, 4}, {3, 60, 37}, {1, 72, 4}, {2, 119, 4}};

    /**
     * When set, mission detail state 2 overlays the accept confirmation box.
     */
    private boolean needsRedraw = false;

    /**
     * Step counter for the pointer animation; it is advanced before each map-view paint is drawn,
     * so a value of 0 restarts the sequence.
     */
    private int animStep;

    private String saveSlotName;

    /**
     * 每行为 x, y 及两个方向分量
     * One row per map: pointer start x and y, then the x and y directions (plus or minus 1)
     * applied to 24-pixel steps.
     */
    private int[][] buttonLayout = {{69, 117, 1, -1}, {75, 82, 1, 1}, {127, 117, -1, -1}, {133, 82, -1, 1}, {177, 100, -1, 1}};

    /**
     * Number of steps in the horizontal pointer leg.
     */
    private int animFrame;

    /**
     * Number of steps in the diagonal pointer leg; at 1 the diagonal appears at full length on the
     * first paint.
     */
    private int animSpeed = 1;

    private boolean confirmed = false;

    /**
     * When it equals 1 at the end of drawItemGrid, a page is opened and it drops back to 0.
     */
    private int recordMode;

    /**
     * Index 0 to 9 of the highlighted grid slot.
     */
    private int recordCursor;

    /**
     * Number of record entries; recordCursor stays within 0..maxItems-1, laid out as two columns of
     * five.
     */
    private static int maxItems = 10;

    /**
     * On the shop screen this acts as the sub-mode (0, 1, 4, 7 or 10); the board screen sets it to
     * 7 after a save.
     * Mode selector read by every branch of drawPanel. Values outside 0 to 10 draw only the common
     * overlay at the end.
     * State of updateState2: 0 picks an item, 1 applies the chosen action, 4 places a weapon, 7
     * checks the upgrade limit, 8 checks the price; states 2 and 9 are entered here but not handled
     * here.
     */
    private int fadeTimer;

    /**
     * attackPower is the cursor's cell index in the 9-column item grid and picks the item shown in
     * mode 2. actionType is the highlighted row in the mode 1 menu, the mode 4 slot list and the
     * four upgrade rows.
     * Index into Player2.inventory of the item being acted on.
     */
    private int attackPower;

    /**
     * 操作类型：决定确认流程从状态 1 进入哪一步
     * Sub-choice whose meaning depends on the state: 0 or 1 in state 1, the target equipSlots index
     * in state 4, and the upgrade kind 0 to 3 in states 7 and 8.
     * Highlighted entry of the action menu; forced to 0 when only the single-entry view menu is
     * shown.
     */
    private int actionType;

    /**
     * Snapshot of the selected item's equipped flag, taken in state 0, that decides equip or unequip
     * in state 1.
     */
    private boolean equipMode2;

    /**
     * Offscreen 100x100 canvas for the avatar preview; it is replaced by a new one on every
     * inventory frame.
     */
    private RgbCanvas activeTool;

    /**
     * -1 is a value that no array index can have, so it differs from every valid position.
     * Stays -1 unless all three skill slots are filled when updateScene enters case 1; it then
     * holds computeMatch's result for the three item types.
     * hitIndex of -1 means no upgrade name is shown. buyCount indexes avatarLibrary.sprites for
     * the avatar's second layer, so it must be a valid index there.
     * -1 means no matching set; it is recomputed when all three gear slots fill and reset when gear
     * is removed.
     */
    private int hitIndex = -1;

    /**
     * Id of the weapon last equipped, or of the first remaining weapon after one is removed.
     */
    private int buyCount;

    /**
     * 当前选中的物品索引
     * Grid index of the selected item: column is itemCursor % 9 and row is itemCursor / 9.
     */
    private int itemCursor;

    /**
     * runUpgradeStep only advances modes 0, 1, 3 and 5; in modes 2, 4 and 6 a call changes nothing.
     * 升级确认流程的状态
     * Values 3 and 5 each add a different centered confirmation prompt below the rows; any other
     * value draws none.
     * Chooses the overlay: 1 action menu, 2 material list, 3 and 5 detail panel, 4 crafting bar, 6
     * upgrade bar, 7 hand off to a menu cell, 0 none.
     */
    private int confirmMode;

    /** 商店状态：0=浏览 1/3/5=选择数量（出售道具/出售装备/购买） 2/4=确认出售 6=确认购买 7=切换菜单 */
    private int equipMode;

    /**
     * Cursor into the trade list selected by equipSub, moved by one or by rows of 9.
     */
    private int counter2;

    private int equipSub;

    /**
     * Quantity chosen in trade sub-modes 1, 3 and 5, never below 1.
     */
    private int comboCount;

    /**
     * Paint countdown that times the pauses before and after the grid description scrolls; always
     * restored to 10.
     */
    private int maxSlots = 10;

    private int previousScreen;

    /**
     * Holds the tone index that update reads from bgmPlayer.getPlayerIndex(), so the tone can be
     * restarted when state 34 is left.
     */
    private int buffTimer;

    private String message;

    private int scrollTick;

    /**
     * Vertical offset of the scrolling text in state 33, lowered by 2 pixels on each scrolling
     * frame.
     */
    private int bonus;

    /**
     * Frames to wait before the first scroll in state 33; set to 0 after the first pass.
     */
    private int inventoryPage;

    /** 更多游戏页面文字 */
    private static String[] bonusLines = {"更多精彩游戏", "尽在游戏频道", "wap.games.example"};

    public static Image logo;

    private boolean confirmOk = true;

    /**
     * Counts down the remaining drawToast calls for the current toast. showToastMessage sets it to
     * 15, and each draw decrements it.
     */
    private int bonusPoints;

    private String lastMessage;

    private int stepCount;

    private int enemyCount;

    private static String marqueeText;

    /**
     * marqueeX is the current text x. heldKey and lastKey hold the strip width and y position, both
     * set by setMarquee.
     */
    private int marqueeX = 0;

    private int heldKey = 0;

    private int lastKey;

    // 触屏按钮
    private static TouchArea[] archives;

    /**
     * Public and static, starting at -1, which is not an index into archives.
     * Compared with the first column of each iconPositions row. The initial -1 highlights an icon
     * only if a row carries -1.
     */
    public static int archiveSelected = -1;

    /**
     * The first value of each row equals its row index, from 0 to 13, so a search on that value
     * gives the same row as direct indexing, followed by two numbers.
     */
    private static int[][] iconPositions = {
    	    {0, 0, 322},
    	    {1, 165, 322},
    	    {2, 82, 403},
    	    {3, 0, 376},
    	    {4, 165, 376},
    	    {5, 0, 403},
    	    {6, 165, 403},
    	    {7, 82, 322},
    	    {8, 0, 349},
    	    {9, 82, 349},
    	    {10, 165, 349},
    	    {11, 82, 376},
    	    {12, 0, 290},
    	    {13, 190, 290}
    };

    /**
     * Twelve pairs of consecutive numbers, each an even value then the next odd one; together they
     * use every value from 0 to 23 exactly once.
     * Each row pairs the normal frame index with the highlighted frame index for one icon.
     * drawBoardIcons uses column 1 when that icon is selected.
     */
    private static int[][] iconIndices = {{0,1},{4,5},{20,21},{12,13},{16,17},{18,19},{22,23},{2,3},{6,7},{8,9},{10,11},{14,15}};

    /**
     * Static scratch buffers reused on every paint; each use starts with delete(0, length()) so no
     * earlier text leaks into the next string.
     */
    private static StringBuffer logBuffer;

    /**
     * Shared buffer, cleared and refilled each time an item description is drawn, so the text
     * never builds up across frames.
     */
    private static StringBuffer textBuffer;

    /**
     * Input value acted on in each frame; every screen compares it with fixed values and calls
     * refreshKeyState after handling one.
     */
    private int buyQuantity;

    /**
     * Created on the first completed load pass and reused afterwards; during stage play it is
     * updated, painted and fed input.
     */
    private GameStage audioManager;

    /**
     * Created together with audioManager, or lazily on the board screen, to load level and centre
     * scripts.
     */
    private CommandDispatcher soundPlayer;

    /**
     * 构造主菜单场景,初始化默认状态。
     */
    public UpgradeScreen() {
        // Runs on every construction, so creating a second scene also resets the stage for code
        // that reads this shared static.
        currentStage = 1;
        screenState = 7;
        // Both buffers are static, so these assignments replace the buffers for every instance and
        // drop any text built in earlier ones.
        logBuffer = new StringBuffer();
        textBuffer = new StringBuffer();


    }

   /**
    * Draws the current screen and applies at most one input value per frame; every handled value
    * is followed by refreshKeyState. Sub-cursors are clamped rather than wrapped, except on the
    * main and pause menus.
    */
   public final void paint(Graphics g) {
      try {
         switch(this.screenState) {
         case 1:
            GraphicsUtil.fillClipRect(g, 0, 0, 240, 320, 0);
            g.setColor(14378097);
            g.drawString(this.loadingText, 120, 245, 17);
            // The bar shows at most six steps: barProgress*240/6 means tick 3 fills 120 of the 240
            // pixels.
            int barProgress = this.tick;
            if (barProgress > 6) {
               barProgress = 6;
            }

            ++this.loadBlink;
            if (this.loadBlink >= 3) {
               this.loadBlink = 0;
            }

            g.setColor(14378097);
            g.fillRect(0, 283, barProgress * 240 / 6, 1);
            // loadPhase receives the current step before tick advances; once it reports done,
            // GameStage and the dispatcher are only created on the first pass, so coming back to
            // this state keeps the existing ones.
            if (GameStage.loadPhase(this.tick++)) {
               if (this.audioManager == null) {
                  this.audioManager = GameStage.getInstance();
                  this.audioManager.init();
                  this.soundPlayer = new CommandDispatcher(this.audioManager, this);
               }

               this.tick = 0;
               GameCanvas canvas = GameCanvas.getInstance();
               // Metrics come from the canvas font, using a full-width CJK glyph for charWidth,
               // because menu and dialog widths are multiples of charWidth.
               lineHeight = canvas.font.getHeight();
               charWidth = canvas.font.charWidth('你');
               this.resetState();
               if (GameStage.soundEnabled) {
                  GameStage.bgmPlayer.startTone(0, -1);
               }
            }
            break;
         case 2:
            g.drawImage(GameStage.menuBackground, 0, 0, 0);
            GameStage.dialogSprites.drawFrame(g, 120 - GameStage.dialogSprites.getRegionW(20), 0, 20, 0);
            GameStage.dialogSprites.drawFrame(g, 120 + GameStage.dialogSprites.getRegionW(20), 0, -2147483628, 0);
            GameStage.dialogSprites.drawFrame(g, 120 - GameStage.dialogSprites.getRegionW(21) / 2, 10, 21, 0);
            // Counts frames in the menu; below 22 the entries are still sliding in.
            ++this.frameCounter;
            if (this.frameCounter < 22) {
               // items slide in one after another from the right edge
               for(int item = 0; item < this.menuItems.length; ++item) {
                  int textColor;
                  if (item == 2) {
                     textColor = 16738591;
                  } else {
                     textColor = 6399934;
                  }

                  // Item i moves during frames 3i+2 to 3i+4 in 35-pixel steps: item 0 is drawn at
                  // x 200, 165 and 130 before settling at 95.
                  if (this.frameCounter <= item * 3 + 4 && this.frameCounter > item * 3 + 1) {
                     this.drawLabelBar(g, 235 - item * 12 - (this.frameCounter - item * 3 - 1) * 35, 63 + item * 30, 5 * (charWidth + 2) - 40, 8878432, 7036747, 4931891, 1774607);
                     GraphicsUtil.drawOutlinedText(g, this.menuItems[item], 235 + (5 * (charWidth + 2) / 2 + 6) - item * 12 - (this.frameCounter - item * 3 - 1) * 35, 63 + (30 - lineHeight) / 2 + item * 30 - 2, 17, 1843757, textColor);
                  } else if (this.frameCounter > item * 3 + 4) {
                     // The settled layout steps left 12 pixels and down 30 per row, so item 3 sits
                     // at x 59, y 153.
                     this.drawLabelBar(g, 235 - item * 12 - 140, 63 + item * 30, 5 * (charWidth + 2) - 40, 8878432, 7036747, 4931891, 1774607);
                     GraphicsUtil.drawOutlinedText(g, this.menuItems[item], 235 + (5 * (charWidth + 2) / 2 + 6) - item * 12 - 140, 63 + (30 - lineHeight) / 2 + item * 30 - 2, 17, 1843757, textColor);
                  } else {
                     // Items not yet due are parked at x 260 or further, right of the 240-pixel
                     // screen.
                     this.drawLabelBar(g, 240 + item * 12 + 20, 63 + item * 30, 5 * (charWidth + 2) - 40, 8878432, 7036747, 4931891, 1774607);
                     GraphicsUtil.drawOutlinedText(g, this.menuItems[item], 240 + item * 12 + 20, 63 + (30 - lineHeight) / 2 + item * 30 - 2, 17, 1843757, textColor);
                  }
               }
            } else {
               for(int item = 0; item < this.menuItems.length; ++item) {
                  if (item == this.phase) {
                     // Box width follows the font: charWidth 12 gives 5*14-40 = 30, and the text
                     // centre of item 0 lands at 235+41-140 = 136.
                     int boxWidth = 5 * (charWidth + 2) - 40;
                     int boxY = 63 + item * 30;
                     int boxX = 235 - item * 12 - 140;
                     // the selected item pulses through a colour cycle
                     if (GameCanvas.getInstance().paintCount % 10 < 3) {
                        // paintCount % 10 picks the colour set: residues 0-2 and 3-4 use two fixed
                        // sets, then 5 to 9 brighten to a peak at 7 and fall back again.
                        this.drawLabelBar(g, boxX, boxY, boxWidth, 16745041, 15354896, 6954758, 2169619);
                     } else if (GameCanvas.getInstance().paintCount % 10 < 5) {
                        this.drawLabelBar(g, boxX, boxY, boxWidth, 16754548, 16738591, 13060127, 3682860);
                     } else if (GameCanvas.getInstance().paintCount % 10 == 5) {
                        this.drawLabelBar(g, boxX, boxY, boxWidth, 16767640, 16751951, 16735785, 4800826);
                     } else if (GameCanvas.getInstance().paintCount % 10 == 6) {
                        this.drawLabelBar(g, boxX, boxY, boxWidth, 16776367, 16758114, 16739375, 5655106);
                     } else if (GameCanvas.getInstance().paintCount % 10 == 7) {
                        this.drawLabelBar(g, boxX, boxY, boxWidth, 16777177, 16765306, 16750687, 6511180);
                     } else if (GameCanvas.getInstance().paintCount % 10 == 8) {
                        this.drawLabelBar(g, boxX, boxY, boxWidth, 16776367, 16758114, 16739375, 5655106);
                     } else if (GameCanvas.getInstance().paintCount % 10 == 9) {
                        this.drawLabelBar(g, boxX, boxY, boxWidth, 16767640, 16751951, 16735785, 4800826);
                     }

                     // Row 2 keeps its distinct text colour even while selected; other selected
                     // rows switch to a separate pair.
                     if (item == 2) {
                        GraphicsUtil.drawOutlinedText(g, this.menuItems[item], 235 + (5 * (charWidth + 2) / 2 + 6) - item * 12 - 140, 63 + (30 - lineHeight) / 2 + item * 30 - 2, 17, 1843757, 16738591);
                     } else {
                        GraphicsUtil.drawOutlinedText(g, this.menuItems[item], 235 + (5 * (charWidth + 2) / 2 + 6) - item * 12 - 140, 63 + (30 - lineHeight) / 2 + item * 30 - 2, 17, 6029239, 1582630);
                     }
                  } else {
                     this.drawLabelBar(g, 235 - item * 12 - 140, 63 + item * 30, 5 * (charWidth + 2) - 40, 8878432, 7036747, 4931891, 1774607);
                     int textColor;
                     if (item == 2) {
                        textColor = 16738591;
                     } else {
                        textColor = 6399934;
                     }

                     GraphicsUtil.drawOutlinedText(g, this.menuItems[item], 235 + (5 * (charWidth + 2) / 2 + 6) - item * 12 - 140, 63 + (30 - lineHeight) / 2 + item * 30 - 2, 17, 1843757, textColor);
                  }
               }
            }

            this.drawBottomBanners(g, 0, -1);
            // Until the slide-in ends, no input value moves the cursor; refreshKeyState is still
            // called on every frame.
            if (this.frameCounter < 22) {
               this.refreshKeyState();
            } else {
               switch(this.buyQuantity) {
               case 4:
                  --this.phase;
                  // Wraps around, so stepping back from row 0 selects maxLevel-1 = 6.
                  if (this.phase < 0) {
                     this.phase = maxLevel - 1;
                  }

                  this.refreshKeyState();
                  break;
               case 8:
                  ++this.phase;
                  if (this.phase > maxLevel - 1) {
                     this.phase = 0;
                  }

                  this.refreshKeyState();
                  break;
               case 16:
                  // Value 16 acts on the highlighted row through updateState.
                  this.updateState();
                  this.refreshKeyState();
               }
            }
            break;
         case 3:
            // The frozen game frame is painted first, then covered by a full-screen blit, corner
            // lines and the pause list.
            this.audioManager.paint(g);
            GraphicsUtil.blitBuffer(g, 0, 0, 240, 320, -1728053248);
            // Rows are 25 pixels high and centred vertically: seven rows leave (320-175)/2 = 72
            // pixels above.
            int top = (320 - pauseMenuCount * 25) / 2;
            g.setColor(9755121);
            // Each corner line runs away from a small square through four colour segments; every y
            // is an offset from top, so the frame follows pauseMenuCount.
            g.drawRect(204, top - 17, 7, 7);
            g.drawRect(28, top + pauseMenuCount * 25 + 8, 7, 7);
            g.drawLine(36, top + pauseMenuCount * 25 + 11, 118, top + pauseMenuCount * 25 + 11);
            g.drawLine(32, top + pauseMenuCount * 25 + 7, 32, top + pauseMenuCount * 25 - 75);
            g.drawLine(204, top - 13, 122, top - 13);
            g.drawLine(208, top - 10, 208, top + 72);
            g.setColor(7716570);
            g.drawLine(119, top + pauseMenuCount * 25 + 11, 132, top + pauseMenuCount * 25 + 11);
            g.drawLine(32, top + pauseMenuCount * 25 - 76, 32, top + pauseMenuCount * 25 - 89);
            g.drawLine(121, top - 13, 108, top - 13);
            g.drawLine(208, top + 73, 208, top + 86);
            g.setColor(2712695);
            g.drawLine(133, top + pauseMenuCount * 25 + 11, 144, top + pauseMenuCount * 25 + 11);
            g.drawLine(32, top + pauseMenuCount * 25 - 90, 32, top + pauseMenuCount * 25 - 101);
            g.drawLine(107, top - 13, 96, top - 13);
            g.drawLine(208, top + 87, 208, top + 98);
            g.setColor(1130827);
            g.drawLine(145, top + pauseMenuCount * 25 + 11, 154, top + pauseMenuCount * 25 + 11);
            g.drawLine(32, top + pauseMenuCount * 25 - 102, 32, top + pauseMenuCount * 25 - 111);
            g.drawLine(95, top - 13, 86, top - 13);
            g.drawLine(208, top + 99, 208, top + 108);
            if (this.dialogChoice == 0) {
               for(int row = 0; row < this.taskMenuItems.length; ++row) {
                  if (row == this.menuCursor) {
                     this.drawThemedFrame(g, 52, top + row * 25, 136, 25);
                     g.setColor(16775892);
                     g.drawString(this.taskMenuItems[row], 120, top + 9 + row * 25 - 5, 17);
                  } else {
                     this.drawHeaderBar(g, 52, top + row * 25, 136, 25, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
                     g.setColor(7320737);
                     g.drawString(this.taskMenuItems[row], 120, top + 9 + row * 25 - 5, 17);
                  }
               }
            } else if (this.dialogChoice > 0) {
               this.drawBevelBox(g, 52, top + 13, 136, 4 * (lineHeight + 2) + 5);
               // drawWrappedText returns the number of lines it used; the two answers go directly
               // below, and the pointer row is line + actionType.
               int line = 0 + this.drawWrappedText(g, this.confirmMessages[this.dialogChoice - 1], 126, 120, top + 9 + 13, lineHeight, 17, 14808063, 14808063, true);
               // Once dialogAnim reaches 3 it restarts at 0, so the pointer nudges through offsets
               // 0, 1 and 2.
               if (this.dialogAnim < 3) {
                  GameStage.dialogSprites.drawFrame(g, 120 - charWidth - 10 + this.dialogAnim, top + 9 + (line + this.actionType) * lineHeight + 13 + (lineHeight - GameStage.dialogSprites.getRegionH(24)) / 2, 24, 0);
               } else {
                  this.dialogAnim = 0;
                  GameStage.dialogSprites.drawFrame(g, 120 - charWidth - 10 + this.dialogAnim, top + 9 + (line + this.actionType) * lineHeight + 13 + (lineHeight - GameStage.dialogSprites.getRegionH(24)) / 2, 24, 0);
               }

               ++this.dialogAnim;
               g.drawString("是", 120, top + 9 + line * lineHeight + 13, 17);
               ++line;
               g.drawString("否", 120, top + 9 + line * lineHeight + 13, 17);
            }

            switch(this.buyQuantity) {
            case 4:
               // In the list, values 4 and 8 wrap the cursor through all pauseMenuCount rows; in
               // the dialog, actionType is clamped to 0..1.
               if (this.dialogChoice == 0) {
                  --this.menuCursor;
                  if (this.menuCursor < 0) {
                     this.menuCursor = pauseMenuCount - 1;
                  }
               } else {
                  --this.actionType;
                  if (this.actionType < 0) {
                     this.actionType = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.dialogChoice == 0) {
                  ++this.menuCursor;
                  if (this.menuCursor > pauseMenuCount - 1) {
                     this.menuCursor = 0;
                  }
               } else {
                  ++this.actionType;
                  if (this.actionType > 1) {
                     this.actionType = 1;
                  }
               }

               this.refreshKeyState();
               break;
            case 16:
               // Value 16 confirms through updateMenu, whether the list or the dialog is showing.
               this.updateMenu();
               this.refreshKeyState();
            }
            break;
         case 4:
            GraphicsUtil.fillClipRect(g, 0, 0, 240, 320, 0);
            g.setColor(14378097);
            g.drawString(this.loadingText, 120, 245, 17);
            // The stage loading bar is drawn over 8 steps of tick.
            this.drawLoadingBar(g, 280, 240, 240, this.tick, 8, 14378097);
            // loadStageStep gets the step before tick advances; the level script is loaded on the
            // next frame, when tick is 1 and loading has not yet finished.
            if (this.audioManager.loadStageStep(currentStage, this.tick++)) {
               this.audioManager.enterStage();
               this.cursorY = 0;
               this.screenState = 5;
               // A stage other than 0 with no pending dialog opens with animation group 1
               // (actionMode 0); otherwise play starts at once.
               if (GameStage.stageIndex != 0 && this.audioManager.dialog == null) {
                  this.actionMode = 0;
               } else {
                  this.actionMode = 1;
               }

               this.tick = 0;
               if (GameStage.soundEnabled) {
                  GameStage.bgmPlayer.startTone(0, -1);
               }
            } else if (this.tick == 1) {
               if (currentStage == 19) {
                  this.soundPlayer.loadLevelScript(100, 0);
                  GameStage.stageIndex = 31;
               } else {
                  this.soundPlayer.loadLevelScript(GameStage.stageIndex + 1, 0);
               }
            }
            break;
         case 5:
            switch(this.actionMode) {
            case 0:
               // The game is held paused but still updated and painted, while bossAnimA group 1
               // plays one frame per paint indexed by cursorY.
               this.audioManager.paused = true;
               this.audioManager.updateFrame();
               this.audioManager.paint(g);
               GraphicsUtil.blitBuffer(g, 0, 0, 240, 320, -1728053248);
               GameStage.bossAnimA.drawGroup(g, 120, 160, 1, this.cursorY, 0);
               ++this.cursorY;
               // After its last frame, play resumes, stageReady is cleared and the music is
               // resynced through syncBgm.
               if (this.cursorY == GameStage.bossAnimA.groupSizeAt(1)) {
                  this.actionMode = 1;
                  this.cursorY = 0;
                  this.audioManager.paused = false;
                  this.audioManager.stageReady = false;
                  this.audioManager.syncBgm();
               }
               break;
            case 1:
               this.audioManager.updateFrame();
               this.audioManager.paint(g);
               // stageReady during play switches back to the group 1 animation.
               if (this.audioManager.stageReady) {
                  GraphicsUtil.blitBuffer(g, 0, 0, 240, 320, -1728053248);
                  this.actionMode = 0;
                  this.cursorY = 0;
               }

               // Failure on stage 0 restarts the game at once; on other stages it plays tone 3 and
               // the group 0 animation before leaving.
               if (this.audioManager.isStageFailed()) {
                  if (GameStage.stageIndex != 0) {
                     if (GameStage.soundEnabled) {
                        GameStage.bgmPlayer.release();
                        GameStage.bgmPlayer.startTone(3, 1);
                     }

                     this.cursorY = 0;
                     this.audioManager.paused = true;
                     this.actionMode = 2;
                  } else {
                     this.startNewGame();
                     this.audioManager.release();
                  }
               } else if (this.audioManager.isStageComplete()) {
                  // Completion only moves on when objectiveDone is set and the stage is not
                  // hidden; objectiveFailed gets the same handling as a failure.
                  if (GameStage.objectiveDone) {
                     if (!this.audioManager.hidden) {
                        if (GameStage.soundEnabled) {
                           GameStage.bgmPlayer.release();
                           GameStage.bgmPlayer.startTone(2, 1);
                        }

                        this.cursorY = 0;
                        this.audioManager.paused = true;
                        this.actionMode = 3;
                     }
                  } else if (GameStage.objectiveFailed) {
                     if (GameStage.stageIndex != 0) {
                        this.cursorY = 0;
                        this.audioManager.paused = true;
                        this.actionMode = 2;
                        if (GameStage.soundEnabled) {
                           GameStage.bgmPlayer.release();
                           GameStage.bgmPlayer.startTone(3, 1);
                        }
                     } else {
                        this.audioManager.release();
                        this.startNewGame();
                     }
                  }
               }
               break;
            case 2:
               this.audioManager.paint(g);
               GraphicsUtil.blitBuffer(g, 0, 0, 240, 320, -1728053248);
               GameStage.bossAnimA.drawGroup(g, 120, 160, 0, this.cursorY, 0);
               ++this.cursorY;
               if (this.cursorY == GameStage.bossAnimA.groupSizeAt(0)) {
                  // When the failure animation ends, confirmFlag is set and enterLoading(false)
                  // leaves the stage.
                  this.confirmFlag = true;
                  this.enterLoading(false);
                  this.cursorY = 0;
                  this.audioManager.paused = false;
               }
               break;
            case 3:
               this.audioManager.paint(g);
               GraphicsUtil.blitBuffer(g, 0, 0, 240, 320, -1728053248);
               GameStage.bossAnimA.drawGroup(g, 120, 160, 2, this.cursorY, 0);
               ++this.cursorY;
               if (this.cursorY == GameStage.bossAnimA.groupSizeAt(2)) {
                  // When the success animation ends, the reward screen (29) is prepared: the stage
                  // is marked complete, reward rows are rebuilt from levelGrid and medal checks
                  // run.
                  this.screenState = 29;
                  CommandDispatcher.completionFlags[GameStage.stageIndex] = 1;
                  GameStage.loadBattleAnims();
                  this.actionType = 0;
                  this.missionIndex = 0;
                  this.mapOffsetX = 0;
                  this.mapGrid = null;
                  // Five rows leave room for the four reward entries at most that can be added
                  // below.
                  this.mapGrid = new int[5][2];
                  // collect the stage rewards, merging entries of the same kind
                  if (GameStage.objectiveDone) {
                     if (CommandDispatcher.levelGrid[GameStage.stageIndex][6] > 0) {
                        this.mapGrid[0][0] = CommandDispatcher.levelGrid[GameStage.stageIndex][6];
                        this.mapGrid[0][1] = CommandDispatcher.levelGrid[GameStage.stageIndex][7];
                        ++this.mapOffsetX;
                     }

                     // The second reward is only compared with row 0: kinds 3/50 and 3/20 give one
                     // row [3, 70] with mapOffsetX 1, while a different kind gets a row of its
                     // own.
                     if (CommandDispatcher.levelGrid[GameStage.stageIndex][9] > 0) {
                        if (CommandDispatcher.levelGrid[GameStage.stageIndex][9] != this.mapGrid[0][0]) {
                           this.mapGrid[this.mapOffsetX][0] = CommandDispatcher.levelGrid[GameStage.stageIndex][9];
                           this.mapGrid[this.mapOffsetX][1] = CommandDispatcher.levelGrid[GameStage.stageIndex][10];
                           ++this.mapOffsetX;
                        } else {
                           this.mapGrid[0][1] += CommandDispatcher.levelGrid[GameStage.stageIndex][10];
                        }
                     }

                     // levelGrid column 5 is added to the score only when the objective was done.
                     Player2.addScore(CommandDispatcher.levelGrid[GameStage.stageIndex][5]);
                  }

                  // Rating bonuses: a result of 1 or more adds columns 14/15, and 2 or more also
                  // adds 19/20, each merged into any existing row of the same kind.
                  if (this.audioManager.evaluateObjective() >= 1) {
                     int found = 0;
                     if (CommandDispatcher.levelGrid[GameStage.stageIndex][14] > 0) {
                        for(int slot = 0; slot < this.mapOffsetX; ++slot) {
                           if (CommandDispatcher.levelGrid[GameStage.stageIndex][14] == this.mapGrid[slot][0]) {
                              this.mapGrid[slot][1] += CommandDispatcher.levelGrid[GameStage.stageIndex][15];
                              found = 1;
                              break;
                           }
                        }

                        if (found == 0) {
                           this.mapGrid[this.mapOffsetX][0] = CommandDispatcher.levelGrid[GameStage.stageIndex][14];
                           this.mapGrid[this.mapOffsetX][1] = CommandDispatcher.levelGrid[GameStage.stageIndex][15];
                           ++this.mapOffsetX;
                        }
                     }
                  }

                  if (this.audioManager.evaluateObjective() >= 2) {
                     int found = 0;
                     if (CommandDispatcher.levelGrid[GameStage.stageIndex][19] > 0) {
                        for(int slot = 0; slot < this.mapOffsetX; ++slot) {
                           if (CommandDispatcher.levelGrid[GameStage.stageIndex][19] == this.mapGrid[slot][0]) {
                              this.mapGrid[slot][1] += CommandDispatcher.levelGrid[GameStage.stageIndex][20];
                              found = 1;
                              break;
                           }
                        }

                        if (found == 0) {
                           this.mapGrid[this.mapOffsetX][0] = CommandDispatcher.levelGrid[GameStage.stageIndex][19];
                           this.mapGrid[this.mapOffsetX][1] = CommandDispatcher.levelGrid[GameStage.stageIndex][20];
                           ++this.mapOffsetX;
                        }
                     }
                  }

                  CommandDispatcher.markUnitUnlocked(GameStage.stageIndex);
                  // Medal 8 is checked first; medal 9 is only considered once flag 8 is already
                  // set, so one completion grants at most one of them.
                  if (Player2.unlockFlags[8] != 1) {
                     if (CommandDispatcher.areRequiredFlagsSet()) {
                        Player2.unlockFlags[8] = 1;
                        this.medalIndex = 8;
                        this.missionIndex = 4;
                     }
                  } else if (Player2.unlockFlags[9] != 1 && CommandDispatcher.areAllFlagsSet()) {
                     Player2.unlockFlags[9] = 1;
                     this.medalIndex = 9;
                     this.missionIndex = 4;
                  }

                  // Gold medals form an else-if chain, so at most one is granted per completion:
                  // 1200 gold with none owned grants medal 5 now and medal 6 on the next
                  // completion. A gold medal overwrites medalIndex, while flag 8 or 9 stays set.
                  if (Player2.gold >= 300 && Player2.unlockFlags[5] != 1) {
                     Player2.unlockFlags[5] = 1;
                     this.medalIndex = 5;
                     this.missionIndex = 4;
                     this.cursorY = 0;
                     this.audioManager.paused = false;
                  } else if (Player2.gold >= 1000 && Player2.unlockFlags[6] != 1) {
                     Player2.unlockFlags[6] = 1;
                     this.medalIndex = 6;
                     this.missionIndex = 4;
                     this.cursorY = 0;
                     this.audioManager.paused = false;
                  } else {
                     if (Player2.gold >= 3000 && Player2.unlockFlags[7] != 1) {
                        Player2.unlockFlags[7] = 1;
                        this.medalIndex = 7;
                        this.missionIndex = 4;
                     }

                     this.cursorY = 0;
                     this.audioManager.paused = false;
                  }
               }
            }

            // Only live play forwards the input value to the game; during the stage animations it
            // is not passed on.
            if (this.actionMode == 1) {
               this.audioManager.forwardInput(0, this.buyQuantity);
            }
            break;
         case 7:
            // State 7 simply restarts the first loading sequence.
            this.screenState = 1;
            break;
         case 8:
            g.drawImage(GameStage.indexBackground, 0, 0, 0);
            GameStage.dialogSprites.drawFrame(g, 120 - GameStage.dialogSprites.getRegionW(20), 0, 20, 0);
            GameStage.dialogSprites.drawFrame(g, 120 + GameStage.dialogSprites.getRegionW(20), 0, -2147483628, 0);
            GameStage.dialogSprites.drawFrame(g, 120 - GameStage.dialogSprites.getRegionW(21) / 2, 10, 21, 0);
            switch(this.animStep2) {
            case 0:
               // The skip prompt blinks, drawn on 3 of every 6 paints.
               if (GameCanvas.getInstance().paintCount % 6 < 3) {
                  g.setColor(6850696);
                  g.drawString("点击5键跳过", 120, 290, 17);
               }

               // Value 16 starts the fade, and the key queue is cleared at the same moment.
               if (this.buyQuantity == 16) {
                  this.animStep2 = 1;
                  KeyQueue.getInstance().clear();
               }
               break;
            case 1:
               GraphicsUtil.blitBuffer(g, 0, 0, 240, 320, fadeAlpha << 24);
               // Starting from 0 at 12 per frame, the fade reaches 264 on its 22nd frame, is
               // clamped to 255, and then six black frames follow.
               fadeAlpha += 12;
               if (fadeAlpha > 255) {
                  fadeAlpha = 255;
                  this.frameCounter = 0;
                  this.animStep2 = 2;
               }
               break;
            case 2:
               GraphicsUtil.fillClipRect(g, 0, 0, 240, 320, 0);
               ++this.frameCounter;
               if (this.frameCounter == 6) {
                  // startNewGame runs on the sixth black frame, and indexBackground is dropped
                  // afterwards.
                  this.startNewGame();
                  GameStage.indexBackground = null;
                  this.frameCounter = 0;
               }
               break;
            case 3:
               // Step 3 slides the header up 10 pixels per frame for 6 frames, then hands over to
               // the fade.
               GameStage.dialogSprites.drawFrame(g, 120 - GameStage.dialogSprites.getRegionW(20), -this.frameCounter * 10, 20, 0);
               GameStage.dialogSprites.drawFrame(g, 120 + GameStage.dialogSprites.getRegionW(20), 0 - this.frameCounter * 10, -2147483628, 0);
               GameStage.dialogSprites.drawFrame(g, 120 - GameStage.dialogSprites.getRegionW(21) / 2, 10 - this.frameCounter * 10, 21, 0);
               ++this.frameCounter;
               if (this.frameCounter == 6) {
                  this.animStep2 = 1;
                  this.frameCounter = 0;
               }
            }
            break;
         case 9:
            // State 9 draws nothing and only consumes value 16.
            switch(this.buyQuantity) {
            case 16:
               this.refreshKeyState();
            }
            break;
         case 10:
         case 11:
            this.drawBackground(g);
            // returnScreen 2 draws the menu background behind the help panel.
            if (this.returnScreen == 2) {
               g.drawImage(GameStage.menuBackground, 0, 0, 0);
               this.drawPanelFrame(g, 3951953, false);
            } else {
               this.drawPanelFrame(g, 3951953, true);
            }

            // Rounds up to whole pages: 23 lines at 10 per page give (22/10)+1 = 3 pages.
            int pageCount = (pageInfo[0] - 1) / pageInfo[1] + 1;
            g.setColor(16561812);
            GraphicsUtil.drawLines(g, this.helpText, this.cursor2, pageInfo[1], pageInfo[2], pageInfo[3], pageInfo[4], 20);
            if (pageCount > 1) {
               GraphicsUtil.drawOutlinedText(g, new StringBuffer().append(difficulty).append("/").append(pageCount).toString(), 120, 239, 17, 16773566, 16724655);
               // Value 1 pages back and 2 pages forward, both wrapping: going back from page 1
               // shows the last page, with cursor2 at (pageCount-1)*pageInfo[1], e.g. 20.
               if (this.buyQuantity == 1) {
                  if (difficulty > 1) {
                     this.cursor2 -= pageInfo[1];
                     --difficulty;
                  } else {
                     this.cursor2 = (pageCount - 1) * pageInfo[1];
                     difficulty = pageCount;
                  }

                  this.refreshKeyState();
               } else if (this.buyQuantity == 2) {
                  if (difficulty < pageCount) {
                     this.cursor2 += pageInfo[1];
                     ++difficulty;
                  } else {
                     this.cursor2 = 0;
                     difficulty = 1;
                  }

                  this.refreshKeyState();
               }
            }

            this.drawBottomBanners(g, -1, 17);
            break;
         case 12:
            this.drawMainMenu(g);
            switch(this.buyQuantity) {
            case 1:
               // Row 0 toggles sound with either value; row 1 changes the volume, and pushing
               // below 0 also switches sound off.
               if (this.cursorColumn == 0) {
                  GameStage.soundEnabled = !GameStage.soundEnabled;
               } else if (this.cursorColumn == 1) {
                  --this.barCount;
                  if (this.barCount < 0) {
                     this.barCount = 0;
                     GameStage.soundEnabled = false;
                  }
               }

               this.refreshKeyState();
               break;
            case 2:
               if (this.cursorColumn == 0) {
                  GameStage.soundEnabled = !GameStage.soundEnabled;
               } else if (this.cursorColumn == 1) {
                  ++this.barCount;
                  if (this.barCount > 10) {
                     this.barCount = 10;
                  }
               }

               this.refreshKeyState();
               break;
            case 4:
               // Rows are clamped to 0..1 without wrapping.
               --this.cursorColumn;
               if (this.cursorColumn < 0) {
                  this.cursorColumn = 0;
               }

               this.refreshKeyState();
               break;
            case 8:
               ++this.cursorColumn;
               if (this.cursorColumn > 1) {
                  this.cursorColumn = 1;
               }

               this.refreshKeyState();
               break;
            case 16:
               this.syncSound();
               this.refreshKeyState();
            }
            break;
         case 14:
            this.drawPanelFrame(g, 3951953, true);
            g.setColor(11337659);
            g.drawString("是否开启声音？", 120, 160, 33);
            this.drawBottomBanners(g, 0, 16);
            // One key is popped from the queue and recorded each frame; a match result of 0 or 1
            // turns sound on, starts a new game and starts tone 0.
            int key = KeyQueue.getInstance().pop();
            CheatCode.recordKey(key);
            switch(CheatCode.matchCheat()) {
            case 0:
               soundOn = true;
               this.startNewGame();
               GameStage.soundEnabled = true;
               GameStage.bgmPlayer.startTone(0, -1);
               this.refreshKeyState();
               break;
            case 1:
               soundOn = true;
               this.startNewGame();
               GameStage.soundEnabled = true;
               GameStage.bgmPlayer.startTone(0, -1);
               this.refreshKeyState();
            }

            switch(this.buyQuantity) {
            case 16:
               // Value 16 goes to startGame.
               this.startGame();
               this.refreshKeyState();
            }
            break;
         case 17:
            this.drawSplash(g);
            // This screen reads the current key from KeyQueue directly instead of buyQuantity.
            switch(KeyQueue.getInstance().getCurrentKey()) {
            case 16:
               this.launchAndExit();
            }
            break;
         case 20:
            this.drawBackground(g);
            this.drawMarquee(g);
            if (this.audioManager.dialog != null) {
               this.drawMenuFrame(g, 32, 56, 176, 208, 9, false);
            } else {
               this.drawMenuFrame(g, 32, 56, 176, 208, 9, true);
            }

            this.drawHeaderBar(g, 110, 0, 80, 0);
            // Saving shows a 15-step bar; tick is compared before it increments, so the toast
            // appears on the 16th frame, after which fadeTimer is set to 7 and tick is reset.
            if (this.saveStep == 1) {
               this.drawFrame(g, 52, 160 - lineHeight - 5, 136, (lineHeight << 1) + 10);
               g.setColor(14808063);
               g.drawString("保存中", 120, 160 - lineHeight - 2, 17);
               this.drawProgressBar(g, 160 + lineHeight - 9, 116, 240, this.tick, 15, 1179603);
               if (this.tick++ == 15) {
                  this.saveStep = 0;
                  this.showToastMessage("保存成功", 0, 16777215);
                  this.fadeTimer = 7;
                  this.tick = 0;
               }
            } else if (this.saveStep == 2) {
               this.drawTextPanel(g, this.unsavedWarning, 136, 135, 0, 11337659, true);
            }

            this.audioManager.drawLabelBox(g, 2, 2, 100, 20);
            this.drawToast(g);
            this.drawBottomBanners(g, 0, 17);
            // A pending dialog takes over: it is drawn every frame and cleared once done, and no
            // input value is handled meanwhile.
            if (this.audioManager.dialog != null) {
               if (this.audioManager.dialog.run()) {
                  this.audioManager.dialog = null;
               }

               this.audioManager.drawDialog(g);
            } else {
               switch(this.buyQuantity) {
               case 1:
                  // Indices 1 to 6 form pairs (1,2), (3,4) and (5,6), with 0 standing alone; value
                  // 1 moves from an even index to its partner, and value 2 from an odd one.
                  if (this.saveStep == 0 && (this.focusIndex == 2 || this.focusIndex == 4 || this.focusIndex == 6)) {
                     --this.focusIndex;
                  }

                  this.refreshKeyState();
                  break;
               case 2:
                  if (this.saveStep == 0 && (this.focusIndex == 1 || this.focusIndex == 3 || this.focusIndex == 5)) {
                     ++this.focusIndex;
                  }

                  this.refreshKeyState();
                  break;
               case 4:
                  // Value 4 steps back a whole pair from 2..6 and otherwise by one, never below 0:
                  // 3 becomes 1, and 1 becomes 0.
                  if (this.saveStep == 0) {
                     if (this.focusIndex > 1 && this.focusIndex < 7) {
                        this.focusIndex -= 2;
                     } else {
                        --this.focusIndex;
                     }

                     if (this.focusIndex < 0) {
                        this.focusIndex = 0;
                     }
                  }

                  this.refreshKeyState();
                  break;
               case 8:
                  // Value 8 steps forward a pair from 1..6 and otherwise by one; past index 4 an
                  // odd result becomes maxCount-2 and an even one is clamped to maxCount-1, so 5
                  // stays 5 and 6 stays 6.
                  if (this.saveStep == 0) {
                     if (this.focusIndex > 0 && this.focusIndex < 7) {
                        this.focusIndex += 2;
                     } else {
                        ++this.focusIndex;
                     }

                     if (this.focusIndex > 4) {
                        if (this.focusIndex % 2 == 0) {
                           if (this.focusIndex > maxCount - 1) {
                              this.focusIndex = maxCount - 1;
                           }
                        } else {
                           this.focusIndex = maxCount - 2;
                        }
                     }
                  }

                  this.refreshKeyState();
                  break;
               case 16:
                  this.updateScene();
                  this.refreshKeyState();
                  break;
               case 32768:
                  // The dispatcher may not exist yet if no stage was loaded, so it is created here
                  // before loading the centre script.
                  if (this.soundPlayer == null) {
                     this.soundPlayer = new CommandDispatcher(this.audioManager, this);
                  }

                  this.soundPlayer.loadCenterScript();
                  this.refreshKeyState();
               }
            }
            break;
         case 21:
            this.drawCurrentScreen(g);
            switch(this.buyQuantity) {
            case 1:
               // Chapter selection only follows fixed links between the five chapters, and only
               // into a chapter whose unlockedFlags entry is 1; each move resets the cursor and
               // starts a scroll of its mapNames entry.
               if (this.mapMode == 0) {
                  if (this.chapterIndex == 2 && CommandDispatcher.unlockedFlags[0] == 1) {
                     this.resetCursor();
                     this.chapterIndex = 0;
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  } else if (this.chapterIndex == 3 && CommandDispatcher.unlockedFlags[1] == 1) {
                     this.chapterIndex = 1;
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                     this.resetCursor();
                  } else if (this.chapterIndex == 4 && CommandDispatcher.unlockedFlags[3] == 1) {
                     this.chapterIndex = 3;
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                     this.resetCursor();
                  }
               }

               this.refreshKeyState();
               break;
            case 2:
               if (this.mapMode == 0) {
                  if (this.chapterIndex == 0 && CommandDispatcher.unlockedFlags[2] == 1) {
                     this.chapterIndex = 2;
                     this.resetCursor();
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  } else if (this.chapterIndex == 1 && CommandDispatcher.unlockedFlags[3] == 1) {
                     this.chapterIndex = 3;
                     this.resetCursor();
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  } else if ((this.chapterIndex == 2 || this.chapterIndex == 3) && CommandDispatcher.unlockedFlags[4] == 1) {
                     this.chapterIndex = 4;
                     this.resetCursor();
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  }
               }

               this.refreshKeyState();
               break;
            case 4:
               if (this.mapMode == 0) {
                  if (this.chapterIndex == 0 && CommandDispatcher.unlockedFlags[1] == 1) {
                     this.chapterIndex = 1;
                     this.resetCursor();
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  } else if (this.chapterIndex == 2 && CommandDispatcher.unlockedFlags[3] == 1) {
                     this.chapterIndex = 3;
                     this.resetCursor();
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  }
               } else if (this.mapMode == 1) {
                  // In mapMode 1, itemIndex is the position in the list and counter the visible
                  // row; when counter reaches the top, lineCounter moves the window instead.
                  --this.itemIndex;
                  --this.counter;
                  if (this.counter < 0) {
                     this.counter = 0;
                     if (this.itemIndex >= 0) {
                        this.lineCounter--;
                     }
                  }

                  if (this.itemIndex < 0) {
                     this.itemIndex = 0;
                     this.lineCounter = 0;
                  }
               } else if (this.mapMode == 2 && this.listLength > this.columnCount) {
                  // In mapMode 2, listScroll stays within columnCount-listLength..0, e.g. -3..0
                  // for 9 entries and 6 visible rows.
                  ++this.listScroll;
                  if (this.listScroll > 0) {
                     this.listScroll = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.mapMode == 0) {
                  if (this.chapterIndex == 1 && CommandDispatcher.unlockedFlags[0] == 1) {
                     this.chapterIndex = 0;
                     this.resetCursor();
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  } else if (this.chapterIndex == 3 && CommandDispatcher.unlockedFlags[2] == 1) {
                     this.chapterIndex = 2;
                     this.resetCursor();
                     this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                  }
               } else if (this.mapMode == 1) {
                  ++this.itemIndex;
                  ++this.counter;
                  // Going down, counter is held at columnCount-1 and lineCounter advances while
                  // items remain; both indices are then clamped to the chapter's gridLayout
                  // length.
                  if (this.counter > this.columnCount - 1) {
                     this.counter = this.columnCount - 1;
                     if (this.itemIndex < CommandDispatcher.gridLayout[this.chapterIndex].length) {
                        this.lineCounter++;
                     }
                  }

                  if (this.counter >= CommandDispatcher.gridLayout[this.chapterIndex].length) {
                     this.counter = CommandDispatcher.gridLayout[this.chapterIndex].length - 1;
                  }

                  if (this.itemIndex >= CommandDispatcher.gridLayout[this.chapterIndex].length) {
                     this.itemIndex = CommandDispatcher.gridLayout[this.chapterIndex].length - 1;
                  }
               } else if (this.mapMode == 2 && this.listLength > this.columnCount) {
                  --this.listScroll;
                  if (this.listLength + this.listScroll < this.columnCount) {
                     this.listScroll = this.columnCount - this.listLength;
                  }
               }

               this.refreshKeyState();
               break;
            case 16:
               this.advanceStage();
               this.refreshKeyState();
               break;
            case 32768:
               // Value 32768 saves the current sub-mode and switches the map to mode 4.
               this.previousMode = this.mapMode;
               this.mapMode = 4;
               this.refreshKeyState();
            }
            break;
         case 22:
            // Detail view for the current stage; values 4 and 8 scroll its list with the same
            // bounds as the map list.
            this.drawBevelBox(g, 32, 56, 176, 208);
            this.drawItemDetail(g, GameStage.stageIndex);
            switch(this.buyQuantity) {
            case 4:
               if (this.listLength > this.columnCount) {
                  ++this.listScroll;
                  if (this.listScroll > 0) {
                     this.listScroll = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.listLength > this.columnCount) {
                  --this.listScroll;
                  if (this.listLength + this.listScroll < this.columnCount) {
                     this.listScroll = this.columnCount - this.listLength;
                  }
               }

               this.refreshKeyState();
            }
            break;
         case 24:
            // Records sit in two columns of five: values 1 and 2 step by one within 0..maxItems-1,
            // values 4 and 8 jump five between columns, and every move resets listScroll.
            this.drawItemGrid(g);
            switch(this.buyQuantity) {
            case 1:
               if (this.recordMode == 0) {
                  --this.recordCursor;
                  this.listScroll = 0;
                  if (this.recordCursor < 0) {
                     this.recordCursor = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 2:
               if (this.recordMode == 0) {
                  ++this.recordCursor;
                  this.listScroll = 0;
                  if (this.recordCursor > maxItems - 1) {
                     this.recordCursor = maxItems - 1;
                  }
               }

               this.refreshKeyState();
               break;
            case 4:
               if (this.recordMode == 0 && this.recordCursor >= 5) {
                  this.listScroll = 0;
                  this.recordCursor -= 5;
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.recordMode == 0 && this.recordCursor < 5) {
                  this.listScroll = 0;
                  this.recordCursor += 5;
               }

               this.refreshKeyState();
               break;
            case 32768:
               this.recordMode = 1;
               this.refreshKeyState();
            }
            break;
         case 26:
            // fadeTimer selects the shop sub-mode; in sub-mode 0, attackPower is a grid index with
            // 9 entries per row, bounded by Player2.initialPower.
            this.drawPanel(g);
            switch(this.buyQuantity) {
            case 1:
               if (this.fadeTimer == 0) {
                  --this.attackPower;
                  if (this.attackPower < 0) {
                     this.attackPower = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 2:
               if (this.fadeTimer == 0) {
                  ++this.attackPower;
                  if (this.attackPower > Player2.initialPower - 1) {
                     this.attackPower = Player2.initialPower - 1;
                  }
               }

               this.refreshKeyState();
               break;
            case 4:
               if (this.fadeTimer == 0) {
                  // Row jumps only happen when a full row fits: with initialPower 20, index 10 can
                  // move down to 19 but index 11 cannot.
                  if (this.attackPower >= 9) {
                     this.attackPower -= 9;
                  }
               } else if (this.fadeTimer == 1) {
                  // Sub-modes 1, 4 and 7 use actionType as a choice, limited to 0..1, to the size
                  // of equipSlots, and to 0..3 respectively.
                  --this.actionType;
                  if (this.actionType < 0) {
                     this.actionType = 0;
                  }
               } else if (this.fadeTimer == 4) {
                  --this.actionType;
                  if (this.actionType < 0) {
                     this.actionType = 0;
                  }
               } else if (this.fadeTimer == 7) {
                  --this.actionType;
                  if (this.actionType < 0) {
                     this.actionType = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.fadeTimer == 0) {
                  if (this.attackPower <= Player2.initialPower - 10) {
                     this.attackPower += 9;
                  }
               } else if (this.fadeTimer == 1) {
                  ++this.actionType;
                  if (this.actionType > 1) {
                     this.actionType = 1;
                  }
               } else if (this.fadeTimer == 4) {
                  this.actionType++;
                  if (this.actionType > Player2.equipSlots.items.size() - 1) {
                     this.actionType = Player2.equipSlots.items.size() - 1;
                  }
               } else if (this.fadeTimer == 7) {
                  ++this.actionType;
                  if (this.actionType > 3) {
                     this.actionType = 3;
                  }
               }

               this.refreshKeyState();
               break;
            case 16:
               this.updateState2();
               this.refreshKeyState();
               break;
            case 1024:
               // Value 1024 goes from sub-mode 7 back to 0; value 4096 enters 7 from 0 with
               // attackPower reset.
               if (this.fadeTimer == 7) {
                  this.actionType = 0;
                  this.fadeTimer = 0;
               }

               this.refreshKeyState();
               break;
            case 4096:
               if (this.fadeTimer == 0) {
                  this.attackPower = 0;
                  this.fadeTimer = 7;
               }

               this.refreshKeyState();
               break;
            case 32768:
               // Value 32768 saves the sub-mode and switches to 10.
               this.previousMode = this.fadeTimer;
               this.fadeTimer = 10;
               this.refreshKeyState();
            }
            break;
         case 27:
            // itemCursor walks hintTexts in rows of 9; value 8 only jumps while a full row remains
            // below.
            this.drawCraftPanel(g);
            switch(this.buyQuantity) {
            case 1:
               if (this.confirmMode == 0 && this.itemCursor > 0) {
                  this.listScroll = 0;
                  --this.itemCursor;
               }

               this.refreshKeyState();
               break;
            case 2:
               if (this.confirmMode == 0 && this.itemCursor < CommandDispatcher.hintTexts.length - 1) {
                  this.listScroll = 0;
                  ++this.itemCursor;
               }

               this.refreshKeyState();
               break;
            case 4:
               if (this.confirmMode == 0) {
                  if (this.itemCursor >= 9) {
                     this.listScroll = 0;
                     this.itemCursor -= 9;
                  }
               } else if (this.confirmMode == 1) {
                  --this.actionType;
                  if (this.actionType < 0) {
                     this.actionType = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.confirmMode == 0) {
                  if (this.itemCursor <= CommandDispatcher.hintTexts.length - 10) {
                     this.listScroll = 0;
                     this.itemCursor += 9;
                  }
               } else if (this.confirmMode == 1) {
                  // In confirmMode 1, the second choice can be reached only when the index is
                  // under 22 and its slotStates entry is below 4, or when that entry is 0.
                  if (this.itemCursor < 22 && CommandDispatcher.slotStates[this.itemCursor] < 4) {
                     ++this.actionType;
                     if (this.actionType > 1) {
                        this.actionType = 1;
                     }
                  } else if (CommandDispatcher.slotStates[this.itemCursor] == 0) {
                     ++this.actionType;
                     if (this.actionType > 1) {
                        this.actionType = 1;
                     }
                  }
               }

               this.refreshKeyState();
               break;
            case 16:
               this.runUpgradeStep();
               this.refreshKeyState();
               break;
            case 32768:
               this.previousMode = this.confirmMode;
               this.confirmMode = 7;
               this.refreshKeyState();
            }
            break;
         case 28:
            // equipSub picks one of three lists, sized by Player2.initialPower, Player2.maxPower
            // and CommandDispatcher.sprites.length; 1024 and 4096 switch lists and restart at
            // entry 0.
            this.paintShop(g);
            switch(this.buyQuantity) {
            case 1:
               if (this.equipMode == 0) {
                  --this.counter2;
                  if (this.counter2 < 0) {
                     this.counter2 = 0;
                  }

                  this.listScroll = 0;
               } else if (this.equipMode == 5 || this.equipMode == 1 || this.equipMode == 3) {
                  // Quantity modes 1, 3 and 5 keep comboCount at 1 or more.
                  --this.comboCount;
                  if (this.comboCount < 1) {
                     this.comboCount = 1;
                  }
               }

               this.refreshKeyState();
               break;
            case 2:
               if (this.equipMode == 0) {
                  if (this.equipSub == 0) {
                     ++this.counter2;
                     if (this.counter2 > Player2.initialPower - 1) {
                        this.counter2 = Player2.initialPower - 1;
                     }

                     this.listScroll = 0;
                  } else if (this.equipSub == 1) {
                     ++this.counter2;
                     if (this.counter2 > Player2.maxPower - 1) {
                        this.counter2 = Player2.maxPower - 1;
                     }

                     this.listScroll = 0;
                  } else if (this.equipSub == 2) {
                     ++this.counter2;
                     if (this.counter2 > CommandDispatcher.sprites.length - 1) {
                        this.counter2 = CommandDispatcher.sprites.length - 1;
                     }

                     this.listScroll = 0;
                  }
               } else if (this.equipMode == 1) {
                  ++this.comboCount;
                  // The upper quantity comes from the count held in inventory or weaponSlots, or
                  // in mode 5 from score divided by the entry's total: score 250 and total 60
                  // allow 4, and a result of 0 is raised to 1.
                  if (this.comboCount > Player2.inventory.readField(1, this.counter2)) {
                     this.comboCount = Player2.inventory.readField(1, this.counter2);
                  }
               } else if (this.equipMode == 3) {
                  ++this.comboCount;
                  if (this.comboCount > Player2.weaponSlots.readField(1, this.counter2)) {
                     this.comboCount = Player2.weaponSlots.readField(1, this.counter2);
                  }
               } else if (this.equipMode == 5) {
                  ++this.comboCount;
                  if (this.comboCount > Player2.getScore() / CommandDispatcher.sprites[this.counter2].total) {
                     this.comboCount = Player2.getScore() / CommandDispatcher.sprites[this.counter2].total;
                     if (this.comboCount < 1) {
                        this.comboCount = 1;
                     }
                  }
               }

               this.refreshKeyState();
               break;
            case 4:
               if (this.equipMode == 0) {
                  if (this.counter2 >= 9) {
                     this.counter2 -= 9;
                  }

                  this.listScroll = 0;
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.equipMode == 0) {
                  if (this.equipSub == 0) {
                     // Jumping by 9 only happens when the target stays inside the current list.
                     if (this.counter2 < Player2.initialPower - 9) {
                        this.counter2 += 9;
                        this.listScroll = 0;
                     }
                  } else if (this.equipSub == 1) {
                     if (this.counter2 < Player2.maxPower - 9) {
                        this.counter2 += 9;
                        this.listScroll = 0;
                     }
                  } else if (this.equipSub == 2 && this.counter2 < CommandDispatcher.sprites.length - 9) {
                     this.counter2 += 9;
                     this.listScroll = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 16:
               this.handleAction2();
               this.refreshKeyState();
               break;
            case 1024:
               if (this.equipMode == 0 && this.equipSub > 0) {
                  this.counter2 = 0;
                  --this.equipSub;
                  this.listScroll = 0;
               }

               this.refreshKeyState();
               break;
            case 4096:
               if (this.equipMode == 0 && this.equipSub < 2) {
                  this.counter2 = 0;
                  ++this.equipSub;
                  this.listScroll = 0;
               }

               this.refreshKeyState();
               break;
            case 32768:
               this.previousMode = this.equipMode;
               this.equipMode = 7;
               this.refreshKeyState();
            }
            break;
         case 29:
            // missionIndex picks the reward sub-view: 0 walks the mapOffsetX reward rows, 1 is a
            // three-way actionType choice, 2 is the weaponSlots grid in rows of 5.
            this.drawCardScreen(g);
            switch(this.buyQuantity) {
            case 1:
               if (this.missionIndex == 0) {
                  --this.cursor;
                  if (this.cursor < 0) {
                     this.cursor = 0;
                  }
               } else if (this.missionIndex != 1 && this.missionIndex == 2) {
                  --this.gridCursor;
                  if (this.gridCursor < 0) {
                     this.gridCursor = 0;
                  }
               }

               this.refreshKeyState();
               break;
            case 2:
               if (this.missionIndex == 0) {
                  // With no reward rows the cursor does not move.
                  if (this.mapOffsetX > 0) {
                     ++this.cursor;
                     if (this.cursor > this.mapOffsetX - 1) {
                        this.cursor = this.mapOffsetX - 1;
                     }
                  }
               } else if (this.missionIndex != 1 && this.missionIndex == 2) {
                  ++this.gridCursor;
                  // An empty weaponSlots list would give -1, so gridCursor is raised back to 0.
                  if (this.gridCursor > Player2.weaponSlots.items.size() - 1) {
                     this.gridCursor = Player2.weaponSlots.items.size() - 1;
                     if (this.gridCursor < 0) {
                        this.gridCursor = 0;
                     }
                  }
               }

               this.refreshKeyState();
               break;
            case 4:
               if (this.missionIndex != 0) {
                  if (this.missionIndex == 1) {
                     --this.actionType;
                     if (this.actionType < 0) {
                        this.actionType = 0;
                     }
                  } else if (this.missionIndex == 2 && this.gridCursor >= 5) {
                     // Grid jumps of 5 only happen when the target row exists.
                     this.gridCursor -= 5;
                  }
               }

               this.refreshKeyState();
               break;
            case 8:
               if (this.missionIndex != 0) {
                  if (this.missionIndex == 1) {
                     ++this.actionType;
                     if (this.actionType > 2) {
                        this.actionType = 2;
                     }
                  } else if (this.missionIndex == 2 && this.gridCursor <= Player2.weaponSlots.items.size() - 6) {
                     this.gridCursor += 5;
                  }
               }

               this.refreshKeyState();
               break;
            case 16:
               this.handleAction();
               this.refreshKeyState();
            }
            break;
         case 30:
            if (this.exp == 0) {
               // The first drawWrappedText call draws nothing and only counts lines, sizing the
               // box to lines * lineHeight + 10 before the real draw.
               this.drawBevelBox(g, 42, 135, 156, this.drawWrappedText(g, "开始新游戏将删除现有存档，是否继续？", 136, 0, 0, 0, 0, 0, 0, false) * lineHeight + 10);
               this.drawWrappedText(g, "开始新游戏将删除现有存档，是否继续？", 136, 120, 140, lineHeight, 17, 11337659, 11337659, true);
               this.drawBottomBanners(g, 0, 16);
            } else if (this.exp == 1) {
               GraphicsUtil.fillClipRect(g, 0, 0, 240, 320, 0);
               g.setColor(14378097);
               g.drawString(this.loadingText, 120, 245, 17);
               this.drawLoadingBar(g, 280, 240, 240, this.tick, 6, 14378097);
               // Loading a save: tick 0 reads record 1 into Player2, tick 1 loads battle
               // animations, ticks 2 to 5 only fill the bar, and then the scene starts with
               // confirmFlag cleared.
               if (this.tick == 0) {
                  Player2.loadState(CommandDispatcher.shootEffect.readRecord(1));
                  ++this.tick;
               } else if (this.tick == 1) {
                  GameStage.loadBattleAnims();
                  ++this.tick;
               } else if (this.tick > 5) {
                  this.tick = 0;
                  this.confirmFlag = false;
                  this.startScene(true);
               } else {
                  ++this.tick;
               }
            } else if (this.exp == 2) {
               g.drawImage(GameStage.menuBackground, 0, 0, 0);
               this.drawPanelFrame(g, 3951953, false);
               this.drawTextPanel(g, "无存档", 136, 135, 0, 11337659, false);
               this.drawBottomBanners(g, -1, 17);
            }

            // Value 16 goes to confirmExit in every exp sub-state.
            if (this.buyQuantity == 16) {
               this.confirmExit();
               this.refreshKeyState();
            }
            break;
         case 31:
            GraphicsUtil.fillClipRect(g, 0, 0, 240, 320, 0);
            g.setColor(14378097);
            g.drawString(this.loadingText, 120, 245, 17);
            this.drawLoadingBar(g, 280, 240, 240, this.tick, 6, 14378097);
            // Leaving a stage: step 1 releases it, step 2 loads battle animations, step 3 writes
            // record 1 only when fromPause is set, and after step 5 the scene restarts.
            ++this.tick;
            if (this.tick == 1) {
               this.audioManager.release();
            } else if (this.tick == 2) {
               GameStage.loadBattleAnims();
            } else if (this.tick == 3 && this.fromPause) {
               CommandDispatcher.shootEffect.writeRecord(Player2.saveState(), 1);
            } else if (this.tick > 5) {
               this.tick = 0;
               this.startScene(true);
            }
            break;
         case 32:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            this.drawBevelBox(g, 52, 106, 136, 108);
            this.drawTextPanel(g, "获得勋章", 136, 111, 0, 11337659, false);
            // The medal's text and sprite frame both come from medalIndex.
            this.drawTextPanel(g, CommandDispatcher.dialogTable[this.medalIndex][0], 136, 136, 0, 11337659, false);
            GameStage.badgeSprites.drawFrame(g, 120 - GameStage.badgeSprites.getRegionW(this.medalIndex) / 2, 166, this.medalIndex, 0);
            switch(this.buyQuantity) {
            case 16:
               // Confirming medal 8 can chain straight into medal 9 when all flags are set,
               // staying on this screen; otherwise control returns to returnScreen.
               if (this.medalIndex == 8) {
                  if (CommandDispatcher.areAllFlagsSet() && Player2.unlockFlags[9] != 1) {
                     Player2.unlockFlags[9] = 1;
                     this.medalIndex = 9;
                     this.missionIndex = 0;
                  } else {
                     this.screenState = this.returnScreen;
                  }
               } else {
                  this.screenState = this.returnScreen;
               }

               this.refreshKeyState();
            }
            break;
         case 33:
            this.drawBevelBox(g, 42, 66, 156, 188);
            // The clip keeps the scrolling text inside the box.
            g.setClip(0, 76, 240, 178 - lineHeight);
            int lineCount = this.drawText(g, this.message, 120, 81 + this.bonus, 146, 11337659, 11337659, 17);
            // long texts scroll upwards and restart from below when done
            if (lineCount > 5 && (this.scrollTick++ >= this.inventoryPage || this.scrollTick <= 0)) {
               if (this.inventoryPage > 0 && this.scrollTick < lineHeight * lineCount / 2 + this.inventoryPage || this.inventoryPage == 0 && this.scrollTick < lineHeight * (lineCount + 5) / 2) {
                  this.bonus -= 2;
               } else {
                  this.scrollTick = 0;
                  this.bonus = 0;
                  this.bonus = lineHeight * 5;
                  this.inventoryPage = 0;
               }
            }

            g.setClip(0, 0, 240, 320);
            if (GameCanvas.getInstance().paintCount % 6 < 3) {
               g.setColor(6850696);
               g.drawString("点击0键跳过", 120, 264 - lineHeight - 10, 17);
            }

            // Value 512 returns to returnScreen.
            if (this.buyQuantity == 512) {
               this.screenState = this.returnScreen;
               this.refreshKeyState();
            }
            break;
         case 34:
            GraphicsUtil.fillClipRect(g, 0, 0, 240, 320, 0);
            g.setColor(14808063);
            g.drawString("暂停中", 120, 160, 33);
            g.drawString("返回", 237, 317, 40);
            break;
         case 35:
            g.setColor(255);
            // Same measure-then-draw pattern; this screen handles no input value here.
            this.drawBevelBox(g, 42, 135, 156, this.drawWrappedText(g, "是否退出游戏？", 136, 0, 0, 0, 0, 0, 0, false) * lineHeight + 10);
            this.drawWrappedText(g, "是否退出游戏？", 136, 120, 140, lineHeight, 17, 11337659, 11337659, true);
            this.drawBottomBanners(g, 0, 17);
            break;
         case 36:
            g.setClip(0, 0, 240, 320);
            g.setColor(255);
            this.drawBevelBox(g, 42, 135, 156, this.drawWrappedText(g, "是否进入更多游戏？", 136, 0, 0, 0, 0, 0, 0, false) * lineHeight + 10);
            this.drawWrappedText(g, "是否进入更多游戏？", 136, 120, 140, lineHeight, 17, 11337659, 11337659, true);
            this.drawBottomBanners(g, 0, 17);
            switch(this.buyQuantity) {
            case 16:
               // Value 16 calls openHomePage.
               this.openHomePage();
            }
            break;
         default:
            break;
         }
      } catch (Exception e) {
         // Any exception while painting is drawn as text on a bar near the top and printed, so the
         // frame still completes and drawBoardIcons still runs.
         g.setClip(0, 0, 240, 320);
         g.setColor(65535);
         g.fillRect(0, 20, 240, 30);
         g.setClip(0, 0, 240, 320);
         g.setColor(16711680);
         g.drawString(e.toString(), 0, 20, 20);
         e.printStackTrace();
      }

      this.drawBoardIcons(g);
   }

    /*
     * Runs the game's front-end scene: the main menu, the in-game pause menu with its confirm dialogs,
     * the sound settings panel, the help and about pages, and the hand-off into loading and play.
     * `screenState` holds the single current screen id, and every transition is a write to it.
     * `returnScreen` records where a sub page or the settings panel goes back to, and `exp` tells the
     * `GO_TO_CAMP` screen which of three cases it is showing. `updateState` acts on the chosen main
     * menu entry in `phase`. `updateMenu` acts on `menuCursor`, or on a confirm dialog when
     * `dialogChoice` is set. The `draw*` helpers paint fixed layouts for a 240 by 320 screen.
     */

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
        paused = false;
        screenState = MENU_SELECT_GAME;
        confirmFlag = false;
        frameCounter = 22;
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
            // With `hasData(1)` true, the new game goes through the `GO_TO_CAMP` screen with `exp`
            // 0. Otherwise the player is reset and stage 31 starts at once, with `currentStage`
            // 19.
            if (CommandDispatcher.shootEffect.hasData(1)) {
                handleAction(0);
                saveStep = 0;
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
                GameStage.bgmPlayer.release();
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
        GameStage.bgmPlayer.startTone(0, -1);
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
                GameStage.bgmPlayer.startTone(1, -1);
            } else {
                GameStage.bgmPlayer.startTone(0, -1);
            }
        } else {
            GameStage.bgmPlayer.release();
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
                listScroll = 0;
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
            GameStage.bgmPlayer.release();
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
           // Continuing with `hasData(1)` true also resets the tick, picks a random tip and stops
           // the music; otherwise only `exp` 2 is set.
           if (CommandDispatcher.shootEffect.hasData(1)) {
            tick = 0;
            currentTaskName = CommandDispatcher.soundNames[RandomUtil
                    .randomBelow(CommandDispatcher.soundNames.length)];
            screenState = GO_TO_CAMP;
            exp = 1;
            if (GameStage.soundEnabled) {
            GameStage.bgmPlayer.release();}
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
                GameStage.bgmPlayer.release();
            }
            CommandDispatcher.shootEffect.clearRecords();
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
        loadBlink++;
        if (loadBlink >= 3) {
            loadBlink = 0;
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
        if (GameStage.stageIndex != 0) {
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

    /*
     * Turns a focused menu entry into a sub-screen, and runs the item settlement screen shown after a
     * stage. updateScene sets screenState, starts that entry's level from CommandDispatcher.menuTable
     * and seeds first-visit values by checking and setting CommandDispatcher.savedFlags. startScene
     * enters state 20. drawCardScreen draws the settlement screen and handleAction advances it, both
     * keyed on missionIndex, so that picked-up items in mapGrid can be put into, or overwrite, slots of
     * Player2.weaponSlots; compactSlots then shrinks mapGrid. Painting itself resolves missionIndex 4, so
     * drawing also changes state.
     */

    /**
     * 根据当前子状态绘制物品结算界面：统计数据、拾得物品栏、包裹格子，
     * 以及操作菜单、确认框和物品说明。
     */
    private void drawCardScreen(Graphics g) {
        LevelInfo eq;
        // Every sub-state draws the same framed panel first; the later branches only add content
        // on top of it.
        drawPanelFrame(g, 3951953, true);
        int digitWidth = GameStage.fontSprites.getRegionW(41);
        int digitHeight = GameStage.fontSprites.getRegionH(41);
        // States 0, 1, 4 and 5 share the stats view with the picked-up item row; states 2 and 3
        // instead show the bag grid.
        if (this.missionIndex == 0 || this.missionIndex == 1 || this.missionIndex == 4 || this.missionIndex == 5) {
            g.setColor(0x00FFFFFF);
            int cell = 0;
            int goodResult = 0, badResult = 0;
            GameStage.fontSprites.drawFrame(g, 47, 76, 23, 0);
            // The right edge of each number is its left start (label width plus 10) plus digit
            // count times digit width; for example, 345 bonus points with 8-pixel digits ends 24
            // pixels past the start.
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + GameStage.fontSprites.getRegionW(23) + 10 + this.countDigits(GameStage.bonusPoints) * digitWidth, 76 + (GameStage.fontSprites.getRegionH(23) - digitHeight) / 2, GameStage.bonusPoints, false);
            GameStage.fontSprites.drawFrame(g, 47, 101, 24, 0);
            GameStage.fontSprites.drawFrame(g, 47 + GameStage.fontSprites.getRegionW(24), 101, 26, 0);
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + GameStage.fontSprites.getRegionW(24) + GameStage.fontSprites.getRegionW(26) + 10 + this.countDigits(CommandDispatcher.levelGrid[CommandDispatcher.gridLayout[this.chapterIndex][this.itemIndex]][5]) * digitWidth, 76 + (GameStage.fontSprites.getRegionH(26) - digitHeight) / 2 + 25, CommandDispatcher.levelGrid[CommandDispatcher.gridLayout[this.chapterIndex][this.itemIndex]][5], false);
            GameStage.fontSprites.drawFrame(g, 47, 126, 22, 0);
            // Hit rate as a whole percent, using integer division: 37 hits from 50 shots gives
            // 3700 / 50 = 74.
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + GameStage.fontSprites.getRegionW(22) + 10 + this.countDigits(Player2.hitsLanded * 100 / Player2.shotsFired) * digitWidth, 76 + (GameStage.fontSprites.getRegionH(22) - digitHeight) / 2 + 50, Player2.hitsLanded * 100 / Player2.shotsFired, false);
            GameStage.fontSprites.drawFrame(g, 47 + GameStage.fontSprites.getRegionW(22) + 15 + this.countDigits(Player2.hitsLanded * 100 / Player2.shotsFired) * digitWidth, 126, 55, 0);
            if (this.mapOffsetX > 0) {
                GameStage.fontSprites.drawFrame(g, 47, 151, 24, 0);
                GameStage.fontSprites.drawFrame(g, 47 + GameStage.fontSprites.getRegionW(24), 151, 33, 0);
                g.setColor(0x00FFFFFF);
                g.drawRect(47, 176, this.mapOffsetX * 18, 19);
                for (cell = 0; cell < this.mapOffsetX; ++cell) {
                    g.setColor(7158528);
                    g.drawRect(48 + cell * 17, 177, 16, 16);
                    g.setColor(0);
                    g.drawRect(49 + cell * 17, 178, 15, 15);
                    LevelInfo lv = CommandDispatcher.sprites[this.mapGrid[cell][0] - 1];
                    GameStage.iconSprites.drawFrame(g, 49 + cell * 17, 178, lv.tier, 0);
                    // Count goes in the cell's lower right corner: x is the cell's left plus 16,
                    // and y is lifted by the digit frame height from 194.
                    GraphicsUtil.drawDigits(g, GameStage.fontSprites, 60, 49 + cell % 9 * 17 + 16, 194 - GameStage.fontSprites.getRegionH(60), this.mapGrid[cell][1], false);
                }
                // Cells after the last picked-up item, up to five, are drawn as empty black
                // squares.
                for (cell = this.mapOffsetX; cell < 5; ++cell) {
                    g.setColor(7158528);
                    g.drawRect(48 + cell * 17, 177, 16, 16);
                    g.setColor(0x00FFFFFF);
                    g.drawRect(49 + cell * 17, 178, 15, 15);
                    g.setColor(0);
                    g.fillRect(50 + cell * 17, 179, 14, 14);
                }
                // The selector sits at column cursor % 5 and row cursor / 5 with 17-pixel steps;
                // cursor 3 gives x = 46 + 51 = 97 and y = 175.
                this.drawSelector(g, 46 + this.cursor % 5 * 17, 175 + this.cursor / 5 * 17);
                g.setColor(215, 255, 199);
                g.drawString(CommandDispatcher.sprites[this.mapGrid[this.cursor][0] - 1].title, 47, 204 + this.cursor / 5 * 17, 20);
            } else {
                for (cell = 0; cell < 5; ++cell) {
                    g.setColor(7158528);
                    g.drawRect(48 + cell * 17, 177, 16, 16);
                    g.setColor(0x00FFFFFF);
                    g.drawRect(49 + cell * 17, 178, 15, 15);
                    g.setColor(0);
                    g.fillRect(50 + cell * 17, 179, 14, 14);
                }
            }
            if (this.missionIndex == 1) {
                this.drawMenu(g, this.cardActions, this.actionType);
            } else if (this.missionIndex == 4) {
                // State 4 is a one-paint refresh: the menu screen is reset from inside the draw,
                // and the state returns to browsing at once.
                this.setMenuScreen(this.screenState);
                this.missionIndex = 0;
            }
        } else if (this.missionIndex == 2 || this.missionIndex == 3) {
            GameStage.fontSprites.drawFrame(g, 47, 76, 23, 0);
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + GameStage.fontSprites.getRegionW(23) + 10 + this.countDigits(GameStage.bonusPoints) * digitWidth, 76 + (GameStage.fontSprites.getRegionH(23) - GameStage.fontSprites.getRegionH(41)) / 2, GameStage.bonusPoints, false);
            g.setColor(12105912);
            g.drawRect(47, 110, 88, 105);
            g.setColor(7158528);
            g.fillRect(48, 111, 86, 103);
            // The bag is 30 cells in a 5-wide grid of 6 rows; a cell sits at column cell % 5 and
            // row cell / 5.
            for (int cell = 0; cell < 30; ++cell) {
                g.setColor(0);
                g.drawRect(49 + cell % 5 * 17, 112 + cell / 5 * 17, 15, 15);
            }
            for (int cell = 0; cell < Player2.weaponSlots.items.size(); ++cell) {
                if (Player2.weaponSlots.getSlotData(cell) != null) {
                    eq = Player2.weaponSlots.getEquipDef(cell);
                    GameStage.iconSprites.drawFrame(g, 49 + cell % 5 * 17, 112 + cell / 5 * 17, eq.tier, 0);
                    // readField(1, cell) supplies the count drawn in the slot, in the same corner
                    // position as the picked-up item row.
                    GraphicsUtil.drawDigits(g, GameStage.fontSprites, 60, 49 + cell % 5 * 17 + 16, 112 + cell / 5 * 17 + 16 - GameStage.fontSprites.getRegionH(60), Player2.weaponSlots.readField(1, cell), false);
                    continue;
                }
                g.setColor(0);
                g.fillRect(50 + cell % 5 * 17, 113 + cell / 5 * 17, 14, 14);
            }
            // Cells from the number of held items up to Player2.maxPower are usable but empty, so
            // they are drawn black.
            for (int cell = Player2.weaponSlots.items.size(); cell < Player2.maxPower; ++cell) {
                g.setColor(0);
                g.fillRect(50 + cell % 5 * 17, 113 + cell / 5 * 17, 14, 14);
            }
            // Cells at or past Player2.maxPower are drawn with dialog frame 29 instead of a black
            // square.
            for (int cell = Player2.maxPower; cell < 30; ++cell) {
                GameStage.dialogSprites.drawFrame(g, 50 + cell % 5 * 17, 113 + cell / 5 * 17, 29, 0);
            }
            this.drawSelector(g, 46 + this.gridCursor % 5 * 17, 109 + this.gridCursor / 5 * 17);
        }
        g.drawImage(GameStage.spriteSheet, 150, 30, 0);
        // The animation plays only in the first part of each 40-paint cycle; with a frame-0 width
        // of 8, paints 0–7 show frames 0–7 and paints 8–39 show nothing.
        if (GameCanvas.getInstance().paintCount % 40 < GameStage.bossAnimB.groupSizeAt(0)) {
            GameStage.bossAnimB.drawGroup(g, 192, 63, 0, GameCanvas.getInstance().paintCount % GameStage.bossAnimB.groupSizeAt(0), 0);
        }

        if (this.missionIndex == 5) {
            // Stage 18 asks to quit, and any other stage asks to go back; handleAction makes the
            // same split when this is confirmed.
            if (GameStage.stageIndex == 18) {
                drawTextPanel(g, "确定退出？", 136, 135, 0, 11337659, true);
            } else {
                drawTextPanel(g, "确定返回指挥中心？", 136, 135, 0, 11337659, true);
            }
        } else if (this.missionIndex == 3) {
            drawTextPanel(g, "确定替换？", 136, 135, 0, 11337659, true);
        }
        if (this.missionIndex == 6) {
            // Centres a box seven lines tall, plus 10 pixels, on a 320-pixel-high screen; with
            // lineHeight 20 the box is 150 high and top is 85.
            int top = (320 - (7 * lineHeight + 10)) / 2;
            drawBevelBox(g, 42, top, 156, 7 * lineHeight + 10);
            g.setColor(11337659);
            g.drawString(CommandDispatcher.sprites[this.mapGrid[this.cursor][0] - 1].title, 120, top + 10 + 0 * (lineHeight + 5), 17);
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(CommandDispatcher.sprites[this.mapGrid[this.cursor][0] - 1].description);
            // listScroll shifts the wrapped description vertically, so this view can scroll.
            drawWrappedText(g, textBuffer.toString(), 136, 120, top + 15 + (lineHeight + 2) + this.listScroll, lineHeight + 2, 17, 14808063, 14808063, true);
        }
        this.drawToast(g);
        // The bottom banner depends on state: the replace confirmation uses 16, and browsing with
        // nothing left to place, or the description view, uses -1 on the left.
        if (this.missionIndex == 3) {
            this.drawBottomBanners(g, 0, 16);
        } else if (this.missionIndex == 0 && this.mapOffsetX == 0 || this.missionIndex == 6) {
            this.drawBottomBanners(g, -1, 17);
        } else {
            this.drawBottomBanners(g, 0, 17);
        }
    }

    /**
     * 确认键处理：放入或替换拾得物品，或在确认后保存并离开。
     */
    private void handleAction() {
        if (this.missionIndex == 0) {
            // With no picked-up items left, confirm does nothing in the browse state.
            if (this.mapOffsetX > 0) {
                this.missionIndex = 1;
            }
        } else if (this.missionIndex == 1) {
            if (this.actionType == 0) {
                this.missionIndex = 0;
                // addItem fails when the bag has no room; the item then stays in mapGrid and the
                // state has already fallen back to browsing.
                if (Player2.weaponSlots.addItem(this.mapGrid[this.cursor][0], this.mapGrid[this.cursor][1])) {
                    // Marks the item number as obtained; once every mark is set, unlockFlags[0] is
                    // set once and the menu screen is refreshed.
                    CommandDispatcher.markFlags[this.mapGrid[this.cursor][0] - 1] = 1;
                    if (CommandDispatcher.areAllMarksSet() && Player2.unlockFlags[0] != 1) {
                        Player2.unlockFlags[0] = 1;
                        this.medalIndex = 0;
                        this.setMenuScreen(this.screenState);
                    }
                    this.showToastMessage("放入成功", 0, 0x00FFFFFF);
                    // Zeroing the count, then decrementing mapOffsetX before compactSlots, is
                    // required: the compacted array is sized from the new mapOffsetX.
                    this.mapGrid[this.cursor][1] = 0;
                    --this.mapOffsetX;
                    this.compactSlots();
                    // The cursor resets to the first item because compaction moves the remaining
                    // rows up.
                    this.cursor = 0;
                } else {
                    this.showToastMessage("包裹已满", 0, 0x00FFFFFF);
                }
            } else if (this.actionType == 1) {
                this.gridCursor = 0;
                this.missionIndex = 2;
            } else {
                this.missionIndex = 6;
            }
        } else if (this.missionIndex == 2) {
            this.missionIndex = 3;
        } else if (this.missionIndex == 3) {
            // Writes count and item number into the bag slot under gridCursor, replacing what was
            // there, without the capacity check that addItem has.
            Player2.weaponSlots.overwriteItemAt(this.mapGrid[this.cursor][1], this.mapGrid[this.cursor][0], this.gridCursor);
            CommandDispatcher.markFlags[this.mapGrid[this.cursor][0] - 1] = 1;
            if (CommandDispatcher.areAllMarksSet() && Player2.unlockFlags[0] != 1) {
                Player2.unlockFlags[0] = 1;
                this.medalIndex = 0;
                this.setMenuScreen(this.screenState);
            }
            this.mapGrid[this.cursor][1] = 0;
            --this.mapOffsetX;
            this.compactSlots();
            this.cursor = 0;
            this.showToastMessage("替换成功", 0, 0x00FFFFFF);
            this.missionIndex = 0;
        } else if (this.missionIndex == 5) {
            if (GameStage.stageIndex == 18) {
                // Stage 18 saves to record 1, releases the stage, starts a new game and restarts
                // the tone-0 background music if sound is on.
                CommandDispatcher.shootEffect.writeRecord(Player2.saveState(), 1);
                this.audioManager.release();
                this.startNewGame();
                if (GameStage.soundEnabled) {
                    GameStage.bgmPlayer.release();
                    GameStage.bgmPlayer.startTone(0, -1);
                }
            } else {
                if (GameStage.soundEnabled) {
                    GameStage.bgmPlayer.release();
                }
                // Any other stage sets confirmFlag, which updateScene case 0 later reads to keep
                // the chapter and item indices, then loads and saves.
                this.confirmFlag = true;
                this.enterLoading(true);
                CommandDispatcher.shootEffect.writeRecord(Player2.saveState(), 1);
            }
        }
    }

    /**
     * 压缩 mapGrid 数组，去除空槽位。
     */
    private void compactSlots() {
        // Precondition: mapOffsetX must equal the number of rows with a positive count, or the
        // copy overruns. Rows with zero or negative counts are dropped, so {{3,2},{5,0},{7,1}}
        // with mapOffsetX 2 becomes {{3,2},{7,1}}.
        int[][] compact = new int[this.mapOffsetX][2];
        int count = 0;
        for (int i = 0; i < this.mapGrid.length; ++i) {
            if (this.mapGrid[i][1] <= 0) continue;
            compact[count][0] = this.mapGrid[i][0];
            compact[count++][1] = this.mapGrid[i][1];
        }
        this.mapGrid = null;
        this.mapGrid = compact;
    }

    /**
     * 切换到界面状态 20。
     * <p>可选：播放背景音乐。首次进入时调用 loadCenterScript。</p>
     *
     * @param playBGM 是否立即播放背景音乐
     */
    private void startScene(boolean playBGM) {
        // Tone 1 is started with -1 as its second argument, and only when the caller asks and
        // sound is on.
        if (playBGM && GameStage.soundEnabled) {
            GameStage.bgmPlayer.startTone(1, -1);
        }
        this.screenState = 20;
        this.setMarquee(CommandDispatcher.menuTable[0][1]);
        // savedFlags[0] records a first visit; the centre script loads only on that visit, and
        // audioManager is fetched lazily beforehand.
        if (CommandDispatcher.savedFlags[0] == 0) {
            CommandDispatcher.savedFlags[0] = 1;
            if (this.audioManager == null) {
                this.audioManager = GameStage.getInstance();
            }
            this.soundPlayer.loadCenterScript();
        }
        // Returns updateScene to the mode where it dispatches on focusIndex.
        this.saveStep = 0;
    }

    /**
     * 更新逻辑。
     */
    private void updateScene() {
        if (this.saveStep == 0) {
            // Each case starts its level from menuTable row focusIndex + 1 and gives its first
            // visit a different starting value through the matching savedFlags entry.
            switch (this.focusIndex) {
                case 0: {
                    this.screenState = 21;
                    this.setMarquee(CommandDispatcher.menuTable[1][1]);
                    if (CommandDispatcher.savedFlags[1] == 0) {
                        CommandDispatcher.savedFlags[1] = 1;
                        this.mapMode = 4;
                        this.previousMode = 0;
                    } else {
                        this.mapMode = 0;
                    }
                    // The scroll text names chapterIndex as it stands now, before the non-confirm
                    // path below resets it to 0.
                    this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                    // After a confirmed return from the settlement screen, the chapter and item
                    // indices are kept and animStep starts at 50; otherwise both indices and the
                    // counters reset.
                    if (this.confirmFlag) {
                        this.mapMode = 1;
                        this.animStep = 50;
                        break;
                    }
                    this.chapterIndex = 0;
                    this.itemIndex = 0;
                    this.lineCounter = 0;
                    this.counter = 0;
                    break;
                }
                case 1: {
                    this.hitIndex = -1;
                    // A match is computed only when all three skill slots hold items; otherwise
                    // hitIndex stays -1.
                    if (Player2.skillSlots.getSlotData(0) != null && Player2.skillSlots.getSlotData(1) != null && Player2.skillSlots.getSlotData(2) != null) {
                        LevelInfo2 lv = Player2.skillSlots.getItemDef(0);
                        LevelInfo2 lv2 = Player2.skillSlots.getItemDef(1);
                        LevelInfo2 lv3 = Player2.skillSlots.getItemDef(2);
                        this.hitIndex = this.computeMatch(lv.type, lv2.type, lv3.type);
                    }
                    this.screenState = 26;
                    this.fadeTimer = 0;
                    this.setMarquee(CommandDispatcher.menuTable[2][1]);
                    if (CommandDispatcher.savedFlags[2] == 0) {
                        CommandDispatcher.savedFlags[2] = 1;
                        this.fadeTimer = 10;
                    } else {
                        this.fadeTimer = 0;
                    }
                    // A new 240×100 canvas is made on each entry into this screen.
                    this.activeTool = new RgbCanvas(240, 100);
                    this.buyCount = Player2.weaponOrder[0];
                    this.actionType = 0;
                    break;
                }
                case 2: {
                    this.screenState = 28;
                    this.counter2 = 0;
                    this.equipSub = 2;
                    this.setMarquee(CommandDispatcher.menuTable[3][1]);
                    if (CommandDispatcher.savedFlags[3] == 0) {
                        CommandDispatcher.savedFlags[3] = 1;
                        this.equipMode = 7;
                        break;
                    }
                    this.equipMode = 0;
                    break;
                }
                case 3: {
                    this.screenState = 27;
                    this.listScroll = 0;
                    this.setMarquee(CommandDispatcher.menuTable[4][1]);
                    if (CommandDispatcher.savedFlags[4] == 0) {
                        CommandDispatcher.savedFlags[4] = 1;
                        this.confirmMode = 7;
                    } else {
                        this.confirmMode = 0;
                    }
                    this.actionType = 0;
                    break;
                }
                case 4: {
                    this.screenState = 24;
                    this.listScroll = 0;
                    this.setMarquee(CommandDispatcher.menuTable[5][1]);
                    if (CommandDispatcher.savedFlags[5] == 0) {
                        CommandDispatcher.savedFlags[5] = 1;
                        this.recordMode = 1;
                        break;
                    }
                    this.recordMode = 0;
                    break;
                }
                case 5: {
                    this.tick = 0;
                    // Saves to record 1 and moves to mode 1, which updateScene leaves untouched.
                    CommandDispatcher.shootEffect.writeRecord(Player2.saveState(), 1);
                    this.saveStep = 1;
                    break;
                }
                case 6: {
                    this.openOptions(this.screenState);
                    break;
                }
            }
        } else if (this.saveStep == 2) {
            if (GameStage.soundEnabled) {
                GameStage.bgmPlayer.startTone(0, -1);
            }
            this.startNewGame();
            this.focusIndex = 0;
            this.saveStep = 0;
        }
    }

    /*
     * Runs a step-by-step confirmation for upgrading the item at itemCursor, and draws two stat panels
     * for weapons and armor on a 320-pixel-tall layout. runUpgradeStep reads the item's current level
     * from CommandDispatcher.slotStates and that level's cost block from CommandDispatcher.scoreTable.
     * It compares these with Player2's money and material counts, then either advances confirmMode or
     * resets it to 0 with a toast. Both drawing methods place every row and column from the shared
     * static lineHeight and charWidth. They draw numbers with GameStage.fontSprites region 41 and use
     * frames 53 and 54 as markers.
     */
    /**
     * 升级界面：处理装备升级的确认流程，并绘制装备属性面板。
     */

   /**
    * 推进升级确认流程一步：
    *   confirmMode == 0：设为 1
    *   confirmMode == 1：actionType==0 时设为 2；actionType==1 时，
    *       若该物品已升级过（slotStates > 0）设为 5，否则设为 3
    *   confirmMode == 3：金钱与材料都充足时设为 4，否则提示并回到 0
    *   confirmMode == 5：未到最高等级且持有该物品、材料与金钱充足时设为 6，否则提示并回到 0
    * scoreTable 每级占 7 项：1、3、5 为材料编号，2、4、6 为所需数量，7 为所需金钱。
    */
   private void runUpgradeStep() {
      if (this.confirmMode == 0) {
         this.confirmMode = 1;
      } else if (this.confirmMode == 1) {
         // Any actionType other than 0 or 1 leaves the mode at 1.
         if (this.actionType == 0) {
            this.confirmMode = 2;
         } else if (this.actionType == 1) {
            // slotStates holds the item's current level: level 0 goes to the first-upgrade check
            // (3), and any higher level goes to the further-upgrade check (5).
            if (CommandDispatcher.slotStates[this.itemCursor] > 0) {
               this.confirmMode = 5;
            } else {
               this.confirmMode = 3;
            }
         }
      } else if (this.confirmMode == 3) {
         // Mode 3 is only reached at level 0, so this reads the level-0 block: money at index 7,
         // material ids at 1, 3 and 5, and counts at 2, 4 and 6. At level 2 the same formula gives
         // money at 21 and ids at 15, 17 and 19; index 0 of a row is never read here.
         if (Player2.getScore() >= CommandDispatcher.scoreTable[this.itemCursor][7 + CommandDispatcher.slotStates[this.itemCursor] * 7]) {
            // All three material pairs must be met, and weaponSlots.countItem is asked by the
            // material id taken from the table.
            if (Player2.weaponSlots.countItem(CommandDispatcher.scoreTable[this.itemCursor][1 + CommandDispatcher.slotStates[this.itemCursor] * 7]) >= CommandDispatcher.scoreTable[this.itemCursor][2 + CommandDispatcher.slotStates[this.itemCursor] * 7]
               && Player2.weaponSlots.countItem(CommandDispatcher.scoreTable[this.itemCursor][3 + CommandDispatcher.slotStates[this.itemCursor] * 7]) >= CommandDispatcher.scoreTable[this.itemCursor][4 + CommandDispatcher.slotStates[this.itemCursor] * 7]
               && Player2.weaponSlots.countItem(CommandDispatcher.scoreTable[this.itemCursor][5 + CommandDispatcher.slotStates[this.itemCursor] * 7]) >= CommandDispatcher.scoreTable[this.itemCursor][6 + CommandDispatcher.slotStates[this.itemCursor] * 7]) {
               // Passing both checks only moves to mode 4; this method deducts nothing and does
               // not raise slotStates.
               this.confirmMode = 4;
            } else {
               // Every failed check resets confirmMode to 0, so the next call restarts the flow at
               // mode 1 rather than retrying the same check.
               this.showToastMessage("\u6750\u6599\u4e0d\u8db3", 0, 16777215);
               this.confirmMode = 0;
            }
         } else {
            // Money is checked before materials here, so when both are short only the money toast
            // shows; mode 5 checks them in the opposite order.
            this.confirmMode = 0;
            this.showToastMessage("\u91d1\u94b1\u4e0d\u8db3", 0, 16777215);
         }
      } else if (this.confirmMode == 5) {
         // Items below index 20 stop at level 4 and items from 20 up stop at level 1; for example,
         // itemCursor 21 at level 1 resets to 0 here before any cost is looked up.
         if (this.itemCursor < 20 && CommandDispatcher.slotStates[this.itemCursor] >= 4 || this.itemCursor >= 20 && CommandDispatcher.slotStates[this.itemCursor] >= 1) {
            this.confirmMode = 0;
            this.showToastMessage("\u5df2\u5230\u6700\u9ad8\u7b49\u7ea7", 0, 16777215);
         } else if (Player2.inventory.countItem(this.itemCursor + 1) <= 0
            || CommandDispatcher.slotStates[this.itemCursor] <= 0
            || Player2.weaponSlots.countItem(CommandDispatcher.scoreTable[this.itemCursor][1 + CommandDispatcher.slotStates[this.itemCursor] * 7]) < CommandDispatcher.scoreTable[this.itemCursor][2 + CommandDispatcher.slotStates[this.itemCursor] * 7]
            || Player2.weaponSlots.countItem(CommandDispatcher.scoreTable[this.itemCursor][3 + CommandDispatcher.slotStates[this.itemCursor] * 7]) < CommandDispatcher.scoreTable[this.itemCursor][4 + CommandDispatcher.slotStates[this.itemCursor] * 7]
            || Player2.weaponSlots.countItem(CommandDispatcher.scoreTable[this.itemCursor][5 + CommandDispatcher.slotStates[this.itemCursor] * 7]) < CommandDispatcher.scoreTable[this.itemCursor][6 + CommandDispatcher.slotStates[this.itemCursor] * 7]) {
            // Reached when the player holds none of item itemCursor + 1, the level is not
            // positive, or any material pair falls short. The block used is the current level's,
            // so level 1 reads ids 8, 10 and 12 with counts 9, 11 and 13.
            this.confirmMode = 0;
            this.showToastMessage("\u6750\u6599\u4e0d\u8db3", 0, 16777215);
         } else if (Player2.getScore() >= CommandDispatcher.scoreTable[this.itemCursor][7 + CommandDispatcher.slotStates[this.itemCursor] * 7]) {
            // Money for level n sits at index 7 + 7n, for example 14 at level 1.
            this.confirmMode = 6;
         } else {
            this.confirmMode = 0;
            this.showToastMessage("\u91d1\u94b1\u4e0d\u8db3", 0, 16777215);
         }
      }
   }

   /**
    * 绘制装备对比面板：
    *   武器：左列为玩家当前的威力、范围、射速、会心一击，右列为 item 的对应值，
    *         其后是两条属性的元素与数值；
    *   防具：左列取 compared 的防御与属性（为 null 时防御显示 0、属性留空），右列取 item。
    *
    * @param g 绘图上下文
    * @param item 要显示的装备
    * @param compared 对比用的装备（可为 null）
    */
   private void drawDetailPanel(Graphics g, LevelInfo2 item, LevelInfo2 compared) {
      g.setColor(3166333);
      // Width of one region-41 glyph, used below to push numbers right by their digit count.
      int digitWidth = GameStage.fontSprites.getRegionW(41);
      // digitTop, dashTop and separatorTop centre regions 41, 53 and 54 vertically within one
      // text row; with lineHeight 20 and a 12-pixel glyph the offset is 4.
      int digitTop = (lineHeight - GameStage.fontSprites.getRegionH(41)) / 2;
      int dashTop = (lineHeight - GameStage.fontSprites.getRegionH(53)) / 2;
      int separatorTop = (lineHeight - GameStage.fontSprites.getRegionH(54)) / 2;
      // Row counter: row r is drawn at top + 5 + lineHeight * r, and row 0 holds the name.
      int row = 0;
      if (item != null && item.isLegacyFormat()) {
         // Nine rows (name, four stats, then a label row and a value row for each of two
         // attributes) plus 10 pixels of padding, centred in 320 pixels; with lineHeight 20 the
         // box is 190 high and starts at 65.
         int top = (320 - (9 * lineHeight + 10)) / 2;
         drawBevelBox(g, 37, top, 166, 9 * lineHeight + 10);
         g.setColor(11337659);
         g.drawString("" + item.name, 42, top + 5, 0);
         row++;
         g.drawString("\u5a01\u529b\uff1a", 42, top + 5 + lineHeight, 0);
         // Each stat row puts the current value right-aligned at 52 + 5 charWidth, frames 53 and
         // 54 just after it, and the shown item's value right-aligned at 52 + 8 charWidth.
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 5, top + 5 + digitTop + lineHeight, Player2.getPower(), false);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5, top + 5 + dashTop + lineHeight, 53, 0);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5 + GameStage.fontSprites.getRegionW(53), top + 5 + separatorTop + lineHeight, 54, 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 8, top + 5 + digitTop + lineHeight, item.startX, false);
         row++;
         g.drawString("\u8303\u56f4\uff1a", 42, top + 5 + (lineHeight << 1), 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 5, top + 5 + digitTop + (lineHeight << 1), Player2.getHitRange(), false);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5, top + 5 + dashTop + (lineHeight << 1), 53, 0);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5 + GameStage.fontSprites.getRegionW(53), top + 5 + separatorTop + (lineHeight << 1), 54, 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 8, top + 5 + digitTop + (lineHeight << 1), item.endX, false);
         row++;
         g.drawString("\u5c04\u901f\uff1a", 42, top + 5 + lineHeight * 3, 0);
         // Rapidity and startY are both shown as 11 minus the value, so a delay of 3 displays
         // as 8 and a smaller delay reads as a higher number.
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 5, top + 5 + digitTop + lineHeight * 3, 11 - Player2.getRapidity(), false);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5, top + 5 + dashTop + lineHeight * 3, 53, 0);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5 + GameStage.fontSprites.getRegionW(53), top + 5 + separatorTop + lineHeight * 3, 54, 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 8, top + 5 + digitTop + lineHeight * 3, 11 - item.startY, false);
         row++;
         g.drawString("\u4f1a\u5fc3\u4e00\u51fb\uff1a", 42, top + 5 + (lineHeight << 2), 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 5, top + 5 + digitTop + (lineHeight << 2), Player2.getCritChance(), false);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5, top + 5 + dashTop + (lineHeight << 2), 53, 0);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5 + GameStage.fontSprites.getRegionW(53), top + 5 + separatorTop + (lineHeight << 2), 54, 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 8, top + 5 + digitTop + (lineHeight << 2), item.speed, false);
         row++;

         for (int slot = 0; slot < 2; slot++) {
            g.drawString(attributeNames[slot], 42, top + 5 + lineHeight * row, 0);
            row++;
            // getDamage gives an index into elementNames where 0 means no element, so index 0 is
            // never drawn and a pair of frame-53 markers is drawn instead.
            if (Player2.getDamage(slot) > 0) {
               g.drawString(elementNames[Player2.getDamage(slot)], 47, top + 5 + lineHeight * row, 20);
               // The x passed in grows by one glyph width per digit, so values of different
               // lengths line up from about 57 + 2 charWidth instead of sharing a right edge.
               GraphicsUtil.drawRightAlignedNumber(
                  g,
                  GameStage.fontSprites,
                  41,
                  57 + (charWidth << 1) + digitWidth * countDigits(Player2.getDamageCap(slot)),
                  top + 5 + digitTop + lineHeight * row,
                  Player2.getDamageCap(slot),
                  false
               );
            } else {
               GameStage.fontSprites.drawFrame(g, 76 - GameStage.fontSprites.getRegionW(53), top + 5 + dashTop + lineHeight * row, 53, 0);
               GameStage.fontSprites.drawFrame(g, 77, top + 5 + dashTop + lineHeight * row, 53, 0);
            }

            // The right column repeats this layout for the shown item, starting at 52 + 5
            // charWidth, with its placeholder pair at 164 and 165.
            if (item.getRateA(slot) > 0) {
               g.drawString(elementNames[item.getRateA(slot)], 52 + charWidth * 5, top + 5 + lineHeight * row, 0);
               GraphicsUtil.drawRightAlignedNumber(
                  g,
                  GameStage.fontSprites,
                  41,
                  57 + charWidth * 7 + digitWidth * countDigits(item.getRateB(slot)),
                  top + 5 + digitTop + lineHeight * row,
                  item.getRateB(slot),
                  false
               );
            } else {
               GameStage.fontSprites.drawFrame(g, 164 - GameStage.fontSprites.getRegionW(53), top + 5 + dashTop + lineHeight * row, 53, 0);
               GameStage.fontSprites.drawFrame(g, 165, top + 5 + dashTop + lineHeight * row, 53, 0);
            }

            // Frames 53 and 54 around x 120 are drawn on every attribute value row, whether or not
            // either side has an element.
            GameStage.fontSprites.drawFrame(g, 120 - GameStage.fontSprites.getRegionW(53), top + 5 + dashTop + lineHeight * row, 53, 0);
            GameStage.fontSprites.drawFrame(g, 120, top + 5 + separatorTop + lineHeight * row, 54, 0);
            row++;
         }
      } else if (item.isModeOne()) {
         // Six rows: name, defense, and a label row and a value row for each attribute; lineHeight
         // 20 gives a box 130 high starting at 95.
         int top = (320 - (6 * lineHeight + 10)) / 2;
         drawBevelBox(g, 37, top, 166, 6 * lineHeight + 10);
         g.setColor(11337659);
         g.drawString("" + item.name, 42, top + 5, 0);
         row++;
         g.drawString("\u9632\u5fa1\uff1a", 42, top + 5 + lineHeight, 0);
         // With no comparison item, the left defense reads 0 rather than being left blank.
         if (compared != null) {
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 5, top + 5 + digitTop + lineHeight, compared.rate, false);
         } else {
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 5, top + 5 + digitTop + lineHeight, 0, false);
         }

         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5, top + 5 + dashTop + lineHeight, 53, 0);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5 + GameStage.fontSprites.getRegionW(53), top + 5 + separatorTop + lineHeight, 54, 0);
         // The shown item's defense always goes in the right column, with frames 53 and 54 between
         // the columns as in the weapon rows.
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 8, top + 5 + digitTop + lineHeight, item.rate, false);
         row++;

         for (int slot = 0; slot < 2; slot++) {
            g.drawString(attributeNames[slot], 42, top + 5 + lineHeight * row, 0);
            row++;
            // The null test runs first, so a missing comparison item falls through to the
            // placeholder frames and getRatioA is never called on it.
            if (compared != null && compared.getRatioA(slot) > 0) {
               // Unlike the weapon branch, the left element name here is drawn at x 52 with anchor
               // 0, not at 47 with anchor 20.
               g.drawString(elementNames[compared.getRatioA(slot)], 52, top + 5 + lineHeight * row, 0);
               GraphicsUtil.drawRightAlignedNumber(
                  g,
                  GameStage.fontSprites,
                  41,
                  57 + (charWidth << 1) + digitWidth * countDigits(compared.getRatioB(slot)),
                  top + 5 + digitTop + lineHeight * row,
                  compared.getRatioB(slot),
                  false
               );
            } else {
               GameStage.fontSprites.drawFrame(g, 76 - GameStage.fontSprites.getRegionW(53), top + 5 + dashTop + lineHeight * row, 53, 0);
               GameStage.fontSprites.drawFrame(g, 77, top + 5 + dashTop + lineHeight * row, 53, 0);
            }

            if (item != null && item.getRatioA(slot) > 0) {
               g.drawString(elementNames[item.getRatioA(slot)], 52 + charWidth * 5, top + 5 + lineHeight * row, 0);
               GraphicsUtil.drawRightAlignedNumber(
                  g,
                  GameStage.fontSprites,
                  41,
                  57 + charWidth * 7 + digitWidth * countDigits(item.getRatioB(slot)),
                  top + 5 + digitTop + lineHeight * row,
                  item.getRatioB(slot),
                  false
               );
            } else {
               GameStage.fontSprites.drawFrame(g, 164 - GameStage.fontSprites.getRegionW(53), top + 5 + dashTop + lineHeight * row, 53, 0);
               GameStage.fontSprites.drawFrame(g, 165, top + 5 + dashTop + lineHeight * row, 53, 0);
            }

            GameStage.fontSprites.drawFrame(g, 120 - GameStage.fontSprites.getRegionW(53), top + 5 + dashTop + lineHeight * row, 53, 0);
            GameStage.fontSprites.drawFrame(g, 120, top + 5 + separatorTop + lineHeight * row, 54, 0);
            row++;
         }
      }
   }

   /**
    * 绘制装备在指定等级下的属性面板：
    *   武器：威力、范围、射速取自 frames，会心一击取当前值，其后是两条属性的元素与数值；
    *   防具：防御取自 frames，其后是两条属性的元素与数值。
    *
    * @param g 绘图上下文
    * @param item 要显示的装备
    * @param itemIndex frames 的行序号（方法内先减一）
    */
   private void drawCompactPanel(Graphics g, LevelInfo2 item, int itemIndex) {
      // After this decrement, the weapon branch reads frames[itemIndex - 1], two below the
      // argument, and the armor branch reads frames[itemIndex], one below. An argument of 3
      // reads row 1 for a weapon and row 2 for armor, so a weapon needs at least 2 and armor at
      // least 1.
      itemIndex--;
      g.setColor(3166333);
      // The top is centred as if for seven rows, then the box is raised 16 pixels and made 9
      // lineHeight - 3 tall; with lineHeight 20 it spans 69 to 246.
      int top = (320 - (7 * lineHeight + 10)) / 2;
      drawBevelBox(g, 42, top - 16, 156, 9 * lineHeight - 3);
      g.setColor(11337659);
      int digitTop = (lineHeight - GameStage.fontSprites.getRegionH(41)) / 2;
      if (item.isLegacyFormat()) {
         g.drawString("\u5a01\u529b\uff1a", 47, top - 16 + 5, 0);
         // Power, range and rate come from columns 0, 2 and 1 of the level row and are shown as
         // stored, without the 11-minus form used in drawDetailPanel. Crit uses the item's own
         // speed value, not a per-level one.
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + charWidth * 6, top - 16 + 5 + digitTop, item.frames[itemIndex - 1][0], false);
         g.drawString("\u8303\u56f4\uff1a", 47, top - 16 + 5 + lineHeight, 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + charWidth * 6, top - 16 + 5 + digitTop + lineHeight, item.frames[itemIndex - 1][2], false);
         g.drawString("\u5c04\u901f\uff1a", 47, top - 16 + 5 + (lineHeight << 1), 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + charWidth * 6, top - 16 + 5 + digitTop + (lineHeight << 1), item.frames[itemIndex - 1][1], false);
         g.drawString("\u4f1a\u5fc3\u4e00\u51fb\uff1a", 47, top - 16 + 5 + lineHeight * 3, 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + charWidth * 6, top - 16 + 5 + digitTop + lineHeight * 3, item.speed, false);

         for (int slot = 0; slot < 2; slot++) {
            // Attributes take rows 4 and 5; an attribute with element 0 leaves its row empty, with
            // no placeholder frames.
            if (item.getRateA(slot) > 0) {
               g.drawString(elementNames[item.getRateA(slot)], 47, top - 16 + 5 + lineHeight * (slot + 4), 0);
               GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + 6 * charWidth, top - 16 + 5 + digitTop + lineHeight * (slot + 4), item.getRateB(slot), false);
            }
         }
      } else if (item.isModeOne()) {
         g.setColor(11337659);
         g.drawString("\u9632\u5fa1\uff1a", 47, top - 16 + 5, 0);
         // Armor numbers end at 47 + 5 charWidth, one charWidth left of the weapon numbers.
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + charWidth * 5, top - 16 + 5 + digitTop, item.frames[itemIndex][0], false);

         for (int slot = 0; slot < 2; slot++) {
            // Armor attributes take rows 1 and 2, directly under defense.
            if (item.getRatioA(slot) > 0) {
               g.drawString(elementNames[item.getRatioA(slot)], 47, top - 16 + 5 + lineHeight * (slot + 1), 0);
               GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + charWidth * 5, top - 16 + 5 + digitTop + lineHeight * (slot + 1), item.getRatioB(slot), false);
            }
         }
      }
   }

    /*
     * Renders an upgrade comparison panel for a LevelInfo2: a bevelled box of stat rows, each with a left
     * value, a separator glyph pair and a right value, plus two attribute slots showing element names
     * and amounts. The LevelInfo2 picks one of two layouts, nine or six lines tall. The counter argument (0
     * to 4) selects which rows of item.frames feed each column, and pairs of glyph 53 stand in where a
     * value is absent. Every position derives from the static lineHeight and charWidth, which must be
     * set before drawing, and confirmMode appends a centered prompt on the last line.
     */

    /** Draws the stat panel that compares the values of level counter-1 with those of level counter. */
    private void drawPanel(Graphics g, LevelInfo2 item, int counter) {
        g.setColor(0x30507D);
        int top = 0;
        g.setColor(0xACFFBB);
        // Width of digit glyph frame 41, used to push a number's x right by one glyph per digit.
        int digitWidth = GameStage.fontSprites.getRegionW(41);
        // Offsets that vertically center glyph frames 41, 53 and 54 within a line; for lineHeight
        // 20 and a frame 12 high the offset is (20-12)/2 = 4, rounded down, and a frame taller
        // than the line gives a negative offset.
        int digitTop = (lineHeight-GameStage.fontSprites.getRegionH(41))/2;
        int dashTop = (lineHeight-GameStage.fontSprites.getRegionH(53))/2;
        int separatorTop = (lineHeight-GameStage.fontSprites.getRegionH(54))/2;
        // Counts lines used so far; the attribute loops and the closing prompt place themselves at
        // top+5+lineHeight*row.
        int row = 0;
        if (item.isLegacyFormat()) {
            // Nine lines: four stats, two slots of label and value lines, and the prompt line. The
            // box is centered in 320 pixels, e.g. lineHeight 20 gives height 190 and top
            // (320-190)/2 = 65; x 37 with width 166 centers it on x=120.
            top = (320-(9*lineHeight+10))/2;
            drawBevelBox(g, 37, top, 166, 9*lineHeight+10);
            // Text color is reapplied after the box, which draws with the same Graphics.
            g.setColor(0xACFFBB);
            g.drawString("\u5A01\u529B", 42, top+5, 0);
            // Left column: at counter 0 there is no previous row, so two frame-53 glyphs replace
            // the number; otherwise column 0 of row counter-1 is shown.
            if (counter == 0) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-8, top+5+dashTop, 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-7+ GameStage.fontSprites.getRegionW(53), top+5+dashTop, 53, 0);
            } else {
                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47+charWidth*5, top+5+digitTop, item.frames[counter-1][0], false);
            }
            // Glyphs 53 and 54 form the separator between the columns, starting at
            // x=50+5*charWidth.
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5, top+5+dashTop, 53, 0);
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5+ GameStage.fontSprites.getRegionW(53), top+5+separatorTop, 54, 0);
            // Right column: at counter 4 the placeholder pair is drawn and frames[4] is never
            // read, so for counter 0 to 3 frames needs at least four rows.
            if (counter == 4) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3), top+5+dashTop, 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3)+ GameStage.fontSprites.getRegionW(53), top+5+dashTop, 53, 0);
            } else {
                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47+(charWidth<<3), top+5+digitTop, item.frames[counter][0], false);
            }
            row++;
            // Second stat reads column 2 of the same two rows, one lineHeight lower.
            g.drawString("\u8303\u56F4", 42, top+5+lineHeight, 0);
            if (counter == 0) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-8, top+5+dashTop+lineHeight, 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-7+ GameStage.fontSprites.getRegionW(53), top+5+dashTop+lineHeight, 53, 0);
            } else {
                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47+charWidth*5, top+5+digitTop+lineHeight, item.frames[counter-1][2], false);
            }
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5, top+5+dashTop+lineHeight, 53, 0);
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5+ GameStage.fontSprites.getRegionW(53), top+5+separatorTop+lineHeight, 54, 0);
            if (counter == 4) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3), top+5+dashTop+lineHeight, 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3)+ GameStage.fontSprites.getRegionW(53), top+5+dashTop+lineHeight, 53, 0);
            } else {
                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47+(charWidth<<3), top+5+digitTop+lineHeight, item.frames[counter][2], false);
            }
            row++;
            g.drawString("\u5C04\u901F", 42, top+5+(lineHeight<<1), 0);
            if (counter == 0) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-8, top+5+dashTop+(lineHeight<<1), 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-7+ GameStage.fontSprites.getRegionW(53), top+5+dashTop+(lineHeight<<1), 53, 0);
            } else {
                // Third stat shows 11 minus column 1, so a smaller stored value displays larger: a
                // stored 3 shows as 8.
                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47+charWidth*5, top+5+digitTop+(lineHeight<<1), 11-item.frames[counter-1][1], false);
            }
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5, top+5+dashTop+(lineHeight<<1), 53, 0);
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5+ GameStage.fontSprites.getRegionW(53), top+5+separatorTop+(lineHeight<<1), 54, 0);
            if (counter == 4) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3), top+5+dashTop+(lineHeight<<1), 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3)+ GameStage.fontSprites.getRegionW(53), top+5+dashTop+(lineHeight<<1), 53, 0);
            } else {
                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47+(charWidth<<3), top+5+digitTop+(lineHeight<<1), 11-item.frames[counter][1], false);
            }
            row++;
            g.drawString("\u4F1A\u5FC3\u4E00\u51FB", 42, top+5+lineHeight*3, 0);
            // Fourth stat's left side comes from item.speed, not from frames, and its placeholder
            // depends on speed being 0 rather than on counter.
            if (item.speed == 0) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-8, top+5+dashTop+lineHeight*3, 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-7+ GameStage.fontSprites.getRegionW(53), top+5+dashTop+lineHeight*3, 53, 0);
            } else {
                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47+charWidth*5, top+5+digitTop+lineHeight*3, item.speed, false);
            }
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5, top+5+dashTop+lineHeight*3, 53, 0);
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5+ GameStage.fontSprites.getRegionW(53), top+5+separatorTop+lineHeight*3, 54, 0);
            if (counter == 4) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3), top+5+dashTop+lineHeight*3, 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3)+ GameStage.fontSprites.getRegionW(53), top+5+dashTop+lineHeight*3, 53, 0);
            } else if (counter < 2) {
                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47+(charWidth<<3), top+5+digitTop+lineHeight*3, item.frames[counter][8], false);
            } else {
                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47+(charWidth<<3), top+5+digitTop+lineHeight*3, item.frames[counter][10], false);
            }
            row++;
            // Each slot takes two lines, label then values; after both slots row is 8, the last
            // line the box reserved.
            for (int slot = 0; slot < 2; slot++) {
                g.drawString(attributeNames[slot], 42, top+5+lineHeight*row, 0);
                row++;
                // Left value appears only from counter 1 on and only for a nonzero code from
                // getRateA, with its amount from getRateB.
                if (counter > 0 && item.getRateA(slot) > 0) {
                    g.drawString(elementNames[item.getRateA(slot)], 47, top+5+lineHeight*row, 0);
                    // The x grows by frame-41 width times countDigits, e.g. a two-digit amount
                    // with 6-pixel digits starts 12 pixels further right.
                    GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 57+(charWidth<<1)+digitWidth*countDigits(item.getRateB(slot)), top+5+digitTop+lineHeight*row, item.getRateB(slot), false);
                } else {
                    GameStage.fontSprites.drawFrame(g, 62, top+5+dashTop+lineHeight*row, 53, 0);
                    GameStage.fontSprites.drawFrame(g, 63+ GameStage.fontSprites.getRegionW(53), top+5+dashTop+lineHeight*row, 53, 0);
                }
                // Right value reads columns 6 and 7 for slot 0 and columns 8 and 9 for slot 1;
                // with counter > 2*slot-1 and counter < 3, slot 0 shows for counter 0 to 2 and
                // slot 1 only at counter 2.
                if (counter < 3 && counter > (slot<<1)-1 && item.frames[counter][6+(slot<<1)] > 0) {
                    g.drawString(elementNames[item.frames[counter][6+(slot<<1)]], 55+(charWidth<<2)+ GameStage.fontSprites.getRegionW(53)+ GameStage.fontSprites.getRegionW(54), top+5+lineHeight*row, 0);
                    GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 55+(charWidth<<2)+ GameStage.fontSprites.getRegionW(53)+ GameStage.fontSprites.getRegionW(54)+5+(charWidth<<1)+digitWidth*countDigits(item.frames[counter][7+(slot<<1)]), top+5+digitTop+lineHeight*row, item.frames[counter][7+(slot<<1)], false);
                } else {
                    GameStage.fontSprites.drawFrame(g, 158, top+5+dashTop+lineHeight*row, 53, 0);
                    GameStage.fontSprites.drawFrame(g, 159+ GameStage.fontSprites.getRegionW(53), top+5+dashTop+lineHeight*row, 53, 0);
                }
                // The separator pair straddles x=120, the box center.
                GameStage.fontSprites.drawFrame(g, 120- GameStage.fontSprites.getRegionW(53), top+5+dashTop+lineHeight*row, 53, 0);
                GameStage.fontSprites.drawFrame(g, 120, top+5+separatorTop+lineHeight*row, 54, 0);
                row++;
            }
        } else if (item.isModeOne()) {
            // Six lines: one stat, two slots of label and value lines, and the prompt line.
            top = (320-(6*lineHeight+10))/2;
            drawBevelBox(g, 37, top, 166, 6*lineHeight+10);
            g.setColor(0xACFFBB);
            g.drawString("\u9632\u5FA1", 42, top+5, 0);
            if (counter == 0) {
                // At counter 0 the left value is a literal 0 rather than a placeholder pair;
                // otherwise item.rate.
                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47+charWidth*5, top+5+digitTop, 0, false);
            } else {
                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47+charWidth*5, top+5+digitTop, item.rate, false);
            }
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5, top+5+dashTop, 53, 0);
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5+ GameStage.fontSprites.getRegionW(53), top+5+separatorTop, 54, 0);
            // Right value reads frames[counter][0] with no counter-4 branch, so counter must index
            // an existing row here.
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47+(charWidth<<3), top+5+digitTop, item.frames[counter][0], false);
            row++;
            for (int slot = 0; slot < 2; slot++) {
                g.drawString(attributeNames[slot], 42, top+5+lineHeight*(1+(slot<<1)), 0);
                row++;
                // Left value appears for slot 0 from counter 1 and for slot 1 from counter 3,
                // using getRatioA for the element and getRatioB for the amount.
                if (counter > slot<<1 && item.getRatioA(slot) > 0) {
                    g.drawString(elementNames[item.getRatioA(slot)], 42, top+5+lineHeight*(2+(slot<<1)), 0);
                    GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47+(charWidth<<1)+digitWidth*countDigits(item.getRatioB(slot)), top+5+digitTop+lineHeight*(2+(slot<<1)), item.getRatioB(slot), false);
                } else {
                    GameStage.fontSprites.drawFrame(g, 76- GameStage.fontSprites.getRegionW(53), top+5+dashTop+lineHeight*row, 53, 0);
                    GameStage.fontSprites.drawFrame(g, 77, top+5+dashTop+lineHeight*row, 53, 0);
                }
                // Right value reads columns 1 and 2 for slot 0 and columns 3 and 4 for slot 1;
                // slot 0 shows for counter 0 to 3, slot 1 for counter 2 or 3.
                if (counter > (slot<<1)-1 && counter < 4 && item.frames[counter][1+(slot<<1)] > 0) {
                    g.drawString(elementNames[item.frames[counter][1+(slot<<1)]], 55+(charWidth<<2)+ GameStage.fontSprites.getRegionW(53)+ GameStage.fontSprites.getRegionW(54), top+5+lineHeight*(2+(slot<<1)), 0);
                    GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 55+(charWidth<<2)+ GameStage.fontSprites.getRegionW(53)+ GameStage.fontSprites.getRegionW(54)+5+(charWidth<<1)+digitWidth*countDigits(item.frames[counter][2+(slot<<1)]), top+5+digitTop+lineHeight*(2+(slot<<1)), item.frames[counter][2+(slot<<1)], false);
                } else {
                    GameStage.fontSprites.drawFrame(g, 164- GameStage.fontSprites.getRegionW(53), top+5+dashTop+lineHeight*row, 53, 0);
                    GameStage.fontSprites.drawFrame(g, 165, top+5+dashTop+lineHeight*row, 53, 0);
                }
                GameStage.fontSprites.drawFrame(g, 120- GameStage.fontSprites.getRegionW(53), top+5+dashTop+lineHeight*row, 53, 0);
                GameStage.fontSprites.drawFrame(g, 120, top+5+separatorTop+lineHeight*row, 54, 0);
                row++;
            }
        }
        if (confirmMode == 3) {
            g.drawString("\u786E\u5B9A\u5236\u9020\uFF1F", 120, top+5+lineHeight*row, 17);
        } else if (confirmMode == 5) {
            g.drawString("\u786E\u5B9A\u5347\u7EA7\uFF1F", 120, top+5+lineHeight*row, 17);
        }
    }

    /*
     * Draws and drives a three-tab shop. equipSub picks the tab: tab 0 sells from Player2.inventory, tab
     * 1 sells from Player2.weaponSlots, and tab 2 buys from the CommandDispatcher.sprites catalogue. paintShop
     * draws a 30-cell grid with 9 cells per row and a 17-pixel pitch, the selected entry's name, price
     * and scrolling description, and whichever dialog equipMode calls for. handleAction2 moves
     * equipMode forward on each confirm press and at the last step changes Player's score and
     * containers. The two methods share counter2 (selected cell), comboCount (quantity), equipSub,
     * equipMode and the static text buffers, which must be non-null before paintShop runs.
     */
    /**
     * 游戏界面（此处为商店界面的绘制与交互）。
     * <p>
     * 商店子页（equipSub）：
     * <ul>
     *   <li><b>0 道具</b>：显示背包中的道具，选中后可出售</li>
     *   <li><b>1 装备</b>：显示持有的装备，选中后可出售</li>
     *   <li><b>2 商店</b>：显示所有可购买的装备，选中后可购买</li>
     * </ul>
     * <p>
     * 选中格子后按确定弹出数量选择 → 再次确定弹出二次确认 → 执行出售/购买。
     */

    // ==================== 屏幕绘制 ====================

    private void paintShop(Graphics graphics) {
        drawPanelFrame(graphics, 3951953, true);
        drawHeaderBar(graphics, 110, 0, 80, 4);
        // 格子区底色
        graphics.setColor(7158528);
        // The grid box spans x 42..197 and y 80..150, enough for 9 columns (44 + 9*17 = 197) and
        // four rows of cells.
        graphics.fillRect(42, 80, 155, 70);
        // 金钱框底色
        graphics.setColor(0);
        // The money box starts at x 95, just right of the fourth row's three cells (cells 27–29
        // end at x 93), so the two do not overlap.
        graphics.fillRect(95, 133, 102, 17);
        // 描边 #B8B8B8
        graphics.setColor(12105912);
        graphics.drawRect(59, 66, 138, 14);
        graphics.drawRect(42, 80, 155, 70);
        graphics.drawRect(95, 133, 102, 17);
        // 30 个格子（每行 9 个）的边框
        graphics.setColor(0);
        // Cell i sits at column i%9 and row i/9; for example i=10 gives column 1, row 1, drawn at
        // (61, 99). With 30 cells, rows 0–2 are full and row 3 holds three.
        for (int i = 0; i < 30; i++) {
            graphics.drawRect(44 + (i % 9) * 17, 82 + (i / 9) * 17, 15, 15);
        }
        // 选项卡底色 #363636
        graphics.setColor(3552822);
        graphics.fillRect(59, 67, 138, 13);
        graphics.setColor(0xFF00FF);
        // 选项卡标签
        GameStage.fontSprites.drawFrame(graphics, 62, 67, 36, 0);
        GameStage.fontSprites.drawFrame(graphics, 62 + GameStage.fontSprites.getRegionW(36), 67, 39, 0);
        GameStage.fontSprites.drawFrame(graphics, 110, 67, 38, 0);
        GameStage.fontSprites.drawFrame(graphics, 110 + GameStage.fontSprites.getRegionW(38), 67, 39, 0);
        GameStage.fontSprites.drawFrame(graphics, 164, 67, 37, 0);
        // Arrows appear only where another tab exists, since equipSub stays in 0..2.
        if (equipSub > 0) drawSelector(graphics, 32, 160, 1);
        if (equipSub < 2) drawSelector(graphics, 208, 160, 3);
        // 金钱
        GameStage.fontSprites.drawFrame(graphics, 103, 135, 26, 0);
        // Passing digits × digit width onto a fixed left edge holds the number's left side at 103
        // + width(26) + 20. For example, 3 digits of a 6-pixel glyph put the right edge 18 pixels
        // past that point.
        GraphicsUtil.drawRightAlignedNumber(graphics, GameStage.fontSprites, 41, (103 + GameStage.fontSprites
                .getRegionW(26)) + 20 + countDigits(Player2.getScore())
                * GameStage.fontSprites.getRegionW(41), 138, Player2.getScore(), false);
        drawBevelBar(graphics, 38, 201, 152);
        if (equipSub == 0) {
            GameStage.dialogSprites.drawFrame(graphics, 59, 66, 22, 0);
            GameStage.dialogSprites.drawFrame(graphics, 59 - GameStage.dialogSprites.getRegionW(23), 66, 23, 0);
            graphics.setColor(12105912);
            graphics.drawLine(154, 66, 154, 80);
            // 已开放格子的底色
            for (int j = 0; j < Player2.initialPower; j++) {
                graphics.setColor(0);
                graphics.fillRect(45 + (j % 9) * 17, 83 + (j / 9) * 17, 14, 14);
            }
            // 道具图标
            LevelInfo2 item;
            // An item's count serves as its frame index, and isLegacyFormat picks which sheet that
            // frame comes from. Items with looping set get a corner mark; handleAction2 also
            // refuses to sell them.
            for (int j = 0; j < Player2.inventory.items.size(); j++) {
                if (Player2.inventory.getSlotData(j) != null) {
                    if (Player2.inventory.getItemDef(j).isLegacyFormat()) GameStage.barSprites.drawFrame(graphics, 44 + (j % 9) * 17, 82 + (j / 9) * 17, (item = Player2.inventory.getItemDef(j)).count, 0);
                    else GameStage.timerSprites.drawFrame(graphics, 44 + (j % 9) * 17, 82 + (j / 9) * 17, (item = Player2.inventory.getItemDef(j)).count, 0);
                    // 格子右下角的标记
                    if ((item = Player2.inventory.getItemDef(j)).looping) GameStage.uiSprites.drawFrame(graphics, 54 + (j % 9) * 17, 91 + (j / 9) * 17, 46, 0);
                }
            }
            // 未开放的格子
            for (int i = Player2.initialPower; i < 30; i++) GameStage.dialogSprites.drawFrame(graphics, 45 + (i % 9) * 17, 83 + (i / 9) * 17, 19, 0);
            GameStage.fontSprites.drawFrame(graphics, 62, 67, 31, 0);
            GameStage.fontSprites.drawFrame(graphics, 62 + GameStage.fontSprites.getRegionW(31) + 1, 67, 34, 0);
            // 选中道具的名称与出售价格
            int pad = 0;
            // Info is drawn only when the selected cell holds an item. The returned line count
            // places the price row below the wrapped name at y = 156 + rowH*lines.
            if (Player2.inventory.getSlotData(counter2) != null) {
                logBuffer.delete(0, logBuffer.length());
                logBuffer.append((item = Player2.inventory.getItemDef(counter2)).name);
                String name = logBuffer.toString();
                int rowH = lineHeight + 2;
                int lines = drawWrappedText(graphics, name, 156, 42, 156 + pad + listScroll, lineHeight + 2, 20, 16766343, 16766343, true);
                graphics.setColor(14808063);
                graphics.drawString("出售价格：", 42, 156 + rowH * lines + listScroll, 20);
                // The price is positioned after the five-character label "出售价格：" (5*charWidth) and
                // centred vertically in its row by (lineHeight − glyph height)/2.
                GraphicsUtil.drawRightAlignedNumber(graphics, GameStage.fontSprites, 41, 42 + 5 * charWidth + countDigits(Player2.inventory.getItemDef(counter2)
                        .getFrameValue()) * GameStage.fontSprites.getRegionW(41), 156 + (lineHeight - GameStage.fontSprites
                        .getRegionH(41)) / 2 + rowH * lines + listScroll, Player2.inventory.getItemDef(counter2)
                        .getFrameValue(), false);
            }
            // 选择框
            drawSelector(graphics, 41 + (counter2 % 9) * 17, 79 + (counter2 / 9) * 17);
        } else if (equipSub == 1) {
            // 选项卡斜边
            for (int j = 0; j < 13; j++) {
                // Drawing 13 vertical lines, each one pixel further left and one pixel lower,
                // fills a triangle that slants the edge of the tab.
                graphics.setColor(3552822);
                graphics.drawLine(58 - j, j + 67, 58 - j, 79);
            }
            graphics.setColor(12105912);
            graphics.drawLine(58, 66, 44, 80);
            for (int j = 0; j < Player2.weaponSlots.items.size(); j++) {
                graphics.setColor(0);
                graphics.fillRect(45 + (j % 9) * 17, 83 + (j / 9) * 17, 14, 14);
                if (Player2.weaponSlots.getSlotData(j) != null) {
                    // Occupied slots show their tier frame. Field 1 of the slot is drawn as digits
                    // pinned to the cell's bottom-right corner: x is the cell's right edge and y
                    // is the bottom minus the digit height.
                    GameStage.iconSprites.drawFrame(graphics, 44 + (j % 9) * 17, 82 + (j / 9) * 17, Player2.weaponSlots.getEquipDef(j).tier, 0);
                    // 右下角数字
                    GraphicsUtil.drawDigits(graphics, GameStage.fontSprites, 60, 44 + (j % 9) * 17 + 16, (82 + (j / 9) * 17 + 16)
                            - GameStage.fontSprites.getRegionH(60), Player2.weaponSlots.readField(1, j), false);
                }
            }
            // 空槽底色
            for (int j = Player2.weaponSlots.items.size(); j < Player2.maxPower; j++) {
                graphics.setColor(0);
                graphics.fillRect(45 + (j % 9) * 17, 83 + (j / 9) * 17, 14, 14);
            }
            // 未开放的格子
            for (int i = Player2.maxPower; i < 30; i++) GameStage.dialogSprites.drawFrame(graphics, 45 + (i % 9) * 17, 83 + (i / 9) * 17, 19, 0);
            // 选中槽有装备时显示其信息
            int k;
            // Field 0 is -1 for an empty slot; otherwise it is a 1-based catalogue id, so
            // CommandDispatcher.sprites[k-1] is the entry. Purchases store counter2+1, which matches this.
            if ((k = Player2.weaponSlots.readField(0, counter2)) != -1) {
                // 裁剪区域防止文字溢出
                graphics.setClip(32, 156, 176, 100);
                int pad = 0;
                graphics.setColor(16766343);
                logBuffer.delete(0, logBuffer.length());
                logBuffer.append(CommandDispatcher.sprites[k - 1].title);
                String text = logBuffer.toString();
                int rowH = lineHeight + 2;
                int lines = drawWrappedText(graphics, text, 156, 42, 156 + pad + listScroll, lineHeight + 2, 20, 16766343, 16766343, true);
                // 出售价格
                graphics.setColor(14808063);
                graphics.drawString("出售价格：", 42, 156 + rowH * lines + listScroll, 20);
                GraphicsUtil.drawRightAlignedNumber(graphics, GameStage.fontSprites, 41, 42 + 5 * charWidth + countDigits(Player2.weaponSlots.getEquipDef(counter2).count) * GameStage.fontSprites.getRegionW(41), 156 + (lineHeight - GameStage.fontSprites
                        .getRegionH(41)) / 2 + rowH * lines + listScroll, Player2.weaponSlots.getEquipDef(counter2).count, false);
                // Counting the price row here makes the description start one row below it.
                ++lines;
                // This is how many rows fit in the 100-pixel clip; for example, lineHeight 14
                // gives 100/16 = 6.
                int maxRows = 100 / (lineHeight + 2);
                // 装备描述
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(CommandDispatcher.sprites[k - 1].description);
                // 描述超出可见行数时滚动显示
                if ((lines += drawWrappedText(graphics, textBuffer.toString(), 156, 42, 156 + rowH * lines + listScroll, lineHeight + 2, 20, 14808063, 14808063, true)) > maxRows) {
                    maxSlots--;
                    if (listScroll < (maxRows - lines) * (lineHeight + 2)) {
                        listScroll = (maxRows - lines) * (lineHeight + 2);
                        maxSlots = 10;
                    } else if (listScroll == (maxRows - lines) * (lineHeight + 2) && maxSlots <= 0) {
                        listScroll = 0;
                        maxSlots = 10;
                    }
                    if (GameCanvas.getInstance().paintCount % 3 == 0 && maxSlots <= 0) listScroll -= 3;
                }
                // Restores the full 240×320 clip so later drawing is not cut off.
                graphics.setClip(0, 0, 240, 320);
            }
            // These frames mark tab 1 as selected.
            GameStage.dialogSprites.drawFrame(graphics, 108, 66, 22, 0);
            GameStage.dialogSprites.drawFrame(graphics, 108 - GameStage.dialogSprites.getRegionW(23), 66, 23, 0);
            GameStage.fontSprites.drawFrame(graphics, 110, 67, 33, 0);
            GameStage.fontSprites.drawFrame(graphics, 110 + GameStage.fontSprites.getRegionW(33) + 1, 67, 34, 0);
            // 选择框
            drawSelector(graphics, 41 + (counter2 % 9) * 17, 79 + (counter2 / 9) * 17);
        } else if (equipSub == 2) {
            // 两个选项卡的斜边
            for (int row = 0; row < 2; row++) {
                for (int j = 0; j < 13; j++) {
                    graphics.setColor(3552822);
                    // Two slanted tab edges are drawn, at x 58 and 107 (58 + 49).
                    graphics.drawLine(58 + row * 49 - j, j + 67, 58 + row * 49 - j, 79);
                }
                graphics.setColor(12105912);
                graphics.drawLine(58 + row * 49, 66, 58 + row * 49 - 14, 80);
            }
            // 所有可购买的装备
            for (int j = 0; j < CommandDispatcher.sprites.length; j++) {
                graphics.setColor(0);
                graphics.fillRect(45 + (j % 9) * 17, 83 + (j / 9) * 17, 14, 14);
                GameStage.iconSprites.drawFrame(graphics, 44 + (j % 9) * 17, 82 + (j / 9) * 17, CommandDispatcher.sprites[j].tier, 0);
            }
            // 其余空格子
            for (int j = CommandDispatcher.sprites.length; j < 30; j++) GameStage.dialogSprites.drawFrame(graphics, 45 + (j % 9) * 17, 83 + (j / 9) * 17, 29, 0);
            GameStage.dialogSprites.drawFrame(graphics, 136, 66, 23, 0);
            GameStage.dialogSprites.drawFrame(graphics, 136 + GameStage.dialogSprites.getRegionW(23), 66, 22, 0);
            GameStage.fontSprites.drawFrame(graphics, 164, 67, 32, 0);
            // 选中项信息（裁剪防溢出）
            graphics.setClip(32, 161, 176, 92);
            int pad = 0, k;
            logBuffer.delete(0, logBuffer.length());
            logBuffer.append(CommandDispatcher.sprites[counter2].title);
            String text = logBuffer.toString();
            int rowH = lineHeight + 2;
            int lines = drawWrappedText(graphics, text, 156, 42, 161 + pad + listScroll, lineHeight + 2, 20, 16766343, 16766343, true);
            graphics.setColor(14808063);
            graphics.drawString("购买价格：", 42, 161 + rowH * lines + listScroll, 20);
            GraphicsUtil.drawRightAlignedNumber(graphics, GameStage.fontSprites, 41, 42 + 5 * charWidth + countDigits(CommandDispatcher.sprites[counter2].total) * GameStage.fontSprites.getRegionW(41), 161 + (lineHeight - GameStage.fontSprites
                    .getRegionH(41)) / 2 + rowH * lines + listScroll, CommandDispatcher.sprites[counter2].total, false);
            ++lines;
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(CommandDispatcher.sprites[counter2].description);
            // 描述超出可见行数时滚动显示
            if ((lines += drawWrappedText(graphics, textBuffer.toString(), 156, 42, 161 + rowH * lines + listScroll, lineHeight + 2, 20, 14808063, 14808063, true)) > (k = 100 / (lineHeight + 2))) {
                maxSlots--;
                if (listScroll < (k - lines) * (lineHeight + 2)) {
                    listScroll = (k - lines) * (lineHeight + 2);
                    maxSlots = 10;
                } else if (listScroll == (k - lines) * (lineHeight + 2) && maxSlots <= 0) {
                    listScroll = 0;
                    maxSlots = 10;
                }
                if (GameCanvas.getInstance().paintCount % 3 == 0 && maxSlots <= 0) listScroll -= 3;
            }
            graphics.setClip(0, 0, 240, 320);
            // 选择框
            drawSelector(graphics, 41 + (counter2 % 9) * 17, 79 + (counter2 / 9) * 17);
        }
        // 切换菜单
        if (equipMode == 7) {
            // The menu switch is applied from paint, and equipMode is reset to 0 so it fires only
            // once.
            openPage(CommandDispatcher.menuTable[3][0], screenState);
            equipMode = 0;
        }
        // 数量选择对话框
        else if (equipMode == 1 || equipMode == 3 || equipMode == 5) {
            // 对话框居中位置
            int textY = (lineHeight - GameStage.fontSprites.getRegionH(41)) / 2,
                    iconY = (lineHeight - GameStage.dialogSprites.getRegionH(24)) / 2,
                    boxY = 56 + (208 - 2 * (lineHeight + 5)) / 2,
                    boxX = 32 + (176 - 5 * (charWidth + 5)) / 2;
            // The box is centred on two rows of lineHeight+5 inside y 56..264, and on five
            // characters of charWidth+5 inside x 32..208. For example, lineHeight 14 gives boxY =
            // 56 + (208 − 38)/2 = 141.
            drawFrame(graphics, boxX - 10, boxY - 20, 5 * (charWidth + 5) + 15, 2 * (lineHeight + 5) + 25);
            graphics.setColor(14808063);
            // Anchor 17 is TOP|HCENTER, so the title is centred on x.
            if (equipMode == 5) graphics.drawString("购买", 120 - charWidth + 10, boxY - 15, 17);
            else graphics.drawString("出售", 120 - charWidth + 10, boxY - 15, 17);
            graphics.drawString("数量:", 120 - (charWidth << 1), boxY + 5, 17);
            // 数量及其两侧的图标
            GraphicsUtil.drawRightAlignedNumber(graphics, GameStage.fontSprites, 41, 120 + (charWidth << 1), boxY + 5 + textY, comboCount, false);
            // The left icon is shifted 6 pixels per digit so it clears the right-aligned quantity
            // whatever its length.
            GameStage.dialogSprites.drawFrame(graphics, 120 + (charWidth << 1) - countDigits(comboCount) * 6 - 13, boxY + 5 + iconY, -2147483624, 0);
            GameStage.dialogSprites.drawFrame(graphics, 120 + (charWidth << 1) + 8, boxY + 5 + iconY, 24, 0);
            // 金钱 = 单价×数量
            graphics.drawString("金钱:", 120 - (charWidth << 1), boxY + 5 + 1 * (lineHeight + 5), 17);
            // The total is the unit price times comboCount, taken from the same source
            // handleAction2 later charges or credits, so the shown and applied amounts match.
            if (equipSub == 0) GraphicsUtil.drawRightAlignedNumber(graphics, GameStage.fontSprites, 41, 130
                            + countDigits(Player2.inventory.getItemDef(counter2).getFrameValue()
                            * comboCount) * GameStage.fontSprites.getRegionW(41), boxY + 5 + textY + 1
                            * (lineHeight + 5), Player2.inventory.getItemDef(counter2)
                            .getFrameValue()
                            * comboCount, false);
            else if (equipSub == 1) GraphicsUtil.drawRightAlignedNumber(graphics, GameStage.fontSprites, 41, 130
                            + countDigits(Player2.weaponSlots.getEquipDef(counter2)
                            .count
                            * comboCount) * GameStage.fontSprites.getRegionW(41), boxY + 5 + textY + 1
                            * (lineHeight + 5), Player2.weaponSlots.getEquipDef(counter2).count
                            * comboCount, false);
            else if (equipSub == 2) GraphicsUtil.drawRightAlignedNumber(graphics, GameStage.fontSprites, 41, 130
                            + countDigits(CommandDispatcher.sprites[counter2].total
                            * comboCount) * GameStage.fontSprites.getRegionW(41), boxY + 5 + textY + 1
                            * (lineHeight + 5), CommandDispatcher.sprites[counter2].total
                            * comboCount, false);
        }
        // 二次确认对话框
        if (equipMode == 2) drawTextPanel(graphics, "确定出售？", 136, 135, 0, 11337659, true);
        else if (equipMode == 4) drawTextPanel(graphics, "确定出售？", 136, 135, 0, 11337659, true);
        else if (equipMode == 6) drawTextPanel(graphics, "确定购买？", 136, 135, 0, 11337659, true);
        drawMarquee(graphics);
        drawToast(graphics);
        GameStage.dialogSprites.drawFrame(graphics, 31, 55, 2, 0);
        // 底栏按钮
        if (equipMode == 2 || equipMode == 4 || equipMode == 6)
            drawBottomBanners(graphics, 0, 16);
        else drawBottomBanners(graphics, 0, 17);
    }

    /**
     * Reorders the arguments for drawWrappedText so width comes first. It uses rows of
     * lineHeight+3 and anchor 17, which centres text on x, and returns the number of lines drawn.
     */
    public static int drawText(Graphics graphics, String text, int x, int y, int w, int c1, int c2, int c3) {
        return drawWrappedText(graphics, text, w, x, y, lineHeight + 3, 17, c1, c2, true);
    }

    /** 选择框，颜色随帧数循环变化 */
    private void drawSelector(Graphics graphics, int x, int y) {
        // The colour cycles through three shades every three paints, giving the selector a pulsing
        // look.
        if (GameCanvas.getInstance().paintCount % 3 == 0) graphics.setColor(16731136);
        else if (GameCanvas.getInstance().paintCount % 3 == 1) graphics.setColor(16739632);
        else if (GameCanvas.getInstance().paintCount % 3 == 2) graphics.setColor(16751473);
        // Top and bottom bars plus two 7-pixel pieces per side leave a 2-pixel gap at mid-height
        // on each side (rows 10–11).
        graphics.fillRect(x, y, 22, 3);
        graphics.fillRect(x, y + 19, 22, 3);
        graphics.fillRect(x, y + 3, 3, 7);
        graphics.fillRect(x + 19, y + 3, 3, 7);
        graphics.fillRect(x, y + 12, 3, 7);
        graphics.fillRect(x + 19, y + 12, 3, 7);
    }

    // -------- 按键 --------

    /** 确定键：进入数量选择 → 二次确认 → 执行出售/购买 */
    private void handleAction2() {
        // From browsing, an empty cell or an item with looping set does nothing. Otherwise
        // comboCount starts at 1 and the matching quantity state opens; in tab 2 the quantity
        // dialog always opens.
        if (equipMode == 0) {
            LevelInfo2 item;
            if (equipSub == 0) {
                if (Player2.inventory.getSlotData(counter2) != null) {
                    if (!(item = Player2.inventory.getItemDef(counter2)).looping) {
                        comboCount = 1;
                        equipMode = 1;
                    }
                }
            } else if (equipSub == 1) {
                if (Player2.weaponSlots.getSlotData(counter2) != null) {
                    comboCount = 1;
                    equipMode = 3;
                }
            } else if (equipSub == 2) {
                comboCount = 1;
                equipMode = 5;
            }
        } else if (equipMode == 1) {
            // Quantity states 1, 3 and 5 each advance one step to their confirmation state: 2, 4
            // and 6.
            equipMode = 2;
        } else if (equipMode == 3) {
            equipMode = 4;
        } else if (equipMode == 5) {
            equipMode = 6;
        } else {
            LevelInfo2 item;
            LevelInfo equipA;
            LevelInfo equipB;
            LevelInfo equipC;
            if (equipMode == 2) {
                // The credit reads the item at counter2 before removeItem runs, so the price, type
                // and removal all refer to the same item.
                Player2.addScore((comboCount * Player2.inventory.getItemDef(counter2)
                        .getFrameValue()));
                // A positive type clears CommandDispatcher.slotStates[type−1], so type is 1-based here.
                if ((item = Player2.inventory.getItemDef(counter2)).type > 0)
                    CommandDispatcher.slotStates[(item = Player2.inventory.getItemDef(counter2)).type - 1] = 0;
                // Removal goes by item type and quantity, not by slot index.
                Player2.inventory.removeItem((item = Player2.inventory
                        .getItemDef(counter2)).type, comboCount);
                equipMode = 0;
                showToastMessage("出售成功", 0, 16777215);
            } else if (equipMode == 4) {
                equipMode = 0;
                Player2.addScore(comboCount
                        * (equipA = Player2.weaponSlots
                        .getEquipDef(counter2)).count);
                // Equipment is removed by slot index, unlike items, which are removed by type.
                Player2.weaponSlots.consumeAt(counter2, comboCount);
                showToastMessage("出售成功", 0, 16777215);
            } else if (equipMode == 6) {
                equipMode = 0;
                // The purchase is refused only when the cost exceeds the score; an exact amount is
                // allowed. For example, with score 100 and price 40, buying 3 (120) shows the
                // message and changes nothing, while buying 2 (80) leaves 20.
                if (Player2.getScore() < (comboCount * (equipB = CommandDispatcher.sprites[counter2]).total)) {
                    showToastMessage("金钱不足", 0, 16777215);
                } else {
                    // The stored id counter2+1 is 1-based, matching the k−1 lookup used when tab 1
                    // shows details.
                    if (Player2.weaponSlots.addItem(counter2 + 1, comboCount)) {
                        Player2.subtractScore(comboCount * (equipC = CommandDispatcher.sprites[counter2]).total);
                        showToastMessage("购买成功", 0, 16777215);
                    } else {
                        showToastMessage("包裹已满", 0, 16777215);
                    }
                }
            }
        }
    }

    /*
     * Paints a fixed 240 by 320 menu front end. There are two views: a plate with a seven-button grid,
     * and a map and mission picker whose content depends on the sub-state in mapMode.
     * drawCurrentScreen is the picker's entry point. It layers the tiled background, the bevelled
     * panel, the header, the state's content, and then the marquee, toast and bottom banners, so later
     * calls cover earlier ones. Sprites come from GameStage, and unlock, mission and record tables
     * come from CommandDispatcher. Those tables are always indexed through chapterIndex, itemIndex and
     * lineCounter. The pointer animation keeps its own counter in animStep, which advances once per
     * paint of the map view.
     */
    /**
     * All coordinates used here are absolute pixels, and the plate spans x 32 to 208, so layout
     * changes must move every hard-coded number together.
     */

    /**
     * Draws the plate at fixed coordinates, and only style 9 adds the map and the button grid;
     * drawPanelFrame passes 5 and gets the bare plate. The ten stepped lines shorten by one pixel
     * per row above and below the filled rectangle, rounding its top and bottom corners.
     */
    private void drawMenuFrame(Graphics graphics,
                               int x,
                               int y,
                               int width,
                               int height,
                               int style,
                               boolean showLogo) {
        graphics.setColor(12303030);
        graphics.fillRect(32, 60, 176, 200);
        graphics.drawLine(36, 56, 203, 56);
        graphics.drawLine(35, 57, 204, 57);
        graphics.drawLine(34, 58, 205, 58);
        graphics.drawLine(33, 59, 206, 59);
        graphics.drawLine(33, 60, 207, 60);
        graphics.drawLine(32, 259, 207, 259);
        graphics.drawLine(33, 260, 206, 260);
        graphics.drawLine(34, 261, 205, 261);
        graphics.drawLine(35, 262, 204, 262);
        graphics.drawLine(36, 263, 203, 263);
        if (style == 9) {
            GameStage.dialogSprites.drawFrame(graphics, 38, 62, 0, 0);

            // Only maps whose unlock entry is 1 get an icon; icon positions are measured from the
            // map image centred in the 176-pixel plate.
            for (int map = 0; map < 5; ++map) {
                if (CommandDispatcher.unlockedFlags[map] == 1) {
                    GameStage.coinSprites.drawFrame(graphics,
                            32 + (176 - GameStage.dialogSprites.getRegionW(0)) / 2 + this.iconOffsets[map][1],
                            62 + this.iconOffsets[map][2],
                            this.iconOffsets[map][0],
                            0);
                }
            }

            GameStage.dialogSprites.drawFrame(graphics, 31, 55, 2, 0);

            // Buttons 1 to 6 take their column from (button + 1) % 2 and their row from (button +
            // 1) / 2, so button 1 lands at (37, 171), 2 at (100, 171), 3 at (37, 200) and 6 at
            // (100, 229); button 0 is a wider box above them at (58, 142).
            for (int button = 0; button < 7; ++button) {
                if (button == 0) {
                    // Each button starts as a black box one pixel larger on every side, so a black
                    // border shows around the themed or gradient fill.
                    graphics.setColor(0);
                    graphics.fillRect(58, 142, 85, 28);
                    if (this.focusIndex == button) {
                        this.drawThemedFrame(graphics, 59, 143, 83, 26);
                    } else {
                        this.drawHeaderBar(graphics, 59, 143, 83, 26, 8878432, 7036747, 4931891, 3418652, 1774607, 1644051, 1181954);
                    }
                } else if (button < 7) {
                    graphics.setColor(0);
                    graphics.fillRect(37 + (button + 1) % 2 * 63, 142 + (button + 1) / 2 * 29, 61, 28);
                    if (this.focusIndex == button) {
                        this.drawThemedFrame(graphics,
                                38 + (button + 1) % 2 * 63,
                                143 + (button + 1) / 2 * 29,
                                59,
                                26);
                    } else {
                        this.drawHeaderBar(graphics,
                                38 + (button + 1) % 2 * 63,
                                143 + (button + 1) / 2 * 29,
                                59,
                                26,
                                8878432,
                                7036747,
                                4931891,
                                3418652,
                                1774607,
                                1644051,
                                1181954);
                    }
                }

                // All seven labels are repainted after every button, so after the final pass they
                // lie above every box; each label is centred in a 61 by 28 cell using the frame's
                // own size.
                GameStage.fontSprites.drawFrame(graphics,
                        70 + (61 - GameStage.fontSprites.getRegionW(1)) / 2,
                        142 + (28 - GameStage.fontSprites.getRegionH(1)) / 2,
                        1,
                        0);
                GameStage.fontSprites.drawFrame(graphics,
                        37 + (61 - GameStage.fontSprites.getRegionW(9)) / 2,
                        171 + (28 - GameStage.fontSprites.getRegionH(9)) / 2,
                        9,
                        0);
                GameStage.fontSprites.drawFrame(graphics,
                        98 + (61 - GameStage.fontSprites.getRegionW(4)) / 2,
                        171 + (28 - GameStage.fontSprites.getRegionH(4)) / 2,
                        4,
                        0);
                GameStage.fontSprites.drawFrame(graphics,
                        37 + (61 - GameStage.fontSprites.getRegionW(2)) / 2,
                        200 + (28 - GameStage.fontSprites.getRegionH(2)) / 2,
                        2,
                        0);
                GameStage.fontSprites.drawFrame(graphics,
                        98 + (61 - GameStage.fontSprites.getRegionW(5)) / 2,
                        200 + (28 - GameStage.fontSprites.getRegionH(5)) / 2,
                        5,
                        0);
                GameStage.fontSprites.drawFrame(graphics,
                        37 + (61 - GameStage.fontSprites.getRegionW(3)) / 2,
                        229 + (28 - GameStage.fontSprites.getRegionH(3)) / 2,
                        10,
                        0);
                GameStage.fontSprites.drawFrame(graphics,
                        98 + (61 - GameStage.fontSprites.getRegionW(6)) / 2,
                        229 + (28 - GameStage.fontSprites.getRegionH(6)) / 2,
                        6,
                        0);
            }

            if (showLogo) {
                // The MIDP anchor 0 is treated as top-left.
                graphics.drawImage(GameStage.spriteSheet, 150, 44, 0);
                // The arrow shows for the first N ticks of every 40, where N is the frame-0 width
                // of arrowSprites, and the same remainder picks the animation step; with N of 8 it
                // plays steps 0 to 7 and then hides for 32 ticks.
                if (GameCanvas.getInstance().paintCount % 40 < GameStage.bossAnimB.groupSizeAt(0)) {
                    GameStage.bossAnimB.drawGroup(graphics, 192, 77, 0,
                            GameCanvas.getInstance().paintCount % GameStage.bossAnimB.groupSizeAt(0), 0);
                }
            }
        }

    }

    /**
     * Builds the picker panel on the bare plate, optionally over the tiled background, and fills
     * the inner rectangle with fillColor.
     */
    private void drawPanelFrame(Graphics graphics, int fillColor, boolean withBackground) {
        if (withBackground) {
            this.drawBackground(graphics);
        }

        this.drawMenuFrame(graphics, 32, 56, 176, 208, 5, false);
        graphics.setColor(fillColor);
        graphics.fillRect(37, 61, 166, 198);
        // Three-pixel bevel, each line inset one pixel from the last: the darker colours run along
        // the top and left, the lighter ones along the bottom and right.
        graphics.setColor(2765363);
        graphics.drawLine(37, 61, 202, 61);
        graphics.drawLine(37, 61, 37, 258);
        graphics.setColor(3226686);
        graphics.drawLine(38, 62, 201, 62);
        graphics.drawLine(38, 62, 38, 257);
        graphics.setColor(3622473);
        graphics.drawLine(39, 63, 200, 63);
        graphics.drawLine(39, 63, 39, 256);
        graphics.setColor(6319729);
        graphics.drawLine(38, 258, 202, 258);
        graphics.drawLine(202, 62, 202, 258);
        graphics.setColor(5070176);
        graphics.drawLine(39, 257, 201, 257);
        graphics.drawLine(201, 63, 201, 257);
        graphics.setColor(4478040);
        graphics.drawLine(40, 256, 200, 256);
        graphics.drawLine(200, 64, 200, 256);
        // Frame 2 is drawn last so it lies over the bevel lines at the panel corner.
        GameStage.dialogSprites.drawFrame(graphics, 31, 55, 2, 0);
    }

    // A value of -1 hides the corresponding banner.
    public static void drawBottomBanners(Graphics graphics, int leftLabel, int rightLabel) {
        // Both banners rest on the screen bottom at 320 minus the frame-4 height, and their strips
        // change width row by row to give a stepped edge; the left banner always draws frame 15,
        // so leftLabel only switches it on.
        if (leftLabel != -1) {
            int top = 320 - GameStage.dialogSprites.getRegionH(4);
            graphics.setColor(7716315);
            graphics.fillRect(11, top + 1, 59, 5);
            graphics.setColor(2712695);
            graphics.fillRect(15, top + 6, 59, 3);
            graphics.setColor(1130827);
            graphics.fillRect(15, top + 9, 57, 3);
            graphics.setColor(1710618);
            graphics.fillRect(15, top + 12, 60, 3);
            graphics.setColor(0);
            graphics.fillRect(15, top + 15, 62, 2);
            graphics.fillRect(15, top + 17, 65, 3);
            GameStage.dialogSprites.drawFrame(graphics, 0, top, 3, 0);
            GameStage.dialogSprites.drawFrame(graphics, 54, top, 4, 0);
            GameStage.dialogSprites.drawFrame(graphics, 28, 320 - GameStage.dialogSprites.getRegionH(4) + 2, 15, 0);
        }

        if (rightLabel != -1) {
            int top = 320 - GameStage.dialogSprites.getRegionH(4);
            graphics.setColor(7716315);
            graphics.fillRect(174, top + 1, 57, 5);
            graphics.setColor(2712695);
            graphics.fillRect(170, top + 6, 54, 3);
            graphics.setColor(1130827);
            graphics.fillRect(165, top + 9, 54, 3);
            graphics.setColor(1710618);
            graphics.fillRect(162, top + 12, 54, 3);
            graphics.setColor(0);
            graphics.fillRect(159, top + 15, 54, 2);
            graphics.fillRect(157, top + 17, 54, 3);
            // The right banner reuses frames 3 and 4 with the top bit of the frame argument set,
            // the same flag the background sets on its mirrored tiles, and draws rightLabel as its
            // label frame.
            GameStage.dialogSprites.drawFrame(graphics, 179 + GameStage.dialogSprites.getRegionW(3), top, -2147483645, 0);
            GameStage.dialogSprites.drawFrame(graphics, 140 + GameStage.dialogSprites.getRegionW(4), top, -2147483644, 0);
            GameStage.dialogSprites.drawFrame(graphics, 188, 320 - GameStage.dialogSprites.getRegionH(4) + 2, rightLabel, 0);
        }

    }

    /**
     * Paints the header strip at fixed coordinates in the top right; titleIndex picks a
     * textSprites frame drawn at (145, 3), and a negative value leaves the bar without a title.
     */
    public static void drawHeaderBar(Graphics graphics,
                                     int x,
                                     int y,
                                     int width,
                                     int titleIndex) {
        graphics.setColor(7716315);
        graphics.fillRect(126, 3, 83, 5);
        graphics.setColor(2712695);
        graphics.fillRect(130, 8, 83, 3);
        graphics.setColor(1130827);
        graphics.fillRect(133, 11, 82, 3);
        graphics.setColor(1710618);
        graphics.fillRect(137, 14, 80, 3);
        GameStage.dialogSprites.drawFrame(graphics, 175 + GameStage.dialogSprites.getRegionW(3), 0 + GameStage.dialogSprites.getRegionH(3), -1073741821, 0);
        GameStage.dialogSprites.drawFrame(graphics, 110, 2, 4, 0);
        if (titleIndex >= 0) {
            GameStage.fontSprites.drawFrame(graphics, 145, 3, titleIndex, 0);
        }

    }

    /**
     * Clears the whole screen, then tiles it with frame 1 in four orientations.
     */
    private void drawBackground(Graphics graphics) {
        graphics.setColor(1314311);
        graphics.fillRect(0, 0, 240, 320);
        // Columns and rows advance by two frame sizes, hence the division by twice the frame width
        // and height; the loops below run to <= so a partial last step still reaches the far edge,
        // e.g. a 16-pixel frame gives 240 / 32 = 7 and columns 0 to 7.
        int columns = 240 / (GameStage.dialogSprites.getRegionW(1) << 1);
        int rows = 310 / (GameStage.dialogSprites.getRegionH(1) << 1);

        // Tile the background with the same frame in four mirrored orientations.
        for (int column = 0; column <= columns; ++column) {
            for (int row = 0; row <= rows; ++row) {
                GameStage.dialogSprites.drawFrame(graphics,
                        column * 2 * GameStage.dialogSprites.getRegionW(1),
                        row * 2 * GameStage.dialogSprites.getRegionH(1),
                        1,
                        0);
                GameStage.dialogSprites.drawFrame(graphics,
                        (column * 2 + 2) * GameStage.dialogSprites.getRegionW(1),
                        row * 2 * GameStage.dialogSprites.getRegionH(1),
                        -2147483647,
                        0);
                GameStage.dialogSprites.drawFrame(graphics,
                        column * 2 * GameStage.dialogSprites.getRegionW(1),
                        (row * 2 + 2) * GameStage.dialogSprites.getRegionH(1),
                        1073741825,
                        0);
                GameStage.dialogSprites.drawFrame(graphics,
                        (column * 2 + 2) * GameStage.dialogSprites.getRegionW(1),
                        (row * 2 + 2) * GameStage.dialogSprites.getRegionH(1),
                        -1073741823,
                        0);
            }
        }

    }

    /**
     * Paints back to front, so the marquee, toast and banners drawn at the end stay above every
     * state's content. Cases 0, 1 and 4 share one map-and-list view and differ only in what is
     * highlighted and whether a prompt is raised.
     */
    private void drawCurrentScreen(Graphics graphics) {
        this.drawPanelFrame(graphics, 3951953, true);
        drawHeaderBar(graphics, 110, 0, 80, 1);
        switch (this.mapMode) {
            case 0:
            case 1:
            case 4: {
                // The map image is centred in the 176-pixel panel that starts at x 32;
                // iconOffsets, the selection frame and the list top are all measured from it.
                GameStage.dialogSprites.drawFrame(graphics, 32 + (176 - GameStage.dialogSprites.getRegionW(0)) / 2, 62, 0, 0);

                for (int map = 0; map < 5; ++map) {
                    if (CommandDispatcher.unlockedFlags[map] == 1) {
                        GameStage.coinSprites.drawFrame(graphics,
                                32 + (176 - GameStage.dialogSprites.getRegionW(0)) / 2 + this.iconOffsets[map][1],
                                62 + this.iconOffsets[map][2],
                                this.iconOffsets[map][0],
                                0);
                    }
                }

                // The selection frame is drawn only for an unlocked map, 2 pixels outside the icon
                // and 3 pixels larger than the icon's frame.
                if (CommandDispatcher.unlockedFlags[this.chapterIndex] == 1) {
                    // The selection frame blinks while the map is being chosen.
                    if (this.mapMode == 0) {
                        // The six colours rise and then fall, so the frame pulses rather than
                        // jumping, and the cycle repeats every 6 ticks.
                        if (GameCanvas.getInstance().paintCount % 6 == 0) {
                            graphics.setColor(6845302);
                        } else if (GameCanvas.getInstance().paintCount % 6 == 1) {
                            graphics.setColor(9476251);
                        } else if (GameCanvas.getInstance().paintCount % 6 == 2) {
                            graphics.setColor(12303030);
                        } else if (GameCanvas.getInstance().paintCount % 6 == 3) {
                            graphics.setColor(16514042);
                        } else if (GameCanvas.getInstance().paintCount % 6 == 4) {
                            graphics.setColor(12303030);
                        } else if (GameCanvas.getInstance().paintCount % 6 == 5) {
                            graphics.setColor(9476251);
                        }
                    } else {
                        // Outside map choosing, the frame stays a steady white to mark the chosen
                        // map.
                        graphics.setColor(16777215);
                    }

                    graphics.drawRect(32 + (176 - GameStage.dialogSprites.getRegionW(0)) / 2 + this.iconOffsets[this.chapterIndex][1] - 2,
                            62 + this.iconOffsets[this.chapterIndex][2] - 2,
                            GameStage.coinSprites.getRegionW(this.iconOffsets[this.chapterIndex][0]) + 3,
                            GameStage.coinSprites.getRegionH(this.iconOffsets[this.chapterIndex][0]) + 3);
                }

                // Animated pointer line: a diagonal leg, then a horizontal leg, then the map name rising into view.
                graphics.setColor(16776960);
                // The counter advances before the checks, so the first paint after a reset already
                // draws one step.
                this.animStep++;
                // Diagonal leg: it grows 24 pixels per axis each step until animSpeed steps, then
                // holds at full length; for map 0 (69, 117, 1, -1) with animSpeed 1 it runs from
                // (69, 117) to (93, 93).
                if (this.animStep <= this.animSpeed) {
                    this.drawHighlightLines(graphics,
                            this.buttonLayout[this.chapterIndex][0],
                            this.buttonLayout[this.chapterIndex][1],
                            this.buttonLayout[this.chapterIndex][0]
                                    + this.buttonLayout[this.chapterIndex][2] * 24 * this.animStep,
                            this.buttonLayout[this.chapterIndex][1]
                                    + this.buttonLayout[this.chapterIndex][3] * 24 * this.animStep);
                } else {
                    this.drawHighlightLines(graphics,
                            this.buttonLayout[this.chapterIndex][0],
                            this.buttonLayout[this.chapterIndex][1],
                            this.buttonLayout[this.chapterIndex][0] + this.buttonLayout[this.chapterIndex][2]
                                    * 24 * this.animSpeed,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3]
                                    * 24 * this.animSpeed);
                }

                // Horizontal leg from the elbow: it grows 24 pixels per step along the x
                // direction, capped at animFrame steps; for map 0 it reaches x 93 + 24k after k
                // steps.
                if (this.animStep > this.animSpeed && this.animStep <= this.animSpeed + this.animFrame) {
                    this.drawHighlightLines(graphics,
                            this.buttonLayout[this.chapterIndex][0] + this.buttonLayout[this.chapterIndex][2] * 24 * this.animSpeed,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3] * 24 * this.animSpeed,
                            this.buttonLayout[this.chapterIndex][0] + this.buttonLayout[this.chapterIndex][2] * 24 * this.animSpeed
                                    + (this.animStep - this.animSpeed) * this.buttonLayout[this.chapterIndex][2] * 24,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3] * 24 * this.animSpeed);
                } else if (this.animStep > this.animSpeed + this.animFrame) {
                    this.drawHighlightLines(graphics,
                            this.buttonLayout[this.chapterIndex][0] + this.buttonLayout[this.chapterIndex][2] * 24 * this.animSpeed,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3] * 24 * this.animSpeed,
                            this.buttonLayout[this.chapterIndex][0] + this.buttonLayout[this.chapterIndex][2] * 24 * this.animSpeed
                                    + this.buttonLayout[this.chapterIndex][2] * 24 * this.animFrame,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3] * 24 * this.animSpeed);
                }

                // The name reveal starts after both legs. Each step raises the text 5 pixels and
                // opens the clip 5 pixels above the elbow, so only the part above the elbow line
                // shows. Anchor 17 is TOP|HCENTER, and the half-width shift along the x direction
                // puts the name on the leg's outward side.
                if (this.animStep > this.animSpeed + this.animFrame && this.animStep <= this.animSpeed + this.animFrame
                        + lineHeight / 5) {
                    graphics.setClip(0,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3] * 24
                                    * this.animSpeed - (this.animStep - this.animSpeed - this.animFrame) * 5,
                            240,
                            (this.animStep - this.animSpeed - this.animFrame) * 5);
                    GraphicsUtil.drawOutlinedText(graphics,
                            this.mapNames[this.chapterIndex],
                            this.buttonLayout[this.chapterIndex][0] + this.buttonLayout[this.chapterIndex][2] * 24 * this.animSpeed
                                    + this.buttonLayout[this.chapterIndex][2] * this.mapNames[this.chapterIndex].length() * charWidth / 2,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3] * 24 * this.animSpeed
                                    - (this.animStep - this.animSpeed - this.animFrame) * 5,
                            17,
                            3815994,
                            16768109);
                } else if (this.animStep > this.animSpeed + this.animFrame + lineHeight / 5) {
                    graphics.setClip(0,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3]
                                    * 24 * this.animSpeed - lineHeight,
                            240,
                            lineHeight);
                    GraphicsUtil.drawOutlinedText(graphics,
                            this.mapNames[this.chapterIndex],
                            this.buttonLayout[this.chapterIndex][0] + this.buttonLayout[this.chapterIndex][2] * 24 * this.animSpeed
                                    + this.buttonLayout[this.chapterIndex][2] * this.mapNames[this.chapterIndex].length() * charWidth / 2,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3] * 24 * this.animSpeed
                                    - lineHeight,
                            17,
                            3815994,
                            16768109);
                }

                // Restores a full-screen clip so the list and the later layers are not cut down to
                // the name's strip.
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                int listTop = 62 + GameStage.dialogSprites.getRegionH(0);
                this.drawBevelBar(graphics, 38, 201, listTop);
                // Rows fit in the 208-pixel plate height minus the map image and 21 pixels of
                // margin; a 100-pixel map gives (208 - 121) / 34 = 2 rows.
                this.columnCount = (208 - (6 + GameStage.dialogSprites.getRegionH(0) + 15)) / 34;
                if (this.columnCount > 6) {
                    this.columnCount = 6;
                }

                int visibleCount;
                if ((visibleCount = CommandDispatcher.gridLayout[this.chapterIndex].length) > this.columnCount) {
                    visibleCount = this.columnCount;
                }

                // Centres the full columnCount block, not just the filled rows, in the 198 minus
                // map height left below the map; with a 100-pixel map and 2 rows the offset is
                // (198 - 100 - 68) / 2 = 15.
                int rowTop = listTop + (198 - GameStage.dialogSprites.getRegionH(0) - this.columnCount * 34) / 2;
                graphics.setColor(0);
                // The black backing is one pixel wider on each side than the rows, and the rows
                // start 1 pixel down, so black shows along the top and sides.
                graphics.fillRect(42, rowTop, 148, visibleCount * 34 + 1);

                for (int row = 0; row < visibleCount; ++row) {
                    // lineCounter + row turns the window row into an absolute slot; the highlight
                    // appears only in state 1 and only on the itemIndex slot.
                    if (this.mapMode == 1 && this.lineCounter + row == this.itemIndex) {
                        this.drawThemedFrame(graphics,
                                43,
                                rowTop + 1 + row * 34,
                                146,
                                34);
                        GraphicsUtil.drawOutlinedText(graphics, CommandDispatcher.localizedTexts[CommandDispatcher.gridLayout[this.chapterIndex][this.lineCounter + row]][0], 65, rowTop + (34 - lineHeight) / 2 + row * 34, 20, 14438918, 16771282);
                    } else {
                        this.drawHeaderBar(graphics, 43, rowTop + 1 + row * 34, 146, 34, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
                        graphics.setColor(11337659);
                        graphics.drawString(CommandDispatcher.localizedTexts[CommandDispatcher.gridLayout[this.chapterIndex][this.lineCounter + row]][0], 65, rowTop + (34 - lineHeight) / 2 + row * 34, 20);
                    }

                    // Stars are stacked vertically, overlapping by 2 pixels, and centred in the
                    // 34-pixel row; 3 stars with a 12-pixel frame step by 10, make a stack of 30
                    // and start 2 pixels down. A zero count shows frame 28 instead.
                    if (CommandDispatcher.levelGrid[CommandDispatcher.gridLayout[this.chapterIndex][this.lineCounter + row]][1] != 0) {
                        for (int star = 0; star < CommandDispatcher.levelGrid[CommandDispatcher.gridLayout[this.chapterIndex][this.lineCounter + row]][1]; ++star) {
                            GameStage.dialogSprites.drawFrame(graphics,
                                    47,
                                    rowTop + row * 34 + (34 - CommandDispatcher.levelGrid[CommandDispatcher.gridLayout[this.chapterIndex][this.lineCounter + row]][1] * (GameStage.dialogSprites.getRegionH(27) - 2)) / 2 + star * (GameStage.dialogSprites.getRegionH(27) - 2),
                                    27,
                                    0);
                        }
                    } else {
                        GameStage.dialogSprites.drawFrame(graphics, 45, rowTop + (34 - GameStage.dialogSprites.getRegionH(28)) / 2 + row * 34, 28, 0);
                    }

                    // A positive CommandDispatcher.completionFlags entry adds frame 15 at the right end of
                    // the row.
                    if (CommandDispatcher.completionFlags[CommandDispatcher.gridLayout[this.chapterIndex][this.lineCounter + row]] > 0) {
                        GameStage.dialogSprites.drawFrame(graphics, 162, rowTop + (34 - GameStage.dialogSprites.getRegionH(15)) / 2 + row * 34, 15, 0);
                    }
                }

                this.listLength = CommandDispatcher.gridLayout[this.chapterIndex].length;
                if (this.listLength > this.columnCount) {
                    // Scroll bar
                    graphics.setColor(0);
                    graphics.drawLine(194, rowTop, 200, rowTop);
                    graphics.drawLine(194, rowTop + this.columnCount * 34, 200, rowTop + this.columnCount * 34);
                    graphics.drawLine(197, rowTop, 197, rowTop + this.columnCount * 34);
                    // The thumb follows itemIndex, not lineCounter, over the track length minus
                    // its own 10-pixel height; with 2 rows and 5 missions, itemIndex 2 gives 58 *
                    // 2 / 4 = 29, and multiplying before dividing keeps the integer result from
                    // dropping to 0.
                    graphics.fillRect(195, rowTop + (this.columnCount * 34 - 10) * this.itemIndex / (this.listLength - 1), 5, 10);
                }

                // Frame 2 is redrawn so it lies above the list at the panel corner.
                GameStage.dialogSprites.drawFrame(graphics, 31, 55, 2, 0);
                // State 4 is one-shot: after painting the view it raises the prompt for
                // menuTable[1][0] with screenState, then sets mapMode to previousMode, so the next
                // paint shows that state instead.
                if (this.mapMode == 4) {
                    this.openPage(CommandDispatcher.menuTable[1][0], this.screenState);
                    this.mapMode = this.previousMode;
                }
                break;
            }
            case 2:
                // Detail is looked up by mission id, taking itemIndex as an absolute slot in the
                // chosen map's list.
                this.drawItemDetail(graphics, CommandDispatcher.gridLayout[this.chapterIndex][this.itemIndex]);
                if (this.needsRedraw) {
                    // The box asks whether to accept the mission.
                    this.drawTextPanel(graphics, "是否接受任务？", 136, 135, 0, 11337659, true);
                }
                break;
            default:
                break;
        }

        this.drawMarquee(graphics);
        this.drawToast(graphics);
        // Shows the left banner and a right banner whose label is frame 17.
        drawBottomBanners(graphics, 0, 17);
    }

    /*
     * Draws and drives a menu screen's mission-detail panel, its ten-slot item grid and a three-step
     * page advance that ends by starting the chosen stage. Detail text is laid out from CommandDispatcher
     * tables one row at a time, each row at itemHeight + (lines so far + listScroll) * (lineHeight +
     * 2). The grid highlights the slot at recordCursor with a frame whose colours cycle with the canvas paint
     * count, and it auto-scrolls that slot's description. State such as listScroll, maxSlots and the
     * confirmation flags carries over between repaints, so each draw call continues where the previous
     * one stopped.
     */


	private void startScroll(String saveSlotName, int offsetX, int offsetY) {
		this.saveSlotName = saveSlotName;
		animStep = 0;
		// Width in pixels of the name divided by 24, e.g. 6 characters at charWidth 12 give 72 /
		// 24 = 3.
		animFrame = this.saveSlotName.length() * charWidth / 24;
	}

	private void drawHighlightLines(Graphics graphics, int x1, int y1, int x2, int y2) {
		// Draws three parallel lines at offsets -1, 0 and +1, the middle one in a different
		// colour, giving a 3-pixel band centred on the requested line.
		for (int scanI = 0; scanI < 3; scanI++) {
			if (scanI == 1) {
				graphics.setColor(16768109);

			} else {
				graphics.setColor(3815994);

			}
			graphics.drawLine(x1, y1 + scanI - 1, x2, y2 + scanI - 1);
		}
	}

	// 按帧计数循环切换边框配色
	private void drawThemedFrame(Graphics graphics, int x, int y, int width, int height) {
		// Over nine paints the frame steps through four palettes and back: counts 0-2 use the
		// first, 3-4 the second, 5 the third, 6 the fourth, then 7 repeats the third and 8 the
		// second.
		if (GameCanvas.getInstance().paintCount % 9 < 3) {
				drawHeaderBar( graphics, x, y, width, height, 
						16754054, 16744784, 16731136, 
						10495744, 6033408, 4920580, 
						1710618);
		} else if (GameCanvas.getInstance().paintCount % 9 < 5) {
				drawHeaderBar(graphics, x, y, width, height, 
						16764584, 16752996, 16736000, 
						13119744, 7541760, 6167045, 
						1710618);
		} else if (GameCanvas.getInstance().paintCount % 9 == 5) {
			drawHeaderBar(graphics, x, y, width, height, 
					16777179, 16765314, 16743424, 
					16728064, 9837056, 8004103, 
					1710618);
		} else if (GameCanvas.getInstance().paintCount % 9 == 6) {
				drawHeaderBar(graphics, x, y, width, height, 
						16777215, 16777146, 16757248,
						16735232, 14099712, 11481354, 
						1710618);
		} else if (GameCanvas.getInstance().paintCount % 9 == 7) {
			drawHeaderBar(graphics, x, y, width, height, 
					16777179, 16765314, 16743424, 
					16728064, 9837056, 8004103, 
					1710618);
		} else if (GameCanvas.getInstance().paintCount % 9 == 8) {
			drawHeaderBar(graphics, x, y, width, height, 
					16764584, 16752996, 16736000, 
					13119744, 7541760, 6167045, 
					1710618);
		}
			
		
	}

	/**
	 * Six stacked one-pixel lines from y to y+5; their ends step in and out (40, 39, 38, 38, 39,
	 * 40) so the bar has bevelled ends.
	 */
	private void drawBevelBar(Graphics graphics, int x, int width, int y) {
		graphics.setColor(4478040);
		graphics.drawLine(40, y, 199, y);
		graphics.setColor(5070176);
		graphics.drawLine(39, y + 1, 200, y + 1);
		graphics.setColor(6319729);
		graphics.drawLine(38, y + 2, 201, y + 2);
		graphics.setColor(3620159);
		graphics.drawLine(38, y + 3, 201, y + 3);
		graphics.setColor(3292479);
		graphics.drawLine(39, y + 4, 200, y + 4);
		graphics.setColor(3688009);
		graphics.drawLine(40, y + 5, 199, y + 5);
	}

	private void drawItemDetail(Graphics graphics, int itemType) {
		// Visible row count, e.g. lineHeight 14 gives 170 / 16 = 10 rows.
		this.columnCount = 170 / (lineHeight + 2);
		graphics.setColor(16760218);
		graphics.drawString(CommandDispatcher.localizedTexts[itemType][0], 120, 64, 17);
		// Confines the wrapped text to the panel so rows shifted by listScroll are cut at its
		// edges.
		graphics.setClip(32, 86, 176, 168);
		
		// For type 31 only the title is drawn.
		if (itemType == 31) 
			return ;

		// 任务说明
		// task description
		int textLines = 0;
		// drawWrappedText returns how many rows it used; adding it to textLines makes the next
		// item start below the wrapped text.
		int descHeight = drawWrappedText(graphics, CommandDispatcher.localizedTexts[itemType][1],
				146,
				itemWidth, this.itemHeight + (textLines + this.listScroll) * (lineHeight + 2), lineHeight + 2, 20, 14808063, 14808063, true);
		textLines += descHeight;
	

		// 胜利条件
		// victory condition
		graphics.setColor(16760218);
		graphics.drawString(this.taskInfoLabels[2], itemWidth,
				this.itemHeight + (textLines + this.listScroll) * (lineHeight + 2), 20);
		textLines++;

		

		// Column 3 is a 1-based index into levelNames; when the column 4 count is above 1 the
		// count and "个" are appended.
		if (CommandDispatcher.levelGrid[itemType][4] > 1) {
			int levelNameHeight = drawWrappedText(graphics, CommandDispatcher.levelNames[CommandDispatcher.levelGrid[itemType][3] - 1]+CommandDispatcher.levelGrid[itemType][4]+"个", 
					146,
					itemWidth, this.itemHeight + (textLines + listScroll) * (lineHeight + 2), 20, 20,
					14808063, 14808063,
					true);
			textLines += levelNameHeight;
		} else {


			int levelNameHeight = drawWrappedText(graphics, CommandDispatcher.levelNames[CommandDispatcher.levelGrid[itemType][3] - 1], 
					146,
					itemWidth, this.itemHeight + (textLines + listScroll) * (lineHeight + 2), 20, 20, 14808063,
					14808063,
					true);
			
			textLines += levelNameHeight;

		}

		// 奖励
		// reward
		graphics.setColor(16760218);
		graphics.drawString(this.rewardLabels[0], this.itemWidth,
				itemHeight + (textLines + listScroll) * (lineHeight + 2), 20);
		textLines++;
		
		graphics.setColor(14808063);
		graphics.drawString(this.rewardLabels[1], this.itemWidth,
				itemHeight + (textLines + listScroll) * (lineHeight + 2), 20);
		
		// Draws the money reward from column 5 next to its label, vertically centred on the text
		// row.
		GraphicsUtil.drawRightAlignedNumber(graphics, GameStage.fontSprites, 41, this.itemWidth + charWidth * 3 + 20
				+ countDigits(CommandDispatcher.levelGrid[itemType][5]) * GameStage.fontSprites.getRegionW(41),
				this.itemHeight + (textLines + listScroll) * (lineHeight + 2)
						+ (lineHeight - GameStage.fontSprites.getRegionH(41)) / 2,
				CommandDispatcher.levelGrid[itemType][5], false);
		
		textLines++;
		// Column 6 is a 1-based index into CommandDispatcher.sprites; 0 means no item reward.
		if (CommandDispatcher.levelGrid[itemType][6] > 0) {
			LevelInfo levelInfo = CommandDispatcher.sprites[CommandDispatcher.levelGrid[itemType][6] - 1];
			int gridHeight = drawWrappedText(graphics, levelInfo.title, 146,
					itemWidth, itemHeight + (textLines + listScroll) * (lineHeight + 2), 20, 20,
					14808063, 14808063,
					true);
			textLines += gridHeight;
		}
		// A second item from column 9 is listed only when it differs from the column 6 item, so
		// the same reward is not shown twice.
		if (CommandDispatcher.levelGrid[itemType][9] > 0 && CommandDispatcher.levelGrid[itemType][6] != CommandDispatcher.levelGrid[itemType][9]) {
			LevelInfo levelInfo = CommandDispatcher.sprites[CommandDispatcher.levelGrid[itemType][9] - 1];
			int gridHeight = drawWrappedText(graphics, levelInfo.title, 146,
					itemWidth, itemHeight + (textLines + listScroll) * (lineHeight + 2), 20, 20,
					14808063, 14808063,
					true);
			textLines += gridHeight;
		}


		// 第一个辅助条件
		// first auxiliary condition
		if (CommandDispatcher.levelGrid[itemType][12] > 0) {
			// Column 12 names the first auxiliary target; the whole section is skipped when it is
			// 0.
			graphics.setColor(16760218);
			graphics.drawString(this.taskInfoLabels[3], itemWidth,
					itemHeight + (textLines + listScroll) * (lineHeight + 2), 20);
			textLines++;

		
			// Column 13 decides the wording: above 1 appends the count, negative prefixes "消灭全部"
			// to the name with its first two characters removed, and 0 or 1 shows the bare name.
			if (CommandDispatcher.levelGrid[itemType][13] > 1) {
				int gridHeight = drawWrappedText(graphics, CommandDispatcher.levelNames[CommandDispatcher.levelGrid[itemType][12] - 1]+CommandDispatcher.levelGrid[itemType][13]+"个",
						146,
						itemWidth, itemHeight + (textLines + listScroll) * (lineHeight + 2),
						20, 20, 14808063,
						14808063, true);
				textLines += gridHeight;
			} else if (CommandDispatcher.levelGrid[itemType][13] < 0) {
				String itemName = CommandDispatcher.levelNames[CommandDispatcher.levelGrid[itemType][12] - 1].substring(2,
						CommandDispatcher.levelNames[CommandDispatcher.levelGrid[itemType][12] - 1].length());
				int gridHeight = drawWrappedText(graphics, "消灭全部" + itemName, 146,
						itemWidth, itemHeight + (textLines + listScroll) * (lineHeight + 2), 20, 20,
						14808063, 14808063,
						true);
				textLines += gridHeight;
			} else {
				int gridHeight = drawWrappedText(graphics, CommandDispatcher.levelNames[CommandDispatcher.levelGrid[itemType][12] - 1], 146,
						itemWidth, itemHeight + (textLines + listScroll) * (lineHeight + 2), 20, 20,
						14808063, 14808063,
						true);
				textLines += gridHeight;
			}

			graphics.setColor(16760218);
			graphics.drawString(this.rewardLabels[0], itemWidth,
					itemHeight + (textLines + listScroll) * (lineHeight + 2), 20);
			textLines++;
			
			// Column 14 is the 1-based item reward for the first auxiliary condition.
			if (CommandDispatcher.levelGrid[itemType][14] > 0) {
				LevelInfo levelInfo = CommandDispatcher.sprites[CommandDispatcher.levelGrid[itemType][14] - 1];
				int gridHeight = drawWrappedText(graphics, levelInfo.title, 146,
						itemWidth, itemHeight + (textLines + listScroll) * (lineHeight + 2), 20, 20,
						14808063, 14808063,
						true);
				textLines += gridHeight;
			}
			
			
			// The second auxiliary condition (column 17) is nested, so it appears only when the
			// first one exists.
			if (CommandDispatcher.levelGrid[itemType][17] > 0) {
				graphics.setColor(16760218);
				graphics.drawString(this.taskInfoLabels[4], itemWidth,
						itemHeight + (textLines + this.listScroll) * (lineHeight + 2), 20);
				textLines++;

				// 第二个辅助条件
				// second auxiliary condition
				if (CommandDispatcher.levelGrid[itemType][18] > 0) {
					// Unlike the first condition, here any positive count in column 18, including
					// 1, is appended.
					int gridHeight = drawWrappedText(graphics, CommandDispatcher.levelNames[CommandDispatcher.levelGrid[itemType][17] - 1]+CommandDispatcher.levelGrid[itemType][18]+"个",
							146,
							itemWidth, itemHeight + (textLines + listScroll) * (lineHeight + 2),
							20, 20, 14808063,
							14808063, true);
					textLines += gridHeight;
				} else if (CommandDispatcher.levelGrid[itemType][18] < 0) {
					String itemName = CommandDispatcher.levelNames[CommandDispatcher.levelGrid[itemType][17] - 1].substring(2,
							CommandDispatcher.levelNames[CommandDispatcher.levelGrid[itemType][17] - 1].length());
					int gridHeight = drawWrappedText(graphics, "消灭全部" + itemName, 146,
							itemWidth, itemHeight + (textLines + listScroll) * (lineHeight + 2), 20, 20,
							14808063, 14808063,
							true);
					textLines += gridHeight;
				} else {
					int gridHeight = drawWrappedText(graphics, CommandDispatcher.levelNames[CommandDispatcher.levelGrid[itemType][17] - 1], 146,
							itemWidth, itemHeight + (textLines + listScroll) * (lineHeight + 2), 20, 20,
							14808063, 14808063,
							true);
					textLines += gridHeight;
				}
				graphics.setColor(16760218);
				graphics.drawString(this.rewardLabels[0], itemWidth,
						itemHeight + (textLines + listScroll) * (lineHeight + 2), 20);
				textLines++;
			

				// Column 19 is the 1-based item reward for the second auxiliary condition.
				if (CommandDispatcher.levelGrid[itemType][19] > 0) {
					LevelInfo levelInfo = CommandDispatcher.sprites[CommandDispatcher.levelGrid[itemType][19] - 1];
					int gridHeight = drawWrappedText(graphics, levelInfo.title, 146,
							itemWidth, itemHeight + (textLines + listScroll) * (lineHeight + 2), 20, 20,
							14808063, 14808063,
							true);
					textLines += gridHeight;
				}
			
			}
		

		}
		this.listLength = textLines;
		// Restores the full 240x320 clip before drawing the scroll bar outside the text area.
		graphics.setClip(0, 0, 240, 320);
		// 内容超出可见行数时绘制滚动条
		if (this.listLength > this.columnCount) {
			graphics.setColor(1777183);
			graphics.drawLine(194, itemHeight + 18, 200, itemHeight + 18);
			graphics.drawLine(194, itemHeight + 158, 200, itemHeight + 158);
			graphics.drawLine(197, itemHeight + 19, 197, itemHeight + 158);
			// The thumb sits at the track top when listScroll is 0 and moves down as it goes
			// negative; at listScroll = -(listLength - columnCount) it is 130 pixels lower, e.g.
			// 14 rows with 10 visible and listScroll -2 moves it 65 pixels. The divisor is
			// positive because this branch requires listLength > columnCount.
			graphics.fillRect(195, itemHeight + 18 - 130 * this.listScroll / (this.listLength - this.columnCount), 5,
					10);
		}
	}

	private void resetCursor() {
		this.itemIndex = 0;
		this.lineCounter = 0;
		this.counter = 0;
	}

	private void advanceStage() {
		if (this.mapMode == 0) {
			this.mapMode = 1;
			// Seeds animStep for page 1 from animFrame, the value startScroll derived from the
			// name length.
			this.animStep = this.animSpeed + this.animFrame + this.lineHeight / 3;
			this.listScroll = 0;
		} else if (this.mapMode == 1) {
			this.mapMode = 2;
			this.listScroll = 0;
		} else if (this.mapMode == 2) {
			if (this.confirmed == false) { // 先要求确认一次
											// ask for confirmation first
				this.needsRedraw = true;
				this.confirmed = true;
				this.confirmOk = false;
				return;
			}
			// The chosen stage id is gridLayout[chapterIndex][itemIndex]; it is passed to
			// GameStage and also used to look up currentStage.
			GameStage.selectStage(CommandDispatcher.gridLayout[this.chapterIndex][this.itemIndex]);
			currentStage = CommandDispatcher.levelGrid[CommandDispatcher.gridLayout[this.chapterIndex][this.itemIndex]][2];
			enterGame();
			// Clearing confirmed means the next advance from page 2 asks for confirmation again;
			// mapMode stays at 2.
			this.confirmed = false;
			this.needsRedraw = false;
		}
	}

	private void drawItemGrid(Graphics graphics) {
		drawPanelFrame(graphics, 3951953, true);
		drawHeaderBar(graphics, 110, 0, 80, 5);

		drawBottomBanners(graphics, -1, 17);
		for (int itemRow = 0; itemRow < 10; itemRow++) {
			graphics.setColor(0);
			// Slots are laid out five per row, 32 pixels apart horizontally and 49 vertically,
			// e.g. slot 7 sits at x 42 + 2*32 = 106, y 68 + 49 = 117.
			graphics.fillRect(42 + (itemRow % 5 << 5), 68 + itemRow / 5 * 49, 27, 43);
			if (itemRow == this.recordCursor) {
				// Rows that fit in the 60-pixel description clip set below, e.g. lineHeight 14
				// gives 3.
				int lineCount = 60 / (lineHeight + 2);
				int textLines = 0;
				drawThemedFrame(graphics, 43 + (itemRow % 5 << 5), 69 + itemRow / 5 * 49, 25, 41);
			
				graphics.setColor(16766343);
				graphics.drawString(CommandDispatcher.dialogTable[itemRow][0], 43, 171, 0);
				
				// Slots 5, 6 and 7 also show the player's current gold next to the slot name.
				if (itemRow == 5 || itemRow == 6 || itemRow == 7) {
					graphics.drawString("当前", 57 + charWidth * 3, 171, 20);

					GraphicsUtil.drawRightAlignedNumber(graphics, GameStage.fontSprites, 41, 57 + charWidth * 6 + 10
							+ GameStage.fontSprites.getRegionW(41) * countDigits(Player2.gold),
							171 + (lineHeight - GameStage.fontSprites.getRegionH(41)) / 2, Player2.gold, false);
				}

				graphics.setClip(43, 171 + lineHeight, 154, 60);

				graphics.setColor(14808063);
				// Unlocked slots show the text in column 2 of dialogTable, locked slots the text
				// in column 1.
				if (Player2.unlockFlags[itemRow] != 0)
					textLines += drawWrappedText(graphics, CommandDispatcher.dialogTable[itemRow][2], 146, 43, 171 + lineHeight + this.listScroll,
							lineHeight + 2, 20, 14808063, 14808063, true);
				else
					textLines += drawWrappedText(graphics, CommandDispatcher.dialogTable[itemRow][1], 146, 43, 171 + lineHeight + this.listScroll,
							lineHeight + 2, 20, 14808063, 14808063, true);

			

				// 文字超出显示区域时自动滚动，到底后停留一会再回到开头
				if (textLines > lineCount) {
					// maxSlots counts down every paint, and the text moves up 3 pixels only on
					// every third paint once maxSlots has reached 0. With lineHeight 14 and 5
					// rows, the lower limit is (3 - 5) * 16 = -32. Overshooting that limit clamps
					// listScroll to it and restarts the 10-paint pause; after that pause the
					// text jumps back to offset 0 and pauses again.
					this.maxSlots--;
					if (this.listScroll < (lineCount - textLines) * (lineHeight + 2)) {
						this.listScroll = (lineCount - textLines) * (lineHeight + 2);
						this.maxSlots = 10;
					} else if (this.listScroll == (lineCount - textLines) * (lineHeight + 2)) {
						if (this.maxSlots <= 0) {
							this.listScroll = 0;
							this.maxSlots = 10;
						}
					}
					if (GameCanvas.getInstance().paintCount % 3 == 0)
						if (this.maxSlots <= 0) {
							this.listScroll -= 3;
						}
				}
				graphics.setClip(0, 0, 240, 320);
			} else {


				drawHeaderBar(graphics, 43 + (itemRow % 5 << 5), 69 + itemRow / 5 * 49, 25, 41,
			
						9886449, 7716571, 5215150,
						2712695, 1130827, 2308159,
						1710618);

			}

		
			// Unlocked slots draw the badge frame numbered by slot index, centred in the 25-pixel
			// cell; locked slots draw icon frame 81, centred both ways.
			if (Player2.unlockFlags[itemRow] != 0) {
				GameStage.badgeSprites.drawFrame(graphics, 43 + (25 - GameStage.badgeSprites.getRegionW(itemRow)) / 2 + (itemRow % 5 << 5),
						69 + itemRow / 5 * 49, itemRow, 0);
			} else {
				GameStage.fontSprites.drawFrame(graphics,
						43 + (25 - GameStage.fontSprites.getRegionW(81)) / 2 + (itemRow % 5 << 5),
						69 + (41 - GameStage.fontSprites.getRegionH(81)) / 2 + itemRow / 5 * 49, 81, 0);
			}
				
		}

		

		if (this.recordMode == 1) {
			this.openPage(CommandDispatcher.menuTable[5][0], screenState);
			this.recordMode = 0;
		
		}
		// Divider drawn at y 164, just above the description text that starts at y 171.
		drawBevelBar(graphics, 38, 201, 164);
		drawMarquee(graphics);
	}

    /*
     * Draws one of two player management screens, choosing by fadeTimer, which acts as a mode number.
     * Modes 0 to 6 and 10 show the inventory: a 30-cell item grid, three skill slots, stats, item
     * bonuses and an animated avatar preview. Modes 7 to 9 show the upgrade page: three equipment
     * slots and ammo, energy and bomb bars. drawPanel reads shared Player2 state and GameStage sprite
     * sheets, and it also changes state: mode 10 resets itself and starts a menu action, and mode 9
     * charges the player and applies an upgrade after its progress bar fills. Both pages end with the
     * same overlay, status bar and bottom banners.
     */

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
            for (int slot = 0; slot < Player2.inventory.items.size(); slot++) {
                g.setColor(0);
                g.fillRect(45 + (slot % 9 * 17), 67 + (slot / 9 * 17), 14, 14);
                if (Player2.inventory.getSlotData(slot) != null) {
                    if (Player2.inventory.getItemDef(slot).isLegacyFormat()) {
                        LevelInfo2 itemConfig = Player2.inventory.getItemDef(slot);
                        GameStage.barSprites.drawFrame(g, 44 + (slot % 9 * 17), 66 + (slot / 9 * 17), itemConfig.count, 0);
                    } else {
                        LevelInfo2 itemConfig2 = Player2.inventory.getItemDef(slot);
                        GameStage.timerSprites.drawFrame(g, 44 + (slot % 9 * 17), 66 + (slot / 9 * 17), itemConfig2.count, 0);
                    }
                    LevelInfo2 itemConfig3 = Player2.inventory.getItemDef(slot);
                    if (itemConfig3.looping) {
                        GameStage.uiSprites.drawFrame(g, 54 + (slot % 9 * 17), 75 + (slot / 9 * 17), 46, 0);
                    }
                }
            }
            // Cells past the item count are only cleared, so stale icons from earlier frames never
            // show.
            for (int slot = Player2.inventory.items.size(); slot < 30; slot++) {
                g.setColor(0);
                g.fillRect(45 + (slot % 9 * 17), 67 + (slot / 9 * 17), 14, 14);
            }
            int clipBoxY = 0;
            // The cursor sits 3 px up and left of the cell outline, using the same 9-column
            // mapping as the grid.
            drawSelector(g, 41 + (this.attackPower % 9 * 17), 63 + (this.attackPower / 9 * 17));
            GameStage.fontSprites.drawFrame(g, 113, 120, 26, 0);
            // The x passed to drawRightAlignedNumber grows by one digit width per digit. If that x
            // is the number's right edge, the number starts at the same place for any score, 20 px
            // past the label.
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 113 + GameStage.fontSprites.getRegionW(26) + 20 + (countDigits(Player2.getScore()) * GameStage.fontSprites.getRegionW(41)), 120 + ((GameStage.fontSprites.getRegionH(26) - GameStage.fontSprites.getRegionH(41)) / 2), Player2.getScore(), false);
            // The selector is hidden while the action menu (mode 1) or the item detail (mode 2) is
            // open.
            if (this.fadeTimer != 1 && this.fadeTimer != 2) {
                drawSelector(g, 208, 160, 3);
            }
            int barX = 0;
            drawBevelBar(g, 38, 201, 137);
            int barY = 0;
            GameStage.fontSprites.drawFrame(g, 41, 150, 15, 0);
            GameStage.fontSprites.drawFrame(g, 41 + GameStage.fontSprites.getRegionW(15), 150, 16, 0);
            g.setColor(0);
            // Three empty skill boxes at x 41, 94 and 147, each shifted right by the label width
            // plus 15 so they sit after their labels.
            g.fillRect(41 + GameStage.fontSprites.getRegionW(15) + 15, 147, 16, 16);
            g.fillRect(94 + GameStage.fontSprites.getRegionW(15) + 15, 147, 16, 16);
            g.fillRect(147 + GameStage.fontSprites.getRegionW(15) + 15, 147, 16, 16);
            g.setColor(6319729);
            g.drawRect(41 + GameStage.fontSprites.getRegionW(15) + 15, 147, 15, 15);
            g.drawRect(94 + GameStage.fontSprites.getRegionW(15) + 15, 147, 15, 15);
            g.drawRect(147 + GameStage.fontSprites.getRegionW(15) + 15, 147, 15, 15);
            // Each skill slot's icon uses timerSprites, picked by the item's count, and is drawn
            // at the top-left of its box.
            if (Player2.skillSlots.getSlotData(0) != null) {
                LevelInfo2 itemConfig4 = Player2.skillSlots.getItemDef(0);
                GameStage.timerSprites.drawFrame(g, 41 + GameStage.fontSprites.getRegionW(15) + 15, 147, itemConfig4.count, 0);
            }
            GameStage.fontSprites.drawFrame(g, 94, 150, 15, 0);
            GameStage.fontSprites.drawFrame(g, 94 + GameStage.fontSprites.getRegionW(15), 150, 17, 0);
            if (Player2.skillSlots.getSlotData(1) != null) {
                LevelInfo2 itemConfig5 = Player2.skillSlots.getItemDef(1);
                GameStage.timerSprites.drawFrame(g, 94 + GameStage.fontSprites.getRegionW(15) + 15, 147, itemConfig5.count, 0);
            }
            GameStage.fontSprites.drawFrame(g, 147, 150, 15, 0);
            GameStage.fontSprites.drawFrame(g, 147 + GameStage.fontSprites.getRegionW(15), 150, 18, 0);
            if (Player2.skillSlots.getSlotData(2) != null) {
                LevelInfo2 itemConfig6 = Player2.skillSlots.getItemDef(2);
                GameStage.timerSprites.drawFrame(g, 147 + GameStage.fontSprites.getRegionW(15) + 15, 147, itemConfig6.count, 0);
            }
            GameStage.fontSprites.drawFrame(g, 41, 170, 82, 0);
            // Each stat value's x is the column base plus half of 5 px per digit, using integer
            // division. For a power of 123: 66 + 15 / 2 = 73.
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 66 + ((countDigits(Player2.getPower()) * 5) / 2), 172, Player2.getPower(), false);
            GameStage.fontSprites.drawFrame(g, 73, 170, 83, 0);
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 98 + ((countDigits(Player2.getTotalDamage()) * 5) / 2), 172, Player2.getTotalDamage(), false);
            GameStage.fontSprites.drawFrame(g, 105, 170, 84, 0);
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 130 + ((countDigits(Player2.getHitRange()) * 5) / 2), 172, Player2.getHitRange(), false);
            GameStage.fontSprites.drawFrame(g, 137, 170, 85, 0);
            // Rapidity is shown inverted as 11 minus the stored value, so 1 shows as 10 and 10
            // shows as 1.
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 162 + ((countDigits(11 - Player2.getRapidity()) * 5) / 2), 172, 11 - Player2.getRapidity(), false);
            GameStage.fontSprites.drawFrame(g, 165, 170, 86, 0);
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 190 + ((countDigits(Player2.getCritChance()) * 5) / 2), 172, Player2.getCritChance(), false);
            GameStage.fontSprites.drawFrame(g, 41, 190, 20, 0);
            GameStage.fontSprites.drawFrame(g, 41 + GameStage.fontSprites.getRegionW(20), 190, 21, 0);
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
                GameStage.fontSprites.drawFrame(g, 41 + (bonus * 40), 210, fontId, 0);
                if (Player2.hasItemBonus(bonus + 1)) {
                    GameStage.fontSprites.drawFrame(g, 41 + (bonus * 40) + GameStage.fontSprites.getRegionW(fontId) + 2, 213, 52, 0);
                    GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 41 + (bonus * 40) + GameStage.fontSprites.getRegionW(fontId) + GameStage.fontSprites.getRegionW(52) + (GameStage.fontSprites.getRegionW(41) * countDigits(Player2.getItemBonus(bonus + 1))) + 4, 212, Player2.getItemBonus(bonus + 1), false);
                } else {
                    GameStage.fontSprites.drawFrame(g, 41 + (bonus * 40) + GameStage.fontSprites.getRegionW(fontId) + 3, 215, 53, 0);
                    GameStage.fontSprites.drawFrame(g, 41 + (bonus * 40) + GameStage.fontSprites.getRegionW(fontId) + 15, 215, 53, 0);
                }
            }
            GameStage.fontSprites.drawFrame(g, 41, 233, 19, 0);
            // When no upgrade is selected (hitIndex < 0), two frame-53 placeholders replace the
            // name text.
            if (this.hitIndex >= 0) {
                g.setColor(16777215);
                g.drawString(upgradeNames[this.hitIndex], 41 + GameStage.fontSprites.getRegionW(19) + 5, 229, 0);
            } else {
                GameStage.fontSprites.drawFrame(g, 41 + GameStage.fontSprites.getRegionW(19) + 8, 238, 53, 0);
                GameStage.fontSprites.drawFrame(g, 41 + GameStage.fontSprites.getRegionW(19) + 20, 238, 53, 0);
            }
            // Mode 10 is set back to 0 before openPage runs, so the action fires only once,
            // using menu table entry [2][0] and the current screenState.
            if (this.fadeTimer == 10) {
                this.fadeTimer = 0;
                openPage(CommandDispatcher.menuTable[2][0], this.screenState);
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
                GameStage.dialogSprites.drawFrame(g, 31, 55, 2, 0);
                if (Player2.inventory.getItemDef(attackPower).isLegacyFormat()) {
                    drawDetailPanel(g, Player2.inventory.getItemDef(attackPower), null);
                } else if (Player2.inventory.getItemDef(attackPower).isGroupOne()) {
                    drawDetailPanel(g, Player2.inventory.getItemDef(attackPower), Player2.skillSlots.getItemDef(0));
                } else if (Player2.inventory.getItemDef(attackPower).isGroupTwo()) {
                    drawDetailPanel(g, Player2.inventory.getItemDef(attackPower), Player2.skillSlots.getItemDef(1));
                } else if (Player2.inventory.getItemDef(attackPower).isGroupThree()) {
                    drawDetailPanel(g, Player2.inventory.getItemDef(attackPower), Player2.skillSlots.getItemDef(2));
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
                        GameStage.barSprites.drawFrame(g, 112, 131 + (slot * 30), itemConfig7.count, 0);
                    }
                }
                GameStage.dialogSprites.drawFrame(g, 120 - charWidth - 10, 135 + (actionType * 30), 24, 0);
            } else if (this.fadeTimer == 5) {
                // Mode 5: the yes/no text for equipping the item.
                drawTextPanel(g, "确定装备？", 136, 135, 0, 11337659, true);
            }
            this.activeTool = new RgbCanvas(100, 100);
            // The base pose's frame cycles with paintCount, modulo that pose's frame count, so the
            // avatar animates on its own.
            GameStage.avatarLibrary.primarySprites[0].paintParts(this.activeTool, 50, 100, 0, GameCanvas.getInstance().paintCount % GameStage.avatarLibrary.primarySprites[0].getPoseFrame(0), 0, 100, 100);
            // The buyCount sprite is layered on top, 30 px higher, in pose 4 with its own frame
            // cycle.
            GameStage.avatarLibrary.sprites[this.buyCount].paintParts(this.activeTool, 50, 70, 4, GameCanvas.getInstance().paintCount % GameStage.avatarLibrary.sprites[this.buyCount].getPoseFrame(4), 0, 100, 100);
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
            GameStage.fontSprites.drawFrame(g, 87, 63, 26, 0);
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 87 + GameStage.fontSprites.getRegionW(26) + 20 + (countDigits(Player2.getScore()) * GameStage.fontSprites.getRegionW(41)), 64, Player2.getScore(), false);
            drawHeaderBar(g, 39, 84, 82, 72, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
            drawHeaderBar(g, 121, 84, 81, 69, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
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
            drawHeaderBar(g, 74 + 8, 116, 85, 58, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
            drawHeaderBar(g, 74, 116, 8, 40, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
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
                        GameStage.portraitSprites.drawFrame(g, 51, 93, itemConfig8.delay, 0);
                    } else if (slot == 1) {
                        LevelInfo2 itemConfig9 = Player2.equipSlots.getItemDef(1);
                        GameStage.portraitSprites.drawFrame(g, 85, 125, itemConfig9.delay, 0);
                    } else if (slot == 2) {
                        LevelInfo2 itemConfig10 = Player2.equipSlots.getItemDef(2);
                        GameStage.portraitSprites.drawFrame(g, 128, 93, itemConfig10.delay, 0);
                    }
                }
            }
            // empty equipment slots are drawn as locked
            for (int slot = Player2.equipSlots.items.size(); slot < 3; slot++) {
                // Slot 0 never gets lock tiles. Locked slots 1 and 2 are covered with five
                // frame-19 tiles side by side.
                if (slot == 1) {
                    for (int cell = 0; cell < 5; cell++) {
                        GameStage.dialogSprites.drawFrame(g, 85 + (cell * GameStage.dialogSprites.getRegionW(19)), 123, 19, 0);
                    }
                } else if (slot == 2) {
                    for (int cell = 0; cell < 5; cell++) {
                        GameStage.dialogSprites.drawFrame(g, 128 + (cell * GameStage.dialogSprites.getRegionW(19)), 91, 19, 0);
                    }
                }
            }
            g.setColor(8027008);
            g.drawRect(44, 91, 70, 21);
            g.drawRect(128, 91, 70, 21);
            g.drawRect(85, 123, 70, 21);
            GameStage.dialogSprites.drawFrame(g, 41, 115, 8, 0);
            GameStage.dialogSprites.drawFrame(g, 100, 146, 9, 0);
            GameStage.dialogSprites.drawFrame(g, 175, 115, 10, 0);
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
                    drawHeaderBar(g, 171, 156 + (row * 26), 32, 22, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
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
                        GameStage.dialogSprites.drawFrame(g, 79 + (cell << 3), 163 + (row * 25), 18, 0);
                        step = cell + 1;
                    }
                    g.setClip(0, 0, 240, 320);
                }
                GameStage.fontSprites.drawFrame(g, 38, 163 + (row * 25), row + 56, 0);
                GameStage.fontSprites.drawFrame(g, 173, 161 + (row * 26), 35, 0);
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
                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + (5 * charWidth) + (countDigits(price) * GameStage.fontSprites.getRegionW(41)), 162 + ((lineHeight - GameStage.fontSprites.getRegionH(41)) / 2), price, false);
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
                        Player2.equipSlots.setOrAppend(null, length);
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
        drawToast(g);
        drawMarquee(g);
        // Mode 2 already drew this frame earlier, under its detail panel, so it is skipped here to
        // avoid covering the panel.
        if (this.fadeTimer != 2) {
            GameStage.dialogSprites.drawFrame(g, 31, 55, 2, 0);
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

    /*
     * Holds a menu scene's labels and two behaviours. The first draws a bobbing set of selector
     * sprites beside a column. The second is a state machine, kept in fadeTimer, that equips or
     * unequips items held in Player2's slot lists and checks whether an upgrade is allowed and
     * affordable. updateState2 is meant to be called repeatedly: each call reads the selected item
     * (attackPower) and sub-choice (actionType), acts for the current state and moves fadeTimer on, so
     * callers set actionType between calls. Equipping keeps Player2's slot lists, weaponOrder, the
     * avatar sprite layers and hitIndex in step.
     */

  private void drawSelector(final Graphics g, final int cx, final int unused, final int facing)
  {
    // The sprites shift outward by 1, 2 and then 3 pixels on three of every four paints and sit at
    // cx on the fourth; for example, paintCount 6 gives 6 % 4 = 2, an offset of 3.
    if (GameCanvas.getInstance().paintCount % 4 < 3) {
      // Facing 1 draws to the left of cx and facing 3 mirrors it to the right; any other facing
      // draws nothing.
      if (facing == 1) {
        GameStage.dialogSprites.drawFrame(g, cx - (GameCanvas.getInstance().paintCount % 4 + 1), 70 - GameStage.dialogSprites.getRegionH(13), -2147483635, 0);
        GameStage.dialogSprites.drawFrame(g, cx - (GameCanvas.getInstance().paintCount % 4 + 1), 70 + GameStage.dialogSprites.getRegionH(13), -1073741811, 0);
        // Frame 11 sits one frame width plus a 3-pixel gap left of cx, centred vertically on y =
        // 70.
        GameStage.dialogSprites.drawFrame(g, cx - GameStage.dialogSprites.getRegionW(11) - 3 - (GameCanvas.getInstance().paintCount % 4 + 1), 70 - GameStage.dialogSprites.getRegionH(11) / 2, 11, 0);
      } else if (facing == 3) {
        GameStage.dialogSprites.drawFrame(g, cx + (GameCanvas.getInstance().paintCount % 4 + 1), 70 - GameStage.dialogSprites.getRegionH(13), 13, 0);
        GameStage.dialogSprites.drawFrame(g, cx + (GameCanvas.getInstance().paintCount % 4 + 1), 70 + GameStage.dialogSprites.getRegionH(13), 1073741837, 0);
        GameStage.dialogSprites.drawFrame(g, cx + 3 + (GameCanvas.getInstance().paintCount % 4 + 1), 70 - GameStage.dialogSprites.getRegionH(11) / 2, 12, 0);
      }
    } else if (facing == 1) {
        GameStage.dialogSprites.drawFrame(g, cx, 70 - GameStage.dialogSprites.getRegionH(13), -2147483635, 0);
        GameStage.dialogSprites.drawFrame(g, cx, 70 + GameStage.dialogSprites.getRegionH(13), -1073741811, 0);
        GameStage.dialogSprites.drawFrame(g, cx - GameStage.dialogSprites.getRegionW(11) - 3, 70 - GameStage.dialogSprites.getRegionH(11) / 2, 11, 0);
    } else if (facing == 3) {
        GameStage.dialogSprites.drawFrame(g, cx, 70 - GameStage.dialogSprites.getRegionH(13), 13, 0);
        GameStage.dialogSprites.drawFrame(g, cx, 70 + GameStage.dialogSprites.getRegionH(13), 1073741837, 0);
        GameStage.dialogSprites.drawFrame(g, cx + 3, 70 - GameStage.dialogSprites.getRegionH(11) / 2, 12, 0);
    }
  }

  // Returns a set index when the three ids rise in steps of 4, otherwise -1.
  private int computeMatch(final int a, final int b, final int c) {
    // Example: ids 6, 10 and 14 give 6 - 6 = 0; ids 6, 10 and 15 give -1.
    return (a == b - 4 && b == c - 4) ? (a - 6) : -1;
  }

  private void updateState2()
  {
    if (this.fadeTimer == 0) {
      // Nothing happens while the chosen slot is empty, so the state stays at 0.
      if (Player2.inventory.getSlotData(this.attackPower) != null) {
        if (Player2.inventory.getItemDef(this.attackPower).looping)
        {
          this.equipMode2 = true;
        }
        else
        {
          this.equipMode2 = false;
        }
        // actionType is reset so that the next choice starts from 0.
        this.actionType = 0;
        this.fadeTimer = 1;
      }
    }
    else if (this.fadeTimer == 1)
    {
      if (this.actionType == 0) {
        this.fadeTimer = 2;
      }
      else if (this.actionType == 1) {
        if (!this.equipMode2) {
          // Weapons are not equipped here; state 4 places them, using actionType (now 0) as the
          // target slot.
          if (Player2.inventory.getItemDef(this.attackPower).isLegacyFormat()) {
            this.actionType = 0;
            this.fadeTimer = 4;
            return;
          }
          if (Player2.inventory.getItemDef(this.attackPower).isModeOne()) {
            (Player2.inventory.getItemDef(this.attackPower)).looping = true;
            int gearSlot = 0;
            // Gear slot 0 (group one) is the default; group two goes to slot 1 and three to slot 2.
            if (Player2.inventory.getItemDef(this.attackPower).isGroupTwo()) {
              gearSlot = 1;
            } else if (Player2.inventory.getItemDef(this.attackPower).isGroupThree()) {
              gearSlot = 2;
            }
            // Any gear already in that slot is unequipped, and its stats are swapped out through
            // applyItems with mode 0.
            if (Player2.skillSlots.getItemDef(gearSlot) != null) {
              (Player2.skillSlots.getItemDef(gearSlot)).looping = false;
              Player2.applyItems(Player2.skillSlots.getItemDef(gearSlot), Player2.inventory.getItemDef(this.attackPower), 0);
            } else {
              Player2.applyItems(null, Player2.inventory.getItemDef(this.attackPower), 0);
            }
            Player2.skillSlots.setOrAppend(Player2.inventory.getSlotData(this.attackPower), gearSlot);
            this.fadeTimer = 0;
            // The set check only runs when all three gear slots are filled.
            if (Player2.skillSlots.getSlotData(0) != null && Player2.skillSlots.getSlotData(1) != null && Player2.skillSlots.getSlotData(2) != null) {
              this.hitIndex = this.computeMatch((Player2.skillSlots.getItemDef(0)).type, (Player2.skillSlots.getItemDef(1)).type, (Player2.skillSlots.getItemDef(2)).type);
            }
            // Each slot maps an id onto sprite layers by a fixed offset; for example, an id of 12
            // in slot 1 sets layers 1 and 2 to 2.
            if (gearSlot == 0) {
              GameStage.avatarLibrary.primarySprites[0].setColor(0, (Player2.skillSlots.getItemDef(gearSlot)).type - 6);
            }
            else if (gearSlot == 1) {
              GameStage.avatarLibrary.primarySprites[0].setColor(1, (Player2.skillSlots.getItemDef(gearSlot)).type - 10);
              GameStage.avatarLibrary.primarySprites[0].setColor(2, (Player2.skillSlots.getItemDef(gearSlot)).type - 10);
            } else {
              GameStage.avatarLibrary.primarySprites[0].setColor(3, (Player2.skillSlots.getItemDef(gearSlot)).type - 14);
            }
          }
        } else {
          if (Player2.inventory.getItemDef(this.attackPower).isLegacyFormat()) {
            int equipped = 0;
            // Counts occupied weapon slots, so that the last equipped weapon can never be removed.
            for (int slot = 0; slot < Player2.equipSlots.items.size(); ++slot) {
              if (Player2.equipSlots.getSlotData(slot) != null) {
                ++equipped;
              }
            }
            if (equipped <= 1) {
              this.showToastMessage("武器必须装备一个", 0, 16777215);
              this.fadeTimer = 0;
              return;
            }
            (Player2.inventory.getItemDef(this.attackPower)).looping = false;
            Player2.equipSlots.removeItem((Player2.inventory.getItemDef(this.attackPower)).type, 1);
            Player2.removeItems(Player2.inventory.getItemDef(this.attackPower), 1);
            this.fadeTimer = 0;
            // weaponOrder is rebuilt compactly from the occupied equipSlots, in slot order, after
            // the removal.
            Player2.weaponOrder = new byte[equipped - 1];
            int order = 0;
            for (int slot = 0; slot < Player2.inventory.items.size(); ++slot) {
              if (Player2.equipSlots.getSlotData(slot) != null) {
                Player2.weaponOrder[order++] = Player2.equipSlots.getItemDef(slot).type;
              }
            }
            this.buyCount = Player2.weaponOrder[0];
          } else if (Player2.inventory.getItemDef(this.attackPower).isModeOne()) {
            (Player2.inventory.getItemDef(this.attackPower)).looping = false;
            Player2.skillSlots.removeItem((Player2.inventory.getItemDef(this.attackPower)).type, 1);
            Player2.removeItems(Player2.inventory.getItemDef(this.attackPower), 0);
            this.fadeTimer = 0;
            // Removing any gear piece breaks the set, so hitIndex returns to -1 whether or not a
            // set was active.
            this.hitIndex = -1;
            int gearSlot = 0;
            if (Player2.inventory.getItemDef(this.attackPower).isGroupTwo()) {
              gearSlot = 1;
            } else if (Player2.inventory.getItemDef(this.attackPower).isGroupThree()) {
              gearSlot = 2;
            }
            // Clearing uses the same slot-to-layer mapping as equipping, with -1 as the layer
            // value.
            if (gearSlot == 0) {
              GameStage.avatarLibrary.primarySprites[0].setColor(0, -1);
            } else if (gearSlot == 1) {
              GameStage.avatarLibrary.primarySprites[0].setColor(1, -1);
              GameStage.avatarLibrary.primarySprites[0].setColor(2, -1);
            } else {
              GameStage.avatarLibrary.primarySprites[0].setColor(3, -1);
            }
          }
        }
      }
    } else {
      // State 4 puts the selected weapon into equipSlots at index actionType, replacing and
      // unequipping any occupant.
      if (this.fadeTimer == 4) {
        (Player2.inventory.getItemDef(this.attackPower)).looping = true;
        if (Player2.equipSlots.getSlotData(this.actionType) != null) {
          (Player2.equipSlots.getItemDef(this.actionType)).looping = false;
          Player2.equipSlots.setSlotRaw(Player2.inventory.getSlotData(this.attackPower), this.actionType);
          Player2.applyItems(Player2.skillSlots.getItemDef(this.actionType), Player2.inventory.getItemDef(this.attackPower), 1);
        } else {
          Player2.equipSlots.setOrAppend(Player2.inventory.getSlotData(this.attackPower), this.actionType);
          Player2.applyItems(null, Player2.inventory.getItemDef(this.attackPower), 1);
        }
        // After the change, weaponOrder is resized to the number of occupied weapon slots and
        // refilled in slot order.
        int equipped = 0;
        for (int slot = 0; slot < Player2.inventory.items.size(); ++slot) {
          if (Player2.equipSlots.getSlotData(slot) != null) {
            ++equipped;
          }
        }
        Player2.weaponOrder = new byte[equipped];
        int order = 0;
        for (int slot = 0; slot < Player2.inventory.items.size(); ++slot) {
          if (Player2.equipSlots.getSlotData(slot) != null) {
            Player2.weaponOrder[order++] = Player2.equipSlots.getItemDef(slot).type;
          }
        }
        this.fadeTimer = 0;
        this.buyCount = Player2.inventory.getItemDef(this.attackPower).type;
      }
      else if (this.fadeTimer == 7) {
        // Kind 0 allows growth while fewer than 3 weapon slots exist; kinds 1 to 3 allow it while
        // the level is below the last row of their table. At the limit, a message is shown and the
        // state stays at 7.
        if (this.actionType == 0) {
          int slotCount = Player2.equipSlots.items.size();
          if (slotCount < 3) {
            this.fadeTimer = 8;
          } else {
            this.showToastMessage("已到最高等级", 0, 16777215);
          }
        } else if (this.actionType == 1) {
          if (Player2.stage < Player2.ammoTable.length - 1) {
            this.fadeTimer = 8;
          } else {
            this.showToastMessage("已到最高等级", 0, 16777215);
          }
        } else if (this.actionType == 2) {
          if (Player2.difficulty < Player2.energyTable.length - 1) {
            this.fadeTimer = 8;
          } else {
            this.showToastMessage("已到最高等级", 0, 16777215);
          }
        } else if (this.actionType == 3) {
          if (Player2.campaign < Player2.bombTable.length - 1) {
            this.fadeTimer = 8;
          } else {
            this.showToastMessage("已到最高等级", 0, 16777215);
          }
        }
      }
      else if (this.fadeTimer == 8) {
        if (this.actionType == 0) {
          // Kind 0 has a fixed cost of 2000; the others cost column 1 of the next level's row. For
          // example, at stage 2 the cost is ammoTable[3][1]. When the score falls short, a message
          // is shown and the state returns to 7.
          if (Player2.getScore() >= 2000) {
            this.fadeTimer = 9;
          } else {
            this.showToastMessage("金钱不足", 0, 16777215);
            this.fadeTimer = 7;
            return;
          }
        } else if (this.actionType == 1) {
          if (Player2.getScore() >= Player2.ammoTable[Player2.stage + 1][1]) {
            this.fadeTimer = 9;
          } else {
            this.showToastMessage("金钱不足", 0, 16777215);
            this.fadeTimer = 7;
            return;
          }
        } else if (this.actionType == 2) {
          if (Player2.getScore() >= Player2.energyTable[Player2.difficulty + 1][1]) {
            this.fadeTimer = 9;
          } else {
            this.showToastMessage("金钱不足", 0, 16777215);
            this.fadeTimer = 7;
            return;
          }
        } else if (this.actionType == 3) {
          if (Player2.getScore() >= Player2.bombTable[Player2.campaign + 1][1]) {
            this.fadeTimer = 9;
          } else {
            this.showToastMessage("金钱不足", 0, 16777215);
            this.fadeTimer = 7;
            return;
          }
        }
      } else if (this.fadeTimer == 8) {
          this.fadeTimer = 9;
      }
    }
  }

    /*
     * Draws the crafting screen: a 9-column grid of craftable items, the selected item's level and
     * cost, and one overlay chosen by confirmMode. The overlays are an action menu, a material list, a
     * detail panel, or a timed craft or upgrade bar. When that bar completes, it also takes the money
     * and materials and updates the shared CommandDispatcher and Player2 state. All costs come from
     * one scoreTable row per item, indexed by the item's current slotStates level. The scroll offset
     * and tick counter carry over between paints, so the method must be called once per frame.
     */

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
                GameStage.barSprites.drawFrame(g, 44 + i % 9 * 17, 66 + i / 9 * 17, CommandDispatcher.tiles[i].count, 0);
            } else {
                GameStage.timerSprites.drawFrame(g, 44 + i % 9 * 17, 66 + i / 9 * 17, CommandDispatcher.tiles[i].count, 0);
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
            GameStage.dialogSprites.drawFrame(g, 45 + i % 9 * 17, 67 + i / 9 * 17, 29, 0);
        }
        // The selector is drawn 3 pixels up and left of the cell origin so that it frames the
        // cell.
        drawSelector(g, 41 + this.itemCursor % 9 * 17, 63 + this.itemCursor / 9 * 17);
        GameStage.fontSprites.drawFrame(g, 113, 120, 26, 0);
        // The number's right-edge x grows with countDigits(score) times the width of glyph 41,
        // so wider values push the anchor further right.
        GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 113 + GameStage.fontSprites.getRegionW(26) + 20 + countDigits(Player2.getScore()) * GameStage.fontSprites.getRegionW(41), 122, Player2.getScore(), false);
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

            g.drawString("" + CommandDispatcher.hintTexts[this.itemCursor], 42, 146 + this.listScroll * lineHeight, 0x14);

            ++n;

            g.setColor(12439256);

            // Items already made show their level as a sprite number; level 0 shows "未制造".
            if (CommandDispatcher.slotStates[this.itemCursor] != 0) {
                g.drawString("级别：", 42, 146 + (this.listScroll + 1) * lineHeight, 0x14);
                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 42 + charWidth * 3 + countDigits(CommandDispatcher.slotStates[this.itemCursor]) * GameStage.fontSprites.getRegionW(41), 146 + (lineHeight - GameStage.fontSprites.getRegionH(41)) / 2 + (this.listScroll + 1) * lineHeight, CommandDispatcher.slotStates[this.itemCursor], false);
            } else if (CommandDispatcher.slotStates[this.itemCursor] == 4) {
                g.drawString("最高等级", 42 + charWidth * 3 + countDigits(CommandDispatcher.scoreTable[this.itemCursor][7 + CommandDispatcher.slotStates[this.itemCursor] * 7]) * GameStage.fontSprites.getRegionW(41), 146 + (lineHeight - GameStage.fontSprites.getRegionH(41)) / 2 + (this.listScroll + 1) * lineHeight, 0x14);
            } else {
                g.drawString("未制造", 42, 146 + (this.listScroll + 1) * lineHeight, 0x14);
            }

            ++n;

            // The money line only appears when the cost at the current level is positive; its
            // label says crafting at level 0 and upgrading otherwise.
            if (CommandDispatcher.scoreTable[this.itemCursor][7 + CommandDispatcher.slotStates[this.itemCursor] * 7] > 0) {
                g.setColor(12439256);

                if (CommandDispatcher.slotStates[this.itemCursor] == 0) {
                    g.drawString("制造金钱：", 42, 146 + (this.listScroll + 2) * lineHeight, 0x14);
                } else {
                    g.drawString("升级金钱：", 42, 146 + (this.listScroll + 2) * lineHeight, 0x14);
                }

                GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 42 + charWidth * 5 + countDigits(CommandDispatcher.scoreTable[this.itemCursor][7 + CommandDispatcher.slotStates[this.itemCursor] * 7]) * GameStage.fontSprites.getRegionW(41), 146 + (lineHeight - GameStage.fontSprites.getRegionH(41)) / 2 + (this.listScroll + 2) * lineHeight, CommandDispatcher.scoreTable[this.itemCursor][7 + CommandDispatcher.slotStates[this.itemCursor] * 7], false);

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
                    --this.listScroll;
                }

                if (this.listScroll < visibleRows - n) {
                    this.listScroll = 0;
                }
            }
        } else {
            int n = 0;
            g.setColor(16766343);
            g.drawString("" + CommandDispatcher.hintTexts[this.itemCursor], 42, 146 + this.listScroll * lineHeight, 0x14);
            g.setColor(12439256);
            g.drawString("已到最高等级", 42, 146 + (this.listScroll + 1) * lineHeight, 0x14);
        }

        // Mode 7 hands control to the menu cell at menuTable[4][0] and clears itself in the same
        // frame.
        if (this.confirmMode == 7) {
            openPage(CommandDispatcher.menuTable[4][0], this.screenState);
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
            GameStage.dialogSprites.drawFrame(g, 31, 55, 2, 0);
            if (this.itemCursor < CommandDispatcher.tiles.length) {
                drawPanel(g, CommandDispatcher.tiles[this.itemCursor], CommandDispatcher.slotStates[this.itemCursor]);
            }
        } else if (this.confirmMode == 5) {
            GameStage.dialogSprites.drawFrame(g, 31, 55, 2, 0);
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
                Player2.inventory.insertItem(this.itemCursor + 1, 1);
                CommandDispatcher.slotStates[this.itemCursor] = 1;
                this.confirmMode = 0;
                this.tick = 0;
                // Only one unlock can fire per craft: the range check wins over the all-slots
                // check, and medalIndex records which flag was set.
                if (CommandDispatcher.areRangeSlotsFilled() && Player2.unlockFlags[3] != 1) {
                    Player2.unlockFlags[3] = 1;
                    this.medalIndex = 3;
                    setMenuScreen(this.screenState);
                } else if (CommandDispatcher.areAllSlotsFilled() && Player2.unlockFlags[1] != 1) {
                    Player2.unlockFlags[1] = 1;
                    this.medalIndex = 1;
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
                LevelInfo2 itemDef = Player2.inventory.getItemDef(Player2.inventory.findSlot(this.itemCursor + 1));
                ++CommandDispatcher.slotStates[this.itemCursor];
                // Legacy-format items switch side frames and use 1 in removeItems and applyItems;
                // mode-one items switch frames and use 0. In both cases the frame index is the new
                // level minus 1.
                if (Player2.inventory.getItemDef(Player2.inventory.findSlot(this.itemCursor + 1)).isLegacyFormat()) {
                    if (itemDef.looping) {
                        Player2.removeItems(itemDef, 1);
                    }

                    Player2.inventory.getItemDef(Player2.inventory.findSlot(this.itemCursor + 1)).selectSideFrame(CommandDispatcher.slotStates[this.itemCursor] - 1);
                    if (itemDef.looping) {
                        Player2.applyItems(null, Player2.inventory.getItemDef(Player2.inventory.findSlot(this.itemCursor + 1)), 1);
                    }

                    // The all-maxed check sets flag 2 and the range-maxed check below sets flag 4,
                    // each only once, and medalIndex takes the flag's number.
                    if (CommandDispatcher.areAllSlotsMaxed() && Player2.unlockFlags[2] != 1) {
                        Player2.unlockFlags[2] = 1;
                        this.medalIndex = 2;
                        setMenuScreen(this.screenState);
                    }
                } else if (Player2.inventory.getItemDef(Player2.inventory.findSlot(this.itemCursor + 1)).isModeOne()) {
                    if (itemDef.looping) {
                        Player2.removeItems(itemDef, 0);
                    }
                    Player2.inventory.getItemDef(Player2.inventory.findSlot(this.itemCursor + 1)).selectFrame(CommandDispatcher.slotStates[this.itemCursor] - 1);
                    if (itemDef.looping) {
                        Player2.applyItems(null, Player2.inventory.getItemDef(Player2.inventory.findSlot(this.itemCursor + 1)), 0);
                    }

                    if (CommandDispatcher.areRangeSlotsMaxed() && Player2.unlockFlags[4] != 1) {
                        Player2.unlockFlags[4] = 1;
                        this.medalIndex = 4;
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
            GameStage.dialogSprites.drawFrame(g, 31, 55, 2, 0);
        }

        // The marquee, toast and bottom banners are drawn last so they stay on top of every
        // overlay.
        drawMarquee(g);
        drawToast(g);
        drawBottomBanners(g, 0, 17);
    }

    /*
     * Runs a menu-and-dialog state machine keyed on screenState and draws the panels it needs.
     * setInput reads the current key from KeyQueue and, for two particular key codes, dispatches on
     * screenState to a handler; it then clears the queue through refreshKeyState so each press is
     * acted on once. update stops the background music, saves its tone and the current state, and
     * enters state 34; the second key code in state 34 replays that tone and restores the saved state.
     * The static drawing helpers draw the bevel boxes, frames, header bars, wrapped text, marquee,
     * toast and splash. Pointer input is forwarded to the shared buttonGroup.
     */

  private void setMenuScreen(int screen)
  {
    this.screenState = 32;
    this.returnScreen = screen;
  }

  /**
   * Enters state 33 showing the given text, resets both paging counters to 0 and sets inventoryPage to 15.
   */
  private void openPage(String text, int pageIndex)
  {
    this.screenState = 33;
    this.returnScreen = pageIndex;
    this.message = text;
    this.scrollTick = 0;
    this.bonus = 0;
    this.inventoryPage = 15;
  }

  private void openHomePage()
  {
    this.screenState = 2;
    launchUrl("http://games.example/more", false);
  }

  private void launchUrl(String url, boolean exitAfterLaunch)
  {
    // Any exception from platformRequest is swallowed, so the optional exit below still happens
    // when the request fails.
    try
    {
      ((MIDlet)GameMidlet.getInstance()).platformRequest(url);
    } catch (Exception localException) {
    }
    if (exitAfterLaunch) {
      ((MIDlet)GameMidlet.getInstance()).notifyDestroyed();
    }
  }

  private void showExitDialog(int screen) {
    // Enters state 17 and stops the background music before the dialog shows.
    this.screenState = 17;
    this.returnScreen = screen;

    if (GameStage.bgmPlayer != null) GameStage.bgmPlayer.release();
  }

  private void drawSplash(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);

    // Centres the image by halving the leftover space; a 200-px-wide image gives x = (240-200)>>1
    // = 20. logo must already be loaded.
    g.drawImage(logo, (240 - logo.getWidth()) >> 1, (320 - logo.getHeight()) >> 1, 0);

    g.setColor(16777215);

    for (int i = 0; i < bonusLines.length; i++) {
      g.drawString(bonusLines[i], 240 >> 1, 130 + i * 20, 17);
    }

    // Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) pin the two labels to the lower corners, 3 px
    // in.
    g.drawString("确定", 0 + 3, 320 - 3, 36);
    g.drawString("退出", 240 - 3, 320 - 3, 40);
  }

  private void launchAndExit()
  {
    if (GameStage.bgmPlayer != null) GameStage.bgmPlayer.release();
    launchUrl("http://games.example/more", true);
  }

  public final boolean isVisible()
  {
    return false;
  }

  public final void update() {
    // The playing tone is saved before release so the second key code in state 34 can restart it.
    if ((GameStage.bgmPlayer != null) && (GameStage.bgmPlayer.isPlaying())) {
      this.buffTimer = GameStage.bgmPlayer.getPlayerIndex();
      GameStage.bgmPlayer.release();
    }

    // The saved state is kept when update runs again while already in 34; otherwise 34 would
    // overwrite the state to return to.
    if (this.screenState != 34) this.previousScreen = this.screenState;
    this.screenState = 34;
  }

  private void drawToast(Graphics g)
  {
    // The key is sampled here as well as in setInput, so a toast can be dismissed during drawing.
    this.buyQuantity = KeyQueue.getInstance().getCurrentKey();

    // Any of these keys dismisses the toast early
    if (((this.buyQuantity == 16) || (this.buyQuantity == 262144) || (this.buyQuantity == 524288)) && (this.bonusPoints > 0))
    {
      this.bonusPoints = 0;
      // Clearing the queue stops the same key press from also reaching setInput's handlers.
      refreshKeyState();
    }

    // Post-decrement draws while the count was still positive, so a count of 15 gives exactly 15
    // drawn calls.
    if (this.bonusPoints-- > 0)
      drawTextPanel(g, this.lastMessage, 136, 135, this.stepCount, this.enemyCount, true);
  }

  private void showToastMessage(String text, int unused, int color)
  {
    // Arms the toast for 15 drawToast calls and clears stepCount.
    this.bonusPoints = 15;
    this.lastMessage = text;
    this.stepCount = 0;
    this.enemyCount = color;
  }

  private void drawTextPanel(Graphics g, String text, int x, int y, int w, int h, boolean boxed)
  {
    int textY = y + 5;

    // Estimates the line count from a fixed 136-px width. With charWidth 12 there are 11 chars
    // per line, so a 23-char message gives 22/11+1 = 3 lines. An empty string gives -1/11+1 = 1.
    int rows = (text.length() - 1) / (136 / charWidth) + 1;

    if (boxed) {
      // The box height is rows × lineHeight plus 10, and the text starts 5 px below the box top.
      drawBevelBox(g, 42, y, 156, lineHeight * rows + 10);
    }
    drawWrappedText(g, text, 136, 120, textY, lineHeight, 17, 11337659, 11337659, true);
  }

  private void setMarquee(String s) {
    // Starts the text at the right edge (x=240) of a 240-px strip at y=25.
    marqueeText = s;
    lastKey = 25;
    marqueeX = 240;
    heldKey = 240;
  }

  private void drawMarquee(Graphics g) {
    // Clipping to the strip keeps the scrolling text from drawing outside it. The strip is
    // refilled each call to erase the previous position.
    g.setClip(0, lastKey, heldKey, lineHeight + 2);
    g.setColor(1314311);
    g.fillRect(0, lastKey, heldKey, lineHeight + 2);
    marqueeX -= 2;
    // Wraps only once the whole text has left on the left: 10 chars at charWidth 12 reset when x
    // drops below -120. Each call moves the text 2 px.
    if (marqueeX < -marqueeText.length() * charWidth)
      marqueeX = heldKey;

    g.setColor(7105631);
    g.drawString(marqueeText, marqueeX, lastKey, 20);
    // Restores the full-screen clip so later drawing isn't confined to the strip.
    g.setClip(0, 0, 240, 320);
  }

  private void drawFrame(Graphics g, int x, int y, int w, int h)
  {
    g.setColor(172, 255, 187);
    g.drawRect(x, y, w, h);
    g.setColor(334624);
    // drawRect covers w+1 by h+1 pixels, so a fill of w-1 by h-1 offset by 1 lands just inside the
    // outline.
    g.fillRect(x + 1, y + 1, w - 1, h - 1);
  }

  private void drawBevelBox(Graphics g, int x, int y, int w, int h)
  {
    g.setColor(3693428);
    // The fill is inset 2 px so the two-pixel border lines drawn next don't overlap it.
    g.fillRect(x + 2, y + 2, w - 4, h - 4);

    g.setColor(4946331);
    g.drawLine(x, y, x + w - 1, y);
    g.drawLine(x, y, x, y + h - 1);

    g.setColor(4286855);
    g.drawLine(x + 1, y + 1, x + w - 1, y + 1);
    g.drawLine(x + 1, y + 1, x + 1, y + h - 2);

    g.setColor(3031891);
    g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
    g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);

    g.setColor(3231589);
    g.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
    g.drawLine(x + w - 2, y + 1, x + w - 2, y + h - 2);
  }

  // Wraps text at the given width or at '\n' / '@', draws it if requested and returns the line count
  public static int drawWrappedText(Graphics g, String text, int width, int x, int y, int lineSpacing, int anchor, int outlineColor, int textColor, boolean draw)
  {
    // Counts the lines produced; this is the method's return value.
    int i = 0;

    while (true)
    {
      int j = 0;

      // Widths come from the Graphics object's current font, so set the font before calling.
      Font font = g.getFont();
      int k = 0;
      int l = 0;

      // j ends as the index after a break character, or the index of the first character that
      // overflows. It stays 0 when the whole remainder fits.
      while (l < text.length())
      {
        char c;
        if (((c = text.charAt(l)) == '\n') || (c == '@'))
        {
          j = l + 1;
          break;
        }
        k += font.charWidth(c);
        // Example: with width 20 and 8-px glyphs, the third character makes 24 > 20, so j=2 and
        // two characters go on this line.
        if (k > width) {
          j = l;
          break;
        }
        l++;
      }

      i++;

      // j is also 0 when the first character alone is wider than the limit. The rest is then drawn
      // unwrapped, which also ends the loop.
      if (j == 0)
      {
        if (draw)
        {
          // Equal colours draw plain text. Differing colours go through GraphicsUtil.drawOutlinedText
          // with both colours.
          if (outlineColor == textColor) {
            g.setColor(textColor);
            g.drawString(text, x, y, anchor);
          } else {
            GraphicsUtil.drawOutlinedText(g, text, x, y, anchor, outlineColor, textColor);
          }
        }

        return i;
      }

      String line;
      // The break character itself is dropped from the drawn line but skipped in the remainder.
      // For example, "ab@cd" draws "ab", then "cd", and returns 2.
      if ((text.charAt(j - 1) == '\n') || (text.charAt(j - 1) == '@'))
        line = text.substring(0, j - 1);
      else {
        line = text.substring(0, j);
      }

      if (draw)
      {
        if (outlineColor == textColor) {
          g.setColor(textColor);
          g.drawString(line, x, y, anchor);
        } else {
          GraphicsUtil.drawOutlinedText(g, line, x, y, anchor, outlineColor, textColor);
        }
      }

      text = text.substring(j, text.length());

      // Each further line moves down by the given spacing from the starting y.
      y += lineSpacing;
    }
  }

  private void drawHeaderBar(Graphics g, int x, int y, int w, int h, int colorA, int colorB, int colorC, int colorD, int colorE, int colorF, int colorG)
  {
    g.setColor(colorA);
    g.drawLine(x, y, x + w - 1, y);
    g.setColor(colorB);
    g.drawLine(x, y + 1, x + w - 1, y + 1);
    g.setColor(colorC);
    g.drawLine(x, y + 2, x + w - 1, y + 2);
    g.setColor(colorD);
    g.drawLine(x, y + 3, x + w - 1, y + 3);
    g.setColor(colorE);
    g.fillRect(x, y + 4, w, h - 6);
    g.setColor(colorF);
    g.drawLine(x, y + h - 2, x + w - 1, y + h - 2);
    g.setColor(colorG);
    g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
  }

  public static int countDigits(int value)
  {
    int digits = 1;

    // Any negative input returns 1 without counting. Zero also returns 1, and 1234 loops three
    // times to give 4.
    if (value < 0) {
      return 1;
    }
    while (value / 10 > 0) {
      digits++;
      value /= 10;
    }
    return digits;
  }

  private void refreshKeyState() {
    // After clearing, the key is read again so buyQuantity holds the post-clear value rather than
    // the handled press.
    KeyQueue.getInstance().clear();
    this.buyQuantity = KeyQueue.getInstance().getCurrentKey();
  }

  public final void setInput(KeyQueue keyQueue) {
    this.buyQuantity = keyQueue.getCurrentKey();
    if (this.buyQuantity == 262144) {
      switch (this.screenState) {
      case 2:
        updateState();
        refreshKeyState();
        return;
      case 3:
        updateMenu();
        refreshKeyState();
        return;
      case 5:
        // State 5 acts only when actionMode is 1, and then only when stageIndex isn't 31 or
        // soundOn is set.
        if ((this.actionMode == 1) && ((GameStage.stageIndex != 31) || (soundOn))) {
          enterSettings();
        }
        refreshKeyState();
        return;
      case 6:
        this.audioManager.update();
        startNewGame();
        refreshKeyState();
        return;
      case 9:
        refreshKeyState();
        return;
      case 10:
        refreshKeyState();
        return;
      case 12:
        syncSound();
        refreshKeyState();
        return;
      case 14:
        startGame();
        refreshKeyState();
        return;
      case 17:
        launchAndExit();
        refreshKeyState();
        // This break leads straight to the return below, so the queue is cleared once, just like
        // the other cases.
        break;
      case 20:
        if ((this.audioManager == null) || (this.audioManager.dialog == null)) {
          updateScene();
        }
        refreshKeyState();
        return;
      case 21:
        advanceStage();
        refreshKeyState();
        return;
      case 22:
        refreshKeyState();
        return;
      case 24:
      case 25:
        refreshKeyState();
        return;
      case 26:
        updateState2();
        refreshKeyState();
        return;
      case 27:
        runUpgradeStep();
        refreshKeyState();
        return;
      case 28:
        handleAction2();
        refreshKeyState();
        return;
      case 29:
        handleAction();
        refreshKeyState();
        return;
      case 30:
        confirmExit();
        refreshKeyState();
        return;
      case 35:
        showExitDialog(this.returnScreen);
        refreshKeyState();
        return;
      case 36:
        openHomePage();
        refreshKeyState();
        return;
      default:
        break;
      }
      return;
    }
    if (this.buyQuantity == 524288) {
      switch (this.screenState)
      {
      case 2:
        refreshKeyState();
        return;
      case 3:
        // Choice 0 moves to state 5 and unpauses the audio manager. Choices 1 to 3 reset to 0, and
        // other values are left alone.
        if (this.dialogChoice == 0) {
          this.screenState = 5;
          this.audioManager.paused = false;
        }
        else if ((this.dialogChoice >= 1) && (this.dialogChoice <= 3)) {
          this.dialogChoice = 0;
        }
        refreshKeyState();
        return;
      case 5:
        refreshKeyState();
        return;
      case 10:
      case 12:
        // Leaving states 10 and 12 restores barCount from gridRows and the sound flag from dirty,
        // which undoes the edits made there.
        this.screenState = this.returnScreen;
        this.barCount = this.gridRows;
        GameStage.soundEnabled = this.dirty;
        break;
      case 14:
        resetState();
        GameStage.soundEnabled = false;
        break;
      case 17:
        ((MIDlet)GameMidlet.getInstance()).notifyDestroyed();
        break;
      case 20:
        if ((this.audioManager == null) || (this.audioManager.dialog == null)) {
          // Toggles between 0 and 2. Any other value is left unchanged.
          if (this.saveStep == 0) {
            this.saveStep = 2;
          } else if (this.saveStep == 2) {
            this.saveStep = 0;
          }
        }
        refreshKeyState();
        return;
      case 21:
        if (this.mapMode == 0) {
          startScene(false);
          this.confirmFlag = false;
        } else if (this.mapMode == 1) {
          this.mapMode = 0;
        } else if (this.mapMode == 2) {
          if (this.confirmOk) {
            this.mapMode = 1;
          } else {
            this.needsRedraw = false;
            this.confirmed = false;
            this.confirmOk = true;
          }
        }
        refreshKeyState();
        return;
      case 22:
        enterSettings();
        break;
      case 24:
      case 25:
        startScene(false);
        break;
      case 26:
        // 0 and 7 close the submenu, 1 and 2, 3, 4, 6 fall back to 0, and 8 goes to 7. After 1
        // becomes 0, the second test sees 0 and changes nothing more.
        if (this.fadeTimer == 0) startScene(false);
        else if (this.fadeTimer == 1) this.fadeTimer = 0;
        if ((this.fadeTimer != 2) && (this.fadeTimer != 3) && (this.fadeTimer != 4) && (this.fadeTimer != 6)) {
          if (this.fadeTimer == 7) startScene(false);
          else if (this.fadeTimer == 8) this.fadeTimer = 7;
        } else {
          this.fadeTimer = 0;
        }
        refreshKeyState();
        return;
      case 27:
        // 0 closes the submenu and 1, 2, 3, 5 go back to 0. Mode 4 and other values are unchanged.
        if (this.confirmMode == 0) startScene(false);
        else if (this.confirmMode == 1) this.confirmMode = 0;
        else if (this.confirmMode == 2) this.confirmMode = 0;
        else if (this.confirmMode == 3) this.confirmMode = 0;
        else if (this.confirmMode == 5) this.confirmMode = 0;
        refreshKeyState();
        return;
      case 28:
        // Steps back one level: the even detail modes 2, 4, 6 return to 1, 3, 5, and those return
        // to 0, where the next press closes.
        if (this.equipMode == 0) startScene(false);
        else if (this.equipMode == 1) this.equipMode = 0;
        else if (this.equipMode == 3) this.equipMode = 0;
        else if (this.equipMode == 5) this.equipMode = 0;
        else if (this.equipMode == 2) this.equipMode = 1;
        else if (this.equipMode == 4) this.equipMode = 3;
        else if (this.equipMode == 6) this.equipMode = 5;
        refreshKeyState();
        return;
      case 29:
        // Going back from 0 wraps to 5, and 5 and 6 return to 0. Index 4 is unchanged.
        if (this.missionIndex == 0) this.missionIndex = 5;
        else if (this.missionIndex == 1) this.missionIndex = 0;
        else if (this.missionIndex == 2) this.missionIndex = 1;
        else if (this.missionIndex == 3) this.missionIndex = 2;
        else if (this.missionIndex == 5) this.missionIndex = 0;
        else if (this.missionIndex == 6) this.missionIndex = 0;
        refreshKeyState();
        return;
      case 30:
        if (this.exp == 0) startNewGame();
        else if (this.exp == 2) startNewGame();
        refreshKeyState();
        return;
      case 34:
        // Resume the music that was playing before the interruption
        if ((GameStage.bgmPlayer != null) && (GameStage.soundEnabled))
        {
          GameStage.bgmPlayer.release();
          // Tones 2 and above restart with argument 1, tones 0 and 1 with -1, and a negative saved
          // tone is not replayed.
          if (this.buffTimer >= 2) GameStage.bgmPlayer.startTone(this.buffTimer, 1);
          else if (this.buffTimer >= 0) GameStage.bgmPlayer.startTone(this.buffTimer, -1);
        }
        // If the saved state was 35 or 36, control goes to state 2 instead of back to that state.
        if ((this.previousScreen != 36) && (this.previousScreen != 35)) this.screenState = this.previousScreen; else
          this.screenState = 2;
        break;
      case 35:
        this.screenState = this.returnScreen;
        break;
      case 36:
        this.screenState = 2;
        break;
      default:
        // Unhandled states return here without clearing the queue, so the key is left for other
        // readers.
        return;
      }
      // Shared clear for the cases above that break out of the switch instead of returning.
      refreshKeyState();
    }
  }

  public final void setBounds(Viewport viewport)
  {
    buttonGroup.dispatch(viewport);
  }

  public static final void drawBoardIcons(Graphics g) {
    // The clip is widened to 428 px so the 108-px band below y=320 can be cleared and filled with
    // icons.
    g.setClip(0, 0, 240, 428);
    g.setColor(0);
    g.fillRect(0, 320, 240, 108);

    for (int i = 0; i < iconIndices.length; i++) {
      // iconPositions[i] supplies each icon's id, x and y; an icon is highlighted when its id
      // equals archiveSelected.
      if (archiveSelected == iconPositions[i][0]) {
        ResourceCache.images[40].drawGroup(g, iconPositions[i][1], iconPositions[i][2], iconIndices[i][1], 0, 0);
      }
      else {
        ResourceCache.images[40].drawGroup(g, iconPositions[i][1], iconPositions[i][2], iconIndices[i][0], 0, 0);
      }
    }
  }
}
