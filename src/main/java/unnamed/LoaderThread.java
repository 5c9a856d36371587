/*
 * Thread that calls Assert.runLoader on its loader, printing any Throwable rather than letting it
 * escape.
 */
package unnamed;

public final class LoaderThread extends Thread {
	private final Assert loader;

	@Override
	public final void run() {
		try {
			Assert.runLoader(this.loader);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public LoaderThread(final Assert loader) {
		this.loader = loader;
	}
}
