package co.prirovel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.entities.Me;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.singletons.FragmentFactory;

/**
 * Hosts the details of one apartment: the "apartment" extra, the publish preview's apartment, or
 * the "pos" entry of the manager's current list. Leaving returns the apartment, as the details
 * changed it, to the screen that opened this one.
 */
public class ActivityApartmentDetailed extends ActivityBase {

    public Me me;
    public String locale;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment changes the very apartment held in its arguments, so that one is returned.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENT_DETAILED);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("apartment", (Apartment) fragment.getArguments().getParcelable("apartment"));
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_apartment_detailed);
        me = Me.getInstance();
        locale = PrirovelSpHelper.loadString("locale");
        setupToolbar();
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);

        Bundle extras = getIntent().getExtras();
        Apartment apartment = extras.getParcelable("apartment");
        if (apartment == null) {
            if (extras.getBoolean("preview")) {
                apartment = ApartmentsManager.getInstance().getApartmentReview();
            } else {
                apartment = ApartmentsManager.getInstance().getRelevantApartments().get(extras.getInt("pos"));
            }
        }

        // A preview tells how many of the apartment's details are filled in.
        if (extras.getBoolean("preview")) {
            tvTitle.setText(getString(R.string.preview_details_filled, extras.getInt("min"), extras.getInt("max")));
        } else {
            tvTitle.setText(apartment.getLocation().getName());
        }

        RelativeLayout rlContent = (RelativeLayout) findViewById(R.id.rl_content);
        if (getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENT_DETAILED) == null) {
            Bundle args = new Bundle();
            args.putParcelable("apartment", apartment);
            args.putInt("back_mode", ApartmentsManager.getInstance().getCurrentApartments());
            FragmentWrapper fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_APARTMENT_DETAILED, args);
            getSupportFragmentManager().beginTransaction().replace(rlContent.getId(), fw.getFragment(), fw.getTheTag()).commit();
        }
    }
}
