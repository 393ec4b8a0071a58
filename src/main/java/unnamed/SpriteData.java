/*
 * Loads an animated sprite from a binary resource and draws its frames part by part onto an
 * RgbCanvas. load reads a frame table, where each frame lists parts with a sprite index and signed
 * byte offsets. It then reads per-action records that map each action's frames to frame-table
 * entries, plus optional byte groups and overall bounds, and finally loads a renderer. Version
 * byte 0x22 adds a layer id per part and draws through a TileMap with one colour per layer; other
 * versions draw through a PixSprite. release drops the tables, so load must run before the paint
 * methods.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 精灵数据管理器
 */
public class SpriteData extends ResourceBase {
	// === 动画帧数据 ===
	protected short frameCount;
	/**
	 * partCounts[f] is the number of parts in frame f; the other per-frame arrays are indexed
	 * [frame][part] and share that length.
	 */
	protected short[] partCounts;
	protected byte[][] partIds;          // 0x22 新格式使用
	protected short[][] partIndices; // 帧指向
	protected byte[][] offsetX;
	protected byte[][] offsetY;

	// === 关键点数据 ===
	protected short pointCount;
	protected short[] pointSlots;
	/**
	 * pointFrames[action][n] is the frame-table index for the n-th frame of an action, and
	 * pointSlots[action] is its length.
	 */
	protected short[][] pointFrames;

	// === 精灵部件坐标 ===
	public byte[] poseMinX, poseMinY, poseMaxX, poseMaxY;
	public byte[] pointOffX, pointOffY, pointScaleX, pointScaleY;
	public short boundX, boundY, boundW, boundH;

	// === 关键点 存在的数据 ===
	public boolean hasPointPos, hasPointScale;

	// === 格式 ===
	protected int formatVersion;

	// === 渲染器 ===
	protected PixSprite simpleRenderer;  // 旧格式用: drawFrame模式
	protected TileMap partRenderer;    // 新格式 (0x22) 用: 按部件渲染
	/**
	 * Indexed by a part's layer id and zeroed on creation, so each layer draws with colour 0 until
	 * setColor.
	 */
	protected int[] colors;  // 每部件颜色

	public short getPoseCount() { return pointCount; }
	public short getPoseFrame(int idx) { return pointSlots[idx]; }
	public TileMap getPartRenderer() { return partRenderer; }

	public void initColors() {
		if (isNewFormat()) {
			// Only the 0x22 layout gets a colour table, with one entry per renderer layer.
			colors = new int[partRenderer.getLayerCount()];
		}
	}

	/** 设置部件颜色 */
	public void setColor(int pi, int c) {
		// Out-of-range layer indices are ignored rather than thrown.
		if (pi >= 0 && pi < colors.length)
			colors[pi] = c;
	}

