/*
 * Plain mutable record of two public fields that nothing validates.
 */
package jp.obtarel.sakasho.api;

/**
 * 送信するログ: ラベル名とログデータのJSON
 */
public class SakashoLogData {
	public String label;
	public String jsonData;
}
