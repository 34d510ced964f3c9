/*
 * Looks up one item set by name: EncodingUtil encodes the name before it joins the path, and a
 * CookedResponseDelegate passes the response to the listener.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * Item sets by name. No path for this call is named anywhere in the SDK: /v1/item_sets/{name} is
 * chosen in the style of its neighbours (/v1/inventories, /v1/invite_code).
 */
public final class ItemSetApi {

	public static void getItemSet(String name, ResponseListener listener) {
		new SakashoRequest()
			.setApiPath("/v1/item_sets/" + EncodingUtil.urlEncode(name))
			.send(new CookedResponseDelegate(listener));
	}
}
