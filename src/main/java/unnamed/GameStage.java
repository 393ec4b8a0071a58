/*
 * Runs one stage of the game. GameStage is a single Scene object that loads a stage file in steps,
 * streams units in and out by depth as the camera moves forward, and draws the backdrop, units,
 * beams, particles, HUD and overlays. Setup runs init, then loadStageStep for steps 0 to 8 in
 * order, then enterStage. After that, updateFrame advances the world and paint draws it and steps
 * the overlay state machines; release tears the stage down. Live units sit in the static units
 * table, which actors reach through Actor.setWorld, and are taken from per-type pools that
 * loadUnitGroup builds. Objectives come from CommandDispatcher.levelGrid through selectStage and
 * are checked from paint.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single scene object, reached through getInstance. Much of its state is static so actors and
 * scripts can reach it without a reference, and release resets those statics between stages.
 * Instance arrays sized by loadStageStep (unitData, cellUnits, renderList and the rest) are nulled
 * by release, so a fresh load must come before the next enterStage.
 */
public final class GameStage implements Scene {
    /**
     * Per stage unit index: true once blockAndRemove has taken that unit away, which makes
     * spawnUnit refuse to bring it back. enterStage clears every flag, so a block lasts only for
     * the current run of the stage.
     */
    private boolean[] boolArrayFlags;
    /**
     * Actor pools indexed by unit type, 0 to 99. spawnUnit takes the first actor whose attached
     * flag is false, so a pool's length is the most actors of that type that can be alive at once.
     * Because the field is static, pools for types whose ResourceCache2.useCounts entry is 1
     * survive release.
     */
    private static Actor[][] unitPool;
    /**
     * Twelve ints per stage unit, read in loadStageStep step 3. Entry 0 is the type parsed from
     * the unit's name; entries 1 to 3 come from shorts, with 3 the unsigned depth that picks the
     * unit's cell; 4 to 6 come from bytes; 7 to 11 are optional parameters. spawnUnit hands the
     * row to loadParams, and updateFrame raises entry 3 by scrollRange to reuse a unit on the next
     * lap of a loop.
     */
    private int[][] unitData;
    /**
     * Number of units in the stage file. units indices below it belong to those units, and indices
     * from it up to unitCount + 39 are the dynamic slots that spawnUnit fills when given a
     * negative index.
     */
    private int unitCount;
    /**
     * Count of non-null units copied into renderList by the last updateFrame; paint sorts and
     * draws exactly this many.
     */
    private int activeUnitCount;
    public Player2 player;
    /**
     * Live actors by slot, sized unitCount + 40 in step 2. A null entry is an empty slot, and
     * nulling an entry (removeUnit, blockAndRemove, the cell despawn in updateFrame) is how a unit
     * leaves the world.
     */
    public static Actor[] units;
    /**
     * Compact list of the live units, rebuilt each updateFrame; paint reorders it by row before
     * drawing.
     */
    public Monster[] renderList;
    public int stageId;
    /**
     * Actor the camera follows. enterStage points it at the player, and selectUnit can move it to
     * any live unit.
     */
    private Actor focusUnit;
    /**
     * While true, updateFrame skips the scheduler and the reset and update calls of units, and
     * paint stops backdrop drift, the animation tick and dialog key handling; drawing itself still
     * happens.
     */
    public boolean paused;
    private Camera camera;
    private RoadScene scheduler;
    private static GameStage instance;
    private static Image skyImage;
    private static Image cloudImage;
    private static Image hillImage;
    private static Image cityImage;
    public static Image spriteSheet;
    public static Image indexBackground;
    public static Image menuBackground;
    public static AudioPlayer bgmPlayer;
    public static boolean soundEnabled;
    private static String[] musicPaths = new String[] {
        "/res/other/bgm.mid",
        "/res/other/center.mid",
        "/res/other/finish.mid",
        "/res/other/faild.mid",
        "/res/other/sound1.mid"
    };
    /**
     * Camera X relative to the scheduler's scroll position after the previous updateFrame. The
     * rest value -120 matches the scroll of 36000 set in enterStage and scrollBase 35880. It is
     * the reference that limits how far the camera may jump sideways in one frame.
     */
    private int cameraX = -120;
    public ScriptRunner dialog;
    private RgbCanvas backdrop;
    public boolean stageReady;
    public boolean targetLocked;
    /**
     * Sideways shift applied to backdrop layers, clamped to -10..10 in paint; the cloud, hill and
     * sky-copy layers move by twice this amount.
     */
    private int parallaxOffset = 0;
    private int scrollBase = 35880;
    /**
     * Drift counters for the backdrop layers, advanced in paint while the player is active and
     * unpaused. Each one is wrapped on its own by the branch of the backdrop style in use, and
     * enterStage zeroes the sky and cloud ones.
     */
    private int skyOffsetA;
    private int cloudOffsetA;
    private int skyOffsetB;
    private int cloudOffsetB;
    private int cityOffsetA;
    private int cityOffsetB;
    /**
     * Frames elapsed in the weapon switch animation; 0 means no switch is playing, which is what
     * isFadeIdle reports.
     */
    private int fadeFrame;
    /**
     * X and Y of up to three weapon icons in the bottom bar, set in enterStage and slid downward
     * by paint on a weapon switch.
     */
    private int[][] menuItemPos;
    /**
     * Letterbox step, 0 to 6, grown while a script runs and shrunk once the player is active with
     * input enabled.
     */
    private int flashFrames;
    /**
     * Frame counter for the looping animation groups in paint, which all pick their frame as
     * animTick modulo the group size. paint advances it only while unpaused with the player
     * active.
     */
    public int animTick = 0;
    /**
     * Left edge and height of the progress column drawn at the right of the screen.
     */
    private int hudX = 220;
    private int hudY = 180;
    public static ResourceCache2 avatarLibrary;
    public static ResourceCache animLoader;
    public static BitmapFont uiSprites;
    public static BitmapFont dialogSprites;
    public static BitmapFont fontSprites;
    public static BitmapFont iconSprites;
    public static BitmapFont barSprites;
    public static BitmapFont timerSprites;
    public static BitmapFont coinSprites;
    public static BitmapFont portraitSprites;
    public static BitmapFont badgeSprites;
    private static AnimationSet sceneAnim;
    public static AnimationSet effectAnim;
    private static AnimationSet attackAnimA;
    private static AnimationSet attackAnimB;
    private static AnimationSet attackAnimC;
    private static AnimationSet attackAnimD;
    private static AnimationSet attackAnimE;
    private static AnimationSet attackAnimF;
    private static AnimationSet attackAnimG;
    private static AnimationSet bgAnimA;
    private static AnimationSet bgAnimB;
    public static AnimationSet bossAnimA;
    public static AnimationSet bossAnimB;
    public int visibleCount;
    /**
     * Depth cell the camera was in when updateFrame last changed cells. The units listed for this
     * cell are the ones checked for despawn on the next change.
     */
    private int currentCell;
    /**
     * Scratch list of unit indices gathered from the cell being entered, sized unitCount. Each
     * used entry is set back to 0 after the spawn pass, so it starts empty every time.
     */
    private static short[] cellUnitBuffer;
    /**
     * How many units step 3 counted per depth cell; step 8 uses these counts to size each
     * cellUnits row.
     */
    private byte[] cellCounts;
    /**
     * Per depth cell, the stage unit indices whose depth falls in that cell. A 0 entry counts as
     * an unfilled slot and is skipped by updateFrame.
     */
    private short[][] cellUnits;
    /**
     * Per unit, its own index if the file asked for it to be spawned at stage start, else 0. Such
     * units are spawned by enterStage and kept out of the cells.
     */
    private short[] preloadIds;
    /**
     * Maps a unit id used in the stage file to its index in units; toUnitId reads it.
     */
    private short[] unitIdMap;
    public boolean stageDone;
    /**
     * stageScores index of the objective for stage types 1 and 4. enterStage uses it to find the
     * first live unit of that category and make it the target.
     */
    private static int sceneIndex;
    /**
     * Set when the stage ends in failure: the end was reached with the target alive in stage type
     * 1, or ammo ran out in stage type 2. isStageFailed reports it.
     */
    public static boolean outOfTime;
    /**
     * Thirteen counters indexed by stageTypeIndex; evaluateObjective compares the current
     * objective's counter with its target.
     */
    public static short[] stageScores;
    public static short bonusPoints;
    public static short coinCount;
    /**
     * stageScores index shown in the top-right counter when the level's target is above 1.
     */
    private static int bonusIndex;
    public static boolean bossDefeated;
    public static boolean bossSpawned;
    /**
     * End rule picked by selectStage: 1 for objective 12, 4 for objective 14, otherwise 0.
     * isStageComplete branches on it.
     */
    private static int stageType;
    public static int stageIndex;
    /**
     * Current objective code, first from levelGrid column 3. advancePhase replaces it with the
     * code from column 12 or 17 when moving to a later phase.
     */
    private static int objectiveType;
    /**
     * Set to 1 when levelGrid columns 12 and 17 give a second and third objective phase.
     * selectStage only ever sets them to 1; release puts them back to 0.
     */
    private static int phaseTwoEnabled;
    private static int phaseThreeEnabled;
    /**
     * Objective phase 0, 1 or 2; it picks which levelGrid column holds the current target.
     */
    private static int objectivePhase;
    private static int playableCount;
    /**
     * Music id from the stage header; syncBgm copies it into the player's accelY.
     */
    public byte bgmId;
    /**
     * Depth at which the stage ends. The end tests fire when camera Z minus scrollOffset plus the
     * screen depth exceeds it.
     */
    private int stageLength;
    /**
     * Six header flags; each equal to 1 means a UTF string follows, which step 1 reads and throws
     * away.
     */
    private byte layerFlagA;
    private byte layerFlagB;
    private byte layerFlagC;
    private byte layerFlagD;
    private byte layerFlagE;
    private byte layerFlagF;
    /**
     * Effect ids listed in the header, read in step 2.
     */
    private byte effectCount;
    private short[] effectList;
    /**
     * 1-based index of the player unit in the file; enterStage spawns index startUnitId - 1 and
     * treats it as the player.
     */
    public short startUnitId;
    /**
     * Unit names from the file; characters 5 and 6 of each name are parsed as the unit type.
     */
    private String[] unitNames;
    /**
     * Stage file stream, opened in step 0, read by steps 1 to 3 and closed in step 8, so the steps
     * must run in order on the same stream.
     */
    private static DataInputStream stageStream;
    /**
     * Pool size needed per unit type, 100 entries. Step 3 counts units and forces sizes for types
     * that others need; steps 4 to 7 build the pools from these counts.
     */
    private short[] unitCountsByType;
    /**
     * Units with parameters per objective category; used as the kill target when the levelGrid
     * target is -1.
     */
    private short[] enemyCountsByType;
    /**
     * Slot of the unit tracked by the progress column, the health gauge and the beam logic, or -1
     * for none.
     */
    public int targetUnitId;
    /**
     * Backdrop style from levelGrid column 22 minus 1: 0, 1, or any other value for the layered
     * style, which needs four images.
     */
    public int backdropType;
    /**
     * Flash band state: paint fills the band on every second frame while flashTimer counts down.
     */
    private static int flashTimer;
    private static int flashX;
    private static int flashY;
    private static int flashWidth;
    private static int flashHeight;
    private static int flashColor;
    /**
     * Shake state: updateFrame flips the signs each frame and nudges the camera by twice the
     * amplitude; shakeY also offsets the backdrop bands in paint.
     */
    private static int shakeTime;
    private static int shakeX;
    public static int shakeY;
    private static boolean flashActive;
    /**
     * Camera anchor for a scripted pan set by beginDrag. dragging holds the camera on the anchor;
     * dragReleased marks that the camera got close and waits for beginDrag to report it.
     */
    private int dragAnchorX;
    private int dragAnchorY;
    private int dragAnchorZ;
    private boolean dragging;
    private boolean dragReleased;
    /**
     * Depth loop. While scrollEnabled, the camera keeps moving forward but cells wrap from
     * scrollStart + scrollRange back to scrollStart, and scrollOffset adds up the laps taken. All
     * three are depth values set by scrollTo.
     */
    private static boolean scrollEnabled;
    private static int scrollStart;
    private static int scrollRange;
    public static int scrollOffset;
    /**
     * Portrait X for dialogPortrait 0 and 1.
     */
    private static final int[] portraitX;
    private String dialogSpeaker;
    private String dialogLine1;
    private String choiceText1;
    private String choiceText2;
    /**
     * Dialog open and close handshake: drawDialog sets dialogClosing when a key closes it, and the
     * next showDialog or showChoiceDialog call reports true and clears both flags.
     */
    boolean dialogOpen;
    private boolean dialogClosing;
    /**
     * The kind passed to showDialog; drawDialog subtracts a per-speaker base from it to choose the
     * portrait group.
     */
    private int dialogX;
    /**
     * 0 for a text dialog, 1 for a two-choice dialog.
     */
    private int dialogKind;
    private int dialogPortrait;
    /**
     * Scroll position handed to the text drawer, raised by 2 each time key 16 is pressed before
     * the text is fully shown.
     */
    private int dialogScroll;
    public int dialogChoice;
    private String dialogLine2;
    /**
     * Size of the message ring, 8.
     */
    private byte messageSlots;
    /**
     * Message ring columns: row 0 frames left to show, row 1 outline color, row 2 mode, row 3 text
     * color.
     */
    private int[][] messageData;
    private String[] messageTexts;
    private byte messageWriteIndex;
    private byte messageReadIndex;
    private byte messageCount;
    /**
     * Title overlay state: titlePhase 0 sets up, 1 scrolls text, 2 fades, and 10 means done.
     * titleRemaining is frames left and titleCharStep the pixels moved per frame.
     */
    private int titleCharIndex;
    private boolean titleActive;
    private int titlePhase;
    private int titleAlpha;
    private int titleType;
    private String titleText;
    private int titleRemaining;
    private int titleCharStep;
    private boolean titleNeedsLayout;
    /**
     * While transitionActive is set, paint draws only the transition panel; hidden makes paint
     * draw nothing.
     */
    public boolean transitionActive;
    public boolean hidden;
    /**
     * Shared fade overlay: alpha moves by fadeStep each transition frame and is drawn in
     * fadeColor.
     */
    private static int fadeAlpha;
    private static int fadeStep;
    private static int fadeColor;
    private static boolean fadeIn;
    /**
     * Current transition panel: its kind picks the chapter text and the next kind, its phase is
     * its place in the fade sequence, and a result of 10 means the skip key was pressed.
     */
    private int transitionImageIndex;
    private Image transitionImage;
    private boolean transitionFlag;
    private int transitionKind;
    private int transitionResult;
    /**
     * Five rows of frame number, X offset and Y offset for the coin sprites drawn on the panel.
     */
    private byte[][] layoutTable;
    /**
     * Panel rectangle, centered on the 240 by 320 screen by the constructor.
     */
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;
    private boolean panelShown;
    /**
     * Set to 10 when a transition chain ends; consumePendingAction reports it once.
     */
    private int pendingAction;
    /**
     * Step of updateTransition: 0 darkens, 1 fades back, 2 fades the text in, 3 holds, 4 darkens
     * again.
     */
    private int transitionPhase;
    private int transitionTimer;
    private int transitionLineCount;
    /**
     * objectiveDone is set once paint sees the objective met; objectiveFailed when the stage end
     * is reached without it.
     */
    public static boolean objectiveDone;
    public static boolean objectiveFailed;

    static {
        // One pool slot per unit type, 0 to 99; unitCountsByType has the same 100 entries.
        unitPool = new Actor[100][];
        stageScores = new short[13];
        bossDefeated = false;
        bossSpawned = false;
        flashColor = 16776960;
        flashActive = false;
        portraitX = new int[] {72, 173};
        // The fade overlay starts fully opaque.
        fadeAlpha = 255;
        fadeStep = 0;
        fadeColor = 0;
    }

    /**
     * Private; the single instance comes from getInstance.
     */
    private GameStage() {
        int[] colors = new int[]{16724480, 16731392, 16740864, 16753152, 16768512};
        this.targetUnitId = -1;
        this.messageSlots = 8;
        // Message ring of 8 slots in four rows, laid out as described for messageData.
        this.messageData = new int[4][this.messageSlots];
        this.messageTexts = new String[this.messageSlots];
        this.messageWriteIndex = 0;
        this.messageReadIndex = 0;
        this.titleCharStep = 2;
        this.transitionResult = 0;
        this.layoutTable = new byte[][]{{4, 4, 37}, {0, 4, 4}, {3, 60, 37}, {1, 72, 4}, {2, 119, 4}};
        this.panelWidth = 176;
        this.panelHeight = 208;
        // Centering: (240 - 176) / 2 = 32 and (320 - 208) / 2 = 56.
        this.panelX = (240 - this.panelWidth) / 2;
        this.panelY = (320 - this.panelHeight) / 2;
    }

    /**
     * Passes the key to the player. The first argument is ignored, and nothing happens while
     * player is null, as it is between release and enterStage.
     */
    public final void forwardInput(int unused, int key) {
        if (this.player != null) {
            this.player.handleKey(key);
        }
    }

