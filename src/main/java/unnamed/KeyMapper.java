/*
 * Translates a key index into a key code: indexes 0 to 11 give the MIDP codes for '1', '3', '0',
 * '7', '9', '*', '#', '2', '4', '5', '6' and '8' in that order, 12 and 13 give -6 and -7, and any
 * other index gives 0.
 */
package unnamed;

public final class KeyMapper {
   public final int mapKey(int keyIndex) {
      int keycode = 0;
      switch(keyIndex) {
      case 0:
         keycode = 49;
         break;
      case 1:
         keycode = 51;
         break;
      case 2:
         keycode = 48;
         break;
      case 3:
         keycode = 55;
         break;
      case 4:
         keycode = 57;
         break;
      case 5:
         keycode = 42;
         break;
      case 6:
         keycode = 35;
         break;
      case 7:
         keycode = 50;
         break;
      case 8:
         keycode = 52;
         break;
      case 9:
         keycode = 53;
         break;
      case 10:
         keycode = 54;
         break;
      case 11:
         keycode = 56;
         break;
      case 12:
         keycode = -6;
         break;
      case 13:
         keycode = -7;
      }

      return keycode;
   }
}
