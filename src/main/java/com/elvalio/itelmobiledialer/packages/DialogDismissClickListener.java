/*
 * Dismisses the one dialog passed in at construction when the view is clicked, which also fires
 * that dialog's dismiss listener.
 */
package com.elvalio.itelmobiledialer.packages;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
	final PackageBuyActivity activity;
	final Dialog dialog;

	DialogDismissClickListener(PackageBuyActivity packageBuyActivity, Dialog dialog) {
		activity = packageBuyActivity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
