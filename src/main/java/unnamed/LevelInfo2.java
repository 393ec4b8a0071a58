/*
 * Reads one record from a DataInputStream in one of two byte layouts chosen by the format
 * argument, then exposes it through position, rate and ratio fields. Layout 0 reads four frames of
 * 9, 9, 11 and 11 bytes followed by count and delay. Any other layout reads smaller frames, skips
 * four bytes, reads count, and moves type past CommandDispatcher.entryCount. The constructor
 * applies frame 0. selectFrame or selectSideFrame later copy another frame into the same fields,
 * and the getters and group checks read them from there.
 */
package unnamed;

import java.io.DataInputStream;

public final class LevelInfo2 {
   public byte type;
   public String name;
   public int startX;
   public int startY;
   public int endX;
   int endY;
   int midX;
   int midY;
   /**
    * Row 0 comes from frame bytes 6 and 7. Row 1 is filled only from the 11-byte frames and is
    * zeroed otherwise.
    */
   private int[][] sideRates = new int[2][2];
   public int speed;
   public int rate;
   /**
    * Row 0 comes from frame bytes 1 and 2. Row 1 comes from bytes 3 and 4 of frames 2 and 3 and is
    * zeroed for frames 0 and 1.
    */
   private int[][] ratios = new int[2][2];
   /**
    * The format passed to the constructor. isLegacyFormat and isModeOne test it against 0 and 1.
    */
   private int version;
   public int delay;
   public int count;
   /**
    * Four raw frames whose lengths depend on the layout. The values are signed bytes, so each one
    * copied out lies in -128..127.
    */
   public byte[][] frames = new byte[4][];
   public boolean looping;

   public LevelInfo2() {
   }

   public LevelInfo2(DataInputStream stream, int format) {
      try {
         this.version = format;
         this.type = stream.readByte();
         this.name = stream.readUTF();
         if(this.version == 0) {
            this.frames[0] = new byte[9];
            this.frames[1] = new byte[9];
            this.frames[2] = new byte[11];
            this.frames[3] = new byte[11];

            for(int index = 0; index < 4; ++index) {
               if(index < 2) {
                  this.frames[index][0] = stream.readByte();
                  this.frames[index][1] = stream.readByte();
                  this.frames[index][2] = stream.readByte();
                  this.frames[index][3] = stream.readByte();
                  this.frames[index][4] = stream.readByte();
                  this.frames[index][5] = stream.readByte();
                  this.frames[index][6] = stream.readByte();
                  this.frames[index][7] = stream.readByte();
                  this.frames[index][8] = stream.readByte();
               } else {
                  this.frames[index][0] = stream.readByte();
                  this.frames[index][1] = stream.readByte();
                  this.frames[index][2] = stream.readByte();
                  this.frames[index][3] = stream.readByte();
                  this.frames[index][4] = stream.readByte();
                  this.frames[index][5] = stream.readByte();
                  this.frames[index][6] = stream.readByte();
                  this.frames[index][7] = stream.readByte();
                  this.frames[index][8] = stream.readByte();
                  this.frames[index][9] = stream.readByte();
                  this.frames[index][10] = stream.readByte();
               }
            }

            // Frame 0 is applied as the starting state. These are the same values
            // selectSideFrame(0) sets, because sideRates row 1 is still zero here.
            this.startX = this.frames[0][0];
            this.startY = this.frames[0][1];
            this.endX = this.frames[0][2];
            this.endY = this.frames[0][3];
            this.midX = this.frames[0][4];
            this.midY = this.frames[0][5];
            this.sideRates[0][0] = this.frames[0][6];
            this.sideRates[0][1] = this.frames[0][7];
            this.speed = this.frames[0][8];
            // Only layout 0 stores delay, so in the other layout it keeps its default of 0.
            this.count = stream.readByte();
            this.delay = stream.readByte();
         } else {
            // The byte cast wraps if the sum exceeds 127. For example, if entryCount were 10, a
            // stored type 3 would become 13, which falls in isGroupOne's range 11..14.
            this.type = (byte)(this.type + CommandDispatcher.entryCount);
            this.frames[0] = new byte[3];
            this.frames[1] = new byte[3];
            this.frames[2] = new byte[5];
            // Only the first five bytes of this six-byte frame are read.
            this.frames[3] = new byte[6];

            for(int index = 0; index < 4; ++index) {
               if(index < 2) {
                  this.frames[index][0] = stream.readByte();
                  this.frames[index][1] = stream.readByte();
                  this.frames[index][2] = stream.readByte();
               } else {
                  this.frames[index][0] = stream.readByte();
                  this.frames[index][1] = stream.readByte();
                  this.frames[index][2] = stream.readByte();
                  this.frames[index][3] = stream.readByte();
                  this.frames[index][4] = stream.readByte();
               }
            }

            // These four bytes are read and discarded so that count is read from its place in the
            // stream.
            stream.readByte();
            stream.readByte();
            stream.readByte();
            stream.readByte();
            // Frame 0 seeds rate and ratio row 0, as selectFrame(0) would.
            this.rate = this.frames[0][0];
            this.ratios[0][0] = this.frames[0][1];
            this.ratios[0][1] = this.frames[0][2];
            this.count = stream.readByte();
         }
      } catch (Exception e) {
         // A read failure, such as the stream ending early, is swallowed. Fields that were already
         // read keep their values and the rest stay at their defaults.
         ;
      }

   }

