/*
 * Loads a frame table (kind byte, target index and signed x and y offsets per frame) and a
 * PixSprite from the same path under /res. drawFrame translates a frame id through the table into
 * a PixSprite draw, so load must finish first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteFrames extends ResourceBase {
	private byte version;
	private byte frameCount;
	private byte[] frameIds;
	private byte[] frameIndices;
	private byte[] offsetX;
	private byte[] offsetY;
	private PixSprite renderer;
	
	/**
	 * Returns the kind byte stored for frame i.
	 */
	public final byte getVersion(final int i) {
		return this.frameIds[i];
	}
	
	public final int getLayerIndex() {
		return this.version;
	}
	
	/**
	 * The low 8 bits of frameId index the table, and the higher bits are passed on as flags.
	 * Frames of kind 2, or whose index is -1, are skipped. Offsets are mirrored and then scaled:
	 * offset 10, mirrored on x, at scaleX 50 gives -5. A nonzero color draws through
	 * drawFrameAlpha.
	 */
	public final void drawFrame(final RgbCanvas g, final int frameId, final int x, final int y, final int flags, final int scaleX, final int scaleY, final int color) {
		final int index = frameId & 0xFF;
		if (this.frameIds[index] == 2 || this.frameIndices[index] == -1) return;
		final int flagMask = frameId & -256;
		final int mappedFrame = (this.frameIndices[index] & 0xFF) | flagMask;
		final int mx = flagMask & -2147483648;
		final int my = flagMask & 1073741824;
		int offX = this.offsetX[index];
		if (mx != 0) {
			offX = -offX;
		}
		int offY = this.offsetY[index];
		if (my != 0) {
			offY = -offY;
		}
		offX = offX * scaleX / 100;
		offY = offY * scaleY / 100;
		if (color != 0) {
			this.renderer.drawFrameAlpha(g, x + offX, y + offY, mappedFrame, flags, scaleX, scaleY, color);
			return;
		}
		this.renderer.drawFrame(g, x + offX, y + offY, mappedFrame, flags, scaleX, scaleY);
	}
	
	public final void load(final String path) throws IOException {
		final DataInputStream istr = ResourceReader.openStream(path, -1);
		try {
			super.readHeader(istr);
			// A header string is read and discarded.
			istr.readUTF();
			this.version = istr.readByte();
			this.frameCount = istr.readByte();
			this.frameIds = new byte[this.frameCount];
			this.frameIndices = new byte[this.frameCount];
			this.offsetX = new byte[this.frameCount];
			this.offsetY = new byte[this.frameCount];
			for (int i = 0; i < this.frameCount; ++i) {
				this.frameIds[i] = istr.readByte();
				this.frameIndices[i] = istr.readByte();
				this.offsetX[i] = istr.readByte();
				this.offsetY[i] = istr.readByte();
			}
		} finally {
			istr.close();
		}

		// The renderer is loaded only after the table stream has been closed, even when reading it
		// failed.
		this.renderer = new PixSprite();
		this.renderer.load("/res" + super.paths[0]);
	}
}
