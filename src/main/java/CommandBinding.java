import javax.microedition.lcdui.Command;

/**
 * Waits for a load to end, then adds its single command to the host; load errors go to the host's
 * error handler, and start does nothing.
 */
final class CommandBinding implements LoadListener
{
  private final AppHost host;
  private final Command command;
  public CommandBinding(
	  final AppHost appHost,
	  final Command cmd)
  {
    this.host = appHost;
    this.command = cmd;
  }
  public final void onStart()
  {
  }
  public final void onFinish()
  {
    this.host.addCommand(this.command);
  }
  public final void onError(final Exception e)
  {
    this.host.handleError(e);
  }
}
