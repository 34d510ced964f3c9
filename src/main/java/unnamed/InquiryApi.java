/*
 * Sends inquiry requests under /v1/inquiry: a paged list, one inquiry by id, a flag change,
 * closing, creating, and a reply-count search. Each call builds its path and, for writes, a small
 * JSON body, then sends a new SakashoRequest whose result reaches the caller's ResponseListener
 * through CookedResponseDelegate. Rejected arguments become BAD_REQUEST on the callback. A
 * JSONException while building a body is rethrown as a RuntimeException instead of reaching the
 * callback.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * お問い合わせ（運営への問い合わせ）関連
 */
public class InquiryApi {

    private static final String TAG = InquiryApi.class.getSimpleName();

    private InquiryApi() {
    }

    /**
     * page and ipp are appended as given; page 2 and ipp 20 give "/v1/inquiry?page=2&ipp=20".
     */
    public static void fetchInquiries(int page, int ipp, ResponseListener callback) {
        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/inquiry");
        apiPath.append("?page=").append(page);
        apiPath.append("&ipp=").append(ipp);

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CookedResponseDelegate(callback));
    }

    public static void fetchInquiry(int ticket_id, ResponseListener callback) {
        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/inquiry");
        apiPath.append('/').append(ticket_id);

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * お問い合わせのフラグを変更する
     *
     * @param ticket_id 操作対象のID
     * @param flag      変更後のフラグ
     */
    public static void setInquiryFlag(int ticket_id, int flag, ResponseListener callback) {
        // Callers may set only flag 0 or 1 here; the value 2 is reachable only through
        // closeInquiry.
        if (flag != 0 && flag != 1) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        postInquiryFlag(ticket_id, flag, callback);
    }

    public static void closeInquiry(int ticket_id, ResponseListener callback) {
        // Goes straight to postInquiryFlag, so its flag value 2 does not pass setInquiryFlag's
        // 0-or-1 check.
        postInquiryFlag(ticket_id, 2, callback);
    }

    /**
     * Sends method code 2 to "/v1/inquiry/{ticket_id}" with a body such as {"flag":1}.
     */
    private static void postInquiryFlag(int ticket_id, int flag, ResponseListener callback) {
        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/inquiry");
        apiPath.append('/').append(ticket_id);

        JSONObject data = new JSONObject();
        try {
            data.put("flag", flag);
        } catch (JSONException e) {
            // Unlike the rest of this class, this failure is thrown to the caller rather than
            // passed to the callback.
            throw new RuntimeException("System error", e);
        }

        new SakashoRequest().setApiPath(apiPath.toString())
                .setHttpMethod(2)
                .setRequestBody(new CookedRequestBody(data.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * お問い合わせの新規作成
     *
     * @param subject    件名
     * @param body       内容
     * @param player_ids 送信する uid（nullの場合は送らない）
     */
    public static void postInquiry(String subject, String body, Integer player_ids, ResponseListener callback) {
        // subject と body は必須
        if (subject == null || body == null) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        JSONObject data = new JSONObject();
        try {
            // player_ids is a single Integer sent under "uid"; null leaves the key out, while
            // subject and body are always present.
            if (player_ids != null) {
                data.put("uid", player_ids.intValue());
            }
            data.put("subject", subject);
            data.put("body", body);
        } catch (JSONException e) {
            throw new RuntimeException("System error", e);
        }

        new SakashoRequest().setApiPath("/v1/inquiry")
                .setHttpMethod(1)
                .setRequestBody(new CookedRequestBody(data.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * 個別のお問い合わせの返信件数取得
     */
    public static void fetchInquiryReplyCount(String ids, ResponseListener callback) {
        try {
            // Any IllegalArgumentException from Validator.checkString becomes BAD_REQUEST before a
            // path is built.
            Validator.checkString(ids);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/inquiry");
        apiPath.append("/num_replies");
        // The whole ids string is URL-encoded as one search_query value.
        apiPath.append("?search_query=").append(EncodingUtil.urlEncode(ids));

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CookedResponseDelegate(callback));
    }
}
