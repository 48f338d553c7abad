/**
 * Runs the overridable doWork between the listener's onStart and onFinish; an Exception from any
 * of these goes to onError instead, and a null listener gets no callbacks.
 */
class BackgroundTask implements Runnable {
	private LoadListener listener;
	protected final AppHost host;

	public BackgroundTask(AppHost host) {
		this.host = host;
	}

	@Override
	public final void run() {
		try {
			if (this.listener != null) {
				this.listener.onStart();
			}
			this.doWork();
			if (this.listener != null) {
				this.listener.onFinish();
			}
		} catch (Exception ex) {
			if (this.listener != null) {
				this.listener.onError(ex);
			}
		}
	}

	protected void doWork() {
	}

	public final void setListener(LoadListener listener) {
		this.listener = listener;
	}
}
