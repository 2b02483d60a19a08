/*
 * Fills the rows of an apartment search result list, which mixes one movers advertisement cell
 * (view type 1) with ordinary apartment cells. getView inflates each new row once, caches its
 * child views in an ApartmentViewHolder stored as the row's tag, and then binds either the
 * inherited ad or the apartment at that position. Clicking the ad or its button goes through
 * openProperMovingSearch, which chooses a screen from stored preferences. Closing the ad clears
 * it, stores a value in preferences and refreshes the list. Clicking an apartment that is not
 * overlaid records analytics, reports the apartment as seen to the server, marks it seen locally,
 * refreshes and opens the detail view.
 */
package co.prirovel.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.activities.ActivityMovers3;
import co.prirovel.activities.ActivityWebView;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.PrirovelHashtagItem;
import co.prirovel.entities.PrirovelImage;
import co.prirovel.entities.Me;
import co.prirovel.fragments.FBase;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.roundedimageview.RoundedImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends the inherited apartment adapter with the movers ad cell, the street view fallback image
 * and the search-specific click handling.
 */
public class AdapterApartmentsSearch extends AdapterApartments {

    /**
     * Search context passed to the constructor: the hashtags, whether the search is around the
     * user, and the raw JSON results.
     */
    List<PrirovelHashtagItem> hashtags;
    boolean isSearchAroundMe;
    JSONArray jsonArray;
    /**
     * Size of the image view last measured for a street view request, kept as text so it can go
     * straight into the URL; both start as "0" and are overwritten just before each request.
     */
    String width = "0";
    String height = "0";

    public AdapterApartmentsSearch(Context context, List<Apartment> items, FBase fList,
                                   List<PrirovelHashtagItem> hashtags, boolean isSearchAroundMe,
                                   JSONArray jsonArray, int currentSort) {
        // The layout passed up is cell_apartment, but getView inflates its own layout for each row
        // kind.
        super(context, R.layout.cell_apartment, items, fList);

        this.hashtags = hashtags;
        this.isSearchAroundMe = isSearchAroundMe;
        this.jsonArray = jsonArray;
        // currentSort is an inherited field; it is set after the super call, so the value given
        // here is the one the adapter keeps.
        this.currentSort = currentSort;
    }

