/*
 * Holds the frame rectangles of one sprite and draws them scaled from a palette sheet shared
 * through ResourceCache2. load reads the rectangles, takes the sheet for the two-digit id in
 * paths[0], loading it when the cache slot is empty, and counts one more user. dispose counts one
 * fewer and releases the sheet with its last user. Each draw sets the palette on the shared sheet
 * first, so no palette choice carries over between sprites.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PixSprite extends ResourceBase
{
    private short frameCount;
    private short[] regionX;
    private short[] regionY;
    private short[] regionW;
    private short[] regionH;
    private ColorPalette sheet;
    /**
     * Per-id user counts, created on first load with the length of ResourceCache2.images.
     */
    private static int[] sheetUsers;
    
    /**
     * Mirroring follows the XOR of bits 31 and 15 and of bits 30 and 14; scaleX and scaleY are
     * percentages. A frame whose scaled width or height rounds below 1 is skipped, so a 10-pixel
     * frame at scale 5 (50/100 = 0) draws nothing.
     */
    public final void drawFrame(RgbCanvas g, int x, int y, int flags, int paletteId, int scaleX, int scaleY)
    {
        try
        {
            int sx = 0;
            int sy = 0;
            
            boolean flipX = false;
            boolean flipY = false;
            
            int flipXBit1 = (flags >> 31) & 1;
            int flipXBit2 = (flags >> 15) & 1;
            if ((flipXBit1 ^ flipXBit2) != 0)
            {
                flipX = true;
            }
            
            int flipYBit1 = (flags >> 30) & 1;
            int flipYBit2 = (flags >> 14) & 1;
            if ((flipYBit1 ^ flipYBit2) != 0)
            {
                flipY = true;
            }
            
            int i = flags & 4095;
            
            sx = this.regionW[i];
            sy = this.regionH[i];
            
            int scaledW = sx * scaleX / 100;
            int scaledH = sy * scaleY / 100;
            
            if (scaledW < 1)
            {
                return;
            }
            if (scaledH < 1)
            {
                return;
            }
            
            // Bits 31 and 30 on their own move the origin left or up by the scaled size.
            if ((flags & 0x80000000) != 0)
            {
                x -= scaledW;
            }
            if ((flags & 1073741824) != 0)
            {
                y -= scaledH;
            }
            
            this.sheet.setPaletteIndex(paletteId);
            g.drawScaledSprite(this.sheet, this.regionX[i], this.regionY[i], this.regionW[i], this.regionH[i], x, y, scaleX, scaleY, flipX, flipY);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Decodes the flags like drawFrame but has no skip for sizes under one pixel, and passes alpha
     * on to drawScaledSpriteFill.
     */
    public final void drawFrameAlpha(RgbCanvas g, int x, int y, int flags, int paletteId, int scaleX, int scaleY, int alpha)
    {
        try
        {
            int sx = 0;
            int sy = 0;
            
            boolean flipX = false;
            boolean flipY = false;
            
            int flipXBit1 = (flags >> 31) & 1;
            int flipXBit2 = (flags >> 15) & 1;
            if ((flipXBit1 ^ flipXBit2) != 0)
            {
                flipX = true;
            }
            
            int flipYBit1 = (flags >> 30) & 1;
            int flipYBit2 = (flags >> 14) & 1;
            if ((flipYBit1 ^ flipYBit2) != 0)
            {
                flipY = true;
            }
            
            int i = flags & 4095;
            
            sx = this.regionW[i];
            sy = this.regionH[i];
            
            int scaledW = sx * scaleX / 100;
            int scaledH = sy * scaleY / 100;
            
            if ((flags & 0x80000000) != 0)
            {
                x -= scaledW;
            }
            if ((flags & 1073741824) != 0)
            {
                y -= scaledH;
            }
            
            this.sheet.setPaletteIndex(paletteId);
            g.drawScaledSpriteFill(this.sheet, this.regionX[i], this.regionY[i], this.regionW[i], this.regionH[i], x, y, scaleX, scaleY, flipX, flipY, alpha);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public final void dispose()
    {
        this.regionX = null;
        this.regionY = null;
        this.regionW = null;
        this.regionH = null;
        // Releases the shared sheet once its last sprite is disposed and clears its cache slot,
        // so the next load of that id reads it again.
        
        int bitmapId = Integer.parseInt(super.paths[0].substring(5, 7));
        // The test short-circuits, so when the cache slot no longer holds this sheet the count is
        // not lowered.
        if (ResourceCache2.images[bitmapId] == this.sheet && --sheetUsers[bitmapId] <= 0)
        {
            this.sheet.release();
            ResourceCache2.images[bitmapId] = null;
        }
        this.sheet = null;
    }
    
    /**
     * The stream is closed even when parsing fails, and a failure before the sheet step leaves the
     * user count unchanged.
     */
    public final void load(String filename) throws IOException
    {
        DataInputStream dis = ResourceReader.openStream(filename, -1);
        try
        {
            readHeader(dis);
            dis.read();
            this.frameCount = dis.readShort();
            this.regionX = new short[this.frameCount];
            this.regionY = new short[this.frameCount];
            this.regionW = new short[this.frameCount];
            this.regionH = new short[this.frameCount];
        
            for (int i = 0; i < this.frameCount; i++)
            {
                this.regionX[i] = dis.readShort();
                this.regionY[i] = dis.readShort();
                // Sizes are unsigned bytes, so a read of -56 becomes 200.
                this.regionW[i] = dis.readByte();
                if (this.regionW[i] < 0)
                {
                    this.regionW[i] = (short)(this.regionW[i] + 256);
                }
                this.regionH[i] = dis.readByte();
                if (this.regionH[i] < 0)
                {
                    this.regionH[i] = (short)(this.regionH[i] + 256);
                }
            }
        
            // Sheets are shared between sprites through the cache
            int bitmapId = Integer.parseInt(super.paths[0].substring(5, 7));
            if (ResourceCache2.images[bitmapId] == null)
            {
                this.sheet = new ColorPalette(true, 240, 320);
                // Ids below 10 are zero-padded, so id 7 loads /res/spt/07.pix and id 12 loads
                // /res/spt/12.pix.
                if (bitmapId < 10)
                {
                    this.sheet.load("/res/spt/0" + bitmapId + ".pix", true);
                }
                else
                {
                    this.sheet.load("/res/spt/" + bitmapId + ".pix", true);
                }
                ResourceCache2.images[bitmapId] = this.sheet;
            }
            else
            {
                this.sheet = ResourceCache2.images[bitmapId];
            }
            if (sheetUsers == null)
            {
                sheetUsers = new int[ResourceCache2.images.length];
            }
            // Counted for both a newly loaded and a cached sheet, which matches the single
            // decrement in dispose.
            sheetUsers[bitmapId]++;
        }
        finally
        {
            dis.close();
        }
    }
}
