/*
 * Base of ad views, holding the one optional leave listener that subclasses notify.
 */
package com.ralnevan.android.ad;

/**
 * A view of ads. Its frame says where in the app it shows; the frame's ordinal is what the ad
 * server knows it by.
 */
public abstract class AdUi {

    public enum FrameId {
        /**
         * A has ordinal 0; a constant added before it would change the id sent to the server.
         */
        A
    }

    public interface OnLeaveApplicationListener {
        void onLeaveApplication(AdUi adUi);
    }

    protected OnLeaveApplicationListener onLeaveApplicationListener;

    public void setOnLeaveApplicationListener(OnLeaveApplicationListener listener) {
        this.onLeaveApplicationListener = listener;
    }
}
