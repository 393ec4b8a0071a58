/*
 * Actor subclass whose behaviour depends on type and, within type 61, on frameId. Types 1–5 ride
 * on a target actor, 61 moves toward and collides with defaultSprite, 93 adds ammo, energy, bombs,
 * score or an escort flag when touched, and 72 follows defaultSprite and pushes back colliding
 * actors in three phases. advance moves the actor in road-relative coordinates, render scales it
 * by depth and draws it, update runs the type logic, and applyRecoil counts damage down. Shared
 * state comes from Actor statics (map, viewport, world, defaultSprite), Player2 and GameStage.
 */
package unnamed;

public final class Soldier extends Actor {
	/**
	 * Read only by type 61 frameId 1, whose contact checks run only while the owner's type is
	 * nonzero.
	 */
	protected Actor owner;
	/**
	 * Actor that types 1–5 copy position and row from in advance; when it is null or its
	 * GameStage.units slot is empty, update calls playSound.
	 */
	protected Actor target;
	/**
	 * Damage that type 61 deals to defaultSprite on contact.
	 */
	public int slot2;
	/**
	 * Per-branch frame counter; hits reset it to 0.
	 */
	private int tick;
	private int travelFrames;  // 到达主船所需的帧数
	/**
	 * Amount taken off offsetX per frame by frameId 3, derived from travelFrames.
	 */
	private int stepOffset;
	private int phase = 0;  // 护盾的阶段
	
	public Soldier(final int slot, final SpriteData s) {
		super(slot, s);
	}
	
	/**
	 * Sets the subclass counters and phase back to zero after the Actor reset.
	 */
	public final void reset2() {
		super.reset2();
		this.tick = 0;
		this.travelFrames = 0;
		this.phase = 0;
		this.stepOffset = 0;
	}
	
	/**
	 * Velocity is copied from targetDir, and gravity pulls accelY toward zero without letting it
	 * cross zero. With gravity 2 and accelY -5 the values run -3, -1 and then 0 instead of 1.
	 */
	public final void advance() {
		this.velocityX = this.targetDirX;
		this.velocityY = this.targetDirY;
		// row moves by accelY as it was before this frame's gravity step.
		this.lastVelocityY = this.accelY;
		this.targetDirX = this.targetDirX;
		this.targetDirY = this.targetDirY;
		this.accelY += this.gravity;
		if (this.gravity > 0 && this.accelY > 0) {
			this.accelY = 0;
		}
		if (this.gravity < 0 && this.accelY < 0) {
			this.accelY = 0;
		}
		// cellX is in hundredths of half the road width; with road width 40 and cellX 150, posX is
		// the scroll position + 30.
		this.posX = Actor.map.getScrollPosition() + this.cellX * (Actor.map.getRoadWidth() / 2) / 100;
		this.posX += this.velocityX;
		if (this.velocityX != 0) {
			// Inverse of the line above: with road width 40 and posX 36 past the scroll position,
			// cellX = 36*100/20 = 180. It is recomputed only when the actor moved, so a still
			// actor keeps its exact cellX despite integer rounding.
			this.cellX = ((this.posX - Actor.map.getScrollPosition()) * 100) / (Actor.map.getRoadWidth() / 2);
		}
		this.posY += this.velocityY;
		this.row += this.lastVelocityY;
		// Support types snap to their target: 20 above it when the target's slot is
		// world.startUnitId - 1, otherwise 25 above, and one row less than the target.
		if (this.isSupportType() && this.target != null) {
            this.cellX = this.target.cellX;
			if (this.target.slot == Actor.world.startUnitId - 1) {
                this.posY = this.target.posY - 20;
            } else {
                this.posY = this.target.posY - 25;
            }
			this.row = this.target.row - 1;
		}
	}
	
