/*
 * A holder of the configuration's values. Setters exist only for the platform, the customer
 * account setting, the selected currency and language, and the raw JSON. The raw JSON is kept
 * beside the parsed fields, so code can read keys that have no getter here.
 */
package privaza.android.baselib.model;

import org.json.JSONObject;

/**
 * The app's configuration from the store backend (AppSession.config), parsed from its JSON:
 * the app id and name, the shop's domain and currency, the menu type and theme, the start
 * feature, the ecommerce platform, the customer account setting, and the currency and language
 * the user selected.
 */
public class AppConfigModel {
    private String app_id, name, myshopify_domain, currency, menu_type, customer_account, start_feature, platform;
    /**
     * The user's choices stay null until set. ProductTranslationTask reads the selected language
     * without checking for null.
     */
    private CurrencyModel selectedCurrency;
    private LanguageModel selectedLanguage;
    private ThemeModel menuThemeModel;
    private ImageConfigModel imageConfigModel;
    /**
     * Defaults to false when parsing does not set it.
     */
    private boolean dependant_product_options;
    /**
     * transient keeps the raw JSON out of Java serialization and, by Gson's default rules, out of
     * Gson's conversions too, so it holds a value only after setJson.
     */
    private transient JSONObject json;

    public String getApp_id() {
        return app_id;
    }

    public String getMyshopify_domain() {
        return myshopify_domain;
    }

    public String getCurrency() {
        return currency;
    }

    public String getMenu_type() {
        return menu_type;
    }

    public String getCustomer_account() {
        return customer_account;
    }

    public ThemeModel getMenuThemeModel() {
        return menuThemeModel;
    }

    public ImageConfigModel getImageConfigModel() {
        return imageConfigModel;
    }

    public String getName() {
        return name;
    }

    public String getStart_feature() {
        return start_feature;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCustomer_account(String customer_account) {
        this.customer_account = customer_account;
    }

    public CurrencyModel getSelectedCurrency() {
        return selectedCurrency;
    }

    public void setSelectedCurrency(CurrencyModel selectedCurrency) {
        this.selectedCurrency = selectedCurrency;
    }

    public LanguageModel getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(LanguageModel selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    /** Whether an option's values depend on the values chosen for the options before it. */
    public boolean is_dependant_product_options() {
        return dependant_product_options;
    }

    /** The configuration's JSON as the backend sent it, or null. */
    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
