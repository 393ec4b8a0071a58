/*
 * Loads part lists and groups from a binary stream, then draws a group by placing each part of one
 * selected list at its offset from a point. load reads a header, the format byte, the part lists,
 * the group table with its optional bounds and anchor tables, and then attaches a renderer.
 * drawGroup needs load to have run first. release drops the tables and lowers the shared font's
 * user count, disposing the font once no set uses it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Part lists and groups of parts. Format 34 draws parts through a SpriteSheet; any other format
 * draws through a BitmapFont shared in ResourceCache.
 */
public final class AnimationSet extends ResourceBase {
	/**
	 * Number of part lists; partCounts, partIds, partOffsetX, partOffsetY and, in format 34,
	 * partAnimIds all have this length.
	 */
	private short spriteCount;
	private short[] partCounts;
	/**
	 * Per part, the animation index into animSheet, which also indexes animLastFrame; allocated
	 * only in format 34 and null otherwise.
	 */
	private byte[][] partAnimIds;
	/**
	 * Per part, the id handed to the renderer; drawGroup masks it to 16 bits and ORs the mirror
	 * bits into it.
	 */
	private short[][] partIds;
	/**
	 * Signed per-part offsets from the draw point; drawGroup negates them on an axis that is drawn
	 * mirrored.
	 */
	private byte[][] partOffsetX;
	private byte[][] partOffsetY;
	private short groupCount;
	private short[] groupSizes;
	/**
	 * Per group, the part-list indices; drawGroup uses its flags argument to pick one of them.
	 */
	private short[][] groupParts;
	/**
	 * Bounds arrays exist only when hasBounds was read as true, and anchor and size arrays only
	 * when hasAnchors was; otherwise they stay null.
	 */
	private byte[] groupMinX;
	private byte[] groupMinY;
	private byte[] groupMaxX;
	private byte[] groupMaxY;
	private byte[] groupAnchorX;
	private byte[] groupAnchorY;
	private byte[] groupSizeX;
	private byte[] groupSizeY;
	private boolean hasBounds;
	private boolean hasAnchors;
	private int formatVersion;
	private BitmapFont frameSet;
	private SpriteSheet animSheet;
	/**
	 * One entry per SpriteSheet animation, all left at zero by load; each SpriteSheet draw gets
	 * the entry for its part's animation as its last argument.
	 */
	private int[] animLastFrame;
	// Number of loaded sets drawing through each cached BitmapFont, indexed like ResourceCache.sprites.
	private static int[] fontUsers;
	
	public final short groupSizeAt(final int i) {
		return this.groupSizes[i];
	}
	
