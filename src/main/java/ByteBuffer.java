/*
 * Exposes ByteArrayOutputStream's internal array and fill count uncopied; only the first
 * getCount() bytes are written data.
 */
import java.io.ByteArrayOutputStream;

public final class ByteBuffer extends ByteArrayOutputStream {
    public ByteBuffer(int size) {
        super(size);
    }
    
    public final byte[] getBuffer() {
        return this.buf;
    }
    
    public final int getCount() {
        return this.count;
    }
}
