/*
 * Binds a list of friend entries to rows of the layout given at construction, showing each
 * friend's name in black beside a profile picture loaded by Glide. getView inflates a row only
 * when no recycled view is passed in. It caches the row's child views in a holder stored as the
 * view's tag, so rebinding a recycled row skips the findViewById lookups.
 */
package co.prirovel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.entities.FBFriend;

import com.bumptech.glide.Glide;

import java.util.List;

public class FriendsAdapter extends ArrayAdapter<FBFriend> {

	private Context mContext;
	private LayoutInflater inflater;
	private List<FBFriend> items;
	int resourceId = 0;

	/**
	 * objectsList is kept by reference, so getCount and getItem follow later changes to the
	 * caller's list once notifyDataSetChanged is called.
	 */
	public FriendsAdapter(Context context, int resourceId,
			List<FBFriend> objectsList) {
		super(context, resourceId, objectsList);
		mContext = context;
		inflater = LayoutInflater.from(context);
		items = objectsList;
		this.resourceId = resourceId;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FBFriend getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FbFriendViewHolder fbFriendItemViewHolder;
		if (convertView == null) {
			fbFriendItemViewHolder = new FbFriendViewHolder();
			convertView = inflater.inflate(resourceId, parent, false);
			fbFriendItemViewHolder.rl = (RelativeLayout) convertView
					.findViewById(R.id.rl_parent);
			fbFriendItemViewHolder.tv = (TextView) convertView
					.findViewById(R.id.tv_menu);
			fbFriendItemViewHolder.iv = (ImageView) convertView
					.findViewById(R.id.iv_menu);
			convertView.setTag(fbFriendItemViewHolder);
		} else {
			fbFriendItemViewHolder = (FbFriendViewHolder) convertView.getTag();
		}
		// The view id is set to the row's position and is rewritten each time a recycled row is
		// rebound.
		convertView.setId(position);
		FBFriend item = items.get(position);
		if (item != null) {
			// The picture URL is built from the friend's id and asks for a 200 by 200 image, which
			// centerCrop then fits to the view. A null item leaves a recycled row showing its
			// previous content.
			Glide.with(mContext).load("https://graph.facebook.com/" + item.getId() + "/picture?width=200&height=200").centerCrop().crossFade()
					.into(fbFriendItemViewHolder.iv);
			fbFriendItemViewHolder.tv.setText(item.getName());
			fbFriendItemViewHolder.tv.setTextColor(Color.BLACK);
		}

		return convertView;
	}

	class FbFriendViewHolder {
		RelativeLayout rl;
		TextView tv;
		ImageView iv;
	}
}
