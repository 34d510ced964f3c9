/*
 * Sends ranking, raid boss, repeated achievement, voting, step-up lot and shared resource calls as
 * a newly signed-in player. Each call is checked by the request line the server saw last, by
 * fields of the success body, or by the error code for a bad argument. All results share one Sdk
 * queue, so every call must be followed by exactly one ok() or error(), or the next check reads a
 * stale result.
 */
package jp.obtarel.sakasho.api;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rankings, raid bosses, achievements, voting, step-up lots and shared resources. */
@RunWith(RobolectricTestRunner.class)
public class RankingRaidVotingTest {
    private final Sdk sdk = new Sdk();

    @Before
    public void signIn() throws Exception {
        sdk.signIn();
    }

    /**
     * Takes the success result before reading lastRequest, because the call finishes off the test
     * thread and reading first could see the previous request. The returned body carries the
     * fields that were sent, for example score 120.5.
     */
    private JSONObject sent(String request) throws Exception {
        JSONObject result = sdk.ok();
        assertEquals(request, Sdk.server.lastRequest);
        return result;
    }

    @Test
    public void rankings() throws Exception {
        SakashoRanking.updateRankingScore(3, 120.5, "boss", sdk, sdk);
        assertEquals(120.5, sent("POST /v1/rankings/3").getDouble("score"), 0);
        SakashoRanking.updateRankingScore(3, 98, sdk, sdk);
        sent("POST /v1/rankings/3");
        // RankType.FRIEND becomes the friend_top path segment, and page 1 with 10 items per page
        // becomes page=1&ipp=10.
        SakashoRanking.getTopRanks(3, SakashoRanking.RankType.FRIEND, 1, 10, sdk, sdk);
        sent("GET /v1/rankings/3/rank/friend_top?page=1&ipp=10");
        SakashoRanking.getRanksAroundSelf(3, SakashoRanking.RankType.ALL, 2, 2, sdk, sdk);
        sent("GET /v1/rankings/3/rank/around?from=2&to=2");
        // A plain int 7 as the rank type fails with general_error, not invalid_argument.
        SakashoRanking.getTopRanks(3, 7, 1, 10, sdk, sdk);
        assertEquals("general_error", sdk.error().getErrorCode());

        SakashoRegularRanking.getRegularRankings("weekly", SakashoRegularRanking.RankingOrder.TARGET_ID_DESC, 1, 5, sdk, sdk);
        sent("GET /v1/regular_ranking/categories/weekly?page=1&ipp=5&sort_by_target_id=desc");
        // Order 9 matches no RankingOrder and fails with invalid_argument.
        SakashoRegularRanking.getRegularRankings("weekly", 9, 1, 5, sdk, sdk);
        assertEquals("invalid_argument", sdk.error().getErrorCode());
    }

    @Test
    public void raidBossesAndAchievements() throws Exception {
        SakashoRaidboss.encounterRaidboss("dragon", sdk, sdk);
        assertEquals("dragon", sent("POST /v1/raidboss").getString("unique_key"));
        // With the flag true the save goes out as PUT; the same call with false sends PATCH to the
        // same path.
        SakashoRaidboss.attackRaidbossAndSave(8, 1, 0, new String[] { "hp" }, new String[] { "base" },
                "{\"gold\":10}", true, sdk, sdk);
        assertEquals(8, sent("PUT /v1/raidboss/entity").getInt("entity_id"));
        SakashoRaidboss.attackRaidbossAndSave(8, 1, 0, new String[] { "hp" }, new String[] { "base" },
                "{\"gold\":11}", false, sdk, sdk);
        sent("PATCH /v1/raidboss/entity");
        // Save data that is a JSON array rather than an object fails with invalid_json.
        SakashoRaidboss.attackRaidbossAndSave(8, 1, 0, new String[] { "hp" }, new String[] { "base" },
                "[1]", true, sdk, sdk);
        assertEquals("invalid_json", sdk.error().getErrorCode());

        SakashoRepeatedAchievement.claimAchievementPrizes(new String[] { "login7", "win10" }, sdk, sdk);
        assertEquals(2, sent("POST /v1/repeated_achievements").getJSONArray("keys").length());
        // The save keys name the player-data path, so base gives /v2/player/base/achievements.
        SakashoRepeatedAchievement.claimAchievementPrizesAndSave(new String[] { "login7" }, new String[] { "base" },
                "{\"gold\":5}", true, sdk, sdk);
        sent("PUT /v2/player/base/achievements");
    }

    @Test
    public void votingAndStepUpLots() throws Exception {
        SakashoVoting.vote("election", "box-a", 1, 3, sdk, sdk);
        sent("POST /v1/voting/vote");
        SakashoVoting.getActiveSchedules(sdk, sdk);
        sent("GET /v1/voting/schedules");
        SakashoVoting.getMyVoteCounts("election", sdk, sdk);
        // This only drains the call's result so it cannot answer the next ok(); its request line
        // is not checked.
        sdk.ok();

        // Seeds the server's reply for the records call, so the key spring that is read back below
        // comes from this stored JSON.
        Sdk.server.store("/v1/step_up_lots", "{\"step_up_lots\":[{\"key\":\"spring\"}]}");
        SakashoStepUpLot.getStepUpLotRecords(sdk, sdk);
        assertEquals("spring", sdk.ok().getJSONArray("step_up_lots").getJSONObject(0).getString("key"));
        // The two probability digit parameters, 4 and 3, are added even though they are not
        // passed.
        SakashoStepUpLot.getStepUpLotDetail("spring", sdk, sdk);
        sent("GET /v1/step_up_lots/spring?item_probability_display_digit=4&group_key_probability_display_digit=3");
        SakashoStepUpLot.purchase("spring", "h1", sdk, sdk);
        assertEquals("h1", sent("POST /v1/step_up_lots/spring/purchase").getString("hash"));
    }

    @Test
    public void sharedResources() throws Exception {
        SakashoSharedResource.createResource(2, "room-7", 600, sdk, sdk);
        assertEquals("room-7", sent("POST /v1/shared_resources").getString("resource_value"));
        SakashoSharedResource.sendMessage(7, "hello", sdk, sdk);
        assertEquals("hello", sent("POST /v1/shared_resources/7/messages").getString("message_value"));
        // FORWARD_MATCH is sent as search_op=1 and DESC as order=2, after page, ipp and the
        // criteria fields.
        SakashoSharedResource.searchResources(new SakashoSharedResourceSearchCriteria().setType(2)
                .setResourceValue("room").setSearchOp(SakashoSharedResource.SearchOp.FORWARD_MATCH),
                SakashoSharedResource.SearchOrder.DESC, 1, 20, sdk, sdk);
        sent("GET /v1/shared_resources/search?page=1&ipp=20&type=2&resource_value=room&search_op=1&order=2");
        // A null criteria with order 0 fails with invalid_argument, and so does an empty id array
        // below.
        SakashoSharedResource.searchResources(null, 0, 1, 20, sdk, sdk);
        assertEquals("invalid_argument", sdk.error().getErrorCode());
        SakashoSharedResource.getResourcesByIds(new int[0], sdk, sdk);
        assertEquals("invalid_argument", sdk.error().getErrorCode());
    }
}
