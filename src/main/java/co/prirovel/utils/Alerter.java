/*
 * Builds Android dialogs and toasts on the Context given at construction. It offers one-button
 * alerts, with or without a title and a click handler, and a two-button confirm whose message text
 * is centered. It also offers a non-cancelable, indeterminate progress dialog, which it returns so
 * the caller can dismiss it. The overloads that take no handler share one listener that only
 * closes the dialog.
 */
package co.prirovel.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class Alerter
{

    /**
     * Every dialog and toast is built on this context, so it must be able to show windows (an
     * Activity, for example) when a dialog is wanted.
     */
    private Context mContext;


    public Alerter(Context context)
    {
        this.mContext = context;
    }


    /**
     * A single listener shared by the alerts without a caller handler; a click just dismisses the
     * dialog that was clicked.
     */
    private DialogInterface.OnClickListener dismissDialog = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };


    public void alert(String message, String buttonText)
    {
        AlertDialog alert = new AlertDialog.Builder(mContext).create();
        alert.setMessage(message);
        // The two-argument setButton places the text on the positive button, so a single button is
        // shown.
        alert.setButton(buttonText, dismissDialog);
        alert.show();
    }
    
    public void alert(String message, String buttonText,DialogInterface.OnClickListener handler)
    {
        AlertDialog alert = new AlertDialog.Builder(mContext).create();
        alert.setMessage(message);
        alert.setButton(buttonText, handler);
        alert.show();
    }
    
    public void alert(String title, String message, String buttonText)
    {
        AlertDialog alert = new AlertDialog.Builder(mContext).create();
        alert.setMessage(message);
        alert.setTitle(title);
        alert.setButton(buttonText, dismissDialog);
        alert.show();
    }
    
    public void alert(String title, String message, String buttonText,DialogInterface.OnClickListener handler)
    {
        AlertDialog alert = new AlertDialog.Builder(mContext).create();
        alert.setMessage(message);
        alert.setButton(buttonText, handler);
        alert.setTitle(title);
        alert.show();
    }

    public void confirm(String title,String message,String okButtonText, String cancelButtonText, DialogInterface.OnClickListener handlerOk, DialogInterface.OnClickListener handlerCancel)
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton(okButtonText,handlerOk);
		builder.setNegativeButton(cancelButtonText,handlerCancel);
		// The builder's show creates and displays the dialog; the message view can only be looked
		// up after this call.
		AlertDialog dialog = builder.show();

		// make message text align center
		TextView messageText = (TextView) dialog
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		dialog.show();

    }
    
    public void confirm1Text1ButonWithHandler(String message,String okButtonText, DialogInterface.OnClickListener handlerOk)
    {
        AlertDialog alert = new AlertDialog.Builder(mContext).create();
        alert.setMessage(message);
        // Sets the positive button explicitly, like the untitled one-button alert, with the
        // caller's handler running on click.
        alert.setButton(DialogInterface.BUTTON_POSITIVE,okButtonText, handlerOk);
        alert.show();
    }

    public void toast(String text)
    {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    public void toast(String text, int duration)
    {
        // The duration is expected to be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast.makeText(mContext, text, duration).show();
    }
    
    public ProgressDialog progressDialog(String title, String message)
    {
    	ProgressDialog pd = new ProgressDialog(mContext);
     	pd.setTitle(title);
     	pd.setMessage(message);
     	// With cancel disabled, back and outside taps do not close it; the caller has to dismiss
     	// the returned dialog.
     	pd.setCancelable(false);
     	pd.setIndeterminate(true);
     	pd.show();
     	return pd;
    }

}
