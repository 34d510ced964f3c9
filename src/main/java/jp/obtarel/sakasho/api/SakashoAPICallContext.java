/*
 * Immutable holder for the id of one API call, set once by the constructor.
 */
package jp.obtarel.sakasho.api;

/**
 * API呼び出しの情報。呼び出しIDは SakashoSystem.cancelAPICall に渡せます。
 */
public class SakashoAPICallContext {
    private final int callId;

    public SakashoAPICallContext(int callId) {
        this.callId = callId;
    }

    public int getCallId() {
        return callId;
    }
}
