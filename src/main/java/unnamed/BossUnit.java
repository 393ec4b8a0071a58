package unnamed;

import javax.microedition.lcdui.Graphics;

public class BossUnit extends Enemy {
	public BossUnit topPod;
	public BossUnit bottomPod;
	public BossUnit leftArm;
	public BossUnit rightArm;
	public BossUnit leftWing;
	public BossUnit rightWing;
	public BossUnit core;
	public BossUnit shield;
	public GameObject owner;
	private int variant;

	public int subType = 30;

	public int armIndex;
	public int attackCount;
	public int shotCounter;
	private int phaseTimer;

	public int flashTimer;

	public int screenX = 0;
	public int beamY = 0;
	public int beamLane = 0;

	public int colorCore;
	public int colorMid;
	public int colorOuter;

	public BossUnit(int type, Level level) {
		super(type, level);
	}

	public void reset() {
		super.reset();
		GameObject.game.bossFight = false;
		if (kind != 33) {
			if (isArmType() || isWingType()) {
				baseSize = 180;
			} else if (kind == 55) {
				maxHealth = 1500;
				health = 1500;
			} else if (kind == 60) {
				maxHealth = 2000;
				health = 2000;
			}
		}
		anchorX = 0;
	}

	public boolean onSpawn(int[] params) {
		super.onSpawn(params);
		initState();
		if (params.length > 7 && params[7] != StageScene.stageIndex + 1) {
			return false;
		}
		if (kind == 33) {
			variant = params[7];
			worldY = -75;
			maxHealth = 500;
			health = 500;
			damage = 30;
			attackRate = 2;

			topPod = spawnPart(35, 0, worldX, height, worldY, depth - 1, 0, 15, 0);
			bottomPod = spawnPart(35, Integer.MIN_VALUE, worldX, height, worldY, depth - 1, 0, 15, 0);
			if (StageScene.stageIndex == 1) {
				subType = 30;
				armIndex = 0;
			} else if (StageScene.stageIndex == 24) {
				subType = 32;
				armIndex = 1;
			} else if (StageScene.stageIndex == 30) {
				subType = 31;
				armIndex = 2;
			}
			leftArm = spawnPart(subType, 0, worldX,
				GameObject.projector.getOriginX() + (worldX * (GameObject.projector.getViewWidth() / 2)) / 100,
				worldY - 30, depth - 2, 60, 15, 0);
			rightArm = spawnPart(subType, Integer.MIN_VALUE, worldX,
				GameObject.projector.getOriginX() + (worldX * (GameObject.projector.getViewWidth() / 2)) / 100,
				worldY - 30, depth - 2, -60, 15, 0);
			leftArm.health = rightArm.health = 50;
			leftArm.maxHealth = rightArm.maxHealth = 50;

			core = spawnPart(34, 0, worldX, height, worldY, depth - 1, 0, 50, 3);
			core.health = core.maxHealth = 150;

			shield = spawnPart(88, 0, worldX, height, -20, depth + 1, 0, 0, 0);
		} else if (kind == 52) {
			maxHealth = 2500;
			health = 2500;
			damage = 110;
			attackRate = 3;

			int viewHalfW = GameObject.projector.getViewWidth();
			leftArm = spawnPart(57, 0, worldX,
				GameObject.projector.getOriginX() + ((worldX * (viewHalfW / 2)) / 100),
				worldY - 10, depth - 1, 20, 45, 1);
			rightArm = spawnPart(57, 0, worldX,
				GameObject.projector.getOriginX() + ((worldX * (viewHalfW / 2)) / 100),
				worldY - 10, depth - 1, -20, 45, 1);
			leftArm.health = rightArm.health = 200;

			viewHalfW = GameObject.projector.getViewWidth();
			topPod = spawnPart(54, 0, worldX,
				GameObject.projector.getOriginX() + ((worldX * (viewHalfW / 2)) / 100),
				worldY - 47, depth - 1, 30, 70, 3);
			bottomPod = spawnPart(54, Integer.MIN_VALUE, worldX,
				GameObject.projector.getOriginX() + ((worldX * (viewHalfW / 2)) / 100),
				worldY - 47, depth - 1, -30, 70, 3);
			topPod.health = bottomPod.health = 300;
			topPod.maxHealth = bottomPod.maxHealth = 300;
		} else if (kind == 56) {
			maxHealth = 4000;
			health = 4000;
			damage = 80;
			attackRate = 3;
			int viewHalfW = GameObject.projector.getViewWidth();
			leftArm = spawnPart(69, Integer.MIN_VALUE, worldX,
				GameObject.projector.getOriginX() + ((worldX * (viewHalfW / 2)) / 100),
				worldY - 8, depth - 1, 36, 40, 1);
			rightArm = spawnPart(69, 0, worldX,
				GameObject.projector.getOriginX() + ((worldX * (viewHalfW / 2)) / 100),
				worldY - 8, depth - 1, -36, 40, 1);

			viewHalfW = GameObject.projector.getViewWidth();
			leftWing = spawnPart(58, 0, worldX,
				GameObject.projector.getOriginX() + ((worldX * (viewHalfW / 2)) / 100),
				worldY - 33, depth - 1, 28, 25, 2);
			rightWing = spawnPart(58, 0, worldX,
				GameObject.projector.getOriginX() + ((worldX * (viewHalfW / 2)) / 100),
				worldY - 33, depth - 1, -28, 25, 2);
			leftArm.health = rightArm.health = 1000;
			leftArm.maxHealth = rightArm.maxHealth = 1000;
			leftWing.health = rightWing.health = 1000;
			leftWing.maxHealth = rightWing.maxHealth = 1000;

			viewHalfW = GameObject.projector.getViewWidth();
			topPod = spawnPart(59, 0, worldX,
				GameObject.projector.getOriginX() + ((worldX * (viewHalfW / 2)) / 100),
				worldY - 50, depth - 1, 42, 60, 3);
			bottomPod = spawnPart(59, Integer.MIN_VALUE, worldX,
				GameObject.projector.getOriginX() + ((worldX * (viewHalfW / 2)) / 100),
				worldY - 50, depth - 1, -42, 60, 3);
			topPod.health = bottomPod.health = 1500;
			topPod.maxHealth = bottomPod.maxHealth = 1500;
		}
		return true;
	}

