/*
 * Reads one level's title, description, count and tier from a stream in that fixed order, and sets
 * total to five times count.
 */
package unnamed;

import java.io.DataInputStream;

public final class LevelInfo {

    public int total;
    public String description;

    public int tier;

    public int count;
    public String title;

    public LevelInfo(DataInputStream dataInputStream) {
        try {
            // The leading byte is read and discarded. Any read failure leaves the remaining fields
            // null or 0.
            dataInputStream.readByte();
            this.title = dataInputStream.readUTF();
            this.description = dataInputStream.readUTF();
            this.count = dataInputStream.readShort();
            // Example: a count of 12 gives 60.
            this.total = this.count * 5;
            this.tier = dataInputStream.readByte();
        } catch (Exception e) {
        }
    }

    public LevelInfo() {
    }
}
