/*
 * Button that, outside the layout editor, picks an asset font from the saved locale preference and
 * turns off text transformation. All three constructors call init after super.
 */
package co.prirovel.utils.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import co.prirovel.R;
import co.prirovel.helpers.PrirovelSpHelper;

public class PrirovelButton extends Button {

	public PrirovelButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PrirovelButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PrirovelButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Edit mode is skipped so the layout preview neither reads preferences nor loads asset
		// fonts.
		if (!isInEditMode()) {
			// Set typeface
            Typeface tf = null;
            // When the stored locale is null or empty, tf stays null and null is passed to
            // setTypeface.
            if (PrirovelSpHelper.loadString("locale") != null && !PrirovelSpHelper.loadString("locale").equals("")) {
                if(PrirovelSpHelper.loadString("locale").equals("iw")) {
                    tf = Typeface.createFromAsset(this.getContext().getAssets(), "chalutzim.otf");
                    // This runs after the super constructor, so it replaces any XML padding on all
                    // four sides, with only the top left non-zero.
                    setPadding(0, this.getContext().getResources().getDimensionPixelSize(R.dimen.prirovel_textview_padding_top), 0, 0);
                }
                else {
                    tf = Typeface.createFromAsset(this.getContext().getAssets(), "northernmedium.otf");
                }
            }
			setTypeface(tf);
			// Set no all caps
			setTransformationMethod(null);
		}
	}
}
