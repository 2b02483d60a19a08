/*
 * Sizes the view from dp values and the measured title, then draws everything by hand. onMeasure
 * and onDraw use the same dp helpers. The circle is centred 4dp in from the right edge, the icon
 * or plus is centred in it, and the label pill sits 8dp to its left.
 */
package co.prirovel.utils.floatingactionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import co.prirovel.R;

/**
 * Round action button in the normal colour with an icon in its middle, darker while pressed. A
 * title, when set, is drawn as a label to the left of the circle and is part of the button.
 */
public class FloatingActionButton extends View {

    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MINI = 1;

    private int size = SIZE_NORMAL;
    private int colorNormal;
    private Drawable icon;
    private String title;
    // Used by FloatingActionsMenu for its own button: a plus that turns into a cross.
    boolean drawPlus;
    /**
     * When true, the plus is drawn rotated 45 degrees as a cross; it has no effect unless drawPlus
     * is set.
     */
    boolean plusTurned;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws both the title text and the plus strokes; the stroke width is set just before the plus
     * is drawn.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF labelRect = new RectF();

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorNormal = ContextCompat.getColor(context, R.color.utils_fab_normal);
        labelPaint.setColor(ContextCompat.getColor(context, R.color.utils_fab_label_background));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        setClickable(true);
    }

    public void setSize(int size) {
        this.size = size;
        requestLayout();
        invalidate();
    }

    public void setColorNormalResId(int colorResId) {
        colorNormal = ContextCompat.getColor(getContext(), colorResId);
        invalidate();
    }

    public void setIcon(int drawableResId) {
        icon = ContextCompat.getDrawable(getContext(), drawableResId);
        invalidate();
    }

    public void setTitle(String title) {
        this.title = title;
        setContentDescription(title);
        requestLayout();
        invalidate();
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private int circleSize() {
        // Mini is 40dp and normal is 56dp; at density 2 these are 80 and 112 px.
        return dp(size == SIZE_MINI ? 40 : 56);
    }

    private int labelWidth() {
        if (title == null || title.length() == 0) return 0;
        // The width is the text plus 16dp of padding (8dp on each side inside the pill) plus an
        // 8dp gap between the pill and the circle. An empty or null title gives 0, which also
        // turns off label drawing.
        return Math.round(textPaint.measureText(title)) + dp(16) + dp(8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int margin = dp(4);
        // The measure specs are ignored and a 4dp margin is added on every side. Example at
        // density 2: normal size with a 100px title gives 100 + 48 + 112 + 16 = 276 wide and 128
        // tall.
        setMeasuredDimension(labelWidth() + circleSize() + 2 * margin, circleSize() + 2 * margin);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on state changes so the darker pressed colour shows and clears.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int circle = circleSize();
        float cx = getWidth() - dp(4) - circle / 2f;
        float cy = getHeight() / 2f;

        int color = colorNormal;
        if (isPressed()) {
            // Each channel is scaled to three quarters, for example 200 to 150. Color.rgb makes
            // the result opaque whatever the alpha of the normal colour.
            color = Color.rgb(Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
        }
        circlePaint.setColor(color);
        canvas.drawCircle(cx, cy, circle / 2f, circlePaint);

        // The icon and the plus span half the circle, a quarter on each side of the centre; a
        // 112px circle gives a 56px square.
        int half = circle / 4;
        if (icon != null) {
            icon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            icon.draw(canvas);
        }
        if (drawPlus) {
            textPaint.setStrokeWidth(dp(2));
            // Save and restore keep the rotation from affecting the label drawn afterwards.
            canvas.save();
            canvas.rotate(plusTurned ? 45 : 0, cx, cy);
            canvas.drawLine(cx - half, cy, cx + half, cy, textPaint);
            canvas.drawLine(cx, cy - half, cx, cy + half, textPaint);
            canvas.restore();
        }

        int labelWidth = labelWidth();
        if (labelWidth > 0) {
            float right = cx - circle / 2f - dp(8);
            float textHeight = textPaint.descent() - textPaint.ascent();
            // The pill is the text height plus 4dp above and below, and labelWidth minus the 8dp
            // gap wide, ending 8dp left of the circle.
            labelRect.set(right - (labelWidth - dp(8)), cy - textHeight / 2 - dp(4), right, cy + textHeight / 2 + dp(4));
            canvas.drawRoundRect(labelRect, dp(4), dp(4), labelPaint);
            // The baseline sits at the centre minus half of (descent + ascent); because ascent is
            // negative, this centres the text vertically.
            canvas.drawText(title, labelRect.left + dp(8), cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
