/*
 * Requests a player token from the game server linkage path through SakashoRequest and hands the
 * response to the caller's listener via CookedResponseDelegate. The class cannot be instantiated.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class GameServerLinkage {
    private static final String TAG = GameServerLinkage.class.getSimpleName();
    
    private GameServerLinkage() {}
    
    public static void fetchPlayerToken(ResponseListener listener) {
        StringBuilder sb = new StringBuilder();
        sb.append("/v1/game_server_linkage").append("/player_token");

        new SakashoRequest().setApiPath(sb.toString()).setHttpMethod(1)
            .send(new CookedResponseDelegate(listener));
    }    
}
