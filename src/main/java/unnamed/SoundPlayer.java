package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer extends SoundBank
{
	public SoundPlayer(int numberOfSound)
	{
		super(numberOfSound);
	}

	public void play(int soundId, int loopCount)
	{
		try
		{
			if (volume <= 0)
				return;

			if (this.currentSound >= 0)
				stop2();

			VolumeControl vc;
			vc = (VolumeControl)((Controllable) players[soundId]).getControl("VolumeControl");

			if (vc != null)
				vc.setLevel(volume);

            players[soundId].prefetch();
            players[soundId].setLoopCount(loopCount);
            players[soundId].start();

            this.currentSound = soundId;
        }
        catch (MediaException me)
        {
            me.printStackTrace();
        }
    }

	public void stop2()
	{
        try
        {
            if (isPlaying())
            {
                players[this.currentSound].stop();
                // Wait until the player has left the started state
                while (players[this.currentSound].getState() == Player.STARTED)
                    System.out.println("wait..");
            }
            if (this.currentSound >= 0 && players[this.currentSound] != null)
                players[this.currentSound].deallocate();

            this.currentSound = -1;
        }
        catch (MediaException me)
        {
            me.printStackTrace();
        }
    }
}
