/*
 * Holds the state for several separate roles, chosen by which constructor runs: a pointer-event
 * stamper, a keeper of volume and mute, a gate that ignores nudges for a time after a start, the
 * wrapper around one media Player for a PlayerWidget, and a request queue that wakes a waiting
 * consumer. The player wrapper finds its sibling managers through PlayerWidget. So openPlayer
 * passes the new VolumeControl to the volume manager, and nudge checks the nudge manager's
 * countdown. openPlayer must set activePlayer before currentTime or a nudge seek can read media
 * time. Queue callers add under lock and then either wake the waiter at once or schedule a flush
 * five seconds later.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

// Each constructor makes one of: a pointer tracker (MainCanvas), a media player or its volume or nudge manager (PlayerWidget), a dispatcher queue (QueueDrainThread).
public final class LogUploader {
	/**
	 * Receives every event passed to fire; in the player role it is the widget's listener, and
	 * openPlayer also registers it on the Player.
	 */
	private PlayerListener listener;
	private PlayerWidget widget;
	private String url;
	private boolean released;
	private VideoControl video;
	private int x, y, w, h;
	private VolumeControl volume;
	/**
	 * Desired volume from 0 to 100, kept from one player to the next; setVolumeControl replaces it
	 * with the level the control actually accepted.
	 */
	private int level = 100;
	private boolean muted;
	/**
	 * Milliseconds left during which nudges are ignored: onStart sets 3000, tick counts it down,
	 * onStop sets it to zero.
	 */
	private int wait;
	public Player activePlayer;
	/**
	 * Microseconds, the unit Player.getDuration reports; openPlayer overwrites it only with a
	 * positive player value.
	 */
	public long duration;
	public boolean videoVisible;

	// Pointer tracker (MainCanvas)
	public LogUploader() {
	}

	public final PointerEvent trackPointer(final int type, final int x, final int y) {
		// Stamps the event with the wall-clock time of this call.
		return new PointerEvent(type, x, y, System.currentTimeMillis());
	}

	// Volume manager (PlayerWidget): desired level and mute, kept across players
	public LogUploader(final PlayerListener listener) {
		this.listener = listener;
	}

	// Nudge manager (PlayerWidget): nudges are ignored for a while after the player (re)starts
	public LogUploader(final PlayerListener listener, final boolean nudging) {
		this.listener = listener;
	}

	// The player of one video; its operations run on BackgroundTask threads (actions 1-7) or the caller's thread
	public LogUploader(final PlayerWidget widget, final String url) {
		this.widget = widget;
		this.url = url;
		this.listener = PlayerWidget.getListener(widget);
		this.setDisplayBounds(widget.x, widget.y, widget.width, widget.height);
	}

	private void fire(final String event, final Object data) {
		this.listener.playerUpdate(this.activePlayer, event, data);
	}

	public final void setDurationSeconds(final int seconds) {
		// The long literal makes the product long, so 3000 seconds gives 3000000000 instead of an
		// overflowed int.
		this.duration = seconds * 1000000L;
	}

	public final void setDisplayBounds(final int x, final int y, final int w, final int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public final long currentTime() {
		// Media time in microseconds, read from activePlayer, so a player must have been opened
		// first.
		return this.activePlayer.getMediaTime();
	}

	public final void pause() {
		try {
			// Errors from stop are dropped, so pausing a closed or never-opened player has no
			// effect.
			this.activePlayer.stop();
		} catch (final Exception e) {
		}
	}

	public final void play() {
		try {
			this.activePlayer.start();
		} catch (final Exception e) {
			this.fire("PlayWidgetError", e.toString());
		}
	}

	public final void stop() {
		this.pause();
		// After pausing, showVideo with action 6 hides the video surface.
		showVideo(this, 6);
	}

	public final void release() {
		this.released = true;
	}

	// Seeks by delta microseconds: stop, set the media time, start again
	public final void nudge(final long delta) {
		// The gate and its events belong to the widget's nudge manager, not to this player
		// instance.
		final LogUploader nudgeManager = PlayerWidget.getNudgeManager(this.widget);
		// Still inside the 3000 ms after a start or restart, so the nudge is dropped.
		if (nudgeManager.wait > 0) {
			nudgeManager.fire("NudgeIgnored", null);
			return;
		}
		nudgeManager.fire("StopForNudge", null);
		this.pause();
		try {
			// setMediaTime returns the time it actually set, and that value is reported; for
			// example, at 10000000 us with a delta of 5000000 it asks for 15000000. A failed seek
			// is ignored and playback still resumes.
			nudgeManager.fire("SetMediaTime", new Long(this.activePlayer.setMediaTime(this.activePlayer.getMediaTime() + delta)));
		} catch (final Exception e) {
		}
		nudgeManager.fire("ResumeAfterNudge", null);
		// Re-arms the 3000 ms gate so further nudges during the restart are ignored.
		nudgeManager.onStart();
		this.play();
	}

	public static boolean isActive(final LogUploader p) {
		return p != null && p.activePlayer != null && p.activePlayer.getState() == Player.STARTED;
	}

	public static Player getPlayer(final LogUploader p) {
		return p.activePlayer;
	}

	// Action 1: create, show on the canvas, attach the volume, prefetch and start
	public static void openPlayer(final LogUploader p) {
		// Takes the same widget lock as closePlayer, so a close waits until creation and start
		// have finished or failed.
		synchronized (PlayerWidget.getLock(p.widget)) {
			// After release, no player is created.
			if (p.released) {
				return;
			}
			try {
				// Stored before realize, so a player that fails later can still be reached by
				// closePlayer.
				final Player player = p.activePlayer = Manager.createPlayer(p.url);
				if (player == null) {
					throw new MediaException("player cannot be created");
				}
				player.addPlayerListener(p.listener);
				player.realize();
				p.video = (VideoControl) player.getControl("VideoControl");
				// Video is drawn directly onto the app canvas; showVideo action 4 then applies the
				// stored bounds.
				p.video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, BaseMidlet.getCanvas());
				showVideo(p, 4);
				PlayerWidget.getVolumeManager(p.widget).setVolumeControl((VolumeControl) player.getControl("VolumeControl"));
				player.prefetch();
				// A non-positive duration, such as TIME_UNKNOWN, keeps any value set earlier
				// through setDurationSeconds.
				if (player.getDuration() > 0) {
					p.duration = player.getDuration();
				}
				player.start();
			} catch (final Throwable t) {
				p.fire("PlayWidgetError", t.toString());
			}
		}
	}

	// Action 2: start again (from the beginning after the end of media)
	public static void startPlayer(final LogUploader p) {
		p.play();
	}

	// Action 3
	public static void closePlayer(final LogUploader p) {
		synchronized (PlayerWidget.getLock(p.widget)) {
			try {
				p.activePlayer.close();
			} catch (final Exception e) {
			}
		}
	}

	// Actions 4 (apply the bounds), 6 (hide the video), 7 (show it)
	public static void showVideo(final LogUploader p, final int action) {
		try {
			if (action == 4) {
				p.video.setDisplayLocation(p.x, p.y);
				p.video.setDisplaySize(p.w, p.h);
			} else {
				// Action 7 sets videoVisible to true; 6 or any other action except 4 hides the
				// video. Exceptions here are ignored, including a null video before openPlayer has
				// set it.
				p.video.setVisible(p.videoVisible = action == 7);
			}
		} catch (final Exception e) {
		}
	}

	public final void setVolumeControl(final VolumeControl control) {
		this.volume = control;
		if (control != null) {
			// A new player's control receives the remembered mute and level; setLevel returns the
			// level actually applied, which becomes the desired level.
			control.setMute(this.muted);
			this.fire("PlayWidgetDesVolChange", new Integer(this.level = control.setLevel(this.level)));
		}
	}

	public final void clear() {
		this.volume = null;
	}

	public final void mute() {
		// The desired mute flips even without a control, so the next player picks it up through
		// setVolumeControl.
		this.muted = !this.muted;
		this.fire("DesMuteChange", new Boolean(this.muted));
		if (this.volume != null) {
			this.volume.setMute(this.muted);
			this.fire("MuteChange", new Boolean(this.volume.isMuted()));
		}
	}

	public final void volumeDown() {
		this.changeVolume(-10);
	}

	public final void volumeUp() {
		this.changeVolume(10);
	}

	private void changeVolume(final int step) {
		// Clamped to 0 to 100: at 95, volumeUp gives 100, not 105.
		this.level = Math.max(0, Math.min(100, this.level + step));
		if (this.volume != null) {
			this.volume.setLevel(this.level);
		}
		this.fire("PlayWidgetDesVolChange", new Integer(this.level));
	}

	public final void tick(final int elapsed) {
		// Fires only on the tick that crosses zero: with wait at 3000 and 1000 ms ticks it fires
		// on the third tick. wait then stays at or below zero, so the event fires once.
		if (this.wait > 0 && (this.wait -= elapsed) <= 0) {
			this.fire("StopIgnoreNudges", null);
		}
	}

	public final void onStart() {
		this.wait = 3000;
	}

	public final void onPlay() {
		this.onStart();
	}

	public final void onStop() {
		this.wait = 0;
	}

	public final void onPause() {
		this.onStop();
	}

	// Dispatcher queue: requests wait in the queue until a flush hands them to the consumer.
	public Object lock;
	/**
	 * Set by upload, under lock, to signal the consumer that a flush is due.
	 */
	public boolean pending;
	/**
	 * Requests waiting for a flush, added under lock.
	 */
	public Vector queue;
	public Connection connection;
	public BitmapFont consumer;

	public LogUploader(final Connection connection, final BitmapFont consumer) {
		this.lock = new Object();
		this.queue = new Vector();
		this.connection = connection;
		this.consumer = consumer;
	}

	public final void dispatch(final Object request, final int urgent) {
		synchronized (this.lock) {
			// Added under lock, the same monitor that upload notifies on.
			this.queue.addElement(request);
		}
		if (urgent != 0) {
			// Urgent requests wake the consumer at once; each other dispatch schedules its own
			// QueueFlushTask to run five seconds later.
			upload(this);
		} else {
			this.connection.timer.schedule(new QueueFlushTask(this), 5000);
		}
	}

	public static void upload(final LogUploader target) {
		synchronized (target.lock) {
			// The flag is set and notifyAll is called inside the monitor, because Object.notifyAll
			// requires holding it.
			target.pending = true;
			target.lock.notifyAll();
		}
	}
}
