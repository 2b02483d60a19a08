/*
 * Works like AsyncBlur's mode 1, except the caller chooses the blur radius: it blurs in the
 * background, then sets the result as the view's background. On API 16 and above a null result
 * leaves the background unchanged.
 */
package co.prirovel.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

public class AsyncBlurNew extends AsyncTask<Void, Void, String> {

	View view;
	Context mContext;
	Bitmap bitmap;
	int radius;

	public AsyncBlurNew(Context ctx, Bitmap bitmap, View view, int radius) {
		this.view = view;
		this.mContext = ctx;
		this.bitmap = bitmap;
		this.radius = radius;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... params) {
		// The blurred result replaces the field, which the main-thread step then reads.
		bitmap = Blur.fastblur(mContext,
				bitmap, radius);
		return "Executed";
	}

	@Override
	protected void onPostExecute(String result) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundV16Plus(view, bitmap);
		} else {
			setBackgroundV16Minus(view, bitmap);
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(16)
	private void setBackgroundV16Plus(View view, Bitmap bitmap) {
		// Only this API 16+ path checks for null; the older path passes the bitmap straight to the
		// drawable.
		if (bitmap != null){
		    view.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}

	private void setBackgroundV16Minus(View view, Bitmap bitmap) {
	    view.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}

}
