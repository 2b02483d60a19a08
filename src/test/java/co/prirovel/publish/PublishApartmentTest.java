/*
 * Drives the apartment publishing wizard end to end under Robolectric, against the backend that
 * PrirovelClientUsage calls, by clicking through its pages as a user would. Every request helper
 * follows one pattern: it builds a response handler, sends the request, polls with waitUntil until
 * the handler's data is filled, then reads the JSON. The tests either start a new apartment
 * through stepOne or reach the signed-in user's one apartment through edit from the my apartments
 * list. They then check both the screens and the server's copy, through myApartments and
 * searchHaifa. Every test calls signIn before it builds any activity.
 */
package co.prirovel.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import co.prirovel.AppTestCase;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentDetailed;
import co.prirovel.activities.ActivityLocationsSearchSuggestions;
import co.prirovel.activities.ActivityMyApartments;
import co.prirovel.activities.bases.ActivityPublishBase;
import co.prirovel.activities.publish.ActivityPublishApartment;
import co.prirovel.activities.publish.ActivityPublishApartmentUSA;
import co.prirovel.entities.Place;
import co.prirovel.entities.PrirovelHashtagItem;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.http.requests.RequestSearchByLocation;
import co.prirovel.singletons.GsonWrapper;

public class PublishApartmentTest extends AppTestCase {

    /** The user as the login screen leaves it: signed in on the backend, the profile in "me". */
    private void signIn(String facebookToken, String country) {
        // The country set here decides which wizard class edit expects: "il" leads to
        // ActivityPublishApartment and "us" to ActivityPublishApartmentUSA.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso(country);
        PrirovelAsyncHttpResponseHandler h = new PrirovelAsyncHttpResponseHandler(app, false, "");
        PrirovelClientUsage.login(facebookToken, app, h);
        // The handler's data stays null until the login reply arrives, so the profile can only be
        // read after this wait.
        waitUntil(() -> h.data != null);
        PrirovelSpHelper.saveString("me", h.data.toString());
    }

    /**
     * Returns the root view of the fragment the wizard's pager registered at index. For a step not
     * yet shown, callers first move the pager and idle the looper, as changeOnlyThePrice does.
     */
    private static View page(ActivityPublishBase a, int index) {
        return a.adapterViewPager.getRegisteredFragment(index).getView();
    }

    /**
     * Sets the text on the FloatLabel's inner EditText directly, with no key events.
     */
    private static void type(View page, int id, String text) {
        ((FloatLabel) page.findViewById(id)).getEditText().setText(text);
    }

