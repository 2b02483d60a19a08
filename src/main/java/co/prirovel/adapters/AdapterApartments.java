/*
 * Base list adapter for apartment rows that can put a movers advertisement in the third row. The
 * constructor bumps a counter in shared preferences and builds the MoversAd only when that counter
 * is non-negative. While the ad exists, getItemViewType reports type 1 for position 2, and a
 * subclass such as AdapterApartmentsHunt inflates a different cell for it. Subclasses bind rows
 * into ApartmentViewHolder and call the shared helpers here for distance text, status ribbons and
 * opening the detail screen. Distance units and ribbon images follow the stored country and locale
 * preferences.
 */
package co.prirovel.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentDetailed;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.MoversAd;
import co.prirovel.fragments.FBase;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.singletons.PrirovelLocationManager;
import co.prirovel.utils.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

/**
 * The caller's list is both held in items and handed to ArrayAdapter, so getCount and getView read
 * that same list, and changes to it appear after notifyDataSetChanged.
 */
public class AdapterApartments extends ArrayAdapter<Apartment> {
    /**
     * Non-null only while the movers row should show; getItemViewType reads it on every layout
     * pass, so nulling it and notifying turns row 2 back into an apartment row.
     */
    MoversAd ad;
    int currentSort;
    protected FBase fList;
    protected Context mContext;
    protected List<Apartment> items;

