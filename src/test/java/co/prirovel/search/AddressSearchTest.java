/*
 * Runs the rent and sale search screens under Robolectric, switches to the address tab, fills the
 * form through its own views and checks which apartment ids the results screen lists. It uses
 * helpers inherited from SearchScreens: pickPlace enters a place, openResults builds the started
 * results activity, and shownIds joins the listed ids. Activities started from one screen are
 * built by hand from the recorded intent, and their results are passed back with receiveResult,
 * because Robolectric does not deliver results between activities built separately. Other tests
 * cover the price and radius bars, the place suggestions, missing users, stored room minimums,
 * sorting, the map view and removing an apartment from the results.
 */
package co.prirovel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import com.edmodo.rangebar.RangeBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentDetailed;
import co.prirovel.activities.ActivityApartmentsSearchResultsFull;
import co.prirovel.activities.ActivityLocationsSearchSuggestions;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchRent;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchSale;
import co.prirovel.entities.Place;
import co.prirovel.fragments.search.FApartmentsSearchFormMapDraw;
import co.prirovel.fragments.search.FApartmentsSearchFormTextBase;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.singletons.PrirovelLocationManager;
import co.prirovel.utils.crouton.Crouton;

/** Jobs 10, 11 and 13: search by a picked address, to rent and to buy, and the results. */
public class AddressSearchTest extends SearchScreens {

    @Test
    public void rentSearchByPickedAddressShowsTheRentalsAround() {
        // setup takes the activity through create, start and resume before the tabs are read.
        ActivityApartmentsSearchRent screen = Robolectric.buildActivity(ActivityApartmentsSearchRent.class).setup().get();
        FApartmentsSearchFormTextBase form = addressPage(screen);

        // "florent" is typed and the suggestion with the full address is chosen; the form then
        // shows that address.
        pickPlace(screen, form.etSearch, "florent", "Florentin, Tel Aviv-Yafo, Israel");
        assertEquals("Florentin, Tel Aviv-Yafo, Israel", form.etSearch.getText().toString());
        form.btnSearch.performClick();
        // The search starts the results activity, possibly after background work, hence the wait
        // before openResults.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        ActivityApartmentsSearchResultsFull results = openResults(screen);
        // Rentals within 2 km of Florentin, priced 1,000 to 9,000.
        assertEquals("2,4", shownIds(results));
    }

    @Test
    public void saleSearchFromTheToolbarShowsTheFlatsForSaleAround() {
        ActivityApartmentsSearchSale screen = Robolectric.buildActivity(ActivityApartmentsSearchSale.class).setup().get();
        FApartmentsSearchFormTextBase form = addressPage(screen);

        pickPlace(screen, form.etSearch, "haifa", "Haifa, Israel");
        // The toolbar's search item runs the same search as the form's button.
        clickMenu(screen, R.id.item_search);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        ActivityApartmentsSearchResultsFull results = openResults(screen);
        // For sale within 2 km of Haifa's centre, priced 500,000 to 3,000,000.
        assertEquals("8", shownIds(results));
    }

    @Test
    public void priceBarAtItsTopSetsNoUpperLimit() {
        ActivityApartmentsSearchRent screen = Robolectric.buildActivity(ActivityApartmentsSearchRent.class).setup().get();
        FApartmentsSearchFormTextBase form = addressPage(screen);
        pickPlace(screen, form.etSearch, "tel aviv", "Tel Aviv-Yafo, Israel");
        // The bar's thumbs are set by index. The right thumb at 99 is the top, shown as "Doesn't
        // matter"; the left thumb at 0 shows the lowest price, 100.
        RangeBar price = (RangeBar) form.getView().findViewById(R.id.rangebar_price);
        price.setThumbIndices(0, 99);
        assertEquals("100 Doesn't matter", textsIn(form.getView().findViewById(R.id.tv_price_from)) + " " + textsIn(form.getView().findViewById(R.id.tv_price_to)));
        // The left thumb moves to index 10 while the right stays at the top, so the search has a
        // lower bound and no upper one.
        price.setThumbIndices(10, 99);
        form.btnSearch.performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        // Rentals within 2 km of the centre from 1,000 up, the 12,500 one among them.
        assertEquals("1,2,3,12", shownIds(openResults(screen)));
    }

