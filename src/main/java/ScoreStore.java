import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Keeps a five-entry table of scores and names and stores it as record 1 of the record store
 * "ampe.ame". The constructor resets the table and opens the store. It then reads five int/UTF
 * pairs from record 1, or writes the defaults as a new record when record 1 doesn't exist, and
 * closes the store. save reopens the store and overwrites record 1. Storage and stream errors are
 * caught and ignored, so the table keeps whatever it held.
 */
final class ScoreStore
{
  String[] names = new String[]
  {
    "---", "---", "---", "---", "---"
  };
  int[] scores = new int[]
  {
    0, 0, 0, 0, 0
  };
  int tmp;
  int col;
  int rowCount;
  private RecordStore store = null;
  public ScoreStore()
  {
    this.resetScores();
    try
    {
      this.store = RecordStore.openRecordStore("ampe.ame", true);
    }
    catch (RecordStoreException ex)
    {
      // Without a store the table keeps its reset defaults.
      return;
    }
    try
    {
      byte[] arr = this.store.getRecord(1);
      ByteArrayInputStream inputStream = new ByteArrayInputStream(arr);
      DataInputStream dataInputStream = new DataInputStream(inputStream);
      try
      {
        // A short or malformed record ends reading early; entries already read are kept, and the
        // rest stay at their reset defaults.
        for (int i = 0; i < 5; i++)
        {
          this.scores[i] = dataInputStream.readInt();
          this.names[i] = dataInputStream.readUTF();
        }
      }
      catch (EOFException eofException)
      {}
      catch (IOException iOException)
      {}
      try
      {
        inputStream.close();
        dataInputStream.close();
      }
      catch (Exception ignored)
      {}
    }
    catch (RecordStoreNotOpenException ignored)
    {}
    catch (InvalidRecordIDException exception)
    {
      // A missing record 1 means a fresh store, where the first added record gets ID 1, the ID
      // that save later overwrites.
      this.writeDefaults();
    }
    catch (RecordStoreException ignored)
    {}
    try
    {
      // The store is closed after loading, so save has to reopen it.
      this.store.closeRecordStore();
    }
    catch (Exception ignored)
    {}
  }
  /**
   * Fills the first five slots of sArr with the scores as decimal text; names aren't included.
   */
  public final void toStrings(final String[] sArr)
  {
    for (int i = 0; i < 5; i++)
    {
      sArr[i] = new StringBuffer().append(scores[i]).toString();
    }
  }
  private void writeDefaults()
  {
    ByteArrayOutputStream image = new ByteArrayOutputStream();
    DataOutputStream outStream = new DataOutputStream(image);
    try
    {
      for (int i = 0; i < 5; i++)
      {
        // The write order, int then UTF per entry, must match the read order in the constructor.
        outStream.writeInt(scores[i]);
        outStream.writeUTF(names[i]);
      }
    }
    catch (IOException iOException)
    {}
    byte[] dataToWrite = image.toByteArray();
    try
    {
      this.store.addRecord(dataToWrite, 0, dataToWrite.length);
    }
    catch (RecordStoreException ignored)
    {}
    try
    {
      image.close();
      outStream.close();
    }
    catch (Exception ignored)
    {}
  }
  /**
   * Reopens the store, which the constructor closed, and overwrites record 1. Errors are silently
   * ignored; a store that can't be opened saves nothing.
   */
  public final void save()
  {
    try
    {
      this.store =
        RecordStore.openRecordStore("ampe.ame", true);
    }
    catch (RecordStoreException ignored)
    {
      return;
    }
    ByteArrayOutputStream image = new ByteArrayOutputStream();
    DataOutputStream outStream = new DataOutputStream(image);
    try
    {
      for (int i = 0; i < 5; i++)
      {
        outStream.writeInt(scores[i]);
        outStream.writeUTF(names[i]);
      }
    }
    catch (IOException iOException)
    {}
    byte[] dataToWrite = image.toByteArray();
    try
    {
      // setRecord needs record 1 to exist; if it was never created, the exception is ignored and
      // nothing is saved.
      this.store.setRecord(1, dataToWrite, 0, dataToWrite.length);
    }
    catch (RecordStoreException ignored)
    {}
    try
    {
      image.close();
      outStream.close();
      this.store.closeRecordStore();
    }
    catch (Exception ignored)
    {}
  }
  /**
   * Restores the defaults in memory only; save must be called to store them.
   */
  public final void resetScores()
  {
    this.names[0] = "---";
    this.names[1] = "---";
    this.names[2] = "---";
    this.names[3] = "---";
    this.names[4] = "---";

    this.scores[0] = 0;
    this.scores[1] = 0;
    this.scores[2] = 0;
    this.scores[3] = 0;
    this.scores[4] = 0;
  }
}
