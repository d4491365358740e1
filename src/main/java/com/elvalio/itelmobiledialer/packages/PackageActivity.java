/*
 * Shows the user's subscribed packages in a RecyclerView fed by PackageListAdapter. onResume posts
 * pollRunnable to a main-thread handler and onPause removes it, so a poll can only be queued while
 * the screen is in front. The PackageListener callbacks refill the shared list in place. A
 * non-empty result sets the stored poll flag to false. The buy button leads to PackageBuyActivity.
 */
package com.elvalio.itelmobiledialer.packages;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.asyncloading.AsyncTask;
import com.tecknovate.glinggring.R;

import java.util.ArrayList;

public class PackageActivity extends Activity implements PackageListener {
    /**
     * The MobileDialer preferences file is opened by the same name in the sign-up screen, the buy
     * screen and SignupService.
     */
    SharedPreferences preferences;
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * PackagesTest reads handler, pollRunnable and pollDelay directly.
     */
    final PackagePollRunnable pollRunnable = new PackagePollRunnable(this);
    /**
     * PackagesTest reads this value as milliseconds.
     */
    final long pollDelay = 5000;
    private final ArrayList<PackageItem> subscribedPackages = new ArrayList<PackageItem>();
    private PackageListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package);
        // This must be set before any callback runs, because onSubscribedPackages writes to it.
        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        adapter = new PackageListAdapter(subscribedPackages, this);
        ((RecyclerView) findViewById(R.id.package_list)).setAdapter(adapter);
        findViewById(R.id.buy_package).setOnClickListener(new PackageActivityClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting runs the runnable on a later turn of the main loop, not inside onResume.
        handler.post(pollRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes every queued run of pollRunnable, so nothing it would do fires while the screen
        // is paused.
        handler.removeCallbacks(pollRunnable);
    }

    void requestSubscribedPackages() {
        // Each call queues a new PackageRequestTask on the shared cached pool.
        new PackageRequestTask(this, "getSubscribedPackages", this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static void startPackageBuyActivity(PackageActivity activity) {
        // When the buy screen finishes after a purchase, this activity resumes, and onResume posts
        // the poll again.
        activity.startActivity(new Intent(activity, PackageBuyActivity.class));
    }

    @Override
    public void onSubscribedPackages(ArrayList<PackageItem> packages) {
        // The list is cleared and refilled in place, because the field is final and is the object
        // given to the adapter in onCreate.
        subscribedPackages.clear();
        subscribedPackages.addAll(packages);
        adapter.notifyDataSetChanged();
        // An empty result leaves the flag as it was. For example, after a purchase a poll
        // returning [] keeps it true, and the next poll returning one item sets it to false.
        if (!packages.isEmpty()) {
            preferences.edit().putBoolean("is_get_subscribed_package_api_call_needed", false).apply();
        }
    }

    @Override
    public void onAvailablePackages(ArrayList<PackageItem> packages) {
    }

    @Override
    public void onSubscribeResponse(String status) {
    }

    @Override
    public void onFailure(String message) {
        // The list keeps its previous contents on failure.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
