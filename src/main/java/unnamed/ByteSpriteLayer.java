/*
 * Maps entry indexes to a frame id and x/y offsets in an ImageSprite and draws that frame; any
 * entry whose flag is 2 is skipped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ByteSpriteLayer extends Resource {
	protected byte flags[];
	protected byte frameIds[];
	protected byte offsetX[];
	protected byte offsetY[];
	protected ImageSprite spriteSet;

	public byte getFlag(int index) {
		return flags[index];
	}

	public void drawFrame(Graphics g, int frameId, int x, int y, int anchor)
	{
		// Low byte is the unsigned entry index:
		int index = frameId & 0xFF;
		
		if (getFlag(index) == 2)
			return;
	    // Keeps every bit of frameId above the low byte and puts the entry's stored frame id in
	    // the low byte.
	    frameId = (frameId & (~0xFF)) | (frameIds[index] & 0xFF);
		spriteSet.draw(g, x + offsetX[index], y + offsetY[index], frameId, anchor);
	}
}
