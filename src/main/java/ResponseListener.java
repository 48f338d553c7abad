import java.io.InputStream;

/**
 * Receives the status, content type and body of a finished request.
 */
interface ResponseListener
{
	/**
	 * AppHost.fetch passes a body that is already read into memory.
	 */
	public void onResult(int statusCode, String status, String type, InputStream body);
}
