/*
 * Supplies the image pages of a ViewPager for one apartment, inflating each page from item_picture
 * and returning the page view itself as the pager's key object. The whereFrom string picks the
 * behaviour. "Map" loads each image by URL and, when isShowMore is set, opens the apartment's
 * detail screen on tap. "Detailed" also accepts Base64 image strings and opens the full picture
 * pager at the tapped position. Both send a Google Analytics event and a Mixpanel event before
 * starting the next screen, and pages take 95% of the pager width when there is more than one
 * image.
 */
package co.prirovel.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentDetailed;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.ActivityPicturesPager;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.PrirovelImage;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PicturesPagerAdapter extends PagerAdapter {

    ViewGroup            viewParent;
    protected transient Context mContext;
    Apartment            apartment;
    /**
     * Reassigned on every instantiateItem call, so it refers only to the most recently created
     * page's image view.
     */
    ImageView            ivApartment;
    /**
     * Taken from the apartment once at construction; getCount and every page read this list.
     */
    List<PrirovelImage>    images;
    RelativeLayout       rlToShowLoader;
    String               whereFrom = "";
    boolean              isShowMore = false;

    public PicturesPagerAdapter(Context context, Apartment apartment, String where, boolean isShowMore) {
        mContext = context;
        this.apartment = apartment;
        images = apartment.getImages();
        whereFrom = where;
        this.isShowMore = isShowMore;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rlPictureItem = (RelativeLayout) inflater.inflate(R.layout.item_picture, viewParent, false);

        if (whereFrom.equals("Map")) {
            rlPictureItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowMore) {
                        // Tracking failures are caught and printed so the detail screen still
                        // opens.
                        try {
                            ((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Android View Apartment From " + whereFrom).setAction("View Apartment From " + whereFrom).build());
                            JSONObject prop = new JSONObject();
                            prop.put("View Apartment From Map", "");
                            ((PrirovelApplication) mContext.getApplicationContext()).getmMixpanel().track("Android View Apartment From " + whereFrom, prop);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The activity is started for a result with request code 200, which
                        // requires the context to be an ActivityBase.
                        Intent intent = new Intent(mContext, ActivityApartmentDetailed.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("apartment", apartment);
                        intent.putExtras(bundle);
                        ((ActivityBase) mContext).startActivityForResult(intent, 200);
                    }
                }
            });

            ivApartment = (ImageView) rlPictureItem.findViewById(R.id.iv_apartment);
            ivApartment.setVisibility(View.VISIBLE);

            // Every page except the last gets a right margin. For example, with 3 images, pages 0
            // and 1 get photo_margin_right and page 2 fills its width. Together with the 0.95 page
            // width, this leaves a gap and shows the edge of the next image.
            if (position < images.size() - 1) {
                RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ivParams.setMargins(0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.photo_margin_right), 0);
                ivApartment.setLayoutParams(ivParams);
            }

            // Map pages always treat getXlarge as a URL.
            Glide.with(mContext).load(images.get(position).getXlarge()).centerCrop().crossFade().into(ivApartment);

            ((ViewPager) container).addView(rlPictureItem);
        } else if (whereFrom.equals("Detailed")) {
            rlPictureItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Android View Apartment From " + whereFrom).setAction("View Apartment From " + whereFrom).build());
                        JSONObject prop = new JSONObject();
                        prop.put("View Apartment Images", "");
                        ((PrirovelApplication) mContext.getApplicationContext()).getmMixpanel().track("Android View Apartment From " + whereFrom, prop);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    Intent intent = new Intent(mContext, ActivityPicturesPager.class);
                    Bundle bundle = new Bundle();
                    // The cast requires getImages to return an ArrayList at runtime. "pos" lets
                    // the picture pager open at the tapped image.
                    bundle.putParcelableArrayList("images", (ArrayList) apartment.getImages());
                    bundle.putInt("pos", position);
                    bundle.putString("location", apartment.getLocation().getName());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });

            ivApartment = (ImageView) rlPictureItem.findViewById(R.id.iv_apartment);
            ivApartment.setVisibility(View.VISIBLE);

            if (position < images.size() - 1) {
                RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ivParams.setMargins(0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.photo_margin_right), 0);
                ivApartment.setLayoutParams(ivParams);
            }

            // remote images are loaded by URL, local ones are stored as Base64
            if (images.get(position).getXlarge().contains("http")) {
                Glide.with(mContext).load(images.get(position).getXlarge()).centerCrop().crossFade().into(ivApartment);
            } else {
                // A string without "http" is decoded as Base64. A decode failure gives null, which
                // clears the image view.
                ivApartment.setImageBitmap(stringToBitMap(images.get(position).getXlarge()));
            }
            // Set explicitly because the Base64 path bypasses Glide's centerCrop.
            ivApartment.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ((ViewPager) container).addView(rlPictureItem);
        }

        return rlPictureItem;
    }

    /**
     * Returns null when the string is not valid Base64, and BitmapFactory also yields null when
     * the bytes are not a decodable image.
     */
    public Bitmap stringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    @Override
    public float getPageWidth(int position) {
        // A single image fills the whole page; with two or more, each page is 95% wide.
        if (images.size() == 1) {
            return 1f;
        }
        return 0.95f;
    }

    @Override
    public void destroyItem(View container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the inflated page view as the key object.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores what it receives.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void finishUpdate(View container) {
    }
}
