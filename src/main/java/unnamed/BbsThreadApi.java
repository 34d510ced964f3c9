/*
 * Builds requests for bulletin-board threads, thread comments and comment marks under
 * /v1/bbs/threads. Each call sends a new SakashoRequest whose response reaches the caller's
 * ResponseListener through CookedResponseDelegate. When a method finds a negative id, missing
 * required text or an unknown option code, it reports ErrorCode.BAD_REQUEST to the callback and
 * returns without sending anything. threadPath and commentPath supply the shared path prefixes.
 * Create and update calls share buildThreadJson or buildCommentJson, so the same rules for leaving
 * out null, negative and unset values apply to both.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 掲示板
 */
public class BbsThreadApi {

    private static final String TAG = BbsThreadApi.class.getSimpleName();

    // ID リストが未指定であることを表す値
    public static final int[] UNSET_IDS = {-1};

    /**
     * Not instantiable; every member is static, so calls carry no per-instance state.
     */
    private BbsThreadApi() {
    }

    /**
     * Accepts any non-negative int, so 0 and 42 pass and -1 fails; a negative thread or comment id
     * becomes BAD_REQUEST in every caller.
     */
    private static boolean isValidId(int n) {
        return (0 <= n) && (n <= Integer.MAX_VALUE);
    }

    /**
     * Same range test as isValidId, used for the mark id in fetchCommentMarks and sendMark.
     */
    private static boolean isValidMarkId(int n) {
        return (0 <= n) && (n <= Integer.MAX_VALUE);
    }

    /**
     * Returns a fresh mutable builder so callers can append a query string or further segments,
     * e.g. threadId 42 gives "/v1/bbs/threads/42". It throws on a bad id, and every caller turns
     * that into BAD_REQUEST.
     */
    private static StringBuilder threadPath(int threadId) throws IllegalArgumentException {
        if (!isValidId(threadId)) {
            throw new IllegalArgumentException();
        }

        return new StringBuilder("/v1/bbs")
                .append("/threads/").append(threadId);
    }

    /**
     * Both ids must pass isValidId; threadId 42 and commentId 7 give
     * "/v1/bbs/threads/42/comments/7".
     */
    private static StringBuilder commentPath(int threadId, int commentId) throws IllegalArgumentException {
        if (!isValidId(threadId) || !isValidId(commentId)) {
            throw new IllegalArgumentException();
        }

        return new StringBuilder("/v1/bbs")
                .append("/threads/").append(threadId)
                .append("/comments/").append(commentId);
    }

