/*
 * Carries one push notification's fields in both directions: a sender fills the public fields,
 * which the getters read back, and the Bundle constructor fills the Android fields, message and
 * extras from a received push. The Bundle constructor never sets timeToLive or the iOS fields, so
 * on a received payload they stay null.
 */
package jp.obtarel.sakasho.api;

import android.os.Bundle;

/**
 * プッシュ通知の内容。送信時はフィールドを設定し、受信時は通知の内容が入ります。
 */
public class SakashoPushNotificationPayload {
	public String message;
	public Integer timeToLive;
	public String iOSCategory;
	public Integer iOSBadgeNumber;
	public String iOSSoundPath;
	public String androidMessageTitle;
	public String androidCollapseKey;
	public String androidLargeIconName;
	public String androidLargeIconUrl;
	public String androidSmallIconName;
	/** JSONオブジェクトのテキスト */
	public String extras;

	public SakashoPushNotificationPayload() {
	}

	/**
	 * 受信したプッシュ通知の extras から作ります。
	 */
	public SakashoPushNotificationPayload(Bundle received) {
		// Bundle.getString returns null for a missing key, so each absent entry leaves its field
		// null. The keys are snake_case and lack the android prefix, e.g. message_title fills
		// androidMessageTitle.
		message = received.getString("message");
		androidMessageTitle = received.getString("message_title");
		androidCollapseKey = received.getString("collapse_key");
		androidLargeIconName = received.getString("large_icon_name");
		androidLargeIconUrl = received.getString("large_icon_url");
		androidSmallIconName = received.getString("small_icon_name");
		extras = received.getString("extras");
	}

	public String getMessage() {
		return message;
	}

	public Integer getTimeToLive() {
		return timeToLive;
	}

	public String getIOSCategory() {
		return iOSCategory;
	}

	public Integer getIOSBadgeNumber() {
		return iOSBadgeNumber;
	}

	public String getIOSSoundPath() {
		return iOSSoundPath;
	}

	public String getAndroidMessageTitle() {
		return androidMessageTitle;
	}

	public String getAndroidCollapseKey() {
		return androidCollapseKey;
	}

	public String getAndroidLargeIconName() {
		return androidLargeIconName;
	}

	public String getAndroidLargeIconUrl() {
		return androidLargeIconUrl;
	}

	public String getAndroidSmallIconName() {
		return androidSmallIconName;
	}

	public String getExtras() {
		return extras;
	}
}
