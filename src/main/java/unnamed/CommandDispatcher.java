/*
 * Executes actions and checks for a script engine over the game world: loadLevelScript and
 * loadCenterScript build a ScriptRunner with this object as its target and store it in the world.
 * Each action returns a boolean; checks return whether their condition holds, and most plain
 * actions return true. Unit arguments pass through resolveSlot, so scripts can name the unit
 * spawned last (1000) or that unit's action state (1001) instead of a fixed id. lastSpawnedId and
 * pendingCount carry state between calls, so spawn commands must run before scripts use those ids.
 * The static tables hold shared level data and progress flags that the are* checks scan.
 */
package unnamed;

public final class CommandDispatcher {

    // 主游戏世界引用
    private GameStage gameWorld;
    // 主菜单引用（用于关卡切换等）
    private UpgradeScreen controller;

    // 特殊单位标识常量
    private static int SELF_SLOT = 1000;
    /**
     * resolveSlot turns this id into the action state of the last spawned unit, which it casts to
     * Player2.
     */
    private static int ALT_SLOT = 1001;
    // 最后生成的单位ID
    private int lastSpawnedId;
    // 延迟计数器（-1表示未激活）
    private int pendingCount = -1;

    public static String[][] localizedTexts;
    public static int[][] levelGrid;
    // 关卡解锁布局定义
    public static int[][] gridLayout;

    /**
     * Level indices that must all be marked in completionFlags for areRequiredFlagsSet to pass.
     */
    private static int[] requiredIds;
    /**
     * Only elements 0 and 1 are read, as the two indices areAllFlagsSet skips.
     */
    private static int[] exemptIds;

    /**
     * 关卡解锁状态标志位数组
     * <p>
     * 所有索引默认可用
     */
    public static byte[] unlockedFlags;

    /**
     * 关卡完成状态标志位数组
     */
    public static byte[] completionFlags;

    public static String[] levelNames;
    public static String[] unitNames;
    public static int[][] spawnTable;
    public static LevelInfo[] sprites;
    public static LevelInfo2[] tiles;
    /**
     * Length of the first block of slotStates, indices 0 to entryCount - 1.
     */
    public static int entryCount;
    /**
     * Length of the second block of slotStates, which starts right after the first block at index
     * entryCount.
     */
    public static int rangeLength;
    public static byte[] markFlags;
    public static String[] hintTexts;
    public static int[][] scoreTable;
    /**
     * The area checks treat 0 as empty and any value of 4 or more as maxed.
     */
    public static byte[] slotStates;
    public static int[][] waveTable;
    public static String[][] dialogTable;
    public static String[] helpTexts;
    public static String[] soundNames;
    public static String[] chapterTexts;
    public static RecordStorage shootEffect;
    public static String[][] menuTable;
    public static byte[] savedFlags;

    public CommandDispatcher(GameStage world, UpgradeScreen menu) {
        gameWorld = world;
        controller = menu;
    }

    /**
     * Returns the unit's trackTarget result, or false when the resolved slot holds no unit.
     */
    public final boolean sendToUnit(int i, int ang, int cx, int cy) {
        i = resolveSlot(i);
        if (GameStage.units[gameWorld.toUnitId(i)] != null) return GameStage.units[gameWorld.toUnitId(i)].trackTarget(ang, cx, cy);
        return false;
    }

    /**
     * Returns true even when the slot is empty, so the script never waits on this step.
     */
    public final boolean applyUnitEffect(int i, int flags) {
        i = resolveSlot(i);
        if (GameStage.units[gameWorld.toUnitId(i)] != null) GameStage.units[gameWorld.toUnitId(i)].setFlags(flags);
        return true;
    }

    /**
     * Any positive i activates every present unit, and zero or a negative i deactivates them all.
     */
    public final boolean setAllUnitsActive(int i) {
        for (int unit = 0; unit < GameStage.units.length; unit++) {
            if (GameStage.units[unit] != null) GameStage.units[unit].setActive(i > 0);
        }
        return true;
    }

