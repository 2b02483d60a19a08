/*
 * Tests recent searches and the hashtag filter against the server used by the HTTP client.
 * searchAs runs searches beforehand so that the server has a history, and fillTagCatalogue loads
 * the tag list into the application the way the app does at start. The tests build the
 * recent-searches and hashtag screens from the intents that other screens start. Results are
 * passed back by hand with receiveResult. They check the rows shown, the ids listed and what the
 * server keeps after a delete.
 */
package co.prirovel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsSearchResultsFull;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchSale;
import co.prirovel.activities.apartments.lists.search.ActivityHashtags;
import co.prirovel.activities.apartments.lists.search.ActivityRecentSearches;
import co.prirovel.entities.PrirovelHashtagItem;
import co.prirovel.entities.Search;
import co.prirovel.fragments.search.FApartmentsSearchFormTextBase;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.http.requests.RequestSearchByLocation;
import co.prirovel.singletons.GsonWrapper;

/** Jobs 14 and 15, and the tags filter of job 13: recent searches and the hashtag filter. */
public class RecentSearchesTest extends SearchScreens {

    @Test
    public void recentSearchOpensItsResultsAndIsRemoved() throws Exception {
        // The rental search runs first and the sale search second; the list below shows the later
        // one first.
        searchAs(32.0566, 34.7685, "Florentin, Tel Aviv-Yafo, Israel", "rental");
        searchAs(32.7940, 34.9896, "Haifa, Israel", "sale");
        ActivityApartmentsSearchSale screen = Robolectric.buildActivity(ActivityApartmentsSearchSale.class).setup().get();
        // The history item appears only once the screen has loaded past searches, which happens
        // off the main thread.
        waitUntil(() -> screen.searchHistory != null && screen.searchHistory.isVisible());

        // Keeps the last address form the fragment manager holds.
        FApartmentsSearchFormTextBase form = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof FApartmentsSearchFormTextBase) form = (FApartmentsSearchFormTextBase) f;
        form.getView().findViewById(R.id.tv_recent_searches).performClick();
        ActivityRecentSearches recent = Robolectric.buildActivity(ActivityRecentSearches.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) recent.findViewById(R.id.lv);
        assertEquals("For sale, Haifa, Israel | For rent, Florentin, Tel Aviv-Yafo, Israel", rows(lv));

        // Opening the rental search shows its results; back returns it to the list.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent opened = shadowOf(recent).getNextStartedActivity();
        ActivityApartmentsSearchResultsFull results = Robolectric.buildActivity(ActivityApartmentsSearchResultsFull.class, opened)
                .setup().get();
        // The results screen loads the search asynchronously; the ids are read only once it is
        // set.
        waitUntil(() -> results.search != null);
        assertEquals("2,4", shownIds(results));
        // Going back does not remove the search, so the list is unchanged.
        results.onBackPressed();
        shadowOf(recent).receiveResult(opened, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        assertEquals("For sale, Haifa, Israel | For rent, Florentin, Tel Aviv-Yafo, Israel", rows(lv));

        // Removes row 0, the Haifa sale. The list updates at once, while the server delete is
        // still in flight.
        lv.getChildAt(0).findViewById(R.id.tv_remove).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("For rent, Florentin, Tel Aviv-Yafo, Israel", rows(lv));
        // The server forgets it too, once the delete has arrived.
        int left = -1;
        // Polls the server up to 20 times with a fresh handler each time. left starts at -1 so the
        // loop runs at least once, and it stops once a single search remains; if it never does,
        // the assertion reports the last count.
        for (int tries = 0; tries < 20 && left != 1; tries++) {
            PrirovelAsyncHttpResponseHandler recentOnServer = new PrirovelAsyncHttpResponseHandler(app, false, "");
            PrirovelClientUsage.getRecentSearches(app, recentOnServer);
            waitUntil(() -> recentOnServer.data != null);
            left = recentOnServer.data.getJSONArray("recent_searches").length();
        }
        assertEquals(1, left);
    }

