/*
 * Shows the user's saved apartment hunt: each resume fetches it from the server, parses it into
 * the shared hunt list in ApartmentsManager, sorts it by price and then adds the hunt list
 * fragment or asks the existing one to refresh. Toolbar actions switch between map and list,
 * re-sort that shared list in place, or clear it. A navigation drawer scales the content while
 * sliding, and back presses pass through drawer, map and login/quit in that order. Drawer data and
 * the language spinner are filled shortly after each resume. A confirmed language change is sent
 * to the server and the app process is restarted through an alarm.
 */
package co.prirovel.activities.apartments.lists;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.prirovel.PrirovelApplication;
import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsBase;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchRent;
import co.prirovel.activities.boarding.ActivityLogin;
import co.prirovel.activities.boarding.ActivitySplash;
import co.prirovel.dialogs.DialogHuntOptions;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.entities.Me;
import co.prirovel.entities.SpinnerObject;
import co.prirovel.fragments.FApartmentsMap;
import co.prirovel.fragments.apartments.FApartmentsListHunt;
import co.prirovel.helpers.ApartmentComparator;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.interfaces.IDialogDismissWithData;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.singletons.FragmentFactory;
import co.prirovel.singletons.GsonWrapper;
import co.prirovel.singletons.PrirovelLocationManager;
import co.prirovel.utils.Alerter;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.PrirovelServiceManager;
import co.prirovel.utils.MenuUtil;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the hunt list and map fragments and acts as their controller; most actions change the
 * shared hunt list first and then ask the fragment found by its tag to redraw.
 */
