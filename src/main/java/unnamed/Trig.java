/*
 * Integer trigonometry from two 360-entry lookup tables read from resources when the class
 * initialises, plus integer absolute value and square root.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

public final class Trig {

    private static int[] cosTable;

    private static int[] sinTable;

    static {
        try {
            sinTable = new int[360];
            cosTable = new int[360];
            DataInputStream dataInputStream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/math/stbl.bin"));
            DataInputStream dataInputStream2 = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/math/ctbl.bin"));
            for (int i = 0; i < 360; i++) {
                sinTable[i] = dataInputStream.readInt();
                cosTable[i] = dataInputStream2.readInt();
            }
            dataInputStream.close();
            dataInputStream2.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        new Random(System.currentTimeMillis());
    }

    /**
     * There is no range check, so i must be from 0 to 359.
     */
    public static int sin(int i) {
        return sinTable[i];
    }

    public static int tangent(int i) {
        // The ratio is scaled by 1024: equal sin and cos entries give 1024. A cos entry of 0
        // throws ArithmeticException.
        return (sinTable[i] << 10) / cosTable[i];
    }

    /**
     * Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
     */
    public static int abs(int i) {
        return i < 0 ? -i : i;
    }

    // integer square root, bit by bit
    public static int sqrt(double d) {
        // bit starts at 2^30 and moves down two places per step, building the floor of the root.
        // For d = 10, root becomes 4 at bit 4 and then 3 at bit 1. A negative d gives 0.
        int bit = 1073741824;
        int root = 0;
        while (bit != 0) {
            int trial = bit | root;
            int shifted = root >> 1;
            if (d >= ((double) trial)) {
                root = shifted | bit;
                d -= (double) trial;
            } else {
                root = shifted;
            }
            bit >>= 2;
        }
        return root;
    }
}
