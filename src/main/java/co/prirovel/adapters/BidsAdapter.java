/*
 * Shows bid requests as rows, each filled with the request's display text in a single text view.
 * getView inflates the given layout only when no row is recycled, keeps the looked-up views in a
 * BidViewHolder set as the row's tag, and then binds the request at that position. A null entry
 * leaves a recycled row's previous text in place.
 */
package co.prirovel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.entities.BidRequest;

import java.util.List;

public class BidsAdapter extends ArrayAdapter<BidRequest> {

    private Context mContext;
    /**
     * The layout inflated for every row, taken from the constructor's resource argument.
     */
    int resourceId = 0;
    private LayoutInflater inflater;
    private List<BidRequest> items;

    public BidsAdapter(Context context, int textViewResourceId, List<BidRequest> objects) {
        super(context, textViewResourceId, objects);
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.items = objects;
        resourceId = textViewResourceId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BidRequest getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final BidViewHolder bidItemViewHolder;

        if (convertView == null) {

            bidItemViewHolder = new BidViewHolder();

            convertView = inflater.inflate(resourceId, parent, false);

            bidItemViewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
            bidItemViewHolder.tvCreated = (TextView) convertView.findViewById(R.id.tv_created);

            convertView.setTag(bidItemViewHolder);
        } else {
            bidItemViewHolder = (BidViewHolder) convertView.getTag();
        }

        // The row's id is reset to its position on every bind, including binds of recycled views.
        convertView.setId(position);

        final BidRequest item = items.get(position);
        if (item != null) {
            bidItemViewHolder.tvCreated.setText(item.getDisplayText());
        }
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter that created it.
     */
    static class BidViewHolder {
        RelativeLayout rl;
        TextView tvCreated;
    }
}
