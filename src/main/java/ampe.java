import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that reads game settings from "/sets/game.ame" into GameConfig on every start. A first
 * start then creates the Animator canvas and runs it on a max-priority thread; a start while
 * paused resumes the existing canvas instead. pauseApp and destroyApp only set flags on the canvas
 * and leave the thread running.
 */
public class ampe extends MIDlet
{
  private Animator gameCanvas;
  private Display display;
  Thread gameThread;
  boolean paused;

  public void startApp()
  {
    byte[] bytes = new byte[1];
    try
    {
      InputStream in = this.getClass().getResourceAsStream("/sets/game.ame");
      // Settings are signed bytes at fixed offsets: 0 level count, 1 splash length, 3 spawn side,
      // 8 player speed; the other reads skip bytes. A missing file leaves GameConfig unchanged.
      in.read(bytes, 0, 1);
      GameConfig.levelCount = bytes[0];
      in.read(bytes, 0, 1);
      GameConfig.splashLength = bytes[0];
      in.read(bytes, 0, 1);
      in.read(bytes, 0, 1);
      GameConfig.spawnSide = bytes[0];
      in.read(bytes, 0, 1);
      in.read(bytes, 0, 1);
      in.read(bytes, 0, 1);
      in.read(bytes, 0, 1);
      in.read(bytes, 0, 1);
      GameConfig.playerSpeed = bytes[0];
      in.close();
    }
    catch (Exception ex){}
    // The paused flag chooses between building a new canvas and thread, and resuming the existing
    // ones.
    if (!this.paused)
    {
      this.display = Display.getDisplay(this);
      this.gameCanvas = new Animator(this.display);
      this.display.setCurrent(this.gameCanvas);
      this.gameCanvas.midlet = this;
      this.gameThread = new Thread(this.gameCanvas);
      // The canvas gets references to its midlet and its own thread before the thread starts.
      this.gameCanvas.gameThread = this.gameThread;
      this.gameThread.setPriority(Thread.MAX_PRIORITY);
      this.gameThread.start();
    }
    else
    {
      // Resuming asks the canvas for a full repaint and clears both paused flags.
      this.gameCanvas.needsRepaint = true;
      this.gameCanvas.paused = false;
      this.paused = false;
    }
  }

  public void pauseApp()
  {
    this.gameCanvas.paused = true;
    this.paused = true;
  }

  public void destroyApp(boolean unconditional)
  {
    this.gameCanvas.quitting = true;
  }
}
