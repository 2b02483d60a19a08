/*
 * Shows the contact step, asking for a phone number, with a title and contact text chosen by the
 * gender of Me. Whether the phone is required comes from the inverted "phone_expose_optional" flag
 * in the stored movers JSON. Next checks the phone against Patterns.PHONE, stores it on the
 * hosting ActivityMovers1, hides the keyboard and calls move(5, 6). Back calls move(5, 4).
 */
package co.prirovel.fragments.movers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.entities.Me;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.interfaces.IMoversQuotes;

import org.json.JSONObject;

public class FMoversStep5 extends FMoversStepBase {

	// Fields
	EditText etPhone;
	TextView tvtitle, tvContact;
	CheckBox cbIsMoversContact;

	// Variables
	boolean isWarning = true, isMandatoryContact;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When Me is null, the male strings are used.
		if (Me.getInstance() != null)
			if (Me.getInstance().isMale()) {
				tvtitle.setText(getString(R.string.male_one_step_away));
				tvContact.setText(getString(R.string.movers_contact_male));
			} else {
				tvtitle.setText(getString(R.string.female_one_step_away));
				tvContact.setText(getString(R.string.movers_contact_female));
			}
		else {
			tvtitle.setText(getString(R.string.male_one_step_away));
			tvContact.setText(getString(R.string.movers_contact_male));
		}

		
		// If the JSON or its key is missing, the exception skips the inversion and the phone stays
		// required. Otherwise, for example, an optional flag of true makes it not required.
		isMandatoryContact = true;
		try {
			isMandatoryContact = new JSONObject(PrirovelSpHelper.loadString("movers")).getBoolean("phone_expose_optional");
			// The setting says whether the phone is optional, so invert it
			isMandatoryContact = !isMandatoryContact;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// INVISIBLE hides the checkbox and its text but keeps their space in the layout.
		if(isMandatoryContact)
		{
			cbIsMoversContact.setVisibility(View.INVISIBLE);
			tvContact.setVisibility(View.INVISIBLE);
		}
		
		// The box is checked before its listener is attached, so this call does not set the
		// activity's isMoversContact.
		cbIsMoversContact.setChecked(true);
		cbIsMoversContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((ActivityMovers1) getActivity()).isMoversContact = isChecked;
			}
		});

		tvNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// When the phone is required, Next needs a non-empty match for Patterns.PHONE.
				if (isMandatoryContact)
					if (Patterns.PHONE.matcher(etPhone.getText().toString()).matches()
							&& !etPhone.getText().toString().equals("")) {
						((ActivityMovers1) getActivity()).phone = etPhone.getText().toString();
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
						iMoversQuotes.move(5, 6);
					} else
						((ActivityBase) getActivity()).showCustomViewCrouton(
								getString(R.string.phone_invalid), "", 42, 1, null);
				else if (etPhone.getText().toString().equals("") && isWarning) {
					// The first Next with an empty optional phone only shows a warning. A second
					// press reaches validateContactDetails, which accepts an empty phone.
					isWarning = false;
					((ActivityBase) getActivity()).showCustomViewCrouton(
							getString(R.string.phone_need_to_enter), "", 43, 1, null);
				} else
					validateContactDetails();
			}
		});

		tvBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				iMoversQuotes.move(5, 4);
			}
		});

		// Restores a phone stored on the activity when the step is shown again.
		if (((ActivityMovers1) getActivity()).phone != null && !((ActivityMovers1) getActivity()).phone.equals(""))
			etPhone.setText(((ActivityMovers1) getActivity()).phone);
	}

	private void validateContactDetails() {
		// Accepts a phone that matches or is empty; an empty phone is stored as "".
		if (Patterns.PHONE.matcher(etPhone.getText().toString()).matches() || etPhone.getText().toString().equals("")) {
			((ActivityMovers1) getActivity()).phone = etPhone.getText().toString();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
			iMoversQuotes.move(5, 6);
		} else
			((ActivityBase) getActivity()).showCustomViewCrouton(getString(R.string.phone_invalid), "", 42, 1,
					null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the cast fails, the error is printed and iMoversQuotes is not set here.
			iMoversQuotes = (IMoversQuotes) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_movers_step5, container, false);
		tvtitle = (TextView) v.findViewById(R.id.tv_expl4);
		tvContact = (TextView) v.findViewById(R.id.tv_contact);
		cbIsMoversContact = (CheckBox) v.findViewById(R.id.cb_contact);
		etPhone = (EditText) v.findViewById(R.id.et_phone);
		tvNext = (TextView) v.findViewById(R.id.tv_left);
		tvBack = (TextView) v.findViewById(R.id.tv_right);
		return v;
	}
}
