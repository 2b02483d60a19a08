/*
 * setViewPager clears the row and builds one TextView per adapter page, then registers an inner
 * listener on the pager. That listener moves the indicator in TabStrip, scrolls the row toward the
 * current tab and forwards each event to the outside listener. TabStrip keeps the page position
 * and scroll fraction that its onDraw reads to place the bar.
 */
package co.prirovel.utils.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.prirovel.R;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles, with a bar
 * under the selected tab that follows the pager as it scrolls. A tap on a tab opens its page
 * unless tab clicks are turned off. Page events of the pager are handed on to the listener set
 * here.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip tabStrip;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private boolean distributeEvenly;
	private boolean clickEnabled = true;
	/**
	 * A left inset of 24dp kept when scrolling to any tab past the very start of the first.
	 */
	private final int titleOffset;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to the viewport width, so weighted tabs can share it when their text
		// is narrower.
		setFillViewport(true);
		if (getBackground() == null) {
			setBackgroundColor(ContextCompat.getColor(context, R.color.utils_tab_background));
		}
		titleOffset = dp(24);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private int dp(float value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	/**
	 * With true, the tabs share the width equally; call before setViewPager.
	 */
	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	/**
	 * Turns page changes by tapping a tab on or off.
	 */
	public void enableOnClickListener(boolean enabled) {
		this.clickEnabled = enabled;
	}

	public void setViewPager(ViewPager viewPager) {
		tabStrip.removeAllViews();
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(new InternalPageListener());
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		PagerAdapter adapter = viewPager.getAdapter();
		// The selected colour is listed first because the first matching state wins; the empty
		// state set matches every other case.
		ColorStateList textColors = new ColorStateList(
				new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
				new int[]{ContextCompat.getColor(getContext(), R.color.utils_tab_text_selected),
						ContextCompat.getColor(getContext(), R.color.utils_tab_text)});
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setTextColor(textColors);
			tab.setPadding(dp(16), dp(12), dp(16), dp(12));
			StateListDrawable background = new StateListDrawable();
			// Only the pressed state gets a colour; in other states the background shows nothing.
			background.addState(new int[]{android.R.attr.state_pressed},
					new ColorDrawable(ContextCompat.getColor(getContext(), R.color.utils_tab_pressed)));
			tab.setBackgroundDrawable(background);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickEnabled) {
						// The tap only asks the pager to change page; the selection and indicator
						// follow through the pager's own callbacks.
						viewPager.setCurrentItem(position);
					}
				}
			});
			// A zero width with weight 1 splits the row equally among all tabs.
			LinearLayout.LayoutParams lp = distributeEvenly
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			tabStrip.addView(tab, lp);
		}
		// Marks the current page's tab as selected and puts the bar under it before any scroll
		// event arrives.
		tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
	}

	private void scrollToTab(int position, float offset) {
		View tab = tabStrip.getChildAt(position);
		if (tab != null) {
			// The target is the tab's left edge plus the scrolled fraction of its width. Example:
			// left 300, width 200, offset 0.5 gives 400, then 376 after the inset at density 1.
			// The first tab at offset 0 scrolls to its own left edge with no inset.
			int x = tab.getLeft() + Math.round(offset * tab.getWidth());
			scrollTo(position > 0 || offset > 0 ? x - titleOffset : x, 0);
		}
	}

	private class InternalPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The strip state is updated before the row scrolls, and the outside listener hears of
			// the scroll only after both.
			tabStrip.onPageScrolled(position, positionOffset);
			scrollToTab(position, positionOffset);
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			tabStrip.setSelectedTab(position);
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/**
	 * The tabs in a row, drawing the bar under the selected one.
	 */
	private static class TabStrip extends LinearLayout {
		private final Paint indicatorPaint = new Paint();
		private final int indicatorHeight;
		private int position;
		private float offset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; without this call the bar would never be
			// drawn.
			setWillNotDraw(false);
			indicatorPaint.setColor(ContextCompat.getColor(context, R.color.utils_tab_indicator));
			indicatorHeight = Math.round(3 * getResources().getDisplayMetrics().density);
		}

		void onPageScrolled(int position, float offset) {
			this.position = position;
			this.offset = offset;
			// The selected tab switches halfway through a swipe: from page 2, an offset of 0.3
			// selects tab 2 and 0.6 selects tab 3.
			setSelectedTab(offset < 0.5f ? position : position + 1);
			invalidate();
		}

		void setSelectedTab(int selected) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setSelected(i == selected);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			View tab = getChildAt(position);
			if (tab == null) return;
			float left = tab.getLeft();
			float right = tab.getRight();
			View next = getChildAt(position + 1);
			// The bar's edges slide toward the next tab in proportion to the offset. Example: a
			// tab spanning 0 to 100, a next tab spanning 100 to 250, and an offset of 0.4 give a
			// bar from 40 to 160.
			if (offset > 0f && next != null) {
				left += (next.getLeft() - left) * offset;
				right += (next.getRight() - right) * offset;
			}
			// The bar is 3dp tall along the bottom edge of the strip.
			canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
		}
	}
}
