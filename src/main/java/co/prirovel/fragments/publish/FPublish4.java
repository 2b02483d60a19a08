/*
 * Last publish step: it offers three paid plans for the host activity's apartment and opens the
 * purchase screen for the one tapped. When the apartment already has a plan, showActivePlanUI
 * relabels the buttons with the date each plan would extend it to and hides the done text. The
 * apartment is read from the activity in onActivityCreated and sent with the purchase intent. The
 * left button ends the flow, and the right button returns to step 3.
 */
package co.prirovel.fragments.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import co.prirovel.R;
import co.prirovel.activities.ActivityMyApartments;
import co.prirovel.activities.bases.ActivityPublishBase;
import co.prirovel.activities.publish.ActivityPurchasePlan;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.Me;
import co.prirovel.interfaces.IPublishApartment;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.DateUtil;
import co.prirovel.utils.views.PrirovelTextView;
import co.prirovel.utils.views.PrirovelTextViewBold;

public class FPublish4 extends FPublishBase implements View.OnClickListener{

    private static final int REQUEST_CODE = 999;
    private static final int BUY_SUCCESS = 1001;

    /**
     * Days each plan adds to the current expiry date in the button labels.
     */
    private static final int DAYS_PLAN1 = 20;
    private static final int DAYS_PLAN2 = 40;
    private static final int DAYS_PLAN3 = 80;

    Button btn1, btn2, btn3;
    PrirovelTextView tvExpl;
    PrirovelTextViewBold tvPlan;
    PrirovelTextView tvDone;
    Apartment apartment;
    /**
     * Plan keys; they are sent as the "plan" extra and form the analytics event name.
     */
    String PLAN1 = "plan1";
    String PLAN2 = "plan2";
    String PLAN3 = "plan3";
    /**
     * Key of the last tapped plan; it is empty until a plan button is tapped.
     */
    String selectedPlan="";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached reference to the activity's apartment; setApartmentObjectDetails reads it again.
        apartment = ((ActivityPublishBase)getActivity()).apartment;

        // Runs after onCreateView, so the text views and buttons are already set.
        showActivePlanUI(apartment);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

        // Same one-time measuring as step 3; the sizes feed setPlaceBackground.
        ViewTreeObserver vtoBackground = ivBackground.getViewTreeObserver();
        vtoBackground.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ivBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                width = ivBackground.getMeasuredWidth();
                height = ivBackground.getMeasuredHeight();

                return true;
            }
        });

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user with no apartments in the Me singleton is sent to the apartments screen
                // before the flow closes.
                if(Me.getInstance().getApartments().isEmpty()){
                    startActivity(new Intent(getActivity(), ActivityMyApartments.class));
                }
                getActivity().finish();

            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iPublish.move(((ActivityPublishBase) getActivity()).STEP4, ((ActivityPublishBase) getActivity()).STEP3);
            }
        });
    }

    public void showActivePlanUI(Apartment apartment){
        // Only an apartment with a plan object and isPlan true is relabelled; otherwise the
        // layout's texts stay.
        if(apartment.getPlan() != null && apartment.isPlan()){
            tvDone.setVisibility(View.GONE);
            tvExpl.setText(String.format(getString(R.string.publish_extend), DateUtil.getDateStringFromZero(apartment.getPlan().getDateExpires())));
            // Label is the plan name, "until", and the expiry moved ahead by the plan's days;
            // DAYS_PLAN2 gives a date 40 days after the current expiry.
            btn1.setText(getString(R.string.publish_plan1_advanced) + " " + getString(R.string.publish_until) + " " + DateUtil.convertDateToFuturePlan(apartment.getPlan().getDateExpires(), DAYS_PLAN1));
            btn2.setText(getString(R.string.publish_plan2_premium) + " " + getString(R.string.publish_until) + " " + DateUtil.convertDateToFuturePlan(apartment.getPlan().getDateExpires(), DAYS_PLAN2));
            btn3.setText(getString(R.string.publish_plan3_super) + " " + getString(R.string.publish_until) + " " + DateUtil.convertDateToFuturePlan(apartment.getPlan().getDateExpires(), DAYS_PLAN3));

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_publish4, container, false);

        btn1 = (Button) v.findViewById(R.id.btn1);
        btn2 = (Button) v.findViewById(R.id.btn2);
        btn3 = (Button) v.findViewById(R.id.btn3);

        tvExpl = (PrirovelTextView)v.findViewById(R.id.tv_pay_instruction);
        tvDone = (PrirovelTextView)v.findViewById(R.id.tv_done);

        tvLeft = (PrirovelTextViewBold)v.findViewById(R.id.tv_left);
        tvRight = (PrirovelTextViewBold)v.findViewById(R.id.tv_right);
        ivBackground = (ImageView) v.findViewById(R.id.iv_background);

        return v;
    }

    public void setApartmentObjectDetails(){
        apartment = ((ActivityPublishBase)getActivity()).apartment;
        // Refreshes the cached apartment and turns the insert time into milliseconds, scaling by
        // 1000L so the multiplication is done in long.
        apartment.setCreatedAt(DateUtil.getDateStringEntered(apartment.getTimeInserted() * 1000L));
    }

    @Override
    public void onClick(View v) {

        Intent intent = null;

        if (v.getId() == R.id.btn1) {
            selectedPlan = PLAN1;
            intent = new Intent(getActivity(), ActivityPurchasePlan.class);
            intent.putExtra("plan", selectedPlan);
        }else if (v.getId() == R.id.btn2){
            selectedPlan = PLAN2;
            intent = new Intent(getActivity(), ActivityPurchasePlan.class);
            intent.putExtra("plan", selectedPlan);
        }else if (v.getId() == R.id.btn3){
            selectedPlan = PLAN3;
            intent = new Intent(getActivity(), ActivityPurchasePlan.class);
            intent.putExtra("plan", selectedPlan);
        }

        // Event name joins the key and a suffix, for example "plan2 interest".
        AnalyticsUtil.recordEvent(selectedPlan + " interest");
        intent.putExtra("apartment", apartment);
        // Started from the activity, so the purchase result goes to the host activity rather than
        // to this fragment.
        getActivity().startActivityForResult(intent, 85);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try
        {
            // On a host without the interface, the error is printed and iPublish stays unset.
            iPublish = (IPublishApartment)activity;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
