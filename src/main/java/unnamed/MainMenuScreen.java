/*
 * Holds the fixed Chinese text tables, layout tables and cursor, animation and dialog state for
 * the game's main menu and in-game task menu scene. Many fields are static, so they are shared by
 * every instance and persist across them. The constructor resets the shared stage number, sets the
 * starting screen state and gives the shared log and text buffers fresh empty contents.
 */
package unnamed;
import javax.microedition.lcdui.Image;

/**
 * 游戏主界面场景,包含菜单、任务等界面文字。
 */
public final class MainMenuScreen implements Scene {

    /**
     * Starts at 7, which is set by the constructor; the field initializer leaves it at zero until
     * then.
     */
    private int screenState;

    private int phase = 0;

    private int focusIndex = 0;

    /**
     * This value, cardLimit and maxCount are all 7, the same as the length of menuItems and
     * taskMenuItems.
     */
    private static int maxLevel = 7;

    private int menuCursor = 0;

    private static int cardLimit = 7;

    private static int maxCount = 7;

    /**
     * Static, so every instance reads and writes the same value, and each new instance resets it
     * to 1.
     */
    private static int currentStage;

    /** 游戏主菜单标题（7项） */
    private String[] menuItems =  {"新游戏","继续游戏","更多游戏","设置","帮助","关于","退出游戏"};

    /** 任务菜单标题（7项） */
    private String[] taskMenuItems = {"继续任务","查看任务","终止任务","游戏设置","游戏帮助","回主菜单","退出游戏"};

    /** 确认对话框提示 */
    private String[] confirmMessages = {"确定终止任务？","确定回主菜单？","确定退出游戏？"};

    /** 未保存提示 */
    private String unsavedWarning = "未保存的数据将消失，确定返回主菜单？";

    /** 地图名称（5项） */
    private String[] mapNames = {"矿山","城镇","公路","林地","平原"};

    private String loadingText = "载入中……";

    /** 任务信息面板字段(5项,可变) */
    private String[] taskInfoLabels = {"任务名称：","任务说明：","胜利条件：","辅助条件1：","辅助条件2："};

    /** 奖励信息字段（3项） */
    private String[] rewardLabels = {"奖励：","金钱：","物品："};

    /** 声音设置选项（5项，可变） */
    private String[] soundMenuItems =  {"声音","开","关","音量","重置游戏"};

    /** 制造信息面板字段(4项,可变) */
    private String[] craftInfoLabels = {"原料：","","","素材名字"};

    /** 装备物品可执行操作（2项,可变） */
    private String[] equipActions =  {"查看","装备"};

    /** 已装备物品可执行操作（2项,可变） */
    private String[] unequipActions = {"查看","卸下"};

    /** 仅查看操作（1项,可变） */
    private String[] viewActions = {"查看"};

    /** 素材列表可执行操作（2项,可变） */
    private String[] craftActions = {"查看","制造"};

    /** 卡片可执行操作（3项,可变） */
    private String[] cardActions = {"放入","替换","查看"};

    /** 属性类别（5项,可变）*/
    private String[] elementNames = {"--","火焰","穿甲","爆炸","撞击"};
    /** 素材属性文字（2项） */
    private String[] attributeNames = {"属性1","属性2"};

    /** 属性升级文字（4项） */
    private String[] upgradeNames = {"撞击不减速","旋刃时间延长","加速消耗减半","耐久自动恢复"};

    private int animStep2;

    private static int fadeAlpha = 0;

    private static int deathCount = 0;

    private int actionMode;

    private int cursorY = 0;

    private int frameCounter = 0;

    private boolean paused = false;

    private int returnScreen;

    /**
     * Static array of five ints that starts as all zeros and is shared by every instance.
     */
    private static int[] pageInfo = new int[5];

    private String helpText;

    private int cursor2;

    private static int difficulty = 1;

    private static boolean soundOn;

    private int cursorColumn;

    private int barCount = 6;

    private int gridRows = 6;

    private boolean dirty;

    private int dialogChoice;

    private int dialogAnim = 0;

    private static EventBus buttonGroup;

    private int tick;

    public static int lineHeight;

    public static int charWidth;

    private String currentTaskName;

    private int exp;

    private int blinkCounter = 0;

    private boolean fromPause;

    private int missionIndex;

    private int[][] mapGrid;

    private int mapOffsetX = 0;

    private int cursor;

    private int gridCursor;

    private int moveSpeed;

    private int attackCooldown = 0;

    private int armor;

    private int damage;

    private int aboutCursor;

    private boolean confirmFlag;

    private int chapterIndex;

    private int itemIndex;

    private int counter;

    private int itemWidth = 42;

    private int itemHeight = 86;

    private int columnCount = 6;

    private int extraCount = 0;

    private int lineCounter = 0;

    private int listLength;

    /** 每行三个数值的布局表 */
    private byte[][] iconLayout = {{4, 4, 37}, {0, 4, 4}, {3, 60, 37}, {1, 72, 4}, {2, 119, 4}};

    private boolean overlayVisible = false;

    private int animStep;

    private String tipText;

    /** 每行为 x, y 及两个方向分量 */
    private int[][] movingPoints = {{69, 117, 1, -1}, {75, 82, 1, 1}, {127, 117, -1, -1}, {133, 82, -1, 1}, {177, 100, -1, 1}};

    private int animFrame;

    private int animSpeed = 1;

    private boolean confirmed = false;

    private int flashTimer;

    private int posY;

    private static int maxItems = 10;

    private int fadeTimer;

    private int attackPower;

    private int actionType;

    private boolean equipMode2;

    private Tool activeTool;

    /**
     * -1 is a value that no array index can have, so it differs from every valid position.
     */
    private int hitIndex = -1;

    private int buyCount;

    private int itemCursor;

    private int confirmMode;

    private int equipMode;

    private int counter2;

    private int equipSub;

    private int comboCount;

    private int maxSlots = 10;

    private int previousScreen;

    private int buffTimer;

    private String message;

    private int bonus;

    private int inventoryPage;

    private int equipSlot;

    /** 更多游戏页面文字 */
    private static String[] moreGamesLines = {"更多精彩游戏", "尽在游戏频道", "wap.games.example"};

    public static Image backgroundImage;

    private boolean confirmOk = true;

    private int bonusPoints;

    private String lastMessage;

    private int stepCount;

    private int enemyCount;

    private static String marqueeText;

    private int marqueeX = 0;

    private int heldKey = 0;

    private int lastKey;

    private static TouchArea[] archives;

    /**
     * Public and static, starting at -1, which is not an index into archives.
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
     */
    private static int[][] iconIndices = {{0,1},{4,5},{20,21},{12,13},{16,17},{18,19},{22,23},{2,3},{6,7},{8,9},{10,11},{14,15}};
    
    private static StringBuffer logBuffer;
    
    private static StringBuffer textBuffer;
    
    private int buyQuantity;
    
    private GameStage audioManager;
    
    private CommandDispatcher soundPlayer;

    /**
     * 构造主菜单场景,初始化默认状态。
     */
    public MainMenuScreen() {
        // Runs on every construction, so creating a second scene also resets the stage for code
        // that reads this shared static.
        currentStage = 1;
        screenState = 7;
        // Both buffers are static, so these assignments replace the buffers for every instance and
        // drop any text built in earlier ones.
        logBuffer = new StringBuffer();
        textBuffer = new StringBuffer();


    }

}
