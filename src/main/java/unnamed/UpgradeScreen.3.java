/*
 * Turns a focused menu entry into a sub-screen, and runs the item settlement screen shown after a
 * stage. updateScene sets screenState, starts that entry's level from CommandDispatcher.menuTable
 * and seeds first-visit values by checking and setting CommandDispatcher.savedFlags. startScene
 * enters state 20. drawCardScreen draws the settlement screen and handleAction advances it, both
 * keyed on cardState, so that picked-up items in mapGrid can be put into, or overwrite, slots of
 * Player2.weaponSlots; compactSlots then shrinks mapGrid. Painting itself resolves cardState 4, so
 * drawing also changes state.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public final class UpgradeScreen implements Scene {

    /**
     * Current sub-screen number, such as 20 set by startScene or 21, 24, 26, 27 and 28 set by
     * updateScene; it is also passed to setMenuScreen and openOptions.
     */
    private int screenState;

    private int tick = 0;

    // ---- 主菜单 ----
    private int focusIndex = 0;
    /** 主菜单最大项数 */
    private static int menuItemCount = 7;
    /**
     * Seven entries, matching menuItemCount.
     */
    private String[] menuItems = {
        "新游戏", "继续游戏", "更多游戏", "设置", "帮助", "关于", "退出游戏"
    };
    /** 返回主菜单前的未保存警告提示文本 */
    private String unsavedWarning = "未保存的数据将消失，确定返回主菜单？";

    private String[] mapNames = {"矿山", "城镇", "公路", "林地", "平原"};

    private boolean menuFlag = false;
    private boolean confirmFlag;
    private int chapterIndex;
    private int itemIndex;

    private String loadingText = "载入中……";
    private int counter;
    private int wrapOffset  = 0;
    private int lineCounter = 0;
    private int animStep;

    private String saveSlotName;

    private String[] cardActions = {"放入", "替换", "查看"};
    private String[] damageTypeNames = {"--", "火焰", "穿甲", "爆炸", "撞击"};
    private int cursor;
    private int actionType;
    private RgbCanvas   activeTool;
    /**
     * Stays -1 unless all three skill slots are filled when updateScene enters case 1; it then
     * holds computeMatch's result for the three item types.
     */
    private int hitIndex = -1;

    private int confirmMode;
    private static TouchArea[] archives;

    private int menuReturnState;

    private int aboutCursor;
    private int cardLimit = 10;

    private int fadeTimer;

    private int gridRows = 6;
    private int exitTimer;
    public static int lineHeight;
    /** 物品结算界面的子状态（0 浏览，1 操作菜单，2 选择格子，3 确认替换，4 刷新界面，5 确认离开，6 查看说明） */
    private int cardState;
    /** 拾得物品列表，每项为 {物品编号, 数量} */
    private int[][] mapGrid;
    /** 拾得物品的项数 */
    private int mapOffsetX = 0;
    private int gridCursor;
    private int moveSpeed;
    /**
     * Mode read by updateScene: 0 dispatches on focusIndex, 2 starts a new game and returns to 0,
     * and 1 (set after saving in case 5) does nothing there.
     */
    private int armor;
    private int damage;
    private int flashTimer;
    private int buyCount;
    private int equipMode;
    private int counter2;
    private int equipSub;
    private int stepCount;

    /**
     * Shared buffer, cleared and refilled each time an item description is drawn, so the text
     * never builds up across frames.
     */
    private static StringBuffer textBuffer;

    private GameStage audioManager;
    private CommandDispatcher soundPlayer;
    /**
     * 根据当前子状态绘制物品结算界面：统计数据、拾得物品栏、包裹格子，
     * 以及操作菜单、确认框和物品说明。
     */
    private void drawCardScreen(Graphics g) {
        LevelInfo eq;
        // Every sub-state draws the same framed panel first; the later branches only add content
        // on top of it.
        drawPanelFrame(g, 3951953, true);
        int digitWidth = GameStage.fontSprites.getFrameWidth(41);
        int digitHeight = GameStage.fontSprites.getFrameHeight(41);
        // States 0, 1, 4 and 5 share the stats view with the picked-up item row; states 2 and 3
        // instead show the bag grid.
        if (this.cardState == 0 || this.cardState == 1 || this.cardState == 4 || this.cardState == 5) {
            g.setColor(0x00FFFFFF);
            int i1 = 0;
            int goodResult = 0, badResult = 0;
            GameStage.fontSprites.draw(g, 47, 76, 23, 0);
            // The right edge of each number is its left start (label width plus 10) plus digit
            // count times digit width; for example, 345 bonus points with 8-pixel digits ends 24
            // pixels past the start.
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + GameStage.fontSprites.getFrameWidth(23) + 10 + this.countDigits(GameStage.bonusPoints) * digitWidth, 76 + (GameStage.fontSprites.getFrameHeight(23) - digitHeight) / 2, GameStage.bonusPoints, false);
            GameStage.fontSprites.draw(g, 47, 101, 24, 0);
            GameStage.fontSprites.draw(g, 47 + GameStage.fontSprites.getFrameWidth(24), 101, 26, 0);
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + GameStage.fontSprites.getFrameWidth(24) + GameStage.fontSprites.getFrameWidth(26) + 10 + this.countDigits(CommandDispatcher.levelGrid[CommandDispatcher.gridLayout[this.chapterIndex][this.itemIndex]][5]) * digitWidth, 76 + (GameStage.fontSprites.getFrameHeight(26) - digitHeight) / 2 + 25, CommandDispatcher.levelGrid[CommandDispatcher.gridLayout[this.chapterIndex][this.itemIndex]][5], false);
            GameStage.fontSprites.draw(g, 47, 126, 22, 0);
            // Hit rate as a whole percent, using integer division: 37 hits from 50 shots gives
            // 3700 / 50 = 74.
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + GameStage.fontSprites.getFrameWidth(22) + 10 + this.countDigits(Player2.hitsLanded * 100 / Player2.shotsFired) * digitWidth, 76 + (GameStage.fontSprites.getFrameHeight(22) - digitHeight) / 2 + 50, Player2.hitsLanded * 100 / Player2.shotsFired, false);
            GameStage.fontSprites.draw(g, 47 + GameStage.fontSprites.getFrameWidth(22) + 15 + this.countDigits(Player2.hitsLanded * 100 / Player2.shotsFired) * digitWidth, 126, 55, 0);
            if (this.mapOffsetX > 0) {
                GameStage.fontSprites.draw(g, 47, 151, 24, 0);
                GameStage.fontSprites.draw(g, 47 + GameStage.fontSprites.getFrameWidth(24), 151, 33, 0);
                g.setColor(0x00FFFFFF);
                g.drawRect(47, 176, this.mapOffsetX * 18, 19);
                for (i1 = 0; i1 < this.mapOffsetX; ++i1) {
                    g.setColor(7158528);
                    g.drawRect(48 + i1 * 17, 177, 16, 16);
                    g.setColor(0);
                    g.drawRect(49 + i1 * 17, 178, 15, 15);
                    LevelInfo lv = CommandDispatcher.sprites[this.mapGrid[i1][0] - 1];
                    GameStage.iconSprites.draw(g, 49 + i1 * 17, 178, lv.tier, 0);
                    // Count goes in the cell's lower right corner: x is the cell's left plus 16,
                    // and y is lifted by the digit frame height from 194.
                    GraphicsUtil.drawDigits(g, GameStage.fontSprites, 60, 49 + i1 % 9 * 17 + 16, 194 - GameStage.fontSprites.getFrameHeight(60), this.mapGrid[i1][1], false);
                }
                // Cells after the last picked-up item, up to five, are drawn as empty black
                // squares.
                for (i1 = this.mapOffsetX; i1 < 5; ++i1) {
                    g.setColor(7158528);
                    g.drawRect(48 + i1 * 17, 177, 16, 16);
                    g.setColor(0x00FFFFFF);
                    g.drawRect(49 + i1 * 17, 178, 15, 15);
                    g.setColor(0);
                    g.fillRect(50 + i1 * 17, 179, 14, 14);
                }
                // The selector sits at column cursor % 5 and row cursor / 5 with 17-pixel steps;
                // cursor 3 gives x = 46 + 51 = 97 and y = 175.
                this.drawSelector(g, 46 + this.cursor % 5 * 17, 175 + this.cursor / 5 * 17);
                g.setColor(215, 255, 199);
                g.drawString(CommandDispatcher.sprites[this.mapGrid[this.cursor][0] - 1].title, 47, 204 + this.cursor / 5 * 17, 20);
            } else {
                for (i1 = 0; i1 < 5; ++i1) {
                    g.setColor(7158528);
                    g.drawRect(48 + i1 * 17, 177, 16, 16);
                    g.setColor(0x00FFFFFF);
                    g.drawRect(49 + i1 * 17, 178, 15, 15);
                    g.setColor(0);
                    g.fillRect(50 + i1 * 17, 179, 14, 14);
                }
            }
            if (this.cardState == 1) {
                this.drawMenu(g, this.cardActions, this.actionType);
            } else if (this.cardState == 4) {
                // State 4 is a one-paint refresh: the menu screen is reset from inside the draw,
                // and the state returns to browsing at once.
                this.setMenuScreen(this.screenState);
                this.cardState = 0;
            }
        } else if (this.cardState == 2 || this.cardState == 3) {
            GameStage.fontSprites.draw(g, 47, 76, 23, 0);
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + GameStage.fontSprites.getFrameWidth(23) + 10 + this.countDigits(GameStage.bonusPoints) * digitWidth, 76 + (GameStage.fontSprites.getFrameHeight(23) - GameStage.fontSprites.getFrameHeight(41)) / 2, GameStage.bonusPoints, false);
            g.setColor(12105912);
            g.drawRect(47, 110, 88, 105);
            g.setColor(7158528);
            g.fillRect(48, 111, 86, 103);
            // The bag is 30 cells in a 5-wide grid of 6 rows; cell v2 sits at column v2 % 5 and
            // row v2 / 5.
            for (int v2 = 0; v2 < 30; ++v2) {
                g.setColor(0);
                g.drawRect(49 + v2 % 5 * 17, 112 + v2 / 5 * 17, 15, 15);
            }
            for (int v2 = 0; v2 < Player2.weaponSlots.items.size(); ++v2) {
                if (Player2.weaponSlots.getSlotData(v2) != null) {
                    eq = Player2.weaponSlots.getEquipDef(v2);
                    GameStage.iconSprites.draw(g, 49 + v2 % 5 * 17, 112 + v2 / 5 * 17, eq.tier, 0);
                    // readField(1, v2) supplies the count drawn in the slot, in the same corner
                    // position as the picked-up item row.
                    GraphicsUtil.drawDigits(g, GameStage.fontSprites, 60, 49 + v2 % 5 * 17 + 16, 112 + v2 / 5 * 17 + 16 - GameStage.fontSprites.getFrameHeight(60), Player2.weaponSlots.readField(1, v2), false);
                    continue;
                }
                g.setColor(0);
                g.fillRect(50 + v2 % 5 * 17, 113 + v2 / 5 * 17, 14, 14);
            }
            // Cells from the number of held items up to Player2.maxPower are usable but empty, so
            // they are drawn black.
            for (int v2 = Player2.weaponSlots.items.size(); v2 < Player2.maxPower; ++v2) {
                g.setColor(0);
                g.fillRect(50 + v2 % 5 * 17, 113 + v2 / 5 * 17, 14, 14);
            }
            // Cells at or past Player2.maxPower are drawn with dialog frame 29 instead of a black
            // square.
            for (int v2 = Player2.maxPower; v2 < 30; ++v2) {
                GameStage.dialogSprites.draw(g, 50 + v2 % 5 * 17, 113 + v2 / 5 * 17, 29, 0);
            }
            this.drawSelector(g, 46 + this.gridCursor % 5 * 17, 109 + this.gridCursor / 5 * 17);
        }
        g.drawImage(GameStage.spriteSheet, 150, 30, 0);
        // The animation plays only in the first part of each 40-paint cycle; with a frame-0 width
        // of 8, paints 0–7 show frames 0–7 and paints 8–39 show nothing.
        if (GameCanvas.getInstance().paintCount % 40 < GameStage.bossAnimB.getFrameWidth(0)) {
            GameStage.bossAnimB.draw(g, 192, 63, 0, GameCanvas.getInstance().paintCount % GameStage.bossAnimB.getFrameWidth(0), 0);
        }

        if (this.cardState == 5) {
            // Stage 18 asks to quit, and any other stage asks to go back; handleAction makes the
            // same split when this is confirmed.
            if (GameStage.stageIndex == 18) {
                drawTextPanel(g, "确定退出？", 136, 135, 0, 11337659, true);
            } else {
                drawTextPanel(g, "确定返回指挥中心？", 136, 135, 0, 11337659, true);
            }
        } else if (this.cardState == 3) {
            drawTextPanel(g, "确定替换？", 136, 135, 0, 11337659, true);
        }
        if (this.cardState == 6) {
            // Centres a box seven lines tall, plus 10 pixels, on a 320-pixel-high screen; with
            // lineHeight 20 the box is 150 high and top is 85.
            int top = (320 - (7 * lineHeight + 10)) / 2;
            drawBevelBox(g, 42, top, 156, 7 * lineHeight + 10);
            g.setColor(11337659);
            g.drawString(CommandDispatcher.sprites[this.mapGrid[this.cursor][0] - 1].title, 120, top + 10 + 0 * (lineHeight + 5), 17);
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(CommandDispatcher.sprites[this.mapGrid[this.cursor][0] - 1].description);
            // wrapOffset shifts the wrapped description vertically, so this view can scroll.
            drawWrappedText(g, textBuffer.toString(), 136, 120, top + 15 + (lineHeight + 2) + this.wrapOffset, lineHeight + 2, 17, 14808063, 14808063, true);
        }
        this.drawToast(g);
        // The bottom banner depends on state: the replace confirmation uses 16, and browsing with
        // nothing left to place, or the description view, uses -1 on the left.
        if (this.cardState == 3) {
            this.drawBottomBanners(g, 0, 16);
        } else if (this.cardState == 0 && this.mapOffsetX == 0 || this.cardState == 6) {
            this.drawBottomBanners(g, -1, 17);
        } else {
            this.drawBottomBanners(g, 0, 17);
        }
    }

    /**
     * 确认键处理：放入或替换拾得物品，或在确认后保存并离开。
     */
    private void handleAction() {
        if (this.cardState == 0) {
            // With no picked-up items left, confirm does nothing in the browse state.
            if (this.mapOffsetX > 0) {
                this.cardState = 1;
            }
        } else if (this.cardState == 1) {
            if (this.actionType == 0) {
                this.cardState = 0;
                // addItem fails when the bag has no room; the item then stays in mapGrid and the
                // state has already fallen back to browsing.
                if (Player2.weaponSlots.addItem(this.mapGrid[this.cursor][0], this.mapGrid[this.cursor][1])) {
                    // Marks the item number as obtained; once every mark is set, unlockFlags[0] is
                    // set once and the menu screen is refreshed.
                    CommandDispatcher.markFlags[this.mapGrid[this.cursor][0] - 1] = 1;
                    if (CommandDispatcher.areAllMarksSet() && Player2.unlockFlags[0] != 1) {
                        Player2.unlockFlags[0] = 1;
                        this.moveSpeed = 0;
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
                this.cardState = 2;
            } else {
                this.cardState = 6;
            }
        } else if (this.cardState == 2) {
            this.cardState = 3;
        } else if (this.cardState == 3) {
            // Writes count and item number into the bag slot under gridCursor, replacing what was
            // there, without the capacity check that addItem has.
            Player2.weaponSlots.overwriteItemAt(this.mapGrid[this.cursor][1], this.mapGrid[this.cursor][0], this.gridCursor);
            CommandDispatcher.markFlags[this.mapGrid[this.cursor][0] - 1] = 1;
            if (CommandDispatcher.areAllMarksSet() && Player2.unlockFlags[0] != 1) {
                Player2.unlockFlags[0] = 1;
                this.moveSpeed = 0;
                this.setMenuScreen(this.screenState);
            }
            this.mapGrid[this.cursor][1] = 0;
            --this.mapOffsetX;
            this.compactSlots();
            this.cursor = 0;
            this.showToastMessage("替换成功", 0, 0x00FFFFFF);
            this.cardState = 0;
        } else if (this.cardState == 5) {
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
        this.startLevel(CommandDispatcher.menuTable[0][1]);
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
        this.armor = 0;
    }

    /**
     * 更新逻辑。
     */
    private void updateScene() {
        if (this.armor == 0) {
            // Each case starts its level from menuTable row focusIndex + 1 and gives its first
            // visit a different starting value through the matching savedFlags entry.
            switch (this.focusIndex) {
                case 0: {
                    this.screenState = 21;
                    this.startLevel(CommandDispatcher.menuTable[1][1]);
                    if (CommandDispatcher.savedFlags[1] == 0) {
                        CommandDispatcher.savedFlags[1] = 1;
                        this.aboutCursor = 4;
                        this.damage = 0;
                    } else {
                        this.aboutCursor = 0;
                    }
                    // The scroll text names chapterIndex as it stands now, before the non-confirm
                    // path below resets it to 0.
                    this.startScroll(this.mapNames[this.chapterIndex], 95, 95);
                    // After a confirmed return from the settlement screen, the chapter and item
                    // indices are kept and animStep starts at 50; otherwise both indices and the
                    // counters reset.
                    if (this.confirmFlag) {
                        this.aboutCursor = 1;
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
                    this.startLevel(CommandDispatcher.menuTable[2][1]);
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
                    this.startLevel(CommandDispatcher.menuTable[3][1]);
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
                    this.wrapOffset = 0;
                    this.startLevel(CommandDispatcher.menuTable[4][1]);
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
                    this.wrapOffset = 0;
                    this.startLevel(CommandDispatcher.menuTable[5][1]);
                    if (CommandDispatcher.savedFlags[5] == 0) {
                        CommandDispatcher.savedFlags[5] = 1;
                        this.flashTimer = 1;
                        break;
                    }
                    this.flashTimer = 0;
                    break;
                }
                case 5: {
                    this.exitTimer = 0;
                    // Saves to record 1 and moves to mode 1, which updateScene leaves untouched.
                    CommandDispatcher.shootEffect.writeRecord(Player2.saveState(), 1);
                    this.armor = 1;
                    break;
                }
                case 6: {
                    this.openOptions(this.screenState);
                    break;
                }
            }
        } else if (this.armor == 2) {
            if (GameStage.soundEnabled) {
                GameStage.bgmPlayer.startTone(0, -1);
            }
            this.startNewGame();
            this.focusIndex = 0;
            this.armor = 0;
        }
    }
}
