/*
 * Runs the player's ship: one class handles input, movement, aiming, firing, damage taken and
 * saved progress. reset2 and loadParams set up each instance, spawning a weapon Soldier that rides
 * above it and two jet Shots beside it. For the controlled instance, each frame handleKey moves
 * the reticle or starts a tilt, boost, bomb or weapon switch, and update aims, applies hits and
 * spawns shot visuals. render moves collisionRect to the reticle, and update and applyRecoil test
 * hits against it. Static fields are shared by every instance: ammo also serves as hit points, and
 * applyItems loads weapon stats and bonuses from item definitions. saveState and loadState write
 * and read these fields as one 2000-byte record.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Only the instance in the last world slot (startUnitId - 1) is armed, takes input and stays active.
 * Other instances carry a weapon unit but stay inactive. The static fields hold progress that is
 * shared by all instances and persisted by saveState/loadState.
 */
public final class Player2 extends Enemy {
    /**
     * Screen x of the reticle. render resets it to the player's screen x unless auto-aim locked a
     * target this frame.
     */
    private int aimX = 110;
    /**
     * Screen y of the reticle, changed by the up and down keys and by auto-aim, and kept no lower
     * than 70 pixels above the player.
     */
    private int aimY = 164;
    /**
     * Pixels the reticle moves per up or down key event.
     */
    private int moveStep = 10;
    /**
     * Hit box around the reticle. It is created in loadParams only for the controlled instance,
     * moved in render, and read by overlapsHitBox and getHitBox.
     */
    private Rect collisionRect;
    /**
     * Weapon unit drawn above the player. Its flags follow the reticle height, and a weapon switch
     * replaces it with a newly spawned unit.
     */
    private Soldier weapon;
    /**
     * Pool of five particles for weapon type 4. spawnParticle reuses the first null or finished
     * slot, and if all five are running no particle is added.
     */
    public  Effect[] effects = new Effect[5];
    /**
     * Recomputed on every update; while true, advance and getVerticalSpeed move the row by two
     * thirds of accelY.
     */
    private boolean slowed;
    private Shot leftJet;
    private Shot rightJet;
    private Shot leftBoostJet;
    private Shot rightBoostJet;
    private Soldier leftEscort;
    private Soldier rightEscort;
    /**
     * Counts weapon switches since the last loadParams. It is only printed.
     */
    private int switchCount = 0;
    public  boolean inputEnabled;
    private boolean boosting;
    /**
     * Tilt animation frame, 0 to 3, used as frameIndex while tilting and cleared by any key that
     * is not a move or action key.
     */
    private int tiltFrame;
    /**
     * Position in weaponOrder of the current weapon. It wraps to 0 after the last entry.
     */
    private int weaponIndex = 0;
    /**
     * Weapon kind. Types 3, 4 and 5 choose the beam, particle and shell styles in update, and
     * types 1 to 5 choose the reticle animation.
     */
    private int weaponType = 0;
    /**
     * Reticle animation group drawn by drawIcon, set from weaponType by updateWeaponAnim.
     */
    private int animFrame = 0;
    public  boolean weaponSwitched;
    private boolean autoAim = true;
    public  boolean escortPending;
    public  boolean escortReady;
    /**
     * True when auto-aim found a target during the last firing frame. It keeps render from moving
     * aimX back over the player.
     */
    private boolean targetLocked;
    /**
     * Lateral position of the last computed impact point. Weapon type 5 reuses it and impactRow
     * for the follow-up shells fired between firing frames.
     */
    private int impactX;
    private int impactRow;
    /**
     * Type-5 shells fired so far. No shell is added once it reaches 6, and only reset2 sets it
     * back to 0.
     */
    int volleyCount = 0;
    /**
     * Frame for the next beam shot. spawnParticleShot steps it through the order 0, 2, 1, 3 and
     * then repeats.
     */
    private int beamFrame = 0;
    /**
     * Frames left in a boost. After a boost it holds the frames of slowdown, and it is decremented
     * once at the start of every update.
     */
    private int boostTimer;
    /**
     * Step of the scripted move in trackTarget: 0 sets speeds, 1 waits for arrival.
     */
    private int trackStep;
    /**
     * Frames left in the hurt state. applyRecoil sets it to 5, and the actionType-6 branch of
     * update counts it down.
     */
    public int hurtTimer;
    public static int initialPower = 30;
    public static int maxPower = 30;
    /**
     * Persisted item lists: 30 weapon slots, 30 inventory slots, 3 skill slots and 3 equipped
     * slots. loadState and saveState rely on these sizes.
     */
    public static ItemList weaponSlots = new ItemList(30, 1);
    public static ItemList inventory = new ItemList(30, 0);
    public static ItemList skillSlots = new ItemList(3, 0);
    public static ItemList equipSlots = new ItemList(3, 0);
    /**
     * Set bonus from the skill slots. 0 is the starting value, -1 means no bonus, 2 halves boost
     * energy drain and 3 regenerates ammo. Any non-zero value, -1 included, turns on the slowing
     * check and the vertical knockback.
     */
    private int shotMode = 0;
    /**
     * Weapon stats copied from an item definition by applyItems mode 1: damage per hit, frames
     * between shots, hit box half sizes and auto-aim window.
     */
    private static int power;
    private static int rapidity;
    private static int halfWidth;
    private static int halfHeight;
    private static int hitRange;
    private static int hitHeight;
    /**
     * Two damage rows. Column 0 is the element code passed to applyRecoil on every hit, and column
     * 1 accumulates values that getDamageCap reads.
     */
    private static int[][] damageTable = new int[2][2];
    /**
     * Damage reduction per element. Index element - 1, so element codes 1 to 4 are valid.
     */
    private static int[] itemBonus = new int[4];
    /**
     * Percent chance of a critical hit, compared against randomBelow(100). A critical hit deals
     * triple power.
     */
    private static int critChance;
    /**
     * Flat amount removed from every hit the player takes before the element bonuses.
     */
    private static int totalDamage;
    private static int score;
    /**
     * Player hit points. Each hit lowers it, reaching 0 destroys the ship, and handleKey ignores
     * input while it is 0.
     */
    private static int ammo;
    private static int maxAmmo;
    /**
     * One-based indexes into CommandDispatcher.tiles, one per filled equip slot. A weapon switch
     * steps through them.
     */
    public static byte[] weaponOrder = new byte[3];
    public static byte[] unlockFlags = new byte[10];
    private static int level = 1;
    /**
     * Rows indexed by stage, difficulty and campaign. Only column 0 is read here, as the starting
     * value, so those indexes must stay between 0 and 3.
     */
    public static int[][] ammoTable = { { 100, 0 }, { 120, 3000 }, { 140, 6000 }, { 200, 9000 } };
    public static int[][] energyTable = { { 100, 0 }, { 120, 1000 }, { 140, 3000 }, { 200, 6000 } };
    public static int[][] bombTable = { { 2, 0 }, { 4, 2000 }, { 6, 4000 }, { 10, 8000 } };
    private static int maxHealth = 200;
    private static int energy = 100;
    private static int maxEnergy = 200;
    private static int bombs = 2;
    private static int maxBombs = 10;
    public static int stage = 0;
    public static int difficulty = 0;
    public static int campaign = 0;
    public  boolean inputQueued;
    private boolean strictQueue;
    /**
     * Up to four key codes the player must press. -1 marks an empty slot, and codes 0 to 11 index
     * keyIconOffsets.
     */
    private int[] queuedKeys = { -1, -1, -1, -1 };
    /**
     * Screen offset of each queued key icon from the point 30 pixels above the player, one pair
     * per key code 0 to 11.
     */
    private static int[][] keyIconOffsets = { { 0, -50 }, { 0, -50 }, { 0, -50 }, { 0, -50 }, { -40, -15 }, { 0, -50 }, { 40, -15 }, { 0, -50 }, { 0, 20 }, { 0, -50 }, { 0, -50 }, { 0, -50 } };
    public static int gold;
    /**
     * hitsLanded counts critical hits and shotsFired counts every hit. shotsFired starts at 1
     * after each reset.
     */
    public static int hitsLanded;
    public static int shotsFired;

    public Player2(int value, SpriteData level) {
        super(value, level);
    }

    /**
     * Prepares the instance for a new run: counters are cleared, ammo and energy are refilled from
     * the tables, and the controlled instance is armed and activated.
     */
    public final void reset2() {
        super.reset2();
        hitsLanded = 0;
        shotsFired = 1;
        this.volleyCount = 0;
        this.weaponIndex = 0;
        // Ammo and maxAmmo both start at the stage's table value, so every new run begins at full
        // hit points.
        ammo = ammoTable[stage][0];
        maxAmmo = ammoTable[stage][0];
        energy = energyTable[difficulty][0];
        // Only the instance in slot startUnitId - 1 is controlled. The others are deactivated
        // below.
        if (this.slot == Actor.world.startUnitId - 1) {
            // On stage index 0 or in world 19 the set bonus is not recomputed, so shotMode keeps
            // its previous value, and the sprite colors are set to 2 instead.
            if (GameStage.stageIndex != 0 && Actor.world.stageId != 19) {
                final int[] array = new int[3];
                // array holds three entries, so the skill list must hold no more than three slots;
                // loadState and resetState both build it with exactly three.
                for (int i = 0; i < skillSlots.items.size(); ++i) {
                    if (skillSlots.getSlotData(i) != null) {
                        array[i] = skillSlots.getItemDef(i).type;
                    }
                }
                // Empty skill slots leave 0 in the array. For example, type values 7, 11, 15 give
                // shotMode 1, while 0, 0, 0 gives -1.
                final int first = array[0];
                final int second = array[1];
                final int third = array[2];
                // three consecutive set items give a set bonus
                this.shotMode = first == second - 4 && second == third - 4 ? first - 6 : -1;
            }
            else {
                this.setSpriteFrames(2);
            }
            this.active = true;
        }
        else {
            // On stage index 0 the other instances load four extra avatar animations and reset
            // their sprite colors to 0 before being deactivated.
            if (GameStage.stageIndex == 0) {
                this.frameSet.getPartRenderer().addAnimation("/res/avatar/a12.xrs");
                this.frameSet.getPartRenderer().addAnimation("/res/avatar/a13.xrs");
                this.frameSet.getPartRenderer().addAnimation("/res/avatar/a14.xrs");
                this.frameSet.getPartRenderer().addAnimation("/res/avatar/a15.xrs");
                this.setSpriteFrames(0);
            }
            this.active = false;
        }
        this.boosting = false;
        this.boostTimer = 0;
        this.tiltFrame = 0;
        this.hurtTimer = 0;
        // escortReady lets update spawn the escort group once after each reset, and clearing
        // inputQueued lets queueKey install a new key sequence.
        this.escortReady = true;
        this.inputEnabled = true;
        this.startAction(0, this.facing);
        this.inputQueued = false;
    }

