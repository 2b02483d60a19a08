package co.prirovel.utils.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A column of action buttons over a main button with a plus. Tapping the main button expands or
 * collapses the menu and tells the listener, which shows or hides the added buttons; the plus
 * turns into a cross while the menu is expanded. The main button sits at the bottom right and the
 * added buttons stack upwards in the order they were added, right-aligned.
 */
public class FloatingActionsMenu extends ViewGroup {

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private final FloatingActionButton mainButton;
    private boolean expanded;
    private OnFloatingActionsMenuUpdateListener listener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainButton = new FloatingActionButton(context);
        mainButton.drawPlus = true;
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(mainButton);
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }

    public void addButton(FloatingActionButton button) {
        addView(button);
    }

    private void toggle() {
        expanded = !expanded;
        mainButton.plusTurned = expanded;
        mainButton.invalidate();
        if (listener != null) {
            if (expanded) {
                listener.onMenuExpanded();
            } else {
                listener.onMenuCollapsed();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height += child.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.layout(right - child.getMeasuredWidth(), bottom - child.getMeasuredHeight(), right, bottom);
            bottom -= child.getMeasuredHeight();
        }
    }
}
