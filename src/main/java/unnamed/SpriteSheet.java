/*
 * Loads a table of cells from a resource and draws a cell's frame. The part index in the low byte
 * of the frame value is mapped to a frame of one of the sheet's BitmapFonts, optionally with a
 * Stage overlay. load must run before draw; it fills the per-cell arrays and then loads one font
 * per header path.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Each cell maps part frames onto frames of one loaded BitmapFont. A cell may also have Stage
 * overlays, one per layer.
 */
public final class SpriteSheet extends ResourceBase {

    private String[] names;
    private Stage[][] cells;
    private byte count;
    private byte[][] flags;
    private BitmapFont[] sprites;
    private byte[][] frameIndices;
    private byte[] spriteIndex;
    private byte[] partCounts;

    public final int getCount() {
        return this.count;
    }

    public final void draw(Graphics graphics, int x, int y, int cellIndex, int frameValue, int anchor, int layer) {
        Stage stage = null;
        // A layer outside the cell's stage array, or a cell with none, draws without an overlay.
        if (this.cells[cellIndex] != null && layer >= 0 && layer < this.cells[cellIndex].length) {
            stage = this.cells[cellIndex][layer];
        }

        // Only the low byte picks the part; the upper bits such as bit 31 pass through, so
        // frameValue 0x80000003 with mapped frame 7 draws 0x80000007.
        int frame = frameValue & 255;
        byte mappedFrame = this.frameIndices[cellIndex][frame];
        byte sheet = this.spriteIndex[cellIndex];
        int drawValue = (mappedFrame & 255) | frameValue & ~255;
        if (stage != null) {
            // A stage index of 4 for the part hides the base image, and only parts flagged 1 are
            // drawn at all.
            if (stage.getIndex(frame) != 4 && this.flags[cellIndex][frame] == 1) {
                this.sprites[sheet].drawFrame(graphics, x, y, drawValue, anchor);
            }

            // the stage layer is drawn on top, offset per frame
            int stageFrame = drawValue & 255;
            // The overlay is looked up by the mapped frame, not the part index, and index 2 skips
            // it.
            if (stage.getIndex(stageFrame) != 2) {
                int stageValue = (stage.getOffset(stageFrame) & 255) | drawValue & ~255;
                stage.getSprite().drawFrame(graphics, x + stage.getOffsetX(stageFrame), y + stage.getOffsetY(stageFrame), stageValue, anchor);
            }
            return;
        }

        if (this.flags[cellIndex][frame] == 1) {
            this.sprites[sheet].drawFrame(graphics, x, y, drawValue, anchor);
        }
    }

    public final void load(String path) throws IOException {
        DataInputStream stream = ResourceReader.openStream(path, -1);
        readHeader(stream);

        this.count = stream.readByte();
        this.names = new String[this.count];
        this.spriteIndex = new byte[this.count];
        this.partCounts = new byte[this.count];
        this.flags = new byte[this.count][];
        this.frameIndices = new byte[this.count][];
        this.cells = new Stage[this.count][];

        for (int index = 0; index < this.count; ++index) {
            this.names[index] = stream.readUTF();
            this.spriteIndex[index] = stream.readByte();
            this.partCounts[index] = stream.readByte();
            this.flags[index] = new byte[this.partCounts[index]];
            // Each cell stores partCounts pairs of flag and frame index, read alternately below.
            this.frameIndices[index] = new byte[this.partCounts[index]];

            for (int i = 0; i < this.partCounts[index]; ++i) {
                this.flags[index][i] = stream.readByte();
                this.frameIndices[index][i] = stream.readByte();
            }
        }
        stream.close();

        int length = this.paths.length;
        this.sprites = new BitmapFont[length];
        try {
            for (int index = 0; index < length; ++index) {
                this.sprites[index] = new BitmapFont();
                // Each path gets the /res prefix; an exception stops the loop, so the remaining
                // fonts stay null.
                this.sprites[index].load("/res" + this.paths[index]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
