/*
 * Checks up to ten event logs, wraps each as {event_id, json_data}, adds the device data from
 * SakashoSystem, and posts them together to /v1/hadoop_log/multi with method code 1.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HadoopLogApi {

	@SuppressWarnings("unused")
	private static final String TAG = HadoopLogApi.class.getSimpleName();
	
	public static void sendLogs(HadoopLog[] logs, ResponseListener listener) {
		
		if (logs == null) {
			logs = new HadoopLog[0];
		}
		
		boolean invalidJson = false;
		JSONObject data = null;
		JSONArray array = new JSONArray();
		
		// The count limit is checked before any log is looked at. 11 logs fail with TOO_MANY_LOGS,
		// while a null array becomes empty and still sends an empty logs list.
		if (logs.length > 10) {
			ErrorSender.sendErrorCode(listener, ErrorCode.TOO_MANY_LOGS, null);
			return;
		}
		
		for (HadoopLog log : logs) {
			String eventId = log.eventId;
			String jsonData = log.jsonData;
			
			// One bad log stops the whole batch. If the third log's event id is "_x", the two
			// valid logs before it are not sent either, because the request is built only after
			// the loop.
			if (eventId == null || eventId.length() == 0 || eventId.startsWith("_")) {
				ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_EVENT_ID, null);
				return;
			}
			
			// jsonData must be non-null and parse as a JSON object. It is parsed again below so
			// that the object, not the string, is nested under json_data.
			invalidJson = jsonData == null;
			
			if (invalidJson == false) {
				try {
					new JSONObject(jsonData);
				} catch (JSONException e) {
					invalidJson = true;
				}
			}
			
			if (invalidJson) {
				ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_JSON, null);
				return;
			}
			
			try {
				data = new JSONObject();
				
				JSONObject json = new JSONObject(log.jsonData);
				
				data.put("event_id", log.eventId);
				data.put("json_data", json);
				
				array.put(data);
			} catch (JSONException e) {
				continue;
			}
		}
		
		final JSONObject postData = new JSONObject();
		final JSONObject deviceData = SakashoSystem.getDeviceData();
		
		try {
			postData.put("logs", array);
			postData.put("device_data", deviceData);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, e.getMessage());
			return;
		}
		
		new SakashoRequest()
		.setApiPath("/v1/hadoop_log/multi")
		.setHttpMethod(1)
		.setRequestBody(new CookedRequestBody(postData.toString()))
		.send(new CookedResponseDelegate(listener));
	}
	
	private HadoopLogApi() {
	}
}
