package com.ralnevan.android.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralnevan.android.ad.internal.AdvertisingId;
import com.ralnevan.android.ad.util.AdLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * AdEventReporterHelper class is a helper class which helps applications to send more simplified server analytics data.
 * 
 * AdEventReporterHelper provides implementation of sendAnalyticsEvent, sendCustomEvent, sendResumeEvent and
 * sendLaunchEvent events.
 * 
 * Applications can decide when to retry sending analytics event if a previous request to that event fails.
 * 
 */
public class AdEventReporterHelper {

    Context context = null;
    private AdEventReporter reporter = null;
    private String userId = null;
    /**
     * A private copy of the last map passed to setPayload. populateEvent copies it into every
     * analytics event.
     */
    private Map<String, String> payload = null;

    /**
     * Static, so one launch URL is shared by all helper instances. Access goes through the class
     * lock.
     */
    private static String launchUrl = "";

    /**
     * Constructor.
     * 
     * @param context
     *            Application activity context
     * @param userId
     *            User's ID which can refer an unique user in the applications,
     */
    public AdEventReporterHelper(Context context, String userId) {
        this.context = context;
        this.reporter = new AdEventReporter(this.context);

        // A null user id is stored as "", so populateEvent always sets a user id.
        if (userId != null) {
            this.userId = userId;
        }
        else {
            this.userId = "";
        }
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Set payload value. The payload will persist until you decide to change it. A null payload clears it.
     * 
     * @param payload
     *            payload value map, cannot contain null keys or values.
     * @throws NullPointerException
     *             thrown if payload contains a null key or value
     */
    public synchronized void setPayload(HashMap<String, String> payload) throws NullPointerException {
        if (payload == null) {
            this.payload = null;
            return;
        }

        // Check for nulls inside payload.
        boolean containsNulls = false;
        // HashMap accepts a null key and null values, hence this check. The whole map is checked
        // before anything is assigned, so a rejected payload leaves the previous one in place.
        Iterator<String> keysIt = payload.keySet().iterator();
        while (keysIt.hasNext()) {
            String key = keysIt.next();

            if (key == null) {
                containsNulls = true;
                break;
            }

            String value = payload.get(key);

            if (value == null) {
                containsNulls = true;
                break;
            }
        }

        if (containsNulls) {
            throw new NullPointerException("Payload cannot contain null!");
        }

        this.payload = payload;

        // Create a copy of payload
        this.payload = new HashMap<String, String>();
        // Later changes to the caller's map do not reach events.
        this.payload.putAll(payload);
    }

    /**
     * Sends a launch event to declare that the application has been launched at this time.
     * 
     * If the server asks for browser ad tracking, the tracking url is opened in a new activity.
     */

    public void sendLaunchEvent() {
        sendLaunchEventInternal(true);
    }

    /**
     * Same as sendLaunchEvent, but never opens the browser for ad tracking.
     */
    public void sendLaunchEventWithoutBrowserTracking() {
        sendLaunchEventInternal(false);
    }

    public void sendLaunchEventWithFOX() {
        // Creating the AdManager up front throws RuntimeException if the class cannot be loaded or
        // constructed. That happens before the advertising id load and before any launch event is
        // sent.
        createAdManager();
        AdvertisingId.fetch(context, new AdvertisingId.Callback() {
            @Override
            public final void onComplete() {
                // Read after the load completes. A null id is sent as "".
                final String advertisingId = AdvertisingId.getId();
                final LaunchEvent launchEvent = new LaunchEvent();
                populateEvent(launchEvent);

                reporter.sendLaunchEvent(launchEvent, new AdEventReporter.OnSendLaunchEventComplete() {
                    public final void onSuccess(boolean isBrowserAdTrackingNeeded, String browserAdTrackingUrl) {
                        try {
                            // A second AdManager instance is created for the conversion call.
                            Object adManager = createAdManager();
                            if (adManager != null) {
                                final Class<?> AdManager = Class.forName("jp.appAdForce.android.AdManager");
                                final Method sendConversion = AdManager.getMethod("sendConversion", String.class,
                                        String.class);
                                sendConversion.invoke(adManager, browserAdTrackingUrl,
                                        advertisingId != null ? advertisingId : "");
                            }
                        }
                        catch (Exception e) {
                            AdLogger.warn("AdEventReporterHelper", "Unexpected exception with F.O.X lib.", e);
                            // Any failure in the conversion call, including a missing method, is
                            // rethrown unchecked from the success callback.
                            throw new RuntimeException(e);
                        }
                    }

                    public final void onError(AdError adError) {
                        AdLogger.error("AdEventReporterHelper", adError.getDescription());
                    }
                });
            }
        });
    }

    private void sendLaunchEventInternal(final boolean doBrowserTracking) {
        final LaunchEvent launchEvent = new LaunchEvent();
        populateEvent(launchEvent);
        reporter.sendLaunchEvent(launchEvent, new AdEventReporter.OnSendLaunchEventComplete() {
            public final void onSuccess(boolean isBrowserAdTrackingNeeded, String browserAdTrackingUrl) {
                // If browser tracking is needed and allowed, open the tracking url in the browser.
                if (isBrowserAdTrackingNeeded && doBrowserTracking && browserAdTrackingUrl != null) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(browserAdTrackingUrl));
                    context.startActivity(i);
                }
                else {
                    AdLogger.debug("AdEventReporterHelper", "Sent launch event, but NOT doing browser tracking.");
                }
            }

            public final void onError(AdError error) {
                AdLogger.error("AdEventReporterHelper", error.getDescription());
            }
        });

    }

    /**
     * Resume server stats.
     */
    public void sendResumeEvent() {
        final ResumeEvent resumeEvent = new ResumeEvent();
        populateEvent(resumeEvent);
        // Resume events go through the analytics path. A failed send is queued for
        // tryToResendQueuedEvents.
        reporter.sendAnalyticsEvent(resumeEvent, new AdEventReporter.OnSendAnalyticsEventComplete() {
            public void onSuccess() {
                AdLogger.debug("AdEventReporterHelper", "Successfully sent resume event.");
            }

            public void onError(AdError adError) {
                AdLogger.debug("AdEventReporterHelper", "Failed to send resume event, adding to queue.");
                AdEventReporter.enqueueUnsentEvent(context, resumeEvent);
            }
        });
    }

    /**
     * Custom event stats. Event will only be fired once. Subsequent firing of duplicate events will be ignored.
     * 
     * @param eventId
     *            ID to specify the custom event, must not be empty
     * @throws IllegalArgumentException
     *             if eventId is empty
     */
    public void sendCustomEvent(final String eventId) throws IllegalArgumentException {
        // Custom events never pass through populateEvent, so they carry no user id, payload or
        // launch URL. The duplicate check runs before sending, so an event already recorded as
        // sent returns with only a debug log.
        final CustomEvent customEvent = new CustomEvent(eventId);

        if (reporter.isCustomEventSent(customEvent)) {
            AdLogger.debug("AdEventReporterHelper", "Event is sent : " + customEvent.getEventId());
            return;
        }

        reporter.sendCustomEvent(customEvent, new AdEventReporter.OnSendCustomEventComplete() {
            public void onSuccess() {
                AdLogger.debug("AdEventReporterHelper", "Successfully sent custom event: " + eventId);
            }

            public void onError(AdError adError) {
                AdLogger.debug("AdEventReporterHelper", "Failed to send custom event, " + eventId + ", adding to queue.");
                AdEventReporter.enqueueUnsentEvent(context, customEvent);
            }
        });
    }

    /**
     * Analytics event stats.
     * 
     * @param eventId
     *            ID to specify the event, must not start with "_" (this is reserved by SDK)
     * @throws IllegalArgumentException
     *             if eventId is empty
     */
    public void sendAnalyticsEvent(final String eventId) throws IllegalArgumentException {
        final AnalyticsEvent analyticsEvent = new AnalyticsEvent(eventId);
        populateEvent(analyticsEvent);
        reporter.sendAnalyticsEvent(analyticsEvent, new AdEventReporter.OnSendAnalyticsEventComplete() {
            public void onSuccess() {
                AdLogger.debug("AdEventReporterHelper", "Successfully sent analytics event: " + eventId);
            }

            public void onError(AdError adError) {
                AdLogger.debug("AdEventReporterHelper", "Failed to send analytics event, " + eventId + ", adding to queue.");
                AdEventReporter.enqueueUnsentEvent(context, analyticsEvent);
            }
        });
    }

    /**
     * Try to resend the queued unsent events. Events that fail again are put back into the queue.
     */
    public void tryToResendQueuedEvents() {
        AdEventReporter.tryToResendQueuedEvents(context, new AdEventReporter.OnResendQueuedEventsComplete() {
            public final void onComplete(List<AdEventReporter.ResentEventResult> resentEventResults) {
                // A null result list means nothing is re-queued.
                if (resentEventResults == null) {
                    return;
                }
                for (AdEventReporter.ResentEventResult resentEventResult : resentEventResults) {
                    // Only failed results that still carry an event are put back in the queue.
                    // This helper does nothing for successful ones.
                    if (resentEventResult.getError() != null) {
                        if (resentEventResult.getEvent() != null) {
                            AdEventReporter.enqueueUnsentEvent(context, resentEventResult.getEvent());
                        }
                    }
                }
            }
        });
    }

    /**
     * Synchronized together with setPayload so the payload map is not replaced during iteration.
     * Only launch and resume events get the launch URL.
     */
    private synchronized void populateEvent(AnalyticsEvent event) {
        if (event == null) {
            return;
        }

        if (this.userId != null) {
            event.setUserId(this.userId);
        }
        if (this.payload != null) {
            Iterator<String> keysIt = this.payload.keySet().iterator();
            while (keysIt.hasNext()) {
                String key = keysIt.next();
                String value = this.payload.get(key);
                event.putPayload(key, value);
            }
        }

        if (event instanceof LaunchEvent || event instanceof ResumeEvent) {
            event.setLaunchUrl(AdEventReporterHelper.getLaunchUrl());
        }
    }

    private Object createAdManager() {
        Object client = null;
        try {
            // Reached only by reflection, so this code builds without that library. A missing
            // class or constructor surfaces as RuntimeException, never as a null return.
            Class<?> AdManager = Class.forName("jp.appAdForce.android.AdManager");
            Constructor<?> AdManagerCtor = AdManager.getConstructor(Context.class);

            client = AdManagerCtor.newInstance(this.context);
        }
        catch (Exception e) {
            AdLogger.warn("AdEventReporterHelper", "Unexpected exception with F.O.X lib.", e);
            throw new RuntimeException(e);
        }
        return client;
    }

    /**
     * Set application launch URL.
     * 
     * @param launchUrl
     *            The custom url that has launched the native application. If this value is a null, set this as empty
     *            string instead
     */
    public static synchronized void setLaunchUrl(String launchUrl) {
        // Null is stored as "", so getLaunchUrl never returns null.
        if (launchUrl != null) {
            AdEventReporterHelper.launchUrl = launchUrl;
        }
        else {
            AdEventReporterHelper.launchUrl = "";
        }

        AdLogger.debug("AdEventReporterHelper", "Setting the launch url to: " + AdEventReporterHelper.launchUrl);
    }

    /**
     * Get application launch URL.
     * 
     * @return The custom url that has launched the native application.
     */
    private static synchronized String getLaunchUrl() {
        return AdEventReporterHelper.launchUrl;
    }
}
