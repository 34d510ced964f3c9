/*
 * Holds the SDK's process-wide state in static fields; initialize sets it up and finish tears it
 * down. Most other methods assume initialize has run, and checkState throws otherwise. Work runs
 * one task at a time on a single-thread worker through execute, and results come back through post
 * on a dedicated HandlerThread, which holds them in pausedCallbacks between pause and resume.
 * Per-game values live in one SharedPreferences file under keys of the form gameId.key; the
 * current-value methods use the active game id when set, else the base game id. nextCallId,
 * cancelAPICall and isCancelled work together to drop results of cancelled calls.
 */
package jp.obtarel.sakasho.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import jp.obtarel.sakasho.core.network.SakashoRequest;

import unnamed.JsonResponseHandlers;
import unnamed.LoginController;
import unnamed.PushApi;
import unnamed.SakashoInfoClient;
import unnamed.SakashoLoggerAdapter;

/**
 * The SDK's shared state: the activity and game ids, the worker that sends requests, the callback
 * thread that results are posted to, and the per-game value store over SharedPreferences.
 */
public final class SakashoSystem {

    private static final String PREFERENCES_NAME = "sakasho";

    /**
     * Starts at 0, so the first id from nextCallId is 1; ids only grow for the life of the
     * process.
     */
    private static final AtomicInteger lastCallId = new AtomicInteger();
    /**
     * A concurrent set, because cancelAPICall may run on any thread while the callback thread
     * reads the set. An id stays here until isCancelled consumes it or finish clears the set.
     */
    private static final Set<Integer> cancelledCalls = ConcurrentHashMap.newKeySet();
    /**
     * Its own monitor also guards paused, so a post that checks paused and a resume that drains
     * the list cannot interleave and lose a callback.
     */
    private static final List<Runnable> pausedCallbacks = new ArrayList<Runnable>();

    private static Activity activity;
    private static SharedPreferences preferences;
    private static ExecutorService worker;
    private static HandlerThread callbackThread;
    private static Handler callbackHandler;
    private static boolean debugBuild;
    private static boolean onUnity;
    private static boolean paused;
    private static boolean ralnevan;
    private static String gameId;
    /**
     * Null unless setActiveGameId has been called; initialize resets it to null.
     */
    private static String activeGameId;
    private static String webBaseUrl;
    private static String buildId;
    private static JSONObject deviceData;
    private static SakashoLoggerAdapter logger;

    private SakashoSystem() {
    }

    /**
     * Reads the shipped settings (sakasho.properties); a system property of the same name
     * overrides an entry, which is how a run on this machine points the SDK at a local server.
     */
    public static String setting(String name) {
        // Loads the file afresh on every call. When the file is missing, only a system property
        // can supply a value, and otherwise null is returned.
        Properties settings = new Properties();
        InputStream in = SakashoSystem.class.getResourceAsStream("/sakasho.properties");
        try {
            if (in != null) {
                settings.load(in);
                in.close();
            }
        } catch (IOException e) {
            isDebugLogEnabled();
        }
        return System.getProperty(name, settings.getProperty(name));
    }

