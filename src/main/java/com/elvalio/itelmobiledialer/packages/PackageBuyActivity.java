/*
 * Lists the package catalogue and lets the user subscribe to one entry. onCreate starts a request
 * for available packages. onAvailablePackages rebuilds availablePackages and the string adapter in
 * the same order, so a tapped row's position indexes the matching PackageItem. A tap opens at most
 * one buy dialog, whose buttons and dismiss handling are separate listener classes. A subscribe
 * status of "0" stores the poll flag as true and finishes the screen.
 */
package com.elvalio.itelmobiledialer.packages;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.asyncloading.AsyncTask;
import com.tecknovate.glinggring.R;

import java.util.ArrayList;

public class PackageBuyActivity extends Activity implements PackageListener {
    private final ArrayList<PackageItem> availablePackages = new ArrayList<PackageItem>();
    private ArrayAdapter<String> adapter;
    /**
     * This is non-null while a buy dialog exists. Because the field is private, only
     * clearBuyDialog sets it back to null.
     */
    private Dialog buyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_buy);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.available_packages);
        listView.setAdapter(adapter);
        // The lambda uses only the position, so the clicked view and id may be anything.
        listView.setOnItemClickListener((parent, view, position, id) -> showBuyDialog(availablePackages.get(position)));
        new PackageRequestTask(this, "getAvailablePackages", this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static String price(PackageItem item) {
        // The value comes first, then the symbol; for example, "5.00" and "$" give "5.00 $".
        return item.getPackageValue() + " " + item.getCurrencySymbol();
    }

    private void showBuyDialog(PackageItem item) {
        // While a dialog is open, a second tap on any row is ignored.
        if (buyDialog != null) {
            return;
        }
        buyDialog = new Dialog(this);
        buyDialog.setContentView(R.layout.buy_package_dialog);
        ((TextView) buyDialog.findViewById(R.id.buy_package_name)).setText(item.getPackageName());
        ((TextView) buyDialog.findViewById(R.id.buy_package_price)).setText(price(item));
        buyDialog.findViewById(R.id.subscribe).setOnClickListener(new SubscribeClickListener(this, item, buyDialog));
        buyDialog.findViewById(R.id.cancel).setOnClickListener(new DialogDismissClickListener(this, buyDialog));
        buyDialog.setOnDismissListener(new BuyDialogDismissListener(this));
        buyDialog.show();
    }

    static void clearBuyDialog(PackageBuyActivity activity) {
        activity.buyDialog = null;
    }

    @Override
    public void onAvailablePackages(ArrayList<PackageItem> packages) {
        availablePackages.clear();
        availablePackages.addAll(packages);
        // ArrayAdapter.clear and add refresh the ListView themselves, since notify-on-change is on
        // by default. Each row is the name, two spaces and the price, for example "Talk 100  5.00
        // $".
        adapter.clear();
        for (PackageItem item : packages) {
            adapter.add(item.getPackageName() + "  " + price(item));
        }
    }

    @Override
    public void onSubscribeResponse(String status) {
        // Only the exact string "0" counts as success. Any other status leaves the screen and the
        // flag unchanged. The status must not be null.
        if (status.equals("0")) {
            // PackageActivity sets this flag back to false once it receives a non-empty subscribed
            // list.
            getSharedPreferences("MobileDialer", MODE_PRIVATE).edit()
                    .putBoolean("is_get_subscribed_package_api_call_needed", true).apply();
            finish();
        }
    }

    @Override
    public void onSubscribedPackages(ArrayList<PackageItem> packages) {
    }

    @Override
    public void onFailure(String message) {
        // Only a toast is shown; an open buy dialog stays open.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
