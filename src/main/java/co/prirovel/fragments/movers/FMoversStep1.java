/*
 * Collects the first step of a moving request: the origin and destination addresses, the floor of
 * each, and whether each has an elevator. The values live in fields of the hosting
 * ActivityMovers1. This fragment reads them to restore its views and replaces the places there
 * when geocoded results come back. Floor and elevator changes are also pushed to the activity
 * through IMoversQuotes. onCreate decides whether the toolbar tutorial runs, onCreateView binds
 * the views, and onActivityCreated fills the floor spinners, wires the listeners and then restores
 * saved values. Next starts a lookup per place, and onPlaceExtraInfoReceived advances to step 2.
 */
package co.prirovel.fragments.movers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.ActivityLocationsSearchSuggestions;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.entities.ChoiceItem;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.entities.SpinnerObject;
import co.prirovel.helpers.GeoLocationHelper;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.interfaces.IGooglePlacesListener;
import co.prirovel.interfaces.IMoversQuotes;
import co.prirovel.utils.views.PrirovelEditText;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.List;

public class FMoversStep1 extends FMoversStepBase implements IGooglePlacesListener {

    /**
     * Highest floor offered; it becomes the last spinner entry and is labelled with a trailing
     * "+", so with 14 the last label is "14+".
     */
    int MAX_FLOORS = 14;

    /**
     * Counts onItemSelected callbacks per spinner so that the first one, delivered once the
     * adapter is attached, is not reported as a user change.
     */
    int floorFromSelections = 0;
    int floorToSelections = 0;

    TextView tvtitle;
    TextView tvStep1;
    PrirovelEditText tvAddressFrom;
    PrirovelEditText tvAddressTo;
    CheckBox cbElevatorFrom;
    CheckBox cbElevatorTo;

	/**
	 * Holds the most recently built tutorial overlay; the second overlay overwrites it when the
	 * first is hidden.
	 */
	ShowcaseView scv = null;
	/**
	 * Overwritten in onCreate by the stored first-startup flag before any view code reads it.
	 */
	boolean isFirstTime = true;
    Spinner spinnerFloorFrom;
    Spinner spinnerFloorTo;

