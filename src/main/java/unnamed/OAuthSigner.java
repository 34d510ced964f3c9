/*
 * Builds OAuth 1.0a Authorization headers. createAuthorizationHeader gathers the protocol
 * parameters, merges them with the caller's parameters and the URL's decoded query, and has
 * signature() compute the HMAC over them with the secrets held in the credentials. sign feeds an
 * ApiRequest's own method, parameters and entity through that path and stores the result as its
 * header. Every name, value, base URI and key part passes through encode, and each call draws a
 * fresh nonce and timestamp, so two headers for one request differ.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;

/**
 * OAuth 1.0a request signing with HMAC-SHA1 (RFC 5849): the signature covers the method, the URL
 * without its query, and every oauth_, xoauth_, query and form parameter, sorted.
 */
public final class OAuthSigner {
	/**
	 * Read on every call for the consumer key and secret and the optional access token and secret.
	 */
	private final OAuthCredentials credentials;

	public OAuthSigner(OAuthCredentials credentials) {
		this.credentials = credentials;
	}

	/**
	 * The Authorization header for a request. params are the query and form parameters; a body
	 * of another type is not signed.
	 */
	public String createAuthorizationHeader(String method, String url, List<NameValue<String, String>> params,
			HttpEntity body) {
		List<NameValue<String, String>> oauth = new ArrayList<NameValue<String, String>>();
		oauth.add(new NameValue<String, String>("oauth_consumer_key", credentials.consumerKey));
		// A random UUID's 32 hex digits without dashes, new for each header.
		oauth.add(new NameValue<String, String>("oauth_nonce", UUID.randomUUID().toString().replace("-", "")));
		oauth.add(new NameValue<String, String>("oauth_signature_method", "HMAC-SHA1"));
		// Seconds since the epoch, as OAuth expects, not milliseconds.
		oauth.add(new NameValue<String, String>("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000)));
		// With a null or empty token, oauth_token is left out of both the header and the
		// signature.
		if (credentials.accessToken != null && credentials.accessToken.length() > 0) {
			oauth.add(new NameValue<String, String>("oauth_token", credentials.accessToken));
		}
		oauth.add(new NameValue<String, String>("oauth_version", "1.0"));

		// Copied before oauth_signature is appended, so the signature never covers itself.
		List<NameValue<String, String>> all = new ArrayList<NameValue<String, String>>(oauth);
		all.addAll(params);
		URI uri = URI.create(url);
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				// Decoded here because signature() encodes every name and value again; a pair with
				// no '=' gets an empty value, so "a&b=1" yields a="" and b="1".
				all.add(new NameValue<String, String>(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : ""));
			}
		}
		oauth.add(new NameValue<String, String>("oauth_signature", signature(method, url, all)));
		// Extension parameters (xoauth_) are signed but not sent with the request, so the header
		// carries them for the server to check the signature.
		for (NameValue<String, String> p : params) {
			if (p.name.startsWith("xoauth_")) {
				oauth.add(p);
			}
		}

		StringBuilder header = new StringBuilder("OAuth ");
		// Each name and value is percent-encoded and quoted, and the pairs are joined by ", "
		// after the "OAuth " prefix.
		for (int i = 0; i < oauth.size(); i++) {
			header.append(i > 0 ? ", " : "").append(encode(oauth.get(i).name)).append("=\"")
					.append(encode(oauth.get(i).value)).append('"');
		}
		return header.toString();
	}

	/**
	 * Signs the request with its own parameters.
	 */
	public void sign(String url, ApiRequest request) {
		request.addHeader("Authorization",
				createAuthorizationHeader(request.getMethod(), url, request.getParams(), request.getEntity()));
	}

	private String signature(String method, String url, List<NameValue<String, String>> params) {
		List<String> encoded = new ArrayList<String>();
		for (NameValue<String, String> p : params) {
			encoded.add(encode(p.name) + "=" + encode(p.value));
		}
		// Sorts the encoded name=value strings as whole strings, so equal names fall back to their
		// encoded values.
		Collections.sort(encoded);
		StringBuilder normalized = new StringBuilder();
		for (String p : encoded) {
			normalized.append(normalized.length() > 0 ? "&" : "").append(p);
		}
		URI uri = URI.create(url);
		// Scheme and authority are lowercased and the raw path is kept. The query is dropped
		// because its pairs are already in params.
		String baseUri = uri.getScheme().toLowerCase() + "://" + uri.getRawAuthority().toLowerCase()
				+ (uri.getRawPath() == null ? "" : uri.getRawPath());
		String baseString = method.toUpperCase() + "&" + encode(baseUri) + "&" + encode(normalized.toString());
		// encode turns a null secret into "", so with no token secret the key ends in a bare '&'.
		String key = encode(credentials.consumerSecret) + "&" + encode(credentials.accessTokenSecret);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			// NO_WRAP keeps the Base64 signature on one line so it fits in the header.
			return Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			throw new IllegalStateException("HMAC-SHA1 is not available", e);
		}
	}

	/** RFC 3986 percent-encoding, as OAuth requires; null is "". */
	private static String encode(String s) {
		try {
			// URLEncoder does form encoding, and the replacements turn it into RFC 3986: "a b*~"
			// becomes "a+b*%7E" and then "a%20b%2A~". A literal '+' is already %2B, so only spaces
			// are hit by the first replace.
			return s == null ? "" : URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		return android.net.Uri.decode(s);
	}
}
