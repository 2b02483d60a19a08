package co.prirovel.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base for screens that take photos from the gallery or the camera; ActivityImagesFacebook offers
 * the same decoding on the Facebook base.
 */
public class ActivityImages extends ActivityBase {

    /**
     * The longer side of a decoded photo is scaled down by powers of two until it is below twice
     * this size.
     */
    static final int MAX_IMAGE_DIMENSION = 1024;

    public Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri) throws IOException {
        return decodeOrientedImage(context, photoUri);
    }

    /**
     * Decodes the image behind the uri, scaled down to a sane size and turned upright by its EXIF
     * orientation.
     */
    static Bitmap decodeOrientedImage(Context context, Uri photoUri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream is = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.decodeStream(is, null, bounds);
        is.close();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_IMAGE_DIMENSION) {
            options.inSampleSize *= 2;
        }
        is = context.getContentResolver().openInputStream(photoUri);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();

        int degrees = getExifRotation(context, photoUri);
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int getExifRotation(Context context, Uri photoUri) throws IOException {
        ExifInterface exif;
        // Reading EXIF from a stream needs API 24; older systems can read it only from a file.
        if (Build.VERSION.SDK_INT >= 24) {
            InputStream is = context.getContentResolver().openInputStream(photoUri);
            exif = new ExifInterface(is);
            is.close();
        } else if ("file".equals(photoUri.getScheme())) {
            exif = new ExifInterface(photoUri.getPath());
        } else {
            return 0;
        }
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
