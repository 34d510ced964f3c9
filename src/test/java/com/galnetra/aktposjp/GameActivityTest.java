/*
 * Drives the game activity cmc012 under Robolectric against a local AdServer. The tests check the
 * calls made to its engine-facing methods and what reaches AdManager.sent and the server. Before
 * each test, launch starts the server once and keeps it, points the ad.base_url property at it,
 * clears both recorders and builds a fresh activity from a deep-link intent. Background work is
 * polled with Await.until rather than assumed to be done. Several tests also build a second
 * cmc012, or the older cmc012 from another package, to check behaviour across launches.
 */
package com.galnetra.aktposjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import jp.appAdForce.android.AdManager;
import jp.obtarel.sakasho.api.SakashoPushNotification;
import jp.obtarel.sakasho.api.SakashoPushNotificationPayload;
import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AdServer;
import testsupport.Await;
import unnamed.NotificationReceiver;

/** The game's activity under Robolectric, with the engine and ad-server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Static so the one server outlives each test's activity; launch starts it on first use only.
     */
    private static AdServer adServer;
    private ActivityController<cmc012> controller;
    private cmc012 game;

    @Before
    public void launch() throws Exception {
        if (adServer == null) {
            adServer = AdServer.start();
        }
        // Points ad traffic at the local server before the activity is built; the tutorial test
        // changes this to make sends fail.
        System.setProperty("ad.base_url", adServer.baseUrl());
        // Cleared each time so received and launchUrlSent see only this test's calls.
        adServer.received.clear();
        AdManager.sent.clear();
        // This deep link's URL is what launchUrlSent later looks for.
        controller = Robolectric.buildActivity(cmc012.class,
                new Intent(Intent.ACTION_MAIN, Uri.parse("aktposjp://open?campaign=spring")));
        game = controller.setup().get();
    }

    private boolean received(String method) throws Exception {
        for (JSONObject call : adServer.received) {
            // Matches on either the method field or the event_id field. optString gives "" when a
            // field is absent, so a missing field never matches.
            if (method.equals(call.optString("method")) || method.equals(call.optString("event_id"))) {
                return true;
            }
        }
        return false;
    }

    private boolean launchUrlSent(String url) throws Exception {
        for (JSONObject call : adServer.received) {
            // getJSONObject throws JSONException if a call has no params, which fails the test;
            // only analytics may be absent.
            JSONObject analytics = call.getJSONObject("params").optJSONObject("analytics");
            if (analytics != null && url.equals(analytics.optString("launch_url"))) {
                return true;
            }
        }
        return false;
    }

    private Intent nextStarted() {
        // Each call takes the next queued started activity, so calls must follow the order in
        // which they were started.
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void startTracksTheLaunchAndBackExits() throws Exception {
        // The conversion is sent in the background, hence the wait. Its expected prefix carries
        // the server URL, the duid and first=true.
        Await.until(() -> AdManager.sent.stream().anyMatch(e -> e.startsWith("conversion")));
        String conversion = AdManager.sent.stream().filter(e -> e.startsWith("conversion")).findFirst().get();
        assertTrue(conversion, conversion.startsWith("conversion " + adServer.baseUrl() + "/track?duid=aktposjp-device&first=true "));
        assertTrue(launchUrlSent("aktposjp://open?campaign=spring"));

        final SakashoPushNotificationPayload[] opened = new SakashoPushNotificationPayload[1];
        // Replaces the push listener for this test. The finally resets the receiver's listener to
        // a fresh NotificationReceiver so later tests get the usual one.
        SakashoPushNotification.setListener(new SakashoPushNotification.PushNotificationListener() {
            public void onForegroundReceived(Context c, SakashoPushNotificationPayload p) { }
            public void onBackgroundReceived(Context c, SakashoPushNotificationPayload p) { }
            public void onNewIntent(SakashoPushNotificationPayload p) { opened[0] = p; }
        });
        try {
            // The "message" extra is what the payload's getMessage returns.
            game.onNewIntent(new Intent().putExtra("message", "Raid starts"));
        } finally {
            SakashoPushNotificationReceiver.setListener(new NotificationReceiver());
        }
        assertEquals("Raid starts", opened[0].getMessage());

        // onKeyDown returns true when it handles back, and the activity then finishes.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(game.isFinishing());

        // The older copy of the screen starts the same way.
        jp.garririo.aktposjp.cmc012 older = Robolectric.buildActivity(jp.garririo.aktposjp.cmc012.class,
                new Intent(Intent.ACTION_MAIN, Uri.parse("aktposjp://open?campaign=older"))).setup().get();
        // The reengagement entry is recorded during setup, so it is checked at once, while the
        // launch URL reaches the server later and is awaited.
        assertTrue(AdManager.sent.contains("reengagement aktposjp://open?campaign=older"));
        Await.until(() -> launchUrlSent("aktposjp://open?campaign=older"));
        older.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(older.isFinishing());
    }

    /**
     * The overlay WebView is added last to the content view, which is how the test finds it.
     */
    @Test
    public void webViewOverlay() throws Exception {
        game.InitWebView();
        game.SetRect(10, 20, 300, 200);
        game.Show();
        ViewGroup content = game.findViewById(android.R.id.content);
        WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, web.getVisibility());
        // SetRect's third argument becomes the layout width.
        assertEquals(300, web.getLayoutParams().width);
        game.SetURL("https://localhost/news");
        assertEquals("https://localhost/news", shadowOf(web).getLastLoadedUrl());
        game.SetHTML("<p>Hello</p>");
        assertEquals("<p>Hello</p>", shadowOf(web).getLastLoadData().data);
        // Loading stays true from the last load until the client reports the page finished.
        assertTrue(game.IsLoading());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://localhost/news");
        assertFalse(game.IsLoading());

        // A URL carrying wb_open is intercepted and started as a separate activity; any other URL
        // stays in the overlay.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://localhost/shop?wb_open=1"));
        assertEquals("https://localhost/shop?wb_open=1", nextStarted().getDataString());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://localhost/next"));

        game.Hide();
        // Hide detaches the view from its parent rather than only making it invisible.
        assertNull(web.getParent());
        game.FinalWebView();

        // The older screen also hands a wb_open link to the browser only.
        jp.garririo.aktposjp.cmc012 older = Robolectric.buildActivity(jp.garririo.aktposjp.cmc012.class).setup().get();
        // The older screen is built without a deep link and shown without SetRect.
        older.InitWebView();
        older.Show();
        content = older.findViewById(android.R.id.content);
        web = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://localhost/shop?wb_open=1"));
        assertEquals("https://localhost/shop?wb_open=1", shadowOf(older).getNextStartedActivity().getDataString());
    }

    @Test
    public void textFieldTakesLimitedTextOnEachLaunch() throws Exception {
        // With 5 as the third argument, "abcdefgh" comes back cut to "abcde".
        game.SetUpTextField("abcdefgh", 1, 5, 0);
        assertTrue(game.IsEditTextField());
        assertEquals("abcde", game.GetTextFieldStr());
        game.HideTextField();
        assertFalse(game.IsEditTextField());

        // Back ends the screen; the process lives on, and the next launch gets a field of its own.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first activity is destroyed while the process lives on, which checks that the next
        // one makes its own field.
        controller.pause().stop().destroy();
        cmc012 next = Robolectric.buildActivity(cmc012.class).setup().get();
        next.SetUpTextField("Player", 1, 10, 0);
        ViewGroup content = next.findViewById(android.R.id.content);
        EditText field = null;
        // Keeps the last EditText among the content's children; the test expects at least one.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof EditText) {
                field = (EditText) content.getChildAt(i);
            }
        }
        field.setText("Hero");
        assertEquals("Hero", next.GetTextFieldStr());
    }

    @Test
    public void localNotificationsAreScheduledAndPosted() throws Exception {
        // Ids 1 and 2 are scheduled and 1 is cancelled, so exactly one alarm remains, the one for
        // id 2.
        game.RegistLocalNotification(1, 60, "Stamina is full");
        game.RegistLocalNotification(2, 120, "The event starts");
        game.CancelLocalNotification(1);
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The alarm's PendingIntent carries the intent the receiver would get, and the test hands
        // it to local_notification_receiver directly.
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        new local_notification_receiver().onReceive(game, fired);
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under id 2 with the message as text and "aktposjp" as title.
        assertEquals("The event starts", shadowOf(manager).getNotification(2).extras.getString("android.text"));
        assertEquals("aktposjp", shadowOf(manager).getNotification(2).extras.getString("android.title"));
    }

    @Test
    public void downloadEndsInTheNamedFile() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back through getAddress.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/data.bin", ex -> {
            byte[] body = "level data".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        files.start();
        try {
            File target = new File(Files.createTempDirectory("dl").toFile(), "data.bin");
            game.download_initialize();
            game.download_set("http://localhost:" + files.getAddress().getPort() + "/data.bin", target.getPath());
            // download_isMoveEnd turns true once the file is in place at the target path.
            Await.until(() -> game.download_isMoveEnd());
            assertEquals("level data", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
            assertEquals(0, game.download_getErrorCode());

            // The server answers a missing file with 404, which becomes the error code.
            game.download_set("http://localhost:" + files.getAddress().getPort() + "/missing.bin", target.getPath() + "2");
            Await.until(() -> game.download_getErrorCode() != 0);
            assertEquals(404, game.download_getErrorCode());
            // Reset to 0 so the next wait sees only the new failure.
            game.download_setErrorCode(0);
            game.download_set("not a url", target.getPath() + "3");
            Await.until(() -> game.download_getErrorCode() != 0);
            // A string that is not a URL gives -1, and the move never ends.
            assertEquals(-1, game.download_getErrorCode());
            assertFalse(game.download_isMoveEnd());
        } finally {
            // Stopped in finally so a failing assertion does not leave the server bound.
            files.stop(0);
        }
    }

    @Test
    public void browserClipboardStoreReviewAndShare() throws Exception {
        game.openBrowser("https://localhost/help");
        assertEquals("https://localhost/help", nextStarted().getDataString());
        // The invite fields are appended as form-encoded query parameters: the space becomes '+',
        // and ':' and '/' in the nested URLs become %3A and %2F.
        game.BrowserInviter("https://localhost/invite?id=1", "Join me", "https://localhost/i.png", "aktposjp://back");
        assertEquals("https://localhost/invite?id=1&content=Join+me&image_url=https%3A%2F%2Flocalhost%2Fi.png"
                + "&callback_url=aktposjp%3A%2F%2Fback", nextStarted().getDataString());
        // The argument is unused; the store link is built from the package name.
        game.OpenUpdate("ignored");
        assertEquals("market://details?id=com.galnetra.aktposjp", nextStarted().getDataString());
        game.copyClipBoard("INVITE42");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        game.OpenReview();
        // Idling the main looper lets the posted review dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.IsReview());
        Dialog review = ShadowAlertDialog.getLatestDialog();
        ((android.app.AlertDialog) review).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only after the positive button is the review marked done, with result LeadRating.REVIEW.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.IsReview());
        assertEquals(LeadRating.REVIEW, game.GetReviewResult());

        game.PostSNS("aktposjp", "I cleared stage 3!", "https://localhost/game");
        assertFalse(game.IsPostSNS());
        // The share goes through a chooser started for a result, and IsPostSNS turns true only
        // when onActivityResult arrives with request code 1000.
        Intent share = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        game.onActivityResult(1000, 0, null);
        assertTrue(game.IsPostSNS());
    }

    @Test
    public void errorCodesAndScreenSleep() {
        // A registered name maps to its number, and an unregistered one gives 1000.
        game.registErrorCode("NETWORK_ERROR", 7);
        game.setErrorCode("NETWORK_ERROR");
        assertEquals(7, game.getError());
        game.setErrorCode("NOT_REGISTERED");
        assertEquals(1000, game.getError());
        // Passing false sets FLAG_KEEP_SCREEN_ON, and passing true clears it.
        game.setAutoSleep(false);
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        game.setAutoSleep(true);
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void tutorialCompleteIsResentUntilSentAndKpisReport() throws Exception {
        // Overrides launch's setting with a port that has no listener, so every ad call fails.
        System.setProperty("ad.base_url", "http://localhost:" + unusedPort());
        game.SendTutorialComp();
        game.SendKPI("STAGE_CLEAR");
        // IsSendKPI turns true when the send ends, failed or not, and the failure shows as error
        // 1000.
        Await.until(() -> game.IsSendKPI());
        assertEquals(1000, game.getError());
        // The failed tutorial-complete send leaves this flag set in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("TUTORIAL_COMPLETE_RESEND_REQUIRED", false));
        assertFalse(received("app.fireCustomEvent"));
        // The game ends while a KPI send is still out; its error still comes back.
        game.SendKPI("STAGE_CLEAR");
        // The activity is destroyed while the second KPI send is still out, yet its result still
        // reaches the old instance.
        controller.pause().stop().destroy();
        Await.until(() -> game.IsSendKPI());
        assertEquals(1000, game.getError());

        System.setProperty("ad.base_url", adServer.baseUrl());
        // With the server reachable again, a new launch resends the pending tutorial completion
        // and then removes the flag.
        cmc012 next = Robolectric.buildActivity(cmc012.class).setup().get();
        Await.until(() -> received("app.fireCustomEvent"));
        Await.until(() -> !PreferenceManager.getDefaultSharedPreferences(next).contains("TUTORIAL_COMPLETE_RESEND_REQUIRED"));

        next.SendResume("player-1");
        Await.until(() -> next.IsSendResume());
        next.SendKPI("STAGE_CLEAR");
        Await.until(() -> received("STAGE_CLEAR"));
        // A successful KPI leaves error 0.
        assertEquals(0, next.getError());
    }

    @Test
    public void offerwallShowsAndCountsOffers() throws Exception {
        game.ShowAdOfferwallC("player-9");
        Dialog dashboard = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dashboard.isShowing());
        WebView web = (WebView) ((ViewGroup) dashboard.findViewById(
                com.ralnevan.android.R.id.ralnevan_ad_dashboard_webview_holder)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The dashboard loads the offerwall with the app id, the device id, frame 0 and the given
        // tracking id.
        assertTrue(url, url.startsWith(adServer.baseUrl()
                + "/offerwall?appId=aktposjp&duid=aktposjp-device&frameId=0&trackingId=player-9"));
        game.RefreshAdOfferwallC();
        Await.until(() -> game.IsOfferwall());

        // Footer: back is disabled until there is a page to go back to; back to game closes.
        View back = dashboard.findViewById(com.ralnevan.android.R.id.ralnevan_ad_footer_back);
        // Back stays disabled until a page finishes with history to return to; clicking it then
        // calls goBack once.
        assertFalse(back.isEnabled());
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertTrue(back.isEnabled());
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Back to game dismisses the dialog.
        dashboard.findViewById(com.ralnevan.android.R.id.ralnevan_ad_footer_back_to_game).performClick();
        assertFalse(dashboard.isShowing());
    }

    private static int unusedPort() throws Exception {
        // Binds port 0 to get a free port number, then closes the socket so nothing listens there.
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
