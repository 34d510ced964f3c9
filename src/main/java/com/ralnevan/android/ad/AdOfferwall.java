/*
 * Shows the offerwall page in a full-screen dialog that is built on first show and then reused. It
 * also asks the ad server by JSON-RPC how many offers exist. show and refreshAd both load the URL
 * that offerwallUrl builds from DeviceInfo, the frame and the tracking id, so a changed tracking
 * id takes effect on the next load.
 */
package com.ralnevan.android.ad;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.android.R;
import com.ralnevan.android.ad.api.JsonResponseHandler;
import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.base.DeviceInfo;
import com.ralnevan.android.ad.exception.AdException;
import com.ralnevan.android.ad.util.ApiClientProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offerwall: the ad server's offer page for this app, device, frame and tracking id, shown
 * full screen in the dashboard (a web view over a footer with back, reload and back-to-game).
 */
public class AdOfferwall extends AdUi {

    /**
     * Receives a count on success, or an AdError when the SDK is unconfigured, the request cannot
     * be built, or the server reports an error.
     */
    public interface OnGetNumberOfAdsComplete {
        void onSuccess(int numberOfAds);

        void onError(AdError error);
    }

    private final Context context;
    private final FrameId frameId;
    /**
     * Never null, because setTrackingId turns null into an empty string, so the query parameter
     * and the JSON field always have a value.
     */
    private String trackingId = "";
    /**
     * dashboard and webView are created together by createDashboard on first show. webView stays
     * null until then, which refreshAd checks.
     */
    private Dialog dashboard;
    private WebView webView;

    public AdOfferwall(Context context, FrameId frameId) {
        this.context = context;
        this.frameId = frameId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId != null ? trackingId : "";
    }

    private String offerwallUrl() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        // Uri.Builder encodes each query value. frameId is sent as the enum ordinal, so FrameId.A
        // goes as frameId=0.
        return Uri.parse(deviceInfo.getEnvironment().getBaseUrl() + "/offerwall").buildUpon()
                .appendQueryParameter("appId", deviceInfo.getAppId())
                .appendQueryParameter("duid", deviceInfo.getDuid())
                .appendQueryParameter("frameId", String.valueOf(frameId.ordinal()))
                .appendQueryParameter("trackingId", trackingId).build().toString();
    }

    public void show() {
        // The dialog and its WebView are built once and kept, so later calls only load the page
        // again and show the dialog.
        if (dashboard == null) {
            createDashboard();
        }
        webView.loadUrl(offerwallUrl());
        dashboard.show();
    }

    /**
     * Loads the offers again, for the tracking id now set.
     */
    public void refreshAd() {
        // Before the first show there is no WebView, so this call does nothing; the next show
        // loads a fresh URL anyway.
        if (webView != null) {
            webView.loadUrl(offerwallUrl());
        }
    }

    private void createDashboard() {
        dashboard = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dashboard.setContentView(R.layout.ralnevan_ad_dashboard);
        webView = new WebView(context);
        ((ViewGroup) dashboard.findViewById(R.id.ralnevan_ad_dashboard_webview_holder)).addView(webView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final View back = dashboard.findViewById(R.id.ralnevan_ad_footer_back);
        final View progress = dashboard.findViewById(R.id.ralnevan_ad_dashboard_progress_view);
        // Starts disabled because the first page has no history; onPageFinished updates it after
        // each load.
        back.setEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at every page start, including reloads and back navigation, and hidden
                // again in onPageFinished.
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                // Back looks disabled while there is no page to go back to.
                back.setEnabled(view.canGoBack());
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked here as well because the enabled state is only refreshed when a page
                // finishes loading.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        dashboard.findViewById(R.id.ralnevan_ad_footer_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        View.OnClickListener backToGame = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboard.dismiss();
                if (onLeaveApplicationListener != null) {
                    onLeaveApplicationListener.onLeaveApplication(AdOfferwall.this);
                }
            }
        };
        // The label and its icon share one listener, so a tap on either leaves the offerwall the
        // same way.
        dashboard.findViewById(R.id.ralnevan_ad_footer_back_to_game).setOnClickListener(backToGame);
        dashboard.findViewById(R.id.ralnevan_ad_footer_back_to_game_icon).setOnClickListener(backToGame);
    }

    /**
     * Asks the ad server how many offers the offerwall's frame has for this tracking id.
     */
    public void getNumberOfAds(final OnGetNumberOfAdsComplete callback) {
        // fromContext returns null when the app id, device id or base URL is missing. That case is
        // reported as INTERNAL_ERROR without contacting the server.
        DeviceInfo deviceInfo = DeviceInfo.fromContext(context);
        if (deviceInfo == null) {
            callback.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("appId", deviceInfo.getAppId());
            params.put("duid", deviceInfo.getDuid());
            params.put("deviceType", "androidNative");
            // Sent as a one-element array of the ordinal, for example [0] for FrameId.A.
            params.put("frameId", new JSONArray().put(frameId.ordinal()));
            params.put("startIndex", 1);
            params.put("adType", "offerwall");
            params.put("count", 1);
            params.put("trackingId", trackingId);
            ApiClientProvider.getApiClient(context, false).request("promotion.get", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONArray entries = response.optJSONArray("entry");
                    // The reported number is the length of the returned entry array, and a
                    // response without that array counts as zero rather than as an error.
                    callback.onSuccess(entries != null ? entries.length() : 0);
                }

                @Override
                public void onApiError(ApiError error, JSONObject response) {
                    callback.onError(new AdError(error));
                }
            });
        } catch (JSONException | AdException e) {
            // A JSON-building failure and an AdException from getApiClient both end here as
            // INTERNAL_ERROR.
            callback.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
        }
    }
}
