/*
 * Runs the five-step movers wizard against the local backend and the Places lookups, then reads
 * the stored bid request back over HTTP to check that every answer reached it. Places lookups run
 * as AsyncTasks whose executor is replaced by a queue, so each test decides when they run:
 * runTasks drains the queue, idling the main looper after each task. Helpers press the advance
 * button, wait for a step's fragment by tag, pick addresses through the suggestions screen and
 * feed camera results. The @Before hook signs in and lets the splash store the settings that the
 * wizard's spinners and phone rules read.
 */
package co.prirovel.movers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Scanner;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import co.prirovel.AppTestCase;
import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.SignedInUser;
import co.prirovel.activities.ActivityLocationsSearchSuggestions;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.activities.boarding.ActivitySplash;
import co.prirovel.entities.ChoiceItem;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelClient;

import stub.backend.BackendServer;

/**
 * The movers quote wizard from its first step to the success screen, against the backend and
 * Places stand-ins.
 */
public class MoversWizardTest extends AppTestCase {

    /** Background tasks (the Places lookups) run one at a time, each answer handled before the next runs, as on a phone. */
    final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    ActivityMovers1 movers;

    @Before
    public void signedInWithSettings() {
        SignedInUser.signIn("fb-token-dana");
        // AsyncTasks are queued instead of run; nothing in the queue runs until runTasks drains
        // it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // The start screen stores the app settings, the move types among them.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Waiting for the splash to start its next screen means the settings are stored before the
        // wizard is built.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        movers = Robolectric.buildActivity(ActivityMovers1.class).setup().get();
    }

