/*
 * Shows selectable hashtags in rows of a caller-given layout, each with a text, an image and a
 * checkbox whose state is mirrored into the item's checked flag. When row 0 has no image URL it
 * acts as a select-all toggle, and its text and icon offer either select all or clear tags.
 * Checking or unchecking row 0 sets every item's flag and calls notifyDataSetChanged, so all rows
 * redraw. Rows are recycled through a holder kept in the view's tag, and each bind detaches the
 * old checkbox listener before restoring state.
 */
package co.prirovel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.entities.PrirovelHashtagApartment;
import co.prirovel.entities.PrirovelHashtagItem;

import com.bumptech.glide.Glide;

import java.util.List;

public class HashtagsAdapter extends ArrayAdapter<PrirovelHashtagItem> {

	private Context mContext;
	private LayoutInflater inflater;
	private List<PrirovelHashtagItem> items;
	private int resourceId;

	List<PrirovelHashtagApartment> tagsApartment;

	public HashtagsAdapter(Context context, int resourceId, List<PrirovelHashtagItem> objectsList) {
		super(context, resourceId, objectsList);
		mContext = context;
		this.resourceId = resourceId;
		inflater = LayoutInflater.from(context);
		items = objectsList;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PrirovelHashtagItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HashtagViewHolder hashtagViewHolder;
		if (convertView == null) {
			hashtagViewHolder = new HashtagViewHolder();
			convertView = inflater.inflate(resourceId, parent, false);
			hashtagViewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
			hashtagViewHolder.tv = (TextView) convertView.findViewById(R.id.tv_menu);
			hashtagViewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_menu);
			hashtagViewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(hashtagViewHolder);
		} else {
			hashtagViewHolder = (HashtagViewHolder) convertView.getTag();
		}
		convertView.setId(position);
		final PrirovelHashtagItem item = items.get(position);

		if (item != null) {
			hashtagViewHolder.tv.setText(item.getValue());
			hashtagViewHolder.tv.setTextColor(Color.BLACK);

			// A null or empty URL falls back to local drawables, and only in that case does row 0
			// become the toggle row.
			if(item.getImageUrl() != null && !item.getImageUrl().equals("")) {
				Glide.with(mContext).load(item.getImageUrl()).centerCrop().crossFade().into(hashtagViewHolder.iv);
			} else {
				if(position == 0){
					// The toggle shows the action it will take: unchecked shows the check icon and
					// "select all", checked shows the uncheck icon and "clear tags".
					if(item.isChecked() == false){
						hashtagViewHolder.iv.setImageResource(R.drawable.icon_check);
						hashtagViewHolder.tv.setText(mContext.getString(R.string.select_all));
						hashtagViewHolder.cb.setOnCheckedChangeListener(null);
						hashtagViewHolder.cb.setChecked(false);
					} else{
						hashtagViewHolder.iv.setImageResource(R.drawable.icon_uncheck);
						hashtagViewHolder.tv.setText(mContext.getString(R.string.clear_tags));
						hashtagViewHolder.cb.setOnCheckedChangeListener(null);
						hashtagViewHolder.cb.setChecked(true);
					}
				} else {
					hashtagViewHolder.iv.setImageResource(R.drawable.ic_launcher);
				}
			}

			// Check if item is checked
			if (item.isChecked()) {
				// The listener is removed first because setChecked fires onCheckedChanged. A
				// recycled checkbox still holds the listener bound to the item it showed before,
				// and restoring this row's state would otherwise write that state onto the old
				// item.
				hashtagViewHolder.cb.setOnCheckedChangeListener(null);
				hashtagViewHolder.cb.setChecked(true);
			} else {
				hashtagViewHolder.cb.setOnCheckedChangeListener(null);
				hashtagViewHolder.cb.setChecked(false);
			}

			// Change checked state when the checkbox is toggled
			hashtagViewHolder.cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if(isChecked){
						item.setChecked(true);
						// Here position 0 is treated as the toggle whether or not it has an image
						// URL, so tapping row 0 sets every item, row 0 included, to the new state.
						// Other rows change only their own flag and don't refresh the list.
						if(position == 0){
							for(PrirovelHashtagItem tag: items){
								tag.setChecked(true);
							}
							// Row 0's stored value and default resource change too, while getView
							// for an image-less toggle row takes its label from the string
							// resources instead.
							item.setValue(mContext.getString(R.string.clear_tags));
							item.setDefaultResource(R.drawable.icon_uncheck);
							notifyDataSetChanged();
						}
					} else{
						item.setChecked(false);
						if(position == 0){
							for(PrirovelHashtagItem tag: items){
								tag.setChecked(false);
							}
							item.setValue(mContext.getString(R.string.select_all));
							item.setDefaultResource(R.drawable.icon_check);
							notifyDataSetChanged();
						}
					}
				}
			});
		}
		return convertView;
	}

	class HashtagViewHolder {
		RelativeLayout rl;
		TextView tv;
		ImageView iv;
		CheckBox cb;
	}

}
