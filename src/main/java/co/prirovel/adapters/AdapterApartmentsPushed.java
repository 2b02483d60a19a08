/*
 * Binds a list of Apartment objects to list rows: a row whose view type is 1 becomes a movers
 * promotion cell, and every other row becomes an apartment cell. getView inflates each layout only
 * for a fresh row, caches its child views in an ApartmentViewHolder kept as the view tag, and
 * rebinds that holder on every call. Apartment cells show a listing image, or a Street View
 * picture when there is none, and open the detail screen after reporting the apartment as seen.
 * Movers cells log analytics events and pass clicks to openProperMovingPushed, which picks a
 * screen from the saved country and a saved flag.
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
import co.prirovel.entities.PrirovelImage;
import co.prirovel.entities.Me;
import co.prirovel.fragments.apartments.FApartmentsListPushed;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.roundedimageview.RoundedImageView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

public class AdapterApartmentsPushed extends AdapterApartments {

    /**
     * Set once from the JSON array passed to the constructor.
     */
    JSONArray ja;
    /**
     * Street View request size in pixels; both values are overwritten from the measured image view
     * right before each Street View request is built, so the starting "0" never reaches a URL.
     */
    String width = "0";
    String height = "0";

    public AdapterApartmentsPushed(Context context, List<Apartment> items,
                                   FApartmentsListPushed fList, JSONArray jsonArray, int currentSort) {
        // Passes the apartment layout and the list fragment to AdapterApartments; the fragment is
        // later given to Glide as the owner of image loads.
        super(context, R.layout.cell_apartment, items, fList);
        this.ja = jsonArray;
        // currentSort is inherited state, set here so the superclass sees the sort order the list
        // was built with.
        this.currentSort = currentSort;
    }

    @Override
    public int getCount() {
        // The row count is exactly the size of items and no extra row is added here, so a movers
        // cell takes one of these positions, as chosen by getItemViewType.
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == 1) {
            final ApartmentViewHolder viewHolderMovers;
            // Child views are looked up only when a row is first inflated; a recycled row returns
            // its holder through the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

            // All movers binding depends on ad being set; the close handler below clears it.
            if (ad != null) {

                // The event is recorded on every bind, so scrolling the cell back into view counts
                // again.
                AnalyticsUtil.recordEvent("Apartments Pushed Movers Shown");

                final Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
                // Fill-after keeps the truck at the animation's end position instead of snapping
                // it back when the slide finishes.
                anim.setFillEnabled(true);
                anim.setFillAfter(true);

                viewHolderMovers.ivTruck.startAnimation(anim);

                // Both amounts are shown with the shekel sign as a prefix.
                viewHolderMovers.tvInfo6.setText("₪ " + ad.getTotalSave());
                viewHolderMovers.tvInfo4.setText("₪ " + ad.getAvgSave());

                viewHolderMovers.btnFindMover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.recordEvent("Apartments Pushed Movers Clicked");
                        openProperMovingPushed();
                    }
                });

                // Closing clears ad and calls notifyDataSetChanged so the list rebinds, and from
                // then on the binding block above is skipped; -5 is saved under the movers count
                // key.
                viewHolderMovers.rlX.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.recordEvent("Apartments Pushed Movers Close");
                        ad = null;
                        PrirovelSpHelper.saveInt("MOVERS_ITEM_COUNT_KEY", -5);
                        notifyDataSetChanged();
                    }
                });

                // A tap anywhere on the cell acts the same as the find-mover button.
                viewHolderMovers.rlParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.recordEvent("Apartments Pushed Movers Clicked");
                        openProperMovingPushed();
                    }
                });

                // Gendered strings follow Me.isMale(); with no Me instance the male strings are
                // used.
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
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
                viewHolderApartment.rlDistance = (RelativeLayout) convertView.findViewById(R.id.rl_distance);
                viewHolderApartment.tvDistance2 = (TextView) convertView.findViewById(R.id.tv_distance2);
                viewHolderApartment.ivAddRemove = (ImageView) convertView.findViewById(R.id.iv_remove);
                viewHolderApartment.ivRibbon = (ImageView) convertView.findViewById(R.id.iv_ribbon);
                convertView.setTag(viewHolderApartment);
            } else {
                viewHolderApartment = (ApartmentViewHolder) convertView.getTag();
            }

            // The row view's id is set to its list position on every bind.
            convertView.setId(position);
            final Apartment apartment = items.get(position);

            // A null apartment leaves the row as it was inflated or recycled, with no text or
            // listeners bound.
            if (apartment != null) {

                addRibbonGeneral(viewHolderApartment, apartment);

                viewHolderApartment.tvInfo1.setText(apartment.getLocation().getName());
                viewHolderApartment.tvInfo2.setText(apartment.getPriceText());

                // The promote badge and its handlers exist only for plan apartments; for other
                // apartments the badge is hidden.
                if (apartment.isPlan()) {
                    viewHolderApartment.rlPromote.setVisibility(View.VISIBLE);
                    viewHolderApartment.rlPromote.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ((ActivityBase) mContext).showCustomViewCrouton(mContext.getString(R.string.promoted), "", 43, 1, null);
                            // Returning true consumes the long press, so the click listener does
                            // not show the same notice again on release.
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

                // Distance views are refreshed by the superclass helper before the overlay branch
                // below may fill them again.
                updateDistance(viewHolderApartment, apartment);

                if (apartment.isPlan()) {
                }

                // A remote image is used only when the first image exists and has a non-empty
                // xlarge URL; any other case falls back to a Street View picture at the
                // apartment's coordinates. The image view keeps the apartment it was last bound
                // to, so a Street View load posted for an earlier apartment is dropped.
                viewHolderApartment.ivApartment.setTag(R.id.iv_apartment, apartment);
                if (apartment.getImages() != null && !apartment.getImages().isEmpty()
                        && apartment.getImages().get(0) != null
                        && !apartment.getImages().get(0).equals("")
                        && apartment.getImages().get(0).getXlarge() != null
                        && !apartment.getImages().get(0).getXlarge().equals("")) {

                    // Loading into the same view replaces any earlier Glide request for it, so a
                    // recycled row does not keep the previous apartment's image.
                    Glide.with(fList).load(apartment.getImages().get(0).getXlarge()).centerCrop().crossFade().centerCrop().into(viewHolderApartment.ivApartment);
                } else {
                    // No image: load a Street View picture sized to the laid-out view
                    final ApartmentViewHolder holder = viewHolderApartment;
                    viewHolderApartment.ivApartment.post(new Runnable() {
                        @Override
                        public void run() {
                            // The post runs later, so a row that has since been rebound to another
                            // apartment skips this load.
                            if (holder.ivApartment.getTag(R.id.iv_apartment) != apartment) return;
                            // The post runs after layout, so getWidth and getHeight give measured
                            // pixels; a view measured at 720 by 400 produces size=720x400 in the
                            // request, and the apartment's latitude and longitude fill the
                            // location parameter.
                            width = String.valueOf(holder.ivApartment.getWidth());
                            height = String.valueOf(holder.ivApartment.getHeight());
                            Glide.with(fList).load(String.format("http://maps.googleapis.com/maps/api/streetview?size=%sx%s&location=%s,%s&fov=90&heading=235&pitch=10", width, height, apartment.getLocation().getLat(), apartment.getLocation().getLon())).centerCrop().crossFade().centerCrop().into(holder.ivApartment);
                        }
                    });
                }


                // In the overlaid state the info panel is hidden and the add or remove control is
                // shown instead.
                if (apartment.isOverLayed()) {

                    apartment.setOverLayed(true);
                    viewHolderApartment.rlInfo.setVisibility(View.INVISIBLE);

                    // The distance is filled only when it is positive; df allows at most one
                    // fraction digit, so 3.14159 formats as 3.1.
                    if (apartment.getLocation().getDistance() > 0) {
                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(1);

                        populateDistance(viewHolderApartment, apartment, df);
                    }

                    // A close icon marks an apartment already in the user's trip, and an add icon
                    // marks one that is not.
                    if (apartment.isInUserTrip()) {
                        viewHolderApartment.ivAddRemove.setImageResource(R.drawable.icon_close);
                    } else {
                        viewHolderApartment.ivAddRemove.setImageResource(R.drawable.icon_add);
                    }

                } else {
                    apartment.setOverLayed(false);
                    viewHolderApartment.rlInfo.setVisibility(View.VISIBLE);
                }

                // The listener reads isOverLayed when the tap happens, not when the row was bound.
                viewHolderApartment.rlParent
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Taps on an overlaid row do nothing.
                                if (!apartment.isOverLayed()) {
                                    AnalyticsUtil.recordEvent("View Apartment");
                                    // The seen report is sent asynchronously, and the local flag
                                    // below is set without waiting for its result.
                                    PrirovelClientUsage.seenApartment(String.valueOf(apartment.getId()), mContext, new PrirovelAsyncHttpResponseHandler(mContext, false, "") {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            super.onSuccess(statusCode, headers, responseBody);
                                            if (requestCode == PrirovelClient.HTTP_SUCCESS) {
                                            }
                                        }
                                    });
                                    apartment.setSeen(true);
                                    // notifyDataSetChanged makes the rows rebind with the
                                    // apartment now marked as seen before the detail screen opens.
                                    notifyDataSetChanged();
                                    // openDetailed comes from the superclass and receives 3 and
                                    // the tapped row's position.
                                    openDetailed(3, position);
                                }
                            }
                        });
            }
        }
        return convertView;
    }

    /**
     * Opens the movers flow that fits the country saved in shared preferences, using the saved
     * flags read below.
     */
    private void openProperMovingPushed() {
        String country = PrirovelSpHelper.loadString("country");
        // When no country is saved, or it is empty, nothing opens.
        if (country != null && !country.equals("")) {
            if (country.equals("Israel")) {
                Intent intent;
                // The movers_wv flag chooses ActivityMovers3 over ActivityMovers1.
                if (PrirovelSpHelper.loadBoolean("movers_wv")) {
                    intent = new Intent(mContext, ActivityMovers3.class);
                } else {
                    intent = new Intent(mContext, ActivityMovers1.class);
                }
                // Both movers activities receive mode 10 as an extra.
                intent.putExtra("mode", 10);
                mContext.startActivity(intent);
            } else {
                // Every other country gets a moving-quotes web page in ActivityWebView, titled
                // with the order-mover string.
                Intent intent = new Intent(mContext, ActivityWebView.class);
                intent.putExtra("url", "http://www.app-site.example/en/moving-quotes/?aid=17");
                intent.putExtra("title", mContext.getString(R.string.order_mover_male));
                mContext.startActivity(intent);
            }
        }
    }

}
