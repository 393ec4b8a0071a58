/*
 * Keeps static slot tables of sprites, palettes and per-slot use counts. Every construction
 * replaces them all, dropping any cached entries, and it ignores both hint arguments. loadSprite
 * loads a sprite once per slot and returns the cached copy afterwards. Slot 0 is the exception: it
 * is never cached.
 */
package unnamed;

public final class ResourceCache2 {
   public static SpriteData[] primarySprites;
   public static SpriteData[] sprites;
   public static ColorPalette[] images;
   public static int[] useCounts;

   public ResourceCache2(int spriteHint, int imageHint) {
      sprites = new SpriteData[100];
      useCounts = new int[100];
      images = new ColorPalette[80];
      primarySprites = new SpriteData[2];
   }

   public final SpriteData loadSprite(String path, int slot, int useCount) {
      SpriteData sprite;
      // Slot 0 always loads a fresh sprite. It goes into primarySprites[0] the first time and
      // overwrites primarySprites[1] after that.
      if(sprites[slot] == null || slot == 0) {
         sprite = new SpriteData();

         try {
            sprite.load(path);
            if(slot == 0) {
               if(primarySprites[0] != null) {
                  primarySprites[1] = sprite;
               } else {
                  primarySprites[0] = sprite;
               }
            } else {
               sprites[slot] = sprite;
            }

            // Once a slot's use count is 1 it stays 1. Any other count is replaced by the latest
            // caller's value.
            if(useCounts[slot] != 1) {
               useCounts[slot] = useCount;
            }
         } catch (Exception e) {
            // On a load failure the new object is still returned, but it is not stored in any
            // slot.
            e.printStackTrace();
         }
      } else {
         if(useCounts[slot] != 1) {
            useCounts[slot] = useCount;
         }

         sprite = sprites[slot];
      }

      return sprite;
   }
}
