/*
 * Holds the state shared by analytics events: an id, a retry counter and two optional timestamps.
 * The public constructor and the setter check the id, while the protected no-argument and JSON
 * constructors skip that check, so subclasses can carry reserved ids. toJson and fromJson
 * round-trip the fields under "m"-prefixed keys, and missing timestamps stay null.
 */
package com.ralnevan.android.ad;

import android.text.TextUtils;

import com.ralnevan.android.ad.util.AdLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base event class for Ralnevan Ad analytics.
 */
public class AdEvent implements Serializable {

    String eventId;
    /**
     * Counts resend attempts; it starts at 0 and in this class changes only through setRetryCount
     * or fromJson.
     */
    int retryCount = 0;
    Long originalClientTS = null;
    Long createdTS = null;

    protected AdEvent() {
    }

    public AdEvent(String eventId) {
        // Rejects null, empty, or ids starting with '_'; for example, "_CLICK" throws
        // IllegalArgumentException.
        AdEvent.validateEventId(eventId);

        this.eventId = eventId;
        // Only this constructor records a creation time; the no-argument constructor leaves
        // createdTS null.
        this.createdTS = Long.valueOf(System.currentTimeMillis());
    }

    protected AdEvent(JSONObject jo) throws JSONException {
        fromJson(jo);
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        AdEvent.validateEventId(eventId);
        this.eventId = eventId;
    }

    public Long getOriginalClientTS() {
        return originalClientTS;
    }

    public void setOriginalClientTS(Long ts) {
        this.originalClientTS = ts;
    }

    public Long getCreatedTS() {
        return this.createdTS;
    }

    public void setCreatedTS(Long createdTS) {
        this.createdTS = createdTS;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Validate eventId.
     * 
     * @param eventId
     *            the event id to check
     * @throws IllegalArgumentException
     *             thrown if eventId is null or empty, or starts with '_'
     */
    private static void validateEventId(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventId has no content.");
        }

        if (eventId.startsWith("_")) {
            throw new IllegalArgumentException("eventId which starts with '_' is reserved by SDK");
        }
    }

    // Convert to and from JSON

    /**
     * @throws JSONException
     *             If Json is invalid
     */
    protected void fromJson(JSONObject jo) throws JSONException {
        // eventId and retryCount are required, so a missing key throws JSONException out of this
        // method. An absent timestamp is caught below and leaves its field unchanged.
        eventId = jo.getString("mEventId");
        retryCount = jo.getInt("mRetryCount");
        try {
            originalClientTS = jo.getLong("mOriginalClientTS");
        }
        catch (JSONException nullException) {
            // Allow null
            AdLogger.debug("AdEvent", "Cached mOriginalClientTS was null.");
        }
        try {
            createdTS = jo.getLong("mCreatedTS");
        }
        catch (JSONException nullException) {
            // Allow null
            AdLogger.debug("AdEvent", "Cached mCreatedTS was null.");
        }
    }

    /**
     * @throws JSONException
     *             If Json is invalid
     */
    protected void toJson(JSONObject jo) throws JSONException {
        jo.put("mEventId", eventId);
        jo.put("mRetryCount", retryCount);
        // Null timestamps are left out rather than written, which is why fromJson must tolerate
        // their absence.
        if (this.originalClientTS != null) {
            jo.put("mOriginalClientTS", originalClientTS.longValue());
        }
        if (this.createdTS != null) {
            jo.put("mCreatedTS", createdTS.longValue());
        }
    }
}
