/*
 * Measures and places children in wrapping lines, using a main axis along each line and a cross
 * axis across lines, so one code path serves both orientations. onMeasure and onLayout apply the
 * same wrap rule, so the measured size matches where the children end up. Each line is as thick as
 * its thickest child. Consecutive lines are separated by the largest cross spacing found in the
 * earlier line.
 */
package co.prirovel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out one after another and starts a new line when the next child does not fit.
 * Horizontal (0) fills rows from left to right, vertical (1) fills columns from top to bottom.
 * Each child's LayoutParams give the space after it along the line (horizontalSpacing in a row,
 * verticalSpacing in a column) and between its line and the next.
 */
public class FlowLayout extends ViewGroup {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/**
	 * Any value other than HORIZONTAL lays out as vertical, because only equality with HORIZONTAL
	 * is tested.
	 */
	private int orientation = HORIZONTAL;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean horizontal = orientation == HORIZONTAL;
		int padMain = horizontal ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
		int padCross = horizontal ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
		int mainSpec = horizontal ? widthMeasureSpec : heightMeasureSpec;
		// With an UNSPECIFIED main axis the limit is never reached, so every child stays on one
		// line.
		int limit = MeasureSpec.getMode(mainSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : MeasureSpec.getSize(mainSpec) - padMain;

		int lineMain = 0, lineCross = 0, lineGap = 0, maxMain = 0, totalCross = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childMain = horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
			int childCross = horizontal ? child.getMeasuredHeight() : child.getMeasuredWidth();
			// The lineMain > 0 guard keeps the first child of a line from wrapping, so a child
			// wider than the limit gets a line of its own instead of forcing an empty line.
			// lineMain already includes the spacing after the previous child, so that spacing
			// counts toward the fit.
			if (lineMain > 0 && lineMain + childMain > limit) {
				totalCross += lineCross + lineGap;
				lineMain = lineCross = lineGap = 0;
			}
			int spacingMain = horizontal ? lp.horizontalSpacing : lp.verticalSpacing;
			int spacingCross = horizontal ? lp.verticalSpacing : lp.horizontalSpacing;
			// This is taken before this child's spacing is added, so the spacing after the last
			// child of a line never widens the layout. Example: limit 100, children 40 wide with
			// spacing 10: max 40 then 90, lineMain 50 then 100, and the third child (100 + 40 >
			// 100) wraps.
			maxMain = Math.max(maxMain, lineMain + childMain);
			lineMain += childMain + spacingMain;
			lineCross = Math.max(lineCross, childCross);
			lineGap = Math.max(lineGap, spacingCross);
		}
		// The last line adds only its thickness; its gap is counted only when another line
		// follows.
		totalCross += lineCross;

		int w = horizontal ? maxMain + padMain : totalCross + padCross;
		int h = horizontal ? totalCross + padCross : maxMain + padMain;
		setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		boolean horizontal = orientation == HORIZONTAL;
		int startMain = horizontal ? getPaddingLeft() : getPaddingTop();
		// Here positions start at the leading padding and the limit is the far edge minus the
		// trailing padding. That makes the test below equivalent to the one in onMeasure, provided
		// the final size equals the measured size.
		int limit = horizontal ? r - l - getPaddingRight() : b - t - getPaddingBottom();
		int main = startMain;
		int cross = horizontal ? getPaddingTop() : getPaddingLeft();
		int lineCross = 0, lineGap = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			int childMain = horizontal ? cw : ch;
			if (main > startMain && main + childMain > limit) {
				cross += lineCross + lineGap;
				main = startMain;
				lineCross = lineGap = 0;
			}
			if (horizontal) {
				child.layout(main, cross, main + cw, cross + ch);
			} else {
				child.layout(cross, main, cross + cw, main + ch);
			}
			main += childMain + (horizontal ? lp.horizontalSpacing : lp.verticalSpacing);
			lineCross = Math.max(lineCross, horizontal ? ch : cw);
			lineGap = Math.max(lineGap, horizontal ? lp.verticalSpacing : lp.horizontalSpacing);
		}
	}

	/**
	 * Params that fail this check are converted through
	 * generateLayoutParams(ViewGroup.LayoutParams), which keeps the casts in onMeasure and
	 * onLayout valid. Converted params start with zero spacing.
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Both spacings stay 0 unless set in code; the XML constructor does not read them.
		 */
		public int horizontalSpacing;
		public int verticalSpacing;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
