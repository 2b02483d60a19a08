/*
 * Binds the hunt list, drawing either an apartment row or, at the third position while a movers ad
 * is active, a movers promotion cell. Apartment rows show location name, price, a promoted badge,
 * distance, the hunt ribbon and a Glide-loaded photo. When there is no photo URL, they fall back
 * to a Google Street View image sized to the view. Tapping an apartment row opens the detail
 * screen through openDetailed. Tapping the movers cell routes by stored country to a movers screen
 * or a web page, and its close button hides the ad and pushes the shared counter negative so later
 * adapters skip it.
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

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.activities.ActivityMovers3;
import co.prirovel.activities.ActivityWebView;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.Me;
import co.prirovel.fragments.apartments.FApartmentsListHunt;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.roundedimageview.RoundedImageView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;

public class AdapterApartmentsHunt extends AdapterApartments {
    JSONArray ja;
    /**
     * Shared by every posted street-view load; each run overwrites them with its own view's
     * measured size just before building the URL.
     */
    String width = "0";
    String height = "0";

    /**
     * The super constructor already runs showMoversItemIfNeeded, so creating this adapter advances
     * the movers counter by one.
     */
    public AdapterApartmentsHunt(Context context, List<Apartment> objects, FApartmentsListHunt fList, JSONArray ja, int currentSort) {
        super(context, R.layout.cell_apartment, objects, fList);
        this.ja = ja;
        this.currentSort = currentSort;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            final ApartmentViewHolder viewHolderMovers;

            // Inflates the movers layout only when no recycled view exists; the holder kept as the
            // tag saves repeated view lookups.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_movers, parent, false);

                viewHolderMovers = new ApartmentViewHolder();
                viewHolderMovers.rlParent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
                viewHolderMovers.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                viewHolderMovers.tvInfo1 = (TextView) convertView.findViewById(R.id.tv_info1);
                viewHolderMovers.tvInfo2 = (TextView) convertView.findViewById(R.id.tv_info2);
                viewHolderMovers.tvInfo4 = (TextView) convertView.findViewById(R.id.tv_info4);
                viewHolderMovers.tvInfo6 = (TextView) convertView.findViewById(R.id.tv_info6);
                viewHolderMovers.btnFindMover = (Button) convertView.findViewById(R.id.btn_find_mover);
                viewHolderMovers.rlX = (RelativeLayout) convertView.findViewById(R.id.rl_x);
                viewHolderMovers.ivTruck = (ImageView) convertView.findViewById(R.id.iv_truck);

                convertView.setTag(viewHolderMovers);
            } else {
                viewHolderMovers = (ApartmentViewHolder) convertView.getTag();
            }

            if (ad != null) {
                // Recorded on every bind of this row, so scrolling it back into view logs the
                // event again.
                AnalyticsUtil.recordEvent("Apartments Hunt Movers Shown");

                // Fill-after keeps the truck at the animation's end state rather than snapping
                // back; the animation restarts on each bind.
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
                anim.setFillEnabled(true);
                anim.setFillAfter(true);
                viewHolderMovers.ivTruck.startAnimation(anim);
                viewHolderMovers.rlParent.setVisibility(View.VISIBLE);
                // Amounts are shown after the shekel sign.
                viewHolderMovers.tvInfo6.setText("\u20aa " + ad.getTotalSave());
                viewHolderMovers.tvInfo4.setText("\u20aa " + ad.getAvgSave());

                // Listeners are set again on every bind; they capture no row data, so a recycled
                // movers view behaves the same.
                viewHolderMovers.btnFindMover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsUtil.recordEvent("Apartment Hunt Movers Clicked");
                        openProperMovingHunt();
                    }
                });
                viewHolderMovers.rlX.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsUtil.recordEvent("Apartments Hunt Movers Close");
                        // Clearing ad makes getItemViewType return 0 for position 2, and -5 keeps
                        // the ad away for the next several adapter constructions.
                        // notifyDataSetChanged redraws so the apartment at index 2 takes the slot.
                        ad = null;
                        PrirovelSpHelper.saveInt("MOVERS_ITEM_COUNT_KEY", -5);
                        notifyDataSetChanged();
                    }
                });
                viewHolderMovers.rlParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsUtil.recordEvent("Apartments Hunt Movers Clicked");
                        openProperMovingHunt();
                    }
                });

                // Male or female string variants follow the profile; with no profile the male
                // variants are used.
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
            final ApartmentViewHolder viewHolderApartment;

            // This holder fills only cell_apartment's fields; movers-only fields such as
            // btnFindMover stay null here.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_apartment, parent, false);

                viewHolderApartment = new ApartmentViewHolder();
                viewHolderApartment.tvInfo1 = (TextView) convertView.findViewById(R.id.tv_info1);
                viewHolderApartment.tvInfo2 = (TextView) convertView.findViewById(R.id.tv_info2);
                viewHolderApartment.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance1);
                viewHolderApartment.tvDistance2 = (TextView) convertView.findViewById(R.id.tv_distance2);
                viewHolderApartment.ivApartment = (RoundedImageView) convertView.findViewById(R.id.iv_apartment);
                viewHolderApartment.pb = (ProgressBar) convertView.findViewById(R.id.pb);
                viewHolderApartment.rlInfo = (RelativeLayout) convertView.findViewById(R.id.rl_info);
                viewHolderApartment.rlParent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
                viewHolderApartment.rlPromote = (RelativeLayout) convertView.findViewById(R.id.rl_promote);
                viewHolderApartment.rlDistance = (RelativeLayout) convertView.findViewById(R.id.rl_distance);
                viewHolderApartment.ivAddRemove = (ImageView) convertView.findViewById(R.id.iv_remove);
                viewHolderApartment.ivRibbon = (ImageView) convertView.findViewById(R.id.iv_ribbon);

                convertView.setTag(viewHolderApartment);
            } else {
                viewHolderApartment = (ApartmentViewHolder) convertView.getTag();
            }

            convertView.setId(position);

            final Apartment apartment = items.get(position);

            // A null entry binds nothing, so a recycled view keeps showing the earlier apartment.
            if (apartment != null) {
                // The hunt image is set first; visibility then depends only on whether a 'me'
                // value is stored, not on the apartment's flags.
                addRibbonHunt(viewHolderApartment);

                if (!PrirovelSpHelper.loadString("me").equals("")) {
                    viewHolderApartment.ivRibbon.setVisibility(View.VISIBLE);
                } else {
                    viewHolderApartment.ivRibbon.setVisibility(View.GONE);
                }

                viewHolderApartment.tvInfo1.setText(apartment.getLocation().getName());
                viewHolderApartment.tvInfo2.setText(apartment.getPriceText());

                // A tap and a long press on the badge show the same crouton; returning true from
                // the long press consumes it so no click follows.
                if (apartment.isPlan()) {
                    viewHolderApartment.rlPromote.setVisibility(View.VISIBLE);
                    viewHolderApartment.rlPromote.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            ((ActivityBase) mContext).showCustomViewCrouton(mContext.getString(R.string.promoted), "", 43, 1, null);
                            return true;
                        }
                    });
                    viewHolderApartment.rlPromote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((ActivityBase) mContext).showCustomViewCrouton(mContext.getString(R.string.promoted), "", 43, 1, null);
                        }
                    });
                } else {
                    viewHolderApartment.rlPromote.setVisibility(View.GONE);
                }

                // Unlike updateDistance, this checks only for a positive distance, not for a last
                // known location.
                if (apartment.getLocation().getDistance() > 0) {
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(1);
                    populateDistance(viewHolderApartment, apartment, df);
                    viewHolderApartment.rlDistance.setVisibility(View.VISIBLE);
                } else {
                    viewHolderApartment.rlDistance.setVisibility(View.GONE);
                }

                // Loads the first image's xlarge URL only when every part of that chain is present
                // and non-empty. The image view keeps the apartment it was last bound to, so a
                // street view load posted for an earlier apartment is dropped.
                viewHolderApartment.ivApartment.setTag(R.id.iv_apartment, apartment);
                if (apartment.getImages() != null && !apartment.getImages().isEmpty() && apartment.getImages().get(0) != null && !apartment.getImages().get(0).equals("") && apartment.getImages().get(0).getXlarge() != null && !apartment.getImages().get(0).getXlarge().equals("")) {
                    // Glide.with(fList) ties the request to the fragment's lifecycle, and loading
                    // into the view replaces any pending request on that view.
                    Glide.with(fList)
                            .load(apartment.getImages().get(0).getXlarge())
                            .centerCrop()
                            .crossFade()
                            .into(viewHolderApartment.ivApartment);
                } else {
                    // no photo: fall back to a street view image sized to the view
                    final ApartmentViewHolder holder = viewHolderApartment;
                    // post defers the load until after layout so getWidth and getHeight are
                    // measured. For example, 320 and 180 give size=320x180, at the apartment's
                    // lat,lon. A view not yet laid out would report 0.
                    viewHolderApartment.ivApartment.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.ivApartment.getTag(R.id.iv_apartment) != apartment) return;
                            width = String.valueOf(holder.ivApartment.getWidth());
                            height = String.valueOf(holder.ivApartment.getHeight());
                            Glide.with(fList)
                                    .load(String.format("http://maps.googleapis.com/maps/api/streetview?size=%sx%s&location=%s,%s&fov=90&heading=235&pitch=10", width, height, apartment.getLocation().getLat(), apartment.getLocation().getLon()))
                                    .centerCrop()
                                    .crossFade()
                                    .into(holder.ivApartment);
                        }
                    });
                }

                // The overlay flag is cleared on each bind; the row click below opens details only
                // while it is still false at tap time.
                apartment.setOverLayed(false);
                viewHolderApartment.rlInfo.setVisibility(View.VISIBLE);

                // populate distance
                if (apartment.getLocation().getDistance() > 0) {
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(1);
                    populateDistance(viewHolderApartment, apartment, df);
                    viewHolderApartment.rlDistance.setVisibility(View.VISIBLE);
                } else {
                    viewHolderApartment.rlDistance.setVisibility(View.GONE);
                }

                // The click captures this bind's apartment and position; mode 1 goes to
                // openDetailed, which passes the position to the detail screen as 'pos'.
                viewHolderApartment.rlParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!apartment.isOverLayed()) {
                            AnalyticsUtil.recordEvent("View Apartment");
                            openDetailed(1, position);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Only 'Israel' opens a native movers screen: ActivityMovers3 when the 'movers_wv' flag is
     * set, else ActivityMovers1, both with mode 7. Any other non-empty country opens a web view
     * with a fixed quote page and a localized title. With no stored country the tap does nothing.
     */
    private void openProperMovingHunt() {
        String country = PrirovelSpHelper.loadString("country");
        if (country != null && !country.equals("")) {
            if (country.equals("Israel")) {
                Intent intent;
                if (PrirovelSpHelper.loadBoolean("movers_wv")) {
                    intent = new Intent(mContext, ActivityMovers3.class);
                } else {
                    intent = new Intent(mContext, ActivityMovers1.class);
                }
                intent.putExtra("mode", 7);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, ActivityWebView.class);
                intent.putExtra("url", "http://www.homefinder.example/en/moving-quotes/?aid=17");
                intent.putExtra("title", mContext.getString(R.string.order_mover_male));
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * The locale is lower-cased before comparing, so 'IW' also picks the first image; a null or
     * empty locale leaves whatever image the recycled view had.
     */
    private void addRibbonHunt(ApartmentViewHolder viewHolderApartment) {
        // populate ribbon
        String locale = PrirovelSpHelper.loadString("locale");
        if (locale != null && !locale.equals("")) {
            if (locale.toLowerCase().equals("iw")) {
                viewHolderApartment.ivRibbon.setImageResource(R.drawable.ribbon_hunt);
            } else {
                viewHolderApartment.ivRibbon.setImageResource(R.drawable.ribbon_hunt2);
            }
        }
    }
}
