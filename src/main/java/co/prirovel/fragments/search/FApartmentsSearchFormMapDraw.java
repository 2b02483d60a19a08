/*
 * Drives an apartment search form: price, rooms, floor and a tens-valued range bar, a move-in date
 * picker, a broker spinner and a read-only search field that opens a map screen for marking an
 * area. initBaseViews must bind the views before onActivityCreated runs, because that callback
 * writes the search field and wires every listener. onActivityCreated then loads recent searches
 * into the host activity's list and reveals its history menu item. On first startup it chains two
 * guided showcases, then a location-permission prompt. The chosen area comes back through
 * populateTextview, which stores the points, city and polygon that the next map launch sends back
 * out.
 */
package co.prirovel.fragments.search;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsSearchOnMap;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchBase;
import co.prirovel.entities.ChoiceItem;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.entities.Search;
import co.prirovel.entities.SpinnerObject;
import co.prirovel.fragments.FBase;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.interfaces.IGooglePlacesListener;
import co.prirovel.interfaces.ISearchFragToActivity;
import co.prirovel.singletons.GsonWrapper;
import co.prirovel.utils.Alerter;
import co.prirovel.utils.PermissionsUtil;
import co.prirovel.utils.views.PrirovelTextViewBold;

import com.edmodo.rangebar.RangeBar;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to the floor and tens-valued range bars and to place lookups; only the no-place case of
 * the lookup callbacks has any effect.
 */
public class FApartmentsSearchFormMapDraw extends FBase implements RangeBar.OnRangeBarChangeListener, IGooglePlacesListener {

    /**
     * Tags set on the range bars so the shared change listener can tell which bar moved.
     */
    private final static String TAG_FLOOR = "Floor";
    private final static String TAG_MR = "Mr";
    /**
     * Flipped by each tap on the advanced-search label; the floor and tens-valued bars are visible
     * only while it is true.
     */
    protected boolean isAdvancedSearchEnabled = false;
    /**
     * Stays null when the host activity does not implement ISearchFragToActivity, because onAttach
     * swallows the failed cast.
     */
    protected ISearchFragToActivity iSearchFragToActivity;
    protected RangeBar rbPrice;
    protected TextView tvRadiusTitle;
    protected TextView tvImLookingFor;
    protected TextView tvPriceFrom;
    protected TextView tvPriceTo;
    protected TextView tvSeekBarRadius;
    protected RangeBar rbRooms;
    protected TextView tvRoomsFrom;
    protected TextView tvRoomsTo;
    protected TextView tvDate;
    protected Spinner spinnerRoomOrApartment;
    protected Spinner spinnerIsFromBroker;
    /**
     * The area values stay empty, and points stays null, until populateTextview stores a marked
     * area.
     */
    protected String polygon = "";
    protected String city = "";
    protected int checkRoomAdapter = 0;
    /**
     * Counts broker-spinner selection callbacks so the first one, fired when the spinner shows its
     * initial item, does not scroll the form.
     */
    protected int checkIsFromBrokerAdapter = 0;
    /**
     * Empty means no date was picked and the label reads immediate; otherwise it holds
     * year-month-day with no zero padding, e.g. month index 2 and day 5 give a string ending in
     * -3-5.
     */
    protected String enterDate = "";
    /**
     * Limited to one fraction digit so half-room steps print as 1.5 while whole values print with
     * no decimals.
     */
    protected DecimalFormat df;
    protected ScrollView sv;
    protected List<LatLng> points;
    protected TextView tvFloorFrom;
    protected TextView tvFloorTo;
    private RangeBar rbFloor;
    private RangeBar rbMr;
    public Button btnSearch;
    /**
     * Created in onCreate; the date picker always opens at this moment because nothing in this
     * class moves it.
     */
    Calendar calendar;
    /**
     * True only on the first run, decided by a stored preference flag in onActivityCreated.
     */
    boolean isFirstTime = true;
    LinearLayout llRangeBars;
    LinearLayout llRangePrice;
    LinearLayout llRangeRooms;
    LinearLayout llRangeFloor;
    LinearLayout llRangeMr;
    LinearLayout llContent;
    LinearLayout llSpinners;
    Button btnClear;
    TextView tvAdvancedSearch;
    PrirovelTextViewBold tvCustomAreaIn;
    TextView tvEnterDate;
    protected TextView tvMrFrom;
    protected TextView tvMrTo;

