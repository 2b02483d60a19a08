/*
 * Lists a user's saved searches, one row per search, showing its description with a remove control
 * and a hashtags button. Removing a search deletes it from the adapter's list at once, hands the
 * shortened list to ActivityRecentSearches, redraws the list and then asks the server to delete
 * it; the reply is not used. The hashtags button starts ActivityHashtags for a result with request
 * code 202, passing the row position and the search. The context must be an ActivityRecentSearches
 * that is also an ActivityBase, since both casts are unchecked.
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
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.apartments.lists.search.ActivityHashtags;
import co.prirovel.activities.apartments.lists.search.ActivityRecentSearches;
import co.prirovel.entities.Search;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.Header;

public class AdapterRecentSearch extends ArrayAdapter<Search> {

    private Context ctx;
    private LayoutInflater inflater;

    private List<Search> items;
    private int resourceId;

    DecimalFormat df;

    public AdapterRecentSearch(Context context, int resource, List<Search> objects) {
        super(context, resource, objects);

        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
        this.items = objects;
        this.resourceId = resource;

        df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
    }

    /**
     * Swaps the list that getCount, getItem and getView read, but does not notify the list view,
     * so a caller must call notifyDataSetChanged afterwards.
     */
    public void setData(List<Search> data) {
        this.items = data;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Search getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a removal changes the id of every later row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SearchViewHolder searchHolder;

        if (convertView == null) {
            searchHolder = new SearchViewHolder();
            convertView = this.inflater.inflate(this.resourceId, parent, false);

            searchHolder.tvText = (TextView) convertView.findViewById(R.id.tv_text);
            searchHolder.tvRemove = (TextView) convertView.findViewById(R.id.tv_remove);
            searchHolder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            searchHolder.btnTags = (Button) convertView.findViewById(R.id.btn_tags);

            convertView.setTag(searchHolder);
        } else {
            searchHolder = (SearchViewHolder) convertView.getTag();
        }

        // The row's id is its current position and is reset on every bind of a recycled view.
        convertView.setId(position);

        final Search search = this.items.get(position);
        if (search != null) {

            search.getLocation().getName();

            searchHolder.tvText.setText(search.getDesc());

            searchHolder.tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityBase) ctx).showCustomViewCrouton(ctx.getString(R.string.search_remove_success), "", 41, 1, null);

                    // Removes the first element equal to the search captured when the row was
                    // bound, not the element at the current index, so a shift in positions does
                    // not remove the wrong row.
                    items.remove(search);

                    ((ActivityRecentSearches) ctx).refreshDisplay(items);

                    notifyDataSetChanged();

                    // The server delete is sent only after the local removal and the redraw, so
                    // the row disappears even if the request fails.
                    PrirovelClientUsage.deleteSearch(search.getId(), ctx, new PrirovelAsyncHttpResponseHandler(ctx, false, "") {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            super.onSuccess(statusCode, headers, bytes);
                            if (requestCode == PrirovelClient.HTTP_SUCCESS) {

                            }
                        }
                    });
                }
            });

            searchHolder.btnTags.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, ActivityHashtags.class);

                    Bundle bundle = new Bundle();
                    // pos is the position at bind time; the result comes back to
                    // ActivityRecentSearches under request code 202.
                    bundle.putInt("pos", position);
                    bundle.putParcelable("search", search);
                    bundle.putInt("mode_hashtags", 1);
                    intent.putExtras(bundle);

                    ((ActivityRecentSearches) ctx).startActivityForResult(intent, 202);
                }
            });
        }

        return convertView;
    }

    class SearchViewHolder {
        TextView tvText;
        TextView tvRemove;
        TextView tvDesc;
        Button btnTags;
    }
}
