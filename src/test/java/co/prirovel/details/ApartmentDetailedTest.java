/*
 * Exercises the apartment detail screen through the app's own HTTP client: adding an apartment to
 * the hunt and removing it, saving a note, marking one irrelevant, and the call, SMS, navigate,
 * share, source, map and photo actions. signIn stores the backend's login answer as "me", fetch
 * reads the hunt ("trip") or random ("apartments") list, and ids flattens a list into a
 * comma-bounded id string. openFromList puts a fetched list into ApartmentsManager and opens the
 * detail screen at position 0, so signIn must come first whenever the test needs a signed-in user.
 * action opens the floating menu if it is closed and taps one entry; shows searches a view tree
 * for visible text; returned reads the apartment from the screen's result intent.
 */
package co.prirovel.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentDetailed;
import co.prirovel.activities.ActivityPicturesPager;
import co.prirovel.activities.ActivityStreetView;
import co.prirovel.activities.ActivityWebView;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.PrirovelHashtagApartment;
import co.prirovel.entities.PrirovelHashtagItem;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.hunt.HuntTestCase;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.singletons.GsonWrapper;

public class ApartmentDetailedTest extends HuntTestCase {

    /** The user as the login screen leaves it: signed in on the backend, the profile in "me". */
    private void signIn(String facebookToken) {
        PrirovelAsyncHttpResponseHandler h = new PrirovelAsyncHttpResponseHandler(app, false, "");
        PrirovelClientUsage.login(facebookToken, app, h);
        // The handler's data stays null until the answer arrives, so polling for it makes the call
        // synchronous for the test.
        waitUntil(() -> h.data != null);
        // The raw answer, stored under "me", becomes the profile the app reads as the signed-in
        // user.
        PrirovelSpHelper.saveString("me", h.data.toString());
    }

    private JSONArray fetch(String what) {
        PrirovelAsyncHttpResponseHandler h = new PrirovelAsyncHttpResponseHandler(app, false, "");
        // Any word other than "trip" fetches the random list; the same word is then the key of the
        // array in the answer.
        if (what.equals("trip")) PrirovelClientUsage.getApartmentsFromHunt(app, h);
        else PrirovelClientUsage.getApartmentsRandom(app, h);
        waitUntil(() -> h.data != null);
        return h.data.optJSONArray(what);
    }

    /** The ids of the apartments in the list, comma around each. */
    private String ids(String what) {
        JSONArray ja = fetch(what);
        // Putting a comma before and after every id lets contains(",5,") match id 5 alone and not
        // 15 or 52; for example, ids 5 and 17 give ",5,17,".
        StringBuilder ids = new StringBuilder(",");
        for (int i = 0; i < ja.length(); i++) ids.append(ja.optJSONObject(i).optInt("id")).append(',');
        return ids.toString();
    }

    /** A list as the list screens keep it in the manager, and a tap on its first row (AdapterApartments.openDetailed). */
    private ActivityApartmentDetailed openFromList(String list, int mode) {
        JSONArray ja = fetch(list);
        List<Apartment> apartments = new ArrayList<>();
        // Each JSON object is turned into an Apartment through the app's shared Gson instance.
        for (int i = 0; i < ja.length(); i++) apartments.add(GsonWrapper.getInstance().fromJson(ja.optJSONObject(i).toString(), Apartment.class));
        // Mode 1 fills the hunt list and any other mode fills the random list;
        // setCurrentApartments then selects which of the two lists is current.
        if (mode == 1) ApartmentsManager.getInstance().setApartmentsHunt(apartments);
        else ApartmentsManager.getInstance().setApartmentsRandom(apartments);
        ApartmentsManager.getInstance().setCurrentApartments(mode);
        // Position 0 is the first row, as a tap on it would pass.
        Intent intent = new Intent(app, ActivityApartmentDetailed.class).putExtra("pos", 0);
        return Robolectric.buildActivity(ActivityApartmentDetailed.class, intent).setup().get();
    }

