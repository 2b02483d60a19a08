/*
 * Tests the apartments map against the Israel list: markers and their icons, a camera that fits
 * them all, a details panel shown and hidden by taps, and the details screen opened from it. Other
 * tests cover the hunt list, apartments without usable coordinates, a phone without Google Maps,
 * and the single-apartment map. The helpers do the steps most tests share. openRandom waits until
 * the list has an adapter. showMap switches a screen to its map fragment by tag. map() gets the
 * GoogleMap from its SupportMapFragment. tap sends a down and an up event. idle moves the main
 * looper's clock forward and runs what is due.
 */
package co.prirovel.apartments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import co.prirovel.AppTestCase;
import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.SignedInUser;
import co.prirovel.activities.ActivityApartmentDetailed;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.ActivityMap;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.activities.apartments.lists.ActivityApartmentsRandom;
import co.prirovel.entities.Apartment;
import co.prirovel.fragments.FApartmentsMap;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.singletons.ApartmentsManager;

/** Jobs 9 and 24: apartments on a map. */
public class ApartmentsMapTest extends AppTestCase {

    /**
     * markerAt matches positions with equals, so these values must be exactly the coordinates that
     * the listed apartments carry.
     */
    private static final LatLng DIZENGOFF = new LatLng(32.0809, 34.7806), ROTHSCHILD = new LatLng(32.0707, 34.7733),
            BEN_YEHUDA = new LatLng(32.0874, 34.7748);

    /**
     * Both preferences are stored before any activity is built, so each screen opened here gets
     * the English Israel list.
     */
    @Before
    public void israeliVisitor() {
        PrirovelSpHelper.saveString("locale", "en");
        PrirovelSpHelper.saveString("country", "Israel");
    }

    @Test
    public void listOnMapShowsMarkersByKindAndTapOpensDetails() {
        ActivityApartmentsRandom random = openRandom();
        // item_map_list swaps the list for the map fragment. idle(ZERO) runs the tasks already
        // due, so that the fragment transaction is committed before the fragment is looked up by
        // tag.
        toolbar(random).getMenu().performIdentifierAction(R.id.item_map_list, 0);
        idle(Duration.ZERO);
        FApartmentsMap fMap = (FApartmentsMap) random.getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_MAP);
        SupportMapFragment smf = (SupportMapFragment) fMap.getChildFragmentManager().findFragmentById(R.id.rl_map);
        GoogleMap map = map(smf);

        // One marker for each apartment: the Israel list has 10 rows, so there are 10 markers.
        assertEquals(10, map.getMarkers().size());
        // The icon's resource id tells the marker kinds apart: promoted, lease and regular.
        assertEquals(R.drawable.icon_map_promoted, markerAt(map, DIZENGOFF).getIcon().resourceId);
        assertEquals(R.drawable.icon_map_lease, markerAt(map, ROTHSCHILD).getIcon().resourceId);
        assertEquals(R.drawable.icon_map_regular, markerAt(map, BEN_YEHUDA).getIcon().resourceId);
        // The camera fits them all.
        View mapView = smf.getView();
        // Each marker's projected point lies within the map view's width and height, so the
        // camera's bounds contain every apartment.
        for (Marker marker : map.getMarkers()) {
            Point p = map.getProjection().toScreenLocation(marker.getPosition());
            assertTrue(p.x >= 0 && p.x <= mapView.getWidth() && p.y >= 0 && p.y <= mapView.getHeight());
        }

