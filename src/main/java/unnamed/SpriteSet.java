/*
 * Loads an animation's part table, holding its name, layer count and four bytes per part, and then
 * loads the frame images through SpriteLoader from "/res" plus paths[0]. drawPart places one part
 * relative to a parent point, mirrors and scales its offset, and hands the frame to SpriteLoader.
 */
package unnamed;

import java.io.DataInputStream;

public class SpriteSet extends Resource {

    protected String name;

    /** layer(frame) count */
    protected byte layerCount;

    /** part(keyframe) count */
    protected byte partCount;

    /** per-part type; type 2 is not drawn */
    protected byte[] partX;

    /** per-part frame number, -1 is not drawn */
    protected byte[] partIndex;

    /** per-part x offset */
    protected byte[] partFlags;

    /** per-part y offset */
    protected byte[] partAlpha;

    /** TP sprite frame animation */
    protected SpriteLoader frameImage;

    public SpriteSet() {
    }

    /** 得到 animation 的图层数量 */
    public int getLayerCount() {
        return layerCount;
    }

    /** 把某一部分画出来，也就是 keyframe。part 的低 8 位是部件序号，其余位是翻转等标志 */
    public void drawPart(PixelCanvas g, int part, int parentX, int parentY, int flags, int horizontalZoom, int vertical, int tint) {
        int index = part & 0xff;

        // Parts of type 2 or with frame -1 draw nothing. The frame keeps the flag bits of part,
        // and masking keeps frame bytes above 127 positive. Part 0x80000003 with frame byte 7
        // draws frame 0x80000007, and its x offset 10 becomes -10, then -5 at horizontalZoom 50.
        if (getPartIndex(index) != 2 && partIndex[index] != -1) {
            int high = part & ~0xff;
            int frame = (partIndex[index] & 0xff) | high;

            int flipH = high & 0x80000000;   // mirror flip
            int flipV = high & 0x40000000;

            int x = partFlags[index];
            if (flipH != 0) {         // flip
                x = -x;
            }
            int y = partAlpha[index];
            if (flipV != 0) {           // flip
                y = -y;
            }
            x = x * horizontalZoom / 100;
            y = y * vertical / 100;

            // A tint of 0 takes the untinted drawFrame path.
            if(tint != 0) {
                frameImage.drawScaledFrame(g, parentX + x, parentY + y, frame, flags, horizontalZoom, vertical, tint);
            } else {
                frameImage.drawFrame(g, parentX + x, parentY + y, frame, flags, horizontalZoom, vertical);
            }
        }
    }

    /**
     * Returns the part's type byte from partX, which drawPart compares with 2.
     */
    public byte getPartIndex(int part) {
        return partX[part];
    }

    public void load(String fileName) throws Exception {
        DataInputStream in = ResourceReader.openResource(fileName, -1);
        readHeader(in);

        name       = in.readUTF();

        layerCount     = in.readByte();
        partCount      = in.readByte();

        partX = new byte[partCount];
        partIndex = new byte[partCount];
        partFlags = new byte[partCount];
        partAlpha = new byte[partCount];

        for(int i = 0; i < partCount; i++) {
            partX[i]      = in.readByte();
            partIndex[i]      = in.readByte();
            partFlags[i]        = in.readByte();
            partAlpha[i]        = in.readByte();
        }
        in.close();

        frameImage = new SpriteLoader();
        frameImage.load("/res" + paths[0]);
    }
}
