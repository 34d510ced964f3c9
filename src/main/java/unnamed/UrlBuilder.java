package unnamed;

/**
 * Utility class for building url for api calls
 */
public final class UrlBuilder {

	private static Boolean defaultSecure = true;

	/**
	 * Builds the url for api calls
	 * 
	 * @param secure
	 *            Use a secure connection (production environments only)
	 * @return String
	 */
	public static String buildUrl(String version, boolean secure,
			Environment environments) {
		// Only the production service and sandbox can use https, and they do so by prefixing the
		// host with "ssl.". Every other environment gets http, even when secure is requested.
		switch (environments.getType()) {
		case PRODUCTION_SERVICE:
		case PRODUCTION_SANDBOX:
			if (secure) {
				version = "ssl." + version; //$NON-NLS-1$
				secure = true;
			} else
				secure = false;
			break;
		default:
			secure = false;
			break;
		}
		return (secure ? "https" : "http") + "://" + version //$NON-NLS-1$ //$NON-NLS-2$
				+ "/social/api/jsonrpc/v2.03"; //$NON-NLS-1$
	}

}
