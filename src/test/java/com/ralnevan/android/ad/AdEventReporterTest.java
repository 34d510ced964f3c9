package com.ralnevan.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ralnevan.android.ad.base.ApiError;

import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServer;
import testsupport.Await;

/** The ad SDK's events, billing, ad clicks, resend queue and icon-ad data. */
@RunWith(RobolectricTestRunner.class)
public class AdEventReporterTest {
    private static AdServer server;
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
    private Context context;
    private AdEventReporter reporter;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = AdServer.start();
        }
        System.setProperty("ad.base_url", server.baseUrl());
        server.received.clear();
        context = RuntimeEnvironment.getApplication();
        reporter = new AdEventReporter(context);
    }


    private final AdEventReporter.OnSendAnalyticsEventComplete analyticsDone = new AdEventReporter.OnSendAnalyticsEventComplete() {
        public void onSuccess() { results.add("ok"); }
        public void onError(AdError error) { results.add(error); }
    };

    private final AdEventReporter.OnSendCustomEventComplete customDone = new AdEventReporter.OnSendCustomEventComplete() {
        public void onSuccess() { results.add("ok"); }
        public void onError(AdError error) { results.add(error); }
    };

    /**
     * Returns the most recent recorded body. If nothing was received, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private JSONObject lastReceived() {
        return server.received.get(server.received.size() - 1);
    }

    @Test
    public void launchIsFirstOnlyOnce() throws Exception {
        AdEventReporter.OnSendLaunchEventComplete done = new AdEventReporter.OnSendLaunchEventComplete() {
            public void onSuccess(boolean isLaunchBrowser, String url) { results.add(isLaunchBrowser + " " + url); }
            public void onError(AdError error) { results.add(error); }
        };
        LaunchEvent launch = new LaunchEvent();
        launch.setLaunchUrl("aktposjp://open?from=mail");
        reporter.sendLaunchEvent(launch, done);
        // The first launch on this reporter reports isLaunchBrowser true and a track URL with
        // first=true. The second launch, which has no URL, must report false and first=false, so
        // the first-launch state carries across calls.
        assertEquals("true " + server.baseUrl() + "/track?duid=aktposjp-device&first=true", Await.next(results));
        JSONObject params = lastReceived().getJSONObject("params");
        assertEquals("aktposjp://open?from=mail", params.getJSONObject("analytics").getString("launch_url"));
        reporter.sendLaunchEvent(new LaunchEvent(), done);
        assertEquals("false " + server.baseUrl() + "/track?duid=aktposjp-device&first=false", Await.next(results));

        // The helper's F.O.X path reaches the tracking SDK by reflection.
        jp.appAdForce.android.AdManager.sent.clear();
        new AdEventReporterHelper(context, "player-1").sendLaunchEventWithFOX();
        Await.until(() -> !jp.appAdForce.android.AdManager.sent.isEmpty());
        assertTrue(jp.appAdForce.android.AdManager.sent.get(0).startsWith("conversion " + server.baseUrl() + "/track?"));
    }

    @Test
    public void customEventIsSentOnce() throws Exception {
        AdEventReporterHelper helper = new AdEventReporterHelper(context, "player-1");
        CustomEvent tutorial = new CustomEvent("TUTORIAL_COMPLETE");
        assertFalse(reporter.isCustomEventSent(tutorial));
        reporter.sendCustomEvent(tutorial, customDone);
        assertEquals("ok", Await.next(results));
        assertEquals("TUTORIAL_COMPLETE", lastReceived().getJSONObject("params").getString("eventId"));
        assertTrue(reporter.isCustomEventSent(tutorial));
        // The count is taken before the helper sends the same event id again. The main looper is
        // idled to run any posted work, and the count must not change, so an already-sent custom
        // event never goes out twice.
        int before = server.received.size();
        helper.sendCustomEvent("TUTORIAL_COMPLETE");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, server.received.size());
    }

    @Test
    public void resumeAndAnalyticsEventsCarryTheirFields() throws Exception {
        reporter.sendAnalyticsEvent(new ResumeEvent(), analyticsDone);
        assertEquals("ok", Await.next(results));
        JSONObject resume = lastReceived();
        assertEquals("app.fireInstall", resume.getString("method"));
        // A ResumeEvent is posted as method app.fireInstall with isFirstLaunch false.
        assertFalse(resume.getJSONObject("params").getBoolean("isFirstLaunch"));

        AnalyticsEvent kpi = new AnalyticsEvent("STAGE_CLEAR");
        kpi.setUserId("player-1");
        kpi.putPayload("stage", "3");
        reporter.sendAnalyticsEvent(kpi, analyticsDone);
        assertEquals("ok", Await.next(results));
        JSONObject posted = lastReceived();
        // Analytics events carry event_id and app_id at the top level. The user id only has to
        // appear somewhere in the body.
        assertEquals("STAGE_CLEAR", posted.getString("event_id"));
        assertEquals("aktposjp", posted.getString("app_id"));
        assertTrue(posted.toString(), posted.toString().contains("player-1"));
    }

    @Test
    public void billingEventsCarryRegisteredPrices() throws Exception {
        // Products are registered before the billing events so the reporter can price them by
        // product id. gems100, given as price_amount_micros 1990000, must come out as
        // billing_price 1.99 (1990000 / 1,000,000). gems500, given as a BigDecimal 7.99, keeps
        // both its price and its formatted price.
        reporter.registerBillingProduct(new IABBillingProduct(new JSONObject(
                "{\"productId\":\"gems100\",\"price_amount_micros\":\"1990000\",\"price_currency_code\":\"USD\",\"price\":\"$1.99\"}")));
        reporter.registerBillingProduct(new BillingProduct("gems500", new BigDecimal("7.99"), "USD", "$7.99"));
        AdEventReporter.OnSendBillingEventComplete done = new AdEventReporter.OnSendBillingEventComplete() {
            public void onSuccess() { results.add("ok"); }
            public void onError(AdError error) { results.add(error); }
        };
        reporter.sendBillingEvent(new IABBillingEvent(new JSONObject("{\"orderId\":\"GPA.1\",\"productId\":\"gems100\"}")), done);
        assertEquals("ok", Await.next(results));
        assertEquals(1.99, lastReceived().getDouble("billing_price"), 0);
        reporter.sendBillingEvent(new BillingEvent("IAB", "GPA.2", "gems500", 2), done);
        assertEquals("ok", Await.next(results));
        assertEquals(7.99, lastReceived().getDouble("billing_price"), 0);
        assertEquals("$7.99", lastReceived().getString("billing_formatted_price"));
    }

    @Test
    public void iconAdsAndClicks() throws Exception {
        AdDataLoader loader = new AdDataLoader(context);
        // Adding frame A twice must yield two ads, so each addition counts. The second ad must
        // have id ad2.
        loader.addFrame(AdUi.FrameId.A);
        loader.addFrame(AdUi.FrameId.A);
        loader.setOnReceiveAdListener(new AdDataLoader.OnReceiveAdsListener() {
            public void onReceiveAds(AdDataLoader l, List<AdData> ads) { results.add(ads); }
            public void onFailedToReceiveAds(AdDataLoader l, AdError error) { results.add(error); }
        });
        loader.loadAd();
        @SuppressWarnings("unchecked")
        List<AdData> ads = (List<AdData>) Await.next(results);
        assertEquals(2, ads.size());
        assertEquals("ad2", ads.get(1).getAdId());

        reporter.sendClickEvent(new AdClickEvent(ads.get(1)), new AdEventReporter.OnSendClickEventComplete() {
            public void onSuccess(String url) { results.add(url); }
            public void onError(AdError error) { results.add(error); }
        });
        assertEquals(server.baseUrl() + "/click?ad=ad2", Await.next(results));
    }

    @Test
    public void eventsWaitForTheNetworkAndAreResent() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        AdEventReporterHelper helper = new AdEventReporterHelper(context, "player-1");
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Without active network info, the reporter fails with NETWORK_ERROR. The original info is
        // saved and restored in finally so the rest of the test is online again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            reporter.sendCustomEvent(new CustomEvent("OFFLINE_EVENT"), customDone);
            assertEquals(AdError.ErrorType.NETWORK_ERROR, ((AdError) Await.next(results)).getErrorType());
            helper.sendCustomEvent("OFFLINE_EVENT");
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(online);
        }
        // Both offline sends leave the event unsent. tryToResendQueuedEvents must then resend
        // exactly one queued event and mark it as sent.
        assertFalse(reporter.isCustomEventSent(new CustomEvent("OFFLINE_EVENT")));
        AdEventReporter.tryToResendQueuedEvents(context, new AdEventReporter.OnResendQueuedEventsComplete() {
            public void onComplete(List<AdEventReporter.ResentEventResult> resent) { results.add(resent); }
        });
        assertEquals(1, ((List<?>) Await.next(results)).size());
        assertTrue(reporter.isCustomEventSent(new CustomEvent("OFFLINE_EVENT")));
    }

    @Test
    public void unconfiguredOrUnsignedCallsAreRefused() throws Exception {
        // An empty ad.app_id makes the call fail with INTERNAL_ERROR. A different consumer secret
        // makes it fail with SERVER_ERROR. Each property is cleared in finally, so the third send,
        // using the defaults, must succeed.
        System.setProperty("ad.app_id", "");
        try {
            reporter.sendAnalyticsEvent(new AnalyticsEvent("KPI"), analyticsDone);
            assertEquals(AdError.ErrorType.INTERNAL_ERROR, ((AdError) Await.next(results)).getErrorType());
        } finally {
            System.clearProperty("ad.app_id");
        }
        System.setProperty("ad.consumer_secret", "not-the-app-secret");
        try {
            reporter.sendCustomEvent(new CustomEvent("SIGNED"), customDone);
            assertEquals(AdError.ErrorType.SERVER_ERROR, ((AdError) Await.next(results)).getErrorType());
        } finally {
            System.clearProperty("ad.consumer_secret");
        }
        reporter.sendCustomEvent(new CustomEvent("SIGNED"), customDone);
        assertEquals("ok", Await.next(results));

        // A reply that is JSON but no object or array still ends the call.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", ex -> {
            // The content length of 4 matches the four bytes of "true", and this handler answers
            // every path.
            ex.sendResponseHeaders(200, 4);
            ex.getResponseBody().write("true".getBytes("UTF-8"));
            ex.close();
        });
        bare.start();
        // Sends the SDK to the bare server for one call. startServer resets ad.base_url before the
        // next test.
        System.setProperty("ad.base_url", "http://localhost:" + bare.getAddress().getPort());
        try {
            reporter.sendCustomEvent(new CustomEvent("BARE"), customDone);
            assertTrue(Await.next(results) instanceof AdError);
        } finally {
            bare.stop(0);
        }
    }

    @Test
    public void errorCodesAndQueueTrim() throws Exception {
        // The ApiError status decides the error type: 503 gives SERVER_ERROR, 401 gives
        // INVALID_REQUEST, and 999, which matches no listed case, gives INTERNAL_ERROR.
        assertEquals(AdError.ErrorType.SERVER_ERROR, new AdError(new ApiError(503, "down")).getErrorType());
        assertEquals(AdError.ErrorType.INVALID_REQUEST, new AdError(new ApiError(401, "")).getErrorType());
        assertEquals(AdError.ErrorType.INTERNAL_ERROR, new AdError(new ApiError(999, "")).getErrorType());

        // Past 100 queued events the oldest are dropped.
        for (int i = 0; i < 101; i++) {
            AnalyticsEvent event = new AnalyticsEvent("E" + i);
            event.setOriginalClientTS(1000L + i);
            AdEventReporter.enqueueUnsentEvent(context, event);
        }
        // Reads the stored queue string. The default "" would make the JSONArray parse fail, so
        // the assertion also proves the queue was written.
        String queue = context.getSharedPreferences("com.ralnevan.android.ad.AdEventReporter.v6ResendEventQueue",
                Context.MODE_PRIVATE).getString("com.ralnevan.android.ad.AdEventReporter.resendEventQueue.events", "");
        assertEquals(100, new org.json.JSONArray(queue).length());
        assertFalse(queue.contains("\"E0\""));
        // Empties the queue's preferences file so these 100 events are not left in it.
        context.getSharedPreferences("com.ralnevan.android.ad.AdEventReporter.v6ResendEventQueue", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }
}
