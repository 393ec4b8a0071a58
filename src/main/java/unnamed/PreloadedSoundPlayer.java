/*
 * Creates and realizes one Player per resource up front in load and keeps them all for the
 * object's lifetime. play then only sets volume and loop count before starting. stop3 stops the
 * current player and waits for it to leave STARTED but never closes it, so the same Player can be
 * started again later.
 */
package unnamed;

public class PreloadedSoundPlayer extends unnamed.SoundPlayer2
{
	
	public PreloadedSoundPlayer(int count)
	{
		super();
		_playerCount = count;
		_playingIndex = -1;
		_players = new javax.microedition.media.Player[_playerCount];
	}
	
	protected boolean load(String[] names)
	{
		inMemory = false;
		_resourceNames = names;
		
		javax.microedition.media.Player player = null;
		java.io.InputStream inputStream = null;
		int i = 0;
		try
		{
			// Players are built in index order; if one fails, load returns false with earlier
			// players realized and later slots still null.
			for(; i < _playerCount; i++)
			{
				inputStream = openStream(i);
				_players[i] = javax.microedition.media.Manager.createPlayer(inputStream,  _resourceNames[i].indexOf(".mid") >= 0 ? "audio/midi" : (_resourceNames[i].indexOf(".wav") >= 0 ? "audio/x-wav" : (_resourceNames[i].indexOf(".amr") >= 0 ? "audio/amr" : (_resourceNames[i].indexOf(".mp3") >= 0 ? "audio/mpeg" : "audio/unknow"))));
				_players[i].realize();
				
				inputStream.close();
				inputStream = null;
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			if(inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch(java.io.IOException closeException)
				{
				}
			}
			return false;
		}
		
		return true;
	}

	public void play(int index, int loopCount)
	{
		try
		{
			if(_volume <= 0)
				return;
		
			if(_playingIndex >= 0)
			{
				stop3();
			}
			
			javax.microedition.media.control.VolumeControl volumeControl = (javax.microedition.media.control.VolumeControl)((javax.microedition.media.Controllable)_players[index]).getControl("VolumeControl");
			if(volumeControl != null)
			{
				volumeControl.setLevel(_volume);
			}
			
			_players[index].setLoopCount(loopCount);
			// There is no rewind, so a player stopped midway resumes from its current media time
			// rather than from the start.
			_players[index].start();
		
			_playingIndex = index;
		}
		catch(javax.microedition.media.MediaException exception)
		{
			exception.printStackTrace();
		}
	}

	public void stop3()
	{
		try
		{
			if(isPlaying())
			{
				_players[_playingIndex].stop();
				
				while (_players[_playingIndex].getState() == javax.microedition.media.Player.STARTED)
               		{
                  			//wait for it to stop
                  			System.out.println("wait..");
               		}
			}
		
			// The Player is kept, not closed; only the playing index is cleared.
			_playingIndex = -1;
		}
		catch(javax.microedition.media.MediaException exception)
		{
			exception.printStackTrace();
		}
	}
	
}
