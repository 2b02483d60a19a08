package co.prirovel.utils.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page changes can be slowed down and whose swiping can be turned off.
 */
public class SmartViewPager extends ViewPager {

	private boolean pagingEnabled = true;
	private ScaledScroller scroller;

	public SmartViewPager(Context context) {
		super(context);
	}

	public SmartViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Multiplies the duration of every page scroll by the factor (2 is twice as slow).
	 */
	public void setScrollDurationFactor(double factor) {
		if (scroller == null) {
			scroller = new ScaledScroller(getContext());
			try {
				// ViewPager has no public way to set its scroller.
				Field field = ViewPager.class.getDeclaredField("mScroller");
				field.setAccessible(true);
				field.set(this, scroller);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		scroller.factor = factor;
	}

	/**
	 * With paging off, swipes do not change the page; setCurrentItem still does.
	 */
	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}

	private static class ScaledScroller extends Scroller {
		// Quick start, gentle stop.
		private static final Interpolator INTERPOLATOR = new Interpolator() {
			@Override
			public float getInterpolation(float t) {
				t -= 1.0f;
				return t * t * t * t * t + 1.0f;
			}
		};

		double factor = 1;

		ScaledScroller(Context context) {
			super(context, INTERPOLATOR);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
