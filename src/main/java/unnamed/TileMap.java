/*
 * Holds per-layer cell tables and draws one cell of one layer as a static tile from a PixSprite
 * tileset, an animation from SpriteFrames, or both. load reads the layer tables, then loads every
 * tileset listed in the inherited paths under /res. addAnimation appends SpriteFrames to the layer
 * each one names. load must run before addAnimation or either draw method, because it allocates
 * the per-layer arrays they index. The two draw methods use the same selection logic and differ
 * only in passing alpha.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileMap extends ResourceBase {
    /**
     * Per layer, maps a cell number to a tile index, which replaces the low byte of the drawn
     * frame.
     */
    private byte[][] cellIndices;
    private byte[] cellCounts;
    /**
     * Per layer, maps a cell number to a type; only cells of type 1 draw a static tile.
     */
    private byte[][] cellTypes;
    private String[] layerNames;
    private byte layerCount;
    /**
     * Per layer, an index into tilesets.
     */
    private byte[] tilesetIndex;
    private PixSprite[] tilesets;
    /**
     * Per layer, the animations in the order they were added; null until addAnimation targets that
     * layer.
     */
    private SpriteFrames[][] animations;

    public final int getLayerCount() {
        return this.layerCount;
    }

    /**
     * The low 8 bits of cell pick the cell. animation picks the layer's animation; a negative or
     * out-of-range animation draws the static tile alone.
     */
    public final void drawLayer(RgbCanvas rgbCanvas, int x, int y, int layer, int cell, int mode, int scaleX, int scaleY, int animation) {
        SpriteFrames spriteFrames;
        if (this.animations[layer] == null || animation < 0 || animation >= this.animations[layer].length) {
            spriteFrames = null;
        } else {
            spriteFrames = this.animations[layer][animation];
        }
        // Example: cell 0x0305 with cellIndices[layer][5] = 9 gives cellNo 5 and frame 0x0309; the
        // high bits pass through untouched.
        int cellNo = cell & 255;
        byte tile = this.cellIndices[layer][cellNo];
        byte tileset = this.tilesetIndex[layer];
        int frame = (cell & -256) | (tile & 255);
        if (spriteFrames != null) {
            byte version = spriteFrames.getVersion(cellNo);
            // With an animation, the static tile is drawn first, underneath, and only for a type-1
            // cell whose animation version is not 4.
            if (!(version == 4 || this.cellTypes[layer][cellNo] != 1)) {
                this.tilesets[tileset].drawFrame(rgbCanvas, x, y, frame, mode, scaleX, scaleY);
            }
            // The animation gets the raw cell, not the remapped tile value.
            spriteFrames.drawFrame(rgbCanvas, cell, x, y, mode, scaleX, scaleY, 0);
            return;
        }
        // Without an animation, a cell of any type other than 1 draws nothing.
        if (this.cellTypes[layer][cellNo] == 1) {
            this.tilesets[tileset].drawFrame(rgbCanvas, x, y, frame, mode, scaleX, scaleY);
        }
    }

    /**
     * Same as drawLayer, but alpha is passed on to the tile and the animation.
     */
    public final void drawLayerWithAlpha(RgbCanvas rgbCanvas, int x, int y, int layer, int cell, int mode, int scaleX, int scaleY, int animation, int alpha) {
        SpriteFrames spriteFrames;
        if (this.animations[layer] == null || animation < 0 || animation >= this.animations[layer].length) {
            spriteFrames = null;
        } else {
            spriteFrames = this.animations[layer][animation];
        }
        int cellNo = cell & 255;
        byte tile = this.cellIndices[layer][cellNo];
        byte tileset = this.tilesetIndex[layer];
        int frame = (cell & -256) | (tile & 255);
        if (spriteFrames != null) {
            byte version = spriteFrames.getVersion(cellNo);
            if (!(version == 4 || this.cellTypes[layer][cellNo] != 1)) {
                this.tilesets[tileset].drawFrameAlpha(rgbCanvas, x, y, frame, mode, scaleX, scaleY, alpha);
            }
            spriteFrames.drawFrame(rgbCanvas, cell, x, y, mode, scaleX, scaleY, alpha);
            return;
        }
        if (this.cellTypes[layer][cellNo] == 1) {
            this.tilesets[tileset].drawFrameAlpha(rgbCanvas, x, y, frame, mode, scaleX, scaleY, alpha);
        }
    }

    public final void load(String str) throws IOException {
        DataInputStream openStream = ResourceReader.openStream(str, -1);
        int tileset = 0;
        try {
            readHeader(openStream);
            // Layout after the header: the layer count, then for each layer a UTF name, a tileset
            // index byte, a cell count byte, and that many pairs of type and index bytes.
            this.layerCount = openStream.readByte();
            this.layerNames = new String[this.layerCount];
            this.tilesetIndex = new byte[this.layerCount];
            this.cellCounts = new byte[this.layerCount];
            this.cellTypes = new byte[this.layerCount][];
            this.cellIndices = new byte[this.layerCount][];
            this.animations = new SpriteFrames[this.layerCount][];
            for (int layer = 0; layer < this.layerCount; layer++) {
                this.layerNames[layer] = openStream.readUTF();
                this.tilesetIndex[layer] = openStream.readByte();
                // Counts are signed bytes, so a layer holds 0 to 127 cells. A larger stored value
                // reads as negative and the allocation below throws.
                this.cellCounts[layer] = openStream.readByte();
                this.cellTypes[layer] = new byte[this.cellCounts[layer]];
                this.cellIndices[layer] = new byte[this.cellCounts[layer]];
                for (int cell = 0; cell < this.cellCounts[layer]; cell++) {
                    this.cellTypes[layer][cell] = openStream.readByte();
                    this.cellIndices[layer][cell] = openStream.readByte();
                }
            }
        } finally {
            // The stream is closed even when reading fails. The exception then propagates, and no
            // tileset is loaded.
            openStream.close();
        }
        int length = this.paths.length;
        this.tilesets = new PixSprite[length];
        try {
            // A failing load stops the loop and is only printed. That slot keeps an unloaded
            // PixSprite, and later slots stay null.
            while (tileset < length) {
                this.tilesets[tileset] = new PixSprite();
                this.tilesets[tileset].load(new StringBuffer().append("/res").append(this.paths[tileset]).toString());
                tileset++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addAnimation(String str) {
        SpriteFrames spriteFrames = new SpriteFrames();
        try {
            spriteFrames.load(str);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The layer comes from the loaded data itself. A failed load returns before anything is
        // added.
        int layer = spriteFrames.getLayerIndex();
        // The array grows by one with a copy on each add; order of adding is order of animation.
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
