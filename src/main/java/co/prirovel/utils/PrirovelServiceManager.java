/*
 * Owns starting, binding, unbinding and stopping the location service through the application
 * context, from one lazily created instance. The connection callback stores the bound service in
 * mService and records the bound state under "is_service_bound".
 * startPrirovelLocationServiceAndBind must come first; unbinding does nothing until the connect
 * callback has set both mService and the flag. Nothing here runs without the location permission.
 */
package co.prirovel.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import co.prirovel.PrirovelApplication;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.services.PrirovelLocationService;
import co.prirovel.services.LocalBinder;

public class PrirovelServiceManager {

	private static PrirovelServiceManager instance;

	public static PrirovelServiceManager getInstance() {
		if (instance == null) {
			instance = new PrirovelServiceManager();
		}
		return instance;
	}

	private PrirovelServiceManager() {
	}

	/**
	 * Set only by onServiceConnected; bindService returns before the callback runs.
	 */
	protected PrirovelLocationService mService;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast to LocalBinder, whose getService is expected to return the
			// location service.
			mService = (PrirovelLocationService) ((LocalBinder) service).getService();
			PrirovelSpHelper.saveBoolean("is_service_bound", true);
		}

		public void onServiceDisconnected(ComponentName className) {
			PrirovelSpHelper.saveBoolean("is_service_bound", false);
		}

	};
	
	public void killPrirovelLocationService() {
		Intent intent = new Intent(PrirovelApplication.getAppContext(), PrirovelLocationService.class);
		// A started service that is still bound keeps running until it is also unbound.
		PrirovelApplication.getAppContext().stopService(intent);
	}

	public void unbindPrirovelLocationService() {
		if (mConnection != null) {
			boolean isBounded =  PrirovelSpHelper.loadBoolean("is_service_bound");
			// Skipped until the connect callback has run, and also after a disconnect clears the
			// flag.
			if (isBounded && mService != null) {
					PrirovelApplication.getAppContext().unbindService(mConnection);
					PrirovelSpHelper.saveBoolean("is_service_bound", false);
				}
		}
	}

	public void startPrirovelLocationServiceAndBind() {
		if (PermissionsUtil.isLocationPermissionGranted()) {

			Intent prirovelService = new Intent(PrirovelApplication.getAppContext(), PrirovelLocationService.class);

			// Start service in case it isn't already running
			if (!isPrirovelLocationServiceRunning(PrirovelLocationService.class)) {
				try {
					PrirovelApplication.getAppContext().startService(prirovelService);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Bind service to connection; mService is set in the
			// ServiceConnection callback.
			PrirovelApplication.getAppContext().bindService(prirovelService, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private boolean isPrirovelLocationServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) PrirovelApplication.getAppContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE lists all running services, which are matched by full class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
