/*
 * An AdEvent with a caller-chosen id and no extra fields; the JSON constructor restores its state
 * through fromJson.
 */
package com.ralnevan.android.ad;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEvent extends AdEvent {
	// constructors
	public CustomEvent(final String eventId) {
		super(eventId);
	}

	protected CustomEvent (JSONObject json) throws JSONException {
		super();
		fromJson(json);
	}
}
