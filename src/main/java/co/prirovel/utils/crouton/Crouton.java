package co.prirovel.utils.crouton;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.LinkedList;

/**
 * A small in-app notification bar: the given view is shown over the top of the activity's content
 * for the configured time and then removed. Croutons shown while another is on screen wait in a
 * queue and follow one after another.
 */
public class Crouton {

    private static final LinkedList<Crouton> QUEUE = new LinkedList<Crouton>();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final View view;
    private Configuration configuration = Configuration.DEFAULT;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Crouton(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public static Crouton make(Activity activity, View customView) {
        return new Crouton(activity, customView);
    }

    public Crouton setConfiguration(Configuration configuration) {
        this.configuration = configuration != null ? configuration : Configuration.DEFAULT;
        return this;
    }

    public Crouton setOnClickListener(View.OnClickListener onClickListener) {
        view.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Puts the crouton in the queue; it appears at once when no other crouton is on screen.
     */
    public void show() {
        if (QUEUE.contains(this)) return;
        QUEUE.add(this);
        if (QUEUE.size() == 1) {
            QUEUE.getFirst().display();
        }
    }

    /**
     * Takes the crouton off the screen, or out of the queue, and shows the next one.
     */
    public void hide() {
        boolean wasShown = !QUEUE.isEmpty() && QUEUE.getFirst() == this;
        if (!QUEUE.remove(this)) return;
        remove();
        if (wasShown) {
            showNext();
        }
    }

    /**
     * Same as hide(): the crouton goes away at once.
     */
    public void cancel() {
        hide();
    }

    /**
     * Removes every crouton that is on screen or waiting.
     */
    public static void cancelAllCroutons() {
        while (!QUEUE.isEmpty()) {
            QUEUE.removeFirst().remove();
        }
    }

    private static void showNext() {
        if (!QUEUE.isEmpty()) {
            QUEUE.getFirst().display();
        }
    }

    private void display() {
        ViewGroup content = activity.isFinishing() ? null : (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            // The activity is gone; skip to the next crouton.
            QUEUE.remove(this);
            showNext();
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        ViewGroup.LayoutParams given = view.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                given != null ? given.height : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // Above any raised toolbar in the content.
        ViewCompat.setTranslationZ(view, 100f);
        content.addView(view, params);
        HANDLER.postDelayed(hideRunnable, configuration.durationInMilliseconds);
    }

    private void remove() {
        HANDLER.removeCallbacks(hideRunnable);
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
