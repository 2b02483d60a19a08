package co.prirovel.activities;

import android.os.Bundle;

import co.prirovel.R;
import co.prirovel.utils.AnalyticsUtil;

/**
 * The movers quote as a web page, opened instead of the ActivityMovers1 wizard when "movers_wv"
 * is set.
 */
public class ActivityMovers3 extends ActivityWebView {

    /**
     * The same moving-quotes page that the drawer opens for other countries.
     */
    static final String MOVERS_URL = "http://www.site.example/en/moving-quotes/?aid=17";

    @Override
    protected String getPageUrl() {
        return MOVERS_URL;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.moving_quotes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "mode" extra names the entry point, as in ActivityMovers1; none means the menu.
        int mode = getIntent().getIntExtra("mode", -1);
        String whereFrom;
        if (mode == 7)
            whereFrom = "From Banner Hunt";
        else if (mode == 10)
            whereFrom = "From Banner Pushed";
        else if (mode == 9)
            whereFrom = "From Banner Search";
        else
            whereFrom = "From Menu";
        AnalyticsUtil.recordEventWithExtra("Android Movers Wizard Start", whereFrom);
    }
}
