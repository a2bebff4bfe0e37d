/*
 * Shows the help text in an alert themed with AppAlertDialog. The OK button has a null listener,
 * so clicking it only closes the dialog.
 */
package com.ixdator.android.eraser;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.image.background.cut.vklik.R;

final class HelpClickListener implements View.OnClickListener {
	private final EraserActivity activity;

	HelpClickListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppAlertDialog));
		builder.setTitle(R.string.help);
		builder.setMessage(R.string.help_message);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}
}
