/*
 * Draws map tiles organised in groups: each group names a tileset and holds, per cell, a solid
 * flag and a tile index, all read by load. A tile code's low byte selects the cell, and its upper
 * bits are carried into the frame handed to the tileset. Animation SpriteSets can be attached per
 * group with addAnimation; they are drawn over the base tile or in its place.
 */
package unnamed;

public class PartRenderer extends unnamed.Resource
{

	protected byte count;
	protected String[] names3;
	protected byte[] tilesetIndices;
	protected byte[] cellCounts;

	protected byte solidFlags[][];
	protected byte[][] tileIndices;

	protected unnamed.SpriteLoader[] tilesets;
	protected unnamed.SpriteSet[][] animations;

	public int getCount()
	{
		return count;
	}

	public void drawTile(unnamed.PixelCanvas canvas, int x, int y, int group, int tileCode, int firstOption, int secondOption, int thirdOption, int animationIndex)
	{
		unnamed.SpriteSet animation = null;
		
		// An animation is used only when the group has some and animationIndex is in range;
		// otherwise the plain solid-tile path below runs.
		if(animations[group] != null && animationIndex >= 0 && animationIndex < animations[group].length)
			animation = animations[group][animationIndex];
		
		int cell = tileCode & 0xFF;
		byte tile = tileIndices[group][cell];
		byte tileset = tilesetIndices[group];
		// & binds tighter than |, so frame is the cell's tile index combined with tileCode's upper
		// 24 bits: tileCode 0x0305 uses cell 5, and if that cell's tile index is 2, frame is
		// 0x0302.
		int frame = (tile & 0xFF) | tileCode & 0xFFFFFF00;
		
		if(animation != null)
		{
			// With an animation, the base tile is drawn first only when the cell is solid and the
			// animation's part index for it is not 4; the animation is then drawn over it with
			// scale 0.
			if(animation.getPartIndex(cell) != 4 && solidFlags[group][cell] == 1)
				tilesets[tileset].drawFrame(canvas, x, y, frame, firstOption, secondOption, thirdOption);
			
			animation.drawPart(canvas, tileCode, x, y, firstOption, secondOption, thirdOption, 0);
		}
		else if(solidFlags[group][cell] == 1)
		{
			tilesets[tileset].drawFrame(canvas, x, y, frame, firstOption, secondOption, thirdOption);
		}
	}

	/**
	 * Follows the same selection as drawTile but passes scale through to both the tileset and the
	 * animation.
	 */
	public void drawTileFrame(unnamed.PixelCanvas canvas, int x, int y, int group, int tileCode, int firstOption, int secondOption, int thirdOption, int animationIndex, int scale)
	{
		unnamed.SpriteSet animation = null;
		
		if(animations[group] != null && animationIndex >= 0 && animationIndex < animations[group].length)
			animation = animations[group][animationIndex];
		
		int cell = tileCode & 0xFF;
		byte tile = tileIndices[group][cell];
		byte tileset = tilesetIndices[group];
		int frame = (tile & 0xFF) | tileCode & 0xFFFFFF00;
		
		if(animation != null)
		{
			if(animation.getPartIndex(cell) != 4 && solidFlags[group][cell] == 1)
				tilesets[tileset].drawScaledFrame(canvas, x, y, frame, firstOption, secondOption, thirdOption, scale);
			
			animation.drawPart(canvas, tileCode, x, y, firstOption, secondOption, thirdOption, scale);
		}
		else if(solidFlags[group][cell] == 1)
		{
			tilesets[tileset].drawScaledFrame(canvas, x, y, frame, firstOption, secondOption, thirdOption, scale);
		}
	}

	public void load(String path) throws Exception
	{
		java.io.DataInputStream dataInputStream = unnamed.ResourceReader.openResource(path, -1);
		try
		{
			// The group table is read from the same stream right after the inherited load returns, so
			// these reads must stay after it.
			load(dataInputStream);

			count = dataInputStream.readByte();

			names3 = new String[count];
			tilesetIndices = new byte[count];
			cellCounts = new byte[count];
			solidFlags = new byte[count][];
			tileIndices = new byte[count][];
			animations = new unnamed.SpriteSet[count][];

			for(int i = 0; i < count; i++)
			{
				names3[i] = dataInputStream.readUTF();
				tilesetIndices[i] = dataInputStream.readByte();
				cellCounts[i] = dataInputStream.readByte();

				solidFlags[i] = new byte[cellCounts[i]];
				tileIndices[i] = new byte[cellCounts[i]];

				// Each cell is stored as a solid flag immediately followed by its tile index.
				for(int k = 0; k < cellCounts[i]; k++)
				{
					solidFlags[i][k] = dataInputStream.readByte();
					tileIndices[i][k] = dataInputStream.readByte();
				}
			}
		}
		finally
		{
			dataInputStream.close();
		}

		loadTilesets();
	}

	protected void loadTilesets()
	{
		int length = super.names.length;
		
		this.tilesets = new unnamed.SpriteLoader[length];
		
		try
		{
			// One SpriteLoader slot per entry of super.names, each loaded from a path that begins
			// with /res; an exception stops the loop and leaves later slots null.
			for(int i = 0; i < length; ++i)
			{
				tilesets[i] = new unnamed.SpriteLoader();
				tilesets[i].load(new StringBuffer().append("/res").append(super.names[i]).toString());
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public void addAnimation(String path)
	{
		unnamed.SpriteSet animation = new unnamed.SpriteSet();
		
		try
		{
			animation.load(path);
		}
		catch(Exception exception)
		{
			// A SpriteSet that fails to load is reported and not added.
			exception.printStackTrace();
			return;
		}
		
		// The animation's layer count picks the group it joins, so it must be below count, and
		// load must already have run for animations to exist.
		int group = animation.getLayerCount();

		if(animations[group] == null)
		{
			animations[group] = new unnamed.SpriteSet[1];
		}
		else
		{
			// The group's array grows by one, copying on every add; earlier animations keep their
			// order and the new one goes last.
			unnamed.SpriteSet[] grown = new unnamed.SpriteSet[animations[group].length + 1];
			System.arraycopy(animations[group], 0, grown, 0, animations[group].length);
			animations[group] = grown;
		}
		
		animations[group][animations[group].length - 1] = animation;
	}

}
