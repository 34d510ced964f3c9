package jp.obtarel.sakasho.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralnevan.android.Error;
import com.ralnevan.android.Ralnevan;

import java.io.File;
import java.nio.file.Files;

import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.shimeharitsuru.SakashoNgWords;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Await;
import unnamed.ApiCallRequest;

/** Account linkage, platform sign-in, NG words and results to native code. */
@RunWith(RobolectricTestRunner.class)
public class LinkageLoginNgWordsTest {
    private final Sdk sdk = new Sdk();
    private Activity activity;

    @Before
    public void signIn() throws Exception {
        // Keeps the activity signIn returns so browser launches can be read from its shadow.
        activity = sdk.signIn();
    }

    /** Waits for link to open the provider's sign-in page in the browser. */
    private void openedBrowser(String provider) throws Exception {
        // The browser can open after the link call returns, so the test polls with peek.
        // getNextStartedActivity then consumes the Intent, so the next link waits for a new one
        // instead of seeing this one again.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().contains("/oauth/" + provider + "?state="));
    }

    @Test
    public void lineAndTwitterLinksFinishAfterSignIn() throws Exception {
        SakashoLine.linkWithLine(false, sdk, sdk);
        openedBrowser("line");
        SakashoLine.callLinkWithLineAfterOAuth();
        assertEquals(1, sdk.ok().getInt("is_linked"));
        SakashoLine.getLineLinkageStatus(sdk, sdk);
        assertEquals(1, sdk.ok().getInt("is_linked"));
        SakashoLine.unlinkLine(sdk, sdk);
        // Takes the unlink result so the next ok() belongs to the status call.
        sdk.ok();
        SakashoLine.getLineLinkageStatus(sdk, sdk);
        assertEquals(0, sdk.ok().getInt("is_linked"));

        SakashoTwitter.linkWithTwitter(true, sdk, sdk);
        openedBrowser("twitter");
        SakashoTwitter.callLinkWithTwitterAfterOAuth();
        assertEquals(1, sdk.ok().getInt("is_linked"));
        // With no pending link, an after-sign-in call has nobody to answer and sends nothing.
        String before = Sdk.server.lastRequest;
        SakashoTwitter.callLinkWithTwitterAfterOAuth();
        // No callback will fire to wait on, so a fixed pause gives any stray request time to show
        // up in lastRequest.
        Thread.sleep(300);
        assertEquals(before, Sdk.server.lastRequest);
    }

    @Test
    public void facebookSignInCarriesTheCodeHash() throws Exception {
        SakashoFacebookWithBrowser.linkWithFacebook(false, sdk, sdk);
        openedBrowser("facebook");
        SakashoFacebookWithBrowser.callLinkWithFacebookAfterOAuth("hash-1");
        JSONObject linked = sdk.ok();
        assertEquals(1, linked.getInt("is_linked"));
        // The hash passed to the after-OAuth call comes back as code_hash.
        assertEquals("hash-1", linked.getString("code_hash"));
        SakashoUserToken.getPlayerStatus(sdk, sdk);
        int linkedPlayer = sdk.ok().getInt("player_id");

        // Another player on this device, then back to the linked account's player.
        SakashoUserToken.createPlayer(sdk, sdk);
        sdk.ok();
        SakashoFacebookWithBrowser.linkWithFacebook(false, sdk, sdk);
        openedBrowser("facebook");
        SakashoFacebookWithBrowser.callCreatePlayerFromFacebookAfterOAuth("hash-2");
        assertEquals(linkedPlayer, sdk.ok().getInt("player_id"));
    }

    /**
     * Results meant for native code arrive in the system property "sakasho.platform." plus the
     * callback id. This waits for that property, clears it and returns its value, so a later call
     * with the same id starts empty.
     */
    private static String awaitPlatformResult(String callbackId) throws Exception {
        String key = "sakasho.platform." + callbackId;
        Await.until(() -> System.getProperty(key) != null);
        return System.clearProperty(key);
    }

