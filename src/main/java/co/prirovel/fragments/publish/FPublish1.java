/*
 * Runs the first step of publishing an apartment: the user picks an address, enters a house number
 * and, unless the private-house box is checked, an apartment number and a floor. The search screen
 * is started for result on the host activity. The chosen place reaches this fragment through
 * populateTextview and populateBackground. GeoLocationHelper is passed this fragment as its
 * listener, and onPlaceExtraInfoReceived sets the apartment location and loads a count of people
 * searching nearby. State shared with later steps lives on the host ActivityPublishBase
 * (apartment, place, fieldsToPublish, maxFields, default size). Tapping tvLeft validates the form,
 * copies it into the apartment and posts it. If the reply has no "errors", the step moves from
 * STEP1 to STEP2 through iPublish, which onAttach takes from the host.
 */
package co.prirovel.fragments.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.ActivityLocationsSearchSuggestions;
import co.prirovel.activities.bases.ActivityPublishBase;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.PrirovelLocation;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.entities.Publisher;
import co.prirovel.helpers.GeoLocationHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.interfaces.IGooglePlacesListener;
import co.prirovel.interfaces.IPublishApartment;
import co.prirovel.singletons.GsonWrapper;
import co.prirovel.utils.DateUtil;
import co.prirovel.utils.views.PrirovelEditText;
import co.prirovel.utils.views.PrirovelTextView;
import co.prirovel.utils.views.PrirovelTextViewBold;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.iangclifton.android.floatlabel.FloatLabel;

import org.apache.http.Header;

public class FPublish1 extends FPublishBase implements IGooglePlacesListener {

    /**
     * Because startActivityForResult is called on the activity rather than the fragment, the
     * result with this code is delivered to the host activity.
     */
    private static final int SEARCH_PLACE_CODE = 999;

    PrirovelTextView          tvBlockAppear;
    PrirovelTextViewBold      tvPplSearching;
    CheckBox                cb;
    PrirovelEditText          etSearch;
    FloatLabel              flApartmentNum;
    FloatLabel              flFloor;
    FloatLabel              flHouseNum;
    RelativeLayout          rlSearch1;
    RelativeLayout          rlParent;
    RelativeLayout          rlFields;
    RelativeLayout          rlCb;
    RelativeLayout          rlFls;

    Me me;
    /**
     * Kept in a field, so after the view is rebuilt onActivityCreated can copy its description
     * back into etSearch.
     */
    Place chosenPlace;

