/*
 * Sign-up screen. A non-blank phone number is saved as the username with any old password removed,
 * a loading dialog is shown and a SignupRetryTimer is started. sendServiceIntent starts
 * SignupService and records in requestSent whether the start succeeded. onRetryExpired closes the
 * dialog. finishSignupAttempt opens the packages screen only if a password has been stored, and
 * otherwise shows an error toast.
 */
package com.elvalio.itelmobiledialer.signup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.dialer.LoadingDialog;
import com.elvalio.itelmobiledialer.packages.PackageActivity;
import com.tecknovate.glinggring.R;

public class SignupActivityWithSMS extends Activity {
    /**
     * Each signUp resets this to false, and sendServiceIntent sets it to true only when
     * startService returns a component.
     */
    boolean requestSent;
    private SharedPreferences preferences;
    private EditText phoneNumber;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        phoneNumber = findViewById(R.id.phone_number);
        findViewById(R.id.sign_up).setOnClickListener(view -> signUp());
    }

    private void signUp() {
        // The input is trimmed, so a number made only of spaces counts as empty and is rejected
        // below.
        String number = phoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            phoneNumber.setError(getString(R.string.enter_phone_number));
            return;
        }
        // The old password has to be removed here, because finishSignupAttempt treats any stored
        // password as success, so a stale one from an earlier account would pass.
        preferences.edit().putString("username", number).remove("password").apply();
        requestSent = false;
        // Each attempt creates a new dialog; the field keeps only the latest one, which
        // onRetryExpired dismisses.
        loadingDialog = new LoadingDialog(this, getString(R.string.please_wait));
        loadingDialog.show();
        new SignupRetryTimer(new SignupActivityRef(this)).start();
    }

    static void sendServiceIntent(SignupActivityWithSMS activity, String key, String value) {
        Intent intent = new Intent(activity, SignupService.class).putExtra(key, value);
        // startService returns null when no such service is found, which leaves requestSent false.
        activity.requestSent = activity.startService(intent) != null;
    }

    static void onRetryExpired(SignupActivityWithSMS activity) {
        // Precondition: signUp has already run, because loadingDialog is null before the first
        // attempt.
        activity.loadingDialog.dismiss();
    }

    void finishSignupAttempt() {
        // Success is judged only by a non-empty stored password, which SignupService writes when
        // the server answers status "0".
        if (TextUtils.isEmpty(preferences.getString("password", ""))) {
            Toast.makeText(this, R.string.there_was_something_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, PackageActivity.class));
        finish();
    }

    static final class SignupActivityRef {
        final SignupActivityWithSMS activity;

        SignupActivityRef(SignupActivityWithSMS activity) {
            this.activity = activity;
        }
    }
}