    /**
     * Spawns and places the weapon and jet units. It must run after reset2 and before update,
     * render, advance or setActive, which all use the units and the hit box created here.
     */
    public final boolean loadParams(final int[] array) {
        this.switchCount = 0;
        super.loadParams(array);
        if (this.slot == Actor.world.startUnitId - 1) {
            if (Actor.world.stageId != 19) {
                // The first filled equip slot sets the weapon type and, through applyItems mode 1,
                // the weapon stats. If none is filled, type 1 is used with the stats of inventory
                // slot 1.
                for (int i = 0; i < equipSlots.items.size(); ++i) {
                    if (equipSlots.getSlotData(i) != null) {
                        this.weapon = (Soldier)Actor.world.spawnUnit(equipSlots.getItemDef(i).type, -1);
                        this.weaponType = equipSlots.getItemDef(i).type;
                        applyItems(null, equipSlots.getItemDef(i), 1);
                        break;
                    }
                }
                if (this.weapon == null) {
                    this.weapon = (Soldier)Actor.world.spawnUnit(1, -1);
                    this.weaponType = 1;
                    applyItems(null, inventory.getItemDef(this.weaponType), 1);
                }
            }
            else {
                // World 19 always uses weapon type 2 without applying item stats, and
                // escortPending makes the next update spawn the escort group.
                this.weapon = (Soldier)Actor.world.spawnUnit(2, -1);
                this.escortPending = true;
            }
            this.updateWeaponAnim();
            if (this.weapon != null) {
                this.weapon.reset2();
                // The weapon sits 30 pixels above the player, one row nearer, and follows the
                // player's lateral position in advance.
                this.weapon.cellX = this.cellX;
                this.weapon.posY = this.posY - 30;
                this.weapon.row = this.row - 1;
                this.weapon.depth = this.weapon.row - GameStage.scrollOffset;
                this.weapon.setFlags(5);
                this.weapon.target = this;
            }
            this.scaleBase = 100;
            // The hit box uses the half sizes that applyItems just set. In world 19 they carry
            // over from the last weapon applied.
            this.collisionRect = new Rect(this.aimX - Player2.halfWidth, this.aimY - Player2.halfHeight, this.aimX + Player2.halfWidth, this.aimY + Player2.halfHeight);
        }
        else {
            this.weapon = (Soldier)Actor.world.spawnUnit(1, -1);
            if (this.weapon != null) {
                this.weapon.reset2();
                this.weapon.cellX = this.cellX;
                this.weapon.posY = this.posY - 40;
                this.weapon.row = this.row - 1;
                this.weapon.depth = this.weapon.row - GameStage.scrollOffset;
                this.weapon.setFlags(5);
                this.weapon.target = this;
            }
            this.active = false;
        }
        // Jets sit 15 lateral units to each side and 100 rows ahead. handleKey, update and
        // setActive move or hide them later.
        this.leftJet = this.spawnChild(62, 12, this.cellX - 15, this.posY, this.row + 100, 0, this.accelY, 0);
        this.rightJet = this.spawnChild(62, 13, this.cellX + 15, this.posY, this.row + 100, 0, this.accelY, 0);
        // Boost jets from a previous run are dropped, so a boost starts without them.
        if (this.leftBoostJet != null) {
            this.leftBoostJet = null;
        }
        if (this.rightBoostJet != null) {
            this.rightBoostJet = null;
        }
        this.leftEscort = null;
        this.rightEscort = null;
        return true;
    }

    /**
     * Turns one key code into an action. Both a small negative code and a bit code map to each
     * move, for example -1, 4 or 2048 move the reticle up. Input is ignored while hit points are
     * 0, the instance is inactive or input is disabled.
     */
    public final void handleKey(final int key) {
        if (Player2.ammo > 0 && this.active && this.inputEnabled) {
            // With a queue active, the pressed key is translated to its queue code and that slot
            // is cleared. For example, with the queue 4, -1, -1, -1 and strict mode, pressing key
            // 8 (code 8) is dropped, while key 1 (code 4) clears slot 0 and still moves.
            if (this.inputQueued) {
                int queued;
                if (key == 1 || key == 8192) {
                    queued = this.findQueuedKey(4);
                }
                else if (key == 2 || key == 16384) {
                    queued = this.findQueuedKey(6);
                }
                else if (key == 4 || key == 2048) {
                    queued = this.findQueuedKey(2);
                }
                else if (key == 8 || key == 65536) {
                    queued = this.findQueuedKey(8);
                }
                else if (key == 16) {
                    queued = this.findQueuedKey(5);
                }
                else if (key == 128) {
                    queued = this.findQueuedKey(11);
                }
                else if (key == 256) {
                    queued = this.findQueuedKey(10);
                }
                else if (key == 512) {
                    queued = this.findQueuedKey(0);
                }
                else if (key == 1024) {
                    queued = this.findQueuedKey(1);
                }
                else if (key == 4096) {
                    queued = this.findQueuedKey(3);
                }
                else if (key == 32768) {
                    queued = this.findQueuedKey(7);
                }
                else if (key == 131072) {
                    queued = this.findQueuedKey(9);
                }
                else {
                    queued = -1;
                }
                if (queued >= 0) {
                    this.queuedKeys[queued] = -1;
                }
                // Negative key codes are never translated, so a strict queue drops them too.
                if (queued < 0 && this.strictQueue) {
                    return;
                }
            }
            switch (key) {
                case -1:
                case 4:
                case 2048: {
                    // Up moves the reticle by moveStep pixels and stops at the top edge, 0.
                    this.aimY -= this.moveStep;
                    if (this.aimY < 0) {
                        this.aimY = 0;
                    }
                    this.updateAnimation();
                    break;
                }
                case -2:
                case 8:
                case 65536: {
                    this.aimY += this.moveStep;
                    int aimLimit;
                    // The lower aim limit is 70 pixels above the player's screen y. Before the
                    // first render sets cellPos it is 200; for example, a screen y of 270 also
                    // gives 200.
                    if (this.cellPos != null) {
                        aimLimit = this.cellPos[1] - 70;
                    }
                    else {
                        aimLimit = 200;
                    }
                    if (this.aimY > aimLimit) {
                        this.aimY = aimLimit;
                    }
                    this.updateAnimation();
                    break;
                }
                case -3:
                case 1:
                case 8192: {
                    // Tilting is blocked while in the hurt state (actionType 6). tiltFrame is capped
                    // at 3 and becomes the animation frame in update.
                    if (this.actionType != 6) {
                        ++this.tiltFrame;
                        this.startAction(2, this.facing);
                        if (this.tiltFrame > 3) {
                            this.tiltFrame = 3;
                        }
                    }
                    break;
                }
                case -4:
                case 2:
                case 16384: {
                    if (this.actionType != 6) {
                        ++this.tiltFrame;
                        this.startAction(3, this.facing);
                        if (this.tiltFrame > 3) {
                            this.tiltFrame = 3;
                        }
                    }
                    break;
                }
                // Toggles auto-aim and empties the shared key queue, so keys still waiting are not
                // handled after the toggle.
                case -5:
                case 16: {
                    this.autoAim = !this.autoAim;
                    KeyQueue.getInstance().clear();
                    break;
                }
                case 256: {
                    // A boost needs 20 energy but takes none here; update drains energy every
                    // frame while boosting. It lasts 20 frames and raises gravity to 5, so accelY
                    // climbs toward the boost cap of 50.
                    if (!this.boosting && Player2.energy >= 20) {
                        this.boosting = true;
                        this.boostTimer = 20;
                        GameStage.startShake(1, 1);
                        this.gravity = 5;
                        this.leftBoostJet = this.spawnChild(62, -2147483634, this.cellX - 11, this.posY - 35, this.row - 1, 0, this.accelY, 0);
                        this.rightBoostJet = this.spawnChild(62, 14, this.cellX + 11, this.posY - 35, this.row - 1, 0, this.accelY, 0);
                    }
                    KeyQueue.getInstance().clear();
                    break;
                }
                case 512: {
                    // A bomb launches the pair of units from fireVolley and uses up one bomb; with
                    // none left the key only clears the queue.
                    if (Player2.bombs > 0) {
                        this.fireVolley();
                        --Player2.bombs;
                    }
                    KeyQueue.getInstance().clear();
                    break;
                }
                case 128: {
                    // A switch needs at least two weapons and an idle fade. Example: with
                    // weaponOrder 1, 2 and weaponIndex 1, the index wraps to 0 and the weapon
                    // becomes the type of tiles[0].
                    if (Player2.weaponOrder.length > 1 && Actor.world.isFadeIdle()) {
                        ++this.switchCount;
                        System.out.println(new StringBuffer().append("Main").append(this.switchCount).toString());
                        this.weaponSwitched = true;
                        ++this.weaponIndex;
                        if (this.weaponIndex > Player2.weaponOrder.length - 1) {
                            this.weaponIndex = 0;
                        }
                        this.weaponType = CommandDispatcher.tiles[Player2.weaponOrder[this.weaponIndex] - 1].type;
                        this.weapon.playSound();
                        // The old weapon plays its sound and is replaced by a newly spawned unit.
                        // applyItems mode 1 then reloads the stats, which adds to damageTable
                        // column 1 again on every switch.
                        this.weapon = this.spawnSoldier(this.weaponType, this.cellX, this.posY - 30, this.row - 1, 5, 0);
                        this.updateWeaponAnim();
                        applyItems(null, CommandDispatcher.tiles[Player2.weaponOrder[this.weaponIndex] - 1], 1);
                    }
                    KeyQueue.getInstance().clear();
                    break;
                }
                default: {
                    // Any other key returns to idle, puts the jets back at their default spots and
                    // ends sideways drift and tilt. A tilt therefore lasts only while tilt keys
                    // keep arriving.
                    if (this.actionType != 0 && this.actionType != 6) {
                        this.startAction(0, this.facing);
                    }
                    if (this.leftJet != null) {
                        this.leftJet.setFlagsIfChanged(12);
                        this.leftJet.cellX = this.cellX - 15;
                        this.leftJet.posY = 0;
                    }
                    if (this.rightJet != null) {
                        this.rightJet.setFlagsIfChanged(13);
                        this.rightJet.cellX = this.cellX + 15;
                        this.rightJet.posY = 0;
                    }
                    if (this.boosting && this.leftBoostJet != null && this.rightBoostJet != null) {
                        this.leftBoostJet.setFlagsIfChanged(-2147483634);
                        this.rightBoostJet.setFlagsIfChanged(14);
                        this.leftBoostJet.cellX = this.cellX - 11;
                        this.rightBoostJet.cellX = this.cellX + 11;
                        this.leftBoostJet.posY = -35;
                        this.rightBoostJet.posY = -35;
                    }
                    this.targetDirX = 0;
                    this.tiltFrame = 0;
                    break;
                }
            }
        }
    }

    public final void advance() {
        // velocity receives the values from before this frame's clamps, so a clamp only takes
        // effect in the next frame.
        this.velocityX = this.targetDirX;
        this.velocityY = this.targetDirY;
        this.lastVelocityY = this.accelY;
        this.targetDirX = this.targetDirX;
        this.targetDirY = this.targetDirY;
        // gravity changes accelY, the rows moved per frame, by a fixed amount each frame. It is
        // positive while boosting, -2 while slowing down and 0 while cruising.
        this.accelY += this.gravity;
        if (Trig.abs(this.targetDirX) > 60) {
            if (this.targetDirX < 0) {
                this.targetDirX = -60;
            }
            else {
                this.targetDirX = 60;
            }
        }
        if (Trig.abs(this.targetDirY) > 10) {
            if (this.targetDirY < 0) {
                this.targetDirY = -10;
            }
            else {
                this.targetDirY = 10;
            }
        }
        // During a boost and its slowdown accelY is held to plus or minus 50. Otherwise it is held
        // to the world's bgmId, which acts as cruise speed.
        if (this.boosting || this.boostTimer > 0) {
            if (Trig.abs(this.accelY) > 50) {
                if (this.accelY < 0) {
                    this.accelY = -50;
                }
                else {
                    this.accelY = 50;
                }
            }
        }
        else if (Trig.abs(this.accelY) > Actor.world.bgmId) {
            if (this.accelY < 0) {
                this.accelY = -Actor.world.bgmId;
            }
            else {
                this.accelY = Actor.world.bgmId;
            }
        }
        // cellX is a percentage of half the road width from the scroll center. Example: road width
        // 200 and cellX 50 give scroll + 50; after adding drift, posX is clamped to scroll plus or
        // minus width for the focused unit and turned back into cellX.
        this.posX = Actor.map.getScrollPosition() + this.cellX * (Actor.map.getRoadWidth() / 2) / 100;
        this.posX += this.targetDirX;
        this.posY += this.targetDirY;
        if (!this.slowed) {
            this.row += this.accelY;
        }
        else {
            // When slowed the row step is two thirds of accelY, rounded toward zero. For example
            // 30 gives 20 and 10 gives 6.
            this.row += (this.accelY << 1) / 3;
        }
        final int scrollPosition = Actor.map.getScrollPosition();
        if (this.slot == Actor.world.getFocusUnit().slot) {
            if (this.posX < scrollPosition - this.width) {
                this.posX = scrollPosition - this.width;
            }
            else if (this.posX > scrollPosition + this.width) {
                this.posX = scrollPosition + this.width;
            }
        }
        this.cellX = (this.posX - scrollPosition) * 100 / (Actor.map.getRoadWidth() / 2);
        this.weapon.cellX = this.cellX;
    }

