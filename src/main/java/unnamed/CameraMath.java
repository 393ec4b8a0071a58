/*
 * Holds a camera's width, height and depth plus three settable values, and builds a shared static
 * table of per-row scale factors. The table and its parameters are static and built once, by the
 * first constructor call; later instances reuse them. initTable searches for the step increment
 * that gives a row count nearest 150, stores it in shift, and fills table with values that fall
 * off linearly from base/2.
 */
package unnamed;

public class CameraMath {
	/**
	 * Stays true after the first build, so every later constructor skips initTable.
	 */
	private static boolean initialized = false;
	
	public static int[] table;
	public int valueA;
	public int valueB;
	public int valueC;
	public int valueH;
	public int valueD;
	public int valueF;
	private int width;
	private int height;
	private int depth;
	public static int dist;
	public static int scaleBase;
	public static int shift;
	public static int base;
	public static int spread;

	public CameraMath( int width , int height , int depth ) {
		this.width = width;
		this.height = height;
		this.depth = depth;
		initTable();
	}

	public void setValues( int valueA , int valueB , int valueC ) {
		this.valueA = valueA;
		this.valueB = valueB;
		this.valueC = valueC;
	}

	public int getValueA() {
		return valueA;
	}

	public int getValueB() {
		return valueB;
	}

	public int getValueC() {
		return valueC;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDepth() {
		return depth;
	}

	/**
	 * Worked numbers: table gets 150/2 = 75 entries. scaleBase = 45*150/(300-45) + 150 = 6750/255
	 * + 150 = 26 + 150 = 176. So table[0] = 176*300/176 = 300 and table[74] = 28*300/176 = 47.
	 */
	private void initTable() {
		if (initialized) {
			return;
		}
		base = 600;
		int maxRows = 1200;
		
		spread = 45;
		int theta = 0;
		
		int h0 = FixedMath.tan(theta) * base / 2 >> 10;
		System.out.println( (new StringBuffer()).append( "h>>>>::" ).append( h0 ).toString() );

		int desiredRows = 150;
		
		int minError = 100000;
		int bestShift = 0;
		int bestRows = 0;
		int bestError = 100000;
		// This loop variable hides the static field shift; the field is set only after the search
		// ends. Because the comparison is strict, the first shift with the smallest error wins a
		// tie.
		for ( int shift = 250; shift < 500; shift++ ) {
			int rows = 0;
			int step = 2048;
			// Advance by a growing fixed-point step until maxRows is covered
			int travelled = 0;
			// Each pass adds two rows and moves forward by the whole part of step/1024, starting
			// at 2. The step grows by shift each time, so a larger shift covers maxRows in fewer
			// rows.
			while ( travelled < maxRows ) {
				rows+=2;
				travelled += step >> 10;
				step+=shift;
			}

			if ( FixedMath.abs( rows - desiredRows ) < minError ) {
				bestShift = shift;
				bestRows = rows;
				minError = FixedMath.abs( rows - desiredRows );
			}
		}

		System.out.println( (new StringBuffer()).append( "result 2 : off = " ).append( bestShift ).append( " rlen = " ).append( bestRows ).toString() );
		System.out.println("Camera SZ test end.");
		shift = bestShift;
		table = new int[desiredRows / 2];
		scaleBase = spread * desiredRows  / (base / 2 - spread) + desiredRows;
		for (int i = 0; i < table.length; i++) {
			table[i] = (scaleBase - i * 2) * (base / 2) / scaleBase;
		}
		initialized = true;
	}
}
