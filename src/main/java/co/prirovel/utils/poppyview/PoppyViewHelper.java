package co.prirovel.utils.poppyview;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Puts a bar (the "poppy view") over the bottom of a list. The bar slides out of sight while the
 * list scrolls down and comes back when it scrolls up.
 */
public class PoppyViewHelper {

    private final Activity activity;
    private View poppyView;
    private boolean shown = true;

    public PoppyViewHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Wraps the list (which must be in the activity's views) in a frame with the bar inflated from
     * the layout at its bottom. The list's scroll events still reach the given listener. Returns
     * the bar.
     */
    public View createPoppyViewOnListView(int listViewId, int poppyViewResId, final AbsListView.OnScrollListener onScrollListener) {
        final ListView listView = (ListView) activity.findViewById(listViewId);
        ViewGroup parent = (ViewGroup) listView.getParent();
        int index = parent.indexOfChild(listView);
        ViewGroup.LayoutParams listParams = listView.getLayoutParams();

        FrameLayout frame = new FrameLayout(activity);
        parent.removeView(listView);
        parent.addView(frame, index, listParams);
        frame.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        poppyView = LayoutInflater.from(activity).inflate(poppyViewResId, frame, false);
        FrameLayout.LayoutParams poppyParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        frame.addView(poppyView, poppyParams);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastTop;
            private int lastItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                View first = view.getChildAt(0);
                int top = first == null ? 0 : first.getTop();
                if (firstVisibleItem > lastItem || (firstVisibleItem == lastItem && top < lastTop)) {
                    setShown(false);
                } else if (firstVisibleItem < lastItem || top > lastTop) {
                    setShown(true);
                }
                lastItem = firstVisibleItem;
                lastTop = top;
            }
        });
        return poppyView;
    }

    private void setShown(boolean show) {
        if (show == shown) return;
        shown = show;
        poppyView.animate().translationY(show ? 0 : poppyView.getHeight()).setDuration(300);
    }
}
