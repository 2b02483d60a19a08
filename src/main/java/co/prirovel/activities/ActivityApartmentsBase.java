/*
 * Base for the apartment screens. On resume it picks which apartment set the shared
 * ApartmentsManager treats as current, using the running subclass, and then shows or hides a
 * toolbar item with the count of apartments saved in preferences. It also supplies behaviour the
 * subclasses call: press back twice to quit, a refreshing view that slides in and out of the
 * inherited action-bar layout, long-press hints, a sort dialog, and a switch between list and map.
 * The sort dialog reorders the shared list in place and then asks the list fragment in rl_content
 * to redraw. The map switch adds a map fragment to that same container on the back stack.
 */
package co.prirovel.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.activities.apartments.lists.ActivityApartmentsPushed;
import co.prirovel.activities.apartments.lists.ActivityApartmentsRandom;
import co.prirovel.adapters.MenuAdapter;
import co.prirovel.dialogs.DialogApartmentsGeneralSortOptions;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.fragments.FApartmentsMap;
import co.prirovel.fragments.FBase;
import co.prirovel.fragments.apartments.FApartmentsList;
import co.prirovel.fragments.apartments.FApartmentsListPushed;
import co.prirovel.fragments.apartments.FApartmentsListRandom;
import co.prirovel.fragments.apartments.FApartmentsListSearchResultsFull;
import co.prirovel.helpers.ApartmentComparator;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.interfaces.IDialogDismissWithData;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.singletons.FragmentFactory;
import co.prirovel.singletons.PrirovelLocationManager;
import co.prirovel.utils.Alerter;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.GooglePlayServicesPrirovelUtil;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityApartmentsBase extends ActivityFacebook4 
implements View.OnClickListener, View.OnLongClickListener
{
	/**
	 * Stays -1 until an option is chosen in the sort dialog. It then holds the chosen index, which
	 * is passed to refreshApartmentsLocally.
	 */
	public int currentSort=-1;
	protected RelativeLayout rlContent;
	/**
	 * The pushed item's action view must hold a TextView with this id.
	 * presentNewApartmentsToolbarIcon looks it up by this id to write the count, and gets a
	 * NullPointerException if it is missing.
	 */
	protected int APARTMENTS_NUMBER_TEXTVIEW_ID=131313;
	protected MenuItem pushed;
	protected MenuAdapter adapter;
	protected View viewRefreshing;
	boolean isAnimating=false;
	/**
	 * switchMapList flips this to true when it opens the map. It decides whether the next toggle
	 * goes back or opens the map, and which hint onLongClick shows.
	 */
	public boolean isMapShowing=false;
	
	/**
	 * Counts back presses in the current two-second window, so it is only ever 0 or 1.
	 */
	int backCount=0;
	
	/**
	 * The first call shows a toast and opens a two-second window. A second call inside that window
	 * cancels the toast and broadcasts "close". For example, presses at 0 s and 1.5 s quit, while
	 * presses at 0 s and 2.5 s just show the toast twice, because the timer resets backCount at 2
	 * s.
	 */
	protected void setupQuitToastFor2Secs()
	{
		if(backCount==1)
		{
			backCount=0;
			
			if(toastQuit!=null)
			{
				toastQuit.cancel();
			}
			
			Intent intent = new Intent("close");
			// The intent carries a MIME type, so only receivers whose filter declares this action
			// and a matching type receive it.
			intent.setType("content://prirovel");
			sendBroadcast(intent);
		}
		else
		{
			toastQuit=Toast.makeText(getApplicationContext(), getString(R.string.again_to_quit), Toast.LENGTH_SHORT);
			toastQuit.show();
			backCount++;
			isToQuit=true;
			
			// Only onFinish matters here; the one-second ticks are ignored.
			new CountDownTimer(2000,1000)
			{
				@Override
				public void onTick(long millisUntilFinished) { }
				
				@Override
				public void onFinish()
				{
					backCount=0;
					isToQuit=false;
				}
			}.start();
		}
	}
	boolean isToQuit;
	Toast toastQuit;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Loads the animation resource and plays it on viewRefreshing. When it ends, the view is
	 * either left visible or hidden and detached, depending on isToBeVisible.
	 */
	public void playHeaderAnimation(final boolean isToBeVisible, int animation)
	{
		try
		{
			isAnimating=true;
			
			Animation.AnimationListener listener=new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) { }
				
				@Override
				public void onAnimationRepeat(Animation animation) { }
				
				@Override
				public void onAnimationEnd(Animation finishedAnimation)
				{
					// isAnimating is cleared only on the hide path, so it stays true for as long
					// as the refreshing view is shown.
					if(isToBeVisible)
					{
						viewRefreshing.setVisibility(View.VISIBLE);
					}
					else
					{
						viewRefreshing.setVisibility(View.INVISIBLE);
						// Detaching here lets showLoadingView add the same view again later.
						if(rlActionBar!=null)rlActionBar.removeView(viewRefreshing);
						isAnimating=false;
					}
				}
			};
			
			Animation ani=AnimationUtils.loadAnimation(getApplicationContext(), animation);
			ani.setAnimationListener(listener);
			if(viewRefreshing!=null)
			{
				viewRefreshing.setDrawingCacheEnabled(true);
				viewRefreshing.startAnimation(ani);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * The refreshing view is inflated once and reused, filled to the size of the action-bar
	 * layout, and then slid in.
	 */
	public void showLoadingView()
	{
		try
		{
			if(viewRefreshing==null)
			{
				viewRefreshing=getLayoutInflater().inflate(R.layout.layout_refreshing, null, false);
			}
			
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT
					);
			viewRefreshing.setLayoutParams(lp);
			// If the view still has a parent, because it was shown before and never hidden,
			// addView throws IllegalStateException. That exception is caught and logged below, and
			// no animation plays.
			rlActionBar.addView(viewRefreshing);
			
			playHeaderAnimation(true, R.anim.down_from_up_noti);
		}
		catch(IllegalStateException ise)
		{
			ise.printStackTrace();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	protected void setListeners()
	{
		
	}
	
	protected void findViewz()
	{
		rlContent=(RelativeLayout) findViewById(R.id.rl_content);
	}
	
	Place place;
	
	@Override
	public void onClick(View v)
	{
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The current set is chosen before the toolbar count is refreshed.
		setupProperRelevantApartments();
		
		presentNewApartmentsToolbarIcon();
	}
	
	// Selects the apartments set (1 hunt, 2 random, 3 pushed, 4 search) matching this activity
	private void setupProperRelevantApartments()
	{
		// The check compares simple names, not types. A further subclass of one of these
		// activities has its own name, so it does not match. Any other activity leaves the current
		// set as it was.
		if(getClass().getSimpleName().equals(ActivityApartmentsFromHunt.class.getSimpleName()))
		{
			ApartmentsManager.getInstance().setCurrentApartments(1);
		}
		else if(getClass().getSimpleName().equals(ActivityApartmentsRandom.class.getSimpleName()))
		{
			ApartmentsManager.getInstance().setCurrentApartments(2);
		}
		else if(getClass().getSimpleName().equals(ActivityApartmentsPushed.class.getSimpleName()))
		{
			ApartmentsManager.getInstance().setCurrentApartments(3);
		}
		else if(getClass().getSimpleName().equals(ActivityApartmentsSearchResultsFull.class.getSimpleName()))
		{
			ApartmentsManager.getInstance().setCurrentApartments(4);
		}
	}

	/**
	 * Reads the JSON array stored under "apartments_array". If it is non-empty and parses, the
	 * pushed item is shown with the array length, so a stored array of two objects shows "2". An
	 * empty string hides the item. Text that does not parse leaves the item unchanged. Nothing
	 * happens while Me has no instance.
	 */
	protected void presentNewApartmentsToolbarIcon()
	{
		if(Me.getInstance()!=null)
		{
			String jsonStr=PrirovelSpHelper.loadString("apartments_array");
			
			if(!jsonStr.equals(""))
			{
				JSONArray ja=null;
				try
				{
					ja=new JSONArray(jsonStr);
				}

				catch(JSONException e)
				{
					e.printStackTrace();
				}
				
				if(ja!=null&&pushed!=null)
				{
					pushed.setVisible(true);
					
					View v=pushed.getActionView();
					TextView tv=(TextView)v.findViewById(APARTMENTS_NUMBER_TEXTVIEW_ID);
					tv.setText(""+ja.length());
					
					if(adapter!=null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
			else
			{
				if(pushed!=null)pushed.setVisible(false);
			}
		}
	}

	/**
	 * Shows a toast naming what a tap on the button would do: "list" while the map is shown, "map"
	 * otherwise. It returns true only for the two known buttons, so other views get the default
	 * long-press handling.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		boolean handled=false;
		
		if(v.getId()==R.id.btn_list_map)
		{
			if(isMapShowing)
			{
				Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.list), Toast.LENGTH_SHORT);
				toast.show();
			}
			else
			{
				Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.map), Toast.LENGTH_SHORT);
				toast.show();
			}
			handled=true;
		}
		else if(v.getId()==R.id.btn_hashtag)
		{
			Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.filter_apartments_by_hashtags), Toast.LENGTH_SHORT);
			toast.show();
			handled=true;
		}
		
		return handled;
	}
	
	/**
	 * The dialog opens only when the relevant list is non-empty. Its dismiss callback must hand
	 * back an Integer index.
	 */
	protected void showMoreDialog()
	{
		if(!(ApartmentsManager.getInstance().getRelevantApartments()==null
			||ApartmentsManager.getInstance().getRelevantApartments().isEmpty()
			)
		)
		{
			final DialogApartmentsGeneralSortOptions di=new DialogApartmentsGeneralSortOptions(this, R.style.NoFrameNoBorderNoTitleDialog);
	        di.show();
	        di.setOnDismissCustomListener
	        (
				new IDialogDismissWithData()
				{
					@Override
					public void dismissWithData(Object obj)
					{
						di.dismiss();
						
						int ch=(Integer)obj;
						currentSort=ch;
						
						// Only fragments that are FApartmentsList are sorted and refreshed. For
						// any other fragment in the container, the choice is still stored in
						// currentSort, but nothing else happens.
						FBase frag=(FBase)getSupportFragmentManager().findFragmentById(R.id.rl_content);
						
						if(frag instanceof FApartmentsList)
						{
							FApartmentsList fApartmentsList=(FApartmentsList)getSupportFragmentManager().findFragmentById(R.id.rl_content);
							// sort choice: 0 price, 1 date, 2 location
							if(ch==0)
							{
								// The sort runs in place on the shared list that the fragment
								// reads, so the fragment has to be refreshed after it to show the
								// new order.
								java.util.Collections.sort(
					    				ApartmentsManager.getInstance().getRelevantApartments(),
					    				ApartmentComparator.decending(ApartmentComparator.getComparator(ApartmentComparator.PRICE_SORT), true)
					    				);
								if(fApartmentsList!=null)fApartmentsList.refreshApartmentsLocally(currentSort);
								
								if(frag instanceof FApartmentsListRandom)
									AnalyticsUtil.recordEvent("Sort Random Price");
								else if(frag instanceof FApartmentsListSearchResultsFull)
									AnalyticsUtil.recordEvent("Sort Search Price");
								else if(frag instanceof FApartmentsListPushed)
									AnalyticsUtil.recordEvent("Sort Pushed Price");
							}
							else if(ch==1)
							{
								java.util.Collections.sort(
										ApartmentsManager.getInstance().getRelevantApartments(),
										ApartmentComparator.decending(ApartmentComparator.getComparator(ApartmentComparator.DATE_PUBLISHED_SORT), false)
									);
								if(fApartmentsList!=null)fApartmentsList.refreshApartmentsLocally(currentSort);
								
								if(frag instanceof FApartmentsListRandom)
									AnalyticsUtil.recordEvent("Sort Random Date");
								else if(frag instanceof FApartmentsListSearchResultsFull)
									AnalyticsUtil.recordEvent("Sort Search Date");
								else if(frag instanceof FApartmentsListPushed)
									AnalyticsUtil.recordEvent("Sort Pushed Date");
							}
							else if(ch==2)
							{
								// Sorting by distance needs a last known location. Without one, a
								// crouton is shown and the list keeps its order, although
								// currentSort already holds 2.
								if(PrirovelLocationManager.getInstance().getLastKnownLocation()!=null)
								{
									java.util.Collections.sort(
											ApartmentsManager.getInstance().getRelevantApartments(),
											ApartmentComparator.decending(ApartmentComparator.getComparator(ApartmentComparator.LOCATION_SORT), true)
										);
									if(fApartmentsList!=null)fApartmentsList.refreshApartmentsLocally(currentSort);

									if(frag instanceof FApartmentsListRandom)
										AnalyticsUtil.recordEvent("Sort Random Location");
									else if(frag instanceof FApartmentsListSearchResultsFull)
										AnalyticsUtil.recordEvent("Sort Search Location");
									else if(frag instanceof FApartmentsListPushed)
										AnalyticsUtil.recordEvent("Sort Pushed Location");
								}
								else
								{
						    		showCustomViewCrouton
						    		(
										getString(R.string.dont_know_location1),
										getString(R.string.dont_know_location2),
										43,
										2,
										null
										);
									
									if(frag instanceof FApartmentsListRandom)
										AnalyticsUtil.recordEvent("Sort Random Location Disabled");
									else if(frag instanceof FApartmentsListSearchResultsFull)
										AnalyticsUtil.recordEvent("Sort Search Location Disabled");
									else if(frag instanceof FApartmentsListPushed)
										AnalyticsUtil.recordEvent("Sort Pushed Location Disabled");
								}
							}
						}
					}
				}
			);
		}
	}
	
	/**
	 * While the map is showing, onBackPressed pops the map fragment off the back stack and the
	 * item goes back to its map icon. Otherwise the map opens only when Play services are
	 * available and Maps is installed; each missing requirement shows its own alert instead.
	 */
	protected void switchMapList(MenuItem item, int apartmentsMode)
	{
		if(isMapShowing)
		{
			AnalyticsUtil.recordEvent("Display List");
			onBackPressed();
			item.setIcon(R.drawable.icon_map);
			item.setTitle(getString(R.string.map));
		}
		else
		{
			if(GooglePlayServicesPrirovelUtil.isAvailable())
			{
				if(isGoogleMapsInstalled())
				{
					AnalyticsUtil.recordEvent("Display Map");
					
					// Clears the overlay flag on every hunt apartment, whichever apartmentsMode is
					// passed in.
					for(Apartment a: ApartmentsManager.getInstance().getApartmentsHunt())
					{
						a.setOverLayed(false);
					}
					
					FApartmentsMap fApartmentsMap=(FApartmentsMap)getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_APARTMENTS_MAP);
					
					// The tag lookup keeps a second map fragment from being added. The current set
					// is switched to apartmentsMode before the fragment is created.
					if(fApartmentsMap==null)
					{
						ApartmentsManager.getInstance().setCurrentApartments(apartmentsMode);
						
						FragmentWrapper fw=FragmentFactory.getInstance().getFragment(PrirovelConstants.F_APARTMENTS_MAP, null);
				        getSupportFragmentManager()
				        .beginTransaction()
				        .add(rlContent.getId(), fw.getFragment(), fw.getTheTag())
				        .addToBackStack(null)
				        .commit();
					}
					
					isMapShowing=!isMapShowing;
			        item.setIcon(R.drawable.icon_list);
			        item.setTitle(getString(R.string.list));
				}
				else
				{
					new Alerter(this).alert
					(
						getString(R.string.should_update_google_play_services),
						getString(R.string.ok),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Tapping OK opens the Maps listing through a market URI.
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW, Uri
										.parse("market://details?id=com.google.android.apps.maps"));
								startActivity(marketIntent);
							}
						});
				}
			}
			else
			{
				new Alerter(this).alert
				(
					getString(R.string.should_update_google_play_services),
					getString(R.string.ok),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
			}
		}
	}
}
