/*
 * Pushes phone key codes into the key queue and checks the flags they come out as: pop returns the
 * oldest queued flag, and 0 once the queue is empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class KeyQueueTest {
	private final KeyQueue keys = KeyQueue.getInstance();

	@Before
	public void empty() {
		keys.clear();
	}

	@Test
	public void phoneKeysBecomeFlagsInPressOrder() {
		keys.push(-6);
		keys.push(53);
		assertEquals(16, keys.getCurrentKey());
		assertEquals(262144, keys.pop());
		assertEquals(16, keys.pop());
		assertEquals(0, keys.pop());
	}

	@Test
	public void aFullQueueDropsItsOldestKey() {
		keys.push(50);
		keys.push(56);
		keys.push(-7);
		// Three pushes leave only two flags: the 2 key's was dropped, so 8 and then the right soft
		// key's flag come out.
		assertEquals(8, keys.pop());
		assertEquals(524288, keys.pop());
		assertEquals(0, keys.pop());
	}

	@Test
	public void unknownKeysQueueAsNothingAndReleaseClearsTheHeldKey() {
		keys.push(99);
		assertEquals(0, keys.pop());
		keys.push(52);
		keys.releaseKey(52);
		assertEquals(0, keys.getCurrentKey());
		assertEquals(1, keys.pop());
	}
}
