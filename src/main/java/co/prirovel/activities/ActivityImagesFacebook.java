package co.prirovel.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

/**
 * The Facebook base with the photo decoding of ActivityImages.
 */
public class ActivityImagesFacebook extends ActivityFacebook4 {

    public Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri) throws IOException {
        return ActivityImages.decodeOrientedImage(context, photoUri);
    }
}
