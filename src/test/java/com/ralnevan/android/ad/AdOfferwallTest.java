package com.ralnevan.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralnevan.android.R;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AdServer;
import testsupport.Await;

/** G9 / A1: the offerwall dashboard over an activity, and its count of offers. */
@RunWith(RobolectricTestRunner.class)
public class AdOfferwallTest {
    private static AdServer server;
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
    private Activity activity;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = AdServer.start();
        }
        System.setProperty("ad.base_url", server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }


    private final AdOfferwall.OnGetNumberOfAdsComplete count = new AdOfferwall.OnGetNumberOfAdsComplete() {
        public void onSuccess(int numberOfAds) { results.add(numberOfAds); }
        public void onError(AdError error) { results.add(error); }
    };

    @Test
    public void dashboardShowsTheOffersAndLeaves() throws Exception {
        AdOfferwall offerwall = new AdOfferwall(activity, AdUi.FrameId.A);
        offerwall.setOnLeaveApplicationListener(new AdUi.OnLeaveApplicationListener() {
            public void onLeaveApplication(AdUi adUi) { results.add("left"); }
        });
        offerwall.setTrackingId("player-7");
        offerwall.show();
        Dialog dashboard = ShadowDialog.getLatestDialog();
        assertTrue(dashboard.isShowing());
        WebView web = (WebView) ((ViewGroup) dashboard.findViewById(R.id.ralnevan_ad_dashboard_webview_holder)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/offerwall?appId=aktposjp&duid=aktposjp-device&frameId=0&trackingId=player-7"));

        // Footer: back is disabled until there is a page to go back to.
        View back = dashboard.findViewById(R.id.ralnevan_ad_footer_back);
        assertFalse(back.isEnabled());
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertTrue(back.isEnabled());
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        dashboard.findViewById(R.id.ralnevan_ad_footer_reload).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        dashboard.findViewById(R.id.ralnevan_ad_footer_back_to_game).performClick();
        assertFalse(dashboard.isShowing());
        assertEquals("left", results.poll());
    }

    @Test
    public void numberOfAdsComesFromTheServer() throws Exception {
        AdOfferwall offerwall = new AdOfferwall(activity, AdUi.FrameId.A);
        offerwall.getNumberOfAds(count);
        assertEquals(1, Await.next(results));
        System.setProperty("ad.base_url", "http://localhost:" + unusedPort());
        try {
            offerwall.getNumberOfAds(count);
            assertEquals(AdError.ErrorType.NETWORK_ERROR, ((AdError) Await.next(results)).getErrorType());
        } finally {
            System.setProperty("ad.base_url", server.baseUrl());
        }
    }

    private static int unusedPort() throws Exception {
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
