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
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.FacebookActivity;
import com.facebook.login.FacebookServiceStandIn;

import co.prirovel.PrirovelFirebaseMessagingService;
import co.prirovel.R;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.activities.boarding.ActivityLogin;
import co.prirovel.entities.Me;
import co.prirovel.helpers.PrirovelSpHelper;
import stub.backend.BackendServer;

public class LoginToHuntTest extends HuntTestCase {

    @Test
    public void facebookLoginRegistersTheDeviceAndListsTheUsersHunt() {
        // Firebase hands the app its push token before the user logs in.
        Robolectric.buildService(PrirovelFirebaseMessagingService.class).get().onNewToken("push-token-1");

        Intent next = logIn("fb-token-dana", "10001");
        assertEquals(ActivityApartmentsFromHunt.class.getName(), next.getComponent().getClassName());
        assertEquals("Dana Levi", Me.getInstance().getUsername());
        waitUntil(() -> !PrirovelSpHelper.loadString("device").isEmpty());
        assertTrue(PrirovelSpHelper.loadString("device").contains("push-token-1"));

        ActivityApartmentsFromHunt hunt = openHunt(next);
        ListView lv = (ListView) hunt.findViewById(R.id.lv_apartments);
        TextView first = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_info1);
        assertEquals("Herzl St 20, Haifa", first.getText().toString());
        assertEquals("Herzl St 20, Haifa | Dizengoff St 120, Tel Aviv | Ben Yehuda St 150, Tel Aviv", names(hunt));
    }

    @Test
    public void aFailedLoginOffersToTryAgain() {
        BackendServer.stop();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.rl_login).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, FacebookServiceStandIn.answerLogin(facebook));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.no_connection), shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The server is back; "yes" starts the Facebook login again.
        BackendServer.start();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        facebook = shadowOf(login).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, FacebookServiceStandIn.answerLogin(facebook));
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ActivityApartmentsFromHunt.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
