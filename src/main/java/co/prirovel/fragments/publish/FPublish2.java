/*
 * Collects the basic details of an apartment listing (phone, size, price, rooms, availability
 * date, relation, tags and a note) into the Apartment shared by the hosting ActivityPublishBase,
 * as step 2 of a publish flow. Android runs onAttach, onCreate, onCreateView and onActivityCreated
 * in that order: they take the IPublishApartment navigator, seed the date picker with today, bind
 * views, then size layouts on first draw, fill the spinners and tag grid, wire the buttons and,
 * when editing, load the existing apartment through populateFields. The room-or-apartment and
 * relation spinners write into the apartment as they change, while setApartmentObjectDetails
 * copies the remaining fields on save and keeps the activity's fieldsToPublish set matching the
 * filled fields. The forward button validates, saves and uploads, and on an error-free reply
 * stores the server's apartment and moves to step 3; the back button moves to step 1 without
 * saving.
 */
package co.prirovel.fragments.publish;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.bases.ActivityPublishBase;
import co.prirovel.adapters.HashtagsAdapter2;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.PrirovelHashtagApartment;
import co.prirovel.entities.PrirovelHashtagItem;
import co.prirovel.entities.SpinnerObject;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.interfaces.IPublishApartment;
import co.prirovel.singletons.GsonWrapper;
import co.prirovel.utils.DateUtil;
import co.prirovel.utils.views.PrirovelEditText2;
import co.prirovel.utils.views.PrirovelTextView;
import co.prirovel.utils.views.PrirovelTextViewBold;

import com.iangclifton.android.floatlabel.FloatLabel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

public class FPublish2 extends FPublishBase {
	

	/**
	 * Attributes
	 */
	
	List<SpinnerObject> roomsSpinnerObjects;
	
	/**
	 * Date the picker dialog opens on, seeded with today in onCreate and replaced by each picked
	 * date, so reopening the dialog shows the last choice; month is zero-based.
	 */
	int year;
	int month; 
	int day;
	Calendar calendar;
	/**
	 * Day/month/year text of the availability date; it stays empty until a date is picked or
	 * loaded by populateFields, and setApartmentObjectDetails falls back to a timestamp when it is
	 * empty.
	 */
	String date = "";

	/**
	 * Copies of the application's tags made with cloneHashtag, whose checked flags the grid
	 * toggles and populateFields and setApartmentObjectDetails read.
	 */
	List<PrirovelHashtagItem> adapterTags;

	/**
	 * UI references.
	 */
	FloatLabel flPhone;
	FloatLabel flSq;
	FloatLabel flRenta;
	
	GridView gvTags;
	
	LinearLayout llFields;
	
	RelativeLayout rlRooms;
	RelativeLayout rlDate;
	RelativeLayout rlTags;
	RelativeLayout rlRoomOrApartment;
	RelativeLayout rlWho;
	RelativeLayout rlParent;
	
	Spinner spinnerRoomOrApartment;
	Spinner spinnerWho;
	Spinner spinnerRooms;
	
	PrirovelTextView tvDate;
	
	TextView tvWho;
	
	PrirovelEditText2 etComment;
	ScrollView sv;
	
