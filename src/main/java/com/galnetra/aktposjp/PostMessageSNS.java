/*
 * Builds a plain-text ACTION_SEND intent with the title as subject and starts the system chooser
 * for it. The return value says whether a chooser could be started at all.
 */
package com.galnetra.aktposjp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Shares a message through the apps the player picks; the result comes back to the activity
 * with request code 1000.
 */
public class PostMessageSNS {

	/**
	 * @return whether the share chooser started
	 */
	public static boolean postMessage2ShareIntent(String title, String message, String url, Activity activity) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// The URL is appended after one space only when it is non-empty; for example, message
		// "Score 10" with url u gives "Score 10 u".
		send.putExtra(Intent.EXTRA_TEXT, url != null && url.length() > 0 ? message + " " + url : message);
		try {
			activity.startActivityForResult(Intent.createChooser(send, title), 1000);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
