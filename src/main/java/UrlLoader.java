import java.io.InputStream;

/**
 * Background task that fetches its URL with an expected content type through AppHost.fetch. It
 * forwards the status code, status text, type and body stream unchanged to the host's onResponse.
 */
final class UrlLoader
  extends BackgroundTask
  implements ResponseListener
{
  private final String url;
  private final String contentType;
  public UrlLoader(
    final AppHost appHost,
    final String url,
    final String expectedType)
  {
    super(appHost);
    this.url = url;
    this.contentType = expectedType;
  }
  protected final void doWork()
  {
	AppHost.fetch(host, this, url, contentType);
  }
  public final void onResult(
	final int statusCode,
	final String status,
	final String type,
	final InputStream forceCache)
  {
    host.onResponse(statusCode, status, type, forceCache);
  }
}
