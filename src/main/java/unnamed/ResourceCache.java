/*
 * Caches animation sets in caller-chosen slots and keeps per-slot flags for them and for bitmap
 * fonts. The arrays are static, so each new instance replaces them for every user.
 */
package unnamed;

public final class ResourceCache {

    public static AnimationSet[] images;
    public static BitmapFont[] sprites;
    public int[] lockFlags;
    private int[] loadedFlags;

    public ResourceCache(int imagePoolSize, int spritePoolSize) {
        images = new AnimationSet[100];
        sprites = new BitmapFont[80];
        lockFlags = new int[100];
        loadedFlags = new int[80];
    }

    public final AnimationSet getImage(String path, int index, int lockValue) {
        if (images[index] != null) {
            // A lock value of 1 is sticky: once stored, later calls cannot change it.
            if (lockFlags[index] != 1) {
                lockFlags[index] = lockValue;
            }

            return images[index];
        } else {
            AnimationSet img = new AnimationSet();

            try {
                img.load(path);
                images[index] = img;
                if (lockFlags[index] != 1) {
                    lockFlags[index] = lockValue;
                }
            } catch (Exception e) {
                // On failure the unloaded set is still returned but the slot stays empty, so the
                // next call tries to load again.
                e.printStackTrace();
            }

            return img;
        }
    }

    public final BitmapFont getSprite(String path, int index, int lockValue) {
        if (sprites[index] != null) {
            if (loadedFlags[index] != 1) {
                loadedFlags[index] = 1;
            }

            return sprites[index];
        } else {
            BitmapFont sprite = new BitmapFont();

            try {
                sprite.load(path);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The slot is marked 1 even when loading failed.
            if (loadedFlags[index] != 1) {
                loadedFlags[index] = 1;
            }

            return sprite;
        }
    }
}
