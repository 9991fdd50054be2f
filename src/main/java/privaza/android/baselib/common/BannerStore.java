/*
 * A process-wide singleton holding two lists that callers fill and read in place.
 */
package privaza.android.baselib.common;

import android.content.Context;

import java.util.ArrayList;

import privaza.android.baselib.model.BannerModel;

/**
 * The home banners and promo banners loaded for this run of the app.
 */
public class BannerStore {
    /**
     * Created on first use and kept for the life of the process.
     */
    private static BannerStore instance;
    private final ArrayList<BannerModel> banners = new ArrayList<>();
    private final ArrayList<BannerModel> promoBanners = new ArrayList<>();

    /**
     * synchronized, so two threads asking at once still get the same instance; the context is not
     * used.
     */
    public static synchronized BannerStore getInstance(Context context) {
        if (instance == null) {
            instance = new BannerStore();
        }
        return instance;
    }

    /**
     * Returns the live list rather than a copy, so callers' changes are visible to everyone.
     */
    public ArrayList<BannerModel> getBanners() {
        return banners;
    }

    public ArrayList<BannerModel> getPromoBanners() {
        return promoBanners;
    }
}
