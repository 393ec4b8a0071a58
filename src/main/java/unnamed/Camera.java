/*
 * Fixes the screen at 240 by 320 with depth 1200, and builds shared projection values once for all
 * instances. Those values are offset, found by searching simulated accelerating runs, focal,
 * derived from the field of view, and scaleTable, derived from focal. Later cameras reuse them.
 * posX, posY and posZ belong to each instance and are set only through setPosition.
 */
package unnamed;

public final class Camera {

    private int screenWidth;
    private int screenHeight;
    private int maxDepth;
    private static int viewWidth;
    private static int fieldOfView;
    public static int offset;
    public static int focal;
    public static int screenX;
    private static boolean initialized = false;
    public static int[] scaleTable;
    public int posX;
    public int posY;
    public int posZ;
    public int scale;

    /**
     * The three arguments are not read; the sizes are always the fixed values below.
     */
    public Camera(int width, int height, int depth) {
        screenWidth = 240;
        screenHeight = 320;
        maxDepth = 1200;
        initTables();
    }

    public final void setPosition(int x, int y, int z) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final int getPosZ() {
        return this.posZ;
    }

    public final int getScreenWidth() {
        return this.screenWidth;
    }

    public final int getScreenHeight() {
        return this.screenHeight;
    }

    public final int getScreenDepth() {
        return this.maxDepth;
    }

    private void initTables() {
        if (!initialized) {
            viewWidth = 600;
            fieldOfView = 45;
            int height = Trig.tangent(0) * viewWidth / 2 >> 10;
            System.out.println("h>>>>::" + height);
            int bestOffset = 0;
            int bestError = 100000;
            int bestLength = 0;

            // search the acceleration whose run over 1200 units takes closest to 184 steps
            for (int step = 250; step < 500; ++step) {
                int length = 0;
                int speed = 2048;
                int distance = 0;
                // distance advances by speed in 10-bit fixed point, so the starting 2048 moves 2
                // units per pass, while speed grows by step and length counts 2 per pass.
                while (distance < 1200) {
                    length += 2;
                    distance += speed >> 10;
                    speed += step;
                }

                // The compare is strict, so on equal error the smaller step found first is kept.
                if (Trig.abs(length - 184) < bestError) {
                    bestOffset = step;
                    bestLength = length;
                    bestError = Trig.abs(length - 184);
                }
            }

            System.out.println("result 2 : off = " + bestOffset + " rlen = " + bestLength);
            System.out.println("Camera SZ test end.");
            offset = bestOffset;
            scaleTable = new int[92];
            // With these constants focal is 45 * 184 / 255 + 184 = 32 + 184 = 216 in integer
            // arithmetic.
            focal = fieldOfView * 184 / (viewWidth / 2 - fieldOfView) + 184;

            for (int i = 0; i < scaleTable.length; ++i) {
                // Entry i scales half the view width by (focal - 2i) / focal, so entry 0 is 300
                // and entry 91 is 34 * 300 / 216 = 47.
                scaleTable[i] = (focal - (i << 1)) * (viewWidth / 2) / focal;
            }

            initialized = true;
        }
    }
}
