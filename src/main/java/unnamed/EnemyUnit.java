/*
 * Runs one enemy actor from spawn to removal. loadState reads a spawn descriptor, picks a
 * four-entry action sequence from one of three static tables by category (flyer, grounded, caster)
 * and sets the first state, aim point and offsets. Each tick, update applies movement and updateAi
 * dispatches by category to a routine that switches on the current action. Those routines change
 * state through setState and timers, fire projectiles and effects, and unregister the unit when
 * its death plays out. takeDamage lowers health and, on a kill, calls onDeath, which counts the
 * kill and rolls a power-up drop; the routines share actionSequence, currentAction, shotCount,
 * pendingAttack and targetX/targetY.
 */
package unnamed;

/**
 * Enemy with tick-based AI and patterned attacks.
 * Movement uses speed and moveSpeed fields, combat uses getTimer/setTimer.
 */
public class EnemyUnit extends Enemy {

    // Lateral position (percent of half the screen width) to reach before attacking
    private int aimOffset;

    // Height the caster moves to before firing
    private int patrolCenter;

    // Shots fired this attack pattern (for multi-shot enemies)
    private int shotCount;

    // Action sequences for grounded enemies, indexed by variant
    public static final int[][] slotTable = {
        { 1, 1, -1, -1 }, { 1, 4, -1, -1 },
        { 0, 1, -1, -1 }, { 0, 4, -1, -1 }, { 1, 4, -1, -1 }, { 1, 15, -1, -1 }
    };

    // Action sequences for casters, indexed by variant
    public static final int[][] altSlotTable = {
        { 1, 4, -1, -1 },    { 1, 1, 4, -1 },
        { 1, 4, -1, -1 },    { 1, 1, 4, -1 },
        { 0, 4, -1, -1 },    { 0, 1, 4, -1 },
        { 0, 4, -1, -1 },    { 0, 1, 4, -1 }
    };

    // Action sequences for flyers, indexed by variant
    public static final int[][] typeTable = {
        { 1, 8, -1, -1 },
        { 4, 8, -1, -1 },
        { 4, 4, 8, -1 },
        { 4, 4, 4, 8 },
        { 1, 4, -1, -1 },
        { 1, 1, 4, -1 },
        { 0, 4, -1, -1 },
        { 0, 1, 4, -1 },
        { 0, 11, -1, -1 },
        { 0, 11, -1, -1 },
        { 16, 17, -1, -1 }
    };

    // 4-phase action sequence: state types to cycle through
    public int[] actionSequence = { -1, -1, -1, -1 };

    // Target position for aimed attacks
    public int targetId;
    /**
     * Filled with the player's worldX and posY whenever an attack is set up, so shots go where the
     * player was when the pattern began, not where the player is now.
     */
    public int targetX;
    public int targetY;

    // True after chaser enemy has passed and turned around
    public boolean turned = false;

    // Saved animation state for turn-around transitions
    public int savedState;

    // Enemy behavior mode (0=normal, 1=hidden while far ahead of the player)
    private int mode;

    // Current action type for looping attack patterns
    private int currentAction;

    // Set when a shot is due after the muzzle flash
    public int pendingAttack = 0;

    /**
     * Both arguments go straight to Enemy; per-spawn setup is done later by loadState.
     */
    public EnemyUnit(int entityType, Level project) {
        super(entityType, project);
    }

    /** Resets the unit and returns to walk state facing current direction */
    public void reset() {
        super.reset();
        // Clearing mode stops draw from hiding the unit while it is far from the player.
        mode = 0;
        setState(ACTION_WALK, facing);
        refresh();
    }

    /** Configures the unit from its spawn descriptor; returns false if a chaser does not belong to this stage */
    public boolean loadState(int[] descriptor) {
        super.loadState(descriptor);
        // Units left of the projector centre face FLIP_H; units exactly on it or to the right face
        // FACING_RIGHT. Example: centre 160, worldX 100 gives -60, so FLIP_H.
        facing = (worldX - Actor.projector.getCenterX()) < 0 ? FLIP_H : FACING_RIGHT;
        // A descriptor of seven or fewer entries leaves the unit as variant 0 in the walk state
        // set on the next line.
        variant = 0;
        setState(ACTION_WALK, facing);
        // Entry 7 is both the variant and the row index into the chosen table, so it must be 0..10
        // for typeTable, 0..5 for slotTable or 0..7 for altSlotTable, or the copy throws
        // ArrayIndexOutOfBoundsException.
        if (descriptor.length > 7) {
            variant = descriptor[7];
            if (isFlyer()) {
                if (!isEngaged()) {
                    // The row is copied entry by entry into this unit's own array, so when
                    // updateWalk and updateJump later set entries to -1, typeTable itself is
                    // untouched.
                    for (int i = 0; i < actionSequence.length; i++) {
                        actionSequence[i] = typeTable[descriptor[7]][i];
                    }
                    setState(actionSequence[0], facing);
                } else {
                    // An engaged flyer is handled by updateChaser, which uses turned and
                    // savedState to rotate between lanes.
                    turned = true;
                    savedState = ACTION_WALK;
                    // The unit is rejected unless the current stage index is one less than entry
                    // 7; for example, entry 7 = 3 is accepted only on stage index 2, and health is
                    // not set when it is rejected.
                    if (Sprites.stageIndex != descriptor[7] - 1) {
                        return false;
                    }
                    // A fixed 600 health replaces whatever Enemy set.
                    maxHealth = 600;
                    health = 600;
                    setAnimation(1);
                }
            } else if (isGrounded()) {
                for (int i = 0; i < actionSequence.length; i++) {
                    actionSequence[i] = slotTable[descriptor[7]][i];
                }
                setState(actionSequence[0], facing);
                // Variant 4 is tied to another actor whose id is in entry 8, so its descriptor
                // needs at least nine entries. It copies that actor's lateral and faces FLIP_H for
                // a negative lateral; if the slot is empty, lateral and facing stay as set above.
                if (variant == 4) {
                    targetId = descriptor[8];
                    if (Sprites.actorList[Actor.game.slotOf(targetId)] != null) {
                        lateral = ((Actor) Sprites.actorList[Actor.game.slotOf(targetId)]).lateral;
                        if (lateral < 0) {
                            facing = FLIP_H;
                        } else {
                            facing = FACING_RIGHT;
                        }
                    }
                    // draw adds screenX*scale/100 to the projected y, so this value shifts the
                    // sprite vertically by 50 unscaled units.
                    super.screenX = -50;
                }
            } else if (isCaster()) {
                for (int i = 0; i < actionSequence.length; i++) {
                    actionSequence[i] = altSlotTable[descriptor[7]][i];
                }
                // Every caster starts in state 14 with timer 20, whatever its sequence holds;
                // updatePatrol switches to actionSequence[0] once the player comes within 800 in
                // posY.
                setState(14, facing);
                setTimer(20);
                // A sequence that opens with 0 gets mode 1, which makes draw skip the unit while
                // it is more than 600 beyond the player.
                if (actionSequence[0] == 1) {
                    mode = 0;
                } else {
                    mode = 1;
                }
                // Variant pairs set the vertical offset: 0-1 give -75, 2-3 give -112, 4-5 give
                // -150, 6-7 give -187. Only variants 4-7 also set patrolCenter, the offset that
                // updatePatrol's idle state slides toward.
                if (variant < 2) {
                    super.screenX = -75;
                } else if (variant < 4) {
                    super.screenX = -112;
                } else if (variant < 6) {
                    super.screenX = -150;
                    patrolCenter = -75;
                } else if (variant < 8) {
                    super.screenX = -187;
                    patrolCenter = -112;
                }
            }
            // currentAction is the state that updateWalk returns to when a walk animation ends.
            currentAction = actionSequence[0];
            // Units that open with idle fly toward aimOffset, the spawn lateral shifted 100 toward
            // the other side. Example: lateral -30 gives 70, lateral 40 gives -60, lateral 0 gives
            // 100.
            if (actionSequence[0] == ACTION_IDLE) {
                if (lateral <= 0) {
                    aimOffset = lateral + 100;
                } else {
                    aimOffset = lateral - 100;
                }
            }
            // The first attack aims at where the player stood at load time.
            targetX = Actor.player.worldX;
            targetY = Actor.player.posY;
        }
        return true;
    }

