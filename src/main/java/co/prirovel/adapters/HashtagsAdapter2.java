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

/**
 * Adapter for hashtags where tapping a row toggles it, shown by colour, bold and underline instead
 * of a checkbox.
 */
public class HashtagsAdapter2 extends ArrayAdapter<PrirovelHashtagItem> {

	private Context mContext;
	private LayoutInflater inflater;
	private List<PrirovelHashtagItem> items;
	private int resourceId;
	
	List<PrirovelHashtagApartment> tagsApartment;

	public HashtagsAdapter2(Context context, List<PrirovelHashtagItem> objectsList) {
		// The row layout is fixed to item_hashtag2, so the resourceId field is never used.
		super(context, R.layout.item_hashtag2, objectsList);
		mContext = context;
		resourceId = resourceId;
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
		final MenuItemViewHolder menuItemViewHolder;
		if (convertView == null) {
			menuItemViewHolder = new MenuItemViewHolder();
			convertView = inflater.inflate(R.layout.item_hashtag2, parent, false);
			menuItemViewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
			menuItemViewHolder.tv = (TextView) convertView.findViewById(R.id.tv_menu);
			menuItemViewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_menu);
			convertView.setTag(menuItemViewHolder);
		} else {
			menuItemViewHolder = (MenuItemViewHolder) convertView.getTag();
		}
		convertView.setId(position);
		final PrirovelHashtagItem item = items.get(position);

		if (item != null) {
			menuItemViewHolder.tv.setText(item.getValue());
			menuItemViewHolder.tv.setTextColor(Color.BLACK);
			
			if(item.getImageUrl() != null && !item.getImageUrl().equals("")) {
				Glide.with(mContext).load(item.getImageUrl()).centerCrop().crossFade().into(menuItemViewHolder.iv);
			} else {
				menuItemViewHolder.iv.setImageResource(R.drawable.ic_launcher);
			}
			
			final MenuItemViewHolder holder = menuItemViewHolder;

			// A new click listener replaces the one left on a recycled row, so each tap acts on
			// the item at this position.
			menuItemViewHolder.rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The style is chosen from the state before the toggle, then the item is
					// flipped, so what is drawn matches the new state.
					if (item.isChecked() == false)
						setCheckedItem(holder);
					else
						setUncheckedItem(holder);

					item.setChecked(!item.isChecked());
				}
			});

			// The style is applied on every bind, because a recycled row may still carry the
			// checked look.
			if (item.isChecked()) {
				setCheckedItem(menuItemViewHolder);
			} else {
				setUncheckedItem(menuItemViewHolder);
			}
		}
		return convertView;
	}

	class MenuItemViewHolder {
		RelativeLayout rl;
		TextView tv;
		ImageView iv;
	}

	private void setCheckedItem(MenuItemViewHolder menuItemViewHolder) {
		menuItemViewHolder.tv.setTextColor(mContext.getResources().getColor(
				R.color.green2));
		menuItemViewHolder.tv.setTypeface(menuItemViewHolder.tv.getTypeface(),
				Typeface.BOLD);
		menuItemViewHolder.tv.setPaintFlags(menuItemViewHolder.tv
				.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	private void setUncheckedItem(MenuItemViewHolder menuItemViewHolder) {
		menuItemViewHolder.tv.setTextColor(Color.BLACK);
		menuItemViewHolder.tv.setTypeface(Typeface.create(menuItemViewHolder.tv.getTypeface(),
				Typeface.NORMAL), Typeface.NORMAL);
		// Clearing every paint flag removes the underline, and anti-aliasing is then switched back
		// on by itself.
		menuItemViewHolder.tv.setPaintFlags(0);
		menuItemViewHolder.tv.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
	}
	
}
