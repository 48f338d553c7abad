/*
 * Wraps a stream so that at most length bytes can be read or skipped through it, counting the
 * bytes used in position. Once the count reaches the limit, both read methods return -1 without
 * touching the source.
 */
import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends InputStream {
   private final InputStream source;
   private int position;
   private final int length;

   public LimitedInputStream(InputStream stream, long limit) {
      this.source = stream;
      this.length = (int)limit;
   }

   public final int read() throws IOException {
      if (this.position >= this.length) {
         return -1;
      } else {
         int value = this.source.read();
         ++this.position;
         return value;
      }
   }

   public final int read(byte[] buffer, int offset, int count) throws IOException {
      if (this.position >= this.length) {
         return -1;
      } else {
         // Trims a request to the bytes left: with length 10 and position 8, a request for 5 reads
         // at most 2.
         if (this.position + count >= this.length) {
            count = this.length - this.position;
         }

         int read = this.source.read(buffer, offset, count);
         this.position += read;
         return read;
      }
   }

   public final long skip(long count) throws IOException {
      // Applies the same cap to skip, and counts only what the source reports as skipped.
      if(count + (long)this.position > (long)this.length) {
         count = (long)(this.length - this.position);
      }

      long skipped = this.source.skip(count);
      this.position = (int)((long)this.position + skipped);
      return skipped;
   }

   public final int getPosition() {
      return this.position;
   }
}