    /** Apply movement */
    public void update() {
        // Only movement runs here; the AI runs in updateAi.
        move();
    }

    /** Dispatch to type-specific AI behavior when enabled and in view */
    public void updateAi() {
        // Movement is applied on every tick, even when the AI gate below fails.
        applyMovement();
        // The AI runs only while enabled, and only if engaged or no farther than one view height
        // past the view top. Example: viewTop 1000 and height 480 pass posY 1480 but not 1481;
        // positions below viewTop also pass.
        if (enabled && (isEngaged() || (posY - Actor.camera.getViewTop()) <= Actor.camera.getViewHeight())) {
            if (isFlyer()) {
                if (isEngaged()) {
                    updateChaser();
                } else {
                    updateAggressive();
                }
            } else if (isGrounded()) {
                updateShooter();
            } else if (isCaster()) {
                updatePatrol();
            } else if (isSpecial()) {
                // Kind 64 with rank under 3, and kind 67, run the tower routine; every other
                // special kind dives.
                if ((kind == 64 && rank < 3)
                    || kind == 67) {
                    updateCaster();
                } else {
                    updateDiving();
                }
            }
        }
    }

    /** Apply defense calculation, spawn hit/death VFX, set death animation */
    public void takeDamage(int amount, int damageType, Actor attacker, int vx, int vy) {
        // An already dead unit ignores hits, so the death branch and onDeath run only once per
        // death.
        if (health <= 0) {
            return;
        }
        // Armor is taken off first, then one skill bonus is added: slot 0 is checked before slot
        // 1, so at most one bonus applies.
        int dmg = amount - armor;
        if (Player.getSkillLevel(0) == element) {
            dmg += Player.getSkillXp(0);
        } else if (Player.getSkillLevel(1) == element) {
            dmg += Player.getSkillXp(1);
        }
        // Every hit costs at least one point. Example: amount 3 against armor 10 with no bonus
        // gives -7, raised to 1.
        if (dmg <= 0) {
            dmg = 1;
        }
        health -= dmg;
        if (damageType == 0) {
            // Grounded units get no burst effect unless they are kind 14.
            if (!isGrounded() || kind == 14) {
                // The height and depth arguments turn the player's hit-box centre from screen
                // pixels back to unscaled offsets from this unit, using the screenPos and scale
                // from the last draw. Example: scale 50, screenPos[1] 200, centre y 230, screenX
                // -50 gives -50 + (230-200+25)*100/50 = 60, which is (230-200)*2.
                spawnEffect(SpriteLibrary.SEQ_EXPLOSION, STATE_BURST, lateral, super.screenX
                        + ((Actor.player.getHitBox().top + Actor.player.getHitBox().bottom) / 2
                            - screenPos[1] - (super.screenX * scale) / 100) * 100 / scale,
                        posY, anchorX
                        + ((Actor.player.getHitBox().right + Actor.player.getHitBox().left) / 2
                            - screenPos[0] - (anchorX * scale) / 100) * 100 / scale,
                        speed);
            }
        } else if (damageType == 1) {
            if (!isGrounded() || kind == 14) {
                // A type-1 hit puts a spark at the player's own position, 40 above its screenX.
                spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_SPARK, ((Actor) Actor.player).lateral,
                        ((Monster) Actor.player).screenX - 40, Actor.player.posY, 0, Actor.player.speed, 0);
            }
        }
        // On a kill, speed 8 and a timer of 10 for flyers or 5 for others start the death; the DIE
        // branches of the AI routines time their explosions from this timer.
        if (health <= 0) {
            setState(ACTION_DIE, facing);
            speed = 8;
            if (isFlyer()) {
                setTimer(10);
            } else {
                setTimer(5);
            }
            // Drops and kill counts happen at the moment of the kill, before the death animation
            // plays out in the AI routines.
            onDeath();
        } else if (damageType == 0) {
            // A survivor changes phase only when checkHit returns a negative value: phase 2 for
            // type 0 and phase 1 for type 1.
            if (checkHit() < 0) {
                setPhase(2);
            }
        } else if (damageType == 1) {
            if (checkHit() < 0) {
                setPhase(1);
            }
        }
    }

    /** Reset all timers and speeds and park idle when disabled */
    public boolean setActive(boolean active) {
        // Disabling zeroes every timer and speed so the unit freezes, stores rank in savedState,
        // and parks grounded units in pose 6 (variant 4) or pose 1. Re-enabling restores
        // savedState as the pose for grounded units only. The new enabled flag is returned.
        enabled = active;
        if (!enabled) {
            idleTimer = 0;
            drift = 0;
            timer = 0;
            moveSpeed = 0;
            dashSpeed = 0;
            speed = 0;
            // savedState is also the lane animation index that updateChaser uses, so disabling a
            // chaser replaces it with rank.
            savedState = rank;
            if (isGrounded()) {
                if (variant == 4) {
                    setPose(6, facing);
                } else {
                    setPose(1, facing);
                }
            }
        } else if (isGrounded()) {
            setPose(savedState, facing);
        }
        return enabled;
    }

    /** Returns true if within range of the player's Y */
    private boolean isCloseTo(int range) {
        // The distance is measured along posY in either direction and the bound is strict: with
        // range 800, a distance of 799 is close and 800 is not.
        if (Math.abs(posY - Actor.player.posY) < range) {
            return true;
        }
        return false;
    }

    // ---- Private AI helpers ----

    /** Movement flying type: dodge, shoot, swoop */
    private void updateAggressive() {
        // On contact, state 16 is skipped. Otherwise both sides take damage each touching tick,
        // the unit at least 1 point and the player its contactDamage, and the sound depends on
        // whether the player is attacking.
        if (action != 16 && collidesWith(Actor.player) && Actor.player.isAlive() && health > 0) {
            takeDamage(1, 1, Actor.player, 4, 0);
            Actor.player.takeDamage(contactDamage, 1, this, 4, 0);
            if (Actor.player.isAttacking()) {
                Sprites.playSound(5, SfxId.LASER_HIT);
            } else {
                Sprites.playSound(5, SfxId.BOMB_DETONATE);
            }
        }
        // Speed is zeroed for this kind every tick; the walk and jump speed-ups below test for
        // this kind and skip it.
        if (kind == EntityType.TYPE_TRI_FIGHTER) {
            speed = 0;
        }
        switch (action) {
            case ACTION_IDLE:
                updateIdle();
                break;
            case ACTION_WALK:
                updateWalk();
                // While waiting between volleys (updateJump sets currentAction to ACTION_JUMP
                // before walking), other kinds start advancing again once the timer reads above
                // 40.
                if (currentAction == ACTION_JUMP) {
                    if (getTimer() > 40 && kind != EntityType.TYPE_TRI_FIGHTER) {
                        speed = Actor.game.tickSpeed;
                    }
                }
                break;
            case ACTION_JUMP:
                updateJump();
                break;
            case ACTION_DIE:
                // The first pair of explosions comes on the tick the timer reads 10, the value
                // takeDamage sets for flyers; the second pair comes when the animation ends, and
                // then the unit is removed.
                if (getTimer() == 10) {
                    spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_BLAST, lateral, super.screenX - 20, posY - 1, 0, speed, 0);
                    spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_PELLET, lateral, super.screenX - 20, posY - 1, 0, speed, 0);
                }
                if (isAnimDone()) {
                    speed = 0;
                    drift = 0;
                    spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_BLAST, lateral, super.screenX - 20, posY + 20, 0, speed, 0);
                    spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_PELLET, lateral, super.screenX - 20, posY + 19, 0, speed, 0);
                    unregister();
                }
                break;
            // State 8 holds still until the player is touching and less than 80 away in posY. The
            // unit then hurts the player, explodes, moves to state 9 and dashes 10 away from the
            // side the player is on.
            case 8:
                speed = 0;
                if (posY - Actor.player.posY < 80
                    && collidesWith(Actor.player) && Actor.player.isAlive()) {
                    Actor.player.takeDamage(contactDamage, 1, this, 4, 0);
                    spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_BURST, lateral, super.screenX, posY, 0, speed, 0);
                    drift = 0;
                    Sprites.playSound(5, SfxId.BOMB_DETONATE);
                    setState(9, facing);
                    setCombat(ANIM_BOMB);
                    if (posY < Actor.player.posY) {
                        dashSpeed = -10;
                    } else {
                        dashSpeed = 10;
                    }
                }
                break;
            case 9:
                // The decrement comes before the tests. At 3 the dash reverses direction; at 0 it
                // stops and the unit damages itself by at least 1 point. Example: posY below the
                // player gives dashSpeed -10 in state 8 and +10 at 3.
                actionTimer--;
                if (actionTimer == 3) {
                    if (posY < Actor.player.posY) {
                        dashSpeed = 10;
                    } else {
                        dashSpeed = -10;
                    }
                } else if (actionTimer == 0) {
                    dashSpeed = 0;
                    takeDamage(1, 1, Actor.player, 0, 0);
                }
                break;
            case 11:
                if (isAnimDone()) {
                    // A variant-1 minion of type 10 appears 50 above, at this lateral plus a
                    // signed random offset from RandomUtil.nextSigned(20); the timer is then
                    // re-armed to 10.
                    spawnMinion(10, 1, lateral + RandomUtil.nextSigned(20), super.screenX, posY - 50);
                    setTimer(10);
                }
                break;
            case 13:
                // State 13 is the pause that updateJump inserts between two back-to-back volleys.
                updateWaiting();
                break;
            case 16:
                // Until the unit has a lower posY than the player it is parked at lateral -500.
                // After that it snaps to the player's worldX and lateral and attacks through state
                // 17.
                if (posY < Actor.player.posY) {
                    worldX = Actor.player.worldX;
                    lateral = ((Actor) Actor.player).lateral;
                    setState(17, facing);
                } else {
                    lateral = -500;
                }
                break;
            case 17:
                updateJump();
                break;
            default:
                break;
        }
    }

    /** Record kill, increment kill count, roll for drops */
    private void onDeath() {
        // killTotal counts every kill; the per-type table and the player's killCount grow only for
        // kinds that CraftData.indexOf finds.
        Sprites.killTotal++;
        if (CraftData.indexOf(kind) >= 0) {
            Sprites.killsByType[CraftData.indexOf(kind)]++;
            Player.killCount++;
        }
        rollDrops();
    }

    /** Drop chance for a fill percentage: the lower the fill, the higher the chance */
    private int closeChance(int range) {
        // Example: a fill of 35 gives 15 and 85 gives 0; the result is compared against
        // RandomUtil.nextPositive(100) in rollDrops.
        if (range <= 10) {
            return 20;
        } else if (range <= 40) {
            return 15;
        } else if (range <= 60) {
            return 10;
        } else if (range <= 80) {
            return 2;
        }
        return 0;
    }

    /** Drop chance for a fill percentage: 0-20=10, up to 60=7, below 80=5, below 100=2 */
    private int farChance(int range) {
        // Example: a fill of 60 gives 7, 80 gives 2 and 100 or more gives 0.
        if (range <= 20) {
            return 10;
        } else if (range <= 60) {
            return 7;
        } else if (range < 80) {
            return 5;
        } else if (range < 100) {
            return 2;
        }
        return 0;
    }

    /**
     * Power-up drops on destruction, favouring what the player is low on.
     * Checks energy, ammo, bombs, laser, and full-restore items.
     */
    private void rollDrops() {
        // Units beyond lateral ±100 never drop anything.
        if (lateral > 100 || lateral < -100) {
            return;
        }
        // No drops are rolled while the director is in state 18 or 19.
        if (Actor.game.directorState == 19
            || Actor.game.directorState == 18) {
            return;
        }
        // Check energy
        int energyPct = Player.getEnergy() * 100 / Player.maxEnergyTable[Player.energyLevel][0];
        if (RandomUtil.nextPositive(100) < closeChance(energyPct)) {
            // The checks form a chain, so a kill gives at most one drop, and each later kind is
            // rolled only after every earlier roll has failed.
            spawnDrop(lateral, super.screenX, posY, 0);
        }
        // Check ammo
        else {
            int ammoPct = Player.getAmmo() * 100 / Player.maxAmmoTable[Player.currentWeapon][0];
            if (RandomUtil.nextPositive(100) < closeChance(ammoPct)) {
                spawnDrop(lateral, super.screenX, posY, 2);
            }
            // Check bombs
            else {
                int bombPct = Player.getBombs() * 100 / Player.maxBombTable[Player.bombLevel][0];
                if (RandomUtil.nextPositive(100) < farChance(bombPct)) {
                    spawnDrop(lateral, super.screenX, posY, 1);
                }
                // Check laser
                else if (RandomUtil.nextPositive(100) < 5) {
                    spawnDrop(lateral, super.screenX, posY, 3);
                }
                // Check full restore
                else if (RandomUtil.nextPositive(100) < 2) {
                    spawnDrop(lateral, super.screenX, posY, 4);
                }
            }
        }
    }

    /** Spawn minion enemies at offset positions */
    private void spawnMinion(int entityType, int variant, int angle, int screenX, int posY) {
        // getActor may return null, and then nothing is spawned; the cast requires the given
        // entity type to yield an EnemyUnit.
        EnemyUnit spawned = (EnemyUnit) Actor.game.getActor(entityType, -1);
        if (spawned != null) {
            spawned.reset();
            spawned.lateral = angle;
            // lateral is a percentage of half the projector width from its centre. Example: centre
            // 160, width 320 and lateral 50 give 160 + 50*160/100 = 240; lateral -100 gives 0.
            spawned.worldX = Actor.projector.getCenterX()
                + spawned.lateral * (Actor.projector.getWidth() / 2) / 100;
            ((Monster) spawned).screenX = screenX;
            spawned.posY = posY;
            // screenY is posY relative to the current scroll distance.
            spawned.screenY = posY - Sprites.scrollDist;
            spawned.variant = variant;
            // The minion's variant picks its slotTable row, and the minion starts in that row's
            // first action; angle 0 counts as facing right.
            spawned.actionSequence = slotTable[variant];
            if (angle >= 0) {
                spawned.facing = FACING_RIGHT;
            } else {
                spawned.facing = FLIP_H;
            }
            spawned.setState(spawned.actionSequence[0], spawned.facing);
        }
    }

    /** Chase player, egg-laying behavior */
    private void updateChaser() {
        // Contact works as in updateAggressive, but with no state exclusion.
        if (collidesWith(Actor.player) && Actor.player.isAlive() && health > 0) {
            takeDamage(1, 1, Actor.player, 0, 0);
            Actor.player.takeDamage(contactDamage, 1, this, 4, 0);
            if (Actor.player.isAttacking()) {
                Sprites.playSound(5, SfxId.LASER_HIT);
            } else {
                Sprites.playSound(5, SfxId.BOMB_DETONATE);
            }
        }
        // Close to the player (under a third of the view height in posY), the chaser runs at 5/4
        // of the player's speed, e.g. 8 becomes 10, and clears turned. More than a view height
        // plus 50 away, it drops to half speed and changes lane once, until closing in again
        // clears turned.
        if ((posY - Actor.player.posY) < (Actor.camera.getViewHeight() / 3)) {
            speed = Actor.player.getSpeed() * 5 / 4;
            turned = false;
        } else if ((posY - Actor.player.posY) > (Actor.camera.getViewHeight() + 50)
            && !turned) {
            speed = Actor.player.speed / 2;
            // Lanes rotate 50 to -50 to 0 to 50, using animations 0, 1 and 2; savedState keeps
            // that index for the egg-laying cycle below.
            if (lateral > 0) {
                lateral = -50;
                turned = true;
                setAnimation(0);
                savedState = 0;
            } else if (lateral == 0) {
                lateral = 50;
                turned = true;
                setAnimation(2);
                savedState = 2;
            } else if (lateral < 0) {
                lateral = 0;
                turned = true;
                setAnimation(1);
                savedState = 1;
            }
        }
        switch (action) {
            case ACTION_IDLE:
            case ACTION_WALK:
                // When an idle or walk animation ends, action is set directly rather than through
                // setState, to 10 with animation savedState+3 and timer 30.
                if (isAnimDone()) {
                    action = 10;
                    setAnimation(savedState + 3);
                    setTimer(30);
                }
                break;
            case ACTION_DIE:
                // Smoke and pellets come on the tick the timer reads 5 and again when the
                // animation ends; speed and drift are zeroed on every death tick.
                if (getTimer() == 5) {
                    spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_SMOKE_PUFF, lateral, super.screenX - 20, posY + 20, 0, speed, 0);
                    spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_PELLET, lateral, super.screenX - 20, posY + 19, 0, speed, 0);
                }
                if (isAnimDone()) {
                    spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_SMOKE_PUFF, lateral, super.screenX - 20, posY + 20, 0, speed, 0);
                    spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_PELLET, lateral, super.screenX - 20, posY + 19, 0, speed, 0);
                    unregister();
                }
                speed = 0;
                drift = 0;
                break;
            case 10:
                // When the lay animation ends, the chaser returns to action 0 with its lane
                // animation and timer 40.
                if (isAnimDone()) {
                    action = 0;
                    setAnimation(savedState);
                    setTimer(40);
                    break;
                }
                // While frame 3 of the lay animation shows, a kind-64 actor is placed 50 above the
                // chaser in its lane, with its speed and damage, moveSpeed 10 and flags 3.
                if (frame == 3) {
                    EnemyUnit spawned = (EnemyUnit) Actor.game.getActor(64, -1);
                    if (spawned != null) {
                        spawned.reset();
                        spawned.lateral = lateral;
                        ((Monster) spawned).screenX = super.screenX - 50;
                        spawned.posY = posY;
                        spawned.screenY = posY - Sprites.scrollDist;
                        spawned.speed = speed;
                        spawned.moveSpeed = 10;
                        spawned.applyFlags(3);
                        spawned.refresh();
                        spawned.damage = damage;
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Ground shooter AI: aimed, laser, and multi-spread shot patterns */
    private void updateShooter() {
        // Touching the player costs this unit 5 per tick, but only kind 14 also hurts the player.
        if (collidesWith(Actor.player) && Actor.player.isAlive() && health > 0) {
            takeDamage(5, 1, Actor.player, 0, 0);
            if (kind == 14) {
                Actor.player.takeDamage(contactDamage, 1, this, 4, 0);
                if (Actor.player.isAttacking()) {
                    Sprites.playSound(5, SfxId.LASER_HIT);
                } else {
                    Sprites.playSound(5, SfxId.BOMB_DETONATE);
                }
            }
        }
        // A variant-4 unit whose linked actor is gone or dead enters state 12, which removes it
        // with kill credit and a drop roll.
        if (variant == 4 && (Sprites.actorList[Actor.game.slotOf(targetId)] == null
            || ((Actor) Sprites.actorList[Actor.game.slotOf(targetId)]).health <= 0)) {
            setState(12, facing);
        }
        switch (action) {
            case ACTION_IDLE:
                updateIdle();
                break;
            case ACTION_WALK:
                updateWalk();
                break;
            case ACTION_JUMP: // fire pattern
                speed = 0;
                // Kind 14 fires a pair of projectiles at -18 and +18 each time its animation ends;
                // kinds 10 to 13 fire one shot plus a muzzle flash while frame 1 shows.
                if (kind == 14) {
                    if (isAnimDone()) {
                        // 2-shot spread
                        spawnProjectile(lateral, super.screenX - 18, posY, 2, -18, targetX, targetY, damage);
                        spawnProjectile(lateral, super.screenX - 18, posY, 2, 18, targetX, targetY, damage);
                        setTimer(5);
                        shotCount++;
                    }
                } else if (frame == 1) {
                    if (kind == 10) {
                        spawnProjectile(lateral, super.screenX - 22, posY, 0, 3, targetX, targetY, damage);
                        spawn(SpriteLibrary.SEQ_MUZZLE_FLASH, STATE_FLICKER, lateral, super.screenX - 22, posY - 1, 3, 0, 0);
                    } else if (kind == 11) {
                        spawnProjectile(lateral, super.screenX - 22, posY, 1, 3, targetX, targetY, damage);
                        spawn(SpriteLibrary.SEQ_MUZZLE_FLASH, 1, lateral, super.screenX - 22, posY - 1, 3, 0, 0);
                    } else if (kind == 12) {
                        spawnProjectile(lateral, super.screenX - 22, posY, 0, 3, targetX, targetY, damage);
                        spawn(SpriteLibrary.SEQ_MUZZLE_FLASH, STATE_FLICKER, lateral, super.screenX - 22, posY - 1, 3, 0, 0);
                    } else if (kind == 13) {
                        spawnProjectile(lateral, super.screenX - 22, posY, 3, 3, targetX, targetY, damage);
                        spawn(SpriteLibrary.SEQ_MUZZLE_FLASH, STATE_SPIN, lateral, super.screenX - 22, posY - 1, 3, 0, 0);
                    }
                    shotCount++;
                }
                // Kind 13 ends its volley after one shot and the others after three. The volley
                // end resets the count, re-aims, sets a 60-tick timer and walks.
                if (kind == 13) {
                    if (shotCount >= 1) {
                        shotCount = 0;
                        targetX = Actor.player.worldX;
                        targetY = Actor.player.posY;
                        setTimer(60);
                        setState(ACTION_WALK, facing);
                    }
                } else {
                    if (shotCount >= 3) {
                        shotCount = 0;
                        targetX = Actor.player.worldX;
                        targetY = Actor.player.posY;
                        setTimer(60);
                        setState(ACTION_WALK, facing);
                    }
                }
                break;
            case ACTION_DIE: {
                // The return value is unused here; removal waits for isDelayDone, which then pins
                // the last frame.
                isAnimDone();
                drift = 0;
                // Only kind 14 spawns a blast, on the tick the timer reads 4.
                if (getTimer() == 4 && kind == 14) {
                    spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_BLAST, lateral, super.screenX - 20, posY - 1, 0, speed, 0);
                }
                if (isDelayDone()) {
                    frame = super.frameLimit - 1;
                    speed = 0;
                    unregister();
                }
                break;
            }
            case 8:
                // State 8 does anything only for kind 14: a touch within 80 in posY hurts the
                // player and costs the unit at least 1 point.
                if (posY - Actor.player.posY < 80
                    && kind == 14
                    && collidesWith(Actor.player) && Actor.player.isAlive()) {
                    Actor.player.takeDamage(contactDamage, 1, this, 4, 0);
                    spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_BURST, lateral, super.screenX, posY, 0, speed, 0);
                    drift = 0;
                    Sprites.playSound(5, SfxId.BOMB_DETONATE);
                    takeDamage(1, 1, Actor.player, 0, 0);
                    setCombat(ANIM_BOMB);
                }
                break;
            case 12:
                // The sprite moves 24 units along its offset each tick. When the delay ends, the
                // unit is credited and rolled for drops as onDeath would do, then removed.
                super.screenX += 24;
                speed = 0;
                drift = 0;
                if (isDelayDone()) {
                    frame = super.frameLimit - 1;
                    Sprites.killTotal++;
                    if (CraftData.indexOf(kind) >= 0) {
                        Sprites.killsByType[CraftData.indexOf(kind)]++;
                        Player.killCount++;
                    }
                    rollDrops();
                    unregister();
                }
                break;
            case 15:
                // State 15 holds a speed of -10, and touching the player hurts both sides.
                speed = -10;
                if (collidesWith(Actor.player) && Actor.player.isAlive()) {
                    Actor.player.takeDamage(contactDamage, 1, this, 4, 0);
                    spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_BURST, lateral, super.screenX, posY, 0, speed, 0);
                    Sprites.playSound(5, SfxId.BOMB_DETONATE);
                    takeDamage(1, 1, Actor.player, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    /** Caster AI: move to patrol height, then fire in bursts */
    private void updatePatrol() {
        switch (action) {
            case ACTION_IDLE:
                speed = 0;
                // Within 600 of the player in posY, the caster moves at the player's speed and
                // sets moveSpeed of 20 toward patrolCenter. Example: screenX -150 and centre -75
                // give +20.
                if (posY - Actor.player.posY < 600) {
                    speed = Actor.player.speed;
                    if (patrolCenter > super.screenX) {
                        moveSpeed = 20;
                    } else {
                        moveSpeed = -20;
                    }
                    // Within 30 of patrolCenter it snaps there, stops and re-aims. It moves on
                    // only if its sequence opens with idle; otherwise it waits here stopped.
                    if (MathUtil.abs(super.screenX - patrolCenter) < 31) {
                        // Reached patrol position - stop and aim
                        targetX = Actor.player.worldX;
                        targetY = Actor.player.posY;
                        if (actionSequence[0] == ACTION_IDLE) {
                            setState(actionSequence[1], facing);
                        }
                        moveSpeed = 0;
                        speed = 0;
                        super.screenX = patrolCenter;
                    }
                }
                break;
            case ACTION_WALK:
                updateWalk();
                break;
            case ACTION_JUMP: {
                // It advances while within two thirds of a view height. Each animation end fires
                // one shot by kind (kind 16 shows only a flash) and sets timer 7; after three
                // shots it re-aims, waits 60 and walks.
                if (posY - Actor.player.posY < Actor.camera.getViewHeight() * 2 / 3) {
                    speed = Actor.game.tickSpeed;
                }
                if (isAnimDone()) {
                    if (kind == 27) {
                        spawnProjectile(lateral, super.screenX - 15, posY, 2, 0, targetX, targetY, damage);
                        spawn(SpriteLibrary.SEQ_MUZZLE_FLASH, 2, lateral, super.screenX - 15, posY - 1, 0, 0, 0);
                    } else if (kind == 28) {
                        spawnProjectile(lateral, super.screenX - 15, posY, 3, 0, targetX, targetY, damage);
                        spawn(SpriteLibrary.SEQ_MUZZLE_FLASH, STATE_SPIN, lateral, super.screenX - 15, posY - 1, 0, 0, 0);
                    } else if (kind == 16) {
                        spawn(SpriteLibrary.SEQ_MUZZLE_FLASH, STATE_SPARK, lateral, super.screenX - 35, posY - 1, 0, 0, 0);
                    } else {
                        spawnProjectile(lateral, super.screenX - 15, posY, 0, 0, targetX, targetY, damage);
                        spawn(SpriteLibrary.SEQ_MUZZLE_FLASH, STATE_FLICKER, lateral, super.screenX - 15, posY - 1, 0, 0, 0);
                    }
                    setTimer(7);
                    shotCount++;
                }
                if (shotCount >= 3) {
                    shotCount = 0;
                    targetX = Actor.player.worldX;
                    targetY = Actor.player.posY;
                    setTimer(60);
                    setState(ACTION_WALK, facing);
                }
                break;
            }
            case ACTION_DIE: {
                // Effect 6 plays on the tick the timer reads 4 and again when the animation ends,
                // after which the unit is removed.
                if (getTimer() == 4) {
                    spawn(SpriteLibrary.SEQ_EXPLOSION, 6, lateral,
                        super.screenX, posY, 0, speed, 0);
                }
                if (isAnimDone()) {
                    speed = 0;
                    drift = 0;
                    spawn(SpriteLibrary.SEQ_EXPLOSION, 6, lateral,
                        super.screenX, posY, 0, speed, 0);
                    unregister();
                }
                break;
            }
            case 14:
                // wait for the player to get close
                speed = 0;
                // This is the opening wait set by loadState: once within 800 in posY the caster
                // advances, and when the animation ends it enters actionSequence[0] with a cleared
                // shot count.
                if (posY - Actor.player.posY < 800) {
                    speed = Actor.game.tickSpeed;
                    if (isAnimDone()) {
                        shotCount = 0;
                        setState(actionSequence[0], facing);
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Tower type AI: proximity aggro, rotating projectiles, ground explosion death */
    private void updateCaster() {
        // Contact hurts both sides and leaves a burst at the tower.
        if (collidesWith(Actor.player) && Actor.player.isAlive() && health > 0) {
            takeDamage(1, 1, Actor.player, 0, 0);
            Actor.player.takeDamage(contactDamage, 1, this, 4, 0);
            spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_BURST,
                lateral, super.screenX, posY, 0, speed, 0);
        }
        switch (action) {
            case ACTION_WALK:
                // When the idle animation ends with the player within 800 in posY, the tower aims
                // and starts firing in pose 1 with timer 15.
                if (isAnimDone() && isCloseTo(800)) {
                    setState(ACTION_JUMP, facing);
                    setPose(1, facing);
                    targetX = Actor.player.worldX;
                    targetY = Actor.player.posY;
                    setTimer(15);
                }
                break;
            case ACTION_JUMP:
                // One shot goes out every 6th global frame. The aim point moves with the animation
                // frame: frames 0-5 aim at the tower's own worldX, 6-11 at +200 and later frames
                // at -200, always at the captured targetY.
                if (GameContext.get().frameCount % 6 == 0) {
                    if (frame < 6) {
                        spawnProjectile(lateral, super.screenX - 30, posY, 0, 0, worldX, targetY, damage);
                    } else if (frame < 12) {
                        spawnProjectile(lateral, super.screenX - 30, posY, 0, 0, worldX + 200, targetY, damage);
                    } else {
                        spawnProjectile(lateral, super.screenX - 30, posY, 0, 0, worldX - 200, targetY, damage);
                    }
                }
                // When the attack animation ends, the tower goes back to walk in pose 0 with timer
                // 10.
                if (isAnimDone()) {
                    setState(ACTION_WALK, facing);
                    setPose(0, facing);
                    setTimer(10);
                }
                break;
            case ACTION_DIE:
                // After the delay, the tower explodes and moves to state 7; this branch does not
                // unregister it.
                if (isDelayDone()) {
                    spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_BLAST, lateral,
                        super.screenX - 20, posY - 1, 0, speed, 0);
                    spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_PELLET, lateral,
                        super.screenX - 20, posY - 1, 0, speed, 0);
                    setState(7, facing);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Diving type: stops once it reaches height 0, is removed when it falls
     * behind the camera, and explodes on death.
     */
    private void updateDiving() {
        // Ramming damage
        if (collidesWith(Actor.player) && Actor.player.isAlive() && health > 0) {
            takeDamage(1, 1, Actor.player, 0, 0);
            // Ramming hurts the player with damage rather than contactDamage.
            Actor.player.takeDamage(damage, 1, this, 4, 0);
            spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_BURST, lateral,
                super.screenX, posY, 0, speed, 0);
        }
        // The dive stops with animation 4 only when screenX is exactly 0.
        if (super.screenX == 0) {
            setAnimation(4);
            speed = 0;
        }
        // The unit is removed once its posY is more than 40 below the view top.
        if (Actor.camera.getViewTop() - posY > 40) {
            unregister();
        }
        // Death is handled at once: action is reset, explosions spawn and the unit is removed in
        // the same tick, with no death animation.
        if (action == ACTION_DIE) {
            action = 0;
            spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_BLAST,
                lateral, super.screenX, posY + 20, 0, speed, 0);
            spawn(SpriteLibrary.SEQ_EXPLOSION, STATE_PELLET,
                lateral, super.screenX, posY + 19, 0, speed, 0);
            unregister();
        }
    }

    /** Walk sequence traversal: cycle through 4-phase action sequence */
    private void updateWalk() {
        // Units stand still while walking; speed comes back only when a next action is chosen
        // below.
        speed = 0;
        if (isAnimDone()) {
            // The unit first returns to currentAction and re-aims, then scans the sequence for the
            // first entry equal to 1. A repeated 1 is used up by writing -1 and the unit stays; a
            // different, valid next entry becomes the state, with speed. Trace {1,1,4,-1}: the
            // first walk end sets entry 0 to -1; the second switches to state 4.
            setState(currentAction, facing);
            targetX = Actor.player.worldX;
            targetY = Actor.player.posY;
            if (actionSequence[0] == 1) {
                if (actionSequence[1] == 1) {
                    actionSequence[0] = -1;
                } else if (actionSequence[1] != -1) {
                    setState(actionSequence[1], facing);
                    speed = Actor.game.tickSpeed;
                }
            } else if (actionSequence[1] == 1) {
                if (actionSequence[2] == 1) {
                    actionSequence[1] = -1;
                } else if (actionSequence[2] != -1) {
                    setState(actionSequence[2], facing);
                    speed = Actor.game.tickSpeed;
                }
            } else if (actionSequence[2] == 1) {
                setState(actionSequence[3], facing);
                speed = Actor.game.tickSpeed;
            }
        }
    }

    /** Idle hover: enter and center on aimOffset */
    private void updateIdle() {
        // Nothing happens until the player is within one view height in posY. Then the unit creeps
        // at a third of game speed and drifts ±20 by facing.
        if ((posY - Actor.player.posY) < Actor.camera.getViewHeight()) {
            speed = Actor.game.tickSpeed / 3;
            if (facing == 0) {
                drift = -20;
            } else {
                drift = 20;
            }
            // The target uses the same lateral-to-world formula as spawnMinion. Example: centre
            // 160, width 320 and aimOffset 70 give 272; arriving means being within 20 world
            // units.
            int centerX = Actor.projector.getCenterX() + aimOffset * (Actor.projector.getWidth() / 2) / 100;
            if (MathUtil.abs(worldX - centerX) < 21) {
                // A sequence that opens with idle moves on to its second entry: a jump re-aims
                // first, while any other entry sets currentAction to walk. Otherwise the unit
                // returns to currentAction; in both cases it stops.
                if (actionSequence[0] == ACTION_IDLE) {
                    setState(actionSequence[1], facing);
                    if (actionSequence[1] == ACTION_JUMP) {
                        targetX = Actor.player.worldX;
                        targetY = Actor.player.posY;
                    } else {
                        currentAction = ACTION_WALK;
                    }
                } else {
                    setState(currentAction, facing);
                }
                drift = 0;
                speed = 0;
            }
        }
    }

    /** Advance at game speed until the animation ends, then start attacking */
    private void updateWaiting() {
        // The unit keeps advancing through the pause, then starts the next volley with a fresh aim
        // point.
        speed = Actor.game.tickSpeed;
        if (isAnimDone()) {
            setState(ACTION_JUMP, facing);
            targetX = Actor.player.worldX;
            targetY = Actor.player.posY;
        }
    }

    /** Attack sequence (one shot per 7 frames, 3 shots): */
    private void updateJump() {
        // The unit advances while within five sixths of a view height, except for the kind
        // excluded above.
        if (posY - Actor.player.posY < Actor.camera.getViewHeight() * 5 / 6
            && kind != EntityType.TYPE_TRI_FIGHTER) {
            speed = Actor.game.tickSpeed;
        }
        // The shot lands one tick after its muzzle flash: the animation end below shows the flash
        // and sets pendingAttack, and this block fires it on the next tick. The hover turret fires
        // a second spark instead of a projectile.
        if (pendingAttack == 1) {
            if (kind == EntityType.TYPE_CANNON_LIGHT || kind == EntityType.TYPE_CANNON_MEDIUM
                || kind == EntityType.TYPE_CANNON_HEAVY) {
                spawnProjectile(lateral, super.screenX - 30, posY, 0, 3, targetX, targetY, damage);
                pendingAttack = 0;
            } else if (kind == EntityType.TYPE_CANNON_TURRET) {
                spawnProjectile(lateral, super.screenX - 30, posY, 1, 0, targetX, targetY, damage);
                pendingAttack = 0;
            } else if (kind == EntityType.TYPE_HOVER_TURRET) {
                spawn(SpriteLibrary.SEQ_MUZZLE_FLASH, STATE_SPARK, lateral,
                    super.screenX - 35, posY - 1, 0, 0, 0);
                pendingAttack = 0;
            }
        }

        // Each animation end counts one shot and sets timer 7, even for kinds that spawn nothing
        // here.
        if (isAnimDone()) {
            if (kind == EntityType.TYPE_CANNON_LIGHT || kind == EntityType.TYPE_CANNON_MEDIUM
                || kind == EntityType.TYPE_CANNON_HEAVY) {
                // muzzle flash, shot follows next tick
                spawn(SpriteLibrary.SEQ_MUZZLE_FLASH, STATE_FLICKER, lateral + 3,
                    super.screenX - 30, posY - 1, 0, 0, 0);
                pendingAttack = 1;
            } else if (kind == EntityType.TYPE_CANNON_TURRET) {
                spawn(SpriteLibrary.SEQ_MUZZLE_FLASH, 1, lateral,
                    super.screenX - 30, posY - 1, 0, 0, 0);
                pendingAttack = 1;
            } else if (kind == EntityType.TYPE_HOVER_TURRET) {
                spawn(SpriteLibrary.SEQ_MUZZLE_FLASH, STATE_SPARK, lateral,
                    super.screenX - 35, posY - 1, 0, 0, 0);
                pendingAttack = 1;
            }
            shotCount++;
            setTimer(7);
        }
        // A volley ends only after three shots with no shot still pending. The unit re-aims, waits
        // 50 and walks, and currentAction becomes jump so updateWalk returns here.
        if (shotCount >= 3 && pendingAttack == 0) {
            shotCount = 0;
            pendingAttack = 0;
            targetX = Actor.player.worldX;
            targetY = Actor.player.posY;
            setTimer(50);
            currentAction = ACTION_JUMP;
            setState(ACTION_WALK, facing);
            // phase rotation
            if (actionSequence[0] == 4) {
                if (actionSequence[1] == 4) {
                    actionSequence[0] = -1;
                    setTimer(20);
                    setState(13, facing);
                } else if (actionSequence[1] != -1) {
                    setState(actionSequence[1], facing);
                }
            } else if (actionSequence[1] == 4) {
                if (actionSequence[2] == 4) {
                    actionSequence[1] = -1;
                    setTimer(20);
                    setState(13, facing);
                } else if (actionSequence[2] != -1) {
                    setState(actionSequence[2], facing);
                }
            } else if (actionSequence[2] == 4) {
                if (actionSequence[3] == 4) {
                    actionSequence[2] = -1;
                    setTimer(20);
                    setState(13, facing);
                } else if (actionSequence[3] != -1) {
                    setState(actionSequence[3], facing);
                }
            }
        }
    }

    /** Spawn a power-up of the given kind at this unit's position */
    private void spawnDrop(int angle, int screenX, int posY, int dropType) {
        // Drops are actors of type 93; getActor may return null, and then no drop appears.
        BattleUnit drop =
            (BattleUnit) Actor.game.getActor(93, -1);
        if (drop != null) {
            drop.lateral = angle;
            drop.reset();
            // Position uses the same lateral-to-world formula as spawnMinion, with a zero vertical
            // offset and the current scroll for screenY.
            drop.worldX = Actor.projector.getCenterX()
                + drop.lateral * (Actor.projector.getWidth() / 2) / 100;
            drop.screenX = 0;
            drop.posY = posY;
            drop.screenY = posY - Sprites.scrollDist;
            // The drop keeps a reference to the unit that dropped it, and setDropKind receives the
            // kind chosen in rollDrops.
            drop.lockedTarget = this;
            drop.setDropKind(dropType);
        }
    }

    /** Project to screen coordinates and draw scaled by depth */
    public void draw(PixelCanvas g) {
        // Mode-1 units are not drawn while more than 600 from the player in posY.
        if (mode == 1 && (posY - Actor.player.posY) > 600) {
            return;
        }
        // With no blink running, the unit is drawn every call. Otherwise each call decrements
        // blinkTimer and draws only odd values above 0, because && binds tighter than ||. Trace
        // from 4: 3 draws, 2 skips, 1 draws, 0 skips, then normal drawing resumes.
        if (blinkTimer == 0 || --blinkTimer > 0 && (blinkTimer & 1) != 0) {
            super.active = true;
            // project may return null, and then nothing is drawn although active was already set.
            screenPos = Actor.projector.project(lateral, super.screenX, posY, Actor.camera);
            if (screenPos != null) {
                // scale is a percentage that is 20 at the far edge of the view and 20+scaleBase at
                // the view top. Example: scaleBase 80, height 400 and 100 past the top give 20 +
                // 80*300/400 = 80. takeDamage reuses this value.
                scale = 20 + (scaleBase * (Actor.camera.getViewHeight()
                    - (posY - Actor.camera.getViewTop())))
                    / Actor.camera.getViewHeight();
                if (isMirrored()) {
                    // Both anchors are scaled by the same percentage; the mirrored path passes an
                    // extra -288 to sprite.draw.
                    sprite.draw(g, screenPos[0] + (anchorX * scale) / 100,
                        screenPos[1] + (super.screenX * scale) / 100, flags, frame, imageSet,
                        scale, scale, -288);
                } else {
                    sprite.draw(g, screenPos[0] + (anchorX * scale) / 100,
                        screenPos[1] + (super.screenX * scale) / 100, flags, frame, imageSet,
                        scale, scale);
                }
            }
        }
    }
}
