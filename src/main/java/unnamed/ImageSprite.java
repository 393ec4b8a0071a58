/*
 * Draws rectangular regions of one or more MIDP images with flips, quarter-turn rotations and edge
 * anchoring. load reads a table of source rectangles from a resource stream and builds the images
 * from one base pixel file plus optional patches. draw looks up a rectangle by the low 12 bits of
 * a flag word and hands it to Graphics.drawRegion with a transform taken from ROTATION_TABLE.
 * release drops the tables and images.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite extends Resource
{
    protected int imageCount;
    protected int width, height;
    /**
     * Number of rectangle entries; srcX, srcY, widths and heights are parallel arrays of this
     * length, indexed by frame id.
     */
    protected short count;
    protected short srcX[];
    protected short srcY[];
    protected short widths[];
    protected short heights[];

    // Sprite transform constants, indexed by [rotation][flip row]
    public static final int ROTATION_TABLE[][] = {
        {0, 2, 1, 3},
        {5, 4, 7, 6},
        {3, 1, 2, 0},
        {6, 7, 4, 5},

    };

    private Image[] images;

    public final int getWidth2(int id)
    {
        return widths[id];
    }
    public final int getHeight2(int id)
    {
        return heights[id];
    }
    public void draw(Graphics g,int x,int y,int frameId,int imgId)
    {
        try
        {
            // Column of ROTATION_TABLE: 0 for no flip, 1 for the first flip, 2 for the second, 3
            // for both. Setting both bit 31 and bit 15 cancels that flip.
            int row=0;//Rotation table row

            // Bit 31 differing from bit 15 flips one way, bit 30 differing from bit 14 the other
            if (((frameId>>31 & 1)^ (frameId>>15 & 1)) != 0)
                row=1;

            if (((frameId>>30 & 1)^(frameId>>14 & 1)) != 0)
            {
                if (row > 0)
                    row = 3;
                else
                    row = 2;
            }

            int dir=frameId;
            // Only the low 12 bits pick the entry, so ids run 0 to 4095.
            int index=frameId&0xFFF;

            short wid2=widths[index];
            short hei2=heights[index];

            int transform;

            // Bits 12-13 select the rotation; quarter turns swap width and height
            switch(dir & 0x3000)
            {
                case 0x1000:
                    // A quarter turn shows the stored height as the on-screen width. The swapped
                    // sizes only feed the anchoring below; drawRegion still gets the unrotated
                    // source size.
                    wid2=heights[index];
                    hei2=widths[index];
                    transform = ROTATION_TABLE[3][row];
                    break;
                case 0x2000:
                    transform = ROTATION_TABLE[2][row];
                    break;
                case 0x3000:
                    wid2=heights[index];
                    hei2=widths[index];
                    transform = ROTATION_TABLE[1][row];
                    break;
                default:
                    transform = ROTATION_TABLE[0][row];
                    break;
            }
            // Bits 31 and 30 anchor the frame at its right or bottom edge
            if ((dir & 0x80000000) != 0)
                x-=wid2;
            if ((dir & 0x40000000) != 0)
                y-=hei2;

            // Any exception here, such as an out-of-range entry or image id, is caught below and
            // the frame is skipped.
            g.drawRegion(images[imgId], srcX[index], srcY[index], widths[index], heights[index], transform, x, y, Graphics.LEFT | Graphics.TOP );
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

        // The tables are cleared first, so this early return still leaves them null when no images
        // were built.
        if(this.images == null)
            return;

        for (int i=0; i < this.images.length; i++)
            this.images[i] = null;

        this.images = null;
    }

    public void load(String s) throws Exception
    {
        DataInputStream dis = ResourceReader.openResource(s, -1);
        try
        {
            readHeader(dis);
            // One byte after the header is read and discarded.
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
                // Sizes are stored as unsigned bytes: a read of -56 becomes 200, so sizes run 0 to
                // 255.
                this.widths[i] = (short) dis.readByte();
                if (this.widths[i] < 0)
                    this.widths[i] += 256;
                this.heights[i] = (short) dis.readByte();
                if (this.heights[i] < 0)
                    this.heights[i] += 256;
            }
            this.imageCount = dis.readByte();// images count
            short diffOffset = 0;
            short diffLength = 0;
            byte[] bDiff = null;

            this.images = new Image[this.imageCount];
            // Patch offset and length are stored only when there is more than one image; otherwise
            // they stay 0.
            if (this.imageCount > 1)
            {
                diffOffset = dis.readShort();
                diffLength = dis.readShort();
            }
            String str = fileNames[0];
            Integer.parseInt(str.substring(5, 7));

            byte[] images = ResourceReader.readResourceBytes("/res" + str, -1);
            for (int i = 0; i < this.imageCount; i++)
            {
                if (i > 0)
                {
                    // Each further image patches the previous image data
                    if (bDiff == null)
                        bDiff = new byte[diffLength];
                    // Patches accumulate: every copy overwrites the same buffer, so image i holds
                    // the base plus patches 1 through i.
                    dis.readFully(bDiff);
                    System.arraycopy(bDiff, 0, images, diffOffset, diffLength);
                }
                this.images[i] = Image.createImage(images, 0, images.length);
            }
            images = null;
            bDiff = null;
            // The reported size comes from the first image only.
            this.width = this.images[0].getWidth();
            this.height = this.images[0].getHeight();
        }
        finally
        {
            dis.close();
        }
        dis = null;
    }
}
