/*
 * Shows full apartment search results. onCreate reads place, uid, request, mode and pos from the
 * launching intent and adds a list fragment under a fixed tag, passing it place, request and uid.
 * Later work finds that fragment by tag, either to re-run the search or to refresh it after an
 * apartment screen returns. Apartment edits are written into the shared search list held by
 * ApartmentsManager before the visible map or list is refreshed. The hashtags screen is started
 * for result 201 and, on success, runs the same request again. In mode 2, back returns the Search
 * and its position to the caller.
 */
package co.prirovel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.activities.apartments.lists.search.ActivityHashtags;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.entities.Search;
import co.prirovel.fragments.FApartmentsMap;
import co.prirovel.fragments.apartments.FApartmentsListSearchResultsFull;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.http.requests.RequestSearch;
import co.prirovel.http.requests.RequestSearchByLocation;
import co.prirovel.http.requests.RequestSearchByPolygon;
import co.prirovel.interfaces.IListMap;
import co.prirovel.interfaces.ISearchFragToActivity;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.singletons.FragmentFactory;
import co.prirovel.singletons.GsonWrapper;
import co.prirovel.utils.Alerter;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityApartmentsSearchResultsFull extends ActivityApartmentsBase implements View.OnClickListener,
		ISearchFragToActivity, IListMap {

	/**
	 * Map/list toggle item, assigned in onCreateOptionsMenu, so it is null until the options menu
	 * has been created.
	 */
	public MenuItem maplist;
	/**
	 * Request read from the intent extras; onActivityResult reuses it to repeat the search after
	 * the hashtags screen succeeds.
	 */
	public RequestSearch req;
	public MenuItem hashtagsMenuItem;

	/**
	 * Passed to the hashtags screen and returned to the caller in mode 2; searchByProperRequest
	 * reads its uid when req is null. It is replaced by the server's search object in
	 * transferRequestFromSearchFormToActivityAndShowInList.
	 */
	public Search search;
	/**
	 * Overwritten from the 'mode' extra in onCreate. Bundle.getInt yields 0 when the key is
	 * absent, so -1 remains only if reading the extras throws before this key is read.
	 */
	int modeToReturn = -1;

	String uid = "";
	/**
	 * Position sent back with the search in mode 2; the same getInt default of 0 applies when the
	 * extra is absent.
	 */
	int searchPos = -1;

	/**
	 * Re-runs the search on the list fragment, choosing the call by the request's runtime type.
	 * Location and polygon requests go to their own methods, any other subtype is ignored, and a
	 * null request falls back to the search uid. Nothing happens if no fragment with that tag is
	 * attached.
	 */
	private void searchByProperRequest(RequestSearch request) {
		FApartmentsListSearchResultsFull fApartmentsListSearchResultsFull = (FApartmentsListSearchResultsFull) getSupportFragmentManager()
				.findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST_SEARCH_FULL);
		if (fApartmentsListSearchResultsFull != null) {
			if (request != null) {
				if (request instanceof RequestSearchByLocation) {
					fApartmentsListSearchResultsFull.searchByLocation((RequestSearchByLocation) request);
				} else if (request instanceof RequestSearchByPolygon) {
					fApartmentsListSearchResultsFull.searchByPolygon((RequestSearchByPolygon) request);
				}
			} else {
				fApartmentsListSearchResultsFull.searchBySearchId(search.getUid());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 201 is the hashtags screen started from the toolbar menu; code 200 carries back one
		// apartment in the 'apartment' extra. Other codes and non-OK results are ignored.
		switch (requestCode) {
		case 200:

			if (resultCode == RESULT_OK) {
				try {
					Apartment apartment = data.getParcelableExtra("apartment");

					// The parcelled apartment is matched in the search list through indexOf, so it
					// relies on Apartment equality. If no match is found, pos is -1 and remove
					// throws; the catch below swallows that, and the screen is not refreshed.
					int pos = ApartmentsManager.getInstance().getApartmentsSearch().indexOf(apartment);
					ApartmentsManager.getInstance().getApartmentsSearch().remove(pos);

					// Removing and then re-inserting at the same index keeps the list order; an
					// apartment flagged irrelevant stays removed. Example: an edited apartment at
					// index 3 that is not irrelevant is put back at index 3.
					boolean isIrrelevant = data.getBooleanExtra("irrelevant", false);
					if (!isIrrelevant) {
						ApartmentsManager.getInstance().getApartmentsSearch().add(pos, apartment);
					}

					// Only the view currently shown is refreshed, and only if its fragment is
					// attached and visible; the list refresh is given currentSort.
					if (isMapShowing) {
						FApartmentsMap fApartmentsMap = (FApartmentsMap) getSupportFragmentManager()
								.findFragmentByTag(PrirovelConstants.F_APARTMENTS_MAP);
						if (fApartmentsMap != null && fApartmentsMap.isVisible()) {
							fApartmentsMap.refreshDisplay(apartment);
						}
					} else {
						FApartmentsListSearchResultsFull fApartmentsListSearchResultsFull = (FApartmentsListSearchResultsFull) 
								getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST_SEARCH_FULL);
						if (fApartmentsListSearchResultsFull != null && fApartmentsListSearchResultsFull.isVisible()) {
							fApartmentsListSearchResultsFull.refreshApartmentsLocally(currentSort);
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			break;
		case 201:

			if (resultCode == RESULT_OK) {
				searchByProperRequest(req);
			}

			break;
		}
	}

	@Override
	public void onBackPressed() {
		// While the map is showing, back resets the flag and the menu icon to the map icon, then
		// runs the default back handling.
		if (isMapShowing) {

			isMapShowing = false;
			maplist.setIcon(R.drawable.icon_map);
			super.onBackPressed();
		} else {

			// In mode 2 the launching intent is reused as the result, carrying the current search
			// and its position, and the activity finishes with RESULT_OK instead of the default
			// back handling.
			if (modeToReturn == 2) {

				Intent intent = getIntent();
				intent.putExtra("search", search);
				intent.putExtra("pos", searchPos);
				setResult(RESULT_OK, intent);
				finish();

			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Home calls finish directly and does not go through onBackPressed, so no mode-2 result is
		// set on this path.
		case android.R.id.home:
			finish();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search_results, menu);
		maplist = menu.findItem(R.id.item_map_list);
		hashtagsMenuItem = menu.findItem(R.id.item_tags);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_apartments_search_results);

		setupToolbar();
		// Every toolbar item click is reported as consumed by returning true, unknown ids
		// included.
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.item_map_list:
					switchMapList(item, 4);
					break;
				case R.id.item_more:
					showMoreDialog();
					break;
				// The hashtags screen gets the current search and mode_hashtags 2; its result
				// comes back under request code 201.
				case R.id.item_tags:
					Intent intent = new Intent(ActivityApartmentsSearchResultsFull.this, ActivityHashtags.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("search", search);
					bundle.putInt("mode_hashtags", 2);
					intent.putExtras(bundle);
					startActivityForResult(intent, 201);
					break;
				}
				return true;
			}
		});
		TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.search_results));

		findViewz();
		setListeners();

		// Any failure while reading extras, for example an intent with no extras, is caught and
		// printed, and the list fragment is then not added.
		try {

			Bundle bundle = getIntent().getExtras();

			place = bundle.getParcelable("place");

			uid = bundle.getString("uid");

			req = bundle.getParcelable("request");

			modeToReturn = bundle.getInt("mode");

			searchPos = bundle.getInt("pos");

			// The fragment receives place, request and uid as arguments. It is added without a
			// back stack entry, under the tag that searchByProperRequest and onActivityResult look
			// up later.
			FragmentWrapper fw = FragmentFactory.getInstance().getFragment(
					PrirovelConstants.F_APARTMENTS_LIST_SEARCH_FULL, null);

			Bundle args = new Bundle();
			args.putParcelable("place", place);
			args.putParcelable("request", req);
			args.putString("uid", uid);
			fw.getFragment().setArguments(args);

			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.animator.appear, R.animator.disappear)
					.add(rlContent.getId(), fw.getFragment(), fw.getTheTag()).commit();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void transferRequestFromSearchFormToActivityAndShowInList(Place place, RequestSearchByLocation req) {

		// The handler's requestCode and data are read after super.onSuccess, and only HTTP_SUCCESS
		// responses are parsed. The search field is replaced with the response's search object.
		PrirovelClientUsage.search(req, this, new PrirovelAsyncHttpResponseHandler(this, true, getString(R.string.scanning_city)) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (requestCode == PrirovelClient.HTTP_SUCCESS) {
					try {
						List<Apartment> apartments = new ArrayList<Apartment>();
						JSONArray ja = data.getJSONArray("apartments");
						JSONObject jso = data.getJSONObject("search");
						search = GsonWrapper.getInstance().fromJson(jso.toString(), Search.class);
						// at most 100 apartments are shown
						int iterate = 0;
						// Example: an array of 250 entries gives iterate 100, and one of 30 gives
						// 30, so the loop never reads past the array.
						if (ja.length() > 100) {
							iterate = 100;
						} else {
							iterate = ja.length();
						}
						for (int i = 0; i < iterate; i++) {
							JSONObject jo = ja.getJSONObject(i);
							Apartment apartment = GsonWrapper.getInstance().fromJson(jo.toString(), Apartment.class);
							// Each apartment's distance is computed against the place argument,
							// which shadows the activity's own place field.
							apartment.getLocation().setupDistance(place);
							apartments.add(apartment);
						}
						if (apartments != null && !apartments.isEmpty()) {
							// Results go to the hunt list, not the search list. A separate
							// search-list fragment is added on top with a back stack entry, so
							// back pops it off.
							ApartmentsManager.getInstance().setApartmentsHunt(apartments);

							FragmentWrapper fw = FragmentFactory.getInstance().getFragment(
									PrirovelConstants.F_APARTMENTS_LIST_SEARCH, null);

							Bundle bundle = new Bundle();
							bundle.putParcelable("place", place);
							bundle.putParcelable("search", search);
							bundle.putParcelable("request", req);
							fw.getFragment().setArguments(bundle);

							getSupportFragmentManager().beginTransaction()
									.setCustomAnimations(R.animator.appear, R.animator.disappear)
									.add(rlContent.getId(), fw.getFragment(), fw.getTheTag()).addToBackStack(null).commit();
						} else {

							// No results: the message variant follows Me.isMale(), and when Me is
							// null the male variant is used.
							if (Me.getInstance() != null) {

								if (Me.getInstance().isMale()) {
									new Alerter(ActivityApartmentsSearchResultsFull.this)
											.alert(getString(R.string.male_no_results_found_try_expend),
													getString(R.string.cool));
								} else {
									new Alerter(ActivityApartmentsSearchResultsFull.this)
											.alert(getString(R.string.female_no_results_found_try_expend),
													getString(R.string.cool));
								}

							} else {
								new Alerter(ActivityApartmentsSearchResultsFull.this)
										.alert(getString(R.string.male_no_results_found_try_expend),
												getString(R.string.cool));
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	public void updateMapApartments(List<Apartment> alApartments) {
		// The list argument is not forwarded; refreshDisplayApartments takes no arguments and runs
		// only if the map fragment is attached and visible.
		FApartmentsMap fApartmentsMap = (FApartmentsMap) getSupportFragmentManager().findFragmentByTag(
				PrirovelConstants.F_APARTMENTS_MAP);
		if (fApartmentsMap != null && fApartmentsMap.isVisible()) {
			fApartmentsMap.refreshDisplayApartments();
		}
	}

	@Override
	public void transferPolygonRequestFromSearchFormToActivityAndShowInList(RequestSearchByPolygon req) {
		// Polygon searches open a new instance of this activity with only the request extra, so
		// that instance gets no uid or pos and reads mode 0.
		Intent intent = new Intent(this, ActivityApartmentsSearchResultsFull.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("request", req);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Has no effect in this screen.
	 */
	@Override
	public void moveCity(List<LatLng> points, String city, String area) {
	}
}
