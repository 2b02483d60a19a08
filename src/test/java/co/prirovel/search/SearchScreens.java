package co.prirovel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;

import co.prirovel.AppTestCase;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsSearchResultsFull;
import co.prirovel.activities.ActivityLocationsSearchSuggestions;
import co.prirovel.entities.Apartment;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.singletons.PrirovelLocationManager;

/** Steps a person takes on the search screens, shared by the search tests. */
abstract class SearchScreens extends AppTestCase {

    @Before
    public void storeUserAndRanges() {
        // What the start and the login leave behind: the ranges from app/strings and the user.
        PrirovelSpHelper.saveString("rent_values",
                "{\"min_price\":1000,\"max_price\":9000,\"min_rooms\":0,\"max_rooms\":9,\"radius\":2000}");
        PrirovelSpHelper.saveString("sale_values",
                "{\"min_price\":500000,\"max_price\":3000000,\"min_rooms\":0,\"max_rooms\":9,\"radius\":2000}");
        PrirovelSpHelper.saveString("me", "{\"user\":{\"id\":1,\"uid\":\"fb-1\",\"username\":\"Dana\",\"gender\":\"male\","
                + "\"access_token\":\"token-1\",\"last_seen\":\"2026-01-01T10:00:00Z\",\"created_at\":\"2026-01-01T10:00:00Z\","
                + "\"updated_at\":\"2026-01-01T10:00:00Z\"},\"recent_searches\":[],\"user_apartments\":[]}");
        // A fresh process has no location fix yet.
        PrirovelLocationManager.getInstance().lastKnownLocation = null;
    }

    /** Taps the toolbar item with the given id. */
    static void clickMenu(Activity activity, int id) {
        View item = activity.findViewById(id);
        assertNotNull("menu item shown", item);
        item.performClick();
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
}
