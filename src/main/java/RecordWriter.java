/*
 * Saves a set of session strings and a byte payload to a named record store on its own thread. run
 * writes them as records 1 to 7 in a fixed order and keeps any exception instead of throwing it;
 * getError returns null until a failure has been stored. A status of "0" skips saving altogether.
 */
import javax.microedition.rms.RecordStore;

final class RecordWriter extends Thread {
   private String recordStoreName;
   private String url;
   String userName;
   String sessionId;
   String status;
   String version;
   String token;
   byte[] payload;
   private Exception error;

   public RecordWriter(String recordStoreName, String url, String userName, String sessionId, String status, String version, String token, byte[] payload) {
      this.recordStoreName = recordStoreName;
      this.url = url;
      this.userName = userName;
      this.sessionId = sessionId;
      this.status = status;
      this.version = version;
      this.token = token;
      this.payload = payload;
   }

   public final void run() {
      if ("0".equals(this.status)) {
         return;
      }

      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(this.recordStoreName, true);
         Thread.yield();
         RecordUtil.writeString(store, 1, this.url);
         RecordUtil.writeString(store, 2, this.userName);
         RecordUtil.writeString(store, 3, this.sessionId);
         RecordUtil.writeString(store, 4, this.status);
         RecordUtil.writeString(store, 5, this.version);
         RecordUtil.writeString(store, 6, this.token);
         Thread.yield();
         RecordUtil.writeBytes(store, 7, this.payload);
         // Cleared once stored, so the thread no longer holds the bytes.
         this.payload = null;
      } catch (Exception e) {
         this.error = e;
      } finally {
         // Runs even when opening the store failed, in which case store is still null.
         AppHost.closeStore(store);
      }

   }

   public final Exception getError() {
      return this.error;
   }
}
