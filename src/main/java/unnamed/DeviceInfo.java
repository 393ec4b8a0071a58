/*
 * Singleton that maps raw key codes to bit flags, remembers the key held now, and queues presses
 * in a small ring buffer that callers poll with dequeue. onKeyPressed maps and enqueues a press;
 * onKeyReleased clears only the held key and leaves queued presses in place.
 */
package unnamed;

public class DeviceInfo
{

	protected int capacity;
	protected int currentKey;
	protected int writeIndex;
	protected int readIndex;
	protected int[] buffer;
	protected int lastKey;
	protected int keyCode;
	protected boolean hasRead;

	public static DeviceInfo getInstance()
	{
		if(instance == null)
			instance = new DeviceInfo();

		return instance;
	}

	private DeviceInfo()
	{
		capacity = 3;

		// A ring of 3 slots holds at most 2 keys, since writeIndex equal to readIndex always means
		// empty.
		setCapacity(capacity);
	}

	public void onKeyPressed(int code)
	{
		keyCode = code;
		// Unmapped codes become 0 and are still queued.
		int key = mapKeyCode(code);

		currentKey = key;
		enqueue(currentKey);
	}

	public void onKeyReleased(int code)
	{
		currentKey = 0;
		lastKey = 0;
	}

	public int getCurrentKey()
	{
		return currentKey;
	}

	public void reset()
	{
		readIndex = 0;
		writeIndex = 0;
		currentKey = 0;
		hasRead = false;
	}

	/**
	 * Resizing discards any queued keys.
	 */
	public void setCapacity(int size)
	{
		capacity = size;
		writeIndex = 0;
		readIndex = 0;
		buffer = new int[capacity];
	}

	public void enqueue(int key)
	{
		buffer[writeIndex] = key;
		writeIndex++;
		
		if(writeIndex >= capacity)
			writeIndex = 0;

		// When the write catches up, the oldest entry is dropped by advancing readIndex: with
		// capacity 3, after A, B, C the queue holds B and C.
		if(writeIndex == readIndex)
		{
			readIndex++;
			
			if(readIndex >= capacity)
				readIndex = 0;
		}
	}

	public int dequeue()
	{
		// 0 is also what unmapped codes produce, so hasRead is what tells an empty queue apart
		// from a queued 0.
		if(writeIndex == readIndex)
		{
			hasRead = false;
			return 0;
		}
		
		int key = buffer[readIndex];

		readIndex++;
		
		if(readIndex == capacity)
			readIndex = 0;
		
		hasRead = true;
		return key;
	}

	protected int mapKeyCode(int code)
	{
		int key = 0;

		switch(code)
		{
			case -7:
			{
				key = 524288;
				break;
			}
			case -6:
			{
				key = 262144;
				break;
			}
			case -5:
			case 53:
			case 103: //g
			{
				key = 16;
				break;
			}
			case -4:
			case 5:
			case 54:
			case 104: //h
			{
				key = 2;
				break;
			}
			case -2:
			case 6:
			case 56:
			case 98: //b
			{
				key = 8;
				break;
			}
			case 0x31:
			case 0x72:
			{
				key = 1024;
				break;
			}
			case 0x2a:
			case 0x75:
			{
				key = 128;
				break;
			}
			case 0x23:
			case 0x6a:
			{
				key = 256;
				break;
			}
			case 48:
			case 109: //m
			{
				key = 512;
				break;
			}
			case 55:
			case 118: //v
			{
				key = 32768;
				break;
			}
			case 57:
			case 110: //n
			{
				key = 131072;
				break;
			}
			case -1:
			case 1:
			case 50:
			case 116: //t
			{
				key = 4;
				break;
			}
			case -3:
			case 2:
			case 52:
			case 102: //f
			{
				key = 1;
				break;
			}
			case 51:
			case 121: //y
			{
				key = 4096;
				break;
			}
		}

		return key;
	}

	private static DeviceInfo instance;

}
