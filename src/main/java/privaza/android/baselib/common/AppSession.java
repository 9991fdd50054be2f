/*
 * Process-wide static state, shared by every screen and request, and lost when the process dies.
 * Fields are read and written directly, with no synchronisation, so a value seen depends on the
 * order in which the code that sets it has run. The nested classes group one integration's flags
 * or keys each.
 */
package privaza.android.baselib.common;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import privaza.android.baselib.model.AppConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductListingConfigModel;

/**
 * The app's in-memory state for the running process: the configuration objects, the integration
 * flags the stored settings switch on, and the local image paging.
 */
public class AppSession {

    /** The app's configuration: the one config object of the app. */
    public static AppConfigModel config = new AppConfigModel();

    /** The app's integrations, in the order of its config (the first one can gate the start). */
    public static final ArrayList<IntegrationsModel> integrations = new ArrayList<>();

    /**
     * Whether notifications are on; false until set.
     */
    public static boolean notificationsEnabled;
    /** Whether the start has finished and the main menu has opened in this process. */
    public static boolean isReady;
    /** The campaign of the last notification the user tapped. */
    public static String campaignId;
    /** The colour of the error texts of the forms. */
    public static int errorColor = 0xFFD32F2F;
    /** The global variant configuration, when enabled in the settings. */
    public static JSONObject variantConfig;
    /** The layout sub-categories open with on the product list, "" when they don't. */
    public static String subcategoriesLayout = "";

    /** Paths of the images the user picked on this device, and the paging over them. */
    public static final ArrayList<String> localImages = new ArrayList<>();
    /**
     * Paging over localImages starts at page 1 and offset 0.
     */
    public static int localImagePage = 1;
    public static int localImageOffset = 0;

    /** The product list's display settings (grid, price, original price, percentage). */
    public static ProductListingConfigModel productListingConfig;
    /** Properties the current screen adds to the analytics events it sends (e.g. "Source"). */
    public static final HashMap<String, String> eventProperties = new HashMap<>();

    /**
     * The cart sync settings; CartSyncRequest reads baseUrl and token from this one instance when
     * it runs.
     */
    public static final CartSync cartSync = new CartSync();
    public static final Keys keys = new Keys();

    /** Cart sync with the remote cart service. */
    public static class CartSync {
        /**
         * false until the settings switch cart sync on.
         */
        public boolean enabled;
        public String token;
        public String baseUrl;
    }

    /** Preference keys shared by several parts. */
    public static class Keys {
        /**
         * The preference key under which the reviews base URL is stored.
         */
        public final String reviewsBaseUrl = "reviews_base_url";
    }

    /** Keys of the app's preferences. */
    public static class PrefKeys {
        /** Whether the selected store's default language is still to be applied. */
        public static final String APPLY_STORE_LANGUAGE = "apply_store_language";
    }

    /** The LimeSpot recommendations integration. */
    public static class Limespot {
        /**
         * Off until the settings switch LimeSpot on.
         */
        public static boolean enabled;
        /** The customer's LimeSpot token, and whether this run has started a customer sync. */
        public static String token;
        /**
         * Lets a second start in the same process skip a sync that is already under way.
         */
        public static boolean syncStarted;
        /** Whether the settings (and their token) are being refreshed. */
        public static boolean isLoading;
    }

    /** Translations of the shop's content into the selected language. */
    public static class LanguageSettings {
        /**
         * Off until the settings turn translations on.
         */
        public static boolean enabled;
    }

    /** The Klaviyo activity integration. */
    public static class KlaviyoConfig {
        /**
         * Off until the settings turn the integration on.
         */
        public static boolean enabled;
    }

    /** The Nosto recommendations integration. */
    public static class Nosto {
        /**
         * The account IntegrationRequest sends; null until set.
         */
        public static String nostoAccountId;
    }
}
