/*
 * Carries a namespace, key and value between Android components as a Parcelable. writeToParcel
 * writes the three strings in a fixed order, and the Parcel constructor, which CREATOR calls,
 * reads them back in that same order, so the two must always change together.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product metafield: namespace, key and value.
 */
public class MetaFieldModel implements Parcelable {
    private String namespace;
    private String key;
    private String value;

    public MetaFieldModel() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the round trip, because writeString and readString carry null as
        // well as text.
        dest.writeString(this.namespace);
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

    protected MetaFieldModel(Parcel in) {
        this.namespace = in.readString();
        this.key = in.readString();
        this.value = in.readString();
    }

    public static final Creator<MetaFieldModel> CREATOR = new Creator<MetaFieldModel>() {
        @Override
        public MetaFieldModel createFromParcel(Parcel source) {
            return new MetaFieldModel(source);
        }

        @Override
        public MetaFieldModel[] newArray(int size) {
            return new MetaFieldModel[size];
        }
    };
}
