/*
 * Implements the Director callbacks that level scripts drive, turning each scripted command into
 * calls on the shared StageScene and its static actorList. Most commands that take a target first
 * pass the id through resolveTarget, which maps SELF_TARGET and ENEMY_TARGET onto the selected
 * unit, then find the actor through indexOfActor. loadLevel and loadCenterLevel build a
 * ScriptRunner with this object passed to its constructor and install it as game.runner. Static
 * tables hold unlock, achievement and clear-count flags read by the static all* checks;
 * achievedFlags, stageProgress and clearCounts must be assigned before those checks run, or they
 * throw NullPointerException.
 */
package unnamed;

public class GameActionHandler implements Director {
    
    public StageScene game;
    public GameScreen screen;
    // Special target ids resolved by resolveTarget
    public static int SELF_TARGET = 0x3E8;
    /**
     * Resolved to the target type reported by the selected unit's Fighter, or left as is when no
     * actor sits at that unit's index.
     */
    public static int ENEMY_TARGET = 0x3E9;
    public static int GROUND_TARGET = 0x3EA; 
    
    
    /**
     * Slot of the most recent unit spawned with kind 0, either by spawnUnit or by script action 5;
     * resolveTarget returns it for SELF_TARGET.
     */
    public int selectedUnit;
    
    // State for stepwise execution
    public int pendingSteps = -1; 
    
    // Game data tables
    public static String[][] labelTable;
    public static int[][] mapGrid;
    /**
     * Five rows of six ids; unlockClass reads only the second-to-last column of the first four
     * rows, which holds 1, 2, 8 and 17.
     */
    public static int[][] buttonGrid = {
        {19, 4, 20, 5, 1, 14},
        {3, 21, 7, 22, 2, 15},
        {6, 23, 24, 9, 8, 29},
        {25, 10, 11, 26, 17, 16},
        {12, 27, 13, 28, 30, 18}
    };
    /**
     * Indices into achievedFlags that allBossesCleared requires to be non-zero.
     */
    public static int[] lockedIds = {1, 2, 8, 17, 18};
    /**
     * The two achievedFlags indices, 0 and 31, that allCleared skips.
     */
    public static int[] slotRange = {0, 31};
    
    // Flag tables
    public static byte[] unlockedFlags = new byte[5];
    public static byte[] achievedFlags;
    public static String[] stageNames;
    public static String[] itemNames;
    
    // Stage tables
    public static int[][] spawnTable;
    public static Entity[] entities;        
    public static SpriteData2[] stageObjects;
    public static int stageCount;
    public static int activeStage;
    public static byte[] stageProgress;
    public static String[] stageNamesShort;
    public static int[][] routeTable;
    public static byte[] clearCounts;
    public static int[][] rewardTable;
    public static String[][] dialogText;
    public static String[] hintText;
    public static String[] mapNames;
    public static String[] bossNames;
    public static Sound shootSound;
    public static String[][] menuText;
    public static byte[] menuFlags;

    static {
        // All five unlock flags start set, so every class counts as unlocked before unlockClass
        // runs.
        unlockedFlags[0] = 1;
        unlockedFlags[1] = 1;
        unlockedFlags[2] = 1;
        unlockedFlags[3] = 1;
        unlockedFlags[4] = 1;
        // Distinct from StageScene.shootSound, which script action 9 restarts.
        shootSound = new Sound("p3dShoot", 1);
        menuFlags = new byte[6];
    }

    public GameActionHandler(StageScene game, GameScreen screen) {
        this.game = game;
        this.screen = screen;
    }

    @Override
    public boolean sendAction(int target, int flag, int delta, int duration) {
        // The actor index returned by indexOfActor is used directly as an array index, so it must
        // lie inside actorList or this throws.
        int targetIdx = resolveTarget(target);
        if (StageScene.actorList[game.indexOfActor(targetIdx)] != null) {
            // The steering result is passed back to the script runner; false is also returned when
            // the slot is empty.
            return StageScene.actorList[game.indexOfActor(targetIdx)].steerTowards(flag, delta, duration);
        }
        return false;
    }

