package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Holds name/value pairs from property name="..." value="..." tags as CsvLine objects, in file
 * order.
 */
public final class PropertyList {

    private int count;

    private Vector properties = new Vector(200, 2);

    public PropertyList() {
        count = 0;
    }

    /**
     * i is unused; the resource is always read with -1. Returns false only when the text cannot be
     * read, and empty text gives 0 entries.
     */
    public final boolean load(String str, int i) {
        String readText = readText(str, -1);
        if (readText == null) {
            return false;
        }
        if (readText.length() > 0) {
            int i2 = 0;
            int indexOf;
            int nameIndex = -1;
            do {
                // The scan ends as soon as any search returns -1; each match resumes from the
                // value's quote.
                if ((indexOf = readText.indexOf("<", i2)) >= 0 && (nameIndex = readText.indexOf("property name=", indexOf)) >= 0
                        && (i2 = readText.indexOf("\"", nameIndex)) >= 0 && (indexOf = readText.indexOf("\"", i2 + 1)) >= 0) {
                    i2++;
                    String substring = readText.substring(i2, indexOf);
                    int valueIndex = readText.indexOf("value=", i2);
                    if (valueIndex >= 0 && (i2 = readText.indexOf("\"", valueIndex)) >= 0 && (indexOf = readText.indexOf("\"", i2 + 1)) >= 0) {
                        i2++;
                        CsvLine csvLine = new CsvLine(substring, readText.substring(i2, indexOf));
                        this.properties.addElement(csvLine);
                    }
                }
                // a tag with no property after it ends the scan
            } while (i2 >= 0 && indexOf >= 0 && nameIndex >= 0);
            // getProperty is bounded by this cached count.
            this.count = this.properties.size();
            return true;
        }
        return true;
    }

    /**
     * Returns null for any index outside 0 to count-1.
     */
    public final CsvLine getProperty(int i) {
        if (i < 0 || i >= this.count) {
            return null;
        }
        return (CsvLine) this.properties.elementAt(i);
    }

    private String readText(String str, int i) {
        try {
            byte[] bArr;
            if (i < 0) {
                DataInputStream dataInputStream = new DataInputStream(str.getClass().getResourceAsStream(str));
                bArr = new byte[dataInputStream.available()];
                dataInputStream.readFully(bArr);
                dataInputStream.close();
            } else {
                bArr = ResourceReader.readResourceBytes(str, i);
            }
            // UTF-16 text; the first char (byte order mark) is skipped
            char[] cArr = new char[((bArr.length / 2) - 1)];
            // Big-endian pairs: 10 bytes give 4 chars, which is 5 code units less the mark.
            for (int i2 = 1; i2 < bArr.length / 2; i2++) {
                cArr[i2 - 1] = (char) ResourceReader.readBigEndian(bArr, i2 << 1, 2);
            }
            String str2 = new String(cArr);
            System.gc();
            return str2;
        } catch (Exception e) {
            // A missing resource or any read error ends up here as null.
            return null;
        }
    }

    public final int getCount() {
        return this.count;
    }
}
