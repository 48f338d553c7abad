import javax.microedition.lcdui.Command;

/**
 * Extends the platform Command with key, target and uri strings that callers read back through
 * getters. Both public constructors pass their arguments to the private one, and the four-argument
 * form leaves key and target null.
 */
final class MenuCommand extends Command
{
  private final String key;
  private final String target;
  private final String uri;
  private final Runnable action;
  private MenuCommand(
      final String key,
      final int type,
      final int priority,
      final String uri,
      final String textTag,
      final String label,
      final Runnable action)
  {
    // The label becomes the command's visible text, and its priority is what MenuScreen sorts by
    // when adding commands.
    super(label, type, priority);
    this.key = key;
    this.uri = uri;
    this.target = textTag;
    this.action = null;
  }
  public MenuCommand(
      final String textKey,
      final int type,
      final int priority,
      final String uri,
      final String target,
      final String label)
  {
    this(textKey, type, priority, uri, target, label, null);
  }
  public MenuCommand(
      final String uri,
      final String label,
      final int type,
      final int priority)
  {
    this(null, type, priority, uri, null, label, null);
  }
  public final String getKey()
  {
    return this.key;
  }
  public final String getTarget()
  {
    return this.target;
  }
  public final String getUri()
  {
    return this.uri;
  }
  public final Runnable getAction()
  {
    return this.action;
  }
}
