/*
 * Builds the sale variant of the address search form. It restores the radius from the sale values
 * held by LoginManager and configures the price and room range bars, whose label texts become the
 * request's bounds. On Search, an "around me" place goes straight to onPlaceExtraInfoReceived. Any
 * other place is handed, with this fragment, to GeoLocationHelper. onPlaceExtraInfoReceived builds
 * a RequestSearchByLocation tagged "sale" from the place coordinates, chosenRadius and the labels,
 * and passes it to the activity through iSearchFragToActivity.
 */
package co.prirovel.fragments.search.sale;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchBase;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.fragments.search.FApartmentsSearchFormTextBase;
import co.prirovel.helpers.GeoLocationHelper;
import co.prirovel.http.requests.RequestSearchByLocation;
import co.prirovel.singletons.LoginManager;
import co.prirovel.utils.Alerter;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.NumberUtil;

import com.appsflyer.AppsFlyerLib;
import com.edmodo.rangebar.RangeBar;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class FApartmentsSearchFormTextSale extends FApartmentsSearchFormTextBase {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_apartments_search_form_sale, container, false);
        initBaseViews(v);

        // The stored radius is in metres; as in the rent form, the seek bar's progress is one less
        // than the radius in km, and moving it sets the title and chosenRadius.
        chosenRadius = LoginManager.getInstance().getSaleValues().getRadius() / 1000;
        // For example, a stored 5000 gives chosenRadius 5 and progress 4; the cast drops any
        // fraction before the subtraction.
        seekBarRadius.setProgress((int) chosenRadius - 1);
        tvRadiusTitle.setText(getRadiusStringByValue(seekBarRadius.getProgress()));
        seekBarRadius.setOnSeekBarChangeListener(onRadiusChanged);

        // Price ticks are in steps of 5,000; the top end of the bar means no upper limit
        rbPrice.setTickCount(800);
        rbPrice.setTickHeight(0);
        // The thumbs start at indices 100 and 600, which the next two lines show as 500,000 and
        // 3,000,000.
        rbPrice.setThumbIndices(100, 600);
        tvPriceFrom.setText(NumberUtil.formatNumberWithComma(rbPrice.getLeftIndex() * 5000));
        tvPriceTo.setText(NumberUtil.formatNumberWithComma(rbPrice.getRightIndex() * 5000));
        rbPrice.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                try {
                    // Index 0 is shown as 1,000 rather than 0, while the upper label still
                    // switches to the no-limit text from index 790.
                    if (leftThumbIndex == 0) {
                        tvPriceFrom.setText(NumberUtil.formatNumberWithComma(1000.0));
                        tvPriceTo.setText(rightThumbIndex >= 790 ? getString(R.string.doesnt_matter) : NumberUtil.formatNumberWithComma(rightThumbIndex * 5000));
                    } else if (rightThumbIndex == 800 || rightThumbIndex >= 790)
                    {
                        // From index 790 (3,950,000) upward the upper label reads as no limit, and
                        // that text is what the request receives.
                        tvPriceFrom.setText(NumberUtil.formatNumberWithComma(leftThumbIndex * 5000));
                        tvPriceTo.setText(getString(R.string.doesnt_matter));
                    }
                    else
                    {
                        // Otherwise both labels are the index times 5,000; for example, indices
                        // 120 and 400 give 600,000 and 2,000,000.
                        tvPriceFrom.setText(NumberUtil.formatNumberWithComma(leftThumbIndex * 5000));
                        tvPriceTo.setText(NumberUtil.formatNumberWithComma(rightThumbIndex * 5000));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        final int minRooms = LoginManager.getInstance().getSaleValues().getMinRooms();
        final int maxRooms = LoginManager.getInstance().getSaleValues().getMaxRooms();
        // One tick per step from 0 to maxRooms inclusive, so the stored room values are the thumb
        // indices. For example, a max of 9 gives 10 ticks.
        rbRooms.setTickCount(maxRooms + 1);
        rbRooms.setTickHeight(0);
        rbRooms.setThumbIndices(minRooms, maxRooms);
        // The lower label maps index i to i/2+1 rooms, the same as the listener, so index 0 shows
        // 1 and index 3 shows 2.5. The upper label starts at no limit whatever maxRooms is.
        tvRoomsFrom.setText(df.format(((float) rbRooms.getLeftIndex()) / 2 + 1));
        tvRoomsTo.setText(getString(R.string.doesnt_matter));
        rbRooms.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                // A local formatter with at most one fraction digit renders 2.5 as is and 3.0 as
                // 3.
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(1);
                try {
                    if (leftThumbIndex == 0)
                        tvRoomsFrom.setText(df.format(leftThumbIndex + 1));
                    else
                        tvRoomsFrom.setText(df.format(((float) leftThumbIndex) / 2 + 1));

                    // Only right index 9 shows no limit; any other index shows its room count, so
                    // index 4 gives 3.
                    if (rightThumbIndex == 9)
                        tvRoomsTo.setText(getString(R.string.doesnt_matter));
                    else
                        tvRoomsTo.setText(df.format(((float) rightThumbIndex) / 2 + 1));
                } catch (Exception ex) {
                    // A failure leaves the room labels at their previous text.
                    ex.printStackTrace();
                }
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.recordEvent("Apartment Search Address Sale");
                if (chosenPlace != null) {
                    // The around-me choice is recognised by its localized description and skips
                    // the GeoLocationHelper lookup, building the request at once from the place as
                    // it is.
                    if (chosenPlace.getDescription().equals(getString(R.string.around_me))) {
                        onPlaceExtraInfoReceived(chosenPlace);
                    } else
                        new GeoLocationHelper(getActivity(), FApartmentsSearchFormTextSale.this, chosenPlace, true, 2, -1);

                    // The event is tracked as soon as the search is started, whichever path was
                    // taken.
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    if (((ActivityApartmentsSearchBase) getActivity()).me != null)
                        eventValue.put("User ID", "" + ((ActivityApartmentsSearchBase) getActivity()).me.getId());

                    AppsFlyerLib.trackEvent(getActivity(), "Search by Address Sale", eventValue);
                } else {
                    // Without a chosen place, a prompt to enter an address is shown, using the
                    // male wording also when Me has no instance.
                    if (Me.getInstance() == null || Me.getInstance().isMale())
                        ((ActivityBase) getActivity()).showResponseMessage(getString(R.string.oops), getString(R.string.male_enter_address), 42);
                    else
                        ((ActivityBase) getActivity()).showResponseMessage(getString(R.string.oops), getString(R.string.female_enter_address), 42);
                }
            }
        });

        return v;
    }

    @Override
    public void onPlaceExtraInfoReceived(Place place) {
        // A null place shows the forgot-address alert instead of searching.
        if (place != null) {
            // Latitude and longitude arrive as strings; if either fails to parse, the exception is
            // printed and no request reaches the activity.
            try {
                // chosenRadius goes out in km, as set from the stored metres or by the seek bar.
                // The price and room bounds are the label texts, passed upper bound first.
                RequestSearchByLocation req = new RequestSearchByLocation(
                        Double.parseDouble(place.getLat()), Double.parseDouble(place.getLon()),
                        place.getDescription(), chosenRadius, tvPriceTo.getText().toString(),
                        tvPriceFrom.getText().toString(), tvRoomsTo.getText().toString(),
                        tvRoomsFrom.getText().toString(), 0, spinnerIsFromBroker.getSelectedItemPosition(),
                        tvMrFrom.getText().toString(), tvMrTo.getText().toString(),
                        tvFloorFrom.getText().toString(), tvFloorTo.getText().toString(),
                        enterDate, "1", isAdvancedSearchEnabled, "sale");

                iSearchFragToActivity.transferRequestFromSearchFormToActivityAndShowInList(place, req);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else
            new Alerter(getActivity()).alert(getString(R.string.forgot_address), getString(R.string.yes));
    }
}
