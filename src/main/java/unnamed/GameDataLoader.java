/*
 * Reads the game's binary data tables from bundled resources into static fields of
 * GameActionHandler. Each loader opens one resource through ResourceReader.openResource and wraps
 * it in a DataInputStream. It reads a one-byte record count, then that many fixed-layout records,
 * in the exact field order the file was written. The order of calls matters: loadCombine allocates
 * stageObjects with its own count, and loadWeapons and loadArmors then fill that array, with
 * armors placed after the weapons at the offset that loadWeapons saves in stageCount. Each loader
 * catches its own failures, so a missing or truncated resource leaves its fields unassigned or
 * partly filled while the other tables still load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GameDataLoader {
    /**
     * Runs every loader in a fixed order. Most loaders catch Exception themselves. loadGameStory,
     * loadGameHelpTips and loadGameStart catch only IOException, so a runtime exception in one of
     * them reaches the empty catch here. When that happens, the loaders after it are skipped
     * without any message.
     */
    public static final void loadAll() {
        try {
            loadCombine();
            loadItems();
            loadEnemies();
            loadTasks();
            loadTaskTypes();
            loadWeapons();
            loadArmors();
            loadMedals();
            loadUiHelp();
            loadGameStory();
            loadGameHelpTips();
            loadGameStart();
        } catch (Exception e) {
        }

    }

    /**
     * Each record is one byte, a UTF name, then four groups of six bytes each followed by a short.
     * The shorts land in columns 7, 14, 21 and 28, and the bytes fill the other columns in order.
     * The count is a signed byte, so a stored value above 127 gives a negative array size; the
     * empty catch swallows that with no output.
     */
    private static final void loadCombine() {
        try {
            InputStream stream = ResourceReader.openResource("/res/string/combine.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            // Only allocated here and never filled here. The entries are written later by
            // loadWeapons and loadArmors, so this count must cover the weapons and armors
            // together.
            GameActionHandler.stageObjects = new SpriteData2[count];
            GameActionHandler.stageNamesShort = new String[count];
            // Sized to match the table and left zero-filled.
            GameActionHandler.clearCounts = new byte[count];
            GameActionHandler.routeTable = new int[count][29];

            for(int i = 0; i < count; ++i) {
                // Column 0 comes before the name in the stream, so this read has to happen first.
                GameActionHandler.routeTable[i][0] = data.readByte();
                GameActionHandler.stageNamesShort[i] = data.readUTF();
                GameActionHandler.routeTable[i][1] = data.readByte();
                GameActionHandler.routeTable[i][2] = data.readByte();
                GameActionHandler.routeTable[i][3] = data.readByte();
                GameActionHandler.routeTable[i][4] = data.readByte();
                GameActionHandler.routeTable[i][5] = data.readByte();
                GameActionHandler.routeTable[i][6] = data.readByte();
                GameActionHandler.routeTable[i][7] = data.readShort();
                GameActionHandler.routeTable[i][8] = data.readByte();
                GameActionHandler.routeTable[i][9] = data.readByte();
                GameActionHandler.routeTable[i][10] = data.readByte();
                GameActionHandler.routeTable[i][11] = data.readByte();
                GameActionHandler.routeTable[i][12] = data.readByte();
                GameActionHandler.routeTable[i][13] = data.readByte();
                GameActionHandler.routeTable[i][14] = data.readShort();
                GameActionHandler.routeTable[i][15] = data.readByte();
                GameActionHandler.routeTable[i][16] = data.readByte();
                GameActionHandler.routeTable[i][17] = data.readByte();
                GameActionHandler.routeTable[i][18] = data.readByte();
                GameActionHandler.routeTable[i][19] = data.readByte();
                GameActionHandler.routeTable[i][20] = data.readByte();
                GameActionHandler.routeTable[i][21] = data.readShort();
                GameActionHandler.routeTable[i][22] = data.readByte();
                GameActionHandler.routeTable[i][23] = data.readByte();
                GameActionHandler.routeTable[i][24] = data.readByte();
                GameActionHandler.routeTable[i][25] = data.readByte();
                GameActionHandler.routeTable[i][26] = data.readByte();
                GameActionHandler.routeTable[i][27] = data.readByte();
                GameActionHandler.routeTable[i][28] = data.readShort();
            }

            // The stream is closed only on the success path; an exception thrown mid-read skips
            // this close.
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Each LevelEntry is built by reading directly from the shared stream, so the next entry
     * starts wherever the constructor stops reading. For every entry it also calls
     * Player.progress.setValue with keys 1 to count and the value 99; with count 3 that means keys
     * 1, 2 and 3 all get 99.
     */
    private static final void loadItems() {
        try {
            InputStream stream = ResourceReader.openResource("/res/string/item.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            GameActionHandler.entities = new LevelEntry[count];
            // Has the same length as entities and starts at all zeros.
            GameActionHandler.stageProgress = new byte[count];

            for(int i = 0; i < count; ++i) {
                GameActionHandler.entities[i] = new LevelEntry(data);
                Player.progress.setValue(i + 1, 99);
            }

            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    /**
     * Each record is three bytes, a UTF name, two bytes, a short and two bytes. The bytes go to
     * columns 0 to 2, 3, 4, 6 and 7, and the short goes to column 5. The name is stored separately
     * in itemNames at the same index.
     */
    private static final void loadEnemies() {
        try {
            InputStream stream = ResourceReader.openResource("/res/string/enemy.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            GameActionHandler.itemNames = new String[count];
            GameActionHandler.spawnTable = new int[count][8];

            for(int i = 0; i < count; ++i) {
                GameActionHandler.spawnTable[i][0] = data.readByte();
                GameActionHandler.spawnTable[i][1] = data.readByte();
                GameActionHandler.spawnTable[i][2] = data.readByte();
                GameActionHandler.itemNames[i] = data.readUTF();
                GameActionHandler.spawnTable[i][3] = data.readByte();
                GameActionHandler.spawnTable[i][4] = data.readByte();
                GameActionHandler.spawnTable[i][5] = data.readShort();
                GameActionHandler.spawnTable[i][6] = data.readByte();
                GameActionHandler.spawnTable[i][7] = data.readByte();
            }

            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    /**
     * Each record has 23 int columns and two UTF strings. The stream puts the strings after the
     * fourth byte and holds one short, which goes to column 5.
     */
    private static final void loadTasks() {
        try {
            InputStream stream = ResourceReader.openResource("/res/string/task.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            GameActionHandler.mapGrid = new int[count][23];
            GameActionHandler.achievedFlags = new byte[count];
            GameActionHandler.labelTable = new String[count][2];

            for(int i = 0; i < count; ++i) {
                GameActionHandler.mapGrid[i][0] = data.readByte();
                // The second byte in the stream is stored in the last column, 22, not in column 1,
                // so columns 1 to 21 follow it in stream order.
                GameActionHandler.mapGrid[i][22] = data.readByte();
                GameActionHandler.mapGrid[i][1] = data.readByte();
                GameActionHandler.mapGrid[i][2] = data.readByte();
                // The two strings sit between column 2 and column 3 in the stream and go into
                // labelTable at the same row index.
                GameActionHandler.labelTable[i][0] = data.readUTF();
                GameActionHandler.labelTable[i][1] = data.readUTF();
                GameActionHandler.mapGrid[i][3] = data.readByte();
                GameActionHandler.mapGrid[i][4] = data.readByte();
                GameActionHandler.mapGrid[i][5] = data.readShort();
                GameActionHandler.mapGrid[i][6] = data.readByte();
                GameActionHandler.mapGrid[i][7] = data.readByte();
                GameActionHandler.mapGrid[i][8] = data.readByte();
                GameActionHandler.mapGrid[i][9] = data.readByte();
                GameActionHandler.mapGrid[i][10] = data.readByte();
                GameActionHandler.mapGrid[i][11] = data.readByte();
                GameActionHandler.mapGrid[i][12] = data.readByte();
                GameActionHandler.mapGrid[i][13] = data.readByte();
                GameActionHandler.mapGrid[i][14] = data.readByte();
                GameActionHandler.mapGrid[i][15] = data.readByte();
                GameActionHandler.mapGrid[i][16] = data.readByte();
                GameActionHandler.mapGrid[i][17] = data.readByte();
                GameActionHandler.mapGrid[i][18] = data.readByte();
                GameActionHandler.mapGrid[i][19] = data.readByte();
                GameActionHandler.mapGrid[i][20] = data.readByte();
                GameActionHandler.mapGrid[i][21] = data.readByte();
            }

            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    /**
     * Reads one UTF string per entry and nothing else.
     */
    private static final void loadTaskTypes() {
        try {
            InputStream stream = ResourceReader.openResource("/res/string/taskType.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            GameActionHandler.stageNames = new String[count];

            for(int i = 0; i < count; ++i) {
                GameActionHandler.stageNames[i] = data.readUTF();
            }

            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    /**
     * Each record is one byte, four UTF strings, a short and two bytes. The byte goes to column 0,
     * the strings to dialogText row i, the short to column 1, and the last two bytes to columns 2
     * and 3.
     */
    private static final void loadMedals() {
        try {
            InputStream stream = ResourceReader.openResource("/res/string/medal.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            GameActionHandler.rewardTable = new int[count][4];
            GameActionHandler.dialogText = new String[count][4];
            byte[] rewardIds = new byte[count];
            int rewardCount = 0;

            for(int i = 0; i < count; ++i) {
                GameActionHandler.rewardTable[i][0] = data.readByte();
                GameActionHandler.dialogText[i][0] = data.readUTF();
                GameActionHandler.dialogText[i][1] = data.readUTF();
                GameActionHandler.dialogText[i][2] = data.readUTF();
                GameActionHandler.dialogText[i][3] = data.readUTF();
                GameActionHandler.rewardTable[i][1] = data.readShort();
                GameActionHandler.rewardTable[i][2] = data.readByte();
                // Copies each non-zero column-2 value, in order, into the local rewardIds array;
                // rewardCount counts how many were copied.
                if (GameActionHandler.rewardTable[i][2] != 0) {
                    rewardIds[rewardCount++] = (byte)GameActionHandler.rewardTable[i][2];
                }

                GameActionHandler.rewardTable[i][3] = data.readByte();
            }

            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    /**
     * Allocates nothing, so it depends on loadCombine having already created stageObjects with
     * room for every weapon. If the count is too large, the bounds error is caught and printed,
     * and only the earlier entries stay filled.
     */
    private static final void loadWeapons() {
        try {
            InputStream stream = ResourceReader.openResource("/res/string/weapon.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            // Saved so that loadArmors can place its entries right after the weapons.
            GameActionHandler.stageCount = count;

            for(int i = 0; i < count; ++i) {
                // The second argument is 0 for weapon records and 1 for armor records.
                GameActionHandler.stageObjects[i] = new SpriteData2(data, 0);
            }

            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    /**
     * Writes armors at index i + stageCount. For example, with 10 weapons and 5 armors they go
     * into slots 10 to 14, which requires a combine count of at least 15. The armor count itself
     * is stored in activeStage.
     */
    private static final void loadArmors() {
        try {
            InputStream stream = ResourceReader.openResource("/res/string/armor.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            GameActionHandler.activeStage = count;

            for(int i = 0; i < count; ++i) {
                GameActionHandler.stageObjects[i + GameActionHandler.stageCount] = new SpriteData2(data, 1);
            }

            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    /**
     * Each entry is a pair of UTF strings, read in order into columns 0 and 1.
     */
    private static final void loadUiHelp() {
        try {
            InputStream stream = ResourceReader.openResource("/res/string/uiHelp.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            GameActionHandler.menuText = new String[count][2];

            for(int i = 0; i < count; ++i) {
                GameActionHandler.menuText[i][0] = data.readUTF();
                GameActionHandler.menuText[i][1] = data.readUTF();
            }

            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    /**
     * Catches only IOException, so other failures, such as a negative count, reach loadAll and
     * stop the loaders after this one.
     */
    private static void loadGameStory() {
        try {
            InputStream stream = ResourceReader.openResource("/res/string/gameStory.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            GameActionHandler.hintText = new String[count];

            for(int i = 0; i < count; ++i) {
                // Each story line gets four leading spaces, so a stored "abc" becomes "    abc".
                GameActionHandler.hintText[i] = (new StringBuffer()).append("    ").append(data.readUTF()).toString();
            }

            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }

    }

    /**
     * Reads one UTF string per entry into mapNames; other failures propagate as they do in
     * loadGameStory.
     */
    private static void loadGameHelpTips() {
        try {
            InputStream stream = ResourceReader.openResource("/res/string/gameHelpTip.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            GameActionHandler.mapNames = new String[count];

            for(int i = 0; i < count; ++i) {
                GameActionHandler.mapNames[i] = data.readUTF();
            }

            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }

    }

    /**
     * Reads one UTF string per entry into bossNames. This is the last loader, so a runtime failure
     * here skips nothing else.
     */
    private static void loadGameStart() {
        try {
            InputStream stream = ResourceReader.openResource("/res/string/gameStart.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            GameActionHandler.bossNames = new String[count];

            for(int i = 0; i < count; ++i) {
                GameActionHandler.bossNames[i] = data.readUTF();
            }

            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }

    }
}
