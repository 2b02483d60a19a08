/*
 * Tests the random apartment list that a visitor opens from the login screen: its price order for
 * each stored country, the sort dialog's options, sorting by distance before and after the phone
 * has a location, and the login bar and back navigation. Each list is reached through a new
 * ActivityLogin, whose random button supplies the intent that the list activity is built from. The
 * list is read by asking the adapter for each row and taking its address text. The setup stores
 * English and the closed-ad count, so that rows map one to one to apartments.
 */
package co.prirovel.apartments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import co.prirovel.AppTestCase;
import co.prirovel.R;
import co.prirovel.activities.apartments.lists.ActivityApartmentsRandom;
import co.prirovel.activities.boarding.ActivityLogin;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.singletons.PrirovelLocationManager;

/** Job 4: a visitor browses random apartments of the country without logging in. */
public class RandomApartmentsTest extends AppTestCase {

    /**
     * Runs before each test, ahead of any activity being built.
     */
    @Before
    public void englishVisitorWhoClosedTheMoversAd() {
        PrirovelSpHelper.saveString("locale", "en");
        // The visitor closed the movers ad earlier (the app stores -5), so every row is an apartment.
        PrirovelSpHelper.saveInt("MOVERS_ITEM_COUNT_KEY", -5);
    }

    @Test
    public void visitorSeesTheCountrysApartmentsInPriceOrder() {
        // A "me" left over from an earlier user. Opening the list as a visitor is expected to
        // clear it to "".
        PrirovelSpHelper.saveString("me", "{\"id\":1}");
        PrirovelSpHelper.saveString("country", "Israel");
        ActivityApartmentsRandom random = openFromLogin();
        assertEquals("", PrirovelSpHelper.loadString("me"));
        // Ten Israel apartments, in the order that the test's name says is by price.
        assertEquals(Arrays.asList("Herzl St 20, Haifa", "Florentin St 12, Tel Aviv", "Moriah Blvd 60, Haifa",
                "Rothschild Blvd 40, Tel Aviv", "Dizengoff St 120, Tel Aviv", "Ben Yehuda St 150, Tel Aviv",
                "Arlozorov St 50, Tel Aviv", "Horev St 8, Haifa", "Ibn Gabirol St 200, Tel Aviv",
                "Einstein St 40, Tel Aviv"), shownNames(random));

        // The country is read again on each opening: the new list holds only the 3 United States
        // apartments.
        PrirovelSpHelper.saveString("country", "United States");
        assertEquals(Arrays.asList("E 14th St 300, New York", "W 86th St 150, New York",
                "Bedford Ave 900, Brooklyn, New York"), shownNames(openFromLogin()));
    }

    @Test
    public void eachSortReordersTheList() {
        PrirovelSpHelper.saveString("country", "Israel");
        ActivityApartmentsRandom random = openFromLogin();

        // rl_option2 gives a different order, starting with Horev St. rl_option1 later brings
        // Herzl St back to the top.
        sortBy(random, R.id.rl_option2);
        assertEquals(Arrays.asList("Horev St 8, Haifa", "Herzl St 20, Haifa", "Moriah Blvd 60, Haifa",
                "Ibn Gabirol St 200, Tel Aviv", "Florentin St 12, Tel Aviv", "Ben Yehuda St 150, Tel Aviv",
                "Rothschild Blvd 40, Tel Aviv", "Dizengoff St 120, Tel Aviv", "Arlozorov St 50, Tel Aviv",
                "Einstein St 40, Tel Aviv"), shownNames(random));

        // Distance with no known location: a notice, and the order stays.
        sortBy(random, R.id.rl_option3);
        // The notice is found by its exact text anywhere in the window's view tree, and the first
        // row is still Horev St.
        assertTrue(shows(random.getWindow().getDecorView(), random.getString(R.string.dont_know_location1)));
        assertEquals("Horev St 8, Haifa", shownNames(random).get(0));

        sortBy(random, R.id.rl_option1);
        assertEquals("Herzl St 20, Haifa", shownNames(random).get(0));

        // The phone knows where the visitor is: a new list measures from there and sorts by distance.
        // (The app starts its location manager at its start; the host grants the permission later.)
        PrirovelLocationManager.getInstance().initLocationManager();
        // Runs what initLocationManager posted on the main looper before a location is simulated.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.0665);
        here.setLongitude(34.7705);
        // The fix is stamped with the current time before it is handed to the shadow
        // LocationManager.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the phone at this point, sorting by rl_option3 puts Florentin St and then
        // Rothschild Blvd first.
        random = openFromLogin();
        sortBy(random, R.id.rl_option3);
        assertEquals(Arrays.asList("Florentin St 12, Tel Aviv", "Rothschild Blvd 40, Tel Aviv"),
                shownNames(random).subList(0, 2));
    }

    @Test
    public void loginBarStartsFacebookLoginAndBackReturnsToLogin() {
        PrirovelSpHelper.saveString("country", "Israel");
        ActivityApartmentsRandom random = openFromLogin();
        // The bar is found by its label's text; the click goes to the label's parent, which takes
        // the click.
        View bar = viewWithText(random.getWindow().getDecorView(), random.getString(R.string.lb_login_bar));
        ((View) bar.getParent()).performClick();
        Intent login = shadowOf(random).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

        // Back starts ActivityLogin with FLAG_ACTIVITY_CLEAR_TOP, which closes the screens above
        // an existing login screen instead of stacking a new one.
        random.onBackPressed();
        Intent back = shadowOf(random).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Every call builds a new login screen and a new list, so each test step sees the preferences
     * as they are at that moment.
     */
    private ActivityApartmentsRandom openFromLogin() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.btn_random).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityApartmentsRandom.class.getName(), intent.getComponent().getClassName());
        ActivityApartmentsRandom random = Robolectric.buildActivity(ActivityApartmentsRandom.class, intent).setup().get();
        // The wait ends once the list view exists and its adapter is set, that is, once the answer
        // has been shown.
        waitUntil(() -> list(random) != null && list(random).getAdapter() != null);
        return random;
    }

    private static ListView list(ActivityApartmentsRandom random) {
        return (ListView) random.findViewById(R.id.lv_apartments);
    }

    /** The address of each row, as the list draws it. */
    static List<String> shownNames(ActivityApartmentsRandom random) {
        ListView lv = list(random);
        List<String> names = new ArrayList<>();
        // getView is called with a null convertView, so a new row is made for each position,
        // including rows that are off screen.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            names.add(((TextView) row.findViewById(R.id.tv_info1)).getText().toString());
        }
        return names;
    }

    private static void sortBy(ActivityApartmentsRandom random, int option) {
        Toolbar toolbar = (Toolbar) random.findViewById(R.id.prirovel_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.item_more, 0);
        // The latest dialog is the one item_more opened. After the click, idle lets the reordering
        // run before the list is read.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static boolean shows(View root, String text) {
        return viewWithText(root, text) != null;
    }

    /**
     * A depth-first search that returns the first TextView whose text is exactly equal, or null
     * when there is none.
     */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