    /**
     * The row kind comes from getItemViewType, a recycled view is reused only through the holder
     * in its tag, and the view that was filled is always the one returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // view type 1 is the movers ad cell
        if (getItemViewType(position) == 1) {
            final ApartmentViewHolder viewHolderMovers;
            // A new movers row looks up its child views once; later binds read them back from the
            // tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_movers, parent, false);

                viewHolderMovers = new ApartmentViewHolder();
                viewHolderMovers.rlParent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
                viewHolderMovers.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);

                viewHolderMovers.tvInfo1 = (TextView) convertView.findViewById(R.id.tv_info1);
                viewHolderMovers.tvInfo4 = (TextView) convertView.findViewById(R.id.tv_info4);
                viewHolderMovers.tvInfo6 = (TextView) convertView.findViewById(R.id.tv_info6);
                viewHolderMovers.btnFindMover = (Button) convertView.findViewById(R.id.btn_find_mover);
                viewHolderMovers.rlX = (RelativeLayout) convertView.findViewById(R.id.rl_x);
                viewHolderMovers.ivTruck = (ImageView) convertView.findViewById(R.id.iv_truck);

                convertView.setTag(viewHolderMovers);
            } else {
                viewHolderMovers = (ApartmentViewHolder) convertView.getTag();
            }

            // With no ad set, nothing is bound, so a recycled movers row keeps whatever it showed
            // last.
            if (ad != null) {

                // This runs on every bind, so the event is recorded again each time the ad scrolls
                // back into view.
                AnalyticsUtil.recordEvent("Apartments Search Movers Shown");

                // Fill-after keeps the truck at the animation's end position once it finishes,
                // instead of snapping back to where it started.
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
                anim.setFillEnabled(true);
                anim.setFillAfter(true);

                viewHolderMovers.ivTruck.startAnimation(anim);

                // Both savings figures are shown as the shekel sign, a space and the ad's value,
                // e.g. a total of 1200 becomes "₪ 1200".
                viewHolderMovers.tvInfo6.setText("₪ " + ad.getTotalSave());
                viewHolderMovers.tvInfo4.setText("₪ " + ad.getAvgSave());

                // The button and the whole row both open the moving search and record the same
                // event name.
                viewHolderMovers.btnFindMover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.recordEvent("Apartments Search Movers Clicked");

                        openProperMovingSearch();
                    }
                });

                // Closing sets the shared ad to null, stores -5 under MOVERS_ITEM_COUNT_KEY and
                // calls notifyDataSetChanged so the list is redrawn without binding the ad.
                viewHolderMovers.rlX.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.recordEvent("Apartments Search Movers Close");

                        ad = null;

                        // remember it
                        PrirovelSpHelper.saveInt("MOVERS_ITEM_COUNT_KEY", -5);

                        notifyDataSetChanged();
                    }
                });

                viewHolderMovers.rlParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.recordEvent("Apartments Search Movers Clicked");

                        openProperMovingSearch();
                    }
                });

                // The gendered texts follow Me.isMale(); when there is no current user, the male
                // texts are used.
                if (Me.getInstance() != null) {
                    if (Me.getInstance().isMale()) {
                        viewHolderMovers.tvInfo1.setText(mContext.getString(R.string.male_movers_ad_text1));
                        viewHolderMovers.btnFindMover.setText(mContext.getString(R.string.male_find_mover_now));
                    } else {
                        viewHolderMovers.tvInfo1.setText(mContext.getString(R.string.female_movers_ad_text1));
                        viewHolderMovers.btnFindMover.setText(mContext.getString(R.string.female_find_mover_now));
                    }
                }else {
                    viewHolderMovers.tvInfo1.setText(mContext.getString(R.string.male_movers_ad_text1));
                    viewHolderMovers.btnFindMover.setText(mContext.getString(R.string.male_find_mover_now));
                }
            }
        } else {
            // usual item
            final ApartmentViewHolder viewHolderApartment;
            // A new apartment row looks up its child views once and keeps them in the holder set
            // as its tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_apartment, parent, false);

                viewHolderApartment = new ApartmentViewHolder();
                viewHolderApartment.tvInfo1 = (TextView) convertView.findViewById(R.id.tv_info1);
                viewHolderApartment.tvInfo2 = (TextView) convertView.findViewById(R.id.tv_info2);
                viewHolderApartment.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance1);
                // tvDistanceFromYou and tvDistance2 are looked up by the same id, so both point to
                // one view.
                viewHolderApartment.tvDistanceFromYou = (TextView) convertView.findViewById(R.id.tv_distance2);
                viewHolderApartment.tvDistance2 = (TextView) convertView.findViewById(R.id.tv_distance2);
                viewHolderApartment.tvAddRemove = (TextView) convertView.findViewById(R.id.tv_remove);
                viewHolderApartment.ivApartment = (RoundedImageView) convertView.findViewById(R.id.iv_apartment);
                viewHolderApartment.pb = (ProgressBar) convertView.findViewById(R.id.pb);
                viewHolderApartment.rlPromote = (RelativeLayout) convertView.findViewById(R.id.rl_promote);
                viewHolderApartment.rlInfo = (RelativeLayout) convertView.findViewById(R.id.rl_info);
                viewHolderApartment.rlParent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
                viewHolderApartment.rlDistance = (RelativeLayout) convertView.findViewById(R.id.rl_distance);
                viewHolderApartment.ivAddRemove = (ImageView) convertView.findViewById(R.id.iv_remove);
                viewHolderApartment.ivRibbon = (ImageView) convertView.findViewById(R.id.iv_ribbon);

                convertView.setTag(viewHolderApartment);
            } else {
                viewHolderApartment = (ApartmentViewHolder) convertView.getTag();
            }

            // The row's id is set to its position, so it changes whenever the view is recycled for
            // another row.
            convertView.setId(position);

            final Apartment apartment = items.get(position);
            if (apartment != null) {

                addRibbonGeneral(viewHolderApartment, apartment);

                // The location is read here without a null check, so every apartment must carry
                // one.
                viewHolderApartment.tvInfo1.setText(apartment.getLocation().getName());
                viewHolderApartment.tvInfo2.setText(apartment.getPriceText());
                // Promoted apartments show the badge with its listeners; for other apartments the
                // badge is hidden, and a recycled row's old listeners remain attached to the
                // hidden view.
                if (apartment.isPlan()) {
                    viewHolderApartment.rlPromote.setVisibility(View.VISIBLE);
                    // A long click and a plain click on the promoted badge show the same message;
                    // the long click is consumed, so the click does not show it again on release.
                    viewHolderApartment.rlPromote.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ((ActivityBase) mContext).showCustomViewCrouton(mContext.getString(R.string.promoted), "", 43, 1, null);
                            return true;
                        }
                    });
                    viewHolderApartment.rlPromote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ActivityBase) mContext).showCustomViewCrouton(mContext.getString(R.string.promoted), "", 43, 1, null);
                        }
                    });
                } else {
                    viewHolderApartment.rlPromote.setVisibility(View.GONE);
                }

                updateDistance(viewHolderApartment, apartment);

                // The first image is used only when it and its xlarge URL are non-null and
                // non-empty; otherwise the street view image is loaded. The image view keeps the
                // apartment it was last bound to, so a street view load posted for an earlier
                // apartment is dropped.
                viewHolderApartment.ivApartment.setTag(R.id.iv_apartment, apartment);
                if (apartment.getImages() != null && !apartment.getImages().isEmpty() &&
                        apartment.getImages().get(0) != null && !apartment.getImages().get(0).equals("") &&
                        apartment.getImages().get(0).getXlarge() != null && !apartment.getImages().get(0).getXlarge().equals("")) {

                    // Glide.with(fList) ties the load to the fragment's lifecycle, and loading
                    // into the image view replaces any earlier request for that view.
                    Glide.with(fList).load(apartment.getImages().get(0).getXlarge()).centerCrop().crossFade().centerCrop().into(viewHolderApartment.ivApartment);
                } else {

                    // no image: fall back to a street view picture sized to the laid-out view
                    viewHolderApartment.ivApartment.post(new Runnable() {
                        @Override
                        public void run() {
                            if (viewHolderApartment.ivApartment.getTag(R.id.iv_apartment) != apartment) return;
                            // Posting waits until the view has been laid out, so the width and
                            // height are its real size; e.g. a 720 by 400 view requests
                            // size=720x400.
                            width = String.valueOf(viewHolderApartment.ivApartment.getWidth());
                            height = String.valueOf(viewHolderApartment.ivApartment.getHeight());

                            // The street view query uses the measured size and the apartment's
                            // latitude and longitude, with a fixed field of view, heading and
                            // pitch.
                            Glide.with(fList).load(String.format("http://maps.googleapis.com/maps/api/streetview?size=%sx%s&" +
                                    "location=%s,%s&" +
                                    "fov=90&heading=235&pitch=10", width, height,
                                    apartment.getLocation().getLat(), apartment.getLocation().getLon())).centerCrop().crossFade().centerCrop().into(viewHolderApartment.ivApartment);
                        }
                    });
                }

                // An overlaid cell hides the info block, shows the distance when it is positive
                // and shows a close icon if the apartment is in the user's trip or an add icon if
                // it is not.
                if (apartment.isOverLayed()) {

                    apartment.setOverLayed(true);

                    viewHolderApartment.rlInfo.setVisibility(View.INVISIBLE);

                    if (apartment.getLocation().getDistance() > 0) {
                        // The formatter given to populateDistance keeps at most one fraction
                        // digit, e.g. 2.345 is formatted as 2.3.
                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(1);
                        populateDistance(viewHolderApartment, apartment, df);
                    }

                    if (apartment.isInUserTrip()) {
                        viewHolderApartment.ivAddRemove.setImageResource(R.drawable.icon_close);
                    } else {
                        viewHolderApartment.ivAddRemove.setImageResource(R.drawable.icon_add);
                    }
                } else {
                    apartment.setOverLayed(false);
                    viewHolderApartment.rlInfo.setVisibility(View.VISIBLE);
                }

                // Clicks on an overlaid cell do nothing; the overlay state is read when the click
                // happens, not when the row was bound.
                viewHolderApartment.rlParent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!apartment.isOverLayed()) {
                            // Any exception from the analytics calls, including a failed cast of
                            // the application context, is caught and printed, so the seen report
                            // and the navigation below still run.
                            try {
                                ((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Android View Apartment").setAction("View Apartment").build());

                                JSONObject props = new JSONObject();
                                props.put("View Apartment", "");
                                ((PrirovelApplication) mContext.getApplicationContext()).getmMixpanel().track(
                                        "Android View Apartment", props);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The seen report runs in the background; the apartment is marked seen
                            // right away and does not wait for the response.
                            PrirovelClientUsage.seenApartment(String.valueOf(apartment.getId()),
                                    mContext, new PrirovelAsyncHttpResponseHandler(mContext, false, "") {

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                            super.onSuccess(statusCode, headers, bytes);
                                            if (requestCode == PrirovelClient.HTTP_SUCCESS) {

                                            }
                                        }
                                    });
                            apartment.setSeen(true);
                            // Refreshing before openDetailed lets the list show the seen state;
                            // openDetailed gets the position this row was bound to.
                            notifyDataSetChanged();

                            openDetailed(4, position);
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Chooses the moving screen from the stored country. For Israel, the movers_wv flag selects
     * ActivityMovers3 or ActivityMovers1, and either one is started with mode 9. Any other
     * non-empty country opens a web view on a fixed quotes URL. A null or empty country does
     * nothing.
     */
    private void openProperMovingSearch() {
        String country = PrirovelSpHelper.loadString("country");
        if (country != null && !country.equals("")) {
            if (country.equals("Israel")) {
                Intent intent;
                if (PrirovelSpHelper.loadBoolean("movers_wv"))
                    intent = new Intent(mContext, ActivityMovers3.class);
                else intent = new Intent(mContext, ActivityMovers1.class);
                intent.putExtra("mode", 9);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, ActivityWebView.class);
                intent.putExtra("url", "http://www.movingapp.example/en/moving-quotes/?aid=17");
                // The web view title always uses the male string, whatever the user's gender.
                intent.putExtra("title", mContext.getString(R.string.order_mover_male));
                mContext.startActivity(intent);
            }
        }
    }
}
