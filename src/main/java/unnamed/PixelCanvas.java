/*
 * Keeps an ARGB int buffer the size of the canvas and fills it in two ways: by tiling a shared
 * ten-row strip, or by drawing scaled and optionally flipped regions of an ImageBuffer. The buffer
 * is then blitted to an LCDUI Graphics with paint. drawScaled and drawScaledFilled turn percentage
 * scales into destination sizes and hand off to drawColumns and fillColumns. Those two clip
 * against the canvas and sample the source by nearest neighbour. Source pixels whose alpha byte is
 * zero are skipped; the others either copy their own value or are replaced by one fill colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 像素模式绘图器 使用int缓冲区, 直接写像素数组
 */
public class PixelCanvas {
	/** 像素缓冲区, 存储 RGB 值 */
	private int[] pixels = null;
	/** 瓦片纹理缓冲区 (static, 共享) */
	private static int[] scratchPixels = null;
	/** 画布宽高 */
	private int width, height;

	/**
	 * 创建像素画布
	 * @param w 宽度
	 * @param h 高度
	 */
	public PixelCanvas(int w, int h) {
		width = w;
		height = h;
		if (pixels == null) {
			// One int per pixel, row-major: pixel (x, y) sits at y * width + x, the indexing every
			// draw method uses.
			pixels = new int[width * height];
		}

		// 瓦片纹理: width × 10像素, 全部清零
		scratchPixels = new int[width * 10];
		// scratchPixels is static, so each construction replaces the strip shared by all instances
		// with one sized to this canvas's width; this loop zeroes it.
		for (int i = 0; i < width * 10; i++) {
			scratchPixels[i] = 0;
		}
	}

	/**
	 * 瓦片填充背景
	 * 将 scratchPixels 按10像素高的条带重复写入缓冲区
	 */
	public void tile() {
		// The strip is rebuilt, zeroed, when another instance's construction left it at a
		// different width, so the copies below stay within its length.
		if (scratchPixels == null || scratchPixels.length != width * 10) {
			scratchPixels = new int[width * 10];
		}
		// Full ten-row strips are copied first, then the leftover rows: for height 25 this copies
		// strips at rows 0 and 10, then 5 rows of the strip at row 20.
		for (int i = 0; i < height / 10; i++) {
			System.arraycopy(scratchPixels, 0,
					pixels, i * scratchPixels.length,
					scratchPixels.length);
		}
		System.arraycopy(scratchPixels, 0,
				pixels, (height / 10) * scratchPixels.length,
				(height % 10) * width);
	}

	/**
	 * 从 ImageBuffer 缩放绘制 (+ Alpha 掩码)
	 *
	 * @param src ImageBuffer 精灵图
	 * @param sx, sy, sw, sh 源区域 (像素)
	 * @param dx, dy 目标位置
	 * @param scaleX %, 如 100=原始, 200=放大2x
	 * @param scaleY %
	 * @param flipX 水平翻转
	 * @param flipY 垂直翻转
	 */
	public void drawScaled(ImageBuffer src,
			int sx, int sy, int sw, int sh,
			int dx, int dy, int scaleX, int scaleY,
			boolean flipX, boolean flipY) {

		// Percentages truncate: sw 16 at scaleX 150 gives 24, and a scale small enough to give 0
		// leaves drawColumns nothing to draw.
		int drawW = sw * scaleX / 100;
		int drawH = sh * scaleY / 100;

		drawColumns(src, sx, sy, sw, sh,
				dx, dy, drawW, drawH, flipX, flipY);
	}

	/**
	 * 从 ImageBuffer 缩放绘制 (纯色填充, 跳过透明)
	 *
	 * @param src ImageBuffer 源图
	 * @param fillColor 填充颜色
	 */
	public void drawScaledFilled(ImageBuffer src,
			int sx, int sy, int sw, int sh,
			int dx, int dy, int scaleX, int scaleY,
			boolean flipX, boolean flipY, int fillColor) {

		int drawW = sw * scaleX / 100;
		int drawH = sh * scaleY / 100;

		fillColumns(src, sx, sy, sw, sh,
				dx, dy, drawW, drawH, flipX, flipY, fillColor);
	}

	/**
	 * 像素缓冲区绘制到 Graphics
	 */
	public void paint(Graphics g, int x, int y, int w, int h) {
		// Always reads from the buffer's top-left with stride width; processAlpha true lets the
		// device honour the alpha bytes.
		g.drawRGB(pixels, 0, width, x, y, w, h, true);
	}

	// ==================== 底层像素操作 ====================

