/*
 * Holds one level's record, read in this exact field order from a data stream: a byte id, a UTF
 * name and description, a short time and a byte mode.
 */
package unnamed;

import java.io.DataInputStream;

public class LevelEntry
{
	private int id;
	private String name;
	private String description;
	private int time;
	private int rawTime;
	private int mode;

	public LevelEntry(DataInputStream stream)
	{
		// Any read failure is swallowed, leaving the fields not yet read at 0 or null.
		try
		{
			// A stored 0 becomes id 1.
			this.id = stream.readByte() + 1;
			this.name = stream.readUTF();
			this.description = stream.readUTF();
			this.rawTime = stream.readShort();
			// time is five times the stored value, so a raw 12 gives 60.
			this.time = rawTime * 5;
			this.mode = stream.readByte();			
		}
		catch(Exception exception)
		{
			
		}
	}

	public LevelEntry()
	{
		
	}

	public int getMode()
	{
		return mode;
	}

	public int getTime()
	{
		return time;
	}

	public int getRawTime()
	{
		return rawTime;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	
}