    public AdapterApartments(Context context, int textViewResourceId, List<Apartment> objects, FBase fList) {
        super(context, R.layout.cell_apartment, objects);
        items = objects;
        this.fList = fList;
        mContext = context;
        showMoversItemIfNeeded();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 2 becomes the movers cell only while ad exists; getCount stays items.size(), so
        // the apartment at index 2 is not drawn in that case.
        return position == 2 && ad != null ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let ListView keep separate recycled views for the movers and apartment
        // layouts, so a convertView handed to getView matches its row's type.
        return 2;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void notifyDataSetChangedAndSortChanged(int sort) {
        currentSort = sort;
        notifyDataSetChanged();
    }

    public void randomizeBackgroundMovers(RelativeLayout rl) {
        // nextInt(3) yields 0, 1 or 2, each mapped to one of three bordered backgrounds.
        Random rand = new Random();
        int colorCode = rand.nextInt(3);
        if (colorCode == 0) {
            rl.setBackgroundResource(R.drawable.draw_grey_border_blue);
        } else if (colorCode == 1) {
            rl.setBackgroundResource(R.drawable.draw_grey_border_red);
        } else {
            rl.setBackgroundResource(R.drawable.draw_grey_border_brown);
        }
    }

    private void showMoversItemIfNeeded() {
        // Runs once per adapter construction: it reads, increments and saves the counter before
        // testing it. Example: after the close button stores -5, the next four constructions reach
        // -4 to -1 and show no ad, and the fifth reaches 0 and builds the ad again from the stored
        // 'movers' string.
        int startupCount = PrirovelSpHelper.loadInt("MOVERS_ITEM_COUNT_KEY");
        startupCount++;
        PrirovelSpHelper.saveInt("MOVERS_ITEM_COUNT_KEY", startupCount);

        // a closed movers ad resets the counter below zero, hiding it for a few launches
        if (startupCount >= 0) {
            ad = new MoversAd(PrirovelSpHelper.loadString("movers"));
        }
    }

    protected void updateDistance(ApartmentViewHolder viewHolderApartment, Apartment apartment) {
        // The distance row shows only when a last known location exists and the distance is
        // positive; zero or negative hides it.
        if (PrirovelLocationManager.getInstance().getLastKnownLocation() != null) {
            if (apartment.getLocation().getDistance() > 0) {
                // At most one fractional digit, e.g. 2.46 becomes 2.5; separators follow the
                // default locale.
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(1);
                populateDistance(viewHolderApartment, apartment, df);
                viewHolderApartment.rlDistance.setVisibility(View.VISIBLE);
            } else {
                viewHolderApartment.rlDistance.setVisibility(View.GONE);
            }
        } else {
            viewHolderApartment.rlDistance.setVisibility(View.GONE);
        }
    }

    protected void populateDistance(ApartmentViewHolder viewHolderApartment, Apartment apartment, DecimalFormat df) {
        // populate distance
        String country = PrirovelSpHelper.loadString("country");
        // Only a stored 'Israel' keeps kilometres, and any other non-empty country converts to
        // miles. With no stored country neither text is set, so a recycled row keeps its old
        // distance text.
        if (country != null && !country.equals("")) {
            if (country.equals("Israel")) {
                viewHolderApartment.tvDistance.setText(df.format(apartment.getLocation().getDistance()));
                viewHolderApartment.tvDistance2.setText(mContext.getString(R.string.km_from_you));
            } else {
                // km to miles
                viewHolderApartment.tvDistance.setText(df.format(apartment.getLocation().getDistance() * 0.6214));
                viewHolderApartment.tvDistance2.setText(mContext.getString(R.string.miles_from_you));
            }
        }
    }

    /**
     * The checks run lease, seen, then in-trip, and each match overwrites the image, so the last
     * match wins: a seen apartment that is also in a trip shows the hunt ribbon. With none of the
     * flags, INVISIBLE hides the ribbon but keeps its space. 'iw' picks the first image set, any
     * other locale the '2' set, and a missing locale leaves the ribbon untouched.
     */
    protected void addRibbonGeneral(ApartmentViewHolder viewHolderApartment, Apartment apartment) {
        // populate ribbon
        String locale = PrirovelSpHelper.loadString("locale");
        if (locale != null && !locale.equals("")) {
            if (locale.equals("iw")) {
                // enlisted
                if (apartment.isLease()) {
                    viewHolderApartment.ivRibbon.setImageResource(R.drawable.ribbon_realty);
                    viewHolderApartment.ivRibbon.setVisibility(View.VISIBLE);
                }

                // seen
                if (apartment.isSeen()) {
                    viewHolderApartment.ivRibbon.setImageResource(R.drawable.ribbon_seen);
                    viewHolderApartment.ivRibbon.setVisibility(View.VISIBLE);
                }

                // in trip
                if (apartment.isInUserTrip()) {
                    viewHolderApartment.ivRibbon.setImageResource(R.drawable.ribbon_hunt);
                    viewHolderApartment.ivRibbon.setVisibility(View.VISIBLE);
                }

                if (!apartment.isSeen() && !apartment.isInUserTrip() && !apartment.isLease()) {
                    viewHolderApartment.ivRibbon.setVisibility(View.INVISIBLE);
                }
            } else {
                // enlisted
                if (apartment.isLease()) {
                    viewHolderApartment.ivRibbon.setImageResource(R.drawable.ribbon_realty2);
                    viewHolderApartment.ivRibbon.setVisibility(View.VISIBLE);
                }

                // seen
                if (apartment.isSeen()) {
                    viewHolderApartment.ivRibbon.setImageResource(R.drawable.ribbon_seen2);
                    viewHolderApartment.ivRibbon.setVisibility(View.VISIBLE);
                }

                // in trip
                if (apartment.isInUserTrip()) {
                    viewHolderApartment.ivRibbon.setImageResource(R.drawable.ribbon_hunt2);
                    viewHolderApartment.ivRibbon.setVisibility(View.VISIBLE);
                }

                if (!apartment.isSeen() && !apartment.isInUserTrip() && !apartment.isLease()) {
                    viewHolderApartment.ivRibbon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    protected void openDetailed(int apartmentsMode, int position) {
        // The list mode is stored in the ApartmentsManager singleton before launch, and the row
        // index is passed as 'pos'. The launch goes through the fragment's host activity with
        // request code 200, so that activity receives the result.
        ApartmentsManager.getInstance().setCurrentApartments(apartmentsMode);
        Intent intent = new Intent(mContext, ActivityApartmentDetailed.class);
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        intent.putExtras(bundle);
        this.fList.getActivity().startActivityForResult(intent, 200);
    }

    /**
     * Shared by both cell layouts; each layout fills only the fields it has and the rest stay
     * null, so binding code must touch only its own row type's fields.
     */
    protected static class ApartmentViewHolder {
        protected RelativeLayout rlParent;
        protected RelativeLayout rlContent;
        protected TextView tvInfo1;
        protected TextView tvInfo2;
        protected TextView tvInfo4;
        protected TextView tvInfo6;
        protected TextView tvDistance;
        protected TextView tvDistance2;
        protected RoundedImageView ivApartment;
        protected RelativeLayout rlInfo;
        protected RelativeLayout rlPromote;
        protected Button btnFindMover;
        protected RelativeLayout rl;
        protected RelativeLayout rlX;
        protected ImageView ivRibbon;
        protected ImageView ivTruck;
        protected ImageView ivAddRemove;
        protected ProgressBar pb;
        protected RelativeLayout rlDistance;
        protected TextView tvAddRemove;
        protected TextView tvDistanceFromYou;
    }
}
