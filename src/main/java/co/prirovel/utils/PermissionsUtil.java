/*
 * Asks the user for fine-location permission on behalf of an activity, with request code 98. That
 * activity's permission-result callback receives this code. It also checks, through the
 * application context, whether the permission is already granted.
 */
package co.prirovel.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import co.prirovel.PrirovelApplication;

public class PermissionsUtil {

	public static void askLocationPermission(Activity activity) {
		ActivityCompat.requestPermissions(activity, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
				98);
	}

	public static boolean isLocationPermissionGranted() {
		return ContextCompat.checkSelfPermission(PrirovelApplication.getAppContext(),
				android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

}
