/*
 * Enemy actor whose behaviour depends on type. Type 51 is never drawn and only writes its stored
 * level into the map once. Other types are drawn with a depth-based scale and react to contact
 * with Actor.defaultSprite. The field recoil works as remaining hit points: applyRecoil subtracts
 * each hit and starts action 6 at zero or below. When action 6 arrives, update adds bonus points,
 * and stage score and gold for a known unit category, then moves to action 7. loadParams must run
 * before update, since it sets levelPending.
 */
package unnamed;

public final class Enemy2 extends Enemy {
    private int level;

    // set when the level value still has to be stored into the map
    private boolean levelPending;

    public Enemy2(int i, SpriteData level) {
        super(i, level);
    }

    public final void reset2() {
        super.reset2();
        if (type == 68) {
            posY = -69;
        }
        // This 5 is the budget that applyRecoil subtracts each hit from.
        recoil = 5;
        scaleBase = 120;
        setFlags(0);
    }

    public final boolean loadParams(int[] iArr) {
        super.loadParams(iArr);
        // Only type 51 reads the eighth parameter. levelPending is set for every type, but only
        // type 51 consumes it in update.
        if (type == 51 && iArr.length > 7) {
            level = iArr[7];
        }
        levelPending = true;
        applyEnemyStats();
        // facing is Integer.MIN_VALUE (only the sign bit) when posX lies left of the map's scroll
        // position, and 0 otherwise.
        facing = posX - Actor.map.getScrollPosition() < 0 ? Integer.MIN_VALUE : 0;
        startAction(1, facing);
        return true;
    }

    public final void advance() {
    }

    public final void render(RgbCanvas rgbCanvas) {
        if (type != 51) {
            // while the cooldown runs down the sprite is only drawn on odd ticks
            if (cooldown == 0 || --cooldown > 0 && (cooldown & 1) != 0) {
                cellPos = Actor.map.computeHitPoint(cellX, posY, row, Actor.viewport);
                if (cellPos != null) {
                    // scale is a percentage applied to the offsets below. With scaleBase 120,
                    // screen depth 100 and row 50 past posZ it is 20 + 120*50/100 = 80, and at row
                    // == posZ it is 140.
                    scale = 20 + ((scaleBase * (Actor.viewport.getScreenDepth() - (row - Actor.viewport.getPosZ()))) / Actor.viewport.getScreenDepth());
                    // While decrementTimer returns true the plain parts are drawn; otherwise the
                    // tinted variant is drawn.
                    if (decrementTimer()) {
                        frameSet.paintParts(rgbCanvas, cellPos[0] + ((offsetX * scale) / 100), cellPos[1] + ((posY * scale) / 100), flags, frameIndex, layer, scale, scale);
                        return;
                    }
                    frameSet.paintPartsTinted(rgbCanvas, cellPos[0] + ((offsetX * scale) / 100), cellPos[1] + ((posY * scale) / 100), flags, frameIndex, layer, scale, scale, -288);
                }
            }
        }
    }

