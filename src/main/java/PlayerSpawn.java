/**
 * Holds the player's respawn position and timing and registers itself as GameConfig.playerSpawn.
 * On each hit it either ends the run when lives are exhausted, or respawns unit 0 at an off-screen
 * offset and restarts the intro with control and firing disabled.
 */
final class PlayerSpawn
{
  private int[] offset = new int[2];
  int timer = 0;
  int speed = 96;
  int blink = 0;
  /**
   * The start position is the view center less 8, scaled by 16, e.g. a 176-pixel width gives (88 -
   * 8) << 4 = 1280.
   */
  int posX = (GameConfig.viewWidth / 2 - 8) << 4;
  int posY = (GameConfig.viewHeight / 2 - 8) << 4;

  public PlayerSpawn()
  {
    GameConfig.playerSpawn = this;
    // The spawn offset places the player below the view (spawnSide 0) or to its left (spawnSide
    // 1). Any other value leaves the offset at 0,0.
    if (GameConfig.spawnSide == 0)
    {
      this.offset[0] = 0;
      this.offset[1] = GameConfig.viewHeight / 2 + 48;
    }
    else if (GameConfig.spawnSide == 1)
    {
      this.offset[0] = -(GameConfig.viewWidth / 2) - 48;
      this.offset[1] = 0;
    }
  }

  public final void onHit(
		  final boolean isDeath)
  {
    // Only a death costs a life; a non-death hit still runs the checks below.
    if (isDeath)
    {
    	GameConfig.lives--;
    }
    // With no lives left, the state is reset and no respawn happens, even for a non-death hit.
    if (GameConfig.lives <= 0)
    {
    	StageLoader.resetState();
    	GameConfig.controlEnabled = 0;
    	GameConfig.firingEnabled = 0;
    	GameConfig.introOver = 0;
    	return;
    }
    GameConfig.world.units[0][0].spawn(
      offset[0], this.offset[1], (byte)64, (byte)64,
      (byte)0, (byte)0, 1, 0, (byte)-1, (byte)-1, (byte)0);
    // Each respawn restarts the timer and raises speed from its initial 96 to 120.
    this.timer = 0;
    this.speed = 120;
    GameConfig.introRunning = 1;
    GameConfig.controlEnabled = 0;
    GameConfig.firingEnabled = 0;
    GameConfig.introOver = 0;
  }
}
