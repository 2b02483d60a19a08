/*
 * Fills item_menu rows for menu entries with an icon from each item's drawable resource and its
 * text in black, in a font chosen from the stored locale. The entry whose text matches the
 * new-apartments string is special. Its label is prefixed with the length of the JSON array saved
 * under apartments_array and drawn in the bold fonts, so a stored array of three entries shows "3
 * " before the label. Rows are recycled through a holder in the view's tag, and getView always
 * inflates item_menu whatever resourceId was passed.
 */
package co.prirovel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.entities.PrirovelMenuItem;
import co.prirovel.helpers.PrirovelSpHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MenuAdapter extends ArrayAdapter<PrirovelMenuItem> {

	private Context mContext;
	private LayoutInflater inflater;
	private List<PrirovelMenuItem> items;

	public MenuAdapter(Context context, int resourceId,	List<PrirovelMenuItem> objectsList) {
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
	public PrirovelMenuItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemViewHolder menuItemViewHolder;
		if (convertView == null) {
			menuItemViewHolder = new MenuItemViewHolder();
			convertView = inflater.inflate(R.layout.item_menu, parent, false);
			menuItemViewHolder.rl = (RelativeLayout) convertView
					.findViewById(R.id.rl_parent);
			menuItemViewHolder.tv = (TextView) convertView
					.findViewById(R.id.tv_menu);
			menuItemViewHolder.iv = (ImageView) convertView
					.findViewById(R.id.iv_menu);
			convertView.setTag(menuItemViewHolder);
		} else {
			menuItemViewHolder = (MenuItemViewHolder) convertView.getTag();
		}
		convertView.setId(position);
		PrirovelMenuItem item = items.get(position);
		if (item != null) {
			menuItemViewHolder.iv.setImageResource(item.getResource());
			
			// The entry is matched by its displayed text, so the match depends on the current
			// language's string resource.
			if(item.getText().equals(mContext.getString(R.string.new_apartments_pushed))){
				String jsonStr = PrirovelSpHelper.loadString("apartments_array");
				// If nothing is stored under apartments_array, the row shows its text alone.
				if(!jsonStr.equals("")){
					JSONArray ja;
					// An unparsable stored value is caught and only logged, and then neither the
					// text nor the font is set for this row.
					try {
						ja = new JSONArray(jsonStr);
						menuItemViewHolder.tv.setText(ja.length() + " " + item.getText());
						Typeface tf = null;
						String locale = PrirovelSpHelper.loadString("locale");
						// "iw" selects chalutzim_bold.otf and any other non-empty locale selects
						// northernheavy.otf. With no stored locale, tf stays null and null is
						// passed to setTypeface.
						if(locale != null && !locale.equals("")){
							if(locale.equals("iw")){
								tf = Typeface.createFromAsset(getContext().getAssets(),"chalutzim_bold.otf");
							}else {
								tf = Typeface.createFromAsset(getContext().getAssets(),"northernheavy.otf");
							}
						}
						menuItemViewHolder.tv.setTypeface(tf);
						menuItemViewHolder.tv.setTextColor(Color.BLACK);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else
					menuItemViewHolder.tv.setText(item.getText());
			} else {
				// Ordinary entries follow the same locale rule with the regular-weight assets. Any
				// exception, such as one from a missing font asset, is logged and leaves the row
				// as far as it got.
				try {
					menuItemViewHolder.tv.setText(item.getText());
					Typeface tf = null;
					String locale = PrirovelSpHelper.loadString("locale");
					if(locale != null && !locale.equals("")){
						if(locale.equals("iw")){
							tf = Typeface.createFromAsset(getContext().getAssets(),"chalutzim.otf");
						} else {
							tf = Typeface.createFromAsset(getContext().getAssets(),"northernmedium.otf");
						}
					}
					menuItemViewHolder.tv.setTypeface(tf);
					menuItemViewHolder.tv.setTextColor(Color.BLACK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return convertView;
	}

	class MenuItemViewHolder {
		RelativeLayout rl;
		TextView tv;
		ImageView iv;
	}

}