	/**
	 * groupId holds the group index in its low 16 bits and mirror flags in bit 31 (x) and bit 30
	 * (y). For groupId 0x80000003 and flags 1, list groupParts[3][1] is drawn with every x offset
	 * negated, so a part at +5 lands at x - 5, and the mirror bits reach the renderer together
	 * with the part id. Any exception is printed, and the parts after the failing one are not
	 * drawn.
	 */
	public final void drawGroup(final Graphics g, final int x, final int y, final int groupId, final int flags, final int alpha) {
		final int mx = groupId & -2147483648;
		final int my = groupId & 1073741824;
		final short group = this.groupParts[groupId & 65535][flags];
		final short partCount = this.partCounts[group];
		try {
			if (this.isAnimated()) {
				for (int i = 0; i < partCount; ++i) {
					final int atlasId = (this.partIds[group][i] & 65535);
					final byte animDef = this.partAnimIds[group][i];
					int partX = this.partOffsetX[group][i];
					if (mx != 0) {
						partX = -partX;
					}
					int partY = this.partOffsetY[group][i];
					if (my != 0) {
						partY = -partY;
					}
					this.animSheet.draw(g, x + partX, y + partY, animDef, atlasId | mx | my, 0, this.animLastFrame[animDef]);
				}
				return;
			}
			for (int i = 0; i < partCount; ++i) {
				final int atlasId = (this.partIds[group][i] & 65535);
				int partX = this.partOffsetX[group][i];
				if (mx != 0) {
					partX = -partX;
				}
				int partY = this.partOffsetY[group][i];
				if (my != 0) {
					partY = -partY;
				}
				this.frameSet.drawFrame(g, x + partX, y + partY, atlasId | mx | my, 0);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Format 34 is the only format that carries per-part animation bytes and draws through
	 * SpriteSheet.
	 */
	private boolean isAnimated() {
		if (this.formatVersion == 34) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only sets that drew through the shared BitmapFont change fontUsers. The font is disposed and
	 * its cache slot cleared only when the count drops to zero, so other sets still using it keep
	 * it. drawGroup cannot run after this.
	 */
	public final void release() {
		this.groupMaxY = null;
		this.groupMaxX = null;
		this.groupMinY = null;
		this.groupMinX = null;
		this.groupSizeY = null;
		this.groupSizeX = null;
		this.groupAnchorY = null;
		this.groupAnchorX = null;
		for (int i = 0; i < this.groupParts.length; ++i) {
			this.groupParts[i] = null;
		}
		this.groupParts = null;
		final boolean sign = this.isAnimated();
		// partAnimIds rows are cleared only in format 34, the only case where that array was
		// allocated.
		for (int i = 0; i < this.partIds.length; ++i) {
			if (sign) {
				this.partAnimIds[i] = null;
			}
			this.partIds[i] = null;
			this.partOffsetX[i] = null;
			this.partOffsetY[i] = null;
		}
		this.animLastFrame = null;
		this.partAnimIds = null;
		this.partIds = null;
		this.partOffsetX = null;
		this.partOffsetY = null;
		this.partCounts = null;
		this.groupSizes = null;
		if (this.frameSet != null) {
			// Uses the same slot that load derived from the first path, so the count it lowers is
			// the one load raised.
			final int id = Integer.parseInt(super.paths[0].substring(5, 7));
			if (--AnimationSet.fontUsers[id] <= 0) {
				this.frameSet.dispose();
				ResourceCache.sprites[id] = null;
			}
		}
		this.frameSet = null;
	}
	
	/**
	 * Stream order: header, format byte, short list count, the lists, two flag booleans, short
	 * group count, the group records, and then four trailing shorts.
	 */
	public final void load(final String path) throws IOException {
		final DataInputStream istr = ResourceReader.openStream(path, -1);
		super.readHeader(istr);
		this.formatVersion = istr.readByte();
		final boolean animMode = this.isAnimated();
		this.spriteCount = istr.readShort();
		this.partCounts = new short[this.spriteCount];
		if (animMode) {
			this.partAnimIds = new byte[this.spriteCount][];
		}
		this.partIds = new short[this.spriteCount][];
		this.partOffsetX = new byte[this.spriteCount][];
		this.partOffsetY = new byte[this.spriteCount][];
		// Each list is a byte part count, then for each part an optional animation byte (format
		// 34), a short id and two signed offset bytes.
		for (int j = 0; j < this.spriteCount; ++j) {
			this.partCounts[j] = (short)istr.readByte();
			if (animMode) {
				this.partAnimIds[j] = new byte[this.partCounts[j]];
			}
			this.partIds[j] = new short[this.partCounts[j]];
			this.partOffsetX[j] = new byte[this.partCounts[j]];
			this.partOffsetY[j] = new byte[this.partCounts[j]];
			for (int i = 0; i < this.partCounts[j]; ++i) {
				if (animMode) {
					this.partAnimIds[j][i] = istr.readByte();
				}
				this.partIds[j][i] = istr.readShort();
				this.partOffsetX[j][i] = istr.readByte();
				this.partOffsetY[j][i] = istr.readByte();
			}
		}
		// These two flags decide whether each group record carries four bound bytes and four
		// anchor-and-size bytes before its size byte.
		this.hasBounds = istr.readBoolean();
		this.hasAnchors = istr.readBoolean();
		this.groupCount = istr.readShort();
		if (this.hasBounds) {
			this.groupMinX = new byte[this.groupCount];
			this.groupMinY = new byte[this.groupCount];
			this.groupMaxX = new byte[this.groupCount];
			this.groupMaxY = new byte[this.groupCount];
		}
		if (this.hasAnchors) {
			this.groupAnchorX = new byte[this.groupCount];
			this.groupAnchorY = new byte[this.groupCount];
			this.groupSizeX = new byte[this.groupCount];
			this.groupSizeY = new byte[this.groupCount];
		}
		this.groupSizes = new short[this.groupCount];
		this.groupParts = new short[this.groupCount][];
		for (int k = 0; k < this.groupCount; ++k) {
			if (this.hasBounds) {
				this.groupMinX[k] = istr.readByte();
				this.groupMinY[k] = istr.readByte();
				this.groupMaxX[k] = istr.readByte();
				this.groupMaxY[k] = istr.readByte();
			}
			if (this.hasAnchors) {
				this.groupAnchorX[k] = istr.readByte();
				this.groupAnchorY[k] = istr.readByte();
				this.groupSizeX[k] = istr.readByte();
				this.groupSizeY[k] = istr.readByte();
			}
			this.groupSizes[k] = (short)istr.readByte();
			this.groupParts[k] = new short[this.groupSizes[k]];
			for (int part = 0; part < this.groupSizes[k]; ++part) {
				this.groupParts[k][part] = istr.readShort();
				// A negative part index has 256 added, so -200 becomes 56.
				if(this.groupParts[k][part]<0) {
					this.groupParts[k][part] = (short) (this.groupParts[k][part] + 256);
				}
			}
		}
		final short xMin = istr.readShort();
		final short yMin = istr.readShort();
		final short xMax = istr.readShort();
		final short yMax = istr.readShort();
		istr.close();
		if (animMode) {
			// Format 34 loads its own SpriteSheet from the first path under /res; it is not shared
			// with other sets.
			this.animSheet = new SpriteSheet();
			this.animSheet.load("/res" + super.paths[0]);
			if (this.isAnimated()) {
				this.animLastFrame = new int[this.animSheet.getCount()];
			}
			if (1 < this.animLastFrame.length) {
				this.animLastFrame[1] = 0;
			}
		}
		else {
			// The cache slot is the two characters at positions 5 and 6 of the first path, parsed
			// as a decimal number; "12" gives slot 12.
			final int id = Integer.parseInt(super.paths[0].substring(5, 7));
			// Created on the first non-34 load and sized to match the cache it counts users for.
			if (AnimationSet.fontUsers == null) {
				AnimationSet.fontUsers = new int[ResourceCache.sprites.length];
			}
			// Sets with the same path id share one BitmapFont; only the first one loads it.
			if (ResourceCache.sprites[id] == null) {
				this.frameSet = new BitmapFont();
				this.frameSet.load("/res" + super.paths[0]);
				ResourceCache.sprites[id] = this.frameSet;
				AnimationSet.fontUsers[id] = 1;
			}
			else {
				this.frameSet = ResourceCache.sprites[id];
				++AnimationSet.fontUsers[id];
			}
		}
	}
}
