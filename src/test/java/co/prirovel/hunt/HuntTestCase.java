package co.prirovel.hunt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.facebook.login.FacebookServiceStandIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import co.prirovel.AppTestCase;
import co.prirovel.R;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.activities.boarding.ActivityLogin;
import co.prirovel.entities.Apartment;
import co.prirovel.services.PrirovelLocationService;
import co.prirovel.utils.crouton.Crouton;

/** Logs a seed user in through the login screen and Facebook's sign-in, and opens the hunt screen. */
public abstract class HuntTestCase extends AppTestCase {

    /** Dana signs in unless a test logs another user in; the host binds the proximity service. */
    @Before
    public void setUpHuntHost() {
        FacebookServiceStandIn.token = "fb-token-dana";
        FacebookServiceStandIn.userId = "10001";
        PrirovelLocationService service = Robolectric.buildService(PrirovelLocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrirovelLocationService.class),
                service.onBind(new Intent()));
    }

    /** The screens' timers and animations run out and notices go, so none is left for the next test. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Crouton.cancelAllCroutons();
    }

    /** The phone is on an Israeli network: the first screen stores Hebrew and Israel. */
    protected void inIsrael() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("il");
    }

    /** Opens the login screen and logs the user of the Facebook token in; returns the screen the app opens. */
    protected Intent logIn(String facebookToken, String facebookUserId) {
        return logIn(Robolectric.buildActivity(ActivityLogin.class).setup().get(), facebookToken, facebookUserId);
    }

    /** Taps login, lets Facebook's service stand-in answer for the user, and returns the screen the app opens. */
    protected Intent logIn(ActivityLogin login, String facebookToken, String facebookUserId) {
        FacebookServiceStandIn.token = facebookToken;
        FacebookServiceStandIn.userId = facebookUserId;
        login.findViewById(R.id.rl_login).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, FacebookServiceStandIn.answerLogin(facebook));
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Opens the hunt screen and waits until its list or empty state shows and the drawer is filled. */
    protected ActivityApartmentsFromHunt openHunt(Intent intent) {
        ActivityApartmentsFromHunt hunt = Robolectric.buildActivity(ActivityApartmentsFromHunt.class, intent).setup().get();
        waitUntil(() -> {
            View list = hunt.findViewById(R.id.lv_apartments);
            View empty = hunt.findViewById(R.id.rl_no_items);
            return list != null && (list.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return hunt;
    }

    /** The names of the apartments the hunt list holds, in its order. */
    protected static String names(ActivityApartmentsFromHunt hunt) {
        ListView lv = (ListView) hunt.findViewById(R.id.lv_apartments);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (sb.length() > 0) sb.append(" | ");
            sb.append(((Apartment) lv.getAdapter().getItem(i)).getLocation().getName());
        }
        return sb.toString();
    }
}
