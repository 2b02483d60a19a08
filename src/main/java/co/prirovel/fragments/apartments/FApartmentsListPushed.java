/*
 * A list fragment for pushed apartments. Each time its activity is created it fetches full
 * apartment records from the server for the ids the manager holds in getPushedSmallApartments. The
 * reply's JSON is parsed into Apartment objects, stored in the manager's pushed list with planned
 * entries first, and persisted under "pushed". An AdapterApartmentsPushed is then built over that
 * list, with a header counting the results. A pull-to-refresh repeats the fetch without the
 * loader, or just stops the spinner when there are no ids.
 */
package co.prirovel.fragments.apartments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsBase;
import co.prirovel.adapters.AdapterApartmentsPushed;
import co.prirovel.entities.Apartment;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.singletons.GsonWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FApartmentsListPushed extends FApartmentsList {

    /**
     * The last parsed server array. It is handed to every AdapterApartmentsPushed built here and
     * stays null until the first successful parse.
     */
    JSONArray ja;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds the adapter from the manager's current pushed list. When that list is empty it
     * changes nothing, not even the empty panel.
     */
    public void recreateList() {

        if(ApartmentsManager.getInstance().getApartmentsPushed() != null && !ApartmentsManager.getInstance().getApartmentsPushed().isEmpty()) {
            adapterApartments = new AdapterApartmentsPushed(getActivity(), ApartmentsManager.getInstance().getApartmentsPushed(), this, ja, ((ActivityApartmentsBase) getActivity()).currentSort);
            lv.setAdapter(adapterApartments);


            lv.setVisibility(View.VISIBLE);
            rlNoItems.setVisibility(View.GONE);
        }
    }

    /**
     * The isShowLoader flag is passed to the handler. Only requestCode 0 is parsed. A parse
     * exception is printed and swallowed, which leaves the list as it was and stops the spinner.
     */
    private void bringApartmentsFromServer(boolean isShowLoader){
        PrirovelClientUsage.getApartmentsById(ApartmentsManager.getInstance().getPushedSmallApartments(), new PrirovelAsyncHttpResponseHandler(getActivity(), isShowLoader, getString(R.string.fetching_apartments)) {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                hideLoader();
                switch (requestCode) {
                    case PrirovelClient.HTTP_SUCCESS:
                        try {
                            parseApartmentsPushedAndProcceed(data, "apartments");
                        } catch (Exception e) {
                            e.printStackTrace();
                            stopRefreshing();
                        }
                        break;
                    default:
                        //nothing
                }
            }
        });
    }

    public void stopRefreshing() {

        if(srlv != null) {
            srlv.setRefreshing(false);
        }
    }


    /**
     * Apartments are split by isPlan, and the unplanned ones are reversed. For example, an array
     * [U1, P1, U2, P2] ends up in the manager as [P1, P2, U2, U1]. The raw array is saved before
     * the loop, so it is stored even if a later element fails to parse.
     */
    protected void parseApartmentsPushedAndProcceed(JSONObject data, String apartmentsWrapper) throws JSONException {

        List<Apartment> plannedApartments = new ArrayList<Apartment>();
        List<Apartment> unplannedApartments = new ArrayList<Apartment>();

        ja = data.getJSONArray(apartmentsWrapper);
        PrirovelSpHelper.saveString("pushed", ja.toString());


        for(int i = 0; i< ja.length(); i++) {

            JSONObject jo = ja.getJSONObject(i);
            Apartment thisApartment = GsonWrapper.getInstance().fromJson(jo.toString(), Apartment.class);
            thisApartment.getLocation().setupDistance(null);

            if(thisApartment.isPlan()){
                plannedApartments.add(thisApartment);
            }
            else {
                unplannedApartments.add(thisApartment);
            }

        }

        // The manager's existing list is emptied and refilled in place rather than replaced by a
        // new list.
        ApartmentsManager.getInstance().getApartmentsPushed().clear();
        Collections.reverse(unplannedApartments);
        ApartmentsManager.getInstance().getApartmentsPushed().addAll(plannedApartments);
        ApartmentsManager.getInstance().getApartmentsPushed().addAll(unplannedApartments);

        PrirovelSpHelper.saveString("apartments_array", "");

        if(ApartmentsManager.getInstance().getApartmentsPushed() != null && !ApartmentsManager.getInstance().getApartmentsPushed().isEmpty()){
            rlConnectWithFB.setVisibility(View.VISIBLE);
            // One result uses the singular string. Any other count is prefixed to the plural one;
            // for example, 3 results gives "3 " followed by new_apartments_suitable.
            if(ApartmentsManager.getInstance().getApartmentsPushed().size() == 1) {
                tvTipConnectWithFB.setText(getString(R.string.new_apartment_suitable));
            }
            else {
                tvTipConnectWithFB.setText(ApartmentsManager.getInstance().getApartmentsPushed().size() + " " + getString(R.string.new_apartments_suitable));
            }
        }

        // Stops the spinner whether this fetch came from a swipe or from onActivityCreated.
        if(srlv.isRefreshing()) {
            srlv.setRefreshing(false);
        }

        if(ApartmentsManager.getInstance().getApartmentsPushed() != null && !ApartmentsManager.getInstance().getApartmentsPushed().isEmpty()) {


            // A fresh adapter is attached after every parse, so the list and the header always
            // match the manager's latest contents.
            adapterApartments = new AdapterApartmentsPushed(getActivity(), ApartmentsManager.getInstance().getApartmentsPushed(), this, ja, ((ActivityApartmentsBase) getActivity()).currentSort);
            lv.setAdapter(adapterApartments);

            lv.setVisibility(View.VISIBLE);
            rlNoItems.setVisibility(View.GONE);
        }
        else {
            // This no-argument overload only swaps visibility; it sets no empty-state texts. The
            // header with the count of an earlier result goes too.
            rlConnectWithFB.setVisibility(View.GONE);
            setupNoItems();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fetch runs with the loader on every activity creation, including recreation.
        bringApartmentsFromServer(true);

        srlv.setColorSchemeResources(R.color.green1, R.color.black, R.color.green1, R.color.black);
        srlv.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no ids to fetch, the spinner is stopped at once; otherwise it would keep
                // turning with no request running.
                if(ApartmentsManager.getInstance().getPushedSmallApartments() != null && !ApartmentsManager.getInstance().getPushedSmallApartments().isEmpty()) {
                    bringApartmentsFromServer(false);
                }
                else {
                    stopRefreshing();
                }
            }
        });
    }

    public void setupNoItems(){

        lv.setVisibility(View.GONE);
        rlNoItems.setVisibility(View.VISIBLE);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // tvStartNewSearch is never bound here, so the base setupNoItems(boolean) would skip its
        // clickable-link block for this fragment.
        View v = inflater.inflate(R.layout.f_apartments_list_pushed, container, false);
        lv = (ListView) v.findViewById(R.id.lv_apartments);
        srlv = (SwipeRefreshLayout) v.findViewById(R.id.srlv);
        tvInstructions1 = (TextView) v.findViewById(R.id.tv_no_items1);
        rlNoItems = (RelativeLayout) v.findViewById(R.id.rl_no_items);
        tvTipConnectWithFB = (TextView) v.findViewById(R.id.tv_header);
        rlConnectWithFB = (RelativeLayout) v.findViewById(R.id.rl_list_header);

        return v;
    }


}
