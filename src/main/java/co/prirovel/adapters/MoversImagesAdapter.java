/*
 * Drives the image slots for the movers step held by the FMoversStep4 fragment passed in. A slot
 * without a bitmap shows a gallery placeholder, and tapping it records the slot in the fragment
 * and asks the fragment to open the image choice dialog. A slot with a bitmap shows the image at
 * half opacity with a delete icon. Tapping it opens ActivityPicturesPager with every filled slot
 * encoded as a Base64 JPEG string, and delete asks the server to remove the image before clearing
 * the slot. An uploading overlay follows each item's isUploading flag.
 */
package co.prirovel.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.prirovel.R;
import co.prirovel.activities.ActivityPicturesPager;
import co.prirovel.entities.PrirovelImage;
import co.prirovel.fragments.movers.FMoversStep4;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClientUsage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MoversImagesAdapter extends ArrayAdapter<PrirovelImage>{
	private int resourceId;
	private Context mContext;
	private LayoutInflater inflater;
	private List<PrirovelImage> items;

	/**
	 * frag is kept so row clicks can write its pos field and call back into it, and items is the
	 * caller's list itself, whose entries the click handlers modify.
	 */
	public MoversImagesAdapter(Context context, List<PrirovelImage> objectsList, FMoversStep4 frag) {
		super(context, R.layout.item_mover_image, objectsList);
		mContext = context;
		inflater = LayoutInflater.from(context);
		items = objectsList;
		this.frag = frag;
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

	FMoversStep4 frag;
	
	/**
	 * Compresses at JPEG quality 50 and Base64-encodes with DEFAULT flags, which insert line
	 * breaks. Every filled slot is encoded again on each tap that opens the pager.
	 */
	public String bitMapToString(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		MoversImageViewHolder moversImageViewHolder;
		if (convertView == null) {
			moversImageViewHolder = new MoversImageViewHolder();
			convertView = inflater.inflate(R.layout.item_mover_image, parent, false);

			moversImageViewHolder.rlParent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
			moversImageViewHolder.rlGallery = (RelativeLayout) convertView.findViewById(R.id.rl_gallery);
			moversImageViewHolder.ivRealImage = (ImageView) convertView.findViewById(R.id.iv_real_image);
			moversImageViewHolder.ivPreview = (ImageView) convertView.findViewById(R.id.iv_preview);
			moversImageViewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
			moversImageViewHolder.rlUploading = (RelativeLayout) convertView.findViewById(R.id.rl_uplodaing);
			convertView.setTag(moversImageViewHolder);
		} else {
			moversImageViewHolder = (MoversImageViewHolder) convertView.getTag();
		}
		convertView.setId(pos);
		final PrirovelImage item = items.get(pos);
		if (item != null) {
			// Take care of icons
			if(item.getBitmap() == null){
				// No bitmap so set the gallery on
				moversImageViewHolder.rlGallery.setVisibility(View.VISIBLE);
				moversImageViewHolder.ivRealImage.setVisibility(View.GONE);
				moversImageViewHolder.ivDelete.setVisibility(View.GONE);
				moversImageViewHolder.ivPreview.setVisibility(View.GONE);
			} else{
				// Bitmap so set the current image view up
				moversImageViewHolder.rlGallery.setVisibility(View.GONE);
				moversImageViewHolder.ivRealImage.setVisibility(View.VISIBLE);
				moversImageViewHolder.ivRealImage.setImageBitmap(item.getBitmap());
				// Filled slots are drawn at half opacity.
				moversImageViewHolder.ivRealImage.setAlpha((float)0.5);
				moversImageViewHolder.ivDelete.setVisibility(View.VISIBLE);
				moversImageViewHolder.ivPreview.setVisibility(View.GONE);
			}
			
			// Take care of uploading progress
			if(item.isUploading()){
				// Yes we are uploading
				moversImageViewHolder.rlUploading.setVisibility(View.VISIBLE);
			} else{
				// Not uploading
				moversImageViewHolder.rlUploading.setVisibility(View.GONE);
			}
			
			// Take care of gallery click
			moversImageViewHolder.rlParent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// pos is written on every tap, before either branch, so the fragment always
					// holds the index of the last tapped slot.
					frag.pos = pos;
					if(item.getBitmap() == null){
						frag.openImageChoiceDialog();
					}  else {
						Intent intent = new Intent(mContext, ActivityPicturesPager.class);
						Bundle bundle = new Bundle();
						 // The copy has empty slots removed, so indexOf below counts only filled
						 // slots.
						 List<PrirovelImage> imagesWithBitmap = new ArrayList<PrirovelImage>(items);
						 List<String> itemsStr;
						 for(PrirovelImage image : items) {
							 if(image.getBitmap() == null){
								 imagesWithBitmap.remove(image);
							 }
						 }

						// The list is empty only if no slot holds a bitmap at tap time, and then
						// no activity is started.
						if(!imagesWithBitmap.isEmpty()) {
							itemsStr = new ArrayList<String>();
							for(int i = 0; i < imagesWithBitmap.size(); i++){
								itemsStr.add(bitMapToString(imagesWithBitmap.get(i).getBitmap()));
							}

							// The cast holds because itemsStr was created as an ArrayList.
							bundle.putStringArrayList("images_str", (ArrayList<String>) itemsStr);
							// The pager opens at the tapped image's index in the filtered list:
							// with slots [empty, A, B], tapping B sends pos 1.
							bundle.putInt("pos", imagesWithBitmap.indexOf(item));
							bundle.putString("location", "");
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}
				}
			});
			
			// Take care of image delete
			moversImageViewHolder.ivDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bitmap is checked again at tap time because the listener keeps this
					// item, so a slot already cleared sends no request.
					if(item.getBitmap() != null){
						// The request is keyed by the item's assetable id. Only onSuccess is
						// overridden here, so the local slot is cleared only after a successful
						// response.
						PrirovelClientUsage.deleteImageForQuote(item.getAssetableId(), new PrirovelAsyncHttpResponseHandler(mContext, true, mContext.getString(R.string.publish_removing_image)){
							@Override
							public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
								super.onSuccess(statusCode, headers, responseBody);
								try {
									// With its bitmap cleared, the slot is drawn as a gallery
									// placeholder again on the redraw that notifyDataSetChanged
									// triggers.
									item.setBitmap(null);
									item.setUploading(false);
									notifyDataSetChanged();
								} catch (Exception ex){
									ex.printStackTrace();
								}
							}
						});
					}
				}
			});
			
		}
		return convertView;
	}

	static class MoversImageViewHolder {
		RelativeLayout rlParent;
		RelativeLayout rlUploading;
		RelativeLayout rlGallery;
		ImageView iv;
		ImageView ivPreview;
		ImageView ivRealImage;
		ImageView ivDelete;
	}
}
