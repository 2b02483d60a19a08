/*
 * Fetches place data from the Places web service on background threads and hands it to an
 * IGooglePlacesListener. A constructor stores the context, listener and flags, then at once starts
 * one AsyncTask chosen by mode: 1 sends the given String to the autocomplete endpoint, 2 asks the
 * details endpoint about the given Place. The autocomplete task may open a progress dialog,
 * refills the shared places and alSingleChoice lists, and closes the dialog. Both tasks report
 * from onPostExecute, so on the main thread and to whatever listener is set at that moment.
 */
package co.prirovel.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.entities.ChoiceItem;
import co.prirovel.entities.Place;
import co.prirovel.fragments.FBase;
import co.prirovel.interfaces.IGooglePlacesListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocationHelper {

	Context mContext;
	boolean isShowProgressDialog;
	ProgressDialog pd;
	IGooglePlacesListener listener;
	int modeAutocomplete;
	
	/**
	 * A mode other than 1 or 2 starts no request and no callback follows; param must be a String
	 * for mode 1 and a Place for mode 2, or the cast throws here.
	 */
	public GeoLocationHelper(Context ctx, FBase fragCaller, Object param, boolean isShowProgressDialog, int mode, int modeAutocomplete) {
		mContext = ctx;
		this.isShowProgressDialog = isShowProgressDialog;
		this.listener = fragCaller;
		this.modeAutocomplete = modeAutocomplete;
		if (mode == 1)
			new RetreiveGooglePlaces((String)param).execute("");
		else if (mode == 2)
			new GetExtraPlaceInfo((Place)param).execute("");
	}
	
	/**
	 * Same as the fragment constructor, with the activity itself acting as the listener.
	 */
	public GeoLocationHelper(ActivityBase act, Object param, boolean isShowProgressDialog, int mode, int modeAutocomplete) {
		mContext = act;
		this.listener = act;
		this.isShowProgressDialog = isShowProgressDialog;
		this.modeAutocomplete = modeAutocomplete;
		if (mode == 1)
			new RetreiveGooglePlaces((String)param).execute("");
		else if (mode == 2)
			new GetExtraPlaceInfo((Place)param).execute("");
	}
		
	/**
	 * A running task reads listener only in onPostExecute, so a listener set before the request
	 * finishes is the one that gets the result.
	 */
	public void setListener(IGooglePlacesListener listener) {
		this.listener = listener;
	}
	
	protected static final String LOG_TAG = "places tag";
    protected static final String OUT_JSON = "/json";
    /**
     * The setting "prirovel.places_url" (a system property of the host) points the autocomplete and
     * details requests at another Places server.
     */
    protected static final String PLACES_API_BASE = System.getProperty("prirovel.places_url", "https://maps.googleapis.com/maps/api/place");
    protected static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    /**
     * Not final: every URL built after this field changes carries the new value.
     */
    protected static String API_KEY = "YOUR_PLACES_API_KEY";

    
    /**
     * Each autocomplete result clears and refills these same list objects rather than creating new
     * ones.
     */
    protected List<Place> places = new ArrayList<Place>();
    protected List<ChoiceItem> alSingleChoice = new ArrayList<ChoiceItem>();
    
    class GetExtraPlaceInfo extends AsyncTask<String, String, String>  {
    	
    	Place place = null;  
    	
    	public GetExtraPlaceInfo(Place place) { 
    		this.place = place;
        }
    	
    	@Override
        protected void onPreExecute() {
    		
            super.onPreExecute();            
            
        }

        @Override
        protected String doInBackground(String... urls) {
        	
        	// Any exception in connecting, reading or parsing is swallowed, so onPostExecute still
        	// runs and the listener gets the place unchanged or as far as init got.
        	try
			{			
        		 
        		String detailsUrl = PLACES_API_BASE + "/details" + OUT_JSON + "?reference=" + place.getReference() + "&sensor=true&key=" + API_KEY ;
        		
        		URL url = new URL(detailsUrl);
                URLConnection connection = url.openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;

                StringBuffer response = new StringBuffer();
                while((line = reader.readLine()) != null) {
                	response.append(line);
             	}
                
                // Lines are joined without separators, which JSON parsing does not need; init
                // updates the same Place object the listener later receives.
                JSONObject morePlaceInfo = new JSONObject(response.toString());
				place.init(morePlaceInfo);
            
				return "";
        	}
			catch (Exception ex) {
			}		
			
			return "";
        }

        @Override
        protected void onPostExecute(String feed) {
        	
        	// This task never creates pd; it only dismisses a dialog still left open by an
        	// autocomplete task on this helper, and nulls it so it is not dismissed twice.
        	if (isShowProgressDialog && pd != null) {
        		pd.dismiss();
        		pd = null;
        	}
        	listener.onPlaceExtraInfoReceived(place);
        }
        
    }    
     
    class RetreiveGooglePlaces extends AsyncTask<String, String, String>  {
    	String userInput = "";
    	
    	public RetreiveGooglePlaces(String userInput) {
    		this.userInput = userInput;
        }
    	
    	@Override
        protected void onPreExecute() {
    		
            super.onPreExecute();            
            
            // The dialog is created on the main thread before the request and stored in the shared
            // pd field, which either task's onPostExecute dismisses.
            if (isShowProgressDialog) {
                pd = new ProgressDialog(mContext);
    			pd.setTitle(mContext.getString(R.string.loading));
    			pd.setMessage(mContext.getString(R.string.patience));
    			pd.show(); 
    		}
            
        }

        @Override
        protected String doInBackground(String... urls) {
        	
        	try
			{			
            	URL url = null;
            	StringBuilder jsonResults = new StringBuilder();
                HttpURLConnection conn = null;
                
                try{

                    StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
                    sb.append("?sensor=false&key=" + API_KEY);
                    // autocomplete mode 4 restricts results to cities
                    if (modeAutocomplete == 4)
                    	sb.append("&types=(cities)");
                    sb.append("&input=" + URLEncoder.encode(userInput, "utf8"));
                    url = new URL(sb.toString());
                    conn = (HttpURLConnection) url.openConnection();

                    // Load the results into a StringBuilder
                    InputStreamReader in = new InputStreamReader(conn.getInputStream());
                    char[] buff = new char[1024];
                    int read = 0;
                    // read returns how many chars it filled and only those are appended, so a
                    // 2500-char reply arrives as 1024, 1024 and then 452.
                    while ((read = in.read(buff)) != -1) {
                        jsonResults.append(buff, 0, read);
                    }

                } catch (MalformedURLException e) {
                    Log.e(LOG_TAG, "Error processing Places API URL", e);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Error connecting to Places API", e);
                } finally {
                    // Network errors are only logged; jsonResults then holds nothing or a partial
                    // reply, and the JSON step below fails on it.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                try {
                    // If parsing or the predictions lookup fails, the clears below never run, so
                    // the lists still hold the previous search's results and those are what the
                    // listener receives.
                    JSONObject jsonObj = new JSONObject(jsonResults.toString());
                    JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
                    
                    places.clear();
                    ArrayList<String> resultList = new ArrayList<String>(predsJsonArray.length());
                    for (int i = 0; i < predsJsonArray.length(); i++) {
                		places.add(new Place(predsJsonArray.getJSONObject(i)));
                        resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
                    }
                    
                    alSingleChoice.clear();
                    for(int i =0;i<places.size();i++){
        	            // Each choice's id is its index as a string, so the third prediction gets
        	            // "2" and maps back to places.get(2).
        	            alSingleChoice.add(new ChoiceItem(i + "",places.get(i).getDescription()));
        	        }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Cannot process JSON results", e);
                } catch (Exception e) {
                }           
                
                return "";
        	}
			catch (Exception ex) {
			}		
			
			return "";
        }

        @Override
        protected void onPostExecute(String feed) {
        	
        	if (isShowProgressDialog && pd != null) {
        		pd.dismiss();
        		pd = null;
        	}
        	
        	// The listener receives the helper's own list objects, which a later search on this
        	// helper will clear and refill.
        	listener.onPlacesRetreived(places, alSingleChoice);
        }        
    }
}
