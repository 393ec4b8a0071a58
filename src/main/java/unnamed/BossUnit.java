/*
 * Builds and runs bosses made of several units. loadParams turns a root unit of type 33, 52 or 56
 * into a boss by creating part units through spawnPart. Each part gets owner set back to the root
 * and is stored in one of the root's part fields. update picks one of four pattern methods by
 * type. Each pattern is a state machine on actionType, timed with setLife, getLife and isExpired,
 * and it fires projectiles from the parts' positions. A part whose actionType reaches 7 clears the
 * root field that points at it, and a dying 52 or 56 root spawns a type 55 or 60 unit that runs
 * updateShieldPattern. render stores the projected screen point in cellPos, and renderBeam and
 * applyRecoil read it, so a unit must be rendered before those two run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BossUnit extends Enemy {
	/**
	 * Part links on a root unit. spawnPart fills them, and it returns null when world.spawnUnit
	 * gives nothing, so a link can be null from the start. The pattern methods set a link to null
	 * once its part is destroyed or released, which is why every read checks for null.
	 */
	public BossUnit topPod;
	public BossUnit bottomPod;
	public BossUnit leftArm;
	public BossUnit rightArm;
	public BossUnit leftWing;
	public BossUnit rightWing;
	public BossUnit core;
	public BossUnit shield;
	/**
	 * The root that created this part, or null on a root. Parts check GameStage.units[owner.slot]
	 * to see whether the root still exists.
	 */
	public Actor owner;
	/**
	 * Taken from params[7] on a type 33 root. A value of 25 makes state 2 give its type 61 units
	 * flags 5 instead of 4.
	 */
	private int variant;

	/**
	 * Part type used for a type 33 root's two arms. It is 30 by default and becomes 32 or 31 on
	 * stage indices 24 and 30.
	 */
	public int subType = 30;

	/**
	 * Projectile kind that a type 33 root passes to spawnProjectile for its arm shots. It is 0, 1
	 * or 2 depending on the stage.
	 */
	public int armIndex;
	/**
	 * Counts attacks or shots inside the current pattern. Each pattern resets it when its cycle
	 * rolls over.
	 */
	public int attackCount;
	/**
	 * On a type 33 root, counts the type 61 units spawned in state 2. The third one ends the
	 * state.
	 */
	public int shotCounter;
	/**
	 * Counted up on each update of a 52 or 56 root. At 80 (type 52) or 45 (type 56) the pods fire
	 * and the count goes back to 0.
	 */
	private int phaseTimer;
	public int attackRate;

	/**
	 * Call counter for renderBeam. Values 1 to 39 aim the beam, 40 to 89 fire it, and 90 ends the
	 * cycle and resets it to 0.
	 */
	public int fireCooldown;

	/**
	 * Used by renderBeam: the beam's end x while it fires. The end x is also the centre of the hit
	 * test.
	 */
	public int burstCount = 0;
	/**
	 * Used by renderBeam: the screen y of the player at the moment aiming locks.
	 */
	public int shotIndex = 0;
	/**
	 * The player's cellX captured when aiming locks. updateWingPattern state 3 also uses it as the
	 * cellX for its type 53 spawns.
	 */
	public int lane = 0;

	/**
	 * The three colours used for the aiming lines in renderBeam. After call 25 they switch between
	 * two sets every three calls.
	 */
	public int sweepAngle;
	public int sweepOffset;
	public int damageTaken;

	public BossUnit(int type, SpriteData level) {
		super(type, level);
	}

	/**
	 * Clears world.targetLocked on every reset. Arm and wing types get scaleBase 180, which render
	 * uses. Types 55 and 60 get their starting recoil, which applyRecoil treats as hit points.
	 */
	public void reset2() {
		super.reset2();
		Actor.world.targetLocked = false;
		if (type != 33) {
			if (isArmType() || isWingType()) {
				scaleBase = 180;
			} else if (type == 55) {
				baseSpeed = 1500;
				recoil = 1500;
			} else if (type == 60) {
				baseSpeed = 2000;
				recoil = 2000;
			}
		}
		// spawnPart calls reset2 before it assigns offsetX, so this zero does not wipe a part's
		// offset.
		offsetX = 0;
	}

	/**
	 * super.loadParams and applyEnemyStats always run. The method returns false when params has an
	 * eighth entry and that entry is not stageIndex + 1. Otherwise it sets the root's stats and
	 * spawns the parts for types 33, 52 and 56. Any other type only gets the inherited setup, and
	 * the method returns true.
	 */
	public boolean loadParams(int[] params) {
		super.loadParams(params);
		applyEnemyStats();
		if (params.length > 7 && params[7] != GameStage.stageIndex + 1) {
			return false;
		}
		// Hit points, held in recoil, are 500 for this root, 50 for each arm and 150 for the core.
		// applyRecoil ignores hits on the root while both arms and the core are still alive.
		if (type == 33) {
			variant = params[7];
			posY = -75;
			baseSpeed = 500;
			recoil = 500;
			defence = 30;
			attackRate = 2;

			// The two pods share a position and differ only in the flag word passed to setFlags.
			topPod = spawnPart(35, 0, cellX, posX, posY, row - 1, 0, 15, 0);
			bottomPod = spawnPart(35, Integer.MIN_VALUE, cellX, posX, posY, row - 1, 0, 15, 0);
			// On any other stage index, subType and armIndex keep their current values, which are
			// 30 and 0 on a new object.
			if (GameStage.stageIndex == 1) {
				subType = 30;
				armIndex = 0;
			} else if (GameStage.stageIndex == 24) {
				subType = 32;
				armIndex = 1;
			} else if (GameStage.stageIndex == 30) {
				subType = 31;
				armIndex = 2;
			}
			// Arm x is the scroll position plus cellX percent of half the road width. For example,
			// scroll 1000, road width 240 and cellX 50 give 1000 + 50 * 120 / 100 = 1060.
			leftArm = spawnPart(subType, 0, cellX,
				Actor.map.getScrollPosition() + (cellX * (Actor.map.getRoadWidth() / 2)) / 100,
				posY - 30, row - 2, 60, 15, 0);
			rightArm = spawnPart(subType, Integer.MIN_VALUE, cellX,
				Actor.map.getScrollPosition() + (cellX * (Actor.map.getRoadWidth() / 2)) / 100,
				posY - 30, row - 2, -60, 15, 0);
			leftArm.recoil = rightArm.recoil = 50;
			leftArm.baseSpeed = rightArm.baseSpeed = 50;

			core = spawnPart(34, 0, cellX, posX, posY, row - 1, 0, 50, 3);
			core.recoil = core.baseSpeed = 150;

			// The type 88 part sits at a fixed posY of -20, on a row one greater than the root's.
			shield = spawnPart(88, 0, cellX, posX, -20, row + 1, 0, 0, 0);
		} else if (type == 52) {
			baseSpeed = 2500;
			recoil = 2500;
			defence = 110;
			attackRate = 3;

			// The road width is read again before each pair of parts and halved inside each
			// position expression.
			int viewHalfW = Actor.map.getRoadWidth();
			leftArm = spawnPart(57, 0, cellX,
				Actor.map.getScrollPosition() + ((cellX * (viewHalfW / 2)) / 100),
				posY - 10, row - 1, 20, 45, 1);
			rightArm = spawnPart(57, 0, cellX,
				Actor.map.getScrollPosition() + ((cellX * (viewHalfW / 2)) / 100),
				posY - 10, row - 1, -20, 45, 1);
			leftArm.recoil = rightArm.recoil = 200;

			viewHalfW = Actor.map.getRoadWidth();
			topPod = spawnPart(54, 0, cellX,
				Actor.map.getScrollPosition() + ((cellX * (viewHalfW / 2)) / 100),
				posY - 47, row - 1, 30, 70, 3);
			bottomPod = spawnPart(54, Integer.MIN_VALUE, cellX,
				Actor.map.getScrollPosition() + ((cellX * (viewHalfW / 2)) / 100),
				posY - 47, row - 1, -30, 70, 3);
			topPod.recoil = bottomPod.recoil = 300;
			topPod.baseSpeed = bottomPod.baseSpeed = 300;
		} else if (type == 56) {
			baseSpeed = 4000;
			recoil = 4000;
			defence = 80;
			attackRate = 3;
			int viewHalfW = Actor.map.getRoadWidth();
			// For this root the flag words are the other way round: the left arm gets
			// Integer.MIN_VALUE and the right arm gets 0.
			leftArm = spawnPart(69, Integer.MIN_VALUE, cellX,
				Actor.map.getScrollPosition() + ((cellX * (viewHalfW / 2)) / 100),
				posY - 8, row - 1, 36, 40, 1);
			rightArm = spawnPart(69, 0, cellX,
				Actor.map.getScrollPosition() + ((cellX * (viewHalfW / 2)) / 100),
				posY - 8, row - 1, -36, 40, 1);

			viewHalfW = Actor.map.getRoadWidth();
			leftWing = spawnPart(58, 0, cellX,
				Actor.map.getScrollPosition() + ((cellX * (viewHalfW / 2)) / 100),
				posY - 33, row - 1, 28, 25, 2);
			rightWing = spawnPart(58, 0, cellX,
				Actor.map.getScrollPosition() + ((cellX * (viewHalfW / 2)) / 100),
				posY - 33, row - 1, -28, 25, 2);
			leftArm.recoil = rightArm.recoil = 1000;
			leftArm.baseSpeed = rightArm.baseSpeed = 1000;
			leftWing.recoil = rightWing.recoil = 1000;
			leftWing.baseSpeed = rightWing.baseSpeed = 1000;

			viewHalfW = Actor.map.getRoadWidth();
			topPod = spawnPart(59, 0, cellX,
				Actor.map.getScrollPosition() + ((cellX * (viewHalfW / 2)) / 100),
				posY - 50, row - 1, 42, 60, 3);
			bottomPod = spawnPart(59, Integer.MIN_VALUE, cellX,
				Actor.map.getScrollPosition() + ((cellX * (viewHalfW / 2)) / 100),
				posY - 50, row - 1, -42, 60, 3);
			topPod.recoil = bottomPod.recoil = 1500;
			topPod.baseSpeed = bottomPod.baseSpeed = 1500;
		}
		return true;
	}

	/**
	 * Spawns a unit through world.spawnUnit and casts it to BossUnit, so the type passed in must
	 * produce this class. It returns null when no unit was spawned. reset2 runs first, so the
	 * offsets and stats assigned afterwards are kept. depth is row minus GameStage.scrollOffset.
	 * facing becomes Integer.MIN_VALUE for a negative armOffset and 0 otherwise, so the -60 right
	 * arm and the +60 left arm get different facings.
	 */
	private BossUnit spawnPart(int type, int flags, int xOffset, int posX, int yOffset,
			int row, int armOffset, int defence, int attackRate) {
		BossUnit part = (BossUnit) Actor.world.spawnUnit(type, -1);
		if (part != null) {
			part.reset2();
			part.cellX = xOffset;
			part.posX = posX;
			part.posY = yOffset;
			part.row = row;
			part.depth = row - GameStage.scrollOffset;
			part.setFlags(flags);
			part.owner = this;
			part.defence = defence;
			part.offsetX = armOffset;
			part.attackRate = attackRate;
			part.facing = armOffset < 0 ? Integer.MIN_VALUE : 0;
		}
		return part;
	}

	@Override
	public void reset() {
		advance();
	}

	/**
	 * Does nothing while inactive or while the row is more than screen depth beyond the viewport
	 * z. For example, with posZ 1000 and depth 500, row 1600 is skipped and row 1400 acts. Each
	 * type group goes to its own pattern method.
	 */
	@Override
	public void update() {
		if (!active) {
			return;
		}
		int nearDepth = Actor.viewport.getPosZ();
		if (row - nearDepth > Actor.viewport.getScreenDepth()) {
			return;
		}
		if (isMainGunType()) {
			updateAttackPattern();
		} else if (isArmType()) {
			updateArmPattern();
		} else if (isWingType()) {
			updateWingPattern();
		} else if (isBurstType()) {
			updateShieldPattern();
		}
	}

	/**
	 * Zeroes every motion field when the unit is deactivated, so a unit reactivated later does not
	 * keep stale movement.
	 */
	@Override
	public boolean setActive(boolean active) {
		this.active = active;
		if (!this.active) {
			targetDirX = 0;
			targetDirY = 0;
			pendingX = 0;
			pendingY = 0;
			gravity = 0;
			accelY = 0;
		}
		return this.active;
	}

	/**
	 * Covers the type 33 root and every part it spawns: arms 30 to 32, the core 34, pods 35 and
	 * the part 88.
	 */
	private boolean isMainGunType() {
		switch (type) {
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 88:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Covers the type 52 root and its parts 54 and 57.
	 */
	private boolean isArmType() {
		switch (type) {
		case 52:
		case 54:
		case 57:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Covers the type 56 root and its parts 58, 59 and 69.
	 */
	private boolean isWingType() {
		switch (type) {
		case 56:
		case 58:
		case 59:
		case 69:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Covers the units spawned when a 52 or 56 root is destroyed.
	 */
	private boolean isBurstType() {
		switch (type) {
		case 55:
		case 60:
			return true;
		default:
			return false;
		}
	}

	/**
	 * accelY copies the player's vertical speed while the unit is fewer than 600 rows ahead of the
	 * player, and is 0 otherwise. State 0 only moves on when accelY equals the player's accelY.
	 */
	private void updateAttackPattern() {
		if (row - Actor.defaultSprite.row < 600) {
			accelY = Actor.defaultSprite.getVerticalSpeed();
		} else {
			accelY = 0;
		}
		// Parts run only this check and then return. A part calls playSound once its owner is
		// missing. Only the type 33 root goes on to the state machine.
		if (type != 33 && (owner == null || GameStage.units[owner.slot] == null)) {
			playSound();
		}
		if (type != 33) {
			return;
		}
		// States: 0 chooses the next attack, 1 fires the arms, 2 fires from the core, and 3 waits
		// once every part is gone. State 7 matches applyRecoil's startAction(7, facing) call, and
		// state 14 releases the parts.
		switch (actionType) {
		case 0:
			if (accelY == Actor.defaultSprite.accelY) {
				if (core != null && core.recoil > 0) {
					core.setFlagsIfChanged(0);
				}
				if (isExpired()) {
					// Runs at most two arm attacks of 60 while an arm has hit points. After that
					// it starts a core attack of 100, and state 2 resets attackCount.
					if (attackCount < 2 && (leftArm != null && leftArm.recoil > 0 || rightArm != null && rightArm.recoil > 0)) {
						attackCount++;
						shotCounter = 0;
						actionType = 1;
						setLife(60);
					} else {
						actionType = 2;
						if (core != null && core.recoil > 0) {
							core.setFlagsIfChanged(1);
						}
						setLife(100);
					}
				}
				// Once both arms and the core are out of hit points, this sets flags 3, sets
				// world.targetLocked and waits in state 3. renderBeam clears the lock at the end
				// of its cycle.
				if ((leftArm == null || leftArm.recoil <= 0) && (rightArm == null || rightArm.recoil <= 0) && (core == null || core.recoil <= 0)) {
					actionType = 3;
					setFlagsIfChanged(3);
					Actor.world.targetLocked = true;
					setLife(100);
				}
			}
			break;
		case 1:
			if ((leftArm == null || leftArm.recoil <= 0) && (rightArm == null || rightArm.recoil <= 0)) {
				actionType = 0;
			}
			if (isExpired()) {
				actionType = 0;
				// When the attack expires, an arm still showing frame 3 or higher goes back to
				// frameId - 3. Integer.MIN_VALUE is ORed back in when frameId differs from flags.
				if (leftArm != null && leftArm.recoil > 0 && leftArm.frameId >= 3) {
					if (leftArm.frameId == leftArm.flags) {
						leftArm.setFlagsIfChanged(leftArm.frameId - 3);
					} else {
						leftArm.setFlagsIfChanged(leftArm.frameId - 3 | Integer.MIN_VALUE);
					}
				}
				if (rightArm != null && rightArm.recoil > 0 && rightArm.frameId >= 3) {
					if (rightArm.frameId == rightArm.flags) {
						rightArm.setFlagsIfChanged(rightArm.frameId - 3);
					} else {
						rightArm.setFlagsIfChanged(rightArm.frameId - 3 | Integer.MIN_VALUE);
					}
				}
			}
			// Each arm fires three shots per window, at target x offsets of -100, 0 and +100. The
			// left arm's windows are life below 20, 41 to 49 and 61 to 69. The right arm's are
			// below 20, 31 to 39 and 51 to 59. Below 20, life % 20 equals life, so shots fall on
			// 19/9, 16/6 and 13/3. Outside the windows the firing frame is undone as above.
			if (leftArm != null && leftArm.recoil > 0) {
				if (getLife() < 20) {
					if (getLife() % 20 != 19 && getLife() % 20 != 9) {
						if (getLife() % 20 != 16 && getLife() % 20 != 6) {
							if (getLife() % 20 == 13 || getLife() % 20 == 3) {
								leftArm.setFlagsIfChanged(5);
								// Muzzle height is (posY + 35) scaled by 180/120. For posY -105
								// that is -70 * 3 / 2 = -105.
								spawnProjectile(leftArm.cellX,
									(leftArm.posY + 35) * 180 / 120, leftArm.row,
									armIndex,
									(leftArm.offsetX + 5) * 180 / 120,
									leftArm.posX + 100, Actor.viewport.getPosZ(),
									leftArm.defence);
							}
						} else {
							leftArm.setFlagsIfChanged(3);
							spawnProjectile(leftArm.cellX,
								(leftArm.posY + 35) * 180 / 120, leftArm.row,
								armIndex,
								(leftArm.offsetX - 5) * 180 / 120, leftArm.posX,
								Actor.viewport.getPosZ(), leftArm.defence);
						}
					} else {
						leftArm.setFlagsIfChanged(4);
						spawnProjectile(leftArm.cellX,
							(leftArm.posY + 35) * 180 / 120, leftArm.row,
							armIndex,
							(leftArm.offsetX - 15) * 180 / 120, leftArm.posX - 100,
							Actor.viewport.getPosZ(), leftArm.defence);
					}
				} else if (getLife() > 40 && getLife() < 50) {
					if (getLife() % 10 == 3) {
						leftArm.setFlagsIfChanged(4);
						spawnProjectile(leftArm.cellX,
							(leftArm.posY + 35) * 180 / 120, leftArm.row,
							armIndex,
							(leftArm.offsetX - 15) * 180 / 120, leftArm.posX - 100,
							Actor.viewport.getPosZ(), leftArm.defence);
					} else if (getLife() % 10 == 6) {
						leftArm.setFlagsIfChanged(3);
						spawnProjectile(leftArm.cellX,
							(leftArm.posY + 35) * 180 / 120, leftArm.row,
							armIndex,
							(leftArm.offsetX - 5) * 180 / 120, leftArm.posX,
							Actor.viewport.getPosZ(), leftArm.defence);
					} else if (getLife() % 10 == 9) {
						leftArm.setFlagsIfChanged(5);
						spawnProjectile(leftArm.cellX,
							(leftArm.posY + 35) * 180 / 120, leftArm.row,
							armIndex,
							(leftArm.offsetX + 5) * 180 / 120, leftArm.posX + 100,
							Actor.viewport.getPosZ(), leftArm.defence);
					}
				} else if (getLife() > 60 && getLife() < 70) {
					if (getLife() % 10 == 9) {
						leftArm.setFlagsIfChanged(4);
						spawnProjectile(leftArm.cellX,
							(leftArm.posY + 35) * 180 / 120, leftArm.row,
							armIndex,
							(leftArm.offsetX - 15) * 180 / 120, leftArm.posX - 100,
							Actor.viewport.getPosZ(), leftArm.defence);
					} else if (getLife() % 10 == 6) {
						leftArm.setFlagsIfChanged(3);
						spawnProjectile(leftArm.cellX,
							(leftArm.posY + 35) * 180 / 120, leftArm.row,
							armIndex,
							(leftArm.offsetX - 5) * 180 / 120, leftArm.posX,
							Actor.viewport.getPosZ(), leftArm.defence);
					} else if (getLife() % 10 == 3) {
						leftArm.requestState(5, leftArm.defence);
						spawnProjectile(leftArm.cellX,
							(leftArm.posY + 35) * 180 / 120, leftArm.row,
							armIndex,
							(leftArm.offsetX + 5) * 180 / 120, leftArm.posX + 100,
							Actor.viewport.getPosZ(), leftArm.defence);
					}
				} else if (leftArm.frameId >= 3) {
					if (leftArm.frameId == leftArm.flags) {
						leftArm.setFlagsIfChanged(leftArm.frameId - 3);
					} else {
						leftArm.setFlagsIfChanged(leftArm.frameId - 3 | Integer.MIN_VALUE);
					}
				}
			}
			if (rightArm != null && rightArm.recoil > 0) {
				if (getLife() < 20) {
					if (getLife() % 20 != 19 && getLife() % 20 != 9) {
						if (getLife() % 20 != 16 && getLife() % 20 != 6) {
							if (getLife() % 20 == 13 || getLife() % 20 == 3) {
								rightArm.setFlagsIfChanged(-2147483644);
								spawnProjectile(rightArm.cellX,
									(rightArm.posY + 35) * 180 / 120, rightArm.row,
									armIndex,
									(rightArm.offsetX + 15) * 180 / 120, rightArm.posX + 100,
									Actor.viewport.getPosZ(), rightArm.defence);
							}
						} else {
							rightArm.setFlagsIfChanged(-2147483645);
							spawnProjectile(rightArm.cellX,
								(rightArm.posY + 35) * 180 / 120, rightArm.row,
								armIndex,
								(rightArm.offsetX + 5) * 180 / 120, rightArm.posX,
								Actor.viewport.getPosZ(), rightArm.defence);
						}
					} else {
						rightArm.setFlagsIfChanged(-2147483643);
						spawnProjectile(rightArm.cellX,
							(rightArm.posY + 35) * 180 / 120, rightArm.row,
							armIndex,
							(rightArm.offsetX - 5) * 180 / 120, rightArm.posX - 100,
							Actor.viewport.getPosZ(), rightArm.defence);
					}
				} else if (getLife() > 30 && getLife() < 40) {
					if (getLife() % 10 == 3) {
						rightArm.setFlagsIfChanged(-2147483643);
						spawnProjectile(rightArm.cellX,
							(rightArm.posY + 35) * 180 / 120, rightArm.row,
							armIndex,
							(rightArm.offsetX - 5) * 180 / 120, rightArm.posX - 100,
							Actor.viewport.getPosZ(), rightArm.defence);
					} else if (getLife() % 10 == 6) {
						rightArm.setFlagsIfChanged(-2147483645);
						spawnProjectile(rightArm.cellX,
							(rightArm.posY + 35) * 180 / 120, rightArm.row,
							armIndex,
							(rightArm.offsetX + 5) * 180 / 120, rightArm.posX,
							Actor.viewport.getPosZ(), rightArm.defence);
					} else if (getLife() % 10 == 9) {
						rightArm.setFlagsIfChanged(-2147483644);
						spawnProjectile(rightArm.cellX,
							(rightArm.posY + 35) * 180 / 120, rightArm.row,
							armIndex,
							(rightArm.offsetX + 15) * 180 / 120, rightArm.posX + 100,
							Actor.viewport.getPosZ(), rightArm.defence);
					}
				} else if (getLife() > 50 && getLife() < 60) {
					if (getLife() % 10 == 9) {
						rightArm.setFlagsIfChanged(-2147483643);
						spawnProjectile(rightArm.cellX,
							(rightArm.posY + 35) * 180 / 120, rightArm.row,
							armIndex,
							(rightArm.offsetX - 5) * 180 / 120, rightArm.posX - 100,
							Actor.viewport.getPosZ(), rightArm.defence);
					} else if (getLife() % 10 == 6) {
						rightArm.setFlagsIfChanged(-2147483645);
						spawnProjectile(rightArm.cellX,
							(rightArm.posY + 35) * 180 / 120, rightArm.row,
							armIndex,
							(rightArm.offsetX + 5) * 180 / 120, rightArm.posX,
							Actor.viewport.getPosZ(), rightArm.defence);
					} else if (getLife() % 10 == 3) {
						rightArm.setFlagsIfChanged(-2147483644);
						spawnProjectile(rightArm.cellX,
							(rightArm.posY + 35) * 180 / 120, rightArm.row,
							armIndex,
							(rightArm.offsetX + 15) * 180 / 120, rightArm.posX + 100,
							Actor.viewport.getPosZ(), rightArm.defence);
					}
				} else if (rightArm.frameId >= 3) {
					if (rightArm.frameId == rightArm.flags) {
						rightArm.setFlagsIfChanged(rightArm.frameId - 3);
					} else {
						rightArm.setFlagsIfChanged(rightArm.frameId - 3 | Integer.MIN_VALUE);
					}
				}
			}
			break;
		case 2:
			// The core shows frame 2 once it has arrived. If the core is gone, the root goes
			// straight back to state 0.
			if (core != null && core.recoil > 0) {
				if (core.isArrived()) {
					core.setFlagsIfChanged(2);
				}
			} else {
				attackCount = 0;
				actionType = 0;
			}
			// only advances the timer; the result is not used here
			isExpired();
			// Every life value that is a multiple of 30 spawns a type 61 unit at this unit's lane
			// x. It copies row, accelY and defence, and owner is set so hits from it can be told
			// apart. After the third spawn the root returns to state 0 with 40 ticks of life.
			if (getLife() % 30 == 0) {
				Soldier laser = (Soldier) Actor.world.spawnUnit(61, -1);
				if (laser != null) {
					laser.cellX = cellX;
					laser.reset2();
					laser.posX = Actor.map.getScrollPosition()
						+ ((cellX * (Actor.map.getRoadWidth() / 2)) / 100);
					laser.posY = posY;
					laser.row = row;
					laser.depth = row - GameStage.scrollOffset;
					laser.accelY = accelY;
					laser.owner = this;
					if (variant == 25) {
						laser.setFlags(5);
					} else {
						laser.setFlags(4);
					}
					laser.slot2 = defence;
				}
				shotCounter++;
				if (shotCounter >= 3) {
					attackCount = 0;
					actionType = 0;
					setLife(40);
				}
			}
			break;
		case 3:
			if (isExpired()) {
				actionType = 0;
			}
			break;
		case 7:
			// Awards a bonus point, one stage score point for this unit's category and one gold.
			// It spawns three type 62 children only when paintCount is a multiple of 6, starts a
			// screen shake, and then starts state 14 with 20 ticks.
			GameStage.bonusPoints++;
			GameStage.stageScores[CommandDispatcher.getUnitCategory(type)]++;
			Player2.gold++;
			if (GameCanvas.getInstance().paintCount % 6 == 0) {
				spawnChild(62, 8, cellX, posY - 60, row - 1, -70, accelY, 0);
				spawnChild(62, 8, cellX, posY - 60, row - 1, 70, accelY, 0);
				spawnChild(62, 8, cellX, posY - 40, row - 1, 0, accelY, 0);
			}
			GameStage.startShake(20, 2);
			setLife(20);
			startAction(14, facing);
			break;
		case 14:
			// After state 14's life runs out, each part that is still linked calls playSound and
			// is unlinked, and then the root calls playSound.
			if (isExpired()) {
				if (leftArm != null) {
					leftArm.playSound();
					leftArm = null;
				}
				if (rightArm != null) {
					rightArm.playSound();
					rightArm = null;
				}
				if (topPod != null) {
					topPod.playSound();
					topPod = null;
				}
				if (bottomPod != null) {
					bottomPod.playSound();
					bottomPod = null;
				}
				playSound();
			}
			break;
			default:
		}
	}

	/**
	 * Parts keep their row one less than the owner's and call stopSound when the owner is gone. On
	 * reaching state 7, a part clears the owner field that points at it. It works out which field
	 * by comparing offsetX: the part spawned with the smaller offset (the -30 pod, or the -20 arm)
	 * is bottomPod or rightArm.
	 */
	private void updateArmPattern() {
		if (type != 52) {
			if (owner == null || GameStage.units[owner.slot] == null) {
				stopSound();
			} else {
				row = owner.row - 1;
			}
			if (actionType != 7) {
				return;
			}
			if (type == 54 || type == 59) {
				if (offsetX < owner.offsetX) {
					((BossUnit) owner).bottomPod = null;
				} else {
					((BossUnit) owner).topPod = null;
				}
			} else if (type == 57) {
				if (offsetX < owner.offsetX) {
					((BossUnit) owner).rightArm = null;
				} else {
					((BossUnit) owner).leftArm = null;
				}
			}
			playSound();
			return;
		}
		// Same speed matching as the type 33 root, but within 800 rows.
		if (row - Actor.defaultSprite.row < 800) {
			accelY = Actor.defaultSprite.getVerticalSpeed();
		} else {
			accelY = 0;
		}
		phaseTimer++;
		// Every 80 updates each surviving pod fires an arc at the player's x and spawns a type 29
		// child. The height is (posY + 8) * 180 / 120, so a pod at -47 gives -39 * 3 / 2 = -58
		// after truncation.
		if (phaseTimer >= 80) {
			if (topPod != null) {
				spawnArc(cellX, (topPod.posY + 8) * 180 / 120, row, 3,
					(topPod.offsetX + 5) * 180 / 120, Actor.defaultSprite.posX,
					Actor.viewport.getPosZ(), topPod.defence);
				spawnChild(29, 3, cellX, (topPod.posY + 7) * 180 / 120, row - 1,
					(topPod.offsetX + 12) * 180 / 120, accelY, 0);
			}
			if (bottomPod != null) {
				spawnArc(cellX, (bottomPod.posY + 8) * 180 / 120, row, 3,
					(bottomPod.offsetX - 5) * 180 / 120, Actor.defaultSprite.posX,
					Actor.viewport.getPosZ(), bottomPod.defence);
				spawnChild(29, 3, cellX, (bottomPod.posY + 7) * 180 / 120, row - 1,
					(bottomPod.offsetX - 12) * 180 / 120, accelY, 0);
			}
			phaseTimer = 0;
		}
		switch (actionType) {
		case 0:
			// Makes up to three arm attacks of 120 while an arm exists, then one state 2 of 60
			// that resets the count.
			if (accelY != Actor.defaultSprite.getVerticalSpeed()) {
				break;
			}
			if (attackCount < 3 && (leftArm != null || rightArm != null)) {
				attackCount++;
				shotCounter = 0;
				actionType = 1;
				setLife(120);
			} else {
				attackCount = 0;
				actionType = 2;
				setLife(60);
			}
			break;
		case 1:
			if ((leftArm == null || leftArm.recoil <= 0) && (rightArm == null || rightArm.recoil <= 0)) {
				actionType = 0;
			}
			// Both arms go back to frame 0 each tick. The firing branches below then set a shot
			// frame for that tick.
			if (leftArm != null) {
				leftArm.setFlagsIfChanged(0);
			}
			if (rightArm != null) {
				rightArm.setFlagsIfChanged(0);
			}
			if (isExpired()) {
				actionType = 0;
				return;
			}
			// The left arm fires on life 9 to 23 and the right arm on life 65 to 79, one shot per
			// tick. life % 3 picks a target x offset of -250, 0 or +250.
			if (getLife() < 24 && getLife() > 8 && leftArm != null) {
				if (getLife() % 3 == 0) {
					leftArm.setFlagsIfChanged(2);
					spawnProjectile(leftArm.cellX, leftArm.posY * 180 / 120,
						leftArm.row, 1,
						leftArm.offsetX * 180 / 120, leftArm.posX - 250,
						Actor.viewport.getPosZ(), leftArm.defence);
				} else if (getLife() % 3 == 1) {
					leftArm.setFlagsIfChanged(1);
					spawnProjectile(leftArm.cellX, leftArm.posY * 180 / 120,
						leftArm.row, 1,
						leftArm.offsetX * 180 / 120, leftArm.posX,
						Actor.viewport.getPosZ(), leftArm.defence);
				} else if (getLife() % 3 == 2) {
					leftArm.setFlagsIfChanged(-2147483646);
					spawnProjectile(leftArm.cellX, leftArm.posY * 180 / 120,
						leftArm.row, 1,
						leftArm.offsetX * 180 / 120, leftArm.posX + 250,
						Actor.viewport.getPosZ(), leftArm.defence);
				} else {
					leftArm.setFlagsIfChanged(0);
				}
			} else if (getLife() < 80 && getLife() > 64) {
				if (getLife() % 3 == 0) {
					if (rightArm != null) {
						rightArm.setFlagsIfChanged(2);
						spawnProjectile(rightArm.cellX, rightArm.posY * 180 / 120,
							rightArm.row, 1,
							rightArm.offsetX * 180 / 120, rightArm.posX - 250,
							Actor.viewport.getPosZ(), rightArm.defence);
					}
				} else if (getLife() % 3 == 1) {
					if (rightArm != null) {
						rightArm.setFlagsIfChanged(1);
						spawnProjectile(rightArm.cellX, rightArm.posY * 180 / 120,
							rightArm.row, 1,
							rightArm.offsetX * 180 / 120, rightArm.posX,
							Actor.viewport.getPosZ(), rightArm.defence);
					}
				} else if (getLife() % 3 == 2) {
					if (rightArm != null) {
						rightArm.setFlagsIfChanged(-2147483646);
						spawnProjectile(rightArm.cellX, rightArm.posY * 180 / 120,
							rightArm.row, 1,
							rightArm.offsetX * 180 / 120, rightArm.posX + 250,
							Actor.viewport.getPosZ(), rightArm.defence);
					}
				} else {
					rightArm.setFlagsIfChanged(0);
				}
			}
			break;
		case 2:
			if (isExpired()) {
				actionType = 0;
			}
			// At life 30 a type 53 unit appears at the boss. At life 20 another, with flags 1,
			// appears 120 rows beyond the player.
			if (getLife() == 30) {
				spawnChild(53, 0, cellX, (posY - 33) * 180 / 120, row, offsetX, accelY, 110);
			} else if (getLife() == 20) {
				spawnChild(53, 1, cellX, 0, Actor.defaultSprite.row + 120, 0, 0, 110);
			}
			break;
		case 7: {
			// Death: three type 62 children are spawned. A type 55 unit with 1500 hit points
			// replaces this root, and it takes over world.targetUnitId if this root held it. Every
			// linked part is then released.
			spawnChild(62, 7, cellX, posY, row, offsetX - 10, accelY, 0);
			spawnChild(62, 7, cellX, posY, row, offsetX + 10, accelY, 0);
			spawnChild(62, 7, cellX, posY, row, offsetX, accelY, 0);
			Actor partI = spawnPart(55, 0, cellX, posX, 0, row - 1, 0, 25, 0);
			if (partI != null) {
				partI.recoil = 1500;
				if (slot == Actor.world.targetUnitId) {
					Actor.world.targetUnitId = partI.slot;
				}
			}
			if (leftArm != null) {
				leftArm.playSound();
				leftArm = null;
			}
			if (rightArm != null) {
				rightArm.playSound();
				rightArm = null;
			}
			if (topPod != null) {
				topPod.playSound();
				topPod = null;
			}
			if (bottomPod != null) {
				bottomPod.playSound();
				bottomPod = null;
			}
			playSound();
			break;
		}
			default:
		}
	}

	/**
	 * Parts behave as in updateArmPattern. The smaller offset means bottomPod (-42), rightWing
	 * (-28) or rightArm (-36).
	 */
	private void updateWingPattern() {
		if (type != 56) {
			if (owner == null || GameStage.units[owner.slot] == null) {
				stopSound();
			} else {
				row = owner.row - 1;
			}
			if (actionType != 7) {
				return;
			}
			if (type == 54 || type == 59) {
				if (offsetX < owner.offsetX) {
					((BossUnit) owner).bottomPod = null;
				} else {
					((BossUnit) owner).topPod = null;
				}
			} else if (type == 58) {
				if (offsetX < owner.offsetX) {
					((BossUnit) owner).rightWing = null;
				} else {
					((BossUnit) owner).leftWing = null;
				}
			} else if (type == 69) {
				if (offsetX < owner.offsetX) {
					((BossUnit) owner).rightArm = null;
				} else {
					((BossUnit) owner).leftArm = null;
				}
			}
			playSound();
			return;
		}
		if (row - Actor.defaultSprite.row < 800) {
			accelY = Actor.defaultSprite.getVerticalSpeed();
		} else {
			accelY = 0;
		}
		phaseTimer++;
		// Depth factor from 20 at the far edge of the screen depth up to 140 at the viewport z.
		// For depth 500 and row - posZ of 250 it is 20 + 120 * 250 / 500 = 80. Offsets below are
		// scaled by scale / interpDepth.
		int interpDepth = 20 + (120
			* (Actor.viewport.getScreenDepth() - (row - Actor.viewport.getPosZ()))
			/ Actor.viewport.getScreenDepth());
		// Every 45 updates the pods fire from a point 50 * scale / interpDepth above the body, at
		// ±45 scaled.
		if (phaseTimer >= 45) {
			if (topPod != null) {
				spawnArc(cellX, posY - (50 * scale) / interpDepth, row, 3,
					(45 * scale) / interpDepth, Actor.defaultSprite.posX,
					Actor.viewport.getPosZ(), topPod.defence);
				spawnChild(29, 3, cellX, posY - (50 * scale) / interpDepth, row - 1,
					(45 * scale) / interpDepth, accelY, 0);
			}
			if (bottomPod != null) {
				spawnArc(cellX, posY - (50 * scale) / interpDepth, row, 3,
					(-45 * scale) / interpDepth, Actor.defaultSprite.posX,
					Actor.viewport.getPosZ(), bottomPod.defence);
				spawnChild(29, 3, cellX, posY - (50 * scale) / interpDepth, row - 1,
					(-45 * scale) / interpDepth, accelY, 0);
			}
			phaseTimer = 0;
		}
		switch (actionType) {
		case 0:
			if (accelY != Actor.defaultSprite.accelY) {
				break;
			}
			// attackCount only grows when an arm attack expires, and once per wing attack. With
			// both arms and wings alive the order is arm, arm, wing (2 to 3), then state 3 and a
			// reset. With no arms there are three wing attacks.
			if (attackCount < 2 && (leftArm != null || rightArm != null)) {
				shotCounter = 0;
				actionType = 1;
				setLife(60);
			} else if (attackCount < 3 && (leftWing != null || rightWing != null)) {
				attackCount++;
				actionType = 2;
				setLife(60);
			} else {
				attackCount = 0;
				actionType = 3;
				setLife(60);
			}
			break;
		case 1:
			if (isExpired()) {
				attackCount++;
				actionType = 0;
				if (leftArm != null) {
					leftArm.setFlagsIfChanged(Integer.MIN_VALUE);
				}
				if (rightArm != null) {
					rightArm.setFlagsIfChanged(0);
				}
			} else if (getLife() < 16) {
				// Shots fire while life is below 16. With attackCount 0 only the straight shots
				// (life % 3 == 1) fire. With attackCount 1 only the ±250 shots on % 3 of 0 and 2
				// fire, with cellX shifted by ∓8.
				if (getLife() % 3 == 0 && attackCount != 0) {
					if (rightArm != null) {
						rightArm.setFlagsIfChanged(1);
						spawnProjectile(rightArm.cellX - 8, rightArm.posY,
							rightArm.row, 1,
							(-36 * scale) / interpDepth, rightArm.posX - 250,
							Actor.viewport.getPosZ(), rightArm.defence);
					}
					if (leftArm != null) {
						leftArm.setFlagsIfChanged(-2147483647);
						spawnProjectile(leftArm.cellX - 8, leftArm.posY,
							leftArm.row, 1,
							(36 * scale) / interpDepth, leftArm.posX - 250,
							Actor.viewport.getPosZ(), leftArm.defence);
					}
				} else if (getLife() % 3 == 1 && attackCount != 1) {
					if (leftArm != null) {
						leftArm.setFlagsIfChanged(-2147483647);
						spawnProjectile(leftArm.cellX, leftArm.posY,
							leftArm.row, 1,
							(36 * scale) / interpDepth, leftArm.posX,
							Actor.viewport.getPosZ(), leftArm.defence);
					}
					if (rightArm != null) {
						rightArm.setFlagsIfChanged(1);
						spawnProjectile(rightArm.cellX, rightArm.posY,
							rightArm.row, 1,
							(-36 * scale) / interpDepth, rightArm.posX,
							Actor.viewport.getPosZ(), rightArm.defence);
					}
				} else if (getLife() % 3 == 2 && attackCount != 0) {
					if (rightArm != null) {
						rightArm.setFlagsIfChanged(1);
						spawnProjectile(rightArm.cellX + 8, rightArm.posY,
							rightArm.row, 1,
							(-36 * scale) / interpDepth, rightArm.posX + 250,
							Actor.viewport.getPosZ(), rightArm.defence);
					}
					if (leftArm != null) {
						leftArm.setFlagsIfChanged(-2147483647);
						spawnProjectile(leftArm.cellX + 8, leftArm.posY,
							leftArm.row, 1,
							(36 * scale) / interpDepth, leftArm.posX + 250,
							Actor.viewport.getPosZ(), leftArm.defence);
					}
				}
			}
			break;
		case 2:
			if (isExpired()) {
				actionType = 0;
				if (leftWing != null) {
					leftWing.setFlagsIfChanged(0);
				}
				if (rightWing != null) {
					rightWing.setFlagsIfChanged(0);
				}
			} else if (getLife() < 20) {
				// Wings fire while life is below 20. life % 4 of 0, 1 and 2 gives target offsets
				// of -250, 0 and +250 with cellX shifted by -5, 0 and +5. A remainder of 3 skips
				// the tick.
				if (getLife() % 4 == 0) {
					if (rightWing != null) {
						rightWing.setFlagsIfChanged(1);
						spawnProjectile(rightWing.cellX - 5, rightWing.posY * scale / interpDepth,
							rightWing.row, 2,
							(-28 * scale) / interpDepth, rightWing.posX - 250,
							Actor.viewport.getPosZ(), rightWing.defence);
					}
					if (leftWing != null) {
						leftWing.setFlagsIfChanged(1);
						spawnProjectile(leftWing.cellX - 5, leftWing.posY * scale / interpDepth,
							leftWing.row, 2,
							(28 * scale) / interpDepth, leftWing.posX - 250,
							Actor.viewport.getPosZ(), leftWing.defence);
					}
				} else if (getLife() % 4 == 1) {
					if (leftWing != null) {
						leftWing.setFlagsIfChanged(1);
						spawnProjectile(leftWing.cellX, leftWing.posY * scale / interpDepth,
							leftWing.row, 2,
							(28 * scale) / interpDepth, leftWing.posX,
							Actor.viewport.getPosZ(), leftWing.defence);
					}
					if (rightWing != null) {
						rightWing.setFlagsIfChanged(1);
						spawnProjectile(rightWing.cellX, rightWing.posY * scale / interpDepth,
							rightWing.row, 2,
							(-28 * scale) / interpDepth, rightWing.posX,
							Actor.viewport.getPosZ(), rightWing.defence);
					}
				} else if (getLife() % 4 == 2) {
					if (rightWing != null) {
						rightWing.setFlagsIfChanged(1);
						spawnProjectile(rightWing.cellX + 5, rightWing.posY * scale / interpDepth,
							rightWing.row, 2,
							(-28 * scale) / interpDepth, rightWing.posX + 250,
							Actor.viewport.getPosZ(), rightWing.defence);
					}
					if (leftWing != null) {
						leftWing.setFlagsIfChanged(1);
						spawnProjectile(leftWing.cellX + 5, leftWing.posY * scale / interpDepth,
							leftWing.row, 2,
							(28 * scale) / interpDepth, leftWing.posX + 250,
							Actor.viewport.getPosZ(), leftWing.defence);
					}
				}
			}
			break;
		case 3:
			if (isExpired()) {
				actionType = 0;
			}
			// At life 40 the root switches to frame 1. When frame 1 has arrived, it returns to
			// frame 0 and spawns a type 53 unit on the lane column.
			if (getLife() == 40) {
				setFlagsIfChanged(1);
			}
			if (frameId == 1) {
				if (isArrived()) {
					setFlagsIfChanged(0);
					spawnChild(53, 1, lane, 0, row - 1, offsetX, accelY, 50);
				}
			} else if (getLife() == 15) {
				spawnChild(53, 1, lane, 0,
					Actor.defaultSprite.row + (((row - Actor.defaultSprite.row) * 2) / 3),
					offsetX, accelY, 50);
			} else if (getLife() == 5) {
				spawnChild(53, 1, lane, 0, Actor.defaultSprite.row + 150, offsetX, accelY, 50);
			}
			break;
		case 7: {
			// Death: a type 60 unit with 2000 hit points and defence 45 replaces this root and
			// takes over world.targetUnitId if this root held it. Then three type 62 children are
			// spawned and all six part links are released.
			Actor part = spawnPart(60, 0, cellX, posX, 0, row - 1, 0, 45, 0);
			if (part != null) {
				part.recoil = 2000;
				if (slot == Actor.world.targetUnitId) {
					Actor.world.targetUnitId = part.slot;
				}
			}
			spawnChild(62, 7, cellX, posY, row, offsetX - 10, accelY, 0);
			spawnChild(62, 7, cellX, posY, row, offsetX + 10, accelY, 0);
			spawnChild(62, 7, cellX, posY, row, offsetX, accelY, 0);
			if (leftArm != null) {
				leftArm.playSound();
				leftArm = null;
			}
			if (rightArm != null) {
				rightArm.playSound();
				rightArm = null;
			}
			if (leftWing != null) {
				leftWing.playSound();
				leftWing = null;
			}
			if (rightWing != null) {
				rightWing.playSound();
				rightWing = null;
			}
			if (topPod != null) {
				topPod.playSound();
				topPod = null;
			}
			if (bottomPod != null) {
				bottomPod.playSound();
				bottomPod = null;
			}
			playSound();
			break;
		}
			default:
		}
	}

	private void updateShieldPattern() {
		// pendingY is -10 while posY is greater than -100, and 0 once posY is at or below -100.
		if (posY > -100) {
			pendingY = -10;
		} else {
			pendingY = 0;
		}
		if (row - Actor.defaultSprite.row < 600) {
			accelY = Actor.defaultSprite.getVerticalSpeed();
		} else {
			accelY = 0;
		}
		switch (actionType) {
		case 0:
			// Each time the life expires, the unit fires a single projectile at the player, five
			// times, 10 ticks apart. It then waits 20 ticks in state 1. The last argument is 25
			// for type 55 and 45 for type 60.
			if (accelY == Actor.defaultSprite.accelY && isExpired()) {
				if (attackCount < 5) {
					if (type == 55) {
						spawnProjectile(cellX, posY - 50, row, 0,
							-5, Actor.defaultSprite.posX,
							Actor.defaultSprite.row, 25);
					} else if (type == 60) {
						spawnProjectile(cellX, posY - 50, row, 0,
							-5, Actor.defaultSprite.posX,
							Actor.defaultSprite.row, 45);
					}
					attackCount++;
					setLife(10);
				} else {
					actionType = 1;
					attackCount = 0;
					setLife(20);
				}
			}
			break;
		case 1:
			if (isExpired()) {
				// Three volleys of two arcs at ±12, each paired with type 29 children, 10 ticks
				// apart. The unit then waits 20 ticks back in state 0.
				if (attackCount < 3) {
					if (type == 55) {
						spawnArc(cellX, posY - 50, row, 3,
							-12, Actor.defaultSprite.posX,
							Actor.defaultSprite.row, 60);
						spawnArc(cellX, posY - 50, row, 3,
							12, Actor.defaultSprite.posX,
							Actor.defaultSprite.row, 60);
					} else if (type == 60) {
						spawnArc(cellX, posY - 50, row, 3,
							-12, Actor.defaultSprite.posX,
							Actor.defaultSprite.row, 75);
						spawnArc(cellX, posY - 50, row, 3,
							12, Actor.defaultSprite.posX,
							Actor.defaultSprite.row, 75);
					}
					spawnChild(29, 3, cellX, posY - 50, row - 1, -12, 0, 0);
					spawnChild(29, 3, cellX, posY - 50, row - 1, 12, 0, 0);
					attackCount++;
					setLife(10);
				} else {
					actionType = 0;
					attackCount = 0;
					setLife(20);
				}
			}
			break;
		case 7: {
			// Gives the same rewards as the type 33 death, plus one type 62 child.
			GameStage.bonusPoints++;
			GameStage.stageScores[CommandDispatcher.getUnitCategory(type)]++;
			Player2.gold++;
			spawnChild(62, 8, cellX, posY, row, offsetX, accelY, 0);
			playSound();
			break;
		}
			default:
		}
	}

	/**
	 * Advances fireCooldown by one per call and draws from a point 10 pixels above the unit's
	 * projected body. This needs cellPos from render. It spawns a type 53 unit and clears the lock
	 * and the counter on call 90.
	 */
	public void renderBeam(Graphics g) {
		fireCooldown++;
		int clipX;
		int clipY;
		if (fireCooldown < 40) {
			clipX = 10;
			clipY = Actor.defaultSprite.cellPos[1] - 50;
			int[] projected = Actor.defaultSprite.cellPos;
			int bx = projected[0];
			// Before call 25 the end x follows the player's screen x. Call 25 locks the player's y
			// and cellX. After that the end x is projected again from the locked lane at the
			// player's current row, and the colour sets switch at fireCooldown % 6 of 0 and 3.
			if (fireCooldown < 25) {
				sweepAngle = 16777215;
				sweepOffset = 16759667;
				damageTaken = 16732224;
			} else if (fireCooldown == 25) {
				shotIndex = clipY;
				lane = ((Actor) Actor.defaultSprite).cellX;
				sweepAngle = 16777215;
				sweepOffset = 16759667;
				damageTaken = 16732224;
			} else if (fireCooldown > 25) {
				clipY = shotIndex;
				bx = Actor.map.computeHitPoint(lane, 0, Actor.defaultSprite.row,
					Actor.viewport)[0];
				if (fireCooldown % 6 == 0) {
					sweepAngle = 16777215;
					sweepOffset = 16759667;
					damageTaken = 16732224;
				} else if (fireCooldown % 6 == 3) {
					sweepAngle = 16187391;
					sweepOffset = 7393023;
					damageTaken = 3901439;
				}
			}
			g.setColor(sweepAngle);
			g.drawLine(cellPos[0], (cellPos[1] + (posY * scale / 100)) - clipX, bx, clipY);
			g.drawLine(cellPos[0], (cellPos[1] + (posY * scale / 100)) - clipX, bx + 2,
				clipY);
			g.drawLine(cellPos[0], (cellPos[1] + (posY * scale / 100)) - clipX, bx + 1,
				clipY);
			g.drawLine(cellPos[0], (cellPos[1] + (posY * scale / 100)) - clipX, bx - 2,
				clipY);
			g.drawLine(cellPos[0], (cellPos[1] + (posY * scale / 100)) - clipX, bx - 1,
				clipY);
			g.setColor(sweepOffset);
			g.drawLine(cellPos[0], (cellPos[1] + (posY * scale / 100)) - clipX, bx - 3,
				clipY);
			g.drawLine(cellPos[0], (cellPos[1] + (posY * scale / 100)) - clipX, bx + 3,
				clipY);
			g.setColor(damageTaken);
			g.drawLine(cellPos[0], (cellPos[1] + (posY * scale / 100)) - clipX, bx - 4,
				clipY);
			g.drawLine(cellPos[0], (cellPos[1] + (posY * scale / 100)) - clipX, bx + 4,
				clipY);
			return;
		} else if (fireCooldown < 90) {
			// Here clipY holds the end x and shotIndex the locked y. The half-width is
			// fireCooldown - 35. At 60 that is 25 lines each side: up to 17 in the first colour,
			// up to 22 in the second, and the rest in the third.
			clipX = 10;
			clipY = Actor.map.computeHitPoint(lane, 0, Actor.defaultSprite.row,
				Actor.viewport)[0];
			burstCount = clipY;
			g.drawLine(cellPos[0], (cellPos[1] + (posY * scale / 100)) - clipX, clipY,
				shotIndex);
			for (int sw = 0; sw < fireCooldown - 35; sw++) {
				if (sw <= ((fireCooldown - 35) * 7) / 10) {
					g.setColor(16187391);
				} else if (sw <= ((fireCooldown - 35) * 9) / 10) {
					g.setColor(7393023);
				} else {
					g.setColor(3901439);
				}
				g.drawLine(cellPos[0], (cellPos[1] + (posY * scale / 100)) - clipX, clipY - sw, shotIndex);
				g.drawLine(cellPos[0], (cellPos[1] + (posY * scale / 100)) - clipX, clipY + sw, shotIndex);
			}
			// The hit span is burstCount ± (fireCooldown - 35), the same as the drawn half-width.
			// The player takes 30 damage on every call while overlapping it.
			if (isInBeamRange(Actor.defaultSprite, burstCount - fireCooldown + 35,
					burstCount + fireCooldown - 35)) {
				Actor.defaultSprite.applyRecoil(30, 2, this, 0, 0);
			}
		} else {
			spawnChild(53, 1, lane, 0, Actor.defaultSprite.row + 100, offsetX, accelY, 50);
			Actor.world.targetLocked = false;
			fireCooldown = 0;
		}
	}

	/**
	 * Projects obj and scales its left and right hit box by scale / scaleBase. It then tests only
	 * for horizontal overlap, and touching edges count as a hit. For example, left -10, right 10,
	 * scale 90 and scaleBase 180 give -5 to 5 around the projected x. It returns false while this
	 * unit's cellPos is null.
	 */
	private boolean isInBeamRange(Actor obj, int beamLeft, int beamRight) {
		int scale = obj.scale;
		int hitLeft = obj.left;
		int hitRight = obj.right;
		int hitTop = obj.top;
		int hitBottom = obj.bottom;
		int[] projected = Actor.map.computeHitPoint(obj.cellX, obj.posY, obj.row,
			Actor.viewport);
		if (cellPos != null) {
			hitLeft = hitLeft * scale / obj.scaleBase;
			hitRight = hitRight * scale / obj.scaleBase;
			hitTop = hitTop * scale / obj.scaleBase;
			hitBottom = hitBottom * scale / obj.scaleBase;
			int objLeft = projected[0] + hitLeft;
			int objRight = projected[0] + hitRight;
			if (objRight < beamLeft || objLeft > beamRight) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public void applyRecoil(int damage, int hitType, Actor source, int element1, int element2) {
		// Hits on a unit with no hit points left are ignored. Hits from a type 61 source on frame
		// 7 are ignored unless isNewerThan(source) is true.
		if (recoil <= 0) {
			return;
		}
		if (source.type == 61 && source.frameId == 7 && !isNewerThan(source)) {
			return;
		}
		if (type == 33 && leftArm != null && leftArm.recoil > 0 && rightArm != null && rightArm.recoil > 0
			&& core != null && core.recoil > 0) {
			return;
		}
		// Adds Player2's damage cap for whichever slot's damage equals attackRange, and never
		// deals less than 1. For example, 0 base damage with no match removes 1.
		int baseDamage = damage;
		if (Player2.getDamage(0) == attackRange) {
			baseDamage += Player2.getDamageCap(0);
		} else if (Player2.getDamage(1) == attackRange) {
			baseDamage += Player2.getDamageCap(1);
		}
		if (baseDamage <= 0) {
			baseDamage = 1;
		}
		recoil -= baseDamage;

		// Uses the same depth factor as updateWingPattern. The hit effect is placed by offsets
		// toward the centre of the player's hit box, scaled by scale / effectDepth.
		int effectDepth = Actor.viewport.getScreenDepth()
			- (row - Actor.viewport.getPosZ());
		effectDepth = 20 + (120 * effectDepth / Actor.viewport.getScreenDepth());
		int screenYCentre = (Actor.defaultSprite.getHitBox().bottom + Actor.defaultSprite.getHitBox().top) / 2;
		int effectYOffset = (super.posY + (screenYCentre - (cellPos[1] + (posY * scale / 100)))) * scale
			/ effectDepth;
		int screenXCentre = (Actor.defaultSprite.getHitBox().right + Actor.defaultSprite.getHitBox().left) / 2;
		int effectZOffset = (offsetX + (screenXCentre - (cellPos[0] + (offsetX * scale / 100)))) * scale
			/ effectDepth;
		spawnEffect(62, 1, cellX, effectYOffset, row, effectZOffset, accelY);

		// At zero hit points it spawns a death child (flags 8 for the type 33 root, 5 otherwise)
		// and starts action 7. Otherwise countdown is reset to 2 only if it has dropped below
		// zero, so repeated hits do not extend it.
		if (recoil <= 0) {
			if (type == 33) {
				spawnChild(62, 8, cellX, posY, row, offsetX, accelY, 0);
			} else {
				spawnChild(62, 5, cellX, posY, row, offsetX, accelY, 0);
			}
			startAction(7, facing);
		} else if (countdown < 0) {
			countdown = 2;
		}
	}

	@Override
	public void render(RgbCanvas canvas) {
		// While cooldown is nonzero it counts down, and drawing is skipped when it reaches 0 or an
		// even value. From 5 the results are 4 skip, 3 draw, 2 skip, 1 draw, 0 skip.
		if (cooldown != 0 && (--cooldown <= 0 || (cooldown & 1) == 0)) {
			return;
		}
		cellPos = Actor.map.computeHitPoint(cellX, posY, row, Actor.viewport);
		if (cellPos == null) {
			return;
		}
		// The size shrinks with depth. For scaleBase 180, screen depth 500 and row - posZ of 250,
		// scale is 46 + 180 * 250 / 500 = 136.
		scale = 46 + (scaleBase * (Actor.viewport.getScreenDepth() - (row - Actor.viewport.getPosZ()))
			/ Actor.viewport.getScreenDepth());
		decrementTimer();
		// A part is drawn tinted while either its owner or the part itself is counting, so the
		// owner's count flashes every part with it.
		if (owner != null && ((Enemy) owner).isCounting() || isCounting()) {
			frameSet.paintPartsTinted(canvas, cellPos[0] + (offsetX * scale / 100),
				cellPos[1] + (posY * scale / 100), flags, frameIndex, layer, scale, scale, -288);
		} else {
			frameSet.paintParts(canvas, cellPos[0] + (offsetX * scale / 100),
				cellPos[1] + (posY * scale / 100), flags, frameIndex, layer, scale, scale);
		}
	}
}
