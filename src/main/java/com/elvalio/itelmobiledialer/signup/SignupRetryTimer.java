/*
 * Drives a bounded signup retry loop: each tick sends a signup service intent unless the
 * activity's requestSent flag is set, and when the window ends it reports expiry and closes the
 * attempt.
 */
package com.elvalio.itelmobiledialer.signup;

import android.os.CountDownTimer;
import android.util.Log;

// Repeats the signup request every 3 seconds for 30 seconds.
final class SignupRetryTimer extends CountDownTimer {
    final SignupActivityWithSMS.SignupActivityRef owner;

    SignupRetryTimer(final SignupActivityWithSMS.SignupActivityRef activityRef)
    {
        super(30000, 3000);
        this.owner = activityRef;
    }

    @Override
    public final void onTick(long millisUntilFinished) {

        // The flag is read on every tick, so once it is set the remaining ticks send nothing,
        // though the timer keeps running.
        if (!this.owner.activity.requestSent) {
            SignupActivityWithSMS.sendServiceIntent(this.owner.activity, "requesttype", "signup");
            Log.d("Signup", "Sending intent mesage to Service for signup");
        }
    }

    @Override
    public final void onFinish() {
        // This runs whether or not a request was sent.
        SignupActivityWithSMS.onRetryExpired(this.owner.activity);
        this.owner.activity.finishSignupAttempt();
    }
}
