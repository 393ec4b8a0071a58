/*
 * Gives Actor subclasses combat stats, a countdown timer and a mapping from action codes to
 * animation states, plus helpers that spawn effect and projectile units from the world.
 * applyEnemyStats reads CommandDispatcher.spawnTable, so the enemy table must be loaded first.
 * startAction turns an action code into a state through requestState, which adds the facing bit
 * and calls setFlags only on change. The spawn helpers place the new unit relative to the map
 * scroll and aim it with per-step deltas.
 */
package unnamed;

public abstract class Enemy extends Actor {

    public int countdown;
    public int mode;
    public int actionType;
    int phase;
    public int attackRange;
    public int baseSpeed;
    public int defence;
    public int bonusValue;

    public void reset2() {
        super.reset2();
        this.countdown = 0;
    }

    public void reset() {
        // advance runs before the update hook, which does nothing here unless a subclass overrides
        // it.
        this.advance();
        this.update();
    }

    public void advance() {
        super.advance();
    }

    public void update() {
    }

    public Enemy(int id, SpriteData sprite) {
        super(id, sprite);
    }

    public final void applyEnemyStats() {
        // Rows are scanned in table order and the first match wins: column 1 must equal type, and
        // column 2 must be 0, matching any frameId, or equal frameId. With no match every stat
        // keeps its current value.
        for (int i = 0; i < CommandDispatcher.spawnTable.length; ++i) {
            if (this.type == CommandDispatcher.spawnTable[i][1] && (CommandDispatcher.spawnTable[i][2] == 0 || CommandDispatcher.spawnTable[i][2] != 0 && this.frameId == CommandDispatcher.spawnTable[i][2])) {
                this.attackRange = CommandDispatcher.spawnTable[i][4];
                // Column 5 sets both recoil and baseSpeed.
                this.recoil = this.baseSpeed = CommandDispatcher.spawnTable[i][5];
                this.defence = CommandDispatcher.spawnTable[i][6];
                this.bonusValue = CommandDispatcher.spawnTable[i][7];
                return;
            }
        }
    }

    public final void startAction(int action, int param) {
        // actionType is recorded for every code, but codes without a case, such as 5 or 8, leave
        // the state unchanged.
        this.actionType = action;
        switch (action) {
            case 0:
            case 9:
                if (this.type == 0) {
                    this.requestState(0, this.facing);
                } else if (this.isBlock()) {
                    this.requestState(0, this.facing);
                } else if (this.type == 26) {
                    this.requestState(0, this.facing);
                }
                break;
            case 1:
                if (this.isBlock()) {
                    // A block in phase 4 takes state 6 instead of its usual one, here and for
                    // action 4.
                    if (this.phase == 4) {
                        this.requestState(6, this.facing);
                    } else {
                        this.requestState(1, this.facing);
                    }
                } else if (this.isEffect()) {
                    this.requestState(0, this.facing);
                }
                break;
            case 2:
                // Actions 2 and 3 set flags directly, without the facing bit or the change check
                // of requestState.
                this.setFlags(1);
                break;
            case 3:
                this.setFlags(2);
                break;
            case 4:
                if (this.isBlock()) {
                    if (this.phase == 4) {
                        this.requestState(6, this.facing);
                    } else {
                        this.requestState(2, this.facing);
                    }
                }
                break;
            case 6:
            case 12:
                // Branch order matters: type 64 with frameId 0 or 1 and type 67 are chosen before
                // the block test, and among blocks type 14 takes 4, types 15 and 16 take 2, and
                // the rest take 3.
                if (this.type == 64 && this.frameId < 2) {
                    this.requestState(2, this.facing);
                } else if (this.type == 67) {
                    this.requestState(4, this.facing);
                } else if (this.isBlock()) {
                    if (this.type == 14) {
                        this.requestState(4, this.facing);
                    } else if (this.type != 16 && this.type != 15) {
                        this.requestState(3, this.facing);
                    } else {
                        this.requestState(2, this.facing);
                    }
                } else if (this.isEffect()) {
                    this.requestState(1, this.facing);
                }
                break;
            case 7:
                if (this.isBlock()) {
                    this.requestState(4, this.facing);
                } else if (this.type == 64) {
                    this.requestState(2, this.facing);
                } else if (this.type == 67) {
                    this.requestState(4, this.facing);
                } else if (this.isEffect()) {
                    this.requestState(2, this.facing);
                } else if (this.type == 0) {
                    this.requestState(0, this.facing);
                } else if (this.type == 0) {
                    this.requestState(0, this.facing);
                } else if (this.type >= 30 && this.type <= 32) {
                    this.requestState(6, this.facing);
                } else if (this.type >= 52 && this.type <= 56) {
                    this.requestState(2, this.facing);
                } else if (this.type == 34) {
                    this.requestState(3, this.facing);
                }
                break;
            default:
                return;
        }
    }

