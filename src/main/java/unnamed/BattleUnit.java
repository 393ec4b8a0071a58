/*
 * Drives one game unit whose behaviour depends on kind. Kinds 1 to 5 follow a parent unit. SEEK
 * units home in on sceneState and damage it, ITEM units add to PlayerStats on contact, and GUARD
 * units stay pinned to sceneState and destroy threats they touch for a timed span. move()
 * integrates velocity and converts worldX through the projector, draw() scales and projects the
 * sprite, and onEnd() picks the AI routine for the frame. Per-kind progress lives in stateTimer,
 * travelFrames, phase and jumpStep, which reset() clears so a reused unit starts from its first
 * branch.
 */
package unnamed;

/**
 * 战斗单位：按 kind 分派不同的行为。
 */
public class BattleUnit extends Actor {

    // =========================================================================
    //  常量
    // =========================================================================

    // --- kind constants (dispatch targets) ---
    /** 追踪 */ public static final int SEEK = 61;
    /** 守卫 */ public static final int GUARD = 72;
    /** 道具 */ public static final int ITEM = 93;


    // --- 定时器 ---
    public int stateTimer;        // 基础状态计数器

    // --- 追踪状态 ---
    public int travelFrames;       // seeker expected travel frames

    // --- AI状态 ---
    public int phase;           // state machine phase
    /**
     * Subtracted from anchorX each frame by seek sprite 3, doubled on odd frame counts; stays 0
     * when travelFrames is 0.
     */
    public int jumpStep;            // per-frame horizontal correction

    // --- Internal ---
    protected Actor lockedTarget;
    /** owning unit, followed while flying */
    protected Actor parentUnit;

    // --- Public object refs
    public int attackId;

    /**
     * Passed as the fourth argument of takeDamage on type 0 hits (seek sprite 1 and the default
     * seek variants); type 1 hits pass 0 there instead.
     */
    public int damageValue;

    // =========================================================================
    //  生命周期
    // =========================================================================

    public BattleUnit(int slotIndex, Level level) {
        super(slotIndex, level);
    }

    /**
     * Reset: rebuild spawn-time runtime state.
     */
    @Override
    public void reset() {
        // Clearing the counters makes a recycled unit restart its AI; for example, seek sprite 3
        // recomputes travelFrames because stateTimer is back to 0.
        super.reset();
        stateTimer = 0;
        travelFrames = 0;
        phase = 0;
        jumpStep = 0;
    }

    // =========================================================================
    //  更新循环
    // =========================================================================

    /** Movement — velocity with acceleration and projection */
    @Override
    public void move() {
        // prev velocities
        prevVelX = velX;
        // Positions below advance by these saved values, so acceleration added now only shows in
        // next frame's movement.
        prevVelY = velY;
        prevVelRot = velRot;


        // velocity += acceleration
        velX += accX;
        // Clamping applies only in the direction of acceleration, so a velocity already past the
        // limit the other way, or with zero acceleration, is left as is.
        if (accX > 0 && velX > maxVelX) velX = maxVelX;
        if (accX < 0 && velX < -maxVelX) velX = -maxVelX;

        velY += accY;
        if (accY > 0 && velY > maxVelY) velY = maxVelY;
        if (accY < 0 && velY < -maxVelY) velY = -maxVelY;

        velRot += accRot;
        if (accRot > 0 && velRot > maxVelRot) velRot = maxVelRot;
        if (accRot < 0 && velRot < -maxVelRot) velRot = -maxVelRot;

        // project scene coords to screen position using depth/focal data
        screenX = projector.getDistance() + (worldX * (projector.getHorizonY()/2)) / 100;

        // apply screen-space velocity to screenX
        screenX += prevVelX;

        // reverse-project screenX back into scene X
        if (prevVelX != 0) {
            // Reverse projection runs only when X moved, because integer rounding would otherwise
            // shift a stationary unit (worldX 41 would come back as 40). Example: distance 120,
            // horizonY 100 and worldX 40 give screenX 140; prevVelX 3 makes it 143, which maps
            // back to worldX 23*100/50 = 46.
            worldX = ((screenX - projector.getDistance()) * 100) / (projector.getHorizonY()/2);
        }

        // apply scene Y and Z velocities directly
        posY += prevVelY;
        // velRot serves as the Z velocity here, so posZ grows by it each frame.
        posZ += prevVelRot;

        // Units of kinds 1 to 5 drop their own motion and snap to the parent each frame. They take
        // the same worldX, sit 20 above when the parent is in the last slot and 25 above
        // otherwise, and use one Z unit less. The casts require the parent to be a Monster.
        if (isFlying() && parentUnit != null) {
            worldX = ((Actor) parentUnit).worldX;
            if (parentUnit.slot == game.slotCount - 1) {
                posY = ((Monster) parentUnit).posY - 20;
            } else {
                posY = ((Monster) parentUnit).posY - 25;
            }
            posZ = parentUnit.posZ - 1;
        }
    }

