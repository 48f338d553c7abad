/**
 * Plain byte-sized record; each field is limited to -128..127.
 */
final class ByteRecord
{
  byte kind;
  byte size;
  byte flags;
  byte[] data = new byte[2];
  byte x, y, width, height;
}
