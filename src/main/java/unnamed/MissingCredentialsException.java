/*
 * Checked exception that OAuthClient's constructor throws when the consumer key or secret is
 * missing or empty.
 */
package unnamed;

final public class MissingCredentialsException extends Exception {

	private static final long serialVersionUID = 1L;

}
