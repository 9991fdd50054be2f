/*
 * Builds a ConfigModel of per-screen settings for the screen named by type. Its sources are JSON
 * cached in the app's private shared preferences, layout and feature configs fetched through
 * DisplayUtils, and the details request object. sendRequest wraps the config getter in an
 * Observable, so the work reruns on every subscription, and a null result or an escaping exception
 * arrives as onError. Each branch fills the generic slots object1 to object4 differently: with
 * flags, JSON, lists of IntegrationsModel items or raw strings. Most parse failures are swallowed
 * per section, but a few abort the whole request. The category and home branches also rewrite
 * cached preferences and AppSession.subcategoriesLayout.
 */
package ecommerce.plobalapps.shopify.common

import android.content.Context
import android.text.TextUtils
import ecommerce.plobalapps.shopify.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.common.AppSession
import privaza.android.baselib.common.DisplayUtils
import privaza.android.baselib.utils.SharedPreferenceUtility
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel
import java.util.ArrayList

/**
 * Holds three things. The Context supplies resources and preferences. The type string picks one
 * branch in config. details is read only by the category_tab and home_page branches, and each of
 * them re-parses its toString into a fresh JSONObject before reading it.
 */
class GetConfigHandler(private val mContext: Context, private val type: String, private val details: JSONObject) {
    /**
     * Returns a cold Observable: nothing runs until subscription, and then config is evaluated on
     * the subscribing thread. That work is preference reads, layout lookups and JSON parsing, so
     * the caller chooses the scheduler. A non-null model gives exactly one onNext followed by
     * onComplete. A null model becomes onError with an empty-message Throwable. An exception
     * escaping the getter is printed and forwarded as onError itself.
     */
    fun sendRequest(): Observable<ConfigModel> {
        return Observable.create(ObservableOnSubscribe { e: ObservableEmitter<ConfigModel> ->
            try {
                // Reading config here, inside the subscribe callback, is what defers all
                // preference and parsing work until subscription time.
                val configModel = config
                if (configModel != null) {
                    e.onNext(configModel)
                    e.onComplete()
                } else {
                    // Null comes from an unmatched type or a missing image-gallery layout; both
                    // produce the same empty message, so a subscriber cannot tell them apart from
                    // the error alone.
                    e.onError(Throwable(""))
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                e.onError(exception)
            }
        })
    }

    /**
     * Computed on every read, with no caching. Each access therefore repeats all preference and
     * layout reads, and the cache writes in the home_page and category_tab branches. The branch is
     * chosen by comparing type in order against literal names and against resource strings such as
     * R.string.cart, and the first match wins. An unmatched type falls through to null.
     */
    val config: ConfigModel?
        get() {
            // Scratch variables shared by several parsing loops in different branches. Each loop
            // assigns them before reading them, so no value carries over from one section to the
            // next.
            var integrationsModel: IntegrationsModel
            var jsonArray: JSONArray
            var jsonObject: JSONObject
            // preferenceUtility is used only for the completion page's LIMESPOT read, and utility
            // only for its login check. sharedPreferences is the file named after the package. The
            // later getSharedPreferences calls in the summary, PDP, cart, search and account
            // branches pass the same name and mode, so they read this same file.
            val preferenceUtility = SharedPreferenceUtility.getInstance()
            val utility = Utility.getInstance(mContext)
            val sharedPreferences = mContext.getSharedPreferences(
                mContext.packageName,
                Context.MODE_PRIVATE
            )
            // The shipping page needs no settings. An empty model is returned, and sendRequest
            // still emits it as a normal value rather than an error.
            if (type == "checkout_shipping_page") {
                val configModel = ConfigModel()
                return configModel
            } else if (type == "checkout_complete_page") {
                // The completion page puts the widgets to show in object2: LIMESPOT entries first,
                // then nosto entries, each in array order. object3 gets a JSON object that holds
                // the ratings block when reviews are enabled. object1 gets the track-order flag.
                val configModel = ConfigModel()
                val thanksArrangementArray = ArrayList<Any>()
                var cart_complete_page_json: String?
                if (AppSession.Limespot.enabled) {
                    cart_complete_page_json = preferenceUtility.getString(
                        mContext,
                        mContext.packageName,
                        mContext.getString(R.string.tag_analytics_checkout) + "LIMESPOT",
                        ""
                    )
                    if (!TextUtils.isEmpty(cart_complete_page_json)) {
                        try {
                            val jsonObject1 = JSONObject(cart_complete_page_json)
                            // A missing or null arrangement leaves the list empty. Inside the
                            // loop, getBoolean(show), getString(type) and getString(label) throw
                            // on a missing key. The empty catch then drops that entry and every
                            // later one, while entries added before it stay in the list.
                            if (!jsonObject1.isNull("arrangement")) {
                                jsonArray = jsonObject1.getJSONArray("arrangement")
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    var i = 0
                                    val length = jsonArray.length()
                                    while (i < length) {
                                        jsonObject = jsonArray.getJSONObject(i)
                                        val show = jsonObject.getBoolean("show")
                                        if (show) {
                                            integrationsModel = IntegrationsModel()
                                            integrationsModel.setType(jsonObject.getString("type"))
                                            integrationsModel.setLabel(jsonObject.getString("label"))
                                            thanksArrangementArray.add(integrationsModel)
                                        }
                                        i++
                                    }
                                }
                            }
                        } catch (e: Exception) {

                        }
                    }
                }
                // Two values must both be non-empty: the stored nosto preference and
                // AppSession.Nosto.nostoAccountId. If either is empty the whole section is
                // skipped, whatever the cached arrangement holds.
                if (!TextUtils.isEmpty(sharedPreferences.getString("nosto", "")) && !TextUtils.isEmpty(
                        AppSession.Nosto.nostoAccountId
                    )
                ) {
                    cart_complete_page_json = sharedPreferences.getString(
                        mContext.getString(R.string.tag_analytics_checkout) + "nosto",
                        ""
                    )
                    if (!TextUtils.isEmpty(cart_complete_page_json)) {
                        try {
                            val jsonObject1 = JSONObject(cart_complete_page_json)
                            if (!jsonObject1.isNull("arrangement")) {
                                jsonArray = jsonObject1.getJSONArray("arrangement")
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    var i = 0
                                    val length = jsonArray.length()
                                    while (i < length) {
                                        jsonObject = jsonArray.getJSONObject(i)
                                        val show = jsonObject.getBoolean("show")
                                        // Unlike the LIMESPOT items, every field here except show
                                        // is optional. The entry's type goes into extra_details,
                                        // label into label and limit into value, and the model's
                                        // own type is always the fixed string nosto. For example
                                        // {"show":true,"type":"x","limit":"4"} gives type nosto,
                                        // extra_details x, value 4 and no label.
                                        if (show) {
                                            integrationsModel = IntegrationsModel()
                                            if (jsonObject.has("type")) {
                                                integrationsModel.setExtra_details(jsonObject.getString("type"))
                                            }
                                            if (jsonObject.has("label")) {
                                                integrationsModel.setLabel(jsonObject.getString("label"))
                                            }
                                            if (jsonObject.has("limit")) {
                                                integrationsModel.setValue(jsonObject.getString("limit"))
                                            }
                                            integrationsModel.setType("nosto")
                                            thanksArrangementArray.add(integrationsModel)
                                        }
                                        i++
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // object2 is assigned only when at least one widget was collected. An empty or
                // missing arrangement therefore leaves the slot at the model's default instead of
                // an empty list.
                if (thanksArrangementArray.size > 0) {
                    configModel.object2 = thanksArrangementArray
                }
                val thanks_page_json = JSONObject()


                // Reviews ratings
                var tp_reviews_json = sharedPreferences.getString(
                    mContext.getString(R.string.integrations) + "reviews",
                    ""
                )
                // The ratings block is copied only when three conditions hold: top-level show is
                // present and true, ratings is present, and ratings.show is true. A missing
                // top-level show counts as off through isNull. A missing ratings.show makes
                // getBoolean throw, and the empty catch turns that into no reviews entry. The PDP,
                // cart, search, home and product branches repeat this same check.
                if (!TextUtils.isEmpty(tp_reviews_json)) {
                    try {
                        val jsonObject1 = JSONObject(tp_reviews_json)
                        if (!jsonObject1.isNull("show")) {
                            if (jsonObject1.getBoolean("show")) {
                                if (!jsonObject1.isNull("ratings")) {
                                    val jsonObject2 = jsonObject1.getJSONObject("ratings")
                                    val show = jsonObject2.getBoolean("show")
                                    if (show) {
                                        thanks_page_json.put("reviews", jsonObject2)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
                // object3 is always assigned. When reviews are off, callers get an empty
                // JSONObject rather than an unset slot.
                configModel.object3 = thanks_page_json

                //show track order button
                val show_track_order_button: Boolean = if (utility.IsUserLoggedIn()) {
                    sharedPreferences.getBoolean(
                        mContext.getString(R.string.tag_showTrackOrder),
                        false
                    )
                } else {
                    false
                }
                // Guests never see the track-order button. The stored R.string.tag_showTrackOrder
                // preference is consulted only when Utility reports a logged-in user, and it
                // defaults to false when it was never written.
                configModel.object1 = show_track_order_button
                return configModel
            } else if (type == "checkout_summary_page") {
                // The summary page reports two flags from the cached shop response: object2 says
                // whether gift cards exist, and object1 says whether discounts apply. Either one
                // stays unset when its source is missing.
                val configModel = ConfigModel()
                val share_pref = mContext.getSharedPreferences(
                    mContext.packageName, Context.MODE_PRIVATE)
                val shopJSON = share_pref.getString("SHOP_RESPONSE", "")
                try {
                    // An empty or malformed SHOP_RESPONSE, or one without a shop object, throws
                    // here, and the empty catch leaves both flags unset. The discount lookup sits
                    // inside the same try, so the plobal_has_discounts preference is then ignored
                    // as well.
                    val shopObj = JSONObject(shopJSON).getJSONObject("shop")
                    if (!shopObj.isNull("has_gift_cards")) configModel.object2 =
                        shopObj.getBoolean("has_gift_cards")
                    // A stored plobal_has_discounts value wins over the shop's has_discounts, even
                    // when it is false. contains is checked first because getBoolean alone cannot
                    // tell an absent key from a stored false. Example: preference false and shop
                    // true gives object1 false; no preference and shop true gives true.
                    if (share_pref.contains("plobal_has_discounts")) configModel.object1 =
                        share_pref.getBoolean("plobal_has_discounts", false) else if (!shopObj.isNull("has_discounts")) configModel.object1 = shopObj.getBoolean("has_discounts")
                } catch (e: java.lang.Exception) {
                }
                return configModel
            } else if (type == mContext.getString(R.string.tag_analytics_pdp)) {
                // The product detail page fills four slots. object1 is a JSON object of display
                // flags and raw integration configs. object2 is an ordered widget list: script
                // webviews, hooks, the four below_* arrangements, nosto, LIMESPOT, the layout
                // reviews item and the quantity selector. object3 is the stored webview list.
                // object4 is a size chart model. Each section reads its own preference key, mostly
                // prefixed with R.string.tag_analytics_pdp, and is skipped when that key is empty.
                val obj = JSONObject()
                val sharedPreference = mContext.getSharedPreferences(
                    mContext.packageName,
                    Context.MODE_PRIVATE
                )
                val configModel = ConfigModel()
                // Three display flags default to true: shipping charges, the more-info section and
                // buy-now. Video defaults to false. A fresh install with no stored values
                // therefore shows everything except video. For buy-now and video, the same
                // resource string is both the preference key and the key in obj.
                val show_service_charge = sharedPreference.getBoolean(
                    mContext.getString(R.string.tag_displayShppingCharges),
                    true
                )
                val more_from_pdp = sharedPreference.getBoolean(
                    mContext.getString(R.string.tag_moreInfoFromPDP),
                    true
                )
                val shownow: Boolean = sharedPreference.getBoolean(
                    mContext.getString(R.string.show_buy_now),
                    true
                )
                val show_video: Boolean = sharedPreference.getBoolean(
                    mContext.getString(R.string.show_video),
                    false
                )
                obj.put(mContext.getString(R.string.show_video), show_video)
                obj.put(mContext.getString(R.string.shipping_charge), show_service_charge)
                obj.put(mContext.getString(R.string.is_more_section), more_from_pdp)
                obj.put(mContext.getString(R.string.show_buy_now), shownow)
                // pdo_json carries each section's raw text. Every section assigns it before
                // testing it for emptiness, so a value never leaks from one section into the next.
                var pdo_json: String? = ""

                // Adding restricted ids for some integrations like webview
                pdo_json = sharedPreference.getString(
                    mContext.getString(R.string.tag_analytics_pdp) + "restricted_action_ids",
                    ""
                )
                if (!TextUtils.isEmpty(pdo_json)) {
                    // Stored as the raw preference string rather than parsed, so whoever reads it
                    // from obj must parse it.
                    obj.put("restricted_action_ids", pdo_json)
                }

                //adding theme json
                pdo_json = sharedPreference.getString(
                    mContext.getString(R.string.tag_analytics_pdp) + "theme",
                    ""
                )
                if (!TextUtils.isEmpty(pdo_json)) {
                    // The theme text is parsed and serialized back to a string, which requires it
                    // to be a JSON object. This parse is outside any try, so malformed theme JSON
                    // throws out of the getter and sendRequest reports onError for the whole page.
                    val themaJson = JSONObject(pdo_json).toString()
                    obj.put("theme", themaJson)
                }
                val specialProductDescriptionArrangementArray = ArrayList<Any>()
                val specialProductBelowDescriptionArrangementArray = ArrayList<Any>()
                pdo_json = sharedPreference.getString(
                    mContext.getString(R.string.tag_analytics_pdp) + "size_chart",
                    ""
                )
                if (!TextUtils.isEmpty(pdo_json)) {
                    try {
                        val jsonObject1 = JSONObject(pdo_json)
                        // Turning the size chart JSON into a model is left to
                        // GetConfigHandlerNew.getIntegrationModel. object4 is set only for a
                        // non-null result, and a parse failure leaves it unset.
                        val size_chart_model =
                            GetConfigHandlerNew.getIntegrationModel(mContext, jsonObject1)
                        if (size_chart_model != null)
                            configModel.object4 = size_chart_model
                    } catch (e: Exception) {

                    }
                }
                // Unlike the other sections, this key holds a bare JSON array of webview entries,
                // not an object with an arrangement.
                pdo_json = sharedPreference.getString(
                    mContext.getString(R.string.tag_analytics_pdp) + "stored_webiew",
                    ""
                )
                if (!TextUtils.isEmpty(pdo_json)) {
                    try {
                        val jsonArray = JSONArray(pdo_json)
                        if (jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                val jsonObject1 = jsonArray.getJSONObject(i)
                                val show = jsonObject1.getBoolean("show")
                                // Only entries with show true become items. link and position are
                                // required: getString throws when either is missing, and the catch
                                // then drops that entry and all later ones. id is optional, and
                                // version falls back to an empty string when it is missing or
                                // null.
                                if (show) {
                                    val config_item = IntegrationsModel()
                                    if (jsonObject1.has("id")) {
                                        config_item.setIntegration_id(jsonObject1.getString("id"))
                                    }
                                    var version = ""
                                    version = if (!jsonObject1.isNull("version")) {
                                        jsonObject1.getString("version")
                                    } else {
                                        ""
                                    }
                                    config_item.setVersion(version)
                                    config_item.setType("webview")
                                    config_item.setValue(jsonObject1.getString("link"))
                                    config_item.setPosition(jsonObject1.getString("position"))
                                    // extra_details is the JSON text of whichever of
                                    // replace_link_macro, display and title are present and
                                    // non-null. With none of them it is the string {}.
                                    val extra_details = JSONObject()
                                    if (!jsonObject1.isNull("replace_link_macro")) extra_details.put(
                                        "replace_link_macro",
                                        jsonObject1.getString("replace_link_macro")
                                    )
                                    if (!jsonObject1.isNull("display")) extra_details.put(
                                        "display",
                                        jsonObject1.getString("display")
                                    )
                                    if (!jsonObject1.isNull("title")) extra_details.put(
                                        "title",
                                        jsonObject1.getString("title")
                                    )
                                    config_item.setExtra_details(extra_details.toString())
                                    // Observers are parsed by GetConfigHandlerNew.getObservers and
                                    // attached only when the result is non-null and non-empty. An
                                    // empty observer array leaves the item with no observer list
                                    // at all.
                                    if (!jsonObject1.isNull("observer")) {
                                        val observer_json = jsonObject1.getJSONArray("observer")
                                        val observerModels =
                                            GetConfigHandlerNew.getObservers(observer_json)
                                        if (observerModels != null && observerModels.size > 0) {
                                            config_item.setObserverModelArrayList(observerModels)
                                        }
                                    }
                                    // These items go to the separate list that becomes object3,
                                    // not to the object2 list that the scripts and arrangement
                                    // sections fill.
                                    specialProductBelowDescriptionArrangementArray.add(config_item)
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                pdo_json = sharedPreference.getString(
                    mContext.getString(R.string.tag_analytics_pdp) + "scripts",
                    ""
                )
                if (!TextUtils.isEmpty(pdo_json)) {
                    // Hooks are read only when the webviews were read without error
                    try {
                        // The scripts object holds two arrays, read in order. Webviews come first,
                        // then hooks, and both are appended to the object2 list, so hook items
                        // always follow webview items.
                        val jsonObject1 = JSONObject(pdo_json)
                        if (!jsonObject1.isNull("webviews")) {
                            val jsonArray = jsonObject1.getJSONArray("webviews")
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (i in 0 until jsonArray.length()) {
                                    val jsonObject = jsonArray.getJSONObject(i)
                                    val show = jsonObject.getBoolean("show")
                                    if (show) {
                                        val config_item = IntegrationsModel()
                                        if (jsonObject.has("id")) {
                                            config_item.setIntegration_id(jsonObject.getString("id"))
                                        }
                                        config_item.setType("webview")
                                        config_item.setValue(jsonObject.getString("link"))
                                        config_item.setPosition(jsonObject.getString("position"))
                                        // A webview without request_method is treated as POST. The
                                        // method is stored in the item's id field, since the item
                                        // has no dedicated field for it.
                                        val request_method: String = if (!jsonObject.isNull("request_method")) {
                                            jsonObject.getString("request_method")
                                        } else {
                                            "POST"
                                        }
                                        config_item.setId(request_method)
                                        val extra_details = JSONObject()
                                        if (!jsonObject.isNull("replace_link_macro")) extra_details.put(
                                            "replace_link_macro",
                                            jsonObject.getString("replace_link_macro")
                                        )
                                        if (!jsonObject.isNull("display")) extra_details.put(
                                            "display",
                                            jsonObject.getString("display")
                                        )
                                        if (!jsonObject.isNull("title")) extra_details.put(
                                            "title",
                                            jsonObject.getString("title")
                                        )
                                        config_item.setExtra_details(extra_details.toString())
                                        if (!jsonObject.isNull("observer")) {
                                            val observer_json = jsonObject.getJSONArray("observer")
                                            val listObserver =
                                                GetConfigHandlerNew.getObservers(observer_json)
                                            if (listObserver != null && listObserver.size > 0) {
                                                config_item.setObserverModelArrayList(listObserver)
                                            }
                                        }
                                        specialProductDescriptionArrangementArray.add(config_item)
                                    }
                                }
                            }
                        }
                        if (!jsonObject1.isNull("hooks")) {
                            val hooksArray = jsonObject1.getJSONArray("hooks")
                            if (hooksArray != null && hooksArray.length() > 0) {
                                for (i in 0 until hooksArray.length()) {
                                    val hookObject = hooksArray.getJSONObject(i)
                                    // Hooks are filtered by call instead of show. event, link and
                                    // request_method are all required, with no POST default. A
                                    // hook missing any of them throws and ends the scripts
                                    // section, dropping that hook and every later one.
                                    if (hookObject.getBoolean("call")) {
                                        val config_item = IntegrationsModel()
                                        config_item.setEvent(hookObject.getString("event"))
                                        config_item.setType("hooks")
                                        config_item.setValue(hookObject.getString("link"))
                                        config_item.setId(hookObject.getString("request_method"))
                                        if (hookObject.has("id")) {
                                            config_item.setIntegration_id(hookObject.getString("id"))
                                        }
                                        if (hookObject.has("required")) {
                                            config_item.setRequired(hookObject.getBoolean("required"))
                                        }
                                        if (!hookObject.isNull("observer")) {
                                            val observer_json = hookObject.getJSONArray("observer")
                                            val listObserver =
                                                GetConfigHandlerNew.getObservers(observer_json)
                                            if (listObserver != null && listObserver.size > 0) {
                                                config_item.setObserverModelArrayList(listObserver)
                                            }
                                        }
                                        specialProductDescriptionArrangementArray.add(config_item)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                pdo_json = sharedPreference.getString(
                    mContext.getString(R.string.tag_analytics_pdp) + "below_description",
                    ""
                )
                // Each of the four below_* sections reads an object with an arrangement array
                // under its own key suffix, and tags its items with that suffix as the position.
                // The item type joins source and type with an underscore. For example
                // {"show":true,"source":"a","type":"b","label":"L"} under below_description
                // becomes type a_b, position below_description, label L. A missing source, type or
                // label throws and drops only the rest of that section.
                if (!TextUtils.isEmpty(pdo_json)) {
                    try {
                        val jsonObject1 = JSONObject(pdo_json)
                        if (!jsonObject1.isNull("arrangement")) {
                            jsonArray = jsonObject1.getJSONArray("arrangement")
                            if (jsonArray != null && jsonArray.length() > 0) {
                                var i = 0
                                val length = jsonArray.length()
                                while (i < length) {
                                    jsonObject = jsonArray.getJSONObject(i)
                                    val show = jsonObject.getBoolean("show")
                                    if (show) {
                                        integrationsModel = IntegrationsModel()
                                        integrationsModel.setPosition("below_description")
                                        integrationsModel.setType(
                                            jsonObject.getString("source") + "_" + jsonObject.getString(
                                                "type"
                                            )
                                        )
                                        integrationsModel.setLabel(jsonObject.getString("label"))
                                        specialProductDescriptionArrangementArray.add(
                                            integrationsModel
                                        )
                                    }
                                    i++
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
                pdo_json = sharedPreference.getString(
                    mContext.getString(R.string.tag_analytics_pdp) + "below_images",
                    ""
                )
                // Same rules as below_description, with below_images as the position tag.
                if (!TextUtils.isEmpty(pdo_json)) {
                    try {
                        val jsonObject1 = JSONObject(pdo_json)
                        if (!jsonObject1.isNull("arrangement")) {
                            jsonArray = jsonObject1.getJSONArray("arrangement")
                            if (jsonArray != null && jsonArray.length() > 0) {
                                var i = 0
                                val length = jsonArray.length()
                                while (i < length) {
                                    jsonObject = jsonArray.getJSONObject(i)
                                    val show = jsonObject.getBoolean("show")
                                    if (show) {
                                        integrationsModel = IntegrationsModel()
                                        integrationsModel.setPosition("below_images")
                                        integrationsModel.setType(
                                            jsonObject.getString("source") + "_" + jsonObject.getString(
                                                "type"
                                            )
                                        )
                                        integrationsModel.setLabel(jsonObject.getString("label"))
                                        specialProductDescriptionArrangementArray.add(
                                            integrationsModel
                                        )
                                    }
                                    i++
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
                pdo_json = sharedPreference.getString(
                    mContext.getString(R.string.tag_analytics_pdp) + "below_image_gallery",
                    ""
                )
                // Same rules again, with below_image_gallery as the position tag.
                if (!TextUtils.isEmpty(pdo_json)) {
                    try {
                        val jsonObject1 = JSONObject(pdo_json)
                        if (!jsonObject1.isNull("arrangement")) {
                            jsonArray = jsonObject1.getJSONArray("arrangement")
                            if (jsonArray != null && jsonArray.length() > 0) {
                                var i = 0
                                val length = jsonArray.length()
                                while (i < length) {
                                    jsonObject = jsonArray.getJSONObject(i)
                                    val show = jsonObject.getBoolean("show")
                                    if (show) {
                                        integrationsModel = IntegrationsModel()
                                        integrationsModel.setPosition("below_image_gallery")
                                        integrationsModel.setType(
                                            jsonObject.getString("source") + "_" + jsonObject.getString(
                                                "type"
                                            )
                                        )
                                        integrationsModel.setLabel(jsonObject.getString("label"))
                                        specialProductDescriptionArrangementArray.add(
                                            integrationsModel
                                        )
                                    }
                                    i++
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
                pdo_json = sharedPreference.getString(
                    mContext.getString(R.string.tag_analytics_pdp) + "below_options",
                    ""
                )
                // Same rules again, with below_options as the position tag; these items come last
                // among the four arrangement sections in object2.
                if (!TextUtils.isEmpty(pdo_json)) {
                    try {
                        val jsonObject1 = JSONObject(pdo_json)
                        if (!jsonObject1.isNull("arrangement")) {
                            jsonArray = jsonObject1.getJSONArray("arrangement")
                            if (jsonArray != null && jsonArray.length() > 0) {
                                var i = 0
                                val length = jsonArray.length()
                                while (i < length) {
                                    jsonObject = jsonArray.getJSONObject(i)
                                    val show = jsonObject.getBoolean("show")
                                    if (show) {
                                        integrationsModel = IntegrationsModel()
                                        integrationsModel.setPosition("below_options")
                                        integrationsModel.setType(
                                            jsonObject.getString("source") + "_" + jsonObject.getString(
                                                "type"
                                            )
                                        )
                                        integrationsModel.setLabel(jsonObject.getString("label"))
                                        specialProductDescriptionArrangementArray.add(
                                            integrationsModel
                                        )
                                    }
                                    i++
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }

                //Nosto PDP widget
                if (!TextUtils.isEmpty(sharedPreference.getString("nosto", "")) && !TextUtils.isEmpty(
                        AppSession.Nosto.nostoAccountId
                    )
                ) {
                    // Gated and built exactly like the completion page's nosto section, except
                    // that each item is also tagged below_description as its position.
                    pdo_json = sharedPreference.getString(
                        mContext.getString(R.string.tag_analytics_pdp) + "nosto",
                        ""
                    )
                    if (!TextUtils.isEmpty(pdo_json)) {
                        try {
                            val jsonObject1 = JSONObject(pdo_json)
                            if (!jsonObject1.isNull("arrangement")) {
                                jsonArray = jsonObject1.getJSONArray("arrangement")
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    var i = 0
                                    val length = jsonArray.length()
                                    while (i < length) {
                                        jsonObject = jsonArray.getJSONObject(i)
                                        val show = jsonObject.getBoolean("show")
                                        if (show) {
                                            integrationsModel = IntegrationsModel()
                                            integrationsModel.setPosition("below_description")
                                            if (jsonObject.has("type")) {
                                                integrationsModel.setExtra_details(jsonObject.getString("type"))
                                            }
                                            if (jsonObject.has("label")) {
                                                integrationsModel.setLabel(jsonObject.getString("label"))
                                            }
                                            if (jsonObject.has("limit")) {
                                                integrationsModel.setValue(jsonObject.getString("limit"))
                                            }
                                            integrationsModel.setType("nosto")
                                            specialProductDescriptionArrangementArray.add(
                                                integrationsModel
                                            )
                                        }
                                        i++
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                //Limespot integration
                if (AppSession.Limespot.enabled) {
                    // Runs only while AppSession.Limespot.enabled is true. Items keep the entry's
                    // own type and label, are tagged below_description, and need show, type and
                    // label present.
                    pdo_json = sharedPreference.getString(
                        mContext.getString(R.string.tag_analytics_pdp) + "LIMESPOT",
                        ""
                    )
                    if (!TextUtils.isEmpty(pdo_json)) {
                        try {
                            val jsonObject1 = JSONObject(pdo_json)
                            if (!jsonObject1.isNull("arrangement")) {
                                jsonArray = jsonObject1.getJSONArray("arrangement")
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    var i = 0
                                    val length = jsonArray.length()
                                    while (i < length) {
                                        jsonObject = jsonArray.getJSONObject(i)
                                        val show = jsonObject.getBoolean("show")
                                        if (show) {
                                            integrationsModel = IntegrationsModel()
                                            integrationsModel.setPosition("below_description")
                                            integrationsModel.setType(jsonObject.getString("type"))
                                            integrationsModel.setLabel(jsonObject.getString("label"))
                                            specialProductDescriptionArrangementArray.add(
                                                integrationsModel
                                            )
                                        }
                                        i++
                                    }
                                }
                            }
                        } catch (e: Exception) {

                        }
                    }
                }


                // Reviews ratings from configuration
                var tp_reviews_json = sharedPreference.getString(
                    mContext.getString(R.string.integrations) + "reviews",
                    ""
                )
                // This ratings block goes into obj under reviews, not into the widget list. It is
                // independent of the layout reviews item read next, and both can be present
                // together.
                if (!TextUtils.isEmpty(tp_reviews_json)) {
                    try {
                        val jsonObject1 = JSONObject(tp_reviews_json)
                        if (!jsonObject1.isNull("show")) {
                            if (jsonObject1.getBoolean("show")) {
                                if (!jsonObject1.isNull("ratings")) {
                                    val jsonObject2 = jsonObject1.getJSONObject("ratings")
                                    val show = jsonObject2.getBoolean("show")
                                    if (show) {
                                        obj.put("reviews", jsonObject2)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }

                // Reviews from dynamic layout
                tp_reviews_json = sharedPreference.getString(
                    mContext.getString(R.string.tag_analytics_pdp) + "reviews",
                    ""
                )
                // This second read uses the PDP-prefixed reviews key and adds a widget item to
                // object2 instead of a block to obj. A missing type makes getString throw, so no
                // item is added.
                if (!TextUtils.isEmpty(tp_reviews_json)) {
                    try {
                        val jsonObject1 = JSONObject(tp_reviews_json)
                        if (!jsonObject1.isNull("show")) {
                            val show = jsonObject1.getBoolean("show")
                            if (show) {
                                val model = IntegrationsModel()
                                model.setType("reviews")
                                // The reviews item keeps the layout's "type" in its id field. Its
                                // extra details are the JSON text of the optional display value,
                                // for example {"display":"stars"}, or "{}".
                                model.setId(jsonObject1.getString("type"))
                                model.setPosition("below_description")

                                //adding extra details like display
                                val extra_details_jsonObject = JSONObject()
                                if (!jsonObject1.isNull("display")) {
                                    extra_details_jsonObject.put(
                                        "display",
                                        jsonObject1.getString("display")
                                    )
                                }
                                model.setExtra_details(extra_details_jsonObject.toString())
                                specialProductDescriptionArrangementArray.add(model)
                            }
                        }
                    } catch (e: Exception) {

                    }
                }


                // Quantity selector
                pdo_json = sharedPreference.getString(
                    mContext.getString(R.string.tag_analytics_pdp) + "quantity_selector",
                    ""
                )
                if (!TextUtils.isEmpty(pdo_json)) {
                    try {
                        val jsonObject1 = JSONObject(pdo_json)
                        // Adds a bare item with only its type set: no position, label or value. A
                        // missing show throws, so no item is added.
                        val show = jsonObject1.getBoolean("show")
                        if (show) {
                            val model = IntegrationsModel()
                            model.setType("quantity_selector")
                            specialProductDescriptionArrangementArray.add(model)
                        }
                    } catch (e: Exception) {

                    }
                }

                // Variant image automator
                pdo_json = sharedPreference.getString("variant_image_automator", "")
                // These keys carry no PDP prefix. When enabled is true, the separate
                // variant_image_automator_config text is parsed and nested inside the same object,
                // and then the whole object is stored in obj. A malformed config throws before
                // that put, so the automator is left out of obj entirely instead of being stored
                // without its config. A missing or null enabled also leaves it out.
                if (!TextUtils.isEmpty(pdo_json)) {
                    try {
                        val jsonObject1 = JSONObject(pdo_json)
                        if (!jsonObject1.isNull("enabled")) {
                            val enabled = jsonObject1.getBoolean("enabled")
                            if (enabled) {
                                val val2 = sharedPreference.getString(
                                    "variant_image_automator_config",
                                    ""
                                )
                                if (!TextUtils.isEmpty(val2)) {
                                    jsonObject1.put("variant_image_automator_config", JSONObject(val2))
                                }
                                obj.put("variant_image_automator", jsonObject1)
                            }
                        }
                    } catch (e: Exception) {

                    }
                }

                // swatch king
                pdo_json = sharedPreference.getString(
                    "variant_swatch_king_config",
                    ""
                )
                // The swatch config and the swatch data are parsed and stored independently.
                // Either can appear without the other, and a malformed one is simply omitted.
                if (!TextUtils.isEmpty(pdo_json)) {
                    try {
                        obj.put("variant_swatch_king_config", JSONObject(pdo_json))
                    } catch (e: Exception) {
                    }
                }
                pdo_json = sharedPreference.getString(
                    "variant_swatch_king",
                    ""
                )
                if (!TextUtils.isEmpty(pdo_json)) {
                    try {
                        obj.put("variant_swatch_king", JSONObject(pdo_json))
                    } catch (e: Exception) {
                    }
                }


                // Confirmation popup config
                pdo_json = sharedPreference.getString(
                    mContext.getString(R.string.tag_analytics_pdp) + "confirmation_popup",
                    ""
                )
                // The confirmation popup is stored in obj as a parsed object, unlike
                // restricted_action_ids and theme, which obj holds as strings.
                if (!TextUtils.isEmpty(pdo_json)) {
                    try {
                        val val2 = JSONObject(pdo_json)
                        obj.put("confirmation_popup", val2)
                    } catch (e: Exception) {
                    }
                }

                // Description config
               pdo_json = sharedPreference.getString(mContext.getString(R.string.tag_description), "")
               // R.string.tag_description serves both as the preference key and as the key in obj.
               if (!TextUtils.isEmpty(pdo_json)) {
                   try {
                       val val2 = JSONObject(pdo_json)
                       obj.put(mContext.getString(R.string.tag_description), val2)
                   } catch (e: Exception) {
                   }
               }
                // object2 and object3 are set only when non-empty. object1 always gets obj, even
                // when it holds only the four display flags.
                if (specialProductDescriptionArrangementArray.size > 0) {
                    configModel.object2 = specialProductDescriptionArrangementArray
                }
                if (specialProductBelowDescriptionArrangementArray.size > 0) {
                    configModel.object3 = specialProductBelowDescriptionArrangementArray
                }
                configModel.object1 = obj
                return configModel
            } else if (type == mContext.getString(R.string.cart)) {
                // The cart fills four slots. object1 lists items placed below the order summary:
                // hooks, below_order_summary webviews, LIMESPOT and nosto widgets. object2 lists
                // order note and attribute fields. object4 lists webviews shown above the summary
                // or above the total. object3 is a JSON object with the title, restricted ids,
                // discount and gift card flags, and reviews. The three lists come only from the
                // cart layout returned for R.string.config_shop_cart; without that layout only
                // object3 is filled.
                val configModel = ConfigModel()
                var integrationsModel: IntegrationsModel
                val obj = JSONObject()
                val sqLite = DisplayUtils.getInstance(mContext.applicationContext)
                var json = sqLite.getLayoutConfig(mContext.getString(R.string.config_shop_cart))
                if (json != null) {
                    // Every list slot is assigned at the end of this try. An exception that
                    // escapes the inner catches therefore discards all three lists, including
                    // items already collected. Examples are a missing show, type or label in the
                    // arrangement loop, or a limespot object without arrangement. Entries already
                    // put into obj, such as the title, survive.
                    try {
                        val configurationArray = ArrayList<Any>()
                        val orderNoteArray = ArrayList<Any>()
                        val arrangementArray = ArrayList<Any>()
                        val restricted_action_array = ArrayList<Any>()
                        // A JSON array text of integration ids. It is re-parsed for every hook and
                        // webview item, and each id equal to an item's integration id is copied
                        // into restricted_action_array, so an id matched by two items is recorded
                        // twice. Matching uses equals, so it is exact and case-sensitive.
                        val restricted_action_ids = sharedPreferences.getString(
                            mContext.getString(R.string.tag_analytics_cart) + "restricted_action_ids",
                            ""
                        )
                        val elements_Json = json.getJSONObject("elements_json")
                        val isIntegrationsNull = elements_Json.isNull("integrations")
                        // A layout with no integrations object skips hooks, webviews and widgets,
                        // but the cart_webviews preference below is still read.
                        if (!isIntegrationsNull) {
                            val cart_integrations = elements_Json.getJSONObject("integrations")
                            if (cart_integrations.has("name")) {
                                val title = cart_integrations.getString("name")
                                obj.put(mContext.resources.getString(R.string.title), title)
                            }
                            val isArrangementNull = cart_integrations.isNull("arrangement")
                            if (!isArrangementNull) {
                                val arrangement = cart_integrations.getJSONArray("arrangement")
                                for (i in 0 until arrangement.length()) {
                                    val jb = arrangement.getJSONObject(i)
                                    // This local type shadows the page-level type property for the
                                    // rest of the loop body.
                                    val type = jb.getString("type")
                                    // A note_attributes entry is a container. Each of its nested
                                    // integrations becomes a field, with no show check, so every
                                    // nested entry is added. A local_delivery field also needs a
                                    // name, stored as its id. When time_slot_api.url is present it
                                    // also gets a CartLocalDeliveryModel carrying that url. A
                                    // missing name throws into the cart-wide catch.
                                    if (type != null && type == "note_attributes") {
                                        val list = jb.getJSONArray("integrations")
                                        var j = 0
                                        val listLenght = list.length()

                                        while (j < listLenght) {
                                            val OrderNoteOfCart = IntegrationsModel()
                                            val attributeJson = list.getJSONObject(j)
                                            if (attributeJson.has("required")) {
                                                OrderNoteOfCart.setRequired(
                                                    attributeJson.getBoolean("required")
                                                )
                                            }
                                            val attributeType = attributeJson.getString("type")
                                            OrderNoteOfCart.setType(attributeType)
                                            if (attributeType == "local_delivery") {
                                                if (attributeJson.has("time_slot_api")) {
                                                    val timer_slot_object = attributeJson.getJSONObject("time_slot_api")
                                                    if (timer_slot_object.has("url")) {
                                                        val cartLocalDeliveryModel = CartLocalDeliveryModel()
                                                        cartLocalDeliveryModel.setUrl(timer_slot_object.getString("url"))
                                                        OrderNoteOfCart.setDetailsObject(cartLocalDeliveryModel)
                                                    }
                                                }
                                                OrderNoteOfCart.setId(attributeJson.getString("name"))
                                            }
                                            orderNoteArray.add(OrderNoteOfCart)
                                            j++
                                        }
                                    } else {
                                        // Any other arrangement entry is a single field that must
                                        // have show true. label is read last and is required, so
                                        // an entry without a label throws after its type-specific
                                        // details are set, and the whole cart parse is aborted.
                                        val show = jb.getBoolean("show")
                                        if (show) {
                                            integrationsModel = IntegrationsModel()
                                            if (jb.has("required")) {
                                                integrationsModel.setRequired(
                                                    jb.getBoolean("required")
                                                )
                                            }
                                            val entryType = jb.getString("type")
                                            integrationsModel.setType(entryType)
                                            if (entryType != null) {
                                                // Each branch is an exact string
                                                // comparison, so only "text" and "checkbox" reach
                                                // these bodies. Any other type keeps just its
                                                // required flag and its label.
                                                when (entryType) {
                                                    "text" -> {
                                                        // A text field without no_of_lines gets 3 lines. The
                                                        // count is stored as the details object, as an Int
                                                        // rather than a model.
                                                        var number_of_lines = 3
                                                        if (jb.has("no_of_lines")) {
                                                            number_of_lines =
                                                                jb.getInt("no_of_lines")
                                                        }
                                                        integrationsModel.setDetailsObject(
                                                            number_of_lines
                                                        )
                                                    }
                                                    "checkbox" -> {
                                                        // A checkbox carries three optional values, each set
                                                        // only when present: its stored attribute value as
                                                        // default_values, its attribute id as id, and an
                                                        // error message.
                                                        if (jb.has("attribute_value")) {
                                                            integrationsModel.setDefault_values(
                                                                jb.getString("attribute_value")
                                                            )
                                                        }
                                                        if (jb.has("attribute_id")) {
                                                            integrationsModel.setId(
                                                                jb.getString("attribute_id")
                                                            )
                                                        }
                                                        if (jb.has("error_message")) {
                                                            integrationsModel.setError_message(
                                                                jb.getString("error_message")
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                            integrationsModel.setLabel(jb.getString("label"))
                                            orderNoteArray.add(integrationsModel)
                                        }
                                    }
                                }
                            }
                            val isScriptsNull = cart_integrations.isNull("scripts")
                            if (!isScriptsNull) {
                                try {
                                    // Hooks and webviews each sit in their own try inside this
                                    // outer one. A bad hook array still lets webviews load, but a
                                    // scripts value that is not a JSON object skips both.
                                    val scripts_json_object = cart_integrations.getJSONObject("scripts")
                                    val isHooksNull = scripts_json_object.isNull("hooks")
                                    // A failure in the hooks stops only the hooks; the webviews are still read
                                    try {
                                        if (!isHooksNull) {
                                            val hooks_json_Array = scripts_json_object.getJSONArray("hooks")
                                            if (hooks_json_Array != null && hooks_json_Array.length() > 0) {
                                                var i = 0
                                                val length = hooks_json_Array.length()
                                                while (i < length) {
                                                    val jsonObject = hooks_json_Array.getJSONObject(i)
                                                    // Hook items go to configurationArray, which becomes
                                                    // object1. Like the PDP hooks, they need event, link
                                                    // and request_method, and the request method is kept
                                                    // in the id field.
                                                    val show = jsonObject.getBoolean("call")
                                                    if (show) {
                                                        val config_item = IntegrationsModel()
                                                        config_item.setEvent(jsonObject.getString("event"))
                                                        config_item.setType("hooks")
                                                        config_item.setValue(jsonObject.getString("link"))
                                                        config_item.setId(jsonObject.getString("request_method"))
                                                        if (jsonObject.has("id")) {
                                                            config_item.setIntegration_id(
                                                                jsonObject.getString("id")
                                                            )
                                                        }
                                                        if (jsonObject.has("required")) {
                                                            config_item.setRequired(
                                                                jsonObject.getBoolean(
                                                                    "required"
                                                                )
                                                            )
                                                        }
                                                        if (!jsonObject.isNull("observer")) {
                                                            val observer_json =
                                                                jsonObject.getJSONArray("observer")
                                                            val observerModels =
                                                                GetConfigHandlerNew.getObservers(
                                                                    observer_json
                                                                )
                                                            if (observerModels != null && observerModels.size > 0) {
                                                                config_item.setObserverModelArrayList(
                                                                    observerModels
                                                                )
                                                            }
                                                        }
                                                        // The same restricted-id matching runs for every
                                                        // hook, script webview and cart_webviews item, so an
                                                        // id can be recorded from any of the three sources.
                                                        if (!TextUtils.isEmpty(restricted_action_ids)) {
                                                            val restricted_ids =
                                                                JSONArray(restricted_action_ids)
                                                            if (restricted_ids.length() > 0) {
                                                                for (a in 0 until restricted_ids.length()) {
                                                                    if (config_item.getIntegration_id().equals(restricted_ids.getString(
                                                                            a
                                                                        ))
                                                                    ) {
                                                                        restricted_action_array.add(
                                                                            restricted_ids.getString(
                                                                                a
                                                                            )
                                                                        )
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        configurationArray.add(config_item)
                                                    }
                                                    i++
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                    }
                                    try {
                                        var webview_json_array: JSONArray? = null
                                        val is_webview_null = scripts_json_object.isNull("webviews")
                                        if (!is_webview_null) webview_json_array =
                                            scripts_json_object.getJSONArray("webviews")
                                        if (webview_json_array != null && webview_json_array.length() > 0) {
                                            var i = 0
                                            val length = webview_json_array.length()
                                            while (i < length) {
                                                val jsonObject = webview_json_array.getJSONObject(i)
                                                val show = jsonObject.getBoolean("show")
                                                if (show) {
                                                    val config_item = IntegrationsModel()
                                                    config_item.setType("webview")
                                                    config_item.setValue(jsonObject.getString("link"))
                                                    if (jsonObject.has("id")) {
                                                        config_item.setIntegration_id(
                                                            jsonObject.getString("id")
                                                        )
                                                    }
                                                    if (jsonObject.has("required")) {
                                                        config_item.setRequired(
                                                            jsonObject.getBoolean(
                                                                "required"
                                                            )
                                                        )
                                                    }
                                                    if (!jsonObject.isNull("observer")) {
                                                        val observer_json =
                                                            jsonObject.getJSONArray("observer")
                                                        val observerModels =
                                                            GetConfigHandlerNew.getObservers(observer_json)
                                                        if (observerModels != null && observerModels.size > 0) {
                                                            config_item.setObserverModelArrayList(
                                                                observerModels
                                                            )
                                                        }
                                                    }
                                                    // Items are routed by position. above_order_summary
                                                    // and above_total_view go to object4, and
                                                    // below_order_summary goes to object1. Any other
                                                    // position builds the item but adds it to no list,
                                                    // though its id can still be recorded as restricted.
                                                    // A missing position throws and ends the webview
                                                    // loop, keeping earlier items.
                                                    val position = jsonObject.getString("position")
                                                    config_item.setPosition(position)
                                                    if (position == "above_order_summary") arrangementArray.add(
                                                        config_item
                                                    ) else if (position == "above_total_view") arrangementArray.add(
                                                        config_item
                                                    ) else if (position == "below_order_summary") configurationArray.add(
                                                        config_item
                                                    )
                                                    if (!TextUtils.isEmpty(restricted_action_ids)) {
                                                        val restricted_ids =
                                                            JSONArray(restricted_action_ids)
                                                        if (restricted_ids.length() > 0) {
                                                            for (a in 0 until restricted_ids.length()) {
                                                                if (config_item.getIntegration_id().equals(restricted_ids.getString(
                                                                        a
                                                                    ))
                                                                ) {
                                                                    restricted_action_array.add(
                                                                        restricted_ids.getString(a)
                                                                    )
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                i++
                                            }
                                        }
                                    } catch (e: Exception) {
                                    }
                                } catch (e: Exception) {
                                }
                            }


                            //adding Limespot widgets
                            if (AppSession.Limespot.enabled) {
                                // This section has no try of its own. A limespot object without
                                // arrangement, or an entry missing show or label, throws into the
                                // cart-wide catch and loses every list. Entries need show true and
                                // a non-null type. From here, the reused json variable points at
                                // the limespot object instead of the cart layout.
                                if (cart_integrations.has("limespot")) {
                                    json = cart_integrations.getJSONObject("limespot")
                                    val arr = json.getJSONArray("arrangement")
                                    var i = 0
                                    val length = arr.length()
                                    while (i < length) {
                                        val jsonObject = arr.getJSONObject(i)
                                        val show = jsonObject.getBoolean("show")
                                        if (show && !jsonObject.isNull("type")) {
                                            integrationsModel = IntegrationsModel()
                                            integrationsModel.setType(jsonObject.getString("type"))
                                            integrationsModel.setLabel(jsonObject.getString("label"))
                                            configurationArray.add(integrationsModel)
                                        }
                                        i++
                                    }
                                }
                            }


                            //Nosto below description checks in Cart
                            if (!TextUtils.isEmpty(sharedPreferences.getString("nosto", "")) && !TextUtils.isEmpty(
                                    AppSession.Nosto.nostoAccountId
                                )
                            ) {
                                // Same gating and item shape as the PDP nosto widgets, including
                                // the below_description position. Here the items land in object1
                                // beside the hooks and webviews, and a failure only ends this
                                // section.
                                try {
                                    if (cart_integrations.has("nosto")) {
                                       var nosto_json = cart_integrations.getJSONObject("nosto")
                                       if (!nosto_json.isNull("arrangement")) {
                                            jsonArray = nosto_json.getJSONArray("arrangement")
                                            if (jsonArray != null && jsonArray.length() > 0) {
                                                var i = 0
                                                val length = jsonArray.length()
                                                while (i < length) {
                                                    jsonObject = jsonArray.getJSONObject(i)
                                                    val show = jsonObject.getBoolean("show")
                                                    if (show) {
                                                        integrationsModel = IntegrationsModel()
                                                        integrationsModel.setPosition("below_description")
                                                        if (jsonObject.has("type")) {
                                                            integrationsModel.setExtra_details(
                                                                jsonObject.getString(
                                                                    "type"
                                                                )
                                                            )
                                                        }
                                                        if (jsonObject.has("label")) {
                                                            integrationsModel.setLabel(
                                                                jsonObject.getString(
                                                                    "label"
                                                                )
                                                            )
                                                        }
                                                        if (jsonObject.has("limit")) {
                                                            integrationsModel.setValue(
                                                                jsonObject.getString(
                                                                    "limit"
                                                                )
                                                            )
                                                        }
                                                        integrationsModel.setType("nosto")
                                                        configurationArray.add(integrationsModel)
                                                    }
                                                    i++
                                                }
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        //adding cart webviews if any
                        val cart_webviews_json = sharedPreferences.getString(
                            mContext.getString(R.string.tag_analytics_cart) + "cart_webviews",
                            ""
                        )
                        // cart_webviews is a separate JSON array in preferences. It is read even
                        // when the layout has no integrations object, but never when the cart
                        // layout itself is missing. Items are built like the PDP stored webviews,
                        // without extra_details, and routed by position exactly as the script
                        // webviews are.
                        if (!TextUtils.isEmpty(cart_webviews_json)) {
                            try {
                                val jsonArray = JSONArray(cart_webviews_json)
                                if (jsonArray.length() > 0) {
                                    for (i in 0 until jsonArray.length()) {
                                        val jsonObject = jsonArray.getJSONObject(i)
                                        val show = jsonObject.getBoolean("show")
                                        if (show) {
                                            val config_item = IntegrationsModel()
                                            if (jsonObject.has("id")) {
                                                config_item.setIntegration_id(
                                                    jsonObject.getString("id")
                                                )
                                            }
                                            var version = ""
                                            version = if (!jsonObject.isNull("version")) {
                                                jsonObject.getString("version")
                                            } else {
                                                ""
                                            }
                                            config_item.setVersion(version)
                                            config_item.setType("webview")
                                            config_item.setValue(jsonObject.getString("link"))
                                            config_item.setPosition(jsonObject.getString("position"))
                                            if (!jsonObject.isNull("observer")) {
                                                val observer_json =
                                                    jsonObject.getJSONArray("observer")
                                                val observerModels =
                                                    GetConfigHandlerNew.getObservers(observer_json)
                                                if (observerModels != null && observerModels.size > 0) {
                                                    config_item.setObserverModelArrayList(
                                                        observerModels
                                                    )
                                                }
                                            }
                                            val position = jsonObject.getString("position")
                                            config_item.setPosition(position)
                                            if (position == "above_order_summary") arrangementArray.add(
                                                config_item
                                            ) else if (position == "above_total_view") arrangementArray.add(
                                                config_item
                                            ) else if (position == "below_order_summary") configurationArray.add(
                                                config_item
                                            )
                                            if (!TextUtils.isEmpty(restricted_action_ids)) {
                                                val restricted_ids =
                                                    JSONArray(restricted_action_ids)
                                                if (restricted_ids.length() > 0) {
                                                    for (a in 0 until restricted_ids.length()) {
                                                        if (config_item.getIntegration_id().equals(restricted_ids.getString(
                                                                a
                                                            ))
                                                        ) {
                                                            restricted_action_array.add(
                                                                restricted_ids.getString(a)
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (e: java.lang.Exception) {

                            }
                        }
                        // The value is the list's own toString, not JSON. Ids 7 and 9 give [7, 9],
                        // without quotes, and duplicates appear as often as they matched.
                        if (restricted_action_array.size > 0) {
                            obj.put("restricted_action_ids", restricted_action_array.toString())
                        }
                        // object4 keeps collection order: script webviews come before
                        // cart_webviews entries.
                        if (arrangementArray.size > 0) {
                            configModel.object4 = arrangementArray
                        }
                        // object2 follows arrangement order, with each note_attributes container
                        // expanded in place into its nested fields.
                        if (orderNoteArray.size > 0) {
                            configModel.object2 = orderNoteArray
                        }
                        // object1 order is hooks, then below_order_summary script webviews,
                        // LIMESPOT widgets, nosto widgets and finally below_order_summary
                        // cart_webviews entries.
                        if (configurationArray.size > 0) {
                            configModel.object1 = configurationArray
                        }
                    } catch (e: Exception) {

                    }
                }
                // This tail runs for every cart request, with or without the layout.
                // REQUEST_STATUS is always true and has_gift_card is always false.
                obj.put("REQUEST_STATUS", true)
                val share_pref =
                    mContext.getSharedPreferences(mContext.packageName, Context.MODE_PRIVATE)
                var has_discounts = false
                try {
                    // has_discounts comes only from the cart_pa_has_discounts preference and stays
                    // false when that key was never written. The shop response is not consulted
                    // here, unlike on the summary page.
                    has_discounts = if (share_pref.contains("cart_pa_has_discounts")) share_pref.getBoolean(
                        "cart_pa_has_discounts",
                        false
                    ) else false
                } catch (e: Exception) {
                }
                val has_gift_card = false
                obj.put(mContext.getString(R.string.has_gift_card), has_gift_card)
                obj.put(mContext.getString(R.string.has_discount_coupon), has_discounts)

                // Reviews ratings in Cart
                val tp_reviews_json = share_pref.getString(
                    mContext.getString(R.string.integrations) + "reviews",
                    ""
                )
                if (!TextUtils.isEmpty(tp_reviews_json)) {
                    try {
                        val jsonObject = JSONObject(tp_reviews_json)
                        if (!jsonObject.isNull("show")) {
                            if (jsonObject.getBoolean("show")) {
                                if (!jsonObject.isNull("ratings")) {
                                    val rating_obj = jsonObject.getJSONObject("ratings")
                                    val show = rating_obj.getBoolean("show")
                                    if (show) {
                                        obj.put("reviews", rating_obj)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
                // object3 is always set, so a cart request never returns a model with every slot
                // unset.
                configModel.object3 = obj
                return configModel
            } else if (type == mContext.getString(R.string.category_tab)) {
                // details must contain a boolean send_list. This parse and the getBoolean below
                // run outside any try, so a missing send_list throws out of the getter and reaches
                // the subscriber as onError. With send_list false the model comes back empty and
                // AppSession.subcategoriesLayout is left unchanged.
                val param_json = details
                val jsonObject1 = JSONObject(param_json.toString())
                val configModel = ConfigModel()
                var isSending_list_to_bottom_sheet = false
                run {
                    val instance = DynamicLayoutUtility.getInstance()
                    isSending_list_to_bottom_sheet = jsonObject1.getBoolean("send_list")
                    if (isSending_list_to_bottom_sheet) {
                        val mSqlite = DisplayUtils.getInstance(mContext.applicationContext)
                        // Layout "25" is the default. A non-empty app_feature_id replaces it with
                        // that feature's config, which is parsed outside any try, so an
                        // unparseable feature config also aborts the request.
                        var layoutModel: JSONObject? = mSqlite.getLayoutConfig("25")
                        if (jsonObject1.has("app_feature_id")) {
                            val app_feature_id = jsonObject1.getString("app_feature_id")
                            if (!TextUtils.isEmpty(app_feature_id)) {
                                layoutModel = JSONObject(mSqlite.getFeatureConfig(app_feature_id))
                            }
                        }
                        if (layoutModel != null) {
                            val mSharedPreferences = SharedPreferenceUtility.getInstance()
                            val layout_id: String = if (!layoutModel.isNull("layout_id")) {
                                layoutModel.getString("layout_id")
                            } else {
                                ""
                            }
                            // For layout ids 34 and 44, compared ignoring case, the cached
                            // category_json is blanked before the configuration is read.
                            if (layout_id.equals("34", ignoreCase = true) || layout_id.equals(
                                    "44",
                                    ignoreCase = true
                                )
                            ) {
                                mSharedPreferences.putString(
                                    mContext,
                                    mContext.packageName,
                                    "category_json",
                                    ""
                                )
                            }
                            var category_configuration: JSONObject? = null
                            try {
                                var category_arrangement = JSONArray()
                                val elements_json = layoutModel.getJSONObject("elements_json")
                                category_configuration =
                                    elements_json.getJSONObject("configuration")
                                if (category_configuration.has("arrangement")) {
                                    category_arrangement =
                                        category_configuration.getJSONArray("arrangement")
                                }
                                // The configuration type defaults to local and shadows the
                                // page-level type property. In api mode only the url is returned,
                                // as {"url": ...} in object4. Any other value builds the element
                                // list from arrangement, passing "-1" to getCategoryElementsList,
                                // into object2; a missing arrangement gives an empty array.
                                var type: String = "local"
                                if (category_configuration.has("type")) type =
                                    category_configuration.getString("type")

                                if (type == "api") {
                                    if (category_configuration.has("api")) {
                                        val api_json = category_configuration.getJSONObject("api")
                                        if (!api_json.isNull("url")) {
                                            val url = api_json.getString("url")
                                            val api_Items = JSONObject()
                                            api_Items.put("url", url)
                                            configModel.object4 = api_Items
                                        }
                                    }
                                } else {
                                    val configuration_list =
                                        instance.getCategoryElementsList(
                                            mContext,
                                            category_arrangement,
                                            "-1"
                                        )
                                    if (configuration_list != null) configModel.object2 =
                                        configuration_list
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // This runs even when the try above failed, so category_configuration
                            // may be null or only partly read. Whatever getCategoryThemeConfig
                            // returns for it goes to object1, but only when non-null.
                            val categoryConfigModel =
                                instance.getCategoryThemeConfig(
                                    category_configuration,
                                    null
                                )
                            if (categoryConfigModel != null) {
                                configModel.object1 =
                                    categoryConfigModel
                            }
                            // object3 always carries the layout id, which is an empty string when
                            // the layout has none.
                            configModel.object3 = layout_id
                            // AppSession.subcategoriesLayout is global state, written on every
                            // path here. It gets the subcategories_on_plp layout string when that
                            // object's show is true, or an empty string when the layout key is
                            // absent. Every other case writes an empty string. A
                            // subcategories_on_plp value that is not an object throws outside any
                            // try and aborts the request before the global is written.
                            if (category_configuration != null) {
                                if (category_configuration.has("subcategories_on_plp")) {
                                    val obj_subcategories_on_plp =
                                        category_configuration.getJSONObject("subcategories_on_plp")
                                    val isShow =
                                        if (obj_subcategories_on_plp.has("show")) obj_subcategories_on_plp.getBoolean(
                                            "show"
                                        ) else false
                                    if (isShow) {
                                        AppSession.subcategoriesLayout =
                                            if (obj_subcategories_on_plp.has("layout")) obj_subcategories_on_plp.getString(
                                                "layout"
                                            ) else ""
                                    } else {
                                        AppSession.subcategoriesLayout = ""
                                    }
                                } else {
                                    AppSession.subcategoriesLayout = ""
                                }
                            } else {
                                AppSession.subcategoriesLayout = ""
                            }
                        }
                    }
                }
                return configModel
            } else if (type == mContext.getString(R.string.search)) {
                // Search fills four slots: object1 with at most one search provider item, object2
                // with the dynamic layout feature id, object3 with the default-variant flag, and
                // object4 with {"reviews": ...} when ratings are enabled.
                val configModel = ConfigModel()
                var integrationsModel: IntegrationsModel
                val sharedPreferences = mContext.getSharedPreferences(
                    mContext.packageName,
                    Context.MODE_PRIVATE
                )
                val search_json = sharedPreferences.getString(
                    mContext.getString(R.string.integrations) + mContext.getString(R.string.search),
                    ""
                )
                if (!TextUtils.isEmpty(search_json)) {
                    try {
                        val jsonObject = JSONObject(search_json)
                        // Four provider sections are checked in the order written. Each enabled
                        // one with a non-null url overwrites object1, so the last matching section
                        // wins; with the first and fourth both enabled, object1 holds the fourth.
                        // A missing enabled flag throws, and the catch skips every later section
                        // while keeping any earlier result.
                        if (jsonObject.has("searchanise")) {
                            val searchaniseObj = jsonObject.getJSONObject("searchanise")
                            val enabled = searchaniseObj.getBoolean("enabled")
                            if (enabled) {
                                if (!searchaniseObj.isNull("url")) {
                                    integrationsModel = IntegrationsModel()
                                    integrationsModel.setType("searchanise")
                                    integrationsModel.setUrl(searchaniseObj.getString("url"))
                                    if (searchaniseObj.has("suggestion_section")) {
                                        integrationsModel.setDetailsObject(
                                            searchaniseObj.getJSONObject(
                                                "suggestion_section"
                                            )
                                        )
                                    }
                                    configModel.object1 = integrationsModel
                                }
                            }
                        }
                        val klevuObj = JSONObject(search_json)
                        if (klevuObj.has("klevu")) {
                            val searchaniseObj = klevuObj.getJSONObject("klevu")
                            val enabled = searchaniseObj.getBoolean("enabled")
                            if (enabled) {
                                if (!searchaniseObj.isNull("url")) {
                                    integrationsModel = IntegrationsModel()
                                    integrationsModel.setType("klevu")
                                    integrationsModel.setUrl(searchaniseObj.getString("url"))
                                    if (searchaniseObj.has("suggestion_section")) {
                                        integrationsModel.setDetailsObject(
                                            searchaniseObj.getJSONObject(
                                                "suggestion_section"
                                            )
                                        )
                                    }
                                    configModel.object1 = integrationsModel
                                }
                            }
                        }

                        if (jsonObject.has("instantsearchplus")) {
                            val searchaniseObj = jsonObject.getJSONObject("instantsearchplus")
                            val enabled = searchaniseObj.getBoolean("enabled")
                            if (enabled) {
                                if (!searchaniseObj.isNull("url")) {
                                    val intergatioModel = IntegrationsModel()
                                    intergatioModel.setType("instantsearchplus")
                                    intergatioModel.setUrl(searchaniseObj.getString("url"))
                                    if (searchaniseObj.has("suggestion_section")) {
                                        intergatioModel.setDetailsObject(
                                            searchaniseObj.getJSONObject(
                                                "suggestion_section"
                                            )
                                        )
                                    }
                                    configModel.object1 = intergatioModel
                                }
                            }
                        }

                        if (jsonObject.has("algolia")) {
                            val algoliaObj = jsonObject.getJSONObject("algolia")
                            val algoliaEnabled = algoliaObj.getBoolean("enabled")
                            if (algoliaEnabled) {
                                if (!algoliaObj.isNull("url")) {
                                    val intergatioModel = IntegrationsModel()
                                    intergatioModel.setType("algolia")
                                    intergatioModel.setUrl(algoliaObj.getString("url"))
                                    // This provider stores its whole configuration object as
                                    // details. The others store only suggestion_section, and only
                                    // when it is present.
                                    intergatioModel.setDetailsObject(algoliaObj)
                                    configModel.object1 = intergatioModel
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                //load dynamic layout
                val app_feature_id = sharedPreferences.getString(
                    mContext.getString(R.string.search) + "app_feature_id",
                    ""
                )
                // Kept only when non-empty, as the raw preference string.
                if (!TextUtils.isEmpty(app_feature_id)) {
                    configModel.object2 = app_feature_id
                }

                //show only default variant search keys
                val show_default_variant_only = sharedPreferences.getBoolean("show_default_variant_only", true)
                // Defaults to true when the key was never written, and is always assigned.
                configModel.object3 = show_default_variant_only

                // Reviews ratings widget
                val tp_reviews_json = sharedPreferences.getString(
                    mContext.getString(R.string.integrations) + "reviews",
                    ""
                )
                if (!TextUtils.isEmpty(tp_reviews_json)) {
                    try {
                        val jsonObject = JSONObject(tp_reviews_json)
                        if (!jsonObject.isNull("show")) {
                            if (jsonObject.getBoolean("show")) {
                                if (!jsonObject.isNull("ratings")) {
                                    val rating_obj = jsonObject.getJSONObject("ratings")
                                    val show = rating_obj.getBoolean("show")
                                    if (show) {
                                        val obj = JSONObject()
                                        obj.put("reviews", rating_obj)
                                        configModel.object4 = obj
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
                return configModel
            } else if (type == "home_page") {
                // The home page fills four slots. object1 is the arrangement list to show now.
                // object3 is a newer list when the cached and current layouts differ. object2 is
                // {"reviews": ...}. object4 is {tap_to_refresh, is_new_updates_available}. An
                // absent or false send_list, or a null layout, returns an empty model. A throw
                // anywhere in the main try returns the partial model without object4.
                val configModel = ConfigModel()
                val json_new = JSONObject()
                var tap_to_refresh = false
                val tp_reviews_json: String?
                try {
                    if (details == null) return configModel
                    val param_json = JSONObject(details.toString())
                    // send_list is optional here and defaults to false, unlike category_tab, where
                    // it is required.
                    val isSendingListToBottom = if (param_json.has("send_list")) {
                        param_json.getBoolean("send_list")
                    } else {
                        false
                    }
                    if (!isSendingListToBottom) return configModel
                    val sqLite = DisplayUtils.getInstance(mContext.applicationContext)
                    // Layout "24" is the default, and a non-empty app_feature_id replaces it.
                    // Otherwise app_id stays empty, and the cache key below is then plain
                    // home_arrangement.
                    var homeLayoutJson: JSONObject? = sqLite.getLayoutConfig("24")
                    var app_id = ""
                    if (param_json.has("app_feature_id")) {
                        app_id = param_json.getString("app_feature_id")
                        if (!TextUtils.isEmpty(app_id)) {
                            homeLayoutJson = JSONObject(sqLite.getFeatureConfig(app_id))
                        }
                    }
                    if (homeLayoutJson == null) return configModel
                    val sharedPreferenceUtil = SharedPreferenceUtility.getInstance()
                    // layout_id is empty when absent. It decides the cache clearing below, and
                    // through R.string.layout_id_home_4 it also decides which builder produces the
                    // lists.
                    val id: String = if (!homeLayoutJson.isNull("layout_id")) {
                        homeLayoutJson.getString("layout_id")
                    } else {
                        ""
                    }
                    // Layout "33" and layout_id_home_4 clear the cached banner responses and the
                    // product list cache and set the first-launch marker. Every other layout
                    // without tap_to_refresh clears the arrangement cache for this feature id
                    // instead; with it, the cache is read and replaced below.
                    if (id.equals("33", true) || id.equals(
                            mContext.getString(R.string.layout_id_home_4),
                            true
                        )
                    ) {

                        sharedPreferenceUtil.putString(
                            mContext,
                            mContext.packageName,
                            mContext.getString(R.string.custom_banner_response),
                            ""
                        )
                        sharedPreferenceUtil.putString(
                            mContext,
                            mContext.packageName,
                            mContext.getString(R.string.smart_banner_response),
                            ""
                        )
                        sharedPreferenceUtil.putString(
                            mContext,
                            mContext.packageName,
                            mContext.getString(R.string.home_product_cached_list_json),
                            ""
                        )
                        sharedPreferenceUtil.putString(
                            mContext,
                            mContext.packageName,
                            "is_first_launch",
                            "is_first_launch"
                        )
                        sharedPreferenceUtil.putBoolean(
                            mContext,
                            mContext.packageName,
                            mContext.getString(R.string.home_product_cached_list_is_featured),
                            false
                        )
                    } else if (homeLayoutJson.optJSONObject("elements_json")?.optJSONObject("configuration")?.optBoolean("tap_to_refresh") != true) {
                        sharedPreferenceUtil.putString(
                            mContext,
                            "caching",
                            "home_arrangement" + app_id,
                            ""
                        )
                    }
                    // If the configuration cannot be read, the arrangement stays empty, home_json
                    // stays an empty object and tap_to_refresh stays false. The page then takes
                    // the non-refresh path below, clears its cache and builds from that empty
                    // configuration.
                    var configurationHomeArray = JSONArray()
                    var home_json = JSONObject()
                    try {
                        home_json = homeLayoutJson.getJSONObject("elements_json").getJSONObject("configuration")
                        if (!home_json.isNull("arrangement")) {
                            configurationHomeArray = home_json.getJSONArray("arrangement")
                        }
                        if (!home_json.isNull("tap_to_refresh")) {
                            tap_to_refresh = home_json.getBoolean("tap_to_refresh")
                        }
                    } catch (e: Exception) {
                    }
                    val instance = DynamicLayoutUtility.getInstance()
                    // With tap_to_refresh, the cached copy in the caching file under
                    // home_arrangement plus app_id is shown first, and a changed layout is offered
                    // in object3. Trace: cached [A] and current [A,B] give object1 from [A],
                    // object3 from [A,B], is_new_updates_available true, and cache [A,B]. The next
                    // call finds them equal, so object1 comes from [A,B] with no object3. An empty
                    // cache counts as unchanged.
                    if (tap_to_refresh) {
                        val savedHomeJson =
                            sharedPreferenceUtil.getString(
                                mContext,
                                "caching",
                                "home_arrangement" + app_id,
                                ""
                            )
                        var check = false
                        // Other layouts compare the arrangement array text.
                        // R.string.layout_id_home_4 compares the whole configuration object and
                        // builds through getHomeLayout50ArrangementList instead.
                        val is_home_v2_layout50 =
                            id == mContext.getString(R.string.layout_id_home_4)
                        if (!is_home_v2_layout50) {
                            val json_string_current = configurationHomeArray.toString()
                            // The comparison is on serialized text, so it is exact: any difference
                            // in the serialized form, including key order, counts as an update.
                            if (!TextUtils.isEmpty(savedHomeJson) && !savedHomeJson.equals(
                                    json_string_current
                                )
                            ) {
                                check = true
                            }
                            if (TextUtils.isEmpty(savedHomeJson)) {
                                val configurationArray =
                                    instance.getArrangementList(
                                        mContext,
                                        configurationHomeArray
                                    )
                                if (configurationArray != null) configModel.object1 =
                                    configurationArray
                            } else {
                                // When a cached copy exists, object1 shows it even if the current
                                // layout differs; the newer list is only offered in object3.
                                val configurationArray =
                                    instance.getArrangementList(
                                        mContext,
                                        JSONArray(savedHomeJson)
                                    )
                                if (configurationArray != null) configModel.object1 =
                                    configurationArray
                                if (check) {
                                    val configurationUpdatedArray =
                                        instance.getArrangementList(
                                            mContext,
                                            configurationHomeArray
                                        )
                                    if (configurationUpdatedArray != null) configModel.object3 =
                                        configurationUpdatedArray
                                }
                            }
                            json_new.put("is_new_updates_available", check)
                            // After the comparison, a non-empty current arrangement always
                            // replaces the cache entry. An empty current arrangement is not
                            // written. When it also differs from the cache, the entry is cleared,
                            // so the next call builds from the empty current array.
                            if (configurationHomeArray.length() > 0) {
                                sharedPreferenceUtil.putString(
                                    mContext,
                                    "caching",
                                    "home_arrangement" + app_id,
                                    json_string_current
                                )
                            }
                            if (check && configurationHomeArray.length() == 0) {
                                sharedPreferenceUtil.putString(
                                    mContext,
                                    "caching",
                                    "home_arrangement" + app_id,
                                    ""
                                )
                            }
                        } else {
                            // Same protocol as above, keyed on the full configuration object's
                            // text. Its length is its number of keys, so a configuration with no
                            // keys is never written to the cache.
                            val json_string_current = home_json.toString()
                            if (!TextUtils.isEmpty(savedHomeJson) && !savedHomeJson.equals(
                                    json_string_current
                                )
                            ) {
                                check = true
                            }
                            if (TextUtils.isEmpty(savedHomeJson)) {
                                val configurationArray =
                                    instance.getHomeLayout50ArrangementList(
                                        mContext,
                                        home_json
                                    )
                                if (configurationArray != null) configModel.object1 =
                                    configurationArray
                            } else {
                                val configurationArray =
                                    instance.getHomeLayout50ArrangementList(
                                        mContext,
                                        JSONObject(savedHomeJson)
                                    )
                                if (configurationArray != null) configModel.object1 =
                                    configurationArray
                                if (check) {
                                    val configurationUpdatedArray =
                                        instance.getHomeLayout50ArrangementList(
                                            mContext,
                                            home_json
                                        )
                                    if (configurationUpdatedArray != null) configModel.object3 =
                                        configurationUpdatedArray
                                }
                            }
                            json_new.put("is_new_updates_available", check)
                            if (home_json.length() > 0) {
                                sharedPreferenceUtil.putString(
                                    mContext,
                                    "caching",
                                    "home_arrangement" + app_id,
                                    json_string_current
                                )
                            }
                            if (check && home_json.length() == 0) {
                                sharedPreferenceUtil.putString(
                                    mContext,
                                    "caching",
                                    "home_arrangement" + app_id,
                                    ""
                                )
                            }
                        }
                    } else {
                        // Without tap_to_refresh the cache entry is cleared here. This also covers
                        // layout 33 and R.string.layout_id_home_4, which skipped the earlier
                        // clear. object1 is then built straight from the current layout.
                        sharedPreferenceUtil.putString(
                            mContext,
                            "caching",
                            "home_arrangement" + app_id,
                            ""
                        )
                        val is_home_v2_layout50 =
                            id == mContext.getString(R.string.layout_id_home_4)
                        if (!is_home_v2_layout50) {
                            val configurationArray =
                                instance.getArrangementList(
                                    mContext,
                                    configurationHomeArray
                                )
                            if (configurationArray != null) configModel.object1 =
                                configurationArray
                        } else {
                            val configurationArray =
                                instance.getHomeLayout50ArrangementList(
                                    mContext,
                                    home_json
                                )
                            if (configurationArray != null) configModel.object1 =
                                configurationArray
                        }
                    }
                    // Read inside the try so that a failure anywhere above returns before reviews
                    // are added; the ratings check itself runs after the try.
                    tp_reviews_json =
                        sharedPreferences.getString(
                            mContext.getString(R.string.integrations) + "reviews",
                            ""
                        )
                } catch (e: Exception) {
                    // An exception returns the model as filled so far, without reviews and without
                    // the object4 report.
                    return configModel
                }
                // Same ratings rule as the other pages; the block goes to object2 wrapped as
                // {"reviews": ...}.
                if (!TextUtils.isEmpty(tp_reviews_json)) {
                    try {
                        val jsonObject = JSONObject(tp_reviews_json)
                        if (!jsonObject.isNull("show")) {
                            if (jsonObject.getBoolean("show")) {
                                if (!jsonObject.isNull("ratings")) {
                                    val rating_obj = jsonObject.getJSONObject("ratings")
                                    val show = rating_obj.getBoolean("show")
                                    if (show) {
                                        val obj = JSONObject()
                                        obj.put("reviews", rating_obj)
                                        configModel.object2 = obj
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
                // object4 always reports tap_to_refresh. is_new_updates_available is present only
                // when the refresh path ran.
                try {
                    json_new.put("tap_to_refresh", tap_to_refresh)
                    configModel.object4 = json_new
                } catch (e: Exception) {
                }
                return configModel
            } else if (type == mContext.getString(R.string.product)) {
                // The product list page returns object1 as a JSON object with three entries: the
                // filter flag under R.string.filter, show_default_variant_only, and the ratings
                // block under reviews when enabled. Both flags are read through
                // SharedPreferenceUtility and default to false.
                val configModel = ConfigModel()
                val obj = JSONObject()
                val mSharedPreferences = SharedPreferenceUtility.getInstance()
                val filter = mSharedPreferences.getBoolean(
                    mContext, mContext.packageName,
                    mContext.getString(R.string.show_filters), false
                )
                obj.put(mContext.resources.getString(R.string.filter), filter)
                val show_default_variant_only = mSharedPreferences.getBoolean(
                    mContext, mContext.packageName,
                    "show_default_variant_only", false
                )
                obj.put("show_default_variant_only", show_default_variant_only)
                // Reviews ratings
                val tp_reviews_json = sharedPreferences.getString(
                    mContext.getString(R.string.integrations) + "reviews",
                    ""
                )
                if (!TextUtils.isEmpty(tp_reviews_json)) {
                    try {
                        val jsonObject = JSONObject(tp_reviews_json)
                        if (!jsonObject.isNull("show")) {
                            if (jsonObject.getBoolean("show")) {
                                if (!jsonObject.isNull("ratings")) {
                                    val rating_obj = jsonObject.getJSONObject("ratings")
                                    val show = rating_obj.getBoolean("show")
                                    if (show) {
                                        obj.put("reviews", rating_obj)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
                configModel.object1 = obj
                return configModel
            } else if (type == "CONTAINER_IMAGES_GRID") {
                // Unlike the other branches, a missing image gallery layout returns null, which
                // sendRequest turns into onError. A layout without elements_json.configuration
                // still returns a model, just without object1.
                val configModel = ConfigModel()
                val sqLite = DisplayUtils.getInstance(mContext.applicationContext)
                val json = sqLite.getLayoutConfig(mContext.getString(R.string.config_shop_image_gallery))
                if (json != null) {
                    var config: JSONObject? = null
                    try {
                        val elements_json = json.getJSONObject("elements_json")
                        config = elements_json.getJSONObject("configuration")
                    } catch (ignored: Exception) {
                    }
                    if (config != null) configModel.object1 = config
                    return configModel
                }
                return null
            } else if (type == "account") {
                // The account page fills three slots: object2 with a JSON object holding the
                // add-to-cart flag, object3 with the arrangement from the profile layout, and
                // object1 with that layout's webview items.
                val configModel = ConfigModel()
                val account_json: JSONObject
                account_json = JSONObject()
                val share_pref =
                    mContext.getSharedPreferences(mContext.packageName, Context.MODE_PRIVATE)
                // The add-to-cart flag defaults to true both when the key is absent and through
                // getBoolean's own default, so only a stored false hides it.
                val show_add_to_cart: Boolean =
                    if (share_pref.contains("account" + mContext.getString(R.string.product_action_addtocart))) {
                        share_pref.getBoolean(
                            "account" + mContext.getString(R.string.product_action_addtocart),
                            true
                        )
                    } else true
                account_json.put(mContext.getString(R.string.product_action_addtocart), show_add_to_cart)
                var webview_json_array: JSONArray? = null
                var arrangement_array: JSONArray?
                val webviewModels = ArrayList<Any>()
                // object1 and object3 come only from the layout stored for
                // R.string.config_shop_profile. When that layout is missing, only object2 is
                // returned.
                var config_json =
                    DisplayUtils.getInstance(mContext.applicationContext).getLayoutConfig(mContext.getString(R.string.config_shop_profile))
                if (config_json != null) {
                    try {
                        var configuration_json = config_json.getJSONObject("elements_json")

                        // adding arrangement
                        if (!configuration_json.isNull("configuration")) {
                            // The arrangement is passed through as the raw JSONArray, not
                            // converted to IntegrationsModel items, and only when non-empty.
                            val configurationJson = configuration_json.getJSONObject("configuration")
                            if (!configurationJson.isNull("arrangement")) {
                                arrangement_array = configurationJson.getJSONArray("arrangement")
                                if (arrangement_array != null && arrangement_array.length() > 0) {
                                    configModel.object3 = arrangement_array
                                }
                            }
                        }

                        //add scripts
                        val has_key_integrations = configuration_json.has("integrations")
                        if (has_key_integrations) {
                            val integrations_json = configuration_json.getJSONObject("integrations")
                            val isScriptsNull = integrations_json.isNull("scripts")
                            if (!isScriptsNull) {
                                // configuration_json is reassigned to the scripts object here, so
                                // from this point it no longer refers to elements_json.
                                configuration_json = integrations_json.getJSONObject("scripts")

                                //add webviews
                                val is_webview_null = configuration_json.isNull("webviews")
                                if (!is_webview_null) {
                                    webview_json_array = configuration_json.getJSONArray("webviews")
                                    if (webview_json_array != null && webview_json_array.length() > 0) {

                                        //add all other webveiws
                                        var i = 0
                                        val length = webview_json_array.length()
                                        while (i < length) {
                                            val webviewJson = webview_json_array.getJSONObject(i)
                                            val show = webviewJson.getBoolean("show")
                                            // Each shown webview needs link, position, info and
                                            // integration; info is stored as the id and
                                            // integration as the label. A missing one throws, but
                                            // items already collected survive, because object1 is
                                            // assigned after the catch.
                                            if (show) {
                                                val integrationsModel = IntegrationsModel()
                                                integrationsModel.setType("webview")
                                                integrationsModel.setValue(webviewJson.getString("link"))
                                                integrationsModel.setPosition(
                                                    webviewJson.getString(
                                                        "position"
                                                    )
                                                )
                                                integrationsModel.setId(webviewJson.getString("info"))
                                                integrationsModel.setLabel(
                                                    webviewJson.getString(
                                                        "integration"
                                                    )
                                                )
                                                webviewModels.add(integrationsModel)
                                            }
                                            i++
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        try {
                            e.message
                        } catch (c: Exception) {
                        }
                    }
                    if (webviewModels.size > 0) {
                        configModel.object1 = webviewModels
                    }
                }
                // object2 is always assigned, so the add-to-cart flag is reported even when the
                // profile layout is missing or fails to parse.
                configModel.object2 = account_json
                return configModel
            } else if (type == "livestreaming") {
                val configModel = ConfigModel()
                val mSharedPreferences = mContext.getSharedPreferences(mContext.packageName,
                    Context.MODE_PRIVATE)
                // The key is livestreaming followed by the integrations resource string, the
                // reverse of the integrations-first order used for reviews and search. object1
                // holds the raw stored text and is left unset when that text is empty.
                val json = mSharedPreferences.getString("livestreaming" + mContext.getString(R.string.integrations), "")
                if (!TextUtils.isEmpty(json))
                configModel.object1 = json
                return configModel
            } else if (type == "contactUs") {
                val configModel = ConfigModel()
                val mSharedPreferences = mContext.getSharedPreferences(mContext.packageName,
                    Context.MODE_PRIVATE)
                // The type string itself is the preference key. object1 holds the raw text for the
                // caller to parse, left unset when empty.
                val json = mSharedPreferences.getString(type, "")
                if (!TextUtils.isEmpty(json))
                    configModel.object1 = json
                return configModel
            }
            else if (type == "more_page_configuration") {
                val configModel = ConfigModel()
                val mSharedPreferences = mContext.getSharedPreferences(mContext.packageName,
                    Context.MODE_PRIVATE)
                // Same as contactUs: the type string is the key and object1 holds the raw text
                // when non-empty.
                val json = mSharedPreferences.getString(type, "")
                if (!TextUtils.isEmpty(json))
                    configModel.object1 = json
                return configModel
            }
            // Any type not matched above returns null, which sendRequest reports as onError.
            return null
        }
}
