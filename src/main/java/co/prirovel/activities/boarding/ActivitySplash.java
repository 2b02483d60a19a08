package co.prirovel.activities.boarding;

import android.content.Intent;
import android.os.Bundle;

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.activities.ActivityWebView;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.activities.apartments.lists.ActivityApartmentsPushed;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.utils.LocaleHelper;

import org.apache.http.Header;

/**
 * The launcher, also opened by notifications with "push_mode" and by the restart after a locale
 * change. It sets the locale, stores the app settings from the server and opens the first screen.
 */
public class ActivitySplash extends ActivityBase {

    /**
     * 1 new apartments, 2 proximity, 3 open the stored url, 4 open an apartment, 5 found an
     * apartment; -1 for a plain start. Only 1, 3 and 5 lead past the hunt screen.
     */
    int pushMode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_splash);

        pushMode = getIntent().getIntExtra("push_mode", -1);

        new LocaleHelper().changeLocale(this);

        PrirovelClientUsage.getPrirovelStrings(this, new PrirovelAsyncHttpResponseHandler(this, false, "") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (requestCode == PrirovelClient.HTTP_SUCCESS) {
                    try {
                        // Ranges and movers data are kept as the JSON their readers parse.
                        PrirovelSpHelper.saveString("rent_values", data.getJSONObject("rent_values").toString());
                        PrirovelSpHelper.saveString("sale_values", data.getJSONObject("sale_values").toString());
                        PrirovelSpHelper.saveString("movers", data.getJSONObject("movers").toString());
                        PrirovelSpHelper.saveBoolean("movers_wv", data.getBoolean("movers_wv"));
                        PrirovelSpHelper.saveBoolean("movers_login", data.getBoolean("movers_login"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Without the server the settings stored by an earlier start stay in use.
                openFirstScreen();
            }
        });
    }

    private void openFirstScreen() {
        Intent intent;
        if (PrirovelSpHelper.loadBoolean("locale_change_no_login")) {
            // The restart after a locale change on the login screen goes back there.
            PrirovelSpHelper.saveBoolean("locale_change_no_login", false);
            intent = new Intent(this, ActivityLogin.class);
        } else if (PrirovelSpHelper.loadString("me").equals("")) {
            intent = new Intent(this, ActivityLogin.class);
        } else if (pushMode == 1) {
            intent = new Intent(this, ActivityApartmentsPushed.class);
        } else if (pushMode == 3) {
            intent = new Intent(this, ActivityWebView.class);
            intent.putExtra("url", PrirovelSpHelper.loadString("url"));
            intent.putExtra("title", getString(R.string.app_name));
        } else if (pushMode == 5) {
            intent = new Intent(this, ActivityMovers1.class);
            intent.putExtra("mode", 5);
        } else {
            intent = new Intent(this, ActivityApartmentsFromHunt.class);
        }
        startActivity(intent);
        finish();
    }
}
