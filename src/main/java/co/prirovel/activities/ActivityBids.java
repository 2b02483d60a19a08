/*
 * Shows the bid requests passed in by the launching intent as a list, or a no-bids panel when none
 * arrive. Tapping a row opens ActivityWebView on the server base URL joined with that bid's URL,
 * with the bids title. The toolbar home button closes the screen.
 */
package co.prirovel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.adapters.BidsAdapter;
import co.prirovel.entities.BidRequest;
import co.prirovel.http.PrirovelClient;

import java.util.List;

public class ActivityBids extends ActivityBase {
    /**
     * Read from the "bids" extra in onCreate. The click listener indexes into this list, so it
     * must keep the same order as the adapter's rows.
     */
    List<BidRequest> bids;
    RelativeLayout rlNoBids;
    ListView lvBids;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_bids);
        setupToolbar();
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTitle.setText(getString(R.string.bids_title));

        rlNoBids = (RelativeLayout) findViewById(R.id.rl_no_bids);
        lvBids = (ListView) findViewById(R.id.lv_bids);

        // A missing extra gives null, which is handled the same way as an empty list below.
        bids = getIntent().getParcelableArrayListExtra("bids");
        if (bids != null && !bids.isEmpty()) {
            lvBids.setVisibility(View.VISIBLE);
            rlNoBids.setVisibility(View.INVISIBLE);

            BidsAdapter adapter = new BidsAdapter(this, R.layout.item_bid, bids);
            lvBids.setAdapter(adapter);
            lvBids.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps straight to bids because the adapter is built from this
                    // same list.
                    BidRequest bid = bids.get(position);

                    Intent intent = new Intent(ActivityBids.this, ActivityWebView.class);
                    // The bid URL is appended to the base URL unchanged, so it has to be a path
                    // relative to that base.
                    intent.putExtra("url", PrirovelClient.getBaseUrl() + bid.getUrl());
                    intent.putExtra("title", getString(R.string.bids_title));
                    startActivity(intent);
                }
            });
        } else {
            lvBids.setVisibility(View.INVISIBLE);
            rlNoBids.setVisibility(View.VISIBLE);
        }
    }
}
