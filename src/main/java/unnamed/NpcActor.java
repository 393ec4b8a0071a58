/*
 * Drives one enemy actor for a lane-based scrolling stage, in one of four behaviour families
 * chosen by isStrike, isBlock, isGuard or isSpecial. loadParams copies one row of a static pattern
 * table into pathStates, a four-slot queue of action ids where -1 marks an empty slot. update then
 * switches on actionType each tick, using approach, stepPath and attackSequence to walk that queue
 * while firing projectiles and spawning effect children. applyRecoil treats recoil as hit points;
 * at zero it starts the death action, scores the kill and calls dropItems. render draws the actor
 * scaled by its depth ahead of the viewport.
 */
package unnamed;

public final class NpcActor extends Enemy {
   /**
    * Lateral goal for approach, in cellX units; set in loadParams only when the pattern starts
    * with 0.
    */
   private int aimOffset;
   /**
    * Vertical resting point for guards: case 0 of the guard switch moves posY toward it and snaps
    * posY to it.
    */
   private int homeX;
   /**
    * Shots fired in the current burst; it resets at three, or at one for block type 13.
    */
   private int shotCount;
   /**
    * Rows of four action ids, picked by params[7]. Table A feeds blocks and the children spawned
    * by case 11, B feeds guards and C feeds non-heavy strikes.
    */
   private static int[][] movePatternA;
   private static int[][] movePatternB;
   private static int[][] movePatternC;
   /**
    * Working copy of a pattern row. Slots are cleared to -1 as stepPath and attackSequence consume
    * them.
    */
   private int[] pathStates;
   /**
    * Unit index taken from params[8] for phase-4 blocks, which fall into action 12 once that unit
    * is gone or has no recoil left.
    */
   private int targetIndex;
   /**
    * Aim point copied from defaultSprite and passed to spawnProjectile; it is refreshed whenever a
    * burst or pause ends.
    */
   private int targetX;
   private int targetY;
   /**
    * Heavy strike only: true after a lane change far ahead, so the lane changes once per pass. It
    * clears again when the actor is within a third of the screen depth.
    */
   private boolean turning;
   /**
    * Lane index 0, 1 or 2 of a heavy strike, also used as its flag base. setActive(false) stores
    * frameId here, and block reactivation reads it back.
    */
   private int heading;
   /**
    * Set to 1 for guards whose pattern does not start with 1; render hides those while they are
    * more than 600 rows ahead.
    */
   private int facing2;
   /**
    * Action that stepPath restarts on each timer expiry. attackSequence sets it to 4 and approach
    * sets it to 1.
    */
   private int phase2;
   /**
    * Two-tick firing latch in attackSequence: 1 means the muzzle effect has spawned and the
    * projectile goes out on the next call.
    */
   private int actionFlag;

   public NpcActor(int id, SpriteData spriteData) {
      super(id, spriteData);
      // All slots start empty, so an actor loaded with seven or fewer params has no queued
      // actions.
      this.pathStates = new int[]{-1, -1, -1, -1};
      this.turning = false;
      this.actionFlag = 0;
   }

   public final void reset2() {
      super.reset2();
      // Clearing facing2 means render never hides this actor by distance. Spawned children call
      // this before their fields are set.
      this.facing2 = 0;
      this.startAction(1, this.facing);
      this.applyEnemyStats();
   }

   public final boolean loadParams(int[] params) {
      super.loadParams(params);
      // Faces by side of the scroll line: posX 40 with scroll 100 gives -60, so facing becomes
      // Integer.MIN_VALUE; otherwise facing is 0.
      this.facing = this.posX - map.getScrollPosition() < 0 ? Integer.MIN_VALUE : 0;
      this.phase = 0;
      this.startAction(1, this.facing);
      // The eighth param selects the pattern row and phase. Without it the actor keeps action 1
      // and an all-empty queue.
      if (params.length > 7) {
         this.phase = params[7];
         if (this.isStrike()) {
            if (!this.isHeavyStrike()) {
               for(int i = 0; i < this.pathStates.length; ++i) {
                  this.pathStates[i] = movePatternC[params[7]][i];
               }

               this.startAction(this.pathStates[0], this.facing);
            } else {
               // Heavy strikes use no pattern row; they start in lane 1 and rely on the lane logic
               // in update.
               this.turning = true;
               this.heading = 1;
               // A heavy strike loads only on one stage: params[7] of 3 loads on stage index 2,
               // and any other stage makes loadParams return false.
               if (GameStage.stageIndex != params[7] - 1) {
                  return false;
               }

               // Both fields get 600 only on a successful load; recoil is the hit-point pool that
               // applyRecoil drains.
               this.baseSpeed = 600;
               this.recoil = 600;
               this.setFlagsIfChanged(1);
            }
         } else if (this.isBlock()) {
            for(int i = 0; i < this.pathStates.length; ++i) {
               this.pathStates[i] = movePatternA[params[7]][i];
            }

            this.startAction(this.pathStates[0], this.facing);
            // Phase 4 links this block to another unit: it faces by the sign of that unit's cellX
            // and copies its lane.
            if (this.phase == 4) {
               this.targetIndex = params[8];
               if (GameStage.units[world.toUnitId(this.targetIndex)] != null) {
                  this.cellX = GameStage.units[world.toUnitId(this.targetIndex)].cellX;
                  if (this.cellX < 0) {
                     this.facing = Integer.MIN_VALUE;
                  } else {
                     this.facing = 0;
                  }
               }

               this.posY = -50;
            }
         } else if (this.isGuard()) {
            for(int i = 0; i < this.pathStates.length; ++i) {
               this.pathStates[i] = movePatternB[params[7]][i];
            }

            // Guards always begin with action 14, a hold that starts pathStates[0] once the player
            // is within 800 rows.
            this.startAction(14, this.facing);
            this.setLife(20);
            // Rows 0 to 3 of movePatternB start with 1 and leave facing2 at 0; rows 4 to 7 start
            // with 0 and set it to 1.
            if (this.pathStates[0] == 1) {
               this.facing2 = 0;
            } else {
               this.facing2 = 1;
            }

            // Phases come in pairs per height. Phases 4 to 7 also set homeX 100 above the start,
            // for example posY -200 and homeX -100, so case 0 later rises 100 units.
            if (this.phase < 2) {
               this.posY = -100;
            } else if (this.phase < 4) {
               this.posY = -150;
            } else if (this.phase < 6) {
               this.posY = -200;
               this.homeX = -100;
            } else if (this.phase < 8) {
               this.posY = -250;
               this.homeX = -150;
            }
         }

         // The first queued action becomes the one stepPath restarts.
         this.phase2 = this.pathStates[0];
         // An approach pattern walks 100 units toward the centre: cellX -30 gives aimOffset 70,
         // cellX 150 gives 50, and cellX 0 gives 100.
         if (this.pathStates[0] == 0) {
            if (this.cellX <= 0) {
               this.aimOffset = this.cellX + 100;
            } else {
               this.aimOffset = this.cellX - 100;
            }
         }

         // The first aim point is the player's position at load time.
         this.targetX = defaultSprite.posX;
         this.targetY = defaultSprite.row;
      }

      return true;
   }