    /**
     * Returns false only when the device JSON cannot be built; otherwise it returns what
     * SakashoInfoClient.initDeviceQuery reports. It is synchronized with finish so that the worker
     * and callback thread are created and torn down as a pair.
     */
    public static synchronized boolean initialize(Activity activity, String platform, String sdkVersion,
            int serverMode, String gameId, String commonKey) {
        SakashoSystem.activity = activity;
        SakashoSystem.gameId = gameId;
        SakashoSystem.activeGameId = null;
        preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // FLAG_DEBUGGABLE is set for debuggable builds, and this flag gates debug logging through
        // isDebugLogEnabled.
        debugBuild = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        onUnity = "Unity".equals(platform);
        ralnevan = Boolean.parseBoolean(setting("sakasho.ralnevan"));
        // The server mode selects the setting keys, e.g. serverMode 2 reads sakasho.web.2 and
        // sakasho.server.2; a mode without entries leaves these values null.
        webBaseUrl = setting("sakasho.web." + serverMode);
        buildId = setting("sakasho.build_id");
        // Created only once, so a second initialize without finish keeps the existing worker and
        // callback thread along with their queued work.
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
            callbackThread = new HandlerThread("sakasho-callback");
            callbackThread.start();
            callbackHandler = new Handler(callbackThread.getLooper());
        }
        // The uiid persists across launches in preferences and is generated only on first run.
        // commit writes synchronously, so the id is stored before SakashoRequest receives it.
        String uiid = preferences.getString("sakasho_uiid", null);
        if (uiid == null) {
            uiid = UUID.randomUUID().toString();
            preferences.edit().putString("sakasho_uiid", uiid).commit();
        }
        try {
            // When this fails, the method returns before SakashoRequest.initialize runs.
            deviceData = new JSONObject().put("uiid", uiid).put("platform", platform)
                    .put("sdk_version", sdkVersion);
        } catch (JSONException e) {
            return false;
        }
        SakashoRequest.initialize(activity, gameId, uiid, deviceData,
                setting("sakasho.server." + serverMode), null);
        // Boolean.parseBoolean treats null or any text other than true (ignoring case) as false,
        // so the sign-in platform starts only when the setting says true.
        if (ralnevan) {
            LoginController.init();
            LoginController.startPlatform();
        }
        return SakashoInfoClient.initDeviceQuery(activity);
    }

    /**
     * shutdown lets queued worker tasks finish, and quitSafely lets messages already due on the
     * callback thread run before it stops. After this, execute, post and checkState need
     * initialize to run again.
     */
    public static synchronized void finish() {
        if (worker != null) {
            worker.shutdown();
            callbackThread.quitSafely();
        }
        worker = null;
        callbackThread = null;
        callbackHandler = null;
        activity = null;
        cancelledCalls.clear();
    }

    public static void pause() {
        synchronized (pausedCallbacks) {
            paused = true;
        }
    }

    /**
     * Results that arrived while paused are delivered now, in their order.
     */
    public static void resume() {
        // Copies and clears the held list inside the lock but posts outside it. post takes the
        // same lock, and since paused is already false, each held runnable goes straight to the
        // handler.
        List<Runnable> held;
        synchronized (pausedCallbacks) {
            paused = false;
            held = new ArrayList<Runnable>(pausedCallbacks);
            pausedCallbacks.clear();
        }
        for (Runnable r : held) {
            post(r, true);
        }
    }

    /**
     * Whether the game is running: the SDK is initialized and not paused.
     */
    public static boolean isInForeground() {
        synchronized (pausedCallbacks) {
            return activity != null && !paused;
        }
    }

    public static String getBuildId() {
        return buildId;
    }

    public static void setLogger(SakashoLoggerAdapter adapter) {
        logger = adapter;
    }

    public static int nextCallId() {
        return lastCallId.incrementAndGet();
    }

    public static void cancelAPICall(int callId) {
        cancelledCalls.add(callId);
    }

    /**
     * Removes the id as it checks, so the first result that asks consumes the cancellation. An id
     * cancelled after its result was delivered stays in the set until finish.
     */
    public static boolean isCancelled(int callId) {
        return cancelledCalls.remove(callId);
    }

    public static boolean isDebugBuild() {
        return debugBuild;
    }

    /**
     * The guard in front of the SDK's debug output: on only in a debuggable build with a logger.
     */
    public static boolean isDebugLogEnabled() {
        return debugBuild && logger != null;
    }

    /**
     * Hands one of the SDK's debug messages to the game's logger while the guard is on.
     */
    public static void debugLog(CharSequence message) {
        if (isDebugLogEnabled()) {
            logger.log(message.toString());
        }
    }

    public static boolean isOnUnity() {
        return onUnity;
    }

    public static void execute(Runnable r) {
        // Needs initialize first, because worker is null before it and after finish.
        worker.execute(r);
    }

    /**
     * Posts to the callback thread; while the SDK is paused the result waits for resume.
     */
    public static void post(Runnable r, boolean holdWhilePaused) {
        // Checking paused and adding to the list under one lock means resume sees every held
        // runnable. With holdWhilePaused false, the runnable is posted at once even while paused.
        synchronized (pausedCallbacks) {
            if (paused && holdWhilePaused) {
                pausedCallbacks.add(r);
                return;
            }
        }
        callbackHandler.post(r);
    }

    public static void postDelayed(Runnable r, boolean holdWhilePaused, long delayMillis) {
        callbackHandler.postDelayed(r, delayMillis);
    }

    public static void runOnUiThread(Runnable r) {
        // With no activity, before initialize or after finish, the main looper is used instead, so
        // r still runs on the UI thread.
        if (activity != null) {
            activity.runOnUiThread(r);
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void checkState() {
        if (worker == null) {
            throw new IllegalStateException("SakashoSystem is not initialized");
        }
    }

    /**
     * Whether players sign in through the sign-in platform (setting sakasho.ralnevan) rather than
     * with the SDK's own player tokens.
     */
    public static boolean dependsOnRalnevan() {
        return ralnevan;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getActiveGameId() {
        return activeGameId;
    }

    public static void setActiveGameId(String gameId) {
        activeGameId = gameId;
    }

    public static String getConnectingGameId() {
        // E.g. with gameId g1 and active id g2, current values are read and written under g2;
        // after setActiveGameId(null) they go back to g1.
        return activeGameId != null ? activeGameId : gameId;
    }

    /**
     * The games whose stored tokens go with a request for the given game: the game itself and the
     * active game. An empty id (a previous version of the game) has none known here.
     */
    public static List<String> getGameIds(String gameId) {
        // E.g. getGameIds("g1") with active id g2 gives [g1, g2]; with active id g1 or null it
        // gives [g1].
        List<String> ids = new ArrayList<String>();
        if (gameId != null && gameId.length() > 0) {
            ids.add(gameId);
            if (activeGameId != null && !activeGameId.equals(gameId)) {
                ids.add(activeGameId);
            }
        }
        return ids;
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static String getValue(String gameId, String key) {
        // Keys are namespaced as gameId, a dot, then key, e.g. g1.SAKASHO_TOKEN_KEY. A missing key
        // returns null, which is what hasValue tests for.
        return preferences.getString(gameId + "." + key, null);
    }

    public static boolean putValue(String gameId, String key, String value) {
        // commit writes synchronously and returns whether the write succeeded, and that becomes
        // the result.
        return preferences.edit().putString(gameId + "." + key, value).commit();
    }

    public static boolean removeValue(String gameId, String key) {
        return preferences.edit().remove(gameId + "." + key).commit();
    }

    public static boolean hasValue(String gameId, String key) {
        return getValue(gameId, key) != null;
    }

    public static boolean clearPlayerValues(String gameId) {
        // Gathers every removal in one editor and commits once. The trailing dot in the prefix
        // keeps game g1 from clearing the keys of g10.
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(gameId + ".")) {
                editor.remove(entry.getKey());
            }
        }
        return editor.commit();
    }

    public static String getCurrentValue(String key) {
        return getValue(getConnectingGameId(), key);
    }

    public static boolean putCurrentValue(String key, String value) {
        return putValue(getConnectingGameId(), key, value);
    }

    public static boolean removeCurrentValue(String key) {
        return removeValue(getConnectingGameId(), key);
    }

    public static boolean hasCurrentValue(String key) {
        return hasValue(getConnectingGameId(), key);
    }

    public static void clearLoginState() {
        // Removes the token and the random uuid only for the connecting game; other games' values
        // stay.
        removeCurrentValue("SAKASHO_TOKEN_KEY");
        removeCurrentValue("sakasho_random_uuid");
    }

    public static String createDeviceName() {
        // Returns a fresh random id on each call without storing it, so callers must keep it if
        // they need it again.
        return UUID.randomUUID().toString();
    }

    public static JSONObject getDeviceData() {
        return deviceData;
    }

    /**
     * The request layer keeps the session (SakashoRequest.clearSession); no stored id is read here.
     */
    public static void setSessionId(String id) {
    }

    /**
     * Hands the session's "setting" object to the configuration that waits for it: push
     * notifications' sender id.
     */
    public static void applySettings(JSONObject setting) throws JSONException {
        // If PushApi has no handler waiting, the setting object is not used.
        JsonResponseHandlers.JsonHandler senderIdHandler = PushApi.senderIdHandler();
        if (senderIdHandler != null) {
            senderIdHandler.onResult(setting);
        }
    }

    /**
     * The app's version name, sent with support-site URLs.
     */
    public static String getAppVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields an empty version name instead of an exception.
            return "";
        }
    }

    /**
     * The support site's base URL for the server mode given to initialize.
     */
    public static String getWebBaseUrl() {
        return webBaseUrl;
    }
}
