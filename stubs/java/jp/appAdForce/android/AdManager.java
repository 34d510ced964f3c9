package jp.appAdForce.android;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the F.O.X ad-tracking SDK (an ad-tracking service, not rebuilt): it records each
 * conversion it is asked to send, for the caller to read, instead of sending it.
 */
public class AdManager {
    /** "conversion <url> <adid>" or "reengagement <intent data>", in the order sent. */
    public static final List<String> sent = new CopyOnWriteArrayList<String>();

    private boolean optout;

    public AdManager(Context context) {
    }

    public void setOptout(boolean optout) {
        this.optout = optout;
    }

    public void sendConversion(String url, String adid) {
        if (!optout) {
            sent.add("conversion " + url + " " + adid);
        }
    }

    public void sendReengagementConversion(Intent intent) {
        if (!optout && intent != null && intent.getData() != null) {
            sent.add("reengagement " + intent.getDataString());
        }
    }
}
