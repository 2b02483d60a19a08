/*
 * Holds the state shared by the apartment publishing screens: the page adapter and pager, the page
 * index of each step, the apartment being built, the set of field names with its counters, and the
 * outgoing publish request. Its one behavior sends a result with request code 85 to the fragment
 * registered at the STEP4 page index, handing it the apartment carried in the result intent.
 */
package co.prirovel.activities.bases;

import android.content.Intent;
import android.support.v4.view.PagerTabStrip;
import android.view.MenuItem;

import co.prirovel.activities.ActivityImages;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.fragments.publish.FPublish4;
import co.prirovel.http.requests.PublishApartmentRequest;
import co.prirovel.utils.views.SmartFragmentStatePagerAdapter;
import co.prirovel.utils.views.SmartViewPager;

import java.util.HashSet;
import java.util.Set;

public class ActivityPublishBase extends ActivityImages {

    protected static final int BUY_SUCCESS  = 1001;
    public static final int MAX_FIELDS_PRIVATE_HOUSE = 13;
    public static final int MAX_FIELDS_APARTMENT = 15;
    public static String titleBasicInfo;
    public static String titleLocation;
    public static String titleImages;
    public static String titleActivation;
    public SmartFragmentStatePagerAdapter adapterViewPager;
    /**
     * The step page indices all start at 0, so until something assigns them STEP4 names the first
     * page, and that is the page onActivityResult looks up.
     */
    public int STEP1 = 0;
    public int STEP2 = 0;
    public int STEP3 = 0;
    public int STEP4 = 0;
    public Apartment apartment = new Apartment();
    public Place place;
    /**
     * Being a set, adding the same field name twice stores it once; fieldsCount is a separate int
     * that this class never updates.
     */
    public Set<String> fieldsToPublish = new HashSet<>();
    public int fieldsCount = 0;
    public int maxFields = 0;
    public int defaultWidth;
    public int defaultHeight;
    public int currentPage = 0;
    public boolean isEdit = false;
    public Me me;
    public MenuItem itemPreview;
    public PagerTabStrip pagerTabStrip;
    public SmartViewPager vpPager;
    public PublishApartmentRequest request = new PublishApartmentRequest();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch(requestCode) {

            // Only request code 85 is handled, and only with RESULT_OK; any other code or result
            // does nothing.
            case 85:
                if (resultCode == RESULT_OK) {
                    try {
                        FPublish4 publish4 = (FPublish4) adapterViewPager.getRegisteredFragment(STEP4);
                        // The null check skips the update when no fragment is registered at STEP4;
                        // a failed cast or missing data lands in the catch and is only logged.
                        if (publish4 != null) {
                            Apartment apartment = data.getParcelableExtra("apartment");
                            publish4.showActivePlanUI(apartment);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;

        }
    }
}
