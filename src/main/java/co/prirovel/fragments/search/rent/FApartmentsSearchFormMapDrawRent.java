/*
 * Builds the rental search form for the map screen where the user draws an area. onCreateView
 * inflates the layout and calls initBaseViews. It then seeds the price and room range bars from
 * the logged-in user's stored rent values and wires listeners that keep the from/to labels
 * current. The search button turns the drawn points into an encoded polygon if none exists yet. It
 * then builds a polygon search request from the labels' displayed text and the spinner positions
 * and hands it to the host activity. sv, polygon, points and the range bars are inherited fields
 * that this class shares with its base.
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
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchBase;
import co.prirovel.entities.Me;
import co.prirovel.entities.SpinnerObject;
import co.prirovel.fragments.search.FApartmentsSearchFormMapDraw;
import co.prirovel.http.requests.RequestSearchByPolygon;
import co.prirovel.interfaces.IGooglePlacesListener;
import co.prirovel.singletons.LoginManager;
import co.prirovel.utils.AnalyticsUtil;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.edmodo.rangebar.RangeBar;
import com.google.maps.android.PolyUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FApartmentsSearchFormMapDrawRent extends FApartmentsSearchFormMapDraw implements IGooglePlacesListener {

    public FApartmentsSearchFormMapDrawRent() {
    }

    /**
     * Scrolls the form to its bottom when the room-or-apartment choice changes, but not on the
     * first counted selection.
     */
    private AdapterView.OnItemSelectedListener onRoomOrApartmentSpinnerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                   int position, long id) {
            checkRoomAdapter++;
            // A Spinner reports its initial selection through this callback when laid out, so only
            // later callbacks scroll and the form does not jump when first shown.
            if (checkRoomAdapter > 1) {
                // Posting defers the scroll until after the pending layout pass, so fullScroll
                // sees the final content height.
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

        View v = inflater.inflate(R.layout.f_apartments_search_form_map_draw_rent, container, false);

        initBaseViews(v);

        /******************
         PRICE
         ****************/

        rbPrice.setTickCount(100);
        rbPrice.setTickHeight(0);

        try {
            // Each price tick is 100, so stored prices are divided down to indices: a stored min
            // of 800 and max of 6000 give thumbs 8 and 60. Integer division drops the remainder,
            // so 850 also lands on 8.
            rbPrice.setThumbIndices(LoginManager.getInstance().getRentValues().getMinPrice() / 100, LoginManager.getInstance().getRentValues().getMaxPrice() / 100);
        } catch (Exception ex) {
            // If the stored values cannot be read or the bar rejects the indices, the fallback is
            // 800 to 6000. The exception is reported to Crashlytics and not rethrown.
            rbPrice.setThumbIndices(8, 60);
            Crashlytics.logException(ex);
        }

        // These first labels are plain index times 100, without the floor of 100 or the "doesn't
        // matter" text the listener applies; those rules only show after a thumb moves.
        tvPriceFrom.setText("" + (rbPrice.getLeftIndex() * 100));
        tvPriceTo.setText("" + (rbPrice.getRightIndex() * 100));
        rbPrice.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                try {
                    if (leftThumbIndex == 0) { // if price from between 0 and 100, price from will be 100
                        tvPriceFrom.setText("100");
                        // With 100 ticks the indices run 0 to 99, so the top tick already reads as
                        // no upper limit, even when the left thumb sits at zero.
                        tvPriceTo.setText(rightThumbIndex == 99 || rightThumbIndex == 100 ? getString(R.string.doesnt_matter) : "" + (rightThumbIndex * 100));
                    } else if (rightThumbIndex == 99 || rightThumbIndex == 100) {// if price = 10,000 or over - it wont matter
                        tvPriceFrom.setText("" + (leftThumbIndex * 100));
                        tvPriceTo.setText(getString(R.string.doesnt_matter));
                    } else {
                        // Example: thumbs at 15 and 45 show 1500 and 4500.
                        tvPriceFrom.setText("" + (leftThumbIndex * 100));
                        tvPriceTo.setText("" + (rightThumbIndex * 100));
                    }
                } catch (Exception ex) {
                    // A failure here is only printed, and the labels keep their previous text.
                    ex.printStackTrace();
                }
            }
        });

        /******************
         ROOMS
         ****************/

        int minRooms;
        int maxRooms;
        // The stored room bounds are used directly as tick indices, not as room counts.
        try {
            minRooms = LoginManager.getInstance().getRentValues().getMinRooms();
            maxRooms = LoginManager.getInstance().getRentValues().getMaxRooms();
        } catch (Exception ex) {
            // The fallback spans the whole default bar; index 9 would be 9/2+1 = 5.5 rooms.
            minRooms = 0;
            maxRooms = 9;
            Crashlytics.logException(ex);
        }

        // One tick per step from 0 to max inclusive, so the stored room values are the thumb
        // indices: a max of 9 gives 10 ticks.
        rbRooms.setTickCount(maxRooms + 1);
        rbRooms.setTickHeight(0);

        rbRooms.setThumbIndices(minRooms, maxRooms);

        // Each tick is half a room on top of 1, as the listener shows it: index 0 shows 1, index 2
        // shows 2.
        float rooms = rbRooms.getLeftIndex() / 2f + 1;
        if (rooms == 0) {
            rooms = 1;
        }

        tvRoomsFrom.setText(df.format(rooms));
        // The upper label always starts as "doesn't matter", whatever index the right thumb was
        // given.
        tvRoomsTo.setText(getString(R.string.doesnt_matter));

        rbRooms.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                // This local formatter shadows the inherited df and keeps at most one fraction
                // digit, so 2.5 shows as "2.5" and 2.0 as "2".
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(1);
                try {
                    if (leftThumbIndex == 0) {
                        // Index 0 gives 1, the same value the half-room formula below would give.
                        tvRoomsFrom.setText(df.format(leftThumbIndex + 1));
                    } else {
                        tvRoomsFrom.setText(df.format((leftThumbIndex / 2f) + 1));
                    }

                    // Only index 9 reads as no upper limit, compared as a literal rather than
                    // against maxRooms. Any other index is halved plus one, so index 4 shows 3.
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
        // Without a Me instance the label keeps the text from the layout.
        if (Me.getInstance() != null) {
            if (Me.getInstance().isMale()) {
                tvImLookingFor.setText(getString(R.string.male_im_looking_for));
            } else {
                tvImLookingFor.setText(getString(R.string.female_im_looking_for));
            }
        }

        // List order fixes the spinner positions: 0 is anything ("-1"), 1 is empty apartment
        // ("0"), 2 is room with roommates ("1"). The request later receives the position, not
        // these id strings.
        List<SpinnerObject> lookingForSpinnerObjects = new ArrayList<>();
        lookingForSpinnerObjects.add(new SpinnerObject("-1", getString(R.string.anything), null));
        lookingForSpinnerObjects.add(new SpinnerObject("0", getString(R.string.empty_apartment), null));
        lookingForSpinnerObjects.add(new SpinnerObject("1", getString(R.string.room_with_roommates), null));

        // ArrayAdapter shows each SpinnerObject through its toString.
        ArrayAdapter<SpinnerObject> adapterRoomOrApartment = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, lookingForSpinnerObjects);
        spinnerRoomOrApartment.setAdapter(adapterRoomOrApartment);
        spinnerRoomOrApartment.setOnItemSelectedListener(onRoomOrApartmentSpinnerSelected);

        /******************
         BTN SEARCH
         ****************/

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsUtil.recordEvent("Apartment Search Area");

                // If no polygon string exists yet but points were drawn, they are encoded into
                // Google's encoded polyline format and stored in the polygon field, so a later tap
                // reuses that string.
                if ((polygon == null || polygon.equals("")) && points != null && !points.isEmpty()) {
                    polygon = PolyUtil.encode(points);
                }

                if (polygon != null && !polygon.equals("")) {
                    // The request takes the labels' displayed text, so "100" and the "doesn't
                    // matter" string go out as shown. Price and rooms pass the upper value before
                    // the lower, while the mr and floor fields pass from before to. "1" and
                    // "rental" are fixed.
                    RequestSearchByPolygon req = new RequestSearchByPolygon(city, polygon, tvPriceTo.getText().toString(), tvPriceFrom.getText().toString(), tvRoomsTo.getText().toString(), tvRoomsFrom.getText().toString(),
                            spinnerRoomOrApartment.getSelectedItemPosition(), spinnerIsFromBroker.getSelectedItemPosition(), tvMrFrom.getText().toString(),
                            tvMrTo.getText().toString(), tvFloorFrom.getText().toString(), tvFloorTo.getText().toString(), enterDate, "1", isAdvancedSearchEnabled, "rental");

                    // The host activity receives the request through the interface and shows the
                    // results in its list.
                    iSearchFragToActivity.transferPolygonRequestFromSearchFormToActivityAndShowInList(req);

                    Map<String, Object> eventValue = new HashMap<>();

                    // The cast needs the host to be an ActivityApartmentsSearchBase. The user ID
                    // is added only when me is set; otherwise the event is tracked with an empty
                    // map.
                    if (((ActivityApartmentsSearchBase) getActivity()).me != null) {
                        eventValue.put("User ID", "" + ((ActivityApartmentsSearchBase) getActivity()).me.getId());
                    }
                    AppsFlyerLib.trackEvent(getActivity(), "Search by Area", eventValue);
                } else {

                    // With no polygon and no drawn points the search box is outlined, the form
                    // scrolls to the top and an error message asks the user to mark an area.
                    etSearch.setBackgroundResource(R.drawable.draw_white_border_pink);
                    sv.post(new Runnable() {
                        @Override
                        public void run() {
                            sv.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                    // With no Me instance, the male wording is the default.
                    if (Me.getInstance() == null || Me.getInstance().isMale()) {
                        ((ActivityBase) getActivity()).showResponseMessage(getString(R.string.oops), getString(R.string.male_mark_area), 42);
                    } else {
                        ((ActivityBase) getActivity()).showResponseMessage(getString(R.string.oops), getString(R.string.female_mark_area), 42);
                    }
                }
            }
        });

        return v;
    }
}
