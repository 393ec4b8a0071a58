/*
 * Player fighter actor: it turns key codes into aim, swing, weapon-cycle, charge and bomb actions,
 * and each frame updateAi locks the aim onto nearby solid actors, damages those under the aim
 * rectangle and spawns shots by weapon kind. Progress shared by every instance (gold, energy,
 * ammo, bombs, equipment bonuses, the four SlotBanks) sits in static fields that save and load
 * pack into one fixed byte layout. reset and then loadState must run before updateAi, update or
 * draw, because loadState creates the partner weapon actor, the two side effects and, on the last
 * level, hitBox, all used without null checks later. swapEquipment with type 1 fills the weapon
 * statistics that updateAi reads, including attackSpeed, which it uses as a divisor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Fighter extends Enemy {

	/**
	 * Aim point in screen pixels. moveUp and moveDown step aimY by aimStep, a lock-on in updateAi
	 * overwrites both values, and draw makes aimX follow the fighter's screen x whenever no target
	 * is locked.
	 */
	private int aimX = 110;
	private int aimY = 164;
	private int aimStep = 10;
	/**
	 * Attack rectangle centred on the aim point, half width shield and half height shieldHeight.
	 * It is created in loadState only on the last level and rebuilt by every draw there, and
	 * collidesWith tests targets against it, so hits land under the reticle rather than on the
	 * fighter's body.
	 */
	private Rect hitBox;
	/**
	 * Weapon actor that travels with the fighter: move copies worldX to it every frame,
	 * updateWeaponSprite picks its flags from aimY, and replaceSprite swaps it for a new actor
	 * when the weapon changes.
	 */
	private BattleUnit partner;
	/**
	 * Pool of five trail effects; spawnParticle reuses the first empty or finished entry, so a
	 * request made while all five are running is dropped.
	 */
	public TrailEffect[] particles = new TrailEffect[5];
	public int attackPhase;
	public boolean slowed;
	public RacerSprite leftEffect;
	public RacerSprite rightEffect;
	public RacerSprite leftBubble;
	public RacerSprite rightBubble;
	public BattleUnit linkUp;
	public BattleUnit linkDown;
	public BattleUnit linkLeft;
	public BattleUnit linkRight;
	public int targetIndex = -1;
	public int mainCount = 0;
	public boolean inputEnabled;
	private boolean chargeActive;
	private int animStep;
	/**
	 * Position in weaponSlots of the current weapon; key 128 advances it and wraps it to 0 past
	 * the last entry.
	 */
	public int comboIndex = 0;
	/**
	 * Kind of the current weapon. It selects the pose in updateShotType and the shot pattern in
	 * updateAi: 3 fires a projectile, 4 a trail particle, 5 a spread of minion shots, and any
	 * other kind one minion shot when the aim is below y 140.
	 */
	public int equipType = 0;
	public int poseIndex = 0;
	public boolean switchedWeapon;
	private boolean autoAim = true;
	public boolean spawnPending;
	public boolean linksReady;
	/**
	 * Set whenever updateAi found a target on this attack tick; while it holds, draw leaves aimX
	 * on the target instead of the fighter.
	 */
	private boolean lockedOn;
	/**
	 * Shot landing point: shotY is a depth and shotX a world x, both derived from the aim point on
	 * an attack tick and reused by the extra kind-5 shots fired on the frame after it.
	 */
	public int shotX;
	public int shotY;
	/**
	 * Minion shots fired with weapon kind 5; each batch is fired only while the count is below 6,
	 * and only reset clears it.
	 */
	public int summonCount = 0;
	/**
	 * Frame index for the next projectile. spawnProjectile steps it by 2 and folds it back once it
	 * passes 3, giving the repeating sequence 0, 2, 1, 3.
	 */
	public int sideToggle = 0;
	/**
	 * Frames left in the charge or its recovery; isRecovered lowers it by one on every updateAi
	 * call.
	 */
	private int recoverTimer;
	public int moveState;
	public static int energyCap = 30;
	public static int ammoCap = 30;
	/**
	 * Static inventories shared across instances: 30 weapon records, 30 item records, 3 equipped
	 * items and a 3-entry loadout. save and load store each one as 11-byte records.
	 */
	public static SlotBank weaponBag = new SlotBank(30, 1);
	public static SlotBank itemBag = new SlotBank(30, 0);
	public static SlotBank equipSlots = new SlotBank(3, 0);
	public static SlotBank inventory = new SlotBank(3, 0);
	/**
	 * Pattern of the equipped items' kinds from checkComboPattern, or -1 when they form no
	 * pattern. Any nonzero value turns on the slow-down test in updateAi, 2 halves the ammo cost
	 * of a charge, and 3 makes energy regenerate.
	 */
	private int comboState2 = 0;
	/**
	 * Weapon statistics copied from an item by swapEquipment type 1. updateAi uses attackSpeed as
	 * the interval between attack ticks in frames, critChance and rangeY as the horizontal and
	 * vertical lock-on windows, and critThreshold as the percent chance of triple damage.
	 */
	private static int attackDamage;
	private static int attackSpeed;
	private static int shield;
	private static int shieldHeight;
	private static int critChance;
	private static int rangeY;
	/**
	 * Two rows of {level, experience}; getSkillLevel passes column 0 of each row into every
	 * takeDamage call this fighter makes.
	 */
	private static int[][] skillTable = new int[2][2];
	/**
	 * Defence bonus per bonus type, indexed by type minus one, so valid types run from 1 to 4;
	 * hasEquipment and getEquipmentBonus treat 0 or below as none.
	 */
	private static int[] equipBonus = new int[4];
	private static int critThreshold;
	/**
	 * Sum of the costs of equipped items; takeDamage subtracts it from every hit before any other
	 * bonus.
	 */
	private static int totalWeight;
	private static int gold;
	private static int energy;
	private static int maxEnergy;
	/**
	 * Kinds of the loadout weapons in order; each kind minus one indexes
	 * GameActionHandler.stageObjects when the weapon is cycled.
	 */
	public static byte[] weaponSlots = new byte[3];
	public static byte[] extraData = new byte[10];
	public final int maxChain;
	public final int maxHeight;
	public final int maxLife;
	public final int spawnStep;
	private static int saveVersion = 1;
	/**
	 * Rows are picked by difficulty, upgradeLevel and shotLevel, so each of those must stay
	 * between 0 and 3. The shown code reads only column 0, which gives the starting and maximum
	 * energy, the ammo cap and the bomb count.
	 */
	public static int[][] healthTable = {{100, 0}, {120, 3000}, {140, 6000}, {200, 9000}};
	public static int[][] ammoTable = {{100, 0}, {120, 1000}, {140, 3000}, {200, 6000}};
	public static int[][] shotTable = {{2, 0}, {4, 2000}, {6, 4000}, {10, 8000}};
	private static int baseHealth = 200;
	private static int ammo = 100;
	private static int baseSpeed = 200;
	private static int bombs = 2;
	private static int baseBombs = 10;
	public static int difficulty = 0;
	public static int upgradeLevel = 0;
	public static int shotLevel = 0;
	public static int[] extraCounters = new int[4];
	public boolean keysBound;
	public boolean keyRepeat;
	protected int[] keySlots;
	/**
	 * Offsets of key hint icons from the fighter, indexed by the slot id stored in keySlots. There
	 * are 12 rows, one for each id from 0 to 11 that releaseKey can look up.
	 */
	protected static int[][] bombOffsets=
		      {{0,-50},
		      {0,-50},
		      {0,-50},
		      {0,-50},
		      {-40,-15},
		      {0,-50},
		      {40,-15},
		      {0,-50},
		      {0,20},
		      {0,-50},
		      {0,-50},
		      {0,-50}
		      };
	public static int totalKills;
	/**
	 * critCount counts triple-damage hits and hitsInRow counts collisions; reset and resetState
	 * set them back to 0 and 1.
	 */
	public static int critCount;
	public static int hitsInRow;

	/**
	 * Per-instance limits are fixed here; keySlots gets four entries that setKeySlots fills later.
	 */
	public Fighter(final int levelId, final SpriteData spr) {
		super(levelId, spr);
		maxChain = 3;
		maxHeight = 200;
		maxLife = 200;
		spawnStep = 10;
		keySlots = new int[4];
	}

	/**
	 * Restores energy and ammo from the tables for the current difficulty and upgrade level. Only
	 * the instance on the last level ends up enabled; every other instance is disabled and, on
	 * stage index 0, gets four avatar parts loaded.
	 */
	public void reset() {
		super.reset();
		critCount = 0;
		hitsInRow = 1;
		summonCount = 0;
		comboIndex = 0;
		energy = healthTable[difficulty][0];
		maxEnergy = healthTable[difficulty][0];
		ammo = ammoTable[upgradeLevel][0];
		if (this.levelId == Actor.scroller.levelTotal - 1) {
			if (Sprites.stageIndex != 0 && Actor.scroller.stageId != 19) {
				// Kinds of the three equip slots; an empty slot stays 0, which breaks any pattern.
				int[] s = new int[3];
				for (int i = 0; i < equipSlots.size(); i++) {
					if (equipSlots.getRecord(i) != null) {
						s[i] = equipSlots.getSlot(i).getKind();
					}
				}
				// The pattern is computed only here, so equipment changed mid-stage does not
				// affect comboState2 until the next reset.
				comboState2 = checkComboPattern(s[0], s[1], s[2]);
			} else {
				this.setAvatarParts(2);
			}
			this.enabled = true;
		} else {
			if (Sprites.stageIndex == 0) {
				this.sprite.getPartRenderer().load("/res/avatar/a12.xrs");
				this.sprite.getPartRenderer().load("/res/avatar/a13.xrs");
				this.sprite.getPartRenderer().load("/res/avatar/a14.xrs");
				this.sprite.getPartRenderer().load("/res/avatar/a15.xrs");
				this.setAvatarParts(0);
			}
			this.enabled = false;
		}
		this.chargeActive = false;
		recoverTimer = 0;
		this.animStep = 0;
		this.actionTimer = 0;
		linksReady = true;
		inputEnabled = true;
		this.setAction(0, this.facing);
		keysBound = false;
	}

	/**
	 * Returns a - 6 when the three kinds rise in steps of exactly 4, and -1 otherwise. For
	 * example, kinds 8, 12 and 16 pass both tests and give 2, while 9, 13 and 17 give 3.
	 */
	private int checkComboPattern(final int a, final int b, final int c) {
		if (a == b - 4 && b == c - 4) {
			return a - 6;
		}
		return -1;
	}
	
	/**
	 * Builds the weapon partner and effects that the per-frame methods rely on. On the last level,
	 * outside stage 19, the first filled loadout slot supplies both the partner kind and the
	 * weapon statistics.
	 */
	public boolean loadState(final int[] data) {
		mainCount = 0;
		super.loadState(data);
		if (this.levelId == Actor.scroller.levelTotal - 1) {
			if (Actor.scroller.stageId != 19) {
				for (int i = 0; i < inventory.size(); i++) {
					if (inventory.getRecord(i) != null) {
						partner =
							(BattleUnit) Actor.scroller.createActor(
									inventory.getSlot(i).getKind(), -1);
						equipType = inventory.getSlot(i).getKind();
						swapEquipment(null, inventory.getSlot(i), 1);
						break;
					}
				}
				// Fallback when the loadout is empty: the partner is kind 1 and its statistics
				// come from itemBag slot 1.
				if (partner == null) {
					partner =
						(BattleUnit) Actor.scroller.createActor(1, -1);
					equipType = 1;
					swapEquipment(null, itemBag.getSlot(equipType), 1);
				}
			} else {
				// Stage 19 uses partner kind 2 and sets spawnPending, so the next updateAi spawns
				// the four link actors once.
				partner =
						(BattleUnit) Actor.scroller.createActor(2, -1);
					this.spawnPending = true;
			}
			// poseIndex must be set before paintBadge runs, so it is refreshed from equipType
			// here.
			updateShotType();
			if (partner != null) {
				partner.reset();
				partner.worldX = this.worldX;
				partner.worldY = this.worldY - 30;
				partner.depth = this.depth - 1;
				partner.zOrder = partner.depth - Sprites.scrollDist;
				partner.applyFlags(5);
				partner.parentUnit = this;
			}
			this.attackPhase = 0;
			this.scaleBase = 100;
			// The first rectangle uses the aim defaults; draw later re-centres it on the live aim
			// point.
			this.hitBox = new Rect(aimX - shield, aimY - shieldHeight, aimX
					+ shield, aimY + shieldHeight);
		} else {
			this.partner =
				(BattleUnit) Actor.scroller.createActor(1, -1);
			if (partner != null) {
				partner.reset();
				partner.worldX = this.worldX;
				partner.worldY = this.worldY - 40;
				partner.depth = this.depth - 1;
				partner.zOrder = partner.depth - Sprites.scrollDist;
				partner.applyFlags(5);
				partner.parentUnit = this;
			}
			this.enabled = false;
		}
		// Both side effects are created on every load, and draw, updateAi and setActive use them
		// without checking for null.
		this.leftEffect = spawnEffect(62, 12, this.worldX - 15, this.worldY, this.depth + 100, 0, this.velRot, 0);
		this.rightEffect = spawnEffect(62, 13, this.worldX + 15, this.worldY, this.depth + 100, 0, this.velRot, 0);
		// Dropping the bubble references does not unregister the bubble actors; updateAi and
		// setActive unregister them when a charge ends.
		if (this.leftBubble != null) {
			this.leftBubble = null;
		}
		if (this.rightBubble != null) {
			this.rightBubble = null;
		}
		this.linkUp = null;
		this.linkDown = null;
		this.linkLeft = null;
		this.linkRight = null;
		return true;
	}

	/**
	 * Ignored while energy is zero, the fighter is disabled or input is off. Each case lists three
	 * alternative codes that lead to the same action.
	 */
	public void onKeyPressed(final int keyCode) {
		if (energy > 0 && this.enabled && this.inputEnabled) {
			// With bound keys, releaseKey clears the hint slot for this code. A code that matches
			// no slot is ignored only when keyRepeat is set; otherwise it falls through to the
			// normal action.
			if (keysBound && !releaseKey(keyCode) && keyRepeat) {
				return;
			}
			switch (keyCode) {
			case -5:
			case 16:
				autoAim = !autoAim;
		        InputState.getInstance().consume();
				break;
			case -4:
			case 2:
			case 16384:
				swingRight();
				break;
			case -3:
			case 1:
			case 8192:
				swingLeft();
				break;
			case -2:
			case 8:
			case 65536:
				moveDown();
				updateWeaponSprite();
				break;
			case -1:
			case 4:
			case 2048:
				moveUp();
				updateWeaponSprite();
				break;
			case 128:
				// Cycling needs at least two loadout weapons and an idle scroller. With two
				// weapons comboIndex goes 0, 1, 0; the partner actor is replaced, then the pose
				// and weapon statistics follow the new kind.
				if (weaponSlots.length > 1 && Actor.scroller.isIdle()) {
					this.mainCount++;
					System.out.println("Main" + this.mainCount);
					this.switchedWeapon = true;
					comboIndex++;
					if (comboIndex > weaponSlots.length - 1) {
						comboIndex = 0;
					}
			        equipType = GameActionHandler.stageObjects[weaponSlots[comboIndex] - 1].getKind();
					replaceSprite();
					updateShotType();
					swapEquipment(null, GameActionHandler.stageObjects[weaponSlots[comboIndex] -1], 1);
				}
		        InputState.getInstance().consume();
				break;
			case 256:
				// A charge needs at least 20 ammo and no charge already running. It lasts 20
				// frames through recoverTimer, adds forward depth acceleration of 5 and spawns two
				// bubbles above the fighter; updateAi then takes ammo for each frame it runs.
				if (!this.chargeActive && ammo >= 20) {
					this.chargeActive = true;
					setRecoverTimer(20);
					Sprites.playSound(1, 1);
					this.accRot = 5;
					leftBubble =
						spawnEffect(62, -2147483634, this.worldX - 11, this.worldY - 35, this.depth - 1, 0,
								this.velRot, 0);
					rightBubble =
						spawnEffect(62, 14, this.worldX + 11, this.worldY - 35, this.depth - 1,
								0, this.velRot, 0);
				}
		        InputState.getInstance().consume();
				break;
			case 512:
				// Bombs are counted down only when at least one is left, and each bomb fires the
				// pair of actors made by fireBurst.
				if (bombs > 0) {
					fireBurst();
					bombs--;
				}
		        InputState.getInstance().consume();
				break;
			default:
				// Any other code returns the fighter to idle, except in action 6, whose timer in
				// updateAi ends it, and moves the side effects and any charge bubbles back to
				// their resting offsets.
				if (this.actionState != 0 && this.actionState != 6) {
					setAction(0, this.facing);
				}
				if (this.leftEffect != null) {
					this.leftEffect.setFlags(12);
					this.leftEffect.worldX = this.worldX - 15;
					this.leftEffect.worldY = 0;
				}
				if (this.rightEffect != null) {
					this.rightEffect.setFlags(13);
					this.rightEffect.worldX = this.worldX + 15;
					this.rightEffect.worldY = 0;
				}
				if (this.chargeActive && this.leftBubble != null && this.rightBubble != null) {
					this.leftBubble.setFlags(-2147483634);
					this.rightBubble.setFlags(14);
					this.leftBubble.worldX = this.worldX - 11;
					this.rightBubble.worldX = this.worldX + 11;
					this.leftBubble.worldY = -35;
					this.rightBubble.worldY = -35;
				}
				this.velX = 0;
				this.animStep = 0;
				break;
			}
		}
	}

	/**
	 * Releasing the keys that swing right or left resets animStep, so the next swing starts again
	 * from frame 0.
	 */
	public void onKeyReleased(final int keyCode) {
		switch (keyCode) {
		case -4:
		case 2:
		case 16384:
			this.animStep = 0;
	        InputState.getInstance().consume();
			break;
		case 1:
		case 8192:
			this.animStep = 0;
	        InputState.getInstance().consume();
			break;
		default:
			break;
		}
	}

	/**
	 * Integrates accelerations into velocities and clamps them: lateral ±60, vertical ±10, and
	 * depth ±50 while charging or recovering, otherwise ±maxFallSpeed. The lateral step is taken
	 * in screen pixels and converted back to world x at the end, and the partner copies that x.
	 */
	public void move() {
		this.prevVelX = this.velX;
		this.prevVelY = this.velY;
		this.prevVelRot = this.velRot;
		this.velX += this.accX;
		this.velY += this.accY;
		this.velRot += this.accRot;
		if (MathUtil.abs(this.velX) > 60) {
			if (this.velX < 0) {
				this.velX = -60;
			} else {
				this.velX = 60;
			}
		}
		if (MathUtil.abs(this.velY) > 10) {
			if (this.velY < 0) {
				this.velY = -10;
			} else {
				this.velY = 10;
			}
		}
		if (this.chargeActive || recoverTimer > 0) {
			if (MathUtil.abs(this.velRot) > 50) {
				if (this.velRot < 0) {
					this.velRot = -50;
				} else {
					this.velRot = 50;
				}
			}
		} else {
			if (MathUtil.abs(this.velRot) > Actor.scroller.maxFallSpeed) {
				if (this.velRot < 0) {
					this.velRot = -Actor.scroller.maxFallSpeed;
				} else {
					this.velRot = Actor.scroller.maxFallSpeed;
				}
			}
		}
		// worldX spans -100 to 100 across half the screen width. For example, with centre 120 and
		// width 240, worldX 50 maps to 120 + 50 * 120 / 100 = 180.
		this.screenX =
			Actor.projector.getCenterX() + this.worldX
					* (Actor.projector.getWidth() / 2) / 100;
		this.screenX += this.velX;
		this.worldY += this.velY;
		if (!this.slowed) {
			this.depth += this.velRot;
		} else {
			// While slowed, depth advances by two thirds of the speed; a speed of 30 moves 20 per
			// frame.
			this.depth += (this.velRot * 2 / 3);
		}
		final int cX = Actor.projector.getCenterX();
		
		// Only the player's own level keeps the fighter within spriteWidth pixels of the screen
		// centre.
		if (this.levelId == Actor.scroller.getPlayer().levelId) {
			if (this.screenX < cX - this.spriteWidth) {
				this.screenX = cX - this.spriteWidth;
			} else if (this.screenX > cX + this.spriteWidth) {
				this.screenX = cX + this.spriteWidth;
			}
		}
		this.worldX = (this.screenX - cX) * 100 / (Actor.projector.getWidth() / 2);
		this.partner.worldX = this.worldX;
	}

	/**
	 * Returns the depth speed that move actually applies, reduced to two thirds while slowed.
	 */
	public int getVelocityY() {
		if (!this.slowed) {
			return this.velRot;
		} else {
			return (this.velRot * 2 / 3);
		}
	}

	public void draw(final PixelCanvas canvas) {
		// while blinking, only every other frame is drawn
		if (this.blinkTimer == 0 || --this.blinkTimer > 0 && (this.blinkTimer & 1) != 0) {
			// During a blink, the frame on which the counter reaches 0 is skipped as well.
			final Camera cam = Actor.camera;
			this.active = true;
			this.screenPos =
				Actor.projector.project(this.worldX, this.worldY,
						this.depth, cam);
			if (this.screenPos != null) {
				if (this.levelId != Actor.scroller.levelTotal - 1) {
					// Off the last level, scale shrinks linearly with distance from the camera.
					// For example, scaleBase 100, range 1000 and a distance of 500 give 10 + 100 *
					// 500 / 1000 = 60.
					this.scale =
						10 + this.scaleBase
								* (Actor.camera.getRange() - (this.depth - Actor.camera
										.getZ())) / Actor.camera.getRange();
					this.sprite.drawPart(canvas, this.screenPos[0],
							this.screenPos[1], this.flags, this.frame, this.layer,
							this.scale, this.scale);
				} else {
					this.scale = 100;
					// While invincible, the last-level sprite is drawn with the extra colour
					// argument 0xFF0000.
					if (this.isInvincible()) {
						this.sprite.drawPart(canvas, this.screenPos[0],
								this.screenPos[1], this.flags, this.frame,
								this.layer, 100, 100, 0xFF << 16);
					} else {
						this.sprite.drawPart(canvas, this.screenPos[0],
								this.screenPos[1], this.flags, this.frame,
								this.layer, 100, 100);
					}
					if (!lockedOn) {
						aimX = this.screenPos[0];
					}
					hitBox.set(aimX - shield, aimY - shieldHeight, aimX
							+ shield, aimY + shieldHeight);
				}
			}
		}
	}

	/**
	 * Draws the reticle animation at the aim point, using the pose from poseIndex and a frame
	 * cycled by the stage tick.
	 */
	public void paintBadge(final Graphics g) {
		if (this.screenPos != null) {
			Sprites.animLogo.draw(	
					g,
					aimX,
					aimY,
					poseIndex,
					Actor.scroller.stageTick % Sprites.animLogo.getFrameCount(poseIndex),
					0);
		}
	}
	
	/**
	 * The overlay is drawn only while a charge runs on an enabled fighter.
	 */
	public void paintOverlay(final Graphics g) {
		if (chargeActive && this.enabled) {
			paintTrajectory(g);
		}
	}

	/**
	 * Draws random line pairs on the 320 by 240 screen while charging. Each first segment starts
	 * at a random point and follows the slope toward (j, k) = (120, 140), and the second segment
	 * of the pair continues along that slope further out. If sampleRandoms(20) yields values below
	 * 20, every divisor such as j - tx[0] or j - tx[1] - 190 stays nonzero.
	 */
	private void paintTrajectory(final Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.setColor(0xEBEBEB);
		final int j = 120;
		final int k = 140;
		final int[] tx = sampleRandoms(20);
		final int[] ty = sampleRandoms(30);
		final int[] ofs = sampleRandoms(30);
		if (RandomUtil.nextPositive(3) == 0) {
			g.drawLine(tx[0], ty[0], tx[0] + ofs[0] + 20, (ofs[0] + 20)
					* (k - ty[0]) / (j - tx[0])
					+ ty[0]);
			g.drawLine(tx[1] + 190, (tx[1] + 190 - tx[0]) * (k - ty[0])
					/ (j - tx[0])
					+ ty[0], tx[1] + 190 + ofs[1] + 20, (ofs[1] + 20)
					* (k - ty[0] - (tx[1] + 190 - tx[0]) * (k - ty[0])
							/ (j - tx[0])) / (j - tx[1] - 190)
					+ ((tx[1] + 190 - tx[0]) * (k - ty[0]) / (j - tx[0]) + ty[0]));

		}
		if (RandomUtil.nextPositive(2) == 0) {
			g.drawLine(tx[2] + 60, ty[2] - 10, tx[2] + 60 + ofs[2], ofs[2]
					* (k - (ty[2] - 10)) / (j - tx[2] - 60) + (ty[2] - 10));
			g.drawLine(tx[3] + 150, (tx[3] + 90 - tx[2]) * (k - (ty[2] - 10))
					/ (j - tx[2] - 60) + (ty[2] - 10), tx[3] + 170 + ofs[3],
					(ofs[3] + 20)
							* (k - (ty[2] - 10) - (tx[3] + 90 - tx[2])
									* (k - (ty[2] - 10)) / (j - tx[2] - 60))
							/ (j - tx[3] - 150)
							+ ((tx[3] + 90 - tx[2]) * (k - (ty[2] - 10))
									/ (j - tx[2] - 60) + (ty[2] - 10)));
		}
		if (RandomUtil.nextPositive(2) == 0) {
			g.drawLine(tx[4] + 160, ty[4] - 10, tx[4] + 160 - ofs[4],
					-ofs[4] * (k - (ty[4] - 10)) / (j - tx[4] - 160)
							+ (ty[4] - 10));
			g.drawLine(tx[5] + 80, (tx[5] - 80 - tx[4]) * (k - (ty[4] - 10))
					/ (j - tx[4] - 160) + (ty[4] - 10), tx[5] + 80 - ofs[5],
					-ofs[5]
							* (k - (ty[4] - 10) - (tx[5] - 80 - tx[4])
									* (k - (ty[4] - 10)) / (j - tx[4] - 160))
							/ (j - tx[5] - 80)
							+ ((tx[5] - 80 - tx[4]) * (k - (ty[4] - 10))
									/ (j - tx[4] - 160) + (ty[4] - 10)));
		}
		// Exactly one of these two pairs is drawn on every call, unlike the earlier pairs, which
		// are each drawn only on a random chance.
		if (RandomUtil.nextPositive(2) == 0) {
			g.drawLine(tx[6] + 200, ty[6] - 10, tx[6] + 200 - ofs[6] - 20, (-ofs[6] - 20)
					* (k - (ty[6] - 10)) / (j - tx[6] - 200) + (ty[6] - 10));
			g.drawLine(tx[7] + 40, (tx[7] - tx[6] - 160) * (k - (ty[6] - 10))
					/ (j - tx[6] - 200) + (ty[6] - 10), tx[7] + 40 - ofs[7] - 10,
					(-ofs[7] - 10)
							* (k - (ty[6] - 10) - (tx[7] - tx[6] - 160)
									* (k - (ty[6] - 10)) / (j - tx[6] - 200))
							/ (j - tx[7] - 40)
							+ ((tx[7] - tx[6] - 160) * (k - (ty[6] - 10))
									/ (j - tx[6] - 200) + (ty[6] - 10)));
		} else {
			g.drawLine(tx[8], ty[8] + 130, tx[8] + ofs[8] + 20, (ofs[8] + 20)
					* (k - (ty[8] + 130)) / (j - tx[8]) + (ty[8] + 130));
			g.drawLine(tx[9] + 170, (tx[9] + 170 - tx[8])
					* (k - (ty[8] + 130)) / (j - tx[8]) + (ty[8] + 130), tx[9] + 170
					+ ofs[9] + 50, (ofs[9] + 50)
					* (k - (ty[8] + 130) - (tx[9] + 170 - tx[8])
							* (k - (ty[8] + 130)) / (j - tx[8])) / (j - tx[9] - 170)
					+ ((tx[9] + 170 - tx[8]) * (k - (ty[8] + 130)) / (j - tx[8]) + (ty[8] + 130)));
		}
	}

	/**
	 * Fills ten values, each drawn from RandomUtil.nextPositive with the given bound.
	 */
	private int[] sampleRandoms(final int max) {
		final int[] s = new int[10];
		for (int i = 0; i < s.length; i++) {
			s[i] = RandomUtil.nextPositive(max);
		}
		return s;
	}

	/**
	 * Raises the aim by aimStep pixels and stops at the top edge, y 0.
	 */
	protected void moveUp() {
		this.aimY -= aimStep;
		if (aimY < 0) {
			aimY = 0;
		}
	}

	/**
	 * Lowers the aim but keeps it at least 70 pixels above the fighter's screen y, or at 200 when
	 * the fighter has no projection. For example, with the fighter at y 210, aimY is capped at
	 * 140.
	 */
	protected void moveDown() {
		this.aimY += aimStep;
		int val = 0;
		if (this.screenPos != null) {
			val =  this.screenPos[1] - 70;
		} else {
			val =  200;
		}
		if (aimY > val) {
			aimY = val;
		}
	}

	/**
	 * No swing starts during the hit action 6. animStep rises by one per key press up to 3, and
	 * updateAi shows it as the frame of action 2 or 3.
	 */
	protected void swingLeft() {
		if (this.actionState != 6) {
			this.animStep++;
			this.setAction(2, this.facing);
			if (this.animStep > 3) {
				this.animStep = 3;
			}
		}
	}

	protected void swingRight() {
		if (this.actionState != 6) {
			this.animStep++;
			this.setAction(3, this.facing);
			if (this.animStep > 3) {
				this.animStep = 3;
			}
		}
	}

	/**
	 * Three aim bands pick the partner flags: aimY up to 90 gives 3, 91 to 139 gives 4, and 140 or
	 * more gives 5.
	 */
	protected void updateWeaponSprite() {
		if (aimY <= 90) {
			this.partner.setFlags(3);
		} else if (aimY > 90 && aimY < 140) {
			this.partner.setFlags(4);
		} else {
			this.partner.setFlags(5);
		}
	}

	/**
	 * The old partner is marked removed before its replacement is created 30 units above the
	 * fighter with flags 5.
	 */
	protected void replaceSprite() {		
        	this.partner.markRemoved();
			this.partner = spawnChild(equipType, this.worldX, this.worldY - 30, this.depth - 1, 5, 0);	
	}

	/**
	 * Maps weapon kinds 1 to 5 to poses 0, 2, 4, 6 and 7. Any other kind leaves poseIndex
	 * unchanged, and the return value is always 0.
	 */
	private int updateShotType() {
		if (this.equipType == 1) {
			poseIndex = 0;
		} else if (this.equipType == 2) {
			poseIndex = 2;
		} else if (this.equipType == 3) {
			poseIndex = 4;
		} else if (this.equipType == 4) {
			poseIndex = 6;
		} else if (this.equipType == 5) {
			poseIndex = 7;
		}
		return 0;
	}

	public int getTargetType() {
		return this.partner.levelId;
	}

	/**
	 * Shared setup for child actors: position, anchor offset, draw order from depth minus
	 * scrollDist, flags and a link back to this fighter. Returns null when the scroller cannot
	 * create the actor.
	 */
	private BattleUnit spawnChild(final int kind, final int wX, final int wY,
			final int z, final int flags, final int offsetX) {
		BattleUnit sp = (BattleUnit) Actor.scroller.createActor(kind, -1);
		if (sp != null) {
			sp.reset();
			sp.worldX = wX;
			sp.worldY = wY;
			sp.anchorX = offsetX;
			sp.depth = z;
			sp.zOrder = z - Sprites.scrollDist;
			sp.applyFlags(flags);
			sp.parentUnit = this;
		}
		return sp;
	}

	/**
	 * Null until loadState has run on the last level.
	 */
	public Rect getHitBox() {
		return this.hitBox;
	}

	public boolean isAutoAim() {
		return this.autoAim;
	}

	/**
	 * Per-frame logic, in this order: death handling, the one-off link spawn, the attack tick, the
	 * slow test, the action state, charge bookkeeping, then ammo and energy regeneration.
	 */
	public void updateAi() {
		if (!this.enabled) {
			return;
		}

		this.updateTimer();
		// Called for its side effect alone: it counts recoverTimer down once per frame.
		this.isRecovered();
		// When dead, the fighter stops in depth, emits an effect on every sixth timer tick, and
		// ends the stage once the 30-tick timer started in takeDamage expires.
		if (energy <= 0) {
			this.velRot = 0;
			if (this.getTimer() % 6 == 0) {
				spawnEffect(62, 7, this.worldX, this.worldY, this.depth - 1, this.anchorX, this.velRot, 0);
			}
			if (this.isTimerExpired()) {
				Sprites.stageOver = true;
			}
			return;
		}
		
		// linksReady is cleared together with spawnPending, so the four link actors are spawned
		// only once per load.
		if (this.spawnPending && this.linksReady) {
			linkUp = spawnChild(72, this.worldX, -60, this.depth - 2, 0, -52);
			linkDown = spawnChild(72, this.worldX, -60, this.depth - 2, Integer.MIN_VALUE, 52);
			linkLeft = spawnChild(72, this.worldX, 0, this.depth + 200, 3, -60);
			linkRight = spawnChild(72, this.worldX, 0, this.depth + 200, -2147483645, 60);
			this.spawnPending = false;
			linksReady = false;
		}
		// The attack runs on one frame in every attackSpeed frames, so attackSpeed must be
		// nonzero. With 4, it runs on frames 0, 4, 8 and so on.
		if (MainCanvas.getInstance().frameCount % attackSpeed == 0) {
			lockedOn = false;
			this.updateWeaponSprite();
			if (this.autoAim && this.screenPos != null) {
				int index = 0;
				int nearestDepth = 0;
				int nearestDist = 0;
				// Every solid actor is checked twice: a live, projected actor may become the
				// lock-on target, and any solid actor under hitBox takes damage.
				for (int i = 0; i < Sprites.actorList.length; i++) {
					if (Sprites.actorList[i] != null
							&& Sprites.actorList[i].isSolid()) {
						if (Sprites.actorList[i].hp > 0
								&& Sprites.actorList[i].screenPos != null) {
							// On stage 19, between depths 4000 and 5400, any target within 100
							// pixels horizontally is locked, and the last one found in the list
							// wins.
							if (Actor.scroller.stageId == 19 && this.depth > 4000 && this.depth < 5400) {
								if (MathUtil.abs(Sprites.actorList[i].screenPos[0]
										+ Sprites.actorList[i].anchorX
										* Sprites.actorList[i].scale / 100 - this.screenPos[0]) < 100) {
									// The aim goes to the centre of the target's hit area scaled
									// by its draw scale, then is clamped to 70 pixels above the
									// fighter and to x 0 to 320.
									aimY =
											Sprites.actorList[i].screenPos[1]
											+ (Sprites.actorList[i].worldY + (Sprites.actorList[i].hitTop
													+ Sprites.actorList[i].hitBottom)
													/ 2)
													* Sprites.actorList[i].scale
													/ 100;
									aimX =
											Sprites.actorList[i].screenPos[0]
													+ (Sprites.actorList[i].anchorX + (Sprites.actorList[i].hitLeft + Sprites.actorList[i].hitRight) / 2)
													* Sprites.actorList[i].scale
													/ 100;
									int val = 0;
									if (this.screenPos != null) {
										val =  this.screenPos[1] - 70;
									} else {
										val =  200;
									}
									if (aimY > val) {
										aimY = val;
									}
									if (aimX < 0) {
										aimX = 0;
									} else if (aimX > 320) {
										aimX = 320;
									}
									lockedOn = true;
								}
							} else {
								// only actors no deeper than the current target are considered
								if (nearestDepth != 0 && Sprites.actorList[i].depth > nearestDepth) {
									// a deeper actor is not locked on
								} else if (MathUtil.abs(Sprites.actorList[i].screenPos[0]
										+ Sprites.actorList[i].anchorX
										* Sprites.actorList[i].scale / 100 - (this.screenPos[0] + this.anchorX
										* this.scale / 100)) < critChance
										* Sprites.actorList[i].scale / 100
										&& MathUtil.abs(Sprites.actorList[i].screenPos[1]
												+ (Sprites.actorList[i].hitTop + Sprites.actorList[i].hitBottom) / 2
												+ Sprites.actorList[i].worldY * Sprites.actorList[i].scale / 100
												- aimY) < rangeY * Sprites.actorList[i].scale / 100
										&& (nearestDist == 0 || MathUtil.abs(Sprites.actorList[i].screenPos[0]
												+ Sprites.actorList[i].anchorX
												* Sprites.actorList[i].scale
												/ 100 - (this.screenPos[0] + this.anchorX * this.scale / 100)) < nearestDist)) {
									// A candidate must lie within critChance and rangeY of the
									// aim, both scaled by its own draw scale, must be no deeper
									// than the current best, and must be nearer horizontally. For
									// example, critChance 40 at scale 50 gives a 20 pixel window.
									nearestDepth = Sprites.actorList[i].depth;
									nearestDist =
											MathUtil.abs(Sprites.actorList[i].screenPos[0]
													+ Sprites.actorList[i].anchorX
													* Sprites.actorList[i].scale
													/ 100 - (this.screenPos[0] + this.anchorX
													* this.scale / 100));
									aimY =
											Sprites.actorList[i].screenPos[1]
													+ (Sprites.actorList[i].worldY + (Sprites.actorList[i].hitTop
															+ Sprites.actorList[i].hitBottom)
															/ 2)
													* Sprites.actorList[i].scale
													/ 100;
									aimX =
											Sprites.actorList[i].screenPos[0]
													+ (Sprites.actorList[i].anchorX + (Sprites.actorList[i].hitLeft + Sprites.actorList[i].hitRight) / 2)
													* Sprites.actorList[i].scale
													/ 100;
									int val = 0;
									if (this.screenPos != null) {
										val =  this.screenPos[1] - 70;
									} else {
										val =  200;
									}
									if (aimY > val) {
										aimY = val;
									}
									if (aimX < 0) {
										aimX = 0;
									} else if (aimX > 320) {
										aimX = 320;
									}
									lockedOn = true;
								}
							}
						}
						if (this.collidesWith(Sprites.actorList[i])) {
							hitsInRow++;
							// The chance of triple damage is critThreshold percent; such a hit
							// also flashes the whole screen white for one frame.
							if (RandomUtil.nextPositive(100) < critThreshold) {
								Sprites.actorList[i].takeDamage(
										attackDamage * 3, 0, this, getSkillLevel(0),
										getSkillLevel(1));
								critCount++;
								Sprites.drawFlash(1, 0xFFFFFF, 0, 0, 320, 240);
							} else {
								Sprites.actorList[i].takeDamage(attackDamage,
										0, this, getSkillLevel(0),
										getSkillLevel(1));
							}
						}
					}
				}
				if (index == 0) {
						// An aim above y 140 is lowered to 140, and the shot then goes to the far
						// end of the camera range. Otherwise the depth is found from the aim's
						// screen y plus 15, with a small random offset.
						int adjustedAimY = this.aimY;
						if (adjustedAimY < 140) {
							adjustedAimY = 140;
							shotY =
									Actor.camera.originZ + Actor.camera.getRange();
						} else {
							shotY =
									Actor.projector
											.scaleAt(adjustedAimY
													+ 15
													+ RandomUtil
															.nextSigned(5), Actor.camera);
						}
						shotX =
								Actor.projector
										.projectY(aimX
												+ RandomUtil.nextSigned(5),
												adjustedAimY
														+ 15
														+ RandomUtil
																.nextSigned(5),
												shotY, Actor.camera);
						if (this.equipType == 3) {
							if (this.screenPos != null) {
								spawnProjectile(this.worldX, 0, this.depth, 6, this.screenPos[0], this.aimX, shotY, this.screenPos[1] - 80, this.aimY, 0);
							}
						} else if (this.equipType == 4) {
							if (MainCanvas.getInstance().frameCount % 3 == 0) {
								spawnParticle(this.screenPos[0], this.screenPos[1] - 80, this.aimX, this.aimY);
							}
						} else if (this.equipType == 5) {
							// Weapon kind 5 fires three shots per tick, straight and offset to
							// each side by 5 plus a random amount.
							if (this.summonCount < 6) {
								spawnMinionShot(62, 2, shotX, -15, shotY, 0, this.velRot);
								summonCount++;
								spawnMinionShot(62, 2, shotX, -15, shotY, 5 + RandomUtil.nextSigned(10), this.velRot);
								summonCount++;
								spawnMinionShot(62, 2, shotX, -15, shotY, - 5 - RandomUtil.nextSigned(10), this.velRot);
								summonCount++;
							}
						} else {
							if (this.aimY > 140) {
								spawnMinionShot(62, 2, shotX, -15, shotY, 0, this.velRot);
							}
						}
				}
			} else if (!this.attackNearby()) {
						int adjustedAimY = this.aimY;
						
						if (adjustedAimY < 140) {
							adjustedAimY = 140;
							shotY =
								Actor.camera.originZ + Actor.camera.getRange();
						} else {
							shotY =
								Actor.projector.scaleAt(adjustedAimY
																			+ 15
																			+ RandomUtil.nextSigned(5), Actor.camera);
						}
						shotX =
							Actor.projector.projectY(aimX
																				+ RandomUtil
																					.nextSigned(5),
																				adjustedAimY
																					+ 15
																					+ RandomUtil
																						.nextSigned(5),
																				shotY,
																				Actor.camera);
						if (this.equipType == 3) {
							if (this.screenPos != null) {
								spawnProjectile(this.worldX, 0, this.depth, 6, this.screenPos[0], this.aimX, shotY, this.screenPos[1] - 80, this.aimY, 0);
							}
						} else if (this.equipType == 4) {
							if (MainCanvas.getInstance().frameCount % 3 == 0 && this.screenPos != null) {
								spawnParticle(this.screenPos[0], this.screenPos[1] - 80, this.aimX, this.aimY);
							}
						} else if (this.equipType == 5) {
							if (this.summonCount < 6) {
								spawnMinionShot(62, 2, shotX, -15, shotY, 0, this.velRot);
								summonCount++;
								spawnMinionShot(62, 2, shotX, -15, shotY, 5 + RandomUtil.nextSigned(10), this.velRot);
								summonCount++;
							}
						} else {
							if (this.aimY > 140) {
								spawnMinionShot(62, 2, shotX, -15, shotY, 0, this.velRot);
							}
						}
			}
		} else {
			// Between attack ticks, the partner's flags return to its mode minus 3 once its
			// animation has ended.
			if (partner.isEnded() && partner.mode >= 3) {
				this.partner.setFlags(this.partner.mode - 3);
			}
			// On the frame after an attack tick, weapon kind 5 adds two more shots at the stored
			// shotX and shotY.
			if (this.equipType == 5 && MainCanvas.getInstance().frameCount % attackSpeed == 1 && this.summonCount < 6) {
				spawnMinionShot(62, 2, shotX, -15, shotY, 0, this.velRot);
				summonCount++;
				spawnMinionShot(62, 2, shotX, -15, shotY, 5 + RandomUtil.nextSigned(10), this.velRot);
				summonCount++;
			}
		}
		// slowed is recomputed every frame and read by move: it holds only with a nonzero
		// comboState2 while overlapping a live kind-62 actor in mode 3.
		this.slowed = false;
		if (comboState2 != 0) {
			for (int i = 0; i < Actor.scroller.actorCount; i++) {
				if ((Actor) Actor.scroller.actors[i] != null
						&& ((Actor) Actor.scroller.actors[i]).kind == 62
						&& ((Actor) Actor.scroller.actors[i]).mode == 3
						&& this.overlaps((Actor) Actor.scroller.actors[i]) && this.isAlive()) {
					slowed = true;
					break;
				}
			}
		}
		switch (this.actionState) {
			case 2:
				// Swing left speeds the fighter up by 5 per frame to at most 20 to the left,
				// places the left effect and bubble beside it, and moves the right ones 500
				// further along worldY.
				if (this.velX > 0) {
					this.velX = 0;
				}
				this.velX -= 5;
				if (this.velX < -20) {
					this.velX = -20;
				}
				this.leftEffect.setFlags(13);
				this.leftEffect.worldX = this.worldX - 30;
				this.rightEffect.worldY += 500;
				if (this.leftBubble != null) {
					this.leftBubble.setFlags(-2147483634);
					this.leftBubble.worldX = this.worldX - 20;
				}
				if (this.rightBubble != null) {
					this.rightBubble.worldY += 500;
				}
				this.frame = this.animStep;
				break;
			case 3:
				// Mirror of the left swing, and it returns to idle once the animation ends.
				if (this.velX < 0) {
					this.velX = 0;
				}
				this.velX += 5;
				if (this.velX > 20) {
					this.velX = 20;
				}
				this.rightEffect.setFlags(12);
				this.rightEffect.worldX = this.worldX + 30;
				this.leftEffect.worldY += 500;
				if (this.rightBubble != null) {
					this.rightBubble.setFlags(14);
					this.rightBubble.worldX = this.worldX + 20;
					this.leftBubble.worldY += 500;
				}
				this.frame = this.animStep;
				if (this.isEnded()) {
					this.setAction(0, this.facing);
				}
				break;
			case 6:
				// The hit action holds its last frame until actionTimer runs out, then stops the
				// lateral drift and resumes with forward depth acceleration of 3.
				this.actionTimer--;
				if (this.isEnded()) {
					this.frame = this.frameTotal - 1;
				}
				if (this.actionTimer <= 0) {
					this.velX = 0;
					this.accRot = 3;
					this.setAction(0, this.facing);
				}
				break;
			case 7:
				// The death action stays in place and, once the timer expires, ends the stage and
				// spawns three effects around the anchor.
				this.velRot = 0;
				if (this.isTimerExpired()) {
					Sprites.stageOver = true;
			        spawnEffect(62, 5, this.worldX, this.worldY, this.depth, this.anchorX - 10, this.velRot, 0);
			        spawnEffect(62, 7, this.worldX, this.worldY, this.depth, this.anchorX + 10, this.velRot, 0);
			        spawnEffect(62, 7, this.worldX, this.worldY, this.depth, this.anchorX, this.velRot, 0);
		        }
				break;
			default:
				break;
		}
		// A charge costs one ammo per frame, or one every second frame when comboState2 is 2. When
		// recoverTimer runs out, depth acceleration turns to -2, the bubbles are unregistered, and
		// a recovery time of half the excess of velRot over maxFallSpeed begins. For example, 50
		// against 20 gives 15 frames.
		if (this.chargeActive && energy > 0) {
			Sprites.playSound(2, 1);
			if (comboState2 == 2) {
				if (MainCanvas.getInstance().frameCount % 2 == 0) {
					ammo--;
				}
			} else {
				ammo--;
			}
			if (recoverTimer <= 0) {
				this.accRot = -2;
				this.chargeActive = false;
				if (this.leftBubble != null) {
					this.leftBubble.unregister();
					this.leftBubble = null;
				}
				if (this.rightBubble != null) {
					this.rightBubble.unregister();
					this.rightBubble = null;
				}
				this.setRecoverTimer((this.velRot - Actor.scroller.maxFallSpeed) / 2);
			}
		}
		// The speed snaps back to maxFallSpeed only on the frame recoverTimer is exactly 0. A
		// negative recovery time, as when velRot 10 against 20 gives -5, never passes through 0,
		// so no snap happens.
		if (recoverTimer >= 0 && energy > 0 && !this.chargeActive) {
			if (recoverTimer == 0) {
				this.accRot = 0;
				this.velRot = Actor.scroller.maxFallSpeed;
			}
		}
		// Ammo comes back one unit every 10 frames, up to column 0 of the ammo table for the
		// current upgrade level.
		if (MainCanvas.getInstance().frameCount % 10 == 0) {
			ammo++;
			if (ammo > ammoTable[upgradeLevel][0]) {
				ammo = ammoTable[upgradeLevel][0];
			}
		}
		// With comboState2 equal to 3, energy comes back one point every 30 frames, up to the cap
		// for the current difficulty.
		if (comboState2 == 3) {
			if (MainCanvas.getInstance().frameCount % 30 == 0) {
				energy++;
				if (energy > healthTable[difficulty][0]) {
					energy = healthTable[difficulty][0];
				}
			}
		}
	}

	/**
	 * After moving, the upper and lower link actors copy the fighter's x and depth speed; the left
	 * and right links are not synced here.
	 */
	public void update() {
		this.move();
		if (this.linkUp != null) {
			this.linkUp.velRot = this.velRot;
			this.linkUp.worldX = this.worldX;
		}
		if (this.linkDown != null) {
			this.linkDown.velRot = this.velRot;
			this.linkDown.worldX = this.worldX;
		}
	}

	public boolean isAlive() {
		return energy > 0;
	}

	/**
	 * A hit counts only if it is of type 2 or touches the fighter, and only while the fighter is
	 * alive and enabled. The damage is reduced by totalWeight and by the bonuses for t1 and t2,
	 * but never below 1. For example, 10 minus weight 3 minus bonus 2 gives 5.
	 */
	public void takeDamage(final int damage, final int type, final Actor from, final int t1, final int t2) {
		if (type != 2 && !this.touches(from) || energy <= 0 || !this.enabled) {
			return;
		}
		Sprites.playerHit = true;
		this.setHitState(1);
		int damage2 = damage - totalWeight;
		if (hasEquipment(t1)) {
			damage2 -= getEquipmentBonus(t1);
		}
		if (hasEquipment(t2)) {
			damage2 -= getEquipmentBonus(t2);
		}
		if (damage2 <= 0) {
			damage2 = 1;
		}
		energy -= damage2;
		// Type 1 also knocks the fighter back: it starts the hit action with a 5-tick timer unless
		// one is already running, and with a nonzero comboState2 it pushes depth away from the
		// attacker. It pushes sideways only when the two are more than 30 pixels apart on screen.
		if (type == 1) {
			setAction(6, this.facing);
			Sprites.enemyHit = true;
			if (actionTimer <= 0) {
				this.startActionTimer(5);
			}
			if (this.comboState2 != 0) {
				if (this.depth < from.depth) {
					this.accRot = -1;
				} else {
					this.accRot = 2;
				}
			}
			if (this.screenX + 30 < from.screenX) {
				this.velX = -4;
				setMoveAction(1, this.facing);
			} else if (this.screenX - 30 > from.screenX) {
				this.velX = 4;
				setMoveAction(2, this.facing);
			}
		}
		// At zero energy, motion is frozen, the 30-tick death timer checked by updateAi starts,
		// and the death action, flash, sound and effects begin.
		if (energy <= 0) {
			energy = 0;
			this.startTimer(30);
			this.accRot = 0;
			this.velRot = 0;
			this.accX = 0;
			this.velX = 0;
			Sprites.drawFlash(30, 0xFF0000, 0, 0, 320, 204);
			Sprites.playSound(29, 3);
			this.setAction(7, this.facing);
			spawnEffect(62, 5, this.worldX, this.worldY, this.depth - 1, this.anchorX - 10, this.velRot, 0);
			spawnEffect(62, 7, this.worldX, this.worldY, this.depth - 1, this.anchorX + 10, this.velRot, 0);
			spawnEffect(62, 7, this.worldX, this.worldY, this.depth - 1, this.anchorX, this.velRot, 0);
		}
	}

	/**
	 * Hits every solid actor under hitBox with the same critical rule as the auto-aim pass, and
	 * reports whether any actor was hit.
	 */
	protected boolean attackNearby() {
		boolean flg = false;
		for (int i = 0; i < Sprites.actorList.length; i++) {
			if (Sprites.actorList[i] != null
					&& Sprites.actorList[i].isSolid()
					&& this.collidesWith(Sprites.actorList[i])) {
				hitsInRow++;
				if (RandomUtil.nextPositive(100) < critThreshold) {
					Sprites.actorList[i].takeDamage(attackDamage * 3, 0,
							this, getSkillLevel(0), getSkillLevel(1));
					critCount++;
					Sprites.drawFlash(1, 0xFFFFFF, 0, 0, 320, 240);
				} else {
					Sprites.actorList[i].takeDamage(attackDamage, 0,
							this, getSkillLevel(0), getSkillLevel(1));
				}
				flg = true;
			}
		}
		return flg;
	}

	/**
	 * The target's box is its screen position plus anchor offset at its draw scale, plus its hit
	 * edges divided by its scaleBase, which must be nonzero. For example, x 100, anchorX 10 and
	 * scale 50 give 105; hitLeft -20 with scaleBase 100 moves the left edge to 95. An actor with
	 * no projection is tested as a single point at (0, 0).
	 */
	protected boolean collidesWith(final Actor s) {
		int xMin2 = 0;
		int xMax2 = 0;
		int yMin2 = 0;
		int yMax2 = 0;
		final int scl = s.scale;
		if (s.screenPos != null) {
			xMin2 =
					s.screenPos[0] + s.anchorX * scl / 100 + s.hitLeft * scl
							/ s.scaleBase;
			xMax2 =
					s.screenPos[0] + s.anchorX * scl / 100 + s.hitRight * scl
							/ s.scaleBase;
			yMin2 =
					s.screenPos[1] + s.worldY * scl / 100 + s.hitTop * scl
							/ s.scaleBase;
			yMax2 =
					s.screenPos[1] + s.worldY * scl / 100 + s.hitBottom * scl
							/ s.scaleBase;
		}
		return (this.hitBox.intersects(xMin2, yMin2, xMax2, yMax2));
	}

	/**
	 * The shot reaches its target in ten steps: each step covers a tenth of the depth gap and a
	 * tenth of the screen distance on each axis. For example, going from x 160 to x 200 gives a
	 * step of 4.
	 */
	public void spawnProjectile(final int wX, final int reserved, final int z, final int flags, final int fromX, final int toX, final int toZ, final int fromY, final int toY, final int variant) {
		RacerSprite shot = (RacerSprite) Actor.scroller.createActor(29, -1);
		if (shot != null) {
			shot.worldX = wX;
			shot.reset();
			shot.screenX = Actor.projector.getCenterX() + wX * (Actor.projector.getWidth() / 2) / 100;
			shot.worldY = 0;
			shot.depth = z;
			shot.zOrder = z - Sprites.scrollDist;
			shot.velRot = (toZ - z) / 10;
			int divider = 10;
			shot.tickCount = fromX;
			shot.lateralSpeed = fromY;
			shot.maxX = toZ;
			shot.acceleration = (toX - fromX) / divider;
			shot.braking = (toY - fromY) / divider;
			shot.applyFlags(flags);
			shot.velocity = variant;
			shot.setFrame(sideToggle);
			sideToggle += 2;
			if (sideToggle > 3) {
				if (sideToggle % 2 == 0) {
					sideToggle = 1;
				} else {
					sideToggle = 0;
				}
			}
		}
	}

	/**
	 * Starts a trail from the fighter toward the aim in the first free pool entry.
	 */
	private void spawnParticle(final int mX, final int mY, final int targetX, final int targetY) {
		for (int i = 0; i < particles.length; i++) {
			if (particles[i] == null || !particles[i].isRunning()) {
				particles[i] = new TrailEffect();
				particles[i].start(mX, mY, targetX, targetY);
				break;
			}
		}
	}
	
	/**
	 * Creates two kind-61 actors 50 units above the fighter, moving at its depth speed, with
	 * facing 0 and Integer.MIN_VALUE, the two facings steerTowards uses for left and right.
	 */
	public void fireBurst() {
		BattleUnit sp = (BattleUnit) Actor.scroller.createActor(61, -1);
		if (sp != null) {
			sp.reset();
			sp.worldX = this.worldX;
			sp.worldY = this.worldY - 50;
			sp.depth = this.depth;
			sp.zOrder = sp.depth - Sprites.scrollDist;
			sp.velRot = this.velRot;
			sp.applyFlags(-2147483641);
			sp.facing = 0;
		}
		BattleUnit sp2 = (BattleUnit) Actor.scroller.createActor(61, -1);
		if (sp2 != null) {
			sp2.reset();
			sp2.worldX = this.worldX;
			sp2.worldY = this.worldY - 50;
			sp2.depth = this.depth;
			sp2.zOrder = sp2.depth - Sprites.scrollDist;
			sp2.velRot = this.velRot;
			sp2.applyFlags(7);
			sp2.facing = Integer.MIN_VALUE;
		}
	}

	/**
	 * Only the last-level instance can be enabled. Disabling it stops all motion, ends any charge
	 * by removing both bubbles, moves the side effects 500 along worldY and sets the partner flags
	 * to 2. Enabling it restores the cruising depth speed. Returns the resulting state.
	 */
	public boolean setActive(final boolean flag) {
        this.enabled = flag;
        if (this.levelId != Actor.scroller.levelTotal - 1) {
			this.enabled = false;
		}
        if (!this.enabled) {
            if (this.actionState != 0) {
                this.setAction(0, this.facing);
            }
            this.accX = 0;
            this.velX = 0;
            this.accY = 0;
            this.velY = 0;
            this.accRot = 0;
            this.velRot = 0;
            if (this.chargeActive) {
                this.chargeActive = false;
                this.leftBubble.unregister();
                this.leftBubble = null;
                this.rightBubble.unregister();
                this.rightBubble = null;
            }
            this.leftEffect.worldY += 500;
            this.rightEffect.worldY += 500;
            if (this.partner != null) {
            	this.partner.setFlags(2);
            }
        } else {
            if (this.actionState != 0) {
                this.setAction(0, this.facing);
            }
            this.velRot = Actor.scroller.maxFallSpeed;
        }
        return this.enabled;
    }
	
	public void setRecoverTimer(final int count) { recoverTimer = count; }
	/**
	 * Has a side effect: it lowers recoverTimer before comparing, so each call uses up one frame.
	 */
	public boolean isRecovered() { return (--recoverTimer <= 0); }
	public boolean isAttacking() { return this.chargeActive; }

	/**
	 * Two-phase steering toward a target, called every frame until it returns true. Phase 0 sets
	 * speeds of ±10 in x and ±20 in depth, the depth speed only when more than 20 away. Phase 1
	 * stops each axis within tolerance, x under 11 and depth under 50, and once both are reached
	 * it switches to action 1 and resets to phase 0.
	 */
	public boolean steerTowards(final int tX, final int tY, final int tZ) {
		switch (moveState) {
			case 0:
				if (tX < this.worldX) {
					this.facing = 0;
				} else {
					this.facing = Integer.MIN_VALUE;
				}
				if (this.facing == 0) {
					this.velX = -10;
				} else {
					this.velX = 10;
				}
				if (Math.abs(tZ - this.depth) < 21) {
					this.velRot = 0;
				} else {
					if (tZ < this.depth) {
						this.velRot = -20;
					} else if (tZ > this.depth) {
						this.velRot = 20;
					}
				}
				this.setAction(0, this.facing);
				moveState++;
				break;
			case 1:
				if (Math.abs(tX - this.worldX) < 11) {
					this.velX = 0;
				}
				if (Math.abs(tZ - this.depth) < 50) {
					this.velRot = 0;
				}
				if (Math.abs(tX - this.worldX) < 11
						&& Math.abs(tZ - this.depth) < 50) {
					moveState = 0;
					this.setAction(1, this.facing);
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	public int getComboState() {
		return this.comboState2;
	}
	
	public static int getEnergy() { return energy; }
	public static void addEnergy(final int e) { energy += e; }
	public static int getMaxEnergy() {return maxEnergy; }
	public static int getGold() { return gold; }
	public static void addGold(final int g) { gold += g; }
	public static void spendGold(final int g) { gold -= g; }
	public static int getDamage() { return attackDamage; }
	public static int getAttackSpeed() { return attackSpeed; }
	public static int getShield() { return shield; }
	public static int getCritChance() { return critChance; }
	public static int getSkillLevel(final int type) { return skillTable[type][0]; }
	/**
	 * Valid types are 1 to 4; anything at or below 0 means no bonus.
	 */
	public static boolean hasEquipment(final int n) { 
		if (n <= 0) {
			return false; 
		}
		return equipBonus[n-1] > 0; 
	}
	public static int getSkillXp(final int type) { return skillTable[type][1]; }
	public static int getEquipmentBonus(final int n) {
		if (n <= 0) {
			return 0;
		}
		return equipBonus[n-1]; 
	}
	public static int getCritThreshold() { return critThreshold; }
	public static int getTotalWeight() { return totalWeight; }

	/**
	 * With type 0, the cost and up to two bonuses of item are taken away and those of item2 added,
	 * and a bonus type of 0 means none. With type 1, item2 must be non-null and replaces every
	 * weapon statistic.
	 */
	public static void swapEquipment(final Item item, final Item item2, final int type) {			
		if (type == 0) {
			if (item != null) {
				totalWeight -= item.getCost();
				if (item.getBonusType(0) != 0) {
					equipBonus[item.getBonusType(0)-1] -= item.getBonusValue(0);
				}
				if (item.getBonusType(1) != 0) {
					equipBonus[item.getBonusType(1)-1] -= item.getBonusValue(1);
				}
			}
			if (item2 != null) {
				if (item2.getBonusType(0) != 0) {
					equipBonus[item2.getBonusType(0)-1] += item2.getBonusValue(0);
				}
				if (item2.getBonusType(1) != 0) {
					equipBonus[item2.getBonusType(1)-1] += item2.getBonusValue(1);
				}
				totalWeight += item2.getCost();
			}
		} else if (type == 1) {
			attackDamage = item2.getDamage();
			attackSpeed = item2.getSpeed();
			shield = item2.getShield();
			shieldHeight = item2.getShieldHeight();
			critChance = item2.getCritChance();
			rangeY = item2.getRangeY();
			critThreshold = item2.getCritThreshold();
			System.out.println(attackDamage);
			System.out.println(attackSpeed);
			System.out.println(shield);
			System.out.println(shieldHeight);
			System.out.println(critChance);
			System.out.println(rangeY);
			System.out.println(critThreshold);
			// Each skill row keeps its level when item2 gives level 0 and a level is already set;
			// otherwise the level is overwritten. Experience adds up in both cases, so calling
			// this again with the same weapon adds it again.
			if (skillTable[0][0] != 0 && item2.getEquipSlot(0) == 0) {
				skillTable[0][1] += item2.getEquipBonus(0);
			} else {
				skillTable[0][0] = item2.getEquipSlot(0);
				skillTable[0][1] += item2.getEquipBonus(0);
			}
			if (skillTable[1][0] != 0 && item2.getEquipSlot(1) == 0) {
				skillTable[1][1] += item2.getEquipBonus(1);
			} else {
				skillTable[1][0] = item2.getEquipSlot(1);
				skillTable[1][1] += item2.getEquipBonus(1);
			}
		}
	}

	/**
	 * With type 0, the item's bonuses are taken away, but no bonus goes below 0. With type 1, the
	 * weapon statistics and skills are zeroed, while critChance and rangeY keep their values.
	 */
	public static void releaseSlotEffect(final Item item2, final int type) {
		if (type == 0) {
			if (item2 != null) {
				if (item2.getBonusType(0) >  0) {
					equipBonus[item2.getBonusType(0)-1] -= item2.getBonusValue(0);
					if (equipBonus[item2.getBonusType(0)-1] < 0) {
						equipBonus[item2.getBonusType(0)-1] = 0;
					}
				}
				if (item2.getBonusType(1) >  0) {
					equipBonus[item2.getBonusType(1)-1] -= item2.getBonusValue(1);
					if (equipBonus[item2.getBonusType(1)-1] < 0) {
						equipBonus[item2.getBonusType(1)-1] = 0;
					}
				}
				totalWeight -= item2.getCost();
			}
		} else if (type == 1) {
			attackDamage = 0;
			attackSpeed = 0;
			shield = 0;
			shieldHeight = 0;
			critThreshold = 0;
			skillTable[0][0] = 0;
			skillTable[0][1] = 0;
			skillTable[1][0] = 0;
			skillTable[1][1] = 0;
		}
	}

	public static int getInventorySize() { return inventory.size(); }
	
	/**
	 * Sets current and maximum energy to the cap for the current difficulty.
	 */
	public static void resetEnergy() { energy = maxEnergy = healthTable[difficulty][0]; }
	public static int getAmmo() { return ammo; }
	public static void resetAmmo() { ammo = ammoTable[upgradeLevel][0]; }
	public static void addAmmo(final int a) { ammo += a; }
	public static int getBombs() { return bombs; }
	public static void resetBombs() { bombs = shotTable[shotLevel][0]; }
	public static void addBombs(final int b) {  bombs += b; }

	public void setAvatarParts(final int variant) {
		this.sprite.setPart(0, variant);
		this.sprite.setPart(1, variant);
		this.sprite.setPart(2, variant);
		this.sprite.setPart(3, variant);
	}

	/**
	 * Takes effect only while no keys are bound; reset clears keysBound, so each life accepts one
	 * binding. keyRepeat turns on when l is positive.
	 */
	public void setKeySlots(final int s1, final int s2, final int s3, final int s4, final int l) {
		if (!keysBound) {
			keySlots[0] = s1;
			keySlots[1] = s2;
			keySlots[2] = s3;
			keySlots[3] = s4;
			keyRepeat = (l > 0);
			keysBound = true;
		}
	}
	
	/**
	 * True when all four slots are negative, the value releaseKey stores in a slot it clears.
	 */
	public boolean isSlotsEmpty() {
		int j = 0;
		for (int i = 0; i < 4; i++) {
			if (keySlots[i] >= 0) {
				j++;
			}
		}
		return (j == 0);
	}
	
	public int indexOfSlot(final int i) {
		for (int j = 0; j < 4; j++) {
			if (keySlots[j] == i) {
				return j;
			}
		}
		return -1;
	}
	
	/**
	 * Maps a key code to a slot id from 0 to 11 and clears the first slot holding that id. For
	 * example, with slots {6, 4, -1, -1}, code 2 looks up id 6, clears index 0 and returns true.
	 */
	public boolean releaseKey(final int kc) {
		int ic = -1;
		switch (kc) {
		case 1:
		case 8192:
			ic = indexOfSlot(4);
			break;
		case 2:
		case 16384:
			ic = indexOfSlot(6);
			break;
		case 4:
		case 2048:
			ic = indexOfSlot(2);
			break;
		case 8:
		case 65536:
			ic = indexOfSlot(8);
			break;
		case 16:
			ic = indexOfSlot(5);
			break;
		case 128:
			ic = indexOfSlot(11);
			break;
		case 256:
			ic = indexOfSlot(10);
			break;
		case 512:
			ic = indexOfSlot(0);
			break;
		case 1024:
			ic = indexOfSlot(1);
			break;
		case 4096:
			ic = indexOfSlot(3);
			break;
		case 32768:
			ic = indexOfSlot(7);
			break;
		case 131072:
			ic = indexOfSlot(9);
			break;
		default:
			break;
		}
		if (ic >= 0) {
			keySlots[ic] = -1;
		}
		return (ic >= 0);
	}
	
	/**
	 * Draws animation 90 for each remaining slot id, at the bombOffsets row for that id relative
	 * to 30 pixels above the fighter; screenPos must already be set.
	 */
	public void paint(final Graphics g) {
		Animation anim = Sprites.animLoader.getAnimation(90);
		for (int i = 0; i < 4; i++) {
			if (keySlots[i] >= 0) {
				int slotKey = keySlots[i];
				int x = screenPos[0] + bombOffsets[slotKey][0];
				int y = screenPos[1] - 30 + bombOffsets[slotKey][1];
				int frame = slotKey;
				anim.draw(g, x, y, frame, Actor.scroller.stageTick % anim.getFrameCount(frame), 0);
			}
		}
	}	

	/**
	 * Restores the static state in the order save wrote it. Bytes 0 to 2 hold gold, bytes 3 to 8
	 * hold unsigned values, bytes 9 to 12 signed ones and bytes 13 to 15 the kill count.
	 */
	public static void load(final byte[] data) {
		int i = 0;
		int n = 0;
		gold = ByteUtil.readInt(data, 0, 3);
		energy = data[3] & 0xFF;
		baseHealth = data[4] & 0xFF;
		ammo = data[5] & 0xFF;
		baseSpeed = data[6] & 0xFF;
		bombs = data[7] & 0xFF;
		baseBombs = data[8] & 0xFF;
		saveVersion = data[9];
		difficulty = data[10];
		upgradeLevel = data[11];
		shotLevel = data[12];
		totalKills = ByteUtil.readInt(data, 13, 3);
		// records are 11 bytes each, in fixed blocks after the 16-byte header
		int j = 0x10;
		// k marks the start of the record area; the item bag, equipped items, loadout and flag
		// arrays begin 330, 660, 693 and 726 bytes after it.
		int k = j;
		weaponBag.clear();
		for (int idx = 0; idx < 30; idx++) {
			weaponBag.setSlot(null, idx);
		}
		// Each list stops at the first record whose first byte is zero, since save packs its
		// records from the block start into a zeroed buffer. Each record is widened to 12 bytes
		// with a final 0.
		for (i = 0; i < 30 && data[j] != 0; i++) {
			byte[] recBuf = new byte[12];
			System.arraycopy(data, j, recBuf, 0, 11);
			j += 11;
			recBuf[11] = 0;
			weaponBag.setRecord(recBuf, i);
		}
		j = k + 330;
		itemBag.clear();
		for (i = 0; i < 30 && data[j] != 0; i++) {
			byte[] recBuf = new byte[12];
			System.arraycopy(data, j, recBuf, 0, 11);
			j += 11;
			recBuf[11] = 0;
			itemBag.setSlot(recBuf, i);
		}
		j = k + 660;
		equipSlots.clear();
		for (int idx = 0; idx < 3; idx++) {
			equipSlots.setSlot(null, idx);
		}
		totalWeight = 0;
		skillTable = null;
		equipBonus = null;
		skillTable = new int[2][2];
		equipBonus = new int[4];
		// The equipment totals are rebuilt from scratch, so old bonuses cannot pile onto the
		// restored ones.
		for (i = 0; i < 3 && data[j] != 0; i++) {
			byte[] recBuf = new byte[12];
			System.arraycopy(data, j, recBuf, 0, 11);
			j += 11;
			recBuf [11] = 0;
			equipSlots.setSlot(recBuf, i);
			equipSlots.getSlot(i).markOwned();
		}
		j = k + 693;
		inventory.clear();
		// The loadout starts with a count byte; a zero first byte marks an empty slot and uses
		// only that one byte.
		byte b = data[j++];
		int m = 0;
		for (i = 0; i < b; i++) {
			if (data [j] != 0) {
				byte[] recBuf = new byte[12];
				System.arraycopy(data, j, recBuf, 0, 11);
				j += 11;
				recBuf[11] = 0;
				inventory.setSlot(recBuf, i);
				inventory.getSlot(i).markOwned();
				n++;
			} else {
				inventory.setSlot(null, i);
			}
		}
		// weaponSlots is rebuilt from the filled loadout slots in order, so its length equals the
		// number of loaded weapons.
		weaponSlots = new byte[n];
		for (i = 0; i < inventory.size(); i++) {
			if (inventory.getRecord(i) != null) {
				weaponSlots[m++] = inventory.getSlot(i).getKind();
				inventory.getSlot(i).clearFlag();
			}
		}
		j = k + 726;
		System.arraycopy(data, j, GameActionHandler.clearCounts, 0,
				GameActionHandler.clearCounts.length);
		j += GameActionHandler.clearCounts.length;
		// A stored count above 0 gives an item bag entry its count or level, each being the stored
		// value minus one.
		for (i = 0; i < itemBag.size(); i++) {
			if (itemBag.getRecord(i) != null) {
				if (itemBag.getSlot(i).isStackable() && GameActionHandler.clearCounts[itemBag.getIndex(0, i) - 1] > 0) {
					itemBag.getSlot(i).setCount(GameActionHandler.clearCounts[itemBag.getIndex(0, i) - 1] - 1);
				} else if (itemBag.getSlot(i).isEquipable() && GameActionHandler.clearCounts[itemBag.getIndex(0, i) - 1] > 0) {
					itemBag.getSlot(i).setLevel(GameActionHandler.clearCounts[itemBag.getIndex(0, i) - 1] - 1);
				}
			}
		}
		// Equipped items whose count is positive get their bonuses re-applied, and the menu values
		// are set from the kind minus 6, 10 or 14 depending on the item's category.
		for (i = 0; i < equipSlots.size(); i++) {
			if (equipSlots.getRecord(i) != null && GameActionHandler.clearCounts[equipSlots.getIndex(0, i) - 1] > 0) {
				equipSlots.getSlot(i).markOwned();
				swapEquipment(null, equipSlots.getSlot(i), 0);
				if (equipSlots.getSlot(i).isWeapon()) {
					Sprites.menuItems.get(0).setValue(0, equipSlots.getSlot(i).getKind() - 6);
				} else if (equipSlots.getSlot(i).isArmor()) {
					Sprites.menuItems.get(0).setValue(1, equipSlots.getSlot(i).getKind() - 10);
					Sprites.menuItems.get(0).setValue(2, equipSlots.getSlot(i).getKind() - 10);
				} else {
					Sprites.menuItems.get(0).setValue(3, equipSlots.getSlot(i).getKind() - 14);
				}
			}
		}
		// Loadout slot 0 supplies the weapon statistics, so it must be filled after loading.
		swapEquipment(null, inventory.getSlot(0), 1);
		
		System.arraycopy(data, j, GameActionHandler.achievedFlags, 0,
				GameActionHandler.achievedFlags.length);
		j += GameActionHandler.achievedFlags.length;
		System.arraycopy(data, j, GameActionHandler.unlockedFlags, 0,
				GameActionHandler.unlockedFlags.length);
		j += GameActionHandler.unlockedFlags.length;
		System.arraycopy(data, j, extraData, 0, extraData.length);
		j += extraData.length;
		System.arraycopy(data, j, GameActionHandler.stageProgress, 0,
				GameActionHandler.stageProgress.length);
		j += GameActionHandler.stageProgress.length;
		System.arraycopy(data, j, GameActionHandler.menuFlags, 0,
				GameActionHandler.menuFlags.length);
		j += GameActionHandler.menuFlags.length;
	}

	/**
	 * Writes the layout load reads into a 2000-byte buffer. Values wider than their field are cut
	 * off: energy 300 is stored as 44, and gold keeps only its low 24 bits, low byte first.
	 */
	public static byte[] save() {
		final byte[] data = new byte[2000];
		int j = 0;
		int i;
		for (i = 0; i < 3; i++) {
			data[j++] = (byte) (gold >> i * 8);
		}
		data[j++] = (byte) energy;
		data[j++] = (byte) baseHealth;
		data[j++] = (byte) ammo;
		data[j++] = (byte) baseSpeed;
		data[j++] = (byte) bombs;
		data[j++] = (byte) baseBombs;
		data[j++] = (byte) saveVersion;
		data[j++] = (byte) difficulty;
		data[j++] = (byte) upgradeLevel;
		data[j++] = (byte) shotLevel;
		j = 13;
		for (i = 0; i < 3; i++) {
			data[j++] = (byte) (totalKills >> i * 8);
		}
		int k = j;
		// Only filled records are written, packed from the start of each block, so the zero bytes
		// after them end the list for load.
		for (i = 0; i < 30; i++) {
			if (weaponBag.getRecord(i) != null) {
				for (int i2 = 0; i2 < 11; i2++) {
					data[j++] = ((byte[]) weaponBag.getRecord(i))[i2];
				}
			}
		}
		j = k + 330;
		for (i = 0; i < 30; i++) {
			if (itemBag.getRecord(i) != null) {
				for (int i2 = 0; i2 < 11; i2++) {
					data[j++] = ((byte[]) itemBag.getRecord(i))[i2];
				}
			}
		}
		j = k + 660;
		for (i = 0; i < 3; i++) {
			if (equipSlots.getRecord(i) != null) {
				for (int i2 = 0; i2 < 11; i2++) {
					data[j++] = ((byte[]) equipSlots.getRecord(i))[i2];
				}
			}
		}
		j = k + 693;
		data[j++] = (byte) inventory.size();
		for (i = 0; i < 3; i++) {
			if (inventory.getRecord(i) != null) {
				for (int i2 = 0; i2 < 11; i2++) {
					data[j++] = ((byte[]) inventory.getRecord(i))[i2];
				}
			}
		}
		j = k + 726;
		System.arraycopy(GameActionHandler.clearCounts, 0, data, j,
				GameActionHandler.clearCounts.length);
		j += GameActionHandler.clearCounts.length;
		System.arraycopy(GameActionHandler.achievedFlags, 0, data, j,
				GameActionHandler.achievedFlags.length);
		j += GameActionHandler.achievedFlags.length;
		System.arraycopy(GameActionHandler.unlockedFlags, 0, data, j,
				GameActionHandler.unlockedFlags.length);
		j += GameActionHandler.unlockedFlags.length;
		System.arraycopy(Fighter.extraData, 0, data, j, Fighter.extraData.length);
		j += Fighter.extraData.length;
		System.arraycopy(GameActionHandler.stageProgress, 0, data, j,
				GameActionHandler.stageProgress.length);
		j += GameActionHandler.stageProgress.length;
		System.arraycopy(GameActionHandler.menuFlags, 0, data, j,
				GameActionHandler.menuFlags.length);
		j += GameActionHandler.menuFlags.length;
		return data;
	}
	
	/**
	 * Starts a new game: it zeroes all progress and the shared flag arrays, empties every bag,
	 * then gives the starter gear. Stage objects 0 and 2 become owned and go into item bag slots 0
	 * and 1, and loadout slots 0 and 1 point at the same records.
	 */
	public static void resetState() {
		critCount = 0;
		hitsInRow = 1;
		gold = 0;
		difficulty = 0;
		upgradeLevel = 0;
		shotLevel = 0;
		baseHealth = 100; 
		ammo = 100;
		baseSpeed = 100; 
		bombs = 2;
		baseBombs = 2; 
		saveVersion = 1;
		attackDamage = 0;
		attackSpeed = 0;
		shield = 0;
		shieldHeight = 0;
		skillTable = null;
		equipBonus = null;
		skillTable = new int[2][2];
		equipBonus = new int[4];
		critThreshold = 0;
		totalWeight = 0;
		energy = 0;
		maxEnergy = 0;
		totalKills = 0;
		resetEnergy();
		for (int i = 0; i < GameActionHandler.clearCounts.length; i++) {
			GameActionHandler.clearCounts[i] = 0;
		}
		for (int i = 0; i < GameActionHandler.achievedFlags.length; i++) {
			GameActionHandler.achievedFlags[i] = 0;
		}
		for (int i = 0; i < GameActionHandler.unlockedFlags.length; i++) {
			GameActionHandler.unlockedFlags[i] = 0;
		}
		for (int i = 0; i < Fighter.extraData.length; i++) {
			Fighter.extraData[i] = 0;
		}
		for (int i = 0; i < GameActionHandler.stageProgress.length; i++) {
			GameActionHandler.stageProgress[i] = 0;
		}
		for (int i = 0; i < GameActionHandler.menuFlags.length; i++) {
			GameActionHandler.menuFlags[i] = 0;
		}
		if (itemBag != null) {
			for (int i = 0; i < itemBag.size(); i++) {
				if (itemBag.getRecord(i) != null) {
					if (itemBag.getSlot(i).isStackable()) {
						itemBag.getSlot(i).setCount(0);
					} else if (itemBag.getSlot(i).isEquipable()) {
						itemBag.getSlot(i).setLevel(0);
					}
					itemBag.getSlot(i).reset();
					itemBag.clearSlot(i);
				}
			}
		}
		if (equipSlots != null) {
			for (int i = 0; i < equipSlots.size(); i++) {
				if (equipSlots.getRecord(i) != null) {
					if (equipSlots.getSlot(i).isStackable()) {
						equipSlots.getSlot(i).setCount(0);
					} else if (equipSlots.getSlot(i).isEquipable()) {
						equipSlots.getSlot(i).setLevel(0);
					}
					equipSlots.getSlot(i).reset();
					equipSlots.clearSlot(i);
				}
			}
		}
		if (inventory != null) {
			for (int i = 0; i < inventory.size(); i++) {
				if (inventory.getRecord(i) != null) {
					if (inventory.getSlot(i).isStackable()) {
						inventory.getSlot(i).setCount(0);
					} else if (inventory.getSlot(i).isEquipable()) {
						inventory.getSlot(i).setLevel(0);
					}
					inventory.getSlot(i).reset();
					inventory.clearSlot(i);
				}
			}
		}
		GameActionHandler.unlockedFlags[0] = 1;
		weaponBag.clear();
		itemBag.clear();
		equipSlots.clear();
		inventory.clear();
		GameActionHandler.stageObjects[0].markOwned();
		GameActionHandler.stageObjects[2].markOwned();
		GameActionHandler.clearCounts[0] = 1;
		itemBag.assign(1, GameActionHandler.stageObjects[0].getKind(), 0);
		inventory.setSlot(itemBag.getRecord(0), 0);
		itemBag.assign(1, GameActionHandler.stageObjects[2].getKind(), 1);
		inventory.setSlot(itemBag.getRecord(1), 1);
		inventory.getSlot(0).setLevel(0); 
		// Weapon statistics come from loadout slot 0, and weaponSlots lists the two starter kinds
		// 1 and 2 so weapon cycling works right away.
		swapEquipment(null, inventory.getSlot(0), 1); 
		weaponSlots = new byte[2];
		weaponSlots[0] = 1; 
		weaponSlots[1] = 2;
		swapEquipment(null, itemBag.getSlot(0), 0);
		equipSlots.setSlot(null, 0); 
		equipSlots.setSlot(null, 1); 
		equipSlots.setSlot(null, 2); 
		for (int idx = 0; idx < 30; idx++) {
			weaponBag.setSlot(null, idx);
		}
	}

}
