/*
 * Loads one map layer: frames built from positioned tiles, cells that each list frame numbers with
 * optional four-byte flag groups, and a view rectangle. The tile source is a TileSet when
 * layerType is 0x22. Otherwise it is an ImageSprite shared between layers through
 * AnimationLoader.loaded, with tileBankUsers counting its holders per map index. paint draws one
 * frame of a cell as its tiles, mirrored by flag bits in the cell argument. load must run before
 * paint, and each unload drops one share of the bank, releasing it when the last holder leaves.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class MapLayer extends Resource {

    /** 单元格数量 */
    protected short cellCount;

    /** 每个单元格包含的帧数量 */
    protected short[] cellSizes;

    /** 每个单元格包含的帧序号 */
    protected short[][] cellTiles;

    /**
     * Four per-cell bytes read only when hasFlagsA is set and null otherwise; cellAuxA..D follow
     * the same rule with hasFlagsB.
     */
    public byte[] cellFlagA;

    public byte[] cellFlagB;

    public byte[] cellFlagC;

    public byte[] cellFlagD;

    public byte[] cellAuxA;

    public byte[] cellAuxB;

    public byte[] cellAuxC;

    public byte[] cellAuxD;

    /**
     * View rectangle read from the end of the layer file.
     */
    public short viewX;

    public short viewY;

    public short viewWidth;

    public short viewHeight;

    /** 是否带有 cellFlagA..D */
    public boolean hasFlagsA;

    /** 是否带有 cellAuxA..D */
    public boolean hasFlagsB;

    /**
     * Byte read right after the header; 0x22 selects the TileSet path.
     */
    protected int layerType;

    /** 普通图层使用的图块，按地图序号共享 */
    protected ImageSprite tileBank;
    // Number of loaded layers drawing through each cached tile bank, indexed like AnimationLoader.loaded.
    private static int[] tileBankUsers;

    /** 扩展图层 (0x22) 使用的图块 */
    protected TileSet extTileBank;

    /** 扩展图层每个图集的附加参数 */
    protected int[] cacheValues;

    /** 帧数量 */
    protected short frameCount;

    /** 每帧包含的图块数量 */
    protected short[] frameSizes;

    /** 每个图块所在的图集，仅扩展图层 */
    protected byte[][] cellTileValue;
    /**
     * Signed offsets of each tile from the cell's drawing point, negated when the cell is
     * mirrored.
     */
    protected byte[][] cellTileX;
    protected byte[][] cellTileY;
    /** 每个图块的图像 id */
    protected short[][] cellTileActualId;

    public MapLayer() {
    }

    /**
     * 给定一个单元格，得到其中包含的帧的数量 <br>
     * Get a cell size for the specific cell ID
     *
     * @param cellIndex the cell identifier
     * @return the amount of frames in this cell
     */
    public short getCellSize(int cellIndex) {
        return cellSizes[cellIndex];
    }

    /**
     * setCache needs this on an extended layer first, since cacheValues is otherwise null.
     */
    public void allocateCache() {
        if (isExtended()) {
            cacheValues = new int[extTileBank.size()];
        }
    }

    public void setCache(int a, int v) {
        // Out-of-range atlas indices are ignored.
        if (a < 0 || a >= cacheValues.length)
            return;
        cacheValues[a] = v;
    }

    /** 从地图里把一个东西绘制出来 */
    public final void paint(Graphics g, int x, int y, int cellIndex, int cacheIndex, int cacheValue) {
        // The low 16 bits pick the cell, bit 31 negates tile X offsets and bit 30 negates Y
        // offsets, and both bits are also passed on with each tile id. For example, 0x80000005
        // draws cell 5, placing a tile with offset 8 at x - 8.
        int cellId = cellIndex & 0xffff, cellFlags = cellIndex & 0x80000000, cellFlags_mirror = cellIndex & 0x40000000;
        // cellSize holds a frame number, taken from entry cacheIndex of the cell, which must be
        // below getCellSize(cellId).
        short cellSize = cellTiles[cellId][cacheIndex];

        // fetch total image count for this frame
        int ct = frameSizes[cellSize];
        try {
            if (isExtended()) {
                for (int n=0; n<ct; n++) {
                    int cell = (int)(cellTileActualId[cellSize][n] & 0xffff);
                    byte tileBank = cellTileValue[cellSize][n];
                    int tileX = cellTileX[cellSize][n];
                    if (cellFlags != 0) { tileX = -tileX; }
                    int tileY = cellTileY[cellSize][n];
                    if (cellFlags_mirror != 0) { tileY = -tileY; }
                    // Each extended tile also names its atlas, whose cacheValues entry is passed
                    // along with cacheValue.
                    extTileBank.draw(g, x+tileX, y+tileY, tileBank, cell | cellFlags | cellFlags_mirror, cacheValue, cacheValues[tileBank]);
                }
            } else {
                for (int n=0; n<ct; n++) {
                    int cell          = (int)(cellTileActualId[cellSize][n] & 0xffff);
                    int tileX  = cellTileX[cellSize][n];
                    if (cellFlags != 0) { tileX = -tileX; }
                    int tileY    = cellTileY[cellSize][n];
                    if (cellFlags_mirror != 0) { tileY = -tileY; }
                    tileBank.paint(g, x+tileX, y+tileY, cell | cellFlags | cellFlags_mirror, cacheValue);
                }
            }
        } catch(Exception e) {
            // Any exception is printed and stops drawing the remaining tiles of this frame.
            e.printStackTrace();
        }
    }

    /** 扩展图层 (0x22) */
    protected boolean isExtended() {
        return layerType == 0x22;
    }

    /** 将所有引用字段设置为空，以便垃圾收集 */
    public final void unload() {
        cellFlagD = null;
        cellFlagC = null;
        cellFlagB = null;
        cellFlagA = null;
        cellAuxA = null;
        cellAuxB = null;
        cellAuxC = null;
        cellAuxD = null;

        for(int i = 0; i < cellTiles.length; i++) {
            cellTiles[i] = null;
        }
        cellTiles = null;

        boolean indexed = isExtended();
        for(int i = 0; i < cellTileActualId.length; i++) {
            if(indexed) {
                cellTileValue[i] = null;
            }
            cellTileActualId[i] = null;
            cellTileX[i] = null;
            cellTileY[i] = null;
        }
        cacheValues = null;

        cellTileValue = null;
        cellTileActualId = null;
        cellTileX = null;
        cellTileY = null;
        frameSizes = null;
        cellSizes = null;

        // release the tile bank and its shared entry
        if (!indexed) {
            // The map index is the decimal number in characters 5 and 6 of paths[0], parsed as in
            // load so the count pairs up. The shared bank is released and its slot cleared only
            // when the last user unloads.
            int mapIndex = Integer.parseInt(paths[0].substring(5, 7));
            if (--tileBankUsers[mapIndex] <= 0) {
                tileBank.release();
                AnimationLoader.loaded[mapIndex] = null;
            }
        }

        tileBank = null;
    }

    /** 读取帧与单元格数据 */
    public void load(String fileName) throws Exception {
        DataInputStream is = ResourceReader.openResource(fileName, -1);
        readHeader(is);

        // Read order: header, layer type, frames with their tiles (atlas byte first on extended
        // layers), the two flag booleans, cells, then the view rectangle.
        layerType = is.readByte();
        boolean resBg3 = isExtended();


        // frames, each made of several tiles
        frameCount = is.readShort();
        frameSizes = new short[frameCount];
        if (resBg3) { cellTileValue = new byte[frameCount][]; }
        cellTileActualId = new short[frameCount][];
        cellTileX = new byte[frameCount][];
        cellTileY = new byte[frameCount][];
        for (int n=0; n<frameCount; n++) {
            // Tile counts and cell entry counts are single signed bytes widened to short.
            frameSizes[n] = (short)is.readByte();
            if (resBg3) { cellTileValue[n] = new byte[frameSizes[n]]; }
            cellTileActualId[n] = new short[frameSizes[n]];
            cellTileX[n] = new byte[frameSizes[n]];
            cellTileY[n] = new byte[frameSizes[n]];
            for (int c=0; c<frameSizes[n]; c++) {
                if (resBg3) { cellTileValue[n][c]   = is.readByte(); }
                cellTileActualId[n][c]   = is.readShort();
                cellTileX[n][c] = is.readByte();
                cellTileY[n][c] = is.readByte();
            }
        }

        hasFlagsA = is.readBoolean();
        hasFlagsB = is.readBoolean();

        cellCount = is.readShort();
        if (hasFlagsA) {
            cellFlagA = new byte[cellCount];
            cellFlagB = new byte[cellCount];
            cellFlagC = new byte[cellCount];
            cellFlagD = new byte[cellCount];
        }
        if (hasFlagsB) {
            cellAuxA = new byte[cellCount];
            cellAuxB = new byte[cellCount];
            cellAuxC = new byte[cellCount];
            cellAuxD = new byte[cellCount];
        }
        cellSizes = new short[cellCount];
        cellTiles = new short[cellCount][];
        for (int n=0; n<cellCount; n++) {
            if (hasFlagsA) {
                cellFlagA[n] = is.readByte();
                cellFlagB[n] = is.readByte();
                cellFlagC[n] = is.readByte();
                cellFlagD[n] = is.readByte();
            }
            if (hasFlagsB) {
                cellAuxA[n] = is.readByte();
                cellAuxB[n] = is.readByte();
                cellAuxC[n] = is.readByte();
                cellAuxD[n] = is.readByte();
            }

            cellSizes[n] = (short) is.readByte();
            cellTiles[n] = new short[cellSizes[n]];
            for (int i=0; i<cellSizes[n]; i++) {
                // fetch frame number for this cell
                cellTiles[n][i] = is.readShort();
                // Negative entries gain 256, so -2 becomes 254.
                if (cellTiles[n][i] < 0) {
                    cellTiles[n][i] += 256;
                }
            }
        }

        // view rectangle
        viewX = is.readShort();
        viewY = is.readShort();
        viewWidth = is.readShort();
        viewHeight = is.readShort();

        is.close();

        if(resBg3) {
            extTileBank = new TileSet();
            extTileBank.load("/res" + paths[0]);
            allocateCache();
            // Sets atlas 1 to 0; when the TileSet has fewer than two atlases, setCache ignores the
            // call.
            setCache(1, 0);
        } else {
            int mapIndex = Integer.parseInt(paths[0].substring(5, 7));
            // The counter array is created on first use, sized like AnimationLoader.loaded so both
            // share map indices.
            if (tileBankUsers == null) {
                tileBankUsers = new int[AnimationLoader.loaded.length];
            }
            // The first layer for a map index loads the bank and sets the count to 1; later layers
            // reuse it and add one.
            if (AnimationLoader.loaded[mapIndex] == null) {
                tileBank = new ImageSprite();
                tileBank.load("/res" + paths[0]);
                AnimationLoader.loaded[mapIndex] = tileBank;
                tileBankUsers[mapIndex] = 1;
            } else {
                tileBank = AnimationLoader.loaded[mapIndex];
                tileBankUsers[mapIndex]++;
            }
        }
    }
}
