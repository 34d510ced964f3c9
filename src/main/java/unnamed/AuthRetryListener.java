/*
 * Wraps a downstream ResponseListener so that a 401 response leads to renewing the session and
 * sending the same SakashoRequest again, while every other outcome goes to next untouched. The
 * retried response comes back through nested anonymous listeners. Those listeners also turn a
 * failed renewal step into ErrorCode values built from the error body. When tryLogin returns
 * false, retryAfterLogin checks again on a delay until it can resend or gives up with
 * LOGIN_TIMEOUT. The request, userId and next fields are set once in the constructor and read by
 * all of these callbacks, whatever thread they run on.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When return unauthorized(401), this class retry
 * login and previous request.
 */
public class AuthRetryListener implements ResponseListener {
	static final String TAG = AuthRetryListener.class.getSimpleName();

    /**
     * The request to repeat once the session is renewed; every path resends it with sendRaw, not
     * send.
     */
    private SakashoRequest request;
    /**
     * Player id expected after a re-login on the Ralnevan path. A value of 0 turns the check off;
     * any other value must equal SakashoRequest.getPlayerId().
     */
    private int userId;

    /**
     * Receives every final outcome, including the ErrorCode errors made here; each nested listener
     * also reads its status from here.
     */
    ResponseListener next;

    public AuthRetryListener(ResponseListener next, SakashoRequest request, int userId) {
        this.next = next;

        this.request = request;
        this.userId = userId;
    }

    @Override
    public final void onSuccess(int status, HttpHeader[] headers, byte[] bodyBytes) {
        // A success needs no retry, so it goes on as it is.
        forwardSuccess(status, headers, bodyBytes);
    }
    
    @Override
    public final void onFailure(int status, final String errorType,
            final byte[] errorBody) {
        // Only status 401 starts a retry. Any other failure, such as 500, passes through with its
        // original errorType and body.
        if (!isUnauthorized(status)) {
            next.onFailure(status, errorType, errorBody);
            return;
        }

        SakashoSystem.isDebugLogEnabled();
        // With Ralnevan the session is renewed by logout and tryLogin; otherwise
        // PlayerManager.refreshSession renews it. Either way the request is re-sent once with
        // sendRaw. A second 401 becomes ErrorCode.UNAUTHORIZED instead of another retry, so this
        // cannot loop.
        if (SakashoSystem.dependsOnRalnevan()) {
	        SakashoLogin.logout();

	        // Re-login, and re-execute the request
	        if (!SakashoLogin.tryLogin(new ResponseListener() {
	            @Override
	            public final void onSuccess(int status, HttpHeader[] headers, byte[] body) {
	                // 本来のユーザーとは別人かもしれない場合は、エラーとすべき
	                if (userId != 0 && SakashoRequest.getPlayerId() != userId) {
	                    // The request is not resent in this case, so it never runs under a
	                    // different player's session.
	                    ErrorSender.sendErrorCode(next, ErrorCode.PLAYER_MISMATCH, null);
	                    return;
	                }

	                SakashoSystem.isDebugLogEnabled();

	                // Re-execute the request
	                request.sendRaw(new ResponseListener() {
	                    @Override
	                    public final void onSuccess(int status, HttpHeader[] headers, byte[] body) {
	                        forwardSuccess(status, headers, body);
	                    }
	
	                    @Override
	                    public final void onFailure(int status, String errorType, byte[] body) {
	                        // RalnevanLogin.tryLogin して、やっぱりエラーだった
	                        if (isUnauthorized(status)) {
	                            // The code string is worked out from errorType and the body, then
	                            // stored under "message" in the extracted detail; the parsed
	                            // params go along with UNAUTHORIZED.
	                            String errorCode = ErrorJson.resolveErrorCode(errorType, body);
	                            try {
	                                JSONObject detail = ErrorJson.extractErrorDetail(body);
	                                detail.put("message", errorCode);
	                                ErrorSender.sendErrorWithDetail(next, ErrorCode.UNAUTHORIZED, detail, JsonUtil.parseSakashoParams(body));
	                            } catch (JSONException e) {
	                                SakashoSystem.isDebugLogEnabled();
	                                // Any JSONException while building the detail still yields
	                                // UNAUTHORIZED, carrying only the code string.
	                                ErrorSender.sendErrorCode(next, ErrorCode.UNAUTHORIZED, errorCode);
	                            }
	                        } else {
	                            // A non-401 failure of the resent request, for example 404, goes
	                            // to next unchanged.
	                            next.onFailure(status, errorType, body);
	                        }
	                    }

						@Override
						public final int getStatus() {
							return next.getStatus();
						}
	                });
	            }

	            @Override
	            public final void onFailure(int status, final String errorType,
	                    final byte[] errorBody) {
	                // A failed login is reported as UNAUTHORIZED whatever its own status was, so
	                // next sees one error kind for the whole retry.
	                String errorCode = ErrorJson.resolveErrorCode(errorType, errorBody);
	                try {
	                    JSONObject detail = ErrorJson.extractErrorDetail(errorBody);
	                    detail.put("message", errorCode);
	                    ErrorSender.sendErrorWithDetail(next, ErrorCode.UNAUTHORIZED, detail, JsonUtil.parseSakashoParams(errorBody));
	                } catch (JSONException e) {
	                    SakashoSystem.isDebugLogEnabled();
	                    ErrorSender.sendErrorCode(next, ErrorCode.UNAUTHORIZED, errorCode);
	                }
	            }

				@Override
				public final int getStatus() {
					return next.getStatus();
				}
	        }, true)) {

	            // 他の通信がログイン処理中なので、そのログイン処理が終了するのを待つ。
	            retryAfterLogin(10);
	            return;
	        }
        } else {
        	// This branch resends after the refresh without the userId check that the Ralnevan
        	// branch makes after its login.
        	PlayerManager.refreshSession(new ResponseListener() {
        		@Override
        		public final void onSuccess(
        				int status, HttpHeader[] headers, byte[] body) {

        			SakashoSystem.isDebugLogEnabled();

        			request.sendRaw(new ResponseListener() {
						@Override
						public final void onSuccess(int status, HttpHeader[] headers,
        					byte[] body) {
        					forwardSuccess(status, headers, body);
        				}

						@Override
        				public final void onFailure(int status, String errorType,
        						byte[] body) {
        					if (isUnauthorized(status)) {
        						String errorCode = ErrorJson.resolveErrorCode(errorType, body);
        						try {
        							JSONObject detail = ErrorJson.extractErrorDetail(body);
        							detail.put("message", errorCode);
        							ErrorSender.sendErrorWithDetail(next, ErrorCode.UNAUTHORIZED, detail,
        							JsonUtil.parseSakashoParams(body));
        						}
        						catch (JSONException e) {
        							SakashoSystem.isDebugLogEnabled();
        							ErrorSender.sendErrorCode(next, ErrorCode.UNAUTHORIZED, errorCode);
        						}
        					}
        					else {
        						next.onFailure(status, errorType, body);
        					}
        				}

						@Override
        				public final int getStatus() {
        					return next.getStatus();
        				}
        			});
        		}

				@Override
        		public final void onFailure(int status, final String errorType,
        				final byte[] errorBody) {
        			// As with a failed login, a failed refresh becomes UNAUTHORIZED whatever its
        			// status.
        			String errorCode = ErrorJson.resolveErrorCode(errorType, errorBody);
        			try {
        				JSONObject detail = ErrorJson.extractErrorDetail(errorBody);
        				detail.put("message", errorCode);
        				ErrorSender.sendErrorWithDetail(next, ErrorCode.UNAUTHORIZED, detail,
        						JsonUtil.parseSakashoParams(errorBody));
        			} catch (JSONException e) {
        				SakashoSystem.isDebugLogEnabled();
        				ErrorSender.sendErrorCode(next, ErrorCode.UNAUTHORIZED, errorCode);
        			}
        		}

				@Override
        		public final int getStatus() {
        			return next.getStatus();
        		}
        	});

			return;
        }
    }
    
