/*
 * Timer task that sets device light 0 to level 100 through the Nokia DeviceControl API each time
 * it runs. If that call throws, it reports the error, writes it to the owner's logger, turns
 * backlight off in the owner and asks the owner to cancel the task.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.TimerTask;

public final class BacklightTask extends TimerTask {
	private final VideoScreen owner;

	@Override
	public final void run() {
		try {
			DeviceControl.setLights(0, 100);
		} catch (Throwable t) {
			final String detail = "Backlight control is not supported. " + t;
			VideoController.reportError(t, "Backlight control is not supported.");
			VideoScreen.getLogger(this.owner).addLine(detail);
			VideoScreen.setBacklightEnabled(this.owner, false);
			this.owner.cancelBacklightTask();
		}
	}

	private BacklightTask(final VideoScreen owner) {
		this.owner = owner;
	}

	public BacklightTask(final VideoScreen owner, final UiNode unusedNode) {
		this(owner);
	}
}
