package co.prirovel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import co.prirovel.entities.PrirovelHashtagItem;
import co.prirovel.http.PrirovelClient;
import co.prirovel.singletons.PrirovelLocationManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The application: holds the one PrirovelClient, the general tags, the analytics clients and the
 * activity in front. When no activity of the app resumes within a short time of the last pause,
 * the app counts as in the background and location updates are paused.
 */
public class PrirovelApplication extends Application {

    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    /**
     * Longer than the pause-to-resume gap between two of the app's own activities.
     */
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    private static PrirovelApplication instance;

    private PrirovelClient prirovelClient;
    private Tracker mTracker;
    private final List<PrirovelHashtagItem> tags = new ArrayList<PrirovelHashtagItem>();
    private Activity mCurrentActivity;

    private Timer mActivityTransitionTimer;
    public boolean wasInBackground;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prirovelClient = new PrirovelClient(this);
        PrirovelLocationManager.getInstance().initLocationManager();
    }

    public static Context getAppContext() {
        return instance;
    }

    public PrirovelClient getPrirovelClient() {
        return prirovelClient;
    }

    /**
     * The general tags, filled by LocaleHelper; empty until then, never null.
     */
    public List<PrirovelHashtagItem> getTags() {
        return tags;
    }

    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        }
        return mTracker;
    }

    public MixpanelAPI getmMixpanel() {
        return MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.mCurrentActivity = currentActivity;
    }

    /**
     * Called when an activity pauses; unless another activity resumes in time, marks the app as in
     * the background and pauses location updates.
     */
    public void startActivityTransitionTimer() {
        stopTimer();
        mActivityTransitionTimer = new Timer();
        mActivityTransitionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                wasInBackground = true;
                PrirovelLocationManager.getInstance().pause();
            }
        }, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * Called when an activity resumes, after it has read wasInBackground.
     */
    public void stopActivityTransitionTimer() {
        stopTimer();
        wasInBackground = false;
    }

    private void stopTimer() {
        if (mActivityTransitionTimer != null) {
            mActivityTransitionTimer.cancel();
            mActivityTransitionTimer = null;
        }
    }
}