   public final void reset() {
      this.advance();
   }

   public final void update() {
      // The timer ticks before any check, so it runs even while the actor is inactive or out of
      // range.
      this.decrementTimer();
      // Work runs only while active and within screen depth ahead of the viewport; heavy strikes
      // run at any distance.
      if (this.active && (this.isHeavyStrike() || this.row - viewport.getPosZ() <= viewport.getScreenDepth())) {
         if (this.isStrike()) {
            if (this.isHeavyStrike()) {
               // A touch while the player has ammo costs this actor 1 and the player bonusValue.
               // The shake is stronger when the player is charging.
               if (this.collidesWith(defaultSprite) && defaultSprite.hasAmmo() && this.bonusValue > 0) {
                  this.applyRecoil(1, 1, defaultSprite, 0, 0);
                  defaultSprite.applyRecoil(this.bonusValue, 1, this, 4, 0);
                  if (defaultSprite.isCharging()) {
                     GameStage.startShake(5, 5);
                  } else {
                     GameStage.startShake(5, 3);
                  }
               }

               // Close in, the heavy strike pulls ahead at 5/4 of the player's vertical speed
               // (speed 8 gives 10) and may change lane again later.
               if (this.row - defaultSprite.row < viewport.getScreenDepth() / 3) {
                  this.accelY = defaultSprite.getVerticalSpeed() * 5 / 4;
                  this.turning = false;
               } else if (this.row - defaultSprite.row > viewport.getScreenDepth() + 50 && !this.turning) {
                  this.accelY = defaultSprite.accelY / 2;
                  if (this.cellX > 0) {
                     this.cellX = -50;
                     this.turning = true;
                     this.setFlagsIfChanged(0);
                     this.heading = 0;
                  } else if (this.cellX == 0) {
                     this.cellX = 50;
                     this.turning = true;
                     this.setFlagsIfChanged(2);
                     this.heading = 2;
                  } else if (this.cellX < 0) {
                     this.cellX = 0;
                     this.turning = true;
                     this.setFlagsIfChanged(1);
                     this.heading = 1;
                  }
               }

               switch (this.actionType) {
                  case 0:
                  case 1:
                     // Each timer expiry flips between cruise and action 10, with flags heading+3
                     // and heading. The timers are 30 and 40.
                     if (this.isExpired()) {
                        this.actionType = 10;
                        this.setFlagsIfChanged(this.heading + 3);
                        this.setLife(30);
                     }
                     break;
                  case 6:
                     // Death effects spawn twice, at life 5 and at expiry, with the sound on the
                     // second.
                     if (this.getLife() == 5) {
                        this.spawnChild(62, 7, this.cellX, this.posY - 20, this.row + 20, 0, this.accelY, 0);
                        this.spawnChild(62, 10, this.cellX, this.posY - 20, this.row + 19, 0, this.accelY, 0);
                     }

                     if (this.isExpired()) {
                        this.spawnChild(62, 7, this.cellX, this.posY - 20, this.row + 20, 0, this.accelY, 0);
                        this.spawnChild(62, 10, this.cellX, this.posY - 20, this.row + 19, 0, this.accelY, 0);
                        this.playSound();
                     }

                     this.accelY = 0;
                     this.targetDirX = 0;
                     break;
                  case 10:
                     if (this.isExpired()) {
                        this.actionType = 0;
                        this.setFlagsIfChanged(this.heading);
                        this.setLife(40);
                     } else if (this.frameIndex == 3) {
                        NpcActor child = (NpcActor)world.spawnUnit(64, -1);
                        if (child != null) {
                           child.reset2();
                           child.cellX = this.cellX;
                           child.posY = this.posY - 50;
                           child.row = this.row;
                           child.depth = child.row - GameStage.scrollOffset;
                           child.accelY = this.accelY;
                           child.targetDirY = 10;
                           child.setFlags(3);
                           child.applyEnemyStats();
                           child.defence = this.defence;
                        }
                     }
               }

            } else {
               // During action 16 the actor waits off-lane and does not collide.
               if (this.actionType != 16 && this.collidesWith(defaultSprite) && defaultSprite.hasAmmo() && this.bonusValue > 0) {
                  this.applyRecoil(1, 1, defaultSprite, 4, 0);
                  defaultSprite.applyRecoil(this.bonusValue, 1, this, 4, 0);
                  if (defaultSprite.isCharging()) {
                     GameStage.startShake(5, 5);
                  } else {
                     GameStage.startShake(5, 3);
                  }
               }

               // Type 26 is held in place: this clears accelY each tick, and case 1 and
               // attackSequence skip their forward push for it.
               if (this.type == 26) {
                  this.accelY = 0;
               }

               switch (this.actionType) {
                  case 0:
                     this.approach();
                     break;
                  case 1:
                     this.stepPath();
                     // After a burst, attackSequence sets phase2 to 4 and life 50. While life
                     // stays above 40 the actor keeps advancing during the pause.
                     if (this.phase2 == 4 && this.getLife() > 40 && this.type != 26) {
                        this.accelY = world.bgmId;
                     }
                     break;
                  case 4:
                     this.attackSequence();
                     break;
                  case 6:
                     if (this.getLife() == 10) {
                        this.spawnChild(62, 5, this.cellX, this.posY - 20, this.row - 1, 0, this.accelY, 0);
                        this.spawnChild(62, 10, this.cellX, this.posY - 20, this.row - 1, 0, this.accelY, 0);
                     }

                     if (this.isExpired()) {
                        this.accelY = 0;
                        this.targetDirX = 0;
                        this.spawnChild(62, 5, this.cellX, this.posY - 20, this.row + 20, 0, this.accelY, 0);
                        this.spawnChild(62, 10, this.cellX, this.posY - 20, this.row + 19, 0, this.accelY, 0);
                        this.playSound();
                     }
                     break;
                  case 8:
                     this.accelY = 0;
                     // A ram needs the player within 80 rows. On contact it damages the player,
                     // bursts an effect and starts a six-tick bounce in action 9.
                     if (this.row - defaultSprite.row < 80 && this.collidesWith(defaultSprite) && defaultSprite.hasAmmo()) {
                        defaultSprite.applyRecoil(this.bonusValue, 1, this, 4, 0);
                        this.spawnChild(62, 1, this.cellX, this.posY, this.row, 0, this.accelY, 0);
                        this.targetDirX = 0;
                        GameStage.startShake(5, 3);
                        this.startAction(9, this.facing);
                        this.mode = 6;
                        // Bounce starts away from the player: gravity -10 when this row is behind
                        // the player's, +10 otherwise.
                        if (this.row < defaultSprite.row) {
                           this.gravity = -10;
                        } else {
                           this.gravity = 10;
                        }
                     }
                     break;
                  case 9:
                     // mode counts 6 down; at 3 the gravity reverses and at 0 it stops, and the
                     // bounce ends with 1 self-damage.
                     --this.mode;
                     if (this.mode == 3) {
                        if (this.row < defaultSprite.row) {
                           this.gravity = 10;
                        } else {
                           this.gravity = -10;
                        }
                     } else if (this.mode == 0) {
                        this.gravity = 0;
                        this.applyRecoil(1, 1, defaultSprite, 0, 0);
                     }
                     break;
                  case 11:
                     if (this.isExpired()) {
                        // On each expiry a unit of kind 10 spawns 50 rows behind, at a random
                        // lateral offset around this actor. It gets movePatternA row 1 (wait, then
                        // attack) and faces by the side of its lane.
                        int spawnCellX = this.cellX + RandomUtil.randomRemainder(20);
                        int spawnY = this.posY;
                        int spawnRow = this.row - 50;
                        NpcActor child = (NpcActor)world.spawnUnit(10, -1);
                        if (child != null) {
                           child.reset2();
                           child.cellX = spawnCellX;
                           // cellX converts to pixels as scroll + cellX * (roadWidth/2) / 100;
                           // with road width 64, cellX 50 lands 16 pixels right.
                           child.posX = map.getScrollPosition() + spawnCellX * (map.getRoadWidth() / 2) / 100;
                           child.posY = spawnY;
                           child.row = spawnRow;
                           child.depth = spawnRow - GameStage.scrollOffset;
                           child.phase = 1;
                           child.pathStates = movePatternA[1];
                           if (spawnCellX >= 0) {
                              child.facing = 0;
                           } else {
                              child.facing = Integer.MIN_VALUE;
                           }

                           child.startAction(child.pathStates[0], child.facing);
                        }

                        // Resetting life to 10 makes the spawner fire again on its next expiry.
                        this.setLife(10);
                     }
                     break;
                  case 13:
                     // Action 13 advances at stage speed until its timer ends, then re-aims and
                     // opens a new attack.
                     this.accelY = world.bgmId;
                     if (this.isExpired()) {
                        this.startAction(4, this.facing);
                        this.targetX = defaultSprite.posX;
                        this.targetY = defaultSprite.row;
                     }
                     break;
                  case 16:
                     // The drop-in waits until it is behind the player, then snaps to the player's
                     // lane and attacks. Until then cellX -500 is five half road widths to the
                     // left.
                     if (this.row < defaultSprite.row) {
                        this.posX = defaultSprite.posX;
                        this.cellX = defaultSprite.cellX;
                        this.startAction(17, this.facing);
                     } else {
                        this.cellX = -500;
                     }
                     break;
                  case 17:
                     this.attackSequence();
               }

            }
         } else if (this.isBlock()) {
            if (this.collidesWith(defaultSprite) && defaultSprite.hasAmmo() && this.bonusValue > 0) {
               // Blocks take 5 from a touch, not 1, and only type 14 hurts the player in return.
               this.applyRecoil(5, 1, defaultSprite, 0, 0);
               if (this.type == 14) {
                  defaultSprite.applyRecoil(this.bonusValue, 1, this, 4, 0);
                  if (defaultSprite.isCharging()) {
                     GameStage.startShake(5, 5);
                  } else {
                     GameStage.startShake(5, 3);
                  }
               }
            }

            // A linked block falls (action 12) as soon as its target slot is empty or that unit's
            // recoil is spent.
            if (this.phase == 4 && (GameStage.units[world.toUnitId(this.targetIndex)] == null || GameStage.units[world.toUnitId(this.targetIndex)].recoil <= 0)) {
               this.startAction(12, this.facing);
            }

            switch (this.actionType) {
               case 0:
                  this.approach();
                  break;
               case 1:
                  this.stepPath();
                  break;
               case 4:
                  this.accelY = 0;
                  // Type 14 fires a pair at lateral offsets -18 and +18 on every 5-tick expiry.
                  // The other types fire one shot on animation frame 1, with a muzzle child whose
                  // variant matches the projectile kind.
                  if (this.type == 14) {
                     if (this.isExpired()) {
                        this.spawnProjectile(this.cellX, this.posY - 18, this.row, 2, -18, this.targetX, this.targetY, this.defence);
                        this.spawnProjectile(this.cellX, this.posY - 18, this.row, 2, 18, this.targetX, this.targetY, this.defence);
                        this.setLife(5);
                        ++this.shotCount;
                     }
                  } else if (this.frameIndex == 1) {
                     if (this.type == 10) {
                        this.spawnProjectile(this.cellX, this.posY - 22, this.row, 0, 3, this.targetX, this.targetY, this.defence);
                        this.spawnChild(29, 0, this.cellX, this.posY - 22, this.row - 1, 3, 0, 0);
                     } else if (this.type == 11) {
                        this.spawnProjectile(this.cellX, this.posY - 22, this.row, 1, 3, this.targetX, this.targetY, this.defence);
                        this.spawnChild(29, 1, this.cellX, this.posY - 22, this.row - 1, 3, 0, 0);
                     } else if (this.type == 12) {
                        this.spawnProjectile(this.cellX, this.posY - 22, this.row, 0, 3, this.targetX, this.targetY, this.defence);
                        this.spawnChild(29, 0, this.cellX, this.posY - 22, this.row - 1, 3, 0, 0);
                     } else if (this.type == 13) {
                        this.spawnProjectile(this.cellX, this.posY - 22, this.row, 3, 3, this.targetX, this.targetY, this.defence);
                        this.spawnChild(29, 3, this.cellX, this.posY - 22, this.row - 1, 3, 0, 0);
                     }

                     ++this.shotCount;
                  }

                  // Type 13 pauses after one shot, the others after three. The pause is action 1
                  // with life 60 and a fresh aim point.
                  if (this.type == 13) {
                     if (this.shotCount >= 1) {
                        this.shotCount = 0;
                        this.targetX = defaultSprite.posX;
                        this.targetY = defaultSprite.row;
                        this.setLife(60);
                        this.startAction(1, this.facing);
                     }
                  } else if (this.shotCount >= 3) {
                     this.shotCount = 0;
                     this.targetX = defaultSprite.posX;
                     this.targetY = defaultSprite.row;
                     this.setLife(60);
                     this.startAction(1, this.facing);
                  }
                  break;
               case 6:
                  // Called only for its effect on the timer; the death animation ends through
                  // isArrived.
                  this.isExpired();
                  this.targetDirX = 0;
                  if (this.getLife() == 4 && this.type == 14) {
                     this.spawnChild(62, 5, this.cellX, this.posY - 20, this.row - 1, 0, this.accelY, 0);
                  }

                  if (this.isArrived()) {
                     // Pinning the last frame keeps the corpse on its final pose while it stays in
                     // the world.
                     this.frameIndex = this.frameCount - 1;
                     this.accelY = 0;
                     this.playSound();
                  }
                  break;
               case 8:
                  if (this.row - defaultSprite.row < 80 && this.type == 14 && this.collidesWith(defaultSprite) && defaultSprite.hasAmmo()) {
                     defaultSprite.applyRecoil(this.bonusValue, 1, this, 4, 0);
                     this.spawnChild(62, 1, this.cellX, this.posY, this.row, 0, this.accelY, 0);
                     this.targetDirX = 0;
                     GameStage.startShake(5, 3);
                     this.applyRecoil(1, 1, defaultSprite, 0, 0);
                     this.mode = 6;
                  }
                  break;
               case 12:
                  // A falling block drops 24 units per tick. On landing it scores exactly as a
                  // kill in applyRecoil and rolls drops.
                  this.posY += 24;
                  this.accelY = 0;
                  this.targetDirX = 0;
                  if (this.isArrived()) {
                     this.frameIndex = this.frameCount - 1;
                     GameStage.bonusPoints++;
                     if (CommandDispatcher.getUnitCategory(this.type) >= 0) {
                        ++GameStage.stageScores[CommandDispatcher.getUnitCategory(this.type)];
                        ++Player2.gold;
                     }

                     this.dropItems();
                     this.playSound();
                  }
                  break;
               case 15:
                  // Action 15 pushes with negative accel and hurts both sides on contact.
                  this.accelY = -10;
                  if (this.collidesWith(defaultSprite) && defaultSprite.hasAmmo()) {
                     defaultSprite.applyRecoil(this.bonusValue, 1, this, 4, 0);
                     this.spawnChild(62, 1, this.cellX, this.posY, this.row, 0, this.accelY, 0);
                     GameStage.startShake(5, 3);
                     this.applyRecoil(1, 1, defaultSprite, 0, 0);
                  }
            }

         } else if (this.isGuard()) {
            switch (this.actionType) {
               case 0:
                  this.accelY = 0;
                  // A rising guard stays still until the player is within 600 rows. It then
                  // matches the player's accel and moves 20 per tick toward homeX: posY -200 with
                  // homeX -100 gives +20.
                  if (this.row - defaultSprite.row < 600) {
                     this.accelY = defaultSprite.accelY;
                     if (this.homeX > this.posY) {
                        this.targetDirY = 20;
                     } else {
                        this.targetDirY = -20;
                     }

                     // Within 30 units it snaps onto homeX, takes fresh aim and starts the second
                     // queued action.
                     if (Trig.abs(this.posY - this.homeX) < 31) {
                        this.targetX = defaultSprite.posX;
                        this.targetY = defaultSprite.row;
                        if (this.pathStates[0] == 0) {
                           this.startAction(this.pathStates[1], this.facing);
                        }

                        this.targetDirY = 0;
                        this.accelY = 0;
                        this.posY = this.homeX;
                     }
                  }
                  break;
               case 1:
                  this.stepPath();
                  break;
               case 4:
                  // A firing guard advances only within two thirds of the screen depth, for
                  // example inside 266 when the depth is 400.
                  if (this.row - defaultSprite.row < (viewport.getScreenDepth() << 1) / 3) {
                     this.accelY = world.bgmId;
                  }

                  if (this.isExpired()) {
                     // Each 7-tick expiry fires one shot. Type 16 shows only the muzzle effect and
                     // fires no projectile.
                     if (this.type == 27) {
                        this.spawnProjectile(this.cellX, this.posY - 15, this.row, 2, 0, this.targetX, this.targetY, this.defence);
                        this.spawnChild(29, 2, this.cellX, this.posY - 15, this.row - 1, 0, 0, 0);
                     } else if (this.type == 28) {
                        this.spawnProjectile(this.cellX, this.posY - 15, this.row, 3, 0, this.targetX, this.targetY, this.defence);
                        this.spawnChild(29, 3, this.cellX, this.posY - 15, this.row - 1, 0, 0, 0);
                     } else if (this.type == 16) {
                        this.spawnChild(29, 4, this.cellX, this.posY - 35, this.row - 1, 0, 0, 0);
                     } else {
                        this.spawnProjectile(this.cellX, this.posY - 15, this.row, 0, 0, this.targetX, this.targetY, this.defence);
                        this.spawnChild(29, 0, this.cellX, this.posY - 15, this.row - 1, 0, 0, 0);
                     }

                     this.setLife(7);
                     ++this.shotCount;
                  }

                  if (this.shotCount >= 3) {
                     this.shotCount = 0;
                     this.targetX = defaultSprite.posX;
                     this.targetY = defaultSprite.row;
                     this.setLife(60);
                     this.startAction(1, this.facing);
                  }
                  break;
               case 6:
                  if (this.getLife() == 4) {
                     this.spawnChild(62, 6, this.cellX, this.posY, this.row, 0, this.accelY, 0);
                  }

                  if (this.isExpired()) {
                     this.accelY = 0;
                     this.targetDirX = 0;
                     this.spawnChild(62, 6, this.cellX, this.posY, this.row, 0, this.accelY, 0);
                     this.playSound();
                  }
                  break;
               case 14:
                  this.accelY = 0;
                  // The opening hold waits until the player is within 800 rows; the next expiry
                  // starts the first queued action.
                  if (this.row - defaultSprite.row < 800) {
                     this.accelY = world.bgmId;
                     if (this.isExpired()) {
                        this.shotCount = 0;
                        this.startAction(this.pathStates[0], this.facing);
                     }
                  }
            }

         } else if (this.isSpecial()) {
            // Unit 64 from frameId 3 on, and any special other than type 67, is a falling object.
            // The rest run the turret cycle below.
            if ((this.type != 64 || this.frameId >= 3) && this.type != 67) {
               if (this.collidesWith(defaultSprite) && defaultSprite.hasAmmo() && this.bonusValue > 0) {
                  this.applyRecoil(1, 1, defaultSprite, 0, 0);
                  // Falling objects hurt the player by their defence rather than bonusValue.
                  defaultSprite.applyRecoil(this.defence, 1, this, 4, 0);
                  this.spawnChild(62, 1, this.cellX, this.posY, this.row, 0, this.accelY, 0);
               }

               // Reaching ground level (posY 0) switches to flags 4 and stops the forward motion.
               if (this.posY == 0) {
                  this.setFlagsIfChanged(4);
                  this.accelY = 0;
               }

               if (viewport.getPosZ() - this.row > 40) {
                  this.playSound();
               }

               // Death is handled on the update it is seen. actionType returns to 0 so the death
               // effects play once.
               if (this.actionType == 6) {
                  this.actionType = 0;
                  this.spawnChild(62, 5, this.cellX, this.posY, this.row + 20, 0, this.accelY, 0);
                  this.spawnChild(62, 10, this.cellX, this.posY, this.row + 19, 0, this.accelY, 0);
                  this.playSound();
               }
            } else {
               // Turret cycle: idle in action 1, then fire in action 4 for 15 ticks, then idle
               // again for 10.
               if (this.collidesWith(defaultSprite) && defaultSprite.hasAmmo() && this.bonusValue > 0) {
                  this.applyRecoil(1, 1, defaultSprite, 0, 0);
                  defaultSprite.applyRecoil(this.bonusValue, 1, this, 4, 0);
                  this.spawnChild(62, 1, this.cellX, this.posY, this.row, 0, this.accelY, 0);
               }

               switch (this.actionType) {
                  case 1:
                     // The turret opens fire only when the player is within 800 rows, measured
                     // either way.
                     if (this.isExpired() && Math.abs(this.row - defaultSprite.row) < 800) {
                        this.startAction(4, this.facing);
                        this.requestState(1, this.facing);
                        this.targetX = defaultSprite.posX;
                        this.targetY = defaultSprite.row;
                        this.setLife(15);
                     }
                     break;
                  case 4:
                     // It fires on every sixth paint: frames 0 to 5 aim at its own x, frames 6 to
                     // 11 at 200 to the right and later frames at 200 to the left.
                     if (GameCanvas.getInstance().paintCount % 6 == 0) {
                        if (this.frameIndex < 6) {
                           this.spawnProjectile(this.cellX, this.posY - 30, this.row, 0, 0, this.posX, this.targetY, this.defence);
                        } else if (this.frameIndex < 12) {
                           this.spawnProjectile(this.cellX, this.posY - 30, this.row, 0, 0, this.posX + 200, this.targetY, this.defence);
                        } else {
                           this.spawnProjectile(this.cellX, this.posY - 30, this.row, 0, 0, this.posX - 200, this.targetY, this.defence);
                        }
                     }

                     if (this.isExpired()) {
                        this.startAction(1, this.facing);
                        this.requestState(0, this.facing);
                        this.setLife(10);
                     }
                     break;
                  case 6:
                     // The turret's death plays two effects and moves on to action 7 when the
                     // animation completes.
                     if (this.isArrived()) {
                        this.spawnChild(62, 5, this.cellX, this.posY - 20, this.row - 1, 0, this.accelY, 0);
                        this.spawnChild(62, 10, this.cellX, this.posY - 20, this.row - 1, 0, this.accelY, 0);
                        this.startAction(7, this.facing);
                     }
                     break;
               }
            }

         }
      }
   }

