/*
 * Sends JSON-RPC calls over RequestSender. request wraps a method name and params in a JSON-RPC
 * 2.0 envelope and posts it as a JSON body. An inner JsonResponseHandler unwraps the reply into
 * the caller's onSuccess or onApiError. When signing is on, sendRequest adds an Authorization
 * header before the superclass sends the request: a bearer value for version 2, or an OAuth 1
 * signature from buildAuthorization otherwise. It also adds an Accept-Language header.
 * applyHeaders adds the session and store visit headers when they are set.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.ralnevan.android.ad.api.ApiClient;
import com.ralnevan.android.ad.api.JsonResponseHandler;
import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.info.SdkInfo;
import com.ralnevan.android.ad.util.ApiErrorCode;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class OAuthClient extends RequestSender implements ApiClient {

	private OAuthCredentials credentials;
	private String sessionId;
	private OAuthSigner signer;
	private String bearerToken;
	/**
	 * 2 selects bearer authorization and 1 selects a signature; any other value is replaced by 1
	 * on the first send.
	 */
	private int oauthVersion;
	private String storeVisitId;
	private String carrier;
	private boolean useSigning = true;

	public OAuthClient(final OAuthCredentials creds, final CookieStore store,
			final int version, final String baseUrl,
			final String ralnevanJsonRpcPath, final String baseAuthority,
			final String secureBaseAuthority,
			final String ralnevanUserProtoDecryptKey, final String carrier)
			throws MissingCredentialsException {
		// In effect, creds must be non-null with a non-empty consumerKey and consumerSecret. Once
		// those hold, the first group is always true, so the access token and secret may be empty.
		// Key "k" and secret "s" with no token pass.
		boolean hasCred = creds != null
				&& (creds.consumerKey != null
						|| creds.consumerSecret != null
						|| (creds.accessToken != null && creds.accessToken.length() != 0) || (creds.accessTokenSecret != null && creds.accessTokenSecret
						.length() != 0)) && creds.consumerKey != null && creds.consumerKey.length() != 0
				&& creds.consumerSecret != null && creds.consumerSecret.length() != 0;

		if (!hasCred) {
			throw new MissingCredentialsException();
		}

		this.credentials = creds;
		// The JSON-RPC path is appended to the base URL as is, and this combined value is also the
		// URL that gets signed.
		setBaseUrl(baseUrl + ralnevanJsonRpcPath);
		setCookieStore(store);
		this.signer = new OAuthSigner(creds);
		this.sessionId = null;
		this.setUserAgent(SdkInfo.SDK_NAME + "-" + "android/" + "1.19.0");
		this.oauthVersion = version;
		this.storeVisitId = null;
		this.carrier = carrier;
	}

	/**
	 * Collects everything the signature covers: a copy of the query parameters, the URL-encoded
	 * carrier, and the form fields when the body is a UrlEncodedFormEntity. A null carrier makes
	 * URLEncoder.encode throw NullPointerException, which is not caught.
	 */
	private String buildAuthorization(final ApiRequest apiRequest) {
		ArrayList<NameValue<String, String>> queryAndBodyParams = new ArrayList<NameValue<String, String>>(
				apiRequest.getParams());

		try {
			queryAndBodyParams.add(new NameValue<String, String>(
					"xoauth_mobile_carrier", URLEncoder.encode(carrier, "UTF-8"))); //$NON-NLS-1$  //$NON-NLS-2$
		} catch (UnsupportedEncodingException e) {
			// ignore
		}

		if (apiRequest.getEntity() != null
				&& apiRequest.getEntity() instanceof UrlEncodedFormEntity) {
			UrlEncodedFormEntity entity = (UrlEncodedFormEntity) apiRequest
					.getEntity();
			try {
				final List<NameValuePair> parameters = URLEncodedUtils
						.parse(entity);
				for (final NameValuePair nameValuePair : parameters) {
					// A form field without a value is signed as an empty string, so body "a=1&b"
					// adds (a,"1") and (b,"").
					queryAndBodyParams.add(new NameValue<String, String>(
							nameValuePair.getName(),
							(nameValuePair.getValue() == null) ? "" : nameValuePair //$NON-NLS-1$
									.getValue()));
				}
			} catch (IOException e) {
				throw new RuntimeException("Unable to read request body", e); //$NON-NLS-1$
			}
		}

		// The URL passed is the base plus path suffix without a query string. Query values travel
		// in the list instead, and a JSON body is handed over only as the entity.
		return signer.createAuthorizationHeader(apiRequest.getMethod(), baseUrl
				+ apiRequest.getPathSuffix(), queryAndBodyParams,
				apiRequest.getEntity());
	}

	@Override
	final void applyHeaders(final HttpUriRequest httpRequest) {
		super.applyHeaders(httpRequest);

		if (this.sessionId != null) {
			httpRequest.addHeader("X-Stat-Session", this.sessionId); //$NON-NLS-1$
		}

		if (this.storeVisitId != null) {
			SakashoSystem.isDebugLogEnabled();
			httpRequest.addHeader("X-Bank-StoreVisitId", this.storeVisitId); //$NON-NLS-1$
		}
	}

	@Override
	public final void sendRequest(final ApiRequest req,
			final AsyncResponseHandler responseHandler) {
		// Create new signer based on current credentials
		this.signer = new OAuthSigner(this.credentials);
		// Sign the request
		if (this.useSigning) {
			String bearerval;

			// The signer is rebuilt from the current credentials on every send. Version 2 uses the
			// stored token as is, so a null token gives the text "bearer: null".
			if (this.oauthVersion == 2) {
				bearerval = "bearer: " + this.bearerToken; //$NON-NLS-1$
			} else if (this.oauthVersion == 1) {
				bearerval = buildAuthorization(req);
			} else {
				// unknown versions fall back to OAuth 1
				SakashoSystem.isDebugLogEnabled();
				// The fallback is stored, so later sends go straight to the version 1 branch.
				this.oauthVersion = 1;
				bearerval = buildAuthorization(req);
			}

			// ApiRequest.addHeader replaces by name, so sending the same request again overwrites
			// the earlier Authorization value.
			req.addHeader("Authorization", bearerval); //$NON-NLS-1$
			SakashoSystem.isDebugLogEnabled();

			// Only the language part is sent: a ja_JP default gives "ja", and a locale with no
			// language gives "en".
			String locale = Locale.getDefault().getLanguage();
			SakashoSystem.isDebugLogEnabled();
			if (locale.length() == 0) {
				locale = "en"; //$NON-NLS-1$
				SakashoSystem.isDebugLogEnabled();
			}
			req.addHeader("Accept-Language", locale); //$NON-NLS-1$
		} else {
			signer.sign(baseUrl + req.getPathSuffix(), req);
		}

		// Create request and send
		super.sendRequest(req, responseHandler);
	}

	@Override
	public final void request(final String methodName,
			final JSONObject params, final JsonResponseHandler responseHandler) {
		// The check runs only when a context is set. This early return, like the two catches at
		// the end, calls onApiError but never onFinish.
		if (this.context != null
				&& !NetworkUtils.isConnected(this.context)) {
			responseHandler.onApiError(new ApiError(ApiErrorCode.NETWORK_UNAVAILABLE), new JSONObject());
			return;
		}

		JSONObject rpc = new JSONObject();
		try {
			rpc.put("jsonrpc", "2.0"); //$NON-NLS-1$  //$NON-NLS-2$
			rpc.put("method", methodName); //$NON-NLS-1$
			// The id is whole seconds of the current time as text, so 5999 ms gives "5" and two
			// calls in the same second share an id.
			rpc.put("id", Long.toString(new Date().getTime() / 1000)); //$NON-NLS-1$
			// org.json's put with a null value removes the key, so null params leave "params" out
			// of the envelope.
			rpc.put("params", params); //$NON-NLS-1$

			ApiRequest apiRequest = new ApiRequest();
			apiRequest.setEntity(new JsonRequestBody(rpc.toString()));
			apiRequest.setMethod("POST"); //$NON-NLS-1$

			final String requestLog = "requestBody - " + rpc.toString(); //$NON-NLS-1$
			SakashoSystem.isDebugLogEnabled();

			// A JSON-RPC error object reaches this onSuccess because getBoolean cannot read an
			// object under "error", so isErrorPayload returns false and the base class treats the
			// envelope as a success.
			sendRequest(apiRequest, new JsonResponseHandler() {
				@Override
				public final void onSuccess(final JSONObject result) {
					// A null "result" gives onSuccess(null), and an object result is passed on
					// unwrapped. Any other value, such as a number, passes the whole envelope.
					if (result.has("result")) { //$NON-NLS-1$
						if (result.isNull("result")) { //$NON-NLS-1$
							responseHandler.onSuccess((JSONObject) null);
						} else {
							JSONObject resultObj = result.optJSONObject("result"); //$NON-NLS-1$
							if (resultObj != null) {
								responseHandler.onSuccess(resultObj);
							} else {
								responseHandler.onSuccess(result);
							}
						}
					} else if (result.has("error")) { // some error will be //$NON-NLS-1$
														// returned
						String errorLog = "The request returns some error:" //$NON-NLS-1$
								+ result.optString("error"); //$NON-NLS-1$
						SakashoSystem.isDebugLogEnabled();
						if (result == null) {
							SakashoSystem.isDebugLogEnabled();
						} else {
							JSONObject errorObj = result.optJSONObject("error"); //$NON-NLS-1$
							int errorCode;
							String errorMsg;
							if (errorObj != null) {
								errorCode = errorObj.optInt("code"); //$NON-NLS-1$
								errorMsg = errorObj.optString("message"); //$NON-NLS-1$
								// map JSON-RPC error codes onto HTTP-like status codes
								if (errorCode <= 0) {
									// Examples: -32603 becomes the SERVER_ERROR code, any other
									// negative such as -32601 becomes the BAD_REQUEST code, 0 or a
									// missing code becomes 200, and a positive code such as 404
									// stays.
									if (errorCode < 0) {
										if (errorCode == -32603) {
											errorCode = ApiErrorCode.SERVER_ERROR.getCode();
										} else {
											errorCode = ApiErrorCode.BAD_REQUEST.getCode();
										}
									} else {
										errorCode = 200;
									}
								}
							} else {
								// A non-object "error", such as {"error":"boom"}, gives code 0, a
								// null message and a null result.
								errorCode = 0;
								errorMsg = null;
							}
							responseHandler.onApiError(new ApiError(errorCode,
									errorMsg), null);
						}
					} else {
						responseHandler.onApiError(new ApiError(0, "no result"), //$NON-NLS-1$
								null);
					}
				}

				@Override
				public final void onApiError(final ApiError error,
						final JSONObject result) {
					// Errors found by the base parsing, such as HTTP failures, arrays or flagged
					// payloads, reach the caller unchanged.
					responseHandler.onApiError(error, result);
				}

				@Override
				public final void onFinish() {
					super.onFinish();
					// notifyFinish is posted after the success or failure event, so the caller's
					// onFinish runs after its result callback.
					responseHandler.onFinish();
				}
			});

		} catch (JSONException e) {
			// Nothing is sent when the envelope or body cannot be built; the caller gets
			// BAD_REQUEST with a null result.
			responseHandler.onApiError(new ApiError(ApiErrorCode.BAD_REQUEST), null);
		} catch (UnsupportedEncodingException e) {
			responseHandler.onApiError(new ApiError(ApiErrorCode.BAD_REQUEST), null);
		}
	}

}
