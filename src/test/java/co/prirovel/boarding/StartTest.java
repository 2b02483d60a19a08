/*
 * Drives the start screen, login, tutorial, language flag and alert-dialog screens under
 * Robolectric, and checks where each one leads and what it stores. Before each test, a local HTTP
 * server on a free port answers every path with one fixed JSON country record, and the property
 * "prirovel.url_country" is pointed at it. After each test, the earlier property value is put back
 * and the server is stopped. The start tests share launch(), which resolves the launcher intent,
 * builds the splash screen and waits until the splash has started its next screen and is
 * finishing.
 */
package co.prirovel.boarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import co.prirovel.AppTestCase;
import co.prirovel.R;
import co.prirovel.activities.ActivityAsAlertDialog;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.activities.boarding.ActivityLogin;
import co.prirovel.activities.boarding.ActivitySplash;
import co.prirovel.activities.boarding.ActivityTutorial;
import co.prirovel.helpers.PrirovelSpHelper;

public class StartTest extends AppTestCase {

    /**
     * Created fresh by countryLookupAnswers before each test and stopped by countryLookupStops
     * after it.
     */
    HttpServer countryLookup;
    /**
     * Holds what System.setProperty returned, the earlier value of the property, so the
     * after-method can restore it.
     */
    String countryLookupSetting;

    /** The start's country lookup answers from this machine, as it does for a phone in the United States. */
    @Before
    public void countryLookupAnswers() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below through
        // getAddress().getPort(); a backlog of 0 takes the system default.
        countryLookup = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every request path, so the /ip2c.php query set below reaches
        // this handler.
        countryLookup.createContext("/", exchange -> {
            byte[] body = "{\"country_code\":\"US\",\"country_name\":\"United States\"}".getBytes(StandardCharsets.UTF_8);
            // The length passed is the byte count of the UTF-8 body; here the body is plain ASCII,
            // so it equals the character count.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the response stream in try-with-resources ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        countryLookup.start();
        countryLookupSetting = System.setProperty("prirovel.url_country",
                "http://127.0.0.1:" + countryLookup.getAddress().getPort() + "/ip2c.php?format=JSON");
    }

    @After
    public void countryLookupStops() {
        System.setProperty("prirovel.url_country", countryLookupSetting);
        countryLookup.stop(0);
    }

    /** Starts the app the way the launcher does and returns the screen it opens. */
    private Intent launch() {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest makes the splash the launcher entry before it is started.
        assertEquals(ActivitySplash.class.getName(), main.getComponent().getClassName());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, main).setup().get();
        // A one-element array lets the lambda store the intent, because lambdas capture only
        // effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null result is
        // kept, and the short-circuit stops later polls from overwriting it.
        waitUntil(() -> next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The splash ends itself once it hands off to the next screen.
        assertTrue(splash.isFinishing());
        return next[0];
    }

    @Test
    public void newUserStartStoresTheSettingsAndEndsOnTheLoginScreen() {
        Intent next = launch();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        // The start writes each of these settings before it reaches the login screen.
        assertFalse(PrirovelSpHelper.loadString("rent_values").isEmpty());
        assertFalse(PrirovelSpHelper.loadString("sale_values").isEmpty());
        assertFalse(PrirovelSpHelper.loadString("movers").isEmpty());
        // Tags arrive asynchronously, so the test waits for them before checking their stored
        // copy.
        waitUntil(() -> !app.getTags().isEmpty());
        assertFalse(PrirovelSpHelper.loadString("tags_data").isEmpty());
        // The language and country stored from the phone's network stay, whatever the lookup answers.
        assertEquals("en", PrirovelSpHelper.loadString("locale"));
        assertEquals("United States", PrirovelSpHelper.loadString("country"));
        // A second start the same day takes the cached tags in place of the list.
        int tags = app.getTags().size();
        launch();
        assertEquals(tags, app.getTags().size());

        // Builds the login screen from the very intent the splash started.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
        // The buttons start transparent; idling the main looper for 4 seconds of virtual time runs
        // their fade-in.
        assertEquals(0f, login.findViewById(R.id.btn_random).getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1f, login.findViewById(R.id.btn_random).getAlpha(), 0f);
        assertEquals(1f, login.findViewById(R.id.rl_login).getAlpha(), 0f);
        // The movers button fades in only when the stored flag "movers_login" is true; otherwise
        // it stays at alpha 0.
        float movers = PrirovelSpHelper.loadBoolean("movers_login") ? 1f : 0f;
        assertEquals(movers, login.findViewById(R.id.btn_movers).getAlpha(), 0f);
    }

    @Test
    public void storedUserStartEndsOnTheHuntScreen() {
        // A stored profile with a user counts as signed in, so the start goes straight to the hunt
        // list.
        PrirovelSpHelper.saveString("me", "{\"response_code\":0,\"user\":{\"id\":1,\"username\":\"Dana\",\"access_token\":\"t\"}}");
        Intent next = launch();
        assertEquals(ActivityApartmentsFromHunt.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tutorialPagesToDoneAndBackToLogin() {
        ActivityTutorial tutorial = Robolectric.buildActivity(ActivityTutorial.class).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        View next = tutorial.findViewById(R.id.btn_arrow_right);
        // Each arrow tap moves the pager one page, and the idle runs the posted page change; the
        // tap on the third page finishes the tutorial and starts login.
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tutorial.isFinishing());
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flagStoresTheOtherLocaleAndSchedulesTheRestart() {
        // Starting from English makes the flag tap switch the locale to "iw", the legacy Java code
        // for Hebrew.
        PrirovelSpHelper.saveString("locale", "en");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.iv_flag_il).performClick();
        assertEquals("iw", PrirovelSpHelper.loadString("locale"));

        // The 4 seconds of idle time run the delayed restart, which asks to end the process;
        // exited records that request.
        trapExit(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)));
        assertTrue(exited);
        assertTrue(PrirovelSpHelper.loadBoolean("locale_change_no_login"));
        // The restart is an alarm whose saved intent opens the splash, so the app comes back
        // through the start.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm restart = alarms.getNextScheduledAlarm();
        assertNotNull(restart);
        assertEquals(ActivitySplash.class.getName(),
                shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alertScreenShowsItsExtrasAndClosesOnOk() {
        // The alert screen reads its title from "not_title" and its message from "not_text".
        Intent intent = new Intent(app, ActivityAsAlertDialog.class).putExtra("not_title", "New apartments")
                .putExtra("not_text", "Two new apartments in Haifa");
        ActivityAsAlertDialog alert = Robolectric.buildActivity(ActivityAsAlertDialog.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("New apartments", shadowOf(dialog).getTitle().toString());
        assertEquals("Two new apartments in Haifa", shadowOf(dialog).getMessage().toString());
        // The positive button closes the dialog, which finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.isFinishing());
    }
}
