/*
 * Drives a four-step apartment publishing wizard: a ViewPager shows location, basic info, images
 * and activation fragments supplied by FragmentFactory through a state pager adapter. Step changes
 * come either through move(), the IPublishApartment entry point, or through tab and swipe
 * selection, and both update currentPage and the page background. The preview menu item asks the
 * fragment on currentPage to write its inputs into the inherited apartment object, then opens the
 * detail screen in preview mode. Results from other screens are routed to the matching step: a
 * picked place goes to step one and a photo goes to step three. Any intent extras mean an existing
 * apartment is being edited, and only then can the user page freely between steps.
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
import android.view.View;
import android.widget.RelativeLayout;

import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentDetailed;
import co.prirovel.activities.bases.ActivityPublishBase;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.fragments.publish.FPublish1;
import co.prirovel.fragments.publish.FPublish2;
import co.prirovel.fragments.publish.FPublish3;
import co.prirovel.fragments.publish.FPublish4;
import co.prirovel.fragments.publish.FPublishBase;
import co.prirovel.helpers.ReaderViewPagerTransformer;
import co.prirovel.helpers.ReaderViewPagerTransformer.TransformType;
import co.prirovel.interfaces.IPublishApartment;
import co.prirovel.singletons.FragmentFactory;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.views.SlidingTabLayout;
import co.prirovel.utils.views.SmartFragmentStatePagerAdapter;
import co.prirovel.utils.views.SmartViewPager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class ActivityPublishApartmentUSA extends ActivityPublishBase implements IPublishApartment {
    /**
     * Request code checked in onActivityResult; an OK reply under it must carry a "place"
     * parcelable in its extras, which is then shown on the step-one fragment.
     */
    public static final int PLACE_RETRIEVED = 999;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_publish, menu);

        // Stored in the inherited itemPreview field; it stays unset until the framework has built
        // the options menu.
        itemPreview = menu.findItem(R.id.item_preview);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the system back button.
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void move(int from, int to) {

        // The event name embeds both page indices, e.g. moving from page 1 to page 2 records "My
        // Apartments 1 to 2".
        AnalyticsUtil.recordEvent(String.format("My Apartments %d to %d", from, to));

        // Takes the live fragment for the target page from the adapter's registry, not a new
        // instance.
        FPublishBase publish = (FPublishBase) adapterViewPager.getRegisteredFragment(to);
        publish.setPlaceBackground(to);

        // currentPage must follow the visible step because the preview handler chooses which
        // fragment to flush by it.
        currentPage = to;

        // entering the images step: pass the rooms number chosen in the basic info step
        if (to == 2) {
            FPublish3 f3;
            FPublish2 f2;

            f3 = (FPublish3) adapterViewPager.getRegisteredFragment(STEP3);
            f2 = (FPublish2) adapterViewPager.getRegisteredFragment(STEP2);
            // The room count is copied only when both fragments are registered; otherwise the
            // request and step three keep their earlier values.
            if (f3 != null && f2 != null) {
                // The same count goes into the shared request and into step three's items, so both
                // agree on the number of rooms.
                request.setRoomsNumber(f2.getRoomsNumber());
                f3.setItems(f2.getRoomsNumber());
            }
        }


        // The page switch comes last, after the step state above has been updated.
        vpPager.setCurrentItem(to);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_publish);


        // These titles go into fields that the static adapter reads through ActivityPublishBase in
        // getPageTitle, so they must be set before the adapter and tab layout are created below.
        titleLocation = getString(R.string.publish_location);
        titleBasicInfo = getString(R.string.publish_basic_info);
        titleImages = getString(R.string.publish_images);
        titleActivation = getString(R.string.publish_activation);
        // The step indices map one-to-one to adapter positions 0–3 in getItem.
        STEP1 = 0;
        STEP2 = 1;
        STEP3 = 2;
        STEP4 = 3;

        me = Me.getInstance();
        setupToolbar();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_preview:

                        // Only the current step's fragment is asked to write its inputs into the
                        // apartment; the other steps are not re-read here.
                        if (currentPage == STEP4) {
                            FPublish4 f4 = (FPublish4) adapterViewPager.getRegisteredFragment(STEP4);
                            if (f4 != null) {
                                f4.setApartmentObjectDetails();
                            }
                        } else if (currentPage == STEP3) {
                            FPublish3 f3 = (FPublish3) adapterViewPager.getRegisteredFragment(STEP3);
                            if (f3 != null) {
                                f3.setApartmentObjectDetails();
                            }
                        } else if (currentPage == STEP2) {
                            FPublish2 f2 = (FPublish2) adapterViewPager.getRegisteredFragment(STEP2);
                            if (f2 != null) {
                                f2.setApartmentObjectDetails();
                            }
                        } else if (currentPage == STEP1) {
                            FPublish1 f1 = (FPublish1) adapterViewPager.getRegisteredFragment(STEP1);
                            if (f1 != null)  {
                                f1.setApartmentObjectDetails();
                            }
                        }

                        Intent intent = new Intent(ActivityPublishApartmentUSA.this, ActivityApartmentDetailed.class);
                        Bundle extras = new Bundle();
                        extras.putBoolean("edit", isEdit);
                        extras.putBoolean("preview", true);
                        // min is the size of the inherited fieldsToPublish and max is maxFields;
                        // the detail screen gets these with the edit and preview flags and the
                        // apartment.
                        extras.putInt("min", fieldsToPublish.size());
                        extras.putInt("max", maxFields);
                        extras.putParcelable("apartment", apartment);
                        intent.putExtras(extras);
                        startActivity(intent);
                        break;

                    default:
                        break;
                }
                // Returns true for every item, so no toolbar click falls through to other
                // handlers.
                return true;
            }
        });


        // Initialize the pager and the adapter
        currentPage = STEP1;
        RelativeLayout rl_parent = (RelativeLayout) findViewById(R.id.rl_content);
        vpPager = (SmartViewPager) findViewById(R.id.pager);

        adapterViewPager = new PublishPagerAdapterUSA(getSupportFragmentManager());

        vpPager.setAdapter(adapterViewPager);
        vpPager.setCurrentItem(currentPage);

        // DEPTH fades and shrinks a page entering from the right, as worked through in
        // transformPage.
        vpPager.setPageTransformer(false, new ReaderViewPagerTransformer(
                TransformType.DEPTH));

        vpPager.setScrollDurationFactor(5);

        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(vpPager);


        // The listener is set on the tab layout, so tab clicks and swipes both end here and keep
        // currentPage and the background in sync, just as move() does.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                FPublishBase f = (FPublishBase) adapterViewPager.getRegisteredFragment(position);
                f.setPlaceBackground(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //retrieving apartment that will be edited
        Bundle extras = getIntent().getExtras();
        // Any extras at all mark edit mode; the apartment parcelable is then expected, and its
        // location's name, lat and lon become the initial place.
        if (extras != null) {
            isEdit = true;
            apartment = extras.getParcelable("apartment");
            final String apartmentLat = apartment.getLocation().getLat();
            final String apartmentLon = apartment.getLocation().getLon();
            final String apartmentLocationName = apartment.getLocation().getName();
            place = new Place(apartmentLocationName, apartmentLat, apartmentLon);
        }

        // For a new listing, swiping and tab clicks are off, so steps advance only through move();
        // editing allows free navigation.
        if (isEdit) {
            vpPager.setPagingEnabled(true);
            tabLayout.enableOnClickListener(true);
        } else {
            vpPager.setPagingEnabled(false);
            tabLayout.enableOnClickListener(false);
        }
    }


    /**
     * The class is static, so it holds no activity reference; page titles come from static fields
     * on ActivityPublishBase.
     */
    public static class PublishPagerAdapterUSA extends SmartFragmentStatePagerAdapter {
        private static int NUM_ITEMS = 4;

        public PublishPagerAdapterUSA(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // Positions outside 0–3 return null; getCount keeps the pager within that range.
            Fragment fragment = null;


            switch (position) {
                case 0:
                    // Each page's fragment comes from FragmentFactory, keyed by its constant and
                    // with null arguments.
                    FragmentWrapper fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_PUBLISH_1, null);
                    fragment = fw.getFragment();
                    break;
                case 1:
                    fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_PUBLISH_2, null);
                    fragment = fw.getFragment();

                    break;
                case 2:
                    fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_PUBLISH_3, null);
                    fragment = fw.getFragment();
                    break;
                case 3:
                    fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_PUBLISH_4, null);
                    fragment = fw.getFragment();
                    break;

                default:
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return ActivityPublishBase.titleLocation;
                case 1:
                    return ActivityPublishBase.titleBasicInfo;
                case 2:
                    return ActivityPublishBase.titleImages;
                case 3:
                    return ActivityPublishBase.titleActivation;
                default:
                    // An empty title is used for any position outside the four steps.
                    return "";

            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // One try wraps every branch, so a missing extra or a failed decode is only logged and
        // super.onActivityResult still runs.
        try {
            switch (requestCode) {
                case PLACE_RETRIEVED:
                    if (resultCode == RESULT_OK) {
                        // The picked place replaces the inherited place field and is pushed into
                        // step one's text and background.
                        place = data.getExtras().getParcelable("place");
                        if (place != null) {
                            FPublish1 f1 = (FPublish1) adapterViewPager.getRegisteredFragment(STEP1);
                            if (f1 != null) {
                                f1.populateTextview(place);
                                f1.populateBackground(place);
                            }
                        }
                    }
                    break;

                case 1000:
                    if (resultCode == RESULT_OK) {
                        Bitmap photo;
                        // A result carrying a data URI is decoded with getCorrectlyOrientedImage;
                        // otherwise the bitmap is taken from the "data" extra.
                        if (data.getData() != null) {
                            photo = getCorrectlyOrientedImage(ActivityPublishApartmentUSA.this, data.getData());
                        } else {
                            photo = (Bitmap) data.getExtras().get("data");
                        }

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The photo is re-encoded as JPEG at quality 80; step three receives both
                        // the encoded bytes as a stream and the bitmap itself.
                        photo.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(stream.toByteArray());

                        FPublish3 f3 = (FPublish3) adapterViewPager.getRegisteredFragment(STEP3);
                        if (f3 != null) {


                            f3.setImageBitmap(byteArrayInputStream, photo);
                        }
                    }
                    break;

                case 1001:
                    if (resultCode == RESULT_OK) {
                        try {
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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