    @Test
    public void everyAnswerAndThePhotoReachTheBidRequest() throws Exception {
        // Step 1: both addresses through the suggestions screen, floor and elevator.
        pickAddress(R.id.tv_from_where, "Dizengoff", "Dizengoff Street, Tel Aviv-Yafo, Israel");
        pickAddress(R.id.tv_to_where, "Haifa", "Haifa, Israel");
        // Floor spinner position 3 is checked later as from_floor 3.
        select(R.id.spinner_floor_from, 3);
        ((CheckBox) movers.findViewById(R.id.cb_elevator2)).performClick();
        next();
        // Advancing from step 1 may queue more lookups; they are run before waiting for step 2.
        runTasks();
        waitForStep(PrirovelConstants.F_MOVERS_STEP2);
        // The id the bid request gets after step 1 is kept, to check that the success screen still
        // refers to it.
        String id = movers.quoteId;

        // Step 2: a date a month ahead, at noon.
        Calendar day = Calendar.getInstance();
        // Thirty days ahead keeps the date in the future whatever the current day is.
        day.add(Calendar.DAY_OF_MONTH, 30);
        movers.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Time-of-day position 1 is expected as noon in the bid.
        select(R.id.spinner_time_of_day, 1);
        next();
        waitForStep(PrirovelConstants.F_MOVERS_STEP3);

        // Step 3: the move type from the stored settings, boxes, note and assembly.
        select(R.id.spinner_move_type, 2);
        ((EditText) movers.findViewById(R.id.et_boxes)).setText("12");
        ((EditText) movers.findViewById(R.id.et_stuff)).setText("A sofa and a piano");
        ((CheckBox) movers.findViewById(R.id.cb_assembly)).performClick();
        next();
        waitForStep(PrirovelConstants.F_MOVERS_STEP4);

        // Step 4: two photos from the camera, the second picked before the first is uploaded, past
        // an empty slot; the pager opens on the second, which is then deleted again.
        photo(0);
        // Slot 1 is left empty, so the two photos are not adjacent.
        photo(2);
        // Uploads run in the background, and both must finish before the pager can list them.
        waitUntil(() -> !movers.images.get(0).isUploading() && !movers.images.get(2).isUploading());
        slot(2).performClick();
        Intent pager = shadowOf(movers).getNextStartedActivity();
        // The pager gets only the filled slots. That makes two images, and slot 2 opens at index 1
        // because it is the second filled slot.
        assertEquals(2, pager.getStringArrayListExtra("images_str").size());
        assertEquals(1, pager.getIntExtra("pos", -1));
        // Deleting slot 2 leaves one image, which the bid's images array reflects.
        slot(2).findViewById(R.id.iv_delete).performClick();
        waitUntil(() -> movers.images.get(2).getBitmap() == null);
        next();
        waitForStep(PrirovelConstants.F_MOVERS_STEP5);

        // Step 5: the phone is mandatory.
        next();
        // A first advance without a phone gives the invalid-phone notice and stays on step 5.
        assertEquals(app.getString(R.string.phone_invalid), MoversTest.crouton(movers));
        ((EditText) movers.findViewById(R.id.et_phone)).setText("052-1234567");
        next();
        waitForStep(PrirovelConstants.F_MOVERS_SUCCESS);
        // The success screen must still hold the id from step 1, so no new bid request was
        // created.
        assertEquals(id, movers.quoteId);

        // The bid is fetched as the signed-in user would see it.
        JSONObject bid = bidPage(id);
        assertEquals("Dizengoff Street, Tel Aviv-Yafo, Israel", bid.getJSONObject("from_location").getString("name"));
        assertEquals("32.0795", bid.getJSONObject("from_location").getString("lat"));
        assertEquals("3", bid.getString("from_floor"));
        // Only cb_elevator2 was ticked, so the from side has no elevator while to_has_elevator is
        // 1.
        assertEquals("0", bid.getString("from_has_elevator"));
        assertEquals("Haifa, Israel", bid.getJSONObject("to_location").getString("name"));
        assertEquals("1", bid.getString("to_has_elevator"));
        // The month is shifted by one because Calendar.MONTH is zero-based, and the parts are not
        // padded: month index 2 on day 5 gives month 3 and day 5.
        assertEquals(String.format("%d-%d-%d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)),
                bid.getString("date_needed"));
        assertEquals("noon", bid.getString("time_needed"));
        assertEquals("2", bid.getString("move_type_id"));
        assertEquals("12", bid.getString("num_of_boxes"));
        assertEquals("A sofa and a piano", bid.getString("note"));
        assertEquals("1", bid.getString("assembly_needed"));
        assertEquals("052-1234567", bid.getString("phone"));
        assertEquals("5", bid.getString("status"));
        // Only one image remains after the deletion.
        assertEquals(1, bid.getJSONArray("images").length());
    }

    @Test
    public void aRefusedStepStaysWithTheServersMessage() {
        pickAddress(R.id.tv_from_where, "Dizengoff", "Dizengoff Street, Tel Aviv-Yafo, Israel");
        pickAddress(R.id.tv_to_where, "Haifa", "Haifa, Israel");
        next();
        runTasks();
        waitForStep(PrirovelConstants.F_MOVERS_STEP2);

        // The server no longer knows the bid request: step 2 is refused.
        BackendServer.reset();
        // Resetting the server wipes the bid request, so the step-2 save has nothing to update.
        movers.findViewById(R.id.tv_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        next();
        // The server's refusal text is shown as a notice. The wait polls for it because the reply
        // is asynchronous.
        waitUntil(() -> "No such bid request".equals(MoversTest.crouton(movers)));
        // The step-2 fragment stays visible, so a refused step does not advance.
        assertTrue(movers.getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MOVERS_STEP2).isVisible());
    }

    @Test
    public void anOptionalPhoneIsAskedForOnceThenLeftOut() throws Exception {
        // The stored settings say the phone is optional.
        PrirovelSpHelper.saveString("movers", new JSONObject(PrirovelSpHelper.loadString("movers")).put("phone_expose_optional", true).toString());
        toStepThree();
        select(R.id.spinner_move_type, 1);
        ((EditText) movers.findViewById(R.id.et_boxes)).setText("3");
        next();
        waitForStep(PrirovelConstants.F_MOVERS_STEP4);
        next();
        waitForStep(PrirovelConstants.F_MOVERS_STEP5);

        // With the phone optional, the contact checkbox shows on step 5.
        assertEquals(View.VISIBLE, movers.findViewById(R.id.cb_contact).getVisibility());
        next();
        // The first empty advance only asks for the phone.
        assertEquals(app.getString(R.string.phone_need_to_enter), MoversTest.crouton(movers));
        assertTrue(movers.getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MOVERS_STEP5).isVisible());
        // A second advance without a phone is let through, and the bid's phone is empty.
        next();
        waitForStep(PrirovelConstants.F_MOVERS_SUCCESS);
        assertEquals("", bidPage(movers.quoteId).getString("phone"));
    }

    @Test
    public void backOnStepThreeTheChosenMoveTypeStays() throws Exception {
        // The stored move types are not listed in the order of their ids.
        PrirovelSpHelper.saveString("movers", new JSONObject(PrirovelSpHelper.loadString("movers")).put("move_types",
                new JSONArray("[{id: 3, description: House}, {id: 1, description: Apartment}, {id: 2, description: Studio}]")).toString());
        toStepThree();
        select(R.id.spinner_move_type, 1);
        ((EditText) movers.findViewById(R.id.et_boxes)).setText("3");
        next();
        waitForStep(PrirovelConstants.F_MOVERS_STEP4);
        // tv_right goes back from step 4 to step 3.
        movers.findViewById(R.id.tv_right).performClick();
        idle();

        // After going back, the spinner and selectedMoveType must agree on House with id 3. That
        // can only hold if the stored choice is matched by id, since the ids here do not follow
        // list order.
        assertEquals("House", ((Spinner) movers.findViewById(R.id.spinner_move_type)).getSelectedItem().toString());
        assertEquals(3, movers.selectedMoveType);
    }

