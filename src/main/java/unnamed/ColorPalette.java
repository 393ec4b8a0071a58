/*
 * Reads a palette-indexed image with one or more palettes, resolves pixels to ARGB through the
 * selected palette, and can turn rows into scaled Images one pixel high. load must run before
 * pixelColor. buildImages calls load itself and afterwards drops the pixel and palette data, so
 * after it only getImage can be used.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ColorPalette {
	/**
	 * Palette that pixelColor reads; load resets it to 0.
	 */
	private int paletteIndex;
	private int w;
	private int h;
	private int colorCount;
	private boolean hasAlpha;
	/**
	 * Top byte ORed into every palette colour: the stored alpha when hasAlpha is set, otherwise
	 * fully opaque.
	 */
	private int alphaColor;
	private int paletteCount;
	private int[][] palettes;
	/**
	 * Rows of palette indices: one byte per pixel above 16 colours, otherwise two pixels per byte.
	 */
	private byte[][] pixels;
	private int[][] rows;
	private Image[] images;
	
	public ColorPalette(final boolean sign, final int subwidth, final int subheight) {
	}
	
	/**
	 * An index outside 0..paletteCount-1 is ignored, and the current palette stays selected.
	 */
	public final void setPaletteIndex(final int _handle) {
		if (_handle >= 0 && _handle < this.paletteCount) {
			this.paletteIndex = _handle;
		}
	}
	
	public final void release() {
		this.palettes = null;
		this.pixels = null;
		this.rows = null;
		if (this.images != null) {
			for (int i = 0; i < this.images.length; ++i) {
				this.images[i] = null;
			}
			this.images = null;
		}
		System.gc();
	}
	
	public final int pixelColor(final int x, final int y) {
		int colorVal = 0;
		int hex;
		if (this.colorCount > 16) {
			hex = this.pixels[y][x];
			if (hex < 0) {
				hex += 256;
			}
		}
		else {
			// 两个像素共用一个字节，偶数位取高四位
			final int index = this.pixels[y][x / 2];
			// For the byte 0x3A, x 4 gives index 3 and x 5 gives index 10.
			hex = ((x % 2 == 0) ? (index >> 4) : index);
			hex &= 0xF;
		}
		colorVal = this.palettes[this.paletteIndex][hex];
		return colorVal;
	}
	
	public final boolean load(final String path, final boolean isDynamic) {
		DataInputStream istr = null;
		try {
			istr = ResourceReader.openStream(path, -1);
			this.w = istr.readShort();
			this.h = istr.readShort();
			// Read as unsigned, so the count runs up to 255.
			this.colorCount = (istr.readByte() & 0xFF);
			istr.readByte();
			this.hasAlpha = istr.readBoolean();
			if (this.hasAlpha) {
				this.alphaColor = (istr.readByte() & 0xFF) << 24;
			}
			else {
				this.alphaColor = -16777216;
			}
			this.paletteCount = istr.readByte();
			this.palettes = new int[this.paletteCount][];
			for (int j = 0; j < this.paletteCount; ++j) {
				this.palettes[j] = new int[this.colorCount];
				for (int i = 0; i < this.colorCount; ++i) {
					final int r = istr.readByte() & 0xFF;
					final int g = istr.readByte() & 0xFF;
					final int b = istr.readByte() & 0xFF;
					// With opaque alpha and r 0x10, g 0x20, b 0x30 the stored colour is
					// 0xFF102030.
					this.palettes[j][i] = (this.alphaColor | r << 16 | g << 8 | b);
				}
				if (isDynamic) {
					// A value of 0 has zero alpha, so index 0 becomes fully transparent in every
					// palette.
					this.palettes[j][0] = 0;
				}
			}
			int n = 0;
			if (this.colorCount > 16) {
				n = this.w;
			}
			else {
				// Odd widths round up: w 5 needs 3 bytes per row.
				n = (this.w + 1) / 2;
			}
			this.pixels = new byte[this.h][];
			for (int i = 0; i < this.h; ++i) {
				this.pixels[i] = new byte[n];
				for (int k = 0; k < n; ++k) {
					this.pixels[i][k] = istr.readByte();
				}
			}
			this.paletteIndex = 0;
			istr.close();
			return true;
		}
		catch (IOException e) {
			// On a read error the stream is closed and false is returned; fields already read keep
			// their new values.
			e.printStackTrace();
			if (istr != null) {
				try {
					istr.close();
				}
				catch (IOException ignored) {
				}
			}
			return false;
		}
	}
	
	/**
	 * Builds 2 × sourceData.length row slots. Row j gets width 2 × sourceData[j/2] and takes its
	 * colours from pixel row j by nearest-column sampling: with w 40 and fixW 80, output column 3
	 * reads source column 3*40/80 = 1. Slots below index 18 stay null. Any exception, for example
	 * from an image with too few rows, is printed and false is returned.
	 */
	public final boolean buildImages(final String path, final boolean isDynamic, final int[] sourceData) {
		this.load(path, true);
		try {
			final int count = sourceData.length << 1;
			this.rows = new int[count][];
			this.images = new Image[count];
			for (int j = 18; j < this.rows.length; ++j) {
				final int fixW = sourceData[j / 2] << 1;
				this.rows[j] = new int[fixW];
				for (int i = 0; i < fixW; ++i) {
					final int color = this.pixelColor(i * this.w / fixW, j);
					try {
						this.rows[j][i] = color;
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Each row becomes an RGB image one pixel high, with alpha processing off, and its
				// int buffer is released right away.
				this.images[j] =  Image.createRGBImage(this.rows[j], this.rows[j].length,1, false);
				this.rows[j] = null;
			}
			// After this, pixelColor has no data left to read.
			this.pixels = null;
			this.palettes = null;
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public final Image getImage(final int index) {
		return this.images[index];
	}
}
