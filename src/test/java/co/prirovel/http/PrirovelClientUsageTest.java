/*
 * Exercises the HTTP client's search and publish calls end to end: each test builds a request,
 * hands it to a PrirovelClientUsage method with a response handler, then polls until the handler's
 * fields are filled and checks them. A handler's requestCode is read as 0 for an accepted answer
 * and 1 for a refusal, and its data holds the parsed JSON body. The publish test logs in first, so
 * the later request goes out with a session.
 */
package co.prirovel.http;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import co.prirovel.AppTestCase;
import co.prirovel.R;
import co.prirovel.activities.ActivityWebView;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.Place;
import co.prirovel.entities.PrirovelLocation;
import co.prirovel.http.requests.RequestSearchByLocation;
import co.prirovel.http.requests.RequestSearchByPolygon;

public class PrirovelClientUsageTest extends AppTestCase {

    @Test
    public void searchByLocationReturnsOnlyRentalsInTheRadiusAndPriceRange() throws Exception {
        // The location, radius and price fields are matched against the server's listings. The
        // expected ids are compared as a set, so the order the server returns them in does not
        // matter.
        RequestSearchByLocation req = new RequestSearchByLocation(32.0809, 34.7806, "Tel Aviv", 3, "7,000", "", "", "",
                0, 0, "", "", "", "", "", "1", false, "rental");
        PrirovelAsyncHttpResponseHandler handler = new PrirovelAsyncHttpResponseHandler(app, false, "");
        PrirovelClientUsage.search(req, app, handler);
        // The call is asynchronous and data stays null until the handler has parsed a reply, so
        // the wait must come before any assertion.
        waitUntil(() -> handler.data != null);

        assertEquals(0, handler.requestCode);
        assertEquals(new TreeSet<>(Arrays.asList(1, 2, 4)), ids(handler.data.getJSONArray("apartments")));
        assertEquals("Tel Aviv", handler.data.getJSONObject("search").getJSONObject("location").getString("name"));
    }

    @Test
    public void searchByPolygonReturnsOnlyTheApartmentsInside() throws Exception {
        // The four corners form a rectangle between latitudes 32.805 and 32.817 and longitudes
        // 34.980 and 34.995. PolyUtil.encode turns them into the encoded polyline string the
        // request carries.
        String polygon = PolyUtil.encode(Arrays.asList(new LatLng(32.805, 34.980), new LatLng(32.805, 34.995),
                new LatLng(32.817, 34.995), new LatLng(32.817, 34.980)));
        RequestSearchByPolygon req = new RequestSearchByPolygon("Haifa", polygon, "", "", "", "", 0, 0, "", "", "", "",
                "", "1", false, "rental");
        PrirovelAsyncHttpResponseHandler handler = new PrirovelAsyncHttpResponseHandler(app, false, "");
        PrirovelClientUsage.searchByPolygon(req, app, handler);
        waitUntil(() -> handler.data != null);

        assertEquals(new TreeSet<>(Arrays.asList(6)), ids(handler.data.getJSONArray("apartments")));
    }

    @Test
    public void refusedPublishStepShowsTheServersMessage() {
        PrirovelAsyncHttpResponseHandler login = new PrirovelAsyncHttpResponseHandler(app, false, "");
        PrirovelClientUsage.login("fb-token-dana", app, login);
        // Login must finish first, because the publish calls below rely on the session it leaves
        // behind.
        waitUntil(() -> login.requestCode == 0);

        // A real screen is built so the handler has an activity on which to show the server's
        // message.
        ActivityWebView screen = Robolectric.buildActivity(ActivityWebView.class,
                new Intent(app, ActivityWebView.class).putExtra("url", "about:blank").putExtra("title", "")).setup().get();
        Apartment apartment = new Apartment();
        apartment.setLocation(new PrirovelLocation());
        PrirovelAsyncHttpResponseHandler handler = new PrirovelAsyncHttpResponseHandler(screen, false, "");
        // The empty apartment and place are meant to be refused, which the handler marks with
        // requestCode 1.
        PrirovelClientUsage.addNewApartment("", apartment, new Place("", "", ""), handler);
        waitUntil(() -> handler.requestCode == 1);

        // The message appears in the notice view on the screen's window, so it is looked up from
        // the decor view.
        View crouton = screen.getWindow().getDecorView().findViewById(R.id.tv_crouton_mid);
        assertEquals("Please choose the address", ((TextView) crouton).getText().toString());

        // A request made without a screen gets the refusal too, and nothing is shown.
        PrirovelAsyncHttpResponseHandler noScreen = new PrirovelAsyncHttpResponseHandler(app, false, "");
        PrirovelClientUsage.addNewApartment("", apartment, new Place("", "", ""), noScreen);
        waitUntil(() -> noScreen.requestCode == 1);
    }

    /**
     * Gathers each apartment's id into a sorted set, so tests compare results without regard to
     * order or repeats.
     */
    private static Set<Integer> ids(JSONArray apartments) throws Exception {
        Set<Integer> ids = new TreeSet<>();
        for (int i = 0; i < apartments.length(); i++) ids.add(apartments.getJSONObject(i).getInt("id"));
        return ids;
    }
}
