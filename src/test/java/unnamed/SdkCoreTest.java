/*
 * Tests the core rules under every call: how client errors become JSON bodies, how server error
 * bodies are merged and their codes resolved, and which responses the response cache keeps. The
 * Before step initializes the core SakashoSystem with a fresh activity, so its callback thread
 * runs.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shared rules that every SDK call rests on. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    @Before
    public void startCallbackThread() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        jp.obtarel.sakasho.core.SakashoSystem.initialize(activity, "Java", "1.19.0", 0, "game1", "key");
    }

    @Test
    public void errorBodiesCarryCodeAndDetail() throws Exception {
        final int[] status = new int[1];
        final byte[][] body = new byte[1][];
        // Records the status and body passed to onFailure; a success would fail the test.
        ResponseListener listener = new ResponseListener() {
            public void onSuccess(int s, HttpHeader[] h, byte[] b) { fail(); }
            public void onFailure(int s, String m, byte[] b) { status[0] = s; body[0] = b; }
            public int getStatus() { return 0; }
        };
        // Sends the error straight to the listener. The body has error_code and an error_detail
        // object whose message is the given text.
        ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, "bad page");
        JSONObject json = new JSONObject(StringUtil.bytesToString(body[0]));
        assertEquals(ErrorCode.INVALID_ARGUMENT.getStatusCode(), status[0]);
        assertEquals(ErrorCode.INVALID_ARGUMENT.getErrorCode(), json.getString("error_code"));
        assertEquals("bad page", json.getJSONObject("error_detail").getString("message"));

        // The server's own fields stay; error_code is replaced.
        String merged = ErrorJson.buildErrorResponse(400, "x", null,
                StringUtil.stringToBytes("{\"error_code\":\"y\",\"SAKASHO_A\":1}"));
        assertEquals("x", new JSONObject(merged).getString("error_code"));
        assertEquals(1, new JSONObject(merged).getInt("SAKASHO_A"));
        // An explicit code wins over the body's, the body's over GENERAL_ERROR.
        assertEquals("z", ErrorJson.resolveErrorCode("z", StringUtil.stringToBytes("{\"error_code\":\"y\"}")));
        assertEquals("y", ErrorJson.resolveErrorCode(null, StringUtil.stringToBytes("{\"error_code\":\"y\"}")));
        // An empty body offers no code, so the result falls back to GENERAL_ERROR.
        assertEquals(ErrorCode.GENERAL_ERROR.getErrorCode(), ErrorJson.resolveErrorCode(null, new byte[0]));
        // The server's invalid_parameter code maps to the client's INVALID_ARGUMENT, and an
        // unknown code gives null.
        assertEquals(ErrorCode.INVALID_ARGUMENT, ErrorJson.toErrorCode(ErrorCode.SERVER_INVALID_PARAMETER.getErrorCode()));
        assertNull(ErrorJson.toErrorCode("no_such_code"));
    }

    @Test
    public void cacheKeepsResponsesForMaxAge() {
        // Uses a fresh cache so that entries from other tests cannot change the results.
        ResponseCache.instance = new ResponseCache();
        final int[] forwarded = new int[1];
        ResponseHandler end = new ResponseHandler() {
            public void onResponse(int s, HttpHeader[] h, byte[] b) { forwarded[0]++; }
            public void onError(int s, HttpHeader[] h, byte[] b, Throwable t) { }
        };
        byte[] body = StringUtil.stringToBytes("{\"v\":1}");
        // Each delegate is keyed by game id g and a request signature. Only sig1, with max-age=60,
        // is cached; max-age=0 and a missing Cache-Control header are not. All three responses are
        // still passed on to the end handler.
        new CacheControlDelegate("g", "sig1", end).onResponse(200,
                new HttpHeader[] { new HttpHeader("Cache-Control", "max-age=60") }, body);
        new CacheControlDelegate("g", "sig2", end).onResponse(200,
                new HttpHeader[] { new HttpHeader("Cache-Control", "max-age=0") }, body);
        new CacheControlDelegate("g", "sig3", end).onResponse(200, new HttpHeader[0], body);
        assertEquals(3, forwarded[0]);
        assertArrayEquals(body, ResponseCache.instance.get("g", "sig1").body);
        assertNull(ResponseCache.instance.get("g", "sig2"));
        assertNull(ResponseCache.instance.get("g", "sig3"));
        // clear() drops every entry, including the cached sig1.
        ResponseCache.instance.clear();
        assertNull(ResponseCache.instance.get("g", "sig1"));
    }
}