    @Test
    public void saleRadiusBarShowsAndSetsTheRadius() {
        // Locale and country are stored before the screen is built, because they decide the radius
        // title's wording and the sale price range the form starts with.
        PrirovelSpHelper.saveString("locale", "en");
        PrirovelSpHelper.saveString("country", "Israel");
        ActivityApartmentsSearchSale screen = Robolectric.buildActivity(ActivityApartmentsSearchSale.class).setup().get();
        FApartmentsSearchFormTextBase form = addressPage(screen);
        View page = form.getView();
        TextView title = (TextView) page.findViewById(R.id.tv_radius_title);
        // The sale radius starts at 2 km.
        assertEquals("Search radius: (2 km)", title.getText().toString());
        assertEquals("1", textsIn(page.findViewById(R.id.tv_rooms_from)));
        pickPlace(screen, form.etSearch, "tel aviv", "Tel Aviv-Yafo, Israel");
        RangeBar price = (RangeBar) page.findViewById(R.id.rangebar_price);
        // The left thumb stays at its start, the 500,000 shown below, and the right goes to index
        // 799, the top, which removes the upper limit.
        price.setThumbIndices(price.getLeftIndex(), 799);
        assertEquals("500,000 Doesn't matter", textsIn(page.findViewById(R.id.tv_price_from)) + " " + textsIn(page.findViewById(R.id.tv_price_to)));
        form.btnSearch.performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Ibn Gabirol is 1.1 km from the centre, Einstein (4,600,000) 3.8 km.
        assertEquals("5", shownIds(openResults(screen)));

        ((SeekBar) page.findViewById(R.id.seekbar_radius)).setProgress(4);
        assertEquals("Search radius: (5 km)", title.getText().toString());
        form.btnSearch.performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The wider radius adds apartment 13 to apartment 5.
        assertEquals("5,13", shownIds(openResults(screen)));
    }

    @Test
    public void suggestionsOfferAroundMeWhenTheLocationIsKnownAndSayWhenNothingMatches() {
        // A location fix has arrived (Florentin).
        PrirovelLocationManager.getInstance().lastKnownLocation = new LatLng(32.0566, 34.7685);
        // The location fix is set before the screen is built, since the suggestions it opens offer
        // "Around me" only when a location is known.
        ActivityApartmentsSearchRent screen = Robolectric.buildActivity(ActivityApartmentsSearchRent.class).setup().get();
        FApartmentsSearchFormTextBase form = addressPage(screen);
        form.etSearch.performClick();
        // Tapping the search field starts the suggestions activity; its intent is kept so its
        // result can be passed back to the search screen.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        ActivityLocationsSearchSuggestions suggestions =
                Robolectric.buildActivity(ActivityLocationsSearchSuggestions.class, opened).setup().get();
        TextView typed = (TextView) suggestions.findViewById(R.id.et_search_dialog);
        ListView lv = (ListView) suggestions.findViewById(R.id.lv_search_results);

        // A query with no matches shows the empty view with the try-again text instead of a list.
        typed.setText("atlantis");
        suggestions.findViewById(R.id.btn_get_suggestions).performClick();
        View none = suggestions.findViewById(R.id.rl_no_items);
        waitUntil(none::isShown);
        assertEquals(suggestions.getString(R.string.female_try_again), textsIn(none));

        typed.setText("tel aviv");
        suggestions.findViewById(R.id.btn_get_suggestions).performClick();
        waitUntil(() -> lv.getAdapter() != null);
        // With a known location, the first row is "Around me", ahead of the matched places.
        assertEquals("Around me", textsIn(lv.getAdapter().getView(0, null, lv)));
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        // The suggestions screen's result is passed back by hand, which fills the form before the
        // search.
        shadowOf(screen).receiveResult(opened, shadowOf(suggestions).getResultCode(), shadowOf(suggestions).getResultIntent());
        form.btnSearch.performClick();

        // Around the Florentin fix, the search finds the same rentals as the picked Florentin
        // address.
        assertEquals("2,4", shownIds(openResults(screen)));
    }

    @Test
    public void aroundMeSearchHandsItsPlaceToTheResults() {
        PrirovelLocationManager.getInstance().lastKnownLocation = new LatLng(32.0566, 34.7685);
        ActivityApartmentsSearchRent screen = Robolectric.buildActivity(ActivityApartmentsSearchRent.class).setup().get();
        // The form starts around me; the search goes without a pick.
        addressPage(screen).btnSearch.performClick();

        // The place handed to the results carries the "around me" string as its description, not
        // an address.
        Place place = shadowOf(screen).peekNextStartedActivity().getParcelableExtra("place");
        assertEquals(screen.getString(R.string.around_me), place.getDescription());
        assertEquals("2,4", shownIds(openResults(screen)));
    }