    /**
     * スレッドコメント取得
     */
    public static void fetchComment(int threadId, int commentId, ResponseListener callback) {
        // No setHttpMethod call here, as with every fetch method in this class; only the path
        // identifies the comment.
        final StringBuilder apiPath;
        try {
            apiPath = commentPath(threadId, commentId);
        } catch (IllegalArgumentException e) {
            // The error goes to the callback and the method returns, so no request is built for a
            // bad id.
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * スレッドコメント一覧取得
     */
    public static void fetchThreadComments(int threadId, int userId, boolean includeDeleted, int sortOrder, int page, int itemsPerPage, ResponseListener callback) {
        final StringBuilder apiPath;
        try {
            apiPath = threadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        // page and itemsPerPage are appended unchecked. For example threadId 5, page 1,
        // itemsPerPage 20, sortOrder 0, userId 9 and includeDeleted false give
        // "/v1/bbs/threads/5?page=1&ipp=20&sort_order=desc&writer_id=9&exclude_deleted=1".
        apiPath.append("?page=").append(page)
                .append("&ipp=").append(itemsPerPage)
                .append("&sort_order=");
        // 0: 降順, 1: 昇順
        switch (sortOrder) {
            case 0:
                apiPath.append("desc");
                break;
            case 1:
                apiPath.append("asc");
                break;
            // The half-built path is discarded, so an unknown sortOrder (anything but 0 or 1)
            // sends nothing.
            default:
                ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
                return;
        }
        // 0 means no writer filter; any other value, negative included, is sent as writer_id.
        if (userId != 0) {
            apiPath.append("&writer_id=").append(userId);
        }
        // Deleted comments are filtered only by sending this flag; when includeDeleted is true no
        // parameter is added.
        if (!includeDeleted) {
            apiPath.append("&exclude_deleted=1");
        }

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * スレッドコメントに対するマーク取得
     */
    public static void fetchCommentMarks(int threadId, int commentId, int markId, int page, int itemsPerPage, ResponseListener callback) {
        // The mark id is checked before the thread and comment ids, but each failure gives the
        // same BAD_REQUEST.
        if (!isValidMarkId(markId)) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        final StringBuilder apiPath;
        try {
            // For example thread 42, comment 7, mark 3 gives
            // "/v1/bbs/threads/42/comments/7/marks/3".
            apiPath = commentPath(threadId, commentId)
                    .append("/marks/").append(markId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        apiPath.append("?page=").append(page)
                .append("&ipp=").append(itemsPerPage);

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * スレッド検索
     */
    public static void fetchThreads(int filterOp, int createdByUserId,
                                    String group, boolean excludeBlockedThreads, int sortBy, int sortOrder, int page, int itemsPerPage, ResponseListener callback) {
        // Searches the thread collection itself, so no thread id is validated; only the three
        // option codes can reject the call.
        final StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/bbs/threads")
                .append("?page=").append(page)
                .append("&ipp=").append(itemsPerPage)
                .append("&filter_op=");

        // 0: and, 1: or
        switch (filterOp) {
            case 0:
                apiPath.append("and");
                break;
            case 1:
                apiPath.append("or");
                break;
            default:
                ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
                return;
        }

        // 0 means no owner filter.
        if (createdByUserId != 0) {
            apiPath.append("&filter_by_thread_owner_id=").append(createdByUserId);
        }

        if (group != null) {
            // The group is free text placed in the query string, so it is URL-encoded; null leaves
            // the filter out.
            apiPath.append("&filter_by_thread_group=").append(EncodingUtil.urlEncode(group));
        }

        if (excludeBlockedThreads) {
            apiPath.append("&exclude_blocked_threads=1");
        }

        apiPath.append("&sort_by=");
        // Codes 0 to 3 select the sort key. For example filterOp 1, createdByUserId 0, group null,
        // excludeBlockedThreads false, sortBy 3, sortOrder 0, page 2, itemsPerPage 10 give
        // "/v1/bbs/threads?page=2&ipp=10&filter_op=or&sort_by=thread_score&sort_order=desc".
        switch (sortBy) {
            case 0:
                apiPath.append("last_comment_written_at");
                break;
            case 1:
                apiPath.append("last_comment_updated_at");
                break;
            case 2:
                apiPath.append("thread_created_at");
                break;
            case 3:
                apiPath.append("thread_score");
                break;
            default:
                ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
                return;
        }

        apiPath.append("&sort_order=");
        // 0: 降順, 1: 昇順
        switch (sortOrder) {
            case 0:
                apiPath.append("desc");
                break;
            case 1:
                apiPath.append("asc");
                break;
            default:
                ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
                return;
        }

        new SakashoRequest().setApiPath(apiPath.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * スレッド作成
     */
    public static void postThread(String title, String detail,
                                  String thread_group, String extra,
                                  int min_comment_bytes, int max_comment_bytes, int max_comments, int expire_days,
                                  int thread_score,
                                  int[] read_do_ids,
                                  int[] comment_do_ids,
                                  int[] edit_do_ids,
                                  int ignore_blacklist_if_uid,
                                  ResponseListener callback) {
        // Only creation requires a title; updateThread accepts null because buildThreadJson then
        // leaves the key out.
        if (title == null) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        final StringBuilder apiPath =
                new StringBuilder().append("/v1/bbs/threads");
        final JSONObject data;
        try {
            data = buildThreadJson(title, detail,
                    thread_group, extra,
                    min_comment_bytes, max_comment_bytes, max_comments, expire_days,
                    thread_score,
                    read_do_ids,
                    comment_do_ids,
                    edit_do_ids,
                    ignore_blacklist_if_uid);
        } catch (JSONException e) {
            // A failure while building JSON is reported as a plain error message rather than
            // BAD_REQUEST.
            ErrorSender.sendError(callback, "System error");
            return;
        }

        // Uses method code 1 with the JSON as the body; postComment, postInquiry and postOpinion
        // use the same code.
        new SakashoRequest().setApiPath(apiPath.toString())
                .setHttpMethod(1)
                .setRequestBody(new CookedRequestBody(data.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    private static JSONObject buildThreadJson(String title, String detail,
                                              String thread_group, String extra,
                                              int min_comment_bytes, int max_comment_bytes, int max_comments, int expire_days,
                                              int thread_score,
                                              int[] read_do_ids,
                                              int[] comment_do_ids,
                                              int[] edit_do_ids,
                                              int ignore_blacklist_if_uid) throws JSONException {
        // Null strings and negative limits are left out, while 0 is sent. thread_score is always
        // written, so an update through updateThread also sends it.
        final JSONObject threadJson = new JSONObject();

        if (title != null) {
            threadJson.put("title", title);
        }

        if (detail != null) {
            threadJson.put("detail", detail);
        }

        if (thread_group != null) {
            threadJson.put("thread_group", thread_group);
        }

        if (extra != null) {
            threadJson.put("extra", extra);
        }

        if (min_comment_bytes >= 0) {
            threadJson.put("min_comment_bytes", min_comment_bytes);
        }

        if (max_comment_bytes >= 0) {
            threadJson.put("max_comment_bytes", max_comment_bytes);
        }

        if (max_comments >= 0) {
            threadJson.put("max_comments", max_comments);
        }

        if (expire_days >= 0) {
            threadJson.put("expire_days", expire_days);
        }

        threadJson.put("thread_score", thread_score);

        // The three arrays are sent under the keys read_player_ids, write_player_ids and
        // update_player_ids, following putIds's rule for unset arrays.
        putIds(read_do_ids, "read_player_ids", threadJson);
        putIds(comment_do_ids, "write_player_ids", threadJson);
        putIds(edit_do_ids, "update_player_ids", threadJson);

        // A negative value leaves apply_owner_blacklist out, 0 sends false and any positive value
        // sends true; for example -1 omits it and 5 sends true.
        if (ignore_blacklist_if_uid >= 0) {
            threadJson.put("apply_owner_blacklist", ignore_blacklist_if_uid != 0);
        }

        return threadJson;
    }

    /**
     * An array is skipped when it is null or is exactly one element equal to UNSET_IDS[0]. An
     * empty array is still sent as [], and {-1, 2} is sent in full because its length differs. The
     * length test runs first, so ids[0] is never read on an empty array.
     */
    private static void putIds(int[] ids, String keyName, JSONObject data) throws JSONException {
        if (ids != null &&
                !(ids.length == UNSET_IDS.length && ids[0] == UNSET_IDS[0])) {
            JSONArray dataIdsJson = new JSONArray();
            for (int id : ids) {
                dataIdsJson.put(id);
            }
            data.put(keyName, dataIdsJson);
        }
    }

    /**
     * スレッドコメント作成
     */
    public static void postComment(int threadId, String content, String capcode, String extra, int replyTo, boolean sage, ResponseListener callback) {
        // Only creation requires content; updateComment passes null through and the key is then
        // left out.
        if (content == null) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        final StringBuilder apiPath;
        try {
            apiPath = threadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        final JSONObject commentJson;
        try {
            // The comment is posted to the thread path itself, so only threadId is validated.
            commentJson = buildCommentJson(content, capcode, extra, replyTo, sage);
        } catch (JSONException e) {
            ErrorSender.sendError(callback, "System error");
            return;
        }

        new SakashoRequest().setApiPath(apiPath.toString())
                .setHttpMethod(1)
                .setRequestBody(new CookedRequestBody(commentJson.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * capcode goes out under the key "nickname". replyTo 0 means no reply and is left out, while a
     * negative replyTo is sent. sage is always written as a boolean.
     */
    private static JSONObject buildCommentJson(String content, String capcode, String extra, int replyTo, boolean sage) throws JSONException {
        final JSONObject commentJson = new JSONObject();

        if (content != null) {
            commentJson.put("content", content);
        }

        if (capcode != null) {
            commentJson.put("nickname", capcode);
        }

        if (extra != null) {
            commentJson.put("extra", extra);
        }

        if (replyTo != 0) {
            commentJson.put("reply_to", replyTo);
        }

        commentJson.put("sage", sage);

        return commentJson;
    }

    /**
     * スレッド更新
     */
    public static void updateThread(
            int threadId, String title, String detail, String threadGroup, String extra,
            int minCommentBytes, int maxCommentBytes, int maxComments, int expireDays,
            int threadScore,
            int[] readPlayerIds,
            int[] writePlayerIds,
            int[] updatePlayerIds,
            int applyOwnerBlacklist,
            ResponseListener callback) {
        final StringBuilder apiPath;
        try {
            apiPath = threadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        final JSONObject json;
        try {
            json = buildThreadJson(title, detail, threadGroup, extra,
                    minCommentBytes, maxCommentBytes, maxComments, expireDays,
                    threadScore, readPlayerIds, writePlayerIds, updatePlayerIds, applyOwnerBlacklist);
        } catch (JSONException e) {
            ErrorSender.sendError(callback, "System error");
            return;
        }

        // Method code 2 is the one used for every update in this class and for sendMark.
        new SakashoRequest().setApiPath(apiPath.toString())
                .setHttpMethod(2)
                .setRequestBody(new CookedRequestBody(json.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * スレッドコメント更新
     */
    public static void updateComment(int threadId, int commentId, String content, String capcode, String extra, int replyTo, boolean sage, ResponseListener callback) {
        // Unlike postComment, no content check; buildCommentJson leaves a null content key out of
        // the body.
        final StringBuilder apiPath;
        try {
            apiPath = commentPath(threadId, commentId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        final JSONObject commentJson;
        try {
            commentJson = buildCommentJson(content, capcode, extra, replyTo, sage);
        } catch (JSONException e) {
            ErrorSender.sendError(callback, "System error");
            return;
        }

        new SakashoRequest().setApiPath(apiPath.toString())
                .setHttpMethod(2)
                .setRequestBody(new CookedRequestBody(commentJson.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * スレッドコメントのマーク
     */
    public static void markComment(int threadId, int commentId, int markId, ResponseListener callback) {
        // Marking and unmarking differ only in the body key passed to sendMark.
        sendMark(threadId, commentId, markId, "mark_type", callback);
    }

    /**
     * スレッドコメントのマークを外す
     */
    public static void unmarkComment(int threadId, int commentId, int markId, ResponseListener callback) {
        sendMark(threadId, commentId, markId, "unmark_type", callback);
    }

    /**
     * Sends method code 2 to ".../comments/{commentId}/marks" with a one-key body; mark 3 gives
     * {"mark_type":3} or {"unmark_type":3}. The mark id goes in the body here, whereas
     * fetchCommentMarks puts it in the path.
     */
    private static void sendMark(int threadId, int commentId, int markId, String key, ResponseListener callback) {
        if (!isValidMarkId(markId)) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        final StringBuilder apiPath;
        try {
            apiPath = commentPath(threadId, commentId).append("/marks");
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        final JSONObject markJson = new JSONObject();
        try {
            markJson.put(key, markId);
        } catch (JSONException e) {
            // Treated like the JSON builders' failures: a plain error message, not BAD_REQUEST.
            ErrorSender.sendError(callback, "System error");
            return;
        }

        new SakashoRequest().setApiPath(apiPath.toString())
                .setHttpMethod(2)
                .setRequestBody(new CookedRequestBody(markJson.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * スレッド消す
     */
    public static void deleteThread(int threadId, ResponseListener callback) {
        final StringBuilder apiPath;
        try {
            apiPath = threadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        // Deletes use method code 3 and send no body.
        new SakashoRequest().setApiPath(apiPath.toString())
                .setHttpMethod(3)
                .send(new CookedResponseDelegate(callback));
    }


    /**
     * スレッドコメント消す
     */
    public static void deleteComment(int threadId, int commentId, ResponseListener callback) {
        final StringBuilder apiPath;
        try {
            apiPath = commentPath(threadId, commentId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.BAD_REQUEST, null);
            return;
        }

        new SakashoRequest().setApiPath(apiPath.toString())
                .setHttpMethod(3)
                .send(new CookedResponseDelegate(callback));
    }
}
