package co.prirovel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.Robolectric;

import co.prirovel.AppTestCase;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsSearchResultsFull;
import co.prirovel.activities.ActivityLocationsSearchSuggestions;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.Place;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.requests.RequestSearchByLocation;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.singletons.LoginManager;
import co.prirovel.singletons.ApartmentsManager;

/** Steps a person takes on the search screens, shared by the search tests. */
abstract class SearchScreens extends AppTestCase {

    @Before
    public void startAndLogIn() throws Exception {
        // What the start leaves behind: the ranges and the movers banner of app/strings.
        PrirovelAsyncHttpResponseHandler strings = new PrirovelAsyncHttpResponseHandler(app, false, "");
        PrirovelClientUsage.getPrirovelStrings(app, strings);
        waitUntil(() -> strings.data != null);
        PrirovelSpHelper.saveString("rent_values", strings.data.getJSONObject("rent_values").toString());
        PrirovelSpHelper.saveString("sale_values", strings.data.getJSONObject("sale_values").toString());
        PrirovelSpHelper.saveString("movers", strings.data.getJSONObject("movers").toString());
        // What the login leaves behind: the session and the user under "me".
        PrirovelAsyncHttpResponseHandler login = new PrirovelAsyncHttpResponseHandler(app, false, "");
        PrirovelClientUsage.login("fb-token-dana", app, login);
        waitUntil(() -> login.data != null);
        login.data.getJSONObject("user").put("access_token", "fb-token-dana");
        login.data.remove("response_code");
        PrirovelSpHelper.saveString("me", login.data.toString());
        // A fresh process: no ranges read yet.
        Field ranges = LoginManager.class.getDeclaredField("instance");
        ranges.setAccessible(true);
        ranges.set(null, null);
    }

    /** Taps the toolbar item with the given id, in the overflow menu when the bar has no room for it. */
    static void clickMenu(Activity activity, int id) {
        View item = activity.findViewById(id);
        if (item != null) {
            item.performClick();
        } else {
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.prirovel_toolbar);
            assertTrue("menu item shown", toolbar.getMenu().findItem(id).isVisible());
            toolbar.getMenu().performIdentifierAction(id, 0);
        }
    }

    /**
     * Taps the address field of a form, types in the suggestions screen, picks the first
     * suggestion and hands the result back to the search screen.
     */
    static void pickPlace(Activity searchScreen, View addressField, String typed, String expectedFirst) {
        addressField.performClick();
        Intent opened = shadowOf(searchScreen).getNextStartedActivity();
        assertEquals(ActivityLocationsSearchSuggestions.class.getName(), opened.getComponent().getClassName());
        ActivityLocationsSearchSuggestions suggestions =
                Robolectric.buildActivity(ActivityLocationsSearchSuggestions.class, opened).setup().get();
        ((TextView) suggestions.findViewById(R.id.et_search_dialog)).setText(typed);
        suggestions.findViewById(R.id.btn_get_suggestions).performClick();
        ListView lv = (ListView) suggestions.findViewById(R.id.lv_search_results);
        waitUntil(() -> lv.getAdapter() != null);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(expectedFirst, textsIn(row));
        lv.performItemClick(row, 0, 0);
        shadowOf(searchScreen).receiveResult(opened, shadowOf(suggestions).getResultCode(), shadowOf(suggestions).getResultIntent());
    }

    /** Opens the results screen that the search screen started and waits for its list. */
    static ActivityApartmentsSearchResultsFull openResults(Activity searchScreen) {
        Intent started = shadowOf(searchScreen).getNextStartedActivity();
        assertNotNull("results opened", started);
        assertEquals(ActivityApartmentsSearchResultsFull.class.getName(), started.getComponent().getClassName());
        ActivityApartmentsSearchResultsFull results =
                Robolectric.buildActivity(ActivityApartmentsSearchResultsFull.class, started).setup().get();
        waitUntil(() -> results.search != null);
        return results;
    }

    /** The ids of the apartments in the results list, in its order. */
    static String shownIds(Activity results) {
        ListView lv = (ListView) results.findViewById(R.id.lv_apartments);
        StringBuilder ids = new StringBuilder();
        if (lv.getAdapter() == null) return "";
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof Apartment) ids.append(ids.length() == 0 ? "" : ",").append(((Apartment) item).getId());
        }
        return ids.toString();
    }

    /** All text shown inside a view, joined by spaces. */
    static String textsIn(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    static int searchListSize() {
        return ApartmentsManager.getInstance().getApartmentsSearch().size();
    }

    /** The results screen as the search screen opens it for rentals around Florentin. */
    protected ActivityApartmentsSearchResultsFull florentinRentals() {
        Intent intent = new Intent(app, ActivityApartmentsSearchResultsFull.class)
                .putExtra("place", new Place("Florentin, Tel Aviv-Yafo, Israel", "32.0566", "34.7685"))
                .putExtra("request", new RequestSearchByLocation(32.0566, 34.7685, "Florentin, Tel Aviv-Yafo, Israel", 2,
                        "", "", "", "", 0, 0, "", "", "", "", "", "1", false, "rental"));
        ActivityApartmentsSearchResultsFull results = Robolectric.buildActivity(ActivityApartmentsSearchResultsFull.class, intent)
                .setup().get();
        waitUntil(() -> results.search != null);
        assertEquals("2,4", shownIds(results));
        return results;
    }
}
