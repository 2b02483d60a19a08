package co.prirovel;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.prirovel.activities.boarding.ActivitySplash;
import co.prirovel.utils.AnalyticsUtil;

/**
 * A broadcast receiver that handles clicks on notification action buttons.
 */
public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Opens the splash activity with the push mode matching the clicked action and
     * cancels the notification.
     *
     * @param context The context in which the receiver is running.
     * @param intent  The intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Defaults to -1 when the extra is absent, which matches neither branch so nothing
        // happens.
        int mode = intent.getIntExtra("mode", -1);

        String text = intent.getStringExtra("text");

        // Recorded for every broadcast, including unknown modes; text may be null and is then
        // appended as "null".
        AnalyticsUtil.recordEvent("Found Apartment Action " + text);

        // Mode 6 opens the splash activity with push_mode 4; mode 5, sent by the found action,
        // uses push_mode 5.
        if (mode == 6) {
            Intent intentOpenApartment = new Intent(PrirovelApplication.getAppContext(), ActivitySplash.class);
            intentOpenApartment.putExtra("push_mode", 4);
            intentOpenApartment.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intentOpenApartment);


            NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels id 0, the single id the messaging service posts under.
            nMgr.cancel(0);

        } else if (mode == 5) {
            Intent intentFoundApartment = new Intent(PrirovelApplication.getAppContext(), ActivitySplash.class);
            intentFoundApartment.putExtra("push_mode", 5);
            intentFoundApartment.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intentFoundApartment);


            NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(0);
        }
    }
}
