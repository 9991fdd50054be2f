package privaza.android.baselib.model;

import org.json.JSONObject;

/**
 * The app's configuration from the store backend (AppSession.config), parsed from its JSON:
 * the app id, the shop's domain and currency, the menu type and theme, and the customer account
 * setting, the platform, the option dependency and the selected language.
 */
public class AppConfigModel {
    private String app_id, myshopify_domain, currency, menu_type, customer_account;
    private ThemeModel menuThemeModel;
    private ImageConfigModel imageConfigModel;
    private String platform;
    private boolean dependant_product_options;
    private LanguageModel selectedLanguage;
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

    /** The shop's ecommerce platform (e.g. "shopify"). */
    public String getPlatform() {
        return platform;
    }

    /** Whether an option's values depend on the values chosen for the options before it. */
    public boolean is_dependant_product_options() {
        return dependant_product_options;
    }

    /** The language the user chose, or null. */
    public LanguageModel getSelectedLanguage() {
        return selectedLanguage;
    }

    /** The configuration's JSON as the backend sent it, or null. */
    public JSONObject getJson() {
        return json;
    }
}
