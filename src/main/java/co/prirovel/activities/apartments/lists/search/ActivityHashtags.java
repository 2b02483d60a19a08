/*
 * Shows the application's general hashtags with a leading select-all row, pre-checking those that
 * match the current search's tags, and sends the checked tags to the server to filter that search.
 * The intent extras supply mode, search and pos; onCreate builds the list through
 * populateTagsChecked, and the toolbar's search item calls sendTags. On success, sendTags either
 * opens the full results screen (mode 1) or returns the search to the caller (mode 2). A search
 * returned from the results screen (request 201) replaces the current one and rebuilds the checks.
 * Back in mode 1 hands the current search and pos back to the caller.
 */
package co.prirovel.activities.apartments.lists.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsSearchResultsFull;
import co.prirovel.activities.ActivityBase;
import co.prirovel.adapters.HashtagsAdapter;
import co.prirovel.entities.PrirovelHashtagItem;
import co.prirovel.entities.Place;
import co.prirovel.entities.Search;
import co.prirovel.helpers.PrirovelHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ActivityHashtags extends ActivityBase implements View.OnLongClickListener {
	
	private ListView lv;
	/**
	 * Backs the list: index 0 is the synthetic select-all row, followed by the general tags;
	 * populateTagsChecked rebuilds it.
	 */
	private List<PrirovelHashtagItem> alHashtagsItems = new ArrayList<PrirovelHashtagItem>();
	private HashtagsAdapter adapter;
	//Mode: 1 opens the filtered search results, 2 returns the search to the caller
	private int mode = -1;
	/**
	 * The checked tags gathered by sendTags; the success handler reads them later.
	 */
	List<PrirovelHashtagItem> markedTags = new ArrayList<PrirovelHashtagItem>();
	Search search;
	int pos;
	private Button btnFilter;
	ImageView ivSendTags;
	/**
	 * General tags whose checked flags come from the search's tags; alHashtagsItems holds these
	 * same objects after index 0, and sendTags reads check state from them.
	 */
	List<PrirovelHashtagItem> tagsCloned;
	
	@Override
	public void onBackPressed() {
		
		// In mode 1 back reports RESULT_OK with the current search, which onActivityResult may
		// have replaced, rather than a plain cancel.
		if(mode == 1) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("search", search);
			returnIntent.putExtra("pos", pos);
			setResult(RESULT_OK, returnIntent);   
			finish();
		}else {
			super.onBackPressed();
		}
		
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up finishes without setting a result, unlike back in mode 1.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_send, menu);
        return true;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_hashtags);
        
        if (getIntent().getExtras() != null) {
	        // getInt gives 0 when the key is absent, so mode is then neither 1 nor 2; with no
	        // extras at all it stays -1.
	        mode = getIntent().getExtras().getInt("mode_hashtags");
	        search = getIntent().getExtras().getParcelable("search");
	        pos = getIntent().getExtras().getInt("pos");
		}
        
        //Populate the view with elements
        lv = (ListView) findViewById(R.id.lv);
        btnFilter = (Button)findViewById(R.id.btn_filter);
        
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The search item from menu_send triggers sendTags; every toolbar item click is reported
        // as consumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
		    
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.item_search:
					sendTags();
					break;

				default:
					break;
				}
				return true;
			}
		});
        TextView tvTitle = (TextView)toolbar.findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.filter_apartments_by_hashtags));	
		
        // Must run after lv is looked up, since it sets the adapter on it.
        populateTagsChecked();		
	}
	
	private void sendTags() {
		
		markedTags.clear();
		markedTags = new ArrayList<PrirovelHashtagItem>();
		// Only checked general tags are sent; the select-all row is not in tagsCloned, so it is
		// never included.
		if(tagsCloned != null) {		
			for (PrirovelHashtagItem hashtag : tagsCloned) {
				if (hashtag.isChecked()) {
					markedTags.add(hashtag);
				}
			}
			
			// The search id goes to the server as a string, and the handler is given this activity
			// and the filtering text.
			PrirovelClientUsage.sendTagsToFilter(
					String.valueOf(search.getId()), 
					markedTags, 
					new PrirovelAsyncHttpResponseHandler(this, true, getString(R.string.filtering)) {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							
							// Acts only when the handler's requestCode is 0.
							if (requestCode == PrirovelClient.HTTP_SUCCESS) {
								if (mode == 1) {
									
									try {
										// The checked general tags are converted to the search's
										// tag form before the search is handed on.
										search.setTags(PrirovelHelper.turnGeneralTagsToApartmentTags(markedTags));
										Intent intent = new Intent(ActivityHashtags.this, ActivityApartmentsSearchResultsFull.class);
										Bundle bundle = new Bundle();
										bundle.putParcelable("place", new Place(search.getLocation()));
										bundle.putInt("mode", 2);
										bundle.putString("uid", search.getUid());
										bundle.putParcelable("search", search);
										intent.putExtras(bundle);
										// Request code 201 brings the returned search back to
										// onActivityResult here.
										startActivityForResult(intent, 201);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									
								} else if(mode == 2){
									try {
										// Reuses the caller's own intent as the result, carrying
										// pos and the search back.
										Intent intent = getIntent();
										intent.putExtra("pos", pos);
										intent.putExtra("search", search);
										setResult(RESULT_OK, intent);
										finish();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if(mode == 2){
									try {
										Intent intent = getIntent();
										intent.putParcelableArrayListExtra("hashtags", (ArrayList<? extends Parcelable>) markedTags);
										setResult(RESULT_OK, intent);
										finish();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								
								
							}	
						}					
					});
		}		
	}
	
	
	
	private void populateTagsChecked() {
		try {
			tagsCloned = 
					new PrirovelHelper().checkGeneralTagsAccordingToApartmentTags(
							((PrirovelApplication)PrirovelApplication.getAppContext()).getTags(),
							search.getTags());
	    	if(tagsCloned != null) {
		    	
		    	// Synthetic select-all row, placed ahead of the real tags.
		    	PrirovelHashtagItem tag = new PrirovelHashtagItem();
				// Checked only if every tag is checked. For example, A and B both checked leaves
				// it true; if B is unchecked, the loop breaks at B and it becomes false. An empty
				// list leaves it true.
				boolean isToCheckFirst = true;

				for (PrirovelHashtagItem ht : tagsCloned) {
					if (!ht.isChecked()) {
						isToCheckFirst = false;
						break;
					}
				}

				if (isToCheckFirst) {
					tag.setChecked(true);
				} else {
					tag.setChecked(false);
				}
				tag.setValue(getString(R.string.select_all));
				// Cleared first so that rebuilding after a result from the results screen does not
				// duplicate rows.
				alHashtagsItems.clear();
				alHashtagsItems.add(0, tag);
				alHashtagsItems.addAll(tagsCloned);
				if (alHashtagsItems != null && !alHashtagsItems.isEmpty()) {							
					adapter = new HashtagsAdapter(ActivityHashtags.this, R.layout.item_hashtag, alHashtagsItems);
					lv.setAdapter(adapter);
				} else {
					finish();
				}
		
		    }
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 201:
				//If the results activity returned OK, reload the tags of the returned search
				if (resultCode == RESULT_OK) {
						
					try {
						// Takes the search returned by the results screen and re-derives the
						// checks from its tags.
						search = data.getParcelableExtra("search");
			    		populateTagsChecked();
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			default: 
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onLongClick(View v) {
		if(v.getId() == R.id.btn_list_map) {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.filter), Toast.LENGTH_SHORT);
			toast.show();
		}
		// Returning false leaves the long click unconsumed.
		return false;
	}
}
