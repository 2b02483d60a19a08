/*
 * Builds a plain-text send intent for an apartment and opens the system share chooser from the
 * application context. The shared text is a link ending in the apartment's id. A subject is added
 * only when the location has a name, and the chooser title depends on the current user's gender.
 */
package co.prirovel.utils;

import android.content.Context;
import android.content.Intent;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.Me;

public class ShareUtil {

    public static void shareApartment(Apartment apartment) {
        // Recorded before the try block, so the event is counted even when building or starting
        // the chooser fails.
        AnalyticsUtil.recordEvent("Apartment Share");
        try {
            Context context = PrirovelApplication.getAppContext();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://www.listings.example/a/" + apartment.getId());
            // For example, 3 rooms at a location named Center gives share_text + " 3 " +
            // rooms_search + ", Center". A null location, a null name or an empty name leaves the
            // intent without a subject.
            if (apartment.getLocation() != null && apartment.getLocation().getName() != null
                    && !apartment.getLocation().getName().equals(""))
                share.putExtra(
                        Intent.EXTRA_SUBJECT,
                        context.getString(R.string.share_text) + " " + apartment.getRooms() + " "
                                + context.getString(R.string.rooms_search) + ", "
                                + apartment.getLocation().getName());
            // With no current user the male chooser title is used by default. Started from the
            // application context, the chooser needs a new task.
            if (Me.getInstance() == null)
                context.startActivity(Intent.createChooser(share, context.getString(R.string.male_share_via)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            else {
                if (Me.getInstance().isMale())
                    context.startActivity(Intent.createChooser(share, context.getString(R.string.male_share_via)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                else
                    context.startActivity(Intent.createChooser(share, context.getString(R.string.female_share_via)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            // Any exception, including a null apartment reaching getId, is only printed; the
            // caller gets no result or error to react to.
            e.printStackTrace();
        }
    }
}
