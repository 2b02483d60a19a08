/*
 * Lists the recent searches passed in the intent extras, or shows an empty-state text when there
 * are none. On the first visit it highlights a toolbar title with a ShowcaseView. Tapping a row
 * opens the full results screen for that search's location with request 202 and the row's
 * position. The search that comes back replaces the entry at that position, and the adapter is
 * refreshed. The first-visit flag is kept in PrirovelSpHelper and cleared on the first run, so the
 * showcase appears only once.
 */
package co.prirovel.activities.apartments.lists.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsSearchResultsFull;
import co.prirovel.activities.ActivityBase;
import co.prirovel.adapters.AdapterRecentSearch;
import co.prirovel.entities.Place;
import co.prirovel.entities.Search;
import co.prirovel.helpers.PrirovelSpHelper;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.List;

public class ActivityRecentSearches extends ActivityBase {
	
	AdapterRecentSearch adapter;
	ListView lv;
	TextView tvNoResults;
	Search search;
	/**
	 * The same list object is handed to the adapter, so edits made in onActivityResult show after
	 * notifyDataSetChanged.
	 */
	List<Search> searches;
	boolean isFirstTime = true;
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

        case 202:
    			//If the results activity returned OK, replace the search in the list
    			if (resultCode == RESULT_OK) {
    				
    				search = data.getParcelableExtra("search");
    				// pos is the row index sent out with the tap; removing and then adding at that
    				// index swaps the entry in place, so tapping row 3 replaces entry 3 and keeps
    				// the order.
    				int pos = data.getIntExtra("pos", -1);
    				searches.remove(pos);
    				searches.add(pos, search);
    				if(adapter != null) {
    					adapter.notifyDataSetChanged();
    				}    				
    				
    			}
    			break;		
        default: 
        }
    		
    }
	
	/**
	 * Shows the empty text when al is empty and the list otherwise; INVISIBLE keeps each view's
	 * layout space.
	 */
	public void refreshDisplay(List<Search> al) {
		if(al.isEmpty()) {
			tvNoResults.setVisibility(View.VISIBLE);
			lv.setVisibility(View.INVISIBLE);
		}else {
			tvNoResults.setVisibility(View.INVISIBLE);
			lv.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toConsume = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                toConsume = true;
                finish();
                break;
            default:
                toConsume = super.onOptionsItemSelected(item);
        }
        return toConsume;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_recent_searches);

		setupToolbar();
		TextView tvTitle = (TextView)toolbar.findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.recent_searches));
		
		// The flag reads true when it was never stored; storing false on the first visit stops the
		// showcase from showing again.
		isFirstTime = PrirovelSpHelper.loadBooleanDefaultTrue("first_startup_search_history");
		if (isFirstTime) {
			PrirovelSpHelper.saveBoolean("first_startup_search_history",false);
		} else {
			isFirstTime = false;
		}
		if(isFirstTime) {			
			//On the first visit, highlight the toolbar title with a showcase
			for (int i = 0; i < toolbar.getChildCount(); i++) {
				View v = toolbar.getChildAt(i);
				if (v instanceof TextView) {
					ShowcaseView.Builder showCaseBuilder = new ShowcaseView.Builder(ActivityRecentSearches.this);
					showCaseBuilder.setTarget(new ViewTarget(v));
					showCaseBuilder.hideOnTouchOutside();
					showCaseBuilder.setContentTitle(getString(R.string.showcase_search_history_title));
					showCaseBuilder.setContentText(getString(R.string.showcase_search_history_content));
					showCaseBuilder.setStyle(R.style.CustomShowcaseTheme2);
					ShowcaseView scv = showCaseBuilder.build();
					// With its button hidden, the showcase is dismissed by touching outside it.
					scv.hideButton();
					scv.show();
					break;
				}
			}
			
		}
		
		tvNoResults = (TextView)findViewById(R.id.tv_no_searches);
		lv = (ListView)findViewById(R.id.lv);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// searches may be null or empty, and both cases fall through to the empty state.
			searches = bundle.getParcelableArrayList("searches");
			if(searches != null && !searches.isEmpty()) {
				tvNoResults.setVisibility(View.INVISIBLE);
				lv.setVisibility(View.VISIBLE);	
				adapter = new AdapterRecentSearch(ActivityRecentSearches.this, R.layout.item_recent_search, searches);
				adapter.setData(searches);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try{
							Intent intent = new Intent(ActivityRecentSearches.this, ActivityApartmentsSearchResultsFull.class);
							Bundle bundle = new Bundle();
							// The Place is built from the tapped search's location name, latitude
							// and longitude.
							Place place = new Place(searches.get(position).getLocation().getName(), searches.get(position).getLocation().getLat(), searches.get(position).getLocation().getLon());
							bundle.putParcelable("place", place);
							bundle.putInt("mode", 2);
							// pos travels to the results screen and comes back in the 202 result,
							// where it picks the entry to replace.
							bundle.putInt("pos", position);
							bundle.putString("uid", searches.get(position).getUid());
							intent.putExtras(bundle);
							startActivityForResult(intent, 202);
						}catch(Exception ex) {
							ex.printStackTrace();
						}
							
					}
				});
			}else {
				lv.setVisibility(View.INVISIBLE);
				tvNoResults.setVisibility(View.VISIBLE);
			}
		}else {
			// With no extras at all, there is nothing to list, so only the empty text is shown.
			lv.setVisibility(View.INVISIBLE);
			tvNoResults.setVisibility(View.VISIBLE);		
		}
		
	}
}
