/*
 * Runs the rent search screen's area tab under Robolectric. It opens the map activity from the
 * form, draws a ring on the map with synthetic touch events and passes the map's result back to
 * the form before searching. A second test checks that a ring too large is refused. draw turns map
 * coordinates into screen points through the map's projection, so the tests are written in
 * latitude and longitude.
 */
package co.prirovel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.edmodo.rangebar.RangeBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsSearchOnMap;
import co.prirovel.activities.ActivityApartmentsSearchResultsFull;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchRent;
import co.prirovel.fragments.search.FApartmentsSearchFormMapDraw;

/** Job 12: search by an area drawn on the map. */
public class AreaSearchTest extends SearchScreens {

    @Test
    public void drawnAreaFindsTheRentalsInsideIt() {
        ActivityApartmentsSearchRent screen = Robolectric.buildActivity(ActivityApartmentsSearchRent.class).setup().get();
        FApartmentsSearchFormMapDraw form = areaPage(screen);
        // From the bar's foot to its top: no upper limit.
        ((RangeBar) form.getView().findViewById(R.id.rangebar_price)).setThumbIndices(0, 99);
        // At the top index the upper price shows "Doesn't matter".
        assertEquals("Doesn't matter", textsIn(form.getView().findViewById(R.id.tv_price_to)));
        // Tapping the form's field starts the map activity; its intent is kept to pass its result
        // back later.
        form.etSearch.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        ActivityApartmentsSearchOnMap map = Robolectric.buildActivity(ActivityApartmentsSearchOnMap.class, opened).setup().get();

        // A ring around Dizengoff and Ben Yehuda, north of Rothschild and Florentin.
        draw(map, new LatLng(32.076, 34.770), new LatLng(32.076, 34.790), new LatLng(32.092, 34.790), new LatLng(32.092, 34.770));
        // The area's name is looked up off the main thread.
        waitUntil(() -> map.approve.isVisible());
        // Choosing the area finishes the map activity with the area as its result, which is passed
        // back by hand.
        clickMenu(map, R.id.item_area_choose);
        assertTrue(map.isFinishing());
        shadowOf(screen).receiveResult(opened, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        form.btnSearch.performClick();

        ActivityApartmentsSearchResultsFull results = openResults(screen);
        // Apartments 1 and 3 lie inside the ring; 2 and 4, to the south, are left out.
        assertEquals("1,3", shownIds(results));
    }

    @Test
    public void tooLargeAreaIsRefused() {
        // Built straight from an intent, with no search screen behind it, since only the refusal
        // is checked.
        ActivityApartmentsSearchOnMap map = Robolectric.buildActivity(ActivityApartmentsSearchOnMap.class,
                new Intent(app, ActivityApartmentsSearchOnMap.class)).setup().get();

        // About 22 km by 19 km.
        draw(map, new LatLng(31.98, 34.70), new LatLng(31.98, 34.90), new LatLng(32.18, 34.90), new LatLng(32.18, 34.70));
        // The error title appears in the window's text, and the choose item is either absent or
        // not shown.
        assertTrue(textsIn(map.getWindow().getDecorView()).contains(map.getString(R.string.search_area_error_title)));
        assertFalse(map.findViewById(R.id.item_area_choose) != null && map.findViewById(R.id.item_area_choose).isShown());
    }

    /** Switches the map to drawing and draws a ring through the given corners with one finger. */
    private static void draw(ActivityApartmentsSearchOnMap map, LatLng... corners) {
        // The map fragment is found by its tag; the GoogleMap is taken from its inner
        // SupportMapFragment through a one-slot array, which assumes the callback runs during
        // getMapAsync.
        Fragment onMap = map.getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_SEARCH_ON_MAP);
        GoogleMap[] gm = new GoogleMap[1];
        ((SupportMapFragment) onMap.getChildFragmentManager().getFragments().get(0)).getMapAsync(m -> gm[0] = m);
        // Switches the map into drawing mode, so touches on the drawing surface trace a shape
        // instead of moving the map.
        onMap.getView().findViewById(R.id.rl_draw_state).performClick();
        View surface = onMap.getView().findViewById(R.id.rl_map_draw);
        long t = SystemClock.uptimeMillis();
        // Runs once more than there are corners, and i % length turns the last step back to corner
        // 0 so the ring closes. With four corners there are five events: DOWN at corner 0, MOVE at
        // corners 1 to 3, UP at corner 0, at times t to t + 200 ms.
        for (int i = 0; i <= corners.length; i++) {
            Point p = gm[0].getProjection().toScreenLocation(corners[i % corners.length]);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == corners.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the down time t, and each one is 50 ms after the one before.
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, p.x, p.y, 0));
        }
    }

    /**
     * Returns the first area form on the screen; the cast means it works only for the rent screen.
     */
    private static FApartmentsSearchFormMapDraw areaPage(Activity screen) {
        for (Fragment f : ((ActivityApartmentsSearchRent) screen).getSupportFragmentManager().getFragments())
            if (f instanceof FApartmentsSearchFormMapDraw) return (FApartmentsSearchFormMapDraw) f;
        throw new AssertionError("no area form");
    }
}
