/*
 * Text view that, outside the layout editor, takes its font from the saved locale preference. For
 * the matching locales it also replaces its padding with a top-only inset.
 */
package co.prirovel.utils.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.helpers.PrirovelSpHelper;

public class PrirovelTextView extends TextView {

	public PrirovelTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PrirovelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PrirovelTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		if (!isInEditMode()) {
			// Set typeface
            Typeface tf = null;
            if (PrirovelSpHelper.loadString("locale") != null && !PrirovelSpHelper.loadString("locale").equals("")) {
                // Accepts "he" as well as "iw", while the other views here match only "iw". Any
                // other non-empty value gets the second font and keeps its padding as set by XML.
                if(PrirovelSpHelper.loadString("locale").equals("iw") || PrirovelSpHelper.loadString("locale").equals("he")) {
                    tf = Typeface.createFromAsset(this.getContext().getAssets(), "chalutzim.otf");
                    setPadding(0, this.getContext().getResources().getDimensionPixelSize(R.dimen.prirovel_textview_padding_top), 0, 0);
                }
                else {
                    tf = Typeface.createFromAsset(this.getContext().getAssets(), "northernmedium.otf");
                }
            }
			// With a null or empty locale, tf is null, so no asset font is applied.
			setTypeface(tf);
		}
	}
}
