/*
 * Runs a four-step apartment publishing wizard in a SmartViewPager whose fragments are placed in
 * reverse, so the location step sits at position 3 and activation at 0, and STEP1 to STEP4 map to
 * 3 down to 0. The pager opens on the location step. move() changes the page, logs the step
 * change, updates the target's background and copies the rooms count into the request before the
 * images step. Swiping and tab clicks are allowed only when an apartment arrives in the intent for
 * editing. The toolbar preview item hands the apartment to ApartmentsManager and opens
 * ActivityApartmentDetailed, while onActivityResult routes a picked place to the location fragment
 * and a photo to the images fragment.
 */
package co.prirovel.activities.publish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentDetailed;
import co.prirovel.activities.bases.ActivityPublishBase;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.fragments.publish.FPublish1;
import co.prirovel.fragments.publish.FPublish2;
import co.prirovel.fragments.publish.FPublish3;
import co.prirovel.fragments.publish.FPublish4;
import co.prirovel.fragments.publish.FPublishBase;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.helpers.ReaderViewPagerTransformer;
import co.prirovel.interfaces.IPublishApartment;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.singletons.FragmentFactory;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.views.SlidingTabLayout;
import co.prirovel.utils.views.SmartFragmentStatePagerAdapter;
import co.prirovel.utils.views.SmartViewPager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Main Apartment Publish activity, the place where Apartment object is being
 * built/created
 * */
public class ActivityPublishApartment extends ActivityPublishBase implements IPublishApartment {
    
    /**
     * Used to derive STEP1 to STEP4 and the analytics step numbers; it is the highest pager
     * position, since the adapter holds four pages at 0 to 3.
     */
    public static final int PAGES_NUMBER = 3;
    