    /**
     * Copies saved step values from ActivityMovers1 into the views. The stored floor values are
     * used directly as spinner positions, so they must lie in 0..MAX_FLOORS. Elevator boxes are
     * only ever checked here, never unchecked. Because onActivityCreated attaches their listeners
     * first, restoring a checked box also calls updateElevators with that same value.
     */
    public void updateViewsWithData(){

        if(((ActivityMovers1) getActivity()).placeFrom != null)
            tvAddressFrom.setText(((ActivityMovers1) getActivity()).placeFrom.getDescription());

        spinnerFloorFrom.setSelection(((ActivityMovers1) getActivity()).floorFrom);

        if(((ActivityMovers1) getActivity()).isElevatorFrom)
            cbElevatorFrom.setChecked(true);


        if(((ActivityMovers1) getActivity()).placeTo != null)
            tvAddressTo.setText(((ActivityMovers1) getActivity()).placeTo.getDescription());

        spinnerFloorTo.setSelection(((ActivityMovers1) getActivity()).floorTo);

        if(((ActivityMovers1) getActivity()).isElevatorTo)
            cbElevatorTo.setChecked(true);

    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Runs only when the stored flag was still unset. It shows two overlays in a chain: one on
        // each ActionMenuView child of the toolbar, and then, when that overlay is hidden, one on
        // toolbar child 1.
        if(isFirstTime){

            //Action bar add bids
            final Toolbar toolbar = ((ActivityMovers1) getActivity()).toolbar;
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                final View v = toolbar.getChildAt(i);
                if (v instanceof ActionMenuView) {

                    ShowcaseView.Builder showCaseBuilder = new ShowcaseView.Builder(getActivity());
                    showCaseBuilder.setTarget(new ViewTarget(v));
                    showCaseBuilder.hideOnTouchOutside();
                    showCaseBuilder.setShowcaseEventListener(new OnShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewHide(ShowcaseView showcaseView) {
                            ShowcaseView.Builder showCaseBuilder = new ShowcaseView.Builder(getActivity());
                            showCaseBuilder.setTarget(new ViewTarget(toolbar.getChildAt(1)));
                            showCaseBuilder.hideOnTouchOutside();
                            showCaseBuilder.setContentTitle(getString(R.string.showcase_bids_title));
                            showCaseBuilder.setContentText(getString(R.string.showcase_bids_content));
                            showCaseBuilder.setStyle(R.style.CustomShowcaseTheme2);
                            scv = showCaseBuilder.build();
                            scv.hideButton();
                            scv.show();
                        }

                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                        }

                        @Override
                        public void onShowcaseViewShow(ShowcaseView showcaseView) {

                        }
                    });

                    //Quotes
                    showCaseBuilder.setContentTitle(getString(R.string.showcase_quotes_title));
                    showCaseBuilder.setContentText(getString(R.string.showcase_quotes_content));
                    showCaseBuilder.setStyle(R.style.CustomShowcaseTheme2);
                    scv = showCaseBuilder.build();
                    scv.hideButton();
                    scv.show();
                }
            }
        }

        // Position 0 is the ground floor with id "-1", and positions 1..14 carry the floor number
        // as both id and label, with "14+" last. That gives 15 entries, so a position above 0
        // equals its floor number. The destination list below is built the same way.
        List<SpinnerObject> fromSpinnerObjects = new ArrayList<SpinnerObject>();

        fromSpinnerObjects.add(new SpinnerObject("-1", getString(R.string.ground_floor), null));
        for (int i = 1; i <= MAX_FLOORS; i++) {
            if (i == MAX_FLOORS) fromSpinnerObjects.add(new SpinnerObject("" + i, i
                    + "+", null));
            else fromSpinnerObjects.add(new SpinnerObject("" + i, "" + i, null));
        }

        ArrayAdapter<SpinnerObject> adapterFloorsFrom = new ArrayAdapter<>(
                getActivity(), R.layout.item_spinner, fromSpinnerObjects);
        spinnerFloorFrom.setAdapter(adapterFloorsFrom);
        spinnerFloorFrom.setOnItemSelectedListener(onFromFloorSelected);


        List<SpinnerObject> toSpinnerObjects = new ArrayList<SpinnerObject>();

        toSpinnerObjects.add(new SpinnerObject("-1", getString(R.string.ground_floor), null));
        for (int i = 1; i <= MAX_FLOORS; i++) {
            if (i == MAX_FLOORS) toSpinnerObjects.add(new SpinnerObject("" + i, i
                    + "+", null));
            else toSpinnerObjects.add(new SpinnerObject("" + i, "" + i, null));
        }

        ArrayAdapter<SpinnerObject> adapterFloorsTo = new ArrayAdapter<>(getActivity(),
                R.layout.item_spinner, toSpinnerObjects);
        spinnerFloorTo.setAdapter(adapterFloorsTo);
        spinnerFloorTo.setOnItemSelectedListener(onToFloorSelected);

        //Title
        if(Me.getInstance() != null){
            if(Me.getInstance().isMale())
        	    tvtitle.setText(String.format(getString(R.string.male_steps_and_recieve1), 4));
            else
                tvtitle.setText(String.format(getString(R.string.female_steps_and_recieve1), 4));
        }else{
            tvtitle.setText(String.format(getString(R.string.male_steps_and_recieve1), 4));
        }

        // The address fields take no typing; a tap opens the place search instead. The search is
        // started from the activity with request code 999, so its result goes to the activity, and
        // is_from says which field it is for.
        tvAddressFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityLocationsSearchSuggestions.class);
                intent.putExtra("mode", 3);
                intent.putExtra("is_from", true);
                getActivity().startActivityForResult(intent, 999);
            }
        });

        tvAddressTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityLocationsSearchSuggestions.class);
                intent.putExtra("mode", 3);
                intent.putExtra("is_from", false);
                getActivity().startActivityForResult(intent, 999);
              
            }
        
        });


        // Both addresses are required, and the first missing one is reported. When both are set,
        // each place gets its own GeoLocationHelper lookup, origin first, with results arriving in
        // onPlaceExtraInfoReceived.
        tvNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (((ActivityMovers1) getActivity()).placeFrom == null) {
                    ((ActivityBase) getActivity()).showCustomViewCrouton(getString(R.string.forgot_from_place), "", 43, 1, null);
                    return;
                }
                else if (((ActivityMovers1) getActivity()).placeTo == null) {
                    ((ActivityBase) getActivity()).showCustomViewCrouton(getString(R.string.forgot_to_place), "", 43, 1, null);
                    return;
                }
                else
                    new GeoLocationHelper(getActivity(), FMoversStep1.this, ((ActivityMovers1) getActivity()).placeFrom, true, 2, -1);

                    new GeoLocationHelper(getActivity(), FMoversStep1.this, ((ActivityMovers1) getActivity()).placeTo, true, 2, -1);


            }

        });


        // Elevator changes are forwarded at once: true as the first argument marks the origin,
        // false the destination.
        cbElevatorFrom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                iMoversQuotes.updateElevators(true,isChecked);
                
            }
        });

        cbElevatorTo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                iMoversQuotes.updateElevators(false,isChecked);
            }
        });

        // Must come after the adapters are set, since setSelection needs a list with enough
        // entries, and after the listeners, so restored values reach the activity.
        updateViewsWithData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try
		{
			// The host must implement IMoversQuotes; if the cast fails, the trace is printed and
			// iMoversQuotes keeps its previous value.
			iMoversQuotes = (IMoversQuotes) activity;

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The stored flag defaults to true and is written false on first read, so isFirstTime is
        // true for only one creation while the stored value persists.
        if (PrirovelSpHelper.loadBooleanDefaultTrue("first_startup_quotes")) {
            isFirstTime = true;
            PrirovelSpHelper.saveBoolean("first_startup_quotes", false);
        } else {
            isFirstTime = false;
        }

		getArguments();

	}

	/**
	 * Writes a chosen place's description into the origin or destination field; place must not be
	 * null.
	 */
	public void populatePlaceFromTo(boolean isFrom, Place place) {

	    if (isFrom)
	        tvAddressFrom.setText(place.getDescription());
	    else
	        tvAddressTo.setText(place.getDescription());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_movers_step1, container, false);

        tvtitle = (TextView) v.findViewById(R.id.tv_expl1);
        tvStep1 = (TextView) v.findViewById(R.id.tv_step1);
        tvAddressFrom = (PrirovelEditText) v.findViewById(R.id.tv_from_where);
        // A null key listener stops text entry while the field still receives clicks.
        tvAddressFrom.setKeyListener(null);
        tvAddressFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Do nothing
                
            }
        });

        tvAddressTo = (PrirovelEditText) v.findViewById(R.id.tv_to_where);
        tvAddressTo.setKeyListener(null);
        tvAddressTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Gaining focus opens the same search as a tap; the origin field's focus listener
                // does nothing.
                if(hasFocus){
                    tvAddressTo.performClick();
                }
                
            }
        });

        tvNext = (TextView) v.findViewById(R.id.tv_left);
        spinnerFloorFrom = (Spinner) v.findViewById(R.id.spinner_floor_from);
        spinnerFloorTo = (Spinner) v.findViewById(R.id.spinner_floor_to);
        cbElevatorFrom = (CheckBox) v.findViewById(R.id.cb_elevator1);
        cbElevatorTo = (CheckBox) v.findViewById(R.id.cb_elevator2);
		
		return v;
	}

    private AdapterView.OnItemSelectedListener onFromFloorSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parentView,
                View selectedItemView, int position, long id) {

            // Only the second and later callbacks are sent, and they carry the position (0 for
            // ground) rather than the item id.
            floorFromSelections++;
            if(floorFromSelections > 1)
                iMoversQuotes.updateFloors(true,spinnerFloorFrom.getSelectedItemPosition());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {

        }

    };

    private AdapterView.OnItemSelectedListener onToFloorSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parentView,
                View selectedItemView, int position, long id) {

            floorToSelections++;
            if(floorToSelections > 1)
                iMoversQuotes.updateFloors(false,spinnerFloorTo.getSelectedItemPosition());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {

        }

    };

    /**
     * List results are not used by this step; only the per-place detail callback below acts.
     */
    @Override
    public void onPlacesRetreived(List<Place> al,
            List<ChoiceItem> alSingleChoice) {
        
    }

    @Override
    public void onPlaceExtraInfoReceived(Place p) {

        // The returned place is matched to origin or destination by its reference string and
        // replaces the stored one, which then carries the looked-up latitude. Both stored places
        // must be non-null here, which Next ensures. If both share a reference, only the origin is
        // replaced.
        if(p.getReference().equals(((ActivityMovers1) getActivity()).placeFrom.getReference())){
            ((ActivityMovers1) getActivity()).placeFrom = p;
        }else if(p.getReference().equals(((ActivityMovers1) getActivity()).placeTo.getReference())){
            ((ActivityMovers1) getActivity()).placeTo = p;
        }

        // Both lookups complete this same callback, the destination's last as they run in order,
        // and the move to step 2 happens only on that call, when both places have a latitude.
        if(p == ((ActivityMovers1) getActivity()).placeTo
        && ((ActivityMovers1) getActivity()).placeFrom.getLat() != null && !((ActivityMovers1) getActivity()).placeFrom.getLat().equals("")
        && ((ActivityMovers1) getActivity()).placeTo.getLat() != null && !((ActivityMovers1) getActivity()).placeTo.getLat().equals(""))
            iMoversQuotes.move(1, 2);

    }
    
}