    @Override
    public boolean selectTarget(int target, int flags) {
        int targetIdx = resolveTarget(target);
        if (StageScene.actorList[game.indexOfActor(targetIdx)] != null) {
            StageScene.actorList[game.indexOfActor(targetIdx)].applyFlags(flags);
            return true;
        }
        return true; 
    }

    @Override
    public boolean tickAll(int active) {
        for (int i = 0; i < StageScene.actorList.length; i++) {
            if (StageScene.actorList[i] != null) {
                // Any positive value enables every present actor; zero or a negative value
                // disables them all.
                StageScene.actorList[i].setEnabled(active > 0);
            }
        }
        return true;
    }

    @Override
    public boolean moveUnit(int unitKind, int delta, int gameState) {
        return game.moveActor(unitKind, delta, gameState);
    }

    @Override
    public boolean attackUnit(int unitKind, int gameState, int duration) {
        return game.applyAttack(unitKind, gameState, duration);
    }

    @Override
    public boolean openDialog(int target, int flags, String text, String music) {
        int targetIdx = resolveTarget(target);
        return game.showDialog(targetIdx, flags, text, music, null);
    }

    @Override
    public boolean openDialogWithIcon(int target, int flags, String text, String music, String icon) {
        int targetIdx = resolveTarget(target);
        return game.showDialog(targetIdx, flags, text, music, icon);
    }

