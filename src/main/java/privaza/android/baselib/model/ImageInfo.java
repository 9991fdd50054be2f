/*
 * Parcelable description of one gallery entry. The four strings go into a parcel in the order
 * imageId, src, type, videoUrl, and the Parcel constructor reads them back in that same order, so
 * a new field must be added at the same place on both sides.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product image (or a video page of the gallery): its id, source URL, and the video type and URL.
 */
public class ImageInfo implements Parcelable {
    private String imageId;
    private String src;
    private String type;
    private String videoUrl;

    /**
     * Empty instance for the setters; all four strings start null.
     */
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

    /** "video" or "youtube" for a video page of the gallery; null for an image. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of the strings may be null; writeString and readString carry a null through
        // unchanged.
        dest.writeString(this.imageId);
        dest.writeString(this.src);
        dest.writeString(this.type);
        dest.writeString(this.videoUrl);
    }

    protected ImageInfo(Parcel in) {
        this.imageId = in.readString();
        this.src = in.readString();
        this.type = in.readString();
        this.videoUrl = in.readString();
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
