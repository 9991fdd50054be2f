/*
 * Two strings with accessors; toString turns the object into JSON through Gson.
 */
package privaza.android.baselib.model;

import com.google.gson.Gson;

/**
 * A language of the app: its code and the namespace its translations are kept under. toString()
 * is the form it is saved in (JSON).
 */
public class LanguageModel {
    private String country_code;
    private String language_namespace;

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getLanguage_namespace() {
        return language_namespace;
    }

    public void setLanguage_namespace(String language_namespace) {
        this.language_namespace = language_namespace;
    }

    @Override
    public String toString() {
        // Gson writes each field under its own name, so a country_code of "en" appears as
        // "country_code":"en". Renaming a field changes the saved key, and null fields are left
        // out, as Gson does by default.
        return new Gson().toJson(this);
    }
}
