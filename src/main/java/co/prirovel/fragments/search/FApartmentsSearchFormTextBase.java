/*
 * Apartment search form shared by both search forms: initBaseViews binds the views and sets up the
 * floor and size range bars, then onActivityCreated picks a starting place and calls setListeners
 * to wire the date picker, advanced toggle, place picker, recent-searches link and broker spinner.
 * The chosen filter values are kept in fields such as chosenPlace, chosenRadius and enterDate, or
 * shown in the range bar labels, where subclasses can read them when building a search. Picking a
 * place is handed to a separate suggestions activity, and the picked place is shown through
 * populateTextview. The floor and size bars share one change listener that tells them apart by
 * their view tags.
 */
package co.prirovel.fragments.search;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.activities.ActivityLocationsSearchSuggestions;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchBase;
import co.prirovel.activities.apartments.lists.search.ActivityRecentSearches;
import co.prirovel.entities.ChoiceItem;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.entities.SpinnerObject;
import co.prirovel.fragments.FBase;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.interfaces.IGooglePlacesListener;
import co.prirovel.interfaces.ISearchFragToActivity;
import co.prirovel.singletons.PrirovelLocationManager;

import com.edmodo.rangebar.RangeBar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself as the change listener for the floor and size range bars it sets up in
 * initBaseViews.
 */
public class FApartmentsSearchFormTextBase extends FBase implements RangeBar.OnRangeBarChangeListener, IGooglePlacesListener {
    Calendar calendar;
    public Place chosenPlace;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    protected TextView tvDate;
    protected SeekBar seekBarRadius;
    protected TextView tvSeekBarRadius;
    protected ScrollView sv;
    protected Spinner spinnerIsFromBroker;
    protected Spinner spinnerRoomOrApartment;

    LinearLayout llSpinners;
    LinearLayout llRangeBars;
    LinearLayout llRangePrice;
    LinearLayout llRangeFloor;
    LinearLayout llRangeMr;
    LinearLayout llRangeRooms;
    LinearLayout llContent;

    TextView tvAdvancedSearch;

    Button btnClear;
    TextView tvEnterDate;
    protected TextView tvPriceFrom;
    protected TextView tvPriceTo;
    protected TextView tvRoomsFrom;
    protected TextView tvRoomsTo;
    protected TextView tvFloorFrom;
    protected TextView tvFloorTo;
    protected TextView tvMrFrom;
    protected TextView tvMrTo;
    protected TextView tvRecentSearches;

    protected ISearchFragToActivity iSearchFragToActivity;

    protected RangeBar rbPrice;
    protected RangeBar rbRooms;
    private RangeBar rbMr;
    private RangeBar rbFloor;

    public EditText etSearch;

    public Button btnSearch;
    protected TextView tvImLookingFor;
    protected TextView tvRadiusTitle;

    /**
     * Search radius, in km or miles depending on the stored country; stays 0 until
     * getRadiusStringByValue first runs, which sets it to bar progress plus one.
     */
    protected double chosenRadius = 0d;
    /**
     * Chosen move-in date as year-month-day without zero padding; the empty string means no date,
     * which the form shows as immediate.
     */
    protected String enterDate = "";
    protected DecimalFormat df;
    /**
     * Flipped by the advanced-search link; while true the floor and size range rows are visible.
     */
    protected boolean isAdvancedSearchEnabled = false;
    /**
     * True only on the first onResume while the stored first_startup_search_form flag is still
     * true or unset.
     */
    boolean isFirstTime = true;
    protected Drawable originalDrawable;

