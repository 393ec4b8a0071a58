/*
 * Loads a tile set whose file starts with the Resource directory. It is followed by per-layer
 * tables of a sprite index and, for every cell, a draw flag and a tile id, and then one
 * ImageSprite is loaded per directory name. paint looks a cell up in a layer's tables and draws
 * the base sprite image. When an animation frame layer exists for that layer, it also draws that
 * frame on top.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class TileSet extends Resource
{
	protected byte layerCount;
	protected String[] names2;
	protected byte[] spriteIndex;
	protected byte[] cellCount;
	protected byte[][] flags;
	protected byte[][] tileIds;
	protected ImageSprite[] sprites;
	protected ByteSpriteLayer[][] frames;

	public int getLayerCount()
	{
		return layerCount;
	}

	public void paint(Graphics graphics, int x, int y, int typeIndex, int cell, int anim, int frame)
	{
		ByteSpriteLayer layer = null;
		// frames rows are null unless set elsewhere, and an out-of-range frame index also falls
		// back to the base sprite alone.
		if (this.frames[typeIndex] != null && frame >= 0 && frame < this.frames[typeIndex].length)
		{
			layer = this.frames[typeIndex][frame];
		}

		int tileId = cell & 0xff;
		byte tileValue = this.tileIds[typeIndex][tileId];
		byte spriteIdx = this.spriteIndex[typeIndex];

		// keep the transform bits above the low byte of the cell
		int tileWithFlags = (tileValue & 0xff) | (cell & ~0xff);
		if (layer != null)
		{
			// A base tile is drawn only when its flag is 1, and under a frame layer only if that
			// layer's flag for the tile is not 4.
			if (layer.getFlag(tileId) != 4 && this.flags[typeIndex][tileId] == 1)
			{
				this.sprites[spriteIdx].draw(graphics, x, y, tileWithFlags, anim);
			}
			layer.drawFrame(graphics, tileWithFlags, x, y, anim);
		}
		else if (this.flags[typeIndex][tileId] == 1)
		{
			this.sprites[spriteIdx].draw(graphics, x, y, tileWithFlags, anim);
		}
	}

	/**
	 * The Resource header must be read first because loadSprites uses its names.
	 */
	public void load(String path) throws Exception
	{
		DataInputStream stream = ResourceReader.openResource(path, -1);
		try
		{
			this.load(stream);
			this.layerCount = stream.readByte();
			this.names2 = new String[layerCount];
			this.spriteIndex = new byte[layerCount];
			this.cellCount = new byte[layerCount];
			this.flags = new byte[layerCount][];
			this.tileIds = new byte[layerCount][];
			this.frames = new ByteSpriteLayer[layerCount][];

			for (int i = 0; i < layerCount; i++)
			{
				this.names2[i] = stream.readUTF();
				this.spriteIndex[i] = stream.readByte();
				this.cellCount[i] = stream.readByte();
				this.flags[i] = new byte[cellCount[i]];
				this.tileIds[i] = new byte[cellCount[i]];

				for (int j = 0; j < cellCount[i]; j++)
				{
					this.flags[i][j] = stream.readByte();
					this.tileIds[i][j] = stream.readByte();
				}
			}
		}
		finally
		{
			stream.close();
		}

		this.loadSprites();
	}

	protected void loadSprites()
	{
		int length = super.names.length;
		this.sprites = new ImageSprite[length];

		try
		{
			// An exception stops the loop and leaves later entries null; each sprite is loaded
			// from /res followed by its name.
			for (int i = 0; i < length; i += 1)
			{
				this.sprites[i] = new ImageSprite();
				this.sprites[i].load("/res" + super.names[i]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
