package jp.obtarel.sakasho.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApiCallRequest;
import unnamed.PassphraseApi;

/** S1 and S2: the SDK starts against the stand-in, and each player-account job works. */
@RunWith(RobolectricTestRunner.class)
public class SakashoUserTokenTest {
    private final Sdk sdk = new Sdk();

    @Before
    public void initialize() throws Exception {
        Sdk.start();
    }

    private int createPlayer() throws Exception {
        SakashoUserToken.createPlayer(sdk, sdk);
        return sdk.ok().getInt("player_id");
    }

    @Test
    public void initializeAndLifecycle() throws Exception {
        assertEquals("game1", SakashoSystem.getConnectingGameId());
        assertEquals("1.19.0-java", SakashoSystem.getBuildId());
        assertFalse(SakashoSystem.cancelAPICall(0));
        createPlayer();
        assertEquals("game1", SakashoSystem.getConnectingGameId());
        // While paused, results wait for resume.
        SakashoSystem.pause();
        SakashoUserToken.getPlayerStatus(sdk, sdk);
        Thread.sleep(1000);
        SakashoSystem.resume();
        assertEquals(1, sdk.ok().getInt("is_created"));
    }

    @Test
    public void createPlayerStartsASession() throws Exception {
        int first = createPlayer();
        SakashoUserToken.getPlayerStatus(sdk, sdk);
        JSONObject status = sdk.ok();
        assertEquals(1, status.getInt("is_created"));
        assertEquals(first, status.getInt("player_id"));
        assertNotEquals(first, createPlayer());
    }

    @Test
    public void passphraseMovesThePlayer() throws Exception {
        int owner = createPlayer();
        PassphraseApi.requestPassphrase(new ApiCallRequest(sdk, sdk, 1));
        String passphrase = sdk.ok().getString("passphrase");
        createPlayer();
        SakashoUserToken.createPlayerFromPassphrase(passphrase, sdk, sdk);
        assertEquals(owner, sdk.ok().getInt("player_id"));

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
        createPlayer();
        SakashoUserToken.createPlayerFromFacebookToken("fb-token-1", sdk, sdk);
        assertEquals(fb, sdk.ok().getInt("player_id"));
    }

    @Test
    public void clearDeviceLoginDataForgetsThePlayer() throws Exception {
        createPlayer();
        SakashoUserToken.getUserToken("game1", sdk, sdk);
        assertTrue(sdk.ok().getString("user_token").length() > 0);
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
        Sdk.server.expireSessions();
        SakashoInviteCode.getInviteCode(sdk, sdk);
        sdk.ok();
        SakashoUserToken.getPlayerStatus(sdk, sdk);
        assertEquals(player, sdk.ok().getInt("player_id"));
    }
}
