/*
 * Static entry points for rankings: listing them, reading one by id or several by key, reading
 * ranks around the player or from the top, posting a score and claiming rewards. Each method draws
 * a call id from the core SakashoSystem and wraps it in a SakashoAPICallContext. It passes its
 * arguments and an ApiCallRequest with the callbacks and that id to one RankingApi method, then
 * returns the context. The only overload fills a null tag into the score post.
 */
package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.RankingApi;

public class SakashoRanking
{
  private SakashoRanking()
  {
  }

  public static SakashoAPICallContext getRankings(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    // Lists rankings with no filter arguments.
    RankingApi.getRankings(new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  public static SakashoAPICallContext getRankingRecord(int rankingId, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    // Reads one ranking by numeric id through RankingApi.getRanking.
    RankingApi.getRanking(rankingId, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Asks for ranksAbove entries above and ranksBelow below the player's own rank; the counts and
   * friendsOrAll pass through unchecked.
   */
  public static SakashoAPICallContext getRanksAroundSelf(int rankingId, int friendsOrAll, int ranksAbove, int ranksBelow, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RankingApi.getRankAround(rankingId, friendsOrAll, ranksAbove, ranksBelow, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Pages through the top of a ranking; page and itemsPerPage go to RankingApi.getRankTop as
   * given.
   */
  public static SakashoAPICallContext getTopRanks(int rankingId, int friendsOrAll, int page, int itemsPerPage, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RankingApi.getRankTop(rankingId, friendsOrAll, page, itemsPerPage, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Full score post; the tag travels with the score to RankingApi.postScore.
   */
  public static SakashoAPICallContext updateRankingScore(int rankingId, double score, String tag, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RankingApi.postScore(rankingId, score, tag, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Claims rewards for one ranking id through RankingApi.getRankRewards.
   */
  public static SakashoAPICallContext claimRankingRewards(int rankingId, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RankingApi.getRankRewards(rankingId, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Posts the score with a null tag.
   */
  public static SakashoAPICallContext updateRankingScore(int rankingId, double score, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    return updateRankingScore(rankingId, score, null, onSuccess, onError);
  }

  /**
   * Reads rankings by string keys instead of ids, through RankingApi.getRankingMasters.
   */
  public static SakashoAPICallContext getRankingRecordsByKeys(String[] rankingKeys, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RankingApi.getRankingMasters(rankingKeys, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Named int values 0 and 1; the friendsOrAll parameters above are plain ints, passed on without
   * being checked against them.
   */
  public static class RankType
  {
    public static final int ALL = 0;
    public static final int FRIEND = 1;
  }
}
