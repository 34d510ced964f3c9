/*
 * Requests the rendered form of one template by id, after Validator checks the id.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * テンプレート取得API
 */
public class TemplateApi {

    private static final String TAG = TemplateApi.class.getSimpleName();

    private TemplateApi() {
    }

    /**
     * テンプレート内の変数を置換した結果を取得する
     */
    public static void fetchRendered(String template_id, ResponseListener callback) {
        try {
            Validator.checkString(template_id);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        StringBuilder apiPath = new StringBuilder();
        // The id is URL-encoded into the middle segment; "x" gives "/v1/template/x/rendered".
        apiPath.append("/v1/template/")
                .append(EncodingUtil.urlEncode(template_id))
                .append("/rendered");

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CookedResponseDelegate(callback));
    }
}
