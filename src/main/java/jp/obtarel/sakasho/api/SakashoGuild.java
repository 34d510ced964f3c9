package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.ErrorCode;
import unnamed.ErrorSender;
import unnamed.GuildApi;

/**
 * ギルドに関するAPI群。
 */
public class SakashoGuild {

	/**
	 * Only static calls are offered here, so the constructor is private and no instance is ever
	 * made.
	 */
	private SakashoGuild() {
	}

	/**
	 * ギルドを新規登録します。
	 * @param name                   ギルド名
	 * @param description            ギルド説明
	 * @param guildPolicyRecordId    ギルドポリシーのレコードID
	 * @param onSuccess              成功時のコールバック
	 * @param onError                失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext createGuild(String name, String description, int guildPolicyRecordId, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		// Every call in this class follows one pattern. It takes a fresh id, wraps it in the
		// returned context, and hands the same id to the ApiCallRequest that carries both
		// callbacks. The returned context holds only that id, so results can reach the caller only
		// through onSuccess or onError.
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// Name, description and guildPolicyRecordId are forwarded as they are. No null, range or
		// existence check happens on this side.
		GuildApi.createGuild(name, description, guildPolicyRecordId, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルドをアップデートします。
	 * @param name                ギルド名
	 * @param description         ギルド説明
	 * @param guildPolicyRecordId ギルドポリシーのレコードID
	 * @param isRecruiting        登録メンバーの募集の有無
	 * @param onSuccess           成功時のコールバック
	 * @param onError             失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext updateGuild(String name, String description, int guildPolicyRecordId, boolean isRecruiting, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// All four fields are sent on every update, together with isRecruiting. A caller changing
		// one field must still pass values for the others.
		GuildApi.updateGuild(name, description, guildPolicyRecordId, isRecruiting, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルドを取得します。
	 *
	 * @param guildId ギルドID
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getGuildRecord(int guildId, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// guildId is forwarded unchecked. getGuildMembers takes the same kind of id.
		GuildApi.getGuild(guildId, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルドを削除します。
	 *
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext deleteGuild(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// No guild id is passed in, so the caller does not choose which guild is deleted. The same
		// holds for leaveGuild below.
		GuildApi.deleteGuild(new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルドから脱退します。
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext leaveGuild(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		GuildApi.leaveGuild(new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルドの一覧を検索条件を指定してまとめて取得します。
	 * @param criteria  ギルド検索条件
	 * @param page      ページ番号
	 * @param ipp       ページあたりの件数
	 * @param onSuccess 成功時のコールバック
	 * @param onError   失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext searchGuilds(SakashoGuildCriteria criteria, int page, int ipp, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// The request is built before the null check because the error path needs it as well.
		ApiCallRequest r = new ApiCallRequest(onSuccess, onError, uid);

		// A null criteria never reaches GuildApi. It is reported through ErrorSender with
		// ErrorCode.INVALID_ARGUMENT, and the context is still returned. Fields inside a non-null criteria may
		// themselves be null and are passed through unchanged.
		if (criteria == null) {
			ErrorSender.sendErrorCode(r, ErrorCode.INVALID_ARGUMENT, null);
		} else {
			// Argument order matters here. pointFrom and pointTo, and sortKey and sortOrder, share
			// a type, so swapping them still compiles and quietly changes the search.
			GuildApi.searchGuilds(
					criteria.getName(), criteria.getPointFrom(),
					criteria.getPointTo(), criteria.getGuildPolicyId(),
					criteria.getMasterPlayerId(), criteria.getSortKey(),
					criteria.getSortOrder(), page, ipp, r);
		}
		return c;
	}

	/**
	 * プレイヤーのギルドのレコード群を取得します。
	 * @param playerIds プレイヤーIDの配列
	 * @param onSuccess 成功時のコールバック
	 * @param onError   失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getPlayerGuildRecords(int[] playerIds, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// playerIds is forwarded without a null or empty check, unlike criteria in searchGuilds.
		GuildApi.getPlayerGuilds(playerIds, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 *  自分のギルドを取得します。
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getMyGuildRecord(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		GuildApi.getMyGuild(new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * 自分のギルドメンバーを取得します。
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getMyGuildMembers(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		GuildApi.getMyMembers(new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルドポイントを受け取ります。
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext claimGuildPoint(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// claimPoint takes no amount. Only donateGuildPoint carries a point value.
		GuildApi.claimPoint(new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 *  ギルドにポイントを寄付します。
	 * @param point     寄付するポイント
	 * @param onSuccess 成功時のコールバック
	 * @param onError   失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext donateGuildPoint(int point, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// point is forwarded unchecked. Zero or negative values are not rejected on this side.
		GuildApi.donatePoint(point, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 *  ギルドのメンバーを削除します。
	 * @param playerId                削除するプレイヤーID
	 * @param onSuccess               成功時のコールバック
	 * @param onError                 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext deleteGuildMember(int playerId, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		GuildApi.removeMember(playerId, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルドのメンバー順序を変更します。
	 * @param memberPlayerIds       並び替えるメンバーの player_id の配列
	 * @param index                 指定した順での開始index
	 * @param onSuccess             成功時のコールバック
	 * @param onError               失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext arrangeGuildMemberOrder(int[] memberPlayerIds, int index, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// index is the start position for the given order. The array and index are forwarded
		// together, and their consistency is not checked here.
		GuildApi.setMemberOrder(memberPlayerIds, index, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルドに参加申請を送信します。
	 * @param guildId ギルドID
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext sendGuildRequest(int guildId, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// The public name speaks of a request, but this calls GuildApi.joinGuild with the target
		// guild's id.
		GuildApi.joinGuild(guildId, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルド参加申請一覧情報を取得します。
	 * @param page ページ番号
	 * @param ipp ページあたりの件数
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getGuildRequests(int page, int ipp, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		GuildApi.getRequests(page, ipp, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルド参加リクエストを削除します。
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext deleteGuildRequest(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// No player or guild id is passed, unlike acceptGuildRequest and rejectGuildRequest, which
		// both name a player_id.
		GuildApi.cancelRequests(new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルド参加リクエストを承認します。
	 * @param player_id プレイヤーID
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext acceptGuildRequest(int player_id, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// player_id is forwarded as is. rejectGuildRequest takes the same kind of id.
		GuildApi.acceptRequest(player_id, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルド参加リクエストを拒否します。
	 * @param player_id プレイヤーID
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext rejectGuildRequest(int player_id, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		GuildApi.rejectRequest(player_id, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルドのマスターを引退します。
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext resignGuildMaster(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		GuildApi.resignMaster(new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルドマスター拒否フラグを設定します。
	 * @param isDeny 拒否する場合はtrue
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext setDenyGuildMasterFlag(boolean isDeny, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// true sets the deny flag and false clears it. The value is forwarded unchanged.
		GuildApi.setDenyGuildMasterFlag(isDeny, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * 自分のギルドのステータスを取得します。
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getMyGuildStatus(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		GuildApi.getMyStatus(new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルドポリシーの一覧を取得します。
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getGuildPolicyRecords(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		GuildApi.getPolicies(new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * ギルドのメンバーを取得します。
	 * @param guildId   ギルドID。
	 * @param onSuccess 成功時のコールバック
	 * @param onError   失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getGuildMembers(int guildId, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		GuildApi.getMembers(guildId, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

}
