/*
 * Sends one request to the questionnaire list path with no body, answering the listener through a
 * CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * Questionnaires. No path for the list is named anywhere in the SDK: /v1/questionnaires is chosen
 * in the style of its neighbours (/v1/inventories, /v1/inquiry).
 */
public final class QuestionnaireApi {

	public static void getList(ResponseListener listener) {
		new SakashoRequest()
			.setApiPath("/v1/questionnaires")
			.send(new CookedResponseDelegate(listener));
	}
}
