/*
 * Holds one ad's fields as a value that cannot change: every field is final, set once by the
 * constructor and only read afterwards through its getter.
 */
package com.ralnevan.android.ad;

/**
 * One ad as the ad server describes it, for the app to show.
 */
public class AdData {
    private final String adId;
    private final String adType;
    private final String campaignId;
    private final String description;
    /**
     * Typed as AdUi.FrameId rather than a number, so only frames that enum declares can be stored.
     */
    private final AdUi.FrameId frameId;
    private final String iconUrl;
    /**
     * Icon size as passed in. The constructor does not check it, so zero or negative values are
     * kept as given.
     */
    private final int iconWidth;
    private final int iconHeight;
    /**
     * Kept as passed to the constructor; no range is enforced here.
     */
    private final int index;
    private final String title;
    private final String trackingId;

    /**
     * Takes all eleven values by position. Several neighbouring Strings and the two icon ints
     * share a type, so the compiler cannot tell when two of them are swapped.
     */
    public AdData(String adId, String adType, String campaignId, String description, AdUi.FrameId frameId,
            String iconUrl, int iconWidth, int iconHeight, int index, String title, String trackingId) {
        this.adId = adId;
        this.adType = adType;
        this.campaignId = campaignId;
        this.description = description;
        this.frameId = frameId;
        this.iconUrl = iconUrl;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.index = index;
        this.title = title;
        this.trackingId = trackingId;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdType() {
        return adType;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getDescription() {
        return description;
    }

    public AdUi.FrameId getFrameId() {
        return frameId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getTrackingId() {
        return trackingId;
    }
}
