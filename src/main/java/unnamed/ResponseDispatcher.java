/*
 * Base class for listeners whose results are processed by a subclass before reaching delegate.
 * onSuccess and onFailure do not run the work inline. They wrap handleSuccess or handleFailure in
 * a Runnable and hand it to SakashoSystem.execute. The public dispatcher field is a second
 * ResponseListener over the same delegate, meant for passing processed results on. getStatus on
 * both paths comes straight from delegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

public abstract class ResponseDispatcher implements ResponseListener {
    /**
     * dispatcher reads ResponseDispatcher.this.delegate when it is called, so reassigning this
     * field also redirects dispatcher's calls.
     */
    protected ResponseListener delegate;
    /**
     * Built once in the constructor around the enclosing instance's delegate.
     */
    public ResponseListener dispatcher;

    public ResponseDispatcher(final ResponseListener delegate) {
        this.delegate = delegate;
        this.dispatcher = new ResponseListener() {
            @Override
            public final void onSuccess(final int status,
                    final HttpHeader[] headers, final byte[] body) {
                // On Unity the delegate is called directly; otherwise it is posted.
                Runnable  r = new Runnable() {
                    @Override
                    public final void run() {
                        ResponseDispatcher.this.delegate.onSuccess(status, headers, body);
                    }
                };

                if (SakashoSystem.isOnUnity()) {
                    r.run();
                } else {
                    SakashoSystem.post(r, true);
                }
            }

            @Override
            public final void onFailure(final int status, final String message, final byte[] body) {
                // On Unity the delegate is called directly; otherwise it is posted.
                Runnable  r = new Runnable() {
                    @Override
                    public final void run() {
                        ResponseDispatcher.this.delegate.onFailure(status, message, body);
                    }
                };

                if (SakashoSystem.isOnUnity()) {
                    r.run();
                } else {
                    SakashoSystem.post(r, true);
                }
            }

            @Override
            public final int getStatus() {
                // Status is read directly, with no posting, even where the callbacks are posted.
                return ResponseDispatcher.this.delegate.getStatus();
            }
        };
    }

    @Override
    public final void onSuccess(final int status, final HttpHeader[] headers,
            final byte[] body) {
        // The arguments are final so the Runnable can capture them; handleSuccess runs only when
        // execute runs the Runnable.
        SakashoSystem.execute(new Runnable() {
            @Override
            public final void run() {
                handleSuccess(status, headers, body);
            }
        });
    }

    @Override
    public final void onFailure(final int status, final String message, final byte[] body) {
        SakashoSystem.execute(new Runnable() {
            @Override
            public final void run() {
                handleFailure(status, message, body);
            }
        });
    }

    @Override
    public final int getStatus() {
        // Same value as dispatcher.getStatus(), since both read the same delegate.
        return this.delegate.getStatus();
    }

    /**
     * Subclass hooks, called from the Runnables given to SakashoSystem.execute.
     */
    protected abstract void handleSuccess(int status, HttpHeader[] headers,
            byte[] body);

    protected abstract void handleFailure(int status, String message, byte[] body);
}
