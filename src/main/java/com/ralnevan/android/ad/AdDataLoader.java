package com.ralnevan.android.ad;

import android.content.Context;

import com.ralnevan.android.ad.internal.AdvertisingId;
import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.base.DeviceInfo;
import com.ralnevan.android.ad.exception.AdException;
import com.ralnevan.android.ad.api.JsonResponseHandler;
import com.ralnevan.android.ad.util.AdLogger;
import com.ralnevan.android.ad.util.ApiClientProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdDataLoader is used by application to load ad data from Ralnevan Ad server.
 * 
 */
public class AdDataLoader {

    /**
     * OnReceiveAdsListener interface will be called when Ad data is received/not received from server.
     * 
     */
    public interface OnReceiveAdsListener {

        /**
         * Will be called when Ad data is received from server.
         * 
         * @param loader
         *            The instance of AdDataLoader which loads the Ad data
         * @param adsData
         *            The received Ad data
         */
        public void onReceiveAds(AdDataLoader loader, List<AdData> adsData);

        /**
         * Will be called if no Ad data is received from server.
         * 
         * @param loader
         *            The instance of AdDataLoader who fails to receive Ad data
         * @param error
         *            Error associated with failure to receive Ad data
         */
        public void onFailedToReceiveAds(AdDataLoader loader, AdError error);
    }

    private Context context;
    private int startIndex;
    private OnReceiveAdsListener listener;
    private List<AdUi.FrameId> frameIds;

    /**
     * Constructor
     * 
     * @param context
     *            Application activity context
     */
    public AdDataLoader(Context context) {
        this.context = context;
        // Defaults to 1. setStartIndex changes the value sent with the next request.
        this.startIndex = 1;
        this.frameIds = new ArrayList<AdUi.FrameId>();
    }

    /**
     * Get start index of Ad data
     * 
     * @return startIndex
     */
    public int getStartIndex() {
        return startIndex;
    }

    /**
     * Set start index of Ad data, default is 1
     * 
     * @param startIndex
     *            The index of start Ad in Ralnevan server
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Add an ad unit to frame ids. One ad is requested for each added frame.
     * 
     * @param fid
     *            Unique identifier of ad unit
     */
    public void addFrame(AdUi.FrameId fid) {
        // Order matters: the i-th entry in the response is paired with the i-th added frame.
        // Adding the same frame twice requests two ads for it.
        frameIds.add(fid);
    }

    /**
     * Set a listener the when Ad data is loaded will be notified.
     * 
     * @param listener
     *            Implemented OnReceiveAdsListener listener
     */
    public void setOnReceiveAdListener(OnReceiveAdsListener listener) {
        this.listener = listener;
    }

    /**
     * Load Ad data from Ralnevan Ad server.
     * 
     * The listener add to the data loader will be notified when Ad data receives or not.
     */
	public void loadAd() {
        // Everything below runs in the completion callback, so frames and start index are read
        // when the advertising id load finishes, not when loadAd is called.
        AdvertisingId.fetch(context, new AdvertisingId.Callback() {
            @Override
            public final void onComplete() {
                DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

                JSONObject params = new JSONObject();
                JSONArray frameIdArray = new JSONArray();

                // Frames are sent as enum ordinals, so reordering the FrameId constants changes
                // what the server receives.
                for (AdUi.FrameId id : frameIds) {
                    frameIdArray.put(id.ordinal());
                }

                try {
                    params.put("appId", deviceInfo.getAppId());
                    params.put("duid", deviceInfo.getDuid());
                    params.put("deviceType", "androidNative");
                    params.put("frameId", frameIdArray);
					params.put("startIndex", startIndex);
                    params.put("adType", "data");
                    // The requested count always equals the number of added frames. With no
                    // frames, a request for zero ads is still sent.
                    params.put("count", frameIdArray.length());
                    params.put("analytics", AnalyticsEvent.buildLaunchJson(context));
                    ApiClientProvider.getApiClient(context, false).request("promotion.get", params, new PromotionResponseHandler());
                }
                catch (JSONException ex) {
                    // A failure while building the params and a failure while issuing the request
                    // are both reported as INTERNAL_ERROR. Without a listener they are only
                    // logged.
                    if (listener != null) {
                        listener.onFailedToReceiveAds(AdDataLoader.this, new AdError(AdError.ErrorType.INTERNAL_ERROR));
                    }
                    else {
                        AdLogger.error("AdDataLoader", "mOnReceiveAdsListener is null, cannot callback!" );
                    }
                } catch (AdException ex) {
                    if (listener != null) {
                        listener.onFailedToReceiveAds(AdDataLoader.this, new AdError(AdError.ErrorType.INTERNAL_ERROR));
                    }
                    else {
                        AdLogger.error("AdDataLoader", "mOnReceiveAdsListener is null, cannot callback!" );
                    }
                }
            }
        });
    }

    private final class PromotionResponseHandler extends JsonResponseHandler {
        @Override
        public final void onSuccess(JSONObject responseData) {
            try {
                List<AdData> adsData = new ArrayList<AdData>();
                JSONArray array = responseData.getJSONArray("entry");

                // An empty entry array is reported as NO_FILL, never as an empty list.
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        JSONObject iconSize = object.getJSONObject("iconSize");
                        // adType is fixed to "iconBanner" for every entry, and the frame comes
                        // from the entry's position in the response, not from the response data.
                        AdData adData = new AdData(object.getString("id"), "iconBanner",
                                object.getString("campaignId"), object.getString("description"), frameIds.get(i),
                                object.getString("iconUrl"), iconSize.getInt("width"), iconSize.getInt("height"),
                                object.getInt("index"), object.getString("title"), null);
                        adsData.add(adData);
                    }
                    // A null listener makes this call throw NullPointerException, which the catch
                    // below turns into a log line.
                    listener.onReceiveAds(AdDataLoader.this, adsData);
                } else {
                    listener.onFailedToReceiveAds(AdDataLoader.this, new AdError(AdError.ErrorType.NO_FILL));
                }
            }
            catch (JSONException e) {
                // A missing or mistyped field in any entry aborts the whole batch, so no partial
                // list is delivered.
                if (listener != null) {
                    listener.onFailedToReceiveAds(AdDataLoader.this, new AdError(AdError.ErrorType.INTERNAL_ERROR));
                }
                else {
                    AdLogger.error("RalnevanJsonHttpResponseHandler", "mOnReceiveAdsListener is null, cannot callback!" );
                }
            }
            catch (NullPointerException e) {
                if (listener != null) {
                    listener.onFailedToReceiveAds(AdDataLoader.this, new AdError(AdError.ErrorType.INTERNAL_ERROR));
                }
                else {
                    AdLogger.error("RalnevanJsonHttpResponseHandler", "mOnReceiveAdsListener is null, cannot callback!" );
                }
            }
        }

        @Override
        public final void onApiError(ApiError apiError, JSONObject jsonErrorObject) {
            if (listener != null) {
                // The error type is derived from the server error code.
                listener.onFailedToReceiveAds(AdDataLoader.this, new AdError(apiError));
            }
            else {
                AdLogger.error("RalnevanJsonHttpResponseHandler", "mOnReceiveAdsListener is null, cannot callback!" );
            }
        }
    }

}
