/*
 * Converts JSON layout configuration into LayoutModel lists that carry BannerModel, CategoryModel
 * and cached ProductModel data. getHomeLayout50ArrangementList splits tab objects into per-tab
 * lists through getArrangementList. getArrangementList builds each visible entry with
 * getHomeLayoutModel, which dispatches on the entry's type to getBannerList, getShelfList or the
 * product cache. getDrawerArrangementList runs on an io scheduler and feeds its arrangement to
 * getCategoryElementsList, which recurses through getCategoryType for group items. Most methods
 * catch every exception and return what they had built so far, so malformed JSON yields partial or
 * empty results instead of errors.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.data.ShopDataHelper;
import ecommerce.plobalapps.shopify.repository.ProductRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ThemeModel;

/**
 * Holds no state besides the lazily created instance, so each parse depends only on its arguments,
 * the Context and the helpers it looks up during that call.
 */
public class DynamicLayoutUtility {
    private static DynamicLayoutUtility instance;

    private DynamicLayoutUtility() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. The private
     * constructor makes this the only way to obtain one.
     */
    public static DynamicLayoutUtility getInstance() {
        if (instance == null) {
            instance = new DynamicLayoutUtility();

        }
        return instance;
    }

    /**
     * Wraps a Callable in a cold Observable. Nothing runs until subscription, each subscriber
     * triggers a fresh call, and the single result is emitted followed by completion. An exception
     * thrown by the callable escapes subscribe, and Observable.create delivers it to onError.
     */
    private <T> Observable<T> makeObservable(final Callable<T> func) {
        return Observable.create(
                new ObservableOnSubscribe<T>() {
                    @Override
                    public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                        emitter.onNext(func.call());
                        emitter.onComplete();
                    }
                });
    }

    /**
     * Builds one LayoutModel per array entry whose show flag is true. Entries with show missing,
     * null or false are dropped, unlike getArrangementList, where a missing show counts as
     * visible. Each kept entry gets its type, a limit (0 when absent) and a layout_id. Promo
     * entries also get a banner list, category and app_feature entries get a CategoryModel from
     * getCategoryType, and any other type is kept with only those fields. parent_category_id is
     * passed to getCategoryType, which calls back here for group items, so nested groups recurse
     * until an entry has no items.
     */
    public ArrayList<LayoutModel> getCategoryElementsList(Context mContext, JSONArray jsonArrayData,String parent_category_id) {
        ArrayList<LayoutModel> arrayList = new ArrayList<>();
        try {
            Utility mUtility = Utility.getInstance(mContext);
            ShopDataHelper shopDataHelper = new ShopDataHelper(mContext);
            for (int j = 0; j < jsonArrayData.length(); j++) {
                LayoutModel layoutModel = new LayoutModel();
                JSONObject layoutJson = jsonArrayData.getJSONObject(j);
                // Stays empty when type is absent, so the switch below matches no case and the
                // model carries no type.
                String type = "";
                if (!layoutJson.isNull("type")) {
                    type = layoutJson.getString("type");
                    layoutModel.setType(type);
                }
                layoutModel.setLimit(!layoutJson.isNull("limit") ? layoutJson.getInt("limit") : 0);
                layoutModel.setLayout_id(!layoutJson.isNull("layout_id") ? layoutJson.getString("layout_id") : "");
                boolean isAvailable = false;
                if (!layoutJson.isNull("show")) {
                    isAvailable = layoutJson.getBoolean("show");
                }
                if (isAvailable) {
                    switch (type) {
                        case "promo":
                            layoutModel.setList(getBannerList(mContext, mUtility, shopDataHelper, layoutJson));
                            if (layoutModel.getList() == null) {
                                layoutModel.setLimit(0);
                            } else {
                                // Caps limit at the number of banners getBannerList kept. For
                                // example, limit 6 with 4 usable banners becomes 4. A smaller
                                // limit, including 0, is left unchanged.
                                int maxLimit = layoutModel.getList().size();
                                if (layoutModel.getLimit() > maxLimit) {
                                    layoutModel.setLimit(maxLimit);
                                }
                            }
                            break;
                        case "category":
                            // j is the raw array index, so hidden entries still use up a position.
                            // With the second of three entries hidden, the other two get positions
                            // 0 and 2.
                            layoutModel.setCategoryModel(getCategoryType(mContext, j, layoutJson,parent_category_id));
                            break;
                        case "app_feature":
                            layoutModel.setCategoryModel(getCategoryType(mContext, j, layoutJson,parent_category_id));
                            break;
                        default:
                            break;
                    }
                    // Every shown entry is added whatever its type, including types the switch
                    // ignores.
                    arrayList.add(layoutModel);
                }
            }
        } catch (Exception e) {}
        return arrayList;
    }

    /**
     * Turns one arrangement array into positioned LayoutModels, optionally preceded by a
     * placeholder search bar entry. Position follows the array index, offset by one when the
     * placeholder is present, and hidden entries still consume their index, so positions can have
     * gaps. Entries for which getHomeLayoutModel yields null are left out.
     */
    public ArrayList<LayoutModel> getArrangementList(Context mContext, JSONArray jsonArrayData) {
        ArrayList<LayoutModel> arrayList = new ArrayList<>();
        try {
            ProductRepository productRepository = new ProductRepository(mContext);
            // Evaluates as (menu theme present and show_search_on_top) or (menu_type non-empty and
            // equal, ignoring case, to the literal compared here), because && binds tighter than
            // ||.
            boolean isSearchOnTop = AppSession.config.getMenuThemeModel() != null && AppSession.config.getMenuThemeModel().isShow_search_on_top() || !TextUtils.isEmpty(AppSession.config.getMenu_type()) && AppSession.config.getMenu_type().equalsIgnoreCase("7");

            int j = 0;
            int iSearchBar = 0;
            if(isSearchOnTop){
                // a placeholder search bar takes the first position and shifts the others by one
                LayoutModel dummayLayoutModel = new LayoutModel();
                dummayLayoutModel.setType("HOME_DUMMY_SEARCH_BAR");
                dummayLayoutModel.setPosition(0);
                arrayList.add(dummayLayoutModel);

                iSearchBar = 1;
            }

            for (; j < jsonArrayData.length(); j++) {
                JSONObject layoutJson = jsonArrayData.getJSONObject(j);
                // A missing or null show counts as visible, and only an explicit false hides the
                // entry. A non-boolean show value throws and ends parsing with the entries built
                // so far.
                boolean isVisible = layoutJson.isNull("show") || layoutJson.getBoolean("show");
                if (isVisible) {
                    LayoutModel layoutModel = new LayoutModel();

                    // Example with the placeholder at position 0: entries 0, 1 and 2 with entry 1
                    // hidden get positions 1 and 3.
                    layoutModel.setPosition(j + iSearchBar);
                    layoutModel = getHomeLayoutModel(mContext, layoutModel, layoutJson, productRepository);
                    // getHomeLayoutModel yields null only through getShelfList, for a shelf whose
                    // single banner is hidden or has no image.
                    if(layoutModel != null) {
                        arrayList.add(layoutModel);
                    }
                }
            }
        } catch (Exception e) {}
        return arrayList;
    }

    /**
     * Parses the drawer JSON lazily on an io thread when subscribed and emits one ConfigModel.
     * object2 always holds the drawer ThemeModel. object3 holds the category theme config only
     * when configuration is present. object1 holds the arrangement list only when it has at least
     * one entry, otherwise it is left unset. A failure reading the colours, submenu_levels or
     * configuration reaches the subscriber as onError, while a missing or bad arrangement is
     * swallowed here.
     */
    public Observable<ConfigModel> getDrawerArrangementList(final Context mContext, final JSONObject json) {
        return makeObservable(() -> {
            ConfigModel model = new ConfigModel();
            ArrayList<LayoutModel> arrayList = new ArrayList<>();
            ThemeModel themeModel = new ThemeModel();
            if (json.has("text_color")) {
                themeModel.setText_color(json.getString("text_color"));
            }
            if (json.has("bg_color")) {
                themeModel.setBg_color(json.getString("bg_color"));
            }
            if (json.has("submenu_levels")) {
                themeModel.setSubmenu_levels(json.getInt("submenu_levels"));
            }
            if (json.has("icon_color")) {
                themeModel.setIcon_color(json.getString("icon_color"));
            }
            if(json.has("configuration")) {
                // Passing null means any field missing from the configuration takes that method's
                // own defaults rather than values from an existing config.
                CategoryConfigModel configModel =  getCategoryThemeConfig(json.getJSONObject("configuration"), null);
                model.object3 = configModel;
            }
            try {
                // Top-level items get parent id "0". Group items below them receive their group's
                // category id instead.
                arrayList = getCategoryElementsList(mContext, json.getJSONArray("arrangement"),"0");
            } catch (Exception e) {
                e.getMessage();
            }
            if (arrayList.size() > 0) {
                model.object1 = arrayList;
            }
            model.object2 = themeModel;
            return model;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Collects one arrangement list per tab object, keyed as key + ":::" + name. For example, key
     * tab2 with name Sale gives "tab2:::Sale". A key is used only when it starts with tab, its
     * value is a JSON object, and that object contains arrangement with enabled true. A tab
     * without a name is parsed but not stored. A tab lacking enabled makes getBoolean throw, which
     * ends the scan and returns the tabs collected so far. Map order follows the order in which
     * keys() yields them.
     */
    public LinkedHashMap<String, ArrayList<LayoutModel>> getHomeLayout50ArrangementList(Context mContext, JSONObject jsonObject) {
        LinkedHashMap<String, ArrayList<LayoutModel>> arrayListMap = new LinkedHashMap<>();
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The instanceof check lets non-object values under tab-prefixed keys pass by
                // without throwing.
                if(key.startsWith("tab") && jsonObject.get(key) instanceof JSONObject) {
                    JSONObject moduleJson = jsonObject.getJSONObject(key);
                    if (moduleJson.has("arrangement") && moduleJson.getBoolean("enabled")) {
                        ArrayList<LayoutModel> layoutModelArrayList = getArrangementList(mContext, moduleJson.getJSONArray("arrangement"));
                        if (moduleJson.has("name")) {
                            arrayListMap.put(key + ":::" + moduleJson.getString("name"), layoutModelArrayList);
                        }
                    }
                }
            }
        } catch (Exception e) {}
        return arrayListMap;
    }

    /**
     * Reads the data array of json_object into BannerModels. An entry is kept only with show true,
     * a non-empty image_url and, when end_time is set and numeric, an end time not yet passed.
     * mUtility supplies the shop URL prefix and shopDataHelper fills the category link, both only
     * for banners whose link_type matches the category or sub_categories string resources. A
     * missing data array or any other parse error returns the banners collected so far. The
     * returned list itself is never null.
     */
    public ArrayList<BannerModel> getBannerList(Context mContext, Utility mUtility, ShopDataHelper shopDataHelper, JSONObject json_object) {
        // Counts only kept banners, so it differs from the raw index j when entries are skipped.
        // Data [hidden, shown, shown] gives banner positions 0 and 1, while their category
        // positions use j and are 1 and 2.
        int position = 0;
        ArrayList<BannerModel> arrayListBanner = new ArrayList<>();
        try {
            JSONArray json_banner_array = json_object.getJSONArray("data");
            for (int j = 0; j < json_banner_array.length(); j++) {
                JSONObject json_banner = json_banner_array.getJSONObject(j);
                boolean isAvailable = false;
                BannerModel banner = new BannerModel();
                if (!json_banner.isNull("show")) {
                    isAvailable = json_banner.getBoolean("show");
                }
                if (isAvailable) {
                    String banner_name = "";
                    if (!json_banner.isNull("title")) {
                        banner_name = json_banner.getString("title");
                    }
                    banner.setBanner_name(banner_name);
                    String banner_id = "";
                    // banner_id takes precedence. id is read only when banner_id is missing or
                    // null.
                    if (!json_banner.isNull("banner_id")) {
                        banner_id = json_banner.getString("banner_id");
                    } else if (!json_banner.isNull("id")) {
                        banner_id = json_banner.getString("id");
                    }
                    banner.setBanner_id(banner_id);

                    String banner_url = "";
                    if (!json_banner.isNull("image_url")) {
                        banner_url = json_banner.getString("image_url");
                    }
                    // Banners without an image are skipped before they take a position, so they
                    // leave no gap in the kept positions.
                    if (!TextUtils.isEmpty(banner_url)) {
                        banner.setBanner_url(banner_url);
                    } else {
                        continue;
                    }
                    String tags = "";
                    // The url value is not stored on the banner. It is passed as tags to
                    // applyCategoryUrl for category links.
                    if (!json_banner.isNull("url")) {
                        tags = json_banner.getString("url");
                    }
                    String web_url = "";
                    if (!json_banner.isNull("web_url")) {
                        web_url = json_banner.getString("web_url");
                    }
                    banner.setWeb_url(web_url);

                    String sort_order = "";
                    if (!json_banner.isNull("sort_order")) {
                        sort_order = json_banner.getString("sort_order");
                    }
                    String link_type = "";
                    if (!json_banner.isNull("link_type")) {
                        link_type = json_banner.getString("link_type");
                    }
                    banner.setType_of_banner(link_type);
                    String view_type = "";
                    if (!json_banner.isNull("view_type")) {
                        view_type = json_banner.getString("view_type");
                    }
                    banner.setView_type(view_type);
                    if (!json_banner.isNull("image_type")) {
                        banner.setImage_type(json_banner.getString("image_type"));
                    }
                    if(!json_banner.isNull("handle")) {
                        String handle = json_banner.getString("handle");
                    }
                    if(!json_banner.isNull("tags")) {
                        String bannerTag = json_banner.getString("tags");
                    }
                    // start_time is stored on the banner but is not compared with the current time
                    // here.
                    if (!json_banner.isNull("start_time")) {
                        String start_time = json_banner.getString("start_time");
                        banner.setStart_time(start_time);
                    }
                    if (!json_banner.isNull("end_time")) {
                        String end_time = json_banner.getString("end_time");
                        banner.setEnd_time(end_time);
                        if(!TextUtils.isEmpty(end_time)) {
                            // expired banners are skipped
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                                TimeZone timeConfig = TimeZone.getTimeZone("GMT");
                                sdf.setTimeZone(timeConfig);
                                // end_time is read as epoch milliseconds. Formatting and reparsing
                                // in GMT drops the milliseconds, so 1500 becomes the instant 1000,
                                // and that instant is compared with the current time. A
                                // non-numeric or unparsable end_time throws into the empty catch
                                // below, and the banner is kept.
                                String dateinGMT = sdf.format(Long.parseLong(end_time));
                                Date expiryDate = sdf.parse(dateinGMT);
                                Calendar calendar = Calendar.getInstance(timeConfig);
                                Date nowDate = calendar.getTime();
                                if (nowDate.after(expiryDate)) {
                                    continue;
                                }
                            } catch (Exception ex) {}
                        }
                    }
                    banner.setPosition(position);
                    position++;
                    // Compares link_type, ignoring case, with the localized category and
                    // sub_categories strings. For such banners a CategoryModel is built from the
                    // banner's id, title and sort_order.
                    if (link_type.equalsIgnoreCase(mContext.getString(R.string.category)) || link_type.equalsIgnoreCase(mContext.getString(R.string.sub_categories))) {
                        CategoryModel model = new CategoryModel();
                        model.setCategory_id(banner_id);
                        model.setCategory_name(banner_name);
                        model.setIsAvailable(true);
                        model.setPosition(j);
                        model.setSortOrder(sort_order);
                        // An absolute http or https image URL is kept. Anything else is treated as
                        // a path and prefixed with the shop URL, replacing the banner_url set
                        // earlier.
                        if (banner_url.startsWith("http://") || banner_url.startsWith("https://")) {
                            banner.setBanner_url(banner_url);
                        } else {
                            String urlEnd = banner_url;
                            String urlPrefix = mUtility.getShop_url();
                            banner.setBanner_url(urlPrefix + urlEnd);
                        }
                        // tags here is the banner's url field, not its tags field.
                        shopDataHelper.applyCategoryUrl(model, tags);
                        banner.setCategoryModel(model);
                    }
                    // isAvailable is always true at this point, since only shown entries reach
                    // this block.
                    banner.setIsAvailable(isAvailable);
                    arrayListBanner.add(banner);
                }
            }
        } catch (Exception e) {}
        return arrayListBanner;
    }

    /**
     * Builds a ThemeModel from bg_color, text_color and icon_color, setting only the keys that are
     * present and non-null. Returns null for a null object or when a read fails. getCategoryType
     * keeps its previous theme in that case.
     */
    public ThemeModel getDrawerThemeConfig(final JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                ThemeModel themeModel = new ThemeModel();
                if (!jsonObject.isNull("bg_color")) {
                    themeModel.setBg_color(jsonObject.getString("bg_color"));
                }
                if (!jsonObject.isNull("text_color")) {
                    themeModel.setText_color(jsonObject.getString("text_color"));
                }
                if (!jsonObject.isNull("icon_color")) {
                    themeModel.setIcon_color(jsonObject.getString("icon_color"));
                }
                return themeModel;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Fills the caller's layoutModel from one arrangement entry and returns it. For shelf types it
     * returns whatever getShelfList returns, which may be null. Fields common to every type are
     * read first, then the type decides which banner list, nested models or product list is
     * attached. Product lists come from productRepository.getCachedProducts, converted by
     * shopDataHelper. Any exception stops filling, and the partly filled model is still returned.
     */
    public LayoutModel getHomeLayoutModel(Context mContext, LayoutModel layoutModel, JSONObject layoutJson, ProductRepository productRepository) {
        try {
            Utility mUtility = Utility.getInstance(mContext);
            ShopDataHelper shopDataHelper = ShopDataHelper.getInstance(mContext);

            // limit and originalLimit start from the same configured value. Only setLimit is
            // called afterwards, so originalLimit keeps the configured number while limit gets
            // capped.
            int limit = layoutJson.isNull("limit") ? 0 : layoutJson.getInt("limit");
            layoutModel.setLimit(limit);
            layoutModel.setOriginalLimit(limit);
            String type = layoutJson.isNull("type") ? "" : layoutJson.getString("type");
            String id = layoutJson.isNull("id") ? "" : layoutJson.getString("id");
            layoutModel.setType(type);
            layoutModel.setId(id);
            layoutModel.setLayout_id(layoutJson.isNull("layout_id") ? "" : layoutJson.getString("layout_id"));
            layoutModel.setName(layoutJson.isNull("name") ? "" : layoutJson.getString("name"));
            layoutModel.setUrl(layoutJson.isNull("url") ? "" : layoutJson.getString("url"));
            // Within this method, cache_disabled only affects limespot, where it skips the cached
            // products.
            boolean cacheDisabled = layoutJson.isNull("cache_disabled") ? false :  layoutJson.getBoolean("cache_disabled");
            layoutModel.setCache_disabled(cacheDisabled);
            // Read for every entry but applied only to productcollection and products.
            int selectedPosition = layoutJson.isNull("selected_position") ? 0 : layoutJson.getInt("selected_position");

            // view_more must be a JSON object. Any other value throws and ends parsing for this
            // entry.
            if(layoutJson.has("view_more")) {
                layoutModel.setExtra_details_object(layoutJson.getJSONObject("view_more"));
            }

            layoutModel.setRowCount(layoutJson.isNull("row_count") ? 0 : layoutJson.getInt("row_count"));
            layoutModel.setBg_color(layoutJson.isNull("bg_color") ? "" : layoutJson.getString("bg_color"));

            // The configuration object is attached whatever the entry's type.
            if(!layoutJson.isNull("configuration")) {
                layoutModel.setConfigurationBanner(layoutJson.getJSONObject("configuration"));
            }

            // Types not listed here, and an empty type, keep only the common fields set above.
            switch (type) {
                case "staggered":
                    ArrayList<LayoutModel> layoutList = new ArrayList<>();
                    // data is required for staggered. A missing array throws, and the model is
                    // returned without nested layouts.
                    JSONArray json_staggered = layoutJson.getJSONArray("data");
                    for (int i = 0; i < json_staggered.length(); i++) {
                        JSONObject obj = json_staggered.getJSONObject(i);
                        LayoutModel alayoutModel = new LayoutModel();
                        // an entry without its own limit keeps the last limit read
                        if (!obj.isNull("limit")) {
                            limit = obj.getInt("limit");
                        }
                        // Example: top-level limit 5 and entry limits [absent, 3, absent] give 5,
                        // 3 and 3 before each is capped to its own banner count.
                        alayoutModel.setLimit(limit);
                        alayoutModel.setList(getBannerList(mContext, mUtility, shopDataHelper, obj));
                        if (alayoutModel.getList() == null) {
                            alayoutModel.setLimit(0);
                        } else {
                            int maxLimit = alayoutModel.getList().size();
                            if (alayoutModel.getLimit() > maxLimit) {
                                alayoutModel.setLimit(maxLimit);
                            }
                        }
                        layoutList.add(alayoutModel);
                    }
                    layoutModel.setLayoutModels(layoutList);
                    break;

                case "productcollection":
                    // The entry id serves as the category id and as the key for the cached product
                    // lookup. tags is cleared to an empty string.
                    CategoryModel model = new CategoryModel();
                    model.setCategory_id(id);
                    model.setTags("");
                    if (!layoutJson.isNull("sort_type")) {
                        model.setSortOrder(layoutJson.getString("sort_type"));
                    }
                    layoutModel.setSelected_postion(selectedPosition);
                    layoutModel.setCategoryModel(model);
                    // Products are converted using the home source-screen string and are set on
                    // the model even when the result is null.
                    ArrayList<ProductModel> productModels = shopDataHelper.getProductModels(productRepository.getCachedProducts(id), mContext.getString(R.string.source_screen_home));

                    layoutModel.setProductModel(productModels);
                    if (productModels != null) {
                        int maxLimit = productModels.size();
                        // The cap applies only when some products are cached. Limit 8 with 5
                        // products becomes 5, but with no products it stays 8.
                        if (layoutModel.getLimit() > maxLimit && maxLimit > 0) {
                            layoutModel.setLimit(maxLimit);
                        }
                    }
                    return layoutModel;

                case "banner":
                    // indicator_position is stored in extra_details as a small JSON string, for
                    // example {"indicator_position":"bottom"}. When it is absent, extra_details is
                    // not touched.
                    String indicatorPosition = layoutJson.isNull("indicator_position") ? "" : layoutJson.getString("indicator_position");
                    if(!layoutJson.isNull("indicator_position")) {
                        JSONObject indicatorObj = new JSONObject();
                        indicatorObj.put("indicator_position", indicatorPosition);
                        layoutModel.setExtra_details(indicatorObj.toString());
                    }
                    layoutModel.setList(getBannerList(mContext, mUtility, shopDataHelper, layoutJson));
                    if (layoutModel.getList() == null) {
                        layoutModel.setLimit(0);
                    } else {
                        int maxLimit = layoutModel.getList().size();
                        if (layoutModel.getLimit() > maxLimit) {
                            layoutModel.setLimit(maxLimit);
                        }
                    }
                    if (!layoutJson.isNull("slide_time")) {
                        // slide_time is kept as the raw string from the JSON.
                        layoutModel.setTimer(layoutJson.getString("slide_time"));
                    }
                    break;

                case "promo":
                case "animated_promo":
                    layoutModel.setList(getBannerList(mContext, mUtility, shopDataHelper, layoutJson));
                    if (layoutModel.getList() == null) {
                        layoutModel.setLimit(0);
                    } else {
                        int maxLimit = layoutModel.getList().size();
                        if (layoutModel.getLimit() > maxLimit) {
                            layoutModel.setLimit(maxLimit);
                        }
                    }
                    break;

                case "products":
                    ArrayList<ProductModel> productModelArray = shopDataHelper.getProductModels(productRepository.getCachedProducts(id), mContext.getString(R.string.source_screen_home));
                    layoutModel.setSelected_postion(selectedPosition);
                    if (productModelArray != null) {
                        // Products are reordered by sortProductsByIds using the same id, then
                        // limit is capped as for productcollection. A null product result leaves
                        // the product list unset.
                        productModelArray = mUtility.sortProductsByIds(id, productModelArray);
                        layoutModel.setProductModel(productModelArray);
                        int maxLimit = productModelArray.size();
                        if (layoutModel.getLimit() > maxLimit && maxLimit > 0) {
                            layoutModel.setLimit(maxLimit);
                        }
                    }
                    break;

                case "tab_banner":
                    ArrayList<LayoutModel> layoutModelsBanner = new ArrayList<>();
                    JSONArray json_array_tab_banner = layoutJson.getJSONArray("data");
                    for (int i = 0; i < json_array_tab_banner.length(); i++) {
                        JSONObject obj = json_array_tab_banner.getJSONObject(i);
                        LayoutModel alayoutModel = new LayoutModel();
                        // Unlike top-level entries, a tab with show missing or null is hidden.
                        // Hidden tabs do not read their limit, so the carried value comes from the
                        // last shown tab or the entry's own limit.
                        boolean isAvailable = obj.isNull("show") ? false : obj.getBoolean("show");
                        if (isAvailable) {
                            // a tab without its own limit keeps the last limit read
                            if (!obj.isNull("limit")) {
                                limit = obj.getInt("limit");
                            }
                            alayoutModel.setLimit(limit);
                            alayoutModel.setName(obj.isNull("name") ? "" : obj.getString("name"));
                            alayoutModel.setList(getBannerList(mContext, mUtility, shopDataHelper, obj));
                            if (alayoutModel.getList() == null) {
                                alayoutModel.setLimit(0);
                            } else {
                                int maxLimit = alayoutModel.getList().size();
                                if (alayoutModel.getLimit() > maxLimit) {
                                    alayoutModel.setLimit(maxLimit);
                                }
                            }
                            layoutModelsBanner.add(alayoutModel);
                        }
                    }
                    layoutModel.setLayoutModels(layoutModelsBanner);
                    break;

                case "limespot":
                    // end_point goes into extra_details. endPoint below falls back to it when id
                    // is empty.
                    if(!layoutJson.isNull("end_point")) {
                        layoutModel.setExtra_details(layoutJson.getString("end_point"));
                    }
                    CategoryModel limeSpotModel = new CategoryModel();
                    limeSpotModel.setCategory_id(id);
                    limeSpotModel.setTags("");
                    if (!layoutJson.isNull("sort_type")) {
                        limeSpotModel.setSortOrder(layoutJson.getString("sort_type"));
                    }
                    layoutModel.setCategoryModel(limeSpotModel);

                    String endPoint = "";
                    if (TextUtils.isEmpty(id)) {
                        endPoint = layoutModel.getExtra_details();
                    } else {
                        endPoint = id;
                    }

                    // With cache_disabled true, the model is returned with no product list.
                    if (!cacheDisabled) {
                        // The cache key joins type and endpoint, so type limespot and id abc give
                        // limespotabc. This lookup therefore differs from a productcollection
                        // entry that uses the same id.
                        String cacheKey = layoutModel.getType() + endPoint;
                        ArrayList<ProductModel> productModelArrayLimeSPot = shopDataHelper.getProductModels(productRepository.getCachedProducts(cacheKey), mContext.getString(R.string.source_screen_home));

                        layoutModel.setProductModel(productModelArrayLimeSPot);
                        if (productModelArrayLimeSPot != null) {
                            int maxLimit = productModelArrayLimeSPot.size();
                            if (layoutModel.getLimit() > maxLimit && maxLimit > 0) {
                                layoutModel.setLimit(maxLimit);
                            }
                        }
                    }
                    return layoutModel;

                case "dynamic_shelf":
                    // Returns getShelfList's result directly. A null here drops the entry in
                    // getArrangementList.
                    return getShelfList(mContext, mUtility, shopDataHelper, layoutJson, layoutModel);

                case "webview":
                    // request_method defaults to POST when it is missing or null.
                    layoutModel.setExtra_details(layoutJson.isNull("request_method") ? "POST" : layoutJson.getString("request_method"));
                    break;
                case "data_source_api":
                    if (layoutJson.has("url")) {
                        layoutModel.setUrl(layoutJson.getString("url"));
                    }
                    break;

                case "announcement_promo":
                    if (!layoutJson.isNull("alignment_type")) {
                        String alignmentType = layoutJson.getString("alignment_type");
                        // Only the fit alignment is recorded. Any other value leaves extra_details
                        // unset.
                        if (!TextUtils.isEmpty(alignmentType) && alignmentType.equals("fit")) {
                            JSONObject alignmentObj = new JSONObject();
                            alignmentObj.put("layout_alignment_type", alignmentType);
                            layoutModel.setExtra_details(alignmentObj.toString());
                        }
                    }

                    layoutModel.setList(getBannerList(mContext, mUtility, shopDataHelper, layoutJson));
                    if(layoutModel.getList() == null){
                        layoutModel.setLimit(0);
                    }else{
                        int maxLimit = layoutModel.getList().size();
                        if(layoutModel.getLimit() > maxLimit) {
                            layoutModel.setLimit(maxLimit);
                        }
                    }
                    break;
                case "banner_dynamic_shelf":
                    // Reuses the indicatorPosition variable declared in the banner case, since all
                    // cases of a switch share one scope.
                    indicatorPosition = layoutJson.isNull("indicator_position") ? "" : layoutJson.getString("indicator_position");
                    if(!layoutJson.isNull("indicator_position")) {
                        JSONObject indicatorObj = new JSONObject();
                        indicatorObj.put("indicator_position", indicatorPosition);
                        layoutModel.setExtra_details(indicatorObj.toString());
                    }

                    if (!layoutJson.isNull("slide_time")) {
                        layoutModel.setTimer(layoutJson.getString("slide_time"));
                    }
                    // shelf_multiplier for the outer model comes from the entry, while each nested
                    // shelf below uses its own limit as both its limit and its shelf_multiplier.
                    layoutModel.setShelf_multiplier(layoutJson.isNull("shelf_multiplier") ? 0 : layoutJson.getInt("shelf_multiplier"));

                    // With a non-empty data array, each element is parsed as its own shelf and
                    // null shelves are dropped. Otherwise the entry itself is treated as one
                    // shelf, which may yield null.
                    if (!layoutJson.isNull("data") && layoutJson.getJSONArray("data").length() > 0) {
                        JSONArray jsonArrayData = layoutJson.getJSONArray("data");
                        int shelfCount = jsonArrayData.length();
                        ArrayList<LayoutModel> layoutModelList = new ArrayList<>();
                        for (int j = 0; j < shelfCount; j++) {
                            JSONObject layoutJsonShelf = jsonArrayData.getJSONObject(j);
                            LayoutModel layoutModelShelf = new LayoutModel();
                            int limitShelf = layoutJsonShelf.isNull("limit") ? 0 : layoutJsonShelf.getInt("limit");
                            layoutModelShelf.setLimit(limitShelf);
                            layoutModelShelf.setShelf_multiplier(limitShelf);
                            // getShelfList fills and returns the same shelf model, or null when
                            // that shelf has no data and is hidden or has no image.
                            layoutModelShelf = getShelfList(mContext, mUtility, shopDataHelper, layoutJsonShelf, layoutModelShelf);
                            if (layoutModelShelf != null) {
                                layoutModelList.add(layoutModelShelf);
                            }
                        }
                        layoutModel.setLayoutModels(layoutModelList);
                        return layoutModel;
                    } else {
                        return getShelfList(mContext, mUtility, shopDataHelper, layoutJson, layoutModel);
                    }
                case "card_banner":
                    // extra_details always receives a JSON object string here. It is {} when
                    // neither id nor indicator_position is present, and otherwise holds
                    // feature_link and indicator_position as available.
                    JSONObject cardBannerObj = new JSONObject();
                    if(layoutJson.has("id")) {
                        cardBannerObj.put("feature_link", layoutJson.getString("id"));
                    }
                    if(layoutJson.has("indicator_position")) {
                        cardBannerObj.put("indicator_position", layoutJson.getString("indicator_position"));
                    }
                    layoutModel.setExtra_details(cardBannerObj.toString());

                    layoutModel.setList(getBannerList(mContext, mUtility, shopDataHelper, layoutJson));
                    if (layoutModel.getList() == null) {
                        layoutModel.setLimit(0);
                    } else {
                        int maxLimit = layoutModel.getList().size();
                        if (layoutModel.getLimit() > maxLimit) {
                            layoutModel.setLimit(maxLimit);
                        }
                    }
                    break;
                case "banner_grid":
                    // display_title defaults to false when it is missing or null.
                    layoutModel.setDisplay_title(layoutJson.isNull("display_title") ? false : layoutJson.getBoolean("display_title"));
                    layoutModel.setList(getBannerList(mContext, mUtility, shopDataHelper, layoutJson));
                    if(layoutModel.getList() == null){
                        layoutModel.setLimit(0);
                    }else{
                        int maxLimit = layoutModel.getList().size();
                        if(layoutModel.getLimit() > maxLimit) {
                            layoutModel.setLimit(maxLimit);
                        }
                    }
                    break;
            }
        } catch (Exception e) {}
        return layoutModel;
    }

    /**
     * Fills layoutModelShelf with nested shelves when its data array is non-empty, or otherwise
     * with a one-banner list built from its own fields. A child whose own data is non-empty
     * becomes a banner list via getBannerList. A child without data recurses, and because that
     * call finds no data it always ends in the single-banner branch, so recursion goes at most one
     * level deep. Returns null only for a shelf without data that is hidden or has no image_url.
     * An exception returns the model as filled so far.
     */
    public LayoutModel getShelfList(Context mContext, Utility mUtility, ShopDataHelper shopDataHelper, JSONObject layoutJsonShelf, LayoutModel layoutModelShelf) {
        try {
            int dataLimit = 0;
            if (!layoutJsonShelf.isNull("data") && layoutJsonShelf.getJSONArray("data").length() > 0) {
                ArrayList<LayoutModel> layoutModelList = new ArrayList<>();
                JSONArray jsonArrayData = layoutJsonShelf.getJSONArray("data");
                int shelfCount = jsonArrayData.length();
                for (int i = 0; i < shelfCount; i++) {
                    JSONObject alayoutJsonShelf = jsonArrayData.getJSONObject(i);
                    LayoutModel alayoutModelShelf = new LayoutModel();
                    // creativeSize is the child's data length, or 0 when data is missing, null or
                    // empty. Only whether it is positive matters.
                    int creativeSize = (!alayoutJsonShelf.isNull("data") && alayoutJsonShelf.getJSONArray("data").length() > 0) ? alayoutJsonShelf.getJSONArray("data").length() : 0;
                    int limitShelf = alayoutJsonShelf.isNull("limit") ? 0 : alayoutJsonShelf.getInt("limit");
                    alayoutModelShelf.setLimit(limitShelf);
                    // The child's limit also serves as its shelf multiplier. Unlike top-level
                    // banner lists, it is not capped to the number of banners kept.
                    alayoutModelShelf.setShelf_multiplier(limitShelf);

                    if(creativeSize > 0) {
                        alayoutModelShelf.setList(getBannerList(mContext, mUtility, shopDataHelper, alayoutJsonShelf));
                        if (alayoutModelShelf.getList() == null) {
                            alayoutModelShelf.setLimit(0);
                        }
                    } else {
                        alayoutModelShelf = getShelfList(mContext, mUtility, shopDataHelper, alayoutJsonShelf, alayoutModelShelf);
                    }

                    // Null children, which are hidden or imageless single banners, are dropped.
                    if (alayoutModelShelf != null) {
                        layoutModelList.add(alayoutModelShelf);
                    }
                }
                layoutModelShelf.setLayoutModels(layoutModelList);
                // A non-zero dataLimit skips the single-banner branch, so a shelf with nested data
                // gets no banner list of its own.
                dataLimit = shelfCount;
            }
            if(dataLimit == 0) {
                // a shelf without nested data is a single banner
                boolean isShow = !layoutJsonShelf.isNull("show") && layoutJsonShelf.getBoolean("show");
                if (isShow) {
                    BannerModel bannerModel = new BannerModel();
                    String id = !layoutJsonShelf.isNull("id") ? layoutJsonShelf.getString("id") : "";
                    bannerModel.setBanner_id(id);
                    String banner_name = !layoutJsonShelf.isNull("title") ? layoutJsonShelf.getString("title") : "";
                    bannerModel.setBanner_name(banner_name);
                    String banner_url = !layoutJsonShelf.isNull("image_url") ? layoutJsonShelf.getString("image_url") : "";
                    if (!TextUtils.isEmpty(banner_url)) {
                        bannerModel.setBanner_url(banner_url);
                    } else {
                        // Without an image the shelf is discarded, and the caller drops it from
                        // its list.
                        return null;
                    }
                    // As in getBannerList, url feeds applyCategoryUrl as tags and is not stored on
                    // the banner.
                    String tags = !layoutJsonShelf.isNull("url") ? layoutJsonShelf.getString("url") : "";
                    String web_url = !layoutJsonShelf.isNull("web_url") ? layoutJsonShelf.getString("web_url") : "";
                    bannerModel.setWeb_url(web_url);

                    String sort_order = !layoutJsonShelf.isNull("sort_order") ? layoutJsonShelf.getString("sort_order") : "";
                    String type_of_banner = !layoutJsonShelf.isNull("link_type") ? layoutJsonShelf.getString("link_type") : "";
                    bannerModel.setType_of_banner(type_of_banner);
                    int i = 0;
                    // A single banner always sits at position 0, in the list and in its
                    // CategoryModel.
                    bannerModel.setPosition(i);
                    if (type_of_banner.equalsIgnoreCase(mContext.getString(R.string.category)) || type_of_banner.equalsIgnoreCase(mContext.getString(R.string.sub_categories))) {
                        CategoryModel model = new CategoryModel();
                        model.setCategory_id(id);
                        model.setCategory_name(banner_name);
                        model.setIsAvailable(true);
                        model.setPosition(i);
                        model.setSortOrder(sort_order);
                        // Relative image paths get the shop URL prefix, and only for category
                        // links, matching getBannerList.
                        if (banner_url.startsWith("http://") || banner_url.startsWith("https://")) {
                            bannerModel.setBanner_url(banner_url);
                        } else {
                            String urlEnd = banner_url;
                            String urlPrefix = mUtility.getShop_url();
                            bannerModel.setBanner_url(urlPrefix + urlEnd);
                        }
                        shopDataHelper.applyCategoryUrl(model, tags);
                        bannerModel.setCategoryModel(model);
                    }
                    bannerModel.setIsAvailable(isShow);

                    ArrayList<BannerModel> list = new ArrayList<>();
                    list.add(bannerModel);
                    layoutModelShelf.setList(list);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {}
        return layoutModelShelf;
    }

    /**
     * Builds a CategoryConfigModel and its ThemeModel key by key. A present, non-null JSON value
     * wins, otherwise the value is copied from existCategoryConfig when one is given. JSON names
     * differ from field names: title_color sets text_color, subtitle_color sets
     * secondary_text_color, nav_icon_color sets icon_color and layout sets layout_type. Returns
     * null for a null object or any failed read. That includes an existCategoryConfig without a
     * theme model whenever a theme key is missing from the JSON, since reading its colours then
     * throws.
     */
    public CategoryConfigModel getCategoryThemeConfig(final JSONObject jsonObject, CategoryConfigModel existCategoryConfig) {
        if (jsonObject != null) {
            try {
                CategoryConfigModel mCategoryConfigModel = new CategoryConfigModel();
                ThemeModel themeModel = new ThemeModel();
                if (!jsonObject.isNull("bg_color")) {
                    themeModel.setBg_color(jsonObject.getString("bg_color"));
                } else if(existCategoryConfig != null){
                    themeModel.setBg_color(existCategoryConfig.getTheme_model().getBg_color());
                }
                if (!jsonObject.isNull("title_color")) {
                    themeModel.setText_color(jsonObject.getString("title_color"));
                } else if(existCategoryConfig != null){
                    themeModel.setText_color(existCategoryConfig.getTheme_model().getText_color());
                }
                if (!jsonObject.isNull("subtitle_color")) {
                    themeModel.setSecondary_text_color(jsonObject.getString("subtitle_color"));
                } else if(existCategoryConfig != null){
                    themeModel.setSecondary_text_color(existCategoryConfig.getTheme_model().getSecondary_text_color());
                }
                if (!jsonObject.isNull("nav_icon_color")) {
                    themeModel.setIcon_color(jsonObject.getString("nav_icon_color"));
                } else if(existCategoryConfig != null){
                    themeModel.setIcon_color(existCategoryConfig.getTheme_model().getIcon_color());
                }
                if (!jsonObject.isNull("layout")) {
                    themeModel.setLayout_type(jsonObject.getString("layout"));
                } else if(existCategoryConfig != null){
                    themeModel.setLayout_type(existCategoryConfig.getTheme_model().getLayout_type());
                }
                if (!jsonObject.isNull("show_thumbnail_on_root")) {
                    mCategoryConfigModel.setShow_thumbnail_on_root(jsonObject.getBoolean("show_thumbnail_on_root"));
                } else if(existCategoryConfig != null){
                    mCategoryConfigModel.setShow_thumbnail_on_root(existCategoryConfig.isShow_thumbnail_on_root());
                }
                if (!jsonObject.isNull("show_thumbnail_on_children")) {
                    mCategoryConfigModel.setShow_thumbnail_on_children(jsonObject.getBoolean("show_thumbnail_on_children"));
                } else if(existCategoryConfig != null){
                    mCategoryConfigModel.setShow_thumbnail_on_children(existCategoryConfig.isShow_thumbnail_on_children());
                }
                if (!jsonObject.isNull("thumbnail_type")) {
                    mCategoryConfigModel.setThumbnail_type(jsonObject.getString("thumbnail_type"));
                } else if(existCategoryConfig != null){
                    mCategoryConfigModel.setThumbnail_type(existCategoryConfig.getThumbnail_type());
                }
                if (!jsonObject.isNull("thumbnail_view_type")) {
                    mCategoryConfigModel.setThumbnail_view_type(jsonObject.getString("thumbnail_view_type"));
                } else if(existCategoryConfig != null){
                    mCategoryConfigModel.setThumbnail_view_type(existCategoryConfig.getThumbnail_view_type());
                }
                if (!jsonObject.isNull("title_max_line_count")) {
                    mCategoryConfigModel.setTitle_max_line_count(jsonObject.getInt("title_max_line_count"));
                } else if(existCategoryConfig != null){
                    mCategoryConfigModel.setTitle_max_line_count(existCategoryConfig.getTitle_max_line_count());
                }
                // Unlike the keys above, show_sub_title and show_title default to true when
                // neither the JSON nor an existing config supplies them.
                if (!jsonObject.isNull("show_sub_title")) {
                    mCategoryConfigModel.setShow_sub_title(jsonObject.getBoolean("show_sub_title"));
                } else if(existCategoryConfig != null){
                    mCategoryConfigModel.setShow_sub_title(existCategoryConfig.isShow_sub_title());
                }else{
                    mCategoryConfigModel.setShow_sub_title(true);
                }
                if (!jsonObject.isNull("show_title")) {
                    mCategoryConfigModel.setShow_title(jsonObject.getBoolean("show_title"));
                } else if(existCategoryConfig != null){
                    mCategoryConfigModel.setShow_title(existCategoryConfig.isShow_title());
                }else{
                    mCategoryConfigModel.setShow_title(true);
                }
                // subcategories_on_plp is an object whose show flag decides the value, false when
                // show is absent. With no object and no existing config, the value is false.
                if(!jsonObject.isNull("subcategories_on_plp")) {
                    JSONObject subCatPlpConfig = jsonObject.getJSONObject("subcategories_on_plp");
                    mCategoryConfigModel.setIs_Subcategories_on_plp(subCatPlpConfig.has("show") ? subCatPlpConfig.getBoolean("show") : false);
                } else if(existCategoryConfig != null) {
                    mCategoryConfigModel.setIs_Subcategories_on_plp(existCategoryConfig.isIs_Subcategories_on_plp());
                } else {
                    mCategoryConfigModel.setIs_Subcategories_on_plp(false);
                }
                mCategoryConfigModel.setTheme_model(themeModel);
                return mCategoryConfigModel;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds a CategoryModel for one arrangement entry at the given position. link_type url or
     * page is normalised to the webview string resource, and for webview entries the id is also
     * stored as tags. Group entries parse their items through getCategoryElementsList with this
     * entry's id as parent and keep parentId as their own parent. Every other type gets parent -1.
     * An exception leaves only the fields set so far, and position is always set.
     */
    public CategoryModel getCategoryType(Context context, int position, JSONObject json_o, String parentId) {
        CategoryModel model = new CategoryModel();
        model.setPosition(position);
        try {
            String categoryType = "";
            if (!json_o.isNull("link_type")) {
                categoryType = json_o.getString("link_type");
                // Compared case-sensitively, so values such as URL or Page keep their raw form.
                if (categoryType.equals("url") || categoryType.equals("page")) {
                    categoryType = context.getString(R.string.webview);
                }
            }
            model.setCategoryType(categoryType);
            String tags = "";
            if (!json_o.isNull("id")) {
                tags = json_o.getString("id");
            }
            if (model.getCategoryType().equals(context.getString(R.string.webview))) {
                model.setTags(tags);
            }

            // configuration is used twice: its colours become the theme model here, and its raw
            // text is stored further down.
            if(json_o.has("configuration")) {
               ThemeModel themeModelObj =  getDrawerThemeConfig(json_o.getJSONObject("configuration"));
                if (themeModelObj != null) {
                    model.setTheme_model(themeModelObj);
                }
            }

            // id becomes the category id for every type, and is empty when absent.
            model.setCategory_id(tags);
            String banner_name = "";
            if (!json_o.isNull("title")) {
                banner_name = json_o.getString("title");
            }
            model.setCategory_name(banner_name);

            if (!json_o.isNull("subtitle")) {
                model.setSub_title(json_o.getString("subtitle"));
            }
            if(!json_o.isNull("configuration")) {
                String key = json_o.getString("configuration");
                model.setConfigurationJsonObject(key);
            }
            // A non-empty title_color replaces the whole theme model with one holding only that
            // text colour, discarding the colours taken from configuration above.
            if(!json_o.isNull("title_color")) {
                String titleTextColor = json_o.getString("title_color");
                if(!TextUtils.isEmpty(titleTextColor)) {
                    ThemeModel themeModel = new ThemeModel();
                    themeModel.setText_color(titleTextColor);
                    model.setTheme_model(themeModel);
                }
            }
            if(!json_o.isNull("tags")) {
                String categoryTags = json_o.getString("tags");
                if(!TextUtils.isEmpty(categoryTags)) {
                    // Tags are lowercased and split on commas without trimming, so "Sale, New"
                    // gives "sale" and " new".
                    String[] categoryTagsObj = categoryTags.toLowerCase().split(",");
                    ShopDataHelper shopDataHelper = new ShopDataHelper(context);
                    model.setTagsForCategory(shopDataHelper.getTagsForCategory(categoryTagsObj));
                }
            }

            if(!json_o.isNull("thumbnail_url")) {
                String imageUrl = json_o.getString("thumbnail_url");
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setSrc(imageUrl);
                model.setImageInfo(imageInfo);
            }

            String sortOrder = "";
            if (!json_o.isNull("sort_type")) {
                sortOrder = json_o.getString("sort_type");
            }
            model.setSortOrder(sortOrder);

            // Compared case-sensitively with the stored link_type, since only url and page were
            // rewritten above.
            if(model.getCategoryType().equals("group")) {
                JSONArray jsonArrayItems = new JSONArray();
                if (json_o.has("items")) {
                    jsonArrayItems = json_o.getJSONArray("items");
                }

                // An empty or missing items array leaves the subcategory layouts unset, but the
                // parent id is still set below.
                if (jsonArrayItems.length() > 0) {
                    // Items may themselves be groups, so recursion continues with each level
                    // passing its own id down as the parent.
                    ArrayList<LayoutModel> groupLayoutModels = getCategoryElementsList(context, jsonArrayItems, model.getCategory_id());
                    model.setSubCategorieLayoutModels(groupLayoutModels);
                }
                model.setParent_id(parentId);
            } else {
                model.setParent_id("-1");
            }

        } catch (Exception e) {}
        return model;
    }
}
