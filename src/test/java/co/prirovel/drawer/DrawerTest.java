/*
 * Checks the hunt screen's side drawer: which rows show for users with and without apartments,
 * which screen each row starts, the notification, nearby-alert and silent switches, the language
 * spinner, and Facebook sharing from both the drawer and the movers success screen. entries binds
 * every row of the drawer's ListView through its adapter and reads the row text. tap finds the row
 * whose text equals a resource string, or ends with it after a space, clicks that row and returns
 * the next started intent. Tests store values such as "country", "movers_wv" or "apartments_array"
 * before a tap or a fresh hunt screen to choose which branch the drawer takes.
 */
package co.prirovel.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.FacebookServiceStandIn;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.activities.ActivityMovers3;
import co.prirovel.activities.ActivityMyApartments;
import co.prirovel.activities.ActivityWebView;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.activities.apartments.lists.ActivityApartmentsPushed;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchRent;
import co.prirovel.activities.boarding.ActivityLogin;
import co.prirovel.activities.boarding.ActivitySplash;
import co.prirovel.activities.publish.ActivityPublishApartment;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.hunt.HuntTestCase;
import co.prirovel.services.PrirovelLocationService;
import co.prirovel.singletons.FragmentFactory;
import co.prirovel.webview.JSInterface;

public class DrawerTest extends HuntTestCase {

