/*
 * Reads JSON configuration strings from the app's package-named SharedPreferences and turns them
 * into ConfigModel objects for the product listing, login, register, guest login, my-orders and
 * checkout screens. Each get...Config method returns a cold Observable that does its reading only
 * when subscribed. On success it emits exactly one ConfigModel and then completes; otherwise the
 * caught exception is printed and passed to onError. Results go into the untyped slots object1 to
 * object4, and what each slot holds differs from method to method. The helpers getWebviews,
 * getObservers and getIntegrationModel turn integration JSON into IntegrationsModel and
 * ObserverModel objects, and both the checkout reader and getWebviews share getObservers. No state
 * is kept, so every subscription reads the preferences again.
 */
package ecommerce.plobalapps.shopify.common

import android.content.Context
import android.text.TextUtils
import ecommerce.plobalapps.shopify.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.IntegrationsModel
import java.util.ArrayList

object GetConfigHandlerNew {


    /**
     * The preference key is the concatenation of the filter and integrations string resources, and
     * it holds a JSON object keyed by integration type. Keys are walked in the order keys() yields
     * them. Only the first enabled entry with a non-null url becomes object1, as an
     * IntegrationsModel whose type is that key.
     */
    fun getPLPConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create(object : ObservableOnSubscribe<privaza.android.baselib.model.ConfigModel> {
            @Throws(Exception::class)
            override fun subscribe(emitter: ObservableEmitter<privaza.android.baselib.model.ConfigModel>) {
                try {
                    val configModel = privaza.android.baselib.model.ConfigModel()
                    val prefs = mContext.getSharedPreferences(mContext.packageName, Context.MODE_PRIVATE)
                    val plp_integrationsConfig= prefs.getString(mContext.getString(R.string.filter)+mContext.getString(R.string.integrations), "")
                    if(!TextUtils.isEmpty(plp_integrationsConfig)){
                        val plp_integrationsObj = JSONObject(plp_integrationsConfig)
                        val plp_intKeys = plp_integrationsObj.keys()
                        while (plp_intKeys.hasNext()) {

                            val key = plp_intKeys.next()
                            val singleIntegrationJSONObject = plp_integrationsObj.getJSONObject(key)

                            // getBoolean throws when "enabled" is missing or not boolean-like, and
                            // that aborts the whole read through onError rather than skipping the
                            // entry.
                            if(singleIntegrationJSONObject.getBoolean("enabled")){
                                // isNull is true both for a missing key and for JSON null, so such
                                // entries are passed over and the search continues with the next
                                // key.
                                if(!singleIntegrationJSONObject.isNull("url")){
                                    val plp_integrationModel = IntegrationsModel()
                                    plp_integrationModel.type=key
                                    val singleIntegrationUrl = singleIntegrationJSONObject.optString("url")
                                    plp_integrationModel.url=singleIntegrationUrl
                                    if(singleIntegrationJSONObject.has("param")) {
                                        // param is stored as its JSON text. If param is present
                                        // but is not an object, getJSONObject throws and the
                                        // subscriber gets onError.
                                        plp_integrationModel.detailsObject=singleIntegrationJSONObject.getJSONObject("param").toString()
                                    }
                                    configModel.object1=plp_integrationModel
                                    // Stopping here means later qualifying integrations are
                                    // ignored even if they are enabled.
                                    break
                                }
                            }
                        }

                    }


                    // When no entry qualifies, or the preference is empty, a model with object1
                    // unset is still emitted.
                    emitter.onNext(configModel)
                    emitter.onComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                    emitter.onError(e)
                }
            }
        })
    }

    /**
     * Reads the string stored under the config resource plus the login analytics tag, and exposes
     * it as a JSONObject in object1.
     */
    fun getLoginConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create(object : ObservableOnSubscribe<privaza.android.baselib.model.ConfigModel> {
            @Throws(java.lang.Exception::class)
            override fun subscribe(emitter: ObservableEmitter<ConfigModel>) {
                try {
                    val prefs = mContext.getSharedPreferences(mContext.packageName, Context.MODE_PRIVATE)
                    val configString = prefs.getString(mContext.getString(R.string.config) + mContext.getString(R.string.tag_analytics_login), "")
                    val configModel = privaza.android.baselib.model.ConfigModel()
                    // A missing or empty login config still emits a model, with object1 unset;
                    // malformed JSON goes to onError.
                    if (!TextUtils.isEmpty(configString)) {
                        configModel.object1 = (JSONObject(configString))
                    }
                    emitter.onNext(configModel)
                    emitter.onComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                    emitter.onError(e)
                }
            }
        })
    }

    /**
     * Same flow as getLoginConfig, keyed by the config resource plus the register analytics tag:
     * empty means object1 stays unset, and malformed JSON means onError.
     */
    fun getRegisterConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create(object : ObservableOnSubscribe<privaza.android.baselib.model.ConfigModel> {
            @Throws(java.lang.Exception::class)
            override fun subscribe(emitter: ObservableEmitter<ConfigModel>) {
                try {
                    val prefs = mContext.getSharedPreferences(mContext.packageName, Context.MODE_PRIVATE)
                    val configString = prefs.getString(mContext.getString(R.string.config) + mContext.getString(R.string.tag_analytics_register), "")
                    val configModel = privaza.android.baselib.model.ConfigModel()
                    if (!TextUtils.isEmpty(configString)) {
                        configModel.object1 = (JSONObject(configString))
                    }
                    emitter.onNext(configModel)
                    emitter.onComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                    emitter.onError(e)
                }
            }
        })
    }

    /**
     * Builds the my-orders model from five literal preference keys. object1 holds the "tracking"
     * JSON. object2 holds a combined object with reorder, order_tracking and fulfillment_actions.
     * object3 holds the cancel-order enabled flag, and object4 holds the enabled order actions.
     * Any malformed stored string aborts the whole read with onError.
     */
    fun getMyOrderConfig(mContext: Context): Observable<privaza.android.baselib.model.ConfigModel> {
        return Observable.create(object : ObservableOnSubscribe<privaza.android.baselib.model.ConfigModel> {
            override fun subscribe(emitter: ObservableEmitter<privaza.android.baselib.model.ConfigModel>) {
                try {
                    val prefs = mContext.getSharedPreferences(mContext.packageName, Context.MODE_PRIVATE)
                    val configString = prefs.getString("tracking", "")
                    val configModel = privaza.android.baselib.model.ConfigModel()
                    if (!TextUtils.isEmpty(configString)) {
                        configModel.object1 = (JSONObject(configString))
                    }
                    // Filled step by step below. It is assigned to object2 unconditionally, so on
                    // success object2 is always present, possibly as {}.
                    val orderDetailsConfig = JSONObject()

                    val reOrderConfigString = prefs.getString("reorder", "")
                    if (!TextUtils.isEmpty(reOrderConfigString)) {
                        orderDetailsConfig.put("reorder", JSONObject(reOrderConfigString))
                    }

                    val cancelOrderConfigString = prefs.getString("cancelorder", "")
                    if (!TextUtils.isEmpty(cancelOrderConfigString)) {
                        val cancelOrderConfigObject = JSONObject(cancelOrderConfigString)
                        // object3 is left unset when the stored cancelorder object lacks
                        // "enabled", so callers cannot tell "absent" from "not configured" by a
                        // false value.
                        if(cancelOrderConfigObject.has("enabled")) {
                            configModel.object3=cancelOrderConfigObject.getBoolean("enabled")
                        }
                    }

                    // This is read before order_actions because the order_actions filter below
                    // depends on the tracking type.
                    var orderTrackingTypeConfig=""
                    val orderTrackingTypeConfigString = prefs.getString("order_tracking", "")
                    if (!TextUtils.isEmpty(orderTrackingTypeConfigString)) {
                        val orderTrackingTypeConfigObj = JSONObject(orderTrackingTypeConfigString)
                        if(orderTrackingTypeConfigObj.has("type")) {
                            orderTrackingTypeConfig=orderTrackingTypeConfigObj.getString("type")
                        }
                        // If order_tracking is stored but has no "type", an empty string is still
                        // put under "order_tracking".
                        orderDetailsConfig.put("order_tracking", orderTrackingTypeConfig)
                    }


                    val fulfillmentActionsConfigsString = prefs.getString("fulfillment_actions", "")
                    if (!TextUtils.isEmpty(fulfillmentActionsConfigsString)) {
                        // Keeps only entries whose "enabled" is true. For example,
                        // [{"enabled":true},{"enabled":false},{}] keeps one element, and entries
                        // without the key are dropped rather than causing an error.
                        val fulfillmentActionsConfigEnabledArray = JSONArray()
                        val configsArray =JSONArray(fulfillmentActionsConfigsString)
                        val legth = configsArray.length()
                        // For an empty array legth is 0, so the range 0..-1 is empty and the loop
                        // body never runs.
                        for (i in 0..legth-1){
                            // getJSONObject throws if an element is not an object, which ends in
                            // onError.
                            val singleConfig = configsArray.getJSONObject(i)
                            if(singleConfig.has("enabled")){
                                if(singleConfig.getBoolean("enabled")){
                                    fulfillmentActionsConfigEnabledArray.put(singleConfig)
                                }
                            }
                        }
                        // An array with nothing enabled is not stored, so consumers see the key as
                        // absent rather than as an empty array.
                        if(fulfillmentActionsConfigEnabledArray.length()>0) {
                            orderDetailsConfig.put("fulfillment_actions", fulfillmentActionsConfigEnabledArray)
                        }
                    }
                    configModel.object2=orderDetailsConfig

                    val orderActionsConfigString = prefs.getString("order_actions", "")
                    if (!TextUtils.isEmpty(orderActionsConfigString)) {
                        val orderActionsConfigEnabledArray = JSONArray()
                        val configsArray =JSONArray(orderActionsConfigString)
                        val legth = configsArray.length()
                        // Same enabled-only filter as fulfillment_actions, with the extra tracking
                        // exclusion below.
                        for (i in 0..legth-1){
                            val singleConfig = configsArray.getJSONObject(i)
                            if(singleConfig.has("enabled")){
                                if(singleConfig.getBoolean("enabled")){
                                    // order-level tracking actions are skipped when tracking is per fulfillment
                                    if(singleConfig.has("link_type") && !TextUtils.isEmpty(orderTrackingTypeConfig) && singleConfig.getString("link_type").equals("tracking") && orderTrackingTypeConfig.equals("fulfillment_wise") ){

                                    }else{
                                        // For example, with order_tracking type
                                        // "fulfillment_wise", an enabled action with link_type
                                        // "tracking" is dropped. With type "order_wise", or any
                                        // other link_type, the action is kept.
                                        orderActionsConfigEnabledArray.put(singleConfig)
                                    }
                                }
                            }
                        }
                        // object4 stays unset when no action survives the filter.
                        if(orderActionsConfigEnabledArray.length()>0) {
                            configModel.object4=(orderActionsConfigEnabledArray)
                        }
                    }
                    emitter.onNext(configModel)
                    emitter.onComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                    emitter.onError(e)
                }
            }
        })
    }

    /**
     * Same single-key pattern as login, using the config resource plus the guest login analytics
     * tag, with the parsed object in object1.
     */
    fun getGuestLoginConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create(object : ObservableOnSubscribe<privaza.android.baselib.model.ConfigModel> {
            @Throws(Exception::class)
            override fun subscribe(emitter: ObservableEmitter<ConfigModel>) {
                try {
                    val configString = mContext.getSharedPreferences(mContext.packageName, Context.MODE_PRIVATE).getString(mContext.getString(R.string.config) + mContext.getString(R.string.tag_analytics_guest_login), "")
                    val configModel = ConfigModel()
                    if (!TextUtils.isEmpty(configString)) {
                        configModel.object1=JSONObject(configString)
                    }
                    emitter.onNext(configModel)
                    emitter.onComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                    emitter.onError(e)
                }
            }
        })
    }

    /**
     * Reads two keys that share the checkout analytics tag as a prefix, one ending in "scripts"
     * and one ending in the config resource. Unlike the other readers, parse errors in either
     * value are swallowed by inner try blocks, so bad JSON just leaves a slot unset instead of
     * reaching onError.
     */
    fun getCheckoutConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create(object : ObservableOnSubscribe<privaza.android.baselib.model.ConfigModel> {
            @Throws(Exception::class)
            override fun subscribe(emitter: ObservableEmitter<ConfigModel>) {
                try {
                    val prefs = mContext.getSharedPreferences(mContext.packageName, Context.MODE_PRIVATE)
                    val checkoutIntegrationsConfig= prefs.getString(mContext.getString(R.string.tag_analytics_checkout)+"scripts", "")
                    val integrationsModelArrayList = ArrayList<privaza.android.baselib.model.IntegrationsModel>()
                    if(!TextUtils.isEmpty(checkoutIntegrationsConfig)){
                        // If an exception occurs midway through the loop, the models added before
                        // it stay in the list and are still emitted.
                        try{
                            val checkoutIntegrationsObject = JSONObject(checkoutIntegrationsConfig)
                            if(!checkoutIntegrationsObject.isNull("webviews")){
                                val webviewsJsonArray = checkoutIntegrationsObject.getJSONArray("webviews")
                                if(webviewsJsonArray != null && webviewsJsonArray.length() > 0){
                                    val length = webviewsJsonArray.length()
                                    for (i in 0..length-1){
                                        val singleIntegrationJsonObject = webviewsJsonArray.getJSONObject(i)
                                        // getBoolean requires "show" on every webview entry. A
                                        // missing "show" throws and, through the inner catch,
                                        // stops processing of the remaining entries.
                                        if(singleIntegrationJsonObject.getBoolean("show")){
                                          // Only the observer list is copied into this model.
                                          // getWebviews additionally fills id, type, link and
                                          // position for the same kind of entry.
                                          val webviewDetailModel = IntegrationsModel()

                                            if(!singleIntegrationJsonObject.isNull("observer")){
                                                val observersJSONArray=  singleIntegrationJsonObject.getJSONArray("observer")
                                                val observerModelsArrayList = getObservers(observersJSONArray)
                                                // getObservers returns null for an empty observer
                                                // array, so the model's list stays unset in that
                                                // case.
                                                if(observerModelsArrayList != null && observerModelsArrayList.size >0){
                                                    webviewDetailModel.observerModelArrayList=observerModelsArrayList
                                                }
                                            }

                                            integrationsModelArrayList.add(webviewDetailModel)
                                        }

                                    }

                                }
                            }
                        }catch (e:Exception){

                        }

                    }

                    val configModel = ConfigModel()

                    // The parsed checkout config goes to object2, independent of whether any
                    // webviews were found.
                    val configString = prefs.getString(mContext.getString(R.string.tag_analytics_checkout) + mContext.getString(R.string.config), "")
                    if (!TextUtils.isEmpty(configString)) {
                        try{
                            configModel.object2=JSONObject(configString)
                        }catch (e:Exception){

                        }
                    }
                    // object1 is set only when at least one shown webview was collected, so an
                    // empty list is never exposed.
                    if(integrationsModelArrayList != null && integrationsModelArrayList.size >0){
                        configModel.object1=integrationsModelArrayList
                    }
                    emitter.onNext(configModel)
                    emitter.onComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                    emitter.onError(e)
                }
            }
        })
    }


    /**
     * Converts each entry with show true into a "webview" IntegrationsModel whose value is the
     * required "link". Nothing is caught here: a non-object element, or a missing "show" or
     * "link", throws JSONException to the caller.
     */
    fun getWebviews(arrangementJsonArray: JSONArray): ArrayList<privaza.android.baselib.model.IntegrationsModel> {

        val integrationsModelArrayList = ArrayList<privaza.android.baselib.model.IntegrationsModel>()
        val length = arrangementJsonArray.length()
        for (i in 0..length-1){
            val singleIntegrationJsonObject = arrangementJsonArray.getJSONObject(i)
            if(singleIntegrationJsonObject.getBoolean("show")){
                val webviewDetailModel = IntegrationsModel()
                if(singleIntegrationJsonObject.has("id")) {
                    webviewDetailModel.integration_id=singleIntegrationJsonObject.getString("id")
                }
                webviewDetailModel.type="webview"
                webviewDetailModel.value=singleIntegrationJsonObject.getString("link")
                if(singleIntegrationJsonObject.has("position")) {
                    webviewDetailModel.position = singleIntegrationJsonObject.getString("position")
                }
                if(!singleIntegrationJsonObject.isNull("observer")){
                    val observersJSONArray=  singleIntegrationJsonObject.getJSONArray("observer")
                    val observerModelsArrayList = getObservers(observersJSONArray)
                    if(observerModelsArrayList != null && observerModelsArrayList.size >0){
                        webviewDetailModel.observerModelArrayList=observerModelsArrayList
                    }
                }
                integrationsModelArrayList.add(webviewDetailModel)
            }
        }
        return integrationsModelArrayList
    }

    /**
     * Returns null rather than an empty list when the array is empty. Disabled observers are still
     * added, but with on and action unset, so the list size always matches the input length. For
     * example, two entries with the second disabled give two models, the second one blank. A
     * missing "enabled", or a missing on/action for an enabled entry, throws.
     */
    @Throws(JSONException::class)
    fun getObservers(observerJSONArray: JSONArray): ArrayList<privaza.android.baselib.model.ObserverModel>? {

        val observerLength = observerJSONArray.length()
        if(observerLength >0 ){
            val observerList = ArrayList<privaza.android.baselib.model.ObserverModel>()
            for (observerIndex in 0..observerLength-1){
                val observerModel = privaza.android.baselib.model.ObserverModel()
                val observerObject = observerJSONArray.getJSONObject(observerIndex)
                val observerIsEnabled = observerObject.getBoolean("enabled")
                if(observerIsEnabled){
                observerModel.on=observerObject.getString("on")
                observerModel.action=observerObject.getString("action")
                }
                observerList.add(observerModel)
            }
            return observerList
        }else{
            return null
        }
    }

    /**
     * Builds a single "webview" model from one integration object, or returns null when "show" is
     * false. Any JSON error also gives null, for example when the required "link" or "position" is
     * missing.
     */
    fun getIntegrationModel(mContext: Context,singleIntegrationJsonObject:JSONObject): privaza.android.baselib.model.IntegrationsModel? {
        try {
            if(singleIntegrationJsonObject.getBoolean("show")){
                val webviewDetailModel = IntegrationsModel()
                if(singleIntegrationJsonObject.has("id")) {
                    webviewDetailModel.integration_id=singleIntegrationJsonObject.getString("id")
                }
                // Defaults to an empty string so that version is always assigned, even when it is
                // absent or JSON null.
                var singleIntegrationVersion = ""
                if(!singleIntegrationJsonObject.isNull("version")) {
                    singleIntegrationVersion=singleIntegrationJsonObject.getString("version")
                }
                if(singleIntegrationJsonObject.has("title")) {
                    webviewDetailModel.label=singleIntegrationJsonObject.getString("title")
                }
                webviewDetailModel.version=singleIntegrationVersion
                webviewDetailModel.type="webview"
                webviewDetailModel.value=singleIntegrationJsonObject.getString("link")
                webviewDetailModel.position = singleIntegrationJsonObject.getString("position")
                // Collects up to three optional fields as a JSON string. For example, input with
                // only icon_path "a.png" yields detailsObject {"icon_path":"a.png"}, and input
                // with none of them yields {}.
                val singleIntegrationDetailsJsonObject = JSONObject()
                if(!singleIntegrationJsonObject.isNull("replace_link_macro")) {
                    singleIntegrationDetailsJsonObject.put("replace_link_macro", singleIntegrationJsonObject.getString("replace_link_macro"))
                }
                if(!singleIntegrationJsonObject.isNull("icon_path")) {
                    singleIntegrationDetailsJsonObject.put("icon_path", singleIntegrationJsonObject.getString("icon_path"))
                }
                if(!singleIntegrationJsonObject.isNull("align_variant_name")) {
                    singleIntegrationDetailsJsonObject.put("align_variant_name", singleIntegrationJsonObject.getString("align_variant_name"))
                }
                webviewDetailModel.detailsObject=singleIntegrationDetailsJsonObject.toString()

                return webviewDetailModel
            }else{
                return null
            }

        }catch (e:Exception){
            return null
        }
    }



}