   public final void applyRecoil(int damage, int hitType, Actor source, int element1, int element2) {
      // Hits register only while hit points remain, so a dying actor ignores further damage.
      if (this.recoil > 0) {
         // Bonus damage applies when a player damage slot equals attackRange. Slot 0 is checked
         // first, so when both match only slot 0's cap is added.
         if (Player2.getDamage(0) == this.attackRange) {
            damage += Player2.getDamageCap(0);
         } else if (Player2.getDamage(1) == this.attackRange) {
            damage += Player2.getDamageCap(1);
         }

         // Every hit costs at least 1: a total of -3 becomes 1.
         if (damage <= 0) {
            damage = 1;
         }

         this.recoil -= damage;
         // hitType 0 places a spark at the centre of the player's hit box, converted into this
         // actor's unscaled offsets. At scale 50, centre y 120, cellPos[1] 100 and posY -20, the
         // term is (120-100+10)*100/50 = 60, so the spark sits at y 40.
         if (hitType == 0) {
            // Blocks other than type 14 show no spark or impact effect.
            if (!this.isBlock() || this.type == 14) {
               this.spawnEffect(62, 1, this.cellX, this.posY + ((defaultSprite.getHitBox().top + defaultSprite.getHitBox().bottom) / 2 - this.cellPos[1] - this.posY * this.scale / 100) * 100 / this.scale, this.row, this.offsetX + ((defaultSprite.getHitBox().left + defaultSprite.getHitBox().right) / 2 - this.cellPos[0] - this.offsetX * this.scale / 100) * 100 / this.scale, this.accelY);
            }
         } else if (hitType == 1) {
            if (!this.isBlock() || this.type == 14) {
               this.spawnChild(62, 4, defaultSprite.cellX, defaultSprite.posY - 40, defaultSprite.row, 0, defaultSprite.accelY, 0);
            }
         }

         if (this.recoil <= 0) {
            // Death starts action 6 with accelY 8 and timer 10 for strikes or 5 otherwise. The
            // death cases in update key their effects off that timer.
            this.startAction(6, this.facing);
            this.accelY = 8;
            if (this.isStrike()) {
               this.setLife(10);
            } else {
               this.setLife(5);
            }

            ++GameStage.bonusPoints;
            if (CommandDispatcher.getUnitCategory(this.type) >= 0) {
               ++GameStage.stageScores[CommandDispatcher.getUnitCategory(this.type)];
               ++Player2.gold;
            }

            this.dropItems();
         } else if (hitType == 0) {
            if (this.countdown < 0) {
               this.countdown = 2;
            }
         } else if (hitType == 1 && this.countdown < 0) {
            this.countdown = 1;
         }

      }
   }

