/**
 * Callbacks for a load's start, its finish, and its failure.
 */
interface LoadListener
{
	public void onStart();
	public void onFinish();
	public void onError(Exception exception);
}
