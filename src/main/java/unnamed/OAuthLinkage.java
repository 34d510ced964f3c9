/*
 * Each instance serves one provider and keeps one pending listener and overwritable flag between
 * the browser hand-off and its completion. link stores them only after the server returns an
 * authorize_url. linkWithOAuth or createPlayerFromOAuth then takes the listener and clears it, so
 * each link is answered at most once. A second link before completion replaces the first caller's
 * listener, and that first caller then never hears back.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account linkage with a provider whose sign-in page opens in the browser (LINE, Twitter,
 * Facebook). link asks the server for the sign-in page, opens it and keeps the caller's callback;
 * when the game is back from the browser, linkWithOAuth or createPlayerFromOAuth finishes that
 * pending call. No paths for these calls are named anywhere in the SDK: /v1/{provider}/linkage
 * and /v1/{provider}/token are chosen in the style of its neighbours (/v1/token/facebook,
 * /v1/guild/request).
 */
final class OAuthLinkage {
	private final String provider;
	/**
	 * Guarded by this instance's monitor; set only on link's success path and cleared by
	 * takePending.
	 */
	private ResponseListener pending;
	/**
	 * Kept alongside pending so that the later linkWithOAuth sends the choice made in link;
	 * createPlayerFromOAuth does not read it.
	 */
	private boolean overwritable;

	OAuthLinkage(String provider) {
		this.provider = provider;
	}

	void getLinkageStatus(ResponseListener listener) {
		new SakashoRequest()
			.setApiPath("/v1/" + provider + "/linkage")
			.send(new CookedResponseDelegate(listener));
	}

	void link(final boolean overwritable, final ResponseListener listener) {
		JSONObject body = new JSONObject();
		try {
			body.put("overwritable", overwritable);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, "Can't make JSON.");
			return;
		}
		new SakashoRequest()
			.setApiPath("/v1/" + provider + "/linkage/authorize_url")
			.setHttpMethod(1)
			.setRequestBody(new CookedRequestBody(body.toString()))
			.send(new CookedResponseDelegate(new ResponseListener() {
				@Override
				public void onSuccess(int status, HttpHeader[] headers, byte[] responseBody) {
					final String url;
					try {
						// If the body is not JSON or lacks a string authorize_url, the call fails
						// with INVALID_RESPONSE and no pending listener is stored.
						url = new JSONObject(StringUtil.bytesToString(responseBody)).getString("authorize_url");
					} catch (JSONException e) {
						ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_RESPONSE, null);
						return;
					}
					// Stored before the browser opens, so a quick return from the browser already
					// finds the listener set.
					synchronized (OAuthLinkage.this) {
						pending = listener;
						OAuthLinkage.this.overwritable = overwritable;
					}
					SakashoSystem.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Runs on the UI thread through runOnUiThread, and it needs
							// SakashoSystem to hold an activity, which initialize provides.
							Activity activity = SakashoSystem.getActivity();
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					});
				}

				@Override
				public void onFailure(int status, String message, byte[] responseBody) {
					// A failure passes straight through, and no pending listener is stored.
					listener.onFailure(status, message, responseBody);
				}

				@Override
				public int getStatus() {
					return listener.getStatus();
				}
			}));
	}

	/**
	 * Links the player with the account the provider's page signed in. Without a pending link
	 * there is no caller to answer, and nothing is sent.
	 */
	void linkWithOAuth(String codeHash) {
		ResponseListener listener = takePending();
		if (listener == null) {
			return;
		}
		JSONObject body = new JSONObject();
		try {
			body.put("overwritable", overwritable);
			body.put("code_hash", codeHash);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, "Can't make JSON.");
			return;
		}
		new SakashoRequest()
			.setApiPath("/v1/" + provider + "/linkage")
			.setHttpMethod(2)
			.setRequestBody(new CookedRequestBody(body.toString()))
			.send(new CookedResponseDelegate(listener));
	}

	/**
	 * Makes the account's player this device's player, as PlayerManager.createPlayer does for a
	 * new one. Without a pending link there is no caller to answer, and nothing is sent.
	 */
	void createPlayerFromOAuth(String codeHash) {
		ResponseListener listener = takePending();
		if (listener == null) {
			return;
		}
		// A new device name for each call; the same value goes into the body and to
		// TokenCreateDelegate, so both refer to one device.
		String deviceName = SakashoSystem.createDeviceName();
		JSONObject body = new JSONObject();
		try {
			body.put("device_name", deviceName);
			body.put("code_hash", codeHash);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, "Can't make JSON.");
			return;
		}
		// Sent raw with a plain JsonBody, unlike the cooked linkage calls, and it carries the
		// active game id, which may be null.
		new SakashoRequest()
			.setApiPath("/v1/" + provider + "/token")
			.setActiveGameId(SakashoSystem.getActiveGameId())
			.setHttpMethod(2)
			.setRequestBody(new JsonBody(body.toString()))
			.sendRaw(new PlayerManager.TokenCreateDelegate(listener, deviceName));
	}

	void unlink(ResponseListener listener) {
		new SakashoRequest()
			.setApiPath("/v1/" + provider + "/linkage")
			.setHttpMethod(3)
			.send(new CookedResponseDelegate(listener));
	}

	void clearCallback() {
		// Drops the pending listener without answering it, so a later completion sends nothing.
		takePending();
	}

	/**
	 * Synchronized so that reading and clearing happen together; of two racing completions, at
	 * most one gets the listener.
	 */
	private synchronized ResponseListener takePending() {
		ResponseListener listener = pending;
		pending = null;
		return listener;
	}
}