    @Test
    public void tagsChosenOnTheResultsKeepOnlyApartmentsCarryingThem() throws Exception {
        fillTagCatalogue();
        ActivityApartmentsSearchResultsFull results = florentinRentals();

        // The tags item starts the hashtag screen; its intent is kept for the result.
        clickMenu(results, R.id.item_tags);
        Intent opened = shadowOf(results).getNextStartedActivity();
        ActivityHashtags tags = Robolectric.buildActivity(ActivityHashtags.class, opened).setup().get();
        ListView lv = (ListView) tags.findViewById(R.id.lv);
        // Idling lets the list bind its rows before they are searched for the "Pets allowed" row.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < lv.getChildCount(); i++)
            if (textsIn(lv.getChildAt(i)).equals("Pets allowed")) lv.getChildAt(i).findViewById(R.id.cb).performClick();
        clickMenu(tags, R.id.item_search);
        // The hashtag screen's search item finishes it with the chosen tags when it is opened from
        // the results.
        waitUntil(tags::isFinishing);

        // The search is cleared, so the wait below sees only the search reloaded with the tags.
        results.search = null;
        shadowOf(results).receiveResult(opened, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        waitUntil(() -> results.search != null);
        // Only apartment 4 carries the "Pets allowed" tag.
        assertEquals("4", shownIds(results));
    }

    @Test
    public void tagsChosenForARecentSearchOpenItsFilteredResults() throws Exception {
        fillTagCatalogue();
        searchAs(32.0566, 34.7685, "Florentin, Tel Aviv-Yafo, Israel", "rental");
        // The recent search is fetched from the server and parsed with the app's Gson wrapper, so
        // the screen gets a Search just like the one it would get from the app.
        PrirovelAsyncHttpResponseHandler recentOnServer = new PrirovelAsyncHttpResponseHandler(app, false, "");
        PrirovelClientUsage.getRecentSearches(app, recentOnServer);
        waitUntil(() -> recentOnServer.data != null);
        ArrayList<Search> searches = new ArrayList<>();
        searches.add((Search) GsonWrapper.getInstance().fromJson(
                recentOnServer.data.getJSONArray("recent_searches").getJSONObject(0).toString(), Search.class));
        ActivityRecentSearches recent = Robolectric.buildActivity(ActivityRecentSearches.class,
                new Intent(app, ActivityRecentSearches.class).putParcelableArrayListExtra("searches", searches)).setup().get();
        ListView lv = (ListView) recent.findViewById(R.id.lv);
        // Called only to idle the looper and lay out the rows; its text is not used.
        rows(lv);

        // The row's tags button opens the hashtag screen for that search.
        lv.getChildAt(0).findViewById(R.id.btn_tags).performClick();
        ActivityHashtags tags = Robolectric.buildActivity(ActivityHashtags.class, shadowOf(recent).getNextStartedActivity())
                .setup().get();
        ListView tagRows = (ListView) tags.findViewById(R.id.lv);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < tagRows.getChildCount(); i++)
            if (textsIn(tagRows.getChildAt(i)).equals("Furnished")) tagRows.getChildAt(i).findViewById(R.id.cb).performClick();
        clickMenu(tags, R.id.item_search);
        // When opened from a recent search, the hashtag screen starts the results itself instead
        // of finishing.
        waitUntil(() -> shadowOf(tags).peekNextStartedActivity() != null);

        ActivityApartmentsSearchResultsFull results = openResults(tags);
        // Only apartment 2 among the Florentin rentals is furnished.
        assertEquals("2", shownIds(results));
    }

    /** The tag catalogue as the start fills it from the server. */
    private void fillTagCatalogue() throws Exception {
        // The country is stored first; the tags request runs after it.
        PrirovelSpHelper.saveString("country", "Israel");
        PrirovelAsyncHttpResponseHandler catalogue = new PrirovelAsyncHttpResponseHandler(app, false, "");
        PrirovelClientUsage.getTags(catalogue);
        waitUntil(() -> catalogue.data != null);
        // Each tag in the response is parsed and added to the application's tag list, which the
        // hashtag screen shows.
        JSONArray ja = catalogue.data.getJSONArray("tags");
        for (int i = 0; i < ja.length(); i++)
            app.getTags().add((PrirovelHashtagItem) GsonWrapper.getInstance().fromJson(ja.getJSONObject(i).toString(), PrirovelHashtagItem.class));
    }

    /** A search the user ran before. */
    private void searchAs(double lat, double lng, String address, String type) {
        PrirovelAsyncHttpResponseHandler done = new PrirovelAsyncHttpResponseHandler(app, false, "");
        // Runs a location search through the same client the app uses, so it is stored as a recent
        // search for the signed-in user.
        PrirovelClientUsage.search(new RequestSearchByLocation(lat, lng, address, 2, "", "", "", "", 0, 0, "", "", "", "",
                "", "1", false, type), app, done);
        // Returns only once the server has answered, so later reads of the history include this
        // search.
        waitUntil(() -> done.data != null);
    }

    /** The text of each row shown, joined by " | ". */
    private static String rows(ListView lv) {
        // Idling lets the list lay out its children. Only rows with a child view are counted, and
        // an empty list gives "".
        shadowOf(android.os.Looper.getMainLooper()).idle();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++)
            sb.append(i == 0 ? "" : " | ").append(((android.widget.TextView) lv.getChildAt(i).findViewById(R.id.tv_text)).getText());
        return sb.toString();
    }
}
