/*
 * Shows the third step of the movers quote: the move type, a box count, a note and an assembly
 * checkbox. The move types come from the "move_types" array of the JSON stored under "movers" and
 * fill a spinner that begins with a prompt row. Values the user enters are written to fields on
 * the hosting ActivityMovers1. Those fields are read back here, so a revisited step shows what was
 * entered before. Next checks the input and calls iMoversQuotes.move(3, 4), and Back calls move(3,
 * 2).
 */
package co.prirovel.fragments.movers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.entities.SpinnerObject;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.interfaces.IMoversQuotes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FMoversStep3 extends FMoversStepBase {

	// Fields
	EditText etBoxes, etNote;
	Spinner spinnerMoveType;
	CheckBox cbAssembly, cbPackaging;
	RelativeLayout rlStuff, rlBoxesAssembly;

	// Variables
	boolean firstSpinner = true;
	/**
	 * selectedMoveType holds the id parsed from the chosen spinner row, and -1 means the prompt
	 * row, which Next rejects.
	 */
	public int pos = 0, selectedMoveType;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// loadString's result is parsed as JSON, and a missing or malformed value throws. The
			// catch below then leaves the spinner without an adapter, but the button listeners are
			// still set.
			JSONArray jaMoveType = new JSONObject(PrirovelSpHelper.loadString("movers"))
					.getJSONArray("move_types");
			List<SpinnerObject> moveTypeSpinnerObjects = new ArrayList<SpinnerObject>();
			// The prompt row sits at position 0 with id "-1", so choosing it sets selectedMoveType
			// to -1.
			moveTypeSpinnerObjects.add(new SpinnerObject("-1", getString(R.string.publish_move_type), null));
			for (int i = 0; i < jaMoveType.length(); i++) {
				JSONObject item = jaMoveType.getJSONObject(i);
				// Ids are stored as the decimal string of the JSON int, for example 7 becomes "7".
				// The listener parses it back and the restore loop compares against it.
				moveTypeSpinnerObjects.add(new SpinnerObject(String.valueOf(item.getInt("id")), item
						.getString("description"), null));
			}

			// The moveType adapter
			ArrayAdapter<SpinnerObject> adapterMoveType = new ArrayAdapter<SpinnerObject>(getActivity(),
					R.layout.item_spinner2, moveTypeSpinnerObjects);

			spinnerMoveType.setAdapter(adapterMoveType);
			spinnerMoveType.setOnItemSelectedListener(onMoveTypeSelected);
		} catch (Exception e) {
			e.printStackTrace();
		}

		tvNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order: a move type is chosen, then the box count is not empty,
				// then it holds only digits; each failure shows its own message.
				if (selectedMoveType != -1) {
					if (etBoxes.getText().toString().equals(""))
						((ActivityBase) getActivity()).showCustomViewCrouton(
								getString(R.string.boxes_empty), "", 43, 1, null);
					else if (isNumeric(etBoxes.getText().toString())) {
						((ActivityMovers1) getActivity()).note = etNote.getText().toString();
						// isNumeric accepts long digit strings, so parseInt can throw here; such a
						// count gets the same message as one that is not a number.
						try {
							((ActivityMovers1) getActivity()).boxNum = Integer.parseInt(etBoxes.getText()
									.toString());
							((ActivityMovers1) getActivity()).isAssembly = cbAssembly.isChecked();
							((ActivityMovers1) getActivity()).selectedMoveType = selectedMoveType;
						} catch (Exception e) {
							e.printStackTrace();
							((ActivityBase) getActivity()).showCustomViewCrouton(getString(R.string.how_many_boxes),
									"", 43, 1, null);
							return;
						}
						// The step advances only after all four values are stored on the activity.
						iMoversQuotes.move(3, 4);
					} else
						((ActivityBase) getActivity()).showCustomViewCrouton(getString(R.string.how_many_boxes),
								"", 43, 1, null);
				} else
					((ActivityBase) getActivity()).showCustomViewCrouton(getString(R.string.what_to_move), "",
							43, 1, null);
			}
		});

		tvBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				iMoversQuotes.move(3, 2);
			}
		});

		// The activity's isAssembly follows the checkbox at once, not only when Next is pressed.
		cbAssembly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((ActivityMovers1) getActivity()).isAssembly = isChecked;
			}
		});

		// Fields are refilled from the activity, so returning to this step shows earlier input.
		if (((ActivityMovers1) getActivity()).note != null && !((ActivityMovers1) getActivity()).note.equals(""))
			etNote.setText(((ActivityMovers1) getActivity()).note);
		// A boxNum of -1 means no count has been stored yet.
		if (((ActivityMovers1) getActivity()).boxNum != -1)
			etBoxes.setText(((ActivityMovers1) getActivity()).boxNum + "");
		if (((ActivityMovers1) getActivity()).isAssembly)
			cbAssembly.setChecked(true);

		// Once this flag is cleared, the listener applies each selection instead of resetting the
		// move type to -1.
		firstSpinner = false;

		// The saved move type is an id from the JSON, so the row holding that id is selected.
		if (((ActivityMovers1) getActivity()).selectedMoveType != -1) {
			// The rows are scanned for the saved id, for example 7 matches the row with id "7". If
			// no row matches, the selection is left as it is.
			for (int i = 0; i < spinnerMoveType.getCount(); i++)
				if (((SpinnerObject) spinnerMoveType.getItemAtPosition(i)).getId()
						.equals(String.valueOf(((ActivityMovers1) getActivity()).selectedMoveType)))
					spinnerMoveType.setSelection(i);
		} else
			spinnerMoveType.setSelection(0);
	}

	private AdapterView.OnItemSelectedListener onMoveTypeSelected = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			// The first selection event resets the move type instead of applying it
			if (firstSpinner) {
				firstSpinner = false;
				selectedMoveType = -1;
				((ActivityMovers1) getActivity()).selectedMoveType = -1;
			} else {
				// The chosen row's id is parsed, and the prompt row gives -1.
				SpinnerObject so = (SpinnerObject) parentView.getAdapter().getItem(position);
				selectedMoveType = Integer.parseInt(so.getId());
				((ActivityMovers1) getActivity()).selectedMoveType = selectedMoveType;
				// The panels are only ever made visible here; picking the prompt row leaves them
				// as they are.
				if (selectedMoveType != -1) {
					rlStuff.setVisibility(View.VISIBLE);
					rlBoxesAssembly.setVisibility(View.VISIBLE);
				}
			}
		}

		public void onNothingSelected(AdapterView<?> parentView) {
		}
	};

	/**
	 * Returns true only for a note longer than two characters, for example "ab" gives false and
	 * "abc" gives true.
	 */
	private boolean isValidateText() {
		if (etNote.getText().toString().equals(""))
			return false;
		if (etNote.getText().length() > 2)
			return true;
		return false;
	}

	/**
	 * An empty string returns true because the loop never runs, which is why Next checks for empty
	 * text first. Character.isDigit also accepts digits from non-Latin scripts.
	 */
	public boolean isNumeric(String str) {
		boolean isOnlyNumbers = true;
		for (char c : str.toCharArray())
			if (!Character.isDigit(c)) {
				isOnlyNumbers = false;
				break;
			}
		return isOnlyNumbers;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement IMoversQuotes, the cast fails, the error is
			// printed and iMoversQuotes is not set here.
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
		// The views found here are used by onActivityCreated, which runs after this method.
		View v = inflater.inflate(R.layout.f_movers_step3, container, false);
		etBoxes = (EditText) v.findViewById(R.id.et_boxes);
		etNote = (EditText) v.findViewById(R.id.et_stuff);
		cbAssembly = (CheckBox) v.findViewById(R.id.cb_assembly);
		cbPackaging = (CheckBox) v.findViewById(R.id.cb_packaging);
		// tv_left acts as Next and tv_right as Back, as shown by the listeners.
		tvNext = (TextView) v.findViewById(R.id.tv_left);
		tvBack = (TextView) v.findViewById(R.id.tv_right);
		spinnerMoveType = (Spinner) v.findViewById(R.id.spinner_move_type);
		rlStuff = (RelativeLayout) v.findViewById(R.id.rl_stuff);
		rlBoxesAssembly = (RelativeLayout) v.findViewById(R.id.rl_boxes_assembly);
		return v;
	}
}
