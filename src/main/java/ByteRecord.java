/**
 * Plain holder for the fields of one byte-packed record, with a two-byte offset.
 */
final class ByteRecord
{
  byte triggerType;
  byte delay;
  byte flags;
  byte[] offset = new byte[2];
  byte angleOffset, speed, defIndex, groupIndex;
}
