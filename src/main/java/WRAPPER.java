import javax.microedition.midlet.MIDlet;

public class WRAPPER extends ampe
{
  private boolean started;
  private static boolean running;
  /**
   * Runs the host exit sequence only when the MIDlet is a WRAPPER; any other MIDlet is destroyed
   * directly.
   */
  public static void launch(MIDlet midlet)
  {
    if (midlet instanceof WRAPPER)
    {
      running = true;
      AppHost host = new AppHost(midlet);
      host.setAppId("YOUR_APP_ID");
      host.setWrapper((WRAPPER)midlet);
      host.runExit();
    }
    else
      midlet.notifyDestroyed();
  }
  public final void exit()
  {
    running = false;
    notifyDestroyed();  
  }
  /**
   * The first call sets up and starts the host. Later calls forward to the game only while running
   * is false, for example after restart().
   */
  public void startApp()
  {
    if (started)
    {
      if (running)
        return;
      try
      {
        super.startApp();
      }
      catch (Exception e)
      {}
    }
    else
    {
      running = true;
      started = true;
      AppHost host = new AppHost(this);
      host.setAppId("YOUR_APP_ID");
      host.setWrapper(this);
      host.runStart();
    }
  }
  /**
   * Clears running, so the startApp() call below reaches the superclass. The paused flag is set only
   * while the game's thread runs: the first call starts the game, a later one resumes it.
   */
  public final void restart()
  {
    running = false;
    try
    {
      super.paused = super.gameThread != null && super.gameThread.isAlive();
    }
    catch (Exception e)
    {
      throw new Error(e.toString());
    }
    try
    {
      startApp();
    }
    catch (Exception e)
    {
      throw new Error(e.getMessage());
    }
  }
}
