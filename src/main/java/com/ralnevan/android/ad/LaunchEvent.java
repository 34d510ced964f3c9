/*
 * A launch event with the fixed id "_LAUNCH" that counts as platform-sourced, so its src_type is
 * "PC"; setEventId always throws.
 */
package com.ralnevan.android.ad;

public class LaunchEvent extends AnalyticsEvent {
	// constructors
	public LaunchEvent() {
		super("dummy");
		this.eventId = "_LAUNCH";
	}
	// Methods
	@Override
	public void setEventId(final String eventId) {
		throw new UnsupportedOperationException("Cannot change Event ID");
	}

	// Overrided methods
	@Override
	protected boolean isPlatformSourced() {
		return true;
	}
}