   public final boolean setActive(boolean active) {
      this.active = active;
      // Deactivation stops all motion and saves frameId in heading. A block shows state 6 if
      // linked (phase 4) or 1 otherwise, and gets heading back on reactivation.
      if (!this.active) {
         this.pendingX = 0;
         this.targetDirX = 0;
         this.pendingY = 0;
         this.targetDirY = 0;
         this.gravity = 0;
         this.accelY = 0;
         this.heading = this.frameId;
         if (this.isBlock()) {
            if (this.phase == 4) {
               this.requestState(6, this.facing);
            } else {
               this.requestState(1, this.facing);
            }
         }
      } else if (this.isBlock()) {
         this.requestState(this.heading, this.facing);
      }

      return this.active;
   }

   /**
    * Maps a stock percentage to a drop chance out of 100: 10% or less gives 20, up to 40 gives 15,
    * up to 60 gives 10, up to 80 gives 2, and above that gives 0.
    */
   private int getDropChance(int percent) {
      if (percent <= 10) {
         return 20;
      } else if (percent <= 40) {
         return 15;
      } else if (percent <= 60) {
         return 10;
      } else {
         return percent <= 80 ? 2 : 0;
      }
   }

   /**
    * Rolls one pickup at most, in order ammo (0), energy (2), bombs (1), then a flat 5% for type 3
    * and 2% for type 4. Each roll is reached only when the previous one fails.
    */
   private void dropItems() {
      int percent;
      int roll;
      // Drops happen only within one half road width of the centre, and never on stages 18 or 19.
      if (this.cellX <= 100 && this.cellX >= -100) {
         if (world.stageId != 19 && world.stageId != 18) {
            roll = RandomUtil.randomBelow(100);
            // Stock is a percentage of the table's first entry: 3 ammo of 30 is 10%, which gives a
            // 20 in 100 chance.
            percent = Player2.getAmmo() * 100 / Player2.ammoTable[Player2.stage][0];
            if (roll < this.getDropChance(percent)) {
               this.spawnShot(this.cellX, this.posY, this.row, 0);
            } else {
               roll = RandomUtil.randomBelow(100);
               percent = Player2.getEnergy() * 100 / Player2.energyTable[Player2.difficulty][0];
               if (roll < this.getDropChance(percent)) {
                  this.spawnShot(this.cellX, this.posY, this.row, 2);
               } else {
                  roll = RandomUtil.randomBelow(100);
                  percent = Player2.getBombs() * 100 / Player2.bombTable[Player2.campaign][0];
                  // Bomb chances: 20% or less gives 10, up to 60 gives 7, from 61 to 79 gives 5,
                  // from 80 to 99 gives 2, and 100 or more gives 0.
                  byte bombChance;
                  if (percent <= 20) {
                     bombChance = 10;
                  } else {
                     if (percent <= 60) {
                        bombChance = 7;
                     } else {
                        if (percent >= 80) {
                           if (percent >= 100) {
                              bombChance = 0;
                           } else {
                              bombChance = 2;
                           }
                        } else {
                           bombChance = 5;
                        }
                     }
                  }

                  int chance = bombChance;
                  if (roll < chance) {
                     this.spawnShot(this.cellX, this.posY, this.row, 1);
                  } else {
                     roll = RandomUtil.randomBelow(100);
                     chance = 5;
                     if (roll < chance) {
                        this.spawnShot(this.cellX, this.posY, this.row, 3);
                     } else {
                        roll = RandomUtil.randomBelow(100);
                        chance = 2;
                        if (roll < chance) {
                           this.spawnShot(this.cellX, this.posY, this.row, 4);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Waits in place. Each timer expiry restarts phase2, re-aims, and consumes one queued 1 (wait)
    * or starts the action after it. With {1,1,4,-1}, the first expiry clears slot 0 and the second
    * starts 4 at stage speed.
    */
   private void stepPath() {
      this.accelY = 0;
      if (this.isExpired()) {
         this.startAction(this.phase2, this.facing);
         this.targetX = defaultSprite.posX;
         this.targetY = defaultSprite.row;
         if (this.pathStates[0] == 1) {
            if (this.pathStates[1] == 1) {
               this.pathStates[0] = -1;
            } else if (this.pathStates[1] != -1) {
               this.startAction(this.pathStates[1], this.facing);
               this.accelY = world.bgmId;
            }
         } else if (this.pathStates[1] == 1) {
            if (this.pathStates[2] == 1) {
               this.pathStates[1] = -1;
            } else if (this.pathStates[2] != -1) {
               this.startAction(this.pathStates[2], this.facing);
               this.accelY = world.bgmId;
            }
         } else if (this.pathStates[2] == 1) {
            // When the wait sits in slot 2 it always hands over to slot 3, with no consume step.
            this.startAction(this.pathStates[3], this.facing);
            this.accelY = world.bgmId;
         }
      }

   }

   /**
    * Walks sideways at a third of stage speed until it reaches aimOffset, but only once the player
    * is within screen depth. Facing 0 moves left (-20) and any other facing moves right.
    */
   private void approach() {
      if (this.row - defaultSprite.row < viewport.getScreenDepth()) {
         this.accelY = world.bgmId / 3;
         if (this.facing == 0) {
            this.targetDirX = -20;
         } else {
            this.targetDirX = 20;
         }

         // cellX units are hundredths of half the road width. With road width 64, an aimOffset of
         // -50 is 16 pixels left of the origin. The walk ends within 20 pixels of that point.
         if (Trig.abs(this.posX - (map.getScrollPosition() + this.aimOffset * (map.getRoadWidth() / 2) / 100)) < 21) {
            // Approach patterns go straight to their second action, taking aim when it is 4
            // (attack). Otherwise phase2 becomes 1, so stepPath later cycles back to waiting.
            if (this.pathStates[0] == 0) {
               this.startAction(this.pathStates[1], this.facing);
               if (this.pathStates[1] == 4) {
                  this.targetX = defaultSprite.posX;
                  this.targetY = defaultSprite.row;
               } else {
                  this.phase2 = 1;
               }
            } else {
               this.startAction(this.phase2, this.facing);
            }

            this.targetDirX = 0;
            this.accelY = 0;
         }
      }

   }

   /**
    * Fires three shots in two ticks each: on a 7-tick expiry the muzzle effect spawns and
    * actionFlag is set, and the next call sends the projectile and clears it.
    */
   private void attackSequence() {
      if (this.row - defaultSprite.row < viewport.getScreenDepth() * 5 / 6 && this.type != 26) {
         this.accelY = world.bgmId;
      }

      if (this.actionFlag == 1) {
         // Type 21 repeats the muzzle effect in place of a projectile. Types not listed here leave
         // actionFlag at 0.
         if (this.type == 17 || this.type == 18 || this.type == 20) {
            this.spawnProjectile(this.cellX, this.posY - 30, this.row, 0, 3, this.targetX, this.targetY, this.defence);
            this.actionFlag = 0;
         } else if (this.type == 19) {
            this.spawnProjectile(this.cellX, this.posY - 30, this.row, 1, 0, this.targetX, this.targetY, this.defence);
            this.actionFlag = 0;
         } else if (this.type == 21) {
            this.spawnChild(29, 4, this.cellX, this.posY - 35, this.row - 1, 0, 0, 0);
            this.actionFlag = 0;
         }
      }

      if (this.isExpired()) {
         if (this.type == 17 || this.type == 18 || this.type == 20) {
            this.spawnChild(29, 0, this.cellX + 3, this.posY - 30, this.row - 1, 0, 0, 0);
            this.actionFlag = 1;
         } else if (this.type == 19) {
            this.spawnChild(29, 1, this.cellX, this.posY - 30, this.row - 1, 0, 0, 0);
            this.actionFlag = 1;
         } else if (this.type == 21) {
            this.spawnChild(29, 4, this.cellX, this.posY - 35, this.row - 1, 0, 0, 0);
            this.actionFlag = 1;
         }

         ++this.shotCount;
         this.setLife(7);
      }

      // Waiting for actionFlag 0 lets the third projectile leave before the burst ends. The actor
      // then pauses in action 1 with life 50 and phase2 4.
      if (this.shotCount >= 3 && this.actionFlag == 0) {
         this.shotCount = 0;
         this.actionFlag = 0;
         this.targetX = defaultSprite.posX;
         this.targetY = defaultSprite.row;
         this.setLife(50);
         this.phase2 = 4;
         this.startAction(1, this.facing);
         // A 4 followed by another 4 consumes one and advances in action 13 for 20 before the next
         // burst. With {4,4,8,-1}, the first burst clears slot 0 and the second starts the ram
         // (8).
         if (this.pathStates[0] == 4) {
            if (this.pathStates[1] == 4) {
               this.pathStates[0] = -1;
               this.setLife(20);
               this.startAction(13, this.facing);
            } else if (this.pathStates[1] != -1) {
               this.startAction(this.pathStates[1], this.facing);
            }
         } else if (this.pathStates[1] == 4) {
            if (this.pathStates[2] == 4) {
               this.pathStates[1] = -1;
               this.setLife(20);
               this.startAction(13, this.facing);
            } else if (this.pathStates[2] != -1) {
               this.startAction(this.pathStates[2], this.facing);
            }
         } else if (this.pathStates[2] == 4) {
            if (this.pathStates[3] == 4) {
               this.pathStates[2] = -1;
               this.setLife(20);
               this.startAction(13, this.facing);
            } else if (this.pathStates[3] != -1) {
               this.startAction(this.pathStates[3], this.facing);
            }
         }
      }

   }

   /**
    * Spawns a unit of kind 93 as a pickup resting at ground level (posY 0) in the given lane.
    * itemType becomes its flags, and this actor is recorded as its owner.
    */
   private void spawnShot(int x, int y, int row, int itemType) {
      Soldier item;
      if ((item = (Soldier)world.spawnUnit(93, -1)) != null) {
         item.cellX = x;
         item.reset2();
         item.posX = map.getScrollPosition() + x * (map.getRoadWidth() / 2) / 100;
         item.posY = 0;
         item.row = row;
         item.depth = item.row - GameStage.scrollOffset;
         item.owner = this;
         item.setFlags(itemType);
      }

   }

   public final void render(RgbCanvas canvas) {
      // Guards from the rising patterns are not drawn while more than 600 rows ahead, matching the
      // range at which they start to rise.
      if (this.facing2 == 1 && this.row - defaultSprite.row > 600) {
         return;
      }

      // while the cooldown runs, only every other frame is drawn
      if (this.cooldown == 0 || --this.cooldown > 0 && (this.cooldown & 1) != 0) {
         // A null hit point means the position does not project onto the screen, so nothing is
         // drawn.
         this.cellPos = map.computeHitPoint(this.cellX, this.posY, this.row, viewport);
         if (this.cellPos != null) {
            // Scale shrinks from 20+scaleBase at the viewport to 20 at full depth: scaleBase 80,
            // depth 400 and distance 100 give 20+80*300/400 = 80.
            this.scale = 20 + this.scaleBase * (viewport.getScreenDepth() - (this.row - viewport.getPosZ())) / viewport.getScreenDepth();
            // While the hit-flash countdown runs, the parts are drawn tinted.
            if (this.isCounting()) {
               this.frameSet.paintPartsTinted(canvas, this.cellPos[0] + this.offsetX * this.scale / 100, this.cellPos[1] + this.posY * this.scale / 100, this.flags, this.frameIndex, this.layer, this.scale, this.scale, -288);
            } else {
               this.frameSet.paintParts(canvas, this.cellPos[0] + this.offsetX * this.scale / 100, this.cellPos[1] + this.posY * this.scale / 100, this.flags, this.frameIndex, this.layer, this.scale, this.scale);
            }

         }
      }
   }

   static {
      // Each row holds up to four action ids, padded with -1: 0 approach, 1 wait, 4 attack, 8 ram,
      // 11 spawner, 13 advance, 15 push, and 16 then 17 drop-in.
      movePatternA = new int[][]{{1, 1, -1, -1}, {1, 4, -1, -1}, {0, 1, -1, -1}, {0, 4, -1, -1}, {1, 4, -1, -1}, {1, 15, -1, -1}};
      movePatternB = new int[][]{{1, 4, -1, -1}, {1, 1, 4, -1}, {1, 4, -1, -1}, {1, 1, 4, -1}, {0, 4, -1, -1}, {0, 1, 4, -1}, {0, 4, -1, -1}, {0, 1, 4, -1}};
      movePatternC = new int[][]{{1, 8, -1, -1}, {4, 8, -1, -1}, {4, 4, 8, -1}, {4, 4, 4, 8}, {1, 4, -1, -1}, {1, 1, 4, -1}, {0, 4, -1, -1}, {0, 1, 4, -1}, {0, 11, -1, -1}, {0, 11, -1, -1}, {16, 17, -1, -1}};
   }
}
