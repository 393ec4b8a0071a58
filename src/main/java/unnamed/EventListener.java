/*
 * A single-method interface that reports an integer index from whoever implements it.
 */
package unnamed;

public interface EventListener {
	int getIndex();
}