    /**
     * Relies on initBaseViews having already bound etSearch and the views setListeners touches;
     * otherwise these calls throw a NullPointerException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With a last known location the starting place is the user's own position, labelled
        // around me, with latitude and longitude as strings. Without one, chosenPlace is left as
        // it was and the field shows an address prompt worded by gender, using the male wording
        // when no user is loaded.
        if (PrirovelLocationManager.getInstance().getLastKnownLocation() != null) {
            chosenPlace = new Place(
                getString(R.string.around_me),
                String.valueOf(PrirovelLocationManager.getInstance().getLastKnownLocation().latitude),
                String.valueOf(PrirovelLocationManager.getInstance().getLastKnownLocation().longitude)
            );
        } else {
            if (Me.getInstance() != null) {
                if (Me.getInstance().isMale()) {
                    etSearch.setText(R.string.male_enter_address);
                } else {
                    etSearch.setText(R.string.female_enter_address);
                }
            } else {
                etSearch.setText(R.string.male_enter_address);
            }
        }

        setListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag reads as true when it was never saved, so the first resume sees true and stores
        // false at once; every later resume, even after a restart, sets isFirstTime to false.
        if (PrirovelSpHelper.loadBooleanDefaultTrue("first_startup_search_form")) {
            isFirstTime = true;
            PrirovelSpHelper.saveBoolean("first_startup_search_form", false);
        } else {
            isFirstTime = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement ISearchFragToActivity, the ClassCastException is caught
        // and printed and iSearchFragToActivity stays null.
        if (context instanceof Activity) {
            try {
                this.iSearchFragToActivity = (ISearchFragToActivity) context;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the date of fragment creation; the date picker opens on it, and picking a date
        // does not move it.
        calendar = Calendar.getInstance();
    }

    /**
     * Tags set on the floor and size bars so onIndexChangeListener, which both share, can tell
     * which bar moved.
     */
    private static final String TAG_FLOOR = "Floor";
    private static final String TAG_MR = "Mr";

    protected int checkRoomAdapter = 0;
    /**
     * Counts broker spinner selection callbacks so the first one, which the spinner delivers for
     * its initial selection after the adapter is set, does not scroll the form.
     */
    protected int checkIsFromBrokerAdapter = 0;

