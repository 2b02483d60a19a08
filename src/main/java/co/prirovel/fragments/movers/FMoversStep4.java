/*
 * Shows the fourth step: a grid of image slots backed by the hosting ActivityMovers1's images
 * list, which starts with eight empty PrirovelImage entries. openImageChoiceDialog offers the
 * gallery or the camera, and populateImage places a bitmap in slot pos or appends it.
 * populateImage then uploads the stream under the activity's quoteId and keeps the image marked as
 * uploading until a successful reply. Next and Back call move(4, 5) and move(4, 3).
 */
package co.prirovel.fragments.movers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.adapters.MoversImagesAdapter;
import co.prirovel.entities.PrirovelImage;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.interfaces.IMoversQuotes;

import java.io.InputStream;

import org.apache.http.Header;

public class FMoversStep4 extends FMoversStepBase {

	// Fields
	GridView gv;

	// Variables
	protected static final int ACTIVITY_RESULT_LOAD_IMAGE = 1000;

	/**
	 * Sets how many empty slots are created; a pos below this value reuses a slot.
	 */
	private static final int MAX_GRID_ITEMS = 8;
	
	MoversImagesAdapter adapter;
	/**
	 * pos is the index of the slot that populateImage fills; it is public and is not changed in
	 * this class.
	 */
	public int pos = 0;
	PrirovelImage image = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		tvNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				iMoversQuotes.move(4, 5);
			}
		});

		tvBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				iMoversQuotes.move(4, 3);
			}
		});
		
		// Slots are created only when the list is empty, so returning to this step keeps the
		// earlier images.
		if(((ActivityMovers1) getActivity()).images == null || ((ActivityMovers1) getActivity()).images.isEmpty())
		{
			for(int i = 0; i < MAX_GRID_ITEMS; i++)
			{
				((ActivityMovers1) getActivity()).images.add(new PrirovelImage(null, false));
			}
		}

		// The adapter shares the activity's list, so changes to its entries appear after
		// notifyDataSetChanged.
		adapter = new MoversImagesAdapter(getActivity(), ((ActivityMovers1) getActivity()).images, this);
		gv.setAdapter(adapter);
	}

	public void populateImage(InputStream imageStream, Bitmap finalImage) 
	{
		// For example, pos 3 sets the bitmap of slot 3, while pos 8 appends a ninth entry.
		if(pos < MAX_GRID_ITEMS)
		{
			image = ((ActivityMovers1) getActivity()).images.get(pos);
			image.setBitmap(finalImage);
		}
		else 
		{
			//positions beyond the fixed grid slots get a new image appended.
			image = new PrirovelImage(finalImage, false);
			((ActivityMovers1) getActivity()).images.add(image);
		}
		
		// The uploading flag is set before the request. It is cleared only when a reply arrives
		// with HTTP_SUCCESS and an asset_id.
		image.setUploading(true);
		// The callback captures this final copy, because the image field is replaced on each later
		// call.
		final PrirovelImage uploaded = image;

		PrirovelClientUsage.sendQuoteImage(((ActivityMovers1) getActivity()).quoteId, imageStream,
				new PrirovelAsyncHttpResponseHandler(getActivity(), false,
						getString(R.string.publish_uploading_image)) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// On any other code, or if reading asset_id throws, the image stays marked
						// as uploading.
						if (requestCode == PrirovelClient.HTTP_SUCCESS)
							try {
								// The image this upload was sent for, even if another was picked
								// before this reply arrived.
								uploaded.setAssetableId(data.getLong("asset_id"));
								uploaded.setUploading(false);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				});
		
		// The grid is refreshed at once, showing the new bitmap and its uploading state before the
		// reply arrives.
		adapter.notifyDataSetChanged();
	}

	public void openImageChoiceDialog() {
		Intent gallery = new Intent(Intent.ACTION_GET_CONTENT, null);
		gallery.setType("image/*");
		gallery.addCategory(Intent.CATEGORY_OPENABLE);
		// The camera is added as an extra initial intent next to the gallery picker.
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INTENT, gallery);
		chooser.putExtra(Intent.EXTRA_TITLE, getString(R.string.image_source));

		Intent[] intentArray = { camera };
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
		getActivity().startActivityForResult(chooser, ACTIVITY_RESULT_LOAD_IMAGE);
	}

	/**
	 * Returns true for an empty string, since no character is checked.
	 */
	public boolean isNumeric(String str) {
		boolean isOnlyNumbers = true;
		for (char c : str.toCharArray())
			if (!Character.isDigit(c)) {
				isOnlyNumbers = false;
				break;
			}
		return isOnlyNumbers;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			iMoversQuotes = (IMoversQuotes) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_movers_step4, container, false);
		tvNext = (TextView) v.findViewById(R.id.tv_left);
		tvBack = (TextView) v.findViewById(R.id.tv_right);
		gv = (GridView) v.findViewById(R.id.gv);
		
		return v;
	}
}
