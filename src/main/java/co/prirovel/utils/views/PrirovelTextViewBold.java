/*
 * Text view that, outside the layout editor, applies one of two heavier asset fonts chosen by the
 * stored locale and leaves padding untouched. Its font files differ from those of the other views
 * here.
 */
package co.prirovel.utils.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import co.prirovel.helpers.PrirovelSpHelper;

public class PrirovelTextViewBold extends TextView {

	public PrirovelTextViewBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PrirovelTextViewBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PrirovelTextViewBold(Context context) {
		super(context);
		init();
	}

	private void init() {
		if (!isInEditMode()) {
			// Set typeface
            Typeface tf = null;
            if (PrirovelSpHelper.loadString("locale") != null && !PrirovelSpHelper.loadString("locale").equals("")) {
            // Only "iw" selects the first font; other non-empty values take the second, and a null
            // or empty preference leaves tf null.
            if(PrirovelSpHelper.loadString("locale").equals("iw"))
                tf = Typeface.createFromAsset(this.getContext().getAssets(), "chalutzim_bold.otf");
            else
                tf = Typeface.createFromAsset(this.getContext().getAssets(), "northernheavy.otf");
            }
			setTypeface(tf);
		}
	}
}
