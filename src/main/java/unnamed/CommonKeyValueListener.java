/*
 * Passes responses on to next, but a successful response marked with the X-Sakasho-Cached-Response
 * header is not passed on yet. First it triggers a fetch of /v1/common_response.json. The fresh
 * JSON's top-level keys are then merged into the cached body before anything reaches next.
 * Failures from either request go to next unchanged. If either body fails to parse as a JSON
 * object, next gets INVALID_RESPONSE instead.
 */
package unnamed;

import java.util.Iterator;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonKeyValueListener implements ResponseListener {
    private static final String TAG = CommonKeyValueListener.class
            .getSimpleName();

    private ResponseListener next;

    public CommonKeyValueListener(ResponseListener next) {
        this.next = next;
    }

    @Override
    public final void onSuccess(final int status, final HttpHeader[] headers,
            final byte[] body) {
        boolean isCachedResponse = false;

        // Only the header's presence matters; its value is ignored and the name match is
        // case-sensitive.
        for (HttpHeader h : headers) {
            if ("X-Sakasho-Cached-Response".equals(h.name)) {
                isCachedResponse = true;
                break;
            }
        }

        // Bodies that are not marked as cached reach next untouched, and no extra request is made.
        if (!isCachedResponse) {
            SakashoSystem.isDebugLogEnabled();
            next.onSuccess(status, headers, body);
            return;
        } else {
            SakashoSystem.isDebugLogEnabled();
        }

        ResponseListener callback = new ResponseListener() {

            @Override
            public final void onSuccess(int responseStatus, HttpHeader[] responseHeaders,
                    byte[] bodyBytes) {
                try {
                    // The captured body is the cached response; bodyBytes is the fresh response to
                    // the follow-up fetch.
                    String bodyString = StringUtil.bytesToString(body);
                    SakashoSystem.debugLog(new StringBuilder("UpdateCommonKeyValuesDelegate: BEFORE: ").append(bodyString));

                    JSONObject bodyMap = new JSONObject(bodyString);
                    JSONObject newBodyMap = new JSONObject(
                            StringUtil.bytesToString(bodyBytes));

                    String newBodyString;
                    for (Iterator<String> iter = newBodyMap.keys(); iter
                            .hasNext();) {
                        String key = iter.next();
                        // put replaces existing keys. For example, cached {"a":1,"b":2} merged
                        // with fresh {"b":3} gives {"a":1,"b":3}.
                        bodyMap.put(key, newBodyMap.get(key));
                    }

                    newBodyString = bodyMap.toString();
                    SakashoSystem.debugLog(new StringBuilder("UpdateCommonKeyValuesDelegate: AFTER: ").append(newBodyString));

                    // The merged body goes out with the cached response's status and headers
                    next.onSuccess(status, headers,
                            StringUtil.stringToBytes(newBodyString));
                } catch (JSONException e) {
                    // In this case the cached response itself is never delivered; next gets only
                    // this error.
                    ErrorSender.sendErrorCode(next, ErrorCode.INVALID_RESPONSE,
                            "Can't parse response JSON"); //$NON-NLS-1$
                }
            }

            @Override
            public final void onFailure(int status, final String errorType,
                    final byte[] errorBody) {
                next.onFailure(status, errorType, errorBody);
            }

			@Override
			public final int getStatus() {
				return next.getStatus();
			}
        };

        String common_response_json_path = "/v1/common_response.json"; //$NON-NLS-1$

        SakashoRequest request = new SakashoRequest();
        request.setApiPath(common_response_json_path);
        request.send(new CookedResponseDelegate(callback));
    }

    @Override
    public final void onFailure(int status, String errorTypeName, byte[] body) {
        next.onFailure(status, errorTypeName, body);
    }
    
	@Override
	public final int getStatus() {
		return next.getStatus();
	}
}
