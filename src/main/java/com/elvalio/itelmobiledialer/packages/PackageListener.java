/*
 * Callbacks for package request results: available or subscribed package lists, a subscribe
 * status, or a failure message.
 */
package com.elvalio.itelmobiledialer.packages;

import java.util.ArrayList;

public interface PackageListener {
    void onAvailablePackages(ArrayList<PackageItem> packages);

    void onSubscribedPackages(ArrayList<PackageItem> packages);

    void onSubscribeResponse(String status);

    void onFailure(String message);
}
