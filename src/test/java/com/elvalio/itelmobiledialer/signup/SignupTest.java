/*
 * Drives SignupActivityWithSMS against a local server. The first test covers a successful sign-up
 * that stores a password and opens PackageActivity. The second covers a blank number, then an
 * attempt whose service never runs, which must fail visibly and still allow a retry. Robolectric
 * records started services without running them, so the first test builds SignupService from the
 * recorded intent.
 */
package com.elvalio.itelmobiledialer.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.BillingServerTest;
import com.elvalio.itelmobiledialer.packages.PackageActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.tecknovate.glinggring.R;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignupTest extends BillingServerTest {
    /**
     * Records startService calls so that the tests can read the intents that were sent.
     */
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    private SignupActivityWithSMS signUp(String number) {
        SignupActivityWithSMS activity = Robolectric.buildActivity(SignupActivityWithSMS.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone_number)).setText(number);
        activity.findViewById(R.id.sign_up).performClick();
        // Runs main-looper work posted by the click.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void signupStoresTheAccountAndOpensPackages() throws Exception {
        SignupActivityWithSMS activity = signUp(USER);
        Intent service = application.getNextStartedService();
        assertEquals("signup", service.getStringExtra("requesttype"));
        // Runs the recorded intent through the service. The password is written off the test
        // thread, hence the await that follows.
        Robolectric.buildService(SignupService.class, service).create().startCommand(0, 1);
        await(() -> !preferences.getString("password", "").isEmpty());

        // Thirty seconds of looper time lets the attempt's timer run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(application.getNextStartedService());
        assertEquals(PackageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Asks packageHandler.jsp for a nonce with the stored password; status "0" shows that the
        // server accepts the password SignupService saved.
        String nonceRequest = SIPProvider.getInstance().billingUrl + "api/packageHandler.jsp?user=" + USER
                + "&password=" + preferences.getString("password", "");
        assertTrue(new Scanner(new URL(nonceRequest).openStream()).nextLine().startsWith("{\"status\":\"0\""));
    }

    @Test
    public void emptyNumberSendsNothingAndAFailedAttemptCanBeRetried() {
        // A single space trims to empty, so the field shows the error and no service is started.
        SignupActivityWithSMS activity = signUp(" ");
        EditText phoneNumber = activity.findViewById(R.id.phone_number);
        assertEquals(activity.getString(R.string.enter_phone_number), phoneNumber.getError().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(application.getNextStartedService());

        phoneNumber.setText(USER);
        // This attempt starts the service, but the test never runs it. No password is stored, so
        // the attempt must end with the dialog closed, the error toast shown and no
        // PackageActivity.
        activity.findViewById(R.id.sign_up).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotNull(application.getNextStartedService());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.there_was_something_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // A click after a failed attempt must start the service again.
        activity.findViewById(R.id.sign_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(application.getNextStartedService());
    }
}