    public final boolean triggerEvent(int i, int x, int y) {
        return gameWorld.beginDrag(i, x, y);
    }

    public final boolean checkEvent(int i, int x, int y) {
        return gameWorld.scrollTo(i, x, y);
    }

    public final boolean runScript(int id, int portrait, String speaker, String line1) {
        id = resolveSlot(id);
        // A single-line dialog; the second line is passed as null.
        return gameWorld.showDialog(id, portrait, speaker, line1, null);
    }

    public final boolean runScriptWithArg(int id, int portrait, String speaker, String line1, String line2) {
        id = resolveSlot(id);
        return gameWorld.showDialog(id, portrait, speaker, line1, line2);
    }

    /**
     * The script jumps to idx only when showChoiceDialog returns true and the first choice was
     * picked; any other choice leaves the command index untouched.
     */
    public final boolean runScriptAndRecord(int id, int portrait, String speaker, String choice1, String choice2, int idx) {
        if (gameWorld.showChoiceDialog(id, portrait, speaker, choice1, choice2)) {
            if (gameWorld.dialogChoice == 1) gameWorld.dialog.setCommandIndex(idx);
            return true;
        }
        return false;
    }

    /**
     * Type 1 checks ammo and then living units of a type, type 2 compares a stage score, type 3
     * checks units only, and type 4 tests the recoil of one unit. Any other type returns false.
     */
    public final boolean canPerformAction(int type, int limit, int arg2, int arg3) {
        if (type == 1) {
            // When out of ammo the check passes at once; arg2 of 0 means no jump.
            if (Player2.getAmmo() <= 0) {
                if (arg2 != 0) gameWorld.dialog.setCommandIndex(arg2);
                return true;
            }

            for (int unit = 0; unit < GameStage.units.length; unit++) {
                if (GameStage.units[unit] != null && GameStage.units[unit].recoil > 0) {
                    // Types 52 and 56 each also match a partner type (55 and 60). For example,
                    // with limit 52, a type 55 unit with recoil 3 makes the check fail.
                    if (limit == 52) {
                        if (GameStage.units[unit].type == limit || GameStage.units[unit].type == 55) return false;
                    } else if (limit == 56) {
                        if (GameStage.units[unit].type == limit || GameStage.units[unit].type == 60) return false;
                    } else if (GameStage.units[unit].type == limit) return false;
                }
            }
            return true;
        } else if (type == 2) {
            // Example: with stageScores[limit] = 120 and arg2 = 100 the check passes; a score of
            // 99 falls through to false.
            if (GameStage.stageScores[limit] >= arg2) return true;
        } else if (type == 3) {
            for (int unit = 0; unit < GameStage.units.length; unit++) {
                if (GameStage.units[unit] != null && GameStage.units[unit].recoil > 0) {
                    if (limit == 52) {
                        if (GameStage.units[unit].type == limit || GameStage.units[unit].type == 55) return false;
                    } else if (limit == 56) {
                        if (GameStage.units[unit].type == limit || GameStage.units[unit].type == 60) return false;
                    } else if (GameStage.units[unit].type == limit) return false;
                }
            }
            return true;
        } else if (type == 4) {
            if (Player2.getAmmo() <= 0) {
                // Out of ammo here deactivates the player and passes.
                gameWorld.getPlayer().setActive(false);
                return true;
            }

            // Only the first unit of type limit decides the result; if none exists, the check
            // passes.
            for (int unit = 0; unit < GameStage.units.length; unit++) {
                if (GameStage.units[unit] == null || GameStage.units[unit].type != limit) continue;

                // Integer halving: with baseSpeed 9 the unit passes while recoil is below 4.
                if (GameStage.units[unit].recoil < ((Enemy) GameStage.units[unit]).baseSpeed / 2) return true;
                else return false;
            }
            return true;
        }
        return false;
    }

    public final boolean advanceMessage(int i) {
        gameWorld.dialog.setCommandIndex(i);
        return true;
    }

