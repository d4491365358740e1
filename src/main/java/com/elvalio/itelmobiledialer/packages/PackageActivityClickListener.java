/*
 * Opens the package buy screen on any click by calling the static startPackageBuyActivity helper
 * with the stored activity.
 */
package com.elvalio.itelmobiledialer.packages;

import android.view.View;

final class PackageActivityClickListener implements View.OnClickListener {
	final PackageActivity activity;

	PackageActivityClickListener(PackageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		PackageActivity.startPackageBuyActivity(activity);
	}
}
