/**
 * Wraps a listener so the host's progress display shows on start and hides on finish or error
 * before the call is passed on; with no next listener, errors go to host.showError.
 */
final class ChainedListener implements LoadListener {
	private final AppHost host;
	private final LoadListener next;

	public ChainedListener(AppHost appHost, LoadListener listener) {
		this.host = appHost;
		this.next = listener;
	}

	@Override
	public final void onFinish() {
		this.host.hideProgress();
		if (this.next != null) {
			this.next.onFinish();
		}
	}

	@Override
	public final void onError(Exception ex) {
		this.host.hideProgress();
		if (this.next != null) {
			this.next.onError(ex);
		} else {
			this.host.showError(ex);
		}
	}

	@Override
	public final void onStart() {
		this.host.showProgress();
		if (this.next != null) {
			this.next.onStart();
		}
	}
}
