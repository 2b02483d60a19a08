/*
 * Rebuilds a rounded-rectangle clip path whenever the size changes and clips the normal ImageView
 * drawing to it. As a result, content outside the rounded outline is not shown.
 */
package co.prirovel.utils.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.prirovel.R;

/**
 * ImageView that shows its content with rounded corners.
 */
public class RoundedImageView extends ImageView {

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = getResources().getDimension(R.dimen.utils_rounded_image_radius);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        // reset drops the previous outline; without it each size change would add another shape to
        // the path.
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // restoreToCount removes the clip after drawing, so it does not affect what is drawn next
        // on this canvas.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