    /**
     * Returns the same row step that advance applies, so callers can predict the next move.
     */
    public final int getVerticalSpeed() {
        int verticalSpeed = this.accelY;
        if (!this.slowed) {
            return verticalSpeed;
        }
        return (verticalSpeed << 1) / 3;
    }

    public final void render(final RgbCanvas canvas) {
        // While cooldown is above 0, the ship is drawn only on frames where the decremented value
        // is odd. Example: cooldown 4 draws at 3 and 1 and skips 2 and 0, and later frames draw
        // normally again.
        if (this.cooldown == 0 || --this.cooldown > 0 && (this.cooldown & 0x1) != 0x0) {
            this.cellPos = Actor.map.computeHitPoint(this.cellX, this.posY, this.row, Actor.viewport);
            // A null screen point means the ship is off screen. Nothing is drawn, and the hit box
            // keeps its last position.
            if (this.cellPos == null) {
                return;
            }
            if (this.slot != Actor.world.startUnitId - 1) {
                // Other instances scale with distance: 10 + scaleBase * (D - depth) / D. Example:
                // screen depth 1000, row 500 past the viewport and scaleBase 100 give scale 60.
                this.scale = 10 + this.scaleBase * (Actor.viewport.getScreenDepth() - (this.row - Actor.viewport.getPosZ())) / Actor.viewport.getScreenDepth();
                this.frameSet.paintParts(canvas, this.cellPos[0], this.cellPos[1], this.flags, this.frameIndex, this.layer, this.scale, this.scale);
            }
            else {
                this.scale = 100;
                // The controlled ship is drawn at full size, using the tinted painter while
                // isCounting is true.
                if (!this.isCounting()) {
                    this.frameSet.paintParts(canvas, this.cellPos[0], this.cellPos[1], this.flags, this.frameIndex, this.layer, 100, 100);
                }
                else {
                    this.frameSet.paintPartsTinted(canvas, this.cellPos[0], this.cellPos[1], this.flags, this.frameIndex, this.layer, 100, 100, -65536);
                }
                // Without a lock the reticle snaps to the player's screen x, and the hit box is
                // re-centered on the reticle every draw. Hits in update therefore use the
                // rectangle from the last render.
                if (!this.targetLocked) {
                    this.aimX = this.cellPos[0];
                }
                final Rect collisionRect = this.collisionRect;
                collisionRect.left = this.aimX - Player2.halfWidth;
                collisionRect.top = this.aimY - Player2.halfHeight;
                collisionRect.right = this.aimX + Player2.halfWidth;
                collisionRect.bottom = this.aimY + Player2.halfHeight;
            }
        }
    }

    public final void drawIcon(final Graphics graphics) {
        if (this.cellPos != null) {
            // Draws reticle group animFrame at the aim point, picking its frame from animTick
            // modulo the group size.
            GameStage.effectAnim.drawGroup(graphics, this.aimX, this.aimY, this.animFrame, Actor.world.animTick % GameStage.effectAnim.groupSizeAt(this.animFrame), 0);
        }
    }

    // Random lightning streaks drawn while boosting.
    public final void drawTrajectory(final Graphics clip) {
        if (this.boosting && this.active) {
            // Draws on the full 240 by 320 screen in color 0xEBEBEB. Each pair of lines lies on
            // one straight line through the point (120, 140), one segment on each side of it, so
            // every streak points at that spot.
            clip.setClip(0, 0, 240, 320);
            clip.setColor(15461355);
            final int[] sampleRandom = this.sampleRandom(20);
            final int[] sampleRandom2 = this.sampleRandom(30);
            final int[] sampleRandom3 = this.sampleRandom(30);
            if (RandomUtil.randomBelow(3) == 0) {
                // Each end y comes from the line through the start point and (120, 140): y = dx *
                // (140 - y0) / (120 - x0) + y0. The random ranges keep every divisor away from
                // zero, so changes to the offsets must keep any x from reaching 120.
                clip.drawLine(sampleRandom[0], sampleRandom2[0], sampleRandom[0] + sampleRandom3[0] + 20, (sampleRandom3[0] + 20) * (140 - sampleRandom2[0]) / (120 - sampleRandom[0]) + sampleRandom2[0]);
                clip.drawLine(sampleRandom[1] + 190, (sampleRandom[1] + 190 - sampleRandom[0]) * (140 - sampleRandom2[0]) / (120 - sampleRandom[0]) + sampleRandom2[0], sampleRandom[1] + 190 + sampleRandom3[1] + 20, (sampleRandom3[1] + 20) * (140 - ((sampleRandom[1] + 190 - sampleRandom[0]) * (140 - sampleRandom2[0]) / (120 - sampleRandom[0]) + sampleRandom2[0])) / (120 - sampleRandom[1] - 190) + ((sampleRandom[1] + 190 - sampleRandom[0]) * (140 - sampleRandom2[0]) / (120 - sampleRandom[0]) + sampleRandom2[0]));
            }
            if (RandomUtil.randomBelow(2) == 0) {
                clip.drawLine(sampleRandom[2] + 60, sampleRandom2[2] - 10, sampleRandom[2] + 60 + sampleRandom3[2], sampleRandom3[2] * (140 - (sampleRandom2[2] - 10)) / (120 - sampleRandom[2] - 60) + (sampleRandom2[2] - 10));
                clip.drawLine(sampleRandom[3] + 150, (sampleRandom[3] + 90 - sampleRandom[2]) * (140 - (sampleRandom2[2] - 10)) / (120 - sampleRandom[2] - 60) + (sampleRandom2[2] - 10), sampleRandom[3] + 170 + sampleRandom3[3], (sampleRandom3[3] + 20) * (140 - ((sampleRandom[3] + 90 - sampleRandom[2]) * (140 - (sampleRandom2[2] - 10)) / (120 - sampleRandom[2] - 60) + (sampleRandom2[2] - 10))) / (120 - sampleRandom[3] - 150) + ((sampleRandom[3] + 90 - sampleRandom[2]) * (140 - (sampleRandom2[2] - 10)) / (120 - sampleRandom[2] - 60) + (sampleRandom2[2] - 10)));
            }
            if (RandomUtil.randomBelow(2) == 0) {
                clip.drawLine(sampleRandom[4] + 160, sampleRandom2[4] - 10, sampleRandom[4] + 160 - sampleRandom3[4], -sampleRandom3[4] * (140 - (sampleRandom2[4] - 10)) / (120 - sampleRandom[4] - 160) + (sampleRandom2[4] - 10));
                clip.drawLine(sampleRandom[5] + 80, (sampleRandom[5] - 80 - sampleRandom[4]) * (140 - (sampleRandom2[4] - 10)) / (120 - sampleRandom[4] - 160) + (sampleRandom2[4] - 10), sampleRandom[5] + 80 - sampleRandom3[5], -sampleRandom3[5] * (140 - ((sampleRandom[5] - 80 - sampleRandom[4]) * (140 - (sampleRandom2[4] - 10)) / (120 - sampleRandom[4] - 160) + (sampleRandom2[4] - 10))) / (120 - sampleRandom[5] - 80) + ((sampleRandom[5] - 80 - sampleRandom[4]) * (140 - (sampleRandom2[4] - 10)) / (120 - sampleRandom[4] - 160) + (sampleRandom2[4] - 10)));
            }
            if (RandomUtil.randomBelow(2) == 0) {
                // In this last test exactly one of the two pairs is drawn each frame: the upper
                // right pair or the lower left one.
                clip.drawLine(sampleRandom[6] + 200, sampleRandom2[6] - 10, sampleRandom[6] + 200 - sampleRandom3[6] - 20, (-sampleRandom3[6] - 20) * (140 - (sampleRandom2[6] - 10)) / (120 - sampleRandom[6] - 200) + (sampleRandom2[6] - 10));
                clip.drawLine(sampleRandom[7] + 40, (sampleRandom[7] - sampleRandom[6] - 160) * (140 - (sampleRandom2[6] - 10)) / (120 - sampleRandom[6] - 200) + (sampleRandom2[6] - 10), sampleRandom[7] + 40 - sampleRandom3[7] - 10, (-sampleRandom3[7] - 10) * (140 - ((sampleRandom[7] - sampleRandom[6] - 160) * (140 - (sampleRandom2[6] - 10)) / (120 - sampleRandom[6] - 200) + (sampleRandom2[6] - 10))) / (120 - sampleRandom[7] - 40) + ((sampleRandom[7] - sampleRandom[6] - 160) * (140 - (sampleRandom2[6] - 10)) / (120 - sampleRandom[6] - 200) + (sampleRandom2[6] - 10)));
            }
            else {
                clip.drawLine(sampleRandom[8], sampleRandom2[8] + 130, sampleRandom[8] + sampleRandom3[8] + 20, (sampleRandom3[8] + 20) * (140 - (sampleRandom2[8] + 130)) / (120 - sampleRandom[8]) + (sampleRandom2[8] + 130));
                clip.drawLine(sampleRandom[9] + 170, (sampleRandom[9] + 170 - sampleRandom[8]) * (140 - (sampleRandom2[8] + 130)) / (120 - sampleRandom[8]) + (sampleRandom2[8] + 130), sampleRandom[9] + 170 + sampleRandom3[9] + 50, (sampleRandom3[9] + 50) * (140 - ((sampleRandom[9] + 170 - sampleRandom[8]) * (140 - (sampleRandom2[8] + 130)) / (120 - sampleRandom[8]) + (sampleRandom2[8] + 130))) / (120 - sampleRandom[9] - 170) + ((sampleRandom[9] + 170 - sampleRandom[8]) * (140 - (sampleRandom2[8] + 130)) / (120 - sampleRandom[8]) + (sampleRandom2[8] + 130)));
            }
        }
    }

    /**
     * Returns ten values, each drawn with bound bound.
     */
    private int[] sampleRandom(final int bound) {
        final int[] values = new int[10];
        for (int i = 0; i < values.length; ++i) {
            values[i] = RandomUtil.randomBelow(bound);
        }
        return values;
    }

    private void updateAnimation() {
        // The weapon's flags follow the reticle height: 3 at y 90 or less, 4 between 91 and 139,
        // and 5 at 140 or more. The starting aim y of 164 gives 5.
        if (this.aimY <= 90) {
            this.weapon.setFlagsIfChanged(3);
        }
        else if (this.aimY > 90 && this.aimY < 140) {
            this.weapon.setFlagsIfChanged(4);
        }
        else {
            this.weapon.setFlagsIfChanged(5);
        }
    }

