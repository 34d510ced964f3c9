/*
 * Fetches master data, master lists by version or id, schedules and glob searches. Methods that
 * take identifiers or a query check them with Validator, turn a rejection into BAD_REQUEST on the
 * callback, and URL-encode text path parts. Each sends a new SakashoRequest. The two calls that
 * add with_compression=true hand the response to CompressionDelegate; the others use
 * CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class MasterApi {

    private static final String TAG = MasterApi.class.getSimpleName();

    private MasterApi() {
    }

    /**
     * 複数のマスタを合体して取得（v2）
     */
    public static void fetchMastersByIds(String[] versions, ResponseListener callback) {
        // Runs before the versions check, so it applies even to calls that are then rejected.
        SakashoSystem.checkState();
        String tag = TAG;

        try {
            Validator.checkStrings(versions);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        StringBuilder apiPath = new StringBuilder();
        // Versions are joined with ',' into one path segment, followed by the compression flag
        // that pairs with CompressionDelegate below.
        apiPath.append("/v2/master/")
                .append(EncodingUtil.joinUrlEncoded(versions, ","));
        apiPath.append("?with_compression=true");

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CompressionDelegate(callback));
    }

    /**
     * 複数のマスタを合体して取得（v3）
     */
    public static void fetchMastersWithIds(String master_info_id, int[] ids, ResponseListener callback) {
        try {
            Validator.checkString(master_info_id);
            Validator.checkIntArray(ids);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v3/master")
                .append('/').append(EncodingUtil.urlEncode(master_info_id)).append('/');

        // ids is read only after Validator.checkIntArray accepts it. The ints need no encoding, so
        // ids {3,5,8} end the path with "/3,5,8".
        for (int i = 0; i < ids.length; ++i) {
            if (i > 0) {
                apiPath.append(',');
            }
            apiPath.append(ids[i]);
        }

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * マスタを取得
     */
    public static void fetchMaster(String master_info_id, int version, ResponseListener callback) {
        try {
            Validator.checkString(master_info_id);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        StringBuilder apiPath = new StringBuilder();
        // Unlike fetchMastersByIds, no compression flag is sent and the plain
        // CookedResponseDelegate handles the response.
        apiPath.append("/v2/master");
        apiPath.append('/').append(EncodingUtil.urlEncode(master_info_id));
        apiPath.append('/').append(version);

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /*
     * スケジュールの取得
     */
    public static void fetchSchedules(Integer label, ResponseListener callback) {
        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/schedules");

        // null sends no label filter; label 4 gives "/v1/schedules?label=4".
        if (label != null) {
            apiPath.append("?label=");
            apiPath.append(label);
        }

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CookedResponseDelegate(callback));
    }

    public static void searchMasters(String q, Boolean only_permitted, ResponseListener callback) {
        try {
            Validator.checkString(q);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        StringBuilder apiPath = new StringBuilder();
        // The search pattern is URL-encoded into q, and the compression flag pairs with
        // CompressionDelegate as in fetchMastersByIds.
        apiPath.append("/v1/masters_with_glob?q=").append(EncodingUtil.urlEncode(q));
        apiPath.append("&with_compression=true");

        // The flag is added only when true; false or null sends nothing.
        if (Boolean.TRUE.equals(only_permitted)) {
            apiPath.append("&only_permitted=true");
        }

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CompressionDelegate(callback));
    }
}
