/*
 * Covers player accounts, starting from an SDK that has been initialized but has no player yet.
 * The tests cover creating players, status, pausing and cancelling calls, debug logging, moving a
 * player by passphrase or Facebook token, clearing device login data, per-game debug values and
 * session renewal. Each test creates players as it needs them.
 */
package jp.obtarel.sakasho.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApiCallRequest;
import unnamed.PassphraseApi;

/** The SDK starts against the stand-in, and each player-account call works. */
@RunWith(RobolectricTestRunner.class)
public class SakashoUserTokenTest {
    private final Sdk sdk = new Sdk();

    @Before
    public void initialize() throws Exception {
        Sdk.start();
    }

    /**
     * Creates a new player and returns its id; every call gives a different id, and later calls
     * act as the newest player.
     */
    private int createPlayer() throws Exception {
        SakashoUserToken.createPlayer(sdk, sdk);
        return sdk.ok().getInt("player_id");
    }

    @Test
    public void createPlayerStartsASession() throws Exception {
        assertEquals("game1", SakashoSystem.getConnectingGameId());
        assertEquals("1.19.0-java", SakashoSystem.getBuildId());
        int first = createPlayer();
        SakashoUserToken.getPlayerStatus(sdk, sdk);
        JSONObject status = sdk.ok();
        assertEquals(1, status.getInt("is_created"));
        assertEquals(first, status.getInt("player_id"));
        assertNotEquals(first, createPlayer());
    }

    @Test
    public void pausedResultsWaitAndCancelledOnesAreDropped() throws Exception {
        createPlayer();
        assertFalse(SakashoSystem.cancelAPICall(0));
        SakashoSystem.pause();
        // While paused, a call is started and at once cancelled by its call id. Its result must
        // never be delivered, which the final check after resuming confirms.
        SakashoSystem.cancelAPICall(SakashoUserToken.getPlayerStatus(sdk, sdk).getCallId());
        final String[] thread = new String[1];
        // This second call's callback records the thread it runs on before passing the text to the
        // Sdk queue.
        SakashoUserToken.getPlayerStatus(text -> {
            thread[0] = Thread.currentThread().getName();
            sdk.onSuccess(text);
        }, sdk);
        Thread.sleep(1000);
        assertFalse(sdk.hasResult());
        SakashoSystem.resume();
        assertEquals(1, sdk.ok().getInt("is_created"));
        assertEquals("sakasho-callback", thread[0]);
        // The extra wait gives a cancelled result time to arrive; the queue must still be empty.
        Thread.sleep(300);
        assertFalse(sdk.hasResult());
    }

    @Test
    public void debugBuildLogsReachTheGamesLogger() throws Exception {
        List<String> lines = new CopyOnWriteArrayList<String>();
        // Sdk.start marks the activity debuggable, so request details such as the url and method
        // are logged.
        SakashoSystem.setLogger(lines::add);
        createPlayer();
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("   url: https://localhost:")));
        assertTrue(lines.contains("method: POST"));

        SakashoSystem.setLogger(null);
        lines.clear();
        // This call runs with no logger set and must still succeed.
        createPlayer();
        Activity release = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing FLAG_DEBUGGABLE and initializing again makes the SDK treat the app as a release
        // build, which logs nothing even when a logger is set.
        release.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        SakashoSystem.initialize(release, SakashoSystem.ServerMode.SANDBOX, "game1", "common-key");
        SakashoSystem.setLogger(lines::add);
        createPlayer();
        SakashoSystem.setLogger(null);
        assertEquals(Collections.emptyList(), lines);
    }

    @Test
    public void passphraseMovesThePlayer() throws Exception {
        int owner = createPlayer();
        PassphraseApi.requestPassphrase(new ApiCallRequest(sdk, sdk, 1));
        String passphrase = sdk.ok().getString("passphrase");
        // A new player takes over the session, so getting the owner's id back shows that the
        // passphrase moved the old player to this device.
        createPlayer();
        SakashoUserToken.createPlayerFromPassphrase(passphrase, sdk, sdk);
        assertEquals(owner, sdk.ok().getInt("player_id"));

        // An empty passphrase fails with invalid_argument, while an unknown one fails with HTTP
        // status 400.
        SakashoUserToken.createPlayerFromPassphrase("", sdk, sdk);
        assertEquals("invalid_argument", sdk.error().getErrorCode());
        SakashoUserToken.createPlayerFromPassphrase("unknown", sdk, sdk);
        assertEquals(400, sdk.error().getStatusCode());
    }

    @Test
    public void facebookTokenGivesOnePlayerPerToken() throws Exception {
        createPlayer();
        SakashoUserToken.createPlayerFromFacebookToken("fb-token-1", sdk, sdk);
        int fb = sdk.ok().getInt("player_id");
        // The same Facebook token gives the same player even after another player was created.
        createPlayer();
        SakashoUserToken.createPlayerFromFacebookToken("fb-token-1", sdk, sdk);
        assertEquals(fb, sdk.ok().getInt("player_id"));
    }

    @Test
    public void clearDeviceLoginDataForgetsThePlayer() throws Exception {
        createPlayer();
        SakashoUserToken.getUserToken("game1", sdk, sdk);
        assertTrue(sdk.ok().getString("user_token").length() > 0);
        // After clearing, the user token is null and the status reports no created player.
        SakashoUserToken.clearDeviceLoginData();
        SakashoUserToken.getUserToken("game1", sdk, sdk);
        assertTrue(sdk.ok().isNull("user_token"));
        SakashoUserToken.getPlayerStatus(sdk, sdk);
        assertEquals(0, sdk.ok().getInt("is_created"));
    }

    @Test
    public void debugNameAndTokenAreStoredPerGame() throws Exception {
        SakashoUserToken.setDeviceName("device-a", "game2");
        SakashoUserToken.setUserToken("token-a", "game2");
        SakashoUserToken.getDeviceName("game2", sdk, sdk);
        assertEquals("device-a", sdk.ok().getString("device_name"));
        SakashoUserToken.getUserToken("game2", sdk, sdk);
        assertEquals("token-a", sdk.ok().getString("user_token"));
    }

    @Test
    public void expiredSessionIsRenewedAndTheCallResent() throws Exception {
        int player = createPlayer();
        // With the server's sessions expired, the next call still succeeds because the SDK renews
        // the session and resends the call; the player id stays the same.
        Sdk.server.expireSessions();
        SakashoInviteCode.getInviteCode(sdk, sdk);
        sdk.ok();
        SakashoUserToken.getPlayerStatus(sdk, sdk);
        assertEquals(player, sdk.ok().getInt("player_id"));
    }
}
