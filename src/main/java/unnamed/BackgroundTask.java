/*
 * Runnable that performs one player operation picked by its action code: 1 opens, 2 starts, 3
 * closes, and any other code goes to LogUploader.showVideo. setAction and setKind accept only
 * values that fit in the low 16 bits.
 */
package unnamed;

public class BackgroundTask implements Runnable {
	private LogUploader player;
	public int action;
	public int kind;

	public BackgroundTask() {
	}

	@Override
	public void run() {
		switch (this.action) {
		case 1: {
			LogUploader.openPlayer(this.player);
			break;
		}
		case 2: {
			LogUploader.startPlayer(this.player);
			break;
		}
		case 3: {
			LogUploader.closePlayer(this.player);
			break;
		}
		// Codes other than 1 to 3, such as 4, 6 and 7 posted by PlayerWidget, are passed on
		// unchanged.
		default: {
			LogUploader.showVideo(this.player, this.action);
			break;
		}
		}
	}

	public BackgroundTask(final LogUploader player, final int action) {
		this();
		this.player = player;
		this.action = action;
	}

	public final synchronized void setAction(final int action) {
		// A value such as 0x10000 has an upper bit set, so the condition given to Assert.check is
		// false.
		Assert.check("(id & 0xffff0000) == 0", (action & 0xFFFF0000) == 0x0);
		this.action = action;
	}

	public final synchronized void setKind(final int kind) {
		Assert.check("(type & 0xffff0000) == 0", (kind & 0xFFFF0000) == 0x0);
		this.kind = kind;
	}
}
