/*
 * Copies the billing URL and currency strings into SIPProvider when the process starts, before any
 * activity or service is created and reads them.
 */
package com.elvalio.itelmobiledialer;

import android.app.Application;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.tecknovate.glinggring.R;

public final class DialerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SIPProvider.getInstance().billingUrl = getString(R.string.billing_url);
        SIPProvider.currency = getString(R.string.currency);
    }
}
