/*
 * Static entry points for player data: loading, saving, searching, fetching by player id and
 * deleting named data sets. Each overload either fills in defaults and calls a fuller form, or
 * runs the same three steps. It draws a call id from the core SakashoSystem, wraps it in a
 * SakashoAPICallContext, and hands its arguments plus an ApiCallRequest holding the callbacks and
 * that id to one PlayerApi method. The returned context and the request carry the same id.
 * SearchOrder packs sort choices into the int bitmask that the search call sends.
 */
package jp.obtarel.sakasho.api;

import java.util.EnumSet;

import unnamed.ApiCallRequest;
import unnamed.ErrorCode;
import unnamed.ErrorSender;
import unnamed.PlayerApi;

public class SakashoPlayerData
{
  /**
   * Data name used when a caller gives none; DEFAULT_PLAYER_DATA_NAMES holds it as the one-element
   * array the short overloads actually pass on.
   */
  public static final String DEFAULT_PLAYER_DATA_NAME = "base";
  public static final String[] DEFAULT_PLAYER_DATA_NAMES = new String[] {
    "base"
  };

  private SakashoPlayerData()
  {
  }

  /**
   * Full form of the load call; the names and forceLoad reach PlayerApi.getPlayersWithToken
   * unchanged, and the context is returned right after the hand-off.
   */
  public static SakashoAPICallContext loadPlayerData(String[] playerDataNames, boolean forceLoad, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    PlayerApi.getPlayersWithToken(playerDataNames, forceLoad, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Same load with forceLoad set to false.
   */
  public static SakashoAPICallContext loadPlayerData(String[] playerDataNames, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    return SakashoPlayerData.loadPlayerData(playerDataNames, false, onSuccess, onError);
  }

  /**
   * Loads only the default "base" data set, without forcing.
   */
  public static SakashoAPICallContext loadPlayerData(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    return SakashoPlayerData.loadPlayerData(DEFAULT_PLAYER_DATA_NAMES, false, onSuccess, onError);
  }

  /**
   * Full form of the save call, which every other savePlayerData overload ends in; names, data,
   * the subset flag, item ids and attempt all go to PlayerApi.getPlayerInventories in a single
   * request.
   */
  public static SakashoAPICallContext savePlayerData(String[] playerDataNames, String data, boolean subset, int[] inventoryItemIds, String attempt, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    PlayerApi.getPlayerInventories(playerDataNames, data, subset, inventoryItemIds, attempt, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Passes a null attempt.
   */
  public static SakashoAPICallContext savePlayerData(String[] playerDataNames, String data, boolean subset, int[] inventoryItemIds, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    return SakashoPlayerData.savePlayerData(playerDataNames, data, subset, inventoryItemIds, null, onSuccess, onError);
  }

  /**
   * Shortest form; the chain fills default names, then subset true, then null item ids, then null
   * attempt, so savePlayerData(d, ok, ng) ends as savePlayerData({"base"}, d, true, null, null,
   * ok, ng).
   */
  public static SakashoAPICallContext savePlayerData(String data, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    return SakashoPlayerData.savePlayerData(DEFAULT_PLAYER_DATA_NAMES, data, onSuccess, onError);
  }

  /**
   * Defaults subset to true.
   */
  public static SakashoAPICallContext savePlayerData(String[] playerDataNames, String data, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    return SakashoPlayerData.savePlayerData(playerDataNames, data, true, onSuccess, onError);
  }

  public static SakashoAPICallContext savePlayerData(String data, boolean subset, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    return SakashoPlayerData.savePlayerData(DEFAULT_PLAYER_DATA_NAMES, data, subset, onSuccess, onError);
  }

  /**
   * Passes null inventory item ids.
   */
  public static SakashoAPICallContext savePlayerData(String[] playerDataNames, String data, boolean subset, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    return SakashoPlayerData.savePlayerData(playerDataNames, data, subset, null, onSuccess, onError);
  }

  /**
   * Uses the default "base" names and keeps the given item ids.
   */
  public static SakashoAPICallContext savePlayerData(String data, int[] inventoryItemIds, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    return SakashoPlayerData.savePlayerData(DEFAULT_PLAYER_DATA_NAMES, data, inventoryItemIds, onSuccess, onError);
  }

  /**
   * Keeps the item ids but defaults subset to true.
   */
  public static SakashoAPICallContext savePlayerData(String[] playerDataNames, String data, int[] inventoryItemIds, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    return SakashoPlayerData.savePlayerData(playerDataNames, data, true, inventoryItemIds, onSuccess, onError);
  }

  /**
   * Unpacks the criteria into separate arguments for PlayerApi.searchPlayers and turns the sort
   * set into a bitmask through SearchOrder.asInt, so a null or empty set sends 0.
   */
  public static SakashoAPICallContext searchForPlayer(SakashoPlayerCriteria searchCriteria, String[] playerDataNames, EnumSet<SakashoPlayerData.SearchOrder> sortOrder, int page, int itemsPerPg, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    ApiCallRequest request = new ApiCallRequest(onSuccess, onError, callId);
    // A null criteria cannot be unpacked, so the error INVALID_ARGUMENT is reported through
    // ErrorSender on the same request and PlayerApi is not called; the context is still returned.
    if (searchCriteria == null) {
      ErrorSender.sendErrorCode(request, ErrorCode.INVALID_ARGUMENT, null);
    } else {
      PlayerApi.searchPlayers(searchCriteria.getKey(), searchCriteria.getEqualTo(), searchCriteria.getNumberFrom(), searchCriteria.getNumberTo(), searchCriteria.getStringStartsWith(), searchCriteria.getOnlyFriends(), searchCriteria.getExcludeAccountBan(), playerDataNames, SearchOrder.asInt(sortOrder), page, itemsPerPg, request);
    }
    return context;
  }

  public static SakashoAPICallContext searchForPlayer(String key, String value, String[] playerDataNames, EnumSet<SakashoPlayerData.SearchOrder> sortOrder, int page, int itemsPerPg, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    // Builds an equality criteria from a string value and reuses the criteria form, including its
    // null check.
    return searchForPlayer(SakashoPlayerCriteria.newCriteriaEqualTo(key, value), playerDataNames, sortOrder, page, itemsPerPg, onSuccess, onError);
  }

  public static SakashoAPICallContext searchForPlayer(String key, int value, String[] playerDataNames, EnumSet<SakashoPlayerData.SearchOrder> sortOrder, int page, int itemsPerPg, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    // Same as the string form, but the criteria compares against an int value.
    return searchForPlayer(SakashoPlayerCriteria.newCriteriaEqualTo(key, value), playerDataNames, sortOrder, page, itemsPerPg, onSuccess, onError);
  }

  /**
   * The bounds are boxed Integers, so either may be null; they reach
   * SakashoPlayerCriteria.newCriteriaFromTo as given.
   */
  public static SakashoAPICallContext searchForPlayerFromTo(String key, Integer from, Integer to, String[] playerDataNames, EnumSet<SakashoPlayerData.SearchOrder> sortOrder, int page, int itemsPerPg, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    return searchForPlayer(SakashoPlayerCriteria.newCriteriaFromTo(key, from, to), playerDataNames, sortOrder, page, itemsPerPg, onSuccess, onError);
  }

  public static SakashoAPICallContext searchForPlayerStartsWith(String key, String value, String[] playerDataNames, EnumSet<SakashoPlayerData.SearchOrder> sortOrder, int page, int itemsPerPg, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    // Prefix match on a string value, again routed through the criteria form.
    return searchForPlayer(SakashoPlayerCriteria.newCriteriaStartsWith(key, value), playerDataNames, sortOrder, page, itemsPerPg, onSuccess, onError);
  }

  /**
   * Fetches the named data sets of the given player ids with one PlayerApi.getPlayersByIdAndNames
   * request.
   */
  public static SakashoAPICallContext getPlayerData(int[] playerIds, String[] playerDataNames, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    PlayerApi.getPlayersByIdAndNames(playerIds, playerDataNames, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Sends the names to PlayerApi.getPlayerProfiles with a fresh call id and returns its context.
   */
  public static SakashoAPICallContext deletePlayerData(String[] playerDataNames, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    PlayerApi.getPlayerProfiles(playerDataNames, new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Sort choices as bit flags; every value other than NONE is a distinct power of two, so several
   * can be OR-ed into one int.
   */
  public static enum SearchOrder
  {
    NONE(0), KEY_ASC(1), KEY_DESC(2), UPDATED_AT_ASC(4), UPDATED_AT_DESC(8);

    private int value;

    private SearchOrder(int value) {
      this.value = value;
    }

    public final int asInt() {
      return this.value;
    }

    /**
     * Decodes a bitmask by testing each constant's bit; NONE is 0, so its test never holds, and 5
     * yields {KEY_ASC, UPDATED_AT_ASC} while 0 yields an empty set.
     */
    public static EnumSet<SearchOrder> enumSetOf(int value) {
      EnumSet set = EnumSet.noneOf(SakashoPlayerData.SearchOrder.class);
      for (SakashoPlayerData.SearchOrder e : SakashoPlayerData.SearchOrder.values()) {
        if ((e.asInt() & value) > 0) {
          set.add(e);
        }
      }
      return set;
    }

    /**
     * Encodes a set as the OR of its values: {KEY_DESC, UPDATED_AT_DESC} gives 2 | 8 = 10; null or
     * empty gives NONE's 0, and so does a set holding only NONE.
     */
    public static int asInt(EnumSet<SearchOrder> enumSet) {
      if ((enumSet == null) || (enumSet.isEmpty())) {
        return NONE.asInt();
      }
      int value = 0;
      for (SakashoPlayerData.SearchOrder item : enumSet) {
        value |= item.asInt();
      }
      return value;
    }
  }
}
