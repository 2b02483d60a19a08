/*
 * Drives the app's Firebase messaging service with hand-built data messages under Robolectric and
 * reads the notifications it posts through the shadow of the NotificationManager. push feeds a
 * message in and idles the main looper. tap sends one of the notification's PendingIntents and
 * checks that it starts the splash screen. follow then runs that splash screen and builds whatever
 * activity it starts next, so each test covers the whole route from message to screen. The @Before
 * method gives every test a signed-in user, a fresh service and the notification manager these
 * helpers share.
 */
package co.prirovel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import co.prirovel.AppTestCase;
import co.prirovel.PrirovelFirebaseMessagingService;
import co.prirovel.R;
import co.prirovel.SignedInUser;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.activities.ActivityWebView;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.activities.apartments.lists.ActivityApartmentsPushed;
import co.prirovel.activities.boarding.ActivitySplash;
import co.prirovel.adapters.MenuAdapter;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.Me;
import co.prirovel.helpers.PrirovelSpHelper;

/**
 * Push messages as Firebase hands them to the app, the notification they post, and where its tap
 * and its "found an apartment?" action lead.
 */
public class PushNotificationsTest extends AppTestCase {

    /**
     * Created anew for each test; the tests call its onMessageReceived directly instead of waiting
     * for a delivery.
     */
    PrirovelFirebaseMessagingService messaging;
    /**
     * Read through shadowOf; every test reads the notification posted with id 0, so a later push
     * replaces the earlier one there.
     */
    NotificationManager notifications;

