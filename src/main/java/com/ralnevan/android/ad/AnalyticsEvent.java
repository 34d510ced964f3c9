/*
 * Models an analytics event on top of AdEvent, adding a user id, a string payload, a request id
 * for each instance and a launch URL, and turns it into the flat JSON record used for reporting.
 * buildEventJson merges device and SDK details from DeviceInfo, SdkInfo and AdvertisingId with
 * this event's own fields. The static buildLaunchJson builds the same record with blank event
 * fields and an empty payload. Both first require a non-blank app id and duid, and both end by
 * removing newlines from every top-level string value. toJson and fromJson save and restore the
 * instance fields under "m"-prefixed keys, a format separate from the report record.
 */
package com.ralnevan.android.ad;

import android.content.Context;
import android.os.Build;

import com.ralnevan.android.ad.internal.AdvertisingId;
import com.ralnevan.android.ad.base.DeviceInfo;
import com.ralnevan.android.ad.info.SdkInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent extends AdEvent {
	// instance fields
	private String userId;
	/**
	 * Entries added through putPayload never contain a newline, but entries loaded by fromJson are
	 * stored as read. Stays null after the protected no-argument constructor until fromJson runs.
	 */
	private HashMap<String, String> payload;
	/**
	 * Random UUID string made once at construction and written as "req_id" in the event record.
	 */
	private String requestId;
	private String launchUrl;
	// constructors
	protected AnalyticsEvent() {
		// Leaves payload and requestId null, so subclasses using this constructor must fill state
		// with fromJson before building JSON.
		this.userId = "";
		this.launchUrl = "";
	}

	public AnalyticsEvent(String eventId) {
		super(eventId);
		this.userId = "";
		this.payload = new HashMap<String, String>();
		// generateUUID is overridable, so a subclass chooses the id format; the override runs
		// before the subclass constructor body.
		this.requestId = this.generateUUID();
		this.launchUrl = "";
	}

	protected AnalyticsEvent (JSONObject json) throws JSONException {
		super();
		// Restores the state written by toJson, including the AdEvent part through super.fromJson.
		fromJson(json);
	}

	// instance methods
	public String getUserId() {
		return userId;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}


	public void putPayload(final String key, final String value) {
		// Both nulls are rejected before the map is touched. Newlines are then removed, so "a\nb"
		// and "ab" land on the same key and the later put replaces the earlier value.
		if (key == null) {
			throw new NullPointerException("key is null");
		}
		if (value == null) {
			throw new NullPointerException("value is null");
		}
		String sanitisedKey = key.replaceAll("\n", "");
		String sanitisedValue = value.replaceAll("\n", "");
		this.payload.put(sanitisedKey, sanitisedValue);
	}

	public String getLaunchUrl() {
		return this.launchUrl;
	}

	public void setLaunchUrl(final String launchUrl) {
		// A null is stored as "", so launch_url in the event record is never null.
		if (launchUrl != null) {
			this.launchUrl = launchUrl;
		} else {
			this.launchUrl = "";
		}
	}

	// Overridable methods
	protected long getCurrentTime() {
		// Used only by buildEventJson for missing timestamps; buildLaunchJson reads
		// System.currentTimeMillis directly, so an override does not change launch records.
		return System.currentTimeMillis();
	}

	protected String generateUUID() {
		return UUID.randomUUID().toString();
	}

	protected boolean isPlatformSourced() {
		// Chooses src_type in buildEventJson: true gives "PC", false gives "GC".
		return false;
	}

	static JSONObject buildLaunchJson(final Context context) throws JSONException {
		// Both timestamps fall back to the current clock.
		return buildLaunchJson(context, null, null);
	}


	static JSONObject buildLaunchJson(final Context context, /*nullable*/ final Long clientTs, /*nullable*/ final Long createdTs) throws JSONException {
		// Throws IllegalArgumentException before any field is read if the app id or duid is blank.
		requireAppIdAndDuid(context);
		final String idfa = AdvertisingId.getId();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("app_ver", ""+DeviceInfo.getInstance(context).getAppVersion());
		jsonObject.put("app_id", DeviceInfo.getInstance(context).getAppId());
		jsonObject.put("duid", DeviceInfo.getInstance(context).getDuid());
		// uiid carries the same duid value.
		jsonObject.put("uiid", DeviceInfo.getInstance(context).getDuid());
		jsonObject.put("idfa", idfa == null ? "" : idfa);
		jsonObject.put("bundle_id", context.getPackageName());
		jsonObject.put("sdk_type", SdkInfo.getTargetWithOs());
		jsonObject.put("sdk_ver", SdkInfo.getSdkVersion());
		jsonObject.put("carrier", DeviceInfo.getInstance(context).getCarrier());
		jsonObject.put("device", DeviceInfo.getDevice());
		jsonObject.put("model", Build.MODEL);
		jsonObject.put("locale", context.getResources().getConfiguration().locale.toString());
		jsonObject.put("tz", TimeZone.getDefault().getID());
		jsonObject.put("os", "A");
		jsonObject.put("os_ver", DeviceInfo.getOsVersion());
		// Locale text is lowercased and underscores become hyphens, e.g. "en_US" becomes "en-us".
		jsonObject.put("accept_lang", context.getResources().getConfiguration().locale.toString().toLowerCase(Locale.ENGLISH).replace("_","-"));
		jsonObject.put ("src_type", "");
		jsonObject.put ("req_id", "");
		jsonObject.put ("event_id", "");
		// A true first-launch flag is reported as "0", otherwise "1".
		jsonObject.put ("launched", AdEventReporter.readFirstLaunchFlag(context) == true ? "0" : "1");
		jsonObject.put ("uid", "");
		jsonObject.put ("payload", new JSONObject());
		if (clientTs != null) {
			// A null timestamp is replaced by the time of this call.
			jsonObject.put("client_ts", clientTs.longValue());
		} else {
			jsonObject.put("client_ts", System.currentTimeMillis());
		}
		if (createdTs != null) {
			jsonObject.put("created_ts", createdTs.longValue());
		} else {
			jsonObject.put("created_ts", System.currentTimeMillis());
		}
		jsonObject.put("launch_url", "");
		return AnalyticsEvent.sanitizeValues(jsonObject);
	}

	final JSONObject buildEventJson(final Context context) throws JSONException {
		return buildEventJson(context, null);
	}

	/**
	 * BillingEvent overrides this to append its billing fields to the returned object.
	 */
	JSONObject buildEventJson(final Context context, /*nullable*/ final Long clientTs) throws JSONException {
		requireAppIdAndDuid(context);
		final String idfa = AdvertisingId.getId();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("app_ver", ""+DeviceInfo.getInstance(context).getAppVersion());
		jsonObject.put("app_id", DeviceInfo.getInstance(context).getAppId());
		jsonObject.put("duid", DeviceInfo.getInstance(context).getDuid());
		jsonObject.put("uiid", DeviceInfo.getInstance(context).getDuid());
		jsonObject.put("idfa", idfa == null ? "" : idfa);
		jsonObject.put("bundle_id", context.getPackageName());
		jsonObject.put("sdk_type", SdkInfo.getTargetWithOs());
		jsonObject.put("sdk_ver", SdkInfo.getSdkVersion());
		jsonObject.put("carrier", DeviceInfo.getInstance(context).getCarrier());
		jsonObject.put("event_id", this.getEventId());
		jsonObject.put("launched", AdEventReporter.readFirstLaunchFlag(context) == true ? "0" : "1");
		jsonObject.put("device", DeviceInfo.getDevice());
		jsonObject.put("model", Build.MODEL);
		jsonObject.put("locale", context.getResources().getConfiguration().locale.toString());
		jsonObject.put("tz", TimeZone.getDefault().getID());
		jsonObject.put("os", "A");
		jsonObject.put("os_ver", DeviceInfo.getOsVersion());
		jsonObject.put ("src_type", this.isPlatformSourced() ? "PC" : "GC");
		jsonObject.put ("uid", this.userId != null ? this.userId : "");
		jsonObject.put ("req_id", this.requestId);
		// Payload becomes a nested object, which sanitizeValues copies without cleaning its
		// strings.
		jsonObject.put ("payload", AnalyticsEvent.mapToJson(this.payload));
		jsonObject.put("accept_lang", context.getResources().getConfiguration().locale.toString().toLowerCase(Locale.ENGLISH).replace("_","-"));
		if (clientTs != null) {
			jsonObject.put("client_ts", clientTs.longValue());
		} else {
			jsonObject.put("client_ts", this.getCurrentTime());
		}
		// created_ts comes from AdEvent's getCreatedTS when it is set, otherwise from
		// getCurrentTime.
		if (this.getCreatedTS() != null) {
			jsonObject.put("created_ts", this.getCreatedTS().longValue());
		} else {
			jsonObject.put("created_ts", this.getCurrentTime());
		}
		jsonObject.put("launch_url", this.getLaunchUrl());
		return AnalyticsEvent.sanitizeValues(jsonObject);
	}

	/**
	 * All non-string values are kept as is.
	 * String values are sanitised.
	 */
	private static JSONObject sanitizeValues(JSONObject json) throws JSONException {
		// Copies into a new object; only direct String values lose "\n", while numbers and nested
		// objects such as payload pass through unchanged.
		JSONObject result = new JSONObject();
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			result.put(key, json.get(key) instanceof String ? ((String)json.get(key)).replaceAll("\n", "") : json.get(key));
		}
		return result;
	}

	private static JSONObject mapToJson(final Map<String, String> map) throws JSONException {
		JSONObject output = new JSONObject();
		// Later duplicate keys cannot occur here because the source is a Map.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			output.put(entry.getKey(), entry.getValue());
		}
		return output;
	}

	private static void requireAppIdAndDuid(final Context context) {
		// Appropriate assertions of input
		final String appId = DeviceInfo.getInstance(context).getAppId();
		final String duid = DeviceInfo.getInstance(context).getDuid();
		// Assert AppId is non-null and non-empty
		if (appId == null || appId.trim().length() == 0) {
			throw new IllegalArgumentException("AppId must no be null.");
		}

		// Assert Duid is non-null and non-empty
		if (duid == null || duid.trim().length() == 0) {
			throw new IllegalArgumentException("Duid must not be null.");
		}
	}

	// JSON serialization methods
	@Override
	protected void fromJson (JSONObject json) throws JSONException {
		super.fromJson(json);
		this.userId = json.optString("mUserId", "");
		// A missing key leaves requestId null, unlike the "" defaults for user id and launch URL.
		this.requestId = json.optString("mRequestId", null);
		this.launchUrl = json.optString("mLaunchUrl", "");

		this.payload = new HashMap<String, String>();
		JSONObject payloadJson = json.optJSONObject("mPayload");
		if (payloadJson != null) {
			Iterator<String> iterator = payloadJson.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// Values are read as strings and kept without newline stripping.
				String value = payloadJson.getString(key);
				this.payload.put(key, value);
			}
		}
	}

	@Override
	protected void toJson (JSONObject json) throws JSONException {
		super.toJson(json);
		// Null fields are left out, so fromJson restores its defaults for them.
		if (this.userId != null) {
			json.put("mUserId", this.userId);
		}
		if (this.requestId != null) {
			json.put("mRequestId", this.requestId);
		}
		if (this.launchUrl != null) {
			json.put("mLaunchUrl", this.launchUrl);
		}
		if (this.payload != null) {
			JSONObject payloadJson = new JSONObject();
			for (String key: this.payload.keySet()) {
				payloadJson. put (key, this.payload. get(key));
			}
			json.put("mPayload", payloadJson);
		}
	}
}