    private int updateWeaponAnim() {
        // Weapon types 1 to 5 select reticle groups 0, 2, 4, 6 and 7. Any other type leaves
        // animFrame unchanged, and the return value is always 0.
        if (this.weaponType == 1) {
            this.animFrame = 0;
        }
        else if (this.weaponType == 2) {
            this.animFrame = 2;
        }
        else if (this.weaponType == 3) {
            this.animFrame = 4;
        }
        else if (this.weaponType == 4) {
            this.animFrame = 6;
        }
        else if (this.weaponType == 5) {
            this.animFrame = 7;
        }
        return 0;
    }

    /**
     * Returns the weapon unit's slot, so the weapon must exist.
     */
    public final int getActionState() {
        return this.weapon.slot;
    }

    /**
     * Places a new unit the same way loadParams places the weapon and makes this ship its target.
     * It returns null when spawnUnit gives no unit.
     */
    private Soldier spawnSoldier(final int type, final int cellX, final int posY, final int row, final int flags, final int offsetX) {
        final Soldier soldier = (Soldier)Actor.world.spawnUnit(type, -1);
        if (soldier != null) {
            soldier.reset2();
            soldier.cellX = cellX;
            soldier.posY = posY;
            soldier.offsetX = offsetX;
            soldier.row = row;
            soldier.depth = row - GameStage.scrollOffset;
            soldier.setFlags(flags);
            soldier.target = this;
        }
        return soldier;
    }

    public final Rect getHitBox() {
        return this.collisionRect;
    }

    public final boolean isAutoAim() {
        return this.autoAim;
    }

    /**
     * Runs once per frame for the active controlled ship. It handles death, escorts, firing on
     * frames set by rapidity, slowing, the current action, boost timing and regeneration, in that
     * order.
     */
    public final void update() {
        if (!this.active) {
            return;
        }
        this.decrementTimer();
        // boostTimer is decremented at the start of every frame, before the boost checks further
        // down read it.
        if (--this.boostTimer <= 0) {}
        // With no hit points left the ship stops, spawns smoke on every sixth life tick and raises
        // GameStage.outOfTime once isExpired reports the life counter done.
        if (Player2.ammo <= 0) {
            this.accelY = 0;
            if (this.getLife() % 6 == 0) {
                this.spawnChild(62, 7, this.cellX, this.posY, this.row - 1, this.offsetX, this.accelY, 0);
            }
            if (this.isExpired()) {
                GameStage.outOfTime = true;
            }
            return;
        }
        // Four type-72 units are spawned once per reset. The two 60 pixels above, at offsets -52
        // and 52, are kept in step by reset. The two 200 rows ahead are not tracked.
        if (this.escortPending && this.escortReady) {
            this.leftEscort = this.spawnSoldier(72, this.cellX, -60, this.row - 2, 0, -52);
            this.rightEscort = this.spawnSoldier(72, this.cellX, -60, this.row - 2, Integer.MIN_VALUE, 52);
            this.spawnSoldier(72, this.cellX, 0, this.row + 200, 3, -60);
            this.spawnSoldier(72, this.cellX, 0, this.row + 200, -2147483645, 60);
            this.escortPending = false;
            this.escortReady = false;
        }
        // Shots fire only when paintCount is a multiple of rapidity, so rapidity must not be 0
        // here. Example: rapidity 4 fires on frames 0, 4, 8, and type-5 follow-ups come on frames
        // 1, 5, 9.
        if (GameCanvas.getInstance().paintCount % Player2.rapidity == 0) {
            this.targetLocked = false;
            this.updateAnimation();
            // Auto-aim checks every tangible unit with recoil above 0 and a screen point, moving
            // the reticle onto a qualifying target's box center.
            if (this.autoAim && this.cellPos != null) {
                int row = 0;
                int nearest = 0;
                for (int i = 0; i < GameStage.units.length; ++i) {
                    if (GameStage.units[i] != null && GameStage.units[i].isTangible()) {
                        if (GameStage.units[i].recoil > 0 && GameStage.units[i].cellPos != null) {
                            // In world 19 between rows 4000 and 5400 any unit within 100 pixels
                            // sideways qualifies. The loop does not stop, so the last such unit in
                            // the array wins.
                            if (Actor.world.stageId == 19 && this.row > 4000 && this.row < 5400) {
                                if (Trig.abs(GameStage.units[i].cellPos[0] + GameStage.units[i].offsetX * GameStage.units[i].scale / 100 - this.cellPos[0]) < 100) {
                                    this.aimY = GameStage.units[i].cellPos[1] + (GameStage.units[i].posY + (GameStage.units[i].top + GameStage.units[i].bottom) / 2) * GameStage.units[i].scale / 100;
                                    this.aimX = GameStage.units[i].cellPos[0] + (GameStage.units[i].offsetX + (GameStage.units[i].left + GameStage.units[i].right) / 2) * GameStage.units[i].scale / 100;
                                    int aimLimit;
                                    if (this.cellPos != null) {
                                        aimLimit = this.cellPos[1] - 70;
                                    }
                                    else {
                                        aimLimit = 200;
                                    }
                                    if (this.aimY > aimLimit) {
                                        this.aimY = aimLimit;
                                    }
                                    if (this.aimX < 0) {
                                        this.aimX = 0;
                                    }
                                    else if (this.aimX > 240) {
                                        this.aimX = 240;
                                    }
                                    this.targetLocked = true;
                                }
                            }
                            else {
                                // only the nearest row is considered for locking on
                                if (row != 0 && GameStage.units[i].row > row) {
                                    // a farther target is not locked on
                                }
                                else if (Trig.abs(GameStage.units[i].cellPos[0] + GameStage.units[i].offsetX * GameStage.units[i].scale / 100 - (this.cellPos[0] + this.offsetX * this.scale / 100)) < Player2.hitRange * GameStage.units[i].scale / 100 && Trig.abs(GameStage.units[i].cellPos[1] + (GameStage.units[i].top + GameStage.units[i].bottom) / 2 + GameStage.units[i].posY * GameStage.units[i].scale / 100 - this.aimY) < Player2.hitHeight * GameStage.units[i].scale / 100 && (nearest == 0 || Trig.abs(GameStage.units[i].cellPos[0] + GameStage.units[i].offsetX * GameStage.units[i].scale / 100 - (this.cellPos[0] + this.offsetX * this.scale / 100)) < nearest)) {
                                    // A unit qualifies when its sideways gap is under hitRange and
                                    // its height gap is under hitHeight, both scaled by its size.
                                    // Example: hitRange 40 at scale 50 gives a 20-pixel window,
                                    // and a closer sideways gap replaces the earlier pick.
                                    row = GameStage.units[i].row;
                                    nearest = Trig.abs(GameStage.units[i].cellPos[0] + GameStage.units[i].offsetX * GameStage.units[i].scale / 100 - (this.cellPos[0] + this.offsetX * this.scale / 100));
                                    this.aimY = GameStage.units[i].cellPos[1] + (GameStage.units[i].posY + (GameStage.units[i].top + GameStage.units[i].bottom) / 2) * GameStage.units[i].scale / 100;
                                    this.aimX = GameStage.units[i].cellPos[0] + (GameStage.units[i].offsetX + (GameStage.units[i].left + GameStage.units[i].right) / 2) * GameStage.units[i].scale / 100;
                                    int aimLimit;
                                    if (this.cellPos != null) {
                                        aimLimit = this.cellPos[1] - 70;
                                    }
                                    else {
                                        aimLimit = 200;
                                    }
                                    if (this.aimY > aimLimit) {
                                        this.aimY = aimLimit;
                                    }
                                    if (this.aimX < 0) {
                                        this.aimX = 0;
                                    }
                                    else if (this.aimX > 240) {
                                        this.aimX = 240;
                                    }
                                    this.targetLocked = true;
                                }
                            }
                        }
                        // Damage does not depend on the lock: every tangible unit whose box
                        // overlaps the hit box this frame takes power, or triple power with a
                        // flash on a critical roll.
                        if (this.overlapsHitBox(GameStage.units[i])) {
                            ++Player2.shotsFired;
                            if (RandomUtil.randomBelow(100) < Player2.critChance) {
                                GameStage.units[i].applyRecoil(Player2.power * 3, 0, this, Player2.damageTable[0][0], Player2.damageTable[1][0]);
                                ++Player2.hitsLanded;
                                GameStage.startFlash(1, 16777215, 0, 0, 240, 320);
                            }
                            else {
                                GameStage.units[i].applyRecoil(Player2.power, 0, this, Player2.damageTable[0][0], Player2.damageTable[1][0]);
                            }
                        }
                    }
                }
                // Reticle heights above screen y 140 are treated as 140 and aimed at the far edge
                // of the view. Lower heights are turned into a row with segmentAt, and
                // computeOffset turns the jittered screen x into a lateral position.
                int targetY = this.aimY;
                if (targetY < 140) {
                    targetY = 140;
                    this.impactRow = Actor.viewport.posZ + Actor.viewport.getScreenDepth();
                }
                else {
                    this.impactRow = Actor.map.segmentAt(targetY + 15 + RandomUtil.randomRemainder(5), Actor.viewport);
                }
                this.impactX = Actor.map.computeOffset(this.aimX + RandomUtil.randomRemainder(5), targetY + 15 + RandomUtil.randomRemainder(5), this.impactRow, Actor.viewport);
                // Type 3 fires a beam shot, type 4 adds a particle every third frame, and type 5
                // adds three shells until volleyCount reaches 6. Other types spawn one impact
                // effect, but only when the reticle is below y 140.
                if (this.weaponType == 3) {
                    if (this.cellPos != null) {
                        this.spawnParticleShot(this.cellX, 0, this.row, 6, this.cellPos[0], this.aimX, this.impactRow, this.cellPos[1] - 80, this.aimY, 0);
                    }
                }
                else if (this.weaponType == 4) {
                    if (GameCanvas.getInstance().paintCount % 3 == 0) {
                        this.spawnParticle(this.cellPos[0], this.cellPos[1] - 80, this.aimX, this.aimY);
                    }
                }
                else if (this.weaponType == 5) {
                    if (this.volleyCount < 6) {
                        this.spawnEffect(62, 2, this.impactX, -15, this.impactRow, 0, this.accelY);
                        ++this.volleyCount;
                        this.spawnEffect(62, 2, this.impactX, -15, this.impactRow, 5 + RandomUtil.randomRemainder(10), this.accelY);
                        ++this.volleyCount;
                        this.spawnEffect(62, 2, this.impactX, -15, this.impactRow, -5 - RandomUtil.randomRemainder(10), this.accelY);
                        ++this.volleyCount;
                    }
                }
                else if (this.aimY > 140) {
                    this.spawnEffect(62, 2, this.impactX, -15, this.impactRow, 0, this.accelY);
                }
            }
            else {
                // With manual aim, shot visuals appear only when nothing overlapped the hit box
                // this frame, and type 5 adds two shells per frame instead of three.
                boolean hit = false;
                for (int j = 0; j < GameStage.units.length; ++j) {
                    if (GameStage.units[j] != null && GameStage.units[j].isTangible() && this.overlapsHitBox(GameStage.units[j])) {
                        ++Player2.shotsFired;
                        if (RandomUtil.randomBelow(100) < Player2.critChance) {
                            GameStage.units[j].applyRecoil(Player2.power * 3, 0, this, Player2.damageTable[0][0], Player2.damageTable[1][0]);
                            ++Player2.hitsLanded;
                            GameStage.startFlash(1, 16777215, 0, 0, 240, 320);
                        }
                        else {
                            GameStage.units[j].applyRecoil(Player2.power, 0, this, Player2.damageTable[0][0], Player2.damageTable[1][0]);
                        }
                        hit = true;
                    }
                }
                if (!hit) {
                    int targetY = this.aimY;
                    if (targetY < 140) {
                        targetY = 140;
                        this.impactRow = Actor.viewport.posZ + Actor.viewport.getScreenDepth();
                    }
                    else {
                        this.impactRow = Actor.map.segmentAt(targetY + 15 + RandomUtil.randomRemainder(5), Actor.viewport);
                    }
                    this.impactX = Actor.map.computeOffset(this.aimX + RandomUtil.randomRemainder(5), targetY + 15 + RandomUtil.randomRemainder(5), this.impactRow, Actor.viewport);
                    if (this.weaponType == 3) {
                        if (this.cellPos != null) {
                            this.spawnParticleShot(this.cellX, 0, this.row, 6, this.cellPos[0], this.aimX, this.impactRow, this.cellPos[1] - 80, this.aimY, 0);
                        }
                    }
                    else if (this.weaponType == 4) {
                        if (GameCanvas.getInstance().paintCount % 3 == 0 && this.cellPos != null) {
                            this.spawnParticle(this.cellPos[0], this.cellPos[1] - 80, this.aimX, this.aimY);
                        }
                    }
                    else if (this.weaponType == 5) {
                        if (this.volleyCount < 6) {
                            this.spawnEffect(62, 2, this.impactX, -15, this.impactRow, 0, this.accelY);
                            ++this.volleyCount;
                            this.spawnEffect(62, 2, this.impactX, -15, this.impactRow, 5 + RandomUtil.randomRemainder(10), this.accelY);
                            ++this.volleyCount;
                        }
                    }
                    else if (this.aimY > 140) {
                        this.spawnEffect(62, 2, this.impactX, -15, this.impactRow, 0, this.accelY);
                    }
                }
            }
        }
        else {
            // Between firing frames, a weapon whose animation has finished with frameId 3 or more
            // gets flags frameId - 3. For example 5 gives 2.
            if (this.weapon.isArrived() && this.weapon.frameId >= 3) {
                this.weapon.setFlagsIfChanged(this.weapon.frameId - 3);
            }
            // The type-5 follow-up comes on the frame right after a firing frame and reuses the
            // last impact point.
            if (this.weaponType == 5 && GameCanvas.getInstance().paintCount % Player2.rapidity == 1 && this.volleyCount < 6) {
                this.spawnEffect(62, 2, this.impactX, -15, this.impactRow, 0, this.accelY);
                ++this.volleyCount;
                this.spawnEffect(62, 2, this.impactX, -15, this.impactRow, 5 + RandomUtil.randomRemainder(10), this.accelY);
                ++this.volleyCount;
            }
        }
        // The slowing check runs only when shotMode is non-zero. It looks for a visible type-62
        // actor with frameId 3 touching the ship.
        this.slowed = false;
        if (this.shotMode != 0) {
            for (int k = 0; k < Actor.world.visibleCount; ++k) {
                if ((Actor)Actor.world.renderList[k] != null && ((Actor)Actor.world.renderList[k]).type == 62 && ((Actor)Actor.world.renderList[k]).frameId == 3 && this.collidesWith((Actor)Actor.world.renderList[k]) && this.hasAmmo()) {
                    this.slowed = true;
                    break;
                }
            }
        }
        // Action 2 tilts left: drift moves 5 per frame toward -20, reaching it after four frames
        // from 0. The left jet swings out to -30 and the right jets drop 500 pixels out of view.
        switch (this.actionType) {
            case 2: {
                if (this.targetDirX > 0) {
                    this.targetDirX = 0;
                }
                this.targetDirX -= 5;
                if (this.targetDirX < -20) {
                    this.targetDirX = -20;
                }
                this.leftJet.setFlagsIfChanged(13);
                this.leftJet.cellX = this.cellX - 30;
                this.rightJet.posY += 500;
                if (this.leftBoostJet != null) {
                    this.leftBoostJet.setFlagsIfChanged(-2147483634);
                    this.leftBoostJet.cellX = this.cellX - 20;
                }
                if (this.rightBoostJet != null) {
                    this.rightBoostJet.posY += 500;
                }
                this.frameIndex = this.tiltFrame;
                break;
            }
            // Action 3 mirrors action 2 for the right side and goes back to idle once its
            // animation finishes.
            case 3: {
                if (this.targetDirX < 0) {
                    this.targetDirX = 0;
                }
                this.targetDirX += 5;
                if (this.targetDirX > 20) {
                    this.targetDirX = 20;
                }
                this.rightJet.setFlagsIfChanged(12);
                this.rightJet.cellX = this.cellX + 30;
                this.leftJet.posY += 500;
                if (this.rightBoostJet != null) {
                    this.rightBoostJet.setFlagsIfChanged(14);
                    this.rightBoostJet.cellX = this.cellX + 20;
                    this.leftBoostJet.posY += 500;
                }
                this.frameIndex = this.tiltFrame;
                if (this.isArrived()) {
                    this.startAction(0, this.facing);
                }
                break;
            }
            // Action 6 is the hurt state. It holds the last animation frame and, after hurtTimer
            // runs out, stops drift, sets gravity to 3 and returns to idle.
            case 6: {
                --this.hurtTimer;
                if (this.isArrived()) {
                    this.frameIndex = this.frameCount - 1;
                }
                if (this.hurtTimer <= 0) {
                    this.targetDirX = 0;
                    this.gravity = 3;
                    this.startAction(0, this.facing);
                }
                break;
            }
            // Action 7 is destruction. Once the life counter from applyRecoil expires it raises
            // outOfTime and spawns three explosion children.
            case 7: {
                this.accelY = 0;
                if (this.isExpired()) {
                    GameStage.outOfTime = true;
                    this.spawnChild(62, 5, this.cellX, this.posY, this.row, this.offsetX - 10, this.accelY, 0);
                    this.spawnChild(62, 7, this.cellX, this.posY, this.row, this.offsetX + 10, this.accelY, 0);
                    this.spawnChild(62, 7, this.cellX, this.posY, this.row, this.offsetX, this.accelY, 0);
                }
                break;
            }
        }
        // Boosting shakes the screen and drains 1 energy per frame, or every other frame with
        // shotMode 2. At the end, gravity -2 slows the ship for (accelY - bgmId) / 2 frames.
        // Example: accelY 50 and bgmId 30 give 10 frames, reducing accelY by 20.
        if (this.boosting && Player2.ammo > 0) {
            GameStage.startShake(2, 1);
            if (this.shotMode != 2 || GameCanvas.getInstance().paintCount % 2 == 0) {
                --Player2.energy;
            }
            if (this.boostTimer <= 0) {
                this.gravity = -2;
                this.boosting = false;
                if (this.leftBoostJet != null) {
                    this.leftBoostJet.playSound();
                    this.leftBoostJet = null;
                }
                if (this.rightBoostJet != null) {
                    this.rightBoostJet.playSound();
                    this.rightBoostJet = null;
                }
                this.boostTimer = (this.accelY - Actor.world.bgmId) / 2;
            }
        }
        // After the slowdown count reaches exactly 0, gravity stops and the speed snaps to bgmId.
        // Since boostTimer keeps falling below 0 afterwards, this runs once per boost.
        if (this.boostTimer >= 0 && Player2.ammo > 0 && !this.boosting && this.boostTimer == 0) {
            this.gravity = 0;
            this.accelY = Actor.world.bgmId;
        }
        // Energy regains 1 point every 10 frames, up to the difficulty's table value.
        if (GameCanvas.getInstance().paintCount % 10 == 0 && ++Player2.energy > Player2.energyTable[Player2.difficulty][0]) {
            Player2.energy = Player2.energyTable[Player2.difficulty][0];
        }
        // With shotMode 3, hit points regain 1 every 30 frames, up to the stage's table value.
        if (this.shotMode == 3 && GameCanvas.getInstance().paintCount % 30 == 0 && ++Player2.ammo > Player2.ammoTable[Player2.stage][0]) {
            Player2.ammo = Player2.ammoTable[Player2.stage][0];
        }
    }

