/*
 * Holds one record read from a DataInputStream in one of two layouts, chosen by the type argument.
 * Type 0 carries four bounds records; type 1 carries four clip records plus timing bytes. Record 0
 * is copied into the working fields at load time, setFrameBounds or setFrameClip later swap in
 * another record's values, and the getters read those working fields. For type 1 the kind byte is
 * shifted by GameActionHandler.stageCount, and the isKind checks and getDelay use that shifted
 * value.
 */
package unnamed;

import java.io.DataInputStream;

public class SpriteData2 {
	/**
	 * Public, and also toggled through pause and resume.
	 */
	public boolean paused;
	
	private int offsetX;
	private int offsetY;
	private int width;
	private int height;
	private int anchorX;
	private int anchorY;
	/**
	 * Row 0 holds the first pair; row 1 holds the second pair, which only the longer records at
	 * indices 2 and 3 supply, and shorter records zero it.
	 */
	private int[][] clipX = new int[2][2];
	private int[][] clipY = new int[2][2];
	private int extra;
	private String label;
	private int frameIndex;
	private byte kind;
	private int count;
	private int duration;
	/**
	 * Raw records as read; their lengths depend on the type and limit which indices the setters
	 * can use.
	 */
	private byte[][] frames = new byte[4][];
	private int type;
	private int frameCount;
	private int flags;
	private int delay;
	private int loops;
	
	public SpriteData2() {
	}
	
