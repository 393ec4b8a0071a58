/*
 * Reads a resource directory from a stream: three leading ints are skipped, then a short count is
 * followed by that many entries, each a UTF name, an int offset and an int length.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ResourceBase
{
	protected String[] paths;

	protected int[] offsets;

	protected int[] lengths;

	public ResourceBase()
	{
		this.paths = null;
		this.offsets = null;
		this.lengths = null;
	}

	protected void readHeader(DataInputStream stream) throws IOException
	{
		stream.readInt();
		stream.readInt();
		stream.readInt();
		short readShort = stream.readShort();
		// A zero or negative count leaves all three arrays null.
		if (readShort > 0)
		{
			this.paths = new String[readShort];
			this.offsets = new int[readShort];
			this.lengths = new int[readShort];

			for (int i = 0; i < readShort; i++)
			{
				this.paths[i] = stream.readUTF();
				this.offsets[i] = stream.readInt();
				this.lengths[i] = stream.readInt();
			}
		}
	}
}