	/**
	 * 绘制当前帧 普通渲染
	 *
	 * @param canvas RgbCanvas
	 * @param x, y 精灵屏幕位置
	 * @param state 动作索引 (高两位为翻转标志)
	 * @param frame 帧索引
	 * @param mode 传给渲染器的绘制参数
	 * @param mx, my 缩放百分比
	 */
	public final void paintParts(RgbCanvas canvas, int x, int y, int state, int frame, int mode, int mx, int my) {
		// state packs the action in its low 16 bits, horizontal flip in bit 31 and vertical flip
		// in bit 30. The flip bits stay in place so they can be ORed into the sprite id passed to
		// the renderer.
		int xflip = state & 0x80000000;
		int yflip = state & 0x40000000;
		// These lookups run outside the try, so a bad action or frame index, or released tables,
		// throw to the caller.
		short slot = pointFrames[state & 0xffff][frame];
		short numParts = partCounts[slot];
		// A failure in any part prints its trace and skips the remaining parts of this frame.
		try {
		if (isNewFormat()) {
			// 新格式: 逐个部件用颜色渲染
			for (int i = 0; i < numParts; i++) {
				int sprId = partIndices[slot][i] & 0xffff;
				byte part = partIds[slot][i];
				int offX = offsetX[slot][i];
				// Flipping mirrors each offset about the sprite origin before scaling: offX 10
				// with horizontal flip and mx 150 gives px -15.
				if (xflip != 0) offX = -offX;
				int offY = offsetY[slot][i];
				if (yflip != 0) offY = -offY;
				int px = offX * mx / 100;
				int py = offY * my / 100;
				partRenderer.drawLayer(canvas, x + px, y + py, part, sprId | xflip | yflip, mode, mx, my, colors[part]);
			}
		} else {
			// 旧格式: 逐个部件用统一精灵渲染
			for (int i = 0; i < numParts; i++) {
				int sprId = partIndices[slot][i] & 0xffff;
				int offX = offsetX[slot][i];
				if (xflip != 0) offX = -offX;
				int offY = offsetY[slot][i];
				if (yflip != 0) offY = -offY;
				int px = offX * mx / 100;
				int py = offY * my / 100;
				simpleRenderer.drawFrame(canvas, x + px, y + py, sprId | xflip | yflip, mode, mx, my);
			}
		}
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * 绘制当前帧 颜色覆盖渲染
	 */
	public final void paintPartsTinted(RgbCanvas canvas, int x, int y,
			int state, int frame, int mode, int mx, int my, int tint) {
		// Same lookup, flipping and offset scaling as paintParts; tint is additionally passed to
		// the renderers' alpha drawing calls.
		int xflip = state & 0x80000000;
		int yflip = state & 0x40000000;
		short slot = pointFrames[state & 0xffff][frame];
		short numParts = partCounts[slot];
		try {
		if (isNewFormat()) {
			for (int i = 0; i < numParts; i++) {
				int sprId = partIndices[slot][i] & 0xffff;
				byte part = partIds[slot][i];
				int offX = offsetX[slot][i];
				if (xflip != 0) offX = -offX;
				int offY = offsetY[slot][i];
				if (yflip != 0) offY = -offY;
				int px = offX * mx / 100;
				int py = offY * my / 100;
				partRenderer.drawLayerWithAlpha(canvas, x + px, y + py, part,
					sprId | xflip | yflip, mode, mx, my, colors[part], tint);
			}
		} else {
			for (int i = 0; i < numParts; i++) {
				int sprId = partIndices[slot][i] & 0xffff;
				int offX = offsetX[slot][i];
				if (xflip != 0) offX = -offX;
				int offY = offsetY[slot][i];
				if (yflip != 0) offY = -offY;
				int px = offX * mx / 100;
				int py = offY * my / 100;
				simpleRenderer.drawFrameAlpha(canvas, x + px, y + py,
					sprId | xflip | yflip, mode, mx, my, tint);
			}
		}
		} catch (Exception e) { e.printStackTrace(); }
	}

	protected boolean isNewFormat() {
		// 0x22 selects the layout with a layer id per part and the TileMap renderer; every other
		// value uses PixSprite.
		return formatVersion == 0x22;
	}

	/**
	 * Clears the tables load fills, so the paint methods need another load afterwards; the
	 * PixSprite renderer, when present, is disposed and dropped.
	 */
	public final void release() {
		poseMaxY = null;
		poseMinY = null;
		poseMaxX = null;
		poseMinX = null;
		pointScaleY = null;
		pointScaleX = null;
		pointOffY = null;
		pointOffX = null;
		for (int i = 0; i < pointFrames.length; i++) {
			pointFrames[i] = null;
		}
		pointFrames = null;
		boolean bNew = isNewFormat();
		// partIds exists only in the 0x22 layout, hence the guard.
		for (int i = 0; i < partIndices.length; i++) {
			if (bNew) partIds[i] = null;
			partIndices[i] = null;
			offsetX[i] = null;
			offsetY[i] = null;
		}
		colors = null;
		partIds = null;
		partIndices = null;
		offsetX = null;
		offsetY = null;
		partCounts = null;
		pointSlots = null;
		if (simpleRenderer != null) {
			simpleRenderer.dispose();
			simpleRenderer = null;
		}
	}

	public void load(String path) throws Exception {
		// The stream is closed in finally even if parsing throws, and the renderer below is loaded
		// only after a complete parse.
		DataInputStream dis = ResourceReader.openStream(path, -1);
		try {
			readHeader(dis);
			// Must be read before the frame table, because it decides whether each part record
			// carries a layer id byte.
			formatVersion = dis.readByte();

			boolean bNew = isNewFormat();
			frameCount = dis.readShort();
			partCounts = new short[frameCount];
			if (bNew) partIds = new byte[frameCount][];
			partIndices = new short[frameCount][];
			offsetX = new byte[frameCount][];
			offsetY = new byte[frameCount][];
			for (int i = 0; i < frameCount; i++) {
				// Each frame record is a part count byte, then per part: a layer id byte (0x22
				// only), a sprite index short, and x and y offset bytes.
				partCounts[i] = (short)dis.readByte();
				if (bNew) partIds[i] = new byte[partCounts[i]];
				partIndices[i] = new short[partCounts[i]];
				offsetX[i] = new byte[partCounts[i]];
				offsetY[i] = new byte[partCounts[i]];
				for (int j = 0; j < partCounts[i]; j++) {
					if (bNew) partIds[i][j] = dis.readByte();
					partIndices[i][j] = dis.readShort();
					offsetX[i][j] = dis.readByte();
					offsetY[i][j] = dis.readByte();
				}
			}

			//点
			hasPointPos = dis.readBoolean();
			// Two flags say which optional four-byte groups each action record carries; the action
			// count follows them.
			hasPointScale = dis.readBoolean();
			pointCount = dis.readShort();
			if (hasPointPos) {
				poseMinX = new byte[pointCount];
				poseMinY = new byte[pointCount];
				poseMaxX = new byte[pointCount];
				poseMaxY = new byte[pointCount];
			}
			if (hasPointScale) {
				pointOffX = new byte[pointCount];
				pointOffY = new byte[pointCount];
				pointScaleX = new byte[pointCount];
				pointScaleY = new byte[pointCount];
			}
			pointSlots = new short[pointCount];
			pointFrames = new short[pointCount][];
			// Each action record holds the optional first group, the optional second group, a
			// frame count byte, then that many frame-index shorts.
			for (int i = 0; i < pointCount; i++) {
				if (hasPointPos) {
					poseMinX[i] = dis.readByte();
					poseMinY[i] = dis.readByte();
					poseMaxX[i] = dis.readByte();
					poseMaxY[i] = dis.readByte();
				}
				if (hasPointScale) {
					pointOffX[i] = dis.readByte();
					pointOffY[i] = dis.readByte();
					pointScaleX[i] = dis.readByte();
					pointScaleY[i] = dis.readByte();
				}
				pointSlots[i] = (short)dis.readByte();
				pointFrames[i] = new short[pointSlots[i]];
				for (int j = 0; j < pointSlots[i]; j++) {
					pointFrames[i][j] = dis.readShort();
					// Negative shorts are shifted up by 256, so -1 becomes 255; non-negative
					// values are kept as read.
					if (pointFrames[i][j] < 0) pointFrames[i][j] += 256;
				}
			}

			// Four shorts of overall bounds end the resource.
			boundX = dis.readShort();
			boundY = dis.readShort();
			boundW = dis.readShort();
			boundH = dis.readShort();
		} finally {
			dis.close();
		}

		// 加载渲染器
		String imgBase = "/res" + super.paths[0];
		// The image path is the base class's first path with "/res" prefixed; initColors needs
		// partRenderer loaded to size the colour table.
		if (isNewFormat()) {
			partRenderer = new TileMap();
			partRenderer.load(imgBase);
			initColors();
		} else {
			simpleRenderer = new PixSprite();
			simpleRenderer.load(imgBase);
		}
	}
}
