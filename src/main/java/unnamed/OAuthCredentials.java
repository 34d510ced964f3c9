/*
 * Plain mutable holder; all four fields stay null until set.
 */
package unnamed;

/**
 * The OAuth 1 consumer key and secret, and the access token with its secret where there is one.
 */
public final class OAuthCredentials {
	public String consumerKey;
	public String consumerSecret;
	public String accessToken;
	public String accessTokenSecret;
}
