/*
 * Plays one sound at a time by building a fresh Player on every play call and destroying it in
 * stop3, so at most one Player object exists at once. load only records the names. play stops any
 * current sound and opens the resource through openStream. It then picks a content type from the
 * name, realizes, prefetches, applies volume and loop count, and starts. stop3 waits for the
 * player to leave STARTED, then deallocates, closes and clears its slot.
 */
package unnamed;

public class ExclusiveSoundPlayer extends unnamed.SoundPlayer2
{
	public ExclusiveSoundPlayer(int count)
	{
		super();

		_playerCount = count;
		_playingIndex = -1;
		_players = new javax.microedition.media.Player[_playerCount];
	}
	
	protected boolean load(String[] names)
	{
		_resourceNames = names;
		// Clearing inMemory makes openStream and play take the name-based path for every index.
		inMemory = false;
		
		return true;
	}

	public void play(int index, int loopCount)
	{
		// A volume of zero or less turns play into a no-op, so no Player is even created while
		// muted.
		if(_volume <= 0)
			return;
		
		if(_playingIndex >= 0)
		{
			stop3();
		}
		
		java.io.InputStream inputStream = null;
		try
		{
			inputStream = openStream(index);
			
			if(this.inMemory)
			{
				_players[index] = javax.microedition.media.Manager.createPlayer(inputStream, "audio/midi"); 
			}
			else
			{
			    // The first matching extension substring wins, checked as mid, wav, amr, then mp3:
			    // "theme.mid" gives audio/midi, and a name with none of them gets the fallback
			    // string.
			    _players[index] = javax.microedition.media.Manager.createPlayer(inputStream,  _resourceNames[index].indexOf(".mid") >= 0 ? "audio/midi" : (_resourceNames[index].indexOf(".wav") >= 0 ? "audio/x-wav" : (_resourceNames[index].indexOf(".amr") >= 0 ? "audio/amr" : (_resourceNames[index].indexOf(".mp3") >= 0 ? "audio/mpeg" : "audio/unknow"))));
			}

			_players[index].realize();

			//wait for real data
			_players[index].prefetch();

			javax.microedition.media.control.VolumeControl volumeControl = (javax.microedition.media.control.VolumeControl)((javax.microedition.media.Controllable)_players[index]).getControl("VolumeControl");
			if(volumeControl != null)
			{
				volumeControl.setLevel(_volume);
			}
			
			_players[index].setLoopCount(loopCount);
			_players[index].start();
		
			// _playingIndex is set only after start succeeds, so an exception leaves it at -1.
			_playingIndex = index;
			
			inputStream.close();
			inputStream = null;
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			if(_playingIndex != index && _players[index] != null)
			{
				_players[index].close();
				_players[index] = null;
			}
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
		
			// Runs even when the clip already ended by itself and isPlaying was false, so a
			// finished player is still released here.
			if(_playingIndex >= 0 && _players[_playingIndex] != null)
			{
				_players[_playingIndex].deallocate();
				_players[_playingIndex].close();
				_players[_playingIndex] = null;
			}
		
			_playingIndex = -1;
		}
		catch(javax.microedition.media.MediaException exception)
		{
			exception.printStackTrace();
		}
	}
}
