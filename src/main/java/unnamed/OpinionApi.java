/*
 * Fetches opinion categories and posts an opinion message, sending each request through
 * SakashoRequest with CookedResponseDelegate. Posting builds a two-key JSON body.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionApi {

    private static final String TAG = OpinionApi.class.getSimpleName();

    private OpinionApi() {
    }

    /**
     * 意見カテゴリ一覧の取得
     */
    public static void fetchOpinionCategories(ResponseListener callback) {
        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/opinion/categories");

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * Neither argument is checked; with org.json, putting a null value leaves that key out of the
     * body. The body goes to "/v1/opinion/messages" with method code 1.
     */
    public static void postOpinion(Integer category_id, String message, ResponseListener callback) {
        JSONObject object = new JSONObject();

        try {
            object.put("message", message);
            object.put("category_id", category_id);
        } catch (JSONException e) {
            ErrorSender.sendError(callback, "Can't make JSON.");
            return;
        }

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/opinion/messages");

        new SakashoRequest().setApiPath(apiPath.toString())
                .setHttpMethod(1)
                .setRequestBody(new CookedRequestBody(object.toString()))
                .send(new CookedResponseDelegate(callback));
    }

}
