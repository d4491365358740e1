/*
 * Clears the buy activity's dialog reference, through its static clearBuyDialog helper, whenever
 * the dialog this listener is attached to is dismissed.
 */
package com.elvalio.itelmobiledialer.packages;

import android.content.DialogInterface;

final class BuyDialogDismissListener implements DialogInterface.OnDismissListener {
    final PackageBuyActivity activity;

    BuyDialogDismissListener(PackageBuyActivity packageBuyActivity) {
        activity = packageBuyActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        PackageBuyActivity.clearBuyDialog(activity);
    }
}
