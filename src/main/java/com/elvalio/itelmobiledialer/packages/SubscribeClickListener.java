/*
 * Starts a subscribePackage request for the chosen package when the button is clicked, with the
 * buy activity as both context and result listener, then dismisses the buy dialog.
 */
package com.elvalio.itelmobiledialer.packages;

import android.app.Dialog;
import android.view.View;

import com.elvalio.itelmobiledialer.asyncloading.AsyncTask;

final class SubscribeClickListener implements View.OnClickListener {
	final PackageBuyActivity buyActivity;
	final PackageItem packageItem;
	final Dialog dialog;

	SubscribeClickListener(PackageBuyActivity packageBuyActivity, PackageItem item, Dialog buyDialog) {
		buyActivity = packageBuyActivity;
		packageItem = item;
		dialog = buyDialog;
	}

	@Override
	public final void onClick(View v) {
		PackageRequestTask subscribeAsyncTask =
				new PackageRequestTask(
						buyActivity,
						"subscribePackage", buyActivity);

		// The package ID must be set before execution, because the subscribe URL appends it.
		subscribeAsyncTask.setPackageId(packageItem.getPackageId());
		subscribeAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		dialog.dismiss();
	}
}
