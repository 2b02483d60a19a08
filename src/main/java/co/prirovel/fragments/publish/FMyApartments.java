/*
 * Shows the user's apartments in a list and offers a button that opens the publish-apartment
 * screen. onCreate reads a stored flag once to decide whether to show an intro overlay.
 * onCreateView binds the list and the add button. onActivityCreated then wires the button and may
 * show the overlay. Each onResume fetches the apartments again, stores them on the Me singleton
 * and in the cached "me" JSON, and rebuilds the list adapter, so lv must already be bound from
 * onCreateView when the reply arrives.
 */
package co.prirovel.fragments.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import co.prirovel.R;
import co.prirovel.activities.publish.ActivityPublishApartment;
import co.prirovel.adapters.MyApartmentsAdapter;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.Me;
import co.prirovel.fragments.FBase;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.singletons.GsonWrapper;
import co.prirovel.utils.AnalyticsUtil;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FMyApartments extends FBase {

    MyApartmentsAdapter adapter;
    ListView lv;
    Me me;
    RelativeLayout rlAdd;
    /**
     * Overwritten in onCreate before any use, so the initializer only matters if onCreate were
     * skipped.
     */
    boolean isFirstTime = true;

    public FMyApartments() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = Me.getInstance();

        // The stored flag defaults to true when absent and is written false straight away, so only
        // the first instance ever created sees true; every later one reads false and never shows
        // the overlay.
        if (PrirovelSpHelper.loadBooleanDefaultTrue("first_startup_add_apartment")) {
            isFirstTime = true;
            PrirovelSpHelper.saveBoolean("first_startup_add_apartment", false);
        } else {
            isFirstTime = false;
        }
    }

    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from the publish screen reloads the list with any
        // new apartment.
        PrirovelClientUsage.getApartments(new PrirovelAsyncHttpResponseHandler(getActivity(), false, getString(R.string.fetching_apartments)) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                try {
                    List<Apartment> apartments = new ArrayList<>();
                    JSONArray jaApartments = data.getJSONArray("user_apartments");
                    for (int i = 0; i < jaApartments.length(); i++) {
                        // Each array element is turned back into a string and parsed by Gson. The
                        // next line scales the server value by 1000, for example 1,500,000,000
                        // becomes 1,500,000,000,000.
                        Apartment ap = GsonWrapper.getInstance().fromJson(jaApartments.getJSONObject(i).toString(), Apartment.class);

                        // Change to milli seconds
                        ap.setTimeInserted(ap.getTimeInserted() * 1000L);

                        apartments.add(ap);
                    }
                    me.setApartments(apartments);

                    // The cached "me" JSON gets user_apartments as the array's string form, not as
                    // a nested array. If the stored string is not valid JSON, the constructor
                    // throws, so the adapter is not rebuilt even though me already holds the new
                    // list.
                    JSONObject jo = new JSONObject(PrirovelSpHelper.loadString("me"));
                    jo.put("user_apartments", jaApartments.toString());
                    PrirovelSpHelper.saveString("me", jo.toString());

                    // A fresh adapter replaces the previous one on each successful fetch instead
                    // of updating it in place.
                    adapter = new MyApartmentsAdapter(getActivity(), R.layout.item_my_apartment, me.getApartments());
                    lv.setAdapter(adapter);

                } catch (Exception e) {
                    // Failures are only printed; the list keeps whatever it showed before.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActivityPublishApartment.class));
                AnalyticsUtil.recordEvent("Publish Apartment Start");
            }
        });

        // The overlay points at rlAdd and closes on a touch outside it; its own button is hidden
        // just below.
        if (isFirstTime) {
            ShowcaseView.Builder showCaseBuilder = new ShowcaseView.Builder(getActivity());
            showCaseBuilder.setTarget(new ViewTarget(rlAdd));
            showCaseBuilder.hideOnTouchOutside();
            showCaseBuilder.setContentTitle(getString(R.string.add_apartment));
            showCaseBuilder.setContentText(getString(R.string.showcase_add_apartment));
            showCaseBuilder.setStyle(R.style.CustomShowcaseTheme2);

            ShowcaseView scv = showCaseBuilder.build();
            scv.hideButton();
            scv.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_my_apartments, container, false);
        lv = (ListView) v.findViewById(R.id.lv);
        rlAdd = (RelativeLayout) v.findViewById(R.id.rl_add_apartment);
        return v;
    }
}