	private BossUnit spawnPart(int kind, int flags, int xOffset, int height, int yOffset,
			int depth, int armOffset, int damage, int attackRate) {
		BossUnit part = (BossUnit) GameObject.game.acquire(kind, -1);
		if (part != null) {
			part.reset();
			part.worldX = xOffset;
			part.height = height;
			part.worldY = yOffset;
			part.depth = depth;
			part.zOrder = depth - StageScene.scrollDist;
			part.applyFlags(flags);
			part.owner = this;
			part.damage = damage;
			part.anchorX = armOffset;
			part.attackRate = attackRate;
			part.facing = armOffset < 0 ? Integer.MIN_VALUE : 0;
		}
		return part;
	}

	@Override
	public void tick() {
		move();
	}

	@Override
	public void updateBehavior() {
		if (!enabled) {
			return;
		}
		int nearDepth = GameObject.camera.getNearDepth();
		if (depth - nearDepth > GameObject.camera.getDepthRange()) {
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

	@Override
	public boolean setActive(boolean active) {
		enabled = active;
		if (!enabled) {
			velX = 0;
			velY = 0;
			accX = 0;
			accY = 0;
			accRot = 0;
			velRot = 0;
		}
		return enabled;
	}

	private boolean isMainGunType() {
		switch (kind) {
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

	private boolean isArmType() {
		switch (kind) {
		case 52:
		case 54:
		case 57:
			return true;
		default:
			return false;
		}
	}

	private boolean isWingType() {
		switch (kind) {
		case 56:
		case 58:
		case 59:
		case 69:
			return true;
		default:
			return false;
		}
	}

	private boolean isBurstType() {
		switch (kind) {
		case 55:
		case 60:
			return true;
		default:
			return false;
		}
	}

	private void updateAttackPattern() {
		if (depth - GameObject.sceneState.depth < 600) {
			velRot = GameObject.sceneState.getPhaseKey();
		} else {
			velRot = 0;
		}
		if (kind != 33 && (owner == null || StageScene.actorList[owner.slot] == null)) {
			unregister();
		}
		if (kind != 33) {
			return;
		}
		switch (state) {
		case 0:
			if (velRot == GameObject.sceneState.velRot) {
				if (core != null && core.health > 0) {
					core.setFlags(0);
				}
				if (isTimerExpired()) {
					if (attackCount < 2 && (leftArm != null && leftArm.health > 0 || rightArm != null && rightArm.health > 0)) {
						attackCount++;
						shotCounter = 0;
						state = 1;
						setTimer(60);
					} else {
						state = 2;
						if (core != null && core.health > 0) {
							core.setFlags(1);
						}
						setTimer(100);
					}
				}
				if ((leftArm == null || leftArm.health <= 0) && (rightArm == null || rightArm.health <= 0) && (core == null || core.health <= 0)) {
					state = 3;
					setFlags(3);
					GameObject.game.bossFight = true;
					setTimer(100);
				}
			}
			break;
		case 1:
			if (leftArm == null || leftArm.health <= 0 && rightArm == null || rightArm.health <= 0) {
				state = 0;
			}
			if (isTimerExpired()) {
				state = 0;
				if (leftArm != null && leftArm.health > 0 && leftArm.mode >= 3) {
					if (leftArm.mode == leftArm.flags) {
						leftArm.setFlags(leftArm.mode - 3);
					} else {
						leftArm.setFlags(leftArm.mode - 3 | Integer.MIN_VALUE);
					}
				}
				if (rightArm != null && rightArm.health > 0 && rightArm.mode >= 3) {
					if (rightArm.mode == rightArm.flags) {
						rightArm.setFlags(rightArm.mode - 3);
					} else {
						rightArm.setFlags(rightArm.mode - 3 | Integer.MIN_VALUE);
					}
				}
			}
			if (leftArm != null && leftArm.health > 0) {
				if (getTimer() < 20) {
					if (getTimer() % 20 != 19 && getTimer() % 20 != 9) {
						if (getTimer() % 20 != 16 && getTimer() % 20 != 6) {
							if (getTimer() % 20 == 13 || getTimer() % 20 == 3) {
								leftArm.setFlags(5);
								fireShot(leftArm.worldX,
									(leftArm.worldY + 35) * 180 / 120, leftArm.depth,
									armIndex,
									(leftArm.anchorX + 5) * 180 / 120,
									leftArm.height + 100, GameObject.camera.getNearDepth(),
									leftArm.damage);
							}
						} else {
							leftArm.setFlags(3);
							fireShot(leftArm.worldX,
								(leftArm.worldY + 35) * 180 / 120, leftArm.depth,
								armIndex,
								(leftArm.anchorX - 5) * 180 / 120, leftArm.height,
								GameObject.camera.getNearDepth(), leftArm.damage);
						}
					} else {
						leftArm.setFlags(4);
						fireShot(leftArm.worldX,
							(leftArm.worldY + 35) * 180 / 120, leftArm.depth,
							armIndex,
							(leftArm.anchorX - 15) * 180 / 120, leftArm.height - 100,
							GameObject.camera.getNearDepth(), leftArm.damage);
					}
				} else if (getTimer() > 40 && getTimer() < 50) {
					if (getTimer() % 10 == 3) {
						leftArm.setFlags(4);
						fireShot(leftArm.worldX,
							(leftArm.worldY + 35) * 180 / 120, leftArm.depth,
							armIndex,
							(leftArm.anchorX - 15) * 180 / 120, leftArm.height - 100,
							GameObject.camera.getNearDepth(), leftArm.damage);
					} else if (getTimer() % 10 == 6) {
						leftArm.setFlags(3);
						fireShot(leftArm.worldX,
							(leftArm.worldY + 35) * 180 / 120, leftArm.depth,
							armIndex,
							(leftArm.anchorX - 5) * 180 / 120, leftArm.height,
							GameObject.camera.getNearDepth(), leftArm.damage);
					} else if (getTimer() % 10 == 9) {
						leftArm.setFlags(5);
						fireShot(leftArm.worldX,
							(leftArm.worldY + 35) * 180 / 120, leftArm.depth,
							armIndex,
							(leftArm.anchorX + 5) * 180 / 120, leftArm.height + 100,
							GameObject.camera.getNearDepth(), leftArm.damage);
					}
				} else if (getTimer() > 60 && getTimer() < 70) {
					if (getTimer() % 10 == 9) {
						leftArm.setFlags(4);
						fireShot(leftArm.worldX,
							(leftArm.worldY + 35) * 180 / 120, leftArm.depth,
							armIndex,
							(leftArm.anchorX - 15) * 180 / 120, leftArm.height - 100,
							GameObject.camera.getNearDepth(), leftArm.damage);
					} else if (getTimer() % 10 == 6) {
						leftArm.setFlags(3);
						fireShot(leftArm.worldX,
							(leftArm.worldY + 35) * 180 / 120, leftArm.depth,
							armIndex,
							(leftArm.anchorX - 5) * 180 / 120, leftArm.height,
							GameObject.camera.getNearDepth(), leftArm.damage);
					} else if (getTimer() % 10 == 3) {
						leftArm.setFlagsAndDelay(5, leftArm.damage);
						fireShot(leftArm.worldX,
							(leftArm.worldY + 35) * 180 / 120, leftArm.depth,
							armIndex,
							(leftArm.anchorX + 5) * 180 / 120, leftArm.height + 100,
							GameObject.camera.getNearDepth(), leftArm.damage);
					}
				} else if (leftArm.mode >= 3) {
					if (leftArm.mode == leftArm.flags) {
						leftArm.setFlags(leftArm.mode - 3);
					} else {
						leftArm.setFlags(leftArm.mode - 3 | Integer.MIN_VALUE);
					}
				}
			}
			if (rightArm != null && rightArm.health > 0) {
				if (getTimer() < 20) {
					if (getTimer() % 20 != 19 && getTimer() % 20 != 9) {
						if (getTimer() % 20 != 16 && getTimer() % 20 != 6) {
							if (getTimer() % 20 == 13 || getTimer() % 20 == 3) {
								rightArm.setFlags(-2147483644);
								fireShot(rightArm.worldX,
									(rightArm.worldY + 35) * 180 / 120, rightArm.depth,
									armIndex,
									(rightArm.anchorX + 15) * 180 / 120, rightArm.height + 100,
									GameObject.camera.getNearDepth(), rightArm.damage);
							}
						} else {
							rightArm.setFlags(-2147483645);
							fireShot(rightArm.worldX,
								(rightArm.worldY + 35) * 180 / 120, rightArm.depth,
								armIndex,
								(rightArm.anchorX + 5) * 180 / 120, rightArm.height,
								GameObject.camera.getNearDepth(), rightArm.damage);
						}
					} else {
						rightArm.setFlags(-2147483643);
						fireShot(rightArm.worldX,
							(rightArm.worldY + 35) * 180 / 120, rightArm.depth,
							armIndex,
							(rightArm.anchorX - 5) * 180 / 120, rightArm.height - 100,
							GameObject.camera.getNearDepth(), rightArm.damage);
					}
				} else if (getTimer() > 30 && getTimer() < 40) {
					if (getTimer() % 10 == 3) {
						rightArm.setFlags(-2147483643);
						fireShot(rightArm.worldX,
							(rightArm.worldY + 35) * 180 / 120, rightArm.depth,
							armIndex,
							(rightArm.anchorX - 5) * 180 / 120, rightArm.height - 100,
							GameObject.camera.getNearDepth(), rightArm.damage);
					} else if (getTimer() % 10 == 6) {
						rightArm.setFlags(-2147483645);
						fireShot(rightArm.worldX,
							(rightArm.worldY + 35) * 180 / 120, rightArm.depth,
							armIndex,
							(rightArm.anchorX + 5) * 180 / 120, rightArm.height,
							GameObject.camera.getNearDepth(), rightArm.damage);
					} else if (getTimer() % 10 == 9) {
						rightArm.setFlags(-2147483644);
						fireShot(rightArm.worldX,
							(rightArm.worldY + 35) * 180 / 120, rightArm.depth,
							armIndex,
							(rightArm.anchorX + 15) * 180 / 120, rightArm.height + 100,
							GameObject.camera.getNearDepth(), rightArm.damage);
					}
				} else if (getTimer() > 50 && getTimer() < 60) {
					if (getTimer() % 10 == 9) {
						rightArm.setFlags(-2147483643);
						fireShot(rightArm.worldX,
							(rightArm.worldY + 35) * 180 / 120, rightArm.depth,
							armIndex,
							(rightArm.anchorX - 5) * 180 / 120, rightArm.height - 100,
							GameObject.camera.getNearDepth(), rightArm.damage);
					} else if (getTimer() % 10 == 6) {
						rightArm.setFlags(-2147483645);
						fireShot(rightArm.worldX,
							(rightArm.worldY + 35) * 180 / 120, rightArm.depth,
							armIndex,
							(rightArm.anchorX + 5) * 180 / 120, rightArm.height,
							GameObject.camera.getNearDepth(), rightArm.damage);
					} else if (getTimer() % 10 == 3) {
						rightArm.setFlags(-2147483644);
						fireShot(rightArm.worldX,
							(rightArm.worldY + 35) * 180 / 120, rightArm.depth,
							armIndex,
							(rightArm.anchorX + 15) * 180 / 120, rightArm.height + 100,
							GameObject.camera.getNearDepth(), rightArm.damage);
					} else if (rightArm.mode >= 3) {
						if (rightArm.mode == rightArm.flags) {
							rightArm.setFlags(rightArm.mode - 3);
						} else {
							rightArm.setFlags(rightArm.mode - 3 | Integer.MIN_VALUE);
						}
					}
				}
			}
			break;
		case 2:
			if (core != null && core.health > 0) {
				if (core.isEnded()) {
					core.setFlags(2);
				}
			} else {
				attackCount = 0;
				state = 0;
			}
			// only advances the timer; the result is not used here
			isTimerExpired();
			if (getTimer() % 30 == 0) {
				BattleUnit laser = (BattleUnit) GameObject.game.acquire(61, -1);
				if (laser != null) {
					laser.worldX = worldX;
					laser.reset();
					laser.height = GameObject.projector.getOriginX()
						+ ((worldX * (GameObject.projector.getViewWidth() / 2)) / 100);
					laser.worldY = worldY;
					laser.depth = depth;
					laser.zOrder = depth - StageScene.scrollDist;
					laser.velRot = velRot;
					laser.attackType = 5;
					laser.lockedTarget = this;
					if (variant == 25) {
						laser.applyFlags(5);
					} else {
						laser.applyFlags(4);
					}
					laser.attackId = damage;
				}
				shotCounter++;
				if (shotCounter >= 3) {
					attackCount = 0;
					state = 0;
					setTimer(40);
				}
			}
			break;
		case 3:
			if (isTimerExpired()) {
				state = 0;
			}
			break;
		case 7:
			StageScene.totalKills++;
			StageScene.killsByClass[GameActionHandler.unitClassOf(kind)]++;
			Player.killCount++;
			if (MainCanvas.getInstance().frameCount % 6 == 0) {
				spawn(62, 8, worldX, worldY - 60, depth - 1, -70, velRot, 0);
				spawn(62, 8, worldX, worldY - 60, depth - 1, 70, velRot, 0);
				spawn(62, 8, worldX, worldY - 40, depth - 1, 0, velRot, 0);
			}
			StageScene.shake(20, 2);
			setTimer(20);
			scheduleEvent(14, facing);
			break;
		case 14:
			if (isTimerExpired()) {
				if (leftArm != null) {
					leftArm.unregister();
					leftArm = null;
				}
				if (rightArm != null) {
					rightArm.unregister();
					rightArm = null;
				}
				if (topPod != null) {
					topPod.unregister();
					topPod = null;
				}
				if (bottomPod != null) {
					bottomPod.unregister();
					bottomPod = null;
				}
				unregister();
			}
			break;
			default:
		}
	}

	private void updateArmPattern() {
		if (kind != 52) {
			if (owner == null || StageScene.actorList[owner.slot] == null) {
				register();
			} else {
				depth = owner.depth - 1;
			}
			if (state != 7) {
				return;
			}
			if (kind == 54 || kind == 59) {
				if (anchorX < owner.anchorX) {
					((BossUnit) owner).bottomPod = null;
				} else {
					((BossUnit) owner).topPod = null;
				}
			} else if (kind == 58) {
				if (anchorX < owner.anchorX) {
					((BossUnit) owner).rightArm = null;
				} else {
					((BossUnit) owner).leftArm = null;
				}
			}
			unregister();
			return;
		}
		if (depth - GameObject.sceneState.depth < 800) {
			velRot = GameObject.sceneState.getPhaseKey();
		} else {
			velRot = 0;
		}
		phaseTimer++;
		if (phaseTimer >= 80) {
			if (topPod != null) {
				spawnBeam(worldX, (topPod.worldY + 8) * 180 / 120, depth, 3,
					(topPod.anchorX + 5) * 180 / 120, GameObject.sceneState.height,
					GameObject.camera.getNearDepth(), topPod.damage);
				spawn(29, 3, worldX, (topPod.worldY + 7) * 180 / 120, depth - 1,
					(topPod.anchorX + 12) * 180 / 120, velRot, 0);
			}
			if (bottomPod != null) {
				spawnBeam(worldX, (bottomPod.worldY + 8) * 180 / 120, depth, 3,
					(bottomPod.anchorX - 5) * 180 / 120, GameObject.sceneState.height,
					GameObject.camera.getNearDepth(), bottomPod.damage);
				spawn(29, 3, worldX, (bottomPod.worldY + 7) * 180 / 120, depth - 1,
					(bottomPod.anchorX - 12) * 180 / 120, velRot, 0);
			}
			phaseTimer = 0;
		}
		switch (state) {
		case 0:
			if (velRot != GameObject.sceneState.getPhaseKey()) {
				break;
			}
			if (attackCount < 3 && leftArm != null && leftArm != null) {
				attackCount++;
				shotCounter = 0;
				state = 1;
				setTimer(120);
			} else {
				attackCount = 0;
				state = 2;
				setTimer(60);
			}
			break;
		case 1:
			if (leftArm == null || leftArm.health <= 0 && rightArm == null || rightArm.health <= 0) {
				state = 0;
			}
			if (leftArm != null) {
				leftArm.setFlags(0);
			}
			if (rightArm != null) {
				rightArm.setFlags(0);
			}
			if (isTimerExpired()) {
				state = 0;
				return;
			}
			if (getTimer() < 24 && getTimer() > 8 && leftArm != null) {
				if (getTimer() % 3 == 0) {
					leftArm.setFlags(2);
					fireShot(leftArm.worldX, leftArm.worldY * 180 / 120,
						leftArm.depth, 1,
						leftArm.anchorX * 180 / 120, leftArm.height - 250,
						GameObject.camera.getNearDepth(), leftArm.damage);
				} else if (getTimer() % 3 == 1) {
					leftArm.setFlags(1);
					fireShot(leftArm.worldX, leftArm.worldY * 180 / 120,
						leftArm.depth, 1,
						leftArm.anchorX * 180 / 120, leftArm.height,
						GameObject.camera.getNearDepth(), leftArm.damage);
				} else if (getTimer() % 3 == 2) {
					leftArm.setFlags(-2147483646);
					fireShot(leftArm.worldX, leftArm.worldY * 180 / 120,
						leftArm.depth, 1,
						leftArm.anchorX * 180 / 120, leftArm.height + 250,
						GameObject.camera.getNearDepth(), leftArm.damage);
				} else {
					leftArm.setFlags(0);
				}
			} else if (getTimer() < 80 && getTimer() > 64) {
				if (getTimer() % 3 == 0) {
					if (rightArm != null) {
						rightArm.setFlags(2);
						fireShot(rightArm.worldX, rightArm.worldY * 180 / 120,
							rightArm.depth, 1,
							rightArm.anchorX * 180 / 120, rightArm.height - 250,
							GameObject.camera.getNearDepth(), rightArm.damage);
					}
				} else if (getTimer() % 3 == 1) {
					if (rightArm != null) {
						rightArm.setFlags(1);
						fireShot(rightArm.worldX, rightArm.worldY * 180 / 120,
							rightArm.depth, 1,
							rightArm.anchorX * 180 / 120, rightArm.height,
							GameObject.camera.getNearDepth(), rightArm.damage);
					}
				} else if (getTimer() % 3 == 2) {
					if (rightArm != null) {
						rightArm.setFlags(-2147483646);
						fireShot(rightArm.worldX, rightArm.worldY * 180 / 120,
							rightArm.depth, 1,
							rightArm.anchorX * 180 / 120, rightArm.height + 250,
							GameObject.camera.getNearDepth(), rightArm.damage);
					}
				} else {
					rightArm.setFlags(0);
				}
			}
			break;
		case 2:
			if (isTimerExpired()) {
				state = 0;
			}
			if (getTimer() == 30) {
				spawn(53, 0, worldX, (worldY - 33) * 180 / 120, depth, anchorX, velRot, 110);
			} else if (getTimer() == 20) {
				spawn(53, 1, worldX, 0, GameObject.sceneState.depth + 120, 0, 0, 110);
			}
			break;
		case 7: {
			spawn(62, 7, worldX, worldY, depth, anchorX - 10, velRot, 0);
			spawn(62, 7, worldX, worldY, depth, anchorX + 10, velRot, 0);
			spawn(62, 7, worldX, worldY, depth, anchorX, velRot, 0);
			GameObject partI = spawnPart(55, 0, worldX, height, 0, depth - 1, 0, 25, 0);
			if (partI != null) {
				partI.health = 1500;
				if (slot == GameObject.game.focusTarget) {
					GameObject.game.focusTarget = partI.slot;
				}
			}
			if (leftArm != null) {
				leftArm.unregister();
				leftArm = null;
			}
			if (rightArm != null) {
				rightArm.unregister();
				rightArm = null;
			}
			if (topPod != null) {
				topPod.unregister();
				topPod = null;
			}
			if (bottomPod != null) {
				bottomPod.unregister();
				bottomPod = null;
			}
			unregister();
			break;
		}
			default:
		}
	}

	private void updateWingPattern() {
		if (kind != 56) {
			if (owner == null || StageScene.actorList[owner.slot] == null) {
				register();
			} else {
				depth = owner.depth - 1;
			}
			if (state != 7) {
				return;
			}
			if (kind == 54 || kind == 59) {
				if (anchorX < owner.anchorX) {
					((BossUnit) owner).bottomPod = null;
				} else {
					((BossUnit) owner).topPod = null;
				}
			} else if (kind == 58) {
				if (anchorX < owner.anchorX) {
					((BossUnit) owner).rightWing = null;
				} else {
					((BossUnit) owner).leftWing = null;
				}
			} else if (kind == 69) {
				if (anchorX < owner.anchorX) {
					((BossUnit) owner).rightArm = null;
				} else {
					((BossUnit) owner).leftArm = null;
				}
			}
			unregister();
			return;
		}
		if (depth - GameObject.sceneState.depth < 800) {
			velRot = GameObject.sceneState.getPhaseKey();
		} else {
			velRot = 0;
		}
		phaseTimer++;
		int interpDepth = 20 + (120
			* (GameObject.camera.getDepthRange() - (depth - GameObject.camera.getNearDepth()))
			/ GameObject.camera.getDepthRange());
		if (phaseTimer >= 45) {
			if (topPod != null) {
				spawnBeam(worldX, worldY - (50 * scale) / interpDepth, depth, 3,
					(45 * scale) / interpDepth, GameObject.sceneState.height,
					GameObject.camera.getNearDepth(), topPod.damage);
				spawn(29, 3, worldX, worldY - (50 * scale) / interpDepth, depth - 1,
					(45 * scale) / interpDepth, velRot, 0);
			}
			if (bottomPod != null) {
				spawnBeam(worldX, worldY - (50 * scale) / interpDepth, depth, 3,
					(-45 * scale) / interpDepth, GameObject.sceneState.height,
					GameObject.camera.getNearDepth(), bottomPod.damage);
				spawn(29, 3, worldX, worldY - (50 * scale) / interpDepth, depth - 1,
					(-45 * scale) / interpDepth, velRot, 0);
			}
			phaseTimer = 0;
		}
		switch (state) {
		case 0:
			if (velRot != GameObject.sceneState.velRot) {
				break;
			}
			if (attackCount < 2 && (leftArm != null || rightArm != null)) {
				shotCounter = 0;
				state = 1;
				setTimer(60);
			} else if (attackCount < 3 && (leftWing != null || rightWing != null)) {
				attackCount++;
				state = 2;
				setTimer(60);
			} else {
				attackCount = 0;
				state = 3;
				setTimer(60);
			}
			break;
		case 1:
			if (isTimerExpired()) {
				attackCount++;
				state = 0;
				if (leftArm != null) {
					leftArm.setFlags(Integer.MIN_VALUE);
				}
				if (rightArm != null) {
					rightArm.setFlags(0);
				}
			} else if (getTimer() < 16) {
				if (getTimer() % 3 == 0 && attackCount != 0) {
					if (rightArm != null) {
						rightArm.setFlags(1);
						fireShot(rightArm.worldX - 8, rightArm.worldY,
							rightArm.depth, 1,
							(-36 * scale) / interpDepth, rightArm.height - 250,
							GameObject.camera.getNearDepth(), rightArm.damage);
					}
					if (leftArm != null) {
						leftArm.setFlags(-2147483647);
						fireShot(leftArm.worldX - 8, leftArm.worldY,
							leftArm.depth, 1,
							(36 * scale) / interpDepth, leftArm.height - 250,
							GameObject.camera.getNearDepth(), leftArm.damage);
					}
				} else if (getTimer() % 3 == 1 && attackCount != 1) {
					if (leftArm != null) {
						leftArm.setFlags(-2147483647);
						fireShot(leftArm.worldX, leftArm.worldY,
							leftArm.depth, 1,
							(36 * scale) / interpDepth, leftArm.height,
							GameObject.camera.getNearDepth(), leftArm.damage);
					}
					if (rightArm != null) {
						rightArm.setFlags(1);
						fireShot(rightArm.worldX, rightArm.worldY,
							rightArm.depth, 1,
							(-36 * scale) / interpDepth, rightArm.height,
							GameObject.camera.getNearDepth(), rightArm.damage);
					}
				} else if (getTimer() % 3 == 2 && attackCount != 0) {
					if (rightArm != null) {
						rightArm.setFlags(1);
						fireShot(rightArm.worldX + 8, rightArm.worldY,
							rightArm.depth, 1,
							(-36 * scale) / interpDepth, rightArm.height + 250,
							GameObject.camera.getNearDepth(), rightArm.damage);
					}
					if (leftArm != null) {
						leftArm.setFlags(-2147483647);
						fireShot(leftArm.worldX + 8, leftArm.worldY,
							leftArm.depth, 1,
							(36 * scale) / interpDepth, leftArm.height + 250,
							GameObject.camera.getNearDepth(), leftArm.damage);
					}
				}
			}
			break;
		case 2:
			if (isTimerExpired()) {
				state = 0;
				if (leftWing != null) {
					leftWing.setFlags(0);
				}
				if (rightWing != null) {
					rightWing.setFlags(0);
				}
			} else if (getTimer() < 20) {
				if (getTimer() % 4 == 0) {
					if (rightWing != null) {
						rightWing.setFlags(1);
						fireShot(rightWing.worldX - 5, rightWing.worldY * scale / interpDepth,
							rightWing.depth, 2,
							(-28 * scale) / interpDepth, rightWing.height - 250,
							GameObject.camera.getNearDepth(), rightWing.damage);
					}
					if (leftWing != null) {
						leftWing.setFlags(1);
						fireShot(leftWing.worldX - 5, leftWing.worldY * scale / interpDepth,
							leftWing.depth, 2,
							(28 * scale) / interpDepth, leftWing.height - 250,
							GameObject.camera.getNearDepth(), leftWing.damage);
					}
				} else if (getTimer() % 4 == 1) {
					if (leftWing != null) {
						leftWing.setFlags(1);
						fireShot(leftWing.worldX, leftWing.worldY * scale / interpDepth,
							leftWing.depth, 2,
							(28 * scale) / interpDepth, leftWing.height,
							GameObject.camera.getNearDepth(), leftWing.damage);
					}
					if (rightWing != null) {
						rightWing.setFlags(1);
						fireShot(rightWing.worldX, rightWing.worldY * scale / interpDepth,
							rightWing.depth, 2,
							(-28 * scale) / interpDepth, rightWing.height,
							GameObject.camera.getNearDepth(), rightWing.damage);
					}
				} else if (getTimer() % 4 == 2) {
					if (rightWing != null) {
						rightWing.setFlags(1);
						fireShot(rightWing.worldX + 5, rightWing.worldY * scale / interpDepth,
							rightWing.depth, 2,
							(-28 * scale) / interpDepth, rightWing.height + 250,
							GameObject.camera.getNearDepth(), rightWing.damage);
					}
					if (leftWing != null) {
						leftWing.setFlags(1);
						fireShot(leftWing.worldX + 5, leftWing.worldY * scale / interpDepth,
							leftWing.depth, 2,
							(28 * scale) / interpDepth, leftWing.height + 250,
							GameObject.camera.getNearDepth(), leftWing.damage);
					}
				}
			}
			break;
		case 3:
			if (isTimerExpired()) {
				state = 0;
			}
			if (getTimer() == 40) {
				setFlags(1);
			}
			if (mode == 1) {
				if (isEnded()) {
					setFlags(0);
					spawn(53, 1, beamLane, 0, depth - 1, anchorX, velRot, 50);
				}
			} else if (getTimer() == 15) {
				spawn(53, 1, beamLane, 0,
					GameObject.sceneState.depth + (((depth - GameObject.sceneState.depth) * 2) / 3),
					anchorX, velRot, 50);
			} else if (getTimer() == 5) {
				spawn(53, 1, beamLane, 0, GameObject.sceneState.depth + 150, anchorX, velRot, 50);
			}
			break;
		case 7: {
			GameObject part = spawnPart(60, 0, worldX, height, 0, depth - 1, 0, 45, 0);
			if (part != null) {
				part.health = 2000;
				if (slot == GameObject.game.focusTarget) {
					GameObject.game.focusTarget = part.slot;
				}
			}
			spawn(62, 7, worldX, worldY, depth, anchorX - 10, velRot, 0);
			spawn(62, 7, worldX, worldY, depth, anchorX + 10, velRot, 0);
			spawn(62, 7, worldX, worldY, depth, anchorX, velRot, 0);
			if (leftArm != null) {
				leftArm.unregister();
				leftArm = null;
			}
			if (rightArm != null) {
				rightArm.unregister();
				rightArm = null;
			}
			if (leftWing != null) {
				leftWing.unregister();
				leftWing = null;
			}
			if (rightWing != null) {
				rightWing.unregister();
				rightWing = null;
			}
			if (topPod != null) {
				topPod.unregister();
				topPod = null;
			}
			if (bottomPod != null) {
				bottomPod.unregister();
				bottomPod = null;
			}
			unregister();
			break;
		}
			default:
		}
	}

	private void updateShieldPattern() {
		if (worldY > -100) {
			accY = -10;
		} else {
			accY = 0;
		}
		if (depth - GameObject.sceneState.depth < 600) {
			velRot = GameObject.sceneState.getPhaseKey();
		} else {
			velRot = 0;
		}
		switch (state) {
		case 0:
			if (velRot == GameObject.sceneState.velRot && isTimerExpired()) {
				if (attackCount < 5) {
					if (kind == 55) {
						fireShot(worldX, worldY - 50, depth, 0,
							-5, GameObject.sceneState.height,
							GameObject.sceneState.depth, 25);
					} else if (kind == 60) {
						fireShot(worldX, worldY - 50, depth, 0,
							-5, GameObject.sceneState.height,
							GameObject.sceneState.depth, 45);
					}
					attackCount++;
					setTimer(10);
				} else {
					state = 1;
					attackCount = 0;
					setTimer(20);
				}
			}
			break;
		case 1:
			if (isTimerExpired()) {
				if (attackCount < 3) {
					if (kind == 55) {
						spawnBeam(worldX, worldY - 50, depth, 3,
							-12, GameObject.sceneState.height,
							GameObject.sceneState.depth, 60);
						spawnBeam(worldX, worldY - 50, depth, 3,
							12, GameObject.sceneState.height,
							GameObject.sceneState.depth, 60);
					} else if (kind == 60) {
						spawnBeam(worldX, worldY - 50, depth, 3,
							-12, GameObject.sceneState.height,
							GameObject.sceneState.depth, 75);
						spawnBeam(worldX, worldY - 50, depth, 3,
							12, GameObject.sceneState.height,
							GameObject.sceneState.depth, 75);
					}
					spawn(29, 3, worldX, worldY - 50, depth - 1, -12, 0, 0);
					spawn(29, 3, worldX, worldY - 50, depth - 1, 12, 0, 0);
					attackCount++;
					setTimer(10);
				} else {
					state = 0;
					attackCount = 0;
					setTimer(20);
				}
			}
			break;
		case 7: {
			StageScene.totalKills++;
			StageScene.killsByClass[GameActionHandler.unitClassOf(kind)]++;
			Player.killCount++;
			spawn(62, 8, worldX, worldY, depth, anchorX, velRot, 0);
			unregister();
			break;
		}
			default:
		}
	}

	public void renderBeam(Graphics g) {
		flashTimer++;
		int clipX;
		int clipY;
		if (flashTimer < 40) {
			clipX = 10;
			clipY = GameObject.sceneState.screenPos[1] - 50;
			int[] projected = GameObject.sceneState.screenPos;
			int bx = projected[0];
			if (flashTimer < 25) {
				colorCore = 16777215;
				colorMid = 16759667;
				colorOuter = 16732224;
			} else if (flashTimer == 25) {
				beamY = clipY;
				beamLane = ((GameObject) GameObject.sceneState).worldX;
				colorCore = 16777215;
				colorMid = 16759667;
				colorOuter = 16732224;
			} else if (flashTimer > 25) {
				clipY = beamY;
				bx = GameObject.projector.project(beamLane, 0, GameObject.sceneState.depth,
					GameObject.camera)[0];
				if (flashTimer % 6 == 0) {
					colorCore = 16777215;
					colorMid = 16759667;
					colorOuter = 16732224;
				} else if (flashTimer % 6 == 3) {
					colorCore = 16187391;
					colorMid = 7393023;
					colorOuter = 3901439;
				}
			}
			g.setColor(colorCore);
			g.drawLine(screenPos[0], (screenPos[1] + (worldY * scale / 100)) - clipX, bx, clipY);
			g.drawLine(screenPos[0], (screenPos[1] + (worldY * scale / 100)) - clipX, bx + 2,
				clipY);
			g.drawLine(screenPos[0], (screenPos[1] + (worldY * scale / 100)) - clipX, bx + 1,
				clipY);
			g.drawLine(screenPos[0], (screenPos[1] + (worldY * scale / 100)) - clipX, bx - 2,
				clipY);
			g.drawLine(screenPos[0], (screenPos[1] + (worldY * scale / 100)) - clipX, bx - 1,
				clipY);
			g.setColor(colorMid);
			g.drawLine(screenPos[0], (screenPos[1] + (worldY * scale / 100)) - clipX, bx - 3,
				clipY);
			g.drawLine(screenPos[0], (screenPos[1] + (worldY * scale / 100)) - clipX, bx + 3,
				clipY);
			g.setColor(colorOuter);
			g.drawLine(screenPos[0], (screenPos[1] + (worldY * scale / 100)) - clipX, bx - 4,
				clipY);
			g.drawLine(screenPos[0], (screenPos[1] + (worldY * scale / 100)) - clipX, bx + 4,
				clipY);
			return;
		} else if (flashTimer < 90) {
			clipX = 10;
			clipY = GameObject.projector.project(beamLane, 0, GameObject.sceneState.depth,
				GameObject.camera)[0];
			screenX = clipY;
			g.drawLine(screenPos[0], (screenPos[1] + (worldY * scale / 100)) - clipX, clipY,
				beamY);
			for (int sw = 0; sw < flashTimer - 35; sw++) {
				if (sw <= ((flashTimer - 35) * 7) / 10) {
					g.setColor(16187391);
				} else if (sw <= ((flashTimer - 35) * 9) / 10) {
					g.setColor(7393023);
				} else {
					g.setColor(3901439);
				}
				g.drawLine(screenPos[0], (screenPos[1] + (worldY * scale / 100)) - clipX, clipY - sw, beamY);
				g.drawLine(screenPos[0], (screenPos[1] + (worldY * scale / 100)) - clipX, clipY + sw, beamY);
			}
			if (isInBeamRange(GameObject.sceneState, screenX - flashTimer + 35,
					screenX + flashTimer - 35)) {
				GameObject.sceneState.takeHit(30, 2, this, 0, 0);
			}
		} else {
			spawn(53, 1, beamLane, 0, GameObject.sceneState.depth + 100, anchorX, velRot, 50);
			GameObject.game.bossFight = false;
			flashTimer = 0;
		}
	}

	private boolean isInBeamRange(GameObject obj, int beamLeft, int beamRight) {
		int scale = obj.scale;
		int hitLeft = obj.hitLeft;
		int hitRight = obj.hitRight;
		int hitTop = obj.hitTop;
		int hitBottom = obj.hitBottom;
		int[] projected = GameObject.projector.project(obj.worldX, obj.worldY, obj.depth,
			GameObject.camera);
		if (screenPos != null) {
			hitLeft = hitLeft * scale / obj.baseSize;
			hitRight = hitRight * scale / obj.baseSize;
			hitTop = hitTop * scale / obj.baseSize;
			hitBottom = hitBottom * scale / obj.baseSize;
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
	public void takeHit(int damage, int bulletType, GameObject source, int localX, int localY) {
		if (health <= 0) {
			return;
		}
		if (source.kind == 61 && source.mode == 7 && !isNewSerialFor(source)) {
			return;
		}
		if (kind == 33 && leftArm != null && leftArm.health > 0 && rightArm != null && rightArm.health > 0
			&& core != null && core.health > 0) {
			return;
		}
		int baseDamage = damage - armor;
		if (Player.getSkillLevel(0) == skillType) {
			baseDamage += Player.getSkillXp(0);
		} else if (Player.getSkillLevel(1) == skillType) {
			baseDamage += Player.getSkillXp(1);
		}
		if (baseDamage <= 0) {
			baseDamage = 1;
		}
		health -= baseDamage;

		int effectDepth = GameObject.camera.getDepthRange()
			- (depth - GameObject.camera.getNearDepth());
		effectDepth = 20 + (120 * effectDepth / GameObject.camera.getDepthRange());
		int screenYCentre = (GameObject.sceneState.getBounds().c + GameObject.sceneState.getBounds().b) / 2;
		int effectYOffset = (super.worldY + (screenYCentre - (screenPos[1] + (worldY * scale / 100)))) * scale
			/ effectDepth;
		int screenXCentre = (GameObject.sceneState.getBounds().d + GameObject.sceneState.getBounds().a) / 2;
		int effectZOffset = (anchorX + (screenXCentre - (screenPos[0] + (anchorX * scale / 100)))) * scale
			/ effectDepth;
		spawnEffect(62, 1, worldX, effectYOffset, depth, effectZOffset, velRot);

		if (health <= 0) {
			if (kind == 33) {
				spawn(62, 8, worldX, worldY, depth, anchorX, velRot, 0);
			} else {
				spawn(62, 5, worldX, worldY, depth, anchorX, velRot, 0);
			}
			scheduleEvent(7, facing);
		} else if (getEnergyDelta() < 0) {
			die(2);
		}
	}

	@Override
	public void drawSprite(PixelCanvas canvas) {
		if (delay != 0 && (--delay <= 0 || (delay & 1) == 0)) {
			return;
		}
		active = true;
		screenPos = GameObject.projector.project(worldX, worldY, depth, GameObject.camera);
		if (screenPos == null) {
			return;
		}
		scale = 46 + (baseSize * (GameObject.camera.getDepthRange() - (depth - GameObject.camera.getNearDepth()))
			/ GameObject.camera.getDepthRange());
		updateLinked();
		if (owner != null && ((Enemy) owner).isLinked() || isLinked()) {
			sprite.drawFrame(canvas, screenPos[0] + (anchorX * scale / 100),
				screenPos[1] + (worldY * scale / 100), flags, frame, layer, scale, scale, -288);
		} else {
			sprite.drawFrame(canvas, screenPos[0] + (anchorX * scale / 100),
				screenPos[1] + (worldY * scale / 100), flags, frame, layer, scale, scale);
		}
	}
}
