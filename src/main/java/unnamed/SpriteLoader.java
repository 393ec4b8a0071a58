/*
 * Draws scaled sprite frames from a shared ImageStrip. load reads the same rectangle table format
 * as ImageSprite. It then takes the strip for the two-digit id in the first file name from
 * ImageCache, loading it on first use, and counts holders in refCounts. release returns the
 * reference and frees the strip when the last holder leaves. Both draw methods pick a rectangle by
 * the low 12 bits of the flag word, set the strip frame and pass scaled sizes and flips to
 * PixelCanvas.
 */
package unnamed;

import java.io.DataInputStream;

public class SpriteLoader extends Resource
{
	protected int frameCount;
	protected int width, height;
	protected short count;
	protected short srcX[];
	protected short srcY[];
	protected short widths[];
	protected short heights[];
	private ImageStrip renderer;
	// number of loaders holding each cached strip; ids are two decimal digits
	private static int[] refCounts = new int[100];

	public void drawFrame(PixelCanvas g, int x, int y, int flags, int frameIndex, int scaleX, int scaleY)
	{
		try
		{
			boolean flipH = false;
			boolean flipV = false;
			// Each flip is bit 31 or 30 XOR bit 15 or 14, so setting both bits of a pair cancels
			// it.
			if (((flags >> 31 & 1) ^ (flags >> 15 & 1)) != 0)
				flipH = true;
			if (((flags >> 30 & 1) ^ (flags >> 14 & 1)) != 0)
				flipV = true;
			int l = flags;		// flags
			int m = flags & 0xFFF;	// frame id
			// Scale is in percent: a 40-pixel-wide entry at scaleX 50 draws 20 wide.
			int wid2 = (widths[m] * scaleX) / 100;
			int hei2 = (heights[m] * scaleY) / 100;

			// An entry that scales below one pixel is not drawn; for example, width 1 at scale 50
			// gives 0.
			if (wid2 < 1)
				return;

			if (hei2 < 1)
				return;

			if ((l & 0x80000000) != 0) // anchor at the right edge
				x -= wid2;

			if ((l & 0x40000000) != 0) // anchor at the bottom edge
				y -= hei2;

			renderer.setFrame(frameIndex);
			g.drawScaled(renderer, this.srcX[m], this.srcY[m], this.widths[m], this.heights[m], x, y, scaleX, scaleY, flipH, flipV);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void drawScaledFrame(PixelCanvas g, int x, int y, int flags, int frameIndex, int scaleX, int scaleY, int fill)
	{
		try
		{
			boolean flipH = false;
			boolean flipV = false;
			if (((flags >> 31 & 1) ^ (flags >> 15 & 1)) != 0)
				flipH = true;
			if (((flags >> 30 & 1) ^ (flags >> 14 & 1)) != 0)
				flipV = true;
			int l = flags;		// flags
			int m = flags & 0xFFF;	// frame id

			// Unlike drawFrame, sizes below one pixel are still passed on, together with fill.
			int wid2 = (widths[m] * scaleX) / 100;
			int hei2 = (heights[m] * scaleY) / 100;

			if ((l & 0x80000000) != 0) // anchor at the right edge
				x -= wid2;

			if ((l & 0x40000000) != 0) // anchor at the bottom edge
				y -= hei2;

			renderer.setFrame(frameIndex);
			g.drawScaledFilled(renderer, this.srcX[m], this.srcY[m], this.widths[m], this.heights[m], x, y, scaleX, scaleY, flipH, flipV, fill);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void release()
	{
		this.srcX = null;
		this.srcY = null;
		this.widths = null;
		this.heights = null;
		int id = Integer.parseInt(fileNames[0].substring(5, 7));
		// Only the holder that brings the count to zero or below frees the strip; the count is
		// then clamped to 0.
		if (renderer != null && --refCounts[id] <= 0)
		{
			refCounts[id] = 0;
			renderer.release();
			// The cache slot is cleared only if it still holds this loader's strip.
			if (ImageCache.frames[id] == renderer)
				ImageCache.frames[id] = null;
		}
		renderer = null;
	}

	public void load(String s) throws Exception
	{
		DataInputStream dis = ResourceReader.openResource(s, -1);
		try
		{
			readHeader(dis);
			dis.read();
			this.count = dis.readShort();
			this.srcX = new short[this.count];
			this.srcY = new short[this.count];
			this.widths = new short[this.count];
			this.heights = new short[this.count];
			for (int i = 0; i < this.count; i++)
			{
				this.srcX[i] = dis.readShort();
				this.srcY[i] = dis.readShort();
				this.widths[i] = (short) dis.readByte();
				if (this.widths[i] < 0)
					this.widths[i] += 256;
				this.heights[i] = (short) dis.readByte();
				if (this.heights[i] < 0)
					this.heights[i] += 256;
			}

			String str = fileNames[0];
			// Characters 5 and 6 of the first file name give the cache id, 0 to 99 when both are
			// digits.
			int iResId = Integer.parseInt(str.substring(5, 7));
			// The pixel data is shared between loaders through the cache
			if (ImageCache.frames[iResId] == null)
			{
				renderer = new ImageStrip(true, 320, 240);
				// Ids below 10 get a leading zero, so id 7 loads /res/spt/07.pix.
				if (iResId < 10)
					renderer.loadImage("/res/spt/0" + iResId + ".pix", true);
				else
					renderer.loadImage("/res/spt/" + iResId + ".pix", true);
				ImageCache.frames[iResId] = renderer;
			}
			else
				renderer = ImageCache.frames[iResId];
			// The count is raised for both a new and a cached strip, matching the one decrement in
			// release.
			refCounts[iResId]++;

			this.width = renderer.getWidth();
			this.height = renderer.getHeight();
			this.frameCount = renderer.getFrameCount();
		}
		finally
		{
			dis.close();
		}
		dis = null;
	}
}
