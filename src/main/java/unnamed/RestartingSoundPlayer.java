/*
 * Reuses the preloaded players but rewinds each one before starting, so every play call begins the
 * clip from the start instead of resuming.
 */
package unnamed;

public final class RestartingSoundPlayer extends PreloadedSoundPlayer
{
	
	public RestartingSoundPlayer(int count)
	{
		super(count);
	}
	
	public void play(int index, int loopCount)
	{
		 try
		 {
                  if (_volume <= 0)
                  {
                     return;
                  }
 
                  if (_playingIndex >= 0)
                  {
                     stop3();
                  }
 
                  javax.microedition.media.control.VolumeControl volumeControl = (javax.microedition.media.control.VolumeControl)((javax.microedition.media.Controllable)_players[index]).getControl("VolumeControl");
 
                  if (volumeControl != null)
                  {
                     volumeControl.setLevel(_volume);
                  }
 
                  // Called on every play, taking a realized or stopped player to PREFETCHED before
                  // the rewind and start.
                  _players[index].prefetch();

                  try
                  {
                     // A failed seek is ignored, so a player that rejects setMediaTime still
                     // starts, from wherever it stood.
                     _players[index].setMediaTime(0L);
                  }
                  catch (Exception exception1)
                  {
                  }
 
                  _players[index].setLoopCount(loopCount);
                  _players[index].start();
 
                  _playingIndex = index;
		}
		catch (javax.microedition.media.MediaException exception)
		{
			exception.printStackTrace();
		}
	}
	
	/**
	 * Stops and keeps the player and clears only the playing index, which lets the next play call
	 * rewind and reuse it.
	 */
	public void stop3()
	{
		try
		{
			if(isPlaying())
			{
				_players[_playingIndex].stop();
				
				 // Busy-waits, printing on every pass, until the player reports a state other than
				 // STARTED.
				 while (_players[_playingIndex].getState() == javax.microedition.media.Player.STARTED)
               {
                  //wait for it to stop
                  System.out.println("wait..");
               }
			}
		
			_playingIndex = -1;
		}
		catch(javax.microedition.media.MediaException exception)
		{
			exception.printStackTrace();
		}
	}
	
}