	@Override
	public final int getStatus() {
		// Status is read from next, so this wrapper never changes what callers observe.
		return next.getStatus();
	}

    /**
     * In the case of login process is running.
     * @param retryCount Retry times
     */
    private void retryAfterLogin(final int retryCount) {
        // Starting from retryAfterLogin(10), the checks run with counts 10, 9 and so on down to 1,
        // each after the 1000 delay passed to postDelayed. A call with 0 gives up, so at most ten
        // delayed checks come before LOGIN_TIMEOUT.
        SakashoSystem.debugLog(new StringBuilder("Another API call is in Ralnevan login process. wait: ").append(retryCount)); //$NON-NLS-1$

        if (retryCount > 0) {
            SakashoSystem.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (SakashoLogin.hasSession()) {
                        // まだログイン中なので再試行
                        retryAfterLogin(retryCount - 1);
                    } else {
                        // ログイン完了したので、本来実行したかった通信を行う

                        SakashoSystem.isDebugLogEnabled();
                        SakashoSystem.isDebugLogEnabled();

                        // The resend here also skips the userId check, and a 401 on it is final,
                        // just as on the other paths.
                        request.sendRaw(new ResponseListener() {
                            @Override
                            public final void onSuccess(int status, HttpHeader[] headers, byte[] body) {
                                forwardSuccess(status, headers, body);
                            }

                            @Override
                            public final void onFailure(int status,
                                    String errorType, byte[] body) {
                                // RalnevanLogin.tryLogin したのに、またエラーになったらエラー。
                                if (isUnauthorized(status)) {
                                    String errorCode = ErrorJson.resolveErrorCode(errorType, body);
                                    try {
                                        JSONObject detail = ErrorJson.extractErrorDetail(body);
                                        detail.put("message", errorCode);
                                        ErrorSender.sendErrorWithDetail(next, ErrorCode.UNAUTHORIZED, detail, JsonUtil.parseSakashoParams(body));
                                    } catch (JSONException e) {
                                        SakashoSystem.isDebugLogEnabled();
                                        ErrorSender.sendErrorCode(next, ErrorCode.UNAUTHORIZED, errorCode);
                                    }
                                } else {
                                    next.onFailure(status, errorType, body);
                                }
                            }

							@Override
                            public final int getStatus() {
                                return next.getStatus();
                            }
                        });
                    }
                }
            }, true, 1000);
        } else {
            SakashoSystem.isDebugLogEnabled();
            // The count reached 0 with hasSession true at every check, so the request is not sent
            // and next gets LOGIN_TIMEOUT.
            ErrorSender.sendErrorCode(next, ErrorCode.LOGIN_TIMEOUT, null);
        }
    }

    /**
     * Check if status is originally UNAUTHORIZED(401) or not.
     * @param status Response reading status
     * @return true if status is UNAUTHORIZED, otherwise false
     */
    static boolean isUnauthorized(int status) {
    	// Only exactly 401 counts; 403 and other 4xx codes are forwarded as ordinary failures.
    	return status == HttpStatus.SC_UNAUTHORIZED;
    }

    /**
     * Forward onSuccess() to next handler.
     * @param status Response reading status
     * @param headers Response headers
     * @param bodyBytes Response body
     */
    final void forwardSuccess(int status, HttpHeader[] headers, byte[] bodyBytes) {
    	// Every success path, whether direct or after a resend, reaches next through this one
    	// method.
    	next.onSuccess(status, headers, bodyBytes);
    }
}
