package com.galnetra.aktposjp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.appAdForce.android.AdManager;
import jp.obtarel.sakasho.api.SakashoPushNotification;
import jp.obtarel.sakasho.api.SakashoPushNotificationPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;
import standin.GameServer;
import testsupport.Await;

/**
 * The game's start: Android (Robolectric) launches the launcher activity with a deep link and a
 * push message, through onCreate and onResume, against the server stand-ins; the native game's
 * part is only to listen for the push. It prints what the screen shows and what it sent.
 * Run: mvn -q test -Dtest=GameStart -Dgame.link=aktposjp://open?campaign=spring
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void run() throws Exception {
        GameServer.start();
        AdServer adServer = AdServer.start();
        // Set before the activity is built, because setup() runs the lifecycle through onResume
        // inside that one call.
        SakashoPushNotification.setListener(new SakashoPushNotification.PushNotificationListener() {
            public void onForegroundReceived(Context c, SakashoPushNotificationPayload p) { }
            public void onBackgroundReceived(Context c, SakashoPushNotificationPayload p) { }
            public void onNewIntent(SakashoPushNotificationPayload p) {
                System.out.println("push intent handled: " + p.getMessage());
            }
        });
        Intent launch = new Intent(Intent.ACTION_MAIN, Uri.parse(System.getProperty("game.link", "aktposjp://open")))
                .putExtra("message", "Your stamina is full");
        cmc012 game = Robolectric.buildActivity(cmc012.class, launch).setup().get();
        System.out.println("showing: " + game.getTitle() + " (" + game.getClass().getName() + "), resumed: " + cmc012.mIsVisible);
        // Conversion tracking finishes off the test thread, so AdManager.sent is polled; printing
        // it right after setup could show nothing.
        Await.until(() -> AdManager.sent.stream().anyMatch(e -> e.startsWith("conversion")));
        System.out.println("sent to the ad server: " + adServer.received);
        System.out.println("launch tracking: " + AdManager.sent);
    }
}
