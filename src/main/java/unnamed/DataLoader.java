/*
 * Reads the game's string and stat tables from binary resources into static arrays on
 * CommandDispatcher, with one method per resource. Each method opens the stream, reads a single
 * signed byte as the record count, sizes the target arrays to it and reads each record field by
 * field in file order, so the reads must match the file layout exactly. Failures are caught inside
 * each method, and the arrays keep whatever was read before the failure. loadArmors places its
 * records after those loadWeapons wrote, so weapons must load first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DataLoader {

    public static final void loadItems() {
        try {
            InputStream stream = ResourceReader.openStream("/res/string/item.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            // The count is a signed byte, so at most 127 records; a stored value above 127 reads
            // negative and the allocation throws, which the catch below prints and swallows.
            byte count = data.readByte();
            CommandDispatcher.sprites = new LevelInfo[count];
            CommandDispatcher.markFlags = new byte[count];

            for (int i = 0; i < count; ++i) {
                // Fields are consumed in the order the LevelInfo constructor reads them; a failure
                // stops the loop and leaves later slots null.
                CommandDispatcher.sprites[i] = new LevelInfo(data);
                // Item ids start at 1, so record i goes to slot i + 1, each inserted with the
                // value 99.
                Player2.weaponSlots.insertItem(i + 1, 99);
            }

            stream.close();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public static final void loadEnemies() {
        try {
            InputStream stream = ResourceReader.openStream("/res/string/enemy.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            CommandDispatcher.unitNames = new String[count];
            // Each row holds eight ints; the name is read between columns 2 and 3, and column 5 is
            // the only two-byte field.
            CommandDispatcher.spawnTable = new int[count][8];

            for (int i = 0; i < count; ++i) {
                CommandDispatcher.spawnTable[i][0] = data.readByte();
                CommandDispatcher.spawnTable[i][1] = data.readByte();
                CommandDispatcher.spawnTable[i][2] = data.readByte();
                CommandDispatcher.unitNames[i] = data.readUTF();
                CommandDispatcher.spawnTable[i][3] = data.readByte();
                CommandDispatcher.spawnTable[i][4] = data.readByte();
                CommandDispatcher.spawnTable[i][5] = data.readShort();
                CommandDispatcher.spawnTable[i][6] = data.readByte();
                CommandDispatcher.spawnTable[i][7] = data.readByte();
            }

            stream.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public static final void loadTasks() {
        try {
            InputStream stream = ResourceReader.openStream("/res/string/task.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            CommandDispatcher.levelGrid = new int[count][23];
            CommandDispatcher.completionFlags = new byte[count];
            CommandDispatcher.localizedTexts = new String[count][2];

            for (int i = 0; i < count; ++i) {
                CommandDispatcher.levelGrid[i][0] = data.readByte();
                // Column 22 is read second, right after column 0, then columns 1 and 2, the two
                // texts and columns 3 to 21 in order; column 5 is a short and every other column a
                // byte.
                CommandDispatcher.levelGrid[i][22] = data.readByte();
                CommandDispatcher.levelGrid[i][1] = data.readByte();
                CommandDispatcher.levelGrid[i][2] = data.readByte();
                CommandDispatcher.localizedTexts[i][0] = data.readUTF();
                CommandDispatcher.localizedTexts[i][1] = data.readUTF();
                CommandDispatcher.levelGrid[i][3] = data.readByte();
                CommandDispatcher.levelGrid[i][4] = data.readByte();
                CommandDispatcher.levelGrid[i][5] = data.readShort();
                CommandDispatcher.levelGrid[i][6] = data.readByte();
                CommandDispatcher.levelGrid[i][7] = data.readByte();
                CommandDispatcher.levelGrid[i][8] = data.readByte();
                CommandDispatcher.levelGrid[i][9] = data.readByte();
                CommandDispatcher.levelGrid[i][10] = data.readByte();
                CommandDispatcher.levelGrid[i][11] = data.readByte();
                CommandDispatcher.levelGrid[i][12] = data.readByte();
                CommandDispatcher.levelGrid[i][13] = data.readByte();
                CommandDispatcher.levelGrid[i][14] = data.readByte();
                CommandDispatcher.levelGrid[i][15] = data.readByte();
                CommandDispatcher.levelGrid[i][16] = data.readByte();
                CommandDispatcher.levelGrid[i][17] = data.readByte();
                CommandDispatcher.levelGrid[i][18] = data.readByte();
                CommandDispatcher.levelGrid[i][19] = data.readByte();
                CommandDispatcher.levelGrid[i][20] = data.readByte();
                CommandDispatcher.levelGrid[i][21] = data.readByte();
            }

            stream.close();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public static final void loadTaskTypes() {
        try {
            InputStream stream = ResourceReader.openStream("/res/string/taskType.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            CommandDispatcher.levelNames = new String[count];

            for (int i = 0; i < count; ++i) {
                CommandDispatcher.levelNames[i] = data.readUTF();
            }

            stream.close();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public static final void loadMedals() {
        try {
            InputStream stream = ResourceReader.openStream("/res/string/medal.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            CommandDispatcher.waveTable = new int[count][4];
            CommandDispatcher.dialogTable = new String[count][4];
            byte[] rewards = new byte[count];
            int rewardCount = 0;

            for (int i = 0; i < count; ++i) {
                // Per record the file holds one byte, four UTF strings, a short and two bytes, and
                // waveTable columns 0 to 3 take the numbers in that order around the strings.
                CommandDispatcher.waveTable[i][0] = data.readByte();
                CommandDispatcher.dialogTable[i][0] = data.readUTF();
                CommandDispatcher.dialogTable[i][1] = data.readUTF();
                CommandDispatcher.dialogTable[i][2] = data.readUTF();
                CommandDispatcher.dialogTable[i][3] = data.readUTF();
                CommandDispatcher.waveTable[i][1] = data.readShort();
                CommandDispatcher.waveTable[i][2] = data.readByte();
                if (CommandDispatcher.waveTable[i][2] != 0) {
                    rewards[rewardCount++] = (byte) CommandDispatcher.waveTable[i][2];
                }

                CommandDispatcher.waveTable[i][3] = data.readByte();
            }

            stream.close();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public static final void loadWeapons() {
        try {
            InputStream stream = ResourceReader.openStream("/res/string/weapon.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            // The count is kept because loadArmors uses it as its start index; tiles is not
            // allocated here, so it must already hold the weapon and armor counts together.
            CommandDispatcher.entryCount = count;

            for (int i = 0; i < count; ++i) {
                // Weapon records are built with argument 0 and armor records with 1.
                CommandDispatcher.tiles[i] = new LevelInfo2(data, 0);
            }

            stream.close();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public static final void loadArmors() {
        try {
            InputStream stream = ResourceReader.openStream("/res/string/armor.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            CommandDispatcher.rangeLength = count;

            for (int i = 0; i < count; ++i) {
                // Armor record i lands at entryCount + i, so with 10 weapons the first armor is
                // tiles[10]; running this before loadWeapons would start from whatever entryCount
                // held and overwrite weapon slots.
                CommandDispatcher.tiles[i + CommandDispatcher.entryCount] = new LevelInfo2(data, 1);
            }

            stream.close();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public static final void loadUiHelp() {
        try {
            InputStream stream = ResourceReader.openStream("/res/string/uiHelp.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            CommandDispatcher.menuTable = new String[count][2];

            for (int i = 0; i < count; ++i) {
                // Each help entry is a pair of strings read into columns 0 and 1.
                CommandDispatcher.menuTable[i][0] = data.readUTF();
                CommandDispatcher.menuTable[i][1] = data.readUTF();
            }

            stream.close();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public static void loadGameStory() {
        try {
            InputStream stream = ResourceReader.openStream("/res/string/gameStory.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            CommandDispatcher.helpTexts = new String[count];

            for (int i = 0; i < count; ++i) {
                // Four spaces are put in front of each story line as it is read.
                CommandDispatcher.helpTexts[i] = "    " + data.readUTF();
            }

            stream.close();
        } catch (IOException e) {
        }

    }

    public static void loadGameHelpTips() {
        try {
            InputStream stream = ResourceReader.openStream("/res/string/gameHelpTip.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            CommandDispatcher.soundNames = new String[count];

            for (int i = 0; i < count; ++i) {
                CommandDispatcher.soundNames[i] = data.readUTF();
            }

            stream.close();
        } catch (IOException e) {
        }

    }

    public static void loadGameStart() {
        try {
            InputStream stream = ResourceReader.openStream("/res/string/gameStart.xdb", -1);
            DataInputStream data = new DataInputStream(stream);
            byte count = data.readByte();
            CommandDispatcher.chapterTexts = new String[count];

            for (int i = 0; i < count; ++i) {
                CommandDispatcher.chapterTexts[i] = data.readUTF();
            }

            stream.close();
        } catch (IOException e) {
        }

    }

}
