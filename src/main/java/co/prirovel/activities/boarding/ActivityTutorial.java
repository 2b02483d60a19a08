/*
 * Shows a three-page swipeable tutorial with three dot indicators and a next button, and sends the
 * user to the login screen when it ends. MainAdapter inflates a separate layout for each page.
 * After every pager update it calls updateDots with the current page, which fills the matching
 * dot, swaps the button icon and rebinds the button to go to the next page. On the last page the
 * button becomes a check that goes through onBackPressed, which, like the Back key, opens
 * ActivityLogin and finishes this activity. The third page also has a login row that sets
 * loginRequested and calls the inherited onClickLogin.
 */
package co.prirovel.activities.boarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.activities.ActivityFacebook4;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.interfaces.IDots;
import co.prirovel.utils.AnalyticsUtil;

public class ActivityTutorial extends ActivityFacebook4 implements IDots {

    /**
     * Page count returned by the adapter; updateDots handles exactly the indices 0 to 2 that this
     * count produces.
     */
    private static final int NUM_PAGES = 3;
    private ViewPager mPager;
    private Button btnNext;
    private ImageView ivDot1;
    private ImageView ivDot2;
    private ImageView ivDot3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_tutorial);

        AnalyticsUtil.recordEvent("Tutorial Screen Shown");

        this.ivDot1 = (ImageView) findViewById(R.id.iv_dot1);
        this.ivDot2 = (ImageView) findViewById(R.id.iv_dot2);
        this.ivDot3 = (ImageView) findViewById(R.id.iv_dot3);

        btnNext = (Button) findViewById(R.id.btn_arrow_right);
        // This first handler only moves to page 1 and applies until updateDots first runs and
        // replaces it with the handler for the current page.
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(1);
            }
        });

        // mPager is assigned after the button listener above is built; that listener reads it only
        // when clicked.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new MainAdapter());
        mPager.setPageMargin(30);
    }

    @Override
    public void onBackPressed() {
        // Also reached from the check button on the last page, so finishing the tutorial and
        // pressing Back both open the login screen and take the tutorial off the back stack.
        AnalyticsUtil.recordEvent("Tutorial Back Clicked");
        startActivity(new Intent(this, ActivityLogin.class));
        finish();
    }

    private class MainAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each position inflates its own layout and adds it to the container. The inflated
            // view itself is returned as the page key, which isViewFromObject matches by identity.
            // A position outside 0 to 2 adds nothing and returns null.
            LinearLayout ll = null;
            if (position == 0) {
                LayoutInflater inflater = (LayoutInflater) PrirovelApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ll = (LinearLayout) inflater.inflate(R.layout.tutorial1, null);

                String locale = PrirovelSpHelper.loadString("locale");
                if (locale != null && !locale.equals("") && locale.toLowerCase().equals("iw")) {
                }
                if (ll != null)
                    container.addView(ll, 0);
            } else if (position == 1) {
                LayoutInflater inflater = (LayoutInflater) PrirovelApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ll = (LinearLayout) inflater.inflate(R.layout.tutorial2, null);
                if (ll != null)
                    container.addView(ll, 0);
            } else if (position == 2) {
                LayoutInflater inflater = (LayoutInflater) PrirovelApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ll = (LinearLayout) inflater.inflate(R.layout.tutorial3, null);
                RelativeLayout rlLogin = (RelativeLayout) ll.findViewById(R.id.rl_login);
                rlLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.recordEvent("Login Tutorial Screen");
                        // Marks that login was asked for before handing off to the inherited
                        // onClickLogin.
                        loginRequested = true;
                        onClickLogin();
                    }
                });
                if (ll != null)
                    container.addView(ll, 0);
            }

            return ll;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // The key is the page view returned by instantiateItem, so removing it undoes that
            // addView.
            container.removeView((LinearLayout) view);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores whatever it is given.
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // The ViewPager calls this after each round of adding or removing pages, so the dots
            // and button follow whichever page is current once that round ends.
            ViewPager vp = (ViewPager) container;
            int currentItem = vp.getCurrentItem();

            updateDots(currentItem);
        }
    }

    @Override
    public void updateDots(int current) {
        // Each branch fills one dot, sets the arrow or check icon and rebinds the button: page 0
        // moves to 1, page 1 moves to 2, and page 2 finishes through onBackPressed. Any other
        // value changes nothing.
        if (current == 0) {
            ivDot1.setImageResource(R.drawable.icon_circle_full);
            ivDot2.setImageResource(R.drawable.icon_circle_empty);
            ivDot3.setImageResource(R.drawable.icon_circle_empty);
            btnNext.setBackgroundResource(R.drawable.icon_arrow_right);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(1);
                }
            });

            AnalyticsUtil.recordEvent("Tutorial Screen 1 Shown");
        } else if (current == 1) {
            ivDot1.setImageResource(R.drawable.icon_circle_empty);
            ivDot2.setImageResource(R.drawable.icon_circle_full);
            ivDot3.setImageResource(R.drawable.icon_circle_empty);
            btnNext.setBackgroundResource(R.drawable.icon_arrow_right);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(2);
                }
            });

            AnalyticsUtil.recordEvent("Tutorial Screen 2 Shown");
        } else if (current == 2) {
            ivDot1.setImageResource(R.drawable.icon_circle_empty);
            ivDot2.setImageResource(R.drawable.icon_circle_empty);
            ivDot3.setImageResource(R.drawable.icon_circle_full);
            btnNext.setBackgroundResource(R.drawable.icon_check);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.recordEvent("Tutorial Done Clicked");
                    onBackPressed();
                }
            });

            AnalyticsUtil.recordEvent("Tutorial Screen 3 Shown");
        }
    }
}
