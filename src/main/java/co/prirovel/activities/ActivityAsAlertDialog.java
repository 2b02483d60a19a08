/*
 * Shows one alert built from the not_title and not_text intent extras and finishes the activity
 * when its OK button is tapped.
 */
package co.prirovel.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import co.prirovel.R;
import co.prirovel.utils.Alerter;

public class ActivityAsAlertDialog extends Activity {

	String title  = "";
	String message = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStringExtra gives null for a missing extra, so the alert then gets a null title or
		// message.
		title = getIntent().getStringExtra("not_title");
		message = getIntent().getStringExtra("not_text");
		
		new Alerter(this).alert(title, message, getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}
}
