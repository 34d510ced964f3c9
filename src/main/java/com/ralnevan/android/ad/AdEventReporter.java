/*
 * Reports SDK events to a backend and keeps a disk-backed queue of events to retry. The launch,
 * resume, analytics, click and billing senders first wait for AdvertisingId.fetch; custom events
 * are sent at once. Custom, launch, resume and click events go through ApiClient, while plain
 * analytics and billing events go through HttpRequestSender, and each reports back through its own
 * callback interface. enqueueUnsentEvent wraps a failed event as a {type, event} JSON object in a
 * SharedPreferences array, and tryToResendQueuedEvents empties that array and hands it to
 * ResendQueueTask, which resends each event with the same instance methods and posts the results
 * to the main looper. The static queue methods are synchronized on the class, so they run one at a
 * time with one another.
 */
package com.ralnevan.android.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.ralnevan.android.ad.http.HttpRequestSender;
import com.ralnevan.android.ad.internal.AdvertisingId;
import com.ralnevan.android.ad.internal.BillingProductStore;
import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.base.DeviceInfo;
import com.ralnevan.android.ad.exception.AdException;
import com.ralnevan.android.ad.api.ApiClient;
import com.ralnevan.android.ad.api.JsonResponseHandler;
import com.ralnevan.android.ad.util.AdLogger;
import com.ralnevan.android.ad.util.ApiClientProvider;
import com.ralnevan.android.ad.util.JsonSerializer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold only a weak Context for the send methods, while the static queue methods take a
 * Context on each call.
 */
public class AdEventReporter {

    /**
     * Key in the LAUNCH_EVENTS_NAME preferences. When the key is absent it reads as true, and
     * LaunchEventResponseHandler sets it to false after it handles a launch response successfully.
     */
    private static final String PREF_KEY_IS_FIRST_LAUNCH = "isFirstLaunch";
    private static final String LAUNCH_EVENTS_NAME = "com.ralnevan.android.ad.AdEventReporter.sentLaunchEvents";
    /**
     * Preferences file that maps the eventId of each successfully sent custom event to true;
     * isCustomEventSent reads it.
     */
    private static final String CUSTOM_EVENT_NAME = "com.ralnevan.android.ad.AdEventReporter.sentCustomEvents";
    /**
     * Older queue file. Its RESEND_EVENTS_KEY entry is only ever removed, by clearV5ResendQueue,
     * and is never read.
     */
    private static final String V5_EVENTS_NAME = "com.ralnevan.android.ad.AdEventReporter.resendEventQueue";
    /**
     * Current queue file. RESEND_QUEUE_KEY inside it holds one JSON array string, and each element
     * is an object with a "type" tag and a serialized "event" object.
     */
    private static final String V6_EVENTS_NAME = "com.ralnevan.android.ad.AdEventReporter.v6ResendEventQueue";
    private static final String RESEND_EVENTS_KEY = "RESEND_EVENTS_KEY";
    private static final String RESEND_QUEUE_KEY = "com.ralnevan.android.ad.AdEventReporter.resendEventQueue.events";
    private static final String TAG = "AdEventReporter";
    /**
     * Number of entries that trimResendQueue keeps once the stored array grows past it.
     */
    private static int maxQueueSize = 100;

    /**
     * Weak, so the reporter does not keep a Context alive by itself. get() returns null once the
     * Context has been collected.
     */
    private WeakReference<Context> contextRef;

