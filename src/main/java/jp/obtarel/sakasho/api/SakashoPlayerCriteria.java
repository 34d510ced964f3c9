/*
 * Every field is public and can be set, so only the factories keep the other condition groups
 * null. onlyFriends and excludeAccountBan are not set by any factory and default to false.
 */
package jp.obtarel.sakasho.api;

/**
 * Search conditions for SakashoPlayerData.searchForPlayer. Each factory sets the key and exactly
 * one condition group: an equal-to value, a number range, or a prefix.
 */
public class SakashoPlayerCriteria {

	public String key;
	public String equalTo;
	/**
	 * Integer rather than int, so either end of the range can be left null.
	 */
	public Integer numberFrom;
	public Integer numberTo;
	public String stringStartsWith;
	/**
	 * Not set by any factory; assign it directly to limit the search to friends or to leave out
	 * banned accounts.
	 */
	public boolean onlyFriends;
	public boolean excludeAccountBan;

	public static SakashoPlayerCriteria newCriteriaEqualTo(String key, String value) {
		SakashoPlayerCriteria criteria = new SakashoPlayerCriteria();
		criteria.key = key;
		criteria.equalTo = value;
		return criteria;
	}

	public static SakashoPlayerCriteria newCriteriaEqualTo(String key, int value) {
		// The int is stored as its decimal string, so 42 becomes "42" and is matched as an
		// equal-to string.
		return newCriteriaEqualTo(key, String.valueOf(value));
	}

	public static SakashoPlayerCriteria newCriteriaFromTo(String key, Integer from, Integer to) {
		SakashoPlayerCriteria criteria = new SakashoPlayerCriteria();
		criteria.key = key;
		criteria.numberFrom = from;
		criteria.numberTo = to;
		return criteria;
	}

	public static SakashoPlayerCriteria newCriteriaStartsWith(String key, String value) {
		SakashoPlayerCriteria criteria = new SakashoPlayerCriteria();
		criteria.key = key;
		criteria.stringStartsWith = value;
		return criteria;
	}

	public String getKey() {
		return key;
	}

	public String getEqualTo() {
		return equalTo;
	}

	public Integer getNumberFrom() {
		return numberFrom;
	}

	public Integer getNumberTo() {
		return numberTo;
	}

	public String getStringStartsWith() {
		return stringStartsWith;
	}

	public boolean getOnlyFriends() {
		return onlyFriends;
	}

	public boolean getExcludeAccountBan() {
		return excludeAccountBan;
	}
}