    /** The texts the drawer's rows show. */
    private List<String> entries(Activity hunt) {
        ListView lv = (ListView) hunt.findViewById(R.id.lv);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // With a null convertView, each position gets a freshly bound row.
            View row = lv.getAdapter().getView(i, null, lv);
            texts.add(((TextView) row.findViewById(R.id.tv_menu)).getText().toString());
        }
        return texts;
    }

    /** Taps the drawer row showing the text of the string resource and returns the intent it starts. */
    private Intent tap(Activity hunt, int text) {
        ListView lv = (ListView) hunt.findViewById(R.id.lv);
        List<String> shown = entries(hunt);
        String wanted = hunt.getString(text);
        for (int pos = 0; pos < shown.size(); pos++) {
            // The suffix match covers rows that put a count before their text, such as "1 "
            // followed by the pushed-apartments text.
            if (shown.get(pos).equals(wanted) || shown.get(pos).endsWith(" " + wanted)) {
                // Passes the position as both the position and the id of the click.
                lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
                return shadowOf(hunt).getNextStartedActivity();
            }
        }
        // fail throws, so the return after it only satisfies the compiler.
        fail("no entry " + wanted);
        return null;
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void entriesOpenTheirScreens() {
        inIsrael();
        Intent login = logIn("fb-token-dana", "10001");
        ActivityApartmentsFromHunt hunt = openHunt(login);
        // Six rows in this order for a user with apartments; the third row is my apartments, and
        // its wording differs from the second user's.
        assertEquals(List.of(hunt.getString(R.string.female_search), hunt.getString(R.string.order_mover_female),
                hunt.getString(R.string.my_apartments), hunt.getString(R.string.female_sahre),
                hunt.getString(R.string.female_contact_us), hunt.getString(R.string.female_disconnect)), entries(hunt));

        assertEquals(ActivityApartmentsSearchRent.class.getName(), target(tap(hunt, R.string.female_search)));
        assertEquals(ActivityMyApartments.class.getName(), target(tap(hunt, R.string.my_apartments)));

        // Movers: the native wizard, its web page variant by "movers_wv", a web page outside Israel.
        assertEquals(ActivityMovers1.class.getName(), target(tap(hunt, R.string.order_mover_female)));
        PrirovelSpHelper.saveBoolean("movers_wv", true);
        assertEquals(ActivityMovers3.class.getName(), target(tap(hunt, R.string.order_mover_female)));
        PrirovelSpHelper.saveString("country", "United States");
        Intent web = tap(hunt, R.string.order_mover_female);
        assertEquals(ActivityWebView.class.getName(), target(web));
        assertTrue(web.getStringExtra("url").contains("moving-quotes"));
        // The web screen shows the page under the title; the page's script closes it through the bridge.
        ActivityWebView page = Robolectric.buildActivity(ActivityWebView.class, web).setup().get();
        // The title uses the male-worded movers string, and the loaded URL is exactly the "url"
        // extra.
        assertEquals(hunt.getString(R.string.order_mover_male),
                ((TextView) page.toolbar.findViewById(R.id.tv_title)).getText().toString());
        WebView webView = (WebView) page.findViewById(R.id.wv);
        assertEquals(web.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        ((JSInterface) shadowOf(webView).getJavascriptInterface("androidbridge")).close(new String[0]);
        assertTrue(page.isFinishing());

        Intent chooser = tap(hunt, R.string.female_contact_us);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SENDTO intent with a mailto: URI.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:info@support.example", email.getDataString());

        // Pushed apartments add their entry.
        PrirovelSpHelper.saveString("apartments_array", "[{\"id\":\"2\",\"pic_url\":\"\"}]");
        // A new hunt screen counts the one stored pushed apartment into the row at position 1.
        ActivityApartmentsFromHunt again = openHunt(login);
        assertEquals("1 " + hunt.getString(R.string.new_apartments_pushed), entries(again).get(1));
        assertEquals(ActivityApartmentsPushed.class.getName(), target(tap(again, R.string.new_apartments_pushed)));
        // So does the toolbar badge, with their count.
        MenuItem badge = again.toolbar.getMenu().findItem(R.id.item_pushed);
        assertTrue(badge.isVisible());
        // The badge shows the count in the first child of its action view.
        assertEquals("1", ((TextView) ((ViewGroup) badge.getActionView()).getChildAt(0)).getText().toString());
        badge.getActionView().performClick();
        assertEquals(ActivityApartmentsPushed.class.getName(), target(shadowOf(again).getNextStartedActivity()));

        // Once the pushed list has fetched them, their row bound again in a recycled view shows its own text.
        PrirovelSpHelper.saveString("apartments_array", "");
        ListView lv = (ListView) again.findViewById(R.id.lv);
        View recycled = lv.getAdapter().getView(0, null, lv);
        assertEquals(hunt.getString(R.string.new_apartments_pushed),
                ((TextView) lv.getAdapter().getView(1, recycled, lv).findViewById(R.id.tv_menu)).getText().toString());
    }

    @Test
    public void aUserWithoutApartmentsIsOfferedToAddOneAndLogsOut() {
        ActivityApartmentsFromHunt hunt = openHunt(logIn("fb-token-john", "10002"));
        assertEquals(List.of(hunt.getString(R.string.male_search), hunt.getString(R.string.order_mover_male),
                hunt.getString(R.string.add_apartment), hunt.getString(R.string.male_share),
                hunt.getString(R.string.male_contact_us), hunt.getString(R.string.male_disconnect)), entries(hunt));
        // A user without apartments gets the add-apartment row, which opens publishing.
        assertEquals(ActivityPublishApartment.class.getName(), target(tap(hunt, R.string.add_apartment)));

        Intent login = tap(hunt, R.string.male_disconnect);
        assertEquals(ActivityLogin.class.getName(), target(login));
        // Logging out starts login with CLEAR_TOP, empties "me" and finishes the hunt screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("", PrirovelSpHelper.loadString("me"));
        assertTrue(hunt.isFinishing());
    }

    /** The notification setting the backend holds for the user of the Facebook token. */
    private static boolean serverNoApartmentNotifs(String facebookToken) throws Exception {
        // Queries the backend directly, on the port from "prirovel.backend.port" or 18480 when
        // that property is unset, and reads "no_apartment_notifs" for the user of the token.
        URL url = new URL("http://127.0.0.1:" + Integer.getInteger("prirovel.backend.port", 18480)
                + "/user/authenticate/?access_token=" + facebookToken);
        try (InputStream in = url.openStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return answer.getJSONObject("user").getBoolean("no_apartment_notifs");
        }
    }

    @Test
    public void switchesChangeTheStoredSettingsAndTheServers() throws Exception {
        ActivityApartmentsFromHunt hunt = openHunt(logIn("fb-token-dana", "10001"));

        // Apartment notifications: on, as the server has it; off goes to the server and the stored user.
        hunt.findViewById(R.id.btn_switch).performClick();
        // Turning the switch off shows the off toast, sets the flag in the stored user and then
        // sends it to the server, which the test polls.
        assertEquals(hunt.getString(R.string.notification_off), ShadowToast.getTextOfLatestToast());
        assertTrue(new JSONObject(PrirovelSpHelper.loadString("me")).getJSONObject("user").getBoolean("no_apartment_notifs"));
        waitUntil(() -> {
            try {
                return serverNoApartmentNotifs("fb-token-dana");
            } catch (Exception e) {
                // The predicate of waitUntil cannot throw checked exceptions, so the lookup's
                // exceptions are wrapped.
                throw new RuntimeException(e);
            }
        });

        // Nearby alerts: on at first, so the drawer started the proximity service; off stops it.
        assertEquals(PrirovelLocationService.class.getName(), target(shadowOf(app).getNextStartedService()));
        hunt.findViewById(R.id.btn_switch_location).performClick();
        assertFalse(PrirovelSpHelper.loadBooleanDefaultTrue("is_location_service"));
        // Turning the alerts off stores false, stops the service and hides the silent box for
        // nearby alerts; turning them back on stores true and starts the service again.
        assertEquals(PrirovelLocationService.class.getName(), target(shadowOf(app).getNextStoppedService()));
        assertEquals(View.GONE, hunt.findViewById(R.id.cb_switch_location_onoff).getVisibility());
        hunt.findViewById(R.id.btn_switch_location).performClick();
        assertTrue(PrirovelSpHelper.loadBoolean("is_location_service"));
        assertEquals(PrirovelLocationService.class.getName(), target(shadowOf(app).getNextStartedService()));

        // Silent is the default for both kinds; unticked, they ring.
        CheckBox silentApartments = (CheckBox) hunt.findViewById(R.id.cb_switch_onoff);
        CheckBox silentNearby = (CheckBox) hunt.findViewById(R.id.cb_switch_location_onoff);
        // Both boxes start ticked; one click on each unticks it and stores false.
        assertTrue(silentApartments.isChecked() && silentNearby.isChecked());
        silentApartments.performClick();
        silentNearby.performClick();
        assertFalse(PrirovelSpHelper.loadBooleanDefaultTrue("apartment_notification_silent"));
        assertFalse(PrirovelSpHelper.loadBooleanDefaultTrue("location_notification_silent"));
    }

    @Test
    public void notificationSwitchWithoutAStoredUser() {
        // The pushed list's back opens the hunt screen, with or without a stored user.
        ActivityApartmentsFromHunt hunt = Robolectric.buildActivity(ActivityApartmentsFromHunt.class).setup().get();
        // 200 ms of idle time lets the screen's posted setup run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        hunt.findViewById(R.id.btn_switch).performClick();
        // With this start, the tap announces that notifications are on.
        assertEquals(hunt.getString(R.string.notification_on), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherLanguageIsStoredAndConfirmedRestartsThroughTheSplash() {
        PrirovelSpHelper.saveString("locale", "en");
        ActivityApartmentsFromHunt hunt = openHunt(logIn("fb-token-dana", "10001"));
        Spinner language = (Spinner) hunt.findViewById(R.id.spinner_language);
        assertEquals(hunt.getString(R.string.language_en), language.getSelectedItem().toString());

        // Selecting position 1 stores "iw" and opens a dialog asking to restart.
        language.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("iw", PrirovelSpHelper.loadString("locale"));
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();

        trapExit(() -> {
            // Confirming sets "locale_change" and schedules the splash through an alarm; the exit
            // it asks for is recorded in exited, which the test waits for.
            restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> exited);
        });
        assertTrue(PrirovelSpHelper.loadBoolean("locale_change"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(ActivitySplash.class.getName(), target(shadowOf(alarm.operation).getSavedIntent()));
    }

    /** The link of the feed dialog that FacebookActivity is started with. */
    private static String sharedLink(Intent dialog) {
        // The link sits in the "params" bundle of the method arguments carried by the dialog
        // intent.
        return NativeProtocol.getMethodArgumentsFromIntent(dialog).getBundle("params").getString("link");
    }

    @Test
    public void shareFromTheMenuPostsTheAppLinkOnFacebook() {
        inIsrael();
        ActivityApartmentsFromHunt hunt = openHunt(logIn("fb-token-dana", "10001"));
        Intent dialog = tap(hunt, R.string.female_sahre);
        assertEquals(FacebookActivity.class.getName(), target(dialog));
        // After inIsrael, the drawer's share uses the Israel link.
        assertEquals(hunt.getString(R.string.fb_share_link_israel), sharedLink(dialog));

        // Delivers a successful share answer, built from the dialog intent, to the hunt screen,
        // which then shows the success toast.
        shadowOf(hunt).receiveResult(dialog, Activity.RESULT_OK, FacebookServiceStandIn.answerShare(dialog));
        assertEquals(hunt.getString(R.string.fb_share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFoundApartmentIsSharedFromTheMoversSuccessScreen() {
        // A stored country of United States makes the success screen share the US link.
        PrirovelSpHelper.saveString("country", "United States");
        logIn("fb-token-dana", "10001");
        ActivityMovers1 movers = Robolectric.buildActivity(ActivityMovers1.class).setup().get();
        // The wizard's last step shows the success screen.
        movers.getSupportFragmentManager().beginTransaction().replace(R.id.rl_content,
                FragmentFactory.getInstance().getFragment(PrirovelConstants.F_MOVERS_SUCCESS, null).getFragment()).commitNow();

        movers.findViewById(R.id.rl_fb_share).performClick();
        Intent dialog = shadowOf(movers).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), target(dialog));
        assertEquals(movers.getString(R.string.fb_share_link_usa), sharedLink(dialog));

        shadowOf(movers).receiveResult(dialog, Activity.RESULT_OK, FacebookServiceStandIn.answerShare(dialog));
        assertEquals(movers.getString(R.string.fb_share_success), ShadowToast.getTextOfLatestToast());
    }
}
