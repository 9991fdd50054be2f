package privaza.android.baselib.model;

/**
 * The app's configuration from the store backend (AppSession.config), parsed from its JSON:
 * the app id, the shop's domain and currency, the menu type and theme, and the customer account
 * setting.
 */
public class AppConfigModel {
    private String app_id, myshopify_domain, currency, menu_type, customer_account;
    private ThemeModel menuThemeModel;
    private ImageConfigModel imageConfigModel;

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
}
