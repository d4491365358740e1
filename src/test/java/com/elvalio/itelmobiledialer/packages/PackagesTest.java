/*
 * Exercises the package list and buy screens against a local BillingServer. The tests cover
 * listing a subscription, listing the two catalogue entries, subscribing with and without payment,
 * a wrong password, and the start and stop of polling. Requests run on the thread pool and report
 * back on the main looper, so every check of a result waits through await.
 */
package com.elvalio.itelmobiledialer.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.BillingServerTest;
import com.tecknovate.glinggring.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PackagesTest extends BillingServerTest {
    /**
     * PackageBuyActivity sets this preference to true after a successful subscribe, and
     * PackageActivity sets it to false on a non-empty list.
     */
    private static final String POLL_FLAG = "is_get_subscribed_package_api_call_needed";

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ViewGroup openPackages() {
        // Returns the list container, whose children are the rows bound for the current packages.
        return buildActivity(PackageActivity.class).setup().get().findViewById(R.id.package_list);
    }

    private static ListView openBuyScreen() {
        PackageActivity packages = buildActivity(PackageActivity.class).setup().get();
        packages.findViewById(R.id.buy_package).performClick();
        // The buy screen is built from the intent the click recorded, because Robolectric does not
        // start the activity on its own.
        Intent next = shadowOf(packages).getNextStartedActivity();
        assertEquals(PackageBuyActivity.class.getName(), next.getComponent().getClassName());
        ListView list = buildActivity(PackageBuyActivity.class, next).setup().get().findViewById(R.id.available_packages);
        // Two rows are expected because the server catalogue has two entries.
        await(() -> list.getCount() == 2);
        return list;
    }

    @Test
    public void listsSubscribedPackages() {
        signIn(USER);
        // pay must come before subscribe; for an unpaid user, subscribe adds nothing.
        server.pay(USER);
        server.subscribe(USER, "1");
        ViewGroup rows = openPackages();
        await(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("Talk 100", text(row, R.id.package_name));
        assertEquals("5.00 USD", text(row, R.id.package_value));
        // The dates depend on the clock at subscribe time, so only their shape is checked.
        assertTrue(text(row, R.id.validity_text).matches("Valid for 30 days  \\( 20\\S+ \\S+ to 20\\S+ \\S+ \\)"));
        // Only checks that some image was set on the thumbnail, not its content.
        await(() -> ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable() != null);
    }

    @Test
    public void buyScreenListsTheCatalogue() {
        signIn(USER);
        ListView list = openBuyScreen();
        // The catalogue entries arrive in order, formatted by PackageBuyActivity as name, two
        // spaces and price.
        assertEquals("Talk 100  5.00 $", list.getItemAtPosition(0));
        assertEquals("Talk 500  20.00 $", list.getItemAtPosition(1));
    }

    @Test
    public void paidSubscribeFinishesAndThePackageIsListed() {
        signIn(USER);
        server.pay(USER);
        ListView list = openBuyScreen();
        // Row 1 is Talk 500. A null view is allowed because the click listener uses only the
        // position.
        list.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Talk 500", text(dialog.getWindow().getDecorView(), R.id.buy_package_name));
        assertEquals("20.00 $", text(dialog.getWindow().getDecorView(), R.id.buy_package_price));
        dialog.findViewById(R.id.subscribe).performClick();
        // Finishing is the success signal, since onSubscribeResponse finishes only on status "0".
        await(((PackageBuyActivity) list.getContext())::isFinishing);
        assertTrue(preferences.getBoolean(POLL_FLAG, false));

        // A new PackageActivity lists the purchase because the server now holds the subscription.
        ViewGroup rows = openPackages();
        await(() -> rows.getChildCount() == 1);
        assertEquals("Talk 500", text(rows.getChildAt(0), R.id.package_name));
    }

    @Test
    public void oneBuyDialogAtATimeAndUnpaidSubscribeShowsTheMessage() {
        signIn(USER);
        ListView list = openBuyScreen();
        list.performItemClick(null, 1, 1);
        Dialog first = ShadowDialog.getLatestDialog();
        list.performItemClick(null, 0, 0);
        // The second tap is ignored while the first dialog is open, so the latest dialog is still
        // the first one.
        assertSame(first, ShadowDialog.getLatestDialog());
        first.findViewById(R.id.cancel).performClick();
        // Runs the work queued by cancel; after that, the assertions below expect a tap to open a
        // new dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        list.performItemClick(null, 0, 0);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);

        second.findViewById(R.id.subscribe).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // This text comes from BillingServer.subscribe for an unpaid user, using the catalogue
        // name of package 1.
        assertEquals("Payment required for Talk 100", ShadowToast.getTextOfLatestToast());
        assertFalse(((PackageBuyActivity) list.getContext()).isFinishing());
        // A failed subscribe must leave the poll flag unset.
        assertFalse(preferences.getBoolean(POLL_FLAG, false));
    }

    @Test
    public void wrongPasswordShowsTheFailure() {
        server.signup(USER);
        // The account exists but the stored password is wrong. The test expects the generic
        // there_was_something_wrong toast rather than the server's message, and an empty list.
        preferences.edit().putString("username", USER).putString("password", "wrong").commit();
        PackageBuyActivity buy = buildActivity(PackageBuyActivity.class).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(buy.getString(R.string.there_was_something_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) buy.findViewById(R.id.available_packages)).getCount());
    }

    @Test
    public void pollRepeatsWhileAwaitedAndStopsOnceAPackageArrives() {
        signIn(USER);
        // The flag is set to true before opening, as after a purchase, while the server still
        // holds no subscription.
        preferences.edit().putBoolean(POLL_FLAG, true).commit();
        ActivityController<PackageActivity> controller = buildActivity(PackageActivity.class).setup();
        PackageActivity activity = controller.get();
        ViewGroup rows = activity.findViewById(R.id.package_list);
        // Waits until the latest dialog has closed, which the test takes as the end of the first
        // request.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, rows.getChildCount());
        // Another poll is still queued because the list came back empty while the flag was true.
        assertTrue(activity.handler.hasCallbacks(activity.pollRunnable));
        controller.pause();
        assertFalse(activity.handler.hasCallbacks(activity.pollRunnable));

        server.pay(USER);
        server.subscribe(USER, "1");
        // Resuming posts the poll again, and this time the poll finds the new subscription.
        controller.resume();
        await(() -> rows.getChildCount() == 1);
        assertFalse(preferences.getBoolean(POLL_FLAG, true));
        // Advancing the looper by one poll delay shows that no further poll is queued once a
        // package has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.pollDelay));
        assertFalse(activity.handler.hasCallbacks(activity.pollRunnable));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
