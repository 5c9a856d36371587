/*
 * Runs one HTTP request by passing it to AppState.sendRequest with itself as the callback, then
 * turns the response into a result in onResult. A non-OK status, a read error, or, for request
 * type 19, unparsable or empty help topics sets failed with a message in authToken; otherwise
 * state ends at 8. run() sets state 1 before sending, and onResult sets 6 while processing.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class HelpLoader extends HttpRequestTask implements ResultCallback {

	private VideoFeed parser;

	public String responseBody;

	/**
	 * Volatile so that a cancel() from another thread is seen by onResult, which then leaves the
	 * response unprocessed.
	 */
	private volatile boolean cancelled;

	public static String notFoundMessage = "Resource not found";

	public HelpLoader(VideoFeed feed) {
		super(feed, (String[][]) null);
	}

	public final void cancel() {
		this.cancelled = true;
	}

	public final Vector getHelpEntries() {
		return this.parser != null ? this.parser.helpTopics : null;
	}

	public final void onResult(Object result) {
		if (!this.cancelled) {
			AppState response = (AppState) result;

			// Process response
			this.state = 6;
			this.responseCode = response.flags;
			if (this.responseCode != HttpConnection.HTTP_OK) {
				this.failed = true;
				this.authToken = notFoundMessage;
				return;
			}

			try {
				this.responseBody = new String(Assert.readFully(response.inputStream));
			} catch (IOException ioe) {
				this.failed = true;
				this.error = ioe;
				this.authToken = ioe.toString();
				return;
			}

			// Parse response
			if (this.request.requestType == 19) {
				this.parser = new VideoFeed(false, false, false, false, false);
				if (!this.parser.parseHelpTopics(this.responseBody)) {
					this.failed = true;
					this.authToken = this.parser.title;
					return;
				}
				if (this.parser.helpTopics == null || this.parser.helpTopics.size() == 0) {
					this.failed = true;
					this.authToken = "No help entries found.";
					return;
				}
			}
			this.state = 8;
		}
	}

	public final void run() {
		this.request.advanceMatchMode();
		// Cleared on each run so an earlier cancel does not suppress this run's result.
		this.cancelled = false;
		this.state = 1;

		try {
			AppState.sendRequest(this.request.response, this);
		} catch (IOException ioe) {
			VideoController.reportError(ioe, "There was an error with the HTTP request.");
			this.failed = true;
			this.error = ioe;
			this.authToken = ioe.toString();
		}
	}
}