    public FPublish1() {}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is added to the bundle, so chosenPlace lasts only as long as this fragment
        // instance.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityLocationsSearchSuggestions.class);
                intent.putExtra("mode", 0);
                if (chosenPlace != null) {
                    intent.putExtra("place", chosenPlace);
                }
                getActivity().startActivityForResult(intent, SEARCH_PLACE_CODE);
            }
        });

        if (chosenPlace != null && etSearch != null) {
            etSearch.setText(chosenPlace.getDescription());
        }

        // Before layout the measured size is still 0. The listener waits for the first layout,
        // removes itself so it runs once, then records the size both here and on the host before
        // drawing the background.
        ViewTreeObserver vto = ivBackground.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ((ActivityPublishBase) getActivity()).defaultWidth = width = ivBackground.getMeasuredWidth();
                ((ActivityPublishBase) getActivity()).defaultHeight = height = ivBackground.getMeasuredHeight();

                setPlaceBackground(3);
            }
        });

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate must run first: setApartmentObjectDetails calls Integer.parseInt on the
                // same fields that validate has checked with isNumeric.
                if (validate()) {
                    setApartmentObjectDetails();
                    Apartment ap = ((ActivityPublishBase) getActivity()).apartment;
                    PrirovelClientUsage.addNewApartment("", ap, chosenPlace, new PrirovelAsyncHttpResponseHandler(getActivity(), true, getActivity().getString(R.string.publish_saving_details)) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            try {
                                // A reply with "errors" does nothing in this callback, so the user
                                // stays on step 1.
                                if (!data.has("errors")) {

                                    ((ActivityPublishBase) getActivity()).apartment = GsonWrapper.getInstance().fromJson(data.toString(), Apartment.class);

                                    // The apartment returned by the server replaces the local one
                                    // before the step changes, so later steps work with the
                                    // server's copy.
                                    iPublish.move(((ActivityPublishBase) getActivity()).STEP1, ((ActivityPublishBase) getActivity()).STEP2);
                                }
                            } catch (Exception ex) {
                                // Any parse or cast failure falls back to a generic error message.
                                ex.printStackTrace();
                                ((ActivityPublishBase) getActivity()).showResponseMessage(getString(R.string.oops), getString(R.string.error_again_male), 42);
                            }
                        }
                    });
                }

            }
        });

        // populateFields calls cb.setChecked before the listener below is attached, so the flip
        // animation does not run for the loaded state. populateFields applies an instant fade
        // instead.
        if (((ActivityPublishBase) getActivity()).isEdit) {
            populateFields(((ActivityPublishBase) getActivity()).apartment);
        }

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box flips out rlFields (apartment number and floor) and shows the
                // notice. validate and setApartmentObjectDetails then skip those fields.
                if (isChecked) {
                    tvBlockAppear.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FlipOutX).duration(800).playOn(rlFields);
                } else {
                    tvBlockAppear.setVisibility(View.GONE);
                    YoYo.with(Techniques.FlipInX).duration(800).playOn(rlFields);
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with one message. The location is set only
     * in onPlaceExtraInfoReceived, so typed search text alone fails the first check. For example,
     * with the box checked, house "12" and an empty floor, the result is true because the floor is
     * never checked.
     */
    public boolean validate() {
        if (((ActivityPublishBase) getActivity()).apartment.getLocation() == null) {
            ((ActivityBase) getActivity()).showResponseMessage(getActivity().getString(R.string.oops), getActivity().getString(R.string.enter_address_for_apartment), 42);
            return false;
        }

        else if(flHouseNum.getEditText().getText().toString() == null || flHouseNum.getEditText().getText().toString().equals("")) {
            ((ActivityBase) getActivity()).showResponseMessage(getActivity().getString(R.string.oops), getActivity().getString(R.string.house_num_empty), 42);
            return false;
        }

        if (!isNumeric(flHouseNum.getEditText().getText().toString())) {
            ((ActivityBase) getActivity()).showResponseMessage(getActivity().getString(R.string.oops), getActivity().getString(R.string.house_num_numeric), 42);
            return false;
        }

        // Apartment number and floor are required only when the box is unchecked.
        if (!cb.isChecked())  {

            if(flApartmentNum.getEditText().getText().toString() == null || flApartmentNum.getEditText().getText().toString().equals("")) {
                ((ActivityBase) getActivity()).showResponseMessage(getActivity().getString(R.string.oops), getActivity().getString(R.string.apartment_num_empty), 42);
                return false;
            }

            if(!isNumeric(flApartmentNum.getEditText().getText().toString())) {
                ((ActivityBase) getActivity()).showResponseMessage(getActivity().getString(R.string.oops), getActivity().getString(R.string.apartment_num_numeric), 42);
                return false;
            }

            if(flFloor.getEditText().getText().toString() == null || flFloor.getEditText().getText().toString().equals("")) {
                ((ActivityBase) getActivity()).showResponseMessage(getActivity().getString(R.string.oops), getActivity().getString(R.string.floor_empty), 42);
                return false;
            }

            if(!isNumeric(flFloor.getEditText().getText().toString())) {
                ((ActivityBase) getActivity()).showResponseMessage(getActivity().getString(R.string.oops), getActivity().getString(R.string.floor_num_numeric), 42);
                return false;
            }
        }

        return true;
    }

    /**
     * Copies the form into the host's apartment and keeps fieldsToPublish in step with it.
     * createdAt is derived from timeInserted, and the publisher comes from Me. With the box
     * checked, maxFields is 13, private_house is added, and floor_number and apartment_number are
     * removed. With it unchecked and floor "3", apartment "7", the result is floor 3, apartment 7,
     * both names added and maxFields 15.
     */
    public void setApartmentObjectDetails () {
        Apartment apartment = ((ActivityPublishBase) getActivity()).apartment;
        long time = apartment.getTimeInserted();
        apartment.setCreatedAt(DateUtil.getDateStringEntered(time));

        Publisher p = new Publisher();
        p.setIdFacebook(me.getFacebookId());
        p.setProvider(me.getProvider());
        p.setUsername(me.getUsername());
        apartment.setPublisher(p);

        // An empty house number removes the name, so a field cleared since an earlier save is not
        // listed.
        if (!flHouseNum.getEditText().getText().toString().equals("")) {
            ((ActivityPublishBase) getActivity()).fieldsToPublish.add("block_number");
            apartment.setBlockNumber(Integer.parseInt(flHouseNum.getEditText().getText().toString()));
        } else {
            ((ActivityPublishBase) getActivity()).fieldsToPublish.remove("block_number");
        }

        if (cb.isChecked()) {
            ((ActivityPublishBase) getActivity()).maxFields = 13;
            apartment.setPrivateHouse(true);
            ((ActivityPublishBase) getActivity()).fieldsToPublish.add("private_house");
            ((ActivityPublishBase) getActivity()).fieldsToPublish.remove("floor_number");
            ((ActivityPublishBase) getActivity()).fieldsToPublish.remove("apartment_number");
        } else {

            ((ActivityPublishBase) getActivity()).maxFields = 15;
            apartment.setPrivateHouse(false);
            ((ActivityPublishBase) getActivity()).fieldsToPublish.remove("private_house");

            if (!flFloor.getEditText().getText().toString().equals("")) {
                apartment.setFloor(Integer.parseInt(flFloor.getEditText().getText().toString()));
                ((ActivityPublishBase) getActivity()).fieldsToPublish.add("floor_number");
            } else {
                ((ActivityPublishBase) getActivity()).fieldsToPublish.remove("floor_number");
            }

            if (!flApartmentNum.getEditText().getText().toString().equals("")) {
                apartment.setApartmentNumber(Integer.parseInt(flApartmentNum.getEditText().getText().toString()));
                ((ActivityPublishBase) getActivity()).fieldsToPublish.add("apartment_number");
            } else {
                ((ActivityPublishBase) getActivity()).fieldsToPublish.remove("apartment_number");
            }
        }
    }

    /**
     * Used in edit mode. It takes chosenPlace from the host and shows the containers that
     * populateBackground would otherwise reveal. The zero-duration fades set rlFields to match the
     * checkbox without visible animation.
     */
    private void populateFields(Apartment ap) {
        chosenPlace = ((ActivityPublishBase) getActivity()).place;
        etSearch.setText(ap.getLocation().getName());

        rlCb.setVisibility(View.VISIBLE);
        rlFields.setVisibility(View.VISIBLE);
        rlFls.setVisibility(View.VISIBLE);

        if (ap.isPrivateHouse()) {
            cb.setChecked(true);
            YoYo.with(Techniques.FadeOut).duration(0).playOn(rlFields);
        } else {
            cb.setChecked(false);
            YoYo.with(Techniques.FadeIn).duration(0).playOn(rlFields);
        }

        // Step1
        flApartmentNum.getEditText().setText(ap.getApartmentNumber() + "");
        flFloor.getEditText().setText(ap.getFloor() + "");
        flHouseNum.getEditText().setText(ap.getBlockNumber() + "");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = Me.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_publish1, container, false);

        // First step
        tvBlockAppear = (PrirovelTextView) v.findViewById(R.id.tv_block_appear_in_search);
        // tvLeft and ivBackground are fields inherited from FPublishBase; onActivityCreated uses
        // both, so they must be bound here.
        tvLeft = (PrirovelTextViewBold) v.findViewById(R.id.tv_left);
        etSearch                = (PrirovelEditText) v.findViewById(R.id.et_search);
        flFloor                 = (FloatLabel) v.findViewById(R.id.fl_floor_num);
        flHouseNum              = (FloatLabel) v.findViewById(R.id.fl_house_num);
        flApartmentNum          = (FloatLabel) v.findViewById(R.id.fl_apartment_num);
        rlFields                = (RelativeLayout) v.findViewById(R.id.rl_fields);
        cb                      = (CheckBox) v.findViewById(R.id.cb_empty_apartments);
        rlParent                = (RelativeLayout) v.findViewById(R.id.rl_parent);
        ivBackground            = (ImageView) v.findViewById(R.id.iv_background);
        rlSearch1               = (RelativeLayout) v.findViewById(R.id.rl_search1);
        tvPplSearching          = (PrirovelTextViewBold) v.findViewById(R.id.tv_ppl_searching);
        rlCb                    = (RelativeLayout) v.findViewById(R.id.rl_empty_apartments);
        rlFls                   = (RelativeLayout) v.findViewById(R.id.rl_fls);

        return v;
    }

    /**
     * Stores the place even before the view exists. onActivityCreated later copies the description
     * into etSearch.
     */
    public void populateTextview (Place p) {
        chosenPlace = p;

        if (etSearch != null)
            etSearch.setText(p.getDescription());
    }

    /**
     * The helper is given chosenPlace, not p, so populateTextview must be called first with the
     * same place; p is only checked for null.
     */
    public void populateBackground(Place p) {
        if (ivBackground != null && p != null) {
            rlCb.setVisibility(View.VISIBLE);
            rlFls.setVisibility(View.VISIBLE);
            new GeoLocationHelper(getActivity(), this, chosenPlace, true, 2, -1);
        }
    }

    @Override
    public void onPlaceExtraInfoReceived(Place p) {
        ((ActivityPublishBase) getActivity()).place = p;
        setPlaceBackground(3);

        PrirovelLocation location = new PrirovelLocation();
        location.setLat(p.getLat());
        location.setLon(p.getLon());
        location.setName(p.getDescription());
        ((ActivityPublishBase) getActivity()).apartment.setLocation(location);
        ((ActivityPublishBase) getActivity()).fieldsToPublish.add("location");

        // People that are searching at this location
        PrirovelClientUsage.getPeopleSearchingCount(chosenPlace.getLat(), chosenPlace.getLon(), new PrirovelAsyncHttpResponseHandler(getActivity(), false, "") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                try {
                    // The count request uses chosenPlace's coordinates. The text becomes the count
                    // followed by the localized phrase; on failure it stays unchanged.
                    tvPplSearching.setText(data.getString("count") + " " + getString(R.string.publish_searching_here_now));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the host does not implement IPublishApartment, the exception is printed and
            // iPublish keeps its earlier value.
            iPublish = (IPublishApartment) activity;
        } catch (Exception ex) {ex.printStackTrace();}
    }
}