	/**
	 * 逐行逐列绘制
	 * ImageBuffer 直接访问, 支持 Alpha 透明检测
	 */
	protected void drawColumns(ImageBuffer img,
			int sx, int sy, int sw, int sh,
			int dx, int dy, int dw, int dh,
			boolean flipX, boolean flipY) {

		try {
		// Zero sizes return before the divisions by dw and dh below, and a target lying wholly
		// above or below the canvas is dropped.
		if (dw == 0 || dh == 0) return;
		if (dy + dh <= 0 || dy >= height) return;

		int startY = 0, endY = dh;
		// startY..endY is the range of destination rows that land on the canvas. Unflipped, dy -3
		// and dh 10 give startY 3. Flipped, row col is drawn at dy + dh - 1 - col, so the same
		// values give endY 7 and col 6 lands on row 0.
		if (flipY) {
			if (dy < 0) { startY = 0; endY = dy + dh; }
			else if (dy + dh > height) { startY = dy+dh - height; endY = dh; }
		} else {
			if (dy < 0) { startY = -dy; endY = dh; }
			else if (dy + dh > height) { startY = 0; endY = height - dy; }
		}
		if (startY < 0) startY = 0;
		if (endY < 0) return;

		for (int col = startY; col < endY; col++) {
			int drawY;
			if (flipY) {
				drawY = dy + dh - 1 - col;
				// Flipped rows move upward as col grows, so the first row above the canvas ends
				// the draw; unflipped rows move downward, so they return at the bottom edge
				// instead.
				if (drawY < 0) return;
				if (drawY >= height) continue;
			} else {
				drawY = dy + col;
				if (drawY < 0) continue;
				if (drawY >= height) return;
			}
			// Nearest-neighbour sampling: destination row col maps to source row sy + col * sh /
			// dh.
			int srcRow = sy + (col * sh / dh);
			// Each pass draws one pixel from each end of the row, meeting in the middle. For dw 4,
			// row 0 writes columns dx and dx+3, and row 2 rewrites dx+2 and dx+1 with the same
			// samples as before. With sw 10 and dw 20, row 3 samples source columns sx+1 and sx+8.
			for (int row = 0; row <= dw / 2; row++) {
					// 左右对称像素 (支持水平翻转)
					int drawXL, drawXR;
					if (flipX) { drawXL = dx + dw - 1 - row; drawXR = dx + row; }
							else { drawXL = dx + row; drawXR = dx + dw - 1 - row; }

					if (drawXL >= 0 && drawXL < width) {
						int srcColL = sx + (row * sw / dw);
						int argb = img.getPixel(srcColL, srcRow);
						// Any nonzero alpha byte copies the whole ARGB value without blending;
						// zero alpha leaves the canvas pixel unchanged.
						if ((argb & 0xFF000000) != 0)
							pixels[drawY * width + drawXL] = argb;
					}
					if (drawXR >= 0 && drawXR < width) {
						int srcColR = sx + ((dw - row - 1) * sw / dw);
						int argb = img.getPixel(srcColR, srcRow);
						if ((argb & 0xFF000000) != 0)
							pixels[drawY * width + drawXR] = argb;
					}
			}
		}
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * 纯色填充绘制
	 * 遍历 ImageBuffer 非透明像素, 写入指定纯色
	 */
	protected void fillColumns(ImageBuffer img,
			int sx, int sy, int sw, int sh,
			int dx, int dy, int dw, int dh,
			boolean flipX, boolean flipY, int fillColor) {

		try {
		// Every destination row and column is visited and clipped one by one, using the same
		// flip-dependent return or continue as drawColumns once rows leave the canvas.
		for (int col = 0; col < dh; col++) {
			int drawY;
			if (flipY) {
				drawY = dy + dh - 1 - col;
			} else {
				drawY = dy + col;
			}
			if (drawY < 0) { if (flipY) return; continue; }
			if (drawY >= height) { if (flipY) continue; return; }

			int srcRow = sy + (col * sh / dh);
			for (int row = 0; row < dw; row++) {
				int drawX;
				if (flipX) {
					drawX = dx + dw - 1 - row;
				} else {
					drawX = dx + row;
				}
				// Off-canvas columns are skipped before the source is sampled.
				if (drawX < 0 || drawX >= width) continue;

				int srcCol = sx + (row * sw / dw);
				int argb = img.getPixel(srcCol, srcRow);
				// Only the source's alpha decides coverage; its colour is discarded and fillColor
				// is written instead.
				if ((argb & 0xFF000000) != 0) {
					try { pixels[drawY * width + drawX] = fillColor; } catch (Exception e) { e.printStackTrace(); }
				}
			}
		}
		} catch (Exception e) { e.printStackTrace(); }
	}
}
