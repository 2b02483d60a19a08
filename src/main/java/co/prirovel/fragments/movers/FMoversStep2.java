/*
 * Collects the move date, the time of day and a flexible-date flag for the second step. Today's
 * date is captured in onCreate. It is used both as the date the picker first opens on and as the
 * lower bound checked on Next. A picked date is written to ActivityMovers1 in two string forms.
 * Time-of-day and flexible-date changes go to the activity through IMoversQuotes, and Next and
 * Back switch steps with move. Saved values are restored only after all listeners are wired.
 */
package co.prirovel.fragments.movers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.entities.Me;
import co.prirovel.entities.SpinnerObject;
import co.prirovel.interfaces.IMoversQuotes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FMoversStep2 extends FMoversStepBase {
    /**
     * The date the picker opens on: today at first, then the last date picked. The month is
     * zero-based, as in Calendar.
     */
    int dayOfMonth, monthOfYear, year;
    Calendar calendar;
    /**
     * Today as day/month/year without zero padding, fixed when the fragment is created.
     */
    String dateNowStr = "";
    TextView tvtitle;
    TextView tvDate;
    Spinner spinnerTimeOfDay;
    CheckBox cbFlexibleDate;
    /**
     * The first callback after the adapter is attached is not forwarded, the same pattern the
     * floor spinners use.
     */
    int timeOfDaySelections;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both title variants are formatted with the number 3; without a Me instance the male
        // wording is used.
        if (Me.getInstance() != null) {
            if (Me.getInstance().isMale())
                tvtitle.setText(String.format(getString(R.string.male_steps_and_recieve1), 3));
            else
                tvtitle.setText(String.format(getString(R.string.female_steps_and_recieve1), 3));
        } else {
            tvtitle.setText(String.format(getString(R.string.male_steps_and_recieve1), 3));
        }

        tvNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label still showing the move_date placeholder text means no date has been
                // picked.
                if (tvDate.getText().toString().equals(
                        getString(R.string.move_date))) {
                    ((ActivityBase) getActivity()).showCustomViewCrouton(
                            getString(R.string.date_must), "", 43, 1, null);
                    return;
                } else {
                    // Compare date
                    try {
                        // Both strings are built without padding, and the dd/MM pattern still
                        // parses them because numeric fields accept fewer digits. Both parse to
                        // midnight, so picking today passes the check.
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "dd/MM/yyyy", Locale.getDefault());
                        Date dateNow = formatter.parse(dateNowStr);
                        Date dateSelected = formatter.parse(tvDate.getText().toString());

                        if (dateNow.compareTo(dateSelected) <= 0) {
                            // Spinner positions 0, 1 and 2 become the strings morning, noon and
                            // evening on the activity before the step advances to 3.
                            if (spinnerTimeOfDay.getSelectedItemPosition() == 0)
                                ((ActivityMovers1) getActivity()).timeOfDay = "morning";
                            else if (spinnerTimeOfDay.getSelectedItemPosition() == 1)
                                ((ActivityMovers1) getActivity()).timeOfDay = "noon";
                            else if (spinnerTimeOfDay.getSelectedItemPosition() == 2)
                                ((ActivityMovers1) getActivity()).timeOfDay = "evening";

                            iMoversQuotes.move(2, 3);
                        } else {

                            ((ActivityBase) getActivity())
                                    .showCustomViewCrouton(
                                            getString(R.string.date_must_future),
                                            "", 43, 1, null);
                            return;
                        }

                    } catch (Exception e) {
                        // A parse failure only prints the trace: no message is shown and the step
                        // does not advance.
                        e.printStackTrace();
                    }
                }
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iMoversQuotes.move(2, 1);
            }

        });


        List<SpinnerObject> timeOfDaySpinnerObjects = new ArrayList<SpinnerObject>();

        timeOfDaySpinnerObjects.add(new SpinnerObject("0", getString(R.string.morning), null));
        timeOfDaySpinnerObjects.add(new SpinnerObject("1", getString(R.string.noon), null));
        timeOfDaySpinnerObjects.add(new SpinnerObject("2", getString(R.string.evening), null));

        ArrayAdapter<SpinnerObject> adapterTimeOfDay = new ArrayAdapter<>(
                getActivity(), R.layout.item_spinner, timeOfDaySpinnerObjects);
        spinnerTimeOfDay.setAdapter(adapterTimeOfDay);
        spinnerTimeOfDay.setOnItemSelectedListener(onTimeOfDaySelected);


        tvDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dateSetListener is read at tap time, so assigning it further down still takes
                // effect.
                new DatePickerDialog(getActivity(), 0, dateSetListener, year, monthOfYear, dayOfMonth).show();

            }
        });

        // Stores the pick in the fields, qualified with FMoversStep2.this because the parameters
        // shadow them. It then writes dateSaved and the label as day/month/year and date as
        // year-month-day, adding 1 to the month. For day 5 and monthOfYear 2 this gives "5/3/"
        // followed by the year, and the year followed by "-3-5".
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int monthOfYear, int dayOfMonth) {
                year = y;
                FMoversStep2.this.monthOfYear = monthOfYear;
                FMoversStep2.this.dayOfMonth = dayOfMonth;

                ((ActivityMovers1) getActivity()).dateSaved = String.format(dayOfMonth + "/%d/" + year, monthOfYear + 1);
                ((ActivityMovers1) getActivity()).date = String.format(FMoversStep2.this.year + "-%d-" + FMoversStep2.this.dayOfMonth, monthOfYear + 1);

                tvDate.setText(String.format(dayOfMonth + "/%d/" + year, monthOfYear + 1));

            }
        };

        cbFlexibleDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // Flexible-date changes are forwarded immediately, including the one fired when a
               // saved value is restored.
               iMoversQuotes.updateFlexibleDate(isChecked);
                
            }
        });

        // Runs last so that restored values pass through the wired listeners, which makes a
        // restored checked box call updateFlexibleDate(true).
        updateViewsWithData();
    }

    /**
     * The label is restored from dateSaved only when date is non-empty, and a timeOfDaySelection
     * of -1 means nothing was saved. The flexible box is only ever checked here, never cleared.
     */
    private void updateViewsWithData() {
        if(((ActivityMovers1) getActivity()).date != null && !((ActivityMovers1) getActivity()).date.equals(""))
            tvDate.setText(((ActivityMovers1) getActivity()).dateSaved);

        if(((ActivityMovers1) getActivity()).timeOfDaySelection != -1)
            spinnerTimeOfDay.setSelection(((ActivityMovers1) getActivity()).timeOfDaySelection);

        if(((ActivityMovers1) getActivity()).isFlexibleDate)
            cbFlexibleDate.setChecked(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host must implement IMoversQuotes; if the cast fails, the trace is printed and
            // iMoversQuotes keeps its previous value.
            iMoversQuotes = (IMoversQuotes) activity;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captures today once; from then on these fields change only through the picker.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        dateNowStr = String.format(dayOfMonth + "/%d/" + year, monthOfYear + 1);

        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_movers_step2, container, false);

        tvDate = (TextView) v.findViewById(R.id.tv_date);
        tvtitle = (TextView) v.findViewById(R.id.tv_expl2);
        this.tvNext = (TextView) v.findViewById(R.id.tv_left);
        this.tvBack = (TextView) v.findViewById(R.id.tv_right);
        cbFlexibleDate = (CheckBox) v.findViewById(R.id.cb_flexiable);
        spinnerTimeOfDay = (Spinner) v.findViewById(R.id.spinner_time_of_day);

        return v;
    }

    private AdapterView.OnItemSelectedListener onTimeOfDaySelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parentView,
                                   View selectedItemView, int position, long id) {

            // Later selections send the position 0..2, not the label.
            timeOfDaySelections++;
            if(timeOfDaySelections > 1)
                iMoversQuotes.updateTimeOfDay(spinnerTimeOfDay.getSelectedItemPosition());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {

        }

    };


    /**
     * Assigned in onActivityCreated and null before then; the date field's click handler reads it.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener;
    
}