	/**
	 * Read order is kind, label, the four records, then the trailing bytes, and it must match the
	 * data exactly. Any exception is swallowed, so fields read so far keep their values and the
	 * rest stay at defaults.
	 */
	public SpriteData2(DataInputStream dis, int type) {
		try {
			this.type = type;
			
			this.kind = dis.readByte();
			this.label = dis.readUTF();
			
			if (this.type == 0) {
				// Type 0: records 0 and 1 are 9 bytes, records 2 and 3 are 11 bytes, and duration
				// and count follow.
				this.frames[0] = new byte[9];
				this.frames[1] = new byte[9];
				this.frames[2] = new byte[11];
				this.frames[3] = new byte[11];
				
				for (int i = 0; i < this.frames.length; i++) {
					if (i < 2) {
						this.frames[i][0] = dis.readByte();
						this.frames[i][1] = dis.readByte();
						this.frames[i][2] = dis.readByte();
						this.frames[i][3] = dis.readByte();
						this.frames[i][4] = dis.readByte();
						this.frames[i][5] = dis.readByte();
						this.frames[i][6] = dis.readByte();
						this.frames[i][7] = dis.readByte();
						this.frames[i][8] = dis.readByte();
					} else {
						this.frames[i][0] = dis.readByte();
						this.frames[i][1] = dis.readByte();
						this.frames[i][2] = dis.readByte();
						this.frames[i][3] = dis.readByte();
						this.frames[i][4] = dis.readByte();
						this.frames[i][5] = dis.readByte();
						this.frames[i][6] = dis.readByte();
						this.frames[i][7] = dis.readByte();
						this.frames[i][8] = dis.readByte();
						this.frames[i][9] = dis.readByte();
						this.frames[i][10] = dis.readByte();
					}
				}
				
				// Record bytes are signed, so values above 127 in the data come back negative.
				this.offsetX = this.frames[0][0];
				this.offsetY = this.frames[0][1];
				this.width = this.frames[0][2];
				this.height = this.frames[0][3];
				this.anchorX = this.frames[0][4];
				this.anchorY = this.frames[0][5];
				this.clipX[0][0] = this.frames[0][6];
				this.clipX[0][1] = this.frames[0][7];
				this.extra = this.frames[0][8];
				
				this.duration = dis.readByte();
				this.count = dis.readByte();
			} else {
				// The compound assignment narrows back to byte, so kind plus stageCount wraps past
				// 127.
				this.kind += GameActionHandler.stageCount;
				
				// Type 1: records 0 and 1 carry 3 bytes, records 2 and 3 carry 5, and then
				// frameCount, flags, delay, loops and duration follow.
				this.frames[0] = new byte[3];
				this.frames[1] = new byte[3];
				this.frames[2] = new byte[5];
				this.frames[3] = new byte[6];
				
				for (int i = 0; i < 4; i++) {
					if (i < 2) {
						this.frames[i][0] = dis.readByte();
						this.frames[i][1] = dis.readByte();
						this.frames[i][2] = dis.readByte();
					} else {
						this.frames[i][0] = dis.readByte();
						this.frames[i][1] = dis.readByte();
						this.frames[i][2] = dis.readByte();
						this.frames[i][3] = dis.readByte();
						this.frames[i][4] = dis.readByte();
					}
				}
				
				this.frameCount = dis.readByte();
				this.flags = dis.readByte();
				this.delay = dis.readByte();
				this.loops = dis.readByte();
				
				this.frameIndex = this.frames[0][0];
				this.clipY[0][0] = this.frames[0][1];
				this.clipY[0][1] = this.frames[0][2];
				
				this.duration = dis.readByte();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * For records 0 and 1 the second clip pair is zeroed, since those records hold only three
	 * bytes; records 2 and 3 supply both pairs. frame must be 0 to 3.
	 */
	public void setFrameClip(int frame) {
		if (frame < 2) {
			this.frameIndex = frames[frame][0];
			this.clipY[0][0] = frames[frame][1];
			this.clipY[0][1] = frames[frame][2];
			this.clipY[1][0] = 0;
			this.clipY[1][1] = 0;
		} else {
			this.frameIndex = frames[frame][0];
			this.clipY[0][0] = frames[frame][1];
			this.clipY[0][1] = frames[frame][2];
			this.clipY[1][0] = frames[frame][3];
			this.clipY[1][1] = frames[frame][4];
		}
	}
	
	/**
	 * Needs the type-0 layout: type-1 records hold only 3 or 5 bytes, so reading index 5 or higher
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void setFrameBounds(int frame) {
		if (frame < 2) {
			this.offsetX = this.frames[frame][0];
			this.offsetY = this.frames[frame][1];
			this.width = this.frames[frame][2];
			this.height = this.frames[frame][3];
			this.anchorX = frames[frame][4];
			this.anchorY = frames[frame][5];
			this.clipX[0][0] = this.frames[frame][6];
			this.clipX[0][1] = this.frames[frame][7];
			this.extra = this.frames[frame][8];
			this.clipX[1][0] = 0;
			this.clipX[1][1] = 0;
		} else {
			this.offsetX = this.frames[frame][0];
			this.offsetY = this.frames[frame][1];
			this.width = this.frames[frame][2];
			this.height = this.frames[frame][3];
			this.anchorX = frames[frame][4];
			this.anchorY = frames[frame][5];
			this.clipX[0][0] = this.frames[frame][6];
			this.clipX[0][1] = this.frames[frame][7];
			this.clipX[1][0] = this.frames[frame][8];
			this.clipX[1][1] = this.frames[frame][9];
			this.extra = this.frames[frame][10];
		}
	}
	
	public boolean isFirstType() {
		return this.type == 0;
	}
	
	public boolean isSecondType() {
		return this.type == 1;
	}
	
	/**
	 * Each isKind test covers four consecutive kinds above stageCount: with stageCount 3, kinds 4
	 * to 7 pass isKindOne, 8 to 11 pass isKindTwo, and 12 to 15 pass isKindThree.
	 */
	public boolean isKindOne() {
		return (this.kind >= GameActionHandler.stageCount + 1)
				&& (this.kind <= GameActionHandler.stageCount + 4);
	}
	
	public boolean isKindTwo() {
		return (this.kind >= GameActionHandler.stageCount + 5)
				&& (this.kind <= GameActionHandler.stageCount + 8);
	}
	
	public boolean isKindThree() {
		return (this.kind >= GameActionHandler.stageCount + 9)
				&& (this.kind <= GameActionHandler.stageCount + 12);
	}
	
	public int getDuration() {
		return this.duration;
	}
	
	public int getCount() {
		return this.count;
	}
	
	public void pause() {
		this.paused = true;
	}
	
	public void resume() {
		this.paused = false;
	}
	
	public boolean isPaused() {
		return this.paused;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public int getOffsetY() {
		return this.offsetY;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}
	
	public int getAnchorX() {
		return this.anchorX;
	}
	
	public int getAnchorY() {
		return this.anchorY;
	}
	
	public int getClipX(int index) {
		return this.clipX[index][0];
	}
	
	public int getClipY(int index) {
		return this.clipX[index][1];
	}
	
	public int getExtra() {
		return this.extra;
	}
	
	public int getFrameIndex() {
		return this.frameIndex;
	}
	
	public int getSubClipX(int index) {
		return this.clipY[index][0];
	}
	
	public int getSubClipY(int index) {
		return this.clipY[index][1];
	}
	
	public byte getKind() {
		return this.kind;
	}
	
	public int getOffsetX() {
		return this.offsetX;
	}
	
	public byte[] getFrameBytes(int index) {
		return this.frames[index];
	}
	
	public int getDelay() {
		// Uses kind - 1 as the row in both tables and clearCounts times 7 as the column, so each
		// row is read in strides of 7 entries, and kind must be at least 1. For example, kind 5
		// with clearCounts[4] = 2 reads routeTable[4][14].
		return GameActionHandler.routeTable[kind - 1][GameActionHandler.clearCounts[kind - 1] * 7];
	}
}