    /** 渲染 */
    @Override
    public void draw(PixelCanvas g) {
        // With a nonzero delay the unit blinks: delay drops each call and the unit is drawn only
        // while delay stays positive and odd. Delay 4 draws at 3 and 1, skips 2 and 0, then draws
        // every frame. active becomes true only on drawn frames.
        if (delay == 0 || --delay > 0 && (delay & 1) != 0) {
            active = true;

            // compute scale from depth
            scale = 20 + depthScale * (camera.getSpan() - (posZ - camera.getPosition())) / camera.getSpan();

            // scene to screen
            screenPos = projector.project(worldX, posY + anchorY * scale / 100, posZ, camera);

            // scale falls linearly from 20 + depthScale at the camera to 20 one span away;
            // depthScale 80, span 400 and 100 ahead give 20 + 80*300/400 = 80. A null projection
            // draws nothing.
            if (screenPos != null) {
                // draw
                int drawScale = scale * (240 + posY) / 240;
                // drawScale shrinks further with height: posY -60 at scale 80 gives 80*180/240 =
                // 60. Flying units get a red tint on frame 0 and layer 0 once sceneState is ready,
                // ITEM units on frame 0 get a white tint, and the rest paint untinted.
                if (isFlying() && sceneState.isReady()) {
                    sprite.paintPartsTinted(g, screenPos[0] + anchorX*scale/100, screenPos[1] + posY*scale/100, flags, 0, 0, drawScale, drawScale, 0xFFFF0000);
                }
                else if(kind == BattleUnit.ITEM && frame == 0) {
                    sprite.paintPartsTinted(g, screenPos[0] + anchorX*scale/100, screenPos[1] + posY*scale/100, flags, frame, layer, drawScale, drawScale, 0xFFFFFFFF);
                }
                else {
                    sprite.paintParts(g, screenPos[0] + anchorX*scale/100, screenPos[1] + posY*scale/100, flags, frame, layer, drawScale, drawScale);
                }
            }
        }
    }

