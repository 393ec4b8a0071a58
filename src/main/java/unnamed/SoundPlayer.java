/*
 * Plays one sound at a time through MIDP Players. loadResources creates and realizes a Player for
 * each path up front. startTone releases the last started player before starting the requested
 * one, and playerIndex records it for release.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer extends AudioPlayer
{
	public SoundPlayer(int numberOfSound)
	{
		maxTracks = numberOfSound;
		// -1 means no player is recorded; startTone and release test for it.
		playerIndex = -1;
		players = new Player[maxTracks];
	}

	protected boolean loadResources(String[] resourcePaths)
	{
		this.resourcePaths = resourcePaths;
		try
		{
			// One realized Player per path, in index order; a failure leaves the later slots null.
			for (int i = 0; i < maxTracks; i++)
			{
				InputStream is = openResource(i);
				try
				{
					// The content type follows the first extension found, checked in the order
					// .mid, .wav, .amr, .mp3.
					players[i] = Manager.createPlayer(is, resourcePaths[i].indexOf(".mid") >= 0 ? "audio/midi" : (resourcePaths[i].indexOf(".wav") >= 0 ? "audio/x-wav" : (resourcePaths[i].indexOf(".amr") >= 0 ? "audio/amr" : (resourcePaths[i].indexOf(".mp3") >= 0 ? "audio/mpeg" : "audio/unknow"))));
					players[i].realize();
				}
				finally
				{
					is.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void startTone(int soundId, int loopCount)
	{
		try
		{
			// A volume of zero or less plays nothing and leaves the current sound running.
			if (volume <= 0)
				return;

			if (this.playerIndex >= 0)
				release();

			VolumeControl vc;
			vc = (VolumeControl)((Controllable) players[soundId]).getControl("VolumeControl");

			if (vc != null)
				vc.setLevel(volume);

            players[soundId].prefetch();
            players[soundId].setLoopCount(loopCount);
            players[soundId].start();

            // Set only after start returns, so a MediaException leaves playerIndex at -1.
            this.playerIndex = soundId;
        }
        catch (MediaException me)
        {
            me.printStackTrace();
        }
    }

	public void release()
	{
        try
        {
            if (isPlaying())
            {
                players[this.playerIndex].stop();
                // Wait until the player has left the started state
                while (players[this.playerIndex].getState() == Player.STARTED)
                    System.out.println("wait..");
            }
            // Deallocation runs only for a recorded, non-null player; the index is cleared either
            // way.
            if (this.playerIndex >= 0 && players[this.playerIndex] != null)
                players[this.playerIndex].deallocate();

            this.playerIndex = -1;
        }
        catch (MediaException me)
        {
            me.printStackTrace();
        }
    }
}
