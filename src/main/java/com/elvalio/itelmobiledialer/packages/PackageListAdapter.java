/*
 * Binds a list of package items to RecyclerView rows, inflating one row layout per item. Each bind
 * loads the item's thumbnail with Glide and shows the item's name. It also builds a price string
 * from the item's value and the global SIPProvider currency, and a validity line from the validity
 * days and the activation and deactivation timestamps. The adapter keeps a reference to the list
 * passed in, so the caller must use the adapter's notify methods after changing that list.
 */
package com.elvalio.itelmobiledialer.packages;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.tecknovate.glinggring.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class PackageListAdapter extends RecyclerView.Adapter {

    private ArrayList<PackageItem> packages;
    private Activity activity;

    public PackageListAdapter(ArrayList<PackageItem> packageList,
                              Activity context) {
        packages = packageList;
        this.activity = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subscribed_package_row_item,
                        parent, false);

        return new PackageViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PackageViewHolder, whatever
        // the view type.
        PackageViewHolder viewHolder = (PackageViewHolder) holder;
        PackageItem packageItem = packages.get(position);

        // Glide ties the load to the activity's lifecycle, and centerCrop fills the thumbnail
        // view.
        Glide.with(activity).load(packageItem.getThumbnail()).centerCrop()
                .into(viewHolder.thumbnail);

        viewHolder.packageName.setText(packageItem.getPackageName());

        if (!TextUtils.isEmpty(packageItem.getRemainingMinutes())) {
            StringBuilder titleBuilder = new StringBuilder();
            titleBuilder.append(packageItem.getRemainingMinutes()).append(" Minutes");
        } else if (!TextUtils.isEmpty(packageItem.getPackageMinutes())) {
            StringBuilder titleBuilder = new StringBuilder();
            titleBuilder.append(packageItem.getPackageMinutes()).append(" Minutes");
        }

        // The string stays empty when the item has no value, so the currency is never shown on its
        // own.
        StringBuffer packageValueString = new StringBuffer();
        if (packageItem.getPackageValue() != null
                && !TextUtils.isEmpty(packageItem.getPackageValue())) {
            packageValueString.append(packageItem.getPackageValue());
            if (SIPProvider.currency != null) {
                packageValueString.append(" " + SIPProvider.currency);
            }
        }
        // The prefix is always present, so an item with no validity and no dates still reads
        // "Valid for ".
        StringBuffer validityString = new StringBuffer("Valid for ");
        if (packageItem.getValidity() != null
                && !TextUtils.isEmpty(
                packageItem.getValidity())) {
            validityString.append(packageItem.getValidity() + " days ");
        }
        // The activation and deactivation strings are epoch milliseconds. With validity "30" and
        // both dates parsing, the text becomes "Valid for 30 days  ( <start> to <end> )", with
        // each date in yyyy-MM-dd HH:mm:ss in the default time zone. A value that isn't numeric is
        // skipped silently, so only one half of the range can appear.
        if (packageItem.getActivationDate() != null
                && !TextUtils.isEmpty(
                packageItem.getActivationDate())) {
            try {
                long packageValidityUnixTime = Long
                        .parseLong(packageItem.getActivationDate());
                Date packageValidityDate = new Date(
                        packageValidityUnixTime);
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String formattedDate = dateFormat
                        .format(packageValidityDate);

                validityString.append(" ( " + formattedDate);
            } catch (Exception e) {
                //do nothing
            }
        }
        if (packageItem.getDeactivationDate() != null
                && !TextUtils.isEmpty(
                packageItem.getDeactivationDate())) {
            try {
                long packageValidityUnixTime = Long
                        .parseLong(packageItem.getDeactivationDate());
                Date packageValidityDate = new Date(
                        packageValidityUnixTime);
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String formattedDate = dateFormat
                        .format(packageValidityDate);

                // The closing half of the range is appended whether or not the activation half was
                // added above.
                validityString.append(" to " + formattedDate + " )");
            } catch (Exception e) {
                //do nothing
            }

        }

        viewHolder.packageValue
                .setText(packageValueString);
       viewHolder. validityText.setText(validityString);
    }

    @Override
    public final int getItemCount() {
        return packages.size();
    }

    /**
     * Looks up the four row views once per inflated row, so binding doesn't repeat the
     * findViewById calls.
     */
    public final class PackageViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView packageName, packageValue, validityText;

        public PackageViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            packageName = view.findViewById(R.id.package_name);
            packageValue = view.findViewById(R.id.package_value);
            validityText = view.findViewById(R.id.validity_text);
        }
    }
}
