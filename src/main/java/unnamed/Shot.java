/*
 * Moves and draws an Actor whose behaviour depends on its type and its current frameId. advance
 * integrates position and row for types 62 and 29. update checks arrival, bounds and collisions,
 * spawns follow-up shots through spawnChild and calls playSound. render projects cellX, posY and
 * row through the map and viewport into a sprite scaled by distance.
 */
package unnamed;

public final class Shot extends Actor {
   /**
    * Passed as the first argument of applyRecoil when a type 53 frame 1 shot touches
    * defaultSprite.
    */
   public int spawnDelay;
   /**
    * Per-update increments added to travelX and travelY for type 29 in frame 6.
    */
   public int velocityX2;
   public int velocityY2;
   public int travelX;
   public int travelY;
   /**
    * Row bound for type 29 in frame 6: playSound is called whenever row + accelY exceeds it.
    */
   public int limitX;

   public Shot(int kind, SpriteData spriteset) {
      super(kind, spriteset);
   }

   public final void reset2() {
      super.reset2();
      this.travelX = 0;
      this.travelY = 0;
      this.velocityX2 = 0;
      this.velocityY2 = 0;
   }

   public final void advance() {
      if (this.type == 62 || this.type == 29) {
         // Type 62 in frames 12..14 re-reads its vertical step from defaultSprite each tick, and
         // in 12..13 follows defaultSprite.row + 100 in row.
         if (this.type == 62 && (this.frameId == 12 || this.frameId == 13 || this.frameId == 14)) {
            this.accelY = defaultSprite.getVerticalSpeed();
            if (this.frameId != 14) {
               this.row = defaultSprite.row + 100;
            }
         }

         this.velocityX = this.targetDirX;
         this.velocityY = this.targetDirY;
         // Row moves by the vertical speed taken before gravity is added: with accelY 5 and
         // gravity 2, row moves by 5, then 7, then 9.
         this.lastVelocityY = this.accelY;
         this.targetDirX = this.targetDirX;
         this.targetDirY = this.targetDirY;
         this.accelY += this.gravity;
         this.posX = this.posX + this.velocityX;
         if (this.velocityX != 0) {
            // cellX is the offset from the scroll position as a percentage of half the road width:
            // posX 150, scroll 100 and road width 200 give 50 * 100 / 100 = 50. It is recomputed
            // only when the shot moved sideways.
            this.cellX = (this.posX - map.getScrollPosition()) * 100 / (map.getRoadWidth() / 2);
         }

         this.posY = this.posY + this.velocityY;
         this.row += this.lastVelocityY;
      }
   }

   public final void reset() {
      this.advance();
   }

   public final void update() {
      switch(this.type) {
      case 29:
         if (this.frameId == 6) {
            // Triggers when the next row would pass limitX, or when row lies before the viewport's
            // posZ or more than one screen depth beyond it.
            if (this.row + this.accelY > this.limitX || viewport.getPosZ() - this.row > 0 || this.row - viewport.getPosZ() > viewport.getScreenDepth()) {
               this.playSound();
            }

            this.travelX += this.velocityX2;
            this.travelY += this.velocityY2;
            this.cellX = map.computeOffset(this.travelX, 0, this.row, viewport);
            // Inverse of the cellX formula in advance; it turns the percentage back into a map x.
            this.posX = map.getScrollPosition() + this.cellX * (map.getRoadWidth() / 2) / 100;
            // scale is 20 + scaleBase when row equals viewport posZ and shrinks as row grows:
            // height 100, scaleBase 80, 50 past gives 20 + 40 = 60.
            this.scale = 20 + this.scaleBase * (viewport.getScreenDepth() - (this.row - viewport.getPosZ())) / viewport.getScreenDepth();
            this.cellPos = map.computeHitPoint(this.cellX, this.posY, this.row, viewport);
            if (this.cellPos != null) {
               // Converts screen-space travelY into the unscaled offset that render scales back:
               // travelY 120, hit y 90 and scale 60 give posY 50, and render then draws at 90 + 50
               // * 60 / 100 = 120.
               this.posY = (this.travelY - this.cellPos[1]) * 100 / this.scale;
            }
         } else if (this.frameId == 4) {
            // On the first frame a negative posY starts rising by 20 per advance, and it is
            // clamped at 0 once it reaches 0.
            if (this.frameIndex == 0 && this.posY < 0) {
               this.targetDirY = 20;
            }

            if (this.posY >= 0) {
               this.targetDirY = 0;
               this.posY = 0;
            }

            if (this.isArrived()) {
               // On arrival the shot holds its last frame; the type 62 frame 3 child is spawned
               // only if posY has reached 0.
               this.frameIndex = this.frameCount - 1;
               if (this.posY >= 0) {
                  this.spawnChild(62, 3, this.cellX, 30, this.row, 0, this.accelY, 0);
                  this.playSound();
               }
            }
         } else if (this.isArrived()) {
            this.playSound();
         }
         break;
      case 53:
         if (this.frameId == 0) {
            if (this.isArrived()) {
               // Spawns the frame 1 stage 120 rows beyond the current row of defaultSprite.
               this.spawnChild(53, 1, this.cellX, 0, defaultSprite.row + 120, 0, this.accelY, 0);
               this.frameIndex = this.frameCount - 1;
               this.playSound();
            }
         } else if (this.frameId == 1) {
            // Recoil is applied only while defaultSprite reports hasAmmo.
            if (this.collidesWith(defaultSprite) && defaultSprite.hasAmmo()) {
               defaultSprite.applyRecoil(this.spawnDelay, 2, this, 3, 0);
            }

            if (this.isArrived()) {
               this.frameIndex = this.frameCount - 1;
               this.playSound();
            }
         }
         break;
      case 62:
         if (this.frameId == 3) {
            if (viewport.posZ - this.row > 0) {
               this.playSound();
            }
         } else if (this.frameId != 12 && this.frameId != 13 && this.frameId != 14) {
            if (this.isArrived()) {
               this.frameIndex = this.frameCount - 1;
               // Frame 2 also lowers defaultSprite.volleyCount by one on arrival.
               if (this.frameId == 2) {
                  defaultSprite.volleyCount--;
               }

               this.playSound();
            }
         }
      }

   }

   public final void render(RgbCanvas rgbCanvas) {
      // With a nonzero cooldown, each call decrements it and draws only on odd results. Cooldown 5
      // draws at 3 and 1 and skips 4, 2 and 0; after that it draws on every call. Short-circuiting
      // stops the decrement at 0, so cooldown never goes negative.
      if (this.cooldown == 0 || --this.cooldown > 0 && (this.cooldown & 1) != 0) {
         this.cellPos = null;
         this.cellPos = map.computeHitPoint(this.cellX, this.posY, this.row, viewport);
         // Nothing is drawn when computeHitPoint returns null.
         if (this.cellPos != null) {
            this.scale = 20 + this.scaleBase * (viewport.getScreenDepth() - (this.row - viewport.getPosZ())) / viewport.getScreenDepth();
            // offsetX and posY are scaled by the same percentage as the sprite itself.
            this.frameSet.paintParts(rgbCanvas, this.cellPos[0] + this.offsetX * this.scale / 100, this.cellPos[1] + this.posY * this.scale / 100, this.flags, this.frameIndex, this.layer, this.scale, this.scale);
         }

      }
   }
}