    public final void update() {
        if (type == 51) {
            if (levelPending) {
                // This runs once after loadParams; type 51 then skips all other update logic.
                Actor.map.setCurve(row, level);
                levelPending = false;
            }
            return;
        }
        switch (actionType) {
            case 1:
                if (type == 66 && frameId == 1 && isArrived()) {
                    frameIndex = frameCount - 1;
                    playSound();
                }
                // On contact with a defaultSprite that has ammo, the screen shakes (8 while
                // charging, 3 otherwise). A type-62 child spawns at the sprite, with the sign bit
                // set when this enemy is not left of it. The sprite takes bonusValue damage, or
                // 1.5 times it while charging (10 becomes 15). Then this enemy hits itself with
                // its own remaining recoil.
                if (collidesWith(Actor.defaultSprite) && Actor.defaultSprite.hasAmmo()) {
                    accelY = 5;
                    if (Actor.defaultSprite.isCharging()) {
                        GameStage.startShake(5, 8);
                    } else {
                        GameStage.startShake(5, 3);
                    }
                    if (cellX < Actor.defaultSprite.cellX) {
                        spawnChild(62, 4, Actor.defaultSprite.cellX, Actor.defaultSprite.posY - 40, Actor.defaultSprite.row, 0, Actor.defaultSprite.accelY, 0);
                    } else {
                        spawnChild(62, Integer.MIN_VALUE + 4, Actor.defaultSprite.cellX, Actor.defaultSprite.posY - 40, Actor.defaultSprite.row, 0, Actor.defaultSprite.accelY, 0);
                    }
                    Actor.defaultSprite.applyRecoil(Actor.defaultSprite.isCharging() ? (bonusValue * 3) / 2 : bonusValue, 1, this, 4, 0);
                    // This is captured before the self-hit because that hit drops recoil to zero
                    // or below unless Player2 supplies a negative bonus. Type 66 spawns its effect
                    // only when it was already spent and applyRecoil returned early.
                    boolean hadRecoil = recoil > 0;
                    applyRecoil(recoil, 1, Actor.defaultSprite, 4, 0);
                    if (type == 66 && !hadRecoil) {
                        spawnChild(62, 5, cellX, posY, row - 1, 0, accelY, 0);
                        playSound();
                        return;
                    }
                    return;
                }
                return;
            case 6:
                if (isArrived()) {
                    GameStage.bonusPoints++;
                    // A getUnitCategory result below 0 adds no stage score and no gold.
                    if (CommandDispatcher.getUnitCategory(type) >= 0) {
                        GameStage.stageScores[CommandDispatcher.getUnitCategory(type)]++;
                        Player2.gold++;
                    }
                    accelY = 0;
                    startAction(7, facing);
                    if (type == 84 || type == 86 || type == 85) {
                        spawnChild(62, 7, cellX, posY, row - 1, 0, accelY, 0);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void reset() {
    }

    /**
     * Hits on a spent enemy are ignored. The bonus comes from the first Player2 slot, 0 and then
     * 1, whose getDamage equals attackRange.
     */
    public final void applyRecoil(int damage, int hitType, Actor source, int element1, int element2) {
        if (recoil <= 0) {
            return;
        }
        if (Player2.getDamage(0) == attackRange) {
            damage += Player2.getDamageCap(0);
        } else if (Player2.getDamage(1) == attackRange) {
            damage += Player2.getDamageCap(1);
        }
        // Every hit removes at least 1: damage -3 with no bonus still takes 1.
        if (damage <= 0) {
            damage = 1;
        }
        recoil -= damage;
        // Type 66 only spawns an effect and plays a sound. It never takes the defeat branch, even
        // when recoil drops to zero or below.
        if (type == 66) {
            spawnChild(62, 5, cellX, posY - 10, row, 0, accelY, 0);
            playSound();
        } else if (recoil <= 0) {
            if (type == 84 || type == 86 || type == 85) {
                spawnChild(62, 7, cellX, posY, row - 1, 0, accelY, 0);
            } else if (type == 65 || type == 68) {
                // spawnUnit may return null, and then nothing is placed. Otherwise the new type-66
                // unit takes this enemy's cellX and posY at row - 1.
                Enemy2 spawned = (Enemy2) Actor.world.spawnUnit(66, -1);
                if (spawned != null) {
                    spawned.reset2();
                    spawned.actionType = 1;
                    spawned.cellX = cellX;
                    spawned.posY = posY;
                    spawned.row = row - 1;
                    spawned.depth = spawned.row - GameStage.scrollOffset;
                    spawned.setFlags(1);
                }
            }
            startAction(6, facing);
            GameStage.coinCount++;
        } else if (hitType == 0) {
            countdown = 2;
        } else if (hitType == 1 && countdown < 0) {
            countdown = 1;
        }
    }
}
