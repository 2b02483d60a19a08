/*
 * Builds the rental search form for searching around an address. onCreateView seeds the radius
 * seek bar and the price and room range bars from the logged-in user's stored rent values, and
 * wires listeners that keep their labels current. Tapping search needs a chosen place. The "around
 * me" entry goes straight to onPlaceExtraInfoReceived, while any other place is handed to
 * GeoLocationHelper, which calls that same method back. onPlaceExtraInfoReceived builds a location
 * search request from the place's coordinates, chosenRadius and the labels' displayed text and
 * passes it to the host activity, or shows an alert when the place is null.
 */
package co.prirovel.fragments.search.rent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchRent;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.entities.SpinnerObject;
import co.prirovel.fragments.search.FApartmentsSearchFormTextBase;
import co.prirovel.helpers.GeoLocationHelper;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.requests.RequestSearchByLocation;
import co.prirovel.interfaces.IGooglePlacesListener;
import co.prirovel.singletons.LoginManager;
import co.prirovel.utils.Alerter;
import co.prirovel.utils.AnalyticsUtil;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.edmodo.rangebar.RangeBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FApartmentsSearchFormTextRent extends FApartmentsSearchFormTextBase implements IGooglePlacesListener {

    public FApartmentsSearchFormTextRent() {
    }

    /**
     * Scrolls the form to its bottom when the room-or-apartment choice changes, skipping the first
     * counted selection.
     */
    private AdapterView.OnItemSelectedListener onRoomOrApartmentSpinnerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                   int position, long id) {
            checkRoomAdapter++;
            // The Spinner fires this callback for its initial selection when laid out, so only
            // later callbacks scroll.
            if (checkRoomAdapter > 1) {
                // Posted so the scroll runs after layout has measured the content.
                sv.post(new Runnable() {
                    @Override
                    public void run() {
                        sv.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    };

    /*********************************************
     * LIFE CYCLE
     *******************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_apartments_search_form_rent, container, false);

        initBaseViews(v);

        /******************
         RADIUS
         ****************/

        int progress = LoginManager.getInstance().getRentValues().getRadius() / 1000;
        // The stored radius is divided by 1000: 5000 gives 5. chosenRadius keeps 5 and the seek
        // bar is set one lower, to 4, so seek bar position 0 stands for radius 1.
        chosenRadius = progress;
        seekBarRadius.setProgress(progress - 1);

        /** set text to radius text view **/
        String country = PrirovelSpHelper.loadString("country");
        // The title is set only when a country was saved. "Israel" labels the radius in km and any
        // other country in miles; the number is chosenRadius either way.
        if (country != null && !country.equals("")) {
            if (country.equals("Israel")) {
                tvRadiusTitle.setText(getString(R.string.radius_search) + ": (" + df.format(chosenRadius) + " " + getString(R.string.km) + ")");
            } else {
                tvRadiusTitle.setText(getString(R.string.radius_search) + ": (" + df.format(chosenRadius) + " " + getString(R.string.miles) + ")");
            }
        }
        // The listener is attached after setProgress, so the initial progress does not trigger it.
        seekBarRadius.setOnSeekBarChangeListener(onRadiusChanged);

        /******************
         PRICE
         ****************/

        rbPrice.setTickCount(100);
        rbPrice.setTickHeight(0);

        try {
            // Each price tick is 100: a stored 800 to 6000 becomes indices 8 to 60, and integer
            // division turns 850 into 8.
            rbPrice.setThumbIndices(LoginManager.getInstance().getRentValues().getMinPrice() / 100, LoginManager.getInstance().getRentValues().getMaxPrice() / 100);
        } catch (Exception ex) {
            // Fallback of 800 to 6000 when the stored values cannot be read or are rejected. The
            // exception is logged to Crashlytics and not rethrown.
            rbPrice.setThumbIndices(8, 60);
            Crashlytics.logException(ex);
        }

        // The first labels are raw index times 100; the 100 floor and the "doesn't matter" text
        // only appear once the listener fires.
        tvPriceFrom.setText("" + (rbPrice.getLeftIndex() * 100));
        tvPriceTo.setText("" + (rbPrice.getRightIndex() * 100));
        rbPrice.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                try {
                    if (leftThumbIndex == 0) { // if price from between 0 and 100, price from will be 100
                        tvPriceFrom.setText("100");
                        // The indices run 0 to 99 with 100 ticks, so the top tick reads as no
                        // upper limit even when the left thumb is at zero.
                        tvPriceTo.setText(rightThumbIndex == 99 || rightThumbIndex == 100 ? getString(R.string.doesnt_matter) : "" + (rightThumbIndex * 100));
                    } else if (rightThumbIndex == 99 || rightThumbIndex == 100) {// if price = 10,000 or over - it wont matter
                        tvPriceFrom.setText("" + (leftThumbIndex * 100));
                        tvPriceTo.setText(getString(R.string.doesnt_matter));
                    } else {
                        tvPriceFrom.setText("" + (leftThumbIndex * 100));
                        // Example: thumbs at 20 and 35 show 2000 and 3500.
                        tvPriceTo.setText("" + (rightThumbIndex * 100));
                    }
                } catch (Exception ex) {
                    // Errors are only printed, and the labels keep their last text.
                    ex.printStackTrace();
                }
            }
        });

        /******************
         ROOMS
         ****************/

        int minRooms;
        int maxRooms;
        try {
            // The stored room bounds are used as tick indices, not as room counts.
            minRooms = LoginManager.getInstance().getRentValues().getMinRooms();
            maxRooms = LoginManager.getInstance().getRentValues().getMaxRooms();
        } catch (Exception ex) {
            minRooms = 0;
            // The fallback covers the default bar, whose top index 9 would be 5.5 rooms.
            maxRooms = 9;
            Crashlytics.logException(ex);
        }

        // One tick per half-room step from 0 to max inclusive, so the stored room values are the
        // thumb indices; the default max 9 gives 10 ticks.
        rbRooms.setTickCount(maxRooms + 1);
        rbRooms.setTickHeight(0);

        rbRooms.setThumbIndices(minRooms, maxRooms);
        // Half a room per tick on top of 1, as the listener shows it: index 0 shows 1, index 2
        // shows 2.
        float rooms = rbRooms.getLeftIndex() / 2f + 1;
        if (rooms == 0) {
            rooms = 1;
        }

        tvRoomsFrom.setText(df.format(rooms));
        // The upper label always starts as "doesn't matter", whatever the right thumb's index.
        tvRoomsTo.setText(getString(R.string.doesnt_matter));

        rbRooms.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                // This local formatter shadows the inherited df and keeps at most one fraction
                // digit: 3.5 shows "3.5" and 3.0 shows "3".
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(1);
                try {
                    if (leftThumbIndex == 0) {
                        // Index 0 shows 1, matching what the half-room formula gives.
                        tvRoomsFrom.setText(df.format(leftThumbIndex + 1));
                    } else {
                        tvRoomsFrom.setText(df.format((leftThumbIndex / 2f) + 1));
                    }

                    // Only the literal index 9 reads as no upper limit, independent of maxRooms;
                    // index 6 shows 4.
                    if (rightThumbIndex == 9) {
                        tvRoomsTo.setText(getString(R.string.doesnt_matter));
                    } else {
                        tvRoomsTo.setText(df.format((rightThumbIndex / 2f) + 1));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        /******************
         ROOM OR APARTMENT
         ****************/

        tvImLookingFor = (TextView) v.findViewById(R.id.tv_room_or_apartment);
        // With no Me instance the label keeps the layout's text.
        if (Me.getInstance() != null) {
            if (Me.getInstance().isMale()) {
                tvImLookingFor.setText(getString(R.string.male_im_looking_for));
            } else {
                tvImLookingFor.setText(getString(R.string.female_im_looking_for));
            }
        }

        // Order sets the spinner positions: 0 anything ("-1"), 1 empty apartment ("0"), 2 room
        // with roommates ("1"). The request receives the position rather than the id string.
        List<SpinnerObject> lookingForSpinnerObjects = new ArrayList<>();
        lookingForSpinnerObjects.add(new SpinnerObject("-1", getString(R.string.anything), null));
        lookingForSpinnerObjects.add(new SpinnerObject("0", getString(R.string.empty_apartment), null));
        lookingForSpinnerObjects.add(new SpinnerObject("1", getString(R.string.room_with_roommates), null));

        ArrayAdapter<SpinnerObject> adapterRoomOrApartment = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, lookingForSpinnerObjects);
        spinnerRoomOrApartment.setAdapter(adapterRoomOrApartment);
        spinnerRoomOrApartment.setOnItemSelectedListener(onRoomOrApartmentSpinnerSelected);

        /******************
         BTN SEARCH
         ****************/

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsUtil.recordEvent("Apartment Search Address");

                // chosenPlace must be set before any request can be built; otherwise the user is
                // asked to enter an address.
                if (chosenPlace != null) {

                    // The "around me" entry is recognised by comparing its description with the
                    // localized string, and is passed straight to onPlaceExtraInfoReceived without
                    // a lookup.
                    if (chosenPlace.getDescription().equals(getString(R.string.around_me))) {
                        onPlaceExtraInfoReceived(chosenPlace);
                    } else {
                        // For any other place the helper resolves it and calls
                        // onPlaceExtraInfoReceived on this fragment, so the request is built only
                        // when that callback arrives.
                        new GeoLocationHelper(getActivity(), FApartmentsSearchFormTextRent.this, chosenPlace, true, 2, -1);
                    }

                    // The analytics event is tracked as soon as the lookup starts, before any
                    // result comes back.
                    Map<String, Object> eventValue = new HashMap<>();

                    // The cast needs the host to be an ActivityApartmentsSearchRent. The user ID
                    // is added only when me is set.
                    if (((ActivityApartmentsSearchRent) getActivity()).me != null) {
                        eventValue.put("User ID", "" + ((ActivityApartmentsSearchRent) getActivity()).me.getId());
                    }
                    AppsFlyerLib.trackEvent(getActivity(), "Search by Address", eventValue);
                } else {
                    // Only the male branch highlights the search box and scrolls up; both branches
                    // show the message. With no Me instance, the male wording is the default.
                    if (Me.getInstance() == null || Me.getInstance().isMale()) {

                        etSearch.setBackgroundResource(R.drawable.draw_white_border_pink);
                        sv.post(new Runnable() {
                            @Override
                            public void run() {
                                sv.fullScroll(ScrollView.FOCUS_UP);
                            }
                        });
                        ((ActivityBase) getActivity()).showResponseMessage(getString(R.string.oops), getString(R.string.male_enter_address), 42);

                    } else {
                        ((ActivityBase) getActivity()).showResponseMessage(getString(R.string.oops), getString(R.string.female_enter_address), 42);
                    }
                }
            }
        });

        return v;
    }

    // called from geo location helper
    @Override
    public void onPlaceExtraInfoReceived(Place place) {
        // A null place means no usable address was resolved, so the user is alerted instead of a
        // request being sent.
        if (place != null) {
            try {
                // Lat and lon arrive as strings and are parsed here. Like the map form, the price
                // and rooms arguments pass upper before lower, and the labels' displayed text,
                // including "doesn't matter", is sent as shown.
                RequestSearchByLocation req = new RequestSearchByLocation(Double.parseDouble(place.getLat()), Double.parseDouble(place.getLon()), place.getDescription(), chosenRadius,
                        tvPriceTo.getText().toString(), tvPriceFrom.getText().toString(), tvRoomsTo.getText().toString(), tvRoomsFrom.getText().toString(), spinnerRoomOrApartment.getSelectedItemPosition(), spinnerIsFromBroker.getSelectedItemPosition(),
                        tvMrFrom.getText().toString(), tvMrTo.getText().toString(), tvFloorFrom.getText().toString(), tvFloorTo.getText().toString(), enterDate, "1", isAdvancedSearchEnabled, "rental");

                // The place goes along with the request so the host activity can use both when
                // showing the list.
                iSearchFragToActivity.transferRequestFromSearchFormToActivityAndShowInList(place, req);
            } catch (Exception ex) {
                // A parse failure or a missing field is only printed, and no request reaches the
                // activity.
                ex.printStackTrace();
            }
        } else {
            new Alerter(getActivity()).alert(getString(R.string.forgot_address), getString(R.string.yes));
        }
    }
}
