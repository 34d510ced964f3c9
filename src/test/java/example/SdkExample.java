package example;

import jp.obtarel.sakasho.api.Sdk;
import jp.obtarel.sakasho.api.SakashoInviteCode;
import jp.obtarel.sakasho.api.SakashoUserToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The backend SDK's start, doing the native game's part: initialize against the game-server
 * stand-in, create a player, make one API call, print what came back.
 * Run: mvn -q test -Dtest=SdkExample -Dexample.inviteCode=FRIEND42
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        Sdk.start();
        Sdk result = new Sdk();
        SakashoUserToken.createPlayer(result, result);
        System.out.println("createPlayer: " + result.ok());
        SakashoInviteCode.useInviteCode(System.getProperty("example.inviteCode", "FRIEND42"), result, result);
        System.out.println("useInviteCode: " + result.ok());
    }
}
