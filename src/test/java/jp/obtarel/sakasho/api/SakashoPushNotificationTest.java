/*
 * Checks push notifications end to end. Accepting registers a GCM device token with the server,
 * blocking deletes it, and is_accepted tracks both. Sending builds the recipient, title and extras
 * fields. A received push is shown as a notification while the SDK is paused and as a toast while
 * it runs. An opened intent reaches the game's listener only when it carries a message.
 */
package jp.obtarel.sakasho.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.NotificationReceiver;

/** Push notifications against the game-server stand-in and the GCM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SakashoPushNotificationTest {
    private final Sdk sdk = new Sdk();
    /**
     * The activity from signIn; it serves as the Context for received pushes and for looking up
     * the NotificationManager.
     */
    private Activity activity;

    @Before
    public void signIn() throws Exception {
        activity = sdk.signIn();
    }

    /**
     * Asks the server for the status and returns is_accepted, which is 1 after accepting and 0
     * after blocking.
     */
    private int accepted() throws Exception {
        SakashoPushNotification.getPushNotificationStatus(sdk, sdk);
        return sdk.ok().getInt("is_accepted");
    }

    @Test
    public void acceptBlockAndStatus() throws Exception {
        SakashoPushNotification.acceptPushNotifications(sdk, sdk);
        sdk.ok();
        assertEquals("POST /v1/push_notification/device_token", Sdk.server.lastRequest);
        String token = new JSONObject(Sdk.server.stored("/v1/push_notification/device_token")).getString("device_token");
        assertEquals("gcm:com.galnetra.aktposjp:sender-game1", token);
        assertEquals(1, accepted());

        SakashoPushNotification.blockPushNotifications(sdk, sdk);
        sdk.ok();
        // Only the start of the DELETE path is checked, up to the gcm token prefix.
        assertTrue(Sdk.server.lastRequest.startsWith("DELETE /v1/push_notification/device_token/gcm"));
        assertEquals(0, accepted());
    }

    @Test
    public void sendToPlayersAndFriends() throws Exception {
        SakashoPushNotificationPayload payload = new SakashoPushNotificationPayload();
        payload.message = "Raid starts";
        payload.androidMessageTitle = "Guild";
        payload.extras = "{\"raid\":8}";
        // The recipient ids are joined into one recipient_id string, androidMessageTitle is sent
        // as message_title, and the extras text is sent as a JSON object.
        SakashoPushNotification.sendPushNotification(new int[] { 1001, 1002 }, payload, sdk, sdk);
        JSONObject sent = sdk.ok();
        assertEquals("1001,1002", sent.getString("recipient_id"));
        assertEquals("Guild", sent.getString("message_title"));
        assertEquals(8, sent.getJSONObject("extras").getInt("raid"));
        SakashoPushNotification.sendPushNotificationToFriends(payload, sdk, sdk);
        assertEquals("@friends", sdk.ok().getString("recipient_id"));

        // An empty recipient list and extras that are not JSON both fail with invalid_parameter,
        // not invalid_argument.
        SakashoPushNotification.sendPushNotification(new int[0], payload, sdk, sdk);
        assertEquals("invalid_parameter", sdk.error().getErrorCode());
        payload.extras = "not json";
        SakashoPushNotification.sendPushNotificationToFriends(payload, sdk, sdk);
        assertEquals("invalid_parameter", sdk.error().getErrorCode());
    }

    @Test
    public void receivedPushIsShown() throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "Your stamina is full").putExtra("message_title", "aktposjp");
        SakashoPushNotificationReceiver.setListener(new NotificationReceiver());
        // While paused, the receiver posts a system notification. The finally block resumes, so a
        // failure cannot leave the shared SDK paused for later tests.
        SakashoSystem.pause();
        try {
            new SakashoPushNotificationReceiver().onReceive(activity, push);
        } finally {
            SakashoSystem.resume();
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your stamina is full", shown.extras.getString(Notification.EXTRA_TEXT));

        // Now that the SDK is resumed, the same push shows a toast with its message instead.
        new SakashoPushNotificationReceiver().onReceive(activity, push);
        assertEquals("Your stamina is full", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameListenerGetsPayloads() {
        final List<SakashoPushNotificationPayload> opened = new ArrayList<SakashoPushNotificationPayload>();
        SakashoPushNotification.setListener(new SakashoPushNotification.PushNotificationListener() {
            public void onForegroundReceived(Context c, SakashoPushNotificationPayload p) { }
            public void onBackgroundReceived(Context c, SakashoPushNotificationPayload p) { }
            public void onNewIntent(SakashoPushNotificationPayload p) { opened.add(p); }
        });
        try {
            // An intent with no message does not reach onNewIntent, which is why only one payload
            // is collected.
            SakashoPushNotification.onNewIntent(new Intent());
            SakashoPushNotification.onNewIntent(new Intent().putExtra("message", "hi").putExtra("extras", "{}"));
        } finally {
            // Puts a NotificationReceiver back as the receiver's listener even if a call above
            // throws.
            SakashoPushNotificationReceiver.setListener(new NotificationReceiver());
        }
        assertEquals(1, opened.size());
        assertEquals("hi", opened.get(0).getMessage());
    }
}
