/*
 * Parcelable wrapper for the logo's single image URL: writeToParcel writes src and the Parcel
 * constructor reads it back, so a round trip gives the same URL, and a null src stays null.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app logo shown in the theme: its image URL.
 */
public class LogoModel implements Parcelable {
    private String src;

    /**
     * Empty instance; src is null until setSrc is called.
     */
    public LogoModel() {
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
        dest.writeString(this.src);
    }

    protected LogoModel(Parcel in) {
        this.src = in.readString();
    }

    public static final Creator<LogoModel> CREATOR = new Creator<LogoModel>() {
        @Override
        public LogoModel createFromParcel(Parcel source) {
            return new LogoModel(source);
        }

        @Override
        public LogoModel[] newArray(int size) {
            return new LogoModel[size];
        }
    };
}