    /**
     * Advances the world one step: scheduler, camera shake, rebuild of renderList, reset of
     * attached units, camera follow with a jump limit, unit updates, spawning and despawning by
     * depth cell, and finally the dialog script. Units are reset before the camera moves and
     * updated after it, so each update sees this frame's camera.
     */
    public final void updateFrame() {
        this.updateScheduler();
        Camera cam = this.camera;
        // Signs flip before use, so the camera alternates: with amplitude 3 it moves -6, then +6,
        // and each pair of frames cancels out. When the time runs out both amplitudes drop to 0.
        if (shakeTime > 0) {
            --shakeTime;
            shakeX = -shakeX;
            shakeY = -shakeY;
            cam.posX += shakeX << 1;
            cam.posY += shakeY << 1;
        } else {
            shakeX = 0;
            shakeY = 0;
        }

        // renderList is refilled from scratch, skipping empty slots; it has the same length as
        // units, so the copy cannot run past its end.
        this.activeUnitCount = 0;
        for (int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
                this.renderList[this.activeUnitCount++] = units[i];
            }
        }

        this.visibleCount = this.activeUnitCount;
        // Only attached actors are reset, and nothing is reset while paused.
        if (!this.paused) {
            for (int i = 0; i < this.visibleCount; ++i) {
                if (((Actor) this.renderList[i]).attached) {
                    this.renderList[i].reset();
                }
            }
        }

        // 相机跟随焦点单位，单帧位移过大时限制为 50
        Actor focus = this.focusUnit;
        int offsetX = 0;
        int offsetZ = 0;
        // Y and Z before the focus unit moves the camera; the depth jump limit below compares
        // against them.
        int prevY = cam.getPosY();
        int prevZ = cam.getPosZ();
        // During a pan the camera is put on the anchor each frame, and the limit below then moves
        // it at most 50 per frame toward it. Once the anchor X is within 50 of the last relative X
        // and Y and Z are within 50 of their previous values, the pan ends and dragReleased waits
        // for beginDrag.
        if (this.dragging) {
            cam.setPosition(this.dragAnchorX, this.dragAnchorY, this.dragAnchorZ);
            if (Math.abs(cam.getPosX() - this.scheduler.getScrollPosition() - this.cameraX) < 50 && Math.abs(cam.getPosY() - prevY) < 50 && Math.abs(cam.getPosZ() - prevZ) < 50) {
                this.dragging = false;
                this.dragReleased = true;
            }
        } else if (focus.accelY != 0 || focus.targetDirX != 0 || !focus.active) {
            focus.drawWith(cam);
        }

        // Sideways jump limit: X is made relative to the scroll position and compared with last
        // frame's cameraX. With cameraX -120 and a new X of -60 the gap 60 is over 40, so X
        // becomes -120 + 50 = -70; a gap of 30 passes unchanged.
        int x = cam.getPosX() - this.scheduler.getScrollPosition();
        int y = cam.getPosY();
        int z = cam.getPosZ();
        if (x < this.cameraX) {
            if (this.cameraX - x > 40) {
                offsetX = -50;
                x = this.cameraX;
            }
        } else if (x > this.cameraX && x - this.cameraX > 40) {
            offsetX = 50;
            x = this.cameraX;
        }

        // Depth gets the same limit against prevZ, and a limited jump also sets the camera scale
        // to +50 or -50. The cell code below reads the sign of scale as the direction of travel.
        if (z < prevZ) {
            if (prevZ - z > 40) {
                offsetZ = -50;
                z = prevZ;
                cam.scale = -50;
            }
        } else if (z > prevZ && z - prevZ > 40) {
            offsetZ = 50;
            z = prevZ;
            cam.scale = 50;
        }

        x += offsetX;
        z += offsetZ;
        this.cameraX = x;
        // cameraX is stored relative to the scroll, and the scroll is added back to get the real
        // camera position.
        cam.setPosition(x + this.scheduler.getScrollPosition(), y, z);

        if (!this.paused) {
            for (int i = 0; i < this.visibleCount; ++i) {
                if (((Actor) this.renderList[i]).attached) {
                    this.renderList[i].update();
                }
            }
        }

        // A cell is a depth slice as wide as getScreenDepth. Example with depth 1200, loop start
        // 2400 and range 2400: at Z 4900, 4900 - 2400 = 2500 exceeds 0 + 2400, so scrollOffset
        // becomes 2400 and the cell is (4900 - 2400) / 1200 = 2, back inside the loop.
        int cell;
        if (this.camera.scale >= 0) {
            if (scrollEnabled) {
                if (this.camera.getPosZ() - scrollStart > scrollOffset + scrollRange) {
                    scrollOffset += scrollRange;
                }
                cell = (this.camera.getPosZ() - scrollOffset) / this.camera.getScreenDepth();
            } else {
                cell = this.camera.getPosZ() / this.camera.getScreenDepth();
            }
        } else {
            // Moving backward rounds up one cell: Z 3000 with depth 1200 gives cell 3 instead of
            // 2.
            cell = (this.camera.getPosZ() + this.camera.getScreenDepth()) / this.camera.getScreenDepth();
        }

        // On entering a new cell, units of the cell just left that are not idle and whose row is
        // at or behind the camera Z play their sound and their slot is emptied; idle units and
        // units still ahead stay.
        if (cell != this.currentCell) {
            int count = 0;
            for (int k = 0; this.cellUnits[this.currentCell] != null && k < this.cellUnits[this.currentCell].length; ++k) {
                if (units[this.cellUnits[this.currentCell][k]] != null) {
                    Actor unit = units[this.cellUnits[this.currentCell][k]];
                    boolean passed = !unit.isIdle() && unit.row - this.camera.getPosZ() <= 0;
                    if (passed) {
                        units[this.cellUnits[this.currentCell][k]].playSound();
                        units[this.cellUnits[this.currentCell][k]] = null;
                    }
                }
            }

            // The cell loaded is the one ahead in the direction of travel, not the one just
            // entered, so units appear one cell before the camera reaches them.
            this.currentCell = cell;
            if (this.camera.scale >= 0) {
                cell++;
            } else {
                cell--;
            }

            boolean wrapped = false;
            // Past the loop's last cell the next cell wraps to the loop's first; with start 2400,
            // range 2400 and depth 1200 the loop covers cells 2 and 3, and cell 4 becomes cell 2.
            if (scrollEnabled && cell > (scrollStart + scrollRange) / this.camera.getScreenDepth() - 1) {
                cell = scrollStart / this.camera.getScreenDepth();
                wrapped = true;
            }

            if (cell >= 0 && cell < this.cellUnits.length) {
                for (int k = 0; this.cellUnits[cell] != null && k < this.cellUnits[cell].length; ++k) {
                    if (this.cellUnits[cell][k] != 0) {
                        cellUnitBuffer[count++] = this.cellUnits[cell][k];
                        // In a loop that has completed a lap, or when the cell just wrapped, a
                        // listed unit that is not alive has its stored depth raised by
                        // scrollRange, so it spawns again ahead of the camera in the next lap
                        // instead of behind it.
                        if (scrollEnabled && (scrollOffset >= scrollRange || wrapped) && units[cellUnitBuffer[count - 1]] == null) {
                            this.unitData[cellUnitBuffer[count - 1]][3] += scrollRange;
                        }
                    }
                }
            }

            // Units already alive are not spawned twice; every buffer entry is reset to 0 whether
            // it was spawned or not.
            for (int k = 0; k < count; ++k) {
                if (units[cellUnitBuffer[k]] == null) {
                    this.spawnUnit(-1, cellUnitBuffer[k]);
                }
                cellUnitBuffer[k] = 0;
            }
        }

