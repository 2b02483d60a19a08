/*
 * Builds the navigation drawer's menu and settings controls, and routes each user action from
 * them. initMenuItems builds the item list from the current user and stored preferences and keeps
 * it in a shared field. updateDrawerData fills the drawer header, hands that same list to the list
 * view, and sends each click by item id to a screen, the share dialog, an email chooser or logout.
 * updateDrawerValues sets the notification and location switches and their silent checkboxes from
 * stored values. It also attaches listeners that send analytics, call the backend, start or stop
 * the location service and write preferences back. A menu click can be handled only after
 * updateDrawerData has run, because the listener reads the list built during that call.
 */
package co.prirovel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.activities.ActivityFacebook4;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.activities.ActivityMovers3;
import co.prirovel.activities.ActivityMyApartments;
import co.prirovel.activities.ActivityWebView;
import co.prirovel.activities.apartments.lists.ActivityApartmentsPushed;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchRent;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchSale;
import co.prirovel.activities.boarding.ActivityLogin;
import co.prirovel.activities.publish.ActivityPublishApartment;
import co.prirovel.adapters.MenuAdapter;
import co.prirovel.entities.PrirovelMenuItem;
import co.prirovel.entities.Me;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.singletons.ApartmentsManager;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One shared instance, reached through getInstance, holds the menu list built most recently, which
 * the click listener depends on.
 */
public class MenuUtil {
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static MenuUtil instance;
	
	/**
	 * Stable item ids, not list positions. The click handler matches on these, so optional entries
	 * can shift positions without breaking dispatch.
	 */
	private static final int MENU_ITEM_SEARCH_RENT = 0;
	private static final int MENU_ITEM_SEARCH_BUY = 1;
	private static final int MENU_ITEM_PUBLISH = 2;
	private static final int MENU_ITEM_NEW_APARTMENTS = 3;
	private static final int MENU_ITEM_MOVERS = 4;
	private static final int MENU_ITEM_SHARE = 5;
	private static final int MENU_ITEM_WRITE_US = 6;
	private static final int MENU_ITEM_LOGOUT = 7;


    /**
     * Written by initMenuItems and read by position in the click listener. It must be the same
     * list the adapter shows, or a click would resolve to the wrong entry.
     */
    private List<PrirovelMenuItem> items;

	/**
	 * Creates the instance on first use with a plain null check and returns the same object
	 * afterwards.
	 */
	public static MenuUtil getInstance()
	{
		if (instance == null) {
			instance = new MenuUtil();
		}
		return instance;
	}
	
	/**
	 * Private so getInstance is the only way to get an instance.
	 */
	private MenuUtil(){}

