/*
 * Declares boolean queries that callers use as yes-or-no tests. Every argument is an int or a
 * String, and what each position means is decided by the implementing class, since the parameter
 * names are only ordinal.
 */
package unnamed;

public interface Director
{
	
	public boolean checkArea(int first, int second, int third, int fourth);
	
	public boolean checkPoint(int first, int second);
	
	public boolean checkFlag(int first);
	
	public boolean checkTriple(int first, int second, int third);
	
	public boolean checkTripleAt(int first, int second, int third);
	
	public boolean checkStrings(int first, int second, String third, String fourth);
	
	public boolean checkStringsThree(int first, int second, String third, String fourth, String fifth);
	
	public boolean checkIndex(int first);
	
	public boolean checkBoxAt(int first, int second, int third, int fourth, int fifth);
	
	public boolean checkBoxOther(int first, int second, int third, int fourth, int fifth);
	
	public boolean checkRectAt(int first, int second, int third, int fourth);
	
	public boolean checkCode(int first);
	
	public boolean checkMode(int first);
	
	public boolean checkPair(int first, int second);
	
	public boolean checkRect(int first, int second, int third, int fourth);
	
	public boolean checkGroup(int first);
	
	public boolean checkBox(int first, int second, int third, int fourth, int fifth);
	
	/**
	 * Three String arguments sit between an int pair and a trailing int, so callers must match
	 * this order exactly.
	 */
	public boolean checkStringsSix(int first, int second, String third, String fourth, String fifth, int sixth);
	
	public boolean checkValue(int first);
	
	/**
	 * The only query with no arguments, so its answer rests entirely on the implementer's own
	 * state.
	 */
	public boolean checkReady();
	
	public boolean checkPairAt(int first, int second);
	
}