    private DatePickerDialog.OnDateSetListener dateSetListener;

    public EditText etSearch;
    /**
     * Background captured in initBaseViews and put back in populateTextview once an area has been
     * chosen.
     */
    protected Drawable originalDrawable;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initBaseViews must already have run or etSearch is null here; with no signed-in user the
        // male wording is used.
        etSearch.setText(Me.getInstance() == null || Me.getInstance().isMale() ? R.string.male_mark_area : R.string.female_mark_area);
        setListeners();
        // The flag reads true while unsaved, so the tutorial chain runs once; writing false right
        // away keeps later launches from repeating it.
        if (PrirovelSpHelper.loadBooleanDefaultTrue("first_startup_search_form")) {
            isFirstTime = true;
            PrirovelSpHelper.saveBoolean("first_startup_search_form", false);
        } else {
            isFirstTime = false;
        }


        PrirovelClientUsage.getRecentSearches(getActivity(), new PrirovelAsyncHttpResponseHandler(getActivity(), false, getString(R.string.just_a_min)) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {
                super.onSuccess(statusCode, headers, res);
                // requestCode and data are inherited from the response handler; the list is only
                // rebuilt when the request code equals HTTP_SUCCESS.
                if (requestCode == PrirovelClient.HTTP_SUCCESS) {


                    // A host that is not an ActivityApartmentsSearchBase, or a reply without
                    // recent_searches, throws into the catch below, leaving the history item
                    // unchanged.
                    try {
                        ((ActivityApartmentsSearchBase) getActivity()).alSearches.clear();
                        JSONArray jaSearches = data.getJSONArray("recent_searches");
                        for (int i = 0; i < jaSearches.length(); i++) {
                            JSONObject jo = jaSearches.getJSONObject(i);
                            // Each array element is turned back into JSON text and parsed by Gson
                            // into a Search.
                            Search search = GsonWrapper.getInstance().fromJson(jo.toString(), Search.class);
                            ((ActivityApartmentsSearchBase) getActivity()).alSearches.add(search);
                        }
                        ((ActivityApartmentsSearchBase) getActivity()).searchHistory.setVisible(true);

                        // First-run chain: spotlight on the toolbar's menu views, then on hiding
                        // it a spotlight on the search button, then on hiding that a permission
                        // rationale dialog.
                        if (isFirstTime) {
                            Toolbar toolbar = ((ActivityApartmentsSearchBase) getActivity()).toolbar;
                            // Scans every toolbar child and builds a spotlight for each
                            // ActionMenuView it finds, since the menu icons live inside that view.
                            for (int i = 0; i < toolbar.getChildCount(); i++) {
                                final View v = toolbar.getChildAt(i);
                                if (v instanceof ActionMenuView) {
                                    ShowcaseView.Builder showCaseBuilder = new ShowcaseView.Builder(getActivity());
                                    showCaseBuilder.setTarget(new ViewTarget(v));
                                    showCaseBuilder.hideOnTouchOutside();
                                    showCaseBuilder.setContentTitle(getString(R.string.showcase_history));
                                    showCaseBuilder.setContentText(getString(R.string.showcase_history_expl));
                                    showCaseBuilder.setStyle(R.style.CustomShowcaseTheme2);

                                    final ShowcaseView scv = showCaseBuilder.build();

                                    showCaseBuilder.setShowcaseEventListener(new OnShowcaseEventListener() {
                                        @Override
                                        public void onShowcaseViewHide(ShowcaseView showcaseView) {
                                            ShowcaseView.Builder showCaseBuilder = new ShowcaseView.Builder(getActivity());
                                            showCaseBuilder.setTarget(new ViewTarget(btnSearch));
                                            showCaseBuilder.hideOnTouchOutside();
                                            showCaseBuilder.setContentTitle(getString(R.string.showcase_search));
                                            showCaseBuilder.setContentText(getString(R.string.showcase_search_expl));
                                            showCaseBuilder.setStyle(R.style.CustomShowcaseTheme2);

                                            final ShowcaseView scvSearch = showCaseBuilder.build();

                                            showCaseBuilder.setShowcaseEventListener(new OnShowcaseEventListener() {
                                                @Override
                                                public void onShowcaseViewHide(ShowcaseView showcaseView) {
                                                    // The rationale dialog appears only when location
                                                    // permission is missing; yes asks for it and no just
                                                    // closes the dialog.
                                                    if (!PermissionsUtil.isLocationPermissionGranted())
                                                        new Alerter(getActivity()).confirm(getString(R.string.wait_wait_wait), getString(R.string.permission_rationale), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                PermissionsUtil.askLocationPermission(getActivity());
                                                            }
                                                        }, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        });
                                                }

                                                @Override
                                                public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                                                }

                                                @Override
                                                public void onShowcaseViewShow(ShowcaseView showcaseView) {

                                                }
                                            });
                                            scvSearch.hideButton();
                                            scvSearch.show();

                                        }

                                        @Override
                                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                                        }

                                        @Override
                                        public void onShowcaseViewShow(ShowcaseView showcaseView) {

                                        }
                                    });
                                    // The spotlight's own button is hidden, so it closes through
                                    // the outside tap enabled above.
                                    scv.hideButton();
                                    scv.show();
                                }
                            }
                        } else {
                            // Later launches skip the rationale and ask for permission directly
                            // when it is missing.
                            if (!PermissionsUtil.isLocationPermissionGranted())
                                PermissionsUtil.askLocationPermission(getActivity());

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }


            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface throws ClassCastException here, which
            // is printed and leaves the field null.
            iSearchFragToActivity = (ISearchFragToActivity) activity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation, fixing the date the picker starts from.
        calendar = Calendar.getInstance();

    }

    /**
     * Must run before onActivityCreated, since setListeners and the search-field text there read
     * these views.
     */
    protected void initBaseViews(View v) {
        llContent = (LinearLayout) v.findViewById(R.id.ll_form_content);
        llRangeBars = (LinearLayout) v.findViewById(R.id.ll_range_bars);
        llRangePrice = (LinearLayout) v.findViewById(R.id.ll_range_price);
        llRangeRooms = (LinearLayout) v.findViewById(R.id.ll_range_rooms);
        llRangeFloor = (LinearLayout) v.findViewById(R.id.ll_range_floor);
        llRangeMr = (LinearLayout) v.findViewById(R.id.ll_range_mr);
        btnClear = (Button) v.findViewById(R.id.btn_clear);
        tvCustomAreaIn = (PrirovelTextViewBold) v.findViewById(R.id.tv_area_in);
        tvEnterDate = (TextView) v.findViewById(R.id.tv_enter_date);
        tvDate = (TextView) v.findViewById(R.id.tv_date);


        tvPriceFrom = (TextView) v.findViewById(R.id.tv_price_from);
        tvPriceTo = (TextView) v.findViewById(R.id.tv_price_to);
        tvRoomsFrom = (TextView) v.findViewById(R.id.tv_rooms_from);
        tvRoomsTo = (TextView) v.findViewById(R.id.tv_rooms_to);

        etSearch = (EditText) v.findViewById(R.id.et_search);
        // A null key listener stops keyboard editing, so the field only reacts to taps, which open
        // the map screen.
        etSearch.setKeyListener(null);
        // Saved before any change so populateTextview can restore the background later.
        originalDrawable = etSearch.getBackground();
        llSpinners = (LinearLayout) v.findViewById(R.id.ll_spinners);
        tvSeekBarRadius = (TextView) v.findViewById(R.id.tv_radius_value);
        tvRadiusTitle = (TextView) v.findViewById(R.id.tv_radius_title);
        btnSearch = (Button) v.findViewById(R.id.btn_search);
        rbPrice = (RangeBar) v.findViewById(R.id.rangebar_price);
        rbRooms = (RangeBar) v.findViewById(R.id.rangebar_rooms);
        df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        // Ten ticks with the thumbs at both ends, 0 and 9, give the widest default rooms range;
        // this bar gets no tag or listener here.
        rbRooms.setTickCount(10);
        rbRooms.setTickHeight(0);
        rbRooms.setThumbIndices(0, 9);

        // Each rooms index is worth half a room: index 0 prints 0 and index 3 would print 1.5.
        tvRoomsFrom.setText(df.format(0.5f * rbRooms.getLeftIndex()));
        tvRoomsTo.setText(getString(R.string.doesnt_matter));


        tvFloorFrom = (TextView) v.findViewById(R.id.tv_floor_from);
        tvFloorTo = (TextView) v.findViewById(R.id.tv_floor_to);

        rbFloor = (RangeBar) v.findViewById(R.id.rangebar_floor);
        // Floor bar: ten ticks, thumbs at both ends, tagged so onIndexChangeListener formats floor
        // labels.
        rbFloor.setTickCount(10);
        rbFloor.setTickHeight(0);
        rbFloor.setThumbIndices(0, 9);
        rbFloor.setTag(TAG_FLOOR);
        rbFloor.setOnRangeBarChangeListener(this);

        tvFloorFrom.setText(getString(R.string.ground_floor));
        tvFloorTo.setText(getString(R.string.doesnt_matter));


        tvMrFrom = (TextView) v.findViewById(R.id.tv_mr_from);
        tvMrTo = (TextView) v.findViewById(R.id.tv_mr_to);


        rbMr = (RangeBar) v.findViewById(R.id.rangebar_mr);
        // The tens-valued bar has thirty ticks, indices 0 to 29, with the thumbs at both ends by
        // default.
        rbMr.setTickCount(30);
        rbMr.setTickHeight(0);
        rbMr.setThumbIndices(0, 29);
        rbMr.setTag(TAG_MR);
        rbMr.setOnRangeBarChangeListener(this);

        tvMrFrom.setText(df.format((float) (rbFloor.getLeftIndex())));
        tvMrTo.setText(getString(R.string.doesnt_matter));


        tvAdvancedSearch = (TextView) v.findViewById(R.id.tv_advanced);

        spinnerRoomOrApartment = (Spinner) v.findViewById(R.id.spinner_room_or_apartment);

        spinnerIsFromBroker = (Spinner) v.findViewById(R.id.spinner_from_broker);

        sv = (ScrollView) v.findViewById(R.id.sv);


    }

    @Override
    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
        try {
            String tag = (String) rangeBar.getTag();
            if (tag.equals(TAG_FLOOR)) {
                // Floor labels: left index 0 reads ground floor and the right end, index 9, reads
                // doesn't matter; thumbs at 2 and 4 show 2 and 5, the right label being index plus
                // one.
                tvFloorFrom.setText(leftThumbIndex == 0 ? getString(R.string.ground_floor) : df.format((float) leftThumbIndex));
                tvFloorTo.setText(rightThumbIndex == 9 ? getString(R.string.doesnt_matter) : df.format(rightThumbIndex + 1.0f));
            } else if (tag.equals(TAG_MR)) {
                // Each index stands for ten: left 3 shows 30, right 12 shows 120, and right index
                // 29 shows doesn't matter.
                tvMrFrom.setText(leftThumbIndex == 0 ? df.format(leftThumbIndex * 10) : df.format(leftThumbIndex * 10f));
                tvMrTo.setText(rightThumbIndex == 29 ? getString(R.string.doesnt_matter) : df.format(rightThumbIndex * 10f));
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Needs the views bound by initBaseViews; it is called once from onActivityCreated.
     */
    private void setListeners() {
        tvAdvancedSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAdvancedSearchEnabled = !isAdvancedSearchEnabled;
                if (isAdvancedSearchEnabled) {
                    llRangeFloor.setVisibility(View.VISIBLE);
                    llRangeMr.setVisibility(View.VISIBLE);
                } else {
                    llRangeFloor.setVisibility(View.GONE);
                    llRangeMr.setVisibility(View.GONE);
                }

            }
        });


        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets enterDate to empty, the no-date value, and restores the
                // immediate label.
                btnClear.setVisibility(View.INVISIBLE);
                enterDate = "";
                tvDate.setText(R.string.immediate);
            }
        });

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the fragment's creation date rather than the last pick; the chosen
                // value comes back through dateSetListener.
                new DatePickerDialog(getActivity(), 0, dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The listener is assigned after the click handler that uses it. That works because
        // dateSetListener is only read when the date view is tapped, which happens after
        // setListeners returns.
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            // the callback received when the user "sets" the Date in the
            // DatePickerDialog
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so one is added before building both the
                // stored string and the day/month/year label.
                monthOfYear += 1;
                enterDate = year + "-" + monthOfYear + "-" + dayOfMonth;
                tvDate.setText(dayOfMonth + "/" + (monthOfYear) + "/" + year);
                btnClear.setVisibility(View.VISIBLE);
            }
        };


        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current area, with points null before any area is chosen, and a
                // non-null list must really be an ArrayList or the cast throws.
                Intent intent = new Intent(getActivity(), ActivityApartmentsSearchOnMap.class);
                intent.putParcelableArrayListExtra("points", (ArrayList<LatLng>) points);
                intent.putExtra("city", city);
                // Started from the activity, not the fragment, so the PLACE_RETRIEVED result goes
                // to the activity's result handler.
                getActivity().startActivityForResult(intent, ActivityApartmentsSearchBase.PLACE_RETRIEVED);
            }
        });

        // Option ids: -1 for doesn't matter, 0 for yes, 1 for no.
        List<SpinnerObject> isFromBrokerSpinnerObjects = new ArrayList<>();
        isFromBrokerSpinnerObjects.add(new SpinnerObject("-1", getString(R.string.doesnt_matter), null));
        isFromBrokerSpinnerObjects.add(new SpinnerObject("0", getString(R.string.yes), null));
        isFromBrokerSpinnerObjects.add(new SpinnerObject("1", getString(R.string.no), null));

        ArrayAdapter<SpinnerObject> adapterIsFromBroker = new ArrayAdapter<SpinnerObject>(getActivity(), R.layout.item_spinner, isFromBrokerSpinnerObjects);
        spinnerIsFromBroker.setAdapter(adapterIsFromBroker);
        spinnerIsFromBroker.setOnItemSelectedListener(onIsFromBrokerSpinnerSelected);
    }

    /**
     * Built when the fragment is constructed, so it already exists when setListeners attaches it.
     */
    private AdapterView.OnItemSelectedListener onIsFromBrokerSpinnerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                   int position, long id) {
            checkIsFromBrokerAdapter++;

            if (checkIsFromBrokerAdapter > 1) {
                // Posted so the scroll runs after the spinner selection's layout pass and reaches
                // the true bottom.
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


    /**
     * Stores a marked area for the next map launch, shows the area-in label and puts the city name
     * in the search field.
     */
    public void populateTextview(List<LatLng> points, String city, String polygon) {
        this.polygon = polygon;
        this.city = city;
        this.points = points;
        tvCustomAreaIn.setVisibility(View.VISIBLE);
        // The null check skips the restore when no background was captured in initBaseViews.
        if (originalDrawable != null) etSearch.setBackground(originalDrawable);
        etSearch.setText(city);
    }

    @Override
    public void onPlacesRetreived(List<Place> places, List<ChoiceItem> alSingleChoice) {

    }

    /**
     * Only a null place has an effect: an alert with the forgot-address message and a single yes
     * button.
     */
    @Override
    public void onPlaceExtraInfoReceived(Place place) {
        if (place == null)
            new Alerter(getActivity()).alert(getString(R.string.forgot_address), getString(R.string.yes));
    }
}
