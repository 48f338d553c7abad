/**
 * Takes an animator and a resource name but does nothing with them.
 */
final class Notice
{
  public Notice(final Animator animator, final String resIdx)
  {
  }
}
