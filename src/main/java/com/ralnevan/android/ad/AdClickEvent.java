/*
 * Represents a click on an ad as an event and turns the clicked ad's data plus device identifiers
 * into a JSON parameter object. The launch analytics block inside that object is stamped with this
 * event's creation time.
 */
package com.ralnevan.android.ad;

import android.content.Context;

import com.ralnevan.android.ad.base.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AdClickEvent extends AdEvent {
    private AdData data;

    public AdClickEvent(AdData data) {
        // The placeholder id passes the parent constructor's check and sets the creation time. The
        // reserved id is then written to the field directly, because the setter's check rejects a
        // leading underscore.
        super("dummy");
        this.eventId = "_CLICK";
        this.data = data;
    }

    protected JSONObject getParams(Context context) throws JSONException {
        final DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        final JSONObject params = new JSONObject();
        params.put("adId", this.data.getAdId());
        params.put("campaignId", this.data.getCampaignId());
        params.put("appId", deviceInfo.getAppId());
        params.put("deviceType", "androidNative");
        params.put("duid", deviceInfo.getDuid());
        params.put("adType", this.data.getAdType());
        params.put("analytics", AnalyticsEvent.buildLaunchJson(context, null, this.getCreatedTS()));
		if (this.data.getTrackingId() != null && this.data.getTrackingId().length() > 0) {
			params.put("trackingId", this.data.getTrackingId());
		}
		if (this.data.getFrameId() != null) {
			params.put("frameId", this.data.getFrameId().ordinal());
		}

        return params;
    }

}