        // run returning true means the script finished, so the reference is dropped.
        if (this.dialog != null && this.dialog.run()) {
            this.dialog = null;
        }
    }

    /**
     * Steps the road scheduler with the camera unless paused; called at the start of updateFrame
     * and once from enterStage.
     */
    private void updateScheduler() {
        if (!this.paused) {
            this.scheduler.updateScheduler(this.camera);
        }
    }

    /**
     * Copies the stage header's music id into the player's accelY field.
     */
    public final void syncBgm() {
        this.player.accelY = this.bgmId;
    }

    /**
     * Draws the frame and steps the overlay state machines. While a transition is active only the
     * transition is drawn. Otherwise the order is backdrop, road, depth-sorted units through an
     * RGB buffer, locked beam, trajectory, particles, flash, objective check, progress column,
     * bottom HUD, top counters, letterbox, panel, title, dialog and messages, so later items cover
     * earlier ones.
     */
    public final void paint(Graphics graphics) {
        if (this.hidden) {
            return;
        }
        // Each kind shows its chapter text; when updateTransition finishes or skip was pressed,
        // the next kind starts at phase 1. Kinds 0 to 7 chain to 8 and kinds 9 to 11 chain to 12;
        // kinds 8, 12 and 13 end the chain with pendingAction 10, and 12 also turns the panel on.
        // Kinds 0, 1 and 2 pass slots 8, 9 and 10, the rest pass 0.
        if (this.transitionActive) {
            switch (transitionKind) {
                case 0:
                    if (updateTransition(graphics, transitionImageIndex, transitionImage, transitionFlag) || transitionResult == 10) {
                        startPanel(1, 1, 8, null, false);
                    }
                    break;
                case 1:
                    if (updateTransition(graphics, transitionImageIndex, transitionImage, transitionFlag) || transitionResult == 10) {
                        startPanel(2, 1, 9, null, false);
                    }
                    break;
                case 2:
                    if (updateTransition(graphics, transitionImageIndex, transitionImage, transitionFlag) || transitionResult == 10) {
                        startPanel(3, 1, 10, null, false);
                    }
                    break;
                case 3:
                    if (updateTransition(graphics, transitionImageIndex, transitionImage, transitionFlag) || transitionResult == 10) {
                        startPanel(4, 1, 0, null, false);
                    }
                    break;
                case 4:
                    if (updateTransition(graphics, transitionImageIndex, transitionImage, transitionFlag) || transitionResult == 10) {
                        startPanel(5, 1, 0, null, false);
                    }
                    break;
                case 5:
                    if (updateTransition(graphics, transitionImageIndex, transitionImage, transitionFlag) || transitionResult == 10) {
                        startPanel(6, 1, 0, null, false);
                    }
                    break;
                case 6:
                    if (updateTransition(graphics, transitionImageIndex, transitionImage, transitionFlag) || transitionResult == 10) {
                        startPanel(7, 1, 0, null, false);
                    }
                    break;
                case 7:
                    if (updateTransition(graphics, transitionImageIndex, transitionImage, transitionFlag) || transitionResult == 10) {
                        startPanel(8, 1, 0, null, false);
                    }
                    break;
                case 8:
                    if (updateTransition(graphics, transitionImageIndex, transitionImage, transitionFlag) || transitionResult == 10) {
                        transitionActive = false;
                        pendingAction = 10;
                    }
                    break;
                case 9:
                    if (updateTransition(graphics, transitionImageIndex, transitionImage, transitionFlag) || transitionResult == 10) {
                        startPanel(10, 1, 0, null, false);
                    }
                    break;
                case 10:
                    if (updateTransition(graphics, transitionImageIndex, transitionImage, transitionFlag) || transitionResult == 10) {
                        startPanel(11, 1, 0, null, false);
                    }
                    break;
                case 11:
                    if (updateTransition(graphics, transitionImageIndex, transitionImage, transitionFlag) || transitionResult == 10) {
                        startPanel(12, 1, 0, null, false);
                    }
                    break;
                case 12:
                    if (updateTransition(graphics, transitionImageIndex, transitionImage, transitionFlag) || transitionResult == 10) {
                        transitionActive = false;
                        pendingAction = 10;
                        panelShown = true;
                    }
                    break;
                case 13:
                    if (updateTransition(graphics, transitionImageIndex, transitionImage, transitionFlag) || transitionResult == 10) {
                        transitionActive = false;
                        pendingAction = 10;
                    }
                    break;
                default:
                    break;
            }
            // Nothing of the stage itself is drawn during a transition.
            return;
        }

        int scrollPos = scheduler.getScrollPosition();
        int camX;
        // With scrollBase 35880 and the scroll set to 36000 in enterStage, this equals (camera X −
        // scroll position + 120) / 10. That is the sideways shift from the rest value of -120,
        // divided by 10, so a shift of 60 gives 6. When the camera is exactly at rest, the last
        // value is kept rather than reset.
        if ((camX = this.camera.getPosX()) != this.scrollBase + (scrollPos - 36000)) {
            this.parallaxOffset = (camX - this.scrollBase - (scrollPos - 36000)) / 10;
        }

        // Clamping at ±10 means the layers stop following once the camera is more than 100 off its
        // rest X.
        if (this.parallaxOffset < -10) {
            this.parallaxOffset = -10;
        } else if (this.parallaxOffset > 10) {
            this.parallaxOffset = 10;
        }

        // Backdrop drift runs only while the player is active and unpaused. Clouds alternate steps
        // of 1 and 2 on paint count parity, 1.5 per frame on average, between the city's 1 and the
        // sky's 2.
        if (this.player.active && !this.paused) {
            this.skyOffsetA += 2;
            this.skyOffsetB += 2;
            this.cityOffsetA++;
            this.cityOffsetB++;
            if (GameCanvas.getInstance().paintCount % 2 == 0) {
                this.cloudOffsetA++;
                this.cloudOffsetB++;
            } else {
                this.cloudOffsetA += 2;
                this.cloudOffsetB += 2;
            }
        }

        // groundY is the top of the road area; backdrop images are bottom-aligned to it.
        int groundY = 320 - scheduler.getTotalHeight();
        // Style 0: six 23 px bands covering Y 0 to 138 under a sky image and a cloud image. An
        // image wider than 240 is centered and moved by the parallax, the clouds by twice as much,
        // which makes them look nearer.
        if (this.backdropType == 0) {
            graphics.setColor(655934);
            graphics.fillRect(0, shakeY, this.camera.getScreenWidth(), 23);
            graphics.setColor(853063);
            graphics.fillRect(0, 23 + shakeY, this.camera.getScreenWidth(), 23);
            graphics.setColor(1050196);
            graphics.fillRect(0, 46 + shakeY, this.camera.getScreenWidth(), 23);
            graphics.setColor(1313380);
            graphics.fillRect(0, 69 + shakeY, this.camera.getScreenWidth(), 23);
            graphics.setColor(1576050);
            graphics.fillRect(0, 92 + shakeY, this.camera.getScreenWidth(), 23);
            graphics.setColor(1838976);
            graphics.fillRect(0, 115 + shakeY, this.camera.getScreenWidth(), 23);
            if (skyImage.getWidth() > 240) {
                graphics.drawImage(skyImage, -(skyImage.getWidth() - this.camera.getScreenWidth()) / 2 - this.parallaxOffset, shakeY + groundY - skyImage.getHeight(), 20);
            } else {
                graphics.drawImage(skyImage, 0, shakeY + groundY - skyImage.getHeight(), 20);
            }

            // In this style skyOffsetA drives the animated group across the screen: its X runs
            // from -70 plus the parallax up to about 290, then restarts at -70.
            if (this.skyOffsetA > 360) {
                this.skyOffsetA = 0;
            }

            bgAnimB.drawGroup(graphics, this.parallaxOffset + this.skyOffsetA - 70, shakeY + 45, 0, this.animTick % bgAnimB.groupSizeAt(0), 0);
            if (cloudImage.getWidth() > 240) {
                graphics.drawImage(cloudImage, -(cloudImage.getWidth() - this.camera.getScreenWidth()) / 2 - (this.parallaxOffset << 1), shakeY + groundY - cloudImage.getHeight(), 20);
            } else {
                graphics.drawImage(cloudImage, 0, shakeY + groundY - cloudImage.getHeight(), 20);
            }
        } else if (this.backdropType == 1) {
            graphics.setColor(12496018);
            graphics.fillRect(0, skyImage.getHeight() + shakeY, this.camera.getScreenWidth(), 10);
            graphics.setColor(12891291);
            graphics.fillRect(0, skyImage.getHeight() + 10 + shakeY, this.camera.getScreenWidth(), 10);
            graphics.setColor(13352874);
            graphics.fillRect(0, skyImage.getHeight() + 20 + shakeY, this.camera.getScreenWidth(), 10);
            graphics.setColor(13945273);
            graphics.fillRect(0, skyImage.getHeight() + 30 + shakeY, this.camera.getScreenWidth(), 50);
            if (skyImage.getWidth() > 240) {
                graphics.drawImage(skyImage, -(skyImage.getWidth() - this.camera.getScreenWidth()) / 2 - this.parallaxOffset, shakeY, 20);
            } else {
                graphics.drawImage(skyImage, 0, shakeY, 20);
            }

            // The animated group is placed 131 px into the cloud image, so it moves with the image
            // when the image is centered and shifted; a narrow image leaves it fixed at X 131.
            if (cloudImage.getWidth() > this.camera.getScreenWidth()) {
                graphics.drawImage(cloudImage, -(cloudImage.getWidth() - this.camera.getScreenWidth()) / 2 - (this.parallaxOffset << 1), shakeY + groundY - cloudImage.getHeight(), 20);
                bgAnimA.drawGroup(graphics, shakeX - (cloudImage.getWidth() - this.camera.getScreenWidth()) / 2 - (this.parallaxOffset << 1) + 136 - 5, shakeY + groundY - cloudImage.getHeight() + 5, 0, this.animTick % bgAnimA.groupSizeAt(0), 0);
            } else {
                graphics.drawImage(cloudImage, 0, shakeY + groundY - cloudImage.getHeight() + 10, 20);
                bgAnimA.drawGroup(graphics, 131, shakeY + groundY - cloudImage.getHeight() + 15, 0, this.animTick % bgAnimA.groupSizeAt(0), 0);
            }
        } else {
            graphics.setColor(14972208);
            graphics.fillRect(0, 0 + shakeY, this.camera.getScreenWidth(), 40);
            graphics.setColor(15305019);
            graphics.fillRect(0, 40 + shakeY, this.camera.getScreenWidth(), 20);
            graphics.setColor(15639629);
            graphics.fillRect(0, 60 + shakeY, this.camera.getScreenWidth(), 20);
            graphics.setColor(16040031);
            graphics.fillRect(0, 80 + shakeY, this.camera.getScreenWidth(), 20);
            graphics.setColor(16372842);
            graphics.fillRect(0, 100 + shakeY, this.camera.getScreenWidth(), 20);
            // Each copy's draw X is its base plus its counter, and once that X passes 240 the
            // counter is reset so the copy restarts at X equal to minus its width, just off the
            // left edge. For the first city copy at base -70 with width 100, X 241 wraps to -100.
            if (this.skyOffsetA - 60 > 240) {
                this.skyOffsetA = -skyImage.getWidth() + 60;
            }

            if (this.skyOffsetB + 120 > 240) {
                this.skyOffsetB = -skyImage.getWidth() - 120;
            }

            if (this.cloudOffsetA - 80 > 240) {
                this.cloudOffsetA = -cloudImage.getWidth() + 80;
            }

            if (this.cloudOffsetB + 100 > 240) {
                this.cloudOffsetB = -cloudImage.getWidth() - 100;
            }

            if (this.cityOffsetA - 70 > 240) {
                this.cityOffsetA = -cityImage.getWidth() + 70;
            }

            if (this.cityOffsetB + 110 > 240) {
                this.cityOffsetB = -cityImage.getWidth() - 110;
            }

            // Cities and clouds shift by the parallax, the sky copies and the hill by twice the
            // parallax.
            graphics.drawImage(cityImage, shakeX - 70 + this.cityOffsetA - this.parallaxOffset, 85, 20);
            graphics.drawImage(cityImage, shakeX + 110 + this.cityOffsetB - this.parallaxOffset, 70, 20);
            graphics.drawImage(cloudImage, shakeX - 80 + this.cloudOffsetA - this.parallaxOffset, 60, 20);
            graphics.drawImage(cloudImage, shakeX + 100 + this.cloudOffsetB - this.parallaxOffset, 50, 20);
            graphics.drawImage(skyImage, shakeX - 60 + this.skyOffsetA - (this.parallaxOffset << 1), 15, 20);
            graphics.drawImage(skyImage, shakeX + 120 + this.skyOffsetB - (this.parallaxOffset << 1), 40, 20);
            if (hillImage.getWidth() > 240) {
                graphics.drawImage(hillImage, shakeX - (hillImage.getWidth() - this.camera.getScreenWidth()) / 2 - (this.parallaxOffset << 1), shakeY + groundY - hillImage.getHeight(), 20);
            } else {
                graphics.drawImage(hillImage, 0, shakeY + groundY - hillImage.getHeight(), 20);
            }
        }

        // Road first; then units are drawn into the 240 by 290 RGB buffer, which is blitted over
        // the top of the screen.
        scheduler.render(graphics, camera, 0);
        backdrop.fillFromScratch();
        RgbCanvas rgb = backdrop;
        Monster[] sorted = this.renderList;
        int count = this.activeUnitCount;

        // 按深度从远到近选择排序
        for (int baseIndex = 0; baseIndex < count - 1; ++baseIndex) {
            int best = baseIndex;
            for (int j = baseIndex + 1; j < count; ++j) {
                Monster ap1 = sorted[j];
                Monster ap2 = sorted[best];
                if (ap1 != null && ap2 != null && ap1.row > ap2.row) {
                    best = j;
                }
            }

            if (baseIndex != best) {
                Monster swap = sorted[baseIndex];
                sorted[baseIndex] = sorted[best];
                sorted[best] = swap;
            }
        }

        for (int j = 0; j < this.activeUnitCount; ++j) {
            this.renderList[j].draw(rgb);
        }

        backdrop.blitTo(graphics, 0, 0, 240, 290);
        // Locked beam from a projectile target, timed by its fireCooldown, one tick per paint:
        // ticks 1 to 39 draw a thin aiming fan, 40 to 89 a widening beam that can hit the player,
        // and tick 90 spawns a child, unlocks and restarts the count. The sweepAngle, sweepOffset
        // and damageTaken fields hold the three line colors here.
        if (targetLocked && targetUnitId != -1 && units[targetUnitId] != null && units[targetUnitId].isProjectile()) {
            BossUnit laser = (BossUnit) units[targetUnitId];
            laser.fireCooldown++;
            if (laser.fireCooldown < 40) {
                // Until tick 25 the fan follows the player's screen point, 50 px above it. At 25
                // the end Y is stored in shotIndex and the player's cellX in lane; after that the
                // end X is projected from lane at the player's current row, and the colors swap
                // every 3 ticks.
                int endY = Actor.defaultSprite.cellPos[1] - 50;
                int endX = Actor.defaultSprite.cellPos[0];
                if (laser.fireCooldown < 25) {
                    laser.sweepAngle = 16777215;
                    laser.sweepOffset = 16759667;
                    laser.damageTaken = 16732224;
                } else if (laser.fireCooldown == 25) {
                    laser.shotIndex = endY;
                    laser.lane = Actor.defaultSprite.cellX;
                    laser.sweepAngle = 16777215;
                    laser.sweepOffset = 16759667;
                    laser.damageTaken = 16732224;
                } else if (laser.fireCooldown > 25) {
                    endY = laser.shotIndex;
                    endX = Actor.map.computeHitPoint(laser.lane, 0, Actor.defaultSprite.row, Actor.viewport)[0];
                    if (laser.fireCooldown % 6 == 0) {
                        laser.sweepAngle = 16777215;
                        laser.sweepOffset = 16759667;
                        laser.damageTaken = 16732224;
                    } else if (laser.fireCooldown % 6 == 3) {
                        laser.sweepAngle = 16187391;
                        laser.sweepOffset = 7393023;
                        laser.damageTaken = 3901439;
                    }
                }

                graphics.setColor(laser.sweepAngle);
                // The beam starts at the laser's screen point, lowered by posY × scale / 100 and
                // raised 10 px. The fan of lines spreads ±4 px at the target end.
                graphics.drawLine(laser.cellPos[0], laser.cellPos[1] + laser.posY * laser.scale / 100 - 10, endX, endY);
                graphics.drawLine(laser.cellPos[0], laser.cellPos[1] + laser.posY * laser.scale / 100 - 10, endX + 2, endY);
                graphics.drawLine(laser.cellPos[0], laser.cellPos[1] + laser.posY * laser.scale / 100 - 10, endX + 1, endY);
                graphics.drawLine(laser.cellPos[0], laser.cellPos[1] + laser.posY * laser.scale / 100 - 10, endX - 2, endY);
                graphics.drawLine(laser.cellPos[0], laser.cellPos[1] + laser.posY * laser.scale / 100 - 10, endX - 1, endY);
                graphics.setColor(laser.sweepOffset);
                graphics.drawLine(laser.cellPos[0], laser.cellPos[1] + laser.posY * laser.scale / 100 - 10, endX - 3, endY);
                graphics.drawLine(laser.cellPos[0], laser.cellPos[1] + laser.posY * laser.scale / 100 - 10, endX + 3, endY);
                graphics.setColor(laser.damageTaken);
                graphics.drawLine(laser.cellPos[0], laser.cellPos[1] + laser.posY * laser.scale / 100 - 10, endX - 4, endY);
                graphics.drawLine(laser.cellPos[0], laser.cellPos[1] + laser.posY * laser.scale / 100 - 10, endX + 4, endY);
            } else if (laser.fireCooldown < 90) {
                laser.burstCount = Actor.map.computeHitPoint(laser.lane, 0, Actor.defaultSprite.row, Actor.viewport)[0];
                graphics.drawLine(laser.cellPos[0], laser.cellPos[1] + laser.posY * laser.scale / 100 - 10, laser.burstCount, laser.shotIndex);

                for (int k = 0; k < laser.fireCooldown - 35; ++k) {
                    if (k <= (laser.fireCooldown - 35) * 7 / 10) {
                        graphics.setColor(16187391);
                    } else if (k <= (laser.fireCooldown - 35) * 9 / 10) {
                        graphics.setColor(7393023);
                    } else {
                        graphics.setColor(3901439);
                    }

                    graphics.drawLine(laser.cellPos[0], laser.cellPos[1] + laser.posY * laser.scale / 100 - 10, laser.burstCount - k, laser.shotIndex);
                    graphics.drawLine(laser.cellPos[0], laser.cellPos[1] + laser.posY * laser.scale / 100 - 10, laser.burstCount + k, laser.shotIndex);
                }

                // 光束横向范围与玩家碰撞框相交时造成伤害
                Player2 target = Actor.defaultSprite;
                // A hit is an overlap between the beam span and the player's hit box:
                // left..right scaled by scale/scaleBase around the player's screen X.
                // applyRecoil is called on every overlapping frame, not once per shot.
                int beamLeft = laser.burstCount - laser.fireCooldown + 35;
                int beamRight = laser.burstCount + laser.fireCooldown - 35;
                int targetScale = target.scale;
                int hitLeft = target.left;
                int hitRight = target.right;
                int[] hitPoint = Actor.map.computeHitPoint(target.cellX, target.posY, target.row, Actor.viewport);
                boolean hit;
                if (laser.cellPos != null) {
                    int left = hitPoint[0] + hitLeft * targetScale / target.scaleBase;
                    int right = hitPoint[0] + hitRight * targetScale / target.scaleBase;
                    hit = right >= beamLeft && left <= beamRight;
                } else {
                    hit = false;
                }

                if (hit) {
                    Actor.defaultSprite.applyRecoil(30, 2, laser, 0, 0);
                }
            } else {
                // Tick 90: a type 53 child is spawned in the stored lane 100 past the player's
                // row, and targetLocked is cleared through Actor.world, which enterStage set to
                // this stage.
                laser.spawnChild(53, 1, laser.lane, 0, Actor.defaultSprite.row + 100, laser.offsetX, laser.accelY, 50);
                Actor.world.targetLocked = false;
                laser.fireCooldown = 0;
            }
        }

        if (this.player.isCharging()) {
            this.player.drawTrajectory(graphics);
        }

        // Player streak particles. Width depends on screen height: 3 px above Y 100, 5 px above
        // 170, 7 px above 220; lower ones are not drawn but still move. Edge colors cycle with the
        // frame: one set at frame % 4 == 0, another at 2, a third at 1 and 3.
        for (int j = 0; j < this.player.effects.length; ++j) {
            if (this.player.effects[j] != null) {
                Effect effect = this.player.effects[j];
                if (effect.running) {
                    ++effect.frame;
                    // The particle is dropped once it is above endY. The length is clamped so the
                    // streak never reaches past endY.
                    if (effect.originY < effect.endY) {
                        effect.running = false;
                    } else {
                        if (effect.originY - effect.length < effect.endY) {
                            effect.length = effect.originY - effect.endY;
                        }

                        if (effect.originY < 100) {
                            int outer;
                            if (effect.frame % 4 == 0) {
                                outer = 508927;
                            } else if (effect.frame % 4 != 1 && effect.frame % 4 != 3) {
                                outer = 11988479;
                            } else {
                                outer = 8118271;
                            }

                            graphics.setColor(outer);
                            graphics.drawLine(effect.originX - 1, effect.originY, effect.originX - 1, effect.originY - effect.length);
                            graphics.drawLine(effect.originX + 1, effect.originY, effect.originX + 1, effect.originY - effect.length);
                            graphics.setColor(16777215);
                            graphics.drawLine(effect.originX, effect.originY, effect.originX, effect.originY - effect.length);
                        } else if (effect.originY < 170) {
                            int outer;
                            int inner;
                            if (effect.frame % 4 == 0) {
                                outer = 508927;
                                inner = 11005183;
                            } else if (effect.frame % 4 != 1 && effect.frame % 4 != 3) {
                                outer = 11988479;
                                inner = 16777215;
                            } else {
                                outer = 8118271;
                                inner = 13694463;
                            }

                            graphics.setColor(outer);
                            graphics.drawLine(effect.originX - 2, effect.originY, effect.originX - 2, effect.originY - effect.length);
                            graphics.drawLine(effect.originX + 2, effect.originY, effect.originX + 2, effect.originY - effect.length);
                            graphics.setColor(inner);
                            graphics.drawLine(effect.originX - 1, effect.originY, effect.originX - 1, effect.originY - effect.length);
                            graphics.drawLine(effect.originX + 1, effect.originY, effect.originX + 1, effect.originY - effect.length);
                            graphics.setColor(16777215);
                            graphics.drawLine(effect.originX, effect.originY, effect.originX, effect.originY - effect.length);
                        } else if (effect.originY < 220) {
                            int outer;
                            int inner;
                            if (effect.frame % 4 == 0) {
                                outer = 508927;
                                inner = 11005183;
                            } else if (effect.frame % 4 != 1 && effect.frame % 4 != 3) {
                                outer = 11988479;
                                inner = 16777215;
                            } else {
                                outer = 8118271;
                                inner = 13694463;
                            }

                            graphics.setColor(outer);
                            graphics.drawLine(effect.originX - 3, effect.originY, effect.originX - 3, effect.originY - effect.length);
                            graphics.drawLine(effect.originX + 3, effect.originY, effect.originX + 3, effect.originY - effect.length);
                            graphics.setColor(inner);
                            graphics.drawLine(effect.originX - 2, effect.originY, effect.originX - 2, effect.originY - effect.length);
                            graphics.drawLine(effect.originX + 2, effect.originY, effect.originX + 2, effect.originY - effect.length);
                            graphics.setColor(16777215);
                            graphics.drawLine(effect.originX, effect.originY, effect.originX, effect.originY - effect.length);
                            graphics.drawLine(effect.originX + 1, effect.originY, effect.originX + 1, effect.originY - effect.length);
                            graphics.drawLine(effect.originX - 1, effect.originY, effect.originX - 1, effect.originY - effect.length);
                        }

                        // Each frame the particle moves by its step, and Y decreases when step is
                        // positive.
                        effect.originY -= effect.step;
                        effect.originX -= effect.dx;
                    }
                }
            }
        }

        this.player.drawQueued(graphics);
        // The flash blinks on even remaining counts: a 6-frame flash draws at 4, 2 and 0, and the
        // paint after that clears flashActive.
        if (flashTimer == 0 && flashActive) {
            flashActive = false;
        } else if (flashTimer > 0 && (--flashTimer & 1) == 0) {
            graphics.setColor(flashColor);
            graphics.fillRect(flashX, flashY, flashWidth, flashHeight);
        }

        // The objective is checked every paint until done, and a result of 0 marks it done.
        // advancePhase returns 0 when phase 0 is met, both with no second phase and when moving to
        // phase 1. Objectives 13 and 14 finish silently; the others post a 50-frame message.
        if (objectiveType != 14 && objectiveType != 13) {
            if (!objectiveDone && this.evaluateObjective() == 0) {
                objectiveDone = true;
                this.addMessage("\u4efb\u52a1\u4e3b\u6761\u4ef6\u5b8c\u6210", 50, 11337659, 11337659, false);
            }
        } else if (!objectiveDone && this.evaluateObjective() == 0) {
            objectiveDone = true;
        }

        // The progress column is drawn only while the loop is off. The player marker's Y is 247 −
        // hudY × Z / stageLength, so hudY 180, length 12000 and Z 6000 give 157. Its X shifts by
        // (posX − scroll position) / 80.
        if (!scrollEnabled && this.player.active) {
            // Column background, then the player marker (frame 14), the bottom cap (17) and the
            // top cap (16); the target marker below is frame 15.
            graphics.setColor(11057602);
            graphics.fillRect(this.hudX + 3, 284 - this.hudY - 30, 1, this.hudY + 8);
            graphics.setColor(7308947);
            graphics.fillRect(this.hudX + 4, 284 - this.hudY - 30, 11, this.hudY + 8);
            uiSprites.drawFrame(graphics, this.hudX + 2 + (this.player.posX - this.scheduler.getScrollPosition()) / 80, 247 - this.hudY * this.player.row / this.stageLength, 14, 0);
            uiSprites.drawFrame(graphics, this.hudX + 2, 262, 17, 0);
            uiSprites.drawFrame(graphics, this.hudX + 1, 284 - this.hudY - 48, 16, 0);
            if (this.targetUnitId != -1 && units[this.targetUnitId] != null) {
                // The target marker's X is its cellX / 10.
                uiSprites.drawFrame(graphics, this.hudX + 2 + units[this.targetUnitId].cellX * 10 / 100, 247 - this.hudY * units[this.targetUnitId].row / this.stageLength, 15, 0);
            }
        }

        // Bottom HUD strip from Y 284 to 320; the clip keeps the sliding weapon icons inside it
        // until it is reset below.
        graphics.setColor(4076069);
        graphics.fillRect(0, 284, 240, 36);
        graphics.setClip(0, 284, 240, 36);
        graphics.setColor(4076069);
        graphics.fillRect(0, 286, 120, 32);

        // Weapon switch: the first paint flashes the icon area white, that paint and the next
        // slide every icon down 10 px, and the third ends it, 20 px in all. With two weapons at
        // 294 and 274 this swaps them, since 314 wraps to 274; with three they rotate through 274,
        // 294 and 314.
        if (this.player.weaponSwitched) {
            if (this.fadeFrame == 0) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 286, 120, 32);
            }

            ++this.fadeFrame;
            if (this.fadeFrame < 3) {
                if (Player2.weaponOrder.length == 2) {
                    this.menuItemPos[0][1] += 10;
                    if (this.menuItemPos[0][1] >= 314) {
                        this.menuItemPos[0][1] = 274;
                    }

                    this.menuItemPos[1][1] += 10;
                    if (this.menuItemPos[1][1] >= 314) {
                        this.menuItemPos[1][1] = 274;
                    }
                } else if (Player2.weaponOrder.length == 3) {
                    this.menuItemPos[0][1] += 10;
                    if (this.menuItemPos[0][1] >= 334) {
                        this.menuItemPos[0][1] = 274;
                    }

                    this.menuItemPos[1][1] += 10;
                    if (this.menuItemPos[1][1] >= 334) {
                        this.menuItemPos[1][1] = 274;
                    }

                    this.menuItemPos[2][1] += 10;
                    if (this.menuItemPos[2][1] >= 334) {
                        this.menuItemPos[2][1] = 274;
                    }
                }
            } else {
                this.player.weaponSwitched = false;
                this.fadeFrame = 0;
            }
        }

        // Icons are drawn last to first so the first weapon is on top; each frame number is the
        // delay field of that weapon's tile record.
        for (int k = Player2.weaponOrder.length - 1; k >= 0; --k) {
            LevelInfo2 itemInfo = CommandDispatcher.tiles[Player2.weaponOrder[k] - 1];
            portraitSprites.drawFrame(graphics, 0 + this.menuItemPos[k][0], this.menuItemPos[k][1], itemInfo.delay, 0);
        }

        graphics.setClip(0, 0, 240, 320);
        uiSprites.drawFrame(graphics, 0, 284, 3, 0);
        sceneAnim.drawGroup(graphics, 203, 294, 0, this.animTick % sceneAnim.groupSizeAt(0), 0);
        // Bars scale against 200: ammo 100 gives 105 × 100 / 200 = 52 px.
        int ammoWidth = 105 * Player2.getAmmo() / 200;
        int maxAmmoWidth = 105 * Player2.getMaxAmmo() / 200;
        if (Player2.stage < 3) {
            for (int k = 0; k < 5; ++k) {
                if (k % 2 == 0) {
                    uiSprites.drawFrame(graphics, 153 + k * 12, 285, 27, 0);
                } else {
                    uiSprites.drawFrame(graphics, 153 + k * 12, 285, 28, 0);
                }
            }

            graphics.setColor(0);
            graphics.fillRect(110, 285, maxAmmoWidth + 1, 11);
        }

        // The bar turns solid red while hurt, or every third paint while ammo is below half its
        // maximum, and only while unpaused with the player active.
        if ((Player2.getAmmo() < Player2.getMaxAmmo() * 5 / 10 && GameCanvas.getInstance().paintCount % 3 == 0 || this.player.hurtTimer > 0) && !this.paused && this.player.active) {
            graphics.setColor(16711680);
            graphics.fillRect(110, 285, ammoWidth + 1, 11);
        } else {
            graphics.setColor(4895492);
            graphics.drawLine(109, 285, ammoWidth + 109, 285);
            graphics.setColor(7140881);
            graphics.drawLine(109, 286, ammoWidth + 109, 286);
            graphics.drawLine(109, 287, ammoWidth + 109, 287);
            graphics.setColor(5688838);
            graphics.drawLine(109, 288, ammoWidth + 109, 288);
            graphics.drawLine(109, 289, ammoWidth + 109, 289);
            graphics.setColor(4829955);
            graphics.drawLine(109, 290, ammoWidth + 109, 290);
            graphics.drawLine(109, 291, ammoWidth + 109, 291);
            graphics.setColor(3903234);
            graphics.drawLine(109, 292, ammoWidth + 109, 292);
            graphics.drawLine(109, 293, ammoWidth + 109, 293);
            graphics.setColor(2977282);
            graphics.drawLine(109, 294, ammoWidth + 109, 294);
            graphics.setColor(2183425);
            graphics.drawLine(109, 295, ammoWidth + 109, 295);
        }

        uiSprites.drawFrame(graphics, 109, 285, 25, 0);
        uiSprites.drawFrame(graphics, maxAmmoWidth + 109 + 1, 285, -2147483623, 0);
        // Energy bar is 88 px for 200 energy; its maximum comes from energyTable for the current
        // difficulty.
        int energyWidth = 88 * Player2.getEnergy() / 200;
        int maxEnergyWidth = 88 * Player2.energyTable[Player2.difficulty][0] / 200;
        if (Player2.difficulty < 3) {
            uiSprites.drawFrame(graphics, 135, 298, 45, 0);
            graphics.setColor(0);
            graphics.fillRect(111, 298, maxEnergyWidth, 7);
        }

        if (energyWidth > 0) {
            graphics.setColor(431293);
            graphics.drawLine(109, 298, energyWidth + 109, 298);
            graphics.setColor(1029348);
            graphics.drawLine(109, 299, energyWidth + 109, 299);
            graphics.drawLine(109, 300, energyWidth + 109, 300);
            graphics.setColor(431293);
            graphics.drawLine(109, 301, energyWidth + 109, 301);
            graphics.drawLine(109, 302, energyWidth + 109, 302);
            graphics.setColor(229798);
            graphics.drawLine(109, 303, energyWidth + 109, 303);
            graphics.setColor(160402);
            graphics.drawLine(109, 304, energyWidth + 109, 304);
        }

        uiSprites.drawFrame(graphics, 113, 298, -2147483618, 0);
        uiSprites.drawFrame(graphics, maxEnergyWidth + 111 - 5, 298, 30, 0);
        if (Player2.campaign < 3) {
            uiSprites.drawFrame(graphics, 122, 308, 41, 0);
            uiSprites.drawFrame(graphics, 134, 308, 42, 0);
            uiSprites.drawFrame(graphics, 146, 308, 43, 0);
            uiSprites.drawFrame(graphics, 157, 308, 44, 0);
            graphics.setColor(0);
            graphics.fillRect(108, 308, Player2.bombTable[Player2.campaign][0] * 6, 7);
        }

        // One bomb icon every 6 px; frame 34 + k / 2 gives each pair of icons the same frame.
        for (int k = 0; k < Player2.getBombs(); ++k) {
            uiSprites.drawFrame(graphics, 108 + k * 6, 307, 34 + k / 2, 0);
        }

        if (this.player.isAutoAim()) {
            uiSprites.drawFrame(graphics, 178, 307, 40, 0);
        }

        // Top-right counter when the level's target is above 1: the level name without its first
        // two characters plus a suffix, then the current score, a separator frame and the target.
        if (CommandDispatcher.levelGrid[stageIndex][4] > 1) {
            graphics.setColor(16777215);
            GraphicsUtil.drawOutlinedText(graphics, CommandDispatcher.levelNames[CommandDispatcher.levelGrid[stageIndex][3] - 1].substring(2, CommandDispatcher.levelNames[CommandDispatcher.levelGrid[stageIndex][3] - 1].length()) + "\uff1a", 240 - fontSprites.getRegionW(70) * 5 - 15, 5, 24, 3025960, 10878968);
            GraphicsUtil.drawRightAlignedNumber(graphics, fontSprites, 70, 240 - (fontSprites.getRegionW(70) << 1) - 12, 5 + (UpgradeScreen.lineHeight - fontSprites.getRegionH(70)) / 2, stageScores[bonusIndex], true);
            fontSprites.drawFrame(graphics, 240 - (fontSprites.getRegionW(70) << 1) - 13, 5 + (UpgradeScreen.lineHeight - fontSprites.getRegionH(80)) / 2, 80, 0);
            GraphicsUtil.drawRightAlignedNumber(graphics, fontSprites, 70, 240, 5 + (UpgradeScreen.lineHeight - fontSprites.getRegionH(70)) / 2, CommandDispatcher.levelGrid[stageIndex][4], true);
        }

        // Score box at the top left, then the target's health gauge and the player's icon.
        this.drawLabelBox(graphics, 2, 8, 80, 20);
        this.drawChargeGauge(graphics);
        this.player.drawIcon(graphics);
        if (this.dialog != null) {
            if (this.flashFrames > 0) {
                graphics.setColor(0);
                // Letterbox bars are drawn while a script runs: the top bar is flashFrames × 14 /
                // 3 high and the bottom bar flashFrames × 7. They grow until 7 × flashFrames ≥ 36,
                // so they stop at 6 (28 and 42 px), and the label shows only at 6. They shrink
                // while the player is active with input enabled.
                graphics.fillRect(0, 0, 240, (this.flashFrames * 7 << 1) / 3);
                graphics.fillRect(0, 320 - this.flashFrames * 7, 240, this.flashFrames * 7);
                if (this.flashFrames == 6) {
                    graphics.setColor(8168358);
                    graphics.drawString("\u5267\u60c5\u4e2d", 120, 5, 17);
                }
            }

            if (this.player.active && this.player.inputEnabled) {
                if (this.flashFrames > 0) {
                    this.flashFrames--;
                }
            } else {
                if (this.flashFrames * 7 < 36) {
                    this.flashFrames++;
                }
            }
        }

        if (panelShown) {
            drawPanelBackground(graphics, panelX, panelY, panelWidth, panelHeight);
        }

        // Title overlay. Type 1 covers the screen in one color and type 2 scrolls text. Type 4
        // fades a tinted layer in by 12 alpha per paint and is done after 22 paints, when alpha
        // passes 255.
        if (this.titleActive) {
            if (this.titlePhase == 0) {
                switch (this.titleType) {
                    case 1:
                        GraphicsUtil.fillClipRect(graphics, 0, 0, 240, 320, 16777215);
                        break;
                    case 2: {
                        GraphicsUtil.fillClipRect(graphics, 0, 0, 240, 320, 0);
                        // Scroll length for type 2: chars per line is 180 / charWidth, and frames
                        // are (lines × (lineHeight + 2) + 220) / 4. For 30 chars, charWidth 12 and
                        // lineHeight 14: 15 per line, 2 lines, (32 + 220) / 4 = 63 frames.
                        this.titleCharStep = 4;
                        int charsPerLine = 180 / UpgradeScreen.charWidth;
                        int lines = (this.titleText.length() - 1) / charsPerLine + 1;
                        this.titleRemaining = (lines * (UpgradeScreen.lineHeight + 2) + 320 - 100) / this.titleCharStep;
                        ++this.titlePhase;
                        this.titleNeedsLayout = true;
                        break;
                    }
                    case 3:
                        this.titleCharStep = 8;
                        this.titleRemaining = this.titleText.length() * this.titleCharStep;
                        ++this.titlePhase;
                        break;
                    case 4:
                        GraphicsUtil.blitBuffer(graphics, 0, 0, 240, 320, this.titleAlpha << 24 | 0xffffff);
                        this.titleAlpha += 12;
                        if (this.titleAlpha > 255) {
                            this.titleAlpha = 255;
                            this.titlePhase = 10;
                        }
                        break;
                    default:
                        break;
                }
            } else if (this.titlePhase == 1) {
                switch (this.titleType) {
                    // Text starts at Y 250 and rises titleCharStep px per paint inside a clip from
                    // Y 50 to 270. For the first help text, the next five are chained below it,
                    // each starting after the previous one's lines, and on the first paint the
                    // frame count is recomputed from their total. Key 512 skips to done.
                    case 2: {
                        GraphicsUtil.fillClipRect(graphics, 0, 0, 240, 320, 0);
                        if (this.titleRemaining-- > 0) {
                            int lineStep = UpgradeScreen.lineHeight + 2;
                            graphics.setClip(0, 50, 240, 220);
                            ++this.titleCharIndex;
                            int lines = UpgradeScreen.drawWrappedText(graphics, this.titleText, 180, 30, 250 - this.titleCharStep * this.titleCharIndex, lineStep, 20, 8781290, 8781290, true);
                            if (this.titleType == 2 && this.titleText.equals(CommandDispatcher.helpTexts[0])) {
                                int total1 = lines + UpgradeScreen.drawWrappedText(graphics, CommandDispatcher.helpTexts[1], 180, 30, 250 + lines * lineStep - this.titleCharStep * this.titleCharIndex, lineStep, 20, 8781290, 8781290, true);
                                int total2 = total1 + UpgradeScreen.drawWrappedText(graphics, CommandDispatcher.helpTexts[2], 180, 30, 250 + total1 * lineStep - this.titleCharStep * this.titleCharIndex, lineStep, 20, 8781290, 8781290, true);
                                int total3 = total2 + UpgradeScreen.drawWrappedText(graphics, CommandDispatcher.helpTexts[3], 180, 30, 250 + total2 * lineStep - this.titleCharStep * this.titleCharIndex, lineStep, 20, 8781290, 8781290, true);
                                int total4 = total3 + UpgradeScreen.drawWrappedText(graphics, CommandDispatcher.helpTexts[4], 180, 30, 250 + total3 * lineStep - this.titleCharStep * this.titleCharIndex, lineStep, 20, 8781290, 8781290, true);
                                int total5 = total4 + UpgradeScreen.drawWrappedText(graphics, CommandDispatcher.helpTexts[5], 180, 30, 250 + total4 * lineStep - this.titleCharStep * this.titleCharIndex, lineStep, 20, 8781290, 8781290, true);
                                if (this.titleNeedsLayout) {
                                    this.titleRemaining = (total5 * (UpgradeScreen.lineHeight + 2) + 320 - 100) / this.titleCharStep;
                                    this.titleNeedsLayout = false;
                                }
                            }

                            graphics.setClip(0, 0, 240, 320);
                            graphics.setColor(7583405);
                        }

                        if (this.titleRemaining == 0) {
                            this.titlePhase = 10;
                        }

                        if (GameCanvas.getInstance().paintCount % 6 < 3) {
                            graphics.setColor(6850696);
                            graphics.drawString("\u70b9\u51fb0\u952e\u8df3\u8fc7", 120, 290, 17);
                        }

                        if (KeyQueue.getInstance().getCurrentKey() == 512) {
                            this.titlePhase = 10;
                            KeyQueue.getInstance().clear();
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else if (this.titlePhase == 2) {
                // Fade out of the overlay by 12 alpha per paint; below 17 it moves to phase 3,
                // which the next paint turns into 10.
                GraphicsUtil.blitBuffer(graphics, 0, 0, 240, 320, this.titleAlpha << 24);
                this.titleAlpha -= 12;
                if (this.titleAlpha < 17) {
                    this.titlePhase = 3;
                }
            } else if (this.titlePhase != 0) {
                this.titlePhase = 10;
            }
        }

        if (this.dialogOpen) {
            drawDialog(graphics);
        }

        // Only the head of the queue is shown. Mode 1 draws with both colors; otherwise the color
        // alternates by remaining count parity, so the message blinks. When its count reaches 0
        // the head moves on, wrapping after the last slot.
        if (this.messageCount > 0 && this.messageData[0][this.messageReadIndex] > 0) {
            if (this.messageData[2][this.messageReadIndex] == 1) {
                this.drawMessageBox(graphics, this.messageTexts[this.messageReadIndex], 120, 80, 200, 17, this.messageData[1][this.messageReadIndex], this.messageData[3][this.messageReadIndex], false);
            } else {
                int color;
                if ((this.messageData[0][this.messageReadIndex] & 1) == 0) {
                    color = this.messageData[1][this.messageReadIndex];
                } else {
                    color = this.messageData[3][this.messageReadIndex];
                }

                this.drawMessageBox(graphics, this.messageTexts[this.messageReadIndex], 120, 80, 200, 17, color, color, false);
            }

            if (--this.messageData[0][this.messageReadIndex] <= 0) {
                this.messageCount--;
                this.messageReadIndex++;
                if (this.messageReadIndex > this.messageSlots - 1) {
                    this.messageReadIndex = 0;
                }
            }
        }

        if (!this.paused && this.player.active) {
            ++this.animTick;
        }
    }

    /**
     * Score box: a 20 px high frame w0 wide at X 2 and Y y0. The label frame sits at X 6; the
     * number's right edge lands half of w0 plus the label and digit widths to the right, plus 9.
     */
    public final void drawLabelBox(Graphics graphics, int x0, int y0, int w0, int h0) {
        graphics.setColor(12105912);
        graphics.fillRect(2, y0, w0, 2);
        graphics.fillRect(2, y0 + 20 - 2, w0, 2);
        graphics.fillRect(2, y0 + 2, 2, 16);
        graphics.fillRect(w0 + 2 - 2, y0 + 2, 2, 16);
        graphics.setColor(0);
        graphics.fillRect(4, y0 + 2, w0 - 4, 16);
        fontSprites.drawFrame(graphics, 6, y0 + (20 - fontSprites.getRegionH(26)) / 2, 26, 0);
        GraphicsUtil.drawRightAlignedNumber(graphics, fontSprites, 41, 2 + (w0 + fontSprites.getRegionW(26) + UpgradeScreen.countDigits(Player2.getScore()) * fontSprites.getRegionW(41)) / 2 + 4 + 3, y0 + (20 - fontSprites.getRegionH(41)) / 2, Player2.getScore(), false);
    }

    /**
     * Health gauge for an on-screen Enemy target: 42 middle pieces 3 px apart between two caps,
     * and a red bar recoil × 186 / baseSpeed wide; recoil 50 with baseSpeed 100 gives 93 px.
     */
    private void drawChargeGauge(Graphics graphics) {
        if (this.targetUnitId != -1 && units[this.targetUnitId] != null && units[this.targetUnitId].cellPos != null && units[this.targetUnitId] instanceof Enemy) {
            uiSprites.drawFrame(graphics, 0, 0, 18, 0);
            for (int i1 = 0; i1 < 42; ++i1) {
                uiSprites.drawFrame(graphics, 96 + i1 * 3, 0, 19, 0);
            }
            uiSprites.drawFrame(graphics, 220, 0, 20, 0);
            graphics.setColor(16711680);
            graphics.fillRect(36, 3, units[this.targetUnitId].recoil * 186 / ((Enemy) units[this.targetUnitId]).baseSpeed, 3);
        }
    }

    /**
     * True when no weapon switch animation is playing.
     */
    public final boolean isFadeIdle() {
        if (this.fadeFrame == 0) {
            return true;
        }
        return false;
    }

    /**
     * Must run before loadStageStep: steps 1, 2, 3 and 8 use the camera's screen depth, and step 2
     * uses the scheduler.
     */
    public final void init() {
        RoadScene.reset();
        this.camera = new Camera(240, 320, 1200);
        this.scheduler = RoadScene.getInstance();
        this.backdrop = new RgbCanvas(240, 290);
    }

    /**
     * Starts a run of the loaded stage, so loadStageStep must have returned true first. It resets
     * loop and HUD state, detaches every pooled actor and clears units, spawns the player and lets
     * it place the camera, spawns preloaded units and the units of the current and next cell, and
     * picks the target for stage types 1 and 4.
     */
    public final void enterStage() {
        // The scroll starts at 36000; scrollBase 35880 and cameraX -120 are tied to it through the
        // parallax formula in paint.
        scheduler.reset(1, 36000);
        this.fadeFrame = 0;
        this.menuItemPos = new int[3][2];
        this.menuItemPos[0][0] = 15;
        this.menuItemPos[0][1] = 294;
        this.menuItemPos[1][0] = 15;
        this.menuItemPos[1][1] = 274;
        this.menuItemPos[2][0] = 15;
        this.menuItemPos[2][1] = 314;
        Actor.setWorld(this);
        scrollEnabled = false;
        scrollRange = 0;
        scrollOffset = 0;
        stageDone = false;
        scrollStart = 0;
        this.parallaxOffset = 0;
        this.cameraX = -120;
        this.scrollBase = 35880;
        this.fadeFrame = 0;

        // Detaching all pooled actors lets spawnUnit reuse them from slot 0.
        for (int i1 = 0; i1 < unitPool.length; ++i1) {
            for (int i2 = 0; unitPool[i1] != null && i2 < unitPool[i1].length; ++i2) {
                unitPool[i1][i2].attached = false;
            }
        }

        for (int i1 = 0; i1 < this.boolArrayFlags.length; ++i1) {
            this.boolArrayFlags[i1] = false;
        }

        for (int i1 = 0; i1 < units.length; ++i1) {
            units[i1] = null;
        }

        for (int i1 = 0; i1 < this.renderList.length; ++i1) {
            this.renderList[i1] = null;
        }

        if (this.messageData == null) {
            this.messageData = new int[4][this.messageSlots];
        }

        // Spawning with type -1 takes the type from unitData.
        this.spawnUnit(-1, this.startUnitId - 1);
        this.focusUnit = units[this.startUnitId - 1];
        this.player = (Player2) units[this.startUnitId - 1];
        Actor.defaultSprite = this.player;
        // Camera.screenX is set to the player's depth relative to the camera.
        Camera.screenX = this.player.row - this.camera.getPosZ();
        this.dragging = false;
        this.focusUnit.drawWith(this.camera);
        this.updateScheduler();

        for (int i1 = 0; i1 < this.preloadIds.length; ++i1) {
            if (this.preloadIds[i1] > 0) {
                this.spawnUnit(-1, this.preloadIds[i1]);
            }
        }

        // Loop state was just cleared, so the cell is plain Z divided by the screen depth.
        int cell = this.camera.getPosZ() / this.camera.getScreenDepth();
        this.currentCell = cell;
        for (int i2 = 0; this.cellUnits[cell] != null && i2 < this.cellUnits[cell].length; ++i2) {
            this.spawnUnit(-1, this.cellUnits[cell][i2]);
        }

        cell++;
        if (cell < this.cellUnits.length) {
            for (int i2 = 0; this.cellUnits[cell] != null && i2 < this.cellUnits[cell].length; ++i2) {
                this.spawnUnit(-1, this.cellUnits[cell][i2]);
            }
        }

        outOfTime = false;
        // The target becomes the first live unit whose category equals sceneIndex; with no match
        // targetUnitId stays as it was.
        if (stageType == 1 || stageType == 4) {
            int category = sceneIndex;
            for (int i2 = 0; i2 < units.length; ++i2) {
                if (units[i2] != null && CommandDispatcher.getUnitCategory(units[i2].type) == category) {
                    this.targetUnitId = units[i2].slot;
                    break;
                }
            }
        }

        this.panelShown = false;
        this.skyOffsetA = 0;
        this.cloudOffsetA = 0;
        this.skyOffsetB = 0;
        this.cloudOffsetB = 0;
        this.stageReady = false;
        this.hidden = false;
        this.stageDone = false;
    }

    /**
     * Creates the animation cache and loads animation 40 into it.
     */
    public static void loadAnimations() {
        (animLoader = new ResourceCache(100, 80)).getImage("/res/ani/40.xan", 40, 1);
    }

    public static void loadMusic() {
        bgmPlayer = AudioPlayer.create(1, musicPaths);
    }

    public static void playMusic() {
        bgmPlayer.startTone(4, 1);
    }

    /**
     * Boot-time loading in steps 0 to 7; returns true only for step 7. Step 0 creates the caches
     * the later steps fill, so it must come first. Steps 2, 4 and 5 load unit sprites and build
     * pools for those types; step 3 adds parts to primarySprites[0], which step 2's type 0 pool is
     * built from. Step 6 reads the combined data table and the text tables.
     */
    public static boolean loadPhase(int phase) {
        switch (phase) {
            case 0:
                avatarLibrary = new ResourceCache2(100, 80);
                if (animLoader == null) {
                    animLoader = new ResourceCache(100, 80);
                }

                // A failed image load prints a stack trace and skips the images after it.
                try {
                    spriteSheet = Image.createImage("/res/spt/33.png");
                    menuBackground = Image.createImage("/res/back/menu.png");
                    indexBackground = Image.createImage("/res/back/index.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                sceneAnim = animLoader.getImage("/res/ani/09.xan", 9, 1);
                bossAnimA = animLoader.getImage("/res/ani/91.xan", 91, 1);
                bossAnimB = animLoader.getImage("/res/ani/92.xan", 92, 1);
                dialogSprites = animLoader.getSprite("/res/spt/69.xsp", 69, 1);
                fontSprites = animLoader.getSprite("/res/spt/32.xsp", 32, 1);
                break;
            case 2:
                avatarLibrary.loadSprite("/res/ani/00.xan", 0, 1);
                loadUnitGroup(0, 1);
                avatarLibrary.loadSprite("/res/ani/62.xan", 62, 1);
                loadUnitGroup(62, 20);
                break;
            case 3:
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a00.xrs");
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a01.xrs");
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a02.xrs");
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a03.xrs");
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a04.xrs");
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a05.xrs");
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a06.xrs");
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a07.xrs");
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a08.xrs");
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a09.xrs");
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a10.xrs");
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a11.xrs");
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a12.xrs");
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a13.xrs");
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a14.xrs");
                ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a15.xrs");
                ResourceCache2.primarySprites[0].setColor(0, -1);
                ResourceCache2.primarySprites[0].setColor(1, -1);
                ResourceCache2.primarySprites[0].setColor(2, -1);
                ResourceCache2.primarySprites[0].setColor(3, -1);
                break;
            case 4:
                avatarLibrary.loadSprite("/res/ani/01.xan", 1, 1);
                loadUnitGroup(1, 2);
                avatarLibrary.loadSprite("/res/ani/02.xan", 2, 1);
                loadUnitGroup(2, 1);
                avatarLibrary.loadSprite("/res/ani/03.xan", 3, 1);
                loadUnitGroup(3, 1);
                avatarLibrary.loadSprite("/res/ani/04.xan", 4, 1);
                loadUnitGroup(4, 1);
                avatarLibrary.loadSprite("/res/ani/05.xan", 5, 1);
                loadUnitGroup(5, 1);
                break;
            case 5:
                avatarLibrary.loadSprite("/res/ani/61.xan", 61, 1);
                loadUnitGroup(61, 30);
                avatarLibrary.loadSprite("/res/ani/29.xan", 29, 1);
                loadUnitGroup(29, 15);
                avatarLibrary.loadSprite("/res/ani/66.xan", 66, 1);
                loadUnitGroup(66, 5);
                avatarLibrary.loadSprite("/res/ani/93.xan", 93, 1);
                loadUnitGroup(93, 10);
                avatarLibrary.loadSprite("/res/ani/72.xan", 72, 1);
                loadUnitGroup(72, 4);
                break;
            case 6:
                // combine.xdb holds a count byte, then per record a byte, a UTF hint and four
                // groups of six bytes and one short, stored in scoreTable columns 0 and 1 to 28. A
                // read failure silently ends this table, and the DataLoader calls still run.
                try {
                    try {
                        InputStream is = ResourceReader.openStream("/res/string/combine.xdb", -1);
                        DataInputStream dis = new DataInputStream(is);
                        byte count;
                        CommandDispatcher.tiles = new LevelInfo2[count = dis.readByte()];
                        CommandDispatcher.hintTexts = new String[count];
                        CommandDispatcher.slotStates = new byte[count];
                        CommandDispatcher.scoreTable = new int[count][29];

                        for (int i = 0; i < count; ++i) {
                            CommandDispatcher.scoreTable[i][0] = dis.readByte();
                            CommandDispatcher.hintTexts[i] = dis.readUTF();
                            CommandDispatcher.scoreTable[i][1] = dis.readByte();
                            CommandDispatcher.scoreTable[i][2] = dis.readByte();
                            CommandDispatcher.scoreTable[i][3] = dis.readByte();
                            CommandDispatcher.scoreTable[i][4] = dis.readByte();
                            CommandDispatcher.scoreTable[i][5] = dis.readByte();
                            CommandDispatcher.scoreTable[i][6] = dis.readByte();
                            CommandDispatcher.scoreTable[i][7] = dis.readShort();
                            CommandDispatcher.scoreTable[i][8] = dis.readByte();
                            CommandDispatcher.scoreTable[i][9] = dis.readByte();
                            CommandDispatcher.scoreTable[i][10] = dis.readByte();
                            CommandDispatcher.scoreTable[i][11] = dis.readByte();
                            CommandDispatcher.scoreTable[i][12] = dis.readByte();
                            CommandDispatcher.scoreTable[i][13] = dis.readByte();
                            CommandDispatcher.scoreTable[i][14] = dis.readShort();
                            CommandDispatcher.scoreTable[i][15] = dis.readByte();
                            CommandDispatcher.scoreTable[i][16] = dis.readByte();
                            CommandDispatcher.scoreTable[i][17] = dis.readByte();
                            CommandDispatcher.scoreTable[i][18] = dis.readByte();
                            CommandDispatcher.scoreTable[i][19] = dis.readByte();
                            CommandDispatcher.scoreTable[i][20] = dis.readByte();
                            CommandDispatcher.scoreTable[i][21] = dis.readShort();
                            CommandDispatcher.scoreTable[i][22] = dis.readByte();
                            CommandDispatcher.scoreTable[i][23] = dis.readByte();
                            CommandDispatcher.scoreTable[i][24] = dis.readByte();
                            CommandDispatcher.scoreTable[i][25] = dis.readByte();
                            CommandDispatcher.scoreTable[i][26] = dis.readByte();
                            CommandDispatcher.scoreTable[i][27] = dis.readByte();
                            CommandDispatcher.scoreTable[i][28] = dis.readShort();
                        }

                        is.close();
                    } catch (Exception e2) {
                    }

                    DataLoader.loadItems();
                    DataLoader.loadEnemies();
                    DataLoader.loadTasks();
                    DataLoader.loadTaskTypes();
                    DataLoader.loadWeapons();
                    DataLoader.loadArmors();
                    DataLoader.loadMedals();
                    DataLoader.loadUiHelp();
                    DataLoader.loadGameStory();
                    DataLoader.loadGameHelpTips();
                    DataLoader.loadGameStart();
                } catch (Exception e1) {
                }
                break;
            case 7:
                uiSprites = animLoader.getSprite("/res/spt/18.xsp", 18, 1);
                effectAnim = animLoader.getImage("/res/ani/94.xan", 94, 1);
                iconSprites = animLoader.getSprite("/res/spt/60.xsp", 60, 1);
                barSprites = animLoader.getSprite("/res/spt/61.xsp", 61, 1);
                timerSprites = animLoader.getSprite("/res/spt/62.xsp", 62, 1);
                portraitSprites = animLoader.getSprite("/res/spt/19.xsp", 19, 1);
                badgeSprites = animLoader.getSprite("/res/spt/57.xsp", 57, 1);
                coinSprites = animLoader.getSprite("/res/spt/43.xsp", 43, 1);
                UpgradeScreen.logo = ResourceUtil.loadImage("/res/logoPng.bin", 14);
                return true;
            default:
                break;
        }

        return false;
    }

    public final Camera getCamera() {
        return this.camera;
    }

    public final RoadScene getScheduler() {
        return this.scheduler;
    }

    public final Player2 getPlayer() {
        return this.player;
    }

    /**
     * Builds the pool for a type with count actors. An existing pool is kept only if it is longer
     * than count; otherwise a new one replaces it. Type 0 gives each actor its own primarySprites
     * entry, other types share sprites[type].
     */
    private static void loadUnitGroup(int type, int count) {
        if (unitPool[type] != null && unitPool[type].length > count) {
            return;
        }
        unitPool[type] = new Actor[count];

        for (int slot = 0; slot < count; ++slot) {
            if (type == 0) {
                unitPool[type][slot] = Actor.create(type, ResourceCache2.primarySprites[slot]);
            } else {
                unitPool[type][slot] = Actor.create(type, ResourceCache2.sprites[type]);
            }
        }
    }

    /**
     * type is the unit type; when negative it is read from unitData. index is a stage unit index;
     * when negative a dynamic slot is used. Returns null when every pooled actor of the type is
     * attached, no dynamic slot is free, the unit is blocked, or loadParams rejects it.
     */
    public final Actor spawnUnit(int type, int index) {
        Actor actor = null;
        if (type < 0) {
            type = this.unitData[index][0];
        }

        int slot;
        // Find the first detached actor of the type; if all are attached, slot ends equal to the
        // pool length and null is returned.
        for (slot = 0; slot < unitPool[type].length && (actor = unitPool[type][slot]).attached; ++slot) {
        }

        if (slot < unitPool[type].length) {
            // Negative index: the first empty dynamic slot from unitCount up is used, and
            // loadParams is not called.
            if (index < 0) {
                for (int free = this.unitCount; free < units.length; ++free) {
                    if (units[free] == null) {
                        units[free] = actor.attachTo(this, free);
                        return actor;
                    }
                }
                return null;
            }

            // A stage unit is placed at its own index unless blocked. If loadParams rejects its
            // data, the actor is detached and the slot emptied again.
            if (!this.boolArrayFlags[index]) {
                units[index] = actor.attachTo(this, index);
                if (units[index].loadParams(this.unitData[index])) {
                    return actor;
                }
                units[index].attached = false;
                units[index] = null;
            }
        }
        return null;
    }

    /**
     * Empties the slot and detaches the actor; a stage unit can come back when its cell is entered
     * again.
     */
    public final void removeUnit(int index) {
        if (units[index] == null) {
            return;
        }
        units[index].attached = false;
        units[index] = null;
    }

    /**
     * Like removeUnit, but a stage unit (index below unitCount) is also barred from spawnUnit
     * until enterStage clears the flags.
     */
    public final void blockAndRemove(int index) {
        if (index < this.unitCount) {
            this.boolArrayFlags[index] = true;
        }
        if (units[index] == null) {
            return;
        }
        units[index].attached = false;
        units[index] = null;
    }

    /**
     * Tears down the stage. Afterwards most arrays are null, so loadStageStep must run again
     * before enterStage. Sprites and images whose use or lock value is 2 are released and those at
     * 1 stay; pools are kept only for types whose useCounts entry is 1.
     */
    public final void release() {
        this.scheduler.disposeTiles();
        this.scheduler = null;
        this.camera = null;
        // Stage 0 with id 18: if tile 1 is not looping, tile 2's looping is cleared, weapon and
        // equipment slot 1 are emptied, item 0 is reapplied and the weapon order becomes weapon 1
        // alone. Either way avatar parts 12 to 15 and the four colors are set again.
        if (stageIndex == 0 && stageId == 18) {
            if (!CommandDispatcher.tiles[1].looping) {
                CommandDispatcher.tiles[2].looping = false;
                Player2.weaponSlots.clearSlot(1);
                Player2.equipSlots.clearSlot(1);
                Player2.applyItems(null, Player2.equipSlots.getItemDef(0), 1);
                (Player2.weaponOrder = new byte[1])[0] = 1;
            }

            ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a12.xrs");
            ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a13.xrs");
            ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a14.xrs");
            ResourceCache2.primarySprites[0].getPartRenderer().addAnimation("/res/avatar/a15.xrs");
            ResourceCache2.primarySprites[0].setColor(0, -1);
            ResourceCache2.primarySprites[0].setColor(1, -1);
            ResourceCache2.primarySprites[0].setColor(2, -1);
            ResourceCache2.primarySprites[0].setColor(3, -1);
        }

        this.player = null;
        this.dialog = null;
        flashTimer = 0;
        flashActive = false;
        shakeTime = 0;
        shakeX = 0;
        shakeY = 0;
        scrollRange = 0;
        scrollOffset = 0;
        scrollStart = 0;
        flashActive = false;
        outOfTime = false;
        this.dialogOpen = false;
        this.dialogClosing = false;
        this.hidden = false;
        skyImage = null;
        cloudImage = null;
        hillImage = null;
        cityImage = null;
        this.transitionActive = false;
        this.panelShown = false;
        stageIndex = 0;
        stageType = 0;
        bossDefeated = false;
        bossSpawned = false;
        bonusIndex = 0;
        coinCount = 0;
        bonusPoints = 0;
        objectivePhase = 0;
        phaseTwoEnabled = 0;
        phaseThreeEnabled = 0;
        sceneIndex = 0;
        this.targetUnitId = -1;

        // Every primary sprite except index 0 is released; index 0 stays for the player.
        if (ResourceCache2.primarySprites != null) {
            for (int i4 = 0; i4 < ResourceCache2.primarySprites.length; ++i4) {
                if (ResourceCache2.primarySprites[i4] != null && i4 != 0) {
                    ResourceCache2.primarySprites[i4].release();
                    ResourceCache2.primarySprites[i4] = null;
                }
            }
        }

        for (int i4 = 1; i4 < ResourceCache2.useCounts.length; ++i4) {
            if (ResourceCache2.useCounts[i4] == 2 && ResourceCache2.sprites[i4] != null) {
                ResourceCache2.sprites[i4].release();
                ResourceCache2.sprites[i4] = null;
            }
        }

        ResourceCache cache = animLoader;
        for (int i4 = 0; i4 < cache.lockFlags.length; ++i4) {
            if (cache.lockFlags[i4] == 2 && ResourceCache.images[i4] != null) {
                ResourceCache.images[i4].release();
                ResourceCache.images[i4] = null;
            }
        }

        for (int i4 = 0; i4 < units.length; ++i4) {
            units[i4] = null;
        }
        units = null;

        for (int i4 = 0; i4 < this.renderList.length; ++i4) {
            this.renderList[i4] = null;
        }
        this.renderList = null;

        for (int i4 = 0; i4 < this.unitData.length; ++i4) {
            this.unitData[i4] = null;
        }

        for (int i4 = 0; i4 < this.unitCountsByType.length; ++i4) {
            this.unitCountsByType[i4] = 0;
        }

        for (int i4 = 0; i4 < this.preloadIds.length; ++i4) {
            this.preloadIds[i4] = 0;
        }

        for (int i4 = 0; i4 < cellUnitBuffer.length; ++i4) {
            cellUnitBuffer[i4] = 0;
        }

        for (int i4 = 0; i4 < this.boolArrayFlags.length; ++i4) {
            this.boolArrayFlags[i4] = false;
        }

        for (int i4 = 0; i4 < this.unitNames.length; ++i4) {
            this.unitNames[i4] = null;
        }

        this.unitNames = null;
        this.preloadIds = null;
        this.unitCountsByType = null;
        this.unitData = null;
        this.boolArrayFlags = null;
        cellUnitBuffer = null;

        for (int i4 = 0; i4 < unitPool.length; ++i4) {
            if (!(ResourceCache2.useCounts[i4] == 1) && unitPool[i4] != null) {
                for (int i5 = 0; i5 < unitPool[i4].length; ++i5) {
                    unitPool[i4][i5] = null;
                }
                unitPool[i4] = null;
            }
        }

        for (int i4 = 0; i4 < stageScores.length; ++i4) {
            stageScores[i4] = 0;
        }

        bonusPoints = 0;
        coinCount = 0;

        for (int i4 = 0; i4 < this.cellUnits.length; ++i4) {
            this.cellUnits[i4] = null;
            this.cellCounts[i4] = 0;
        }

        for (int i4 = 0; i4 < this.unitIdMap.length; ++i4) {
            this.unitIdMap[i4] = 0;
        }

        for (int i4 = 0; i4 < this.messageData.length; ++i4) {
            this.messageData[i4] = null;
        }

        this.messageData = null;
        this.cellUnits = null;
        this.unitIdMap = null;
        this.cellCounts = null;
        this.titleActive = false;
        this.paused = false;
        this.unitCount = 0;
        System.gc();
    }

    public static GameStage getInstance() {
        if (instance == null) {
            instance = new GameStage();
        }
        return instance;
    }

    /**
     * Stage end check, where stageDone wins. Type 1 ends once past the end, failing unless the
     * target is dead. Type 2 ends past the end while ammo is above 0, and marks failure without
     * ending when it is not. Other types use isTimeUp. Example: length 12000, depth 1200, Z 10900
     * with no loop gives 12100 > 12000, so the end is reached.
     */
    public final boolean isStageComplete() {
        if (this.stageDone) {
            return true;
        }
        if (stageType == 1) {
            if (this.camera.getPosZ() - scrollOffset + this.camera.getScreenDepth() > this.stageLength) {
                if (this.targetUnitId > 0 && units[this.targetUnitId] == null) {
                    return true;
                }
                if (this.camera.getPosZ() - scrollOffset + this.camera.getScreenDepth() > this.stageLength) {
                    outOfTime = true;
                    return true;
                }
            }
            return false;
        }
        if (stageType == 2) {
            if (Player2.getAmmo() > 0) {
                if (this.camera.getPosZ() - scrollOffset + this.camera.getScreenDepth() > this.stageLength) {
                    return true;
                }
            } else {
                outOfTime = true;
            }
            return false;
        }
        return isTimeUp();
    }

    // 越过关卡终点时返回 true；主条件未完成则判定为失败
    private boolean isTimeUp() {
        if (this.camera.getPosZ() - scrollOffset + this.camera.getScreenDepth() > this.stageLength) {
            if (objectiveType != 13 && !objectiveDone) {
                this.player.setActive(false);
                objectiveFailed = true;
            }
            return true;
        }
        return false;
    }

    public final boolean isStageFailed() {
        return outOfTime;
    }

    /**
     * Loads objective settings from levelGrid row index: column 3 is the objective, 12 and 17 the
     * later phases, and column 4 above 0 turns on the counter. Stage 0 always uses objective 14.
     * Always returns true.
     */
    public static boolean selectStage(int index) {
        stageIndex = index;
        objectivePhase = 0;
        objectiveType = CommandDispatcher.levelGrid[index][3];
        if (stageIndex == 0) {
            objectiveType = 14;
        }

        if (objectiveType == 12) {
            stageType = 1;
            sceneIndex = stageTypeIndex();
        } else if (objectiveType == 14) {
            sceneIndex = stageTypeIndex();
            stageType = 4;
        } else {
            stageType = 0;
        }

        if (CommandDispatcher.levelGrid[index][12] > 0) {
            phaseTwoEnabled = 1;
        }

        if (CommandDispatcher.levelGrid[index][17] > 0) {
            phaseThreeEnabled = 1;
        }

        if (CommandDispatcher.levelGrid[stageIndex][4] > 0) {
            bonusIndex = stageTypeIndex();
        }

        objectiveDone = false;
        objectiveFailed = false;
        return true;
    }

    /**
     * Returns -1 while the objective is unmet, else advancePhase's result. Kill objectives read
     * the target from column 4, 13 or 18 for phases 0, 1 and 2, the first two as 4 + 9 × phase; -1
     * means all units of that category in the file. Objective 13 needs the end reached; 15 and 17
     * depend on bossSpawned and bossDefeated.
     */
    public final int evaluateObjective() {
        switch (objectiveType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14: {
                int category = stageTypeIndex();
                int target;
                if (objectivePhase <= 1) {
                    target = CommandDispatcher.levelGrid[stageIndex][4 + objectivePhase * 9];
                } else {
                    target = CommandDispatcher.levelGrid[stageIndex][18];
                }

                if (target == -1) {
                    target = this.enemyCountsByType[category];
                }

                if (category >= 0 && stageScores[category] < target) {
                    return -1;
                }

                return advancePhase();
            }
            case 13:
                if (this.isTimeUp()) {
                    return advancePhase();
                }
                break;
            case 15:
                if (!bossSpawned) {
                    return advancePhase();
                }
                break;
            case 17:
                if (!bossDefeated) {
                    return advancePhase();
                }
                break;
            default:
                break;
        }
        return -1;
    }

    // 根据当前任务类型映射到 stageScores 数组下标
    private static int stageTypeIndex() {
        switch (objectiveType) {
            case 1:  return 0;
            case 2:  return 1;
            case 3:  return 2;
            case 4:  return 3;
            case 5:  return 4;
            case 6:  return 5;
            case 7:  return 6;
            case 8:  return 7;
            case 9:  return 9;
            case 10: return 10;
            case 11: return 11;
            case 12: return 8;
            case 14: return 12;
            default: return -1;
        }
    }

    /**
     * Moves to the next phase if it is enabled and returns the phase being left: phase 0 with a
     * second phase returns 0, phase 1 with a third returns 1. Otherwise nothing changes and the
     * current phase is returned.
     */
    private static int advancePhase() {
        if (objectivePhase == 0 && phaseTwoEnabled == 1) {
            objectiveType = CommandDispatcher.levelGrid[stageIndex][12];
            ++objectivePhase;
            return 0;
        }
        if (objectivePhase == 1 && phaseThreeEnabled == 1) {
            objectiveType = CommandDispatcher.levelGrid[stageIndex][17];
            ++objectivePhase;
            return 1;
        }
        return objectivePhase;
    }

    public static void loadMenuBackground() {
        try {
            menuBackground = Image.createImage("/res/back/menu.png");
        } catch (IOException e) {
        }
    }

    /**
     * Drops the menu and sprite sheet images and disposes the battle sprite sets, which
     * loadBattleAnims and loadPhase can load again.
     */
    public static void unloadSprites() {
        menuBackground = null;
        spriteSheet = null;
        if (iconSprites != null) {
            iconSprites.dispose();
            iconSprites = null;
        }

        if (barSprites != null) {
            barSprites.dispose();
            barSprites = null;
        }

        if (timerSprites != null) {
            timerSprites.dispose();
            timerSprites = null;
        }

        if (coinSprites != null) {
            coinSprites.dispose();
            coinSprites = null;
        }

        if (badgeSprites != null) {
            badgeSprites.dispose();
            badgeSprites = null;
        }
    }

    /**
     * Reloads what unloadSprites dropped, plus the seven portrait animations drawDialog uses.
     */
    public static void loadBattleAnims() {
        try {
            if (spriteSheet == null) {
                spriteSheet = Image.createImage("/res/spt/33.png");
            }
        } catch (IOException e) {
        }

        iconSprites = animLoader.getSprite("/res/spt/60.xsp", 60, 1);
        barSprites = animLoader.getSprite("/res/spt/61.xsp", 61, 1);
        timerSprites = animLoader.getSprite("/res/spt/62.xsp", 62, 1);
        coinSprites = animLoader.getSprite("/res/spt/43.xsp", 43, 1);
        badgeSprites = animLoader.getSprite("/res/spt/57.xsp", 57, 1);
        attackAnimA = animLoader.getImage("/res/ani/45.xan", 45, 2);
        attackAnimB = animLoader.getImage("/res/ani/46.xan", 46, 2);
        attackAnimC = animLoader.getImage("/res/ani/74.xan", 74, 2);
        attackAnimD = animLoader.getImage("/res/ani/48.xan", 48, 2);
        attackAnimE = animLoader.getImage("/res/ani/49.xan", 49, 2);
        attackAnimF = animLoader.getImage("/res/ani/50.xan", 50, 2);
        attackAnimG = animLoader.getImage("/res/ani/47.xan", 47, 2);
    }

    /**
     * Loads the stage file in steps 0 to 8; returns true only after step 8, and false for earlier
     * steps and on an IOException. Step 0 unloads battle sprites, loads backdrop images and opens
     * the stream; step 1 reads the header; step 2 allocates per-unit arrays; step 3 reads units;
     * steps 4 to 7 build pools by type range; step 8 fills the cells.
     */
    public final boolean loadStageStep(int kind, int step) {
        try {
            switch (step) {
                case 0:
                    unloadSprites();
                    this.stageId = kind;
                    if (kind == 19) {
                        coinSprites = animLoader.getSprite("/res/spt/43.xsp", 43, 1);
                    }

                    this.backdropType = CommandDispatcher.levelGrid[stageIndex][22] - 1;
                    if (this.backdropType == 0) {
                        skyImage = Image.createImage("/res/back/sky21.png");
                        cloudImage = Image.createImage("/res/back/sky22.png");
                        bgAnimB = animLoader.getImage("/res/ani/87.xan", 87, 2);
                    } else if (this.backdropType == 1) {
                        skyImage = Image.createImage("/res/back/sky12.png");
                        cloudImage = Image.createImage("/res/back/sky11.png");
                        bgAnimA = animLoader.getImage("/res/ani/79.xan", 79, 2);
                    } else if (this.backdropType == 2) {
                        skyImage = Image.createImage("/res/back/sky31.png");
                        cloudImage = Image.createImage("/res/back/sky32.png");
                        hillImage = Image.createImage("/res/back/sky33.png");
                        cityImage = Image.createImage("/res/back/sky34.png");
                    }

                    // Ids below 10 get a zero-padded name, so 7 opens stage07.x3d.
                    if (kind < 10) {
                        stageStream = ResourceReader.openStream("/res/scene/stage0" + kind + ".x3d", -1);
                        break;
                    }
                    stageStream = ResourceReader.openStream("/res/scene/stage" + kind + ".x3d", -1);
                    break;
                case 1:
                    stageStream.readByte();
                    stageStream.readUTF();
                    stageStream.readUTF();
                    stageStream.readByte();
                    this.bgmId = stageStream.readByte();
                    this.stageLength = stageStream.readInt();
                    // One cell per screen depth of stage length, plus one for the remainder.
                    this.cellCounts = new byte[this.stageLength / this.camera.getScreenDepth() + 1];
                    stageStream.readShort();
                    this.layerFlagA = stageStream.readByte();
                    if (this.layerFlagA == 1) {
                        stageStream.readUTF();
                    }

                    this.layerFlagB = stageStream.readByte();
                    if (this.layerFlagB == 1) {
                        stageStream.readUTF();
                    }

                    this.layerFlagC = stageStream.readByte();
                    if (this.layerFlagC == 1) {
                        stageStream.readUTF();
                    }

                    this.layerFlagD = stageStream.readByte();
                    if (this.layerFlagD == 1) {
                        stageStream.readUTF();
                    }

                    this.layerFlagE = stageStream.readByte();
                    if (this.layerFlagE == 1) {
                        stageStream.readUTF();
                    }

                    this.layerFlagF = stageStream.readByte();
                    if (this.layerFlagF == 1) {
                        stageStream.readUTF();
                    }

                    // Portrait animations load here only when a dialog script is already set.
                    if (this.dialog != null) {
                        attackAnimA = animLoader.getImage("/res/ani/45.xan", 45, 2);
                        attackAnimB = animLoader.getImage("/res/ani/46.xan", 46, 2);
                        attackAnimC = animLoader.getImage("/res/ani/74.xan", 74, 2);
                        attackAnimD = animLoader.getImage("/res/ani/48.xan", 48, 2);
                        attackAnimE = animLoader.getImage("/res/ani/49.xan", 49, 2);
                        attackAnimF = animLoader.getImage("/res/ani/50.xan", 50, 2);
                        attackAnimG = animLoader.getImage("/res/ani/47.xan", 47, 2);
                    }
                    break;
                case 2:
                    if (this.backdropType == 0) {
                        this.scheduler.applyTheme(0, 1);
                    } else {
                        this.scheduler.applyTheme(2, 3);
                    }

                    this.effectCount = stageStream.readByte();
                    this.effectList = new short[this.effectCount];
                    for (int i2 = 0; i2 < this.effectCount; ++i2) {
                        this.effectList[i2] = stageStream.readShort();
                    }

                    // Camera start X, Y and Z, the player's 1-based index, the unit count and the
                    // id map size follow the effect list.
                    this.camera.setPosition(stageStream.readShort(), stageStream.readShort(), stageStream.readShort());
                    this.startUnitId = stageStream.readShort();
                    this.unitCount = stageStream.readShort();
                    this.unitIdMap = new short[stageStream.readShort()];
                    this.unitNames = new String[this.unitCount];
                    cellUnitBuffer = new short[this.unitCount];
                    this.preloadIds = new short[this.unitCount];
                    // Forty slots beyond the file's units, for spawns with a negative index.
                    units = new Actor[this.unitCount + 40];
                    this.renderList = new Monster[this.unitCount + 40];
                    this.boolArrayFlags = new boolean[this.unitCount];
                    this.unitData = new int[this.unitCount][12];
                    this.unitCountsByType = new short[100];
                    this.enemyCountsByType = new short[13];
                    break;
                case 3:
                    playableCount = 0;
                    for (int unit = 0; unit < this.unitCount; ++unit) {
                        byte preload = 0;
                        short fileId = stageStream.readShort();
                        byte hasParams = stageStream.readByte();
                        this.unitIdMap[fileId] = (short) unit;
                        this.unitNames[unit] = stageStream.readUTF();
                        // Type is the two characters at positions 5 and 6 of the name, so a name
                        // with 07 there gives type 7. Each unit counts toward its own type's pool
                        // size.
                        this.unitData[unit][0] = (short) Integer.parseInt(this.unitNames[unit].substring(5, 7));
                        ++this.unitCountsByType[this.unitData[unit][0]];
                        // Some types need pools of other types: a fixed size is assigned,
                        // replacing any count made so far, so those pools exist even when the file
                        // lists no such unit.
                        if (this.unitData[unit][0] >= 22 && this.unitData[unit][0] <= 25) {
                            this.unitCountsByType[64] = 3;
                        } else if (this.unitData[unit][0] == 26) {
                            this.unitCountsByType[10] = 20;
                        } else if (this.unitData[unit][0] == 33) {
                            this.unitCountsByType[35] = 2;
                            this.unitCountsByType[34] = 1;
                            this.unitCountsByType[88] = 1;
                            this.unitCountsByType[53] = 2;
                            this.unitCountsByType[30] = 2;
                            this.unitCountsByType[31] = 2;
                            this.unitCountsByType[32] = 2;
                        } else if (this.unitData[unit][0] == 52) {
                            this.unitCountsByType[57] = 2;
                            this.unitCountsByType[54] = 2;
                            this.unitCountsByType[55] = 1;
                            this.unitCountsByType[53] = 2;
                        } else if (this.unitData[unit][0] == 56) {
                            this.unitCountsByType[58] = 2;
                            this.unitCountsByType[69] = 2;
                            this.unitCountsByType[59] = 2;
                            this.unitCountsByType[53] = 2;
                            this.unitCountsByType[60] = 1;
                        }

                        this.unitData[unit][1] = stageStream.readShort();
                        this.unitData[unit][2] = stageStream.readShort();
                        // Depth is read unsigned: a stored -1 becomes 65535.
                        this.unitData[unit][3] = stageStream.readShort() & 0xffff;
                        this.unitData[unit][4] = stageStream.readByte();
                        this.unitData[unit][5] = stageStream.readByte();
                        this.unitData[unit][6] = stageStream.readByte();
                        // Units with parameters count as playable and toward their category's
                        // total; the preload flag and five shorts follow, each kept as a signed
                        // byte, so 300 becomes 44.
                        if (hasParams == 1) {
                            ++playableCount;
                            if (CommandDispatcher.getUnitCategory(this.unitData[unit][0]) >= 0) {
                                ++this.enemyCountsByType[CommandDispatcher.getUnitCategory(this.unitData[unit][0])];
                            }

                            if ((preload = stageStream.readByte()) == 1) {
                                this.preloadIds[unit] = (short) unit;
                            }

                            this.unitData[unit][7] = (byte) stageStream.readShort();
                            this.unitData[unit][8] = (byte) stageStream.readShort();
                            this.unitData[unit][9] = (byte) stageStream.readShort();
                            this.unitData[unit][10] = (byte) stageStream.readShort();
                            this.unitData[unit][11] = (byte) stageStream.readShort();
                        }

                        int z;
                        // Cells count only units with a nonzero type that are not preloaded and
                        // lie before the stage end; step 8 applies the same filter when filling
                        // them.
                        if (this.unitData[unit][0] != 0 && preload != 1 && (z = this.unitData[unit][3]) < this.stageLength) {
                            ++this.cellCounts[z / this.camera.getScreenDepth()];
                        }
                    }
                    break;
                case 4:
                    // Types 0 to 25; file names below 10 are zero-padded. Stage 0 loads animation
                    // 90 and a two-actor player pool, while other stages shrink a two-actor player
                    // pool back to one.
                    for (int type = 0; type <= 25; ++type) {
                        if (this.unitCountsByType[type] != 0) {
                            if (type == 0) {
                                if (stageIndex == 0) {
                                    animLoader.getImage("/res/ani/90.xan", 90, 2);
                                    avatarLibrary.loadSprite("/res/ani/00.xan", type, 2);
                                    loadUnitGroup(0, 2);
                                } else if (unitPool[0].length == 2) {
                                    unitPool[0] = null;
                                    loadUnitGroup(0, 1);
                                }
                            }

                            if (type != 0) {
                                if (type < 10) {
                                    avatarLibrary.loadSprite("/res/ani/0" + type + ".xan", type, 2);
                                } else {
                                    avatarLibrary.loadSprite("/res/ani/" + type + ".xan", type, 2);
                                }
                                loadUnitGroup(type, this.unitCountsByType[type]);
                            }
                        }
                    }
                    break;
                case 5:
                    // Types 26 to 49 here, then 50 to 69 and 70 to 99 in the next steps, which
                    // spreads the loading over several calls.
                    for (int type = 26; type < 50; ++type) {
                        if (this.unitCountsByType[type] != 0) {
                            avatarLibrary.loadSprite("/res/ani/" + type + ".xan", type, 2);
                            loadUnitGroup(type, this.unitCountsByType[type]);
                        }
                    }
                    break;
                case 6:
                    for (int type = 50; type < 70; ++type) {
                        if (this.unitCountsByType[type] != 0) {
                            avatarLibrary.loadSprite("/res/ani/" + type + ".xan", type, 2);
                            loadUnitGroup(type, this.unitCountsByType[type]);
                        }
                    }
                    break;
                case 7:
                    for (int type = 70; type < this.unitCountsByType.length; ++type) {
                        if (this.unitCountsByType[type] != 0) {
                            avatarLibrary.loadSprite("/res/ani/" + type + ".xan", type, 2);
                            loadUnitGroup(type, this.unitCountsByType[type]);
                        }
                    }
                    break;
                case 8:
                    // Cell arrays are sized from step 3's counts, and each unit that step 3 counts
                    // goes into the first 0 slot of its cell. A unit that finds no free slot is
                    // left out.
                    this.cellUnits = new short[this.stageLength / this.camera.getScreenDepth() + 1][1];
                    for (int cell = 0; cell < this.cellUnits.length; ++cell) {
                        this.cellUnits[cell] = new short[this.cellCounts[cell]];
                    }

                    for (int unit = 0; unit < this.unitCount; ++unit) {
                        int cell;
                        if (this.unitData[unit][0] != 0 && this.preloadIds[unit] == 0 && this.unitData[unit][3] < this.stageLength && (cell = (this.unitData[unit][3] & 0xffff) / this.camera.getScreenDepth()) < this.cellUnits.length) {
                            for (int slot = 0; slot < this.cellUnits[cell].length; ++slot) {
                                if (this.cellUnits[cell][slot] == 0) {
                                    this.cellUnits[cell][slot] = (short) unit;
                                    break;
                                }
                            }
                        }
                    }

                    if (stageStream != null) {
                        stageStream.close();
                    }
                    stageStream = null;
                    return true;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Ids beyond the map are returned unchanged.
     */
    public final int toUnitId(int fileId) {
        if (fileId < this.unitIdMap.length) {
            return this.unitIdMap[fileId];
        }
        return fileId;
    }

    /**
     * Stores frames, color and height; the band always starts at 0,0 and spans 240 px.
     */
    public static void startFlash(int frames, int color, int unused1, int unused2, int unused3, int height) {
        flashTimer = frames;
        flashColor = color;
        flashActive = true;
        flashX = 0;
        flashY = 0;
        flashWidth = 240;
        flashHeight = height;
    }

    /**
     * A shake already running is not replaced; Y starts opposite to X.
     */
    public static void startShake(int time, int amplitude) {
        if (shakeTime <= 0) {
            shakeTime = time;
            shakeX = amplitude;
            shakeY = -amplitude;
        }
    }

    /**
     * Polled by a script: the first call sets the anchor and starts the pan, and calls return
     * false while it runs; once updateFrame ends the pan, the next call returns true and resets.
     * Anchor X is x1 percent of half the road width past the scroll position: road width 200 and
     * x1 50 give 50.
     */
    public final boolean beginDrag(int x1, int y1, int z1) {
        boolean released = this.dragReleased;
        if (!this.dragReleased) {
            if (!this.dragging) {
                this.dragging = true;
                this.dragAnchorX = this.scheduler.getScrollPosition() + x1 * (this.scheduler.getRoadWidth() / 2) / 100;
                this.dragAnchorY = y1;
                this.dragAnchorZ = z1;
            }
        } else {
            this.dragReleased = false;
            this.dragging = false;
        }
        return released;
    }

    /**
     * Mode 0 ends the loop. It subtracts the accumulated offset from the camera and from units
     * whose depth lies before the loop's end, putting their Z back in stage space. Any other
     * mode takes a and b in cells as the loop's start and length.
     */
    public final boolean scrollTo(int mode, int a, int b) {
        if (mode == 0) {
            scrollEnabled = false;
            this.camera.posZ -= scrollOffset;
            for (int i4 = 0; i4 < units.length; ++i4) {
                if (units[i4] != null && units[i4].depth < scrollStart + scrollRange) {
                    units[i4].row -= scrollOffset;
                }
            }
            scrollRange = 0;
            scrollOffset = 0;
            scrollStart = 0;
            return true;
        }
        scrollEnabled = true;
        // Example: a 2 and b 3 with depth 1200 make a loop from 2400 spanning 3600.
        scrollStart = a * this.camera.getScreenDepth();
        scrollRange = b * this.camera.getScreenDepth();
        return true;
    }

    /**
     * Polled by a script: the first call opens the dialog, and later calls return false until
     * drawDialog closes it; the call after that returns true and resets the flags.
     */
    public final boolean showDialog(int kind, int portrait, String speaker, String line1, String line2) {
        boolean closing = this.dialogClosing;
        if (!this.dialogClosing) {
            if (!this.dialogOpen) {
                this.dialogX = kind;
                this.dialogPortrait = portrait;
                this.dialogKind = 0;
                this.dialogOpen = true;
                this.dialogSpeaker = speaker;
                this.dialogLine1 = line1;
                this.dialogScroll = 0;
                this.dialogLine2 = line2;
            }
        } else {
            this.dialogClosing = false;
            this.dialogOpen = false;
        }
        return closing;
    }

    /**
     * Same handshake as showDialog but with two choices; the pick is left in dialogChoice.
     */
    public final boolean showChoiceDialog(int kind, int portrait, String speaker, String choice1, String choice2) {
        boolean closing = this.dialogClosing;
        if (!this.dialogClosing) {
            if (!this.dialogOpen) {
                this.dialogX = kind;
                this.dialogPortrait = portrait;
                this.dialogKind = 1;
                this.dialogOpen = true;
                this.dialogSpeaker = speaker;
                this.choiceText1 = choice1;
                this.choiceText2 = choice2;
                this.dialogScroll = 0;
            }
        } else {
            this.dialogClosing = false;
            this.dialogOpen = false;
        }
        return closing;
    }

    /**
     * Draws the portrait picked by speaker name, then the box and text or choices, then handles
     * keys. A null speaker draws only a centered figure and no box. The group index is dialogX
     * minus a per-speaker base, with the top bit set when dialogPortrait is not 1.
     */
    public final void drawDialog(Graphics graphics) {
        if (this.dialogSpeaker == null) {
            attackAnimG.drawGroup(graphics, 120, 144, this.dialogPortrait == 1 ? 0 : Integer.MIN_VALUE, 0, 0);
        } else if (this.dialogSpeaker.equals("\u5c3c\u5c14")) {
            attackAnimA.drawGroup(graphics, portraitX[this.dialogPortrait], 151, this.dialogPortrait == 1 ? this.dialogX - 1 : this.dialogX - 1 | 0x80000000, 0, 0);
        } else if (this.dialogSpeaker.equals("\u827e\u59ae\u5a05")) {
            attackAnimB.drawGroup(graphics, portraitX[this.dialogPortrait], 157, this.dialogPortrait == 1 ? this.dialogX - 6 : this.dialogX - 6 | 0x80000000, 0, 0);
        } else if (this.dialogSpeaker.equals("\u5361\u7433")) {
            attackAnimC.drawGroup(graphics, portraitX[this.dialogPortrait], 159, this.dialogPortrait == 1 ? this.dialogX - 10 : this.dialogX - 10 | 0x80000000, 0, 0);
        } else if (this.dialogSpeaker.equals("\u745e\u6069")) {
            attackAnimD.drawGroup(graphics, portraitX[this.dialogPortrait], 150, this.dialogPortrait == 1 ? this.dialogX - 14 : this.dialogX - 14 | 0x80000000, 0, 0);
        } else if (this.dialogSpeaker.equals("\u624e\u5361\u5229\u5b89")) {
            attackAnimE.drawGroup(graphics, portraitX[this.dialogPortrait], 150, this.dialogPortrait == 1 ? this.dialogX - 17 : this.dialogX - 17 | 0x80000000, 0, 0);
        } else if (this.dialogSpeaker.equals("\u5c06\u519b")) {
            attackAnimF.drawGroup(graphics, portraitX[this.dialogPortrait], 152, this.dialogPortrait == 1 ? this.dialogX - 20 : this.dialogX - 20 | 0x80000000, 0, 0);
        } else if (this.dialogSpeaker.equals("\u5c3c\u6069")) {
            attackAnimG.drawGroup(graphics, portraitX[this.dialogPortrait], 151, this.dialogPortrait == 1 ? 0 : Integer.MIN_VALUE, 0, 0);
        }

        boolean textDone = false;
        if (this.dialogSpeaker != null) {
            graphics.setColor(334624);
            graphics.fillRect(1, 174, 237, 80);
            graphics.setColor(9755377);
            graphics.drawRect(1, 174, 237, 80);
            GraphicsUtil.drawOutlinedText(graphics, this.dialogSpeaker, 120, 178, 17, 14737599, 20295);
            dialogSprites.drawFrame(graphics, 0, 173, 25, 0);
            dialogSprites.drawFrame(graphics, 240, 173, -2147483623, 0);
            if (this.dialogKind == 1) {
                // Choice cursor bounce: 1, 3, 5 px left of X 8, repeating every three paints.
                int bounce = 0;
                if (GameCanvas.getInstance().paintCount % 3 == 0) {
                    bounce = 1;
                } else if (GameCanvas.getInstance().paintCount % 3 == 1) {
                    bounce = 3;
                } else if (GameCanvas.getInstance().paintCount % 3 == 2) {
                    bounce = 5;
                }

                if (this.dialogChoice == 0) {
                    dialogSprites.drawFrame(graphics, 8 - bounce, 190 + (GameCanvas.getInstance().font.getHeight() - dialogSprites.getRegionH(24)) / 2 + 10, 24, 0);
                } else {
                    dialogSprites.drawFrame(graphics, 8 - bounce, 190 + GameCanvas.getInstance().font.getHeight() + (GameCanvas.getInstance().font.getHeight() - dialogSprites.getRegionH(24)) / 2 + 10, 24, 0);
                }

                graphics.setColor(13801873);
                graphics.drawString(this.choiceText1, 16, 200, 0);
                graphics.drawString(this.choiceText2, 16, 190 + GameCanvas.getInstance().font.getHeight() + 10, 0);
            } else {
                graphics.setColor(13801873);
                if (this.dialogLine2 == null) {
                    textDone = GraphicsUtil.drawWrappedText(graphics, this.dialogLine1, this.dialogScroll, 2, 6, 200, 228, GameCanvas.getInstance().font.getHeight() + 2, false, 13801873, 13801873);
                } else {
                    textDone = GraphicsUtil.drawHighlightedText(graphics, this.dialogLine1, this.dialogLine2, this.dialogScroll, 2, 6, 200, 228, GameCanvas.getInstance().font.getHeight() + 2, false, 3926213, 13801873);
                }
            }
        }

        // Key 16 closes a choice dialog or a speakerless one, and closes a text dialog once its
        // text is fully shown, otherwise scrolls it. Keys 4 and 8 select choice 0 or 1. Handled
        // keys are cleared from the queue.
        if (!this.paused) {
            int key;
            if ((key = KeyQueue.getInstance().getCurrentKey()) == 16) {
                if (this.dialogSpeaker == null) {
                    this.dialogOpen = false;
                    this.dialogClosing = true;
                } else if (this.dialogKind == 1) {
                    this.dialogOpen = false;
                    this.dialogClosing = true;
                } else if (textDone) {
                    this.dialogOpen = false;
                    this.dialogClosing = true;
                } else {
                    this.dialogScroll += 2;
                }

                KeyQueue.getInstance().clear();
            }

            if (this.dialogKind == 1) {
                if (key == 4) {
                    this.dialogChoice = 0;
                    KeyQueue.getInstance().clear();
                    return;
                }
                if (key == 8) {
                    this.dialogChoice = 1;
                    KeyQueue.getInstance().clear();
                }
            }
        }
    }

    /**
     * A ring of messageSlots entries. Returns the slot used, or -1 when full. count is the number
     * of frames shown, and outlineColor and textColor are the two colors. Mode is always 0 here,
     * and flag is not used.
     */
    public final int addMessage(String text, int count, int outlineColor, int textColor, boolean flag) {
        // Full when eight messages are queued.
        if (this.messageCount <= this.messageSlots - 1) {
            this.messageTexts[this.messageWriteIndex] = text;
            this.messageData[0][this.messageWriteIndex] = count;
            this.messageData[1][this.messageWriteIndex] = outlineColor;
            this.messageData[2][this.messageWriteIndex] = 0;
            this.messageData[3][this.messageWriteIndex] = textColor;
            byte slot = this.messageWriteIndex;
            ++this.messageWriteIndex;
            if (this.messageWriteIndex > this.messageSlots - 1) {
                this.messageWriteIndex = 0;
            }

            ++this.messageCount;
            return slot;
        }
        return -1;
    }

    /**
     * The box is fixed at X 20, Y 80 and 200 wide; only text and colors are used. Chars per line
     * is 200 divided by the width of the character literal: with width 12 that is 16, so 20 chars
     * take 2 lines and the box is 2 × lineHeight + 2 high.
     */
    private void drawMessageBox(Graphics graphics, String text, int x0, int y0, int w0, int h0, int outlineColor, int textColor, boolean flag) {
        int perLine = 200 / graphics.getFont().charWidth('\u4f60');
        int lines = (text.length() - 1) / perLine + 1;
        int boxH = lines * UpgradeScreen.lineHeight + 2;
        int boxW = 200;
        int boxY = 80;
        int boxX = 20;
        graphics.setColor(3693428);
        graphics.fillRect(boxX + 2, boxY + 2, boxW - 4, boxH - 4);
        graphics.setColor(4946331);
        graphics.drawLine(boxX, boxY, boxX + boxW - 1, boxY);
        graphics.drawLine(boxX, boxY, boxX, boxY + boxH - 1);
        graphics.setColor(4286855);
        graphics.drawLine(boxX + 1, boxY + 1, boxX + boxW - 1, boxY + 1);
        graphics.drawLine(boxX + 1, boxY + 1, boxX + 1, boxY + boxH - 2);
        graphics.setColor(3031891);
        graphics.drawLine(boxX, boxY + boxH - 1, boxX + boxW - 1, boxY + boxH - 1);
        graphics.drawLine(boxX + boxW - 1, boxY, boxX + boxW - 1, boxY + boxH - 1);
        graphics.setColor(3231589);
        graphics.drawLine(boxX + 1, boxY + boxH - 2, boxX + boxW - 2, boxY + boxH - 2);
        graphics.drawLine(boxX + boxW - 2, boxY + 1, boxX + boxW - 2, boxY + boxH - 2);
        graphics.setColor(textColor);

        for (int line = 0; line < lines; ++line) {
            if (line != lines - 1) {
                // Equal colors draw plain text; different ones draw an outline.
                if (textColor == outlineColor) {
                    graphics.drawString(text.substring(perLine * line, perLine * line + perLine), 120, 80 + line * UpgradeScreen.lineHeight + 2, 17);
                } else {
                    GraphicsUtil.drawOutlinedText(graphics, text.substring(perLine * line, perLine * line + perLine), 120, 80 + line * UpgradeScreen.lineHeight + 2, 17, outlineColor, textColor);
                }
            } else if (textColor == outlineColor) {
                graphics.drawString(text.substring(perLine * line), 120, 80 + line * UpgradeScreen.lineHeight + 2, 17);
            } else {
                GraphicsUtil.drawOutlinedText(graphics, text.substring(perLine * line), 120, 80 + line * UpgradeScreen.lineHeight + 2, 17, outlineColor, textColor);
            }
        }
    }

    /**
     * Resets the overlay to phase 0 with alpha 0, except type 5, which starts at 255.
     */
    private void startTitle(String text, int type) {
        this.titleActive = true;
        this.titleType = type;
        this.titlePhase = 0;
        this.titleAlpha = 0;
        this.titleText = text;
        this.titleCharIndex = 0;
        switch (this.titleType) {
            case 5:
                this.titleAlpha = 255;
                break;
            default:
                break;
        }
    }

    private boolean isTitleDone() {
        if (this.titlePhase == 10) {
            return true;
        }
        return false;
    }

    /**
     * Polled by a script. Kind 0 runs the type 4 overlay on the current text and returns true once
     * done; kind 1 scrolls help text number choice the same way; kind 2 with choice 0 starts a
     * type 1 overlay and with choice 1 closes the overlay. Other calls return false.
     */
    public final boolean handleTitleInput(int kind, int choice) {
        if (kind == 0) {
            if (this.titleActive) {
                if (this.isTitleDone()) {
                    this.titleActive = false;
                    KeyQueue.getInstance().clear();
                    this.titleText = null;
                    return true;
                }
            } else {
                this.startTitle(this.titleText, 4);
            }
        } else if (kind == 1) {
            if (this.titleActive) {
                if (this.isTitleDone()) {
                    this.titleActive = false;
                    this.titleText = null;
                    KeyQueue.getInstance().clear();
                    return true;
                }
            } else {
                this.titleText = CommandDispatcher.helpTexts[choice];
                this.startTitle(this.titleText, 2);
            }
        } else if (kind == 2) {
            if (choice == 0) {
                this.startTitle(this.titleText, 1);
                return true;
            }

            if (choice == 1) {
                this.titleActive = false;
                this.titleText = null;
                KeyQueue.getInstance().clear();
                return true;
            }
        }

        return false;
    }

    /**
     * Fade step 255 / 20 = 12 from alpha 0, starting at the given kind and phase.
     */
    public final void startTransition(int kind, int phase) {
        setFade(0, false, 20);
        this.startPanel(kind, phase, 7, null, false);
        this.transitionActive = true;
    }

    /**
     * The step is 255 / step: 20 gives 12, 15 gives 17, 10 gives 25. Fading in starts at 255,
     * otherwise at 0.
     */
    private static void setFade(int unused, boolean fadeInFlag, int step) {
        fadeColor = 0;
        fadeIn = fadeInFlag;
        fadeStep = 255 / step;
        if (fadeIn) {
            fadeAlpha = 255;
            return;
        }
        fadeAlpha = 0;
    }

    /**
     * Starts panel kind at the given phase with its chapter text, and resets the skip result and
     * flag.
     */
    private void startPanel(int kind, int phase, int slot, Image image, boolean flag) {
        this.transitionKind = kind;
        this.transitionImageIndex = slot;
        this.transitionPhase = phase;
        this.transitionFlag = false;
        this.transitionImage = image;
        this.titleText = CommandDispatcher.chapterTexts[kind];
        this.transitionResult = 0;
    }

    /**
     * Tiles frame 1 over the screen in 2×2 blocks, each in four orientations chosen by the high
     * bits. Then it draws a rounded rectangle with 4 px corners, frames, the five coin frames from
     * layoutTable, and the header and bottom banners.
     */
    private void drawPanelBackground(Graphics graphics, int x0, int y0, int w0, int h0) {
        graphics.setColor(1314311);
        graphics.fillRect(0, 0, 240, 320);
        int cols = 240 / (dialogSprites.getRegionW(1) << 1);
        int rows = 310 / (dialogSprites.getRegionH(1) << 1);

        for (int i7 = 0; i7 <= cols; ++i7) {
            for (int i8 = 0; i8 <= rows; ++i8) {
                dialogSprites.drawFrame(graphics, i7 * 2 * dialogSprites.getRegionW(1), i8 * 2 * dialogSprites.getRegionH(1), 1, 0);
                dialogSprites.drawFrame(graphics, (i7 * 2 + 2) * dialogSprites.getRegionW(1), i8 * 2 * dialogSprites.getRegionH(1), -2147483647, 0);
                dialogSprites.drawFrame(graphics, i7 * 2 * dialogSprites.getRegionW(1), (i8 * 2 + 2) * dialogSprites.getRegionH(1), 1073741825, 0);
                dialogSprites.drawFrame(graphics, (i7 * 2 + 2) * dialogSprites.getRegionW(1), (i8 * 2 + 2) * dialogSprites.getRegionH(1), -1073741823, 0);
            }
        }

        graphics.setColor(12303030);
        graphics.fillRect(x0, y0 + 4, w0, h0 - 8);
        graphics.drawLine(x0 + 4, y0, x0 + w0 - 5, y0);
        graphics.drawLine(x0 + 3, y0 + 1, x0 + w0 - 4, y0 + 1);
        graphics.drawLine(x0 + 2, y0 + 2, x0 + w0 - 3, y0 + 2);
        graphics.drawLine(x0 + 1, y0 + 3, x0 + w0 - 2, y0 + 3);
        graphics.drawLine(x0 + 1, y0 + 4, x0 + w0 - 1, y0 + 4);
        graphics.drawLine(x0, y0 + h0 - 5, x0 + w0 - 1, y0 + h0 - 5);
        graphics.drawLine(x0 + 1, y0 + h0 - 4, x0 + w0 - 2, y0 + h0 - 4);
        graphics.drawLine(x0 + 2, y0 + h0 - 3, x0 + w0 - 3, y0 + h0 - 3);
        graphics.drawLine(x0 + 3, y0 + h0 - 2, x0 + w0 - 4, y0 + h0 - 2);
        graphics.drawLine(x0 + 4, y0 + h0 - 1, x0 + w0 - 5, y0 + h0 - 1);
        dialogSprites.drawFrame(graphics, x0 + 6, y0 + 6, 0, 0);

        for (int i7 = 0; i7 < 5; ++i7) {
            coinSprites.drawFrame(graphics, this.panelX + (this.panelWidth - dialogSprites.getRegionW(0)) / 2 + this.layoutTable[i7][1], this.panelY + 6 + this.layoutTable[i7][2], this.layoutTable[i7][0], 0);
        }

        dialogSprites.drawFrame(graphics, x0 - 1, y0 - 1, 2, 0);
        UpgradeScreen.drawHeaderBar(graphics, 110, 0, 80, 0);
        UpgradeScreen.drawBottomBanners(graphics, 0, 17);
    }

    /**
     * Reports a finished transition chain once.
     */
    public final boolean consumePendingAction() {
        if (this.pendingAction == 10) {
            this.pendingAction = 0;
            return true;
        }
        return false;
    }

    /**
     * One transition step per paint; returns true when a fade reaches full alpha in phase 0 or 4.
     * Phase 0 darkens by fadeStep, phase 1 fades back and at below 30 measures the text lines,
     * phase 2 fades the text in at step 25, phase 3 holds with skip key 512, and phase 4 darkens
     * at step 17.
     */
    private boolean updateTransition(Graphics graphics, int unused, Image image, boolean flag) {
        GraphicsUtil.fillClipRect(graphics, 0, 0, 240, 320, 0);
        switch (this.transitionPhase) {
            case 0:
                GraphicsUtil.blitBuffer(graphics, 0, 0, 240, 290, fadeAlpha << 24 | fadeColor);
                UpgradeScreen.drawText(graphics, titleText, 37, (320 - transitionLineCount * (UpgradeScreen.lineHeight + 3)) / 2, 165, 11337659, 11337659, 17);
                if ((fadeAlpha += fadeStep) > 255) {
                    fadeAlpha = 255;
                    return true;
                }
                break;
            case 1:
                GraphicsUtil.fillClipRect(graphics, 0, 0, 240, 290, 0);
                GraphicsUtil.blitBuffer(graphics, 0, 0, 240, 290, fadeAlpha << 24 | fadeColor);
                if ((fadeAlpha -= fadeStep) < 30) {
                    fadeAlpha = 0;
                    this.transitionPhase = 2;
                    setFade(0, true, 10);
                    // The line count centers the text: Y = (320 - n × (lineHeight + 3) - 3) / 2,
                    // so 2 lines of height 14 start at 141.
                    transitionLineCount = UpgradeScreen.drawWrappedText(graphics, titleText, 165, 37, 65, UpgradeScreen.lineHeight + 3, 17, 11337659, 11337659, false);
                }
                break;
            case 2:
                if (transitionLineCount == 1) {
                    UpgradeScreen.drawWrappedText(graphics, titleText, 165, 120, (320 - transitionLineCount * (UpgradeScreen.lineHeight + 3) - 3) / 2, UpgradeScreen.lineHeight + 3, 17, 11337659, 11337659, true);
                } else {
                    UpgradeScreen.drawWrappedText(graphics, titleText, 165, 37, (320 - transitionLineCount * (UpgradeScreen.lineHeight + 3) - 3) / 2, UpgradeScreen.lineHeight + 3, 20, 11337659, 11337659, true);
                }
                GraphicsUtil.blitBuffer(graphics, 0, 0, 240, 290, fadeAlpha << 24 | fadeColor);
                if ((fadeAlpha -= fadeStep) < 0) {
                    fadeAlpha = 0;
                    this.transitionPhase = 3;
                    this.transitionTimer = transitionLineCount * 6;
                }
                break;
            case 3:
                if (transitionLineCount == 1) {
                    UpgradeScreen.drawWrappedText(graphics, titleText, 165, 120, (320 - transitionLineCount * (UpgradeScreen.lineHeight + 3) - 3) / 2, UpgradeScreen.lineHeight + 3, 17, 11337659, 11337659, true);
                } else {
                    UpgradeScreen.drawWrappedText(graphics, titleText, 165, 37, (320 - transitionLineCount * (UpgradeScreen.lineHeight + 3) - 3) / 2, UpgradeScreen.lineHeight + 3, 20, 11337659, 11337659, true);
                }
                // The hold lasts lineCount × 6 + 1 paints, 13 for two lines, before phase 4.
                if (this.transitionTimer-- == 0) {
                    this.transitionPhase = 4;
                    setFade(0, false, 15);
                }

                graphics.setColor(0);
                graphics.fillRect(0, 290, 240, 30);
                if (this.transitionPhase != 1 && !this.paused) {
                    if (GameCanvas.getInstance().paintCount % 6 < 3) {
                        graphics.setColor(6850696);
                        graphics.drawString("\u70b9\u51fb0\u952e\u8df3\u8fc7", 120, 290, 17);
                    }

                    if (KeyQueue.getInstance().getCurrentKey() == 512) {
                        this.transitionResult = 10;
                        KeyQueue.getInstance().clear();
                    }
                }
                break;
            case 4:
                if (transitionLineCount == 1) {
                    UpgradeScreen.drawWrappedText(graphics, titleText, 165, 120, (320 - transitionLineCount * (UpgradeScreen.lineHeight + 3) - 3) / 2, UpgradeScreen.lineHeight + 3, 17, 11337659, 11337659, true);
                } else {
                    UpgradeScreen.drawWrappedText(graphics, titleText, 165, 37, (320 - transitionLineCount * (UpgradeScreen.lineHeight + 3) - 3) / 2, UpgradeScreen.lineHeight + 3, 20, 11337659, 11337659, true);
                }
                GraphicsUtil.blitBuffer(graphics, 0, 0, 240, 290, fadeAlpha << 24 | fadeColor);
                if ((fadeAlpha += fadeStep) > 255) {
                    fadeAlpha = 255;
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Empty slots are ignored.
     */
    public final void selectUnit(int index) {
        if (units[index] != null) {
            this.focusUnit = units[index];
        }
    }

    public final Actor getFocusUnit() {
        return this.focusUnit;
    }

    public final boolean isVisible() {
        return false;
    }

    public final void update() {
    }

    public final void setInput(KeyQueue keyHandler) {
    }

    public final void setBounds(Viewport ptrHandler) {
    }
}
