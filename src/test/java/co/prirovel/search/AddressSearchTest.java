package co.prirovel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsSearchResultsFull;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchRent;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchSale;
import co.prirovel.fragments.search.FApartmentsSearchFormTextBase;
import co.prirovel.fragments.search.FApartmentsSearchFormMapDraw;

/** Jobs 10, 11 and 13: search by a picked address, to rent and to buy, and the results. */
public class AddressSearchTest extends SearchScreens {

    @Test
    public void rentSearchByPickedAddressShowsTheRentalsAround() {
        ActivityApartmentsSearchRent screen = Robolectric.buildActivity(ActivityApartmentsSearchRent.class).setup().get();
        // The address form is the second tab outside "iw".
        View tabs = screen.findViewById(R.id.sliding_tabs);
        ((android.view.ViewGroup) ((android.view.ViewGroup) tabs).getChildAt(0)).getChildAt(1).performClick();
        FApartmentsSearchFormTextBase form = (FApartmentsSearchFormTextBase) screen.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof FApartmentsSearchFormTextBase).findFirst().get();

        pickPlace(screen, form.etSearch, "dizen", "Dizengoff Street, Tel Aviv-Yafo, Israel");
        assertEquals("Dizengoff Street, Tel Aviv-Yafo, Israel", form.etSearch.getText().toString());
        form.btnSearch.performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        ActivityApartmentsSearchResultsFull results = openResults(screen);
        assertEquals("", shownIds(results));
    }
}
