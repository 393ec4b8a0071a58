/*
 * Base for the sound players. create builds a subclass chosen by an integer type, sized to the
 * name array, and calls its load before returning it. Subclasses share _players, _playingIndex and
 * _volume. They rely on openStream for resource data and on isPlaying to tell whether the current
 * Player is running. setVolume stores the level for later play calls and also applies it to a
 * running player.
 */
package unnamed;

public abstract class SoundPlayer2
{
	
	public static final unnamed.SoundPlayer2 create(int type, String[] names)
	{
		unnamed.SoundPlayer2 player = null;

		// Type 0 preloads players, 1 creates one per play, 7 preloads and rewinds, and 5 behaves
		// as type 1; load's result is not checked.
		switch(type)
		{
			case 0:
			{
				player = new unnamed.PreloadedSoundPlayer(names.length);
				break;
			}
			case 2:
			{
				player = new unnamed.SoundPlayer(names.length);
				break;
			}
			case 7:
			{
				player = new unnamed.RestartingSoundPlayer(names.length);
				break;
			}
			case 6:
			{
				player = new unnamed.StreamSoundPlayer(names.length);
				break;
			}
			case 5:
			{
				player = new unnamed.SimpleSoundPlayer(names.length);
				break;
			}
			case 1:
			{
				player = new unnamed.ExclusiveSoundPlayer(names.length);
				break;
			}
			case 3:
			{
				player = new unnamed.Marker(names.length);
				break;
			}
			case 4:
			{
				player = new unnamed.IntLayer(names.length);
			}
		}

		player.load(names);
		
		return player;
	}

	protected final java.io.InputStream openStream(int index)
	{
		java.io.InputStream stream = null;

		try
		{
			// In memory mode the bytes come from entry index of the packed resource _resourcePath;
			// otherwise the name is looked up on the classpath.
			if(inMemory)
			{
				byte[] data = unnamed.ResourceReader.readResourceBytes(_resourcePath, index);
				
				java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(data);
				data = null;
				stream = byteStream;
			}
			else
			{
				StringBuffer path = new StringBuffer();
				path.append(_resourceNames[index]);
				
				stream = getClass().getResourceAsStream(path.toString());
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}

		// Returns null when reading fails, and callers pass it straight to createPlayer.
		return stream;
	}

	public final void setVolume(int volume)
	{
		_volume = volume;
		
		if(isPlaying())
		{
			javax.microedition.media.control.VolumeControl volumeControl = (javax.microedition.media.control.VolumeControl)((javax.microedition.media.Controllable)_players[_playingIndex]).getControl("VolumeControl");
			
			if(volumeControl != null)
				volumeControl.setLevel(_volume);
		}
	}

	public abstract void play(int index, int loopCount);

	public abstract void stop3();

	protected abstract boolean load(String[] names);

	public final boolean isPlaying()
	{
		// True only while the player is in STARTED, so a clip that ended by itself counts as not
		// playing.
		return _playingIndex >= 0 && _players[_playingIndex] != null && _players[_playingIndex].getState() == javax.microedition.media.Player.STARTED;
	}

	public final int getPlayingIndex()
	{
		return _playingIndex;
	}

	protected boolean inMemory;

	protected int _playerCount;

	protected String _resourcePath;

	protected String[] _resourceNames;

	/**
	 * Play calls are skipped while this is zero or below.
	 */
	protected int _volume = 80;

	/**
	 * -1 means nothing is current.
	 */
	protected int _playingIndex;

	protected javax.microedition.media.Player[] _players;
}