   /**
    * Reads at most bytes 0..4 of the chosen frame, which every frame in either layout has. Frames
    * 0 and 1 supply one ratio pair, so row 1 is cleared for them.
    */
   public final void selectFrame(int index) {
      if(index < 2) {
         this.rate = this.frames[index][0];
         this.ratios[0][0] = this.frames[index][1];
         this.ratios[0][1] = this.frames[index][2];
         this.ratios[1][0] = 0;
         this.ratios[1][1] = 0;
      } else {
         this.rate = this.frames[index][0];
         this.ratios[0][0] = this.frames[index][1];
         this.ratios[0][1] = this.frames[index][2];
         this.ratios[1][0] = this.frames[index][3];
         this.ratios[1][1] = this.frames[index][4];
      }
   }

   /**
    * Reads up to byte 8 or 10, so it fits only the layout 0 frame sizes.
    */
   public final void selectSideFrame(int index) {
      if(index < 2) {
         this.startX = this.frames[index][0];
         this.startY = this.frames[index][1];
         this.endX = this.frames[index][2];
         this.endY = this.frames[index][3];
         this.midX = this.frames[index][4];
         this.midY = this.frames[index][5];
         this.sideRates[0][0] = this.frames[index][6];
         this.sideRates[0][1] = this.frames[index][7];
         this.speed = this.frames[index][8];
         this.sideRates[1][0] = 0;
         this.sideRates[1][1] = 0;
      } else {
         this.startX = this.frames[index][0];
         this.startY = this.frames[index][1];
         this.endX = this.frames[index][2];
         this.endY = this.frames[index][3];
         this.midX = this.frames[index][4];
         this.midY = this.frames[index][5];
         this.sideRates[0][0] = this.frames[index][6];
         this.sideRates[0][1] = this.frames[index][7];
         this.sideRates[1][0] = this.frames[index][8];
         this.sideRates[1][1] = this.frames[index][9];
         this.speed = this.frames[index][10];
      }
   }

   /**
    * A version other than 0 or 1 makes both this and isModeOne return false.
    */
   public final boolean isLegacyFormat() {
      return this.version == 0?true:false;
   }

   public final boolean isModeOne() {
      return this.version == 1?true:false;
   }

   /**
    * The three group checks test the disjoint type ranges entryCount+1..+4, +5..+8 and +9..+12.
    */
   public final boolean isGroupOne() {
      return this.type >= CommandDispatcher.entryCount + 1 && this.type <= CommandDispatcher.entryCount + 4?true:false;
   }

   public final boolean isGroupTwo() {
      return this.type >= CommandDispatcher.entryCount + 5 && this.type <= CommandDispatcher.entryCount + 8?true:false;
   }

   public final boolean isGroupThree() {
      return this.type >= CommandDispatcher.entryCount + 9 && this.type <= CommandDispatcher.entryCount + 12;
   }

   public final int getRateA(int index) {
      return this.sideRates[index][0];
   }

   public final int getRateB(int index) {
      return this.sideRates[index][1];
   }

   public final int getRatioA(int index) {
      return this.ratios[index][0];
   }

   public final int getRatioB(int index) {
      return this.ratios[index][1];
   }

   /**
    * Uses type-1 as the row index and slotStates[type-1]*7 as the column, so each slot state
    * selects a block of seven entries. A type of 0 gives index -1 and throws
    * ArrayIndexOutOfBoundsException.
    */
   public final int getFrameValue() {
      return CommandDispatcher.scoreTable[this.type - 1][CommandDispatcher.slotStates[this.type - 1] * 7];
   }
}
