package co.prirovel.helpers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Sets alpha, scale and horizontal offset per page from its position, where 0 is the centred
 * page, -1 is one page to the left and 1 is one page to the right.
 */
public class ReaderViewPagerTransformer implements ViewPager.PageTransformer {
    private final TransformType mTransformType;

    public ReaderViewPagerTransformer(TransformType transformType) {
        mTransformType = transformType;
    }

    private static final float MIN_ALPHA_SLIDE = 0.35f;
    private static final float MIN_ALPHA_ZOOM = 0.5f;
    private static final float MIN_SCALE_ZOOM = 0.85f;
    private static final float MIN_SCALE_DEPTH = 0.75f;
    private static final float SCALE_FACTOR_SLIDE = 0.85f;


    @Override
    public void transformPage(View page, float position) {
        float alpha = 1;
        float scale = 1;
        float translationX = 0;

        switch (mTransformType) {

            case FLOW:
                // FLOW only rotates the page and returns early, so alpha, scale and
                // translation are left untouched.
                page.setRotationY(position * -30);
                return;

            case SLIDE_OVER:
                if (position < 0 && position > -1) { // (-1,0)
                    // Worked example: position -0.5 gives |0.5 - 1| * 0.15 + 0.85 = 0.925; the
                    // scale is 1 at position 0 and nears 0.85 toward -1.
                    scale = Math.abs(Math.abs(position) - 1) * (1.0f - SCALE_FACTOR_SLIDE) + SCALE_FACTOR_SLIDE;

                    alpha = Math.max(MIN_ALPHA_SLIDE, 1 - Math.abs(position));

                    // The positive offset cancels the normal scroll, so the leaving page stays
                    // put while the next one slides over it.
                    translationX = (position * -page.getWidth());

                    if (translationX <= -page.getWidth()) {
                        translationX = 0;
                    }

                }
                break;

            case DEPTH:
                // Only a page right of centre is changed; e.g. position 0.5 gives alpha 0.5,
                // scale 0.75 + 0.25 * 0.5 = 0.875 and translationX of minus half the width,
                // which pins it beneath the current page instead of scrolling in.
                if (position > 0 && position < 1) { // (0,1)
                    alpha = 1 - position;
                    scale = MIN_SCALE_DEPTH + (1 - MIN_SCALE_DEPTH) * (1 - Math.abs(position));
                    translationX = (-position * page.getWidth());
                }
                break;

            case ZOOM:
                if (position >= -1 && position <= 1) {
                    // At position 0.1 the scale is 0.9 and alpha = 0.5 + (0.9 - 0.85) / 0.15 *
                    // 0.5 ≈ 0.667; beyond |position| 0.15 the scale stays at 0.85 and alpha at
                    // 0.5.
                    scale = Math.max(MIN_SCALE_ZOOM, 1 - Math.abs(position));
                    alpha = MIN_ALPHA_ZOOM + (scale - MIN_SCALE_ZOOM) / (1 - MIN_SCALE_ZOOM) * (1 - MIN_ALPHA_ZOOM);

                    float vMargin = page.getHeight() * (1 - scale) / 2;
                    float hMargin = page.getWidth() * (1 - scale) / 2;

                    // The margins shift the scaled page back toward the centre from whichever
                    // side it sits on.
                    if (position < 0)
                        translationX = (hMargin - vMargin / 2);
                    else
                        translationX = (-hMargin + vMargin / 2);
                }
                break;

            default:
                // An unmatched type returns without touching the page.
                return;
        }

        // This is reached for SLIDE_OVER, DEPTH and ZOOM; pages outside each mode's range get
        // the defaults 1, 0 and 1, which resets any earlier transform.
        page.setAlpha(alpha);
        page.setTranslationX(translationX);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }

    public enum TransformType {
        FLOW,
        DEPTH,
        ZOOM,
        SLIDE_OVER
    }
}
