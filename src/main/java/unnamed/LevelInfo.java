package unnamed;

import java.io.DataInputStream;

public final class LevelInfo {

    public int scaledValue;
    public String description;

    public int kind;

    public int baseValue;
    public String title;

    /**
     * Fields are read in file order after one skipped leading byte. A read error leaves the
     * remaining fields at their defaults.
     */
    public LevelInfo(DataInputStream dataInputStream) {
        try {
            dataInputStream.readByte();
            this.title = dataInputStream.readUTF();
            this.description = dataInputStream.readUTF();
            this.baseValue = dataInputStream.readShort();
            // Example: a baseValue of 12 gives 60.
            this.scaledValue = this.baseValue * 5;
            this.kind = dataInputStream.readByte();
        } catch (Exception e) {
        }
    }

    public LevelInfo() {
    }
}
