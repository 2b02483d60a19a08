/*
 * Lets the user type an address, fetches place suggestions for it, and returns the chosen place to
 * the caller as an activity result. The integer "mode" extra sets the toolbar title and the last
 * argument passed to GeoLocationHelper. It also decides whether an "around me" entry is offered
 * (mode 0) and whether the "is_from" flag is sent back (mode 3). Suggestions arrive through
 * onPlacesRetreived, which switches between the results list and a no-results panel and makes a
 * row tap call setResult and finish.
 */
package co.prirovel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.adapters.ChoiceItemSingleChoiceAdapter;
import co.prirovel.entities.ChoiceItem;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.helpers.GeoLocationHelper;
import co.prirovel.singletons.PrirovelLocationManager;
import co.prirovel.utils.PermissionsUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.json.JSONObject;

public class ActivityLocationsSearchSuggestions extends ActivityBase implements View.OnClickListener {
    EditText etSearch;
    private ListView lv;
    private RelativeLayout rlNoResults;
    Button btnGetSuggestions;

    /**
     * Read once from the "mode" extra, defaulting to 0. Modes 0, 1, 3 and 4 set a title; any other
     * value leaves the toolbar title as it is.
     */
    int mode;

    /**
     * The place passed in by the caller, used only to prefill the search box.
     */
    Place chosenPlace;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search_suggestions);
        mode = this.getIntent().getIntExtra("mode", 0);
        setupToolbar();
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);
        if (mode == 0) {
            tvTitle.setText(getString(R.string.address_search));
        } else if (mode == 1) {
            tvTitle.setText(getString(R.string.address_update_hunt));
        } else if (mode == 3) {
            tvTitle.setText(getString(R.string.address_search));
        } else if (mode == 4) {
            tvTitle.setText(getString(R.string.roommates_searching_in));
        }

        lv = (ListView) findViewById(R.id.lv_search_results);
        rlNoResults = (RelativeLayout) findViewById(R.id.rl_no_items);
        etSearch = (EditText) findViewById(R.id.et_search_dialog);

        chosenPlace = this.getIntent().getParcelableExtra("place");
        // The "around me" entry is not written into the box, since its description is a label
        // rather than an address.
        if (chosenPlace != null && !chosenPlace.getDescription().equals(getString(R.string.around_me))) {
            etSearch.setText(chosenPlace.getDescription());
        }

        btnGetSuggestions = (Button) findViewById(R.id.btn_get_suggestions);
        btnGetSuggestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics are wrapped so that a tracker or Mixpanel failure does not block the
                // search below.
                try {
                    PrirovelApplication application = (PrirovelApplication) PrirovelApplication.getAppContext();
                    Tracker t = application.getTracker();
                    t.send(new HitBuilders.EventBuilder().
                            setCategory("Android Address Search").
                            setAction("Address Search").
                            build());

                    JSONObject props = new JSONObject();
                    props.put("Address Search", "");
                    ((PrirovelApplication) getApplicationContext()).getmMixpanel().track("Android Address Search", props);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Empty text starts no lookup. Otherwise GeoLocationHelper is built with the text;
                // mode 4 passes 4 as the last argument, and every other mode passes -1.
                if (!etSearch.getText().toString().equals("")) {
                    if (mode == 4) {
                        new GeoLocationHelper(ActivityLocationsSearchSuggestions.this, etSearch.getText().toString(), true, 1, 4);
                    } else {
                        new GeoLocationHelper(ActivityLocationsSearchSuggestions.this, etSearch.getText().toString(), true, 1, -1);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the no-results panel with a gendered retry hint. When no Me instance exists, the male
     * wording is used.
     */
    public void setupNoItems() {
        lv.setVisibility(View.GONE);
        rlNoResults.setVisibility(View.VISIBLE);

        TextView tv = (TextView) rlNoResults.findViewById(R.id.tv_no_items2);
        if (Me.getInstance() != null) {
            if (Me.getInstance().isMale()) {
                tv.setText(getString(R.string.male_try_again));
            } else {
                tv.setText(getString(R.string.female_try_again));
            }
        } else {
            tv.setText(getString(R.string.male_try_again));
        }
    }

    public void setupItems() {
        lv.setVisibility(View.VISIBLE);
        rlNoResults.setVisibility(View.GONE);
    }

    @Override
    public void onPlacesRetreived(List<Place> places, List<ChoiceItem> alSingleChoice) {
        super.onPlacesRetreived(places, alSingleChoice);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard so it does not cover the results.
        imm.hideSoftInputFromWindow(btnGetSuggestions.getWindowToken(), 0);

        if (alSingleChoice == null || alSingleChoice.isEmpty()) {
            setupNoItems();
        } else {
            setupItems();

            // In mode 0, with location permission and a known location, an "around me" place at
            // the current coordinates goes in at index 0 of both lists, keeping them aligned. A
            // tap on row 0 then returns that place, and a tap on row 1 returns the first
            // suggestion.
            if (mode == 0 && PermissionsUtil.isLocationPermissionGranted() && PrirovelLocationManager.getInstance().getLastKnownLocation() != null) {
                places.add(0, new Place(getString(R.string.around_me), String.valueOf(PrirovelLocationManager.getInstance().getLastKnownLocation().latitude), String.valueOf(PrirovelLocationManager.getInstance().getLastKnownLocation().longitude)));
                // The display item for "around me" uses id "-1".
                alSingleChoice.add(0, new ChoiceItem("-1", getString(R.string.around_me)));
            }
            ChoiceItemSingleChoiceAdapter adapter = new ChoiceItemSingleChoiceAdapter(this, R.layout.item_suggestion, alSingleChoice);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The launching intent is reused as the result, so its original extras go back
                    // to the caller along with the chosen place.
                    Intent intent = getIntent();
                    intent.putExtra("place", places.get(position));
                    // Mode 3 sends back the caller's is_from flag, or false when the caller did
                    // not set it.
                    if (mode == 3) {
                        if (getIntent().getBooleanExtra("is_from", false)) {
                            intent.putExtra("is_from", true);
                        } else {
                            intent.putExtra("is_from", false);
                        }
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
