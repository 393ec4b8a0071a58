/*
 * Reads a resource as UTF-16 text and collects each property name and value pair in it, in text
 * order, as a CsvLine. getProperty and getCount then expose the pairs by index. count stays 0
 * until a load finds non-empty text, so getProperty returns null before that.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class PropertyList {

    private int count;

    private Vector properties = new Vector(200, 2);

    public PropertyList() {
        count = 0;
    }

    public final boolean load(String str, int i) {
        // The int argument is ignored, and text is always read through getResourceAsStream. Null
        // means the read failed; empty text succeeds with nothing added.
        String readText = readText(str, -1);
        if (readText == null) {
            return false;
        }
        if (readText.length() > 0) {
            int start = 0;
            int end;
            int nameIndex = -1;
            do {
                // Each pass finds a <, then the next property name=, then the quoted name and the
                // quoted value after value=. For example, <property name="speed" value="3"/> adds
                // CsvLine("speed", "3").
                if ((end = readText.indexOf("<", start)) >= 0 && (nameIndex = readText.indexOf("property name=", end)) >= 0
                        && (start = readText.indexOf("\"", nameIndex)) >= 0 && (end = readText.indexOf("\"", start + 1)) >= 0) {
                    start++;
                    String propertyName = readText.substring(start, end);
                    int valueIndex = readText.indexOf("value=", start);
                    if (valueIndex >= 0 && (start = readText.indexOf("\"", valueIndex)) >= 0 && (end = readText.indexOf("\"", start + 1)) >= 0) {
                        start++;
                        CsvLine csvLine = new CsvLine(propertyName, readText.substring(start, end));
                        this.properties.addElement(csvLine);
                    }
                }
                // a tag with no property after it ends the scan
            } while (start >= 0 && end >= 0 && nameIndex >= 0);
            this.count = this.properties.size();
            return true;
        }
        return true;
    }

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
                // available() is taken as the size of the whole resource.
                bArr = new byte[dataInputStream.available()];
                dataInputStream.readFully(bArr);
                dataInputStream.close();
            } else {
                bArr = ResourceReader.readResourceBytes(str, i);
            }
            // UTF-16 text; the first char (byte order mark) is skipped
            char[] cArr = new char[((bArr.length / 2) - 1)];
            for (int unit = 1; unit < bArr.length / 2; unit++) {
                cArr[unit - 1] = (char) ResourceReader.readBigEndian(bArr, unit << 1, 2);
            }
            String str2 = new String(cArr);
            System.gc();
            return str2;
        } catch (Exception e) {
            return null;
        }
    }

    public final int getCount() {
        return this.count;
    }
}
