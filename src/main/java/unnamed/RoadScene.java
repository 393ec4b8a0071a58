/*
 * Singleton that builds and draws a perspective road made of horizontal rows. The static reset()
 * fills the stripe table laneMap, while reset(position, scroll), setCurve and applyTheme set the
 * row height, width, curve and tile images. Each update, updateScheduler projects the camera's
 * depth range into the segments rows, applying the curve and advancing the stripe phase. render
 * then draws those rows, and computeHitPoint, computeOffset and segmentAt map between world depth
 * and screen coordinates with the same row data. The static fields are shared by every call, so
 * reset() must run before updateScheduler or render.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RoadScene {
   /**
    * Indexed by applyTheme's arguments, so these must be in 0..3.
    */
   private String[] roadPaths = new String[]{"/res/back/road_01.pix", "/res/back/road_02.pix", "/res/back/road_11.pix", "/res/back/road_12.pix"};
   private static RoadScene instance;
   private int colorMain;
   private int colorAlt;
   protected int roadWidth;
   private static int viewWidth;
   public boolean enabled;
   /**
    * Selects the laneMap row used this update. updateScheduler advances it and wraps it into
    * 0..39.
    */
   private int phase;
   /**
    * Entry [phase][row] is 1 or 0 and picks which color and tile set a row uses.
    */
   private static byte[][] laneMap;
   private int lastX;
   /**
    * Road base X in fixed point with 10 fractional bits.
    */
   private static int scrollOffset;
   private int segmentHeight;
   private ColorPalette leftTiles = new ColorPalette(true, 240, 320);
   private ColorPalette rightTiles = new ColorPalette(true, 240, 320);
   /**
    * Curve values for the 180 depth units starting at originX, built by setCurve.
    */
   private static int[] curveDeltas = new int[180];
   private static int originX;
   private int segmentCount;
   /**
    * For each row: [0] is the full road width, [1] the world depth, [2] the curve step that render
    * adds up row by row, and [3] is cleared.
    */
   private static int[][] segments;
   private int frameCounter = 50;

   private RoadScene() {
   }

   public static RoadScene getInstance() {
      if(instance == null) {
         instance = new RoadScene();
      }

      return instance;
   }

   /**
    * Drops the fractional bits, for example 5120 gives 5.
    */
   public final int getScrollPosition() {
      return scrollOffset >> 10;
   }

   public final void applyTheme(int leftIndex, int rightIndex) {
      this.leftTiles.buildImages(this.roadPaths[leftIndex], true, Camera.scaleTable);
      this.rightTiles.buildImages(this.roadPaths[rightIndex], true, Camera.scaleTable);
      // Each backdropType selects a color pair, and any type other than 0 or 1 uses the last pair.
      if(GameStage.getInstance().backdropType == 0) {
         this.colorMain = -9092571;
         this.colorAlt = -5675716;
      } else if(GameStage.getInstance().backdropType == 1) {
         this.colorMain = -10660348;
         this.colorAlt = -8160507;
      } else {
         this.colorMain = -10004635;
         this.colorAlt = -7637112;
      }
   }

   public static void reset() {
      segments = new int[200][4];
      laneMap = new byte[40][170];

      // Each phase row holds alternating stripes whose bounds shift with the phase
      for(int row = 0; row < 40; ++row) {
         int stripe = 1;
         int depth = -row;
         // Stripe bounds come from (3025 - 18*depth)/(depth + 65) with depth stepping by 20. For
         // row 0 the bounds are 46, 31, 21, 15, and so on, so indices 46..31 get 1, 31..21 get 0,
         // and so forth. A shared bound is overwritten by the next stripe, and indices beyond the
         // first bound stay 0.
         int next = (3025 - depth * 18) / (depth + 65);

         while(depth < 160) {
            depth += 20;
            int previous = next;
            next = (3025 - depth * 18) / (depth + 65);

            for(int index = previous; index >= next; --index) {
               laneMap[row][index] = (byte)stripe;
            }

            if(stripe == 1) {
               stripe = 0;
            } else {
               stripe = 1;
            }
         }
      }

   }

   /**
    * originX is stored relative to GameStage.scrollOffset. Each entry starts as
    * -sin(index)*amplitude doubled, and then has the already adjusted previous entry subtracted
    * from it.
    */
   public final void setCurve(int start, int amplitude) {
      GameStage.getInstance();
      originX = start - GameStage.scrollOffset;

      for(int index = 0; index < 180; ++index) {
         curveDeltas[index] = -Trig.sin(index) * amplitude << 1;
         if(index > 0) {
            curveDeltas[index] -= curveDeltas[index - 1];
         }
      }

   }

   /**
    * scroll is moved into scrollOffset's fixed point, so scroll 100 becomes 102400.
    */
   public final void reset(int position, int scroll) {
      this.segmentHeight = 2;
      scrollOffset = scroll << 10;
      this.roadWidth = 600;
      viewWidth = Camera.focal;
   }

   public final int getTotalHeight() {
      return this.segmentCount * this.segmentHeight;
   }

   public final int getRoadWidth() {
      return this.roadWidth;
   }

   /**
    * Needs updateScheduler to have filled segments and segmentCount first. The 36 nearest screen
    * pixels of rows are skipped. Each row draws two one-pixel image lines, matching segmentHeight
    * 2. Anchor 20 is TOP|LEFT.
    */
   public final void render(Graphics graphics, Camera camera, int mode) {
      int baseY = camera.getScreenHeight() - this.segmentHeight;
      int nearWidth = segments[0][0];
      // Half the width difference between the nearest and farthest rows. Together with distance it
      // sets how far rows are skewed toward the camera center.
      int widthSpan = (nearWidth - segments[this.segmentCount - 1][0]) / 2;
      int totalHeight = this.segmentCount * this.segmentHeight;
      int posX = camera.getPosX();
      GameStage.getInstance();
      int centerX = posX + camera.getScreenWidth() / 2;
      // The X of each row starts at the road base and adds that row's curve step.
      int roadX = scrollOffset >> 10;
      int distance = Trig.abs(centerX - roadX);
      int direction;
      if(centerX > roadX) {
         direction = -1;
      } else {
         direction = 1;
      }

      for(int row = 36 / this.segmentHeight; row < this.segmentCount; ++row) {
         int halfWidth = segments[row][0] / 2;
         roadX += segments[row][2];
         // The skew grows with the row's height and with the camera's distance from the road. For
         // example, widthSpan 100, distance 50, row height 40, nearWidth 600 and totalHeight 200
         // give 100*50*40/300/200 = 3 pixels.
         int x = roadX - posX - halfWidth - widthSpan * distance * (row * this.segmentHeight) / (nearWidth / 2) / totalHeight * direction;
         this.frameCounter += 2;
         // Indexed from the far end so that the stripes move as phase changes, which needs
         // segmentCount - 18 below 170.
         if(laneMap[this.phase][this.segmentCount - row] == 1) {
            graphics.setColor(this.colorMain);
            graphics.fillRect(0, baseY - row * this.segmentHeight + GameStage.shakeY, camera.getScreenWidth(), this.segmentHeight);
            graphics.drawImage(this.leftTiles.getImage(row * this.segmentHeight), x, baseY - row * this.segmentHeight + GameStage.shakeY, 20);
            graphics.drawImage(this.leftTiles.getImage(row * this.segmentHeight + 1), x, baseY - row * this.segmentHeight + GameStage.shakeY + 1, 20);
         } else {
            graphics.setColor(this.colorAlt);
            graphics.fillRect(0, baseY - row * this.segmentHeight + GameStage.shakeY, camera.getScreenWidth(), this.segmentHeight);
            graphics.drawImage(this.rightTiles.getImage(row * this.segmentHeight), x, baseY - row * this.segmentHeight + GameStage.shakeY, 20);
            graphics.drawImage(this.rightTiles.getImage(row * this.segmentHeight + 1), x, baseY - row * this.segmentHeight + GameStage.shakeY + 1, 20);
         }
      }

   }

   /**
    * Walks depth from the camera Z to Z plus screen depth. The gap between rows starts at
    * segmentHeight and grows by Camera.offset in 1/1024 steps on each row, so far rows cover more
    * depth. Rows beyond 200 would leave the segments array.
    */
   protected final void updateScheduler(Camera camera) {
      int nearZ;
      int farZ = (nearZ = camera.getPosZ()) + camera.getScreenDepth();
      int step = this.segmentHeight << 10;
      int curveStartZ = -1;
      int curveStartRow = -1;
      int row = 0;
      int z = nearZ;

      while(z < farZ) {
         // Width shrinks linearly with row height and reaches 0 when row*segmentHeight equals
         // viewWidth. For example, viewWidth 240, roadWidth 600 and row 60 give (240-120)*300/240
         // = 150.
         int halfWidth = (viewWidth - row * this.segmentHeight) * (this.roadWidth / 2) / viewWidth;
         segments[row][0] = halfWidth << 1;
         segments[row][1] = z;
         segments[row][2] = 0;
         segments[row][3] = 0;
         // Records the first row whose depth lies in the curve window with a non-zero value.
         if(curveStartZ < 0 && z >= originX && z < originX + 180 && curveDeltas[z - originX] != 0) {
            curveStartZ = z;
            curveStartRow = row;
         }

         z += step >> 10;
         step += Camera.offset;
         ++row;
      }

      this.segmentCount = row;
      int bend = 0;
      if(curveStartZ > 0) {
         // Sums the curve values over the visible depths in segmentHeight steps. The total, still
         // in fixed point, sets how far the road bends.
         for(int curveZ = curveStartZ; curveZ <= segments[this.segmentCount - 1][1]; curveZ += this.segmentHeight) {
            if(curveZ < originX + 180) {
               bend += curveDeltas[curveZ - originX];
            }
         }

         // For each segmentHeight of depth the camera moved since the last update, the road base
         // drifts by bend/24, so the road slides sideways through a curve.
         for(int passedZ = this.lastX; passedZ < nearZ; passedZ += this.segmentHeight) {
            scrollOffset += bend / 24;
         }

         bend >>= 10;
         this.lastX = nearZ;
      }

      if(bend != 0) {
         int previousShift = 0;

         for(int index = curveStartRow; index < this.segmentCount; ++index) {
            int[] segment = segments[index];
            double distance = segments[index][1] - curveStartZ;
            double range = farZ - curveStartZ;
            double amount = bend;
            int sign = 1;
            if(amount < 0.0D) {
               amount = -amount;
               sign = -1;
            }

            // Elliptic offset: amount * (1 - sqrt(1 - (distance / range)^2))
            segment[2] = (int)(amount - Trig.sqrt(amount * amount - amount * amount * distance * distance / (range * range))) * sign;
            int shift = segments[index][2];
            // Stored as the change from the last non-zero shift, because readers add these steps
            // up row by row.
            segments[index][2] -= previousShift;
            if(shift != 0) {
               previousShift = shift;
            }
         }
      }

      // When disabled, camera.scale/6 may be 0 or negative. The checks below wrap phase to 0 or to
      // 39 rather than taking a modulus.
      int phaseStep;
      if(this.enabled) {
         phaseStep = 3;
      } else {
         phaseStep = camera.scale / 6;
      }

      this.phase += phaseStep;
      if(this.phase > laneMap.length - 1) {
         this.phase = 0;
      }

      if(this.phase < 0) {
         this.phase = laneMap.length - 1;
      }

   }

   /**
    * Returns null when z is more than 40 behind the camera or beyond its screen depth. Otherwise
    * it returns screen X, screen Y and a scale percent for the row nearest z, with lateral given
    * as a percent of half the road width, offset from the road center.
    */
   public final int[] computeHitPoint(int lateral, int height, int z, Camera camera) {
      if(z - camera.getPosZ() <= camera.getScreenDepth() && camera.getPosZ() - z <= 40) {
         int[] result = new int[3];
         int bestDistance = 10000;
         int nearest = 0;

         for(int index = 0; index < this.segmentCount; ++index) {
            if(Trig.abs(z - segments[index][1]) < bestDistance) {
               bestDistance = Trig.abs(z - segments[index][1]);
               nearest = index;
            }
         }

         int nearWidth = segments[0][0];
         int widthSpan = (nearWidth - segments[this.segmentCount - 1][0]) / 2;
         int totalHeight = this.segmentCount * this.segmentHeight;
         int centerX = camera.getPosX() + camera.getScreenWidth() / 2;
         int roadX = scrollOffset >> 10;
         int distance = centerX - roadX;
         int halfWidth = segments[nearest][0] / 2;

         // Curve steps are summed up to and including the nearest row.
         for(int index = 0; index <= nearest; ++index) {
            roadX += segments[index][2];
         }

         int perspective = widthSpan * distance * (nearest * this.segmentHeight) / (nearWidth / 2) / totalHeight;
         result[0] = roadX - camera.getPosX() + lateral * halfWidth / 100 + perspective;
         result[1] = camera.getScreenHeight() - nearest * this.segmentHeight;
         // The row's width as a percent of the nearest row's width, for example half width 150
         // against 300 gives 50.
         result[2] = halfWidth * 100 / (nearWidth / 2);
         return result;
      } else {
         return null;
      }
   }

   /**
    * Converts screen Y back to a row at 2 pixels per row, so screen height 320 and y 300 give row
    * 10. The row must be within 0..199.
    */
   public final int segmentAt(int screenY, Camera camera) {
      int row = (camera.getScreenHeight() - screenY) / this.segmentHeight;
      return segments[row][1];
   }

   /**
    * Inverse of computeHitPoint's X: returns the lateral percent for screenX at depth z. A row of
    * zero width makes the division throw ArithmeticException.
    */
   public final int computeOffset(int screenX, int screenY, int z, Camera camera) {
      int bestDistance = 10000;
      int nearest = 0;

      for(int index = 0; index < this.segmentCount; ++index) {
         if(Trig.abs(z - segments[index][1]) < bestDistance) {
            bestDistance = Trig.abs(z - segments[index][1]);
            nearest = index;
         }
      }

      int nearWidth = segments[0][0];
      int widthSpan = (nearWidth - segments[this.segmentCount - 1][0]) / 2;
      int totalHeight = this.segmentCount * this.segmentHeight;
      int centerX = camera.getPosX() + camera.getScreenWidth() / 2;
      int roadX = scrollOffset >> 10;
      int distance = centerX - roadX;
      int halfWidth = segments[nearest][0] / 2;

      for(int index = 0; index <= nearest; ++index) {
         roadX += segments[index][2];
      }

      int perspective = widthSpan * distance * (nearest * this.segmentHeight) / (nearWidth / 2) / totalHeight;
      return (screenX - roadX + camera.getPosX() - perspective) * 100 / halfWidth;
   }

   public final void disposeTiles() {
      this.leftTiles.release();
      this.rightTiles.release();
   }
}
