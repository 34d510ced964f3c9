/*
 * Sets up the SDK for tests and collects call results. start initializes the SDK again against one
 * shared GameServer. An instance serves as both success and error callback and queues every result
 * in arrival order, for ok() and error() to take one at a time.
 */
package jp.obtarel.sakasho.api;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import standin.GameServer;
import testsupport.Await;

/** Test helper: the SDK initialized against the game-server stand-in, and a result catcher. */
public final class Sdk implements SakashoSystem.OnSuccess, SakashoSystem.OnError {
    /**
     * Started by the first start() and then kept, so every later test shares one server.
     */
    public static GameServer server;

    /**
     * Success texts and SakashoError objects land here from callback threads, which is why the
     * queue is thread-safe.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

    public static Activity start() throws Exception {
        if (server == null) {
            server = GameServer.start();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Marks the app debuggable, which turns on the debug logging that SakashoUserTokenTest
        // checks.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SakashoSystem.initialize(activity, SakashoSystem.ServerMode.SANDBOX, "game1", "common-key");
        return activity;
    }

    public void onSuccess(String resultText) {
        results.add(resultText);
    }

    public void onError(SakashoError error) {
        results.add(error);
    }

    /** Starts the SDK and signs in as a new player. */
    public Activity signIn() throws Exception {
        Activity activity = start();
        SakashoUserToken.createPlayer(this, this);
        ok();
        return activity;
    }

    /** Whether a result has arrived that no one took yet. */
    public boolean hasResult() {
        return !results.isEmpty();
    }

    /** The next result, which must be a success. */
    public JSONObject ok() throws Exception {
        Object result = Await.next(results);
        if (result instanceof SakashoError) {
            throw new AssertionError("error: " + ((SakashoError) result).getBody());
        }
        return new JSONObject((String) result);
    }

    /** The next result, which must be an error. */
    public SakashoError error() throws Exception {
        Object result = Await.next(results);
        if (!(result instanceof SakashoError)) {
            throw new AssertionError("success: " + result);
        }
        return (SakashoError) result;
    }
}