	HashtagsAdapter2 adapter;
		
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}

	boolean isMeasure = false;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The tag area gets an explicit height on its first draw; the listener removes itself, so
		// this runs once per view.
		ViewTreeObserver vtoTags = rlTags.getViewTreeObserver();
		vtoTags.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	        @Override
	        public boolean onPreDraw() {
	        	rlTags.getViewTreeObserver().removeOnPreDrawListener(this);
	    		int height;
	    		
	    		// Grid shows three tags per row
	    		if (((PrirovelApplication)PrirovelApplication.getAppContext()).getTags().size() % 3 == 0){
		    		
	    			// Whole rows only, e.g. 6 tags give 6/3 = 2 rows; with no tags the height is
	    			// 0.
	    			height = (((PrirovelApplication)PrirovelApplication.getAppContext()).getTags().size()/3) * getActivity().getResources().getDimensionPixelSize(R.dimen.publish_hashtag_height);
	    		}
	    		else{
	    			// A partly filled last row still needs a full row, e.g. 7 tags give 7/3 + 1 =
	    			// 3 rows times publish_hashtag_height.
	    			height = ((((PrirovelApplication)PrirovelApplication.getAppContext()).getTags().size())/3+1) * getActivity().getResources().getDimensionPixelSize(R.dimen.publish_hashtag_height);
	    		}

		    	RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(rlTags.getMeasuredWidth(), height);
		    	// The rule and top margin are set again because a new LayoutParams replaces
		    	// whatever the layout file gave the view.
		    	params4.addRule(RelativeLayout.BELOW,rlDate.getId());
				int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.publish_margin_top); 
		    	params4.setMargins(margin, margin, 0, 0);
		    	rlTags.setLayoutParams(params4);
	        	return true;
	        }
	    });
		
		List<PrirovelHashtagItem> appTags = ((PrirovelApplication)PrirovelApplication.getAppContext()).getTags();
		// When onActivityCreated runs again, the earlier list is emptied before a fresh one
		// replaces it.
		if (adapterTags != null){
			adapterTags.clear();
		}
		adapterTags = new ArrayList<PrirovelHashtagItem>();
		for (PrirovelHashtagItem item : appTags){
			// A tag whose clone throws is printed and left out, so the grid can hold fewer tags
			// than the application.
			try {
				adapterTags.add(item.cloneHashtag());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		adapter = new HashtagsAdapter2(getActivity(), adapterTags);
		gvTags.setAdapter(adapter);
				
		// On the phone field's first draw, the four selector rows take its measured height and the
		// date row's measured width, so they match the text fields; the listener then removes
		// itself.
		ViewTreeObserver vtoPhone = flPhone.getViewTreeObserver();
		vtoPhone.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	        @SuppressWarnings("deprecation")
			@Override
	        public boolean onPreDraw() {
	        	flPhone.getViewTreeObserver().removeOnPreDrawListener(this);
	        	int standardHeight = flPhone.getMeasuredHeight();
	        		        	
		    	// The rooms row gets no position rule and is the anchor the other selector rows
		    	// are chained below.
		    	RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(rlDate.getMeasuredWidth(), standardHeight);
		    	params0.setMargins(0, 0, 0, 0);
		    	rlRooms.setLayoutParams(params0);
		    	
		    	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(rlDate.getMeasuredWidth(), standardHeight);
		    	// The date row sits under the text fields block, not under the spinner chain.
		    	params1.addRule(RelativeLayout.BELOW,llFields.getId());
		    	params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		    	params1.setMargins(0, getActivity().getResources().getDimensionPixelSize(R.dimen.publish_margin_top), 0, 0);
		    	rlDate.setLayoutParams(params1);
	        	
		    	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(rlDate.getMeasuredWidth(), standardHeight);
		    	// Chain order is rooms, then who, then room-or-apartment, each below the one
		    	// before.
		    	params2.addRule(RelativeLayout.BELOW,rlWho.getId());
		    	params2.setMargins(0, getActivity().getResources().getDimensionPixelSize(R.dimen.publish_margin_top), 0, 0);
		    	rlRoomOrApartment.setLayoutParams(params2);
		    	
		    	RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(rlDate.getMeasuredWidth(), standardHeight);
		    	params3.addRule(RelativeLayout.BELOW,rlRooms.getId());
		    	params3.setMargins(0, getActivity().getResources().getDimensionPixelSize(R.dimen.publish_margin_top), 0, 0);
		    	rlWho.setLayoutParams(params3);
	        	
	        	// The background listener is registered only after the first layout pass, from
	        	// inside the phone listener.
	        	ViewTreeObserver vtoBackground = rlParent.getViewTreeObserver();
	        	vtoBackground.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	        		@Override
	        		public boolean onPreDraw() {
	        			// This listener is never removed, so the background keeps tracking the
	        			// parent's measured size; it is resized only when that size changed, since
	        			// each resize asks for another layout pass.
	        			height = rlParent.getMeasuredHeight();
	        			width = rlParent.getMeasuredWidth();
	        			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
	        			if (ivBackground.getWidth() != width || ivBackground.getHeight() != height)
	        				ivBackground.setLayoutParams(params);
	        			
	        			return true;
	        		}
	        	});
	        	
	        	return true;
	        }
	    });
		
		ActivityPublishBase activity = (ActivityPublishBase)getActivity();
		
		// Entries go from 1 to 10.5 rooms in half steps: id i is named by 1 + (i-1)*0.5, e.g. i =
		// 2 gives "1.5" and i = 20 gives "10.5"; the single fraction digit keeps "2" rather than
		// "2.0".
		roomsSpinnerObjects = new ArrayList<SpinnerObject>();
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(1);
		double count = 1;
		for (int i=1; i<=MAX_ROOMS_DOUBLED; i++){
			roomsSpinnerObjects.add(new SpinnerObject(i+"", df.format(count), null));
			count += 0.5;
		}
		
		ArrayAdapter<SpinnerObject> adapterRooms = new ArrayAdapter<SpinnerObject>(getActivity(), R.layout.item_spinner2, roomsSpinnerObjects);
		spinnerRooms.setAdapter(adapterRooms);
		spinnerRooms.setOnItemSelectedListener(onRoomsSelected);
		
		// Two entries; onRoomOrApartmentSpinnerSelected and setApartmentObjectDetails tell them
		// apart by the empty_apartment label text, not the id.
		List<SpinnerObject> lookingForSpinnerObjects = new ArrayList<SpinnerObject>();
		lookingForSpinnerObjects.add(new SpinnerObject("0", getString(R.string.empty_apartment), null));
		lookingForSpinnerObjects.add(new SpinnerObject("1", getString(R.string.room_with_roommates), null));
		
		ArrayAdapter<SpinnerObject> adapterRoomOrApartment = new ArrayAdapter<SpinnerObject>(getActivity(), R.layout.item_spinner2, lookingForSpinnerObjects);
		spinnerRoomOrApartment.setAdapter(adapterRoomOrApartment);
		spinnerRoomOrApartment.setOnItemSelectedListener(onRoomOrApartmentSpinnerSelected);
		
		// The three gendered entries come first and "other" last, so positions 0 to 3 equal the
		// ids that whoSpinnerSelected stores as the relation.
		List<SpinnerObject> whoSpinnerObjects = new ArrayList<SpinnerObject>();
        populateGenderWhoAmISpinner(activity, whoSpinnerObjects);
        whoSpinnerObjects.add(new SpinnerObject("3", getString(R.string.publish_other), null));
		
		ArrayAdapter<SpinnerObject> adapterWho = new ArrayAdapter<SpinnerObject>(getActivity(), R.layout.item_spinner2, whoSpinnerObjects);
		spinnerWho.setAdapter(adapterWho);
		spinnerWho.setOnItemSelectedListener(whoSpinnerSelected);
		
		// dateSetListener is read when the row is clicked, so assigning it a few lines below still
		// reaches the dialog.
		rlDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DatePickerDialog(getActivity(), 0, dateSetListener, year, month, day).show();
			}
		});
		
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				FPublish2.this.year = year;
				FPublish2.this.month = monthOfYear;
				FPublish2.this.day = dayOfMonth;
				// DatePicker months are zero-based, hence the +1; the stored text is
				// day/month/year like the label, the form setApartmentObjectDetails sends.
				date = dayOfMonth + "/" + (monthOfYear+1) + "/" + year;
				
				tvDate.setText(date);
			}
		};
		
		tvLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (validate()){					
					setApartmentObjectDetails();
					Apartment ap = ((ActivityPublishBase)getActivity()).apartment;
					PrirovelClientUsage.addNewApartment("basic_info", ap, null, new PrirovelAsyncHttpResponseHandler(getActivity(), true, getActivity().getString(R.string.publish_saving_details)) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							try {
								// The apartment is replaced and the flow advances only when the
								// response data has no "errors" key; otherwise nothing changes
								// here.
								if (!data.has("errors")){
									((ActivityPublishBase)getActivity()).apartment = GsonWrapper.getInstance().fromJson(data.toString(),Apartment.class);
									iPublish.move(((ActivityPublishBase)getActivity()).STEP2, ((ActivityPublishBase)getActivity()).STEP3);							
								}
						    } catch (Exception ex) {
						    	ex.printStackTrace();
						    	((ActivityPublishBase)getActivity()).showResponseMessage(getString(R.string.oops), getString(R.string.error_again_male), 42);
						    }
						}
					});
				}
			}
		});
		
		tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going back does not validate or copy the fields into the apartment.
				iPublish.move(((ActivityPublishBase)getActivity()).STEP2, ((ActivityPublishBase)getActivity()).STEP1);
			}
		});
		
		// Runs after the spinners and tag adapter exist, because populateFields selects spinner
		// entries and checks adapter tags.
		if (((ActivityPublishBase)getActivity()).isEdit){
			populateFields(((ActivityPublishBase)getActivity()).apartment);
		}
    }
	
	/**
	 * Fills the form from an apartment being edited; size and date are turned back from stored
	 * form into display form, and tags and spinners are matched against the lists built in
	 * onActivityCreated.
	 */
	private void populateFields(Apartment ap){
		String country = PrirovelSpHelper.loadString("country");
		
		flRenta.getEditText().setText(ap.getPrice()+"");
		flPhone.getEditText().setText(ap.getPhone());
		
		// Without a saved country, or for another country, the size field stays blank.
		if (country != null && !country.equals("")){
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(1);
			df.setGroupingUsed(false);
			if (country.equals("Israel")){
				// Grouping is off so e.g. 1200 shows as "1200", which isFloat-style parsing in
				// validate and Float.parseFloat accept.
				flSq.getEditText().setText(df.format(ap.getSquareMeters()));

			}
			
			else if (country.equals("United States")){
				// Square feet, as the details screen shows the size.
				flSq.getEditText().setText(df.format(ap.getSquareMeters()*10.7639));
			}
		}
		
		// A stored year-month-day value is reordered into the day/month/year form the picker
		// writes; a value without a dash is ignored and the label keeps its default.
		String date = ap.getDateAvailable();
		if (date != null){
			String[] dateArr = date.split("-");
			if (dateArr.length > 1){
				this.date = dateArr[2] + "/" + dateArr[1] + "/" + dateArr[0];
				tvDate.setText(this.date);
			}
		}
		
		etComment.setText(ap.getNote());
		
		// Each apartment tag checks the first adapter tag with the same id; ids absent from the
		// adapter are skipped.
		for (int i=0; i<ap.getTags().size(); i++){
			PrirovelHashtagApartment tagApartment = ap.getTags().get(i);
			for (int j=0; j<adapterTags.size(); j++){
				PrirovelHashtagItem tagAdapter = adapterTags.get(j);
				if (tagApartment.getId() == tagAdapter.getId()){
					adapterTags.get(j).setChecked(true);
					break;
				}
			}
		}	
		
		for (int i=0; i<adapterTags.size(); i++){
			Log.d("tag: ", adapterTags.get(i).isChecked()+"");
		}
		// The grid only redraws the checked flags after this notification.
		adapter.notifyDataSetChanged();
		
		// Example: "2.5" matches position 3 (names "1", "1.5", "2", "2.5"); index 0 is not tested,
		// and a rooms value with no match leaves the spinner where it was.
		if (ap.getRooms() != null && !ap.getRooms().equals("")){
			double rooms = Double.parseDouble(ap.getRooms());
			for (int i=1; i<roomsSpinnerObjects.size(); i++){
				SpinnerObject so = roomsSpinnerObjects.get(i);
				double roomsFromSpinner = Double.parseDouble(so.getName());
				if (roomsFromSpinner == rooms){
					spinnerRooms.setSelection(i);
					break;
				}
			}	
		}
		
		// The relation is used directly as a position, which works because the who spinner's
		// positions 0 to 3 equal its ids.
		spinnerWho.setSelection(ap.getRelation());
		spinnerRoomOrApartment.setSelection(ap.isEmpty() ? 0 : 1);
	}
	
	/**
	 * Adds the owner, tenant and realtor entries with ids 0 to 2 and sets the matching question
	 * text; female wording is used only when the user is known and not male, otherwise male
	 * wording.
	 */
	private void populateGenderWhoAmISpinner(ActivityPublishBase activity, List<SpinnerObject> whoSpinnerObjects){
		
		if(activity.me != null)
		{
	        if (activity.me.isMale())
	        {
	        	tvWho.setText(getString(R.string.publish_who_are_you_male));
	        	whoSpinnerObjects.add(new SpinnerObject("0", getString(R.string.publish_house_owner), null));
		        whoSpinnerObjects.add(new SpinnerObject("1", getString(R.string.publish_tenant), null));
		        whoSpinnerObjects.add(new SpinnerObject("2", getString(R.string.publish_realtor), null));
	        }
	        else
	        {
	        	tvWho.setText(getString(R.string.publish_who_are_you_female));
	        	whoSpinnerObjects.add(new SpinnerObject("0", getString(R.string.publish_house_owner_female), null));
		        whoSpinnerObjects.add(new SpinnerObject("1", getString(R.string.publish_tenant_female), null));
		        whoSpinnerObjects.add(new SpinnerObject("2", getString(R.string.publish_realtor_female), null));
	        }
		}
		else//Default - male
		{
        	tvWho.setText(getString(R.string.publish_who_are_you_male));
        	whoSpinnerObjects.add(new SpinnerObject("0", getString(R.string.publish_house_owner), null));
	        whoSpinnerObjects.add(new SpinnerObject("1", getString(R.string.publish_tenant), null));
	        whoSpinnerObjects.add(new SpinnerObject("2", getString(R.string.publish_realtor), null));
		}
		
	}
	/**
	 * Checks run in order and stop at the first failure, which shows its own message: the phone
	 * must be exactly ten digits, then size and price must pass isNumeric.
	 */
	private boolean validate(){
		String regexStr = "^[0-9]{10}$"; 
		
		if (!flPhone.getEditText().getText().toString().matches(regexStr)){
			((ActivityBase)getActivity()).showResponseMessage(getActivity().getString(R.string.oops), getActivity().getString(R.string.invalid_phone_number), 42);
			return false;
		}
		else if (!isNumeric(flSq.getEditText().getText().toString())){
			((ActivityBase)getActivity()).showResponseMessage(getActivity().getString(R.string.oops), getActivity().getString(R.string.invalid_sqr_number), 42);
			return false;
		}
		
		else if (!isNumeric(flRenta.getEditText().getText().toString())){
			((ActivityBase)getActivity()).showResponseMessage(getActivity().getString(R.string.oops), getActivity().getString(R.string.invalid_price_number), 42);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Copies the form into the activity's apartment; each optional field is written and its key
	 * added to fieldsToPublish when filled, or its key removed when empty, leaving the apartment's
	 * old value in place.
	 */
	public void setApartmentObjectDetails(){
		Apartment apartment = ((ActivityPublishBase)getActivity()).apartment;
		Set<String> fieldsToPublish = ((ActivityPublishBase)getActivity()).fieldsToPublish;

		if (!flSq.getEditText().getText().toString().equals("")){
			float size = Float.parseFloat(flSq.getEditText().getText().toString());
			// The United States field is in square feet; the apartment keeps square metres, to the
			// tenth, so a size shown and sent back unchanged stays the same.
			if ("United States".equals(PrirovelSpHelper.loadString("country"))){
				// Example: 538.2 ft² / 10.7639 is about 50.0, times 10 rounds to 500, giving 50.0
				// m².
				size = Math.round(size / 10.7639f * 10) / 10f;
			}
			apartment.setSquareMeters(size);
			fieldsToPublish.add("sq");
		}
		else{
			fieldsToPublish.remove("sq");
		}
		
		if (!flPhone.getEditText().getText().toString().equals("")){
			apartment.setPhone(flPhone.getEditText().getText().toString());
			fieldsToPublish.add("phone");
		}
		else{
			fieldsToPublish.remove("phone");
		}

		if (!flRenta.getEditText().getText().toString().equals("")){
			apartment.setPrice(Integer.parseInt(flRenta.getEditText().getText().toString()));
			fieldsToPublish.add("renta");
		}
		else{
			fieldsToPublish.remove("renta");
		}
		// Rooms is always written, taking the value last reported by the rooms spinner.
		apartment.setRooms(roomsNumber);	
		fieldsToPublish.add("rooms");	
		// The room-or-apartment choice shown, also when step 1 has replaced the apartment since.
		apartment.setEmpty(((SpinnerObject) spinnerRoomOrApartment.getSelectedItem()).getName().equals(getString(R.string.empty_apartment)));

		// createdAt is sent as the availability date: the picked one, or an edit's stored one;
		// without either a new listing is stamped with the current time and an edit with its
		// original insertion time.
		if (!date.equals("")){
			apartment.setCreatedAt(date);
		}
		else if (!((ActivityPublishBase)getActivity()).isEdit){
			long time = System.currentTimeMillis();
			apartment.setCreatedAt(DateUtil.getDateStringEntered(time));	
		}
		else{
			long time = apartment.getTimeInserted();
			apartment.setCreatedAt(DateUtil.getDateStringEntered(time));
		}
		// The date key is always added, since one of the three branches above always sets a value.
		fieldsToPublish.add("date");
		List<PrirovelHashtagApartment> tags = new ArrayList<PrirovelHashtagApartment>();
		for (int i=0; i<adapterTags.size(); i++){
			if (adapterTags.get(i).isChecked()){
				PrirovelHashtagApartment tag = new PrirovelHashtagApartment();
				tag.setId(adapterTags.get(i).getId());
				tag.setName(adapterTags.get(i).getKey());
				tags.add(tag);
			}
		}	
		// With no checked tag only the key is removed; the apartment's tag list is not cleared.
		if (tags.isEmpty()){
			fieldsToPublish.remove("tags");
		}
		else{
			apartment.setTags(tags);
			fieldsToPublish.add("tags");
		}
		
		if (etComment.getText().toString().equals("")){
			fieldsToPublish.remove("comment");
		}
		else{
			apartment.setNote(etComment.getText().toString());
			fieldsToPublish.add("comment");			
		}
		
    }
	
	/**
	 * Changes only the label; the date field that setApartmentObjectDetails sends is not updated.
	 */
	public void updateDate(String date){
		tvDate.setText(date);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ivBackground, tvLeft and tvRight are fields of FPublishBase filled here along with this
		// class's views.
		View v = inflater.inflate(R.layout.f_publish2, container, false);
		ivBackground = (ImageView) v.findViewById(R.id.iv_background);
		flPhone = (FloatLabel) v.findViewById(R.id.fl_phone);
		flSq = (FloatLabel) v.findViewById(R.id.fl_sq);
		flRenta = (FloatLabel) v.findViewById(R.id.fl_renta);
		gvTags = (GridView) v.findViewById(R.id.grid_tags);
	
		etComment = (PrirovelEditText2) v.findViewById(R.id.et_note);
		
		rlRoomOrApartment = (RelativeLayout) v.findViewById(R.id.rl_spinner_apartment_or_room);
		rlWho = (RelativeLayout) v.findViewById(R.id.rl_spinner_who);
		rlRooms = (RelativeLayout) v.findViewById(R.id.rl_spinner_rooms);
		rlDate = (RelativeLayout) v.findViewById(R.id.rl_date_inner);
		rlTags = (RelativeLayout) v.findViewById(R.id.rl_tags);
		llFields = (LinearLayout) v.findViewById(R.id.ll_fields);
		
		spinnerRoomOrApartment = (Spinner) v.findViewById(R.id.spinner_apartment_or_room);
		spinnerWho = (Spinner) v.findViewById(R.id.spinner_who);
		spinnerRooms = (Spinner) v.findViewById(R.id.spinner_rooms);
		
		tvDate = (PrirovelTextView) v.findViewById(R.id.tv_date);
		tvWho = (TextView) v.findViewById(R.id.tv_spinner_who);
		
		sv = (ScrollView) v.findViewById(R.id.sv);
		
		rlParent = (RelativeLayout) v.findViewById(R.id.rl_parent);

		tvLeft = (PrirovelTextViewBold) v.findViewById(R.id.tv_left);
		tvRight = (PrirovelTextViewBold) v.findViewById(R.id.tv_right);
		return v;
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Runs before the views exist, so the first picker dialog opens on today's date.
		calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement IPublishApartment the cast throws, the trace is
		// printed and iPublish is left unassigned, so the navigation buttons would then fail.
		try {
			iPublish = (IPublishApartment) activity;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	int checkRoomOrApartmentAdapter = 0;
	int checkWhoAdapter = 0;
	int roomsNumAdapter = 0;
	/**
	 * Number of rooms entries, counting half rooms: 20 entries reach 10.5 rooms.
	 */
	private static final int MAX_ROOMS_DOUBLED = 20;
	/**
	 * Last rooms value reported by the rooms spinner or set through setRoomsNumber;
	 * setApartmentObjectDetails copies it into the apartment.
	 */
	private float roomsNumber;
	
	/**
	 * Parses the selected entry's name, e.g. "1.5", into roomsNumber.
	 */
	private AdapterView.OnItemSelectedListener onRoomsSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {									  
			SpinnerObject so = (SpinnerObject)parentView.getAdapter().getItem(position);
			roomsNumber = Float.parseFloat(so.getName());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
		}
	};
	
	/**
	 * Writes the choice into the activity's apartment as soon as it changes, by comparing the
	 * label with empty_apartment.
	 */
	private AdapterView.OnItemSelectedListener onRoomOrApartmentSpinnerSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {									  
			SpinnerObject so = (SpinnerObject)parentView.getAdapter().getItem(position);
			if (so.getName().equals(getString(R.string.empty_apartment))){
				((ActivityPublishBase)getActivity()).apartment.setEmpty(true);
			}
			else{
				((ActivityPublishBase)getActivity()).apartment.setEmpty(false);				
			}
		}
		

		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
		}
	};
	
	/**
	 * Stores the spinner position as the apartment's relation: 0 owner, 1 tenant, 2 realtor, 3
	 * other, in the order the list was filled.
	 */
	private AdapterView.OnItemSelectedListener whoSpinnerSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {									  
			((ActivityPublishBase)getActivity()).apartment.setRelation(position);
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
		}
	};
	
	/**
	 * Assigned in onActivityCreated; it stores the picked date in year, month, day and date, and
	 * shows it in tvDate.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener;

	/**
	 * Returns the rooms value that setApartmentObjectDetails will write.
	 */
	public float getRoomsNumber() {
		return roomsNumber;
	}

	/**
	 * Overrides the spinner's value until the spinner reports another selection.
	 */
	public void setRoomsNumber(float roomsNumber) {
		this.roomsNumber = roomsNumber;
	}

}
