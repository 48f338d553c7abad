/**
 * Ten parallel slots of x, flags and timer with a count, all zeroed by the constructor and by
 * reset; TileMap resets it whenever a map loads.
 */
final class SlotTable
{
  int count = 0;
  int[] xs = new int[10];
  byte[] flags = new byte[10];
  int[] timers = new int[10];
  private int cursor;
  public SlotTable()
  {
    this.count = 0;
    for (this.cursor = 0; this.cursor < 10; this.cursor++)
    {
      xs[this.cursor] = 0;
      flags[this.cursor] = 0;
      timers[this.cursor] = 0;
    }
  }
  public final void reset()
  {
    this.count = 0;
    for (this.cursor = 0; this.cursor < 10; this.cursor++)
    {
      xs[this.cursor] = 0;
      flags[this.cursor] = 0;
      timers[this.cursor] = 0;
    }
  }
}
