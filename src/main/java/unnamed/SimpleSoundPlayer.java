/*
 * Adds nothing to ExclusiveSoundPlayer and only forwards the player count.
 */
package unnamed;

public final class SimpleSoundPlayer extends unnamed.ExclusiveSoundPlayer
{
	public SimpleSoundPlayer(int count)
	{
		super(count);
	}
}
