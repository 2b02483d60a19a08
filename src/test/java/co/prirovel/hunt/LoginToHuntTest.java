/*
 * Covers the first run from the launcher to the hunt list, and a login retry when the backend is
 * down. The main test follows the app's own path: a push token is handed to the messaging service,
 * the splash screen is launched, and the login screen it starts is driven through
 * HuntTestCase.logIn. The screen that login opens is then built and checked for the tour, the hunt
 * rows and the movers banner. The retry test stops the backend before the login answer arrives and
 * starts it again before the user confirms.
 */
package co.prirovel.hunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.FacebookActivity;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.facebook.login.FacebookServiceStandIn;

import co.prirovel.PrirovelFirebaseMessagingService;
import co.prirovel.R;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.activities.boarding.ActivityLogin;
import co.prirovel.activities.boarding.ActivitySplash;
import co.prirovel.entities.Me;
import co.prirovel.helpers.PrirovelSpHelper;
import stub.backend.BackendServer;

public class LoginToHuntTest extends HuntTestCase {

    /**
     * Searches the view tree depth first for a visible ShowcaseView. A hidden one does not count,
     * and only ViewGroups are descended into.
     */
    private static boolean holdsTour(View view) {
        if (view instanceof ShowcaseView) return view.getVisibility() == View.VISIBLE;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holdsTour(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    @Test
    public void facebookLoginRegistersTheDeviceAndListsTheUsersHunt() {
        // Firebase hands the app its push token; the app starts as the launcher starts it.
        Robolectric.buildService(PrirovelFirebaseMessagingService.class).get().onNewToken("push-token-1");
        // The network country is set before the splash runs, because the first screen stores
        // language and country from it.
        inIsrael();
        // The launcher's intent is used so the splash starts just as it would from the home
        // screen.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, main).setup().get();
        // The splash moves on asynchronously. The wait ends once it has started the next screen,
        // which is then built from that intent.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        Intent next = logIn(login, "fb-token-dana", "10001");
        assertEquals(ActivityApartmentsFromHunt.class.getName(), next.getComponent().getClassName());
        assertEquals("Dana Levi", Me.getInstance().getUsername());
        // The device record is stored after the login reply, so it is awaited; it must carry the
        // push token given before launch.
        waitUntil(() -> !PrirovelSpHelper.loadString("device").isEmpty());
        assertTrue(PrirovelSpHelper.loadString("device").contains("push-token-1"));

        ActivityApartmentsFromHunt hunt = openHunt(next);
        // The first visit starts the tour over the toolbar.
        assertTrue(holdsTour(hunt.getWindow().getDecorView()));
        assertEquals("Herzl St 20, Haifa | Dizengoff St 120, Tel Aviv | Ben Yehuda St 150, Tel Aviv", names(hunt));
        ListView lv = (ListView) hunt.findViewById(R.id.lv_apartments);
        // tv_info1 of the first row shows the first apartment's address.
        TextView first = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_info1);
        assertEquals("Herzl St 20, Haifa", first.getText().toString());

        // The third row is the movers banner, from the settings the start stored; it opens the movers wizard.
        View banner = lv.getAdapter().getView(2, null, lv);
        assertEquals("\u20aa 1,250,000", ((TextView) banner.findViewById(R.id.tv_info6)).getText().toString());
        banner.findViewById(R.id.btn_find_mover).performClick();
        Intent movers = shadowOf(hunt).getNextStartedActivity();
        assertEquals(ActivityMovers1.class.getName(), movers.getComponent().getClassName());
        assertEquals(7, movers.getIntExtra("mode", 0));
    }

    @Test
    public void aFailedLoginOffersToTryAgain() {
        // With the backend stopped, the login request fails, so the screen should show the
        // no-connection alert and start nothing.
        BackendServer.stop();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.rl_login).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, FacebookServiceStandIn.answerLogin(facebook));
        // The alert appears only once the failed reply is handled, so the wait polls the latest
        // dialog's type.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.no_connection), shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The server is back; "yes" starts the Facebook login again.
        BackendServer.start();
        // Confirming the alert restarts the login; idling lets the new start reach the queue.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        facebook = shadowOf(login).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // This second login answer reaches a running backend and ends on the hunt screen.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, FacebookServiceStandIn.answerLogin(facebook));
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ActivityApartmentsFromHunt.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