    @Test
    public void platformSignInReachesNativeCode() throws Exception {
        System.setProperty("sakasho.ralnevan", "true");
        try {
            Sdk.start();
            // cancelNextDialog makes the next login fail with login_canceled. failNextLogin with
            // code 10002 gives ralnevan_server_error, and with 403 gives ralnevan_error.
            Ralnevan.cancelNextDialog = true;
            SakashoLogin.tryLogin(new ApiCallRequest(sdk, sdk, 1), false);
            assertEquals("login_canceled", sdk.error().getErrorCode());
            Ralnevan.failNextLogin = new Error(10002, "maintenance");
            SakashoLogin.tryLogin(new ApiCallRequest(sdk, sdk, 1), false);
            assertEquals("ralnevan_server_error", sdk.error().getErrorCode());
            Ralnevan.failNextLogin = new Error(403, "banned");
            SakashoLogin.tryLogin(new ApiCallRequest(sdk, sdk, 1), false);
            assertEquals("ralnevan_error", sdk.error().getErrorCode());

            // With callback id 71, the result lands in sakasho.platform.71 as JSON with a
            // player_id above 1000.
            SakashoLogin.tryLogin(new PlatformDelegate(71, 5), false);
            int player = new JSONObject(awaitPlatformResult("71")).getInt("player_id");
            assertTrue(player > 1000);
            SakashoUserToken.createPlayer(sdk, sdk);
            // While platform login is on, createPlayer is refused with ralnevan_unsupported.
            assertEquals("ralnevan_unsupported", sdk.error().getErrorCode());
            SakashoLogin.logoutWithCallback(new ApiCallRequest(sdk, sdk, 1));
            sdk.ok();
            Ralnevan.cancelNextDialog = true;
            SakashoLogin.logoutWithCallback(new ApiCallRequest(sdk, sdk, 1));
            assertEquals("logout_canceled", sdk.error().getErrorCode());
        } finally {
            System.clearProperty("sakasho.ralnevan");
        }
        // With the property cleared and the SDK restarted, requireLogin answers through the native
        // path with a result starting "501" and not_supported.
        Sdk.start();
        SakashoLogin.requireLogin(new PlatformDelegate(72, 6));
        String result = awaitPlatformResult("72");
        assertTrue(result, result.startsWith("501 {\"error_code\":\"not_supported\""));
    }

    @Test
    public void isLoggedInFollowsLoginAndLogout() throws Exception {
        System.setProperty("sakasho.ralnevan", "true");
        try {
            Sdk.start();
            SakashoLogin.login(new ApiCallRequest(sdk, sdk, 1));
            assertTrue(sdk.ok().getInt("player_id") > 1000);
            // isLoggedIn must be true after login and false after logout, and a second Sdk must be
            // able to log in again afterwards.
            assertTrue(SakashoLogin.isLoggedIn());
            SakashoLogin.logoutWithCallback(new ApiCallRequest(sdk, sdk, 1));
            sdk.ok();
            assertFalse(SakashoLogin.isLoggedIn());
            Sdk next = new Sdk();
            SakashoLogin.login(new ApiCallRequest(next, next, 1));
            assertTrue(next.ok().getInt("player_id") > 1000);
            SakashoLogin.logoutWithCallback(new ApiCallRequest(next, next, 1));
            next.ok();
        } finally {
            System.clearProperty("sakasho.ralnevan");
            // Restarts the SDK in finally so platform login is off for the tests that follow.
            Sdk.start();
        }
    }

    @Test
    public void ngWordsAreCheckedByTheServerAndTheNativeValidator() throws Exception {
        java.util.Map<String, String> targets = new java.util.HashMap<String, String>();
        targets.put("name", "Hero");
        // A non-empty map is posted to /v1/ng_word_validation and echoed back under targets. An
        // empty map is refused with invalid_parameter.
        SakashoNgWords.validateNgWords(targets, new ApiCallRequest(sdk, sdk, 1));
        assertEquals("Hero", sdk.ok().getJSONObject("targets").getString("name"));
        assertEquals("POST /v1/ng_word_validation", Sdk.server.lastRequest);
        SakashoNgWords.validateNgWords(new java.util.HashMap<String, String>(), new ApiCallRequest(sdk, sdk, 1));
        assertEquals("invalid_parameter", sdk.error().getErrorCode());
        SakashoNgWords.getNgWords(new ApiCallRequest(sdk, sdk, 1));
        sdk.ok();
        assertEquals("GET /v1/ng_words", Sdk.server.lastRequest);

        // Both lists reach the native validator, and its answer reaches the caller.
        File dictionaries = Files.createTempDirectory("dic").toFile();
        // Loads both lists from a new temporary directory. A word from ng_words ("badword") and
        // one from ng_tokens ("curse") must each give ng_word_found, while clean text passes.
        SakashoNgWords.loadDictionaries(dictionaries.getPath(), "",
                "{\"ng_words\":[\"badword\"],\"ng_tokens\":[\"curse\"]}", new ApiCallRequest(sdk, sdk, 1));
        sdk.ok();
        SakashoNgWords.validateText("a clean name", new ApiCallRequest(sdk, sdk, 1));
        sdk.ok();
        SakashoNgWords.validateText("my badword name", new ApiCallRequest(sdk, sdk, 1));
        assertEquals("ng_word_found", sdk.error().getErrorCode());
        SakashoNgWords.validateText("a curse", new ApiCallRequest(sdk, sdk, 1));
        assertEquals("ng_word_found", sdk.error().getErrorCode());
        SakashoNgWords.shutdown();
        // After shutdown, a load with a directory that does not exist and a null second argument
        // fails with invalid_parameter.
        SakashoNgWords.loadDictionaries(dictionaries.getPath() + "/missing", null, "{\"ng_tokens\":[]}",
                new ApiCallRequest(sdk, sdk, 1));
        assertEquals("invalid_parameter", sdk.error().getErrorCode());
    }
}