    /**
     * Kinds 1 to 5 are the parent-following units; onEnd tests this before the named kind
     * constants.
     */
    private boolean isFlying() {
        switch(kind) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    // =========================================================================
    //  逻辑
    // =========================================================================

    // 注意：游戏玩法入口，按 kind 调度。
    @Override
    public void onEnd() {
        // Any kind other than 1 to 5, SEEK, ITEM or GUARD runs no AI here.
        if (isFlying()) {
            idleAi();
        }
        else if(kind == BattleUnit.SEEK) {
            seekAi();
        }
        else if(kind == BattleUnit.ITEM) {
            useItemAi();
        }
        else if (kind == BattleUnit.GUARD) {
            guardAi();
        }
    }

    // 所属单位消失时一起移除
    private void idleAi() {
        // Removes the follower once it has no parent or the parent's entry in Sprites.slots is
        // cleared, so it never outlives its owner.
        if (parentUnit == null || Sprites.slots[parentUnit.slot] == null) {
            unregister();
        }
    }

    private void seekAi() {
        // spriteIndex picks the seek variant. 4 falls until posY reaches 60 and becomes a type 53
        // spawn, 5 hovers then dives, 3 closes in along Z, 1 waits on lockedTarget, and 7 runs
        // bombardAi. The rest descend to posY 0 and wait for contact.
        if (spriteIndex == 4) {
            if (posY >= 60) {
                spawn(53, 1, worldX, posY, posZ, 0, 0, 0);
                unregister();
            }
        } else if (spriteIndex == 5) {
            // Matching velRot to the target's Y velocity keeps pace with it. From posY -60 the
            // unit stops vertically, and once stateTimer passes 10 it dives with velRot -5 and
            // velY 3, steering by a fifth of the screen gap each frame.
            velRot = sceneState.getVelocityY();
            if (posY >= -60) {
                velY = 0;
                stateTimer++;
                if (stateTimer > 10) {

                    velRot = -5;
                    velY = 3;
                    velX = (sceneState.screenX - screenX) / 5;
                    if (collidesWith(sceneState)) {
                        sceneState.takeDamage(attackId, 1, this, 0, 0);
                        stateTimer = 0;
                        spawn(62, 5, worldX, posY-20, posZ, 0, velRot, 0);
                        unregister();
                    }
                }
            }
        } else if (spriteIndex == 3) {
            if (stateTimer == 0) {
                // travelFrames estimates the frames needed to close the Z gap at the target's
                // speed plus 5: target posZ 100, own posZ 200 and target velRot 5 give 100/10 =
                // 10. jumpStep is then anchorX/10/2.
                travelFrames = -(sceneState.posZ - posZ) / (sceneState.velRot + 5);
                if (travelFrames != 0) {
                    jumpStep = anchorX / travelFrames / 2;
                }
            }
            stateTimer++;
            velRot = 0;
            velY = 6;
            // Steering runs only during the first half of the estimated travel; after that velX
            // keeps its last value.
            if (stateTimer < travelFrames/2) {
                velX = (sceneState.screenX - screenX) / 5;
            }
            if (jumpStep != 0) {
                // anchorX drops by jumpStep on even frame counts and by twice that on odd ones, so
                // jumpStep 2 alternates 2 and 4.
                if (Engine.instance().frameCount % 2 == 0) {
                    anchorX -= jumpStep;
                } else {
                    anchorX -= jumpStep * 2;
                }
            }
            if (collidesWith(sceneState)) {
                sceneState.takeDamage(attackId, 1, this, 0, 0);
                stateTimer = 0;
                unregister();
            }
            // A unit left more than 40 Z units behind the camera position is removed.
            if (camera.getPosition() - posZ > 40)
                unregister();
        } else if (spriteIndex == 1) {
            // Sprite 1 stays inert while lockedTarget has kind 0, so lockedTarget must be set for
            // this variant. Contact only counts while sceneState is alive.
            if (lockedTarget.kind == 0)
                return;
            if (collidesWith(sceneState) && sceneState.isAlive()) {
                sceneState.takeDamage(attackId, 0, this, damageValue, 0);
                unregister();
            }
            if (camera.getPosition() - posZ > 40)
                unregister();
        } else if (spriteIndex == 7) { // 轰炸
            bombardAi();
        } else {
            // Default variants stop descending at posY 0 and deal damageValue on contact with a
            // living target.
            if (posY >= 0) {
                velY = 0;
            }
            if (collidesWith(sceneState) && sceneState.isAlive()) {
                sceneState.takeDamage(attackId, 0, this, damageValue, 0);
                unregister();
            } else {
                if (camera.getPosition() - posZ > 40)
                    unregister();
            }
        }
    }

    /** 被玩家捕获的东西 */
    private void useItemAi() {
        // A pickup needs positive energy and contact. Every pickup then removes the item, even
        // when the stat is full or spriteIndex matches no case.
        if (PlayerStats.getEnergy() > 0
                && collidesWith(sceneState)) {
            spawn(62, 11, worldX, -40, sceneState.posZ - 1, 0, sceneState.getVelocityY(), 0);
            if (spriteIndex == 0) {
                // Energy rises by 20 only while it is below the cap in levelTable for the current
                // level.
                if (PlayerStats.getEnergy() < PlayerStats.levelTable[PlayerStats.level][0]) {
                    PlayerStats.addEnergy(20);
                    game.showMessage("耐久度+20", 10, 0xACFFBB, 0xACFFBB, false);
                } else {
                    game.showMessage("耐久度已满", 10, 0xACFFBB, 0xACFFBB, false);
                }
            } else if (spriteIndex == 2) {
                // The ammo cap comes from ammoTable for the current weaponIndex.
                if (PlayerStats.getAmmo() < PlayerStats.ammoTable[PlayerStats.weaponIndex][0]) {
                    PlayerStats.addAmmo(10);
                    game.showMessage("推进能量+10", 10, 0xACFFBB, 0xACFFBB, false);
                } else {
                    game.showMessage("推进能量已满", 10, 0xACFFBB, 0xACFFBB, false);
                }
            } else if (spriteIndex == 1) {
                if (PlayerStats.getBombs() < PlayerStats.bombTable[PlayerStats.bombIndex][0]) {
                    // Two bombs are given only with comboState 1 and room for both: with cap 5,
                    // holding 3 gives +2 and holding 4 gives +1.
                    if (sceneState.getComboState() == 1 && PlayerStats.getBombs() <= PlayerStats.bombTable[PlayerStats.bombIndex][0] - 2) {
                        PlayerStats.addBombs(2);
                        game.showMessage("导弹数+2", 10, 0xACFFBB, 0xACFFBB, false);
                    } else {
                        PlayerStats.addBombs(1);
                        game.showMessage("导弹数+1", 10, 0xACFFBB, 0xACFFBB, false);
                    }
                } else {
                    game.showMessage("导弹数已满", 10, 0xACFFBB, 0xACFFBB, false);
                }
            } else if (spriteIndex == 3) {
                PlayerStats.addGold(100);
                game.showMessage("金钱+100", 10, 0xACFFBB, 0xACFFBB, false);
            } else if (spriteIndex == 4 && sceneState.hasShot) {
                // Sprite 4 acts only after guardAi's final phase has set hasShot.
                sceneState.fired = true;
            }
            unregister();
        } else if (camera.getPosition() - posZ > 40) {
            unregister();
        }
    }

    /** 轰炸 */
    private void bombardAi() {
        // Bombard sequence over stateTimer: frame 1 spawns a type 29 effect, frames 1 to 4 slide 5
        // along X, and frame 5 sets velRot 100. From frame 5 on the unit sweeps threats every
        // frame, and the timer is held at 10 so the frame 1 branch never recurs.
        if (!enabled) {
            unregister();
            return;
        }
        stateTimer++;
        if (stateTimer == 1) {
            if (facing == 0) {
                // Facing 0 adds bit 0x80000000 to the spawn argument, the bit the drawing code in
                // this program reads as a horizontal mirror.
                spawn(29, 0x80000005, worldX, -50, posZ, 0, velRot, 0);
            } else {
                spawn(29, 5, worldX, -50, posZ, 0, velRot, 0);
            }
        } else if (stateTimer >= 5) {
            // Only facing 0 sweeps. Any enemy, trap or projectile whose posZ is less than 100
            // ahead, including everything behind, is hit. Ordinary ones take damage equal to their
            // health, while explosions and projectiles take 25 only when isNewSerialFor(this) is
            // true.
            if (facing == 0) {
                for (int i=0; i<game.actorCount; i++) {
                    if ((Actor)game.actors[i] != null
                            && (((Actor)game.actors[i]).isEnemy()
                            || ((Actor)game.actors[i]).isTrap()
                            || ((Actor)game.actors[i]).isProjectile())) {
                        if (((Actor)game.actors[i]).posZ - posZ < 100) {
                            if (!((Actor)game.actors[i]).isExplosion()
                                    && !((Actor)game.actors[i]).isProjectile()) {
                                ((Actor)game.actors[i]).takeDamage(
                                        ((Actor)game.actors[i]).health, 1, this, 0, 0);
                            } else {
                                if (((Actor)game.actors[i]).isNewSerialFor(this)) {
                                    ((Actor)game.actors[i]).takeDamage(25, 1, this, 0, 0);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (stateTimer < 5) {
            if (facing == 0) {
                worldX -= 5;
            } else {
                worldX += 5;
            }
        } else if (stateTimer == 5) {
            velRot = 100;
        } else {
            if (stateTimer > 10) {
                stateTimer = 10;
            }
        }
        // Past the far edge of the camera span the unit is removed. Within the last 80 of the
        // span, a type 62 effect is spawned 600 behind on every frame.
        if (posZ - camera.getPosition() > camera.getSpan()) {
            unregister();
        } else if (posZ - camera.getPosition() > camera.getSpan() - 80) {
            if (facing == 0) {
                spawn(62, 0x80000008, worldX, -90, posZ - 600, 0, velRot, 0);
            } else {
                spawn(62, 8, worldX, -90, posZ - 600, 0, velRot, 0);
            }
        }
    }

    /** 跑向角色的警卫盾 */
    private void guardAi() {
        if (enabled) {
            isTimerExpired();
        }
        // The guard is re-placed every frame: 200 ahead of sceneState if it was ahead, otherwise 2
        // less in Z, always at sceneState's worldX.
        if (posZ > sceneState.posZ) {
            posZ = sceneState.posZ + 200;
        } else {
            posZ = sceneState.posZ - 2;
        }
        worldX = ((Actor) sceneState).worldX;

        switch (phase) {
            // Phase 0 waits for the current animation to end, then sets flags 1 for spriteIndex 0
            // and 4 otherwise, adding bit 0x80000000 for facing 0. It starts a timer of 300 with
            // comboState 1 and 200 otherwise.
            case 0 /*begin a guard animation*/: {
                if (isEnded()) {
                    phase = 1;
                    if (spriteIndex == 0) {
                        setFlags(facing == 0 ? 1 : 0x80000001);
                    } else {
                        setFlags(facing == 0 ? 4 : 0x80000004);
                    }
                    if (sceneState.getComboState() == 1) {
                        setTimer(300);
                    } else {
                        setTimer(200);
                    }
                }
            } break;
            case 1 /*wait until timer expired*/: {
                // Unlike the bombard sweep, this one selects isHostile actors and needs actual
                // collision rather than a Z range; the damage rules are the same.
                for (int i=0; i<game.actorCount; i++) {
                    if ((Actor)game.actors[i] != null
                            && (((Actor)game.actors[i]).isHostile()
                            || ((Actor)game.actors[i]).isTrap()
                            || ((Actor)game.actors[i]).isProjectile())) {
                        if (collidesWith((Actor)game.actors[i])) {
                            if (!((Actor)game.actors[i]).isExplosion()
                                    && !((Actor)game.actors[i]).isProjectile()) {
                                ((Actor)game.actors[i]).takeDamage(
                                        ((Actor)game.actors[i]).health, 1, this, 0, 0);
                            } else {
                                if (((Actor)game.actors[i]).isNewSerialFor(this)) {
                                    ((Actor)game.actors[i]).takeDamage(25, 1, this, 0, 0);
                                }
                            }
                        }
                    }
                }
                // When the timer runs out, only spriteIndex 1 switches animation before phase 2.
                if (getTimer() <= 0) {
                    phase = 2;
                    if (spriteIndex == 1) {
                        setFlags(facing == 0 ? 2 : 0x80000002);
                    }
                }
            } break;
            case 2 /*finish*/: {
                // Once the animation ends, the guard freezes on its last frame, removes itself and
                // sets hasShot, which lets an ITEM with spriteIndex 4 set fired.
                if (isEnded()) {
                    frame = frameTotal - 1;
                    unregister();
                    sceneState.hasShot = true;
                }
            } break;
        }
    }

    @Override
    public void takeDamage(int f, int t, Actor e, int x, int y) {
        // Own health drops by f after the inherited handling. Only SEEK units with spriteIndex 3,
        // 4 or 5 die here, each spawning a type 62 effect 20 above. Sprite 3 adds a second effect
        // 2 left and one Z unit less, and sprites 4 and 5 count a kill in killTotal and in
        // stats[10] or stats[11].
        super.takeDamage(f, t, e, x, y);
        health -= f;
        if (health <= 0 && kind == BattleUnit.SEEK && (spriteIndex == 3 || spriteIndex == 4 || spriteIndex == 5)) {
            unregister();
            spawn(62, 5, worldX, posY - 20, posZ, anchorX, velRot, 0);
            if (spriteIndex == 3) {
                spawn(62, 5, worldX - 2, posY - 20, posZ - 1, anchorX, velRot, 0);
            } else if (spriteIndex == 4) {
                Sprites.killTotal++;
                Sprites.stats[10]++;
            } else if (spriteIndex == 5) {
                Sprites.killTotal++;
                Sprites.stats[11]++;
            }
        }
    }
}
