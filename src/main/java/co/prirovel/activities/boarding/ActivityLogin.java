/*
 * Drives the welcome and login screen: a slowly panning background, entry buttons that appear in
 * timed stages, and a language switch that restarts the app. onCreate hides every control at once,
 * then two timers fade them back in at about 1 s and 2 s. The buttons start the inherited login
 * flow, anonymous browsing, or a movers screen chosen by a stored flag. The two flag buttons share
 * the stored "locale" preference with changeLocale: each acts only when the other language is
 * active, flips the value, sends the task to the back, and calls setupRestart, which counts down
 * with toasts, schedules ActivitySplash through AlarmManager and ends the process.
 */
package co.prirovel.activities.boarding;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.prirovel.R;
import co.prirovel.activities.ActivityFacebook4;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.activities.ActivityMovers3;
import co.prirovel.activities.apartments.lists.ActivityApartmentsRandom;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.views.PrirovelTextViewBold;

import com.appsflyer.AppsFlyerLib;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.nineoldandroids.animation.Animator;

import java.util.HashMap;
import java.util.Map;

public class ActivityLogin extends ActivityFacebook4 {
    KenBurnsView ivBackground;
    ImageView ivLogo;
    RelativeLayout rlLanguage;
    RelativeLayout rlLogin;
    /**
     * Kept so each countdown tick can cancel the previous toast before showing the next one.
     */
    Toast toast;
    PrirovelTextViewBold tvTutorial;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login_new);
        AnalyticsUtil.recordEvent("Login Screen Shown");
        ivBackground = (KenBurnsView)findViewById(R.id.iv_background);
        // Each pan and zoom transition of the background lasts 5000 ms.
        RandomTransitionGenerator generator = new RandomTransitionGenerator(5000, new AccelerateDecelerateInterpolator());
        ivBackground.setTransitionGenerator(generator);

        final Button btnRandom = (Button) findViewById(R.id.btn_random);
        final Button btnMovers = (Button) findViewById(R.id.btn_movers);
        rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
        rlLanguage = (RelativeLayout) findViewById(R.id.rl_flags);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        tvTutorial = (PrirovelTextViewBold) findViewById(R.id.tv_tutorial);

        tvTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityLogin.this, ActivityTutorial.class));
            }
        });

        // Zero-duration fade-outs hide every control immediately, so the timed fade-ins below
        // reveal them from nothing.
        YoYo.with(Techniques.FadeOut).duration(0).playOn(rlLanguage);
        YoYo.with(Techniques.FadeOut).duration(0).playOn(rlLogin);
        YoYo.with(Techniques.FadeOut).duration(0).playOn(btnRandom);
        YoYo.with(Techniques.FadeOut).duration(0).playOn(btnMovers);
        YoYo.with(Techniques.FadeOut).duration(0).playOn(ivLogo);
        YoYo.with(Techniques.FadeOut).duration(0).playOn(tvTutorial);

        // Fires once after about 1 s, and the ticks are ignored; the logo and flags then fade in
        // over 1500 ms, finishing at about 2.5 s.
        new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {}
            @Override
            public void onFinish() {
                YoYo.with(Techniques.FadeIn).duration(1500).playOn(ivLogo);
                YoYo.with(Techniques.FadeIn).duration(1500).playOn(rlLanguage);
            }
        }.start();

        // Fires at about 2 s and brings in the tutorial link, the login panel from the left, the
        // anonymous button from the right, and the movers button when it is enabled.
        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                YoYo.with(Techniques.FadeIn).duration(700).playOn(tvTutorial);

                int duration = 700;

                YoYo.with(Techniques.FadeInLeft).duration(duration).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rlLogin.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                }).playOn(rlLogin);

                YoYo.with(Techniques.FadeInRight).duration(duration).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        btnRandom.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                }).playOn(btnRandom);

                // The movers button is animated only when "movers_login" is true; otherwise it
                // stays faded out. It slides from the right unless the stored locale is exactly
                // "en", in which case it slides from the left.
                if (PrirovelSpHelper.loadBoolean("movers_login") ) {
                    Techniques anima = Techniques.FadeInRight;
                    if (PrirovelSpHelper.loadString("locale").equals("en")) {
                        anima = Techniques.FadeInLeft;
                    }
                    YoYo.with(anima).duration(duration).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            btnMovers.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }
                    }).playOn(btnMovers);
                }
            }
        }.start();

        rlLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.recordEvent("Login With ID Click From Login Screen");
                // The flag is set before onClickLogin runs, so the inherited login flow already
                // sees it as true.
                loginRequested = true;
                onClickLogin();
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // The event is sent with an empty value map, so only its name is recorded.
                AppsFlyerLib.trackEvent(ActivityLogin.this, "Login Try Welcome", eventValue);
            }
        });

        btnRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.recordEvent("Login Anonymous");
                // Overwrites the saved "me" value with an empty string before opening the random
                // apartments list, so the stored value is not kept.
                PrirovelSpHelper.saveString("me", "");
                startActivity(new Intent(ActivityLogin.this, ActivityApartmentsRandom.class));
            }
        });

        btnMovers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.recordEvent("Movers Login");
                // The stored "movers_wv" flag decides the entry screen: true opens
                // ActivityMovers3, false opens ActivityMovers1.
                if (PrirovelSpHelper.loadBoolean("movers_wv")) {
                    startActivity(new Intent(ActivityLogin.this, ActivityMovers3.class));
                } else {
                    startActivity(new Intent(ActivityLogin.this, ActivityMovers1.class));
                }
            }
        });

        ImageView ivFlagIL = (ImageView) findViewById(R.id.iv_flag_il);
        ivFlagIL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only when the stored locale is exactly "en"; for example, "en" becomes "iw"
                // through changeLocale and the app restarts about 3 s later. Tapping this flag
                // while the locale is already Hebrew does nothing.
                if (PrirovelSpHelper.loadString("locale").equals("en")) {
                    changeLocale();
                    moveTaskToBack(true);
                    setupRestart();
                }
            }
        });

        ImageView ivFlagUS = (ImageView) findViewById(R.id.iv_flag_us);
        ivFlagUS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String locale = PrirovelSpHelper.loadString("locale");

                // Acts only for "iw" or "he", which changeLocale turns into "en"; this check is
                // case-sensitive, while changeLocale lowercases before comparing.
                if (locale.equals("iw") || locale.equals("he")) {
                    changeLocale();
                    moveTaskToBack(true);
                    setupRestart();
                }
            }
        });

    }

    private void setupRestart() {
        // Ticks roughly once a second for 3 s. The shown number is millisUntilFinished / 1000 with
        // integer division, so 2999 ms shows 2 and 1999 ms shows 1.
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (toast!=null) {
                    // Cancelling first keeps toasts from queuing behind each other, so only the
                    // current count is on screen.
                    toast.cancel();
                }
                toast = Toast.makeText(getApplicationContext(), ActivityLogin.this.getString(R.string.restarting_in) + " " + String.valueOf((millisUntilFinished / 1000)) + "...", Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onFinish() {
                try {
                    // Stored before the restart is scheduled, so the value is written before
                    // System.exit ends the process.
                    PrirovelSpHelper.saveBoolean("locale_change_no_login", true);
                    Intent mStartActivity = new Intent(ActivityLogin.this, ActivitySplash.class);
                    int mPendingIntentId = 123456;
                    // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request
                    // code and intent, so only this launch is scheduled.
                    PendingIntent mPendingIntent = PendingIntent.getActivity(ActivityLogin.this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // A trigger time of 1 ms after the epoch is already past, so AlarmManager
                    // fires as soon as it can and relaunches ActivitySplash after System.exit has
                    // ended the process.
                    mgr.set(AlarmManager.RTC_WAKEUP, 1, mPendingIntent);
                    System.exit(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Toggles between two values: "iw" or "he" in any letter case becomes "en", and every other
     * value, including "en" or an unknown one, becomes "iw". For example, "HE" gives "en".
     */
    private void changeLocale() {
        String currentLocale = PrirovelSpHelper.loadString("locale");

        if (currentLocale.toLowerCase().equals("iw") || currentLocale.toLowerCase().equals("he")) {
            PrirovelSpHelper.saveString("locale", "en");
        } else {
            PrirovelSpHelper.saveString("locale", "iw");
        }
    }

    /**
     * onStart and onStop only delegate to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
