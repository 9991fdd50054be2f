/*
 * Holds one order line: a name, an id, a float amount, a double extra amount and an isAdd flag,
 * with getters and setters. It implements Parcelable, so it can be sent alone through CREATOR or
 * inside a PaymentOptionsModel charge list. writeToParcel and the Parcel constructor must agree on
 * field order.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderDetailsItemModel implements Parcelable {

    private String name,id;
    private float amount;
    private boolean isAdd;
    private double extra_amount;

    public OrderDetailsItemModel() {
    }

    public float getAmount() {
        return amount;
    }

    public double getExtra_amount() {
        return extra_amount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setExtra_amount(double extra_amount) {
        this.extra_amount = extra_amount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is amount, name, extra_amount, id, isAdd, which differs from the declaration
     * order. The Parcel constructor reads this same sequence, and swapping any two reads would
     * misalign every value after them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.amount);
        dest.writeString(this.name);
        dest.writeDouble(this.extra_amount);
        dest.writeString(this.id);
        // isAdd is sent as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.isAdd ? (byte) 1 : (byte) 0);
    }

    protected OrderDetailsItemModel(Parcel in) {
        this.amount = in.readFloat();
        this.name = in.readString();
        this.extra_amount = in.readDouble();
        this.id = in.readString();
        this.isAdd = in.readByte() != 0;
    }

    public static final Creator<OrderDetailsItemModel> CREATOR = new Creator<OrderDetailsItemModel>() {
        @Override
        public OrderDetailsItemModel createFromParcel(Parcel source) {
            return new OrderDetailsItemModel(source);
        }

        @Override
        public OrderDetailsItemModel[] newArray(int size) {
            return new OrderDetailsItemModel[size];
        }
    };
}
