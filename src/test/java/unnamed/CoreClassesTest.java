/*
 * Tests game classes that need the MIDlet's resources or record store. Each nested public Callable
 * is a probe that Emulator.run loads again through the MIDlet's class loader, and its plain return
 * values are compared here.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Classes that read resources or the record store, run in MicroEmulator. */
public class CoreClassesTest {
	@BeforeClass
	public static void startEmulator() throws Exception {
		Emulator.start(ProbeMidlet.class.getName());
	}

	public static class CameraRows implements Callable {
		public Object call() {
			// The object is discarded; it is built to fill Camera's static focal value and scale
			// table.
			new Camera(240, 320, 1200);
			return new int[] { Trig.sin(90), Trig.sin(30), Camera.focal, Camera.scaleTable.length,
					Camera.scaleTable[0], Camera.scaleTable[91] };
		}
	}

	@Test
	public void cameraRowsComeFromTheTrigTables() throws Exception {
		// Expects sin 90 and sin 30 at a scale of 1024, then the focal value, the table size and
		// two table entries.
		assertArrayEquals(new int[] { 1024, 512, 216, 92, 300, 47 }, (int[]) Emulator.run(CameraRows.class));
	}

	public static class Script implements Callable {
		public Object call() {
			PropertyList script = new PropertyList();
			boolean loaded = script.load("/res/lxml/test.txt", -1);
			CsvLine create = script.getProperty(1);
			return new Object[] { Boolean.valueOf(loaded), new Integer(script.getCount()), script.getProperty(0).getKey(),
					create.getKey(), create.parseInts(), create.splitValues()[4], script.getProperty(3),
					Boolean.valueOf(new PropertyList().load("/res/lxml/none.txt", -1)) };
		}
	}

	@Test
	public void aScriptListsItsCommandsInFileOrder() throws Exception {
		Object[] r = (Object[]) Emulator.run(Script.class);
		assertEquals(Boolean.TRUE, r[0]);
		assertEquals(3, r[1]);
		assertEquals("sleep", r[2]);
		assertEquals("create", r[3]);
		assertArrayEquals(new int[] { 10, -50, 0, 2500, 1 }, (int[]) r[4]);
		assertEquals("1", r[5]);
		// Index 3 lies past the three commands, so getProperty gives null.
		assertEquals(null, r[6]);
		assertEquals(Boolean.FALSE, r[7]);
	}

	public static class SaveStore implements Callable {
		public Object call() {
			RecordStorage store = new RecordStorage("probe", 1);
			// Record stores live in memory in this emulator, so a fresh JVM starts with no record
			// 1 under this name.
			boolean fresh = store.hasData(1);
			store.writeRecord(new byte[] { 7, 8, 9 }, 1);
			boolean written = store.hasData(1);
			byte[] back = store.readRecord(1);
			store.clearRecords();
			return new Object[] { Boolean.valueOf(fresh), Boolean.valueOf(written), back, Boolean.valueOf(store.hasData(1)),
					Boolean.valueOf(new RecordStorage("probe", 1).hasData(1)) };
		}
	}

	@Test
	public void theSaveStoreKeepsOneRecordUntilCleared() throws Exception {
		Object[] r = (Object[]) Emulator.run(SaveStore.class);
		assertEquals(Boolean.FALSE, r[0]);
		assertEquals(Boolean.TRUE, r[1]);
		assertArrayEquals(new byte[] { 7, 8, 9 }, (byte[]) r[2]);
		assertEquals(Boolean.FALSE, r[3]);
		assertEquals(Boolean.FALSE, r[4]);
	}
}
