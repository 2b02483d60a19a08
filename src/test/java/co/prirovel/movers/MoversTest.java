/*
 * Checks the movers features outside the wizard's full run: the first step's guard, the list of
 * the user's bids and the web page a bid opens, and the login screen's movers button. Each test
 * runs with a user signed in by the @Before hook. The crouton helper lets the main looper run
 * briefly, then searches the window's views for the visible notice text; the wizard tests reuse it
 * too.
 */
package co.prirovel.movers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import co.prirovel.AppTestCase;
import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.SignedInUser;
import co.prirovel.activities.ActivityBids;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.activities.ActivityMovers3;
import co.prirovel.activities.ActivityWebView;
import co.prirovel.activities.boarding.ActivityLogin;
import co.prirovel.entities.Place;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.http.requests.RequestQuote;

/**
 * Ordering movers: the quote wizard, the user's bids and the movers web page.
 */
public class MoversTest extends AppTestCase {

    @Before
    public void signedIn() {
        // Signing in first gives later requests the session they need.
        SignedInUser.signIn("fb-token-dana");
    }

    @Test
    public void stepOneWithoutTheFromAddressStaysAndSaysSo() {
        ActivityMovers1 movers = Robolectric.buildActivity(ActivityMovers1.class).setup().get();
        // tv_left is the step's advance button. Tapping it with no from address must be blocked.
        movers.findViewById(R.id.tv_left).performClick();
        // Idling lets the click's handling and the notice run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.forgot_from_place), crouton(movers));
        // The step-1 fragment is still visible, which shows the wizard did not advance.
        assertTrue(movers.getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MOVERS_STEP1).isVisible());
        assertNull(shadowOf(movers).getNextStartedActivity());
    }

    @Test
    public void myBidsListsTheBidRequestAndOpensItsPage() {
        // A bid request the user sent earlier.
        final boolean[] sent = new boolean[1];
        // A bid request is sent straight through the client so the bids list has one entry. Each
        // address is given as a Place with lat and lng strings.
        PrirovelClientUsage.sendQuote(new RequestQuote("", "MOVER", "1", "1", new Place("Dizengoff St 120, Tel Aviv", "32.0809", "34.7806"), "2",
                false, new Place("Herzl St 20, Haifa", "32.819", "34.999"), "0", true, "", "", false, "", -1, false, false, "", true),
                new PrirovelAsyncHttpResponseHandler(app, false, "") {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        // The flag is set only on an accepted answer, which is requestCode 0.
                        sent[0] = requestCode == 0;
                    }
                });
        waitUntil(() -> sent[0]);

        ActivityMovers1 movers = Robolectric.buildActivity(ActivityMovers1.class).setup().get();
        ((Toolbar) movers.findViewById(R.id.prirovel_toolbar)).getMenu().performIdentifierAction(R.id.item_quotes, 0);
        // The quotes menu item opens the bids screen only after a reply, so the wait blocks until
        // a start is queued.
        waitUntil(() -> shadowOf(movers).peekNextStartedActivity() != null);
        Intent bidsIntent = shadowOf(movers).getNextStartedActivity();
        ActivityBids bids = Robolectric.buildActivity(ActivityBids.class, bidsIntent).setup().get();

        ListView list = (ListView) bids.findViewById(R.id.lv_bids);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row's created line includes the destination address of the bid sent above.
        assertTrue(((TextView) row.findViewById(R.id.tv_created)).getText().toString().contains("Herzl St 20, Haifa"));

        shadowOf(list).performItemClick(0);
        Intent pageIntent = shadowOf(bids).getNextStartedActivity();
        ActivityWebView page = Robolectric.buildActivity(ActivityWebView.class, pageIntent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl();
        // Dots in the base URL are escaped so matches treats them literally, and the path must end
        // in bid_requests followed by a numeric id. The URL is passed as the assertion message so
        // it shows on failure.
        assertTrue(url, url.matches(PrirovelClient.getBaseUrl().replace(".", "\\.") + "bid_requests/\\d+"));
    }

    @Test
    public void loginMoversButtonOpensTheWebMoversWhenSet() {
        // The saved values decide what the login screen's movers button does; with movers_wv true
        // it must open the web movers screen.
        PrirovelSpHelper.saveString("me", "");
        PrirovelSpHelper.saveBoolean("movers_wv", true);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.btn_movers).performClick();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityMovers3.class.getName(), next.getComponent().getClassName());
        // The web screen is built from that intent so the page it loads can be checked.
        ActivityMovers3 web = Robolectric.buildActivity(ActivityMovers3.class, next).setup().get();
        assertEquals("http://www.site.example/en/moving-quotes/?aid=17",
                shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    /** The text of the notice (crouton) shown on top of the screen. */
    static String crouton(Activity activity) {
        // A short idle lets a pending notice appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView tv = find(activity.getWindow().getDecorView(), R.id.tv_crouton_mid);
        // Returns null when no visible notice view is found.
        return tv == null ? null : tv.getText().toString();
    }

    /**
     * A depth-first search that returns the first visible view with the id, in child order. A
     * matching view must be a TextView or the cast fails. A hidden match is passed over, but its
     * children are still searched.
     */
    private static TextView find(View v, int id) {
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }
}
