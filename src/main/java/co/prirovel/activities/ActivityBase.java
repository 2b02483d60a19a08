/*
 * Common base for the app's activities, handling locale, lifecycle bookkeeping, analytics and
 * on-screen notices. onCreate registers a receiver that finishes the activity on a 'close'
 * broadcast, and onDestroy unregisters it, so the two must stay paired. onResume records the
 * activity as the application's current one; onPause and onDestroy clear that record only if it
 * still points here. The locale is reapplied on every create and resume from a saved preference,
 * which is filled from the network country the first time. Helpers build toolbar or custom action
 * bar headers and show Crouton notices styled by a numeric code.
 */
package co.prirovel.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.entities.ChoiceItem;
import co.prirovel.entities.Place;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.interfaces.IGooglePlacesListener;
import co.prirovel.interfaces.IHttp;
import co.prirovel.singletons.PrirovelLocationManager;
import co.prirovel.utils.crouton.Configuration;
import co.prirovel.utils.crouton.Crouton;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;

import java.util.List;
import java.util.Locale;

/**
 * @abstract base activity class
 * 
 */
public abstract class ActivityBase extends ActionBarActivity implements

IHttp, IGooglePlacesListener {

	/* Private members */
	private KillReceiver mKillReceiver;

	/**
	 * Asks PackageManager for the Google Maps package's application info; a NameNotFoundException
	 * means it is not installed.
	 */
	public boolean isGoogleMapsInstalled() {
		boolean installed = false;
		try {
			getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/* Public members */
	public Toolbar toolbar;
	public RelativeLayout rlBack;
	RelativeLayout rlActionBar;

	/**
	 * Replaces the support action bar content with the given layout at full width and height and
	 * keeps its root in rlActionBar, which the title, back and menu helpers search. The menu
	 * button is hidden when the saved 'me' string is empty.
	 */
	private void setupCustomActionBar(int actionbarId) {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(actionbarId, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		rlActionBar = (RelativeLayout) getSupportActionBar().getCustomView();

		if (PrirovelSpHelper.loadString("me").equals("")) {
			hideBtnMenu();
		}
	}

	private void hideBtnMenu() {
		Button btnMenu = (Button) rlActionBar.findViewById(R.id.btn_menu);
		if (btnMenu != null) {
			btnMenu.setVisibility(View.GONE);
			btnMenu.setOnClickListener(null);
		}
	}

	/**
	 * Order matters: the custom bar must be inflated before its title and back views can be found.
	 */
	public void setupActionBarBack(int actionbarId, String text) {
		setupCustomActionBar(actionbarId);
		setupActionBarText(text);
		setupBackButton();
	}

	/**
	 * When the layout has a back area, taps on it go to onBackPressed, so any subclass back
	 * handling applies.
	 */
	private void setupBackButton() {
		rlBack = (RelativeLayout) rlActionBar.findViewById(R.id.rl_back);
		if (rlBack != null) {
			rlBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	/**
	 * Needs a layout containing prirovel_toolbar already set through setContentView; without that
	 * view the toolbar field stays null and the action bar is left as is.
	 */
	protected void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.prirovel_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	private void setupActionBarText(String text) {
		TextView tv = (TextView) rlActionBar.findViewById(R.id.tv_title);
		if (tv != null) {
			tv.setText(text);
		}
	}

	@Override
	protected void onResume() {
		((PrirovelApplication) getApplicationContext()).setCurrentActivity(this);
		// Reapplying the locale on every resume picks up a saved locale that changed while this
		// activity was in the background.
		handleLocale();
		super.onResume();
		AppsFlyerLib.onActivityResume(this);

		final PrirovelApplication myApp = (PrirovelApplication) this.getApplication();
		// resume location updates when coming back from the background
		if (myApp.wasInBackground) {
			PrirovelLocationManager.getInstance().resume();
		}

		// Paired with startActivityTransitionTimer in onPause: each resume stops the timer that
		// the last pause started.
		myApp.stopActivityTransitionTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		clearReferences();
		AppsFlyerLib.onActivityPause(this);

		((PrirovelApplication) this.getApplication()).startActivityTransitionTimer();
	}

	@Override
	protected void onDestroy() {
		((PrirovelApplication) getApplicationContext()).getmMixpanel().flush();
		clearReferences();
		unregisterReceiver(mKillReceiver);
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}

	/**
	 * Clears the application's current activity only when it is this one, so a pause or destroy
	 * that arrives after another activity has resumed does not wipe that activity's entry.
	 */
	private void clearReferences() {

		Activity currActivity = ((PrirovelApplication) getApplicationContext()).getCurrentActivity();
		if (currActivity != null && currActivity.equals(this))
			((PrirovelApplication) getApplicationContext()).setCurrentActivity(null);
	}

	/* Private class & receiver */
	private final class KillReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast matching the filter registered in onCreate finishes this activity;
			// every ActivityBase registers its own receiver, so one broadcast closes all that are
			// still registered.
			ActivityBase.this.finish();
		}
	}

	/**
	 * Style 41 gives the green10 background with the success icon, 42 gives red10 with the error
	 * icon, 43 gives blue10 with the info icon, and any other value keeps the layout's own look.
	 * With linesNum 1 only the centered text shows, holding the title; with 2 the title and
	 * description rows show instead. This variant stays for 15000 ms unless tapped.
	 */
	public Crouton showCustomViewCroutonInfinite(String title, String desc, int style, int linesNum) {
		View view = getLayoutInflater().inflate(R.layout.crouton_success, null);

		ImageView ivCrouton = (ImageView) view.findViewById(R.id.iv_crouton);
		if (style == 41) {
			view.setBackgroundColor(Color.parseColor(getString(R.color.green10)));
			ivCrouton.setImageResource(R.drawable.crouton_success);
		} else if (style == 42) {
			view.setBackgroundColor(Color.parseColor(getString(R.color.red10)));
			ivCrouton.setImageResource(R.drawable.crouton_error);
		} else if (style == 43) {
			view.setBackgroundColor(Color.parseColor(getString(R.color.blue10)));
			ivCrouton.setImageResource(R.drawable.crouton_info);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.crouton_height));

		view.setLayoutParams(params);

		if (linesNum == 1) {
			TextView tvMid = (TextView) view.findViewById(R.id.tv_crouton_mid);
			tvMid.setVisibility(View.VISIBLE);
			tvMid.setText(title);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_crouton_title);
			tvTitle.setText(title);
			tvTitle.setVisibility(View.GONE);
			TextView tvDesc = (TextView) view.findViewById(R.id.tv_crouton_desc);
			tvDesc.setText(desc);
			tvDesc.setVisibility(View.GONE);
		} else if (linesNum == 2) {
			TextView tvMid = (TextView) view.findViewById(R.id.tv_crouton_mid);
			tvMid.setVisibility(View.GONE);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_crouton_title);
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
			TextView tvDesc = (TextView) view.findViewById(R.id.tv_crouton_desc);
			tvDesc.setText(desc);
			tvDesc.setVisibility(View.VISIBLE);
		}
		final Crouton crouton = Crouton.make(this, view);
		crouton.setConfiguration(new Configuration.Builder()
				.setDuration(15000).build());
		crouton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				crouton.hide();
			}
		});
		crouton.show();
		return crouton;
	}

	/**
	 * Same layout and style rules as showCustomViewCroutonInfinite, but shown with Crouton's
	 * default configuration and no tap handler.
	 */
	public Crouton showCustomViewCrouton(String title, String desc, int style, int linesNum, View parent) {
		View view = getLayoutInflater().inflate(R.layout.crouton_success, null);

		ImageView ivCrouton = (ImageView) view.findViewById(R.id.iv_crouton);
		if (style == 41) {
			view.setBackgroundColor(Color.parseColor(getString(R.color.green10)));
			ivCrouton.setImageResource(R.drawable.crouton_success);
		} else if (style == 42) {
			view.setBackgroundColor(Color.parseColor(getString(R.color.red10)));
			ivCrouton.setImageResource(R.drawable.crouton_error);
		} else if (style == 43) {
			view.setBackgroundColor(Color.parseColor(getString(R.color.blue10)));
			ivCrouton.setImageResource(R.drawable.crouton_info);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.crouton_height));

		view.setLayoutParams(params);

		if (linesNum == 1) {
			TextView tvMid = (TextView) view.findViewById(R.id.tv_crouton_mid);
			tvMid.setVisibility(View.VISIBLE);
			tvMid.setText(title);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_crouton_title);
			tvTitle.setText(title);
			tvTitle.setVisibility(View.GONE);
			TextView tvDesc = (TextView) view.findViewById(R.id.tv_crouton_desc);
			tvDesc.setText(desc);
			tvDesc.setVisibility(View.GONE);
		} else if (linesNum == 2) {
			TextView tvMid = (TextView) view.findViewById(R.id.tv_crouton_mid);
			tvMid.setVisibility(View.GONE);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_crouton_title);
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
			TextView tvDesc = (TextView) view.findViewById(R.id.tv_crouton_desc);
			tvDesc.setText(desc);
			tvDesc.setVisibility(View.VISIBLE);
		}
		Crouton crouton = Crouton.make(this, view);
		crouton.show();
		return crouton;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		mKillReceiver = new KillReceiver();
		// IntentFilter.create takes an action and a MIME data type, so the receiver matches
		// 'close' broadcasts that carry this type string.
		registerReceiver(mKillReceiver, IntentFilter.create("close", "content://prirovel"));

		handleLocale();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		// The screen name is set to the concrete subclass's simple name before the view hit is
		// sent, so each hit is credited to that activity.
		super.onStart();
		((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().setScreenName(this.getClass().getSimpleName());
		((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(
				new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Empty defaults that subclasses may override.
	 */
	@Override
	public void onPlacesRetreived(List<Place> places, List<ChoiceItem> alSingleChoice) {
	}

	@Override
	public void onPlaceExtraInfoReceived(Place place) {
	}

	/**
	 * An empty description selects the one-line layout with only the title; otherwise both lines
	 * show. mode is passed on as the style code, so 42 gives the red error look.
	 */
	@Override
	public void showResponseMessage(String strTitle, String strDesc, int mode) {
		if (strDesc.equals("")) {
			showCustomViewCrouton(strTitle, "", mode, 1, null);
		} else {
			showCustomViewCrouton(strTitle, strDesc, mode, 2, null);
		}
	}

	/**
	 * A saved locale of 'iw' selects iw, and any other non-empty saved value selects en. Only when
	 * nothing is saved is the locale derived from the network country, which also saves it, so
	 * later calls take the first branch.
	 */
	private void handleLocale() {
		Resources res = getResources();
		android.content.res.Configuration config = res.getConfiguration();
		String localeStr = PrirovelSpHelper.loadString("locale");
		if (localeStr != null && !localeStr.equals("")) {
			if (localeStr.equals("iw")) {
				config.locale = new Locale("iw");
			} else {
				config.locale = new Locale("en");
			}
			getResources().updateConfiguration(config, null);
		} else {
			setupLocale(config);
		}
	}

	/**
	 * Network country 'il', compared case-insensitively, saves locale iw with country Israel, and
	 * any other country saves en with United States. If the lookup throws, en is saved with
	 * country Israel and applied.
	 */
	private void setupLocale(android.content.res.Configuration config) {
		try {
			String countryCodeValue = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkCountryIso();

			if (countryCodeValue.toLowerCase().equals("il")) {
				PrirovelSpHelper.saveString("locale", "iw");
				PrirovelSpHelper.saveString("country", "Israel");
				config.locale = new Locale("iw");
			} else {
				PrirovelSpHelper.saveString("locale", "en");
				PrirovelSpHelper.saveString("country", "United States");
				config.locale = new Locale("en");
			}
			getResources().updateConfiguration(config, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			PrirovelSpHelper.saveString("locale", "en");
			PrirovelSpHelper.saveString("country", "Israel");
			config.locale = new Locale("en");
			getResources().updateConfiguration(config, null);
		}
	}

}