    public final boolean stopUnit(int i) {
        i = resolveSlot(i);
        // Uses the same slot resolution as the other unit commands and returns true even if no
        // unit is there.
        if (GameStage.units[gameWorld.toUnitId(i)] != null) GameStage.units[gameWorld.toUnitId(i)].playSound();
        return true;
    }

    public final boolean spawnUnit(int id, int cellX, int cellY, int row, int delay) {
        Actor unit;
        // 生成新单位
        if ((unit = gameWorld.spawnUnit(id, -1)) != null) {
            unit.reset2();
            // 设置位置参数
            unit.cellX = cellX;
            // cellX is a percentage of half the road width, added to the scroll position. Example:
            // scroll 200, road width 300, cellX 50 gives 200 + 50 * 150 / 100 = 275.
            unit.posX = gameWorld.getScheduler().getScrollPosition() + cellX * (gameWorld.getScheduler().getRoadWidth() / 2) / 100;
            unit.posY = cellY;
            unit.row = row;
            // 计算深度（相对于屏幕的实际距离）
            unit.depth = row - GameStage.scrollOffset;
            // 重置物理参数
            unit.gravity = 0;
            unit.accelY = 0;
            // 应用标志参数
            unit.setFlags(delay);
            // Only id 0 updates lastSpawnedId, so SELF_SLOT keeps pointing at the last id-0 unit.
            if (id == 0) lastSpawnedId = unit.slot;
        }
        return false;
    }

    public final boolean runCommand(int cmd, int param1, int param2, int param3, int param4) {
        // Command 0 does nothing and falls through to false.
        if (cmd == 0) {
        } else if (cmd == 1) {
            // 场景切换（延迟执行）
            if (gameWorld.consumePendingAction()) return true;
            // 启动场景切换
            if (!gameWorld.transitionActive) gameWorld.startTransition(param1, param2);
        } else if (cmd == 2) {
            gameWorld.player.fireVolley();
            return true;
        } else if (cmd == 3) {
            gameWorld.player.inputEnabled = false;
            return true;
        } else if (cmd == 4) {
            gameWorld.paused = true;
            gameWorld.stageReady = true;
            return true;
        } else if (cmd == 5) {
            Actor unit;
            // 在玩家左侧生成单位
            if ((unit = gameWorld.spawnUnit(0, -1)) != null) {
                unit.reset2();
                // 计算生成位置（玩家左侧30单位，超出范围则放到右侧）
                int x;
                // Example: player cellX -80 gives -110, which is below -100, so the unit goes to
                // -50 on the right instead.
                if ((x = gameWorld.player.cellX - 30) < -100) x = gameWorld.player.cellX + 30;
                unit.cellX = x;
                unit.posX = gameWorld.getScheduler().getScrollPosition() + x * (gameWorld.getScheduler().getRoadWidth() / 2) / 100;
                unit.posY = 0;
                unit.row = gameWorld.player.row;
                unit.depth = unit.row - GameStage.scrollOffset;
                unit.gravity = 0;
                unit.accelY = 0;
                unit.setFlags(0);
                // Makes SELF_SLOT refer to this new unit in later commands.
                lastSpawnedId = unit.slot;
            }
            return true;
        } else if (cmd == 6) {
            // 单位移动到屏幕下方外
            int id = resolveSlot(SELF_SLOT);
            // Sends the unit to 100 past the camera's visible depth and returns the trackTarget
            // result.
            if (GameStage.units[gameWorld.toUnitId(id)] != null) return GameStage.units[gameWorld.toUnitId(id)]
                    .trackTarget(0, 0, gameWorld.getCamera().posZ + gameWorld.getCamera().getScreenDepth() + 100);
            else return false;

        } else if (cmd == 7) {
            // 随机遭遇开关
            if (param1 == 0) {
                // Values of param1 other than 0 and 1 leave the scheduler unchanged but still
                // return true.
                gameWorld.getScheduler().enabled = false;
            } else if (param1 == 1) {
                gameWorld.getScheduler().enabled = true;
            }
            return true;
        } else if (cmd == 8) {
            controller.enterLoading(true);
            gameWorld.hidden = true;
            gameWorld.stageDone = true;
            return true;
        } else if (cmd == 9) {
            controller.startNewGame();
            gameWorld.hidden = true;
            gameWorld.stageDone = true;
            // The background player is released before track 0 restarts with loop count -1, and
            // this happens only when sound is enabled.
            if (GameStage.soundEnabled) {
                GameStage.bgmPlayer.release();
                GameStage.bgmPlayer.startTone(0, -1);
            }
            return true;
        }
        return false;
    }