    /** Opens the floating menu (unless open) and taps the action with this title. */
    private static void action(Activity a, int title) {
        ViewGroup menu = (ViewGroup) a.findViewById(R.id.multiple_actions);
        // Child 0 is tapped only when the last child is hidden, so an already open menu is not
        // toggled shut.
        if (menu.getChildAt(menu.getChildCount() - 1).getVisibility() != View.VISIBLE) menu.getChildAt(0).performClick();
        ArrayList<View> found = new ArrayList<>();
        // Actions are matched by content description against the string resource, and exactly one
        // match is required so the tap hits the intended action.
        menu.findViewsWithText(found, a.getString(title), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    private static boolean shows(View v, String text) {
        // Searches depth-first; a TextView counts only when it is shown on screen and its text
        // equals the wanted text exactly.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static Apartment returned(Activity a) {
        // Reads the apartment the screen put into its result intent.
        return shadowOf(a).getResultIntent().getParcelableExtra("apartment");
    }

    @Test
    public void removeAndAddFromHuntChangeTheHuntAndTheListBehind() {
        ActivityApartmentsFromHunt hunt = openHunt(logIn("fb-token-dana", "10001"));
        ListView lv = (ListView) hunt.findViewById(R.id.lv_apartments);
        Apartment first = (Apartment) lv.getAdapter().getItem(0);
        // Clicking the row view starts the detail screen, and its intent is taken from the hunt
        // screen.
        lv.getAdapter().getView(0, null, lv).performClick();
        Intent open = shadowOf(hunt).getNextStartedActivity();
        ActivityApartmentDetailed d = Robolectric.buildActivity(ActivityApartmentDetailed.class, open).setup().get();
        // The toolbar title is the location name, and the note area shows because the apartment is
        // in the hunt.
        assertEquals(first.getLocation().getName(), ((TextView) d.toolbar.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_comment).getVisibility());

        action(d, R.string.female_remove_from_hunt);
        // The removal reaches the backend asynchronously, so the test polls the hunt list until
        // the id is gone; then the note area is hidden.
        waitUntil(() -> !ids("trip").contains("," + first.getId() + ","));
        assertEquals(View.GONE, d.findViewById(R.id.rl_comment).getVisibility());
        d.onBackPressed();
        // Hands the detail screen's result back to the list as the system would, so the list drops
        // the row.
        shadowOf(hunt).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        assertFalse(names(hunt).contains(first.getLocation().getName()));

        // Reopens from the returned apartment, passed as the "apartment" extra instead of a list
        // position.
        ActivityApartmentDetailed again = Robolectric.buildActivity(ActivityApartmentDetailed.class,
                new Intent(app, ActivityApartmentDetailed.class).putExtra("apartment", returned(d))).setup().get();
        action(again, R.string.female_add_to_hunt);
        waitUntil(() -> ids("trip").contains("," + first.getId() + ","));
        // The note area returns once the add has completed.
        waitUntil(() -> again.findViewById(R.id.rl_comment).getVisibility() == View.VISIBLE);
        again.onBackPressed();
        assertTrue(returned(again).isInUserTrip());
    }

    @Test
    public void noteSavesOnTheHuntItem() {
        signIn("fb-token-dana");
        // Mode 1 opens the first apartment of the hunt list, which is where the note box applies.
        ActivityApartmentDetailed d = openFromList("trip", 1);
        ((EditText) d.findViewById(R.id.et_comment)).setText("Ask about parking");
        d.findViewById(R.id.btn_save_comment).performClick();
        // Polls the hunt list until the saved note appears in its JSON.
        waitUntil(() -> fetch("trip").toString().contains("Ask about parking"));
    }

    @Test
    public void irrelevantHidesItAndLoggedOutIsAskedToLogIn() {
        // No signIn has run yet, so no user is stored.
        ActivityApartmentDetailed out = openFromList("apartments", 2);
        action(out, R.string.irrelevant);
        shadowOf(Looper.getMainLooper()).idle();
        // While logged out, the irrelevant action shows the please-login view inside the window
        // and opens no dialog.
        assertTrue(shows(out.getWindow().getDecorView(), out.getString(R.string.please_login_title)));
        assertEquals(null, ShadowDialog.getLatestDialog());

        signIn("fb-token-dana");
        ActivityApartmentDetailed d = openFromList("apartments", 2);
        // The id of the first random apartment, the one opened at position 0.
        int id = ApartmentsManager.getInstance().getApartmentsRandom().get(0).getId();
        action(d, R.string.irrelevant);
        // Choosing the rented reason finishes the screen with irrelevant=true and the apartment,
        // and the backend drops that id from the random list.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_rented).performClick();
        assertTrue(d.isFinishing());
        assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("irrelevant", false));
        assertEquals(id, returned(d).getId());
        waitUntil(() -> !ids("apartments").contains("," + id + ","));
    }

    @Test
    public void showsTheApartmentAndActionsStartTheirScreens() throws Exception {
        // The tags as the start loads them.
        PrirovelAsyncHttpResponseHandler h = new PrirovelAsyncHttpResponseHandler(app, false, "");
        // Loads the tag catalogue as the start does, so the detail screen can map each apartment's
        // tag id to its text.
        PrirovelClientUsage.getTags(h);
        waitUntil(() -> h.data != null);
        JSONArray tags = h.data.getJSONArray("tags");
        for (int i = 0; i < tags.length(); i++) app.getTags().add(GsonWrapper.getInstance().fromJson(tags.getString(i), PrirovelHashtagItem.class));

        ActivityApartmentDetailed d = openFromList("apartments", 2);
        Apartment ap = ApartmentsManager.getInstance().getApartmentsRandom().get(0);
        assertEquals("Address: " + ap.getLocation().getName(), ((TextView) d.findViewById(R.id.tv_address)).getText().toString());
        assertFalse(ap.getTags().isEmpty());
        for (PrirovelHashtagApartment tag : ap.getTags()) {
            String value = null;
            // Finds each tag's text by id; if no id matches, value stays null, so the assertion
            // message is null and the search for "#null" fails.
            for (PrirovelHashtagItem t : app.getTags()) if (t.getId() == tag.getId()) value = t.getValue();
            assertTrue(value, shows(d.findViewById(R.id.rl_tags_wrap), "#" + value));
        }

        // Call starts ACTION_DIAL with a tel: URI, SMS starts an sms: URI, and navigate starts
        // geo:lat,lon, each built from the apartment.
        action(d, R.string.male_call);
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, next.getAction());
        assertEquals("tel:" + ap.getPhone(), next.getDataString());
        action(d, R.string.male_sms);
        assertEquals("sms:" + ap.getPhone(), shadowOf(d).getNextStartedActivity().getDataString());
        action(d, R.string.navigate);
        assertEquals("geo:" + ap.getLocation().getLat() + "," + ap.getLocation().getLon(), shadowOf(d).getNextStartedActivity().getDataString());
        d.findViewById(R.id.iv_share).performClick();
        // Share starts a chooser; the text of the wrapped intent ends with "/" and the id, for
        // example ".../42" for id 42.
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/" + ap.getId()));

        d.findViewById(R.id.tv_source).performClick();
        Intent web = shadowOf(d).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
        // The source link opens the web screen on the apartment's original post URL.
        assertEquals(ap.getOriginalPostUrl(), web.getStringExtra("url"));

        d.findViewById(R.id.iv_map).performClick();
        Intent street = shadowOf(d).getNextStartedActivity();
        ActivityStreetView sv = Robolectric.buildActivity(ActivityStreetView.class, street).setup().get();
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((SupportStreetViewPanoramaFragment) sv.getSupportFragmentManager().findFragmentById(R.id.street_view))
                .getStreetViewPanoramaAsync(p -> panorama[0] = p);
        // The latitude is held as a string, so it is parsed and compared within 1e-9.
        assertEquals(Double.parseDouble(ap.getLocation().getLat()), panorama[0].getLocation().position.latitude, 1e-9);

        ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
        // Tapping the first photo opens the picture pager, whose page count equals the apartment's
        // image count.
        pager.getChildAt(0).performClick();
        Intent photos = shadowOf(d).getNextStartedActivity();
        ActivityPicturesPager pp = Robolectric.buildActivity(ActivityPicturesPager.class, photos).setup().get();
        assertEquals(ap.getImages().size(), ((ViewPager) pp.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
