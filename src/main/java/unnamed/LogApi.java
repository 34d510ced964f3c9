/*
 * Sends label logs in two steps. It first fetches /v1/log/settings, then a wrapping listener drops
 * logs whose label verbosity is above the player's and sends the rest. Up to ten logs are
 * accepted. The logs that remain go together to /v1/log/multi, or, when isMulti is false, only the
 * first goes to /v1/log. Errors, including a failed settings request, go to the caller's listener.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogApi {
	
	@SuppressWarnings("unused")
	private static final String TAG = LogApi.class.getSimpleName();
	
	/**
	 * ログを送る
	 * logsの要素数は最大10
	 * @param isMulti trueなら/v1/log/multiでまとめて送り、falseなら最初の1件だけを/v1/logで送る
	 * @param listener
	 */
	public static void sendLog(final LabelLog[] logs, boolean isMulti, final ResponseListener listener) {
		try {
			// Only the array itself is checked here. Each entry's label and jsonData are checked
			// inside the callback, after the settings arrive.
			Validator.checkObjectArray(logs);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		
		// More than ten logs fail with TOO_MANY_LOGS before any network call. Otherwise the
		// settings request below is sent with cb as its listener.
		if (logs.length > 10) {
			ErrorSender.sendErrorCode(listener, ErrorCode.TOO_MANY_LOGS, null);
		} else {
			/* まずログのベリを設定を落としてきてそれで弾く */
			ResponseListener cb = new ResponseListener() {

				// Expects an integer verbosity and a verbosity_map object mapping labels to
				// integers. A missing key, a non-integer value or an unparseable body ends in the
				// outer catch, which reports the raw JSON text.
				@Override
				public void onSuccess(int status, HttpHeader[] headers, byte[] body) {
					
					String json = StringUtil.bytesToString(body);
					SakashoSystem.debugLog(new StringBuilder("onSuccess: ").append(json));
					
					try {
						JSONObject response = new JSONObject(json);
						
						// user verbosity
						int verbosity = response.getInt("verbosity");
						// label verbosity
						JSONObject labelVerbosityMap = response.getJSONObject("verbosity_map");
						
						List<LabelLog> logList = new ArrayList<LabelLog>();
						LabelLog oneLog;
						String label, jsonData;
						
						for (LabelLog log : logs) {
							oneLog = log;
							label = oneLog.label;
							jsonData = oneLog.jsonData;
							
							try {
								// One bad entry stops the whole call, even if earlier entries were
								// already added to logList.
								Validator.checkString(label);
								Validator.checkString(jsonData);
							} catch (IllegalArgumentException e) {
								ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
								return;
							}
							
							// A label missing from verbosity_map is an error rather than a skip,
							// so the call fails with UNKNOWN_LOG_LABEL.
							if (labelVerbosityMap.has(label) == false) {
								ErrorSender.sendErrorCode(listener, ErrorCode.UNKNOWN_LOG_LABEL, null);
								return;
							}
							
							// このラベルログが持つVerbosityRate Label
							int labelVerbosity = labelVerbosityMap.getInt(label);
							// 100のラベルは常に送る
							if (labelVerbosity != 100 && verbosity < labelVerbosity) {
								// ログは弾く。
								SakashoSystem.debugLog(new StringBuilder("Log skipped, player verbosity:").append(verbosity)
										.append(", labelverbosity:").append(labelVerbosity));
								// Filtered logs are dropped with no error. For example, player
								// verbosity 30 with label verbosity 50 is skipped, while a label
								// of 100 is always kept.
								continue;
							}
							
							logList.add(oneLog);
						}
						
						// If every log was filtered out, no log request is made. The listener gets
						// success with the settings response's status and headers and an empty
						// JSON body.
						if (logList.size() > 0) {
							if (isMulti) {
								// 複数件送出
								JSONArray array = new JSONArray();
								JSONObject data;
								JSONObject logJson;
								
								for (LabelLog log : logList) {
									
									// The limit applies to the byte length of jsonData from
									// stringToBytes. Data over 65536 bytes fails the whole batch
									// with LOG_TOO_LARGE.
									if (StringUtil.stringToBytes(log.jsonData).length > 65536) {
										ErrorSender.sendErrorCode(listener, ErrorCode.LOG_TOO_LARGE, null);
										return;
									}
									
									try {
										data = new JSONObject();
										
										logJson = new JSONObject(log.jsonData);
										
										data.put("label", log.label);
										data.put("json_data", logJson);
										
										array.put(data);
									} catch (JSONException e) {
										ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_LOG_JSON, null);
										return;
									}
								}
								JSONObject postData = new JSONObject();
								try {
									postData.put("logs", array);
								} catch (JSONException e) {
									ErrorSender.sendError(listener, e.getMessage());
									return;
								}
								new SakashoRequest()
								.setApiPath("/v1/log/multi")
								.setHttpMethod(1)
								.setRequestBody(new CookedRequestBody(postData.toString()))
								.send(new CookedResponseDelegate(listener));
								
							} else {
								// 単発でログを送出する
								LabelLog log = logList.get(0);
								
								// Only logList.get(0) is sent. Any other remaining logs are
								// dropped when isMulti is false.
								JSONObject logJson;
								JSONObject data;
								try {
									logJson = new JSONObject(log.jsonData);
								} catch (JSONException e) {
									ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_LOG_JSON, null);
									return;
								}
								
								data = new JSONObject();
								
								try {
									data.put("label", log.label);
									data.put("json_data", logJson);
								} catch (JSONException e) {
									ErrorSender.sendError(listener, "System error");
									return;
								}
								
								new SakashoRequest()
								.setApiPath("/v1/log")
								.setHttpMethod(1)
								.setRequestBody(new CookedRequestBody(data.toString()))
								.send(new CookedResponseDelegate(listener));
								
							}
						} else {
							// 送るログがない
							listener.onSuccess(status, headers, StringUtil.EMPTY_JSON_BYTES);
						}
					} catch (JSONException e) {
						ErrorSender.sendError(listener, "Can't parse response JSON or Label value not integer: " + json);
						return;
					}
					
				}
				
				// A failed settings request is passed straight through, so the caller sees its
				// status, message and body.
				@Override
				public void onFailure(int status, String message, byte[] body) {
					listener.onFailure(status, message, body);
				}
				
				// Status is read from the caller's listener. The wrapper keeps none of its own.
				@Override
				public int getStatus() {
					return listener.getStatus();
				}
				
			};
			
			StringBuilder url = new StringBuilder();
			url.append("/v1/log/settings");
			
			// The settings request is marked cacheable under the key "log" before it is sent with
			// the filtering wrapper.
			SakashoRequest request = new SakashoRequest()
			.setApiPath(url.toString())
			.setCacheEnabled(true)
			.setCacheKey("log");
			
			request.send(new CookedResponseDelegate(cb));
		}
	}
	
	private LogApi() {
	}
}
