/*
 * Wraps the guild endpoints of the web API as static calls. Each call builds a path under
 * /v1/guild, picks an HTTP method code, optionally attaches a JSON body, and sends through
 * SakashoRequest with a CookedResponseDelegate wrapping the listener. Nothing is returned and no
 * state is kept between calls; outcomes reach the listener through the delegate. Methods taking
 * strings or int arrays validate them first, and on failure they report INVALID_ARGUMENT to the
 * listener without sending anything. A JSONException while building a body is reported through
 * ErrorSender.sendError rather than thrown.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 互動室商業邏輯API物件
public final class GuildApi {
    /**
     * 加入申請を承認する
     *
     * @param guild_request_id  加入申請のリクエストID ({@link GuildApi#getRequests})
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void acceptRequest(
        final int guild_request_id,
        ResponseListener listener) {
        // The id is rendered in decimal, so id 42 gives /v1/guild/request/42/acceptance, sent with
        // method code 1 and no body.
        final String url = "" + "/" + guild_request_id;
        new SakashoRequest().setApiPath("/v1/guild/request" + url + "/acceptance")
            .setHttpMethod(1)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * メンバーの表示順序を変更する
     *
     * @param member_player_ids  表示順序を変更したい対象の player_id
     * @param index  変更後におかれるindex番号
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void setMemberOrder(
        final int[] member_player_ids,
        final int index,
        ResponseListener listener) {
        // バリデーションチェック
        try {
            // Only a null or empty array is rejected; the individual ids are not checked. On
            // failure the listener receives INVALID_ARGUMENT with no message and the request is
            // never built.
            Validator.checkIntArray(member_player_ids);
        }
        catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        StringBuilder urlBuider = new StringBuilder();
        urlBuider.append("/v1/guild/member/order");
        JSONObject jsonObject = new JSONObject();
        try {
            // Body example: ids {7, 9} with index 0 produce member_player_ids [7,9] and index 0.
            JSONArray member_player_ids_json_array = new JSONArray();
            for (int i = 0; i < member_player_ids.length; i++) {
                member_player_ids_json_array.put(member_player_ids[i]);
            }
            jsonObject.put("member_player_ids", member_player_ids_json_array);
            jsonObject.put("index", index);
        }
        catch (JSONException e) {
            ErrorSender.sendError(listener, "Can't make JSON.");
            return;
        }
        // Sent with method code 2, the same code updateGuild uses, together with the JSON body
        // built above.
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(2)
            .setRequestBody(new CookedRequestBody(jsonObject.toString()))
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * クラン活動ポイントを獲得する
     *
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void claimPoint(ResponseListener listener) {
        // Sends no body or query string; the fixed path alone selects the operation.
        StringBuilder urlBuider = new StringBuilder();
        urlBuider.append("/v1/guild/claim_point");
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(1)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 互動室作成
     *
     * @param name  互動室名
     * @param description  互動室紹介文
     * @param policy_id  互動室ポリシーID ({@link GuildApi#getPolicies})
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void createGuild(
        final String name,
        final String description,
        final int policy_id,
        ResponseListener listener) {
        // バリデーションチェック
        try {
            // Both name and description must be non-empty, while policy_id is passed through
            // unchecked. On failure INVALID_ARGUMENT is sent and the server is never contacted.
            Validator.checkString(name);
            Validator.checkString(description);
        }
        catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        StringBuilder urlBuider = new StringBuilder();
        urlBuider.append("/v1/guild");
        JSONObject jsonObject = new JSONObject();
        try {
            // Body example: name "A", description "B" and policy 3 give name, description and
            // policy_id fields holding those values.
            jsonObject.put("name", name);
            jsonObject.put("description", description);
            jsonObject.put("policy_id", policy_id);
        }
        catch (JSONException e) {
            ErrorSender.sendError(listener, "Can't make JSON.");
            return;
        }
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(1)
            .setRequestBody(new CookedRequestBody(jsonObject.toString()))
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 互動室を解散する
     *
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void deleteGuild(ResponseListener listener) {
        StringBuilder urlBuider = new StringBuilder();
        // The path becomes /v1/guild/delete, sent with method code 1 rather than the code 3 that
        // removeMember and cancelRequests use.
        urlBuider.append("/v1/guild").append("/delete");
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(1)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * メンバーを脱退させる
     *
     * @param player_id  互動室に参加しているユーザーのプレイヤーID
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void removeMember(
        final int player_id,
        ResponseListener listener) {
        // Player 5 yields /v1/guild/member/5, sent with method code 3 and no body.
        final String url = "" + "/" + player_id;
        new SakashoRequest().setApiPath("/v1/guild/member" + url)
            .setHttpMethod(3)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 自分が出している全ての加入申請を取り消す
     *
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void cancelRequests(ResponseListener listener) {
        StringBuilder urlBuider = new StringBuilder();
        // Uses the same base path as joinGuild, but with no id segment and with method code 3.
        urlBuider.append("/v1/guild/request");
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(3)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * クラン活動ポイントを寄付する
     *
     * @param point  寄付したいポイント数
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void donatePoint(
        final int point,
        ResponseListener listener) {
        StringBuilder urlBuider = new StringBuilder();
        urlBuider.append("/v1/guild/donate_point");
        JSONObject jsonObject = new JSONObject();
        try {
            // point is sent as given; zero or negative values are not rejected on this side.
            jsonObject.put("point", point);
        }
        catch (JSONException e) {
            ErrorSender.sendError(listener, "Can't make JSON.");
            return;
        }
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(1)
            .setRequestBody(new CookedRequestBody(jsonObject.toString()))
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 互動室メンバーを取得
     *
     * @param guild_id  互動室ID
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void getMembers(
        final int guild_id,
        ResponseListener listener) {
        final String url = "" + "/" + guild_id;
        // Guild 12 yields /v1/guild/12/members, fetched with method code 0.
        new SakashoRequest().setApiPath("/v1/guild" + url + "/members")
            .setHttpMethod(0)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 互動室ポリシー一覧取得
     *
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void getPolicies(ResponseListener listener) {
        StringBuilder urlBuider = new StringBuilder();
        // Method code 0 with no parameters; the result supplies the policy ids that createGuild
        // and updateGuild take.
        urlBuider.append("/v1/guild/policies");
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(0)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 互動室取得
     *
     * @param guild_id  互動室ID
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void getGuild(
        final int guild_id,
        ResponseListener listener) {
        final String url = "" + "/" + guild_id;
        // Guild 12 yields /v1/guild/12, with no body.
        new SakashoRequest().setApiPath("/v1/guild" + url)
            .setHttpMethod(0)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 加入申請の一覧取得
     *
     * @param page  取得するページ数
     * @param ipp  1ページあたりのアイテム数
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void getRequests(
        final int page,
        final int ipp,
        ResponseListener listener) {
        StringBuilder urlBuider = new StringBuilder();
        urlBuider.append("/v1/guild/requests");
        // page and ipp go into the query string unchecked, so page 2 with ipp 20 gives
        // /v1/guild/requests?page=2&ipp=20.
        urlBuider.append("?page=").append(page);
        urlBuider.append("&ipp=").append(ipp);
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(0)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 互動室アシストステータスを取得する
     *
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void getMyStatus(ResponseListener listener) {
        StringBuilder urlBuider = new StringBuilder();
        // Takes no player or guild id; the fixed me path is sent as is.
        urlBuider.append("/v1/guild/me/status");
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(0)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 互動室から脱退する
     *
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void leaveGuild(ResponseListener listener) {
        StringBuilder urlBuider = new StringBuilder();
        // Sent with method code 1 and no body, like deleteGuild and resignMaster.
        urlBuider.append("/v1/guild/leave");
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(1)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 加入申請を拒絶する
     *
     * @param guild_request_id  申請リクエストID ({@link GuildApi#getRequests})
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void rejectRequest(
        final int guild_request_id,
        ResponseListener listener) {
        final String url = "" + "/" + guild_request_id;
        // Mirrors acceptRequest but the path ends in /rejection; both use method code 1.
        new SakashoRequest().setApiPath("/v1/guild/request" + url + "/rejection")
            .setHttpMethod(1)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * マスター権限を譲渡する
     *
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void resignMaster(ResponseListener listener) {
        StringBuilder urlBuider = new StringBuilder();
        // No target player is sent; the request carries no body.
        urlBuider.append("/v1/guild/resign/master");
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(1)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 互動室を検索する
     *
     * @param name  検索対象の互動室名
     * @param point_from  活動ポイントを範囲検索する場合の最小値
     * @param point_to  活動ポイントを範囲検索する場合の最大値
     * @param guild_policy_id  検索対象の互動室ポリシーID
     * @param master_player_id  検索対象の授与者のプレイヤーID
     * @param sort_key  互動室検索結果のソート基準
     * @param sort_order  互動室検索結果のソート順
     * @param page  取得するページ
     * @param ipp  1ページあたりのアイテム数
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void searchGuilds(
        final String name,
        final Integer point_from,
        final Integer point_to,
        final Integer guild_policy_id,
        final Integer master_player_id,
        final Integer sort_key,
        final Integer sort_order,
        final int page,
        final int ipp,
        ResponseListener listener) {
        StringBuilder urlBuider = new StringBuilder();
        urlBuider.append("/v1/guild/search");
        // page and ipp are always present, so every optional filter can be appended with a leading
        // &. Each null filter is left out entirely. Example: name "a b" and point_from 10 with
        // page 1 and ipp 10 give ?page=1&ipp=10&name=a+b&point_from=10.
        urlBuider.append("?page=").append(page);
        urlBuider.append("&ipp=").append(ipp);
        if (name != null) {
            // Only name is URL-encoded, because it is the only free-text filter.
            urlBuider.append("&name=").append(EncodingUtil.urlEncode(name));
        }
        if (point_from != null) {
            urlBuider.append("&point_from=").append(point_from);
        }
        if (point_to != null) {
            urlBuider.append("&point_to=").append(point_to);
        }
        if (guild_policy_id != null) {
            urlBuider.append("&guild_policy_id=").append(guild_policy_id);
        }
        if (master_player_id != null) {
            urlBuider.append("&master_player_id=").append(master_player_id);
        }
        if (sort_key != null) {
            urlBuider.append("&sort_key=").append(sort_key);
        }
        if (sort_order != null) {
            urlBuider.append("&sort_order=").append(sort_order);
        }
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(0)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 互動室に加入申請をする
     *
     * @param guild_id  互動室ID
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void joinGuild(
        final int guild_id,
        ResponseListener listener) {
        final String url = "" + "/" + guild_id;
        // Posts to /v1/guild/request/{guild_id}, the same prefix that acceptRequest and
        // rejectRequest extend with a request id.
        new SakashoRequest().setApiPath("/v1/guild/request" + url)
            .setHttpMethod(1)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 互動室マスターの申請拒否フラグを設定する
     *
     * @param deny_flag  申請拒否設定
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void setDenyGuildMasterFlag(
        final boolean deny_flag,
        ResponseListener listener) {
        StringBuilder urlBuider = new StringBuilder();
        urlBuider.append("/v1/guild/deny_guild_master_flag");
        JSONObject jsonObject = new JSONObject();
        try {
            // deny_flag is written as a JSON boolean, not as a string or number.
            jsonObject.put("deny_flag", deny_flag);
        }
        catch (JSONException e) {
            ErrorSender.sendError(listener, "Can't make JSON.");
            return;
        }
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(1)
            .setRequestBody(new CookedRequestBody(jsonObject.toString()))
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 互動室設定
     *
     * @param name  互動室名
     * @param description  互動室紹介文
     * @param policy_id  互動室ポリシーID ({@link GuildApi#getPolicies})
     * @param is_recruiting  true:メンバー募集中, false:メンバー募集中止
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void updateGuild(
        final String name,
        final String description,
        final int policy_id,
        final boolean is_recruiting,
        ResponseListener listener) {
        // バリデーションチェック
        try {
            // Uses the same non-empty rule as createGuild, so a rename to an empty name is
            // rejected locally.
            Validator.checkString(name);
            Validator.checkString(description);
        }
        catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        StringBuilder urlBuider = new StringBuilder();
        urlBuider.append("/v1/guild");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("description", description);
            jsonObject.put("policy_id", policy_id);
            // Sends the same fields as createGuild plus is_recruiting, to /v1/guild with method
            // code 2 instead of 1.
            jsonObject.put("is_recruiting", is_recruiting);
        }
        catch (JSONException e) {
            ErrorSender.sendError(listener, "Can't make JSON.");
            return;
        }
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(2)
            .setRequestBody(new CookedRequestBody(jsonObject.toString()))
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 参加している互動室の参加申請者メンバー情報をまとめて取得する
     *
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void getMyMembers(ResponseListener listener) {
        StringBuilder urlBuider = new StringBuilder();
        // Fixed path with method code 0 and no body.
        urlBuider.append("/v1/guild/me/members");
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(0)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * 自分の互動室情報を取得する
     *
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void getMyGuild(ResponseListener listener) {
        StringBuilder urlBuider = new StringBuilder();
        // Fixed path with method code 0 and no body.
        urlBuider.append("/v1/guild/me");
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(0)
            .send(new CookedResponseDelegate(listener));
    }
    /**
     * プレイヤーIDの配列から互動室情報を取得する
     *
     * @param player_ids  取得したい互動室情報のプレイヤーID配列
     * @param listener WebAPIのレスポンスを受け取るためのリスナ
     */
    public static void getPlayerGuilds(
        final int[] player_ids,
        ResponseListener listener) {
        // バリデーションチェック
        try {
            // Rejects a null or empty array before joinInts would run on it.
            Validator.checkIntArray(player_ids);
        }
        catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        StringBuilder urlBuider = new StringBuilder();
        urlBuider.append("/v1/guild/players");
        // The ids go into the path, not the query, so {3, 8} yields /v1/guild/players/3,8.
        urlBuider.append("/").append(StringUtil.joinInts(player_ids, ","));
        new SakashoRequest().setApiPath(urlBuider.toString())
            .setHttpMethod(0)
            .send(new CookedResponseDelegate(listener));
    }
}