    /**
     * Moves the ship and then copies its row speed and lateral position to the two tracked
     * escorts, so they keep their offsets beside it.
     */
    public final void reset() {
        this.advance();
        if (this.leftEscort != null) {
            this.leftEscort.accelY = this.accelY;
            this.leftEscort.cellX = this.cellX;
        }
        if (this.rightEscort != null) {
            this.rightEscort.accelY = this.accelY;
            this.rightEscort.cellX = this.cellX;
        }
    }

    public final boolean hasAmmo() {
        return Player2.ammo > 0;
    }

    /**
     * Takes a hit, using ammo as hit points. Hits on a dead or inactive ship are ignored.
     */
    public final void applyRecoil(final int damage, final int hitType, final Actor source, final int element1, final int element2) {
        // Hit kind 2 skips the overlapsHitBox check. Every other kind respects it.
        if (hitType != 2) {
            if (!this.overlapsHitBox(source)) {
                return;
            }
        }
        if (Player2.ammo <= 0) {
            return;
        }
        if (!this.active) {
            return;
        }
        GameStage.bossDefeated = true;
        this.countdown = 1;
        // Damage taken is the hit minus totalDamage minus the bonuses for both elements, but at
        // least 1. Example: damage 20, totalDamage 5 and 4 for element 2 give 11.
        int taken = damage - Player2.totalDamage;
        if (Player2.hasItemBonus(element1)) {
            taken -= Player2.getItemBonus(element1);
        }
        if (Player2.hasItemBonus(element2)) {
            taken -= Player2.getItemBonus(element2);
        }
        if (taken <= 0) {
            taken = 1;
        }
        Player2.ammo -= taken;
        // Hit kind 1 also knocks the ship back: it enters the hurt state for 5 frames and, if the
        // source is more than 30 pixels to one side, drifts 4 per frame away from it. With
        // shotMode non-zero, gravity also pushes the row away from the source.
        if (hitType == 1) {
            this.startAction(6, this.facing);
            GameStage.bossSpawned = true;
            if (this.hurtTimer <= 0) {
                this.hurtTimer = 5;
            }
            if (this.shotMode != 0) {
                if (this.row < source.row) {
                    this.gravity = -1;
                }
                else {
                    this.gravity = 2;
                }
            }
            if (this.posX + 30 < source.posX) {
                this.targetDirX = -4;
                this.requestState(1, this.facing);
            }
            else if (this.posX > source.posX + 30) {
                this.targetDirX = 4;
                this.requestState(2, this.facing);
            }
        }
        // On destruction the life counter is set to 30. update and the actionType-7 branch then wait
        // for isExpired before raising GameStage.outOfTime.
        if (Player2.ammo <= 0) {
            // Hit points are floored at 0 and motion stops. Action 7 and the 30-frame life counter
            // then handle the explosion timing in update.
            Player2.ammo = 0;
            this.setLife(30);
            this.gravity = 0;
            this.accelY = 0;
            this.pendingX = 0;
            this.targetDirX = 0;
            GameStage.startFlash(30, 16711680, 0, 0, 240, 284);
            GameStage.startShake(29, 3);
            this.startAction(7, this.facing);
            this.spawnChild(62, 5, this.cellX, this.posY, this.row - 1, this.offsetX - 10, this.accelY, 0);
            this.spawnChild(62, 7, this.cellX, this.posY, this.row - 1, this.offsetX + 10, this.accelY, 0);
            this.spawnChild(62, 7, this.cellX, this.posY, this.row - 1, this.offsetX, this.accelY, 0);
        }
    }