    @Override
    public boolean applyCommand(int entityIdx, int skillIdx, String name, String icon, String sound, int cost) {
        if (game.tryCommand(entityIdx, skillIdx, name, icon, sound)) {
            // Only in mode 1 does a successful command move the script runner to the position
            // given by cost; in other modes the script continues from where it is.
            if (game.mode == 1) {
                game.runner.setPosition(cost);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean checkCondition(int checkType, int targetKindOrValue, int compareValue, int jumpLabel) {
        // checkType: 1=no energy or no living unit of kind, 2=count reached, 3=no living unit of kind, 4=unit below half health
        if (checkType == 1) {
            game.getHudSprite();
            // With no energy left the check passes at once, and a non-zero compareValue first
            // moves the script runner there; zero leaves the runner where it is.
            if (Fighter.getEnergy() <= 0) {
                if (compareValue != 0) {
                    game.runner.setPosition(compareValue);
                }
                return true;
            }
            for (int i = 0; i < StageScene.actorList.length; i++) {
                if (StageScene.actorList[i] != null && ((GameObject)StageScene.actorList[i]).health > 0) {
                    // Kind 52 also matches kind 55, and kind 56 also matches kind 60, so asking
                    // for one also finds its partner; a single living match makes the check fail.
                    if (targetKindOrValue == 52) {
                        if (StageScene.actorList[i].kind == targetKindOrValue || StageScene.actorList[i].kind == 55) return false;
                    } else if (targetKindOrValue == 56) {
                        if (StageScene.actorList[i].kind == targetKindOrValue || StageScene.actorList[i].kind == 60) return false;
                    } else {
                        if (StageScene.actorList[i].kind == targetKindOrValue) return false;
                    }
                }
            }
            return true;
        } else if (checkType == 2) {
            // Count
            if (StageScene.unitCounts[targetKindOrValue] >= compareValue) {
                return true;
            }
        } else if (checkType == 3) {
            // No living unit of the kind
            for (int i = 0; i < StageScene.actorList.length; i++) {
                if (StageScene.actorList[i] != null && ((GameObject)StageScene.actorList[i]).health > 0) {
                    // Check kind
                    if (targetKindOrValue == 52) {
                        if (StageScene.actorList[i].kind == targetKindOrValue || StageScene.actorList[i].kind == 55) return false;
                    } else if (targetKindOrValue == 56) {
                        if (StageScene.actorList[i].kind == targetKindOrValue || StageScene.actorList[i].kind == 60) return false;
                    } else {
                        if (StageScene.actorList[i].kind == targetKindOrValue) return false;
                    }
                }
            }
            return true;
        } else if (checkType == 4) {
             game.getHudSprite();
             if (Fighter.getEnergy() <= 0) {
                 // With no energy the HUD sprite is disabled and the check passes without looking
                 // at any unit.
                 game.getHudSprite().setEnabled(false);
                 return true; 
             }
             for (int i = 0; i < StageScene.actorList.length; i++) {
                 // Only the first actor of the requested kind is judged, and it is cast to Enemy
                 // to read maxHp.
                 if (StageScene.actorList[i] != null && StageScene.actorList[i].kind == targetKindOrValue) {
                     // Integer halving: with maxHp 7 the limit is 3, so health 2 passes and health
                     // 3 fails; a kind with no actor at all also passes below.
                     if (((GameObject)StageScene.actorList[i]).health < ((Enemy)StageScene.actorList[i]).maxHp/2) {
                         return true;
                     }
                     return false;
                 }
             }
             return true;
        }
        return false;
    }

    @Override
    public boolean playEffect(int posY) {
        // Moves the script runner to the given position and nothing else.
        game.runner.setPosition(posY);
        return true;
    }

    @Override
    public boolean useSkill(int target) {
        int targetIdx = resolveTarget(target);
        if (StageScene.actorList[game.indexOfActor(targetIdx)] != null) {
            // Unregisters the resolved actor if its slot is occupied; the result is true either
            // way.
            StageScene.actorList[game.indexOfActor(targetIdx)].unregister();
        }
        return true;
    }

    @Override
    public boolean spawnUnit(int kind, int x, int dir, int posY, int flags) {
        // Passing -1 as the second argument is the same call script action 5 uses for its spawn.
        GameObject spawned = game.spawnActor(kind, -1);
        if (spawned != null) {
            spawned.reset();
            spawned.worldX = x;
            // x is a percentage of half the camera width: with a width of 240 and x of 50, the
            // offset is 50 * 120 / 100 = 60, so screenX is the camera X plus 60.
            spawned.screenX = game.getCamera().getX() + (x * (game.getCamera().getWidth() / 2)) / 100;
            spawned.dir = dir;
            spawned.posY = posY;
            // Draw order follows posY measured from the current scroll distance.
            spawned.zOrder = posY - StageScene.scrollDist;
            spawned.accRot = 0;
            spawned.velRot = 0;
            spawned.applyFlags(flags);
            // Only kind 0 units become the selected unit that SELF_TARGET resolves to.
            if (kind == 0) selectedUnit = spawned.slot;
        }
        return false;
    }

    @Override
    public boolean runScriptStep(int action, int param1, int param2, int param3, int param4) {
        if (action == 0) {
            // Action 0 resolves the id and discards the result, so it ends at the false return
            // below.
            resolveTarget(param1);
        } else if (action == 1) {
            // While an animation runs, true is returned without tapping; otherwise the tap is
            // forwarded only when the game is not busy, and the step returns false.
            if (game.isAnimating()) {
                return true;
            }
            if (!game.busy) {
                game.handleTap(param1, param2);
            }
        } else if (action == 2) {
            game.player.fireBurst();
            return true;
        } else if (action == 3) {
            game.player.canInput = false;
            return true;
        } else if (action == 4) {
            game.stopRequested = true;
            game.flagSet = true;
            return true;
        } else if (action == 5) {
            // Spawn a unit beside the player, on the right side when too far left
            GameObject spawned = game.spawnActor(0, -1);
            if (spawned != null) {
                spawned.reset();
                // Spawn 30 units left of the player, but when that falls below -100 use 30 units
                // right instead: a player at worldX -80 gives -110, which is too far, so -50 is
                // used.
                int targetX = ((GameObject)game.player).worldX - 30;
                if (targetX < -100) {
                    targetX = ((GameObject)game.player).worldX + 30;
                }
                spawned.worldX = targetX;
                spawned.screenX = game.getCamera().getX() + (targetX * (game.getCamera().getWidth() / 2)) / 100;
                spawned.dir = 0;
                spawned.posY = game.player.posY;
                spawned.zOrder = spawned.posY - StageScene.scrollDist;
                spawned.accRot = 0;
                spawned.velRot = 0;
                spawned.applyFlags(0);
                selectedUnit = spawned.slot;
            }
            return true;
        } else if (action == 6) {
            int hb = resolveTarget(SELF_TARGET);
            if (StageScene.actorList[game.indexOfActor(hb)] != null) {
                // Steers the selected unit towards a point 100 beyond the right edge of the
                // viewport.
                return StageScene.actorList[game.indexOfActor(hb)].steerTowards(0, 0, game.getViewport().x + game.getViewport().width() + 100);
            }
            return false;
        } else if (action == 7) {
            // Camera Toggle
            if (param1 == 0) {
                // Any param1 other than 0 or 1 leaves the camera visibility unchanged.
                game.getCamera().visible = false;
            } else if (param1 == 1) {
                game.getCamera().visible = true;
            }
            return true;
        } else if (action == 8) {
            // Both screen-changing actions set redrawNeeded and dirty so that the new screen is
            // painted.
            this.screen.enter(true);
            game.redrawNeeded = true;
            game.dirty = true;
            return true;
        } else if (action == 9) {
            // Main menu
            this.screen.enterMainMenu();
            game.redrawNeeded = true;
            game.dirty = true;
            if (StageScene.soundEnabled) {
                // Stopping before playing restarts the sound from the beginning, and only when
                // sound was enabled on the splash screen.
                StageScene.shootSound.stop();
                StageScene.shootSound.play(0, -1);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean ignoreAction(int p1, int p2, int p3, int p4) {
        return false;
    }

    @Override
    public boolean removeUnit(int target) {
        int targetIdx = resolveTarget(target);
        // Removes whatever sits at the resolved actor index; no check for an empty slot is made
        // here.
        game.removeActor(game.indexOfActor(targetIdx));
        return true;
    }

    @Override
    public boolean countDown(int steps) {
        // A negative pendingSteps means idle: the first call stores steps and returns false, and
        // later calls ignore steps and count down. With steps 3 the calls set 3, 2, 1 and 0, so
        // the fourth call returns true and resets to idle.
        if (pendingSteps < 0) {
            pendingSteps = steps;
        } else {
            pendingSteps--;
            if (pendingSteps == 0) {
                pendingSteps = -1;
                return true; // Finished
            }
        }
        return false; // Keep stepping
    }

    @Override
    public boolean isNear(int target, int range) {
        int targetIdx = resolveTarget(target);
        if (StageScene.actorList[game.indexOfActor(targetIdx)] != null) {
            // Compares the actor's posY with range, not a distance between two actors: posY 120
            // against range 100 differs by 20, below 50, so it is near.
            if (MathUtil.abs(StageScene.actorList[game.indexOfActor(targetIdx)].posY - range) < 50) {
                 return true;
            }
        }
        return false;
    }

    @Override
    public boolean isBlocked(int posY, int duration) {
        return game.isBlockedAt(posY, duration);
    }
    
    public int resolveTarget(int index) {
        // SELF_TARGET returns the selected slot, ENEMY_TARGET asks that unit's Fighter for its
        // target type, and any other id, including ENEMY_TARGET when that slot is empty, is
        // returned unchanged.
        if (index == SELF_TARGET) return selectedUnit;
        if (index == ENEMY_TARGET) {
            int currentIdx = game.indexOfActor(selectedUnit);
            if (StageScene.actorList[currentIdx] != null) {
                return ((Fighter)StageScene.actorList[currentIdx]).getTargetType();
            }
        }
        return index;
    }

    @Override
    public boolean handleInput(int type, int action, int actionA, int vx, int vy) {
        // An input of type 0 with no bombs first grants one bomb, so the forwarded input always
        // has at least one.
        if (type == 0 && Fighter.getBombs() == 0) Fighter.addBombs(1);
        game.player.handleInput(type, action, actionA, vx, vy);
        // The step finishes, and the player is unlocked, only once the player's slots are empty;
        // otherwise it returns false.
        if (game.player.isSlotsEmpty()) {
            game.player.locked = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean refreshScreen(int param) {
        // The scene is flushed before the screen starts the new level.
        game.flush(); 
        screen.startLevel(param);
        game.redrawNeeded = true;
        return true;
    }

    @Override
    public boolean markDone() {
        game.dirty = true;
        StageScene.stageCleared = true;
        // stageIndex must be a valid index into achievedFlags.
        achievedFlags[StageScene.stageIndex] = 1;
        return true;
    }

    @Override
    public void loadLevel(int id, int score) {
        Script script = new Script();
        ScriptRunner next = null;
        // The runner is cleared first, so when the script fails to load the game ends with no
        // runner rather than the previous one.
        game.runner = null;
        // Ids below 10 get a leading zero, so id 7 loads 07.txt and id 12 loads 12.txt.
        if (id < 10) {
            if (script.load("/res/lxml/0" + id + ".txt", -1)) {
                next = new ScriptRunner(this, script);
            }
        } else {
            if (script.load("/res/lxml/" + id + ".txt", -1)) {
                next = new ScriptRunner(this, script);
            }
        }
        game.runner = next;
    }
    
    public void loadCenterLevel() {
        Script script = new Script();
        ScriptRunner next = null;
        game.runner = null;
        if (script.load("/res/lxml/center.txt", -1)) {
            next = new ScriptRunner(this, script);
        }
        game.runner = next;
    }

    /**
     * Maps an actor kind to its class number, or -1 for kinds not listed; kinds 33, 52, 55, 56 and
     * 60 share class 12.
     */
    public static int unitClassOf(int kind) {
        switch (kind) {
            case 10: case 11: case 12: case 13: return 0;
            case 14: return 2;
            case 15: case 16: return 1;
            case 17: return 3;
            case 18: case 19: return 4;
            case 20: case 21: return 5;
            case 22: case 23: case 24: case 25: return 8;
            case 26: return 7;
            case 27: case 28: return 6;
            case 33: case 52: case 55: case 56: case 60: return 12;
            default: return -1;
        }
    }

    public static boolean unlockClass(int param) {
        int slot;
        for (int row = 0; row < 4; row++) {
            // Reads the second-to-last id of each of the first four rows, 1, 2, 8 and 17, and sets
            // the flag one row below the match: param 8 matches row 2 and sets unlockedFlags[3].
            // Other values change nothing, and the result is true in every case.
            slot = buttonGrid[row][buttonGrid[row].length - 2];
            if (param == slot) {
                unlockedFlags[row + 1] = 1;
                break;
            }
        }
        return true;
    }

    public static boolean allCleared() {
        for (int i = 0; i < achievedFlags.length; i++) {
            // Every achievedFlags entry must be set except those at indices 0 and 31.
            if (i != slotRange[0] && i != slotRange[1]) {
                if (achievedFlags[i] == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean allBossesCleared() {
        for (int i = 0; i < lockedIds.length; i++) {
            if (achievedFlags[lockedIds[i]] == 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean allEntitiesDone() {
        for (int i = 0; i < stageProgress.length; i++) {
            if (stageProgress[i] == 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean allStagesCleared() {
        for (int i = 0; i < stageCount; i++) {
            if (clearCounts[i] == 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean allStagesAtLeastFour() {
        for (int i = 0; i < stageCount; i++) {
            if (clearCounts[i] < 4) {
                return false;
            }
        }
        return true;
    }

    public static boolean activeStageCleared() {
        // Checks the activeStage entries stored after the first stageCount ones: with stageCount 5
        // and activeStage 3, indices 5 to 7 are read, so clearCounts needs at least stageCount +
        // activeStage entries; when activeStage is 0 the check passes.
        for (int i = stageCount; i < stageCount + activeStage; i++) {
            if (clearCounts[i] == 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean activeStageAtLeastFour() {
        // Same index range as activeStageCleared, but each entry must be at least 4.
        for (int i = stageCount; i < stageCount + activeStage; i++) {
            if (clearCounts[i] < 4) {
                return false;
            }
        }
        return true;
    }
}
