/*
 * Shows a three-button review prompt and keeps the outcome in static fields, so game code can poll
 * it without holding the fragment. ShowDialog resets that state and shows the dialog, a button
 * click records the choice, and onDismiss ends the showing.
 */
package com.galnetra.aktposjp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The dialog that asks the player for a review. isShow is true from ShowDialog until the dialog
 * closes; getSelectID then tells the choice: REVIEW, LATER or NO (NONE when closed without one).
 */
public class LeadRating extends DialogFragment {
	public static final int NONE = 0;
	public static final int REVIEW = 1;
	public static final int LATER = 2;
	public static final int NO = 3;

	private static boolean sShow = false;
	private static int sSelectID = NONE;

	public void ShowDialog(FragmentManager manager) {
		sShow = true;
		// Reset so that a choice from an earlier prompt is not read as this one's. Cancelling with
		// the back key clicks no button, so it leaves NONE.
		sSelectID = NONE;
		show(manager, "LeadRating");
	}

	public static boolean isShow() {
		return sShow;
	}

	public static int getSelectID() {
		return sSelectID;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogInterface.OnClickListener choose = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Positive maps to REVIEW, neutral to LATER, and anything else to NO. AlertDialog
				// buttons dismiss the dialog after this listener runs, so the choice is set before
				// isShow turns false.
				sSelectID = which == DialogInterface.BUTTON_POSITIVE ? REVIEW
						: which == DialogInterface.BUTTON_NEUTRAL ? LATER : NO;
			}
		};
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setMessage("Enjoying the game? Please leave a review.")
				.setPositiveButton("Review", choose)
				.setNeutralButton("Later", choose)
				.setNegativeButton("No, thanks", choose)
				.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		sShow = false;
	}
}
