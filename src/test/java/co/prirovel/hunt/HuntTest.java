/*
 * Drives the hunt screen after a real login. Each test logs a seeded user in through HuntTestCase,
 * opens the hunt list, then acts on it through the toolbar's options dialog, list rows, activity
 * results or the back key, and reads the list back as a joined string of addresses. The location
 * manager is a singleton that keeps its fix across tests, so the distance test sets a fix and the
 * @After hook pauses updates and clears it. Server-side state is shared as well, which is why the
 * clear test reopens the screen to see the server's empty hunt.
 */
package co.prirovel.hunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentDetailed;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchRent;
import co.prirovel.entities.Apartment;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.singletons.PrirovelLocationManager;

public class HuntTest extends HuntTestCase {

    /**
     * Addresses of the three apartments in the seeded hunt; the expected orders below are built
     * from them.
     */
    private static final String HERZL = "Herzl St 20, Haifa";
    private static final String DIZENGOFF = "Dizengoff St 120, Tel Aviv";
    private static final String BEN_YEHUDA = "Ben Yehuda St 150, Tel Aviv";

    @After
    public void forgetTheFix() {
        // Updates are paused and the fix dropped because the singleton outlives the test, and a
        // stale fix would change distance sorting in later tests.
        PrirovelLocationManager.getInstance().pause();
        PrirovelLocationManager.getInstance().setLastKnownLocation(null);
    }

    /** Taps "more" in the toolbar and picks the option of the hunt options dialog. */
    private static void pickOption(ActivityApartmentsFromHunt hunt, int optionId) {
        hunt.toolbar.getMenu().performIdentifierAction(R.id.item_more, 0);
        // The options dialog is taken as the latest one shown, so no other dialog may open between
        // the menu tap and the click.
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(optionId).performClick();
    }

    @Test
    public void sortsByDistanceDateSavedAndPrice() {
        // The phone knows where it is, near Ben Yehuda St in Tel Aviv: location updates run, as the
        // search screen starts them once the location permission is granted.
        PrirovelLocationManager.getInstance().initLocationManager();
        // Idling lets the registration for updates run on the main looper before a location is
        // simulated. Without it, the fix could arrive with no listener.
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.0900);
        fix.setLongitude(34.7740);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // This second idle delivers the simulated fix to the manager before the hunt opens.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityApartmentsFromHunt hunt = openHunt(logIn("fb-token-dana", "10001"));
        // With no sort chosen, the list keeps the server's order.
        assertEquals(HERZL + " | " + DIZENGOFF + " | " + BEN_YEHUDA, names(hunt));

        pickOption(hunt, R.id.rl_option2);
        // This option puts the apartment nearest the fix first, then the next nearest.
        assertEquals(BEN_YEHUDA + " | " + DIZENGOFF + " | " + HERZL, names(hunt));

        pickOption(hunt, R.id.rl_option1);
        assertEquals(HERZL + " | " + BEN_YEHUDA + " | " + DIZENGOFF, names(hunt));

        pickOption(hunt, R.id.rl_option0);
        // Option 0 brings back the server's order.
        assertEquals(HERZL + " | " + DIZENGOFF + " | " + BEN_YEHUDA, names(hunt));
    }

    @Test
    public void clearEmptiesTheListAndTheServersHunt() {
        Intent intent = logIn("fb-token-dana", "10001");
        ActivityApartmentsFromHunt hunt = openHunt(intent);

        // Option 3 asks for confirmation before it clears the hunt.
        pickOption(hunt, R.id.rl_option3);
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the clear request's reply reach the screen before the empty state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, hunt.findViewById(R.id.rl_no_items).getVisibility());
        assertEquals(0, ((ListView) hunt.findViewById(R.id.lv_apartments)).getAdapter().getCount());

        // Opened again, the screen asks the server, which holds no hunt any more.
        ActivityApartmentsFromHunt again = openHunt(intent);
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_no_items).getVisibility());
    }

    @Test
    public void aHuntEmptiedElsewhereEmptiesTheListOnRefresh() {
        ActivityApartmentsFromHunt hunt = openHunt(logIn("fb-token-dana", "10001"));
        // Dana clears her hunt from another device.
        boolean[] cleared = new boolean[1];
        // The handler is subclassed to set a flag after its normal handling. A one-element array
        // is used because the anonymous class can only capture effectively final locals.
        PrirovelClientUsage.removeAllFromHunt(new PrirovelAsyncHttpResponseHandler(app, false, "") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                cleared[0] = true;
            }
        });
        waitUntil(() -> cleared[0]);

        // Refreshing makes the screen ask the server again. The shared manager's list and the
        // stored string must both follow the now empty hunt.
        hunt.refreshApartmentHunt(false);
        waitUntil(() -> hunt.findViewById(R.id.rl_no_items).getVisibility() == View.VISIBLE);
        assertTrue(ApartmentsManager.getInstance().getApartmentsHunt().isEmpty());
        assertEquals("[]", PrirovelSpHelper.loadString("hunt"));
    }

    @Test
    public void anEmptyHuntLeadsToANewSearch() {
        // This user has no hunt, so the screen opens on its empty state.
        ActivityApartmentsFromHunt hunt = openHunt(logIn("fb-token-john", "10002"));
        assertEquals(View.VISIBLE, hunt.findViewById(R.id.rl_no_items).getVisibility());

        hunt.findViewById(R.id.tv_new_search2).performClick();
        // getNextStartedActivity removes the start it returns, so the later check sees only the
        // search started from the dialog.
        assertEquals(ActivityApartmentsSearchRent.class.getName(),
                shadowOf(hunt).getNextStartedActivity().getComponent().getClassName());

        // "More" has nothing to sort and offers a new search instead.
        hunt.toolbar.getMenu().performIdentifierAction(R.id.item_more, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(hunt).getNextStartedActivity();
        assertEquals(ActivityApartmentsSearchRent.class.getName(), search.getComponent().getClassName());
        // The dialog's search must carry FLAG_ACTIVITY_CLEAR_TOP, which is checked by masking the
        // flags.
        assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void anApartmentTakenOffTheHuntInItsDetailsLeavesTheList() {
        ActivityApartmentsFromHunt hunt = openHunt(logIn("fb-token-dana", "10001"));
        ListView lv = (ListView) hunt.findViewById(R.id.lv_apartments);
        // A fresh row view from the adapter carries the row's click handling, which opens the
        // details screen.
        lv.getAdapter().getView(0, null, lv).performClick();
        Intent details = shadowOf(hunt).getNextStartedActivity();
        assertEquals(ActivityApartmentDetailed.class.getName(), details.getComponent().getClassName());

        Apartment removed = (Apartment) lv.getAdapter().getItem(0);
        // Clearing the trip mark plays the part of removing the apartment on the details screen;
        // the hunt drops it when the result comes back.
        removed.setInUserTrip(false);
        shadowOf(hunt).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("apartment", removed));
        assertEquals(DIZENGOFF + " | " + BEN_YEHUDA, names(hunt));
    }

    @Test
    public void backTwiceClosesTheApp() {
        ActivityApartmentsFromHunt hunt = openHunt(logIn("fb-token-dana", "10001"));
        // The first back only warns with a toast and keeps the screen open.
        hunt.onBackPressed();
        assertEquals(hunt.getString(R.string.again_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(hunt.isFinishing());
        hunt.onBackPressed();
        // Idling runs the finish that the second back triggers.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hunt.isFinishing());
    }
}
