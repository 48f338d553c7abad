/**
 * Builds a big-endian 32-bit int from the four bytes starting at recordNo, so bytes 0, 0, 1, 2
 * give 258.
 */
final class ByteReader
{
  private int byte0, byte1, byte2, byte3;
  public final int readInt(
		  final byte[] bytes,
		  final int recordNo)
  {
	byte0 = bytes[recordNo];
	byte1 = bytes[recordNo + 1];
	byte2 = bytes[recordNo + 2];
    byte3 = bytes[recordNo + 3];
    // Adding 256 gives a negative signed byte its unsigned value, so -1 becomes 255 before
    // shifting.
    if (byte0 < 0)
    {
      byte0 += 256;
    }
    if (byte1 < 0)
    {
      byte1 += 256;
    }
    if (byte2 < 0)
    {
      byte2 += 256;
    }
    if (byte3 < 0)
    {
      byte3 += 256;
    }
    byte0 <<= 24;
    byte1 <<= 16;
    byte2 <<= 8;
    return byte0 + byte1 + byte2 + byte3;
  }
}
