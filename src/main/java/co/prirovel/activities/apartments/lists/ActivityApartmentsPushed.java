/*
 * Shows apartments that arrived by push notification, either as a list fragment or, through the
 * base activity's map/list switch, on a map. On a fresh start it rebuilds ApartmentsManager's
 * pushed small-apartment list from a JSON array kept in shared preferences, cancels all
 * notifications and sets "push_mode" to -1. On recreation it restores the pushed list and the list
 * fragment from the saved bundle, or finishes if the list is null or empty. Results sent back
 * under request code 200 replace or drop an apartment in the shared pushed list, and back press
 * either closes the map or asks before returning to ActivityApartmentsFromHunt.
 */
package co.prirovel.activities.apartments.lists;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsBase;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.ApartmentPushed;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.entities.Me;
import co.prirovel.fragments.FApartmentsMap;
import co.prirovel.fragments.apartments.FApartmentsListPushed;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.singletons.FragmentFactory;
import co.prirovel.utils.Alerter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ActivityApartmentsPushed extends ActivityApartmentsBase {

	/**
	 * Assigned in onCreateOptionsMenu; onBackPressed resets its icon when it leaves the map.
	 */
	MenuItem maplist;
	/**
	 * Cached reference, reassigned from fragment-manager lookups in onActivityResult, onCreate and
	 * loadFragment.
	 */
	FApartmentsListPushed fApartmentsListPushed;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// Nothing changes unless the result is RESULT_OK and carries an apartment that is already
		// in the pushed list.
		case 200:
			if (resultCode == Activity.RESULT_OK) {

				Apartment apartment = data.getParcelableExtra("apartment");

				// contains and indexOf match by Apartment equality, so the returned object only
				// has to equal the stored entry.
				if (apartment != null && ApartmentsManager.getInstance().getApartmentsPushed() != null && ApartmentsManager.getInstance().getApartmentsPushed().contains(apartment)) {
					int pos = ApartmentsManager.getInstance().getApartmentsPushed().indexOf(apartment);
					// Removing and re-adding at the same index swaps the stored entry for the
					// returned one and keeps its place. For example, an entry at index 2 of 5 is
					// removed (size 4) and re-added at 2 (size 5), but stays out (size 4) when
					// "irrelevant" is true.
					ApartmentsManager.getInstance().getApartmentsPushed().remove(pos);
					boolean isIrrelevant = data.getBooleanExtra("irrelevant", false);

					if (!isIrrelevant)
						ApartmentsManager.getInstance().getApartmentsPushed().add(pos, apartment);

					// Only the showing view is updated: the map redraws this one apartment, while
					// the list re-sorts the whole list with currentSort.
					if (isMapShowing) {
						FApartmentsMap fApartmentsMap = (FApartmentsMap) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_MAP);
						if (fApartmentsMap != null && fApartmentsMap.isVisible()) {
							fApartmentsMap.refreshDisplay(apartment);
						}
					} else {
						fApartmentsListPushed = (FApartmentsListPushed) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST_PUSHED);
						if (fApartmentsListPushed != null)
							fApartmentsListPushed.refreshApartmentsLocally(currentSort);
					}
				}

			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// In map mode, back restores the map icon and lets the base handling close the map instead
		// of asking to quit.
		if (isMapShowing) {
			isMapShowing = false;
			maplist.setIcon(R.drawable.icon_map);
			super.onBackPressed();
		} else if (Me.getInstance() != null) {
			if (Me.getInstance().isMale()) {
				new Alerter(this).confirm(getString(R.string.wait_wait_wait), getString(R.string.male_quit_apartments_pushed), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ActivityApartmentsPushed.this, ActivityApartmentsFromHunt.class);
						// With CLEAR_TOP, if ActivityApartmentsFromHunt is already in the task,
						// the activities above it, this one included, are finished.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			} else {
				new Alerter(this).confirm(getString(R.string.wait_wait_wait), getString(R.string.female_quit_apartments_pushed), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ActivityApartmentsPushed.this, ActivityApartmentsFromHunt.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}
		} else {
			new Alerter(this).confirm(getString(R.string.wait_wait_wait), getString(R.string.male_quit_apartments_pushed), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ActivityApartmentsPushed.this, ActivityApartmentsFromHunt.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list is saved only when the list fragment exists. Without it, onCreate reads a null
		// list and finishes.
		FApartmentsListPushed fragy = (FApartmentsListPushed) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST_PUSHED);
		if (fragy != null) {
			getSupportFragmentManager().putFragment(outState, "pushed", fragy);
			// The cast needs the manager's list to be an ArrayList.
			if (ApartmentsManager.getInstance().getApartmentsPushed() != null)
				outState.putParcelableArrayList("apartments", (ArrayList<? extends Parcelable>) ApartmentsManager.getInstance().getApartmentsPushed());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_map_list_pushed, menu);
		maplist = menu.findItem(R.id.item_map_list);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar home button goes through the same map-or-confirm back logic.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_apartments);
		setupToolbar();
		TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.new_apartments));
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.item_map_list:
					// Passes 3 to the base class's switchMapList; the random-list screen passes 2.
					switchMapList(item, 3);
					break;
				case R.id.item_more:
					showMoreDialog();
					break;
				}
				return true;
			}
		});
		findViewz();
		setListeners();

		// Restore path: the bundle's list becomes the manager's pushed list before any fragment is
		// attached, because the fragment reads from the manager.
		if (savedInstanceState != null) {
			List<Apartment> apartments = savedInstanceState.getParcelableArrayList("apartments");
			ApartmentsManager.getInstance().setApartmentsPushed(apartments);
			if (ApartmentsManager.getInstance().getApartmentsPushed() != null && !ApartmentsManager.getInstance().getApartmentsPushed().isEmpty()) {
				// The fragment saved under "pushed" is put back into the content area under the
				// same tag that later lookups use.
				fApartmentsListPushed = (FApartmentsListPushed) getSupportFragmentManager().getFragment(savedInstanceState, "pushed");
				getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.appear, R.animator.disappear).replace(rlContent.getId(), fApartmentsListPushed, PrirovelConstants.F_APARTMENTS_LIST_PUSHED).commit();
			} else {
				finish();
			}
		} else {
			// Fresh-start path: the list is built from the stored push data, and all notifications
			// are cleared since they have been handled.
			refreshApartmentFromPush();
			NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nMgr.cancelAll();
			PrirovelSpHelper.saveInt("push_mode", -1);
		}
	}

	/**
	 * Clears and refills the manager's pushed small-apartment list, then shows the list fragment
	 * if at least one entry was parsed. Each element needs "id"; "pic_url" defaults to "". For
	 * example, [{"id":"a"},{"id":"b","pic_url":"u"}] gives two entries, the first with an empty
	 * picture URL. A parse error stops the loop, keeps the entries added so far and skips
	 * loadFragment.
	 */
	public void refreshApartmentFromPush() {
		try {
			ApartmentsManager.getInstance().getPushedSmallApartments().clear();
			String jsonStr = PrirovelSpHelper.loadString("apartments_array");
			// An empty stored string skips parsing, which leaves the list empty so no fragment is
			// loaded.
			if (!jsonStr.equals("")) {
				JSONArray ja = new JSONArray(jsonStr);
				for (int i = 0; i < ja.length(); i++) {
					String picUrl = "";
					if (ja.getJSONObject(i).has("pic_url"))
						picUrl = ja.getJSONObject(i).getString("pic_url");
					ApartmentPushed ap = new ApartmentPushed(ja.getJSONObject(i).getString("id"), picUrl);
					ApartmentsManager.getInstance().getPushedSmallApartments().add(ap);
				}
			}
			if (ApartmentsManager.getInstance().getPushedSmallApartments() != null && !ApartmentsManager.getInstance().getPushedSmallApartments().isEmpty())
				loadFragment();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reuses an attached list fragment by rebuilding its list, or otherwise creates one through
	 * FragmentFactory and puts it in the content area under the factory's tag.
	 */
	private void loadFragment() {
		fApartmentsListPushed = (FApartmentsListPushed) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST_PUSHED);
		if (fApartmentsListPushed == null) {
			FragmentWrapper fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_APARTMENTS_LIST_PUSHED, null);
			fApartmentsListPushed = (FApartmentsListPushed) fw.getFragment();
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.appear, R.animator.disappear).replace(rlContent.getId(), fw.getFragment(), fw.getTheTag()).commit();
		} else {
			Log.d("load fragment", "loaded");
			fApartmentsListPushed.recreateList();
		}
	}
	
}
