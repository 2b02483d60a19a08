/*
 * Lets the user pick an area on a map and hands it back to the caller as the activity result. The
 * intent may bring "points" and "city", which are passed on when the FSearchOnMap fragment is
 * first created. When the fragment reports an area through moveCity, the approve item appears, and
 * tapping it returns the polygon, city and points and then finishes. The activity also delivers
 * places picked under PLACE_RETRIEVED to the address form, and opens the results screen for
 * polygon requests.
 */
package co.prirovel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.entities.Place;
import co.prirovel.fragments.search.FSearchOnMap;
import co.prirovel.fragments.search.rent.FApartmentsSearchFormTextRent;
import co.prirovel.http.requests.RequestSearchByLocation;
import co.prirovel.http.requests.RequestSearchByPolygon;
import co.prirovel.interfaces.ISearchFragToActivity;
import co.prirovel.singletons.FragmentFactory;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ActivityApartmentsSearchOnMap extends ActivityApartmentsBase
implements ISearchFragToActivity
{
	/**
	 * The request code for a place lookup. Results under any other code are ignored.
	 */
	public static final int PLACE_RETRIEVED = 999;

	public MenuItem approve;
	public Place place;

	/**
	 * Null until the intent or moveCity supplies it. While it is non-null, the approve item is
	 * shown when the menu is built.
	 */
	List<LatLng> points;
	String city="";
	String area="";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case PLACE_RETRIEVED:
				if(resultCode==Activity.RESULT_OK)
				{
					try
					{
						// If the result has no data or no extras, the exception is caught and
						// logged, and the result is dropped.
						place = data.getExtras().getParcelable("place");
						
						if(place!=null)
						{
							FApartmentsSearchFormTextRent fSearchForm=
								(FApartmentsSearchFormTextRent )getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_SEARCH_FORM_ADDRESS_RENT);
							
							// If the address form is not attached, the place is kept only in the
							// field.
							if(fSearchForm!=null)
							{
								fSearchForm.populateTextview(place);
							}
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				break;
	
			default:
				break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled=false;
		
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				handled=true;
				break;
				
			default:
				handled=super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_search2, menu);

		approve = menu.findItem(R.id.item_area_choose);
		
		// Points are read from the intent only when the fragment is first created. After the
		// activity is recreated, approve stays hidden until moveCity runs.
		if(points!=null)
		{
			approve.setVisible(true);
		}
		else
		{
			approve.setVisible(false);
		}
		
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_apartments4);
		
		setupToolbar();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The approve item returns the chosen area. Every item click returns true, so all of them
		// count as handled.
		toolbar.setOnMenuItemClickListener
		(
			new Toolbar.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					switch (item.getItemId())
					{
						case R.id.item_area_choose:
							closeAndMoveData();
							break;
						
						default:
							break;
					}
					
					return true;
				}
			}
		);

		TextView tvTitle=(TextView)toolbar.findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.apartment_search));
		
		rlContent=(RelativeLayout)findViewById(R.id.rl_content);
		
		FSearchOnMap fSearchForm=
			(FSearchOnMap)getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_SEARCH_ON_MAP);
		
		// A fragment that was restored under its tag is reused, not added a second time.
		if(fSearchForm==null)
		{
			Bundle bundle=new Bundle();
			
			points=getIntent().getParcelableArrayListExtra("points");
			city=getIntent().getStringExtra("city");
			
			if(points!=null)
			{
				bundle.putParcelableArrayList("points", (ArrayList<? extends Parcelable>) points);
			}
			bundle.putString("city", city);
			
			FragmentWrapper fw=FragmentFactory.getInstance().getFragment(PrirovelConstants.F_SEARCH_ON_MAP, bundle);
	    	getSupportFragmentManager()
	    	.beginTransaction()
	    	.add(rlContent.getId(), fw.getFragment(), fw.getTheTag())
	    	.commit();
		}
	}
	
	@Override
	public void transferPolygonRequestFromSearchFormToActivityAndShowInList(RequestSearchByPolygon req)
	{
		// The request goes to the results screen as the "request" extra, and this activity stays
		// open under it.
		Intent intent=new Intent(this, ActivityApartmentsSearchResultsFull.class);
		Bundle bundle=new Bundle();
		bundle.putParcelable("request", req);
		intent.putExtras(bundle);
        startActivity(intent);
	}
	
	@Override
	public void transferRequestFromSearchFormToActivityAndShowInList(Place place,
		RequestSearchByLocation req)
	{
		
	}

	@Override
	public void moveCity(List<LatLng> points, String city, String area)
	{
		this.points=points;
		this.city=city;
		this.area=area;

		approve.setVisible(true);
	}
	
	private void closeAndMoveData()
	{
		Intent returnIntent = new Intent();
		// The area text is returned under the key "polygon", next to the city and points.
		returnIntent.putExtra("polygon", area);
		returnIntent.putExtra("city", city);
		returnIntent.putParcelableArrayListExtra("points", (ArrayList<? extends Parcelable>)points);
		
		setResult(Activity.RESULT_OK, returnIntent);
		
		finish();
	}
}
