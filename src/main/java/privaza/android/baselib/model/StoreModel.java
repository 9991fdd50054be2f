/*
 * Holds one store's settings as six strings: an app id, a name, an API key, an account id and
 * token pair, and a languages string. It travels as a Parcel by writing the six strings in
 * declaration order and reading them back in that same order. toString renders them in a
 * brace-wrapped text form.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StoreModel implements Parcelable {
    private String app_id,name,api_key,clevertap_account_id,clevertap_token;
    /**
     * A single String, not a list; this class never splits or parses it.
     */
    private String languages;

    public String getApi_key() {
        return api_key;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getClevertap_account_id() {
        return clevertap_account_id;
    }

    public String getClevertap_token() {
        return clevertap_token;
    }

    public String getLanguages() {
        return languages;
    }

    public String getName() {
        return name;
    }

    public void setApi_key(String api_key) {
        this.api_key = api_key;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setClevertap_account_id(String clevertap_account_id) {
        this.clevertap_account_id = clevertap_account_id;
    }

    public void setClevertap_token(String clevertap_token) {
        this.clevertap_token = clevertap_token;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The constructor reads these six strings in this exact order, so a new field must be added at
     * the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.app_id);
        dest.writeString(this.name);
        dest.writeString(this.api_key);
        dest.writeString(this.clevertap_account_id);
        dest.writeString(this.clevertap_token);
        dest.writeString(this.languages);
    }

    public StoreModel() {
    }

    protected StoreModel(Parcel in) {
        this.app_id = in.readString();
        this.name = in.readString();
        this.api_key = in.readString();
        this.clevertap_account_id = in.readString();
        this.clevertap_token = in.readString();
        this.languages = in.readString();
    }

    public static final Creator<StoreModel> CREATOR = new Creator<StoreModel>() {
        @Override
        public StoreModel createFromParcel(Parcel source) {
            return new StoreModel(source);
        }

        @Override
        public StoreModel[] newArray(int size) {
            return new StoreModel[size];
        }
    };

    /**
     * Builds the text by plain concatenation, so a null field prints as null. name is wrapped in
     * double quotes and every other value in single quotes, and no quote inside a value is
     * escaped. With app_id "a1", name "Shop" and a null api_key, the text begins {app_id:'a1',
     * name:"Shop", api_key:'null'.
     */
    @Override
    public String toString() {
        return "{" +
                "app_id:'" + app_id  +
                "', name:\"" + name  +
                "\", api_key:'" + api_key  +
                "', clevertap_account_id:'" + clevertap_account_id  +
                "', clevertap_token:'" + clevertap_token  +
                "', languages:'" + languages  +
                "'}";
    }
}
