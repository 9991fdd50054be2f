/*
 * Filter value built from the service's JSON, copied for FilterModel.clone, or rebuilt from a
 * parcel. Its mapping is a per-filter list of value strings. The required and is_enabled flags are
 * state set by the filter screens and are never read from JSON, so a fresh value is not required
 * and is enabled.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One value of a product filter, as the filter service sends it: the filter's key (id), the value
 * and its label, an optional colour swatch (display_view), its index among the filter's values,
 * and the mapping: for each other filter's id, the values of that filter that products with this
 * value have. The filter screens mark a chosen value required and disable one that the other
 * selections rule out.
 */
public class FilterValueModel implements Parcelable {
    private String id, value, label, display_view;
    private int position;
    /**
     * is_enabled starts true, so a value counts as available until a screen disables it.
     */
    private boolean required, is_enabled = true;
    /**
     * Never null after the JSON or copy constructor; it stays empty when the JSON had no mapping.
     */
    private HashMap<String, ArrayList<String>> mapping = new HashMap<>();

    /** A value of filter {@code id} at {@code position} among its values, read from the service's JSON. */
    public FilterValueModel(String id, int position, JSONObject json) throws JSONException {
        this.id = id;
        this.position = position;
        value = json.getString("value");
        // Without a label, the value itself is used; for example, {"value":"red"} gives the label
        // "red".
        label = json.optString("label", value);
        // An empty string, not null, when the JSON has no display_view.
        display_view = json.optString("display_view");
        JSONObject map = json.optJSONObject("mapping");
        if (map != null) {
            for (Iterator<String> keys = map.keys(); keys.hasNext(); ) {
                String filterId = keys.next();
                // Each key must hold an array; any other type throws JSONException, and the whole
                // value fails to build.
                JSONArray values = map.getJSONArray(filterId);
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < values.length(); i++) {
                    list.add(values.getString(i));
                }
                // For example, {"mapping":{"size":["S","M"]}} gives mapping.get("size") = [S, M].
                mapping.put(filterId, list);
            }
        }
    }

    /** A copy of another value, with its own mapping. */
    FilterValueModel(FilterValueModel other) {
        // Package-private, so only classes in this package, such as FilterModel, can copy a value.
        id = other.id;
        value = other.value;
        label = other.label;
        display_view = other.display_view;
        position = other.position;
        required = other.required;
        is_enabled = other.is_enabled;
        for (String filterId : other.mapping.keySet()) {
            // Each list is copied, so changing the copy's mapping leaves the original's alone.
            mapping.put(filterId, new ArrayList<>(other.mapping.get(filterId)));
        }
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplay_view() {
        return display_view;
    }

    public int getPosition() {
        return position;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isIs_enabled() {
        return is_enabled;
    }

    public void setIs_enabled(boolean is_enabled) {
        this.is_enabled = is_enabled;
    }

    public HashMap<String, ArrayList<String>> getMapping() {
        return mapping;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(value);
        dest.writeString(label);
        dest.writeString(display_view);
        dest.writeInt(position);
        dest.writeInt(required ? 1 : 0);
        dest.writeInt(is_enabled ? 1 : 0);
        // The HashMap of ArrayLists of Strings is serializable, as writeSerializable needs; the
        // read side casts it back without a check.
        dest.writeSerializable(mapping);
    }

    @SuppressWarnings("unchecked")
    protected FilterValueModel(Parcel in) {
        id = in.readString();
        value = in.readString();
        label = in.readString();
        display_view = in.readString();
        position = in.readInt();
        // Each flag travels as 1 or 0 and is true only when it reads back 1.
        required = in.readInt() == 1;
        is_enabled = in.readInt() == 1;
        mapping = (HashMap<String, ArrayList<String>>) in.readSerializable();
    }

    public static final Creator<FilterValueModel> CREATOR = new Creator<FilterValueModel>() {
        @Override
        public FilterValueModel createFromParcel(Parcel source) {
            return new FilterValueModel(source);
        }

        @Override
        public FilterValueModel[] newArray(int size) {
            return new FilterValueModel[size];
        }
    };
}
