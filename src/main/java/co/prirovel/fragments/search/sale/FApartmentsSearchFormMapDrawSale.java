/*
 * Builds the sale variant of the map-draw search form: it inflates the sale layout, passes it to
 * initBaseViews, and sets up a price range bar whose label text later becomes the request's price
 * bounds. On Search it turns the drawn area into a RequestSearchByPolygon tagged "sale" and hands
 * it to the hosting activity through iSearchFragToActivity. The area comes from the inherited
 * polygon string, or else from the inherited points list. Together with city, enterDate and
 * isAdvancedSearchEnabled these are read only when Search is pressed.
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
import co.prirovel.fragments.search.FApartmentsSearchFormMapDraw;
import co.prirovel.http.requests.RequestSearchByPolygon;
import co.prirovel.interfaces.IGooglePlacesListener;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.NumberUtil;

import com.appsflyer.AppsFlyerLib;
import com.edmodo.rangebar.RangeBar;
import com.google.maps.android.PolyUtil;

import java.util.HashMap;
import java.util.Map;

public class FApartmentsSearchFormMapDrawSale extends FApartmentsSearchFormMapDraw implements IGooglePlacesListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_apartments_search_form_map_draw_sale, container, false);
        initBaseViews(v);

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
                    // Index 0 is shown as 1,000 rather than 0. The upper label still switches to
                    // the no-limit text once the right thumb reaches index 790.
                    if (leftThumbIndex == 0) {
                        tvPriceFrom.setText(NumberUtil.formatNumberWithComma(1000.0));
                        tvPriceTo.setText(rightThumbIndex >= 790 ? getString(R.string.doesnt_matter) : NumberUtil.formatNumberWithComma(rightThumbIndex * 5000));
                    } else if (rightThumbIndex == 800 || rightThumbIndex >= 790)
                    {
                        // From index 790 (3,950,000) upward the upper label reads as no limit, so
                        // that text, not a number, is what the request later receives.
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
                    // A failure here leaves both labels at their previous text.
                    ex.printStackTrace();
                }
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.recordEvent("Apartment Search Area");
                // When no encoded polygon is set but drawn points exist, PolyUtil encodes them
                // into the encoded-polyline string the request takes.
                if ((polygon == null || (polygon.equals(""))) && points != null && !points.isEmpty())
                    polygon = PolyUtil.encode(points);

                if (polygon != null && !polygon.equals("")) {
                    // The bounds are read back from the label texts, so formatted values such as
                    // 1,000 or the no-limit string are what is sent; each pair is passed upper
                    // bound first.
                    RequestSearchByPolygon req = new RequestSearchByPolygon(city, polygon,
                            tvPriceTo.getText().toString(), tvPriceFrom.getText().toString(),
                            tvRoomsTo.getText().toString(), tvRoomsFrom.getText().toString(),
                            0, spinnerIsFromBroker.getSelectedItemPosition(),
                            tvMrFrom.getText().toString(), tvMrTo.getText().toString(),
                            tvFloorFrom.getText().toString(), tvFloorTo.getText().toString(),
                            enterDate, "1", isAdvancedSearchEnabled, "sale");

                    iSearchFragToActivity.transferPolygonRequestFromSearchFormToActivityAndShowInList(req);

                    // The AppsFlyer event carries the user id only when the activity's me field is
                    // set.
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    if (((ActivityApartmentsSearchBase) getActivity()).me != null)
                        eventValue.put("User ID", "" + ((ActivityApartmentsSearchBase) getActivity()).me.getId());

                    AppsFlyerLib.trackEvent(getActivity(), "Search by Area", eventValue);
                } else {
                    // Without an area, a prompt to mark one is shown, using the male wording also
                    // when Me has no instance.
                    if (Me.getInstance() == null || Me.getInstance().isMale())
                        ((ActivityBase) getActivity()).showResponseMessage(getString(R.string.oops), getString(R.string.male_mark_area), 42);
                    else
                        ((ActivityBase) getActivity()).showResponseMessage(getString(R.string.oops), getString(R.string.female_mark_area), 42);
                }
            }
        });

        return v;
    }
}
