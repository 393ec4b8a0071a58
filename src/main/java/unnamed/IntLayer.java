/*
 * A final subclass of SoundPlayer that only passes its constructor argument on.
 */
package unnamed;

public final class IntLayer extends SoundPlayer {

	public IntLayer(int indexPool) {
		super(indexPool);
	}

}
