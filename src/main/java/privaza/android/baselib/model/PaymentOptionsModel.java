/*
 * Describes one payment option by name, label, image URL and id, plus a list of extra charges held
 * as OrderDetailsItemModel entries. Parcelling writes the list first, with each charge written by
 * its own writeToParcel, and then the four strings.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PaymentOptionsModel implements Parcelable {

    private ArrayList<OrderDetailsItemModel> extraCharges;
    private String name,label,image_url,id;

    public PaymentOptionsModel() {
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes to it show up in
     * this model.
     */
    public ArrayList<OrderDetailsItemModel> getExtraCharges() {
        return extraCharges;
    }

    public String getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public void setExtraCharges(ArrayList<OrderDetailsItemModel> extraCharges) {
        this.extraCharges = extraCharges;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a length of -1 and comes back null from createTypedArrayList.
        // An empty list comes back as a new empty ArrayList.
        dest.writeTypedList(this.extraCharges);
        dest.writeString(this.name);
        dest.writeString(this.label);
        // id is written before image_url, the reverse of their declaration order, and the
        // constructor reads them in that same order.
        dest.writeString(this.id);
        dest.writeString(this.image_url);
    }

    /**
     * Must read in the order writeToParcel writes: charges, then name, label, id, image_url. The
     * charge list is rebuilt through OrderDetailsItemModel.CREATOR.
     */
    protected PaymentOptionsModel(Parcel in) {
        this.extraCharges = in.createTypedArrayList(OrderDetailsItemModel.CREATOR);
        this.name = in.readString();
        this.label = in.readString();
        this.id = in.readString();
        this.image_url = in.readString();
    }

    public static final Creator<PaymentOptionsModel> CREATOR = new Creator<PaymentOptionsModel>() {
        @Override
        public PaymentOptionsModel createFromParcel(Parcel source) {
            return new PaymentOptionsModel(source);
        }

        @Override
        public PaymentOptionsModel[] newArray(int size) {
            return new PaymentOptionsModel[size];
        }
    };
}