    public final boolean removeUnit(int i) {
        i = resolveSlot(i);
        gameWorld.removeUnit(gameWorld.toUnitId(i));
        return true;
    }

    public final boolean tickDelay(int i) {
        // The first call arms the counter with i and returns false; each later call decrements it.
        // Example i = 3: four calls return false, false, false and true, and the counter is then
        // disarmed for reuse.
        if (pendingCount < 0) pendingCount = i;
        else if (--pendingCount == 0) {
            pendingCount = -1;
            return true;
        }
        return false;
    }

    public final boolean isUnitNear(int i, int threshold) {
        i = resolveSlot(i);
        if (GameStage.units[gameWorld.toUnitId(i)] != null
                && Trig.abs(GameStage.units[gameWorld.toUnitId(i)].row - threshold) < 50) return true;
        return false;
    }

    public final boolean isPositionClear(int x, int y) {
        return gameWorld.handleTitleInput(x, y);
    }

    private int resolveSlot(int slot) {
        // 自身标识转换为最后生成单位ID
        if (slot == SELF_SLOT) return lastSpawnedId;
            // 替代标识转换为最后生成单位的动作状态
        else if (slot == ALT_SLOT && GameStage.units[gameWorld.toUnitId(lastSpawnedId)] != null)
            return ((Player2) GameStage.units[gameWorld.toUnitId(lastSpawnedId)]).getActionState();

        // 其他情况直接返回原始ID
        return slot;
    }

    public final boolean moveSquad(int type, int dx, int dy, int x, int y) {
        // Gives one bomb first when type 0 is queued with none left.
        if (type == 0 && Player2.getBombs() == 0) Player2.addBombs(1);

        // 玩家移动指令
        gameWorld.player.queueKey(type, dx, dy, x, y);
        boolean allEmpty;
        // Passes only once the player's key slots are all empty, which also clears inputQueued.
        if (allEmpty = gameWorld.player.allSlotsEmpty()) {
            // 清除输入阻塞标志
            gameWorld.player.inputQueued = false;
            return true;
        }
        return false;
    }

    public final boolean restartLevel(int i) {
        // 释放关卡资源
        gameWorld.release();
        // 启动新关卡
        controller.startLevel(i);
        // Hidden is set after startLevel so the old world stops drawing.
        gameWorld.hidden = true;
        return true;
    }

    public final boolean unlockNext() {
        // 标记关卡完成
        gameWorld.stageDone = true;
        GameStage.objectiveDone = true;
        // Records completion for the current stageIndex, which the are*FlagsSet checks later read.
        completionFlags[GameStage.stageIndex] = 1;
        return true;
    }

    /**
     * 加载关卡对话脚本
     *
     * @param level   关卡编号
     * @param ignored 保留参数（未使用）
     */
    public final void loadLevelScript(int level, int ignored) {
        // The dialog is cleared before loading, so a failed load leaves no script running.
        PropertyList props = new PropertyList();
        // 先重置对话系统
        gameWorld.dialog = null;

        // 根据关卡编号构建文件路径
        if (level < 10) {
            // 小于两位数的关卡使用两位数格式（如01.txt）
            if (props.load(new StringBuffer().append("/res/lxml/0").append(level).append(".txt").toString(), -1))
                gameWorld.dialog = new ScriptRunner(this, props);
        } else if (props.load(new StringBuffer().append("/res/lxml/").append(level).append(".txt").toString(), -1))
            gameWorld.dialog = new ScriptRunner(this, props);
    }

