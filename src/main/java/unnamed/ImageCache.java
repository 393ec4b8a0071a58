/*
 * Caches loaded sprites in static arrays indexed by slot, with a reference flag per slot that
 * decides which slots releaseImages frees. Loads for index 0 always read the file again and go
 * into the two-entry fixedImages array instead of the main cache. The constructor replaces all the
 * static arrays, so every instance shares them and creating one resets them.
 */
package unnamed;

public class ImageCache {
	private static SpriteData[] fixedImages;
	private static SpriteData[] images;
	public static ImageStrip[] frames;
	private static int[] refFlags;
	
	private static int[] levels;
	
	public ImageCache(int imageCount, int frameSlots) {
		images = new SpriteData[imageCount];
		refFlags = new int[imageCount];
		levels = new int[frameSlots];
		frames = new ImageStrip[frameSlots];
		
		fixedImages = new SpriteData[2];
	}
	
	/**
	 * A cached non-zero slot is returned without reloading. A flag of 1 is never overwritten, so
	 * that slot survives releaseImages, while a flag of 2 marks the slot for release. If load
	 * throws, the unstored image is still returned and the flag is left unchanged.
	 */
	public SpriteData loadImage(String path, int index, int ref) {
		if ((images[index] != null)
				&& (index != 0)) {
			if (refFlags[index] != 1) {
				refFlags[index] = ref;
			}
			return images[index];
		}
		SpriteData image = new SpriteData();
		try {
			image.load(path);
			if (index == 0) {
				// The first index-0 load fills slot 0, and each later one overwrites slot 1.
				if (fixedImages[0] != null) {
					fixedImages[1] = image;
				} else {
					fixedImages[0] = image;
				}
			} else {
				images[index] = image;
			}
			if (refFlags[index] != 1) {
				refFlags[index] = ref;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}
	
	public SpriteData getImage(int index) {
		return images[index];
	}
	
	public SpriteData getFixedImage(int index) {
		return fixedImages[index];
	}
	
	/**
	 * Slot 0 of fixedImages and slot 0 of images are never released here.
	 */
	public void releaseImages() {
		if (fixedImages != null) {
			for (int idx = 0; idx < fixedImages.length; idx++) {
				if ((fixedImages[idx] != null)
						&& (idx != 0)) {
					fixedImages[idx].release();
					fixedImages[idx] = null;
				}
			}
		}
		for (int idx = 1; idx < refFlags.length; idx++) {
			if ((refFlags[idx] == 2)
					&& (images[idx] != null)) {
				images[idx].release();
				images[idx] = null;
			}
		}
	}
	
	public boolean hasRefFlag(int index, int flag) {
		return refFlags[index] == flag;
	}
}