    /**
     * Runs before each test. It signs in first, then creates the service through Robolectric's
     * service lifecycle, then fetches the notification manager from the test application.
     */
    @Before
    public void signedInWithMessaging() {
        SignedInUser.signIn("fb-token-dana");
        messaging = Robolectric.buildService(PrirovelFirebaseMessagingService.class).create().get();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void newApartmentsNotifyAndTheTapListsThem() throws Exception {
        // An apartment push carries its id, location name and picture URL in "extra", with
        // event_type selecting the apartment kind of notification.
        push("New apartment", new JSONObject().put("event_type", "new-apartment")
                .put("apartment_id", "4").put("location_name", "Florentin St").put("pic_url", "http://img.example/apartments/4-0-s.jpg"));
        // A title shorter than the 17 characters kept is shown whole.
        waitUntil(() -> shadowOf(notifications).getNotification(0) != null);
        assertEquals("New apartment", shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        push("New apartment in Tel Aviv suitable for you", new JSONObject().put("event_type", "new-apartment")
                .put("apartment_id", "2").put("location_name", "Rothschild Blvd").put("pic_url", "http://img.example/apartments/2-0-s.jpg"));
        // The picture is fetched first (its host refuses here), then the notification is posted.
        waitUntil(() -> shadowOf(notifications).getNotification(0) != null
                && "Rothschild Blvd".equals(shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_SUB_TEXT)));
        // Read only after the wait above has seen this push's sub text, so this is the second
        // notification and not the first one still at id 0.
        Notification n = shadowOf(notifications).getNotification(0);
        assertEquals("New apartment in ", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Both pushed apartments are kept in shared preferences, which is what the badge count and
        // the pushed list below read.
        assertEquals(2, new JSONArray(PrirovelSpHelper.loadString("apartments_array")).length());

        // The hunt screen shows them in the toolbar badge and the drawer. (Dana keeps the location
        // switch off: the host here runs no location service.)
        PrirovelSpHelper.saveBoolean("is_location_service", false);
        // setup takes the activity through create, start and resume; the 200 ms idle lets work it
        // posts with a delay run before the badge is read.
        ActivityController<ActivityApartmentsFromHunt> hunt = Robolectric.buildActivity(ActivityApartmentsFromHunt.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        MenuItem badge = ((Toolbar) hunt.get().findViewById(R.id.prirovel_toolbar)).getMenu().findItem(R.id.item_pushed);
        assertTrue(badge.isVisible());
        // The badge's action view is a layout whose first child is the text view holding the
        // count.
        assertEquals("2", ((TextView) ((ViewGroup) badge.getActionView()).getChildAt(0)).getText().toString());
        assertTrue(drawerHasPushedEntry(hunt.get()));

        // The content intent goes through the splash screen, which forwards to the
        // pushed-apartments list.
        Activity pushed = follow(tap(n.contentIntent));
        assertTrue(pushed instanceof ActivityApartmentsPushed);
        ListView list = (ListView) pushed.findViewById(R.id.lv_apartments);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The apartment from the later push (id 2) comes first, ahead of id 4 from the earlier
        // one.
        assertEquals("2", String.valueOf(((Apartment) list.getAdapter().getItem(0)).getId()));
        assertEquals("4", String.valueOf(((Apartment) list.getAdapter().getItem(1)).getId()));
        // The header starts with the number of pushed apartments, here 2, followed by the
        // localized phrase.
        assertEquals("2 " + app.getString(R.string.new_apartments_suitable), ((TextView) pushed.findViewById(R.id.tv_header)).getText().toString());
        // Scrolled fast, a row is bound to an apartment without photos and then, before its posted
        // Street View load runs, to one with photos: the row keeps loading the photo.
        ((Apartment) list.getAdapter().getItem(1)).getImages().clear();
        // One row view is reused for both bindings, as a recycling list would do: first for
        // apartment 4 (now without images), then for apartment 2.
        View row = list.getChildAt(0);
        list.getAdapter().getView(1, row, list);
        list.getAdapter().getView(0, row, list);
        // Idling runs the posted loads, so any pending load for the first binding has had its
        // chance to overwrite the row.
        shadowOf(Looper.getMainLooper()).idle();
        // The image view's tag holds its current load request; its private "model" field is read
        // by reflection to see which URL the row ended up loading.
        Object request = row.findViewById(R.id.iv_apartment).getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals(((Apartment) list.getAdapter().getItem(0)).getImages().get(0).getXlarge(), model.get(request));
        // Sorted by price: apartment 4 (3,500) before apartment 2 (4,200).
        ((Toolbar) pushed.findViewById(R.id.prirovel_toolbar)).getMenu().performIdentifierAction(R.id.item_more, 0);
        // rl_option1 is the price sort in the sort dialog opened from the toolbar's more item.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_option1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", String.valueOf(((Apartment) list.getAdapter().getItem(0)).getId()));
        assertEquals("2", String.valueOf(((Apartment) list.getAdapter().getItem(1)).getId()));

        // Back on the hunt screen, neither the badge nor the drawer entry is left.
        hunt.pause().resume();
        // Pausing and resuming the hunt screen makes it re-read its state; once the pushed list
        // has been opened, both the badge and the drawer entry are gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(badge.isVisible());
        assertFalse(drawerHasPushedEntry(hunt.get()));
    }

    /**
     * Scans the drawer adapter for an item whose text equals the "new apartments pushed" string;
     * it returns false when no item matches, including for an empty drawer.
     */
    private boolean drawerHasPushedEntry(Activity hunt) {
        MenuAdapter drawer = (MenuAdapter) ((ListView) hunt.findViewById(R.id.lv)).getAdapter();
        for (int i = 0; i < drawer.getCount(); i++)
            if (drawer.getItem(i).getText().equals(app.getString(R.string.new_apartments_pushed))) return true;
        return false;
    }

    @Test
    public void openUrlTapOpensThePage() throws Exception {
        // pic_url is empty, and the notification is read right after push without waiting, so in
        // this case it is already posted once the main looper has idled.
        push("A guide to moving day", new JSONObject().put("event_type", "open-url").put("subtitle", "Moving tips")
                .put("url", "http://www.site.example/blog/moving-day").put("pic_url", ""));
        Notification n = shadowOf(notifications).getNotification(0);
        assertEquals("A guide to moving day", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Moving tips", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        // A notification with no actions may have a null actions array; null and empty both count
        // as zero.
        assertEquals(0, n.actions == null ? 0 : n.actions.length);

        Activity page = follow(tap(n.contentIntent));
        assertTrue(page instanceof ActivityWebView);
        // The WebView shadow records the last URL passed to it, which must be the push's "url".
        assertEquals("http://www.site.example/blog/moving-day",
                shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    @Test
    public void foundActionAsksAndTurnsApartmentNotificationsOff() throws Exception {
        // No picture with it.
        push("Ben Yehuda St 150 is near you", new JSONObject().put("event_type", "proximity").put("subtitle", "From your hunt"));
        // The proximity kind carries the "found an apartment?" action as its first action.
        Notification n = shadowOf(notifications).getNotification(0);
        assertEquals("Ben Yehuda St 150 is near you", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Found an apartment? Tap here", n.actions[0].title.toString());

        // The action's broadcast reaches the receiver, which cancels the notification.
        Intent splash = tap(n.actions[0].actionIntent);
        // After the broadcast no notification is left in the manager.
        assertEquals(0, shadowOf(notifications).size());
        // The receiver's splash intent leads to the movers screen, which opens the question
        // dialog.
        Activity movers = follow(splash);
        assertTrue(movers instanceof ActivityMovers1);

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.mazal_tov), shadowOf(ask).getTitle().toString());
        // Confirming the dialog sets the flag that turns apartment notifications off.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is checked first on the local user object.
        assertTrue(Me.getInstance().isNoApartmentNotifs());
        // The server keeps it too: a new sign-in brings the setting back.
        waitUntil(() -> {
            // Signing in again inside the wait repeats the fetch until the server's copy reports
            // the flag, so a slow save only makes the loop take longer.
            SignedInUser.signIn("fb-token-dana");
            return Me.getInstance().isNoApartmentNotifs();
        });
    }

    /** Firebase hands the data message ("alert", "sound" and the payload "message") to the service. */
    private void push(String alert, JSONObject extra) throws Exception {
        // The service reads the payload as JSON from the "message" entry: {"alert": title,
        // "extra": event fields}.
        JSONObject payload = new JSONObject().put("alert", alert).put("extra", extra);
        // Built with RemoteMessage.Builder as a data-only message, so onMessageReceived sees
        // exactly the data entries added here.
        messaging.onMessageReceived(new RemoteMessage.Builder("prirovel@fcm.googleapis.com")
                .addData("alert", alert).addData("sound", "default").addData("message", payload.toString()).build());
        // Main-thread work that the service posts runs here, so callers can read its result right
        // after push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the pending intent as the notification shade does, and returns the activity it starts. */
    private Intent tap(PendingIntent pi) throws Exception {
        // Content intents start an activity; the action intent broadcasts to a receiver that
        // starts the splash screen. Either way the started intent lands in the application shadow.
        pi.send();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so a later tap sees only the activities it
        // starts itself.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ActivitySplash.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Runs the start screen with the intent, and the screen it opens. */
    private Activity follow(Intent splashIntent) throws Exception {
        // The splash screen may forward only after a delay or some background work, so the test
        // waits until it has started something.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, splashIntent).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The target is built with the forwarded intent, so it sees the same extras the splash
        // passed on.
        return Robolectric.buildActivity(cls, next).setup().get();
    }
}
