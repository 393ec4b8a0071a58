/*
 * Reads a table of frame rectangles and a set of image variants from a resource, then draws single
 * frames from a chosen variant using MIDP region transforms. load must run before any draw, since
 * it builds the region arrays and images that drawFrame reads and that dispose drops.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont extends ResourceBase
{
    private int frameCount;
    private short frameTotal;
    private short[] regionX;
    private short[] regionY;
    private short[] regionW;
    private short[] regionH;
    private static int[][] transformTable;

    private Image[] images;

    static
    {
        // Sprite transform for each rotation (row) and mirror state (column)
        transformTable = new int[][]
        {
            {0, 2, 1, 3},
            {5, 4, 7, 6},
            {3, 1, 2, 0},
            {6, 7, 4, 5}
        };
    }

    public final int getRegionW(int index)
    {
        return regionW[index];
    }

    public final int getRegionH(int index)
    {
        return regionH[index];
    }

    /**
     * Horizontal mirroring comes from bits 31 and 15 and vertical mirroring from bits 30 and 14,
     * each applied when exactly one bit of the pair is set. The low 12 bits pick the frame, bits
     * 12 and 13 the rotation row, and colorOffset the image variant. Any exception is printed and
     * the frame is skipped.
     */
    public final void drawFrame(Graphics g, int x, int y, int flags, int colorOffset)
    {
        try
        {
            int sx = 0;
            int sy = 0;

            int flipX = (flags >> 31) & 1;
            int flipY = (flags >> 30) & 1;
            int flipXBit = (flags >> 15) & 1;
            int flipYBit = (flags >> 14) & 1;
            int transform = 0;

            if ((flipX ^ flipXBit) != 0)
            {
                transform = 1;
            }
            if ((flipY ^ flipYBit) != 0)
            {
                // A horizontal mirror alone gives index 1, a vertical one 2, and both together 3;
                // row 0 then turns a horizontal-only 1 into 2.
                transform = transform > 0 ? 3 : 2;
            }

            int frameIdx = flags & 0xfff;

            sx = regionW[frameIdx];
            sy = regionH[frameIdx];

            switch (flags & 0x3000)
            {
                // Quarter rotations swap the drawn width and height used by the anchor shifts
                // below.
                case 0x1000:
                    sx = regionH[frameIdx];
                    sy = regionW[frameIdx];
                    transform = transformTable[3][transform];
                    break;

                case 0x2000:
                    transform = transformTable[2][transform];
                    break;

                case 0x3000:
                    sx = regionH[frameIdx];
                    sy = regionW[frameIdx];
                    transform = transformTable[1][transform];
                    break;

                default:
                    transform = transformTable[0][transform];
                    break;
            }

            // Only bits 31 and 30, not the XOR result, shift the anchor left or up by the drawn
            // size; anchor 20 is the MIDP top-left pair.
            if ((flags & 0x80000000) != 0)
            {
                x -= sx;
            }
            if ((flags & 0x40000000) != 0)
            {
                y -= sy;
            }

            g.drawRegion(images[colorOffset], regionX[frameIdx], regionY[frameIdx], regionW[frameIdx], regionH[frameIdx], transform, x, y, 20);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void dispose()
    {
        regionX = null;
        regionY = null;
        regionW = null;
        regionH = null;

        if (images == null)
        {
            return;
        }

        for (int i = 0; i < images.length; i++)
        {
            images[i] = null;
        }
        images = null;
    }

    /**
     * Reads the frame rectangles, then builds each image variant from one base bitmap. Checked
     * exceptions are rethrown unchanged, and the stream is closed on every path.
     */
    public final void load(String resName)
    {
        DataInputStream dis = null;
        try
        {
            dis = ResourceReader.openStream(resName, -1);
            readHeader(dis);

            dis.read();
            frameTotal = dis.readShort();
            regionX = new short[frameTotal];
            regionY = new short[frameTotal];
            regionW = new short[frameTotal];
            regionH = new short[frameTotal];

            for (int i = 0; i < frameTotal; i++)
            {
                regionX[i] = dis.readShort();
                regionY[i] = dis.readShort();
                // Width and height are stored as unsigned bytes, so a read of -1 becomes 255.
                regionW[i] = dis.readByte();
                if (regionW[i] < 0)
                {
                    regionW[i] = (short)(regionW[i] + 256);
                }
                regionH[i] = dis.readByte();
                if (regionH[i] < 0)
                {
                    regionH[i] = (short)(regionH[i] + 256);
                }
            }

            frameCount = dis.readByte();

            // Destination offset and length of the byte range patched into each further image
            short idx = 0;
            short off = 0;
            byte[] buf = null;

            images = new Image[frameCount];

            if (frameCount > 1)
            {
                idx = dis.readShort();
                off = dis.readShort();
            }

            String bitmapKey = super.paths[0];
            Integer.parseInt(bitmapKey.substring(5, 7));
            byte[] data = ResourceReader.readResourceBytes("/res" + super.paths[0], -1);

            // Before decoding, each later variant overwrites the same off bytes at position idx of
            // the shared data array; buf is allocated once and reused.
            for (int i = 0; i < frameCount; i++)
            {
                if (i > 0)
                {
                    if (buf == null)
                    {
                        buf = new byte[off];
                    }
                    dis.readFully(buf);
                    System.arraycopy(buf, 0, data, idx, off);
                }
                images[i] = Image.createImage(data, 0, data.length);
            }

            images[0].getWidth();
            images[0].getHeight();

            dis.close();
            dis = null;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
        finally
        {
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the original throwable leaves unchanged whether or not it is
        // checked; the declared RuntimeException return only lets callers write throw.
        throw (T) thrown;
    }
}
