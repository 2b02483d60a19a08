/*
 * Describes one image, either from the server with size-named strings small, large and xlarge, or
 * a local Bitmap with an uploading flag, and passes between components as a Parcelable.
 * writeToParcel never writes the Bitmap, and transient keeps Gson and Java serialization from
 * handling it, so an image rebuilt from a parcel has a null bitmap and keeps only its strings,
 * flag, ids and resource.
 */
package co.prirovel.entities;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class PrirovelImage implements Parcelable {


    String id, title;
    transient Bitmap bitmap;
    boolean isUploading = false;
    String small;
    String large;
    String xlarge;
    int defaultImageResource;
    long assetableId;

    public PrirovelImage(){

    }
    /**
     * For a local picture: sets only the bitmap and uploading flag, leaving every string null and
     * both ids zero.
     */
    public PrirovelImage(Bitmap bm, boolean isUploading){
        this.isUploading = isUploading;
        this.bitmap = bm;
    }

    /**
     * The given URL goes into xlarge only; small and large stay null, and resource is kept as
     * defaultImageResource.
     */
    public PrirovelImage(String id, String title, String imageUrl, Bitmap bitmap, int resource) {
        this.id = id;
        this.defaultImageResource = resource;
        this.title = title;
        this.xlarge = imageUrl;
        this.bitmap = bitmap;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    /**
     * Reads in exactly the order writeToParcel writes: small, large, xlarge, title, id, uploading
     * byte, two longs, then the resource int. assetableId appears twice on both sides, and the two
     * counts must stay equal for defaultImageResource to be read from the right place.
     */
    protected PrirovelImage(Parcel in) {
        small = in.readString();
        large = in.readString();
        xlarge = in.readString();
        title = in.readString();
        id = in.readString();
        isUploading = in.readByte() != 0;
        assetableId = in.readLong();
        assetableId = in.readLong();
        defaultImageResource = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(small);
        dest.writeString(large);
        dest.writeString(xlarge);
        dest.writeString(title);
        dest.writeString(id);
        // One byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (isUploading ? 1 : 0));
        dest.writeLong(assetableId);
        dest.writeLong(assetableId);
        dest.writeInt(defaultImageResource);
    }

    public static final Parcelable.Creator<PrirovelImage> CREATOR = new Parcelable.Creator<PrirovelImage>() {
        @Override
        public PrirovelImage createFromParcel(Parcel in) {
            return new PrirovelImage(in);
        }

        @Override
        public PrirovelImage[] newArray(int size) {
            return new PrirovelImage[size];
        }
    };

    public int getDefaultImageResource() {
        return defaultImageResource;
    }

    public void setDefaultImageResource(int defaultImageResource) {
        this.defaultImageResource = defaultImageResource;
    }

    public String getXlarge() {
        return xlarge;
    }

    public void setXlarge(String xlarge) {
        this.xlarge = xlarge;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getAssetableId() {
        return assetableId;
    }

    public void setAssetableId(long assetableId) {
        this.assetableId = assetableId;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setUploading(boolean isUploading) {
        this.isUploading = isUploading;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