    @Test
    public void toolbarSearchOnTheAreaPageAsksForAnArea() {
        ActivityApartmentsSearchRent screen = Robolectric.buildActivity(ActivityApartmentsSearchRent.class).setup().get();
        // The area page comes first outside "iw".
        clickMenu(screen, R.id.item_search);
        // The area page asks for an area instead of searching, so no activity is started.
        assertTrue(textsIn(screen.getWindow().getDecorView()).contains(screen.getString(R.string.female_mark_area)));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void storedMinimumRoomsOpenBothRoomBarsThere() throws Exception {
        // The stored rent defaults are changed before the screen is built, because the forms read
        // them when they open.
        JSONObject rent = new JSONObject(PrirovelSpHelper.loadString("rent_values")).put("min_rooms", 2);
        PrirovelSpHelper.saveString("rent_values", rent.toString());
        ActivityApartmentsSearchRent screen = Robolectric.buildActivity(ActivityApartmentsSearchRent.class).setup().get();

        // Index 2 is two rooms, on the address page and on the area page.
        assertEquals("2", textsIn(addressPage(screen).getView().findViewById(R.id.tv_rooms_from)));
        // Every area form present must show the same minimum as the address form.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof FApartmentsSearchFormMapDraw) assertEquals("2", textsIn(f.getView().findViewById(R.id.tv_rooms_from)));
    }

    @Test
    public void searchWithoutAUserAsksForTheAreaAndTheAddress() {
        // An empty stored "me" leaves the screen without a user.
        PrirovelSpHelper.saveString("me", "");
        ActivityApartmentsSearchRent screen = Robolectric.buildActivity(ActivityApartmentsSearchRent.class).setup().get();
        clickMenu(screen, R.id.item_search);
        assertTrue(textsIn(screen.getWindow().getDecorView()).contains(screen.getString(R.string.oops)));
        // The first message is cleared, so the second check can only pass on a message raised by
        // the button.
        Crouton.cancelAllCroutons();

        addressPage(screen).btnSearch.performClick();
        assertTrue(textsIn(screen.getWindow().getDecorView()).contains(screen.getString(R.string.oops)));
        // Neither search path starts the results screen without a user.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void resultsSortByPriceAndShowOnTheMap() {
        ActivityApartmentsSearchResultsFull results = florentinRentals();

        clickMenu(results, R.id.item_more);
        Dialog sort = ShadowDialog.getLatestDialog();
        // rl_option1 is the price sort; it puts apartment 4 ahead of apartment 2.
        sort.findViewById(R.id.rl_option1).performClick();
        assertEquals("4,2", shownIds(results));

        // The map-list toggle swaps the list for the map fragment, found by its tag once the
        // looper has idled.
        clickMenu(results, R.id.item_map_list);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment map = results.getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_MAP);
        // A one-slot array lets the lambda hand out the map. The assertion below relies on the
        // callback having run by the time getMapAsync returns.
        GoogleMap[] gm = new GoogleMap[1];
        ((SupportMapFragment) map.getChildFragmentManager().getFragments().get(0)).getMapAsync(m -> gm[0] = m);
        // One marker for each of the two results.
        assertEquals(2, gm[0].getMarkers().size());
    }

    @Test
    public void apartmentMarkedIrrelevantInItsDetailsLeavesTheResults() {
        ActivityApartmentsSearchResultsFull results = florentinRentals();
        ListView lv = (ListView) results.findViewById(R.id.lv_apartments);
        // Tapping the first row (apartment 2 after the default order) starts the details screen.
        lv.getAdapter().getView(0, null, lv).performClick();
        Intent open = shadowOf(results).getNextStartedActivity();
        ActivityApartmentDetailed details = Robolectric.buildActivity(ActivityApartmentDetailed.class, open).setup().get();

        ViewGroup menu = (ViewGroup) details.findViewById(R.id.multiple_actions);
        // The first child opens the floating action menu; the "irrelevant" action is then found by
        // its content description.
        menu.getChildAt(0).performClick();
        ArrayList<View> found = new ArrayList<>();
        menu.findViewsWithText(found, details.getString(R.string.irrelevant), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        // The rented reason closes the flow; its result, passed back to the results screen, drops
        // the apartment from the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_rented).performClick();
        shadowOf(results).receiveResult(open, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());

        assertEquals("4", shownIds(results));
    }

    /** Taps the address tab (the second outside "iw") and returns its form. */
    private static FApartmentsSearchFormTextBase addressPage(android.support.v4.app.FragmentActivity screen) {
        // The tab strip is the first child of the sliding tabs view; child 1 is the second tab,
        // which is the address tab outside "iw".
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.sliding_tabs)).getChildAt(0);
        strip.getChildAt(1).performClick();
        // Returns the first address form the fragment manager holds; it fails the test when there
        // is none.
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof FApartmentsSearchFormTextBase) return (FApartmentsSearchFormTextBase) f;
        throw new AssertionError("no address form");
    }
}
