/*
 * Plain mutable record with two public fields and no checks.
 */
package jp.obtarel.sakasho.api;

/**
 * 送信するHadoopログ: イベントIDとログデータのJSON
 */
public class SakashoHadoopLogData {
	public String eventId;
	public String jsonData;
}