    /** Whether a message with this text shows on the screen (the app's croutons). */
    private static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    /**
     * Searches the view tree depth first and stops at the first match. A match needs a visible
     * TextView, or a subclass such as a Button, whose whole text equals the given text. Partial
     * text never matches.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Step 1 of a new apartment: an address from the suggestions screen and the numbers, then next. */
    private ActivityPublishApartment stepOne() {
        ActivityPublishApartment a = Robolectric.buildActivity(ActivityPublishApartment.class).setup().get();
        // The click starts the suggestions screen; the test plays that screen's part by sending a
        // Place back as its result.
        page(a, a.STEP1).findViewById(R.id.et_search).performClick();
        Intent suggest = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityLocationsSearchSuggestions.class.getName(), suggest.getComponent().getClassName());
        shadowOf(a).receiveResult(suggest, Activity.RESULT_OK,
                new Intent().putExtra("place", new Place("Herzl St 10, Haifa", "32.8150", "34.9980")));
        // The location is set only once the result has been handled, so this waits for it.
        waitUntil(() -> a.apartment.getLocation() != null);
        View page1 = page(a, a.STEP1);
        TextView searching = (TextView) page1.findViewById(R.id.tv_ppl_searching);
        // Waits for a line made of digits, a space and the resource text, for example "12 "
        // followed by that text.
        waitUntil(() -> searching.getText().toString().matches("\\d+ " + a.getString(R.string.publish_searching_here_now)));
        type(page1, R.id.fl_house_num, "10");
        type(page1, R.id.fl_floor_num, "3");
        type(page1, R.id.fl_apartment_num, "7");
        // tv_left is the next button on each page; moving to step 2 depends on a reply, hence the
        // wait that follows.
        page1.findViewById(R.id.tv_left).performClick();
        waitUntil(() -> a.currentPage == a.STEP2);
        return a;
    }

    /** The ids of the rentals that a search of Haifa finds. */
    private String searchHaifa() {
        PrirovelAsyncHttpResponseHandler h = new PrirovelAsyncHttpResponseHandler(app, false, "");
        // A search for rentals around Haifa's coordinates; only the position, the city name and a
        // few filters are set.
        PrirovelClientUsage.search(new RequestSearchByLocation(32.81, 34.99, "Haifa", 5, "", "", "", "", 0, 0, "", "", "", "", "", "1", false, "rental"), app, h);
        waitUntil(() -> h.data != null);
        // The list starts with a comma and puts a comma after each id, so callers can look for
        // ",6," without matching 16 or 60. For example, ids 6 and 16 give ",6,16,".
        StringBuilder ids = new StringBuilder(",");
        JSONArray found = h.data.optJSONArray("apartments");
        // If the reply has no "apartments", the result is just ",", which contains no id.
        for (int i = 0; found != null && i < found.length(); i++) ids.append(found.optJSONObject(i).optInt("id")).append(',');
        return ids.toString();
    }

    /** My apartments, the apartment's row: its edit, in the order of the user's country. */
    private <T extends ActivityPublishBase> T edit(Class<T> order) {
        ActivityMyApartments my = Robolectric.buildActivity(ActivityMyApartments.class).setup().get();
        ListView lv = (ListView) my.findViewById(R.id.lv);
        // Exactly one row is expected: the signed-in user's only apartment.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        // getView builds a fresh row, and clicking it fires the row's own listener; the next
        // started activity must be the wizard for the user's country.
        lv.getAdapter().getView(0, null, lv).performClick();
        Intent edit = shadowOf(my).getNextStartedActivity();
        assertEquals(order.getName(), edit.getComponent().getClassName());
        // Built from the edit intent, so the wizard opens on the existing apartment.
        return Robolectric.buildActivity(order, edit).setup().get();
    }

    /** An edit of Dana's apartment that changes only the price keeps the rest: on the pages and on the server. */
    private void changeOnlyThePrice(ActivityPublishBase a) throws Exception {
        a.vpPager.setCurrentItem(a.STEP2);
        // Idling lets the pager create step 2's fragment before page() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        View page2 = page(a, a.STEP2);
        // Position 1 matches the stored relation_to_property of 1 that is checked on the server
        // below.
        assertEquals(1, ((Spinner) page2.findViewById(R.id.spinner_who)).getSelectedItemPosition());
        type(page2, R.id.fl_renta, "4100");
        page2.findViewById(R.id.tv_left).performClick();
        waitUntil(() -> a.currentPage == a.STEP3);
        // Its two photos and the add tile.
        ListView photos = (ListView) page(a, a.STEP3).findViewById(R.id.lv);
        // Three rows: two photos plus the add tile.
        assertEquals(3, photos.getAdapter().getCount());
        assertEquals(View.VISIBLE, photos.getAdapter().getView(2, null, photos).findViewById(R.id.rl_parent_add).getVisibility());
        // The server copy must show only the price changed to 4100; the other fields keep the
        // seeded values.
        JSONObject mine = myApartments().getJSONObject(0);
        assertEquals(6, mine.getInt("id"));
        assertEquals(4100, mine.getInt("price"));
        assertEquals(80, mine.getDouble("sqm"), 0);
        assertEquals("2027-01-20", mine.getString("availability_date"));
        assertEquals(1, mine.getInt("relation_to_property"));
        assertFalse(mine.getBoolean("empty"));
        assertEquals(2, mine.getJSONArray("images").length());
    }

    private JSONArray myApartments() {
        PrirovelAsyncHttpResponseHandler h = new PrirovelAsyncHttpResponseHandler(app, false, "");
        PrirovelClientUsage.getApartments(h);
        waitUntil(() -> h.data != null);
        // Returns null if the reply has no "user_apartments".
        return h.data.optJSONArray("user_apartments");
    }

    @Test
    public void publishesThroughFourStepsWithOnePhoto() throws Exception {
        signIn("fb-token-john", "il");
        // The tags as the start loads them.
        PrirovelAsyncHttpResponseHandler h = new PrirovelAsyncHttpResponseHandler(app, false, "");
        PrirovelClientUsage.getTags(h);
        waitUntil(() -> h.data != null);
        JSONArray tags = h.data.getJSONArray("tags");
        // Each tag comes as a JSON string that Gson parses; filling app.getTags() before the
        // wizard opens gives step 2's grid its cells.
        for (int i = 0; i < tags.length(); i++) app.getTags().add(GsonWrapper.getInstance().fromJson(tags.getString(i), PrirovelHashtagItem.class));
        ActivityPublishApartment a = stepOne();
        // Step one has already created the apartment on the server, so it has a positive id.
        int id = a.apartment.getId();
        assertTrue(id > 0);

        View page2 = page(a, a.STEP2);
        type(page2, R.id.fl_phone, "0521234567");
        type(page2, R.id.fl_sq, "80");
        type(page2, R.id.fl_renta, "4700");
        GridView grid = (GridView) page2.findViewById(R.id.grid_tags);
        grid.getAdapter().getView(0, null, grid).performClick();
        // 3.5 rooms, "A whole apartment" as the spinner starts, and an availability date.
        ((Spinner) page2.findViewById(R.id.spinner_rooms)).setSelection(5);
        page2.findViewById(R.id.rl_date_inner).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2 is March, which gives "2027-03-15" on the server.
        picker.updateDate(2027, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date callback before next is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        page2.findViewById(R.id.tv_left).performClick();
        waitUntil(() -> a.currentPage == a.STEP3);

        // The preview shows the apartment as the details screen will.
        a.toolbar.getMenu().performIdentifierAction(R.id.item_preview, 0);
        // The preview menu item starts the details screen, which the test builds from that started
        // intent.
        ActivityApartmentDetailed preview = Robolectric.buildActivity(ActivityApartmentDetailed.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The title counts the filled fields in fieldsToPublish out of 15.
        assertEquals(preview.getString(R.string.preview_details_filled, a.fieldsToPublish.size(), 15),
                ((TextView) preview.toolbar.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Address: Herzl St 10, Haifa", ((TextView) preview.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(preview.getString(R.string.available_whole_apartment), ((TextView) preview.findViewById(R.id.tv_roommates)).getText().toString());
        assertEquals("₪4,700", ((TextView) preview.findViewById(R.id.tv_price)).getText().toString());

        // The pictures page: a bedroom row for each of the 3.5 rooms' four bedrooms, then the add tile.
        ListView lv = (ListView) page(a, a.STEP3).findViewById(R.id.lv);
        int bedrooms = 0;
        // The last row is the add tile, so it is skipped; only visible rows titled as a bedroom
        // are counted.
        for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (row.findViewById(R.id.rl_parent).getVisibility() == View.VISIBLE
                    && a.getString(R.string.publish_image_bedroom).equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) bedrooms++;
        }
        assertEquals(4, bedrooms);
        assertEquals(View.VISIBLE, lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.rl_parent_add).getVisibility());

        // One photo taken with the camera.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // Polls the server until the images array holds at least one object, that is until the
        // upload has finished.
        waitUntil(() -> myApartments().toString().contains("\"images\":[{"));
        page(a, a.STEP3).findViewById(R.id.tv_left).performClick();
        // Next on the pictures page makes the apartment active.
        waitUntil(() -> "active".equals(a.apartment.getStatus()));

        // Done: a first apartment leads to my apartments.
        page(a, a.STEP4).findViewById(R.id.tv_left).performClick();
        // Next on step 4 finishes the wizard and starts my apartments.
        assertTrue(a.isFinishing());
        Intent toMine = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityMyApartments.class.getName(), toMine.getComponent().getClassName());
        ActivityMyApartments my = Robolectric.buildActivity(ActivityMyApartments.class, toMine).setup().get();
        ListView myList = (ListView) my.findViewById(R.id.lv);
        waitUntil(() -> myList.getAdapter() != null && myList.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, myList.getAdapter().getView(0, null, myList).findViewById(R.id.rl_active).getVisibility());
        JSONObject mine = myApartments().getJSONObject(0);
        assertEquals(id, mine.getInt("id"));
        assertEquals(4700, mine.getInt("price"));
        assertEquals("₪4,700", mine.getString("price_text"));
        assertEquals("2027-03-15", mine.getString("availability_date"));
        assertTrue(mine.getBoolean("empty"));
        assertEquals(app.getTags().get(0).getKey(), mine.getJSONArray("tags").getJSONObject(0).getString("name"));
        // The new apartment is found by a search.
        assertTrue(searchHaifa().contains("," + id + ","));
    }

    @Test
    public void refusedStepStaysWithItsMessage() {
        signIn("fb-token-john", "il");
        ActivityPublishApartment a = stepOne();
        View page2 = page(a, a.STEP2);
        // "052-123" fails the phone check, so the step does not advance and the message shows.
        type(page2, R.id.fl_phone, "052-123");
        type(page2, R.id.fl_sq, "80");
        type(page2, R.id.fl_renta, "5200");
        page2.findViewById(R.id.tv_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(a, a.getString(R.string.invalid_phone_number)));
        assertEquals(a.STEP2, a.currentPage);

        // The backend refuses a size of 0 (after the first message has gone).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        type(page2, R.id.fl_phone, "0521234567");
        type(page2, R.id.fl_sq, "0");
        page2.findViewById(R.id.tv_left).performClick();
        // Compared with literal text rather than a string resource, because this message is the
        // backend's reply.
        waitUntil(() -> shows(a, "Please fill in the size"));
        assertEquals(a.STEP2, a.currentPage);
    }

    @Test
    public void hideAndShowFromMyApartments() {
        signIn("fb-token-dana", "il");
        // Apartment 6 is found before any switch.
        assertTrue(searchHaifa().contains(",6,"));
        ActivityMyApartments my = Robolectric.buildActivity(ActivityMyApartments.class).setup().get();
        ListView lv = (ListView) my.findViewById(R.id.lv);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        // Its first photo, whose URL holds a percent-encoded space.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_apartment_my).getVisibility());
        // The same row's switch is clicked twice; the first click removes the apartment from
        // search results and the second brings it back.
        row.findViewById(R.id.btn_switch).performClick();
        waitUntil(() -> !searchHaifa().contains(",6,"));
        row.findViewById(R.id.btn_switch).performClick();
        waitUntil(() -> searchHaifa().contains(",6,"));
    }

    @Test
    public void editInIsraeliOrderChangesOnlyThePrice() throws Exception {
        signIn("fb-token-dana", "il");
        ActivityPublishApartment a = edit(ActivityPublishApartment.class);
        changeOnlyThePrice(a);
        // Next on the pictures page, no photo picked: the preview still shows the stored photos.
        page(a, a.STEP3).findViewById(R.id.tv_left).performClick();
        a.toolbar.getMenu().performIdentifierAction(R.id.item_preview, 0);
        ActivityApartmentDetailed preview = Robolectric.buildActivity(ActivityApartmentDetailed.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // A visible pager means the preview has the stored photos to show.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void editInUsOrderDeletesPhotosAndChangesThePrice() throws Exception {
        signIn("fb-token-dana", "us");
        ActivityPublishApartmentUSA a = edit(ActivityPublishApartmentUSA.class);
        // 80 m² in square feet, as the details screen shows the size.
        assertEquals("861.1", ((FloatLabel) page(a, a.STEP2).findViewById(R.id.fl_sq)).getEditText().getText().toString());
        changeOnlyThePrice(a);

        // Its two photos deleted, the photos page keeps the add tile alone.
        ListView photos = (ListView) page(a, a.STEP3).findViewById(R.id.lv);
        // Each pass removes the top row and waits until the count drops to left: 2 after the first
        // removal (one photo and the tile), then 1 (the tile alone). The copy to count exists
        // because the lambda needs an effectively final value.
        for (int left = 2; left > 0; left--) {
            int count = left;
            photos.getAdapter().getView(0, null, photos).findViewById(R.id.rl_remove).performClick();
            waitUntil(() -> photos.getAdapter().getCount() == count);
        }
        assertEquals(View.VISIBLE, photos.getAdapter().getView(0, null, photos).findViewById(R.id.rl_parent_add).getVisibility());
        // The deletions reach the server as well.
        assertEquals(0, myApartments().getJSONObject(0).getJSONArray("images").length());
    }
}
