/*
 * Holds a palette-indexed image read from a resource and turns its rows into one-pixel-high Images
 * of chosen widths. loadImage reads the header, every palette and the packed index rows. getPixel
 * maps a column and row through the current palette, and buildImages resamples rows into RGB
 * Images and then drops the index and palette data. getPixel therefore works only between
 * loadImage and a completed buildImages, and release clears everything.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 调色板图片，可按给定宽度生成缩放后的行图像。
 */
public class ImageStrip {
    /** 当前使用的调色板 */
    protected int frameIndex;
    /** 图片宽度 */
    protected int frameWidth;
    /** 图片行数 */
    protected int frameCount;

    /** 每个调色板的颜色数量 */
    protected int bitDepth;

    protected int frameHeight;

    /** palette有透明通道？ */
    protected boolean hasAlpha;
    /**
     * Top byte ORed into every palette color: the stored alpha byte, or opaque 0xFF000000 when the
     * header has none.
     */
    protected int alphaColor;
    /** 调色板数量 */
    protected int paletteSize;

    /** 每个调色板的颜色 */
    protected int[][] palette;

    /** 每个像素的调色板索引 */
    protected byte[][] pixelData;

    /**
     * Per-row RGB buffers used only while buildImages creates each row image; each is nulled right
     * after.
     */
    protected int[][] scaledPixels;
    /** 资源路径 */
    protected String sourcePath;

    /** 缩放后的行图像 */
    protected Image[] images;

    public ImageStrip(boolean bci, int x, int y) {
    }

    /** 切换调色板 */
    public void setFrame(int index){
        // Out-of-range indices are ignored, keeping the previous palette.
        if(index >= 0 && index < paletteSize) {
            frameIndex = index;
        }
    }

    /**
     * Counts palettes, not rows; the row count comes from getHeight.
     */
    public int getFrameCount(){
        return paletteSize;
    }

    public void release() {
        palette = null;
        pixelData = null;
        scaledPixels = null;
        if (images != null) {
            for (int i=0; i<images.length; i++) {
                images[i] = null;
            }
            images = null;
        }
        System.gc();
    }

    /**
     * Get color from palette
     * @param column
     * @param row
     * @return
     */
    public int getPixel(int column, int row) {
        int color;
        // Above 16 colors each pixel takes one byte, made unsigned so -1 reads as 255. Otherwise
        // two pixels share a byte with even columns in the high nibble, so column 5 reads the low
        // nibble of byte 2.
        if (bitDepth > 16) {
            color = pixelData[row][column];
            if (color < 0) {
                color += 256;
            }
        } else {
            color = pixelData[row][column/2];
            if(column % 2 == 0) {
                color >>= 4;
            }
            color &= 0x0F;
        }

        color = palette[frameIndex][color];

        return color;
    }

    public int getWidth() {
        return frameWidth;
    }

    public int getHeight() {
        return frameCount;
    }

    /**
     * Loads the whole image data.
     */
    public boolean loadImage(String fileName, boolean tile) {
        DataInputStream in = null;
        try {
            sourcePath = fileName;
            in = ResourceReader.openResource(fileName, -1);
            int i,
                    c,        // color index
                    a,        // bytes per row
                    w,        // column
                    h = 0;    // row

            // Header order: width, row count, unsigned color count, a byte stored in frameHeight,
            // the alpha flag with an optional alpha byte, then the palette count.
            frameWidth      = in.readShort();
            frameCount     = in.readShort();

            bitDepth      = in.readByte() & 0xFF;
            frameHeight    = in.readByte();
            hasAlpha     = in.readBoolean();
            if (hasAlpha) {
                alphaColor = (in.readByte() & 0xFF) << 24;
            } else {
                alphaColor = 0xff000000;
            }

            paletteSize      = in.readByte();
            palette = new int[paletteSize][];
            // 每个调色板 bitDepth 个颜色，每色读 RGB 三个字节
            for (i = 0; i < paletteSize; i++) {
                palette[i] = new int[bitDepth];
                for (c = 0; c < bitDepth; c++) {
                    int r = in.readByte() & 0xFF, g = in.readByte() & 0xFF, b = in.readByte() & 0xFF;

                    palette[i][c] = alphaColor | (r << 16) | (g << 8) | b;
                }

                if (tile) {
                    // With tile set, color 0 of every palette becomes 0, with no alpha bits.
                    palette[i][0] = 0; // 第 0 色透明
                }
            }

            // 16 色及以下每字节存两个像素
            if (bitDepth > 16) {
                a = frameWidth;
            } else {
                // Packed rows round up, so width 7 at 16 colors needs 4 bytes.
                a = (frameWidth + 1) / 2;
            }

            pixelData = new byte[frameCount][];

            // read pixel palette index
            for (h = 0; h < frameCount; h++) {
                pixelData[h] = new byte[a];

                for (w = 0; w < a; w++) {
                    pixelData[h][w] = in.readByte();
                }
            }

            frameIndex = 0; // current using palette is the first one
            in.close();

            return true;
        } catch (IOException e) {
            // On a read failure the stream is closed and false is returned; fields read so far
            // keep their values.
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }

    public boolean loadAll(String fileName, boolean image, int[] tile) {
        if (!loadImage(fileName, image)) {
            return false;
        }
        buildImages(tile);

        return true;
    }

    /** Builds one-pixel-high row images scaled to the widths given by the argument. */
    protected void buildImages(int[] tile) {
        try {
            int i, c, x, w;
            // Two rows share each entry of tile: row i gets width tile[i/2]*2, so tile[9] = 30
            // makes rows 18 and 19 60 pixels wide. Rows below 18 are never built and stay null in
            // images.
            int scale = tile.length * 2;
            scaledPixels = new int[scale][];
            images = new Image[scale];

            for (i = 18; i < scaledPixels.length; i++) {
                w = tile[i / 2] * 2;
                scaledPixels[i] = new int[w];

                for (x = 0; x < w; x++) {
                    // Nearest-column sampling: frameWidth 120 resampled to width 60 makes x 10
                    // read column 20.
                    c = getPixel(x * frameWidth / w, i);
                    try {
                        scaledPixels[i][x] = c;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // processAlpha is false, so the row image treats every pixel as opaque.
                images[i] = Image.createRGBImage(scaledPixels[i], scaledPixels[i].length, 1, false);
                scaledPixels[i] = null;
            }
            // Index and palette data are released only after every row succeeds; an exception
            // stops the loop and keeps them.
            pixelData = null;
            palette = null;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Image getImage(int i) {
        return images[i];
    }
}
