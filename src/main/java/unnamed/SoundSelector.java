/*
 * Collects key presses as digits in a six-slot ring and compares them with a fixed list of
 * six-digit codes, returning the index of the code that matches. Stored input is cleared after a
 * pause of more than two seconds between keys and after a match.
 */
package unnamed;

public final class SoundSelector
{
	private static int[] inputDigits;
	private static long lastKeyTime;
	private static long enabledTime;
	private static int inputIndex;
	private static final int[] validCodes = {
		191928, 282837, 373746, 464655, 513795, 646473,
		737382, 828291
	};

	public static boolean pushKey(int key)
	{
		int digit = keyToDigit(key);
		
		if(!isEnabled())
			return false;

		// The pause check runs before the digit check, so even an unmapped key after a pause
		// clears the stored digits.
		if(java.lang.System.currentTimeMillis() - lastKeyTime > 2000L)
			reset();

		if(digit < 0)
			return false;

		inputDigits[inputIndex] = digit;
		inputIndex++;
		// The index wraps after six digits, so a seventh digit overwrites slot 0.
		inputIndex %= inputDigits.length;
		
		lastKeyTime = java.lang.System.currentTimeMillis();
		
		return true;
	}

	public static int keyToDigit(int key)
	{
		switch(key)
		{
			// Cases take the bit values produced by DeviceInfo.mapKeyCode; for example, 512, which
			// code 48 maps to, gives digit 0.
			case 512:
				return 0;
			case 1:
				return 4;
			case 4:
				return 2;
			case 1024:
				return 1;
			case 4096:
				return 3;
			case 32768:
				return 7;
			case 2:
				return 6;
			case 8:
				return 8;
			case 131072:
				return 9;
			default:
				return -1;
		}
	}

	public static int matchCode()
	{
		int code;

		if(isEnabled())
		{
			code = 0;
			
			// Slots are read in storage order, so digits 1, 2, 3 after a reset give 123000.
			for(int i = 0; i < inputDigits.length; ++i)
				code = code * 10 + inputDigits[i];
			
			for(int i = 0; i < validCodes.length; ++i)
			{
				if(code == validCodes[i])
				{
					reset();
					return i;
				}
			}
			
			return -1;
		}
		else
		{
			return -1;
		}
	}

	public static boolean isEnabled()
	{
		// Input counts only within 50000 ms of enabledTime.
		return java.lang.System.currentTimeMillis() - enabledTime < 50000L;
	}

	private static void reset()
	{
		inputIndex = 0;
		
		for(int i = 0; i < inputDigits.length; ++i)
			inputDigits[i] = 0;
	}

	static
	{
		lastKeyTime = 0L;
		enabledTime = 0L;
		inputIndex = 0;
		inputDigits = new int[6];
	}
}
