package jp.obtarel.sakasho.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.URLDecoder;
import java.util.EnumSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Player data, inventory, invite codes and item sets against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDataInventoryTest {
    private final Sdk sdk = new Sdk();

    @Before
    public void signIn() throws Exception {
        sdk.signIn();
    }

    @Test
    public void saveThenLoadTwoNamespaces() throws Exception {
        String[] names = { "base", "deck" };
        // The namespaces are joined with a comma into the path, and this save goes out as PUT with
        // dont_delete=true.
        SakashoPlayerData.savePlayerData(names, "{\"base\":{\"lv\":3},\"deck\":[1,2]}", sdk, sdk);
        sdk.ok();
        assertEquals("PUT /v1/player/base,deck?dont_delete=true", Sdk.server.lastRequest);
        SakashoPlayerData.loadPlayerData(names, sdk, sdk);
        JSONObject loaded = sdk.ok();
        assertEquals(3, loaded.getJSONObject("base").getInt("lv"));
        assertEquals(2, loaded.getJSONArray("deck").length());

        // Not a subset: PATCH, sent as a POST with the override header.
        SakashoPlayerData.savePlayerData(names, "{\"base\":{\"lv\":4}}", false, sdk, sdk);
        sdk.ok();
        assertEquals("PATCH /v1/player/base,deck?dont_delete=true", Sdk.server.lastRequest);

        SakashoPlayerData.deletePlayerData(names, sdk, sdk);
        sdk.ok();
        SakashoPlayerData.loadPlayerData(names, sdk, sdk);
        // After the delete, loading the same namespaces returns an empty object.
        assertEquals(0, sdk.ok().length());
    }

    @Test
    public void searchSendsExactlyOneConditionGroup() throws Exception {
        EnumSet<SakashoPlayerData.SearchOrder> order = EnumSet.of(SakashoPlayerData.SearchOrder.KEY_DESC);
        // A single-key search sends query, key and namespaces, with KEY_DESC sent as
        // order_by_key=2.
        SakashoPlayerData.searchForPlayer("rank", 5, new String[] { "base" }, order, 1, 10, sdk, sdk);
        sdk.ok();
        assertEquals("GET /v2/player_search?page=1&ipp=10&query=5&key=rank&namespaces=base&order_by_key=2",
                Sdk.server.lastRequest);
        // With only the from bound given, the request carries from followed by key.
        SakashoPlayerData.searchForPlayerFromTo("rank", 1, null, null, order, 1, 10, sdk, sdk);
        sdk.ok();
        assertTrue(Sdk.server.lastRequest.contains("&from=1&key=rank"));

        // A criteria with both startsWith and equalTo set, and a null criteria, are each refused
        // with invalid_argument without any request, so lastRequest stays the same.
        SakashoPlayerCriteria two = SakashoPlayerCriteria.newCriteriaStartsWith("name", "ab");
        two.equalTo = "abc";
        String before = Sdk.server.lastRequest;
        SakashoPlayerData.searchForPlayer(two, null, order, 1, 10, sdk, sdk);
        assertEquals("invalid_argument", sdk.error().getErrorCode());
        SakashoPlayerData.searchForPlayer((SakashoPlayerCriteria) null, null, order, 1, 10, sdk, sdk);
        assertEquals("invalid_argument", sdk.error().getErrorCode());
        assertEquals(before, Sdk.server.lastRequest);
    }

    @Test
    public void inventoryTypeQuery() throws Exception {
        SakashoInventory.getInventories(1, 20, false, SakashoInventory.InventoryType.PURCHASED, sdk, sdk);
        sdk.ok();
        // PURCHASED is sent as type=100 together with only_unreceived. An empty criteria adds
        // nothing beyond paging.
        assertEquals("GET /v1/inventories?page=1&ipp=20&type=100&only_unreceived=false", Sdk.server.lastRequest);
        SakashoInventory.getInventories(1, 20, new SakashoInventoryCriteria(), sdk, sdk);
        sdk.ok();
        assertEquals("GET /v1/inventories?page=1&ipp=20", Sdk.server.lastRequest);
        SakashoInventoryCriteria types = new SakashoInventoryCriteria();
        types.types = new int[] { 105, 109 };
        // When the types array is set it takes precedence over setType(100), so the request
        // carries 105,109. A null criteria is refused with invalid_argument.
        SakashoInventory.getInventories(2, 20, types.setType(100), sdk, sdk);
        sdk.ok();
        assertEquals("GET /v1/inventories?page=2&ipp=20&type=105,109", Sdk.server.lastRequest);
        SakashoInventory.getInventories(1, 20, null, sdk, sdk);
        assertEquals("invalid_argument", sdk.error().getErrorCode());
    }

    @Test
    public void inviteCodesAndItemSet() throws Exception {
        SakashoInviteCode.useInviteCode("FRIEND42", sdk, sdk);
        sdk.ok();
        assertEquals("PUT /v1/invite_code", Sdk.server.lastRequest);
        assertEquals("FRIEND42", new JSONObject(Sdk.server.stored("/v1/invite_code")).getString("invite_code"));
        Sdk.server.store("/v1/invite_code", "{\"invite_code\":\"MINE7\"}");
        SakashoInviteCode.getInviteCode(sdk, sdk);
        assertEquals("MINE7", sdk.ok().getString("invite_code"));
        assertEquals("GET /v1/invite_code", Sdk.server.lastRequest);
        SakashoItemSet.getItemSetRecord("starter", sdk, sdk);
        sdk.ok();
        assertEquals("GET /v1/item_sets/starter", Sdk.server.lastRequest);
    }

    /** A query value of the last request, decoded as the server decodes it. */
    private static String sentValue(String name) throws Exception {
        for (String pair : URI.create(Sdk.server.lastRequest.split(" ")[1]).getRawQuery().split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    @Test
    public void queryValuesArriveAsGiven() throws Exception {
        // Values containing & and + must be escaped to arrive as one value. The unique_keys values
        // are joined by a bare comma and each is escaped on its own, so "a,b" keeps its comma
        // inside the first key.
        SakashoPlayerData.searchForPlayerStartsWith("name", "R&D+", null,
                EnumSet.noneOf(SakashoPlayerData.SearchOrder.class), 1, 10, sdk, sdk);
        sdk.ok();
        assertEquals("R&D+", URLDecoder.decode(sentValue("starts_with"), "UTF-8"));
        SakashoGuild.searchGuilds(new SakashoGuildCriteria().setName("Cats & Dogs"), 1, 20, sdk, sdk);
        sdk.ok();
        assertEquals("Cats & Dogs", URLDecoder.decode(sentValue("name"), "UTF-8"));
        SakashoVoting.getActiveSchedulesByKeys(new String[] { "a,b", "c+d" }, sdk, sdk);
        sdk.ok();
        String[] keys = sentValue("unique_keys").split(",");
        assertEquals(2, keys.length);
        assertEquals("a,b", URLDecoder.decode(keys[0], "UTF-8"));
        assertEquals("c+d", URLDecoder.decode(keys[1], "UTF-8"));
    }
}
