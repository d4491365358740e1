/*
 * Polls for subscribed packages: each run asks the activity to request them, then posts the
 * activity's pollRunnable again after pollDelay, but only while the stored preference flag is
 * true.
 */
package com.elvalio.itelmobiledialer.packages;

import android.util.Log;

final class PackagePollRunnable implements Runnable {
	final PackageActivity activity;

	PackagePollRunnable(PackageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.requestSubscribedPackages();
		if (activity.preferences.getBoolean("is_get_subscribed_package_api_call_needed", false)) {
			Log.i("PackageActivity", "set postDelayed");
			activity.handler.postDelayed(activity.pollRunnable, activity.pollDelay);
		} else {
			Log.i("PackageActivity", "not set postDelayed");
		}
	}
}
