/*
 * Shows three tappable rows and reports the tapped row as index 0, 1 or 2 to a caller-supplied
 * listener. The dialog does not call dismiss itself, so closing it is left to the listener.
 */
package co.prirovel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.interfaces.IDialogDismissWithData;

public class DialogApartmentsGeneralSortOptions extends Dialog implements View.OnClickListener {

    private IDialogDismissWithData dismissListener;

    Context mContext;
    TextView tvTitle;

    RelativeLayout rlOption1, rlOption2, rlOption3;

    public DialogApartmentsGeneralSortOptions(Context context, int theme) {
        super(context, theme);
        mContext = context;

        // Android requires window features to be requested before setContentView, so this order
        // must be kept.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_apartments_sort_options);

        tvTitle = (TextView) this.findViewById(R.id.tv_title);

        rlOption1 = (RelativeLayout) this.findViewById(R.id.rl_option1);
        rlOption1.setOnClickListener(this);

        rlOption2 = (RelativeLayout) this.findViewById(R.id.rl_option2);
        rlOption2.setOnClickListener(this);

        rlOption3 = (RelativeLayout) this.findViewById(R.id.rl_option3);
        rlOption3.setOnClickListener(this);
    }

    /**
     * Must be set before the user can tap a row, because onClick calls the listener without a null
     * check.
     */
    public void setOnDismissCustomListener(IDialogDismissWithData iDialogDismissWithData) {
        dismissListener = iDialogDismissWithData;
    }

    @Override
    public void onClick(View v) {
        // Remains -1 only when the click comes from a view other than the three rows, and the
        // listener then receives -1.
        int choice = -1;
        // Matches the clicked view's id against the rows found in the constructor: row 1 gives 0,
        // row 2 gives 1, row 3 gives 2.
        if (v.getId() == rlOption1.getId()) {
            choice = 0;
        } else if (v.getId() == rlOption2.getId()) {
            choice = 1;
        } else if (v.getId() == rlOption3.getId()) {
            choice = 2;
        }
        dismissListener.dismissWithData(choice);
    }
}
