/*
 * Reports one named event to three trackers: Google Analytics through the application's tracker,
 * the tracker returned by getmMixpanel, and AppsFlyer. The Analytics category and the second
 * tracker's event name both carry the prefix "Android ". The extra string, when given, becomes the
 * Analytics label and the value in the other two senders' maps. Any exception is printed and
 * swallowed, so a failing sender skips the senders after it for that event without ever reaching
 * the caller.
 */
package co.prirovel.utils;

import co.prirovel.PrirovelApplication;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsUtil {

	public static void recordEvent(String eventName) {
		try {
			((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(
					new HitBuilders.EventBuilder().setCategory("Android " + eventName).setAction(eventName).build());
			JSONObject prop = new JSONObject();
			// The property is keyed by the event name with an empty value, because this variant
			// has no extra.
			prop.put(eventName, "");
			((PrirovelApplication) PrirovelApplication.getAppContext()).getmMixpanel().track("Android " + eventName, prop);
			
			// AppsFlyer
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// AppsFlyer receives an empty value map here.
			AppsFlyerLib.trackEvent(PrirovelApplication.getAppContext(), eventName, eventValue);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void recordEventWithExtra(String eventName, String extra) {
		try {
			((PrirovelApplication) PrirovelApplication.getAppContext()).getTracker().send(
					new HitBuilders.EventBuilder().setCategory("Android " + eventName).setAction(eventName)
							.setLabel(extra).build());
			JSONObject prop = new JSONObject();
			prop.put(eventName, extra);
			((PrirovelApplication) PrirovelApplication.getAppContext()).getmMixpanel().track("Android " + eventName, prop);
			
			// AppsFlyer
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// The same key and value as the JSON property, so both senders see eventName mapped to
			// extra.
			eventValue.put(eventName, extra);
			AppsFlyerLib.trackEvent(PrirovelApplication.getAppContext(), eventName, eventValue);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
