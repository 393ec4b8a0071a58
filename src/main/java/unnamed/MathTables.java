/*
 * Provides integer trigonometry by lookup into sin and cos tables of 360 ints each, which the
 * static initializer loads once from resources. It also supplies an integer absolute value and an
 * integer square root.
 */
package unnamed;

public class MathTables
{
	
	private static int[] sinTable;
	
	private static int[] cosTable;

	public static int sin(int angle)
	{
		// angle must be 0 to 359; nothing wraps it, so any other value throws
		// ArrayIndexOutOfBoundsException.
		return sinTable[angle];
	}

	public static int cos(int angle)
	{
		return cosTable[angle];
	}

	public static int tan(int angle)
	{
		// Shifting sin left by 10 makes the quotient 1024 times the plain ratio of the table
		// values.
		return (sin(angle) << 10) / cos(angle);
	}

	public static int abs(int value)
	{
		return value < 0 ? -value : value;
	}

	public static int sqrt(double value)
	{
		int result = 0;

		int bit = 1 << 30;

		// Bit-by-bit integer square root with trial bits stepping down by powers of four: for 16,
		// only the 1<<4 step succeeds, setting result to 16, which the later steps halve twice to
		// 4.
		while(bit != 0)
		{
			int candidate = bit | result;
			result >>= 1;

			if(value >= candidate)
			{
				value -= candidate;
				result |= bit;
			}

			bit >>= 2;
		}

		return result;
	}

	private static void loadTables()
	{
		try
		{
			MathTables.sinTable = new int[360];
			MathTables.cosTable = new int[360];

			java.io.DataInputStream sinStream = new java.io.DataInputStream(java.lang.Runtime.getRuntime().getClass().getResourceAsStream("/res/math/stbl.bin"));
			java.io.DataInputStream cosStream = new java.io.DataInputStream(java.lang.Runtime.getRuntime().getClass().getResourceAsStream("/res/math/ctbl.bin"));
			
			// An IOException partway through leaves the remaining entries at 0.
			for(int i = 0; i < 360; ++i)
			{
				sinTable[i] = sinStream.readInt();
				cosTable[i] = cosStream.readInt();
			}

			sinStream.close();
			cosStream.close();
		}
		catch(java.io.IOException exception)
		{
			exception.printStackTrace();
		}
	}
	
	static
	{
		loadTables();
		random = new java.util.Random(System.currentTimeMillis());
	}
	
	private static java.util.Random random;
	
}
