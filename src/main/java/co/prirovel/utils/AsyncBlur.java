/*
 * Blurs a bitmap with Blur.fastblur at a fixed radius of 20 on a background thread, then uses the
 * result on the main thread according to mode. Mode 2 stores the blurred bitmap on the apartment
 * and shows it in the view, which must be an ImageView. Mode 1 sets it as the view's background,
 * through the setter that matches the device's API level. Any other mode blurs but applies
 * nothing.
 */
package co.prirovel.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import co.prirovel.entities.Apartment;

public class AsyncBlur extends AsyncTask<String, Void, String> {

	View view;
	int mode;
	Context mContext;
	Bitmap bitmap;
	/**
	 * Read only in mode 2, so other modes may pass null.
	 */
	Apartment apartment;


	public AsyncBlur(Context ctx, Bitmap bitmap, int mode, View view, Apartment apartment) {
		this.view = view;
		this.mode = mode;
		this.mContext = ctx;
		this.bitmap = bitmap;
		this.apartment = apartment;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... params) {
		// Replaces the field so onPostExecute gets the blurred bitmap; the returned string is
		// never used.
		bitmap = Blur.fastblur(mContext,
				bitmap, 20);
		return "Executed";
	}

	@Override
	protected void onPostExecute(String result) {
		if (mode == 2){
			apartment.setBmListBlurred(bitmap);
			((ImageView) view).setImageBitmap(bitmap);
		}
		else if (mode == 1){
			// JELLY_BEAN is API 16, the first level with View.setBackground.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				setBackgroundV16Plus(view, bitmap);
			} else {
				setBackgroundV16Minus(view, bitmap);
			}
			
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(16)
	private void setBackgroundV16Plus(View view, Bitmap bitmap) {
	    view.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
	}

	private void setBackgroundV16Minus(View view, Bitmap bitmap) {
	    // For older devices, this deprecated constructor builds the drawable without the context's
	    // resources.
	    view.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}

}
