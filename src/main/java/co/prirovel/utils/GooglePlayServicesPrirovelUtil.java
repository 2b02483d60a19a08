/*
 * Tells whether Google Play services are ready on this device. It returns true only for
 * ConnectionResult.SUCCESS; every other result gives false, user-resolvable errors included.
 */
package co.prirovel.utils;

import co.prirovel.PrirovelApplication;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePlayServicesPrirovelUtil {

	public static boolean isAvailable() {
		boolean available = false;
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
	    int result = googleAPI.isGooglePlayServicesAvailable(PrirovelApplication.getAppContext());
	    if (result != ConnectionResult.SUCCESS) {
	        if(googleAPI.isUserResolvableError(result)) {
	        }
	    } else {
	    	available = true;
	    }
	    return available;
	}
	
}