    public AdEventReporter(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Each ApiClient-based request builds a new client from the current Context, and
     * ApiClientProvider failures surface as AdException to the caller's catch block.
     */
    private ApiClient createApiClient() throws AdException {
        return ApiClientProvider.getApiClient(contextRef.get(), true);
    }

    /**
     * Parses the stored V6 array just to count it. A string that cannot be parsed counts as zero,
     * so tryToResendQueuedEvents returns early and trimResendQueue skips trimming.
     */
    private static synchronized int countQueuedEvents(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(V6_EVENTS_NAME, Context.MODE_PRIVATE);
        String rawEvents = prefs.getString(RESEND_QUEUE_KEY, "[]");
        int count = 0;
        try {
            JSONArray events = new JSONArray(rawEvents);
            count = events.length();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return count;
    }

    /**
     * Appends one event to the V6 queue by reading the whole array string, adding a wrapper and
     * committing the rewritten string. The class lock keeps two appends in this process from
     * reading the same old array and overwriting each other.
     */
    private static synchronized void enqueueEvent(final Context context, final AdEvent event) {
        if (context == null || event == null) {
            AdLogger.logError(TAG, "enqueueEvent: The Context or the AdEvent is null.");
            return;
        }

        // The wrapper holds the serialized event under "event" plus a type tag, which
        // ResendQueueTask uses to choose the class to rebuild the event into.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject eventJsonObject = new JSONObject();
            event.toJson(eventJsonObject);
            jsonObject.put("event", eventJsonObject);

            // The first matching instanceof wins. ResumeEvent is tested before AnalyticsEvent
            // because sendAnalyticsEvent casts an AnalyticsEvent to ResumeEvent, so a resume event
            // is also an AnalyticsEvent and would otherwise be tagged ANALYTICS.
            if (event instanceof BillingEvent) {
                jsonObject.put("type", "BILLING");
            } else if (event instanceof CustomEvent) {
                jsonObject.put("type", "CUSTOM");
            } else if (event instanceof ResumeEvent) {
                jsonObject.put("type", "RESUME");
            } else if (event instanceof LaunchEvent) {
                AdLogger.logError(TAG, "enqueueEvent: The event, " + event.toString() + ", of type, " +
                                LaunchEvent.class.getCanonicalName() + ", cannot be enqueued.");
                // A null wrapper means the disk write below is skipped for this event.
                jsonObject = null;
            } else if (event instanceof AnalyticsEvent) {
                jsonObject.put("type", "ANALYTICS");
            } else {
                AdLogger.logError(TAG, "enqueueEvent: Unknown AdEvent.");
                jsonObject = null;
            }
        } catch (JSONException e) {
            AdLogger.logException(TAG, "enqueueEvent: Could not enqueue the AdEvent with the eventId[" + event.getEventId() + "].", e);
            jsonObject = null;
        }

        if (jsonObject != null) {
            SharedPreferences prefs = context.getSharedPreferences(V6_EVENTS_NAME, Context.MODE_PRIVATE);
            String rawEvents = prefs.getString(RESEND_QUEUE_KEY, "[]");
            JSONArray events;

            try {
                events = new JSONArray(rawEvents);
                events.put(jsonObject);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(RESEND_QUEUE_KEY, events.toString());
                // commit writes synchronously and returns false on failure. In that case the event
                // is only logged, and the queue keeps its previous contents.
                if (!editor.commit()) {
                    AdLogger.logInfo(TAG, "enqueueEvent: unable to save eventId[" + event.getEventId() + "]");
                } else {
                    AdLogger.logInfo(TAG, "enqueueEvent: saved eventId[" + event.getEventId() + "]");
                }
            } catch (JSONException jsonException) {
                AdLogger.logError(TAG, "enqueueEvent: unable to jsonify eventId[" + event.getEventId() + "]");
            }
        }
    }

    /**
     * Public entry for queueing an event that could not be sent. Null arguments are logged and
     * ignored. Click and launch events are refused. Any other event is appended, and the queue is
     * then trimmed back to maxQueueSize.
     */
    public static void enqueueUnsentEvent(final Context context, final AdEvent event) {
        if (context == null || event == null) {
            AdLogger.logError(TAG, "enqueueUnsentEvent: Invalid parameters");
            return;
        }

        if (event instanceof AdClickEvent) {
            AdLogger.logError(TAG, "enqueueUnsentEvent: The event, " + event.toString() + ", of type, " +
                            AdClickEvent.class.getCanonicalName() + ", cannot be re-sent");
        } else if (event instanceof LaunchEvent) {
            AdLogger.logError(TAG, "enqueueUnsentEvent: The event, " + event.toString() + ", of type, " +
                            LaunchEvent.class.getCanonicalName() + ", cannot be re-sent");
        } else {
            enqueueEvent(context, event);
            // Trimming runs after the append, so the new event is included in the count and
            // competes by timestamp with the older entries.
            trimResendQueue(context);
        }
    }

    /**
     * Keeps the maxQueueSize entries with the latest original client timestamps. Entries are
     * sorted in ascending order and copied from the end backwards, so the rewritten array is
     * newest first. For example, with 103 stored entries and maxQueueSize 100, indices 102 down to
     * 3 are kept and the three oldest are dropped.
     */
    private static synchronized void trimResendQueue(final Context context) {
        if (context != null && countQueuedEvents(context) > maxQueueSize) {
            SharedPreferences prefs = context.getSharedPreferences(V6_EVENTS_NAME, Context.MODE_PRIVATE);
            String rawEvents = prefs.getString(RESEND_QUEUE_KEY, "[]");
            JSONArray events = null;

            try {
                events = new JSONArray(rawEvents);
            } catch (JSONException jsonException) {
                AdLogger.logException(TAG, "trimResendQueue: There was an error getting queued events", jsonException);
            }

            // Always sort by AdEvent original client timestamp using Collections.sort().
            List<JSONObject> sortedEvents = new ArrayList<>();

            if (events != null) {
                for (int i = 0; i < events.length(); i++) {
                    try {
                        JSONObject eventObject = events.getJSONObject(i);
                        sortedEvents.add(eventObject);
                    } catch (JSONException jsonException) {
                        AdLogger.logException(TAG, "trimResendQueue: Unexpected JSON exception", jsonException);
                    }
                }

                // Each comparison parses both wrapped events into AdEvent again to read
                // getOriginalClientTS. A JSON failure makes the pair compare as equal and leaves
                // their relative order to the sort.
                Collections.sort(sortedEvents, new Comparator<JSONObject>() {
                    @Override
                    public int compare(final JSONObject first, final JSONObject second) {
                        int result = 0;
                        try {
                            JSONObject firstEventObject = first.getJSONObject("event");
                            JSONObject secondEventObject = second.getJSONObject("event");
                            AdEvent firstEvent = new AdEvent(firstEventObject);
                            AdEvent secondEvent = new AdEvent(secondEventObject);
                            result = firstEvent.getOriginalClientTS().compareTo(secondEvent.getOriginalClientTS());
                        } catch (JSONException jsonException) {
                            AdLogger.logException(TAG, "trimResendQueue: Unexpected JSON exception.", jsonException);
                        }
                        return result;
                    }
                });
            }

            SharedPreferences.Editor editor = prefs.edit();

            // It is possible for events to be empty even if there are more than 100 events.
            // This can happen if data on disk is corrupted for any reason.
            if (sortedEvents.size() > 0) {
                // This is how we get the most recent.
                int index = sortedEvents.size() - 1;
                JSONArray newEvents = new JSONArray();
                // Steps maxQueueSize times from the newest entry towards older ones.
                for (int i = 0; i < maxQueueSize; i++) {
                    newEvents.put(sortedEvents.get(index));
                    index--;
                }

                editor.putString(RESEND_QUEUE_KEY, newEvents.toString());
                if (editor.commit()) {
                    AdLogger.logInfo(TAG, "trimResendQueue: Saved the trimmed list: " +
                                     newEvents.toString());
                } else {
                    AdLogger.logError(TAG, "trimResendQueue: Could not save the trimmed list!");
                }
            } else {
                // Just delete whatever may be there.
                editor.putString(RESEND_QUEUE_KEY, "[]");
                if (editor.commit()) {
                    AdLogger.logInfo(TAG, "trimResendQueue: Saved the empty list!");
                } else {
                    AdLogger.logError(TAG, "trimResendQueue: Could not save the empty list!");
                }
            }
        }
    }

    /**
     * Drains the V6 queue and resends it off the main thread. With no Context, an empty or
     * unreadable queue, or ApiClientProvider reporting that it is unavailable, the callback gets
     * an empty list at once on the calling thread. Otherwise the stored array is cleared before
     * any send starts, so a later call cannot pick up the same entries. Events that fail again
     * with a network error are appended back by ResendCallback.
     */
    public static synchronized void tryToResendQueuedEvents(final Context context,
                                               final OnResendQueuedEventsComplete onComplete) {
        if (context == null || countQueuedEvents(context) <= 0 || !ApiClientProvider.isAvailable(context)) {
            if (onComplete != null) {
                onComplete.onComplete(new ArrayList<ResentEventResult>());
            }
            return;
        }

        // The V5 queue is discarded, not migrated. Only the V6 array is resent.
        clearV5ResendQueue(context);

        SharedPreferences prefs = context.getSharedPreferences(V6_EVENTS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray events = null;

        final List<ResentEventResult> results = new ArrayList<>();
        String rawEvents = prefs.getString(RESEND_QUEUE_KEY, "[]");

        try {
            events = new JSONArray(rawEvents);
        } catch (JSONException jsonException) {
            AdLogger.logException(TAG, "deleteV5ResendQueueEventsThenTryToResendQueuedEvents: There was an error getting queued events", jsonException);
        }

        // Must clear events so that we don't re-send them later!
        editor.putString(RESEND_QUEUE_KEY, "[]");
        // If the clear cannot be committed, nothing is sent. The entries stay on disk, so they are
        // not sent now and then sent again by a later drain.
        if (!editor.commit()) {
            AdLogger.logError(TAG, "deleteV5ResendQueueEventsThenTryToResendQueuedEvents: Could not delete disk stored data. This is a very bad state, we will NOT try to migrate and send.");
        } else if (events != null && events.length() > 0) {
            // The task gets the array that was parsed into memory, while the copy on disk is
            // already empty.
            new ResendQueueTask(context, events, results, onComplete).execute();
        } else {
            // Reached when the stored string could not be parsed or held no entries. The empty
            // results list is still delivered on the main looper.
            if (onComplete != null) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onComplete.onComplete(results);
                    }
                });
            }
        }
    }

    /**
     * Removes the one key of the older queue file. The commit result is not checked.
     */
    private static void clearV5ResendQueue(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(V5_EVENTS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(RESEND_EVENTS_KEY);
        editor.commit();
    }

    /**
     * Sends a custom event through app.fireCustomEvent without waiting for the advertising id. A
     * missing DeviceInfo or a null event reports INTERNAL_ERROR right away. A JSON build failure
     * reports INVALID_REQUEST, and a client creation failure reports INTERNAL_ERROR; all of these
     * call the callback on the calling thread.
     */
    public void sendCustomEvent(CustomEvent event, final OnSendCustomEventComplete callback) {
        DeviceInfo deviceInfo = DeviceInfo.fromContext(contextRef.get());
        if (deviceInfo == null) {
            callback.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
        } else if (event == null) {
            callback.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
        } else {
            // A missing original timestamp is set to now, so buildLaunchJson always receives one.
            if (event.getOriginalClientTS() == null) {
                event.setOriginalClientTS(System.currentTimeMillis());
            }
            final String eventId = event.getEventId();
            String duid = deviceInfo.getDuid();

            try {
                ApiClient apiClient = createApiClient();
                JSONObject data = new JSONObject();
                // appId is sent as this fixed string, whereas sendInstallRequest takes it from
                // DeviceInfo.getAppId().
                data.put("appId", "@app");
                data.put("duid", duid);
                data.put("eventId", eventId);
                data.put("analytics", AnalyticsEvent.buildLaunchJson(contextRef.get(),event.getOriginalClientTS(), event.getCreatedTS()));
                // On success the handler records eventId in CUSTOM_EVENT_NAME, which is what
                // isCustomEventSent later reads.
                apiClient.request("app.fireCustomEvent", data, new CustomEventResponseHandler(contextRef.get(), eventId, callback));
            } catch (JSONException jsonException) {
                callback.onError(new AdError(AdError.ErrorType.INVALID_REQUEST, jsonException));
            } catch (AdException adException) {
                callback.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR, adException));
            }
        }
    }

    /**
     * True only after CustomEventResponseHandler has committed a successful app.fireCustomEvent
     * response for this eventId. Unknown ids give false.
     */
    public boolean isCustomEventSent(CustomEvent event) {
        SharedPreferences preferences = contextRef.get().getSharedPreferences(CUSTOM_EVENT_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(event.getEventId(), false);
    }

    /**
     * Static so that it can be read with any Context. It returns true until a launch response has
     * been parsed successfully.
     */
    static boolean readFirstLaunchFlag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(LAUNCH_EVENTS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_KEY_IS_FIRST_LAUNCH, true);
    }

    protected boolean isFirstLaunch() {
        return readFirstLaunchFlag(contextRef.get());
    }

    /**
     * Sends a launch event through app.fireInstall after AdvertisingId.fetch completes. DeviceInfo
     * is checked before the fetch and read again inside the callback. isFirstLaunch is read inside
     * the callback, so it reflects the flag at send time. LaunchEventResponseHandler clears that
     * flag only after a response that carries both trackingUrl and isLaunchBrowser.
     */
    public void sendLaunchEvent(final LaunchEvent launchEvent, final OnSendLaunchEventComplete onComplete) {
        final DeviceInfo deviceInfo = DeviceInfo.fromContext(contextRef.get());
        if (deviceInfo == null) {
            onComplete.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
        } else {
            AdvertisingId.fetch(contextRef.get(), new AdvertisingId.Callback() {
                @Override
                public void onComplete() {
                    if (DeviceInfo.fromContext(contextRef.get()) == null) {
                        onComplete.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
                    } else {
                        try {
                            sendInstallRequest(isFirstLaunch(), launchEvent.buildEventJson(contextRef.get(), launchEvent.getOriginalClientTS()),
                                               new LaunchEventResponseHandler(contextRef.get(), onComplete));
                        } catch (JSONException jsonException) {
                            onComplete.onError(new AdError(AdError.ErrorType.INVALID_REQUEST, jsonException));
                        } catch (AdException adException) {
                            onComplete.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR, adException));
                        }
                    }
                }
            });
        }
    }

    /**
     * Resume events use the same app.fireInstall endpoint as launch events but always send
     * isFirstLaunch as false and never change the launch flag. A success carries no data back to
     * the caller.
     */
    public void sendAnalyticsEvent(final ResumeEvent resumeEvent, final OnSendAnalyticsEventComplete onComplete) {
        final DeviceInfo deviceInfo = DeviceInfo.fromContext(contextRef.get());
        if (deviceInfo == null) {
            onComplete.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
        } else {
            AdvertisingId.fetch(contextRef.get(), new AdvertisingId.Callback() {
                @Override
                public void onComplete() {
                    if (DeviceInfo.fromContext(contextRef.get()) == null) {
                        onComplete.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
                    } else {
                        try {

                            // The timestamp is set inside the fetch callback, so a missing value
                            // becomes the time the fetch completed, not the time of the call.
                            if (resumeEvent.getOriginalClientTS() == null) {
                                resumeEvent.setOriginalClientTS(System.currentTimeMillis());
                            }
                            sendInstallRequest(false, resumeEvent.buildEventJson(contextRef.get(),
                                                resumeEvent.getOriginalClientTS()), new ResumeEventResponseHandler(onComplete));
                        } catch (JSONException jsonException) {
                            onComplete.onError(new AdError(AdError.ErrorType.INVALID_REQUEST, jsonException));
                        } catch (AdException adException) {
                            onComplete.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR, adException));
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the app.fireInstall payload shared by launch and resume events: appId and duid from
     * DeviceInfo, the fixed deviceType, the first-launch flag and the caller's analytics JSON.
     * Callers check that DeviceInfo is non-null first, because it is dereferenced here twice.
     */
    private void sendInstallRequest(boolean isFirstLaunch, JSONObject analyticsJson,
                                    JsonResponseHandler handler) throws AdException, JSONException {
        String appId = DeviceInfo.fromContext(contextRef.get()).getAppId();
        String duid = DeviceInfo.fromContext(contextRef.get()).getDuid();

        ApiClient apiClient = createApiClient();

        JSONObject data = new JSONObject();
        data.put("appId", appId);
        data.put("duid", duid);
        data.put("deviceType", "androidNative");
        data.put("isFirstLaunch", isFirstLaunch);
        data.put("analytics", analyticsJson);

        apiClient.request("app.fireInstall", data, handler);
    }

    /**
     * Builds a sender whose base URL is the DeviceInfo environment URL with a trailing slash
     * added. DeviceInfo must be non-null, and both callers check this before calling.
     */
    private HttpRequestSender createRequestSender() {
        Context context = contextRef.get();
        HttpRequestSender sender = new HttpRequestSender();
        String baseUrl = DeviceInfo.fromContext(context).getEnvironment().getBaseUrl() + "/";

        sender.setBaseUrl(baseUrl);
        return sender;
    }

    /**
     * Generic analytics entry point. ResumeEvent instances are routed to the app.fireInstall
     * overload. For any other event, isAssignableFrom is true only when the runtime class is
     * exactly AnalyticsEvent, so other subclasses throw IllegalArgumentException. Plain analytics
     * events go through HttpRequestSender, whose three callbacks map to success, SERVER_ERROR and
     * NETWORK_ERROR.
     */
    public void sendAnalyticsEvent(final AnalyticsEvent analyticsEvent, final OnSendAnalyticsEventComplete onComplete) {
        if (analyticsEvent instanceof ResumeEvent) {
            sendAnalyticsEvent((ResumeEvent) analyticsEvent,onComplete);
            return;
        }
        if (analyticsEvent != null && ( !analyticsEvent.getClass().isAssignableFrom(AnalyticsEvent.class)) ) {
            throw new IllegalArgumentException("please call proper method: " + analyticsEvent.getClass().getCanonicalName());
        }
        final DeviceInfo deviceInfo = DeviceInfo.fromContext(contextRef.get());
        if (deviceInfo == null) {
            onComplete.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
        } else {
            AdvertisingId.fetch(contextRef.get(), new AdvertisingId.Callback() {
                @Override
                public void onComplete() {
                    if (DeviceInfo.fromContext(contextRef.get()) == null) {
                        onComplete.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
                    } else {

                        if (analyticsEvent.getOriginalClientTS() == null) {
                            analyticsEvent.setOriginalClientTS(System.currentTimeMillis());
                        }

                        // The sender is built only after DeviceInfo has been confirmed non-null in
                        // this callback.
                        HttpRequestSender sender = createRequestSender();
                        try {
                            sender.send(analyticsEvent.buildEventJson(contextRef.get(),
                                                                      analyticsEvent.getOriginalClientTS()),
                                        new HttpRequestSender.ResponseCallback() {
                                @Override
                                public void onSuccess() {
                                    onComplete.onSuccess();
                                }

                                @Override
                                public void onApiError(ApiError error) {
                                    onComplete.onError(new AdError(AdError.ErrorType.SERVER_ERROR, error));
                                }

                                @Override
                                public void onNetworkError(Throwable e) {
                                    // NETWORK_ERROR is the error type that makes ResendCallback
                                    // put a resent event back in the queue.
                                    onComplete.onError(new AdError(AdError.ErrorType.NETWORK_ERROR, e));
                                }
                            });
                        } catch (JSONException jsonException) {
                            onComplete.onError(new AdError(AdError.ErrorType.INVALID_REQUEST, jsonException));
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests promotion.fireClick with the event's own params and passes the response's "url"
     * string to the callback. A response without that field is reported as SERVER_ERROR, and JSON
     * or client creation failures are reported as INTERNAL_ERROR. DeviceInfo is checked only
     * before the fetch here, not again inside the callback.
     */
    public void sendClickEvent(final AdClickEvent event, final OnSendClickEventComplete callback) {
        DeviceInfo deviceInfo = DeviceInfo.fromContext(contextRef.get());
        if (deviceInfo == null) {
            callback.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
        } else {
            AdvertisingId.fetch(contextRef.get(), new AdvertisingId.Callback() {
                @Override
                public void onComplete() {
                    try {
                        JSONObject clickInfo = event.getParams(contextRef.get());
                        createApiClient().request("promotion.fireClick", clickInfo, new JsonResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    String clickUrl = response.getString("url");
                                    callback.onSuccess(clickUrl);
                                } catch (JSONException jsonException) {
                                    AdLogger.logError("RalnevanJsonHttpResponseHandler", "Error parsing data from server: " + response);
                                    callback.onError(new AdError(AdError.ErrorType.SERVER_ERROR));
                                }
                            }

                            @Override
                            public void onApiError(ApiError error, JSONObject data) {
                                // The ApiError is wrapped directly by the AdError constructor,
                                // rather than being tagged SERVER_ERROR as in the other handlers.
                                callback.onError(new AdError(error));
                            }
                        });
                    } catch (JSONException | AdException e) {
                        callback.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
                    }
                }
            });
        }

    }

    /**
     * Stores product metadata locally in the BillingProductStore preferences under
     * "BillingProducts", keyed by product id. Nothing is sent over the network. A product missing
     * its id, locale, price or formatted price is ignored without a log, and registering the same
     * id again replaces the earlier entry.
     */
    public void registerBillingProduct(BillingProduct product) {
        DeviceInfo deviceInfo = DeviceInfo.fromContext(contextRef.get());
        if (deviceInfo == null) {
            return;
        }
        Context context = contextRef.get();
        if (product == null || product.getProductId() == null || product.getPriceLocale() == null
            || product.getPrice() == null || product.getFormattedPrice() == null) {
            return;
        }

        // The whole map is loaded, changed and written back as a single JSON string.
        HashMap<String, BillingProduct> products = BillingProductStore.loadProducts(context);
        products.put(product.getProductId(), product);

        SharedPreferences prefs = BillingProductStore.getPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            String json = JsonSerializer.toJson(products);
            // If the preferences are unavailable or serialization returns null, the stored map is
            // left unchanged.
            if (json != null) {
                editor.putString("BillingProducts", json);
                editor.commit();
            }
        }
    }

    /**
     * Follows the same flow as plain analytics events: fetch the advertising id, fill a missing
     * timestamp, then send the event JSON with HttpRequestSender.
     */
    public void sendBillingEvent(final BillingEvent event, final OnSendBillingEventComplete onComplete) {
        final DeviceInfo deviceInfo = DeviceInfo.fromContext(contextRef.get());
        if (deviceInfo == null) {
            onComplete.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
        } else {
            AdvertisingId.fetch(contextRef.get(), new AdvertisingId.Callback() {
                @Override
                public void onComplete() {
                    if (DeviceInfo.fromContext(contextRef.get()) == null) {
                        onComplete.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
                    } else {

                        if (event.getOriginalClientTS() == null) {
                            event.setOriginalClientTS(System.currentTimeMillis());
                        }

                        HttpRequestSender sender = createRequestSender();
                        try {
                            sender.send(event.buildEventJson(contextRef.get(), event.getOriginalClientTS()),
                                        new HttpRequestSender.ResponseCallback() {
                                @Override
                                public void onSuccess() {
                                    onComplete.onSuccess();
                                }

                                @Override
                                public void onApiError(ApiError error) {
                                    onComplete.onError(new AdError(AdError.ErrorType.SERVER_ERROR, error));
                                }

                                @Override
                                public void onNetworkError(Throwable e) {
                                    onComplete.onError(new AdError(AdError.ErrorType.NETWORK_ERROR, e));
                                }
                            });
                        } catch (JSONException jsonException) {
                            onComplete.onError(new AdError(AdError.ErrorType.INVALID_REQUEST, jsonException));
                        }
                    }
                }
            });
        }

    }

    public interface OnSendCustomEventComplete {
        public void onSuccess();
        public void onError(AdError error);
    }

    /**
     * isLaunchBrowser and trackingURL are the isLaunchBrowser and trackingUrl fields of the
     * app.fireInstall response.
     */
    public interface OnSendLaunchEventComplete {
        public void onSuccess(boolean isLaunchBrowser, String trackingURL);
        public void onError(AdError error);
    }

    public interface OnSendAnalyticsEventComplete {
        public void onSuccess();
        public void onError(AdError error);
    }

    public interface OnSendClickEventComplete {
        public void onSuccess(String clickUrl);
        public void onError(AdError error);
    }

    public interface OnSendBillingEventComplete {
        public void onSuccess();
        public void onError(AdError error);
    }

    /**
     * Results cover events that succeeded or failed with a non-network error. Events put back in
     * the queue after a network error are not listed.
     */
    public interface OnResendQueuedEventsComplete {
        public void onComplete(List<ResentEventResult> results);
    }

    /**
     * Outcome of one resent event. error is null when the resend succeeded.
     */
    public static class ResentEventResult {
        private AdError error;
        private String eventId;
        private AdEvent event;

        protected ResentEventResult(AdError error, String eventId, AdEvent event) {
            this.error = error;
            this.eventId = eventId;
            this.event = event;
        }

        public AdError getError() {
            return error;
        }

        public String getEventId() {
            return eventId;
        }

        public AdEvent getEvent() {
            return event;
        }
    }

    /**
     * Shared bookkeeping for one resent event. Each recordSuccess or recordError call counts the
     * shared latch down once, and ResendQueueTask waits for the latch to reach zero before it
     * reports.
     */
    private static class ResendCallback {
        protected AdEvent event = null;
        protected Context context = null;
        protected CountDownLatch latch = null;
        protected List<ResentEventResult> results = null;

        public ResendCallback(AdEvent event, Context context, CountDownLatch latch,
            List<ResentEventResult> results) {
            this.event = event;
            this.context = context;
            this.latch = latch;
            this.results = results;
        }

        public final void recordSuccess() {
            ResentEventResult result = new ResentEventResult(null, event.getEventId(), event);
            results.add(result);
            latch.countDown();
        }

        /**
         * Network failures go back into the V6 queue for a later drain and are left out of
         * results. All other errors are reported. This re-enqueue does not call trimResendQueue.
         */
        public final void recordError(AdError error) {
            if (error.getErrorType() == AdError.ErrorType.NETWORK_ERROR) {
                // If there's a net error, we should re-enqueue the event
                enqueueEvent(context, event);
            }else {
                ResentEventResult result = new ResentEventResult(error, event.getEventId(), event);
                results.add(result);
            }
            latch.countDown();
        }
    }

    /**
     * Passes custom event outcomes to the shared recording in ResendCallback.
     */
    private static final class CustomEventResendCallback extends ResendCallback implements OnSendCustomEventComplete {
        public CustomEventResendCallback(AdEvent event, Context context, CountDownLatch latch, List<ResentEventResult> results) {
            super(event, context, latch, results);
        }

        @Override
        public void onSuccess() {
            recordSuccess();
        }

        @Override
        public void onError(AdError error) {
            recordError(error);
        }
    }

    /**
     * Used for both RESUME and ANALYTICS entries, since both send methods take
     * OnSendAnalyticsEventComplete.
     */
    private static final class AnalyticsResendCallback extends ResendCallback implements OnSendAnalyticsEventComplete {
        public AnalyticsResendCallback(AdEvent event, Context context, CountDownLatch latch, List<ResentEventResult> results) {
            super(event, context, latch, results);
        }

        @Override
        public void onSuccess() {
            recordSuccess();
        }

        @Override
        public void onError(AdError error) {
            recordError(error);
        }
    }

    /**
     * Passes billing event outcomes to the shared recording in ResendCallback.
     */
    private static final class BillingEventResendCallback extends ResendCallback implements OnSendBillingEventComplete {
        public BillingEventResendCallback(AdEvent event, Context context, CountDownLatch latch, List<ResentEventResult> results) {
            super(event, context, latch, results);
        }

        @Override
        public void onSuccess() {
            recordSuccess();
        }

        @Override
        public void onError(AdError error) {
            recordError(error);
        }
    }

    /**
     * Handles app.fireCustomEvent responses. On success the eventId is committed before onSuccess
     * is called, so isCustomEventSent already returns true inside the callback. A failed commit is
     * logged, but the result is still reported as success. Transport failures become
     * NETWORK_ERROR, and API errors become SERVER_ERROR.
     */
    private static final class CustomEventResponseHandler extends JsonResponseHandler {
        protected String eventId;
        protected Context context;
        protected OnSendCustomEventComplete callback;

        CustomEventResponseHandler(Context context, String eventId, OnSendCustomEventComplete callback) {
            super(callback);
            this.callback = callback;
            this.context = context;
            this.eventId = eventId;
        }

        @Override
        public void onSuccess(JSONObject response) {
            AdLogger.logInfo("RalnevanJsonHttpResponseHandler", "sendCustomEvent - response from server:" + response);

            SharedPreferences preferences = context.getSharedPreferences(CUSTOM_EVENT_NAME, Context.MODE_PRIVATE);
            if (!preferences.edit().putBoolean(eventId, true).commit()) {
                AdLogger.logError("RalnevanJsonHttpResponseHandler", "sendCustomEvent - couldn't write result to SharedPreferences");
            }

            callback.onSuccess();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            AdLogger.logError("RalnevanJsonHttpResponseHandler", "sendCustomEvent - request failure due to not connecting to the server: " + error.getMessage());
            callback.onError(new AdError(AdError.ErrorType.NETWORK_ERROR, error));
        }

        @Override
        public void onApiError(ApiError error, JSONObject response) {
            AdLogger.logError("RalnevanJsonHttpResponseHandler", "sendCustomEvent - request failure" + error.getCode() + " - " + error.getMessage());
            callback.onError(new AdError(AdError.ErrorType.SERVER_ERROR, error));
        }

    }

    /**
     * Handles app.fireInstall responses for launch events. Both fields must parse before the
     * first-launch flag is cleared, so a malformed response reports INTERNAL_ERROR and leaves the
     * next launch still marked as the first.
     */
    private static final class LaunchEventResponseHandler extends JsonResponseHandler {
        protected Context context;
        protected OnSendLaunchEventComplete callback;

        public LaunchEventResponseHandler(Context context, OnSendLaunchEventComplete callback) {
            this.context = context;
            this.callback = callback;
        }
        @Override
        public void onSuccess(JSONObject response) {
            AdLogger.logInfo("RalnevanJsonHttpResponseHandler","sendLaunchEvent - response from server:" + response );
            String trackingUrl;
            boolean useWebView;
            try {
                trackingUrl = response.getString("trackingUrl");
                useWebView = response.getBoolean("isLaunchBrowser");

                SharedPreferences preferences = context.getSharedPreferences(LAUNCH_EVENTS_NAME, Context.MODE_PRIVATE);
                if (!preferences.edit().putBoolean(PREF_KEY_IS_FIRST_LAUNCH, false).commit()) {
                    AdLogger.logError("RalnevanJsonHttpResponseHandler", "sendCustomEvent - couldn't write result to SharedPreferences");
                }

                callback.onSuccess(useWebView, trackingUrl);
            } catch (JSONException jsonException) {
                AdLogger.logError("RalnevanJsonHttpResponseHandler", "sendLaunchEvent - failed to parse response json: " + jsonException.getMessage());
                callback.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR, jsonException));
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            AdLogger.logError("RalnevanJsonHttpResponseHandler", "sendLaunchEvent - request failure due to not connecting to the server: " + error.getMessage());
            callback.onError(new AdError(AdError.ErrorType.NETWORK_ERROR, error));
        }

        @Override
        public void onApiError(ApiError error, JSONObject data) {
            AdLogger.logError("RalnevanJsonHttpResponseHandler", "sendLaunchEvent - request failure" + error.getCode() + " - " + error.getMessage());
            callback.onError(new AdError(AdError.ErrorType.SERVER_ERROR, error));
        }
    }

    /**
     * Resume responses are only logged; their content is not read.
     */
    private static final class ResumeEventResponseHandler extends JsonResponseHandler {
        protected OnSendAnalyticsEventComplete callback;

        public ResumeEventResponseHandler(OnSendAnalyticsEventComplete callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject response) {
            AdLogger.logInfo("RalnevanJsonHttpResponseHandler", "sendResumeEvent - response from server:" + response);

            callback.onSuccess();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            callback.onError(new AdError(AdError.ErrorType.NETWORK_ERROR, error));
        }

        @Override
        public void onApiError(ApiError error, JSONObject data) {
            AdLogger.logError("RalnevanJsonHttpResponseHandler", "sendResumeEvent - request failure" + error.getCode() + " - " + error.getMessage());
            callback.onError(new AdError(AdError.ErrorType.SERVER_ERROR, error));
        }

    }

    /**
     * Resends a drained queue on AsyncTask's background thread. Each entry is rebuilt from its
     * type tag and sent with a new AdEventReporter. The latch starts at the entry count, and each
     * entry counts it down either here when skipped or through its ResendCallback. For example,
     * three entries (one without an "event" object, a CUSTOM one that succeeds and a BILLING one
     * that hits a network error) give a single result, and the queue holds the billing event
     * again.
     */
    private static final class ResendQueueTask extends AsyncTask<Void, Void, Void> {
        final Context context;
        final JSONArray queuedEvents;
        final List<ResentEventResult> results;
        final OnResendQueuedEventsComplete onComplete;
        ResendQueueTask(Context context, JSONArray queuedEvents,
                                       List<ResentEventResult> results,
                                       OnResendQueuedEventsComplete callback) {
            this.context = context;
            this.queuedEvents = queuedEvents;
            this.results = results;
            this.onComplete = callback;
        }

        @Override
        protected Void doInBackground(Void ... voids) {
            return resendEvents();
        }

        private Void resendEvents() {
            // The new reporter holds the Context weakly, while this task holds it strongly, so the
            // Context remains reachable during the sends.
            AdEventReporter eventReporter = new AdEventReporter(context);
            // tryToResendQueuedEvents starts the task only for a non-empty array, so the count is
            // at least one.
            final CountDownLatch latch = new CountDownLatch(queuedEvents.length());

            for (int i = 0; i < queuedEvents.length(); i++) {
                try {
                    JSONObject oldEventParent = queuedEvents.getJSONObject(i);
                    String eventType = oldEventParent.optString("type", null);
                    JSONObject oldEvent = oldEventParent.optJSONObject("event");

                    // optString and optJSONObject return null instead of throwing, so a malformed
                    // wrapper is skipped and its latch count is used up here.
                    if (eventType == null || oldEvent == null) {
                        AdLogger.logError(TAG, "tryToResendEvent: There is no event to try to resend.");
                        latch.countDown();
                        continue;
                    }

                    try {
                        if (eventType.equals("BILLING")) {
                            BillingEvent event = new BillingEvent(oldEvent);
                            eventReporter.sendBillingEvent(event, new BillingEventResendCallback(event, context, latch, results));

                        } else if (eventType.equals("CUSTOM")) {
                            CustomEvent event = new CustomEvent(oldEvent);
                            eventReporter.sendCustomEvent(event, new CustomEventResendCallback(event, context, latch, results));

                        } else if (eventType.equals("RESUME")) {
                            ResumeEvent event = new ResumeEvent(oldEvent);
                            eventReporter.sendAnalyticsEvent(event, new AnalyticsResendCallback(event, context, latch, results));

                        } else if (eventType.equals("ANALYTICS")) {
                            AnalyticsEvent event = new AnalyticsEvent(oldEvent);
                            eventReporter.sendAnalyticsEvent(event, new AnalyticsResendCallback(event, context, latch, results));
                        } else {
                            AdLogger.logError(TAG, "tryToResendEvent: Could not send unknown event type [" + eventType + "]");
                            latch.countDown();
                        }
                    } catch (JSONException jsonException) {
                        AdLogger.logException(TAG, "tryToResendEvent: There was a problem with the AdEvent JSON.", jsonException);
                        latch.countDown();
                    }

                } catch (JSONException jsonException) {
                    AdLogger.logException(TAG, "deleteV5ResendQueueEventsThenTryToResendQueuedEvents: There was problem getting the queued event.", jsonException);
                    latch.countDown();
                }
            }

            try {
                // Blocks the background thread until each entry has counted down.
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, so the results that are posted may then be
                // incomplete.
                AdLogger.logException(TAG, "deleteV5ResendQueueEventsThenTryToResendQueuedEvents: We were interrupted while waiting for resend to complete.", e);
            }

            if (onComplete != null) {
                // Posting keeps onComplete on the main thread, the same as the empty-queue path in
                // tryToResendQueuedEvents.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onComplete.onComplete(results);
                    }
                });
            }
            return null;
        }
    }

}
