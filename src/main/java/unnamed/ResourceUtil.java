/*
 * Static helpers for packed resources. loadBytes reads an archive header made of a little-endian
 * file count and one offset per file, then returns a single entry. loadImage turns such an entry
 * into a MIDP Image.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceUtil
{
    private static byte[] oneByteBuf = new byte[1];
    private static byte[] twoByteBuf = new byte[2];
    private static byte[] fourByteBuf = new byte[4];

    /**
     * Builds the value from cnt bytes at off, with the last byte most significant. Only that top
     * byte keeps its sign, so {0x01,0x02} gives 513 and {0x00,0xFF} gives -256.
     */
    public static int readLittleEndian(byte[] buf, int off, int cnt)
    {
        int val = 0;
        for (int i = cnt - 1; i >= 0; i--)
        {
            val <<= 8;
            //The dominant byte is the highest byte of the number
            if (i == cnt - 1)
            {
                val |= buf[i + off];
            }
            else
            {
                val |= ((buf[i + off] & 0xFF));
            }
        }
        return val;
    }

    public static Image loadImage(String resource, int index)
    {
        byte[] data;
        data = loadBytes(resource, index);
        Image img = Image.createImage(data, 0, data.length);
        data = null;
        System.gc();
        return img;
    }

    public static byte[] loadBytes(String resource, int index)
    {
        int offset = 0, size = 0;
        try
        {
            InputStream is = resource.getClass().getResourceAsStream(resource);
            is.read(fourByteBuf);
            int fileCount = readLittleEndian(fourByteBuf, 0, 4);//File count
            for (int i = 0; i < fileCount; i++)
            {
                is.read(fourByteBuf);
                if (i == index)
                {
                    offset = readLittleEndian(fourByteBuf, 0, 4);
                }
                else if (i == index + 1)
                {
                    // An entry's size is the next offset minus its own, so both slots index and
                    // index+1 are needed.
                    size = readLittleEndian(fourByteBuf, 0, 4) - offset;
                }
            }
            // The stream already sits past the offset table here, so offsets count from its end.
            is.skip(offset);
            byte data[] = new byte[size];
            new DataInputStream(is).readFully(data);
            is.close();
            is = null;
            return data;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any failure is printed and null is returned instead of data.
            return null;
        }
    }

    private ResourceUtil()
    {
    }
}
