/*
 * Subclasses get a fresh server and the app's MobileDialer preferences for each test, and share
 * the signIn and await helpers.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import billing.BillingServer;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.IOException;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the billing and sign-in stand-in on a free port and points the app at it.
@RunWith(RobolectricTestRunner.class)
public abstract class BillingServerTest {
    protected static final String USER = "5550100";
    protected BillingServer server;
    protected SharedPreferences preferences;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and port() reports the port it chose.
        server = BillingServer.start(0);
        // The trailing slash is required, because SignupService appends paths such as
        // api/signup.jsp directly.
        SIPProvider.getInstance().billingUrl = "http://127.0.0.1:" + server.port() + "/";
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void signIn(String user) {
        // Registers the user on the server and stores the username and password the app reads,
        // skipping the sign-up screen. commit writes synchronously, so the activity built next
        // sees both values.
        preferences.edit().putString("username", user).putString("password", server.signup(user)).commit();
    }

    // Runs the main looper until done holds, for at most about ten seconds.
    protected static void await(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            // Idling before each check lets main-looper work posted by background threads, such as
            // onPostExecute, run. Each of the 1000 rounds then parks for 10 ms.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            LockSupport.parkNanos(10_000_000);
        }
        fail("timed out");
    }
}
