/*
 * The list of search results. It runs the search its arguments describe: a location request, a
 * polygon request, or a saved search by its uid. The reply's apartments fill the manager's search
 * list and its search becomes the host's current search. An AdapterApartmentsSearch then shows the
 * list, or the empty panel says that nothing was found, or that the search failed.
 */
package co.prirovel.fragments.apartments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsBase;
import co.prirovel.activities.ActivityApartmentsSearchResultsFull;
import co.prirovel.adapters.AdapterApartmentsSearch;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.Search;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.http.requests.RequestSearch;
import co.prirovel.http.requests.RequestSearchByLocation;
import co.prirovel.http.requests.RequestSearchByPolygon;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.singletons.GsonWrapper;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses fields it gets from FApartmentsList (lv, rlNoItems, the two TextViews, chosenPlace and
 * adapterApartments), which onCreateView and onActivityCreated fill before any search request
 * starts.
 */
public class FApartmentsListSearchResultsFull extends FApartmentsList {

    /**
     * Each search method starts its request with a new handler; the location and polygon searches
     * show the scanning text, and the uid search shows the fetching text instead.
     */
    public void searchByLocation(RequestSearchByLocation req) {
        PrirovelClientUsage.search(req, getActivity(), new SearchResponseHandler(getString(R.string.scanning_city)));
    }

    public void searchByPolygon(RequestSearchByPolygon req) {
        PrirovelClientUsage.searchByPolygon(req, getActivity(), new SearchResponseHandler(getString(R.string.scanning_city)));
    }

    public void searchBySearchId(String uid) {
        PrirovelClientUsage.searchBySearchId(uid, getActivity(), new SearchResponseHandler(getString(R.string.fetching_apartments)));
    }

    /**
     * Every search answers with its "apartments" and the "search" it was saved as.
     */
    private class SearchResponseHandler extends PrirovelAsyncHttpResponseHandler {

        SearchResponseHandler(String textToShow) {
            super(getActivity(), true, textToShow);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // requestCode and data are fields of the base handler and are read only after this
            // base call.
            super.onSuccess(statusCode, headers, responseBody);
            if (requestCode == PrirovelClient.HTTP_SUCCESS) {
                try {
                    // A missing key, bad apartment JSON or any other exception in showResults is
                    // printed and brings up the failed-search panel; by then the manager's list
                    // may already be cleared or only partly filled.
                    showResults(data.getJSONArray("apartments"), data.getJSONObject("search"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    setupNoItems(true);
                }
            } else {
                // A reply whose code is not HTTP_SUCCESS is treated as a failed search, as is a
                // network failure below.
                setupNoItems(true);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
            super.onFailure(statusCode, headers, responseBody, e);
            // After the base handler's own failure handling, setupNoItems(true) shows the failed
            // variant; false is used for the nothing-found variant.
            setupNoItems(true);
        }
    }

    /**
     * At most the first 100 apartments are shown, each with its distance from the chosen place.
     */
    private void showResults(JSONArray ja, JSONObject jsonSearch) throws JSONException {
        ((ActivityApartmentsSearchResultsFull) getActivity()).search = GsonWrapper.getInstance().fromJson(jsonSearch.toString(), Search.class);

        // The manager's shared search list is cleared and refilled in place, so anything else
        // holding this list loses the old results too.
        List<Apartment> apartments = ApartmentsManager.getInstance().getApartmentsSearch();
        apartments.clear();
        // With 250 results only indices 0 to 99 are parsed, but the whole array ja still goes to
        // the adapter below.
        for (int i = 0; i < Math.min(ja.length(), 100); i++) {
            Apartment apartment = GsonWrapper.getInstance().fromJson(ja.getJSONObject(i).toString(), Apartment.class);
            // Distances are measured from chosenPlace, which onActivityCreated reads from the
            // arguments before the request starts.
            apartment.getLocation().setupDistance(chosenPlace);
            apartments.add(apartment);
        }

        // Zero apartments, including an empty array, shows the nothing-found panel rather than the
        // failed one.
        if (apartments.isEmpty()) {
            setupNoItems(false);
        } else {
            // Around-me is detected by comparing the place's description with the localized
            // string, so the match depends on the device language.
            boolean isAroundMe = chosenPlace != null && getString(R.string.around_me).equals(chosenPlace.getDescription());
            // The adapter gets the capped list, the app's tag list, the raw reply array and the
            // host's current sort.
            adapterApartments = new AdapterApartmentsSearch(getActivity(), apartments, this,
                    ((PrirovelApplication) PrirovelApplication.getAppContext()).getTags(), isAroundMe, ja,
                    ((ActivityApartmentsBase) getActivity()).currentSort);
            // The list is shown and the empty panel hidden, so results replace any panel shown
            // before.
            lv.setAdapter(adapterApartments);
            lv.setVisibility(View.VISIBLE);
            rlNoItems.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Read before the search starts, because showResults uses it for every apartment's
        // distance.
        chosenPlace = args.getParcelable("place");
        RequestSearch request = args.getParcelable("request");
        // A location request is checked first, then a polygon request, and only when neither is
        // given a non-empty uid; if none of these is present, no search runs.
        if (request instanceof RequestSearchByLocation) {
            searchByLocation((RequestSearchByLocation) request);
        } else if (request instanceof RequestSearchByPolygon) {
            searchByPolygon((RequestSearchByPolygon) request);
        } else if (args.getString("uid") != null && !args.getString("uid").equals("")) {
            searchBySearchId(args.getString("uid"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // This method only looks up views; the search starts later, in onActivityCreated.
        View v = inflater.inflate(R.layout.f_apartments_list_search_results, container, false);
        lv = (ListView) v.findViewById(R.id.lv_apartments);
        rlNoItems = (RelativeLayout) v.findViewById(R.id.rl_no_items);
        tvTipConnectWithFB = (TextView) v.findViewById(R.id.tv_header);
        tvInstructions1 = (TextView) v.findViewById(R.id.tv_no_items1);

        return v;
    }
}