    /**
     * Works out the actor's box on screen from its screen point, offset and bounds, scaled by
     * scale / 100 and scale / scaleBase. Example: x 100, bounds -10 to 10, scale 50, scaleBase 100
     * give 95 to 105.
     */
    private boolean overlapsHitBox(final Actor actor) {
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        final int scale = actor.scale;
        if (actor.cellPos != null) {
            left = actor.cellPos[0] + actor.offsetX * scale / 100 + actor.left * scale / actor.scaleBase;
            right = actor.cellPos[0] + actor.offsetX * scale / 100 + actor.right * scale / actor.scaleBase;
            top = actor.cellPos[1] + actor.posY * scale / 100 + actor.top * scale / actor.scaleBase;
            bottom = actor.cellPos[1] + actor.posY * scale / 100 + actor.bottom * scale / actor.scaleBase;
        }
        final Rect collisionRect = this.collisionRect;
        // Boxes with zero width or height never overlap, which also rules out actors without a
        // screen point because their box stays all zeros. Touching edges count as an overlap.
        return collisionRect.left != collisionRect.right && collisionRect.top != collisionRect.bottom && left != right && top != bottom && collisionRect.right >= left && collisionRect.left <= right && collisionRect.bottom >= top && collisionRect.top <= bottom;
    }

    /**
     * Spawns a type-29 beam that travels from 80 pixels above the player to the reticle in ten
     * equal steps. Example: start x 120 and end x 170 move it 5 pixels per step, while accelY
     * covers a tenth of the row gap per step.
     */
    private void spawnParticleShot(final int cellX, final int n, final int row, final int n2, final int startX, final int endX, final int targetRow, final int startY, final int endY, final int n6) {
        final Shot shot = (Shot)Actor.world.spawnUnit(29, -1);
        if (shot != null) {
            shot.cellX = cellX;
            shot.reset2();
            shot.posX = Actor.map.getScrollPosition() + cellX * (Actor.map.getRoadWidth() / 2) / 100;
            shot.posY = 0;
            shot.row = row;
            shot.depth = row - GameStage.scrollOffset;
            shot.accelY = (targetRow - row) / 10;
            shot.travelX = startX;
            shot.travelY = startY;
            shot.limitX = targetRow;
            shot.velocityX2 = (endX - startX) / 10;
            shot.velocityY2 = (endY - startY) / 10;
            shot.setFlags(6);
            shot.spawnDelay = 0;
            shot.setFrameIndex(this.beamFrame);
            this.beamFrame += 2;
            // When the frame passes 3 it restarts at 1 after an even value and at 0 after an odd
            // one, giving the order 0, 2, 1, 3.
            if (this.beamFrame > 3) {
                if (this.beamFrame % 2 == 0) {
                    this.beamFrame = 1;
                }
                else {
                    this.beamFrame = 0;
                }
            }
        }
    }

    private void spawnParticle(final int startX, final int startY, final int targetX, final int endY) {
        // A new Effect is created in the first free slot. Example: start y 200, end y 100 and step
        // 10 give 10 steps, and a start x of 120 with a target of 170 gives dx -5.
        int slot = 0;
        while (slot < this.effects.length) {
            if (this.effects[slot] == null || !this.effects[slot].running) {
                this.effects[slot] = new Effect();
                final Effect effect = this.effects[slot];
                effect.originX = startX;
                effect.originY = startY;
                effect.endY = endY;
                // Horizontal drift is set only when the vertical step count is positive.
                // effect.step must be non-zero.
                final int steps = (startY - endY) / effect.step;
                if (steps > 0) {
                    effect.dx = (startX - targetX) / steps;
                }
                effect.length = 40;
                effect.running = true;
                effect.frame = 0;
                break;
            }
            ++slot;
        }
    }

    /**
     * Launches two type-61 units 50 pixels above the ship, at its row and speed. Their flags are 7
     * and Integer.MIN_VALUE + 7, and their facings are 0 and Integer.MIN_VALUE.
     */
    public final void fireVolley() {
        final Soldier soldier = (Soldier)Actor.world.spawnUnit(61, -1);
        if (soldier != null) {
            soldier.reset2();
            soldier.cellX = this.cellX;
            soldier.posY = this.posY - 50;
            soldier.row = this.row;
            soldier.depth = soldier.row - GameStage.scrollOffset;
            soldier.accelY = this.accelY;
            soldier.setFlags(-2147483641);
            soldier.facing = 0;
        }
        final Soldier soldier2 = (Soldier)Actor.world.spawnUnit(61, -1);
        if (soldier2 != null) {
            soldier2.reset2();
            soldier2.cellX = this.cellX;
            soldier2.posY = this.posY - 50;
            soldier2.row = this.row;
            soldier2.depth = soldier2.row - GameStage.scrollOffset;
            soldier2.accelY = this.accelY;
            soldier2.setFlags(7);
            soldier2.facing = Integer.MIN_VALUE;
        }
    }

    /**
     * Only the controlled slot can be active. Deactivating stops all motion, ends any boost, hides
     * the jets 500 pixels down and sets the weapon's flags to 2. Activating resumes cruise speed
     * bgmId. The jets from loadParams must exist.
     */
    public final boolean setActive(final boolean active) {
        this.active = active;
        if (this.slot != Actor.world.startUnitId - 1) {
            this.active = false;
        }
        if (!this.active) {
            if (this.actionType != 0) {
                this.startAction(0, this.facing);
            }
            this.pendingX = 0;
            this.targetDirX = 0;
            this.pendingY = 0;
            this.targetDirY = 0;
            this.gravity = 0;
            this.accelY = 0;
            if (this.boosting) {
                this.boosting = false;
                this.leftBoostJet.playSound();
                this.leftBoostJet = null;
                this.rightBoostJet.playSound();
                this.rightBoostJet = null;
            }
            this.leftJet.posY += 500;
            this.rightJet.posY += 500;
            if (this.weapon != null) {
                this.weapon.setFlagsIfChanged(2);
            }
        }
        else {
            if (this.actionType != 0) {
                this.startAction(0, this.facing);
            }
            this.accelY = Actor.world.bgmId;
        }
        return this.active;
    }

    public final boolean isCharging() {
        return this.boosting;
    }

