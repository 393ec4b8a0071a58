/*
 * Subclass of SoundPlayer that only forwards the player count.
 */
package unnamed;

public final class StreamSoundPlayer extends unnamed.SoundPlayer
{
	public StreamSoundPlayer(int count)
	{
		super(count);
	}
}