    /**
     * 加载通用对话脚本（center.txt）
     */
    public final void loadCenterScript() {
        PropertyList props = new PropertyList();
        gameWorld.dialog = null;
        if (props.load("/res/lxml/center.txt", -1)) gameWorld.dialog = new ScriptRunner(this, props);
    }

    /**
     * Groups unit type ids into categories; unlisted ids give -1.
     */
    public static int getUnitCategory(int id) {
        switch (id) {
            case 10:
            case 11:
            case 12:
            case 13:
                return 0;

            case 15:
            case 16:
                return 1;
            case 14:
                return 2;
            case 17:
                return 3;
            case 18:
            case 19:
                return 4;
            case 20:
            case 21:
                return 5;
            case 27:
            case 28:
                return 6;
            case 26:
                return 7;
            case 22:
            case 23:
            case 24:
            case 25:
                return 8;
            case 60:
            case 52:
            case 33:
            case 55:
            case 56:
                // The ids 52, 55, 56 and 60 are the same type pairs that canPerformAction treats
                // as matching.
                return 12;
            // Undefined
            default:
                return -1;
        }
    }

    public static boolean markUnitUnlocked(int id) {
        // Only the first four gridLayout rows are checked, against the second-to-last entry of
        // each. Example: id 2 matches row 1, so unlockedFlags[2] is set; row 4's value of 30 never
        // matches.
        for (int i = 0; i < 4; ++i) {
            if (id == gridLayout[i][gridLayout[i].length - 2]) {
                unlockedFlags[i + 1] = 1;
                break;
            }
        }
        return true;
    }

    public static boolean areAllFlagsSet() {
        // Indices exemptIds[0] and exemptIds[1] (0 and 31) are skipped, so they never block the
        // result.
        for (int i = 0; i < completionFlags.length; ++i)
            if (i != exemptIds[0] && i != exemptIds[1] && completionFlags[i] == 0) return false;

        return true;
    }

    public static boolean areRequiredFlagsSet() {
        for (int i = 0; i < requiredIds.length; ++i)
            if (completionFlags[requiredIds[i]] == 0) return false;

        return true;
    }

    public static boolean areAllMarksSet() {
        for (int i = 0; i < markFlags.length; ++i)
            if (markFlags[i] == 0) return false;

        return true;
    }

    public static boolean areAllSlotsFilled() {
        // The first block checks indices 0 to entryCount - 1 for any empty slot.
        for (int i = 0; i < entryCount; ++i)
            if (slotStates[i] == 0) return false;

        return true;
    }

    public static boolean areAllSlotsMaxed() {
        // Passes only if every first-block slot has reached 4 or more.
        for (int i = 0; i < entryCount; ++i)
            if (slotStates[i] < 4) return false;

        return true;
    }

    public static boolean areRangeSlotsFilled() {
        // Checks the second block, from entryCount to entryCount + rangeLength - 1.
        for (int i = entryCount; i < entryCount + rangeLength; ++i)
            if (slotStates[i] == 0) return false;

        return true;
    }

    public static boolean areRangeSlotsMaxed() {
        for (int i = entryCount; i < entryCount + rangeLength; ++i)
            if (slotStates[i] < 4) return false;

        return true;
    }

    static {
        // Five rows of six ids; markUnitUnlocked reads only column 4 of the first four rows.
        gridLayout = new int[][]{
                {19, 4, 20, 5, 1, 14},
                {3, 21, 7, 22, 2, 15},
                {6, 23, 24, 9, 8, 29},
                {25, 10, 11, 26, 17, 16},
                {12, 27, 13, 28, 30, 18}
        };
        requiredIds = new int[]{1, 2, 8, 17, 18};
        exemptIds = new int[]{0, 31};

        (unlockedFlags = new byte[5])[0] = 1;
        unlockedFlags[1] = 1;
        unlockedFlags[2] = 1;
        unlockedFlags[3] = 1;
        unlockedFlags[4] = 1;

        shootEffect = new RecordStorage("p3dShoot", 1);

        // Six flags, all starting at 0.
        savedFlags = new byte[6];
    }
}
