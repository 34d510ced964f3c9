/*
 * Passes each message unchanged to the logger given at construction and keeps no other state.
 */
package unnamed;

import jp.obtarel.sakasho.api.SakashoLogger;

/**
 * Hands the SDK's log lines to the game's logger.
 */
public final class SakashoLoggerAdapter {
    private final SakashoLogger logger;

    public SakashoLoggerAdapter(SakashoLogger logger) {
        this.logger = logger;
    }

    public void log(String message) {
        logger.log(message);
    }
}
