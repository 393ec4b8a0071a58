/*
 * Holds a key with a comma-separated value string and splits that string on demand, either into
 * raw strings or into parsed ints. Both splitters size their result arrays with countValues, so
 * all three methods must treat commas the same way.
 */
package unnamed;

public class CommaList {
	protected String key;
	protected String values;
	
	public CommaList(String key, String values) {
		this.key = key;
		this.values = values;
	}
	
	public String getKey() {
		return this.key;
	}
	
	/**
	 * Each segment before a comma is parsed, then the tail after the last comma; "3,5,7" gives
	 * {3,5,7}. An empty or non-numeric segment, as in "1,,2", makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int[] parseIntArray() {
		int position = 0;
		int idx = 0;
		
		int[] intExpansions = new int[countValues()];
		for (int searchIdx = 0;
				(searchIdx = this.values.indexOf(",", position)) >= 0;
				position = searchIdx + 1) {
			String valueStr = this.values.substring(position, searchIdx);
			
			intExpansions[(idx++)] = Integer.parseInt(valueStr);
		}
		intExpansions[idx] = Integer.parseInt(this.values.substring(position));
		
		return intExpansions;
	}
	
	/**
	 * Empty segments are kept, so "a,,b" gives {"a","","b"}.
	 */
	public String[] splitValues() {
		int position = 0;
		int idx = 0;
		
		String[] strExpansions = new String[countValues()];
		for (int searchIdx = 0;
				(searchIdx = this.values.indexOf(",", position)) >= 0;
				position = searchIdx + 1) {
			String valueStr = this.values.substring(position, searchIdx);
			
			strExpansions[(idx++)] = valueStr;
		}
		strExpansions[idx] = this.values.substring(position);
		
		return strExpansions;
	}
	
	/**
	 * Counts commas plus one, so "" counts as 1 and "a,b," as 3.
	 */
	public int countValues() {
		int position = 0;
		int count = 0;
		
		while ((position = this.values.indexOf(",", position)) >= 0) {
			position++;
			count++;
		}
		return count + 1;
	}
}
