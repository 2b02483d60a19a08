/*
 * Shared base for the rent and sale apartment search screens: it inflates the search layout and
 * menu, keeps the user singleton, and builds the form pager and its tabs, which subclasses set up
 * by calling setPager and then setTabs. The pager state it keeps (adapterViewPager, currentPage
 * and locale) is what the subclasses read to send toolbar clicks and activity results to the form
 * on screen. Searches come back from the forms through the ISearchFragToActivity callbacks and go
 * on to ActivityApartmentsSearchResultsFull as Parcelable extras under "request" and, for location
 * searches, also under "place".
 */
package co.prirovel.activities.apartments.lists.search;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsBase;
import co.prirovel.activities.ActivityApartmentsSearchResultsFull;
import co.prirovel.adapters.SearchPagerAdapter;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.entities.Search;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.helpers.ReaderViewPagerTransformer;
import co.prirovel.http.requests.RequestSearchByLocation;
import co.prirovel.http.requests.RequestSearchByPolygon;
import co.prirovel.interfaces.ISearchFragToActivity;
import co.prirovel.singletons.PrirovelLocationManager;
import co.prirovel.utils.views.SlidingTabLayout;
import co.prirovel.utils.views.SmartViewPager;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ActivityApartmentsSearchBase extends ActivityApartmentsBase implements ISearchFragToActivity {

    public static final int PAGE_RIGHT = 1;
    public static final int PAGE_LEFT = 0;
    SearchPagerAdapter adapterViewPager;
    SmartViewPager vPager;
    /**
     * Index of the page on screen. It is set in setPager and afterwards only by the tab listener's
     * onPageSelected, and the subclasses read it to choose a form.
     */
    int currentPage;

    public Place place;
    public Me me;
    public MenuItem searchHistory;
    public MenuItem maplist;
    public ArrayList<Search> alSearches = new ArrayList<>();
    /**
     * Request code that the subclasses match in onActivityResult to take a picked place or a drawn
     * area back into a form.
     */
    public static final int PLACE_RETRIEVED = 999;
    RequestSearchByLocation request;
    /**
     * Stays empty until setPager or a subclass loads it from shared preferences; the shown code
     * only ever compares it with "iw" to choose the page order.
     */
    String locale = "";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        maplist = menu.findItem(R.id.item_map_list);
        searchHistory = menu.findItem(R.id.item_search_history);
        // The recent-searches item starts hidden; its click handler is in the subclasses' toolbar
        // listeners.
        searchHistory.setVisible(false);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_apartments5);
        setupToolbar();
        // Subclasses read me right after super.onCreate to tag their analytics event, so it has to
        // be set here.
        me = Me.getInstance();
    }

    @Override
    public boolean onLongClick(View view) {
        boolean retValue = false;
        switch (view.getId()) {
            // A long press on the search icon shows its label as a short toast and consumes the
            // event; any other view returns false.
            case R.id.iv_search:
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.apartment_search),
                        Toast.LENGTH_SHORT);
                toast.show();
                retValue = true;
                break;
        }
        return retValue;
    }

    @Override
    public void moveCity(List<LatLng> points, String city, String area) { }

    @Override
    public void transferPolygonRequestFromSearchFormToActivityAndShowInList(RequestSearchByPolygon req) {
        // Polygon searches carry only the request, so the results screen gets no "place" extra
        // here, unlike in startSearching.
        Intent intent = new Intent(this, ActivityApartmentsSearchResultsFull.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("request", req);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void transferRequestFromSearchFormToActivityAndShowInList(Place place,
                                                                     RequestSearchByLocation req) {

        // The form's place is the one startSearching sends with the request.
        this.place = place;
        request = req;
        startSearching();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // For request code 98 a granted first permission initialises the location manager
            // singleton; a denial leaves it untouched.
            case 98:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PrirovelLocationManager.getInstance().initLocationManager();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // No rationale is shown
                }
                break;
        }
    }

    /**
     * Reads the place and request fields, so callers must set both first, as
     * transferRequestFromSearchFormToActivityAndShowInList does.
     */
    private void startSearching() {
        Intent intent = new Intent(this, ActivityApartmentsSearchResultsFull.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("place", place);
        bundle.putParcelable("request", request);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    protected void setPager(SearchPagerAdapter adapter) {

        vPager = (SmartViewPager) findViewById(R.id.pager);
        adapterViewPager = adapter;
        vPager.setAdapter(adapterViewPager);

        // For "iw" the pager opens on page 1, otherwise on page 0. With the subclasses' title
        // order both cases land on the area form: for example, "iw" titles are (address, area), so
        // page 1 is area.
        locale = PrirovelSpHelper.loadString("locale");
        if (locale.equals("iw")) {
            vPager.setCurrentItem(1);
            currentPage = 1;
        }
        else {
            vPager.setCurrentItem(0);
            currentPage = 0;
        }

        // Set animation viewPager
        vPager.setPageTransformer(false, new ReaderViewPagerTransformer(
                ReaderViewPagerTransformer.TransformType.DEPTH));

        vPager.setScrollDurationFactor(5d);
        vPager.setPagingEnabled(false);

    }

    /**
     * Must run after setPager because it binds the tabs to vPager, which is still null before
     * that.
     */
    protected void setTabs() {

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        slidingTabLayout.setDistributeEvenly(true);

        // Setup the ViewPager attached to the sliding tabs
        slidingTabLayout.setViewPager(vPager);

        // Keeps currentPage in step with the selected tab, so the toolbar search and
        // onActivityResult act on the page the user last chose.
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        slidingTabLayout.enableOnClickListener(true);
    }

}
