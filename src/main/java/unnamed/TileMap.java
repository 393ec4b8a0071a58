package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Each layer has a tileset index and up to 127 cells, each with a type and a tile index, plus an
 * optional list of animations.
 */
public final class TileMap extends ResourceBase {
    private byte[][] cellIndices;
    private byte[] cellCounts;
    private byte[][] cellTypes;
    private String[] layerNames;
    private byte layerCount;
    private byte[] tilesetIndex;
    private PixSprite[] tilesets;
    private SpriteFrames[][] animations;

    public final int getLayerCount() {
        return this.layerCount;
    }

    /**
     * The low 8 bits of i4 pick the cell. i8 picks the layer's animation; a negative or
     * out-of-range i8 draws the static tile alone.
     */
    public final void drawLayer(RgbCanvas rgbCanvas, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        SpriteFrames spriteFrames;
        if (this.animations[i3] == null || i8 < 0 || i8 >= this.animations[i3].length) {
            spriteFrames = null;
        } else {
            spriteFrames = this.animations[i3][i8];
        }
        // The cell number must be below cellCounts for the layer, or the array lookup throws.
        int i9 = i4 & 255;
        byte b = this.cellIndices[i3][i9];
        byte b2 = this.tilesetIndex[i3];
        // High bits are kept and the low byte is swapped for the tile index: 0x0203 with
        // cellIndices[3] = 7 gives 0x0207.
        int i11 = (i4 & -256) | (b & 255);
        if (spriteFrames != null) {
            byte version = spriteFrames.getVersion(i9);
            // With an animation, the static tile is still drawn underneath unless the cell version
            // is 4 and the cell type is 1.
            if (!(version == 4 || this.cellTypes[i3][i9] != 1)) {
                this.tilesets[b2].drawFrame(rgbCanvas, i, i2, i11, i5, i6, i7);
            }
            // The animation gets the raw i4, not the remapped tile value.
            spriteFrames.drawFrame(rgbCanvas, i4, i, i2, i5, i6, i7, 0);
            return;
        }
        // Without an animation, only cell type 1 draws anything.
        if (this.cellTypes[i3][i9] == 1) {
            this.tilesets[b2].drawFrame(rgbCanvas, i, i2, i11, i5, i6, i7);
        }
    }

    /**
     * Same as drawLayer, but i9 is passed through as alpha.
     */
    public final void drawLayerWithAlpha(RgbCanvas rgbCanvas, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9) {
        SpriteFrames spriteFrames;
        if (this.animations[i3] == null || i8 < 0 || i8 >= this.animations[i3].length) {
            spriteFrames = null;
        } else {
            spriteFrames = this.animations[i3][i8];
        }
        int i11 = i4 & 255;
        byte b = this.cellIndices[i3][i11];
        byte b2 = this.tilesetIndex[i3];
        int i13 = (i4 & -256) | (b & 255);
        if (spriteFrames != null) {
            byte version = spriteFrames.getVersion(i11);
            if (!(version == 4 || this.cellTypes[i3][i11] != 1)) {
                this.tilesets[b2].drawFrameAlpha(rgbCanvas, i, i2, i13, i5, i6, i7, i9);
            }
            spriteFrames.drawFrame(rgbCanvas, i4, i, i2, i5, i6, i7, i9);
            return;
        }
        if (this.cellTypes[i3][i11] == 1) {
            this.tilesets[b2].drawFrameAlpha(rgbCanvas, i, i2, i13, i5, i6, i7, i9);
        }
    }

    /**
     * The read order must match the file layout exactly. Tilesets are loaded only after all layers
     * are read.
     */
    public final void load(String str) throws IOException {
        DataInputStream openStream = ResourceReader.openStream(str, -1);
        int i = 0;
        try {
            readHeader(openStream);
            this.layerCount = openStream.readByte();
            this.layerNames = new String[this.layerCount];
            this.tilesetIndex = new byte[this.layerCount];
            this.cellCounts = new byte[this.layerCount];
            this.cellTypes = new byte[this.layerCount][];
            this.cellIndices = new byte[this.layerCount][];
            this.animations = new SpriteFrames[this.layerCount][];
            for (int i2 = 0; i2 < this.layerCount; i2++) {
                this.layerNames[i2] = openStream.readUTF();
                this.tilesetIndex[i2] = openStream.readByte();
                // The count is a signed byte; a value above 127 reads as negative and the array
                // allocation throws.
                this.cellCounts[i2] = openStream.readByte();
                this.cellTypes[i2] = new byte[this.cellCounts[i2]];
                this.cellIndices[i2] = new byte[this.cellCounts[i2]];
                for (int i3 = 0; i3 < this.cellCounts[i2]; i3++) {
                    this.cellTypes[i2][i3] = openStream.readByte();
                    this.cellIndices[i2][i3] = openStream.readByte();
                }
            }
        } finally {
            openStream.close();
        }
        int length = this.paths.length;
        this.tilesets = new PixSprite[length];
        try {
            // An exception stops the loop, leaving later tilesets null.
            while (i < length) {
                this.tilesets[i] = new PixSprite();
                this.tilesets[i].load(new StringBuffer().append("/res").append(this.paths[i]).toString());
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after load, which allocates animations. The animation joins the layer named by its
     * own getLayerIndex, and a failed load adds nothing.
     */
    public final void addAnimation(String str) {
        SpriteFrames spriteFrames = new SpriteFrames();
        try {
            spriteFrames.load(str);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        int layer = spriteFrames.getLayerIndex();
        // The array grows by one with a copy on each add; order of adding is order of i8.
        if (this.animations[layer] == null) {
            this.animations[layer] = new SpriteFrames[1];
        } else {
            SpriteFrames[] spriteFramesArr = new SpriteFrames[this.animations[layer].length + 1];
            System.arraycopy(this.animations[layer], 0, spriteFramesArr, 0, this.animations[layer].length);
            this.animations[layer] = spriteFramesArr;
        }
        this.animations[layer][this.animations[layer].length - 1] = spriteFrames;
    }
}
