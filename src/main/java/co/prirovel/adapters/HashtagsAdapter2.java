/*
 * Shows hashtags in fixed item_hashtag2 rows, where tapping a row toggles the item's checked flag
 * without a checkbox. A checked tag is drawn green, bold and underlined, and an unchecked one
 * black, normal and not underlined. getView restores that style from the flag on every bind. The
 * row's click listener applies the opposite style and then flips the flag, so the view and the
 * item stay in step without refreshing the list. The image comes from the item's URL, or the
 * launcher icon when the URL is null or empty.
 */
package co.prirovel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.entities.PrirovelHashtagApartment;
import co.prirovel.entities.PrirovelHashtagItem;

import com.bumptech.glide.Glide;

import java.util.List;

public class HashtagsAdapter2 extends ArrayAdapter<PrirovelHashtagItem> {

	private Context mContext;
	private LayoutInflater inflater;
	private List<PrirovelHashtagItem> items;
	private int resourceId;
	
	List<PrirovelHashtagApartment> tagsApartment;

	public HashtagsAdapter2(Context context, List<PrirovelHashtagItem> objectsList) {
		super(context, R.layout.item_hashtag2, objectsList);
		mContext = context;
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
		final HashtagViewHolder hashtagViewHolder;
		if (convertView == null) {
			hashtagViewHolder = new HashtagViewHolder();
			convertView = inflater.inflate(R.layout.item_hashtag2, parent, false);
			hashtagViewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
			hashtagViewHolder.tv = (TextView) convertView.findViewById(R.id.tv_menu);
			hashtagViewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_menu);
			convertView.setTag(hashtagViewHolder);
		} else {
			hashtagViewHolder = (HashtagViewHolder) convertView.getTag();
		}
		convertView.setId(position);
		final PrirovelHashtagItem item = items.get(position);

		if (item != null) {
			hashtagViewHolder.tv.setText(item.getValue());
			hashtagViewHolder.tv.setTextColor(Color.BLACK);
			
			if(item.getImageUrl() != null && !item.getImageUrl().equals("")) {
				Glide.with(mContext).load(item.getImageUrl()).centerCrop().crossFade().into(hashtagViewHolder.iv);
			} else {
				hashtagViewHolder.iv.setImageResource(R.drawable.ic_launcher);
			}
			
			// The click handler closes over this bind's holder and item, and a recycled row gets a
			// fresh listener on its next bind, so a tap always toggles the item currently shown.
			final HashtagViewHolder holder = hashtagViewHolder;

			hashtagViewHolder.rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The style is chosen from the flag before it flips: an unchecked item is
					// styled as checked, and then its flag becomes true.
					if (item.isChecked() == false)
						setCheckedItem(holder);
					else
						setUncheckedItem(holder);

					item.setChecked(!item.isChecked());
				}
			});

			// Reapplying the style on each bind keeps a recycled row from showing the previous
			// item's styling.
			if (item.isChecked()) {
				setCheckedItem(hashtagViewHolder);
			} else {
				setUncheckedItem(hashtagViewHolder);
			}
		}
		return convertView;
	}

	class HashtagViewHolder {
		RelativeLayout rl;
		TextView tv;
		ImageView iv;
	}

	private void setCheckedItem(HashtagViewHolder hashtagViewHolder) {
		hashtagViewHolder.tv.setTextColor(mContext.getResources().getColor(
				R.color.green2));
		// BOLD is applied on top of the current typeface rather than replacing it.
		hashtagViewHolder.tv.setTypeface(hashtagViewHolder.tv.getTypeface(),
				Typeface.BOLD);
		hashtagViewHolder.tv.setPaintFlags(hashtagViewHolder.tv
				.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	private void setUncheckedItem(HashtagViewHolder hashtagViewHolder) {
		hashtagViewHolder.tv.setTextColor(Color.BLACK);
		// Typeface.create with NORMAL drops the bold style from the current typeface.
		hashtagViewHolder.tv.setTypeface(Typeface.create(hashtagViewHolder.tv.getTypeface(),
				Typeface.NORMAL), Typeface.NORMAL);
		// Clearing every paint flag removes the underline added by setCheckedItem, and the next
		// call turns anti-aliasing back on as the only flag.
		hashtagViewHolder.tv.setPaintFlags(0);
		hashtagViewHolder.tv.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
	}
	
}
