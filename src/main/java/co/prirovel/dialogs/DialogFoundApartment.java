/*
 * Offers three reason rows for hiding an apartment. A tap shows a message through the hosting
 * activity, hands the apartment to the listener, and sends a hide request carrying the reason
 * code. The apartment field is package-visible and is read in onClick, so it must hold a non-null
 * apartment before any row is tapped.
 */
package co.prirovel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.entities.Apartment;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.interfaces.IDialogDismissWithData;

import org.apache.http.Header;

public class DialogFoundApartment extends Dialog implements View.OnClickListener {

    Context mContext;

    IDialogDismissWithData dismissListener;
    Apartment apartment;

    RelativeLayout rlNotForMe, rlRented, rlIncorrect;

    public void setOnDismissCustomListener(IDialogDismissWithData iDialogDismissWithData) {
        dismissListener = iDialogDismissWithData;
    }

    /**
     * Unlike the option dialogs, no window feature is requested here, so the theme decides whether
     * a title area appears.
     */
    public DialogFoundApartment(final Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_found_apartment);
        this.mContext = context;
        findViews();
    }

    public void findViews() {
        rlNotForMe = (RelativeLayout) this.findViewById(R.id.rl_not_for_me);
        rlNotForMe.setOnClickListener(this);

        rlRented = (RelativeLayout) this.findViewById(R.id.rl_rented);
        rlRented.setOnClickListener(this);

        rlIncorrect = (RelativeLayout) this.findViewById(R.id.rl_incorrect);
        rlIncorrect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Codes sent to the server: not-for-me is "1", rented is "2", incorrect is "3". A click
        // from any other view leaves the code empty.
        String reasonType = "";
        if (v.getId() == R.id.rl_not_for_me) {
            reasonType = "1";
        } else if (v.getId() == R.id.rl_rented) {
            reasonType = "2";
        } else if (v.getId() == R.id.rl_incorrect) {
            reasonType = "3";
        }

        // Requires the dialog's context to be an ActivityBase, otherwise this cast throws
        // ClassCastException.
        ActivityBase activityBase = (ActivityBase) mContext;
        activityBase.showCustomViewCrouton(mContext.getString(R.string.irrelevant_not_show_anymore), "", 41, 1, null);

        // The listener is notified before the request is sent, so the caller can remove the
        // apartment without waiting for the server. A null listener would throw here and the
        // request would not be sent.
        dismissListener.dismissWithData(apartment);
        // Example: tapping the rented row sends the apartment id as a string with reason "2".
        PrirovelClientUsage.hideApartment(String.valueOf(apartment.getId()), reasonType,
                new PrirovelAsyncHttpResponseHandler(mContext, false, "") {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        if (requestCode == PrirovelClient.HTTP_SUCCESS) {
                        }
                    }
                });
    }
}