        // The visitor zooms in on one apartment and taps it.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(ROTHSCHILD, 17));
        // At zoom 17 the Rothschild marker is far enough from its neighbours on screen that the
        // tap reaches only that one.
        tap(mapView, map.getProjection().toScreenLocation(ROTHSCHILD));
        // A second of looper time lets the panel's fade finish before its alpha is checked.
        idle(Duration.ofSeconds(1));
        View panel = fMap.getView().findViewById(R.id.rl_apartment_details);
        assertEquals("Rothschild Blvd 40, Tel Aviv", ((TextView) panel.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(1f, panel.getAlpha(), 0.01f);
        // Tapping a marker changes its icon to the seen one.
        assertEquals(R.drawable.icon_map_seen, markerAt(map, ROTHSCHILD).getIcon().resourceId);
        // A tap beside the markers hides the panel; the marker brings it back.
        tap(mapView, new Point(5, 5));
        // Half of the hide-and-show cycle: alpha 0 after the tap beside the markers, then 1 after
        // the marker is tapped again.
        idle(Duration.ofSeconds(1));
        assertEquals(0f, panel.getAlpha(), 0.01f);
        tap(mapView, map.getProjection().toScreenLocation(ROTHSCHILD));
        idle(Duration.ofSeconds(1));
        assertEquals(1f, panel.getAlpha(), 0.01f);

        // The "pos" extra is an index into getRelevantApartments, so it must lead back to the
        // apartment whose panel was tapped.
        panel.performClick();
        Intent details = shadowOf(random).getNextStartedActivity();
        assertEquals(ActivityApartmentDetailed.class.getName(), details.getComponent().getClassName());
        Apartment shown = ApartmentsManager.getInstance().getRelevantApartments().get(details.getIntExtra("pos", -1));
        assertEquals("Rothschild Blvd 40, Tel Aviv", shown.getLocation().getName());

        // Back removes the map fragment and brings the list view back on screen.
        random.onBackPressed();
        idle(Duration.ZERO);
        assertNull(random.getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_MAP));
        assertTrue(random.findViewById(R.id.lv_apartments).isShown());
    }

    @Test
    public void apartmentsWithoutUsableCoordinatesStayOffTheMap() {
        // The latitude is changed on the manager's own apartment objects before the map is shown,
        // so the map reads the changed value.
        ActivityApartmentsRandom random = openRandom();
        // One apartment comes with a comma for its decimal point.
        for (Apartment apartment : ApartmentsManager.getInstance().getApartmentsRandom())
            if (apartment.getLocation().getName().startsWith("Ben Yehuda")) apartment.getLocation().setLat("32,0874");
        FApartmentsMap fMap = showMap(random);
        GoogleMap map = map(fMap);
        // The apartment with the comma latitude gets no marker: 10 − 1 = 9.
        assertEquals(9, map.getMarkers().size());
        // The other apartments still work; Rothschild still opens its panel.
        View panel = tapMarker(fMap, ROTHSCHILD);
        assertEquals("Rothschild Blvd 40, Tel Aviv", ((TextView) panel.findViewById(R.id.tv_address)).getText().toString());

        // Shown again when none has coordinates any more, the map falls back to its own view.
        for (Apartment apartment : ApartmentsManager.getInstance().getApartmentsRandom()) apartment.getLocation().setLat("");
        // refreshDisplayApartments draws again from the changed data. With every latitude empty
        // there are no markers, and the camera goes to its fixed default target.
        fMap.refreshDisplayApartments();
        assertEquals(0, map.getMarkers().size());
        assertEquals(new LatLng(32.0833, 34.8), map.getCameraPosition().target);
    }

