/*
 * Fills list cells for a randomly ordered apartment list, with one row type showing a movers
 * advertisement instead of an apartment. getView picks the layout from the view type at the
 * position, reuses the recycled view's holder from its tag, and binds either the inherited ad or
 * the apartment at that position in items. The close button on the ad row clears ad and refreshes
 * the list, and after that the ad branch binds nothing. Apartment images load through Glide: the
 * first photo's xlarge URL when present, otherwise a Street View request sized once the image view
 * has been laid out.
 */
package co.prirovel.adapters;

import android.content.Context;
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

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.Me;
import co.prirovel.fragments.apartments.FApartmentsListRandom;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.roundedimageview.RoundedImageView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;

public class AdapterApartmentsRandom extends AdapterApartments {

    /**
     * Pixel size of the last image view measured by the Street View fallback, kept as strings for
     * the URL format. Every row shares these two fields, so each posted run overwrites them just
     * before building its own URL.
     */
    String width = "0", height = "0";
    JSONArray ja;

    /**
     * Passes cell_apartment as the adapter's base layout and stores currentSort in the inherited
     * field; ja is kept as given.
     */
    public AdapterApartmentsRandom(Context context, List<Apartment> items, FApartmentsListRandom fList, JSONArray ja, int currentSort) {
        super(context, R.layout.cell_apartment, items, fList);
        this.ja = ja;
        this.currentSort = currentSort;
    }

