package unnamed;

/**
 * Per-entry flag, frame id and x/y offsets into one BitmapFont, read by SpriteSheet.draw. Nothing
 * fills it yet (SpriteSheet never creates one), as in its L twin ByteSpriteLayer.
 */
public final class Stage extends ResourceBase {
	private byte flags[];
	private byte frameIds[];
	private byte offsetX[];
	private byte offsetY[];
	private BitmapFont spriteSet;

	public byte getIndex(int index) {
		return flags[index];
	}

	public byte getOffset(int index) {
		return frameIds[index];
	}

	public byte getOffsetX(int index) {
		return offsetX[index];
	}

	public byte getOffsetY(int index) {
		return offsetY[index];
	}

	public BitmapFont getSprite() {
		return spriteSet;
	}
}
