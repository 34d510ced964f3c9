/*
 * Small helpers over org.json objects. The readers tell a missing or JSON-null value apart from a
 * present one. The filters copy into a new object only the keys beginning with SAKASHO_, plus an
 * allow list in filterKeys. Each helper works on a JSONObject it is given, or one parsed from
 * UTF-8 bytes via StringUtil, and keeps no state.
 */
package unnamed;

import java.util.Iterator;
import java.util.Set;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONに関わるユーティリティ。
 *
 */
public class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();

    private JsonUtil() {
    }

    /**
     * JSONObjectにkeyの値がnullでなく含まれていれば、その値(String)を返却し、
     * そうでなければ、既定値(nullを許容する)を返却する。
     * @param json データの取得元となるJSON
     * @param key 取得したいデータのキー
     * @param defaultValue 値が含まれていないときに代替となる値
     * @return JSONObjectのデータか、含まれていないときはdefaultValue
     */
    public static String optStringOr(JSONObject json, String key, String defaultValue) {
        String result;
        // isNull is true both for a missing key and for an explicit JSON null, so either gives
        // defaultValue. Any other value is converted by optString, so 5 becomes "5".
        if(json.isNull(key)) {
            result = defaultValue;
        }
        else {
            result = json.optString(key);
        }
        return result;
    }

    /**
     * 明示的にnullが登録されているときはnullを、それ以外はgetStringで取得される値を返却する。
     * キーが含まれていないときはgetStringと同様にJSONExceptionが発生する。
     * @param json データの取得元となるJSON
     * @param key 取得したいデータのキー
     * @return 明示的にnullが登録されているときはnull。それ以外はkeyの値
     * @throws JSONException keyが含まれていないか、値を文字列として取得できない場合
     */
    public static String getStringOrNull(JSONObject json, String key) throws JSONException {
        String resultString = null;
        boolean hasFlag = json.has(key);
        // getString runs when the key is missing, so it throws, or when the key holds a non-null
        // value. Only an explicit JSON null returns null without calling it.
        if(!hasFlag || !json.isNull(key)) {
            resultString = json.getString(key);
        }
        return resultString;
    }

    /**
     * JSONObjectに含まれていないとき、または明示的にnullが登録されているときはnullを、
     * それ以外はoptIntで取得される値を返却する。
     * @param json データの取得元となるJSON
     * @param key 取得したいデータのキー
     * @return 値がないときはnull。JSONObjectに要求されたデータがあるときは、それ。
     */
    public static Integer optIntegerOrNull(JSONObject json, String key) {
        Integer resultInteger;
        if(json.isNull(key)) {
            resultInteger = null;
        }
        else{
            // optInt coerces the value, so a non-numeric string such as "x" yields 0 rather than
            // null.
            resultInteger = json.optInt(key);
        }
        return resultInteger;
    }

    /**
     * SakashoParamsのパースを行い、「SAKASHO_」から始まるキーだけを残す。
     */
    public static JSONObject parseSakashoParams(byte[] sakashoParamsData) {
        JSONObject json = new JSONObject();

        // Null, empty or unparsable input yields an empty object rather than null; a parse failure
        // is only logged.
        if (sakashoParamsData != null && sakashoParamsData.length > 0) {
            String jsonStr = StringUtil.bytesToString(sakashoParamsData);
            try {
                JSONObject jsonOrig = new JSONObject(jsonStr);
                Iterator<String> keyIter = jsonOrig.keys();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    // Example: an object holding SAKASHO_A=1 and b=2 keeps only SAKASHO_A.
                    if (key.startsWith("SAKASHO_")) {
                        json.put(key, jsonOrig.get(key));
                    }
                }
            }
            catch (JSONException e) {
                SakashoSystem.debugLog(new StringBuilder("Can't parse json: ").append(jsonStr));
            }
        }

        return json;
    }

    /**
     * 許可されたキー名、もしくは「SAKASHO_」から始まるキー名だけを残したJSONを生成する。
     * @param json フィルタリングを行う元のJSONObject
     * @param allowKeySet 許可するキー名
     * @param isRetSakashoParams 使用されない
     * @return フィルタリング後のJSONObject
     * @throws JSONException 値が取得できなかった場合に発生
     */
    public static JSONObject filterKeys(JSONObject json, Set<String> allowKeySet, boolean isRetSakashoParams) throws JSONException {
        JSONObject newJson = new JSONObject();
        Iterator<String> keyIter = json.keys();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            // A key passes if it is in allowKeySet or has the SAKASHO_ prefix. With an empty set,
            // only prefixed keys survive.
            if (allowKeySet.contains(key) || key.startsWith("SAKASHO_")) {
                newJson.put(key, json.get(key));
            }
        }
        return newJson;
    }

}
