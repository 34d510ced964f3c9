/*
 * Wraps a JSONObject in a POST request, hands it to RequestSender, and turns the asynchronous
 * reply into ResponseCallback calls.
 */
package com.ralnevan.android.ad.http;

import com.ralnevan.android.ad.base.ApiError;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

import unnamed.ApiRequest;
import unnamed.AsyncResponseHandler;
import unnamed.JsonRequestBody;
import unnamed.RequestSender;

/**
 * Posts an event's JSON to the ad server's base URL, unsigned.
 */
public class HttpRequestSender extends RequestSender {

    /**
     * Outcome of send: onSuccess carries nothing, onApiError carries the HTTP status and the body,
     * and onNetworkError carries the thrown cause.
     */
    public interface ResponseCallback {
        void onSuccess();

        void onApiError(ApiError error);

        void onNetworkError(Throwable e);
    }

    /**
     * A reply of status 300 or above is the server's refusal; no reply at all is a network error.
     */
    public void send(JSONObject json, final ResponseCallback callback) {
        ApiRequest request = new ApiRequest();
        request.setMethod("POST");
        try {
            request.setEntity(new JsonRequestBody(json.toString()));
        } catch (UnsupportedEncodingException e) {
            // If the body cannot be encoded, this is reported as a network error and nothing is
            // sent.
            callback.onNetworkError(e);
            return;
        }
        sendRequest(request, new AsyncResponseHandler() {
            @Override
            public void onSuccess(String content) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (error instanceof HttpResponseException) {
                    // The status becomes the ApiError code and the raw body its message; for
                    // example, status 404 with body "not found" gives ApiError(404, "not found").
                    callback.onApiError(new ApiError(((HttpResponseException) error).getStatusCode(), content));
                } else {
                    callback.onNetworkError(error);
                }
            }
        });
    }
}
