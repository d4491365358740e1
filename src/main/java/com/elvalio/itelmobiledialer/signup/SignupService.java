/*
 * Handles sign-up intents on IntentService's worker thread. For requesttype "signup", it calls
 * api/signup.jsp under the billing URL with the stored username, parses the first response line as
 * JSON and, on status "0", stores the returned password. Network and JSON errors are only logged
 * and leave no password, which the sign-up screen treats as failure.
 */
package com.elvalio.itelmobiledialer.signup;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupService extends IntentService {

    public SignupService() {
        super("SignupService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing or different requesttype is ignored; "signup".equals also handles null.
        if (!"signup".equals(intent.getStringExtra("requesttype"))) {
            return;
        }
        SharedPreferences preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        String username = preferences.getString("username", "");
        try {
            // billingUrl must end with "/", because the path is appended directly.
            URL url = new URL(SIPProvider.getInstance().billingUrl + "api/signup.jsp?user=" + username);
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
            // Only the first line is read, so the whole JSON reply must be on one line.
            JSONObject response = new JSONObject(reader.readLine());
            reader.close();
            if (response.getString("status").equals("0")) {
                preferences.edit().putString("password", response.getString("password")).apply();
            }
        } catch (IOException | JSONException e) {
            Log.e("SignupService", "signup failed: " + e.getMessage());
        }
    }
}
