/*
 * Feeds the photo slots of a publishing form, where every entry but the last is a photo slot and
 * the last is a tile for adding another photo. Tapping a slot or the add tile writes its position
 * into the FPublish3 fragment's pos field, then asks that fragment to open its image choice
 * dialog. A slot shows a remote image, a local bitmap or a placeholder with a default image and
 * title. On top of that it shows either an uploading overlay or a remove button. Remove deletes
 * the image on the server and, in onSuccess, drops it from the shared list and redraws.
 */
package co.prirovel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.bases.ActivityPublishBase;
import co.prirovel.entities.PrirovelImage;
import co.prirovel.fragments.publish.FPublish3;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClientUsage;

import com.bumptech.glide.Glide;

import java.util.List;

import org.apache.http.Header;

public class PublishImagesAdapter extends ArrayAdapter<PrirovelImage> {

    private Context     mContext;
    /**
     * This is the same list handed to the superclass and by the caller; deleteImage removes from
     * it directly.
     */
    private List<PrirovelImage> items;
    private int         resourceId;
    private LayoutInflater inflater;
    /**
     * The fragment that owns the image choice dialog and receives the tapped position.
     */
    private FPublish3   frag;

    static class PublishImageViewHolder {
        RelativeLayout   rl;
        RelativeLayout   rlAdd;
        RelativeLayout   rlRemove;
        RelativeLayout   rlUploading;
        ImageView        ivApartment;
        ImageView        ivRoom;
        TextView         tv;
    }

    public PublishImagesAdapter(Context context, List<PrirovelImage> objectsList, FPublish3 fpublish3) {
        super(context, R.layout.item_publish_image, objectsList);
        mContext = context;
        inflater = LayoutInflater.from(context);
        items = objectsList;
        frag = fpublish3;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PrirovelImage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PublishImageViewHolder holder;

        if (convertView == null) {
            holder = new PublishImageViewHolder();
            convertView = inflater.inflate(R.layout.item_publish_image, parent, false);
            holder.rlRemove = (RelativeLayout) convertView.findViewById(R.id.rl_remove);
            holder.rlUploading = (RelativeLayout) convertView.findViewById(R.id.rl_uplodaing);
            holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
            holder.rlAdd = (RelativeLayout) convertView.findViewById(R.id.rl_parent_add);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_title);
            holder.ivApartment = (ImageView) convertView.findViewById(R.id.iv_apartment);
            holder.ivRoom = (ImageView) convertView.findViewById(R.id.iv_room);
            convertView.setTag(holder);
        } else {
            holder = (PublishImageViewHolder)convertView.getTag();
        }

        convertView.setId(position);

        PrirovelImage item = items.get(position);
        if (item != null) {
            // the last entry is the "add image" tile
            if (items.size() == 1) {
                // With a single entry, edit mode renders it as the add tile, while a new listing
                // renders it through setupImage. The cast requires the context to be an
                // ActivityPublishBase.
                if (position == 0) {
                    if (((ActivityPublishBase) mContext).isEdit) {
                        setupAddImage(position, holder);
                    } else {
                        setupImage(position, holder, item);
                    }
                } else {
                    setupAddImage(position, holder);
                }
            } else if (position < items.size() - 1) {
                setupImage(position, holder, item);
            } else {
                setupAddImage(position, holder);
            }
        }

        return convertView;
    }

    /**
     * Hides the photo content and the uploading overlay and drops any remove listener, so a
     * recycled row that last showed a photo cannot delete it.
     */
    private void setupAddImage(final int position, PublishImageViewHolder holder) {
        holder.rl.setVisibility(View.GONE);
        holder.rlAdd.setVisibility(View.VISIBLE);
        holder.rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos is written before the dialog opens, so the fragment already holds this
                // slot's position when the dialog appears.
                frag.pos = position;
                frag.openImageChoiceDialog();
            }
        });
        holder.rlUploading.setVisibility(View.GONE);
        holder.rlRemove.setVisibility(View.GONE);
        holder.rlRemove.setOnClickListener(null);
    }

    private void setupImage(final int position, PublishImageViewHolder holder, final PrirovelImage item) {
        holder.rlRemove.setVisibility(View.GONE);

        holder.rl.setVisibility(View.VISIBLE);
        holder.rlAdd.setVisibility(View.GONE);
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag.pos = position;
                frag.openImageChoiceDialog();
            }
        });

        // A URL in xlarge takes precedence over a bitmap. With neither, the slot shows the item's
        // default image and title.
        if (item.getXlarge() != null) {
            holder.ivApartment.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                 .load(item.getXlarge())
                 .centerCrop()
                 .crossFade()
                 .into(holder.ivApartment);
            holder.ivRoom.setVisibility(View.GONE);
            holder.tv.setText("");
        } else if (item.getBitmap() != null) {
            holder.ivApartment.setVisibility(View.VISIBLE);
            // Cancels any Glide load still pending for this recycled view, so it cannot later
            // overwrite the local bitmap.
            Glide.clear(holder.ivApartment);
            holder.ivApartment.setImageBitmap(item.getBitmap());
            holder.ivRoom.setVisibility(View.GONE);
            holder.tv.setText("");
        } else {
            holder.ivApartment.setVisibility(View.GONE);
            holder.ivRoom.setImageResource(item.getDefaultImageResource());
            holder.ivRoom.setVisibility(View.VISIBLE);
            holder.tv.setText(item.getTitle());
        }

        // While uploading, the overlay replaces the remove button and its listener is cleared, so
        // the image cannot be deleted mid-upload.
        if (item.isUploading()) {
            holder.rlUploading.setVisibility(View.VISIBLE);
            holder.rlRemove.setVisibility(View.GONE);
            holder.rlRemove.setOnClickListener(null);
        } else {
            holder.rlUploading.setVisibility(View.GONE);

            // The remove button appears only for a slot holding a URL or a bitmap; an empty
            // placeholder has nothing to delete.
            if (item.getBitmap() == null && item.getXlarge() == null) {
                holder.rlRemove.setVisibility(View.GONE);
            } else {
                holder.rlRemove.setVisibility(View.VISIBLE);
                holder.rlRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImage(item);
                    }
                });
            }
        }
    }

    /**
     * Sends the delete by the image's id, with a removing-image message passed to the response
     * handler. The entry leaves the local list only in onSuccess.
     */
    private void deleteImage(final PrirovelImage item) {
        PrirovelClientUsage.deleteImageForApartment(item.getId(), new PrirovelAsyncHttpResponseHandler(mContext, true, mContext.getString(R.string.publish_removing_image)) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // Removal uses object equality on the shared list. The redraw then makes the new
                // last entry the add tile.
                items.remove(item);
                notifyDataSetChanged();
            }
        });
    }
}
