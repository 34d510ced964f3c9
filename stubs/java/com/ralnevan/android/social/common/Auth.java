package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;

/**
 * Stand-in for the sign-in platform's token authorization: the signed-in user authorizes the
 * temporary credential and gets a verifier made from it.
 */
public final class Auth {

    public interface OnAuthorizeTokenComplete {
        void onSuccess(String verifier);

        void onError(Error error);
    }

    private Auth() {
    }

    public static void authorizeToken(String temporaryCredential, OnAuthorizeTokenComplete onComplete) {
        if (temporaryCredential == null || temporaryCredential.length() == 0) {
            onComplete.onError(new Error(400, "no temporary credential"));
        } else {
            onComplete.onSuccess("verified:" + temporaryCredential);
        }
    }
}
