/*
 * Caches MapLayer and ImageSprite objects in static arrays indexed by slot, loading each one from
 * a path on first request. Each slot keeps a usage code; once a slot holds 1, later requests never
 * change it. releaseSprites unloads only sprites whose code is 2.
 */
package unnamed;

public class SpriteBankCache {

	/**
	 * These arrays are static, so building a second cache replaces them for every user.
	 */
	public static MapLayer[] sprites;
	public static ImageSprite[] clips;
	private int[] spriteUsage;
	private int[] clipUsage;

	public SpriteBankCache(int spriteCount, int clipCount) {
		sprites = new MapLayer[spriteCount];
		clips = new ImageSprite[clipCount];
		spriteUsage = new int[spriteCount];
		clipUsage = new int[clipCount];
	}

	/**
	 * When the load throws, this returns the new, unloaded MapLayer without storing it in the
	 * slot, so the next call for that index tries the load again.
	 */
	public MapLayer getSprite( String path , int index , int usage) {
		if(sprites[index]!=null){
			if(spriteUsage[index]!=1)
			spriteUsage[index] = usage;
			return sprites[index];
		}
		MapLayer sprite = new MapLayer();
		try {
			sprite.load(path);
			sprites[index] = sprite;
			if(spriteUsage[index]!=1)
			spriteUsage[index] = usage;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sprite;
	}

	public ImageSprite getClip( String path , int index , int usage ) {
		if(clips[index] != null){
			if(clipUsage[index]!=1)
			clipUsage[index] = usage;
			return clips[index];
		}
		ImageSprite clip = new ImageSprite();
		try {
			clip.load(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(clipUsage[index]!=1)
		clipUsage[index] = usage;
		return clip;
	}

	/**
	 * Clips are never released here. Sprite slots marked 1 or any code other than 2 stay loaded.
	 */
	public void releaseSprites() {
		for ( int i = 0; i < spriteUsage.length; i++ ) {
			if ( spriteUsage[i] != 2 || sprites[i] == null)
				continue;
			sprites[i].unload();
			sprites[i] = null;
		}
	}

	public MapLayer getSpriteAt( int index ) {
		return sprites[index];
	}
}
