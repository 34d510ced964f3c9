package jp.obtarel.sakasho.api;

/**
 * ログ出力先
 */
public interface SakashoLogger {
    /**
     * @param message ログのテキスト
     */
    void log(String message);
}
