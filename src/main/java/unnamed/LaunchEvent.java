/*
 * Marks the app launch as a system event named _LAUNCH; isSystemEvent is final, so subclasses
 * cannot change that.
 */
package unnamed;

public class LaunchEvent extends TrackingEvent {

	private static final long serialVersionUID = -6443776101118205769L;

	/**
	 * The name passed to super is replaced with "_LAUNCH" on the next line.
	 */
	public LaunchEvent() {
		super("dummy");
		this.eventName = "_LAUNCH"; //$NON-NLS-1$
	}

	@Override
	protected final boolean isSystemEvent() {
		return true;
	}

}
