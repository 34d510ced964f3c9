/*
 * Calls the assets API and, for delta requests, compares a caller's asset manifest with the
 * fetched config file definitions. fetchAsset checks the name and sends the request.
 * fetchAssetDelta wraps the caller's listener so that a successful response is turned into a diff
 * by diffManifests before it is passed on, while failures pass through unchanged. diffManifests
 * uses parseFileMap to index each document's files array by file name, then lists new or changed
 * files under files and vanished ones under removed_files.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AssetClient {

    /**
     * 指定したアセット情報API名のAPIを呼び出します。
     *
     * @param assetName アセット情報API名 （/v1/assets/assetName という名前のAPI）
     * @param responseListener レスポンスを受け取るリスナ
     */
    public static void fetchAsset(String assetName, ResponseListener responseListener) {
        // If Validator.checkString rejects the name, INVALID_ARGUMENT goes to the listener through
        // ErrorSender and no request is sent.
        try {
            Validator.checkString(assetName);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(responseListener, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("/v1/assets");

        sb.append("/").append(EncodingUtil.urlEncode(assetName));

        new SakashoRequest()
            .setApiPath(sb.toString())
            .send(new CookedResponseDelegate(responseListener));
    }

    /**
     * config_file_defsの差分を取得します。<br>
     * 指定したアセット情報API名のAPIを呼び出して、取得したconfig_file_defsとassetManifestとの差分
     * (files と removed_files) をJSON文字列としてリスナに渡します。<br>
     * <br>
     * エラーとは以下の場合があります。<br>
     * - assetNameの検証に失敗<br>
     * - 通信エラー<br>
     * - config_file_defsのJSON解析失敗<br>
     * - assetManifestのJSON解析に失敗<br>
     *
     * @param assetName config_file_defsに対応するアセット情報API名。
     * @param assetManifest 直下にfilesの要素を持つ、アセットマニフェスト情報JSON文字列。
     * @param listener 結果を受け取るリスナ
     */
    public static void fetchAssetDelta(
            final String assetName,
            final String assetManifest,
            final ResponseListener listener) {

        // The wrapper keeps the caller's status and headers on success but replaces the body with
        // the diff JSON. A body that fails to parse, whether the response or assetManifest,
        // becomes INVALID_ARGUMENT instead of a success.
        fetchAsset(assetName, new ResponseListener() {
            @Override
            public int getStatus() {
                return listener.getStatus();
            }

            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, byte[] response) {
                try {
                    String defs = StringUtil.bytesToString(response);
                    String result = diffManifests(assetManifest, defs);
                    listener.onSuccess(statusCode, headers, StringUtil.stringToBytes(result));
                } catch (IllegalArgumentException e) {
                    ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorCode, byte[] response) {
                // Network and server failures reach the caller untouched, and no diff is
                // attempted.
                listener.onFailure(statusCode, errorCode, response);
            }
        });
    }

    /**
     * アセット更新チェック
     *
     * @param assetManifest assetManifest
     * @param configFileDefs config_file_defs
     * @return 追加・更新ファイル(files)と削除ファイル(removed_files)を持つJSON文字列。
     * @throws IllegalArgumentException JSONの解析・生成に失敗した場合
     */
    static String diffManifests(String assetManifest, String configFileDefs)
            throws IllegalArgumentException {

        // assetManifest を取り込む

        // config_file_defs の files の configFileを map 化
        Map<String, JSONObject> config = null;
        // assetManifest is the earlier state and configFileDefs the current one. If either fails
        // to parse, including when an entry lacks a file string, the method aborts with
        // IllegalArgumentException.
        try {
            config = parseFileMap(assetManifest);
        } catch (JSONException e1) {
            throw new IllegalArgumentException();
        }
        Map<String, JSONObject> defs = null;
        try {
            defs = parseFileMap(configFileDefs);
        } catch (JSONException e1) {
            throw new IllegalArgumentException();
        }

        // 差分を取る

        // 再配信ファイル
        JSONArray addedFiles = new JSONArray();
        // Example: manifest {a:h1, b:h2, d:h4} and defs {a:h1, b:h3, c:h5} give files [b, c] and
        // removed_files [{"file":"d"}]. File a is unchanged and left out.
        for (String key : defs.keySet()) {
            // 現在のconfig_file_defsのファイルcfileを
            // 参照していたassetManifestのmetaファイルcfileが現在の
            // ファイルcfileに存在しなかった or hashが一致しなかった
            // 場合、再配信にこのファイルを加える
            JSONObject meta = defs.get(key);
            JSONObject prevMeta = config.get(key);
            if (prevMeta == null) {
                // これまで配信していなかったもの
                addedFiles.put(meta);
                continue;
            }
            // Removing each matched name leaves config holding only the files absent from the
            // current definitions, which the next loop turns into removed_files.
            config.remove(key);

            String prevHash = JsonUtil.optStringOr(prevMeta, "hash_value", null);
            String hash = JsonUtil.optStringOr(meta, "hash_value", null);
            // A missing hash_value on either side counts as a change, so such files are always
            // listed again.
            if (prevHash == null || hash == null || !prevHash.equals(hash)) {
                // ハッシュが変わった(または無い)場合，更新
                addedFiles.put(meta);
            }
        }

        // 破棄ファイル
        JSONArray removedFiles = new JSONArray();
        // Removed entries carry only the file name, not the earlier metadata.
        for (String key : config.keySet()) {
            JSONObject meta = new JSONObject();
            try {
                meta.put("file", key);
                removedFiles.put(meta);
            } catch (JSONException e) {
                throw new IllegalArgumentException();
            }
        }

        // 破棄ファイルと再配信ファイルを一つのJsonに
        JSONObject result = new JSONObject();
        try {
            result.put("files", addedFiles);
            result.put("removed_files", removedFiles);
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }
        // The order inside both arrays follows HashMap iteration, not the order of the input files
        // arrays.
        return result.toString();
    }

    /**
     * ファイルマニフェストJsonからマニフェスト情報を取得します
     *
     * @param jsonString マニフェストのJSON
     * @return ファイル名をキーとするマニフェスト情報のマップ
     * @throws JSONException JSONエラー
     */
    private static Map<String, JSONObject> parseFileMap(String jsonString)
            throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        JSONArray files = obj.getJSONArray("files");
        if (files == null) {
            throw new JSONException("");
        }

        Map<String, JSONObject> filemap = new HashMap<String, JSONObject>();
        for (int i = 0; i < files.length(); i++) {
            JSONObject meta = files.getJSONObject(i);
            // If two entries share a file name, the later one wins because put overwrites.
            filemap.put(meta.getString("file"), meta);
        }

        return filemap;
    }


    /**
     * Requests the fixed /v1/assets/url/base path with no argument checks.
     */
    public static void fetchBaseUrl(ResponseListener listener) {


        StringBuilder sb = new StringBuilder();
        sb.append("/v1/assets/url/base");
        new SakashoRequest()
            .setApiPath(sb.toString())
            .send(new CookedResponseDelegate(listener));
    }

}