    @Test
    public void anApartmentTakenOffTheHuntLeavesTheHuntMapAndItsPanel() {
        // Signing in stores the session and "me", which the hunt screen needs to load this user's
        // list.
        SignedInUser.signIn("fb-token-dana");
        // Stored before the hunt activity is built.
        PrirovelSpHelper.saveBoolean("is_location_service", false);
        ActivityApartmentsFromHunt hunt = Robolectric.buildActivity(ActivityApartmentsFromHunt.class).setup().get();
        waitUntil(() -> hunt.findViewById(R.id.lv_apartments) != null
                && ((ListView) hunt.findViewById(R.id.lv_apartments)).getAdapter() != null);
        FApartmentsMap fMap = showMap(hunt);
        GoogleMap map = map(fMap);
        // This user's hunt has 3 apartments, so the map shows 3 markers.
        assertEquals(3, map.getMarkers().size());
        View panel = tapMarker(fMap, DIZENGOFF);
        assertEquals(1f, panel.getAlpha(), 0.01f);

        // Its details take it off the hunt.
        panel.performClick();
        Intent details = shadowOf(hunt).getNextStartedActivity();
        Apartment removed = ApartmentsManager.getInstance().getRelevantApartments().get(details.getIntExtra("pos", -1));
        // The result carries the apartment with setInUserTrip(false), as the details screen would
        // return it. After RESULT_OK the hunt map drops it (3 → 2 markers), and its panel fades to
        // alpha 0 because its apartment is gone.
        removed.setInUserTrip(false);
        shadowOf(hunt).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("apartment", removed));
        idle(Duration.ofSeconds(1));
        assertEquals(2, map.getMarkers().size());
        assertEquals(0f, panel.getAlpha(), 0.01f);
    }

    @Test
    public void withoutGoogleMapsTheMapOffersTheStore() {
        // Without the Maps package the app's check fails, so the menu item opens a dialog instead
        // of the map.
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.apps.maps");
        ActivityApartmentsRandom random = openRandom();
        toolbar(random).getMenu().performIdentifierAction(R.id.item_map_list, 0);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(random.getString(R.string.should_update_google_play_services),
                shadowOf(alert).getMessage().toString());
        // The positive button opens the store page for the Maps package. No map fragment is added.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertEquals("market://details?id=com.google.android.apps.maps",
                shadowOf(random).getNextStartedActivity().getData().toString());
        assertNull(random.getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_MAP));
    }

    @Test
    public void oneApartmentOnItsOwnMap() {
        // Opening the random list fills ApartmentsManager. Its first apartment is then handed to
        // ActivityMap as the "apartment" extra.
        openRandom();
        Apartment apartment = ApartmentsManager.getInstance().getApartmentsRandom().get(0);
        Intent intent = new Intent(app, ActivityMap.class).putExtra("apartment", apartment);
        ActivityMap activity = Robolectric.buildActivity(ActivityMap.class, intent).setup().get();
        idle(Duration.ZERO);
        assertEquals(apartment.getLocation().getName(),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        GoogleMap map = map((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map));
        assertEquals(1, map.getMarkers().size());
        // The expected position parses the stored latitude and longitude strings. Both the single
        // marker and the camera target must equal it, at zoom exactly 15.
        LatLng at = new LatLng(Double.parseDouble(apartment.getLocation().getLat()), Double.parseDouble(apartment.getLocation().getLon()));
        assertEquals(at, map.getMarkers().get(0).getPosition());
        assertEquals(at, map.getCameraPosition().target);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
    }

    /**
     * A list view with an adapter means the HTTP answer has arrived and been shown.
     */
    private static ActivityApartmentsRandom openRandom() {
        ActivityApartmentsRandom random = Robolectric.buildActivity(ActivityApartmentsRandom.class).setup().get();
        waitUntil(() -> random.findViewById(R.id.lv_apartments) != null
                && ((ListView) random.findViewById(R.id.lv_apartments)).getAdapter() != null);
        return random;
    }

    private static Toolbar toolbar(ActivityApartmentsRandom random) {
        return (Toolbar) random.findViewById(R.id.prirovel_toolbar);
    }

    /** Switches the screen from its list to its map. */
    private static FApartmentsMap showMap(ActivityBase screen) {
        // Uses ActivityBase's toolbar field, so the same helper works for both the random screen
        // and the hunt screen.
        screen.toolbar.getMenu().performIdentifierAction(R.id.item_map_list, 0);
        idle(Duration.ZERO);
        return (FApartmentsMap) screen.getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_MAP);
    }

    /**
     * The GoogleMap belongs to the SupportMapFragment that is a child of FApartmentsMap at rl_map.
     */
    private static GoogleMap map(FApartmentsMap fMap) {
        return map((SupportMapFragment) fMap.getChildFragmentManager().findFragmentById(R.id.rl_map));
    }

    /** Zooms in on the apartment, taps its marker and returns the details panel. */
    private static View tapMarker(FApartmentsMap fMap, LatLng at) {
        map(fMap).moveCamera(CameraUpdateFactory.newLatLngZoom(at, 17));
        // The tap point is projected into the map view's own coordinates and sent to that view.
        tap(fMap.getChildFragmentManager().findFragmentById(R.id.rl_map).getView(), map(fMap).getProjection().toScreenLocation(at));
        idle(Duration.ofSeconds(1));
        return fMap.getView().findViewById(R.id.rl_apartment_details);
    }

    private static GoogleMap map(SupportMapFragment smf) {
        // The map is read straight after getMapAsync, so this returns null unless the callback has
        // already run by then.
        GoogleMap[] map = new GoogleMap[1];
        smf.getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /**
     * Positions must be exactly equal. If none matches, an AssertionError names the position.
     */
    private static Marker markerAt(GoogleMap map, LatLng at) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().equals(at)) return marker;
        }
        throw new AssertionError("no marker at " + at);
    }

    /**
     * Down and up share one time stamp, so the gesture is a zero-length tap and not a long press.
     */
    private static void tap(View view, Point p) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /**
     * idleFor moves the clock forward by the given time and runs what falls due. The idle that
     * follows runs whatever those tasks posted. With ZERO, only what is due now runs.
     */
    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
