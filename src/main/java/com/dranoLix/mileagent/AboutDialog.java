/*
 * Builds the home screen's help dialog, which shows the help text and has one positive button that
 * starts the About activity.
 */
package com.dranoLix.mileagent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Help dialog of the home screen. Its button opens the feedback screen About.
 */
public class AboutDialog extends AlertDialog {

	public AboutDialog(final Context context) {
		super(context);
		setMessage(context.getString(R.string.help_text));
		setButton(BUTTON_POSITIVE, context.getString(R.string.feedback_btn),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// This uses the context passed to the constructor, so that context must be able to
				// start an activity.
				context.startActivity(new Intent(context, About.class));
			}
		});
	}
}
