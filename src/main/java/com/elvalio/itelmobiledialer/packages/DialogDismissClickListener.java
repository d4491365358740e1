package com.elvalio.itelmobiledialer.packages;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
	final PackageBuyActivity activity;
	final Dialog dialog;

	DialogDismissClickListener(PackageBuyActivity packageBuyActivity, Dialog dialog1) {
		activity = packageBuyActivity;
		dialog = dialog1;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
