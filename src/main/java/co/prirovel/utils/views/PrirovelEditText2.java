/*
 * Edit text that, outside the layout editor, sets an asset font chosen by the stored locale and
 * padding from two dimensions; PrirovelEditText3 repeats this body line for line.
 */
package co.prirovel.utils.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import co.prirovel.R;
import co.prirovel.helpers.PrirovelSpHelper;

/**
 * Same as PrirovelEditText, but with the top padding taken from a separate dimension.
 */
public class PrirovelEditText2 extends EditText {

	public PrirovelEditText2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PrirovelEditText2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PrirovelEditText2(Context context) {
		super(context);
		init();
	}

	private void init() {
		if (!isInEditMode()) {
			// Set typeface
            Typeface tf = null;
            // An "iw" value picks the first font and any other non-empty value picks the second; a
            // null or empty preference leaves tf null, so no asset font is set.
            if (PrirovelSpHelper.loadString("locale") != null && !PrirovelSpHelper.loadString("locale").equals("")) {
                if(PrirovelSpHelper.loadString("locale").equals("iw"))
                    tf = Typeface.createFromAsset(this.getContext().getAssets(), "chalutzim.otf");
                else
                    tf = Typeface.createFromAsset(this.getContext().getAssets(), "northernmedium.otf");
            }
			setTypeface(tf);
			// Set padding
            setPadding(
                    this.getContext().getResources().getDimensionPixelSize(R.dimen.prirovel_edittext_padding),
                    this.getContext().getResources().getDimensionPixelSize(R.dimen.prirovel_edittext2_padding),
                    this.getContext().getResources().getDimensionPixelSize(R.dimen.prirovel_edittext_padding),
                    this.getContext().getResources().getDimensionPixelSize(R.dimen.prirovel_edittext_padding));
		}
	}
}