    /**
     * Moves the ship toward a target over repeated calls and returns true on the call that
     * arrives. Example: target row 1000 from row 900 sets accelY to 20, and the move stops when
     * the gap is under 50 rows and 11 lateral units.
     */
    public final boolean trackTarget(final int targetX, final int targetY, final int targetRow) {
        switch (this.trackStep) {
            case 0: {
                if (targetX < this.cellX) {
                    this.facing = 0;
                }
                else {
                    this.facing = Integer.MIN_VALUE;
                }
                if (this.facing == 0) {
                    this.targetDirX = -10;
                }
                else {
                    this.targetDirX = 10;
                }
                // On the first step a row gap under 21 means no vertical move. Otherwise the speed
                // is 20 toward the target.
                if (Math.abs(targetRow - this.row) < 21) {
                    this.accelY = 0;
                }
                else if (targetRow < this.row) {
                    this.accelY = -20;
                }
                else if (targetRow > this.row) {
                    this.accelY = 20;
                }
                this.startAction(0, this.facing);
                ++this.trackStep;
                break;
            }
            case 1: {
                if (Math.abs(targetX - this.cellX) < 11) {
                    this.targetDirX = 0;
                }
                if (Math.abs(targetRow - this.row) < 50) {
                    this.accelY = 0;
                }
                if (Math.abs(targetX - this.cellX) < 11 && Math.abs(targetRow - this.row) < 50) {
                    this.trackStep = 0;
                    this.startAction(1, this.facing);
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public final int getShotMode() {
        return this.shotMode;
    }

    public static int getAmmo() {
        return Player2.ammo;
    }

    public static void addAmmo(final int amount) {
        Player2.ammo += amount;
    }

    public static int getMaxAmmo() {
        return Player2.maxAmmo;
    }

    public static int getScore() {
        return Player2.score;
    }

    public static void addScore(final int amount) {
        Player2.score += amount;
    }

    public static void subtractScore(final int amount) {
        Player2.score -= amount;
    }

    public static int getPower() {
        return Player2.power;
    }

    public static int getRapidity() {
        return Player2.rapidity;
    }

    public static int getHalfWidth() {
        return Player2.halfWidth;
    }

    public static int getHitRange() {
        return Player2.hitRange;
    }

    /**
     * row selects one of the two damage rows, so only 0 or 1 are valid.
     */
    public static int getDamage(final int row) {
        return Player2.damageTable[row][0];
    }

    /**
     * Element codes 0 or below mean no element. Codes above 4 fall outside itemBonus.
     */
    public static boolean hasItemBonus(final int element) {
        if (element <= 0) {
            return false;
        }
        return Player2.itemBonus[element - 1] > 0;
    }

    /**
     * Returns column 1 of the damage row, the sum that applyItems mode 1 builds up. row must be 0
     * or 1.
     */
    public static int getDamageCap(final int row) {
        return Player2.damageTable[row][1];
    }

    public static int getItemBonus(final int element) {
        if (element <= 0) {
            return 0;
        }
        return Player2.itemBonus[element - 1];
    }

    public static int getCritChance() {
        return Player2.critChance;
    }

    public static int getTotalDamage() {
        return Player2.totalDamage;
    }

    /**
     * Mode 0 swaps passive bonuses: item's rate and element bonuses are removed and item2's added.
     * Example: item2 with element 3, amount 5 and rate 2 adds 5 to itemBonus[2] and 2 to
     * totalDamage. Mode 1 loads weapon stats from item2, which must not be null.
     */
    public static void applyItems(final LevelInfo2 item, final LevelInfo2 item2, final int mode) {
        if (mode == 0) {
            if (item != null) {
                Player2.totalDamage -= item.rate;
                if (item.getRatioA(0) != 0) {
                    Player2.itemBonus[item.getRatioA(0) - 1] -= item.getRatioB(0);
                }
                if (item.getRatioA(1) != 0) {
                    Player2.itemBonus[item.getRatioA(1) - 1] -= item.getRatioB(1);
                }
            }
            if (item2 != null) {
                if (item2.getRatioA(0) != 0) {
                    Player2.itemBonus[item2.getRatioA(0) - 1] += item2.getRatioB(0);
                }
                if (item2.getRatioA(1) != 0) {
                    Player2.itemBonus[item2.getRatioA(1) - 1] += item2.getRatioB(1);
                }
                Player2.totalDamage += item2.rate;
            }
        }
        else if (mode == 1) {
            Player2.power = item2.startX;
            Player2.rapidity = item2.startY;
            Player2.halfWidth = item2.endX;
            Player2.halfHeight = item2.endY;
            Player2.hitRange = item2.midX;
            Player2.hitHeight = item2.midY;
            Player2.critChance = item2.speed;
            System.out.println(Player2.power);
            System.out.println(Player2.rapidity);
            System.out.println(Player2.halfWidth);
            System.out.println(Player2.halfHeight);
            System.out.println(Player2.hitRange);
            System.out.println(Player2.hitHeight);
            System.out.println(Player2.critChance);
            // An element already set is kept when the new item gives element 0; otherwise it is
            // replaced. Column 1 always adds. Example: row 2, 10 plus an item with element 0 and
            // value 5 becomes 2, 15.
            if (Player2.damageTable[0][0] != 0 && item2.getRateA(0) == 0) {
                Player2.damageTable[0][1] += item2.getRateB(0);
            }
            else {
                Player2.damageTable[0][0] = item2.getRateA(0);
                Player2.damageTable[0][1] += item2.getRateB(0);
            }
            if (Player2.damageTable[1][0] != 0 && item2.getRateA(1) == 0) {
                Player2.damageTable[1][1] += item2.getRateB(1);
            }
            else {
                Player2.damageTable[1][0] = item2.getRateA(1);
                Player2.damageTable[1][1] += item2.getRateB(1);
            }
        }
    }

    /**
     * Mode 0 removes an item's element bonuses, flooring each at 0 but not totalDamage. Mode 1
     * zeroes the weapon stats and damage rows but leaves hitRange and hitHeight.
     */
    public static void removeItems(final LevelInfo2 item, final int mode) {
        if (mode == 0) {
            if (item != null) {
                if (item.getRatioA(0) > 0) {
                    Player2.itemBonus[item.getRatioA(0) - 1] -= item.getRatioB(0);
                    if (Player2.itemBonus[item.getRatioA(0) - 1] < 0) {
                        Player2.itemBonus[item.getRatioA(0) - 1] = 0;
                    }
                }
                if (item.getRatioA(1) > 0) {
                    Player2.itemBonus[item.getRatioA(1) - 1] -= item.getRatioB(1);
                    if (Player2.itemBonus[item.getRatioA(1) - 1] < 0) {
                        Player2.itemBonus[item.getRatioA(1) - 1] = 0;
                    }
                }
                Player2.totalDamage -= item.rate;
            }
        }
        else if (mode == 1) {
            Player2.power = 0;
            Player2.halfHeight = (Player2.halfWidth = 0);
            Player2.rapidity = 0;
            Player2.critChance = 0;
            Player2.damageTable[0][1] = (Player2.damageTable[0][0] = 0);
            Player2.damageTable[1][1] = (Player2.damageTable[1][0] = 0);
        }
    }

    /**
     * Returns how many entries the equip list holds, empty ones included.
     */
    public static int getDifficultySlots() {
        return Player2.equipSlots.items.size();
    }

    /**
     * Resets ammo and maxAmmo to the stage's table value; stage must be 0 to 3.
     */
    public static void resetAmmo() {
        Player2.ammo = Player2.maxAmmo = Player2.ammoTable[Player2.stage][0];
    }

    public static int getEnergy() {
        return Player2.energy;
    }

    public static void resetEnergy() {
        Player2.energy = Player2.energyTable[Player2.difficulty][0];
    }

    public static void addEnergy(final int amount) {
        Player2.energy += amount;
    }

    public static int getBombs() {
        return Player2.bombs;
    }

    public static void resetBombs() {
        Player2.bombs = Player2.bombTable[Player2.campaign][0];
    }

    public static void addBombs(final int amount) {
        Player2.bombs += amount;
    }

    /**
     * Sets the same value for frameSet colors 0 to 3.
     */
    private void setSpriteFrames(final int color) {
        this.frameSet.setColor(0, color);
        this.frameSet.setColor(1, color);
        this.frameSet.setColor(2, color);
        this.frameSet.setColor(3, color);
    }

    public final void queueKey(final int key1, final int key2, final int key3, final int key4, final int strict) {
        // Only the first call takes effect until the queue is used up; strict > 0 makes the queue
        // strict.
        if (!this.inputQueued) {
            this.queuedKeys[0] = key1;
            this.queuedKeys[1] = key2;
            this.queuedKeys[2] = key3;
            this.queuedKeys[3] = key4;
            this.strictQueue = (strict > 0);
            this.inputQueued = true;
        }
    }

    /**
     * True once every queued key has been pressed. inputQueued stays set until reset2 clears it,
     * so queueKey ignores new sequences until then.
     */
    public final boolean allSlotsEmpty() {
        int remaining = 0;
        for (int i = 0; i < 4; ++i) {
            if (this.queuedKeys[i] >= 0) {
                ++remaining;
            }
        }
        return remaining == 0;
    }

    /**
     * Returns the first slot holding the code, so duplicates are cleared one press at a time.
     */
    private int findQueuedKey(final int key) {
        for (int i = 0; i < 4; ++i) {
            if (this.queuedKeys[i] == key) {
                return i;
            }
        }
        return -1;
    }

    public final void drawQueued(final Graphics graphics) {
        // Icons come from image set 90, drawn with the key code as the group index.
        final AnimationSet animationSet = ResourceCache.images[90];
        for (int i = 0; i < 4; ++i) {
            // Codes must be 0..11 to index keyIconOffsets, and cellPos must be set.
            if (this.queuedKeys[i] >= 0) {
                final int key = this.queuedKeys[i];
                animationSet.drawGroup(graphics, this.cellPos[0] + Player2.keyIconOffsets[key][0], this.cellPos[1] - 30 + Player2.keyIconOffsets[key][1], key, Actor.world.animTick % animationSet.groupSizeAt(key), 0);
            }
        }
    }

    // Save record layout: header at 0..15, weapon slots at 16, inventory at 346,
    // skill slots at 676, equipped slots at 709 (count byte first), item tables at 742.
    public static void loadState(final byte[] array) {
        // Score and gold are 3-byte little-endian values. Hit points, health and energy bytes are
        // read unsigned from 0 to 255, and the other single bytes are read signed.
        Player2.score = ResourceReader.readLittleEndian(array, 0, 3);
        Player2.ammo = array[3] & 0xFF;
        Player2.maxHealth = array[4] & 0xFF;
        Player2.energy = array[5] & 0xFF;
        Player2.maxEnergy = array[6] & 0xFF;
        Player2.bombs = array[7];
        Player2.maxBombs = array[8];
        Player2.level = array[9];
        Player2.stage = array[10];
        Player2.difficulty = array[11];
        Player2.campaign = array[12];
        Player2.gold = ResourceReader.readLittleEndian(array, 13, 3);
        int weaponPos = 16;
        // Thirty empty weapon slots are created first and then overwritten in order. Each record
        // is 11 bytes, padded to 12 with a trailing 0, and a record whose first byte is 0 ends the
        // list.
        Player2.weaponSlots.items.removeAllElements();
        for (int j = 0; j < 30; ++j) {
            Player2.weaponSlots.setOrAppend(null, j);
        }
        for (int k = 0; k < 30 && array[weaponPos] != 0; ++k) {
            final byte[] sourceBuf = new byte[12];
            System.arraycopy(array, weaponPos, sourceBuf, 0, 11);
            weaponPos += 11;
            sourceBuf[11] = 0;
            Player2.weaponSlots.setSlotRaw(sourceBuf, k);
        }
        int inventoryPos = 346;
        Player2.inventory.items.removeAllElements();
        for (int l = 0; l < 30 && array[inventoryPos] != 0; ++l) {
            final byte[] sourceBuf2 = new byte[12];
            System.arraycopy(array, inventoryPos, sourceBuf2, 0, 11);
            inventoryPos += 11;
            sourceBuf2[11] = 0;
            Player2.inventory.setOrAppend(sourceBuf2, l);
        }
        int skillPos = 676;
        // The three skill slots start empty, and both bonus arrays are recreated, so the
        // applyItems calls below build bonuses from zero.
        Player2.skillSlots.items.removeAllElements();
        Player2.skillSlots.setOrAppend(null, 0);
        Player2.skillSlots.setOrAppend(null, 1);
        Player2.skillSlots.setOrAppend(null, 2);
        Player2.totalDamage = 0;
        Player2.damageTable = null;
        Player2.itemBonus = null;
        Player2.damageTable = new int[2][2];
        Player2.itemBonus = new int[4];
        for (int slot = 0; slot < 3 && array[skillPos] != 0; ++slot) {
            final byte[] sourceBuf3 = new byte[12];
            System.arraycopy(array, skillPos, sourceBuf3, 0, 11);
            skillPos += 11;
            sourceBuf3[11] = 0;
            Player2.skillSlots.setOrAppend(sourceBuf3, slot);
            Player2.skillSlots.getItemDef(slot).looping = true;
        }
        int equipPos = 709;
        Player2.equipSlots.items.removeAllElements();
        ++equipPos;
        // Byte 709 gives how many equip entries to read. An entry whose first byte is 0 becomes an
        // empty slot, and only filled entries move the read position forward.
        final byte equipCount = array[709];
        int equipped = 0;
        for (int slot = 0; slot < equipCount; ++slot) {
            if (array[equipPos] != 0) {
                final byte[] sourceBuf4 = new byte[12];
                System.arraycopy(array, equipPos, sourceBuf4, 0, 11);
                equipPos += 11;
                sourceBuf4[11] = 0;
                Player2.equipSlots.setOrAppend(sourceBuf4, slot);
                Player2.equipSlots.getItemDef(slot).looping = true;
                ++equipped;
            }
            else {
                Player2.equipSlots.setOrAppend(null, slot);
            }
        }
        // weaponOrder lists the type of each filled equip slot in slot order. handleKey cycles
        // through it and uses each entry as a 1-based catalog index.
        Player2.weaponOrder = new byte[equipped];
        int order = 0;
        for (int slot = 0; slot < Player2.equipSlots.items.size(); ++slot) {
            if (Player2.equipSlots.getSlotData(slot) != null) {
                Player2.weaponOrder[order++] = Player2.equipSlots.getItemDef(slot).type;
                Player2.equipSlots.getItemDef(slot);
            }
        }
        // slotStates is indexed by item id minus 1, and the id comes from field 0 of each entry. A
        // level L > 0 selects frame L - 1; level 0 leaves the frame as it is.
        System.arraycopy(array, 742, CommandDispatcher.slotStates, 0, CommandDispatcher.slotStates.length);
        // The later flag blocks start right after slotStates, so their offsets depend on the array
        // lengths.
        int flagsPos = 742 + CommandDispatcher.slotStates.length;
        for (int slot = 0; slot < Player2.inventory.items.size(); ++slot) {
            if (Player2.inventory.getSlotData(slot) != null) {
                if (Player2.inventory.getItemDef(slot).isModeOne() && CommandDispatcher.slotStates[Player2.inventory.readField(0, slot) - 1] > 0) {
                    Player2.inventory.getItemDef(slot).selectFrame(CommandDispatcher.slotStates[Player2.inventory.readField(0, slot) - 1] - 1);
                }
                else if (Player2.inventory.getItemDef(slot).isLegacyFormat() && CommandDispatcher.slotStates[Player2.inventory.readField(0, slot) - 1] > 0) {
                    Player2.inventory.getItemDef(slot).selectSideFrame(CommandDispatcher.slotStates[Player2.inventory.readField(0, slot) - 1] - 1);
                }
            }
        }
        // Only skills whose item level is above 0 add their bonuses and set the model parts. The
        // model part depends on the skill group, and the part value is type minus the group's
        // base (6, 10 or 14).
        for (int slot = 0; slot < Player2.skillSlots.items.size(); ++slot) {
            if (Player2.skillSlots.getSlotData(slot) != null && CommandDispatcher.slotStates[Player2.skillSlots.readField(0, slot) - 1] > 0) {
                Player2.skillSlots.getItemDef(slot).looping = true;
                applyItems(null, Player2.skillSlots.getItemDef(slot), 0);
                if (Player2.skillSlots.getItemDef(slot).isGroupOne()) {
                    ResourceCache2.primarySprites[0].setColor(0, Player2.skillSlots.getItemDef(slot).type - 6);
                }
                else if (Player2.skillSlots.getItemDef(slot).isGroupTwo()) {
                    ResourceCache2.primarySprites[0].setColor(1, Player2.skillSlots.getItemDef(slot).type - 10);
                    ResourceCache2.primarySprites[0].setColor(2, Player2.skillSlots.getItemDef(slot).type - 10);
                }
                else {
                    ResourceCache2.primarySprites[0].setColor(3, Player2.skillSlots.getItemDef(slot).type - 14);
                }
            }
        }
        // Weapon stats are loaded from equip slot 0.
        applyItems(null, Player2.equipSlots.getItemDef(0), 1);
        // The tail blocks must be read in the same order and with the same lengths that saveState
        // writes them: slotStates, completionFlags, unlockedFlags, unlockFlags, markFlags, savedFlags.
        System.arraycopy(array, flagsPos, CommandDispatcher.completionFlags, 0, CommandDispatcher.completionFlags.length);
        int unlockedPos = flagsPos + CommandDispatcher.completionFlags.length;
        System.arraycopy(array, unlockedPos, CommandDispatcher.unlockedFlags, 0, CommandDispatcher.unlockedFlags.length);
        int unlockFlagsPos = unlockedPos + CommandDispatcher.unlockedFlags.length;
        System.arraycopy(array, unlockFlagsPos, Player2.unlockFlags, 0, Player2.unlockFlags.length);
        int markPos = unlockFlagsPos + Player2.unlockFlags.length;
        System.arraycopy(array, markPos, CommandDispatcher.markFlags, 0, CommandDispatcher.markFlags.length);
        System.arraycopy(array, markPos + CommandDispatcher.markFlags.length, CommandDispatcher.savedFlags, 0, CommandDispatcher.savedFlags.length);
    }

    public static byte[] saveState() {
        // Java fills the new buffer with zeros, so any record not written keeps a zero first byte,
        // which ends the matching loop in loadState.
        final byte[] array = new byte[2000];
        for (int i = 0; i < 3; ++i) {
            // Only the low 24 bits of score are stored, least significant byte first. For example
            // 70000 is stored as 0x70, 0x11, 0x01.
            array[i] = (byte)(Player2.score >> (i << 3));
        }
        // Single-byte fields keep their low 8 bits, so 300 hit points would be stored as 44.
        array[3] = (byte)Player2.ammo;
        array[4] = (byte)Player2.maxHealth;
        array[5] = (byte)Player2.energy;
        array[6] = (byte)Player2.maxEnergy;
        array[7] = (byte)Player2.bombs;
        array[8] = (byte)Player2.maxBombs;
        array[9] = (byte)Player2.level;
        array[10] = (byte)Player2.stage;
        array[11] = (byte)Player2.difficulty;
        array[12] = (byte)Player2.campaign;
        for (int j = 0; j < 3; ++j) {
            array[j + 13] = (byte)(Player2.gold >> (j << 3));
        }
        int weaponPos = 16;
        // Filled slots are written back to back and empty ones are skipped. Thirty 11-byte weapon
        // records fill 16 to 345 and inventory fills 346 to 675, matching the offsets loadState
        // reads.
        for (int k = 0; k < 30; ++k) {
            if (Player2.weaponSlots.getSlotData(k) != null) {
                for (int l = 0; l < 11; ++l) {
                    array[weaponPos++] = ((byte[])Player2.weaponSlots.getSlotData(k))[l];
                }
            }
        }
        int inventoryPos = 346;
        for (int slot = 0; slot < 30; ++slot) {
            if (Player2.inventory.getSlotData(slot) != null) {
                for (int byteIndex = 0; byteIndex < 11; ++byteIndex) {
                    array[inventoryPos++] = ((byte[])Player2.inventory.getSlotData(slot))[byteIndex];
                }
            }
        }
        int skillPos = 676;
        for (int slot = 0; slot < 3; ++slot) {
            if (Player2.skillSlots.getSlotData(slot) != null) {
                for (int byteIndex = 0; byteIndex < 11; ++byteIndex) {
                    array[skillPos++] = ((byte[])Player2.skillSlots.getSlotData(slot))[byteIndex];
                }
            }
        }
        int equipPos = 709;
        ++equipPos;
        // The count byte is the size of the equip list, empty entries included, and it is followed
        // by the filled records only, which end before 742.
        array[709] = (byte)Player2.equipSlots.items.size();
        for (int slot = 0; slot < 3; ++slot) {
            if (Player2.equipSlots.getSlotData(slot) != null) {
                for (int byteIndex = 0; byteIndex < 11; ++byteIndex) {
                    array[equipPos++] = ((byte[])Player2.equipSlots.getSlotData(slot))[byteIndex];
                }
            }
        }
        // The flag tables follow in the same order and lengths that loadState reads them.
        System.arraycopy(CommandDispatcher.slotStates, 0, array, 742, CommandDispatcher.slotStates.length);
        int flagsPos = 742 + CommandDispatcher.slotStates.length;
        System.arraycopy(CommandDispatcher.completionFlags, 0, array, flagsPos, CommandDispatcher.completionFlags.length);
        int unlockedPos = flagsPos + CommandDispatcher.completionFlags.length;
        System.arraycopy(CommandDispatcher.unlockedFlags, 0, array, unlockedPos, CommandDispatcher.unlockedFlags.length);
        int unlockFlagsPos = unlockedPos + CommandDispatcher.unlockedFlags.length;
        System.arraycopy(Player2.unlockFlags, 0, array, unlockFlagsPos, Player2.unlockFlags.length);
        int markPos = unlockFlagsPos + Player2.unlockFlags.length;
        System.arraycopy(CommandDispatcher.markFlags, 0, array, markPos, CommandDispatcher.markFlags.length);
        System.arraycopy(CommandDispatcher.savedFlags, 0, array, markPos + CommandDispatcher.markFlags.length, CommandDispatcher.savedFlags.length);
        return array;
    }

    /**
     * Resets all shared progress to a new game. Stats, bonuses and flag tables are cleared, every
     * item definition in the lists is reset, and the starting equipment is then rebuilt.
     */
    public static void resetState() {
        Player2.hitsLanded = 0;
        Player2.shotsFired = 1;
        Player2.score = 0;
        Player2.stage = 0;
        Player2.difficulty = 0;
        Player2.campaign = 0;
        Player2.maxHealth = 100;
        Player2.energy = 100;
        Player2.maxEnergy = 100;
        Player2.bombs = 2;
        Player2.maxBombs = 2;
        Player2.level = 1;
        Player2.power = 0;
        Player2.rapidity = 0;
        Player2.halfWidth = 0;
        Player2.halfHeight = 0;
        Player2.damageTable = null;
        Player2.itemBonus = null;
        Player2.damageTable = new int[2][2];
        Player2.itemBonus = new int[4];
        Player2.critChance = 0;
        Player2.totalDamage = 0;
        Player2.ammo = 0;
        Player2.maxAmmo = 0;
        Player2.gold = 0;
        // Hit points come from the stage-0 table value, since stage was just set to 0.
        resetAmmo();
        for (int i = 0; i < CommandDispatcher.slotStates.length; ++i) {
            CommandDispatcher.slotStates[i] = 0;
        }
        for (int j = 0; j < CommandDispatcher.completionFlags.length; ++j) {
            CommandDispatcher.completionFlags[j] = 0;
        }
        for (int k = 0; k < CommandDispatcher.unlockedFlags.length; ++k) {
            CommandDispatcher.unlockedFlags[k] = 0;
        }
        for (int l = 0; l < Player2.unlockFlags.length; ++l) {
            Player2.unlockFlags[l] = 0;
        }
        for (int flag = 0; flag < CommandDispatcher.markFlags.length; ++flag) {
            CommandDispatcher.markFlags[flag] = 0;
        }
        for (int flag = 0; flag < CommandDispatcher.savedFlags.length; ++flag) {
            CommandDispatcher.savedFlags[flag] = 0;
        }
        // Each listed item definition gets its first frame back and loses its looping mark before
        // its slot is emptied.
        if (Player2.inventory != null) {
            for (int slot = 0; slot < Player2.inventory.items.size(); ++slot) {
                if (Player2.inventory.getSlotData(slot) != null) {
                    if (Player2.inventory.getItemDef(slot).isModeOne()) {
                        Player2.inventory.getItemDef(slot).selectFrame(0);
                    }
                    else if (Player2.inventory.getItemDef(slot).isLegacyFormat()) {
                        Player2.inventory.getItemDef(slot).selectSideFrame(0);
                    }
                    Player2.inventory.getItemDef(slot).looping = false;
                    Player2.inventory.setSlotRaw(null, slot);
                }
            }
        }
        if (Player2.skillSlots != null) {
            for (int slot = 0; slot < Player2.skillSlots.items.size(); ++slot) {
                if (Player2.skillSlots.getSlotData(slot) != null) {
                    if (Player2.skillSlots.getItemDef(slot).isModeOne()) {
                        Player2.skillSlots.getItemDef(slot).selectFrame(0);
                    }
                    else if (Player2.skillSlots.getItemDef(slot).isLegacyFormat()) {
                        Player2.skillSlots.getItemDef(slot).selectSideFrame(0);
                    }
                    Player2.skillSlots.getItemDef(slot).looping = false;
                    Player2.skillSlots.setSlotRaw(null, slot);
                }
            }
        }
        if (Player2.equipSlots != null) {
            for (int slot = 0; slot < Player2.equipSlots.items.size(); ++slot) {
                if (Player2.equipSlots.getSlotData(slot) != null) {
                    if (Player2.equipSlots.getItemDef(slot).isModeOne()) {
                        Player2.equipSlots.getItemDef(slot).selectFrame(0);
                    }
                    else if (Player2.equipSlots.getItemDef(slot).isLegacyFormat()) {
                        Player2.equipSlots.getItemDef(slot).selectSideFrame(0);
                    }
                    Player2.equipSlots.getItemDef(slot).looping = false;
                    Player2.equipSlots.setSlotRaw(null, slot);
                }
            }
        }
        // The new game starts with the first unlocked flag and the first item at level 1.
        CommandDispatcher.unlockedFlags[0] = 1;
        Player2.weaponSlots.items.removeAllElements();
        Player2.inventory.items.removeAllElements();
        Player2.skillSlots.items.removeAllElements();
        Player2.equipSlots.items.removeAllElements();
        CommandDispatcher.tiles[0].looping = true;
        CommandDispatcher.tiles[2].looping = true;
        CommandDispatcher.slotStates[0] = 1;
        // tiles[0] and tiles[2] go into inventory slots 0 and 1 and are equipped in the same
        // order. Equip slot 0 then sets the weapon stats.
        Player2.inventory.putItemAt(1, CommandDispatcher.tiles[0].type, 0);
        Player2.equipSlots.setOrAppend(Player2.inventory.getSlotData(0), 0);
        Player2.inventory.putItemAt(1, CommandDispatcher.tiles[2].type, 1);
        Player2.equipSlots.setOrAppend(Player2.inventory.getSlotData(1), 1);
        Player2.equipSlots.getItemDef(0).selectSideFrame(0);
        applyItems(null, Player2.equipSlots.getItemDef(0), 1);
        // weaponOrder 1, 2 makes a weapon switch alternate between tiles[0] and tiles[1].
        Player2.weaponOrder = new byte[2];
        Player2.weaponOrder[0] = 1;
        Player2.weaponOrder[1] = 2;
        // Adds the passive bonuses of the first inventory item.
        applyItems(null, Player2.inventory.getItemDef(0), 0);
        Player2.skillSlots.setOrAppend(null, 0);
        Player2.skillSlots.setOrAppend(null, 1);
        Player2.skillSlots.setOrAppend(null, 2);
        // Rebuilds thirty empty weapon slots and three empty skill slots, the same layout
        // loadState creates.
        for (int slot = 0; slot < 30; ++slot) {
            Player2.weaponSlots.setOrAppend(null, slot);
        }
    }
}
