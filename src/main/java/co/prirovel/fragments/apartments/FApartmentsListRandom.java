/*
 * Shows the apartments held in the ApartmentsManager singleton's random list, or a "no items"
 * panel when that list is null or empty. onCreateView inflates the layout and binds the list and
 * panel views to fields inherited from FApartmentsList. onActivityCreated runs after it and fills
 * the list through AdapterApartmentsRandom. The host activity must be an ActivityApartmentsRandom,
 * whose ja and currentSort go to the adapter. A tappable poppy view on the list starts login
 * through that activity.
 */
package co.prirovel.fragments.apartments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsBase;
import co.prirovel.activities.apartments.lists.ActivityApartmentsRandom;
import co.prirovel.adapters.AdapterApartmentsRandom;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.poppyview.PoppyViewHelper;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class FApartmentsListRandom extends FApartmentsList {

	JSONArray ja;
	

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    
        // A null or empty list both fall through to setupNoItems, which leaves the list view's
        // visibility unchanged.
        if(ApartmentsManager.getInstance().getApartmentsRandom() != null && !ApartmentsManager.getInstance().getApartmentsRandom().isEmpty()) {
        	
			//Instantiate and show the random apartments
			
			adapterApartments = new AdapterApartmentsRandom(getActivity(), 
					ApartmentsManager.getInstance().getApartmentsRandom(), 
					this, 
					((ActivityApartmentsRandom)this.getActivity()).ja,
					((ActivityApartmentsBase)this.getActivity()).currentSort
					);
			
			// A null adapter means this is the first pass, so the poppy view is created once and
			// later passes only attach the new adapter; creating it again would stack a second
			// poppy view on the same list.
			if(lv.getAdapter()==null)
			{
				//First time: attach the login poppy view to the list
				PoppyViewHelper poppyViewHelper = new PoppyViewHelper(getActivity());
				// The scroll listener only logs each event.
				View poppyView = poppyViewHelper.createPoppyViewOnListView(lv.getId(), R.layout.poppyview, new AbsListView.OnScrollListener() 
						{
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) 
							{
								Log.d("ListViewActivity", "onScrollStateChanged");
							}
		
							@Override
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
							{
								Log.d("ListViewActivity", "onScroll");
							}
						});
				
				// A click records both analytics events, sets loginRequested on the activity and
				// then calls onClickLogin, so the flag is already true while onClickLogin runs.
				poppyView.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v) 
					{
						AnalyticsUtil.recordEvent("Login From Random Apartments Screen");
						
						//AppsFlyer
						Map<String, Object> eventValue = new HashMap<String, Object>();
						AppsFlyerLib.trackEvent(getActivity(), "Login Try Random", eventValue);

						((ActivityApartmentsRandom)getActivity()).loginRequested = true;
						((ActivityApartmentsRandom)getActivity()).onClickLogin();
						
					}
				});
				lv.setAdapter(adapterApartments);
			}
			else 
			{
				lv.setAdapter(adapterApartments);
				// Setting the adapter again followed by this notify redraws the list from the
				// newly built adapter's data.
				adapterApartments.notifyDataSetChanged();
			}

			lv.setVisibility(View.VISIBLE);
			// Unlike setupNoItems, this line does not check rlNoItems for null, so onCreateView
			// must have bound it first.
			rlNoItems.setVisibility(View.GONE);
		} else {
			setupNoItems();
		}	


    }

	/**
	 * Can run before onCreateView has bound rlNoItems, so the null check lets it then do nothing
	 * instead of failing.
	 */
	public void setupNoItems() {

		if(rlNoItems != null)
			rlNoItems.setVisibility(View.VISIBLE);

	}

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {

		// The container is not attached here because the fragment manager adds the returned view
		// itself.
		View v = inflater.inflate(R.layout.f_apartments_list_random, container, false);

		lv = (ListView) v.findViewById(R.id.lv_apartments);
		tvStartNewSearch = (TextView) v.findViewById(R.id.tv_no_items2);
		
		tvInstructions1 = (TextView) v.findViewById(R.id.tv_no_items1);

		rlNoItems = (RelativeLayout) v.findViewById(R.id.rl_no_items);

		tvTipConnectWithFB = (TextView)v.findViewById(R.id.tv_header);

		rlConnectWithFB = (RelativeLayout)v.findViewById(R.id.rl_list_header);
		return v;				

	}
}
