/*
 * Asks the server for a random set of apartments when it is created. It turns each one into an
 * Apartment with Gson, sorts them by price, stores them in ApartmentsManager and shows them in a
 * list fragment. Back press leaves map mode, sends users with no saved "me" to login, and
 * otherwise calls setupQuitToastFor2Secs.
 */
package co.prirovel.activities.apartments.lists;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsBase;
import co.prirovel.activities.boarding.ActivityLogin;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.fragments.apartments.FApartmentsList;
import co.prirovel.helpers.ApartmentComparator;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.singletons.FragmentFactory;
import co.prirovel.singletons.GsonWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityApartmentsRandom extends ActivityApartmentsBase implements View.OnClickListener {

	MenuItem maplist;
	/**
	 * Holds the array from the latest parsed response.
	 */
	public JSONArray ja;

	@Override
	public void onBackPressed() {
		if (isMapShowing) {
			isMapShowing = false;
			maplist.setIcon(R.drawable.icon_map);
			super.onBackPressed();
		} else if (PrirovelSpHelper.loadString("me").equals("")) {
			Intent intent = new Intent(ActivityApartmentsRandom.this, ActivityLogin.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			setupQuitToastFor2Secs();
		}
	}

	/**
	 * A missing wrapper key throws JSONException out of getJSONArray, which reaches the caller
	 * before anything is stored. Each location gets setupDistance(null) before the list is sorted
	 * by price through ApartmentComparator.decending with true.
	 */
	protected void parseApartmentsAndProcceed(JSONObject data, String apartmentsWrapper) throws JSONException {
		List<Apartment> apartments = new ArrayList<Apartment>();
		ja = data.getJSONArray(apartmentsWrapper);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			Apartment apartment = GsonWrapper.getInstance().fromJson(jo.toString(), Apartment.class);
			apartment.getLocation().setupDistance(null);
			apartments.add(apartment);
		}

		// Set default sort.
		Collections.sort(apartments, ApartmentComparator.decending(ApartmentComparator.getComparator(ApartmentComparator.PRICE_SORT), true));

		// Set in manager
		ApartmentsManager.getInstance().setApartmentsRandom(apartments);

		// Set fragment.
		FApartmentsList fApartmentsList = (FApartmentsList) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST);
		// An attached list fragment is refreshed from the manager; otherwise a new one is built by
		// FragmentFactory for the random list and placed in the content area.
		if (fApartmentsList == null) {
			FragmentWrapper fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_APARTMENTS_LIST_RANDOM, null);
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.appear, R.animator.disappear).replace(rlContent.getId(), fw.getFragment(), fw.getTheTag()).commit();
		} else {
			fApartmentsList.refreshApartments();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Unlike back, the Up button simply finishes the activity.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_map_list_random, menu);
		maplist = menu.findItem(R.id.item_map_list);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_apartments);
		setupToolbar();
		findViewz();
		setListeners();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.item_map_list:
					// Passes 2 to the base class's switchMapList; the pushed screen passes 3.
					switchMapList(item, 2);
					break;
				case R.id.item_more:
					showMoreDialog();
					break;
				}
				return true;
			}
		});

		// The handler gets the fetching message. Parsing runs only when requestCode equals
		// HTTP_SUCCESS, and any parse failure is printed and leaves the screen with no list
		// fragment.
		PrirovelClientUsage.getApartmentsRandom(ActivityApartmentsRandom.this, new PrirovelAsyncHttpResponseHandler(ActivityApartmentsRandom.this, true, getString(R.string.fetching_apartments)) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (requestCode == PrirovelClient.HTTP_SUCCESS) {
					try {
						parseApartmentsAndProcceed(data, "apartments");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}
		});
	}
}