    /** Both addresses and the date of a move, as the first two steps take them. */
    private void toStepThree() {
        pickAddress(R.id.tv_from_where, "Dizengoff", "Dizengoff Street, Tel Aviv-Yafo, Israel");
        pickAddress(R.id.tv_to_where, "Haifa", "Haifa, Israel");
        next();
        runTasks();
        waitForStep(PrirovelConstants.F_MOVERS_STEP2);
        movers.findViewById(R.id.tv_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date dialog is confirmed as it opens, so its preset date is kept.
        idle();
        next();
        waitForStep(PrirovelConstants.F_MOVERS_STEP3);
    }

    private void pickAddress(int field, String typed, String description) {
        movers.findViewById(field).performClick();
        // The field opens the suggestions screen for a result, and that request's intent builds
        // the screen directly.
        Intent ask = shadowOf(movers).getNextStartedActivityForResult().intent;
        ActivityLocationsSearchSuggestions suggestions = Robolectric.buildActivity(ActivityLocationsSearchSuggestions.class, ask).setup().get();
        ((EditText) suggestions.findViewById(R.id.et_search_dialog)).setText(typed);
        suggestions.findViewById(R.id.btn_get_suggestions).performClick();
        // The suggestions come from queued lookups, so these are run before the list is read.
        runTasks();
        ListView list = (ListView) suggestions.findViewById(R.id.lv_search_results);
        int position = -1;
        // The last row whose text equals the description is chosen. With no match, position stays
        // -1, so the description must be among the suggestions.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((ChoiceItem) list.getAdapter().getItem(i)).getText().equals(description)) position = i;
        shadowOf(list).performItemClick(position);
        // Picking a row finishes the suggestions screen with its result.
        assertTrue(suggestions.isFinishing());
        // That result intent is handed back to the wizard as the answer to its request.
        shadowOf(movers).receiveResult(ask, Activity.RESULT_OK, shadowOf(suggestions).getResultIntent());
        idle();
    }

    private void photo(int slot) {
        slot(slot).performClick(); // the row is rl_parent
        Intent chooser = shadowOf(movers).getNextStartedActivityForResult().intent;
        // A small bitmap filled with one colour is returned under the data extra, as a camera
        // capture would return it.
        Bitmap taken = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        taken.eraseColor(0xff3366cc);
        shadowOf(movers).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", taken));
    }

    private View slot(int slot) {
        GridView grid = (GridView) movers.findViewById(R.id.gv);
        // A fresh view from the grid's adapter carries the slot's click and delete handlers.
        return grid.getAdapter().getView(slot, null, grid);
    }

    private void select(int spinner, int position) {
        ((Spinner) movers.findViewById(spinner)).setSelection(position);
        // Idling lets pending selection handling run before the next step.
        idle();
    }

    private void next() {
        // tv_left is the wizard's advance button on every step.
        movers.findViewById(R.id.tv_left).performClick();
        idle();
    }

    private void waitForStep(String tag) {
        // A step counts as reached once its fragment is found by tag and is visible.
        waitUntil(() -> movers.getSupportFragmentManager().findFragmentByTag(tag) != null
                && movers.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
    }

    private void runTasks() {
        Runnable task;
        // Tasks queued while another runs are picked up too, since the loop polls until the queue
        // is empty. Idling after each task lets its result be handled before the next one runs.
        while ((task = tasks.poll()) != null) {
            task.run();
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bid request's page, that my bids opens, as the signed-in user gets it. */
    private static JSONObject bidPage(String id) throws Exception {
        // A plain connection is opened outside the app's client, so each stored cookie is copied
        // into a Cookie header to send the signed-in session.
        URLConnection page = new URL(PrirovelClient.getBaseUrl() + "bid_requests/" + id).openConnection();
        for (Cookie c : PrirovelClient.getPersistentCookieStore().getCookies())
            page.addRequestProperty("Cookie", c.getName() + "=" + c.getValue());
        try (InputStream in = page.getInputStream()) {
            // The \A delimiter makes Scanner read the whole stream as one token, and the
            // bid_request object is returned.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("bid_request");
        }
    }
}
