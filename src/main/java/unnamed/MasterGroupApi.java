/*
 * Fetches master groups, either the full list or a chosen set, each through a new SakashoRequest
 * answered via CookedResponseDelegate. A rejected group list becomes BAD_REQUEST on the callback.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * マスタグループ
 */
public class MasterGroupApi {

    private static final String TAG = MasterGroupApi.class.getSimpleName();

    private MasterGroupApi() {
    }

    /**
     * マスタグループ一覧を取得
     */
    public static void fetchMasterGroups(ResponseListener callback) {
        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/master_groups");

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * マスタグループを取得
     * @param groups 取得したいグループのリスト
     */
    public static void fetchMasterGroupsByIds(String[] groups, ResponseListener callback) {
        try {
            Validator.checkStrings(groups);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/master_groups");
        // The groups are joined with ',' into one path segment after Validator.checkStrings
        // accepts the array.
        apiPath.append('/').append(EncodingUtil.joinUrlEncoded(groups, ","));

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CookedResponseDelegate(callback));
    }
}