public class ActivityApartmentsFromHunt extends ActivityApartmentsBase implements
		View.OnClickListener {

	/**
	 * Loading indicator, hidden once a fetch has been parsed.
	 */
	public ProgressBar pb;

	/**
	 * Raw server array from the latest successful fetch, kept as received before it is parsed into
	 * Apartment objects.
	 */
	public JSONArray ja;

	public DrawerLayout mDrawerLayout;
	public ActionBarDrawerToggle mDrawerToggle;

	TextView tvUser;
	ImageView ivUser;
	ListView lv;
	Button btnSwitchNotifications, btnSwitchLocationNotifications;
	CheckBox cbSwitchApartmentNotificationsSilent, cbSwitchLocationNotificationsSilent;
	SlidingUpPanelLayout supl;
	RelativeLayout rlCover;
	ImageView ivCover;
	Spinner spinnerLanguage;
	MenuItem maplist;
	RelativeLayout rlSpinnerLanguage;
	Me me;

	/**
	 * Counts selection callbacks since the language adapter was last set. It is reset to 0 right
	 * before the adapter is set, and the spinner reports its initial selection once the adapter is
	 * in place. Only a count above 1, meaning a later pick by the user, asks for a restart.
	 */
	private int checkLanguageAdapter = 0;

	/**
	 * Used only on the pre-Honeycomb path as the start scale of each zero-length ScaleAnimation,
	 * so each drawer slide continues from the scale the previous one left.
	 */
	private float lastScale = 1f;

	/**
	 * Set by the drawer open/close callbacks and read by onBackPressed, so back closes the drawer
	 * before doing anything else.
	 */
	boolean isMenuOpen = false;
	
	Handler handler;
	
	/**
	 * Back is handled as a ladder: an open drawer is closed, else a showing map is left, else a
	 * signed-out user goes to login and a signed-in user gets the quit prompt.
	 */
	@Override
	public void onBackPressed() {
		if (isMenuOpen) {
			isMenuOpen = false;
			mDrawerLayout.closeDrawer(Gravity.LEFT); 
		} else if (isMapShowing) {
			isMapShowing = false;
			// The toolbar icon goes back to the map glyph so the next tap on that item offers the
			// map again.
			maplist.setIcon(R.drawable.icon_map);
			super.onBackPressed();
		} else {
			// With no current user the login screen is opened with CLEAR_TOP, which removes
			// activities above an existing login instance instead of stacking a new one.
			if (Me.getInstance() == null) {
				Intent intent = new Intent(this, ActivityLogin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			} else {
				setupQuitToastFor2Secs();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_apartments_hunt);
		
		// The rating dialog becomes eligible after 7 launches with no install-age wait. monitor()
		// records this launch, and showRateDialogIfMeetsConditions then decides whether to show
		// it.
		AppRate.with(this)
		.setLaunchTimes(7)
		.setInstallDays(0)
		.setOnClickButtonListener(new OnClickButtonListener() {
		@Override
		public void onClickButton(int which) {
			try {
				
				// For "later", the agree flag is cleared so the dialog may be shown again.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					AnalyticsUtil.recordEvent("Rate Yes");
					// The market: scheme opens the store listing for this package.
					startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=" + getPackageName())));
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                	AnalyticsUtil.recordEvent("Rate No");
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                	AnalyticsUtil.recordEvent("Rate Later");
                	AppRate.with(ActivityApartmentsFromHunt.this).clearAgreeShowDialog();
                }
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		}).monitor();

		// Show a dialog if meets conditions
		AppRate.showRateDialogIfMeetsConditions(this);
		
		// findViewz binds the view fields that the listeners, drawer and language code read later,
		// so it runs first.
		findViewz();
		setListeners();
		setupToolbar();
		
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Item clicks land here. A tap on the more item runs its block and then falls
				// through into the empty default case.
				switch (item.getItemId()) {
				case R.id.item_map_list:
					switchMapList(item, 1);
					break;
				case R.id.item_more:
					// With nothing in the hunt the options dialog would have nothing to sort or
					// clear, so the user is offered the rent search instead.
					if (ApartmentsManager.getInstance().getApartmentsHunt() == null || 
							ApartmentsManager.getInstance().getApartmentsHunt().isEmpty()) {
						new Alerter(ActivityApartmentsFromHunt.this)
						.confirm(
								getString(R.string.hunt_manage_hunt_title),
								getString(R.string.hunt_manage_hunt_text),
								getString(R.string.yes),
								getString(R.string.no), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(ActivityApartmentsFromHunt.this, ActivityApartmentsSearchRent.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										AnalyticsUtil.recordEvent("Sort Hunt Clear Empty");
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
					} else {
						final DialogHuntOptions huntOptionsDialog = new DialogHuntOptions(ActivityApartmentsFromHunt.this, R.style.NoFrameNoBorderNoTitleDialog);
						huntOptionsDialog.show();
						// The dialog reports the chosen row as an Integer: 0 sorts by price, 1 by
						// date saved, 2 by distance, 3 clears the hunt. Each sort reorders the
						// shared list in place, and refreshApartmentsLocally makes the fragment
						// redraw from it.
						huntOptionsDialog.setOnDismissCustomListener(new IDialogDismissWithData() {
							@Override
							public void dismissWithData(Object obj) {
								huntOptionsDialog.dismiss();
								int choice = (Integer) obj;
								if (choice == 0) {
									Collections.sort(ApartmentsManager.getInstance().getApartmentsHunt(), ApartmentComparator.decending(ApartmentComparator.getComparator(ApartmentComparator.PRICE_SORT), true));
									FApartmentsListHunt fApartmentsListFromHunt = (FApartmentsListHunt)getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST_HUNT);
									if (fApartmentsListFromHunt != null) {
										fApartmentsListFromHunt.refreshApartmentsLocally();
									}
									AnalyticsUtil.recordEvent("Sort Hunt Price");
								} if (choice == 1) {
									Collections.sort(ApartmentsManager.getInstance().getApartmentsHunt(), ApartmentComparator.decending(ApartmentComparator.getComparator(ApartmentComparator.DATE_SAVED_SORT), false));
									FApartmentsListHunt fApartmentsListFromHunt = (FApartmentsListHunt)getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST_HUNT);
									if (fApartmentsListFromHunt != null) {
										fApartmentsListFromHunt.refreshApartmentsLocally();
									}
									AnalyticsUtil.recordEvent("Sort Hunt Date Saved");
								} else if (choice == 2) {
									// Sorting by distance needs a last known location; without one
									// a notice is shown and the list keeps its order.
									if (PrirovelLocationManager.getInstance().getLastKnownLocation() != null) {
										Collections.sort(ApartmentsManager.getInstance().getApartmentsHunt(), ApartmentComparator.decending(ApartmentComparator.getComparator(ApartmentComparator.LOCATION_SORT), true));
										FApartmentsListHunt fApartmentsListFromHunt = (FApartmentsListHunt)getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST_HUNT);
										if (fApartmentsListFromHunt != null) {
											fApartmentsListFromHunt.refreshApartmentsLocally();
										}
									} else {
										showCustomViewCrouton(getString(R.string.dont_know_location1), getString(R.string.dont_know_location2), 43, 2, null);
									}
									AnalyticsUtil.recordEvent("Sort Hunt Location");
								} else if (choice == 3) {
									// The confirmation text follows the user's gender, and the
									// male wording is also used when no user is loaded.
									if (me != null) {
										if (me.isMale()) {
											// clear hunt
											new Alerter(ActivityApartmentsFromHunt.this).confirm(getString(R.string.wait_wait_wait), getString(R.string.hunt_clear_sure_male), getString(R.string.yes), getString(R.string.no),  new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													clearHunt();
												}
											}, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											});
										} else {
											new Alerter(ActivityApartmentsFromHunt.this).confirm(getString(R.string.wait_wait_wait), getString(R.string.hunt_clear_sure_female), getString(R.string.yes), getString(R.string.no),  new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													clearHunt();
												}
											}, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											});
										}
									} else {
										new Alerter(ActivityApartmentsFromHunt.this).confirm(getString(R.string.wait_wait_wait), getString(R.string.hunt_clear_sure_male), getString(R.string.yes), getString(R.string.no),  new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												clearHunt();
											}
										}, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
									}
								}
							}
						});
					}
				default:
					break;
				}
				return true;
			}
		});
		
		TextView tvTitle = (TextView)toolbar.findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.my_apartment_hunt));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// The toggle links the drawer to the toolbar's home icon and tracks the drawer state for
		// the back handling.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
				0, 0) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				// Collapsing the sliding panel on close means the drawer always reopens with the
				// panel down.
				supl.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				isMenuOpen = false;
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				isMenuOpen = true;
			}

			@SuppressLint("NewApi")
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);

				float start, end;

				start = 0.9f;
				end = 1.0f;

				// Scale runs linearly from 1.0 when closed to 0.9 when fully open: slideOffset 0.5
				// gives 1.0 - 0.1 * 0.5 = 0.95.
				final float scaleFactor = (end - ((end - start) * slideOffset));

				// View scale properties exist only from Honeycomb on. Older devices get a
				// zero-duration ScaleAnimation pivoting on the content center, and fillAfter keeps
				// the scaled result on screen.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					rlContent.setScaleX(scaleFactor);
					rlContent.setScaleY(scaleFactor);
				} else {
					ScaleAnimation anim = new ScaleAnimation(lastScale,
							scaleFactor, lastScale, scaleFactor,
							rlContent.getWidth() / 2,
							rlContent.getHeight() / 2);

					anim.setDuration(0);
					anim.setFillAfter(true);
					rlContent.startAnimation(anim);
					lastScale = scaleFactor;
				}
			}

		};

		mDrawerLayout.addDrawerListener(mDrawerToggle);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// syncState matches the toggle icon to the drawer's current open or closed state.
		mDrawerToggle.syncState();
	}

	/**
	 * Each resume reloads the user and fetches the hunt without a blocking loader, so changes made
	 * on other screens are shown on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		me = Me.getInstance();
		refreshApartmentHunt(false);
		
		// Drawer contents and the language spinner are filled after a 100 ms delay, not inside
		// onResume itself.
		handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				
				MenuUtil.getInstance().updateDrawerData(ActivityApartmentsFromHunt.this, ivUser, tvUser, lv); 
				MenuUtil.getInstance().updateDrawerValues(ActivityApartmentsFromHunt.this, cbSwitchApartmentNotificationsSilent, cbSwitchLocationNotificationsSilent, btnSwitchNotifications, btnSwitchLocationNotifications, spinnerLanguage);

				checkLanguageAdapter = 0;
				List<SpinnerObject> languageSpinnerObjects = new ArrayList<SpinnerObject>();
				String locale = PrirovelSpHelper.loadString("locale");
				// Only the stored codes "iw" and "en" produce entries, with the current language
				// placed first so the spinner's initial position 0 matches it. Any other or
				// missing code leaves the spinner empty.
				if (locale != null && !locale.equals("")) {
					if (locale.toLowerCase().equals("iw")) {
						languageSpinnerObjects.add(new SpinnerObject("0", getString(R.string.language_il), null));
						languageSpinnerObjects.add(new SpinnerObject("1", getString(R.string.language_en), null));
					} else if (locale.toLowerCase().equals("en")) {
						languageSpinnerObjects.add(new SpinnerObject("0", getString(R.string.language_en), null));
						languageSpinnerObjects.add(new SpinnerObject("1", getString(R.string.language_il), null));
					}
				}
				ArrayAdapter<SpinnerObject> adapterLanguages = new ArrayAdapter<SpinnerObject>(ActivityApartmentsFromHunt.this, R.layout.item_spinner, languageSpinnerObjects);
				spinnerLanguage.setAdapter(adapterLanguages);
				// The listener is attached after the counter was reset, so the selection fired for
				// the fresh adapter is counted as 1 and ignored.
				spinnerLanguage.setOnItemSelectedListener(onLanguageSpinnerSelected);
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		handler.postDelayed(r, 100);
	}

	@Override
	public void onPause() {
		// Unbinds the location service, which parseApartmentsAndProcceed may have started and
		// bound.
		PrirovelServiceManager.getInstance().unbindPrirovelLocationService();
		
		super.onPause();
	}

	/**
	 * Reads the array under apartmentsWrapper, replaces the contents of the shared hunt list and
	 * stores the raw JSON under "hunt". Any exception is caught and printed here, so callers never
	 * see it despite the throws clause.
	 */
	protected void parseApartmentsAndProcceed(JSONObject data,
			String apartmentsWrapper) throws JSONException {
		try {
			ja = data.getJSONArray(apartmentsWrapper);

			// An empty server result empties the shared hunt list and the stored copy, and shows
			// the list fragment's empty state.
			if (ja.length() == 0) {
				// Clearing the shared list before showing the fragment lets the empty state show
				// instead of stale items.
				ApartmentsManager.getInstance().getApartmentsHunt().clear();
				ApartmentsManager.getInstance().saveApartmentsLocally("hunt", ja.toString());
				FApartmentsListHunt fApartmentsListFromHunt = (FApartmentsListHunt)getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST_HUNT);
				if (fApartmentsListFromHunt == null) {
					FragmentWrapper fw = FragmentFactory
							.getInstance()
							.getFragment(
									PrirovelConstants.F_APARTMENTS_LIST_HUNT,
									null);
					// The fragment is placed in rlContent under its factory tag, which is what the
					// later findFragmentByTag lookups in this activity rely on.
					getSupportFragmentManager().beginTransaction()
							.setCustomAnimations(R.animator.appear, R.animator.disappear)
							.replace(rlContent.getId(), fw.getFragment(),
									fw.getTheTag()).commit();
				} else {
					fApartmentsListFromHunt.refreshApartments();
				}
			} else {
				ApartmentsManager.getInstance().getApartmentsHunt().clear();
				
				ApartmentsManager.getInstance().saveApartmentsLocally("hunt", ja.toString());
				
				for (int i = 0; i < ja.length(); i++) {
					// Each element is deserialized separately with Gson; the distance is then set
					// up with a null argument, and a missing trip comment becomes "" so later code
					// reading the comment gets a string.
					JSONObject jo = ja.getJSONObject(i);
					Apartment apartment = GsonWrapper.getInstance().fromJson(jo.toString(), Apartment.class);
					apartment.getLocation().setupDistance(null);
					
					if (apartment.getTripItem() != null && apartment.getTripItem().getComment() == null) {
						apartment.getTripItem().setComment("");
					}
					
					ApartmentsManager.getInstance().getApartmentsHunt().add(apartment);
				}
				// A fresh fetch always shows price order, whatever sort the user picked before.
				Collections.sort(ApartmentsManager.getInstance().getApartmentsHunt(), ApartmentComparator.decending(ApartmentComparator.getComparator(ApartmentComparator.PRICE_SORT), true)); 
				// The list is handed back to the manager as the same object, so whatever
				// setApartmentsHunt does on assignment runs for the new contents.
				ApartmentsManager.getInstance().setApartmentsHunt(ApartmentsManager.getInstance().getApartmentsHunt());
				
				// The location service is started only when the stored "is_location_service" flag
				// is true and the hunt has at least one apartment.
				boolean isLocationService = PrirovelSpHelper.loadBoolean("is_location_service");
				if (isLocationService) {
					// start location service here
					PrirovelServiceManager.getInstance().startPrirovelLocationServiceAndBind();
				}
				
				FApartmentsListHunt fApartmentsListFromHunt = (FApartmentsListHunt)getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST_HUNT);
				if (fApartmentsListFromHunt == null) {
					FragmentWrapper fw = FragmentFactory
							.getInstance()
							.getFragment(
									PrirovelConstants.F_APARTMENTS_LIST_HUNT,
									null);
					getSupportFragmentManager().beginTransaction()
							.setCustomAnimations(R.animator.appear, R.animator.disappear)
							.replace(rlContent.getId(), fw.getFragment(),
									fw.getTheTag()).commit();
				} else {
					fApartmentsListFromHunt.refreshApartments();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only request code 200 with RESULT_OK is handled here; the base class then gets every result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 200:
			if (resultCode == RESULT_OK) {
				updateDisplayForApartmentStatus(data);
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Applies one apartment returned in the "apartment" extra. When the map is showing, only the
	 * map redraws it. Otherwise an apartment no longer in the user's trip is removed from the
	 * hunt, and one still in it replaces the entry that equals it. Both rely on Apartment equality
	 * to find the entry.
	 */
	private void updateDisplayForApartmentStatus(Intent data) {
		try {
			Apartment apartment = data
					.getParcelableExtra("apartment");
			if (isMapShowing) {
				// Update map display
				FApartmentsMap fApartmentsMap = (FApartmentsMap) getSupportFragmentManager()
						.findFragmentByTag(PrirovelConstants.F_APARTMENTS_MAP);
				if (fApartmentsMap != null && fApartmentsMap.isVisible()) {
					fApartmentsMap.refreshDisplay(apartment);
				}
			} else {
				if (!apartment.isInUserTrip()) {
					ApartmentsManager.getInstance().getApartmentsHunt().remove(apartment);
					FApartmentsListHunt fApartmentsListHunt = (FApartmentsListHunt)getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST_HUNT);
					if (fApartmentsListHunt != null) {
						fApartmentsListHunt.refreshApartmentsLocally();
					}
				} else {
					int idx = ApartmentsManager.getInstance().getApartmentsHunt().indexOf(apartment);
					if (ApartmentsManager.getInstance().getApartmentsHunt() != null) {
						ApartmentsManager.getInstance().getApartmentsHunt().set(idx, apartment);
						FApartmentsListHunt fApartmentsListHunt = (FApartmentsListHunt)getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST_HUNT);
						if (fApartmentsListHunt != null) {
							fApartmentsListHunt.refreshApartmentsLocally();
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The home button reuses onBackPressed, so it closes the drawer or leaves the map just like
	 * the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			consumed = true;
			break;

		default:
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	/**
	 * The pushed item gets a custom action view: a square holder 1.7 times button_notification_hw,
	 * with a red circle badge of the plain size at its bottom center. For a 24 px dimension the
	 * holder is (int)40.8 = 40 px.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_hunt, menu);
		
		maplist = menu.findItem(R.id.item_map_list);
		
		pushed = menu.findItem(R.id.item_pushed);

		RelativeLayout rl = new RelativeLayout(this);
		
		rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AnalyticsUtil.recordEvent("Toolbar New Apartments");
				startActivity(new Intent(ActivityApartmentsFromHunt.this, ActivityApartmentsPushed.class));
			}
		});
		
		rl.setBackgroundResource(R.drawable.icon_apartments_new);
		rl.setLayoutParams(new ActionBar.LayoutParams(
				(int)(getResources().getDimensionPixelSize(R.dimen.button_notification_hw) * 1.7), 
				(int)(getResources().getDimensionPixelSize(R.dimen.button_notification_hw) * 1.7)));
		
		TextView tv = new TextView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.button_notification_hw), getResources().getDimensionPixelSize(R.dimen.button_notification_hw));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		tv.setLayoutParams(params);
		tv.setBackgroundResource(R.drawable.circle_red);
		tv.setTextColor(Color.WHITE);
		// The fixed id lets presentNewApartmentsToolbarIcon find this badge inside the action
		// view.
		tv.setId(APARTMENTS_NUMBER_TEXTVIEW_ID);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		tv.setGravity(Gravity.CENTER);
		
		rl.addView(tv);
		
		pushed = MenuItemCompat.setActionView(pushed, rl);
		// The item starts hidden; presentNewApartmentsToolbarIcon runs right after to update the
		// icon.
		pushed.setVisible(false);
		
		presentNewApartmentsToolbarIcon();

		return true;
	}
	
	/**
	 * Empties the shared list and redraws right away, then asks the server to remove the whole
	 * hunt. The response does nothing beyond the base handler's work, and the local stored copy is
	 * not rewritten here.
	 */
	private void clearHunt() {
		ApartmentsManager.getInstance().getApartmentsHunt().clear();
		
		FApartmentsListHunt fApartmentsListFromHunt = (FApartmentsListHunt)getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST_HUNT);
		if (fApartmentsListFromHunt != null) {
			fApartmentsListFromHunt.refreshApartmentsLocally();
		}
		PrirovelClientUsage.removeAllFromHunt(new PrirovelAsyncHttpResponseHandler(this, false, "") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (requestCode == PrirovelClient.HTTP_SUCCESS) {
					
				}
			}
		});
		AnalyticsUtil.recordEvent("Sort Hunt Clear");
	}
	
	/**
	 * Binds this screen's drawer, panel and spinner views on top of the base class's views.
	 */
	@Override
	public void findViewz() {
		super.findViewz();

		pb = (ProgressBar) findViewById(R.id.pb);

		tvUser = (TextView) findViewById(R.id.tv_user);
		ivUser = (ImageView) findViewById(R.id.iv_user);
		lv = (ListView) findViewById(R.id.lv);
		
		btnSwitchNotifications = (Button) findViewById(R.id.btn_switch);
		cbSwitchApartmentNotificationsSilent = (CheckBox) findViewById(R.id.cb_switch_onoff);

		btnSwitchLocationNotifications = (Button) findViewById(R.id.btn_switch_location);
		cbSwitchLocationNotificationsSilent = (CheckBox) findViewById(R.id.cb_switch_location_onoff);
		
		supl = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

		rlCover = (RelativeLayout) findViewById(R.id.rl_cover);
		ivCover = (ImageView) findViewById(R.id.iv_cover);
		
		spinnerLanguage = (Spinner) findViewById(R.id.spinner_language);
		
		rlSpinnerLanguage = (RelativeLayout) findViewById(R.id.rl_spinner_language);
	}

	/**
	 * Fetches the hunt; isShowLoader decides whether the handler shows the loading message. Both
	 * outcomes stop a running pull-to-refresh (viewRefreshing not null) and play the header
	 * animation. Only a response whose requestCode equals HTTP_SUCCESS is parsed, from its "trip"
	 * array.
	 */
	public void refreshApartmentHunt(boolean isShowLoader) {
		PrirovelClientUsage.getApartmentsFromHunt(this,
				new PrirovelAsyncHttpResponseHandler(this, isShowLoader, getString(R.string.fetching_apartments)) {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						super.onFailure(statusCode, headers, responseBody,
								error);

						if (viewRefreshing != null) {
							FApartmentsListHunt fApartmentsListFromHunt = (FApartmentsListHunt)getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST_HUNT);
							if (fApartmentsListFromHunt != null) {
								fApartmentsListFromHunt.stopRefreshing();
							}
							
							playHeaderAnimation(false, R.anim.up_from_down_noti);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						super.onSuccess(statusCode, headers, responseBody);

						if (requestCode == PrirovelClient.HTTP_SUCCESS) {

							try {

								parseApartmentsAndProcceed(data, "trip");

								// The loader and progress bar are hidden only after parsing, so
								// the list is in place when they disappear.
								hideLoader();

								pb.setVisibility(View.GONE);

								if (viewRefreshing != null) {
									FApartmentsListHunt fApartmentsListFromHunt = (FApartmentsListHunt)getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_LIST_HUNT);
									if (fApartmentsListFromHunt != null) {
										fApartmentsListFromHunt.stopRefreshing();
									}
									
									playHeaderAnimation(false, R.anim.up_from_down_noti);
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				});
	}
	
	/**
	 * Handles language picks; the first callback after each adapter setup is skipped through
	 * checkLanguageAdapter.
	 */
	private AdapterView.OnItemSelectedListener onLanguageSpinnerSelected = new AdapterView.OnItemSelectedListener() {
		@Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			checkLanguageAdapter++;
			if (checkLanguageAdapter > 1) {
				new Alerter(ActivityApartmentsFromHunt.this).confirm(getString(R.string.restart_required), getString(R.string.restart_now_question), getString(R.string.yes), getString(R.string.no),  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// By the time Yes is pressed, the code below this dialog has already saved
						// the new choice, so this reads the language just picked. The stored "iw"
						// is sent as "he", and any other value as "en".
						String changeLocale = PrirovelSpHelper.loadString("locale");
						if (changeLocale.toLowerCase().equals("iw")) {
							changeLocale = "he";
						} else {
							changeLocale = "en";
						}
						PrirovelClientUsage.changeLocale(changeLocale, new PrirovelAsyncHttpResponseHandler(PrirovelApplication.getAppContext(), true, PrirovelApplication.getAppContext().getString(R.string.just_a_min)) {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								super.onSuccess(statusCode, headers, responseBody);
								try {
									// On server success a locale_change flag is stored, the splash
									// screen is scheduled 100 ms later through AlarmManager, and
									// System.exit ends the process so the app starts again in the
									// new language. FLAG_CANCEL_CURRENT replaces any earlier
									// pending intent with the same request code.
									PrirovelSpHelper.saveBoolean("locale_change", true);
									Intent mStartActivity = new Intent(PrirovelApplication.getAppContext(), ActivitySplash.class);
									int mPendingIntentId = 123456;
									PendingIntent mPendingIntent = PendingIntent.getActivity(PrirovelApplication.getAppContext(), mPendingIntentId, mStartActivity,
									PendingIntent.FLAG_CANCEL_CURRENT);
									AlarmManager mgr = (AlarmManager)PrirovelApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
									mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
									System.exit(0);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				
				// Saves the picked language right away, whatever the user answers in the dialog. A
				// No leaves the stored locale changed without a restart.
				SpinnerObject obj = (SpinnerObject) parentView.getItemAtPosition(position);
				if (obj.getName().equals(PrirovelApplication.getAppContext().getString(R.string.language_il))) {
					PrirovelSpHelper.saveString("locale", "iw");
				} else if (obj.getName().equals(PrirovelApplication.getAppContext().getString(R.string.language_en))) {
					PrirovelSpHelper.saveString("locale", "en");
				}
			}
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    };
}
