/*
 * Builds the sale search screen on the shared base, in the same way as the rent screen but with
 * sale-specific pieces. These are the buy title, an AppsFlyer "Search Screen Sale" event, the
 * "Search Form Sale Recent Searches" analytics name, a SearchPagerAdapterSale, and
 * FApartmentsSearchFormTextSale as the address form. The toolbar search item and onActivityResult
 * choose between the address form and FApartmentsSearchFormMapDraw by locale and currentPage and
 * reach them through the adapter's registered fragments. The title order given to the adapter must
 * therefore keep matching those index choices.
 */
package co.prirovel.activities.apartments.lists.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.adapters.SearchPagerAdapter;
import co.prirovel.adapters.SearchPagerAdapterSale;
import co.prirovel.fragments.search.FApartmentsSearchFormMapDraw;
import co.prirovel.fragments.search.sale.FApartmentsSearchFormTextSale;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.interfaces.ISearchFragToActivity;
import co.prirovel.utils.AnalyticsUtil;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityApartmentsSearchSale extends ActivityApartmentsSearchBase implements
        View.OnClickListener, ISearchFragToActivity {






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.apartment_search_buy_title));


        // AppsFlyer
        Map<String, Object> eventValue = new HashMap<>();
        // The user ID is included only when the singleton exists; the event is sent regardless.
        if (me != null)
            eventValue.put("User ID", "" + me.getId());
        AppsFlyerLib.trackEvent(this, "Search Screen Sale", eventValue);


        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_map_list:
                        break;

                    case R.id.item_search_history:
                        AnalyticsUtil.recordEvent("Search Form Sale Recent Searches");
                        // The recent-searches screen receives alSearches as a Parcelable list
                        // under "searches".
                        Intent intent = new Intent(ActivityApartmentsSearchSale.this,
                                ActivityRecentSearches.class);
                        Bundle bundle = new Bundle();

                        bundle.putParcelableArrayList("searches", alSearches);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;

                    // Page to form mapping: for "iw" page 0 is the address form and page 1 the map
                    // form; for other locales it is the reverse. This has to match the title order
                    // passed to the adapter below.
                    case R.id.item_search:
                        // Reuses the form's own btnSearch handler. Pages not covered by the first
                        // test fall to the map-draw form: under "iw" any page except 0, elsewhere
                        // any page except 1. For example, "iw" on page 1 clicks the map-draw
                        // fragment at index 1. A fragment that is not yet registered gives null,
                        // and nothing happens.
                        if (locale.equals("iw")) {
                            if (currentPage == 0) {
                                FApartmentsSearchFormTextSale fSearchForm = (FApartmentsSearchFormTextSale)
                                        adapterViewPager.getRegisteredFragment(0);
                                if (fSearchForm != null)
                                    fSearchForm.btnSearch.performClick();
                            } else  {
                                FApartmentsSearchFormMapDraw fSearchForm = (FApartmentsSearchFormMapDraw)
                                        adapterViewPager.getRegisteredFragment(1);
                                if (fSearchForm != null)
                                    fSearchForm.btnSearch.performClick();
                            }
                        } else if (currentPage == 1) {
                            FApartmentsSearchFormTextSale fSearchForm = (FApartmentsSearchFormTextSale)
                                    adapterViewPager.getRegisteredFragment(1);
                            if (fSearchForm != null)
                                fSearchForm.btnSearch.performClick();
                        } else  {
                            FApartmentsSearchFormMapDraw fSearchForm = (FApartmentsSearchFormMapDraw)
                                    adapterViewPager.getRegisteredFragment(0);
                            if (fSearchForm != null)
                                fSearchForm.btnSearch.performClick();
                        }
                        break;
                }
                // True is returned for every item, including item_map_list, so the toolbar treats
                // each click as handled.
                return true;
            }
        });

        SearchPagerAdapter adapter = null;

        // The locale is read before the adapter is built so the titles follow the same order the
        // listener assumes; setPager later reads the key again.
        locale = PrirovelSpHelper.loadString("locale");
        if (locale.equals("iw")) {
            adapter = new SearchPagerAdapterSale(getSupportFragmentManager(),
                    getString(R.string.search_by_address), getString(R.string.search_by_area));
        } else {
            adapter = new SearchPagerAdapterSale(getSupportFragmentManager(),
                    getString(R.string.search_by_area), getString(R.string.search_by_address));
        }

        // The order matters: setTabs attaches the tabs to the vPager that setPager looks up.
        setPager(adapter);

        setTabs();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String city, polygon;
        List<LatLng> points;

        // Only PLACE_RETRIEVED results are handled. An address pick arrives as "place", and a
        // drawn area arrives as "city", "points" and "polygon"; a null place or city skips the
        // form update.
        switch (requestCode) {
            case PLACE_RETRIEVED:
                // Non-OK results are ignored. Missing data or extras throw inside the try, the
                // trace is printed, and the forms stay as they were.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (locale.equals("iw")) {
                            if (currentPage == 0) {
                                // Kept in the inherited place field in addition to filling the
                                // form.
                                place = data.getExtras().getParcelable("place");

                                if (place != null) {
                                    FApartmentsSearchFormTextSale fSearchForm =
                                            (FApartmentsSearchFormTextSale) adapterViewPager
                                                    .getRegisteredFragment(0);
                                    if (fSearchForm != null)
                                        fSearchForm.populateTextview(place);
                                }
                            } else if (currentPage == 1) {
                                Bundle res = data.getExtras();
                                city = res.getString("city");
                                points = res.getParcelableArrayList("points");
                                polygon = res.getString("polygon");

                                if (city != null) {
                                    FApartmentsSearchFormMapDraw fSearchForm =
                                            (FApartmentsSearchFormMapDraw) adapterViewPager
                                                    .getRegisteredFragment(1);

                                    if (fSearchForm != null)
                                        fSearchForm.populateTextview(points, city, polygon);
                                }
                            }
                        } else if (currentPage == 0) {
                            Bundle res = data.getExtras();
                            city = res.getString("city");
                            points = res.getParcelableArrayList("points");
                            polygon = res.getString("polygon");

                            if (city != null) {
                                FApartmentsSearchFormMapDraw fSearchForm =
                                        (FApartmentsSearchFormMapDraw) adapterViewPager
                                                .getRegisteredFragment(0);

                                if (fSearchForm != null)
                                    fSearchForm.populateTextview(points, city, polygon);
                            }
                        } else if (currentPage == 1) {
                            // Outside "iw" the address form is at index 1, the reverse of the "iw"
                            // page-0 case.
                            place = data.getExtras().getParcelable("place");

                            if (place != null) {
                                FApartmentsSearchFormTextSale fSearchForm =
                                        (FApartmentsSearchFormTextSale) adapterViewPager
                                                .getRegisteredFragment(1);
                                if (fSearchForm != null)
                                    fSearchForm.populateTextview(place);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }

}
