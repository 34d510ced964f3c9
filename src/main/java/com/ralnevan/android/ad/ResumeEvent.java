/*
 * A resume event with the fixed id "_RESUME" that counts as platform-sourced, so its src_type is
 * "PC"; setEventId always throws.
 */
package com.ralnevan.android.ad;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeEvent extends AnalyticsEvent {
	// constructors
	public ResumeEvent() {
		super("dummy");
		// Written to the inherited field directly because setEventId is blocked below.
		this.eventId = "_RESUME";
	}

	protected ResumeEvent (JSONObject json) throws JSONException {
		super();
		// State, including the event id, comes from the saved JSON.
		fromJson(json);
	}

	// methods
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
