/*
 * Filter built either from the service's JSON or from a parcel. The JSON constructor turns each
 * entry of "values" into a FilterValueModel tagged with this filter's id and its index, so a value
 * can later be traced back to its filter and slot. selectedValues starts empty and
 * values_selected_count starts at 0; both are set by the screens, and nothing here keeps the count
 * equal to the list's size.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One filter of the product list (colour, size, brand, ...): its id, name and type ("single" lets
 * one value be chosen, anything else several), its values, and what the user chose: the count of
 * chosen values and the chosen values themselves. Cloning copies the values and the chosen
 * values, so a filter screen can compare the edited list with the one it was given.
 */
public class FilterModel implements Parcelable, Cloneable {
    private String id, name, type;
    private ArrayList<FilterValueModel> values = new ArrayList<>();
    private ArrayList<FilterValueModel> selectedValues = new ArrayList<>();
    private int values_selected_count;

    /** A filter read from the service's JSON: id, name, type and values. */
    public FilterModel(JSONObject json) throws JSONException {
        // A missing id or values array throws JSONException and no filter is built; a missing name
        // becomes an empty string.
        id = json.getString("id");
        name = json.optString("name");
        // With no type in the JSON, the filter defaults to "multi", which allows several values at
        // once.
        type = json.optString("type", "multi");
        JSONArray list = json.getJSONArray("values");
        for (int i = 0; i < list.length(); i++) {
            // Index i becomes the value's position; for example, the third entry of values gets
            // position 2.
            values.add(new FilterValueModel(id, i, list.getJSONObject(i)));
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public ArrayList<FilterValueModel> getValues() {
        return values;
    }

    public ArrayList<FilterValueModel> getSelectedValues() {
        return selectedValues;
    }

    public int getValues_selected_count() {
        return values_selected_count;
    }

    public void setValues_selected_count(int values_selected_count) {
        this.values_selected_count = values_selected_count;
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies id, name, type and the selected count; the two lists are then
            // rebuilt from per-value copies, so edits on the copy do not reach this filter.
            FilterModel copy = (FilterModel) super.clone();
            copy.values = new ArrayList<>();
            for (FilterValueModel value : values) {
                copy.values.add(new FilterValueModel(value));
            }
            // The copied selected values are new objects, separate from the entries of
            // copy.values. Code that matches a selected value to its entry must compare by value
            // or position, not by reference.
            copy.selectedValues = new ArrayList<>();
            for (FilterValueModel value : selectedValues) {
                copy.selectedValues.add(new FilterValueModel(value));
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        // values is written and read before selectedValues; the two sides must keep this order.
        dest.writeTypedList(values);
        dest.writeTypedList(selectedValues);
        dest.writeInt(values_selected_count);
    }

    protected FilterModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        values = in.createTypedArrayList(FilterValueModel.CREATOR);
        selectedValues = in.createTypedArrayList(FilterValueModel.CREATOR);
        values_selected_count = in.readInt();
    }

    public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>() {
        @Override
        public FilterModel createFromParcel(Parcel source) {
            return new FilterModel(source);
        }

        @Override
        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };
}
