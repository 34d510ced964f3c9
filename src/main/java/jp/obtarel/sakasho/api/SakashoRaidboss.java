/*
 * Static entry points for raid boss calls: attacking, encountering a boss by key, listing one's
 * own bosses and counts, reading one boss, marking rewards received and asking for help. Each
 * method draws a call id from the core SakashoSystem and wraps it in a SakashoAPICallContext. It
 * hands its arguments and an ApiCallRequest with the callbacks and that id to one RaidBossApi
 * method, then returns the context. No argument is checked here.
 */
package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.RaidBossApi;

public class SakashoRaidboss
{
  private SakashoRaidboss()
  {
  }

  /**
   * One RaidBossApi.postEntityAttack request carries the boss id, count and friend count, the boss
   * data names, and the player data names, data and subset flag.
   */
  public static SakashoAPICallContext attackRaidbossAndSave(int raidBossId, int raidBossCount, int friendCount, String[] raidBossDataNames, String[] playerDataNames, String data, boolean subset, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RaidBossApi.postEntityAttack(raidBossId, raidBossCount, friendCount, raidBossDataNames, playerDataNames, data, subset, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Finds a boss by its unique string key instead of by numeric id and count.
   */
  public static SakashoAPICallContext encounterRaidboss(String raidBossUniqueKey, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RaidBossApi.getRaidBossByKey(raidBossUniqueKey, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Takes no arguments beyond the callbacks.
   */
  public static SakashoAPICallContext getMyRaidbossCounts(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RaidBossApi.getMyCounts(new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Takes no arguments beyond the callbacks, like getMyRaidbossCounts.
   */
  public static SakashoAPICallContext getMyRaidbosses(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RaidBossApi.getMyRaidBoss(new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Pairs the boss id with a player data save (names, data, subset) in one
   * RaidBossApi.postReceivedNames request.
   */
  public static SakashoAPICallContext setRaidbossRewardsReceivedAndSave(int raidBossId, String[] playerDataNames, String data, boolean subset, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RaidBossApi.postReceivedNames(raidBossId, playerDataNames, data, subset, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Identifies the boss by id plus count, as attack and help do, and names which boss data sets to
   * return.
   */
  public static SakashoAPICallContext getRaidboss(int raidBossId, int raidBossCount, String[] raidBossDataNames, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RaidBossApi.getRaidBoss(raidBossId, raidBossCount, raidBossDataNames, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * weakCount, searchKey and weakLevel reach RaidBossApi.postHelp unchanged, alongside the boss
   * id, count and data names.
   */
  public static SakashoAPICallContext requestRaidbossHelp(int raidBossId, int raidBossCount, int weakCount, String[] raidBossDataNames, String searchKey, int weakLevel, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    RaidBossApi.postHelp(raidBossId, raidBossCount, weakCount, raidBossDataNames, searchKey, weakLevel, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }
}
