/**
 * A named value that a form posts.
 */
interface NamedValue
{
	/**
	 * AppHost percent-encodes both and posts them as name=value.
	 */
	public String getName();
	public String getValue();
}
