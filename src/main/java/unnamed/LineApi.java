/*
 * Static wrappers over one shared OAuthLinkage for the provider line. Its OAuth completions pass a
 * null code hash, and JSONObject.put with null drops the key, so the request bodies carry no
 * code_hash.
 */
package unnamed;

/**
 * Line account linkage through the browser (see OAuthLinkage).
 */
public final class LineApi {
	private static final OAuthLinkage linkage = new OAuthLinkage("line");

	public static void getLinkageStatus(ResponseListener listener) {
		linkage.getLinkageStatus(listener);
	}

	public static void link(boolean overwritable, ResponseListener listener) {
		linkage.link(overwritable, listener);
	}

	public static void createPlayerFromOAuth() {
		linkage.createPlayerFromOAuth(null);
	}

	public static void linkWithOAuth() {
		linkage.linkWithOAuth(null);
	}

	public static void unlink(ResponseListener listener) {
		linkage.unlink(listener);
	}

	public static void clearCallback() {
		linkage.clearCallback();
	}
}