    /** The radius bar of both forms: the title follows the bar, and getRadiusStringByValue keeps the radius in chosenRadius. */
    protected final SeekBar.OnSeekBarChangeListener onRadiusChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            tvRadiusTitle.setText(getRadiusStringByValue(progress));
        }
    };

    /**
     * Progress 0 maps to radius 1; for example progress 4 gives chosenRadius 5 and, with the
     * stored country Israel, the radius_search text followed by ": (5 " and the km text. Any other
     * non-empty country uses miles. With no stored country the radius is still updated but an
     * empty string is returned, so the title goes blank.
     */
    protected String getRadiusStringByValue(int value) {
        chosenRadius = value + 1;
        String radiusSearchText = "";
        String country = PrirovelSpHelper.loadString("country");
        if (country != null && !country.equals("")) {
            if (country.equals("Israel")) {
                radiusSearchText = getString(R.string.radius_search) + ": (" + df.format(chosenRadius) + " " + getString(R.string.km) + ")";
            } else {
                radiusSearchText = getString(R.string.radius_search) + ": (" + df.format(chosenRadius) + " " + getString(R.string.miles) + ")";
            }
        }
        return radiusSearchText;
    }

    protected void initBaseViews(View v) {
        llContent = (LinearLayout) v.findViewById(R.id.ll_form_content);

        llRangeBars = (LinearLayout) v.findViewById(R.id.ll_range_bars);

        llRangePrice = (LinearLayout) v.findViewById(R.id.ll_range_price);

        llRangeRooms = (LinearLayout) v.findViewById(R.id.ll_range_rooms);

        llRangeFloor = (LinearLayout) v.findViewById(R.id.ll_range_floor);

        llRangeMr = (LinearLayout) v.findViewById(R.id.ll_range_mr);

        btnClear = (Button) v.findViewById(R.id.btn_clear);

        tvEnterDate = (TextView) v.findViewById(R.id.tv_enter_date);
        tvDate = (TextView) v.findViewById(R.id.tv_date);

        tvPriceFrom = (TextView) v.findViewById(R.id.tv_price_from);

        tvPriceTo = (TextView) v.findViewById(R.id.tv_price_to);


        tvRoomsFrom = (TextView) v.findViewById(R.id.tv_rooms_from);
        tvRoomsTo = (TextView) v.findViewById(R.id.tv_rooms_to);

        etSearch = (EditText) v.findViewById(R.id.et_search);
        // With no key listener the field takes no typing and works as a button that opens the
        // place suggestions screen; the background is saved so populateTextview can put it back
        // after it has been changed.
        etSearch.setKeyListener(null);
        originalDrawable = etSearch.getBackground();

        llSpinners = (LinearLayout) v.findViewById(R.id.ll_spinners);
        seekBarRadius = (SeekBar) v.findViewById(R.id.seekbar_radius);
        tvSeekBarRadius = (TextView) v.findViewById(R.id.tv_radius_value);
        tvRadiusTitle = (TextView) v.findViewById(R.id.tv_radius_title);
        tvRecentSearches = (TextView) v.findViewById(R.id.tv_recent_searches);

        btnSearch = (Button) v.findViewById(R.id.btn_search);

        rbPrice = (RangeBar) v.findViewById(R.id.rangebar_price);

        rbRooms = (RangeBar) v.findViewById(R.id.rangebar_rooms);

        // At most one fraction digit, so whole values print without a decimal point, e.g. 5.0 as 5
        // and 2.5 as 2.5.
        df = new DecimalFormat();
        df.setMaximumFractionDigits(1);

        tvFloorFrom = (TextView) v.findViewById(R.id.tv_floor_from);
        tvFloorTo = (TextView) v.findViewById(R.id.tv_floor_to);
        rbFloor = (RangeBar) v.findViewById(R.id.rangebar_floor);
        // Ten ticks give floor indices 0 to 9; the thumbs start at both ends, so the default range
        // is ground floor to doesn't matter.
        rbFloor.setTickCount(10);
        rbFloor.setTickHeight(0f);
        rbFloor.setThumbIndices(0, 9);
        rbFloor.setTag(TAG_FLOOR);
        rbFloor.setOnRangeBarChangeListener(this);
        tvFloorFrom.setText(getString(R.string.ground_floor));
        tvFloorTo.setText(getString(R.string.doesnt_matter));

        tvMrFrom = (TextView) v.findViewById(R.id.tv_mr_from);
        tvMrTo = (TextView) v.findViewById(R.id.tv_mr_to);
        rbMr = (RangeBar) v.findViewById(R.id.rangebar_mr);
        // Thirty ticks give indices 0 to 29, each step worth 10 in the shown size, with the top
        // index shown as no upper limit.
        rbMr.setTickCount(30);
        rbMr.setTickHeight(0f);
        rbMr.setThumbIndices(0, 29);
        rbMr.setTag(TAG_MR);
        rbMr.setOnRangeBarChangeListener(this);
        // rbFloor's left thumb was just put at index 0, so this label starts as 0.
        tvMrFrom.setText(df.format((float) rbFloor.getLeftIndex()));
        tvMrTo.setText(getString(R.string.doesnt_matter));

        tvAdvancedSearch = (TextView) v.findViewById(R.id.tv_advanced);

        spinnerRoomOrApartment = (Spinner) v.findViewById(R.id.spinner_room_or_apartment);
        spinnerIsFromBroker = (Spinner) v.findViewById(R.id.spinner_from_broker);

        sv = (ScrollView) v.findViewById(R.id.sv);
    }

    @Override
    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
        // A bar whose tag is not a String, or is null, fails the cast or the equals call; the
        // exception is only printed and no label changes.
        try {
            String tag = (String) rangeBar.getTag();

            if (tag.equals(TAG_FLOOR)) {
                // Index 0 reads as ground floor and index 9 as doesn't matter; e.g. thumbs at 2
                // and 9 show 2 and the doesn't-matter text.
                tvFloorFrom.setText(leftThumbIndex == 0 ? getString(R.string.ground_floor) : df.format((float) leftThumbIndex));
                tvFloorTo.setText(rightThumbIndex == 9 ? getString(R.string.doesnt_matter) : df.format((float) rightThumbIndex));
            } else if (tag.equals(TAG_MR)) {
                // Size labels are the index times ten, e.g. thumbs at 5 and 12 show 50 and 120;
                // index 29 on the right shows doesn't matter instead.
                tvMrFrom.setText(leftThumbIndex == 0 ? df.format(leftThumbIndex * 10) : df.format((float) leftThumbIndex * 10));
                tvMrTo.setText(rightThumbIndex == 29 ? getString(R.string.doesnt_matter) : df.format((float) rightThumbIndex * 10));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setListeners() {
        tvAdvancedSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only visibility changes; the floor and size bars keep their thumb positions
                // while hidden.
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
                // Returns to no date: an empty enterDate and the immediate label, with the clear
                // button hidden until a new date is picked.
                btnClear.setVisibility(View.INVISIBLE);
                enterDate = "";
                tvDate.setText(R.string.immediate);
            }
        });

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dateSetListener is assigned further down in this same method, before any click
                // can happen, so it is set when the dialog opens.
                new DatePickerDialog(getActivity(), 0, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // listener for date picker for finder
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, so it is shifted by one for both the stored
                // value and the day/month/year label, e.g. monthOfYear 0 becomes 1.
                int monthInNumber = monthOfYear + 1;
                enterDate = year + "-" + monthInNumber + "-" + dayOfMonth;
                tvDate.setText(dayOfMonth + "/" + monthInNumber + "/" + year);
                btnClear.setVisibility(View.VISIBLE);
            }
        };

        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ActivityLocationsSearchSuggestions.class);
                // The current chosenPlace, possibly null, goes along to the suggestions screen;
                // starting it through the activity means the PLACE_RETRIEVED result reaches the
                // activity's onActivityResult rather than this fragment's.
                i.putExtra("mode", 0);
                i.putExtra("place", chosenPlace);
                getActivity().startActivityForResult(i, ActivityApartmentsSearchBase.PLACE_RETRIEVED);
            }
        });

        tvRecentSearches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking errors are caught in two layers, so the recent-searches screen still
                // opens when sending an event fails.
                try {
                    Tracker t = ((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker();
                    t.send(new HitBuilders.EventBuilder().setCategory("Android Search Form Recent Searches").setAction("Search Form Recent Searches").build());
                    try {
                        JSONObject prop = new JSONObject();
                        prop.put("Search Form Recent Searches", "");
                        ((PrirovelApplication) getActivity().getApplicationContext()).getmMixpanel().track("Android Search Form Recent Searches", prop);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Intent intentRecentSearches = new Intent(getActivity(), ActivityRecentSearches.class);
                Bundle bundleSearches = new Bundle();
                // The host must be an ActivityApartmentsSearchBase, or this cast throws; its
                // alSearches list is passed as parcelables under the key searches.
                bundleSearches.putParcelableArrayList("searches", ((ActivityApartmentsSearchBase) getActivity()).alSearches);
                intentRecentSearches.putExtras(bundleSearches);
                startActivity(intentRecentSearches);
            }
        });

        List<SpinnerObject> isFromBrokerSpinnerObjects = new ArrayList<>();

        // Ids as listed: -1 for doesn't matter, 0 for yes, 1 for no; doesn't matter comes first
        // and so is the spinner's default selection.
        isFromBrokerSpinnerObjects.add(new SpinnerObject("-1", getString(R.string.doesnt_matter), null));
        isFromBrokerSpinnerObjects.add(new SpinnerObject("0", getString(R.string.yes), null));
        isFromBrokerSpinnerObjects.add(new SpinnerObject("1", getString(R.string.no), null));

        ArrayAdapter<SpinnerObject> adapterIsFromBroker = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, isFromBrokerSpinnerObjects);
        spinnerIsFromBroker.setAdapter(adapterIsFromBroker);
        spinnerIsFromBroker.setOnItemSelectedListener(onIsFromBrokerSpinnerSelected);
    }

    // Scrolls the form to the bottom once the user changes the broker choice
    private AdapterView.OnItemSelectedListener onIsFromBrokerSpinnerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView,
                                   View selectedItemView, int position, long id) {
            checkIsFromBrokerAdapter++;
            if (checkIsFromBrokerAdapter > 1) {
                // Posting defers the scroll until after the pending layout pass, so it reaches the
                // real bottom of the content.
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

    @Override
    public void onPlacesRetreived(final List<Place> places, final List<ChoiceItem> alSingleChoice) {

    }

    /**
     * Stores the place even when the view is gone; with the view present it restores the saved
     * background and shows the place description.
     */
    public void populateTextview(Place p) {
        chosenPlace = p;
        if (etSearch != null) {
            if (originalDrawable != null) {
                etSearch.setBackground(originalDrawable);
            }
            etSearch.setText(p.getDescription());
        }
    }
}