	public final void render(final RgbCanvas g) {
		// Drawn when cooldown is zero; otherwise cooldown is decremented and the actor is drawn
		// only while the remainder is odd, so it blinks. The frame on which cooldown reaches 0 is
		// not drawn.
		if (this.cooldown == 0 || --this.cooldown > 0 && (this.cooldown & 1) != 0) {
			// Scale falls with distance: depth 400, row 100 past posZ and scaleBase 80 give 20 +
			// 80*300/400 = 80.
			this.scale = 20 + this.scaleBase * (Actor.viewport.getScreenDepth() - (this.row - Actor.viewport.getPosZ())) / (Actor.viewport.getScreenDepth());
			this.cellPos = Actor.map.computeHitPoint(this.cellX, this.posY + 0 * this.scale / 100, this.row, Actor.viewport);
			// Nothing is drawn when computeHitPoint returns null.
			if (this.cellPos != null) {
				// Vertical and horizontal scale passed to the painter; with posY -160 and scale
				// 80, ey = 160*80/320 = 40.
				int ey = (320 + this.posY) * this.scale / 320;
				// Support types are tinted red while defaultSprite is counting, and type 93
				// frameId 0 is tinted white; everything else is painted plainly.
				if (this.isSupportType() && Actor.defaultSprite.isCounting()) {
					this.frameSet.paintPartsTinted(g, this.cellPos[0] + this.offsetX * this.scale / 100, this.cellPos[1] + this.posY * this.scale / 100, this.flags, 0, 0, ey, ey, 0xFFFF0000);
				} else if (this.type == 93 && this.frameIndex == 0) {
					this.frameSet.paintPartsTinted(g, this.cellPos[0] + this.offsetX * this.scale / 100, this.cellPos[1] + this.posY * this.scale / 100, this.flags, this.frameIndex, this.layer, ey, ey, 0xFFFFFFFF);
				} else {
					this.frameSet.paintParts(g, this.cellPos[0] + this.offsetX * this.scale / 100, this.cellPos[1] + this.posY * this.scale / 100, this.flags, this.frameIndex, this.layer, ey, ey);
				}
			}
		}
	}