	/**
	 * Builds the entries in a fixed order: search, new pushed apartments (optional), movers,
	 * publish or my apartments, share, write us, logout. That gives 6 entries, or 7 when pushed
	 * apartments are stored. The result is also stored in items before it is returned.
	 */
	public List<PrirovelMenuItem> initMenuItems() {
        // When Me.getInstance returns null, each gendered label falls back to its male variant,
        // and the publish entry shows the add-apartment text.
        Me me = Me.getInstance();
        Context mContext = PrirovelApplication.getAppContext();

        List<PrirovelMenuItem> alMenuItems = new ArrayList<PrirovelMenuItem>();
        if (me != null) {
            if (me.isMale())
                alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.male_search), R.drawable.icon_search, MENU_ITEM_SEARCH_RENT));
            else
                alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.female_search), R.drawable.icon_search, MENU_ITEM_SEARCH_RENT));
        } else {
            alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.male_search), R.drawable.icon_search, MENU_ITEM_SEARCH_RENT));
        }

        // Pushed apartments entry only when some were stored
        String pushedArray = PrirovelSpHelper.loadString("apartments_array");
        // The pushed-apartments entry is added only when the stored string is non-empty. Without
        // it, position 1 is movers; with it, position 1 is new apartments and every later entry
        // moves down by one.
        if (!pushedArray.equals(""))
            alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.new_apartments_pushed), R.drawable.icon_apartments_new, MENU_ITEM_NEW_APARTMENTS));

        if (me != null) {
            if (me.isMale())
                alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.order_mover_male), R.drawable.icon_movers, MENU_ITEM_MOVERS));
            else
                alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.order_mover_female), R.drawable.icon_movers, MENU_ITEM_MOVERS));
        } else {
            alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.order_mover_male), R.drawable.icon_movers, MENU_ITEM_MOVERS));
        }

        // The label depends on whether the user has at least one apartment. The click handler uses
        // the same condition to choose between the publish screen and the apartments list.
        if (me != null && me.getApartments() != null && !me.getApartments().isEmpty())
            alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.my_apartments), R.drawable.icon_house, MENU_ITEM_PUBLISH));
        else
            alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.add_apartment), R.drawable.icon_apartment_add, MENU_ITEM_PUBLISH));

        if (me != null) {
            if (me.isMale())
                alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.male_share), R.drawable.icon_fb, MENU_ITEM_SHARE));
            else
                alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.female_sahre), R.drawable.icon_fb, MENU_ITEM_SHARE));
        } else {
            alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.male_share), R.drawable.icon_fb, MENU_ITEM_SHARE));
        }

        if (me != null) {
            if (me.isMale())
                alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.male_contact_us), R.drawable.icon_writeus, MENU_ITEM_WRITE_US));
            else
                alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.female_contact_us), R.drawable.icon_writeus, MENU_ITEM_WRITE_US));
        } else {
            alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.male_contact_us), R.drawable.icon_writeus, MENU_ITEM_WRITE_US));
        }

        if (me != null) {
            if (me.isMale())
                alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.male_disconnect), R.drawable.icon_logout, MENU_ITEM_LOGOUT));
            else
                alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.female_disconnect), R.drawable.icon_logout, MENU_ITEM_LOGOUT));
        } else {
            alMenuItems.add(new PrirovelMenuItem(mContext.getString(R.string.male_disconnect), R.drawable.icon_logout, MENU_ITEM_LOGOUT));
        }

        // Stored before returning so the click listener, which reads this field at click time,
        // indexes the list the adapter was just given.
        items = alMenuItems;
        return alMenuItems;
	}
	
	/**
	 * Fills the drawer header with the user's picture and name, then rebuilds the menu and
	 * attaches the click dispatcher. When there is no Me instance, the header views keep whatever
	 * they showed before.
	 */
	public void updateDrawerData(final Context mContext, ImageView ivUser, TextView tvUser, ListView lv) {
		// Captured once here; the click handlers below use this snapshot instead of fetching the
		// user again at click time.
		final Me me = Me.getInstance();
		
		// FB Image
		if (me != null) {
			// The picture URL is built from the Facebook id and asks for a fixed 200 by 200 size.
			String url = "https://graph.facebook.com/" + Me.getInstance().getFacebookId() + "/picture?width=200&height=200";
			// Glide loads the image off the main thread, centre-crops it into the view and
			// cross-fades it in.
			Glide.with(mContext).load(url).centerCrop().crossFade().into(ivUser);

			// Name
			tvUser.setText(Me.getInstance().getUsername());
		}

		// Menu Items
		lv.setAdapter(new MenuAdapter(
				mContext,
				R.layout.item_menu,
				getInstance().initMenuItems()));

		// Dispatches on the item's id rather than its position, so the optional pushed entry never
		// changes which action a given item performs.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				// Position maps straight into items. For example, with no pushed apartments
				// stored, pos 3 is the share entry; with them stored, pos 3 is the publish entry.
				PrirovelMenuItem item = items.get(pos);

				if (item.getId() == MENU_ITEM_SEARCH_RENT) {
                    AnalyticsUtil.recordEvent("Menu Search");

                    // The search screen starts first; the AppsFlyer event is sent right after it.
                    mContext.startActivity(new Intent(mContext, ActivityApartmentsSearchRent.class));

                    // AppsFlyer
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    // The id is turned into a string by concatenation. Without a user, the event
                    // is sent with an empty value map.
                    if (me != null)
                        eventValue.put("User ID", "" + me.getId());
                    AppsFlyerLib.trackEvent(mContext, "Search From Menu", eventValue);
                } else if (item.getId() == MENU_ITEM_SEARCH_BUY) {
                    AnalyticsUtil.recordEvent("Menu Search Buy");

                    mContext.startActivity(new Intent(mContext, ActivityApartmentsSearchSale.class));
                } else if (item.getId() == MENU_ITEM_NEW_APARTMENTS) {
                    AnalyticsUtil.recordEvent("Menu Pushed");

                    mContext.startActivity(new Intent(mContext, ActivityApartmentsPushed.class));
                } else if (item.getId() == MENU_ITEM_MOVERS) {
                    AnalyticsUtil.recordEvent("Menu Movers Click");

                    // Which movers screen opens depends on the stored country; with no country
                    // stored, nothing opens.
                    menuLoadQuotes(mContext);
                } else if (item.getId() == MENU_ITEM_PUBLISH) {
                    AnalyticsUtil.recordEvent("Menu My Apartments");

                    // Same condition as the label choice in initMenuItems, so the entry's text and
                    // its target always match.
                    if (me == null || me.getApartments() == null || me.getApartments().isEmpty())
                        mContext.startActivity(new Intent(mContext, ActivityPublishApartment.class));
                    else
                        mContext.startActivity(new Intent(mContext, ActivityMyApartments.class));
                } else if (item.getId() == MENU_ITEM_SHARE) {
                    AnalyticsUtil.recordEvent("Menu FB Publish");

                    // Mode 1 selects the general menu share texts and the "FB Share Menu"
                    // analytics names.
                    publishFeedDialog(mContext, 1);
                } else if (item.getId() == MENU_ITEM_WRITE_US) {
                    AnalyticsUtil.recordEvent("Menu Contact Us");

                    // ACTION_SENDTO with a mailto URI limits the handlers to email apps. The
                    // subject and body come from string resources, and the chooser lets the user
                    // pick an app.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@support.example"));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.feedback));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.sent_from_prirovel_android));
                    mContext.startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.send_email)));
                } else if (item.getId() == MENU_ITEM_LOGOUT) {
                    // Logout clears the apartments cache first, so cached data is not carried over
                    // to the next session.
                    ApartmentsManager.getInstance().clearCache();

                    AnalyticsUtil.recordEvent("Menu Logout");

                    Intent intent = new Intent(mContext, ActivityLogin.class);
                    // CLEAR_TOP removes activities above an existing login screen in the task
                    // instead of stacking another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                    // Clearing the stored user makes later calls to updatePushToServer skip the
                    // backend request.
                    PrirovelSpHelper.saveString("me", "");
                    // The current screen is closed only when the context is an Activity; with any
                    // other context it stays open.
                    if (mContext instanceof Activity) {
                        ((Activity)mContext).finish();
                    }
                }
			}
		});
	}
	
	/**
	 * Picks the movers flow by stored country: a native flow for Israel, and a web page for any
	 * other non-empty country.
	 */
	private void menuLoadQuotes(Context context) {
		String country = PrirovelSpHelper.loadString("country");
		// A null or empty country opens nothing, so the menu tap records only its analytics event.
		if (country != null && !country.equals("")) {
			if (country.equals("Israel")) {
				Intent i;
				// The stored movers_wv flag chooses between the two native movers screens,
				// ActivityMovers3 when true and ActivityMovers1 otherwise.
				if (PrirovelSpHelper.loadBoolean("movers_wv")) {
					i = new Intent(context, ActivityMovers3.class);
				} else {
					i = new Intent(context, ActivityMovers1.class);
				}
				context.startActivity(i);
			} else {
				// The web view screen receives its page address and toolbar title as the "url" and
				// "title" extras.
				Intent i = new Intent(context, ActivityWebView.class);
				i.putExtra("url", "http://www.site.example/en/moving-quotes/?aid=17");
				i.putExtra("title", context.getString(R.string.order_mover_male));
				context.startActivity(i);
			}
		}
	}
	
	/**
	 * Opens a Facebook link-share dialog. Mode 1 uses the menu share texts and mode 2 the
	 * found-apartment texts; any other mode shows nothing.
	 */
	public void publishFeedDialog(final Context mContext, int mode) {
		// Only Israel and United States map to share links from resources; any other country keeps
		// the initial value.
		String link = "";
		String country = PrirovelSpHelper.loadString("country");
		if (country != null && !country.equals("")) {
			if (country.equals("Israel")) {
				link = mContext.getString(R.string.fb_share_link_israel);
			} else if (country.equals("United States")) {
				link = mContext.getString(R.string.fb_share_link_usa);
			}
		}

		// A new callback manager is created on each call and assigned to the static field on
		// ActivityFacebook4, replacing any earlier one.
		ActivityFacebook4.callbackmanager = CallbackManager.Factory.create();
		
        ShareDialog shareDialog = null;
        // ShareDialog needs an Activity. With any other context, shareDialog stays null and both
        // modes skip showing it and registering callbacks.
        if (mContext instanceof Activity) {
            shareDialog = new ShareDialog((Activity)mContext);
        }

        // Both branches build link content from the same link and differ only in title,
        // description and analytics event names.
        if (mode == 1) {
			ShareContent shareContent = new ShareLinkContent.Builder()
			        .setContentUrl(Uri.parse(link))
				    .setContentTitle(mContext.getString(R.string.fb_share_caption))
				    .setContentDescription(mContext.getString(R.string.fb_share_description))
			        .build();
			
			if (shareDialog != null) {
                shareDialog.show(shareContent);
                // Each outcome records an analytics event and shows a toast: a long toast on
                // success and short ones on cancel or error.
                shareDialog.registerCallback(ActivityFacebook4.callbackmanager, new FacebookCallback<Sharer.Result>() {

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        AnalyticsUtil.recordEvent("FB Share Menu Success");
                        Toast.makeText(mContext, mContext.getString(R.string.fb_share_success), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel() {
                        AnalyticsUtil.recordEvent("FB Share Menu Canceled Button");
                        Toast.makeText(mContext, mContext.getString(R.string.fb_share_canceled), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        AnalyticsUtil.recordEvent("FB Share Menu Error");
                        Toast.makeText(mContext, mContext.getString(R.string.fb_share_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
		}
		else if (mode == 2) {
            // Mode 2 shares the same link with the found-apartment caption and description, and
            // uses its own "Found Apartment" event names.
            ShareContent shareContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .setContentTitle(mContext.getString(R.string.fb_found_apartment_caption))
                    .setContentDescription(mContext.getString(R.string.fb_found_apartment_description))
                    .build();

            if (shareDialog != null) {
                shareDialog.show(shareContent);
                shareDialog.registerCallback(ActivityFacebook4.callbackmanager, new FacebookCallback<Sharer.Result>() {

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        AnalyticsUtil.recordEvent("FB Share Found Apartment Success");
                        Toast.makeText(mContext, mContext.getString(R.string.fb_share_success), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel() {
                        AnalyticsUtil.recordEvent("FB Share Found Apartment Canceled Button");
                        Toast.makeText(mContext, mContext.getString(R.string.fb_share_canceled), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        AnalyticsUtil.recordEvent("FB Share Found Apartment Error");
                        Toast.makeText(mContext, mContext.getString(R.string.fb_share_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
	}
	
	/**
	 * Sets the drawer's two switches and two silent checkboxes from stored state, then attaches
	 * their listeners. Each switch keeps its current state as an Integer view tag: 1 means on, 0
	 * means off.
	 */
	public void updateDrawerValues(final Context mContext, final CheckBox cbSwitchApartmentNotificationsSilent, final CheckBox cbSwitchLocationNotificationsSilent, final Button btnSwitchNotifications, final Button btnSwitchLocationNotifications, final Spinner spinnerLanguage) {
		final Me me = Me.getInstance();

		if (me != null)
		{
			// isNoApartmentNotifs is read as "push turned off". The value is then inverted on this copy
			// only (Me.getInstance builds a new one from the stored record on each call), so the
			// stored setting stays and the switch shows it.
			boolean isPushTurnedOff = me.isNoApartmentNotifs();

			if (!isPushTurnedOff)
			{
				me.setNoApartmentNotifs(true);

				// The silent checkbox is visible only while its switch is on. Tag 1 is what the
				// click listener later reads as the current on state.
				cbSwitchApartmentNotificationsSilent.setVisibility(View.VISIBLE);
				btnSwitchNotifications.setTag(1);
				btnSwitchNotifications.setBackgroundResource(R.drawable.switch_on);

			}
			else
			{
				me.setNoApartmentNotifs(false);

				cbSwitchApartmentNotificationsSilent.setVisibility(View.GONE);
				btnSwitchNotifications.setTag(0);
				btnSwitchNotifications.setBackgroundResource(R.drawable.switch_off);
			}
		}
		else
			btnSwitchNotifications.setTag(0);

		// The null check comes after the button was already used above.
		if (btnSwitchNotifications != null)
		{
			// Each click flips the tag and then acts on the new value, so the tag, the background,
			// the checkbox visibility, the backend and the stored user always move together.
			btnSwitchNotifications.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The tag was set above: 1 on, 0 off (also without a Me instance).
					int tag = (Integer)btnSwitchNotifications.getTag();

					// Tag values other than 0 or 1 are left as they are, and then neither branch
					// below runs. Example: tag 0 becomes 1 and the ON branch runs.
					if (tag == 0)
					{
						tag = 1;
						btnSwitchNotifications.setTag(tag);
					}
					else if (tag == 1)
					{
						tag = 0;
						btnSwitchNotifications.setTag(tag);
					}

					if (tag == 1)  // Want ON
					{
                        // Analytics failures are caught here so the UI, backend and preference
                        // updates below still run.
                        try{
                            // Tracker
                            ((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Android Apartments Notifications ON")
                                    .setAction("Apartments Notifications ON")
                                    .build());

                            // Mixpanel
                            JSONObject prop = new JSONObject();
                            prop.put("Apartment Notifications", "ON");
                            ((PrirovelApplication) PrirovelApplication.getAppContext()).getmMixpanel().track("Android Apartments Notifications", prop);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

						// Change background of components
						cbSwitchApartmentNotificationsSilent.setVisibility(View.VISIBLE);
						btnSwitchNotifications.setBackgroundResource(R.drawable.switch_on);

						// Notification message
						Toast.makeText(PrirovelApplication.getAppContext(), mContext.getString(R.string.notification_on), Toast.LENGTH_SHORT).show();

						// Update in backend
						updatePushToServer(true);

                        // shared prefs
                        try {
                            // Rewrites the stored user JSON so the new setting persists. If the
                            // stored text does not parse or has no "user" object, the error is
                            // printed and the store is left unchanged, although the UI and backend
                            // have already been updated.
                            JSONObject jo = new JSONObject(PrirovelSpHelper.loadString("me"));
                            JSONObject joUser = jo.getJSONObject("user");
                            // The stored flag is inverted: false means apartment notifications are
                            // on.
                            joUser.put("no_apartment_notifs", false);
                            jo.put("user", joUser);
                            PrirovelSpHelper.saveString("me", jo.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
					}
                    else if (tag == 0)  // Want OFF
					{
                        try {
                            // Tracker
                            ((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Android Apartments Notifications OFF")
                                    .setAction("Apartments Notifications OFF")
                                    .build());

                            // Mixpanel
                            JSONObject prop = new JSONObject();
                            prop.put("Apartment Notifications", "OFF");
                            ((PrirovelApplication) PrirovelApplication.getAppContext()).getmMixpanel().track("Android Apartments Notifications", prop);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Change background of components
						cbSwitchApartmentNotificationsSilent.setVisibility(View.GONE);
						btnSwitchNotifications.setBackgroundResource(R.drawable.switch_off);

						// Notification message
						Toast.makeText(PrirovelApplication.getAppContext(), mContext.getString(R.string.notification_off), Toast.LENGTH_SHORT).show();

						// Update in backend
						updatePushToServer(false);

                        // shared prefs
                        try {
                            JSONObject jo = new JSONObject(PrirovelSpHelper.loadString("me"));
                            JSONObject joUser = jo.getJSONObject("user");
                            // True here records that notifications are off.
                            joUser.put("no_apartment_notifs", true);
                            jo.put("user", joUser);
                            PrirovelSpHelper.saveString("me", jo.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
					}
				}
			});
		}

		// Defaults to on when the preference was never saved.
		boolean isLocationService = PrirovelSpHelper.loadBooleanDefaultTrue("is_location_service");
		// This runs on every call, so the ON or OFF analytics event is sent each time the drawer
		// values are refreshed, not only when the user changes the setting.
		if (isLocationService) // if button is ON
		{
            // Tracker
            try{
                ((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android Location Service ON")
                        .setAction("Location Service ON")
                        .build());

				// Mixpanel
                JSONObject prop = new JSONObject();
                prop.put("Location Service", "ON");
                ((PrirovelApplication) PrirovelApplication.getAppContext()).getmMixpanel().track("Android Location Service", prop);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The tag is set before any listener is attached, so the cast in the click handler
            // always finds an Integer.
            btnSwitchLocationNotifications.setTag(1);

			// make sure location service is running
			PrirovelServiceManager.getInstance().startPrirovelLocationServiceAndBind();

			// Change background of components
			btnSwitchLocationNotifications.setBackgroundResource(R.drawable.switch_on);
			cbSwitchLocationNotificationsSilent.setVisibility(View.VISIBLE);
		}
        else // if button is OFF (Location Service)
		{
            // Tracker
            try{
                ((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android Location Service OFF")
                        .setAction("Location Service OFF")
                        .build());

                // Mixpanel
                JSONObject prop = new JSONObject();
                prop.put("Location Service", "OFF");
                ((PrirovelApplication) PrirovelApplication.getAppContext()).getmMixpanel().track("Android Location Service", prop);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            btnSwitchLocationNotifications.setTag(0);

			// make sure location service is stopped
			PrirovelServiceManager.getInstance().unbindPrirovelLocationService();
			// The service is unbound before it is killed.
			PrirovelServiceManager.getInstance().killPrirovelLocationService();

			// Change background of components
			btnSwitchLocationNotifications.setBackgroundResource(R.drawable.switch_off);
			cbSwitchLocationNotificationsSilent.setVisibility(View.GONE);
		}

		if (btnSwitchLocationNotifications != null)
		{
			btnSwitchLocationNotifications.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Same toggle rule as the notification switch: flip the tag first, then run
					// the branch for the new value.
					int tag = (Integer)btnSwitchLocationNotifications.getTag();

                    if (tag == 0) // if Want ON -> set tag to 1
					{
						tag = 1;
						btnSwitchLocationNotifications.setTag(tag);
					}
                    else if (tag == 1) // if Want OFF -> set tag to 0
					{
						tag = 0;
						btnSwitchLocationNotifications.setTag(tag);
					}

					if (tag == 1)  // tracker tag = now ON (just pushed)
					{
                        // Tracker
                        try{
                            ((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Android Location Service ON")
                                    .setAction("Location Service ON")
                                    .build());

                            // Mixpanel
                            JSONObject prop = new JSONObject();
                            prop.put("Location Service", "ON");
                            ((PrirovelApplication) PrirovelApplication.getAppContext()).getmMixpanel().track("Android Location Service", prop);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

						cbSwitchLocationNotificationsSilent.setVisibility(View.VISIBLE);
						PrirovelServiceManager.getInstance().startPrirovelLocationServiceAndBind();
						// The preference and Me are updated only on a user click; the initial pass
						// above starts or stops the service but writes nothing.
						setPrirovelLocation(true);
						btnSwitchLocationNotifications.setBackgroundResource(R.drawable.switch_on);
						Toast.makeText(PrirovelApplication.getAppContext(), mContext.getString(R.string.notification_apartments_from_hunt_on), Toast.LENGTH_SHORT)
						.show();
					}
                    else if (tag == 0) // tracker tag = now OFF (just pushed)
					{
                        // Tracker
                        try{
                            ((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Android Location Service OFF")
                                    .setAction("Location Service OFF")
                                    .build());

                            // Mixpanel
                            JSONObject prop = new JSONObject();
                            prop.put("Location Service", "OFF");
                            ((PrirovelApplication) PrirovelApplication.getAppContext()).getmMixpanel().track("Android Location Service", prop);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

						cbSwitchLocationNotificationsSilent.setVisibility(View.GONE);
						PrirovelServiceManager.getInstance().unbindPrirovelLocationService();
						PrirovelServiceManager.getInstance().killPrirovelLocationService();
						// Writes false so the next drawer refresh takes the OFF path and keeps the
						// service stopped.
						setPrirovelLocation(false);
						btnSwitchLocationNotifications.setBackgroundResource(R.drawable.switch_off);
						Toast.makeText(PrirovelApplication.getAppContext(), mContext.getString(R.string.notification_apartments_from_hunt_off), Toast.LENGTH_SHORT)
						.show();
					}
				}
			});
		}
		
		// Both silent flags default to true, so the checkboxes start checked until the user
		// unchecks them.
		boolean isSilentApartmentNotifs = PrirovelSpHelper.loadBooleanDefaultTrue("apartment_notification_silent");
		if (isSilentApartmentNotifs) // no sound
			cbSwitchApartmentNotificationsSilent.setChecked(true);
		else 
			cbSwitchApartmentNotificationsSilent.setChecked(false);
		
		boolean isSilentLocationNotifs = PrirovelSpHelper.loadBooleanDefaultTrue("location_notification_silent");
		if (isSilentLocationNotifs) // no sound
			cbSwitchLocationNotificationsSilent.setChecked(true);
		else 
			cbSwitchLocationNotificationsSilent.setChecked(false);

		// Attached after setChecked above, so the stored initial value does not fire this new
		// listener.
		cbSwitchApartmentNotificationsSilent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		    {
		       if (isChecked) 
		       {
                   try {
                       // Tracker
                       ((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(new HitBuilders.EventBuilder()
                               .setCategory("Android Silent Apartment Notifications ON")
                               .setAction("Silent Apartment Notifications ON")
                               .build());

                       // Mixpanel
                       JSONObject prop = new JSONObject();
                       prop.put("Silent Apartment Notifications", "ON");
                       ((PrirovelApplication) PrirovelApplication.getAppContext()).getmMixpanel().track("Android Silent Apartment Notifications", prop);
                   } catch (Exception ex) {
                       ex.printStackTrace();
                   }

				   // A toast appears only when silence is turned on; unchecking saves the flag
				   // without a message.
				   PrirovelSpHelper.saveBoolean("apartment_notification_silent", true);
				   Toast.makeText(PrirovelApplication.getAppContext(), mContext.getString(R.string.notification_apartment_silent), Toast.LENGTH_SHORT).show();
		       } 
		       else
		       {
                   try {
                       // Tracker
                       ((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(new HitBuilders.EventBuilder()
                               .setCategory("Android Silent Apartment Notifications OFF")
                               .setAction("Silent Apartment Notifications OFF")
                               .build());

                       // Mixpanel
                       JSONObject prop = new JSONObject();
                       prop.put("Silent Apartment Notifications", "OFF");
                       ((PrirovelApplication) PrirovelApplication.getAppContext()).getmMixpanel().track("Android Silent Apartment Notifications", prop);
                   } catch (Exception ex) {
                       ex.printStackTrace();
                   }

				   PrirovelSpHelper.saveBoolean("apartment_notification_silent", false);
		       }
		    }
		});
		
		// Mirrors the apartment checkbox listener for location notifications, with its own
		// preference key and event names.
		cbSwitchLocationNotificationsSilent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		    {
		       if (isChecked) 
		       {
                   try{
                       // Tracker
                       ((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(new HitBuilders.EventBuilder()
                               .setCategory("Android Silent Location Notifications ON")
                               .setAction("Silent Location Notifications ON")
                               .build());

                       // Mixpanel
                       JSONObject prop = new JSONObject();
                       prop.put("Silent Location Notifications", "ON");
                       ((PrirovelApplication) PrirovelApplication.getAppContext()).getmMixpanel().track("Android Silent Location Notifications", prop);
                   } catch (Exception ex) {
                       ex.printStackTrace();
                   }

				   PrirovelSpHelper.saveBoolean("location_notification_silent", true);
				   Toast.makeText(PrirovelApplication.getAppContext(), mContext.getString(R.string.notification_location_silent), Toast.LENGTH_SHORT).show();
		       } 
		       else
		       {
                   try{
                       // Tracker
                       ((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(new HitBuilders.EventBuilder()
                               .setCategory("Android Silent Location Notifications OFF")
                               .setAction("Silent Location Notifications OFF")
                               .build());

                       // Mixpanel
                       JSONObject prop = new JSONObject();
                       prop.put("Silent Location Notifications", "OFF");
                       ((PrirovelApplication) PrirovelApplication.getAppContext()).getmMixpanel().track("Android Silent Location Notifications", prop);
                   } catch (Exception ex) {
                       ex.printStackTrace();
                   }

				   PrirovelSpHelper.saveBoolean("location_notification_silent", false);
		       }
		    }
		});
	}

	/**
	 * Sends the apartment notification setting to the backend, and only when a stored user exists.
	 */
	private void updatePushToServer(boolean isNotificationsOn) {
		// Skipped when no user is stored, as is the case after logout clears the stored value.
		if (! PrirovelSpHelper.loadString("me").equals("")) {
			// The user's current hide-from-roommates value is sent alongside the notification flag
			// in the same settings call.
			PrirovelClientUsage.changeSettings(
					isNotificationsOn,
					Me.getInstance().isHideFromRoommates(),
					new PrirovelAsyncHttpResponseHandler(PrirovelApplication.getAppContext(), false, "")
					{
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);

							// super.onSuccess runs first. The switch then takes no further action
							// for any request code.
							switch (requestCode) {
                                case PrirovelClient.HTTP_SUCCESS: {
                                    break;
                                }
                            }
						}
					});
		}
	}
    /**
     * Saves the location-service preference and mirrors it onto the current Me object. Exceptions
     * from either step are printed and swallowed.
     */
    private void setPrirovelLocation(boolean isPrirovelLocation) {
        try{
            // Saved first, so if updating Me throws, the stored preference still holds the new
            // value for the next refresh.
            PrirovelSpHelper.saveBoolean("is_location_service", isPrirovelLocation);
            Me.getInstance().setPrirovelLocation(isPrirovelLocation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
