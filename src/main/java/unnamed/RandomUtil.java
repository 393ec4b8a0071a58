/*
 * Random ints from one shared generator seeded with the clock. randomBelow folds negatives to
 * positives for 0..max-1, while randomRemainder keeps the sign, giving -(max-1)..max-1.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil
{
    private Random localRandom = new Random();
    private static Random sharedRandom = new Random();
    
    static
    {
        sharedRandom.setSeed(System.currentTimeMillis());
    }
    
    public RandomUtil()
    {
        localRandom.setSeed(System.currentTimeMillis());
    }
    
    public static int randomBelow(int max)
    {
        int val = sharedRandom.nextInt();
        if (val < 0)
        {
            // Integer.MIN_VALUE has no positive counterpart, so it maps to 0.
            val = (val == Integer.MIN_VALUE) ? 0 : -val;
        }
        return val % max;
    }
    
    public static int randomRemainder(int max)
    {
        int val = sharedRandom.nextInt();
        return val % max;
    }
}