    /**
     * Request code that onActivityResult matches for a place pick result.
     */
    public static final int PLACE_RETRIEVED = 999;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_publish, menu);
        
        // Stored in itemPreview so the preview item can be reached after the menu is built.
        itemPreview = menu.findItem(R.id.item_preview);
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean returnDefaultValue = true;
        
        // The home arrow acts like Back and reports the event consumed; any other id goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                returnDefaultValue = true;
                break;
            }
            
            default: {
                returnDefaultValue = super.onOptionsItemSelected(item);
                break;
            }
        }
        
        return returnDefaultValue;
    }
    
    @Override
    public void move(int from, int to) {
        
        // Analytics numbers count from the location page: position 3 becomes 0 and position 0
        // becomes 3, so moving from location (3) to basic info (2) records "My Apartments 0 to 1".
        int fromAnalytics = PAGES_NUMBER - from;
        int toAnalytics = PAGES_NUMBER - to;

        AnalyticsUtil.recordEvent(String.format("My Apartments %d to %d", fromAnalytics, toAnalytics));
        
        // The fragment at the target position must already be registered by the adapter, since it
        // is cast and used without a null check.
        FPublishBase fPublish = (FPublishBase) adapterViewPager.getRegisteredFragment(to);
        fPublish.setPlaceBackground(to);
        
        // currentPage is set before the pager moves; onPageSelected writes the same value when the
        // page change is delivered.
        currentPage = to;

        // We now have rooms number, set it on request and update UI
        if (to == STEP3) {
            // Position 1 holds FPublish3 (images) and position 2 holds FPublish2 (basic info); the
            // rooms count is copied only when both are registered, otherwise this step is skipped.
            FPublish3 fPublish3 = (FPublish3) adapterViewPager.getRegisteredFragment(1);
            FPublish2 fPublish2 = (FPublish2) adapterViewPager.getRegisteredFragment(2);
            
            if (fPublish3 != null && fPublish2 != null) {
                request.setRoomsNumber(fPublish2.getRoomsNumber());
                fPublish3.setItems(fPublish2.getRoomsNumber());
            }
        }
        
        vpPager.setCurrentItem(to);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_publish);
        
        /** Init page titles*/
        titleLocation = getString(R.string.publish_location);
        titleBasicInfo = getString(R.string.publish_basic_info);
        titleImages = getString(R.string.publish_images);
        titleActivation = getString(R.string.publish_activation);
        
        // Steps run backwards through the pager: STEP1 is position 3 and STEP4 is position 0,
        // matching the reversed order in PublishPagerAdapter.
        STEP1 = PAGES_NUMBER;
        STEP2 = PAGES_NUMBER - 1;
        STEP3 = PAGES_NUMBER - 2;
        STEP4 = PAGES_NUMBER - 3;
        
        me = Me.getInstance();
        
        setupToolbar();
        
        // The preview item stores the apartment in ApartmentsManager and opens
        // ActivityApartmentDetailed in preview mode, passing the edit flag and the filled and
        // maximum field counts.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                        
                    case R.id.item_preview: {
                        
                        String locale = PrirovelSpHelper.loadString("locale");
                        // Only for locale "iw" is the fragment of the current step told to set the
                        // apartment details before preview; each fragment is looked up at the STEP
                        // position that currentPage holds.
                        if (locale.equals("iw")) {
                            
                            if (currentPage == STEP1) {
                                FPublish1 fPublish = (FPublish1) adapterViewPager.getRegisteredFragment(STEP1);
                                if (fPublish != null) {
                                    fPublish.setApartmentObjectDetails();
                                }
                            } else if (currentPage == STEP2) {
                                FPublish2 fPublish = (FPublish2) adapterViewPager.getRegisteredFragment(STEP2);
                                if (fPublish != null) {
                                    fPublish.setApartmentObjectDetails();
                                }
                            } else if (currentPage == STEP3) {
                                FPublish3 fPublish = (FPublish3) adapterViewPager.getRegisteredFragment(STEP3);
                                if (fPublish != null) {
                                    fPublish.setApartmentObjectDetails();
                                }
                            } else if (currentPage == STEP4) {
                                FPublish4 fPublish = (FPublish4) adapterViewPager.getRegisteredFragment(STEP4);
                                if (fPublish != null) {
                                    fPublish.setApartmentObjectDetails();
                                }
                            }
                        }
                        
                        ApartmentsManager.getInstance().setApartmentReview(apartment);
                        ApartmentsManager.getInstance().setCurrentApartments(5);
                        
                        Intent intentView = new Intent(ActivityPublishApartment.this, ActivityApartmentDetailed.class);
                        Bundle b = new Bundle();
                        b.putBoolean("edit", isEdit);
                        b.putBoolean("preview", true);
                        // min is the number of fields collected so far and max the total from
                        // maxFields.
                        b.putInt("min", fieldsToPublish.size());
                        b.putInt("max", maxFields);
                        intentView.putExtras(b);
                        startActivity(intentView);
                        
                        break;
                    }
                        
                    default:
                        break;
                }
                
                return true;
            }
        });
        
        // Starts on the location step, which is the last pager position.
        currentPage = STEP1;
        
        RelativeLayout rlPublish = (RelativeLayout) findViewById(R.id.rl_content);
        vpPager = (SmartViewPager) findViewById(R.id.pager);
        
        // The page titles were set above because getPageTitle reads them from static fields of
        // ActivityPublishBase once the tab strip is attached to this adapter's pager.
        adapterViewPager = new PublishPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapterViewPager);
        vpPager.setCurrentItem(currentPage);
        vpPager.setPageTransformer(false,
                new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.DEPTH));
        vpPager.setScrollDurationFactor(5);
        
        final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(vpPager);
        // Tracks swipes and tab taps so currentPage and the page background stay in step with the
        // visible page.
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                
                FPublishBase fPublish = (FPublishBase) adapterViewPager
                        .getRegisteredFragment(currentPage);
                // setPlaceBackground receives the pager position, the same value move() passes.
                fPublish.setPlaceBackground(currentPage);
                
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        Bundle b = getIntent().getExtras();
        // Any extras bundle puts the screen in edit mode, and it is then expected to carry an
        // "apartment" parcelable whose location supplies name, latitude and longitude for place.
        if (b != null) {
            this.isEdit = true;
            this.apartment = b.getParcelable("apartment");
            
            String lat = apartment.getLocation().getLat();
            String lon = apartment.getLocation().getLon();
            String name = apartment.getLocation().getName();
            this.place = new Place(name, lat, lon);
        }
        
        // Free swiping and tab clicks are enabled only while editing; for a new apartment the page
        // changes from code, as in move().
        if (this.isEdit) {
            vpPager.setPagingEnabled(true);
            slidingTabLayout.enableOnClickListener(true);
        } else {
            vpPager.setPagingEnabled(false);
            slidingTabLayout.enableOnClickListener(false);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every case runs inside one try, so a failure in any of them is only logged, and
        // super.onActivityResult is still called afterwards.
        try {
            FPublish3 fPublish3;
            InputStream imageStream;
            Bitmap bmPhoto = null;
            
            switch (requestCode) {
            
                /** Place retrieved */
                case PLACE_RETRIEVED:
                    if (resultCode == RESULT_OK) {
                        // The picked place replaces the activity's place and, if the location
                        // fragment is registered, fills its text and background.
                        place = data.getExtras().getParcelable("place");
                        if (place != null) {
                            FPublish1 fPublish1 = (FPublish1) adapterViewPager
                                    .getRegisteredFragment(STEP1);
                            if (fPublish1 != null) {
                                fPublish1.populateTextview(place);
                                fPublish1.populateBackground(place);
                            }
                        }
                    }
                    
                    break;
                /** Image retrieved */
                case 1000:
                    if (resultCode == RESULT_OK) {
                        // A content URI is loaded through getCorrectlyOrientedImage; without one
                        // the bitmap is read from the "data" extra.
                        if (data.getData() != null) {
                            bmPhoto = getCorrectlyOrientedImage(this, data.getData());
                        } else {
                            bmPhoto = (Bitmap) data.getExtras().get("data");
                        }
                        
                        // The photo is compressed to JPEG at quality 80 and passed to the images
                        // fragment both as a byte stream and as the bitmap.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bmPhoto.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        imageStream = new ByteArrayInputStream(bos.toByteArray());
                        
                        fPublish3 = (FPublish3) adapterViewPager.getRegisteredFragment(STEP3);
                        if (fPublish3 != null)
                            fPublish3.setImageBitmap(imageStream, bmPhoto);
                    }
                    
                    break;
                
                case 1001:
                    
                    if (resultCode == RESULT_OK) {
                        // Reads the purchase response extras and parses the purchase JSON for
                        // productId; a parse error is only logged.
                        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                        
                        if (resultCode == RESULT_OK) {
                            try {
                                JSONObject jo = new JSONObject(purchaseData);
                                String sku = jo.getString("productId");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    
                    break;
                
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static class PublishPagerAdapter extends SmartFragmentStatePagerAdapter {
        /**
         * Four positions, 0 to 3; PAGES_NUMBER is the highest of them.
         */
        private static int NUM_ITEMS = 4;
        
        public PublishPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }
        
        @Override
        public Fragment getItem(int position) {
            
            Fragment fragment = null;
            
            // Positions map to steps in reverse: 0 is F_PUBLISH_4 and 3 is F_PUBLISH_1, each built
            // through FragmentFactory. Any other position yields null.
            switch (position) {
            
                case 0: {
                    FragmentWrapper fw = FragmentFactory.getInstance().getFragment(
                            PrirovelConstants.F_PUBLISH_4, null);
                    fragment = fw.getFragment();
                    
                    break;
                }
                case 1: {
                    FragmentWrapper fw = FragmentFactory.getInstance().getFragment(
                            PrirovelConstants.F_PUBLISH_3, null);
                    fragment = fw.getFragment();
                    
                    break;
                }
                case 2: {
                    FragmentWrapper fw = FragmentFactory.getInstance().getFragment(
                            PrirovelConstants.F_PUBLISH_2, null);
                    fragment = fw.getFragment();
                    
                    break;
                }
                case 3: {
                    FragmentWrapper fw = FragmentFactory.getInstance().getFragment(
                            PrirovelConstants.F_PUBLISH_1, null);
                    fragment = fw.getFragment();
                    
                    break;
                }
                default:
                    break;
            }
            
            return fragment;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same reversed order, with an empty title outside 0 to 3.
            switch (position) {
                case 0:
                    return ActivityPublishBase.titleActivation;
                    
                case 1:
                    return ActivityPublishBase.titleImages;
                    
                case 2:
                    return ActivityPublishBase.titleBasicInfo;
                    
                case 3:
                    return ActivityPublishBase.titleLocation;
                    
                default:
                    return "";
            }
        }
    }
}
