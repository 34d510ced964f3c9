/*
 * Sends a single request to /v2/passphrase with no body and passes the response to the caller's
 * listener through CookedResponseDelegate; the class cannot be instantiated.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * パスフレーズに関するAPI。
 */
public class PassphraseApi {

    private static final String logTag = PassphraseApi.class.getSimpleName();
    
    private PassphraseApi() {
    }
    
    // public methods
/**
 * パスフレーズを要求する
 */
	public static void requestPassphrase(ResponseListener delegate) {
		new SakashoRequest().setApiPath("/v2/passphrase")
		.setHttpMethod(1)
		.send(new CookedResponseDelegate(delegate));
	}
}
