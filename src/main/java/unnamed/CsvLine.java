/*
 * Holds a key and a comma-separated value string, and splits that string on demand into its parts,
 * either as strings or parsed as ints. Both splitters size their result with countCommas, which is
 * one more than the comma count, so each comma-separated part gets exactly one slot.
 */
package unnamed;

public final class CsvLine {
   private String key;
   private String values;

   public CsvLine(String key, String values) {
      this.key = key;
      this.values = values;
   }

   public final String getKey() {
      return this.key;
   }

   /**
    * Example: "3,-1,7" gives {3, -1, 7}. An empty part, as in "1,,2" or an empty string, makes
    * Integer.parseInt throw NumberFormatException.
    */
   public final int[] parseInts() {
      int start = 0;
      int index = 0;
      int[] result = new int[this.countCommas()];

      int comma;
      for(; (comma = this.values.indexOf(",", start)) >= 0; start = comma + 1) {
         String part = this.values.substring(start, comma);
         result[index++] = Integer.parseInt(part);
      }

      // The last part has no comma after it, so the loop never reaches it and it is taken here.
      result[index] = Integer.parseInt(this.values.substring(start));
      return result;
   }

   public final String[] splitValues() {
      int start = 0;
      int index = 0;
      String[] result = new String[this.countCommas()];

      int comma;
      for(; (comma = this.values.indexOf(",", start)) >= 0; start = comma + 1) {
         String part = this.values.substring(start, comma);
         result[index++] = part;
      }

      result[index] = this.values.substring(start);
      return result;
   }

   private int countCommas() {
      int commas = 0;
      int position = 0;

      for(; (position = this.values.indexOf(",", position)) >= 0; ++commas) {
         ++position;
      }

      return commas + 1;
   }
}
