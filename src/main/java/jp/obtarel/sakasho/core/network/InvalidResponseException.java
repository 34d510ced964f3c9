/*
 * Checked, so code that decodes a response must catch or declare it; it carries only a message.
 */
package jp.obtarel.sakasho.core.network;

/**
 * A response body that cannot be decoded.
 */
public class InvalidResponseException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidResponseException(String message) {
        super(message);
    }
}
