/*
 * Reads a text resource stored as big-endian 16-bit characters after a two-byte marker. It pulls
 * every property name and value pair out of it, in document order, into a Vector of CommaList
 * objects. load returns false only when the resource cannot be read. getProperty then gives
 * indexed access and returns null outside 0 to propertyCount-1.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class Script
{
	
	protected int index;
	
	protected int propertyCount;
	
	protected Vector properties;

	public Script()
	{
		this.properties = new Vector(200, 2);
		propertyCount = 0;
	}

	public boolean load(String path, int resourceType)
	{
		String text = readResource(path, resourceType);
		
		if(text == null)
			return false;
		
		// An empty text still counts as loaded, with no properties.
		if(text.length() > 0)
			parseProperties(text);
		
		return true;
	}

	public CommaList getProperty(int index)
	{
		if(index >= 0 && index < propertyCount)
			return (CommaList)properties.elementAt(index);
		else
			return null;
	}

	public int getPropertyCount()
	{
		return propertyCount;
	}

	private String readResource(String path, int resourceType)
	{
		try
		{
			byte[] data = null;

			// A negative resourceType reads a classpath resource sized by available(); otherwise
			// ResourceReader supplies the bytes.
			if(resourceType < 0)
			{
				DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
				data = new byte[stream.available()];
				stream.readFully(data);
				stream.close();
				stream = null;
			}
			else
			{
				data = ResourceReader.readResourceBytes(path, resourceType);
			}

			// skip the leading two-byte marker, then decode 16-bit characters
			char[] chars = new char[(data.length / 2) - 1];
			
			// Character i-1 comes from bytes 2i and 2i+1; an odd trailing byte is ignored, and
			// data shorter than two bytes makes the array size negative, which throws and yields
			// null.
			for(int i = 1; i < data.length / 2; ++i)
				chars[i - 1] = (char)ResourceReader.readBigEndian(data, i * 2, 2);

			data = null;
			String result = new String(chars);

			System.gc();
			return result;
		}
		catch(Exception exception)
		{
			// Any exception while reading or decoding ends here, so load reports false.
			return null;
		}
	}

	private void parseProperties(String text)
	{
		int pos = 0;
		int end;
		
		do
		{
			// Each pass finds the next "<", then "property name=", its quoted name, then "value="
			// and its quoted value: <property name="speed" value="3,4"/> adds CommaList("speed",
			// "3,4").
			end = text.indexOf("<", pos);

			if(end >= 0)
			{
				int nameStart = text.indexOf("property name=", end);
				
				if(nameStart >= 0)
				{
					pos = text.indexOf("\"", nameStart);

					if(pos >= 0)
					{
						end = text.indexOf("\"", pos + 1);
						
						if(end >= 0)
						{
							pos++;
							String name = text.substring(pos, end);
							// value= is searched from the name's position, so it must come after
							// the name.
							int valueStart = text.indexOf("value=", pos);
							
							if(valueStart >= 0)
							{
								pos = text.indexOf("\"", valueStart);
								
								if(pos >= 0)
								{
									end = text.indexOf("\"", pos + 1);
									
									if(end >= 0)
									{
										pos++;
										String value = text.substring(pos, end);
										CommaList property = new CommaList(name, value);
										
										properties.addElement(property);
									}
								}
							}
						}
					}
				}
				else
				{
					// no further properties
					pos = -1;
				}
			}
		} while(pos >= 0 && end >= 0);

		// propertyCount caches the Vector size, and getProperty bounds-checks against it.
		propertyCount = properties.size();
		index = 0;
	}
}
