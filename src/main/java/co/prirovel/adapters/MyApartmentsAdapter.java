/*
 * Shows the user's own apartment listings as list rows, each with its first photo, view count,
 * location name and, for active listings, a visibility switch. getView binds a recycled row
 * through ApartmentViewHolder and sets the click handlers again on every bind, so a row acts on
 * the apartment it currently shows. Flipping the switch first updates the drawable and the
 * Apartment's hidden flag. changeApartmentStatus then sends the change and either stores the
 * returned apartment list under the "me" preference or reverts both. Tapping the row opens a
 * publish screen chosen by the stored locale, and the context must be an ActivityBase because it
 * is cast to show croutons.
 */
package co.prirovel.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.publish.ActivityPublishApartment;
import co.prirovel.activities.publish.ActivityPublishApartmentUSA;
import co.prirovel.entities.Apartment;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.utils.views.PrirovelTextView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyApartmentsAdapter extends ArrayAdapter<Apartment> {

    private Context          mContext;
    /**
     * This is the same list object handed to the superclass. getCount, getItem and the row click
     * all read it directly, so changes the caller makes to it appear after notifyDataSetChanged.
     */
    private List<Apartment>  items;
    private LayoutInflater   inflater;

    /**
     * Holds the row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class ApartmentViewHolder {
        RelativeLayout   rl;
        RelativeLayout   rlActive;
        PrirovelTextView   tvAddress;
        PrirovelTextView   tvViews;
        ImageView        ivApartment;
        Button           btnSwitch;
    }

    public MyApartmentsAdapter(Context context, int resourceId, List<Apartment> objectsList) {
        super(context, resourceId, objectsList);
        mContext = context;
        inflater = LayoutInflater.from(context);
        items = objectsList;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Apartment getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes once items before it are removed or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ApartmentViewHolder holder;

        if (convertView == null) {
            holder = new ApartmentViewHolder();
            convertView = inflater.inflate(R.layout.item_my_apartment, parent, false);
            holder.rlActive = (RelativeLayout) convertView.findViewById(R.id.rl_active);
            holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
            holder.tvAddress = (PrirovelTextView) convertView.findViewById(R.id.tv_address);
            holder.tvViews = (PrirovelTextView) convertView.findViewById(R.id.tv_views);
            holder.ivApartment = (ImageView) convertView.findViewById(R.id.iv_apartment_my);
            holder.btnSwitch = (Button) convertView.findViewById(R.id.btn_switch);
            convertView.setTag(holder);
        } else {
            holder = (ApartmentViewHolder) convertView.getTag();
        }

        // The view id is rewritten on every bind, so a recycled row carries the position it now
        // shows.
        convertView.setId(position);

        final Apartment item = items.get(position);
        if (item != null) {
            // The switch block is shown only when the status is exactly "active"; a null or any
            // other status hides it. For an active listing the drawable mirrors the hidden flag: a
            // hidden listing shows switch_off and a visible one shows switch_on.
            if (item.getStatus() != null) {
                if (!item.getStatus().equals("active")) {
                    holder.rlActive.setVisibility(View.GONE);
                } else {
                    holder.rlActive.setVisibility(View.VISIBLE);
                    if (item.isHidden()) {
                        holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
                    } else {
                        holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
                    }
                }
            } else {
                holder.rlActive.setVisibility(View.GONE);
            }

            if (item.getImages() == null || item.getImages().isEmpty() || item.getImages().get(0) == null || item.getImages().get(0).equals("")) {
                // INVISIBLE rather than GONE keeps the image's space in the row. The white
                // resource replaces any photo left behind by a recycled row.
                holder.ivApartment.setVisibility(View.INVISIBLE);
                holder.ivApartment.setImageResource(R.color.white);
            } else {
                holder.ivApartment.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                     .load(item.getImages().get(0).getXlarge())
                     .centerCrop()
                     .crossFade()
                     .into(holder.ivApartment);
            }

            holder.tvViews.setText(mContext.getString(R.string.publish_views) + " " + item.getViews());
            // getLocation() is dereferenced without a check, so every listed apartment needs a
            // location.
            holder.tvAddress.setText(item.getLocation().getName());

            // The switch changes the UI and the hidden flag at once, before the server answers.
            // The request's isShow is the opposite of the old hidden flag; for example, a hidden
            // listing sends isShow true and is marked visible.
            holder.btnSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getStatus() != null && item.getStatus().equals("active")) {
                        if (item.isHidden()) {
                            holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
                            item.setHidden(false);
                            ((ActivityBase) mContext).showCustomViewCrouton(mContext.getString(R.string.publish_apartment_shown1),
                                    mContext.getString(R.string.publish_apartment_shown2), 41, 2, null);
                            changeApartmentStatus(item, true, holder, item);
                        } else {
                            holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
                            item.setHidden(true);
                            ((ActivityBase) mContext).showCustomViewCrouton(mContext.getString(R.string.publish_apartment_hidden1),
                                    mContext.getString(R.string.publish_apartment_hidden2), 41, 2, null);
                            changeApartmentStatus(item, false, holder, item);
                        }
                    }
                }
            });

            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The apartment is read from the list at click time using the bound position,
                    // and is passed as a Parcelable under "apartment".
                    Apartment ap = items.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("apartment", ap);
                    String locale = PrirovelSpHelper.loadString("locale");
                    // Locale "iw" opens ActivityPublishApartment, and any other non-empty locale
                    // opens ActivityPublishApartmentUSA. A null or empty stored locale makes the
                    // tap do nothing.
                    if (locale != null && !locale.equals("")) {
                        if (locale.equals("iw")) {
                            Intent intent = new Intent(mContext, ActivityPublishApartment.class);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, ActivityPublishApartmentUSA.class);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
        }

        return convertView;
    }
    
    /**
     * Both callers pass the same item as apartment and ap. apartment goes into the request, and ap
     * is the object reverted on rejection.
     */
    private void changeApartmentStatus(Apartment apartment, boolean isShow, final ApartmentViewHolder holder, final Apartment ap) {
        PrirovelClientUsage.changeApartmentStatus(apartment, isShow, new PrirovelAsyncHttpResponseHandler(mContext, false, "") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                // A non-zero request code is treated as a rejection: the switch and the apartment
                // go back to the state they had before the user flipped them.
                if (requestCode == PrirovelClient.HTTP_SUCCESS) {
                    try {
                        // The response's "user_apartments" array replaces the field of the same
                        // name in the cached "me" JSON, stored as the array's string form. Any
                        // parse failure skips both the save and the refresh.
                        JSONArray ja = data.getJSONArray("user_apartments");
                        JSONObject jo = new JSONObject(PrirovelSpHelper.loadString("me"));
                        // throws if the stored value is not a JSON array
                        new JSONArray(jo.getString("user_apartments"));
                        jo.put("user_apartments", ja.toString());
                        PrirovelSpHelper.saveString("me", jo.toString());
                        // Rebinds the visible rows from the in-memory items, which already carry
                        // the new hidden flag.
                        notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Restores the state from before the tap. For a show request (isShow true)
                    // this means switch_off and hidden true; for a hide request it means switch_on
                    // and hidden false.
                    holder.btnSwitch.setBackgroundResource(isShow ? R.drawable.switch_off : R.drawable.switch_on);
                    ap.setHidden(isShow);
                    // The message text comes from the response's "error" key. If reading it
                    // throws, the exception is caught and no crouton is shown.
                    try {
                        ((ActivityBase) mContext).showCustomViewCrouton(mContext.getString(R.string.oops), data.getString("error"), 41, 2, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }
}