    private boolean isSupportType() {
        switch (type) {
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
	
	public final void update() {
		// 对于支持类
		if (this.isSupportType()) {
			//target丢失或target死亡
			if (this.target == null || GameStage.units[this.target.slot] == null) {
				this.playSound();
			}
			return;
		}
        if (type == 61) {
				if (this.frameId == 4){
					// Each update with posY at or past 60 spawns child 53 and calls playSound
					// again.
					if (this.posY >= 60) {
						this.spawnChild(53, 1, this.cellX, this.posY, this.row, 0, 0, 0);
						this.playSound();
						}
				}
				else if(this.frameId == 5){
					// accelY is reset from defaultSprite every update, so the -5 set below lasts
					// only for the following advance.
					this.accelY = Actor.defaultSprite.getVerticalSpeed();
					if (this.posY >= -60){
						this.targetDirY = 0;
						this.tick++;
						if (this.tick > 10){
							this.accelY = -5;
							this.targetDirY = 3;
							// Homes by one fifth of the horizontal gap per frame; a gap of 50
							// gives a step of 10.
							this.targetDirX = (Actor.defaultSprite.posX - this.posX) / 5;
							if(this.collidesWith(Actor.defaultSprite)){
								Actor.defaultSprite.applyRecoil(this.slot2, 1, this, 0, 0);
								this.tick = 0;
								this.spawnChild(62, 5, this.cellX, this.posY-20, this.row, 0, this.accelY, 0);
								this.playSound();
							}
						}
						}
				}
				else if(this.frameId == 3){
					if (this.tick == 0){//计算Y坐标差
						// Frames needed to close the row gap: defaultSprite at row 100 with accelY
						// 5 and this actor at row 400 give -(100-400)/(5+5) = 30.
						this.travelFrames = -(Actor.defaultSprite.row - this.row) / (Actor.defaultSprite.accelY + 5);
						if (this.travelFrames != 0){  //防止除0异常
							this.stepOffset = this.offsetX / this.travelFrames / 2;
						}
					}
					this.tick++;
					this.accelY = 0;
					this.targetDirY = 6;
					if (this.tick < this.travelFrames/2) {                         //半程后不在执行运动导航
					this.targetDirX = (Actor.defaultSprite.posX - this.posX) / 5;
					}

                    // offsetX shrinks by stepOffset on even paint counts and by twice that on odd
                    // ones, 1.5 steps per frame on average. With offsetX 60 and 30 frames,
                    // stepOffset is 1 and about 45 is removed over the flight.
                    if (this.stepOffset != 0){
						if(GameCanvas.getInstance().paintCount%2 == 0){
							this.offsetX -= this.stepOffset;
						}else{
							this.offsetX -= this.stepOffset<<1;
						}
					}
					if(this.collidesWith(Actor.defaultSprite)){
						Actor.defaultSprite.applyRecoil(this.slot2, 1, this, 0, 0);
						this.tick = 0;
						this.playSound();
					}
					// Once the actor is more than 40 rows behind the viewport, playSound is
					// called.
					if(Actor.viewport.getPosZ() - this.row > 40) {
						this.playSound();
					}
				}
				else if(this.frameId == 1){
					if (this.owner.type != 0) {
						if (this.collidesWith(Actor.defaultSprite)) {
							if (Actor.defaultSprite.hasAmmo()){
								Actor.defaultSprite.applyRecoil(this.slot2, 0, this, 0, 0);
								this.playSound();
							}
						}
						if(Actor.viewport.getPosZ() - this.row > 40) {
							this.playSound();
						}
					}
				}else if(this.frameId == 7){
					// An inactive frameId 7 calls playSound and does nothing else.
					if (this.active == false){
						this.playSound();
						return;
					}
					this.tick++;
					if(this.tick == 1){
						if (this.facing == 0){ //分不同左右,根据角色朝向
							// -2147483643 is 5 with bit 31 set, the mirrored variant used for
							// facing 0.
							this.spawnChild(29, -2147483643, this.cellX, -50, this.row, 0, this.accelY, 0);
						}else{
							this.spawnChild(29, 5, this.cellX, -50, this.row, 0, this.accelY, 0);
						}
					}else if(this.tick >= 5){
						if(this.facing == 0){
							// From tick 5 on, and only for facing 0, every attacking, effect or
							// projectile actor whose row is less than 100 past this one is hit.
							// Heavy strikes and projectiles take 25, and only when this actor is
							// newer; the others take their own recoil as damage.
							for (int loop = 0; loop < Actor.world.visibleCount; loop++) {
								if (Actor.world.renderList[loop] != null && (
										((Actor) Actor.world.renderList[loop]).isAttacking()
												|| ((Actor) Actor.world.renderList[loop]).isEffect()
												|| ((Actor) Actor.world.renderList[loop]).isProjectile())  //100距离内的攻击
										&& ((Actor) Actor.world.renderList[loop]).row - this.row < 100) {
									if (((Actor) Actor.world.renderList[loop]).isHeavyStrike() || ((Actor) Actor.world.renderList[loop]).isProjectile()) {
										if (this.isNewerThan(((Actor) Actor.world.renderList[loop]))) {
											((Actor) Actor.world.renderList[loop]).applyRecoil(25, 1, this, 0, 0);
										}
									} else {
										((Actor) Actor.world.renderList[loop]).applyRecoil(((Actor) Actor.world.renderList[loop]).recoil, 1, this, 0, 0);
									}
								}
							}
						}
					}
					// The actor slides 5 cells per tick for its first four ticks, toward lower
					// cellX when facing 0. Tick 5 sets accelY to 100. tick is then held at 10–11,
					// so the tick >= 5 branch keeps running.
					if (this.tick < 5){
						if(this.facing == 0){
							this.cellX -= 5;
						}else{
							this.cellX += 5;
						}
					}else if(this.tick == 5){
						this.accelY = 100;
					}else if(this.tick > 10){
						this.tick = 10;
					}

					// Past the screen depth it calls playSound. Within the last 80 rows of depth
					// it spawns child 62, 600 rows back, on every update.
					if (this.row - Actor.viewport.getPosZ() > Actor.viewport.getScreenDepth()) {
						this.playSound();
					}
					else if (this.row - Actor.viewport.getPosZ() > Actor.viewport.getScreenDepth() - 80) {
						if (this.facing == 0) {
							this.spawnChild(62, -2147483640, this.cellX, -90, this.row - 600, 0, this.accelY, 0);
						} else {
							this.spawnChild(62, 8, this.cellX, -90, this.row - 600, 0, this.accelY, 0);
						}
					}
				}else{
					// Other frameIds stop moving vertically once posY reaches 0 and end on contact
					// or when left behind.
					if (this.posY >= 0) {
						this.targetDirY = 0;
					}
					if (this.collidesWith(Actor.defaultSprite) && Actor.defaultSprite.hasAmmo()) {
						Actor.defaultSprite.applyRecoil(this.slot2, 0, this, 0, 0);
						this.playSound();
						return;
					}
					if (Actor.viewport.getPosZ() - this.row > 40) {
						this.playSound();
						return;
					}
				}
		} else if (type==93){
			// Pickups work only while Player2 has ammo left and defaultSprite touches them; each
			// one spawns child 62 at defaultSprite's row.
			if (Player2.getAmmo() > 0 && this.collidesWith(Actor.defaultSprite)){
					this.spawnChild(62, 11, this.cellX, -40, Actor.defaultSprite.row - 1, 0, Actor.defaultSprite.getVerticalSpeed(), 0);
					if (this.frameId == 0){
						// Adds 20 while below the cap in ammoTable[stage][0]; at the cap it only
						// shows the full message.
						if (Player2.getAmmo() < Player2.ammoTable[Player2.stage][0]) {
							Player2.addAmmo(20);
							Actor.world.addMessage("耐久度+20", 10, 0xACFFBB, 0xACFFBB, false);
						}else{
							Actor.world.addMessage("耐久度已满", 10, 0xACFFBB, 0xACFFBB, false);
						}
					}
					else if (this.frameId == 2){
						if (Player2.getEnergy() < Player2.energyTable[Player2.difficulty][0]){
							Player2.addEnergy(10);
							Actor.world.addMessage("推进能量+10", 10, 0xACFFBB, 0xACFFBB, false);
						}else{
							Actor.world.addMessage("推进能量已满", 10, 0xACFFBB, 0xACFFBB, false);
						}
					}
					else if (this.frameId == 1){
						if (Player2.getBombs() < Player2.bombTable[Player2.campaign][0]) {
							// In shot mode 1 with room for two, 2 bombs are added, otherwise 1:
							// with a cap of 10, 8 bombs become 10 and 9 become 10.
							if (Actor.defaultSprite.getShotMode() == 1 && Player2.getBombs() <= Player2.bombTable[Player2.campaign][0] - 2) {
								Player2.addBombs(2);
								Actor.world.addMessage("导弹数+2", 10, 0xACFFBB, 0xACFFBB, false);
							} else {
								Player2.addBombs(1);
								Actor.world.addMessage("导弹数+1", 10, 0xACFFBB, 0xACFFBB, false);
							}
						}else{
							Actor.world.addMessage("导弹数已满", 10, 0xACFFBB, 0xACFFBB, false);
						}
					}
					else if (this.frameId == 3){
						Player2.addScore(100);
						Actor.world.addMessage("金钱+100", 10, 0xACFFBB, 0xACFFBB, false);
					}
					else if (this.frameId == 4){
						// Sets escortPending only after a type 72 has set escortReady in its phase
						// 2.
						if (Actor.defaultSprite.escortReady){
							Actor.defaultSprite.escortPending = true;
						}
					}
					// Every collected pickup, including one that was already full, calls
					// playSound.
					this.playSound();
			}
			else if(Actor.viewport.getPosZ() - this.row > 40) {
				this.playSound();
			}
		}
        else if (type == 72){
			if (this.active) {
				this.isExpired();
			}
			// Once ahead of defaultSprite it is held 200 rows ahead; otherwise it is kept two rows
			// below it. cellX always follows defaultSprite.
			if (this.row > Actor.defaultSprite.row){
				this.row = Actor.defaultSprite.row + 200;
			}else{
				this.row = Actor.defaultSprite.row - 2;
			}
			this.cellX = Actor.defaultSprite.cellX;
			// Phase 0 waits for arrival and sets life (300 in shot mode 1, else 200). Phase 1
			// repels touching attacks until life runs out. Phase 2 shows the last frame on arrival
			// and sets escortReady.
			switch (this.phase) {
				case 0:
					if (this.isArrived() == true){
						this.phase = 1;
						if (this.frameId == 0){
							// Flag values get bit 31 set when facing is nonzero, for example 1 |
							// 0x80000000.
							this.setFlagsIfChanged(this.facing == 0 ? 1 : (1 | 0x80000000));
						}else{
							this.setFlagsIfChanged(this.facing == 0 ? 4 : (4 | 0x80000000));
						}

						if (Actor.defaultSprite.getShotMode() == 1) {
							this.setLife(300);
						}else{
							this.setLife(200);
						}

					}
					break;
				case 1://检测碰撞
					// Every visible interacting, effect or projectile actor that collides is
					// pushed back by the same damage rule as frameId 7.
					for (int loop = 0; loop < Actor.world.visibleCount; loop++) {
						if (Actor.world.renderList[loop] != null && (((Actor) Actor.world.renderList[loop]).isInteracting() || ((Actor) Actor.world.renderList[loop]).isEffect() || ((Actor) Actor.world.renderList[loop]).isProjectile()) && this.collidesWith(((Actor) Actor.world.renderList[loop]))) {

							if (((Actor) Actor.world.renderList[loop]).isHeavyStrike() || ((Actor) Actor.world.renderList[loop]).isProjectile()){
								if(this.isNewerThan(((Actor) Actor.world.renderList[loop]))){
									((Actor) Actor.world.renderList[loop]).applyRecoil(25, 1, this, 0, 0);
								}
							}else{
								((Actor) Actor.world.renderList[loop]).applyRecoil(((Actor) Actor.world.renderList[loop]).recoil, 1, this, 0, 0);
							}
						}
					}
					// When life runs out the phase becomes 2; only frameId 1 switches its flags to
					// 2 at this point.
					if (this.getLife() <= 0){
						this.phase = 2;
						if (this.frameId == 1){
							this.setFlagsIfChanged(this.facing == 0 ? 2 : (2 | 0x80000000));
							break;
						}
					}
					break;
				case 2:
					if (this.isArrived() == true){
						// The last frame is held and escortReady is set, which lets a frameId 4
						// pickup set escortPending.
						this.frameIndex = this.frameCount - 1;
						this.playSound();
						Actor.defaultSprite.escortReady = true;
					}
					break;
			}
		}
	}
	
	/**
	 * Runs the Actor handling first, then lowers recoil by the damage. Each call that leaves
	 * recoil at or below zero on a type 61 with frameId 3–5 calls playSound and spawns child 62.
	 * frameId 3 adds a second one 2 cells left and one row lower. frameIds 4 and 5 increment
	 * bonusPoints and stageScores[10] or [11].
	 */
	public final void applyRecoil(final int damage, final int hitType, final Actor source, final int element1, final int element2) {
		super.applyRecoil(damage, hitType, source, element1, element2);
		this.recoil -= damage;
		if (this.recoil <= 0) {
			if (this.type == 61) {
				if (this.frameId == 3 || this.frameId == 4 || this.frameId == 5) {
					this.playSound();
					this.spawnChild(62, 5, this.cellX, this.posY - 20, this.row, this.offsetX, this.accelY, 0);
					if (this.frameId == 3){
						this.spawnChild(62, 5, this.cellX - 2, this.posY - 20, this.row - 1, this.offsetX, this.accelY, 0);
					}else if(this.frameId == 4){
						GameStage.bonusPoints ++;
						GameStage.stageScores[10] ++;
					}else if(this.frameId == 5){
						GameStage.bonusPoints ++;
						GameStage.stageScores[11] ++;
					}
				}
		    }

		}
	}
}