    public final void requestState(int frameNumber, int direction) {
        // Facing 0 stores the plain frame number; any other facing sets bit 31, so frame 3 becomes
        // 0x80000003. The compare keeps a state already set from being set again.
        if (direction == 0) {
            if (this.flags != frameNumber) {
                this.setFlags(frameNumber);
            }
        } else if (this.flags != (frameNumber | 0x80000000)) {
            this.setFlags(frameNumber | 0x80000000);
        }
    }

    public final void spawnEffect(int variant, int movementSpeed, int skillId, int posY, int skillDamage, int offsetX, int accelY) {
        // If spawnUnit returns null, nothing is spawned and no error is raised.
        Shot fx = (Shot) world.spawnUnit(62, -1);
        if (fx != null) {
            // reset2 runs first, so the assignments after it are the values that stick.
            fx.reset2();

            fx.cellX = skillId;
            fx.posY = posY;
            fx.row = skillDamage;
            // depth is the row made relative to the current GameStage scroll offset.
            fx.depth = skillDamage - GameStage.scrollOffset;
            fx.offsetX = offsetX;
            fx.accelY = accelY;
            fx.setFlags(movementSpeed);
        }
    }

    public final void spawnProjectile(int skillId, int posY, int skillDamage, int movementSpeed, int offsetX, int targetX, int targetRow, int slotValue) {
        Soldier projectile = (Soldier) world.spawnUnit(61, -1);
        if (projectile != null) {
            projectile.cellX = skillId;
            projectile.reset2();
            // skillId acts as a percentage of half the road width from the scroll position: road
            // width 200 and skillId 50 give scroll + 50.
            projectile.posX = map.getScrollPosition() + skillId * (map.getRoadWidth() / 2) / 100;
            projectile.posY = posY;
            projectile.row = skillDamage;
            projectile.depth = skillDamage - GameStage.scrollOffset;
            projectile.accelY = -20;
            projectile.offsetX = offsetX;

            int distance;
            // The step count is the row gap divided by world.bgmId, which must be nonzero; without
            // a positive count the direction deltas are not set here.
            if ((distance = (skillDamage - targetRow) / world.bgmId) > 0) {
                projectile.targetDirX = -(projectile.posX - targetX) / distance;
                // Division binds before the shift, so the per-step y delta is doubled: posY 60
                // over 10 steps gives -6 << 1 = -12.
                projectile.targetDirY = -projectile.posY / distance << 1;
            }

            // The position is moved back one step before the first update, and row rises by 20
            // since accelY is -20.
            projectile.posX -= projectile.targetDirX;
            projectile.posY -= projectile.targetDirY;
            projectile.row -= projectile.accelY;
            projectile.owner = this;
            projectile.setFlags(movementSpeed);
            projectile.slot2 = slotValue;
        }
    }

    /**
     * Same as spawnProjectile, but accelY is -10 and the vertical step is -posY / (distance - 5),
     * set only when distance exceeds 5.
     * For example, posY 60 and distance 10 give -12.
     */
    public final void spawnArc(int skillId, int posY, int skillDamage, int movementSpeed, int offsetX, int targetX, int targetRow, int slotValue) {
        Soldier arc = (Soldier) world.spawnUnit(61, -1);
        if (arc != null) {
            arc.cellX = skillId;
            arc.reset2();
            arc.posX = map.getScrollPosition() + skillId * (map.getRoadWidth() / 2) / 100;
            arc.posY = posY;
            arc.row = skillDamage;
            arc.depth = skillDamage - GameStage.scrollOffset;
            arc.accelY = -10;
            arc.offsetX = offsetX;

            int distance;
            if ((distance = (skillDamage - targetRow) / world.bgmId) > 0) {
                arc.targetDirX = -(arc.posX - targetX) / distance;
                if (distance > 5) {
                    arc.targetDirY = -arc.posY / (distance - 5);
                }
            }

            arc.posX -= arc.targetDirX;
            arc.posY -= arc.targetDirY;
            arc.row -= arc.accelY;
            arc.owner = this;
            arc.setFlags(movementSpeed);
            arc.slot2 = slotValue;
        }
    }

    public final boolean isCounting() {
        return this.countdown > 0;
    }

    public final boolean decrementTimer() {
        // The decrement comes before the compare, so a countdown of 1 returns true on this call;
        // later calls go below zero and keep returning true.
        return --this.countdown <= 0;
    }
}
