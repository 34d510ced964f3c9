/*
 * Takes a guild through its life. A master creates, edits and manages it, handles join requests
 * and members, then resigns and deletes it. A player searches, requests to join, claims and
 * donates points, and leaves. Each step is checked by the request line the server saw last and,
 * for some steps, by the body it stored.
 */
package jp.obtarel.sakasho.api;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guilds against the game-server stand-in, as a guild master and as a player who joins. */
@RunWith(RobolectricTestRunner.class)
public class SakashoGuildTest {
    private final Sdk sdk = new Sdk();

    @Before
    public void signIn() throws Exception {
        sdk.signIn();
    }

    /**
     * Takes the success result before reading lastRequest, since the call completes off the test
     * thread.
     */
    private void sent(String request) throws Exception {
        sdk.ok();
        assertEquals(request, Sdk.server.lastRequest);
    }

    @Test
    public void aMasterRunsTheGuild() throws Exception {
        SakashoGuild.createGuild("Knights", "weekly raids", 2, sdk, sdk);
        sent("POST /v1/guild");
        assertEquals("Knights", new JSONObject(Sdk.server.stored("/v1/guild")).getString("name"));
        // Remembers the last request so the test can show that the empty-name create sends
        // nothing: it fails with invalid_argument before reaching the server.
        String before = Sdk.server.lastRequest;
        SakashoGuild.createGuild("", "no name", 2, sdk, sdk);
        assertEquals("invalid_argument", sdk.error().getErrorCode());
        assertEquals(before, Sdk.server.lastRequest);
        SakashoGuild.updateGuild("Knights II", "daily raids", 2, false, sdk, sdk);
        sent("PUT /v1/guild");
        SakashoGuild.getMyGuildRecord(sdk, sdk);
        sent("GET /v1/guild/me");

        SakashoGuild.getGuildRequests(1, 20, sdk, sdk);
        sent("GET /v1/guild/requests?page=1&ipp=20");
        SakashoGuild.acceptGuildRequest(5, sdk, sdk);
        sent("POST /v1/guild/request/5/acceptance");
        SakashoGuild.rejectGuildRequest(6, sdk, sdk);
        sent("POST /v1/guild/request/6/rejection");
        SakashoGuild.getMyGuildMembers(sdk, sdk);
        sent("GET /v1/guild/me/members");
        SakashoGuild.arrangeGuildMemberOrder(new int[] { 11, 10 }, 0, sdk, sdk);
        sent("PUT /v1/guild/member/order");
        // An empty id array fails with invalid_argument instead of being sent.
        SakashoGuild.arrangeGuildMemberOrder(new int[0], 0, sdk, sdk);
        assertEquals("invalid_argument", sdk.error().getErrorCode());
        SakashoGuild.deleteGuildMember(11, sdk, sdk);
        sent("DELETE /v1/guild/member/11");

        SakashoGuild.setDenyGuildMasterFlag(true, sdk, sdk);
        sent("POST /v1/guild/deny_guild_master_flag");
        SakashoGuild.resignGuildMaster(sdk, sdk);
        sent("POST /v1/guild/resign/master");
        SakashoGuild.deleteGuild(sdk, sdk);
        sent("POST /v1/guild/delete");
    }

    @Test
    public void aPlayerFindsJoinsAndLeavesAGuild() throws Exception {
        // Only the criteria fields that were set join the query, after page and ipp, in the order
        // name, point_from, master_player_id, sort_order. An empty criteria below adds nothing,
        // and a null one fails with invalid_argument.
        SakashoGuild.searchGuilds(new SakashoGuildCriteria().setName("Knights").setPointFrom(100)
                .setMasterPlayerId(7).setSortOrder(1), 1, 20, sdk, sdk);
        sent("GET /v1/guild/search?page=1&ipp=20&name=Knights&point_from=100&master_player_id=7&sort_order=1");
        SakashoGuild.searchGuilds(new SakashoGuildCriteria(), 2, 10, sdk, sdk);
        sent("GET /v1/guild/search?page=2&ipp=10");
        SakashoGuild.searchGuilds(null, 1, 20, sdk, sdk);
        assertEquals("invalid_argument", sdk.error().getErrorCode());
        SakashoGuild.getGuildRecord(42, sdk, sdk);
        sent("GET /v1/guild/42");
        SakashoGuild.getGuildMembers(42, sdk, sdk);
        sent("GET /v1/guild/42/members");
        // Player ids are joined with commas into the path, so 10 and 11 give players/10,11.
        SakashoGuild.getPlayerGuildRecords(new int[] { 10, 11 }, sdk, sdk);
        sent("GET /v1/guild/players/10,11");

        SakashoGuild.sendGuildRequest(42, sdk, sdk);
        sent("POST /v1/guild/request/42");
        SakashoGuild.deleteGuildRequest(sdk, sdk);
        sent("DELETE /v1/guild/request");
        SakashoGuild.claimGuildPoint(sdk, sdk);
        sent("POST /v1/guild/claim_point");
        // The donated amount travels in the POST body as point, and it is read back from what the
        // server stored for that path.
        SakashoGuild.donateGuildPoint(30, sdk, sdk);
        sent("POST /v1/guild/donate_point");
        assertEquals(30, new JSONObject(Sdk.server.stored("/v1/guild/donate_point")).getInt("point"));
        SakashoGuild.leaveGuild(sdk, sdk);
        sent("POST /v1/guild/leave");
    }
}
