/*
 * Extends the async HTTP library's response handler so a request can show a progress dialog, keep
 * its JSON reply and report errors to the screen that started it. The constructor casts the
 * context to ActivityBase to get the IHttp callback. If the cast fails, iHttp stays null and every
 * message is skipped. onStart creates the dialog and onFinish dismisses it, so pb lives for one
 * request. The server-error and failure paths both reset the static PrirovelClient.urlOnRequest.
 */
package co.prirovel.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.entities.Me;
import co.prirovel.interfaces.IHttp;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PrirovelAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

	ProgressDialog pb;
	Context mContext;
	boolean isShowLoader = false;
	public boolean requestStatus = false;
	/**
	 * Stays -1 unless a successful reply carries a response_code member.
	 */
	public int requestCode = -1;
	/**
	 * Null until onSuccess parses a body; a body that is not JSON leaves the previous value,
	 * because the JSONObject constructor throws before the assignment.
	 */
	public JSONObject data;
	public String requestString = "";
	String textToShow = "";
	IHttp iHttp;


	public PrirovelAsyncHttpResponseHandler(Context ctx, boolean isShowLoader, String textToShow) {
		mContext = ctx;
		this.isShowLoader = isShowLoader;
		this.textToShow = textToShow;
		try {
			iHttp = (ActivityBase) ctx;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void
	onFinish() {
		if(isShowLoader)
			hideLoader();

		super.onFinish();
	}

	/**
	 * Called from onStart only when isShowLoader is true; a failure building or showing the dialog
	 * is logged and the request goes on without it.
	 */
	public void showLoader() {
		try{
			pb = new ProgressDialog(mContext);
			pb.setTitle(mContext.getString(R.string.loading));
			pb.setMessage(textToShow);
			pb.show();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public void hideLoader() {
		try{
			// Repeated calls are harmless: after the first dismiss pb is null, so a second call
			// does nothing.
			if(pb != null) {
				pb.dismiss();
				pb = null;
			}}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onStart() {

		if (isShowLoader)
			try{
				showLoader();
			}catch (Exception ex){
				ex.printStackTrace();
			}

		super.onStart();
	}


	@Override
	public void onSuccess(int statusCode, Header[] headers, byte responseBody[]) {
		try {

			// The body is decoded with the platform default charset; a JSONException here jumps to
			// the outer catch and nothing is shown.
			data = new JSONObject(new String(responseBody));
			Log.d("response: ", data.toString());

			if (data.has("response_code"))
				requestCode = data.getInt("response_code");

			// Any exception while reading the errors member is caught by the inner handler, so the
			// outer catch only sees failures to parse the body itself.
			try {
				if (data.has("errors")) {
					JSONObject errors = data.getJSONObject("errors");

					String key,error;
					if (errors.length() > 0) {
						Iterator<String> iterator = errors.keys();

						// Only the first key the iterator returns is reported, with the first
						// string of its array; for {"errors":{"email":["taken","invalid"]}} the
						// screen gets "taken".
						if (iterator.hasNext()){
							key = iterator.next();
							error = errors.getJSONArray(key).getString(0);
							if (iHttp != null)
								iHttp.showResponseMessage(error, "" , 42);
						}

					}
				}} catch (Exception ex) {
				ex.printStackTrace();
				// Reached when an error value is not an array; without a screen nothing is shown.
				if (iHttp != null)
					iHttp.showResponseMessage(mContext.getString(R.string.error_again_male),"" , 42);
				// The exception is thrown and caught at once, so the only effect is clearing the
				// shared request URL.
				try {
					throw new Exception("Request failed: " + PrirovelClient.urlOnRequest);
				}catch (Exception e){
					PrirovelClient.urlOnRequest="";
				}
			}

		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte response[], Throwable e) {

		// Failure text is shown only for requests that displayed a loader and have a screen. The
		// current user's gender picks the male or female wording, and with no current user the
		// male wording is used.
		if(isShowLoader && iHttp != null) {
			if (Me.getInstance() != null) {
				if (Me.getInstance().isMale())
					iHttp.showResponseMessage(mContext.getString(R.string.oops), mContext.getString(R.string.error_again_male), 42);
				else
					iHttp.showResponseMessage(mContext.getString(R.string.oops), mContext.getString(R.string.error_again_female), 42);
			} else {
				iHttp.showResponseMessage(mContext.getString(R.string.oops), mContext.getString(R.string.error_again_male), 42);
			}
		}

		try {
			throw new Exception("Request failed: " + PrirovelClient.urlOnRequest);
		}catch (Exception ex){
			PrirovelClient.urlOnRequest="";
		}
	}
}