    @Override
    public int getCount() {
        // The count is the size of items alone, so a row of type 1 takes one of those positions
        // rather than being added on top of them.
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ApartmentViewHolder viewHolderApartment;
        final ApartmentViewHolder viewHolderMovers;

        if (getItemViewType(position) == 1) {
            // Inflating with attachToRoot false lets the list attach the row itself while the
            // parent still supplies layout parameters.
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
                // The holder is kept as the view's tag so a recycled movers cell skips the
                // findViewById lookups.
                convertView.setTag(viewHolderMovers);
            } else {
                viewHolderMovers = (ApartmentViewHolder) convertView.getTag();
            }
            // With no ad the view is returned exactly as inflated or recycled, with no text or
            // listeners bound.
            if (ad != null) {
                // Recorded on every bind, so scrolling the row back into view records it again.
                AnalyticsUtil.recordEvent("Apartments Random Movers Shown");
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
                // Fill-after keeps the truck at the end position of the slide instead of snapping
                // back when the animation finishes.
                anim.setFillEnabled(true);
                anim.setFillAfter(true);
                // findViewById returns null when the layout has no iv_truck view, so the animation
                // is only started when the view exists.
                if (viewHolderMovers.ivTruck != null) {
                    viewHolderMovers.ivTruck.startAnimation(anim);
                }

                // The amounts are shown as returned, after the shekel sign and a space; a total of
                // 1200 shows as "₪ 1200".
                viewHolderMovers.tvInfo6.setText("₪ " + ad.getTotalSave());
                viewHolderMovers.tvInfo4.setText("₪ " + ad.getAvgSave());

                // The button does not start a mover search; it shows the login notice built from
                // the two strings.
                viewHolderMovers.btnFindMover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.recordEvent("Apartments Random Movers Clicked");
                        ((ActivityBase) mContext).showCustomViewCrouton(
                                mContext.getString(R.string.please_login_title),
                                mContext.getString(R.string.please_login_mover_desc),
                                43, 2,
                                null);
                    }
                });


                // Closing clears ad, saves -5 under MOVERS_ITEM_COUNT_KEY and refreshes, so on the
                // next bind the ad branch sees null and leaves the row unfilled.
                viewHolderMovers.rlX.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.recordEvent("Apartments Random Movers Close");
                        ad = null;
                        PrirovelSpHelper.saveInt("MOVERS_ITEM_COUNT_KEY", -5);
                        notifyDataSetChanged();
                    }
                });
                // Tapping anywhere on the row has the same effect as the button.
                viewHolderMovers.rlParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.recordEvent("Apartments Random Movers Clicked");
                        ((ActivityBase) mContext).showCustomViewCrouton(
                                mContext.getString(R.string.please_login_title),
                                mContext.getString(R.string.please_login_mover_desc),
                                43, 2,
                                null);
                    }
                });

                // When no Me instance exists, the male wording is used as the default.
                if (Me.getInstance() != null) {
                    if (Me.getInstance().isMale()) {
                        viewHolderMovers.tvInfo1.setText(mContext.getString(R.string.male_movers_ad_text1));
                        viewHolderMovers.btnFindMover.setText(mContext.getString(R.string.male_find_mover_now));
                    } else {
                        viewHolderMovers.tvInfo1.setText(mContext.getString(R.string.female_movers_ad_text1));
                        viewHolderMovers.btnFindMover.setText(mContext.getString(R.string.female_find_mover_now));
                    }
                } else {
                    viewHolderMovers.tvInfo1.setText(mContext.getString(R.string.male_movers_ad_text1));
                    viewHolderMovers.btnFindMover.setText(mContext.getString(R.string.male_find_mover_now));
                }

            }
        } else {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_apartment, parent, false);
                viewHolderApartment = new ApartmentViewHolder();
                viewHolderApartment.tvInfo1 = (TextView) convertView.findViewById(R.id.tv_info1);
                viewHolderApartment.tvInfo2 = (TextView) convertView.findViewById(R.id.tv_info2);
                viewHolderApartment.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance1);
                viewHolderApartment.tvAddRemove = (TextView) convertView.findViewById(R.id.tv_remove);
                viewHolderApartment.ivApartment = (RoundedImageView) convertView.findViewById(R.id.iv_apartment);
                viewHolderApartment.pb = (ProgressBar) convertView.findViewById(R.id.pb);
                viewHolderApartment.rlPromote = (RelativeLayout) convertView.findViewById(R.id.rl_promote);
                viewHolderApartment.rlInfo = (RelativeLayout) convertView.findViewById(R.id.rl_info);
                viewHolderApartment.rlParent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
                viewHolderApartment.tvDistance2 = (TextView) convertView.findViewById(R.id.tv_distance2);
                viewHolderApartment.rlDistance = (RelativeLayout) convertView.findViewById(R.id.rl_distance);
                viewHolderApartment.ivAddRemove = (ImageView) convertView.findViewById(R.id.iv_remove);
                viewHolderApartment.ivRibbon = (ImageView) convertView.findViewById(R.id.iv_ribbon);
                convertView.setTag(viewHolderApartment);
            } else {
                viewHolderApartment = (ApartmentViewHolder) convertView.getTag();
            }

            // The row's id becomes its current position, so a recycled view takes a new id on each
            // bind.
            convertView.setId(position);

            final Apartment apartment = items.get(position);
            // A null entry leaves a recycled view showing whatever it was last bound to.
            if (apartment != null) {
                // The ribbon is hidden for every apartment in this adapter.
                viewHolderApartment.ivRibbon.setVisibility(View.GONE);
                viewHolderApartment.tvInfo1.setText(apartment.getLocation().getName());

                viewHolderApartment.tvInfo2.setText(apartment.getPriceText());


                // Only a positive distance is shown; zero or a negative value hides the distance
                // block.
                if (apartment.getLocation().getDistance() > 0) {
                    // At most one fractional digit, so a distance of 2.46 formats as 2.5 and 3.0
                    // as 3.
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(1);
                    populateDistance(viewHolderApartment, apartment, df);
                    viewHolderApartment.rlDistance.setVisibility(View.VISIBLE);
                } else {
                    viewHolderApartment.rlDistance.setVisibility(View.GONE);
                }

                // A photo is used only when the list is non-empty, the first entry is non-null and
                // its xlarge URL is non-null and non-empty. Anything else falls through to Street
                // View. The image view keeps the apartment it was last bound to, so a Street View
                // load posted for an earlier apartment is dropped.
                viewHolderApartment.ivApartment.setTag(R.id.iv_apartment, apartment);
                if (apartment.getImages() != null && !apartment.getImages().isEmpty() &&
                        apartment.getImages().get(0) != null && !apartment.getImages().get(0).equals("") &&
                        apartment.getImages().get(0).getXlarge() != null && !apartment.getImages().get(0).getXlarge().equals("")) {
                    // Glide.with(fList) ties the load to the fragment's lifecycle, so the request
                    // stops with that fragment.
                    Glide.with(fList).load(apartment.getImages().get(0).getXlarge()).centerCrop().crossFade()
                            .centerCrop().into(viewHolderApartment.ivApartment);
                } else {
                    // No photo: fall back to a Street View image sized to the view once it is laid out
                    final ApartmentViewHolder holder = viewHolderApartment;
                    // Posting defers the work until after layout; before that getWidth and
                    // getHeight return 0, which would give a zero-sized Street View request.
                    viewHolderApartment.ivApartment.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.ivApartment.getTag(R.id.iv_apartment) != apartment) return;
                            // A view measured at 720 by 400 pixels produces size=720x400 in the
                            // request URL.
                            width = String.valueOf(holder.ivApartment.getWidth());
                            height = String.valueOf(holder.ivApartment.getHeight());

                            // Field of view, heading and pitch are fixed, so every fallback image
                            // looks in the same direction whatever the apartment.
                            Glide.with(fList).load(String.format("http://maps.googleapis.com/maps/api/streetview" +
                                    "?size=%sx%s&location=%s,%s&fov=90&heading=235&pitch=10", width, height, apartment.getLocation().getLat(), apartment.getLocation().getLon()))
                                    .centerCrop().crossFade()
                                    .centerCrop().into(holder.ivApartment);
                        }
                    });

                }

                // An overlaid row hides its info panel with INVISIBLE, which keeps its space in
                // the layout; the distance text is refreshed, but the distance block keeps the
                // visibility set above.
                if (apartment.isOverLayed()) {
                    apartment.setOverLayed(true);
                    viewHolderApartment.rlInfo.setVisibility(View.INVISIBLE);

                    if (apartment.getLocation().getDistance() > 0) {
                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(1);
                        populateDistance(viewHolderApartment, apartment, df);
                    }

                } else {
                    apartment.setOverLayed(false);
                    // A row that is not overlaid shows its info panel again, because a recycled
                    // view may still have it hidden from an overlaid apartment.
                    viewHolderApartment.rlInfo.setVisibility(View.VISIBLE);

                    if (apartment.getLocation().getDistance() > 0) {
                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(1);
                        populateDistance(viewHolderApartment, apartment, df);
                        viewHolderApartment.rlDistance.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderApartment.rlDistance.setVisibility(View.GONE);
                    }
                }

                // Listeners are attached on every bind because a recycled badge may still carry
                // listeners from an earlier apartment.
                if (apartment.isPlan()) {
                    viewHolderApartment.rlPromote.setVisibility(View.VISIBLE);
                    viewHolderApartment.rlPromote.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            ((ActivityBase) mContext).showCustomViewCrouton(
                                    mContext.getString(R.string.promoted),
                                    "",
                                    43, 1,
                                    null);
                            // Returning true consumes the long click, so the click listener
                            // does not show the same notice again on release.
                            return true;
                        }
                    });
                    viewHolderApartment.rlPromote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ActivityBase) mContext).showCustomViewCrouton(
                                    mContext.getString(R.string.promoted),
                                    "",
                                    43, 1,
                                    null);
                        }
                    });
                } else {
                    // The badge is hidden for other apartments; any listeners from an earlier bind
                    // stay on it but cannot be reached while it is gone.
                    viewHolderApartment.rlPromote.setVisibility(View.GONE);
                }


                // The overlay flag is read when the tap happens, not when the row is bound, so an
                // apartment that becomes overlaid stops opening its detail without a rebind.
                viewHolderApartment.rlParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!apartment.isOverLayed()) {
                            AnalyticsUtil.recordEvent("View Apartment");
                            openDetailed(2, position);
                        }

                    }
                });

            }
        }

        // Both branches return the same view, whether it was inflated here or recycled.
        return convertView;
    }
}
