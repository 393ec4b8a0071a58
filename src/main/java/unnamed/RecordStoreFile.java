/*
 * Wraps a named MIDP RecordStore, opening and closing the store inside every operation. Records
 * are looked up by walking an enumeration for a matching id. A fresh store is seeded with
 * minRecords one-byte placeholder records. hasRecord treats a one-byte record as empty, and
 * clearRecords resets every record to that placeholder.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreFile {

	private String storeName;
	private int minRecords;

	public RecordStoreFile(String filename, int defaultLength) {
		this.storeName = filename;
		this.minRecords = defaultLength;
		try {
			RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
			RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
			// Seeds placeholders only when the store has no records at all; a store that already
			// holds fewer than minRecords records is not padded.
			if (!re.hasNextElement()) {
				byte[] raw = new byte[1];
				for (int i = 0; i < minRecords; i++) {
					recordStore.addRecord(raw, 0, raw.length);
				}
			}
			recordStore.closeRecordStore();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null when no record has that id or when any exception is thrown.
	 */
	public byte[] readRecord(int recordId) {
		byte[] record = null;
		try {
			RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
			RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				if (id == recordId) {
					record = recordStore.getRecord(id);
					break;
				}
			}
			re.destroy();
			recordStore.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return record;
	}

	/**
	 * Overwrites a record only if its id already exists; an unknown id changes nothing but still
	 * returns true. Writing a one-byte array makes that record look empty to hasRecord.
	 */
	public boolean writeRecord(byte[] data, int recordId) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, false);
			RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				if (id == recordId) {
					recordStore.setRecord(recordId, data, 0, data.length);
					break;
				}
			}
			re.destroy();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
			return false;
		} finally {
			closeQuietly(recordStore);
		}
		return true;
	}

	/**
	 * Keeps every record id and replaces each record's contents with a single zero byte.
	 */
	public boolean clearRecords() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
			RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
			byte[] raw = new byte[1];
			while (re.hasNextElement()) {
				recordStore.setRecord(re.nextRecordId(), raw, 0, raw.length);
			}
			re.destroy();
			recordStore.closeRecordStore();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Opens with create set to true, so calling it on a missing store creates an empty one.
	 * readRecord then reopens the same store to fetch the contents.
	 */
	public boolean hasRecord(int recordId) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				if (id == recordId) {
					byte[] record = readRecord(recordId);
					// A one-byte record is an empty placeholder
					if (record != null) {
						if (record.length == 1)
							return false;

						return true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeQuietly(recordStore);
		}
		return false;
	}

	private static void closeQuietly(RecordStore recordStore) {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}
		}
	}
}
