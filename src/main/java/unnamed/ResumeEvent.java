/*
 * A tracking event with the fixed name "_RESUME" that reports itself as a system event.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResumeEvent extends TrackingEvent {
	private static final long serialVersionUID = -7598592146399004741L;

	public ResumeEvent() {
		// The name passed up here is replaced on the next line.
		super("dummy"); //$NON-NLS-1$
		this.eventName = "_RESUME"; //$NON-NLS-1$
	}

	/**
	 * Restores the event's state through readFromJson; this constructor does not set the "_RESUME"
	 * name.
	 */
	protected ResumeEvent(final JSONObject json) throws JSONException {
		this.readFromJson(json);
	}
	

	@Override
	protected final boolean isSystemEvent() {
		return true;
	}
}
