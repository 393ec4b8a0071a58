/*
 * Wraps one named RMS record store. Record 1 holds the saved data, and a one-byte record means
 * nothing is saved. The constructor creates the store and seeds it with that placeholder, and
 * writeRecord replaces record 1. readRecord fetches a record by id, hasData tests record 1 for
 * more than one byte, and clearRecords writes the placeholder back into every record. Each method
 * opens the store itself; no RecordStore handle is kept in a field.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
    private String name;
    private int recordCount;

    /**
     * The int argument is unused. Only an empty store gets recordCount (1) placeholder records.
     * RMS numbers the first added record 1, which writeRecord and hasData rely on.
     */
    public RecordStorage(String str, int i) {
        this.name = str;
        this.recordCount = 1;
        try {
            RecordStore openRecordStore = RecordStore.openRecordStore(this.name, true);
            RecordEnumeration enumerateRecords = openRecordStore.enumerateRecords(null, null, false);
            if (!enumerateRecords.hasNextElement()) {
                byte[] bArr = new byte[1];
                for (int record = 0; record < this.recordCount; record++) {
                    openRecordStore.addRecord(bArr, 0, bArr.length);
                }
            }
            openRecordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the enumeration looking for id i. Returns null when no record has that id or when an
     * error occurs.
     */
    public final byte[] readRecord(int i) {
        byte[] bArr = null;
        try {
            RecordStore openRecordStore = RecordStore.openRecordStore(this.name, false);
            RecordEnumeration enumerateRecords = openRecordStore.enumerateRecords(null, null, false);
            while (true) {
                if (!enumerateRecords.hasNextElement()) {
                    break;
                }
                int nextRecordId = enumerateRecords.nextRecordId();
                if (nextRecordId == i) {
                    bArr = openRecordStore.getRecord(nextRecordId);
                    break;
                }
            }
            enumerateRecords.destroy();
            openRecordStore.closeRecordStore();
            return bArr;
        } catch (Exception e) {
            e.printStackTrace();
            return bArr;
        }
    }

    /**
     * The int argument is ignored: only record 1 is replaced. true is returned even when record 1
     * does not exist.
     */
    public final boolean writeRecord(byte[] bArr, int i) {
        RecordStore openRecordStore = null;
        try {
            openRecordStore = RecordStore.openRecordStore(this.name, false);
            RecordEnumeration enumerateRecords = openRecordStore.enumerateRecords(null, null, false);
            while (true) {
                if (!enumerateRecords.hasNextElement()) {
                    break;
                } else if (enumerateRecords.nextRecordId() == 1) {
                    openRecordStore.setRecord(1, bArr, 0, bArr.length);
                    break;
                }
            }
            enumerateRecords.destroy();
            return true;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(openRecordStore);
        }
    }

    public final boolean clearRecords() {
        try {
            RecordStore openRecordStore = RecordStore.openRecordStore(this.name, false);
            RecordEnumeration enumerateRecords = openRecordStore.enumerateRecords(null, null, false);
            // Records are overwritten with the placeholder rather than deleted, so record 1 stays
            // in place for later writes.
            byte[] bArr = new byte[1];
            while (enumerateRecords.hasNextElement()) {
                openRecordStore.setRecord(enumerateRecords.nextRecordId(), bArr, 0, bArr.length);
            }
            enumerateRecords.destroy();
            openRecordStore.closeRecordStore();
            return true;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final boolean hasData(int i) {
        byte[] readRecord;
        RecordStore openRecordStore = null;
        try {
            // Opening with create set means a missing store is created empty and reported as
            // holding no data.
            openRecordStore = RecordStore.openRecordStore(this.name, true);
            RecordEnumeration enumerateRecords = openRecordStore.enumerateRecords(null, null, false);
            do {
                if (!enumerateRecords.hasNextElement()) {
                    return false;
                }
            } while (enumerateRecords.nextRecordId() != 1 || (readRecord = readRecord(1)) == null);
            if (readRecord.length == 1) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(openRecordStore);
        }
    }

    /**
     * Close failures are printed, not thrown, so they never replace the caller's return value.
     */
    private static void closeQuietly(RecordStore recordStore) {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }
}
