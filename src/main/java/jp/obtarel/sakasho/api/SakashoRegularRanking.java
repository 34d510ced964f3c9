/*
 * Static entry points for regular rankings: paging through categories, reading a category's
 * rankings in a given order, and reading ranks of a target from the top or around it. Each method
 * draws a call id from the core SakashoSystem and wraps it in a SakashoAPICallContext. It passes
 * its arguments and an ApiCallRequest with the callbacks and that id to one RegularRankingApi
 * method, then returns the context. RankingOrder names the int values for the order argument.
 */
package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.RegularRankingApi;

public class SakashoRegularRanking
{
  private SakashoRegularRanking()
  {
  }

  /**
   * Pages through categories; page and itemsPerPage pass through unchecked.
   */
  public static SakashoAPICallContext getRegularRankingCategories(int page, int itemsPerPage, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RegularRankingApi.getCategories(page, itemsPerPage, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * order is a plain int sent as given, so values outside RankingOrder are not rejected here.
   */
  public static SakashoAPICallContext getRegularRankings(String categoryKey, int order, int page, int itemsPerPage, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RegularRankingApi.getCategoryRanking(categoryKey, order, page, itemsPerPage, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Pages through a category from the top for the given target id.
   */
  public static SakashoAPICallContext getRegularRankingTopRanks(String categoryKey, String targetId, int page, int itemsPerPage, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RegularRankingApi.getUserCategoryRanking(categoryKey, targetId, page, itemsPerPage, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * playerId is a boxed Integer and may be null; it reaches
   * RegularRankingApi.getUserCategoryAround as given.
   */
  public static SakashoAPICallContext getRegularRankingRanksAroundTarget(String categoryKey, String targetId, int ranksAbove, int ranksBelow, Integer playerId, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RegularRankingApi.getUserCategoryAround(categoryKey, targetId, ranksAbove, ranksBelow, playerId, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Uses order 0, the value of RankingOrder.NONE.
   */
  public static SakashoAPICallContext getRegularRankings(String categoryKey, int page, int itemsPerPage, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    return getRegularRankings(categoryKey, 0, page, itemsPerPage, onSuccess, onError);
  }

  public static class RankingOrder
  {
    public static final int NONE = 0;
    public static final int TARGET_ID_ASC = 1;
    public static final int TARGET_ID_DESC = 2;
  }
}
