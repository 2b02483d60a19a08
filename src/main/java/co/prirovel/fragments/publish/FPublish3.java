/*
 * Third publish step: it shows one row per apartment photo, lets the user pick or shoot an image
 * for a row, uploads that image at once, and writes the rows back into the host activity's
 * apartment before moving on to step 4. The list field is shared with the adapter, so rebuilding
 * or editing it and then calling notifyDataSetChanged is how the screen updates.
 * setImagesFromApartment and setItems rebuild the list and leave the "add image" row last. A tap
 * stores the row index in pos and starts a chooser through the activity, and setImageBitmap later
 * uses pos to decide where the chosen bitmap goes.
 */
package co.prirovel.fragments.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import co.prirovel.R;
import co.prirovel.activities.bases.ActivityPublishBase;
import co.prirovel.adapters.PublishImagesAdapter;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.PrirovelImage;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.interfaces.IPublishApartment;
import co.prirovel.singletons.GsonWrapper;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.ApartmentUtil;
import co.prirovel.utils.DateUtil;
import co.prirovel.utils.views.PrirovelTextViewBold;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FPublish3 extends FPublishBase {

    /**
     * Passed to the activity's startActivityForResult, so the host activity, not this fragment,
     * receives the picked image.
     */
    protected static final int ACTIVITY_RESULT_LOAD_IMAGE = 1000;
    PublishImagesAdapter adapter;
    ListView lv;
    /**
     * Index of the last tapped row; setImageBitmap compares it with the last index to choose
     * between inserting a row and replacing one.
     */
    public int pos;

    List<InputStream> imagesToServer = new ArrayList<InputStream>();
    /**
     * Rows backing the adapter; the same instance is handed to each new adapter, so changes here
     * show up after notifyDataSetChanged.
     */
    List<PrirovelImage> list = new ArrayList<PrirovelImage>();
    RelativeLayout rlAddImage;

    /**
     * Row that most recently received a bitmap; later picks reassign it.
     */
    PrirovelImage pi = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Measures the background once, on the first pre-draw, and removes the listener so the
        // sizes are read a single time; the base class uses them to size the map request.
        ViewTreeObserver vtoBackground = ivBackground.getViewTreeObserver();
        vtoBackground.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ivBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                width = ivBackground.getMeasuredWidth();
                height = ivBackground.getMeasuredHeight();

                return true;
            }
        });

        // Builds the rows from the apartment and binds them before the navigation buttons are
        // wired.
        setImagesFromApartment();

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Images are written first so the apartment carries them into step 4 and into the
                // save request below.
                setImagesToApartmentObject();
                iPublish.move(((ActivityPublishBase) getActivity()).STEP3, ((ActivityPublishBase) getActivity()).STEP4);
                // The save request runs only when the apartment's status is not "active"; it sends
                // "active", and the apartment parsed from the reply replaces the activity's copy.
                if(!((ActivityPublishBase) getActivity()).apartment.getStatus().equals("active")) {
                    PrirovelClientUsage.addNewApartment("active", ((ActivityPublishBase) getActivity()).apartment, null, new PrirovelAsyncHttpResponseHandler(getActivity(), true, getActivity().getString(R.string.publish_saving_details)) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The reply object is read from the handler's data field after the
                            // base handler has processed the response.
                            super.onSuccess(statusCode, headers, responseBody);
                            ((ActivityPublishBase) FPublish3.this.getActivity()).apartment = GsonWrapper.getInstance().fromJson(data.toString(), Apartment.class);

                        }
                    });
                }
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to step 2 without saving the images.
                iPublish.move(((ActivityPublishBase) getActivity()).STEP3, ((ActivityPublishBase) getActivity()).STEP2);
            }
        });

        setImagesAdapter();

    }

    /**
     * Rebuilds the apartment's image list from rows that hold a bitmap picked in this session and
     * rows that carry a stored photo's URL; the placeholders and the "add image" row are skipped.
     * An empty result still replaces the earlier list.
     */
    private void setImagesToApartmentObject() {
        // A fresh list, so rows removed from the screen do not survive in the apartment.
        List<PrirovelImage> images = new ArrayList<PrirovelImage>();

        for(int i = 0; i < list.size(); i++){
            // A picked bitmap wins over a URL; new images carry no id, only the Base64 text in
            // xlarge. For example, rows kitchen placeholder, picked photo, stored photo, add row
            // give two images.
            if(list.get(i).getBitmap() != null) {
                String image = BitMapToString(list.get(i).getBitmap());
                PrirovelImage ki = new PrirovelImage();
                ki.setXlarge(image);
                images.add(ki);
            } else if(list.get(i).getXlarge() != null) {
                // A stored photo keeps its id and URL, with no bitmap or drawable.
                images.add(new PrirovelImage(list.get(i).getId(), null, list.get(i).getXlarge(), null, 0));
            }
        }

        ((ActivityPublishBase)getActivity()).apartment.setImages(images);
    }

    /**
     * Encodes a bitmap as PNG in Base64; PNG is lossless, so Bitmap.compress ignores the quality
     * of 50, and Base64.DEFAULT wraps the text with line breaks.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // The views found here are base-class fields that onActivityCreated relies on, so
        // inflation must come first.
        View v = inflater.inflate(R.layout.f_publish3, container, false);

        lv = (ListView) v.findViewById(R.id.lv);

        tvLeft = (PrirovelTextViewBold) v.findViewById(R.id.tv_left);
        tvRight = (PrirovelTextViewBold) v.findViewById(R.id.tv_right);
        ivBackground = (ImageView) v.findViewById(R.id.iv_background);

        return v;
    }

    public void setImageBitmap(final InputStream is, final Bitmap bitmap){
        Apartment ap = ((ActivityPublishBase)getActivity()).apartment;
        // The apartment id is sent as text to address the upload.
        String id = String.valueOf(ap.getId());

        // The last row is the "add image" entry, so a new image goes right before it
        if(pos == list.size() -1){
            // Example: with 8 rows and pos 7, the new row goes to index 7 and the "add image" row
            // moves to index 8.
            pi = new PrirovelImage("-1", "", null, bitmap, 0);
            list.add(list.size()-1, pi);
        }else{
            pi = list.get(pos);
            // Replacing a row drops its stored URL, so only the new bitmap is kept for it.
            pi.setXlarge(null);
            pi.setBitmap(bitmap);
        }

        // Marks the row as uploading; the flag is cleared only in the success callback below.
        pi.setUploading(true);
        adapter.notifyDataSetChanged();

        // A final copy, because pi may point at another row by the time the reply arrives; the
        // callback must update the row it started with.
        final PrirovelImage uploadingImage = pi;

        AnalyticsUtil.recordEvent("Apartment image upload try");
        // Metadata is built from the row's title, such as the kitchen or bedroom label.
        PrirovelClientUsage.uploadImageForApartment(id, ApartmentUtil.getApartmentMetadata(pi.getTitle()), is, new PrirovelAsyncHttpResponseHandler(getActivity(), false, "") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                try {
                    // The server's asset_id becomes the row id; any exception in reading the reply
                    // is printed and the row stays marked as uploading.
                    uploadingImage.setId(String.valueOf(data.getLong("asset_id")));
                    uploadingImage.setUploading(false);

                    adapter.notifyDataSetChanged();
                    AnalyticsUtil.recordEvent("Apartment image upload success");

                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads rows from the activity's apartment: an edit copies stored photos by id and URL,
     * otherwise only the "add image" row is shown.
     */
    public void setImagesFromApartment(){

        list.clear();

        Apartment ap = ((ActivityPublishBase)getActivity()).apartment;

        if(((ActivityPublishBase)getActivity()).isEdit) {

            for (int i = 0; i < ((ActivityPublishBase)getActivity()).apartment.getImages().size(); i++) {
                list.add(new PrirovelImage(
                        ap.getImages().get(i).getId(),
                        null,
                        ((ActivityPublishBase) getActivity()).apartment.getImages().get(i).getXlarge(),
                        null,
                        0));
            }

            // An edit with no stored photos gets placeholders sized by the room count, or by one
            // room when the count is null or empty.
            if(list.isEmpty()){
                String rooms = ((ActivityPublishBase)getActivity()).apartment.getRooms();
                if(rooms != null && !rooms.equals("")) {
                    // A count such as "2.5" becomes 2.5, which gives three bedroom rows in
                    // setItems.
                    Float roomsDbl = Float.parseFloat(rooms);
                    setItems(roomsDbl);
                }else
                    setItems(1);
            }else
                list.add(new PrirovelImage("-1", "+ " + getString(R.string.add_image), null, null, 0));
        }else{
            list.add(new PrirovelImage("-1", "+ " + getString(R.string.add_image), null, null, 0));
        }

        // Rebinds so the adapter shows the rebuilt list.
        setImagesAdapter();
    }

    public void setApartmentObjectDetails(){
        Apartment apartment = ((ActivityPublishBase)getActivity()).apartment;

        // The insert time is scaled by 1000L, so the product is computed as a long before it is
        // formatted; this treats the stored time as seconds.
        apartment.setCreatedAt(DateUtil.getDateStringEntered(apartment.getTimeInserted()*1000L));

        // Also writes the current rows into the apartment's images.
        setImagesToApartmentObject();
    }

    /**
     * Fixed rows: kitchen, two bathrooms, living room, then one bedroom per started unit of items,
     * then the "add image" row. For example, 3 gives 8 rows. An edit's stored photos stay instead.
     */
    public void setItems(float items){
        if(((ActivityPublishBase)getActivity()).isEdit && !((ActivityPublishBase)getActivity()).apartment.getImages().isEmpty())
            return;
        // Clears only after the guard, so an edit's stored photos are never wiped.
        list.clear();

        list.add(new PrirovelImage("-1", getString(R.string.publish_image_kitchen), null, null, R.drawable.kitchen));
        list.add(new PrirovelImage("-1", getString(R.string.publish_image_shower_toilet), null, null, R.drawable.bathroom));
        list.add(new PrirovelImage("-1", getString(R.string.publish_image_shower_toilet), null, null, R.drawable.bathroom));
        list.add(new PrirovelImage("-1", getString(R.string.publish_image_living_room), null, null, R.drawable.livingroom));

        // The float bound counts started units: 2.5 runs for i = 0, 1 and 2, and 0 adds no
        // bedroom.
        for(int i = 0; i < items; i++){
            list.add(new PrirovelImage("-1", getString(R.string.publish_image_bedroom), null, null, R.drawable.bedroom));
        }
        list.add(new PrirovelImage("-1", "+ " + getString(R.string.add_image), null, null, 0));
    }

    private void setImagesAdapter(){
        // A new adapter over the same list each time; the fragment is passed so the adapter can
        // reach it.
        adapter = new PublishImagesAdapter(getActivity(), list, this);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Stored before the chooser opens, because the result comes back later through the
                // activity.
                pos = position;
                openImageChoiceDialog();
            }
        });
    }

    public void openImageChoiceDialog(){
        // The gallery is the chooser's main intent, and the camera is offered as an extra initial
        // choice.
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        galleryIntent.setType("image/*");
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.image_source));

        Intent[] intentArray =  { cameraIntent };
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        // Started from the activity, so the result goes to the activity's onActivityResult with
        // this request code.
        getActivity().startActivityForResult(chooserIntent, ACTIVITY_RESULT_LOAD_IMAGE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try
        {
            // If the host does not implement the interface, the error is printed and iPublish
            // stays unset.
            iPublish = (IPublishApartment)activity;

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
