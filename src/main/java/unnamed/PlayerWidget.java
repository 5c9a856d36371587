/*
 * Video widget that paints a black area and drives a LogUploader player. Open, start,
 * display-bound changes, show, hide and close are posted as action codes to a BackgroundTask, each
 * on a new thread. Pause, stop, toggling and time queries call the player directly. Two more
 * LogUploader objects, built from the same PlayerListener, handle volume and nudge work. open
 * creates the player, and postAction does nothing until it has.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PlayerWidget extends UiNode {
	private LogUploader volumeManager;
	private LogUploader nudgeManager;
	public LogUploader player;
	private PlayerListener listener;
	private Object lock;

	/**
	 * The player is released and volume state reset on this thread; only the close action (3) is
	 * posted.
	 */
	public final void close() {
		this.player.release();
		this.volumeManager.clear();
		this.volumeManager.setVolumeControl(null);
		this.postAction(3);
	}

	@Override
	public final boolean animate(final int elapsed) {
		this.nudgeManager.tick(elapsed);
		return false;
	}

	public final void hideVideo() {
		this.postAction(6);
	}

	public final void showVideo() {
		this.postAction(7);
	}

	@Override
	public final void paint(final CanvasGraphics g, final int x, final int y) {
		g.setColor(0);
		g.fillRect(x, y, this.width, this.height);
	}

	public final void setDisplayBounds(final int x, final int y, final int width, final int height) {
		this.player.setDisplayBounds(x, y, width, height);
		// The bounds are stored on the player first, then action 4 is posted, which BackgroundTask
		// hands to LogUploader.showVideo.
		this.postAction(4);
	}

	public PlayerWidget(final int x, final int y, final int width, final int height, final PlayerListener playerListener) {
		super(x, y, width, height);
		this.lock = new Object();
		this.listener = playerListener;
		this.volumeManager = new LogUploader(playerListener);
		this.nudgeManager = new LogUploader(playerListener, false);
	}

	/**
	 * Bounds changes before open only move the black fill; the video is repositioned once a player
	 * exists.
	 */
	public final void onBoundsChanged(final int oldx, final int oldy, final int oldw, final int oldh) {
		if (this.player != null) {
			this.setDisplayBounds(this.x, this.y, this.width, this.height);
		}
	}

	public final void open(final String url, final int durationSeconds) {
		this.player = new LogUploader(this, url);
		this.player.setDurationSeconds(durationSeconds);
		// The duration is set before the open action (1) is posted.
		this.postAction(1);
	}

	// Player operations run on their own thread.
	private void postAction(final int action) {
		if (this.player != null) {
			new Thread(new BackgroundTask(this.player, action)).start();
		}
	}

	public final synchronized long getMediaTime() {
		if (this.player != null) {
			return this.player.currentTime();
		}
		// Returns 0 when no player has been opened yet.
		return 0L;
	}

	public final synchronized long getMediaDuration() {
		if (this.player != null) {
			return this.player.duration;
		}
		return 0L;
	}

	public final void pause() {
		this.nudgeManager.onStop();
		this.player.pause();
	}

	public final synchronized boolean isPlaying() {
		return LogUploader.isActive(this.player);
	}

	public final synchronized void pauseIfPlaying() {
		if (this.isPlaying()) {
			this.nudgeManager.onPause();
		}
	}

	public final synchronized void mute() {
		this.volumeManager.mute();
	}

	public final synchronized void stop() {
		this.player.stop();
	}

	public final synchronized void playIfPlaying() {
		if (this.isPlaying()) {
			this.nudgeManager.onPlay();
		}
	}

	public final synchronized void volumeDown() {
		this.volumeManager.volumeDown();
	}

	public final synchronized void togglePlayback() {
		// Only PREFETCHED starts playback and only STARTED pauses; any other state leaves the
		// player as it is.
		if (LogUploader.getPlayer(this.player).getState() != Player.PREFETCHED) {
			if (LogUploader.getPlayer(this.player).getState() == Player.STARTED) {
				this.player.pause();
			}
		} else {
			this.player.play();
		}
	}

	public final synchronized void start() {
		this.postAction(2);
		// Start runs on another thread while onStart is called at once, so onStart can run before
		// playback begins.
		this.nudgeManager.onStart();
	}

	public final synchronized void volumeUp() {
		this.volumeManager.volumeUp();
	}

	public static PlayerListener getListener(final PlayerWidget playerWidget) {
		return playerWidget.listener;
	}

	public static Object getLock(final PlayerWidget playerWidget) {
		return playerWidget.lock;
	}

	public static LogUploader getNudgeManager(final PlayerWidget playerWidget) {
		return playerWidget.nudgeManager;
	}

	public static LogUploader getVolumeManager(final PlayerWidget playerWidget) {
		return playerWidget.volumeManager;
	}
}
