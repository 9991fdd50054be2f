package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product image: its id and source URL.
 */
public class ImageInfo implements Parcelable {
    private String imageId;
    private String src;

    public ImageInfo() {
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageId);
        dest.writeString(this.src);
    }

    protected ImageInfo(Parcel in) {
        this.imageId = in.readString();
        this.src = in.readString();
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
