/*
 * Two static lookups send body-less requests under /v2/information: one for a page of entries, one
 * for a single entry by id. Each passes the server response to the listener through
 * CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public final class Information {
  public static void fetchInformationPage(int page, int ipp, final ResponseListener callback) {
    StringBuilder path = new StringBuilder();
    path.append("/v2/information");
    // Both values are copied unchecked into the query, so page 2 and ipp 20 give
    // /v2/information?page=2&ipp=20.
    path.append("?page=").append(page);
    path.append("&ipp=").append(ipp);
    SakashoRequest request = new SakashoRequest().setApiPath(path.toString());
    request.send(new CookedResponseDelegate(callback));
  }

  public static void fetchInformation(int informationId, final ResponseListener callback) {
    StringBuilder path = new StringBuilder();
    path.append("/v2/information");
    // The id becomes a path segment, so 7 gives /v2/information/7.
    path.append('/').append(informationId);
    SakashoRequest request = new SakashoRequest().setApiPath(path.toString());
    request.send(new CookedResponseDelegate(callback));
  }
}
