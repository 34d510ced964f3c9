/*
 * Static entry points that delegate to one shared OAuthLinkage for the provider facebook, so every
 * caller in the process shares its pending callback. Unlike LineApi, the OAuth completions take a
 * codeHash from the caller.
 */
package unnamed;

/**
 * Facebook account linkage through the browser (see OAuthLinkage).
 */
public final class FacebookApi {
	private static final OAuthLinkage linkage = new OAuthLinkage("facebook");

	public static void getLinkageStatus(ResponseListener listener) {
		linkage.getLinkageStatus(listener);
	}

	public static void link(boolean overwritable, ResponseListener listener) {
		linkage.link(overwritable, listener);
	}

	public static void createPlayerFromOAuth(String codeHash) {
		linkage.createPlayerFromOAuth(codeHash);
	}

	public static void linkWithOAuth(String codeHash) {
		linkage.linkWithOAuth(codeHash);
	}

	public static void unlink(ResponseListener listener) {
		linkage.unlink(listener);
	}

	public static void clearCallback() {
		linkage.clearCallback();
	}
}
