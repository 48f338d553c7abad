import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Writes a value as the record with a given id, adding records up to that id when the store is
 * shorter.
 */
final class RecordUtil
{
  public static void writeString(RecordStore store, int id, String value) throws RecordStoreException
  {
    writeBytes(store, id, value == null ? null : value.getBytes());
  }
  public static void writeBytes(RecordStore store, int id, byte[] value) throws RecordStoreException
  {
    // A null value is stored as an empty record.
    if (value == null)
    {
      value = new byte[0];
    }
    // Record ids start at 1. For a new store and id 3, empty records 1, 2 and 3 are added before
    // record 3 is set.
    while (store.getNextRecordID() <= id)
    {
      store.addRecord(null, 0, 0);
    }
    store.setRecord(id, value, 0, value.length);
  }
}
