/*
 * Receives Firebase data pushes, builds an Android notification from their JSON, and posts it. The
 * payload's "extra" object carries an event_type ("open-url", "proximity" or "new-apartment"),
 * which selects the title, the subtext, the push_mode passed to ActivitySplash and whether a
 * "found" action is added. Some data is written through PrirovelSpHelper: "token", "url" and the
 * "apartments_array" list. If the push has a pic_url, RetrieveBitmap downloads the picture on a
 * background thread and posts the notification afterwards; otherwise it is posted at once. Every
 * notification uses id 0, so a new push replaces the one already shown.
 */
package co.prirovel;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import co.prirovel.activities.boarding.ActivitySplash;
import co.prirovel.entities.ApartmentHuntLocation;
import co.prirovel.entities.Me;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.utils.AnalyticsUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrirovelFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Firebase hands a new push token here; it is stored under "token", where the login reads it
     * to register the device.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PrirovelSpHelper.saveString("token", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            // The payload is the data map's "message" value; a push without it throws and the
            // whole message is dropped by the outer catch.
            JSONObject joParent = new JSONObject(remoteMessage.getData().get("message"));
            JSONObject joContent = joParent.getJSONObject("extra");

            // event_type is required: getString throws when it is missing, and the outer catch
            // then drops the whole push.
            String eventType = joContent.getString("event_type");


            String titleText = "";
            String subtitleText = "";
            String locationName = "";

            // location_name is optional. When it is absent, the stack trace is printed and the
            // name stays "", which later shows as an empty subtext for new-apartment pushes.
            try {
                locationName = joContent.getString("location_name");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (eventType.equals("open-url")) {

                // For open-url pushes, alert, subtitle and url are all required; if any is
                // missing, the push is dropped before anything is posted.
                titleText = joParent.getString("alert");
                subtitleText = joContent.getString("subtitle");

                String urlToOpen = joContent.getString("url");
                // The intent built below carries only push_mode, so the URL is passed on solely
                // through this stored key.
                PrirovelSpHelper.saveString("url", urlToOpen);

                AnalyticsUtil.recordEvent("Notification Webview");

            } else if (eventType.equals("proximity")) {
                titleText = joParent.getString("alert");
                subtitleText = joContent.getString("subtitle");


                AnalyticsUtil.recordEvent("Notification Apartment Near You");

            } else if (eventType.equals("new-apartment")) {

                AnalyticsUtil.recordEvent("Notification Apartment New");

                titleText = joParent.getString("alert");

                // Each new-apartment push appends one {id, pic_url} entry, and the "" branch
                // starts a new array. For example, stored [{"id":"7"}] plus apartment_id "9"
                // becomes [{"id":"7"},{"id":"9"}]. An id that is pushed twice is appended twice.
                // apartment_id is required, and pic_url becomes "" when absent.
                String jsonStr = PrirovelSpHelper.loadString("apartments_array");

                if (!jsonStr.equals("")) {
                    JSONArray ja = new JSONArray(jsonStr);
                    JSONObject jo = new JSONObject();
                    jo.put("id", joContent.getString("apartment_id"));
                    jo.put("pic_url", joContent.optString("pic_url"));
                    ja.put(jo);

                    PrirovelSpHelper.saveString("apartments_array", ja.toString());
                } else {
                    JSONArray ja = new JSONArray();
                    JSONObject jo = new JSONObject();
                    jo.put("id", joContent.getString("apartment_id"));
                    jo.put("pic_url", joContent.optString("pic_url"));
                    ja.put(jo);

                    PrirovelSpHelper.saveString("apartments_array", ja.toString());
                }
            }


            // push_mode is 1 for new-apartment, 2 for proximity and 3 for open-url.
            // NotificationsBroadcastReceiver uses 4 and 5 for its own launches.
            Intent resultIntent = new Intent(PrirovelApplication.getAppContext(), ActivitySplash.class);

            if (eventType.equals("new-apartment")) {
                resultIntent.putExtra("push_mode", 1);
            } else if (eventType.equals("proximity")) {
                resultIntent.putExtra("push_mode", 2);
            } else if (eventType.equals("open-url")) {
                resultIntent.putExtra("push_mode", 3);
            }

            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every push, so
            // its push_mode is overwritten by the latest message.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(PrirovelApplication.getAppContext(), 0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            Notification.Builder builder = new Notification.Builder(PrirovelApplication.getAppContext());

            // The localized suitable_for_you text is removed from the title before it is displayed
            // and before the action text is chosen from it.
            titleText = titleText.replace(PrirovelApplication.getAppContext().getString(R.string.suitable_for_you), "");


            // For the three known event types, all three branches set the same title and subtext.
            // new-apartment uses location_name as subtext, where the other two use subtitle.
            // Through Math.min, a 10-character title is kept whole and a 25-character one loses
            // its last 8.
            if (Me.getInstance() != null) {

                if (Me.getInstance().isMale()) {

                    if (eventType.equals("proximity")) {
                        builder.setContentTitle(titleText);
                    } else if (eventType.equals("open-url")) {
                        builder.setContentTitle(titleText);
                    } else if (eventType.equals("new-apartment")) {
                        // Keeps at most the first 17 characters.
                        builder.setContentTitle(titleText.substring(0, Math.min(17, titleText.length())));
                    }

                    // The body text is left empty, so only the title and subtext show.
                    builder.setContentText("").build();

                    if (eventType.equals("proximity")) {
                        builder.setSubText(subtitleText).build();
                    } else if (eventType.equals("open-url")) {
                        builder.setSubText(subtitleText).build();
                    } else if (eventType.equals("new-apartment")) {
                        builder.setSubText(locationName).build();
                    }

                } else {
                    if (eventType.equals("new-apartment")) {
                        builder.setContentTitle(titleText.substring(0, Math.min(17, titleText.length())));
                    } else if (eventType.equals("proximity") || eventType.equals("open-url")) {
                        builder.setContentTitle(titleText);
                    }


                    builder.setContentText("").build();

                    if (eventType.equals("proximity")) {
                        builder.setSubText(subtitleText).build();
                    } else if (eventType.equals("open-url")) {
                        builder.setSubText(subtitleText).build();
                    } else if (eventType.equals("new-apartment")) {
                        builder.setSubText(locationName).build();
                    }
                }
            } else {

                if (eventType.equals("new-apartment")) {
                    builder.setContentTitle(titleText.substring(0, Math.min(17, titleText.length())));
                } else if (eventType.equals("proximity") || eventType.equals("open-url")) {
                    builder.setContentTitle(titleText);
                }


                builder.setContentText("").build();

                if (eventType.equals("proximity")) {
                    builder.setSubText(subtitleText).build();
                } else if (eventType.equals("open-url")) {
                    builder.setSubText(subtitleText).build();
                } else {
                    builder.setSubText(locationName).build();
                }
            }

            // This action string is prefixed with the package name and carries mode 5.
            // NotificationsBroadcastReceiver handles that mode by opening ActivitySplash with
            // push_mode 5 and cancelling notification 0.
            Intent foundReceive = new Intent(PrirovelApplication.getAppContext().getPackageName() + ".ACTION_NOTIFICATION_PRIROVEL_FOUND");
            foundReceive.putExtra("mode", 5);

            // The fixed request code 12345 with FLAG_UPDATE_CURRENT makes every push share this
            // one broadcast PendingIntent.
            PendingIntent pendingIntentFound = PendingIntent.getBroadcast(PrirovelApplication.getAppContext(), 12345, foundReceive, PendingIntent.FLAG_UPDATE_CURRENT);


            builder.setContentIntent(resultPendingIntent).build();
            // Android requires a small icon before a notification can be posted.
            builder.setSmallIcon(R.drawable.ic_notification).build();

            //add Prirovel's logo
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop the large icon is ic_notification; later versions use
                // ic_notification2.
                builder.setLargeIcon(BitmapFactory.decodeResource(PrirovelApplication.getAppContext().getResources(), R.drawable.ic_notification)).build();
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(PrirovelApplication.getAppContext().getResources(), R.drawable.ic_notification2)).build();
            }




            Notification notif;

            // A Notification is a snapshot of the builder at build time, so notif is reassigned
            // after each later change. Tapping the notification dismisses it.
            notif = builder.setAutoCancel(true).build();

            if (eventType.equals("new-apartment") || eventType.equals("proximity")) {
                //add the "found" action
                String actionText = setupFoundApartmentActionText(titleText);


                // Only new-apartment and proximity pushes get this button. Icon 0 adds no icon
                // image, and the label comes from setupFoundApartmentActionText using the trimmed
                // title.
                notif = builder.addAction(0, actionText, pendingIntentFound).build();
            }


            if (eventType.equals("new-apartment")) {

                // Vibration is added only when the stored silent flag loads as false; otherwise
                // the notification is posted without setting defaults.
                if (!PrirovelSpHelper.loadBooleanDefaultTrue("apartment_notification_silent")) {
                    notif = builder.setDefaults(Notification.DEFAULT_VIBRATE).build();
                }

            } else if (eventType.equals("proximity")) {

                if (!PrirovelSpHelper.loadBooleanDefaultTrue("location_notification_silent")) {
                    notif = builder.setDefaults(Notification.DEFAULT_VIBRATE).build();
                }
            }


            // optString gives "" when pic_url is absent, so such messages are posted without a picture.
            if (joContent.optString("pic_url") != null &&
                    !joContent.optString("pic_url").equals("")) {
                try {
                    // A malformed pic_url throws here and is caught below, so that push is never
                    // posted.
                    URL url = new URL(joContent.getString("pic_url"));

                    // The already-built notif and the builder are handed to the task, which may
                    // rebuild from the builder once the picture arrives.
                    new RetrieveBitmap(notif, builder, null, url).execute();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else {
                NotificationManager notificationManager = (NotificationManager) PrirovelApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 0 is shared with the picture path and with the receiver's cancel(0).
                notificationManager.notify(0, notif);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the English label by default. If the title contains either of the two fixed
     * substrings, it switches to a fixed alternative string. The male and no-user cases use the
     * same alternative, while a non-male user gets a different one.
     */
    private String setupFoundApartmentActionText(String titleText) {
        String actionText;
        if (Me.getInstance() != null) {
            if (Me.getInstance().isMale()) {
                actionText = "Found an apartment? Tap here";
                if (titleText.contains("\u05d3\u05d9\u05e8\u05d4") || titleText.contains("\u05dc\u05d9\u05d3")) {
                    actionText = "\u05de\u05e6\u05d0\u05ea \u05d3\u05d9\u05e8\u05d4? \u05dc\u05d7\u05e5 \u05db\u05d0\u05df";
                }
            } else {
                actionText = "Found an apartment? Tap here";
                if (titleText.contains("\u05d3\u05d9\u05e8\u05d4") || titleText.contains("\u05dc\u05d9\u05d3")) {
                    actionText = "\u05de\u05e6\u05d0\u05ea \u05d3\u05d9\u05e8\u05d4? \u05dc\u05d7\u05e6\u05d9 \u05db\u05d0\u05df";
                }
            }
        } else {
            actionText = "Found an apartment? Tap here";
            if (titleText.contains("\u05d3\u05d9\u05e8\u05d4") || titleText.contains("\u05dc\u05d9\u05d3")) {
                actionText = "\u05de\u05e6\u05d0\u05ea \u05d3\u05d9\u05e8\u05d4? \u05dc\u05d7\u05e5 \u05db\u05d0\u05df";
            }
        }
        return actionText;
    }

    /**
     * Downloads the push picture off the main thread, then posts the notification on the main
     * thread in onPostExecute.
     */
    class RetrieveBitmap extends AsyncTask<Void, Void, Bitmap> {


        public ApartmentHuntLocation apartment;
        public Notification.Builder builder;
        public URL url;
        public Bitmap bm;
        public Notification notification;

        public RetrieveBitmap(Notification notification, Notification.Builder builder, Bitmap bm, URL url) {
            this.builder = builder;
            this.notification = notification;
            this.bm = bm;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // The stream is closed by try-with-resources. Any network or decode exception is
                // swallowed and yields null, which makes onPostExecute post the notification
                // without a picture.
                try (InputStream in = url.openConnection().getInputStream()) {
                    bm = BitmapFactory.decodeStream(in);
                }
                return bm;
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        @SuppressLint("NewApi")
        protected void onPostExecute(Bitmap bm) {

            // With a bitmap, the builder is rebuilt with BigPictureStyle. Without one, the
            // notification built earlier is posted unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (bm != null) {
                    notification = builder.setStyle(new Notification.BigPictureStyle().bigPicture(bm)).build();
                }

                // Priority is set directly on the built Notification object, so it applies whether
                // or not the picture style was added.
                notification.priority = Notification.PRIORITY_MAX;
                NotificationManager notificationManager = (NotificationManager) PrirovelApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(0, notification);
            }
        }
    }
}
