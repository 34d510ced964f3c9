/*
 * Static entry points for repeated achievements: listing them, reading records by key, claiming
 * prizes, and claiming prizes while saving player data. Each method draws a call id from the core
 * SakashoSystem and wraps it in a SakashoAPICallContext. It passes its arguments and an
 * ApiCallRequest with the callbacks and that id to one AchievementApi method, then returns the
 * context.
 */
package jp.obtarel.sakasho.api;

import unnamed.AchievementApi;
import unnamed.ApiCallRequest;

public class SakashoRepeatedAchievement
{
  private SakashoRepeatedAchievement()
  {
  }

  public static SakashoAPICallContext getAchievements(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    AchievementApi.getRepeatedAchievements(new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * The keys select which records AchievementApi.getRepeatedAchievementsByKey returns.
   */
  public static SakashoAPICallContext getAchievementRecords(String[] keys, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    AchievementApi.getRepeatedAchievementsByKey(keys, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Claims prizes for the keys through AchievementApi.addRepeatedAchievements.
   */
  public static SakashoAPICallContext claimAchievementPrizes(String[] keys, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    AchievementApi.addRepeatedAchievements(keys, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Combines the claim with a player data save (names, data, subset) in one
   * AchievementApi.postPlayerAchievements request.
   */
  public static SakashoAPICallContext claimAchievementPrizesAndSave(String[] keys, String[] playerDataNames, String data, boolean subset, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    AchievementApi.postPlayerAchievements(keys, playerDataNames, data, subset, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }
}
