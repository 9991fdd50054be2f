/*
 * Shows one past order with its number, date, item count, total, payment and fulfilment status,
 * its items grouped by fulfilment, and two grids of action buttons built from the my-orders
 * config. The order arrives as an intent extra; the config load then fills the button lists and
 * the cancellable flag and calls bindOrderViews, which draws everything and may fetch fulfilments
 * first. Buttons reorder, cancel or open a link. Cancelling runs a chain of admin requests
 * (cancel, calculate refund, refund), each started from the previous callback, and all of them
 * share one wait dialog. Reordering reloads the order and adds its items to the cart.
 */
package brirelix.android.app.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import core.entities.api.args.OrderRequest
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.data.loaders.OrderLoader
import ecommerce.plobalapps.shopify.sdk.model.CartLineItem
import ecommerce.plobalapps.shopify.data.models.orders.Order
import ecommerce.plobalapps.shopify.data.repositories.OrderRepository
import ecommerce.plobalapps.shopify.network.OrderFulfillmentRequest
import ecommerce.plobalapps.shopify.network.admin.CalculateRefundRequest
import ecommerce.plobalapps.shopify.network.admin.CancelOrderRequest
import ecommerce.plobalapps.shopify.network.admin.RefundOrderRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant

import privaza.android.baselib.common.AppSession
import brirelix.android.app.R
import brirelix.android.app.helpers.AppConfigManager
import brirelix.android.app.helpers.ImageLoader
import brirelix.android.app.activities.AnalyticsTracker

/**
 * Every view field below is a lateinit bound in onCreate, so the config callback and other methods
 * can only touch them once onCreate has run.
 */
class MyOrdersDetailsActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyLayout: RelativeLayout
    private lateinit var progressLayout: RelativeLayout
    private lateinit var rootLayout: RelativeLayout
    private lateinit var orderNumberText: TextView
    private lateinit var priceText: TextView
    private lateinit var dateText: TextView
    private lateinit var itemCountText: TextView
    private lateinit var financialStatusText: TextView
    private lateinit var fulfillmentStatusText: TextView
    private lateinit var fulfillmentContainer: LinearLayout
    /**
     * The order is taken from the intent and is assumed present: onStart, binding, the buttons and
     * the callbacks all dereference it with !!.
     */
    private var order: Order? = null
    /**
     * The caller's list position, handed back unchanged on back press; it stays -1 when the intent
     * has no "Position" extra.
     */
    private var position = -1
    /**
     * The one wait dialog shared by the reorder and cancel flows; the error and success paths of
     * those requests dismiss it.
     */
    private var dialog: AlertDialog? = null
    /**
     * The order-level buttons from the config, plus a synthetic cancel button when cancelling is
     * enabled.
     */
    private var buttons = JSONArray()
    /**
     * The buttons shown under each fulfilment, read from the config's "fulfillment_actions".
     */
    private var optionButtons = JSONArray()
    private val configHelper = AppConfigManager()
    private var loaded = false
    /**
     * Set from the config, then cleared by bindOrderViews when the order is already voided or
     * refunded; the cancel button checks it on every click.
     */
    private var cancellable = false
    /**
     * Read and cleared in onResume, so a set flag triggers at most one reload.
     */
    private var refreshOnResume = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gridLayoutManager: GridLayoutManager
        setContentView(R.layout.activity_my_orders_details_new)
        val intent = intent
        if (intent != null) {
            // The "Order Viewed" event is logged only when the order extra is present.
            if (intent.hasExtra("extra_details")) {
                order = intent.getParcelableExtra("extra_details")
                trackOrderViewed(order!!)
            }
            if (intent.hasExtra("Position")) {
                position = intent.getIntExtra("Position", -1)
            }
        }
        // observeOn posts the config result to the main thread, so it reaches
        // MyOrderConfigCallback after this method has bound the views below; both the success and
        // error paths then run bindOrderViews.
        GetConfigHandlerNew.getMyOrderConfig(applicationContext)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(MyOrderConfigCallback(this))
        progressLayout = findViewById(R.id.loading_process_bar_grid)
        rootLayout = findViewById(R.id.root)
        orderNumberText = findViewById(R.id.order_no)
        dateText = findViewById(R.id.date)
        priceText = findViewById(R.id.price)
        itemCountText = findViewById(R.id.number_of_items)
        financialStatusText = findViewById(R.id.financial_status_text)
        fulfillmentStatusText = findViewById(R.id.fulfillment_status_text)
        fulfillmentContainer = findViewById(R.id.linearLayoutOrderList)
        emptyLayout = findViewById(R.id.empty_layout)

        // The status lines stay in their layout default state unless the display settings turn
        // them on.
        if (displayUtils.showFinancialStatus()) {
            financialStatusText.visibility = View.VISIBLE
        }
        if (displayUtils.showFulfillmentStatus()) {
            fulfillmentStatusText.visibility = View.VISIBLE
        }

        recyclerView = findViewById(R.id.option_listview)
        // Two columns of order buttons, spaced by the home-page image padding dimension.
        gridLayoutManager = GridLayoutManager(this, 2)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.setHasFixedSize(true)
        val dpWidth = resources.getDimension(R.dimen.widget_home_page_image_padding).toInt()
        recyclerView.addItemDecoration(displayUtils.SpacingItemDecoration(2, dpWidth, true))
    }

    /**
     * Logs the view with order id, amount, source screen and shop currency; any exception is
     * swallowed so that analytics cannot block the screen.
     */
    private fun trackOrderViewed(order: Order) {
        try {
            val properties = LinkedHashMap<String, Any>()
            properties[getString(R.string.tag_analytics_macro_order_id)] = order.name.toString()
            properties["Amount"] = order.price.toString()
            properties[getString(R.string.tag_analytics_macro_source_screen)] = getString(R.string.tag_source_screen_my_orders)
            properties["Currency"] = AppSession.config.currency
            displayUtils.logMapEvent("Order Viewed", properties)
        } catch (ignored: Exception) {
        }
    }

    public override fun onStart() {
        super.onStart()
        // The order name is parsed as HTML before it is used as the title.
        setScreenTitle(Html.fromHtml(order!!.name))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Hands the order back to the caller with its position, so changes made here, such as a refund
     * marking it REFUNDED, can be reflected in the list.
     */
    override fun onBackPressed() {
        val finishIntent = Intent()
        finishIntent.putExtra("Position", position)
        finishIntent.putExtra("extra_details", order)
        setResult(Activity.RESULT_OK, finishIntent)
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_other_pages, menu)
        return true
    }

    /**
     * Hides the search action from the shared menu on this screen.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null && menu.findItem(R.id.action_search) != null) {
            val action_search = menu.findItem(R.id.action_search)
            action_search.isVisible = false
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the fetch so that it is not repeated on later resumes; the
        // fetched order goes through ReorderCallback.
        if (refreshOnResume) {
            refreshOnResume = false
            fetchOrderStatus()
        }
    }

    /**
     * Loads the latest state of the order by its key through the order repository and GraphQL
     * client; ReorderCallback then puts its items into the cart.
     */
    private fun fetchOrderStatus() {
        val loader = OrderLoader(
            OrderRepository.getInstance(),
            SDKUtility.graphClient(),
            applicationContext,
            getString(R.string.tag_analytics_checkout)
        )
        loader.load(OrderRequest(order!!.orderKey), ReorderCallback(this))
    }

    /**
     * Called from the config callback and again after a refund. It fills the header, can clear the
     * cancellable flag, sets up the order buttons and then draws the fulfilment section. It
     * returns early while fulfilment details are being fetched.
     */
    private fun bindOrderViews() {
        val o = order!!
        orderNumberText.text = String.format(getString(R.string.myorders_tab_order_no), o.name)
        // The date pattern gives, for example, " | 05 Mar 2024" for an order created on that day.
        val sfd = SimpleDateFormat("dd MMM yyyy")
        dateText.text = " | " + sfd.format(o.createdAt)
        val items = o.lineItems()
        itemCountText.text = getString(R.string.no_of_items) + " " + items!!.size
        // A zero total leaves the price view with its layout text.
        if (o.price.compareTo(BigDecimal.ZERO) != 0)
            priceText.text = AnalyticsTracker.formatPrice(o.price.toString(), "order.total_price")

        if (o.financialStatus != null) {
            val status = o.financialStatusCode
            // A voided or refunded order cannot be cancelled again, whatever the config allows.
            if (status == "VOIDED" || status == "REFUNDED") {
                cancellable = false
            }

            // The status is lowercased and capitalized, and then every underscore in the built
            // string becomes a space, so a code like "partially_paid" is shown with a space
            // instead of the underscore.
            financialStatusText.text = Html.fromHtml(
                Regex("_").replace(
                    (getString(R.string.payment_status) + " : " + "<font color='#000000'><strong>"
                        + " " + AnalyticsTracker().capitalize(o.financialStatus!!.lowercase(Locale.getDefault()))) + "</strong></font>",
                    " "
                )
            )
        }

        if (o.fulfillmentStatus != null) {
            fulfillmentStatusText.text = Html.fromHtml(
                Regex("_").replace(
                    (getString(R.string.fulfillment_status) + " : " + "<font color='#000000'><strong>"
                        + " " + AnalyticsTracker().capitalize(o.fulfillmentStatus!!.lowercase(Locale.getDefault()))) + "</strong></font>",
                    " "
                )
            )
        }

        // Old fulfilment blocks are cleared first, because this method runs again after a refund.
        fulfillmentContainer.removeAllViews()
        // The progress layout stays visible if the fetch branch below returns early;
        // FulfillmentCallback hides it later.
        progressLayout.visibility = View.VISIBLE

        // The order buttons are filtered against their conditions on every bind, so they follow
        // the order's current state.
        recyclerView.adapter = ButtonAdapter(filterButtons(buttons), false, "")

        // With no fulfilment status, nothing is added to the fulfilment container.
        if (o.fulfillmentStatus != null) {
            val status = o.fulfillmentStatusCode
            if (status == "FULFILLED" || status == "PARTIALLY_FULFILLED") {
                if (o.fulfillmentList == null || o.fulfillmentList.size == 0) {
                    // No fulfillment details yet: show the empty state and request them
                    emptyLayout.visibility = View.VISIBLE
                    fulfillmentContainer.visibility = View.GONE
                    // The request body is built from the customer data; the fetched fulfilments
                    // come back through FulfillmentCallback, which stores them on the order and
                    // draws them.
                    val body = configHelper.buildCustomerJson(applicationContext, null)
                    OrderFulfillmentRequest(applicationContext)
                        .submit(o.id!!, body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(FulfillmentCallback(this))
                    return
                }
                // Fulfilments are already known, so they are drawn directly.
                renderFulfillments(o, fulfillmentContainer)
            } else {
                // For an unfulfilled order, all line items go into one block without a fulfilment
                // date area and without per-fulfilment buttons.
                val layout = layoutInflater.inflate(R.layout.widget_order_status_details_new, null)
                val orderListLayout = layout.findViewById<LinearLayout>(R.id.linearLayoutOrderList)
                layout.findViewById<RelativeLayout>(R.id.fulfillment_create_date_area).visibility = View.GONE
                renderLineItems(items, orderListLayout, o.fulfillmentStatusCode!!, null)
                fulfillmentContainer.addView(layout)
            }
        }
        // Hides the progress layout once the views have been drawn synchronously.
        progressLayout.visibility = View.GONE
    }

    /**
     * Returns a new array with the buttons that pass matchesConditions, in the original order; the
     * source array is left unchanged.
     */
    private fun filterButtons(source: JSONArray): JSONArray {
        val result = JSONArray()
        var index = 0
        while (index < source.length()) {
            val button = source.getJSONObject(index)
            if (matchesConditions(button)) {
                result.put(button)
            }
            index++
        }
        return result
    }

    /**
     * A button without conditions is always kept. Otherwise the conditions are matched against the
     * current order, passed to the config helper as object3. A JSONException during matching also
     * keeps the button.
     */
    private fun matchesConditions(button: JSONObject): Boolean {
        if (!button.isNull("conditions")) {
            try {
                val conditions = button.optJSONArray("conditions")
                val config = ConfigModel()
                config.object3 = order!!
                return configHelper.matchesConditions(conditions, config)
            } catch (e: JSONException) {
            }
        }
        return true
    }

    /**
     * A single adapter serves both grids. With isNestedList false it holds the order buttons; with
     * true it holds one fulfilment's buttons, and statusUrl is that fulfilment's tracking link.
     */
    inner class ButtonAdapter(
        private val buttons: JSONArray,
        private val isNestedList: Boolean,
        private var statusUrl: String
    ) : RecyclerView.Adapter<ButtonAdapter.ButtonViewHolder>() {

        override fun getItemViewType(position: Int): Int = 0

        override fun getItemCount(): Int = buttons.length()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.widget_orderoption_item, null
            )
            return ButtonViewHolder(view)
        }

        override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
            // A button without a "label" is shown with empty text.
            val button = buttons.getJSONObject(position)
            if (button.has("label")) {
                holder.label.text = button.getString("label")
            } else {
                holder.label.text = ""
            }
            // Each bind attaches a new listener that holds the adapter, so the click can read
            // isNestedList and statusUrl.
            holder.itemView.setOnClickListener(ButtonClickListener(this, button))
        }

        inner class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val label: TextView

            init {
                label = view.findViewById(R.id.txt_button_label)
            }
        }

        /** Reorders, cancels (when the order may be cancelled) or opens the button's link with its placeholders filled. */
        inner class ButtonClickListener(private val adapter: ButtonAdapter, private val button: JSONObject) : View.OnClickListener {
            override fun onClick(view: View) {
                when (button.optString("link_type")) {
                    "reorder" -> {
                        showWaitDialog()
                        fetchOrderStatus()
                    }
                    "cancel" -> if (cancellable) {
                        showWaitDialog()
                        cancelOrder(order!!)
                    } else {
                        showMessage(getString(R.string.order_not_cancellable))
                    }
                    else -> {
                        // A fulfilment's buttons track that shipment; the order's track the order.
                        var url = button.optString("url", "REPLACE_TRACKING_URL")
                        // A button with no "url" falls back to the bare tracking placeholder,
                        // which becomes the fulfilment link here or the order status link in
                        // replaceUrlPlaceholders.
                        if (adapter.isNestedList) url = url.replace("REPLACE_TRACKING_URL", adapter.statusUrl)
                        // The filled-in URL is opened with ACTION_VIEW, so any app that handles it
                        // can take the link.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(replaceUrlPlaceholders(url))))
                    }
                }
            }

            /**
             * A non-cancelable dialog stays up until the reorder or cancel chain dismisses it from
             * a callback.
             */
            private fun showWaitDialog() {
                dialog = AlertDialog.Builder(this@MyOrdersDetailsActivity).setMessage(R.string.please_wait).setCancelable(false).show()
            }
        }
    }

    /**
     * Last step of the cancel chain. It takes the computed refund from CalculateRefundCallback and
     * posts a new refund with its line items, its transactions re-marked as kind "refund", a full
     * shipping refund, customer notification and the currency. Failures dismiss the wait dialog.
     */
    private fun refundOrder(refundData: JSONObject, o: Order) {
        try {
            val shopUrl = Utility.getInstance(this).shop_url
            // The order id is substituted into the admin refund endpoint of the shop's own domain.
            val path = "https://$shopUrl/admin/api/2021-04/orders/{order_id}/refunds.json"
            val value = path.replace("{order_id}", o.id!!)
            if (!TextUtils.isEmpty(value)) {
                val refundData2 = JSONObject()
                val refundBase = JSONObject()
                val shipping = JSONObject()
                val refund = refundData.getJSONObject("refund")
                // Only the parts of the computed refund that are present are copied; the rest of
                // the body is fixed.
                if (refund.has("refund_line_items")) {
                    refundData2.put("refund_line_items", refund.getJSONArray("refund_line_items"))
                }
                if (refund.has("transactions")) {
                    // Each computed transaction gets kind "refund" so it is sent as a refund.
                    val elements = refund.getJSONArray("transactions")
                    if (elements.length() > 0) {
                        var index = 0
                        while (index < elements.length()) {
                            elements.getJSONObject(index).put("kind", "refund")
                            index++
                        }
                    }
                    refundData2.put("transactions", elements)
                }
                // Shipping is always refunded in full.
                shipping.put("full_refund", true)
                refundData2.put("shipping", shipping)
                refundData2.put("notify", true)
                refundData2.put("note", "wrong size")
                if (refund.has("currency"))
                    refundData2.put("currency", refund.getString("currency"))
                refundBase.put("refund", refundData2)
                RefundOrderRequest(this, value, getString(R.string.tag_source_screen_my_orders), refundBase)
                    .execute()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RefundCallback(this))
            } else {
                // Both here and in the catch below, the wait dialog is assumed to have been set by
                // the cancel button.
                dialog!!.dismiss()
            }
        } catch (e: Exception) {
            dialog!!.dismiss()
        }
    }

    /**
     * First step of the cancel chain. It posts to the order's admin cancel endpoint, and
     * CancelOrderCallback continues with the refund calculation for the same order.
     */
    private fun cancelOrder(o: Order) {
        try {
            val shopUrl = Utility.getInstance(this).shop_url
            val path = "https://$shopUrl/admin/api/2021-04/orders/{order_id}/cancel.json"
            val value = path.replace("{order_id}", o.id!!)
            if (!TextUtils.isEmpty(value)) {
                // The request runs on the io scheduler and its result comes back on the main
                // thread.
                CancelOrderRequest(this, value, getString(R.string.tag_source_screen_my_orders))
                    .execute()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CancelOrderCallback(this, o))
            } else {
                dialog!!.dismiss()
            }
        } catch (e: Exception) {
            dialog!!.dismiss()
        }
    }

    fun replaceUrlPlaceholders(statusUrl: String): String {
        var url = statusUrl
        // The customer email and id are filled in only for a logged-in user with a loaded
        // customer; otherwise those placeholders stay in the URL.
        if (Utility.getInstance(this).IsUserLoggedIn()
            && SDKUtility.getCustomer() != null) {
            if (statusUrl.contains("REPLACE_CUSTOMER_EMAIL"))
                url = statusUrl.replace("REPLACE_CUSTOMER_EMAIL", SDKUtility.getCustomer().email)
            if (url.contains("REPLACE_CUSTOMER_ID")) {
                url = url.replace("REPLACE_CUSTOMER_ID", SDKUtility.getCustomer().id)
            }
        }
        if (url.contains("REPLACE_STATUS_URL"))
            url = url.replace("REPLACE_STATUS_URL", order!!.orderStatusUrl)
        if (url.contains("REPLACE_ORDER_ID"))
            url = url.replace("REPLACE_ORDER_ID", order!!.id.toString())
        // Only the order name is URL-encoded, as UTF-8, so a name like "#1001" becomes "%231001";
        // the other values are inserted as they are.
        if (url.contains("REPLACE_ORDER_NAME")) {
            val orderName = URLEncoder.encode(order!!.name, "utf-8")
            url = url.replace("REPLACE_ORDER_NAME", orderName)
        }
        if (url.contains("REPLACE_CUSTOMER_URL"))
            url = url.replace("REPLACE_CUSTOMER_URL", order!!.customerUrl)
        if (url.contains("REPLACE_SHOP_DOMAIN"))
            url = url.replace("REPLACE_SHOP_DOMAIN", AppSession.config.myshopify_domain)
        // This handles top-level buttons; fulfilment buttons already had this placeholder replaced
        // with their own link.
        if (url.contains("REPLACE_TRACKING_URL"))
            url = url.replace("REPLACE_TRACKING_URL", order!!.orderStatusUrl)
        return url
    }

    /**
     * Draws one block per fulfilment, each with its line items and, when a tracking link exists,
     * its own button grid. For a partially fulfilled order it then draws one more block with
     * whatever renderLineItems left unshipped in allLineItems.
     */
    fun renderFulfillments(o: Order, container: LinearLayout) {
        container.removeAllViews()
        if (o.fulfillmentList != null && o.fulfillmentList.size != 0) {
            val allLineItems = o.lineItems()
            var index = 0
            while (index < o.fulfillmentList.size) {
                val layout = layoutInflater.inflate(R.layout.widget_order_status_details_new, null)
                val orderListLayout = layout.findViewById<LinearLayout>(R.id.linearLayoutOrderList)
                // An empty status URL, or the literal text "null", falls back to the order's
                // customer URL.
                var statusUrl = o.fulfillmentList[index].statusUrl
                if (TextUtils.isEmpty(statusUrl) || statusUrl == "null") {
                    statusUrl = o.customerUrl
                }
                // The fulfilment buttons appear only when a usable link exists and the config
                // defines fulfilment actions.
                if (!TextUtils.isEmpty(statusUrl) && statusUrl != "null" && optionButtons.length() > 0) {
                    val innerRecycler = layout.findViewById<RecyclerView>(R.id.option_listview)
                    innerRecycler.layoutManager = GridLayoutManager(this, 2)
                    innerRecycler.setHasFixedSize(true)
                    val filtered = filterButtons(optionButtons)
                    innerRecycler.adapter = ButtonAdapter(filtered, true, statusUrl)
                    val dpWidth = resources.getDimension(R.dimen.widget_primary_divider_width).toInt()
                    innerRecycler.addItemDecoration(displayUtils.SpacingItemDecoration(2, dpWidth, true))
                }
                // allLineItems is passed so missing images can be found by variant and shipped
                // quantities can be subtracted.
                renderLineItems(o.fulfillmentList[index].lineItems, orderListLayout, o.fulfillmentStatusCode!!, allLineItems)
                container.addView(layout)
                index++
            }
            // Reached after every fulfilment has reduced allLineItems, so only the unshipped
            // quantities remain; if nothing is left, no extra block is drawn.
            if (o.fulfillmentStatusCode == "PARTIALLY_FULFILLED" && allLineItems.size > 0) {
                val layout = layoutInflater.inflate(R.layout.widget_order_status_details_new, null)
                val orderListLayout = layout.findViewById<LinearLayout>(R.id.linearLayoutOrderList)
                layout.findViewById<RelativeLayout>(R.id.fulfillment_create_date_area).visibility = View.GONE
                renderLineItems(allLineItems, orderListLayout, o.fulfillmentStatusCode!!, null)
                container.addView(layout)
            }
        }
    }

    /**
     * Inflates one row per item with title, image, variant, quantity and price, and adds it to
     * container. When allItems is given and the status is PARTIALLY_FULFILLED, it also reduces
     * allItems by each item's quantity, which changes what later calls see. An empty list does
     * nothing.
     */
    fun renderLineItems(items: ArrayList<CartLineItem>, container: LinearLayout, fulfillmentStatusCode: String, allItems: ArrayList<CartLineItem>?) {
        if (items.size == 0) return
        var index = 0
        while (index < items.size) {
            val content = layoutInflater.inflate(R.layout.widget_order_status_product_item_new, null)
            val productImage = content.findViewById<ImageView>(R.id.img_product)
            val progressBar = content.findViewById<ProgressBar>(R.id.layout_product_progressbar)
            val productTitle = content.findViewById<TextView>(R.id.txt_product_title)
            val productVariant = content.findViewById<TextView>(R.id.txt_variant)
            val productQuantity = content.findViewById<TextView>(R.id.txt_quantity)
            val productPrice = content.findViewById<TextView>(R.id.txt_product_price)
            productTitle.text = items[index].title
            productImage.visibility = View.VISIBLE
            val itemImage = items[index].imageInfo
            val variantId = items[index].variantId
            val itemQuantity = items[index].quantity
            // The image comes from the item itself first, then from the entry in allItems with the
            // same variant, and otherwise a no-image icon is shown.
            when {
                itemImage != null && !TextUtils.isEmpty(itemImage.src) -> ImageLoader.instance.loadImage(this, productImage, itemImage.src)
                // Each non-matching entry sets the placeholder until a match is found and replaces
                // it with that entry's image.
                allItems != null -> {
                    var i = 0
                    while (i < allItems.size) {
                        val allVariantId = allItems[i].variantId
                        if (allVariantId == variantId) {
                            val image = allItems[i].imageInfo
                            if (image != null && !TextUtils.isEmpty(image.src)) {
                                AnalyticsTracker.loadImageWithProgress(applicationContext, productImage, image.src, progressBar)
                            } else {
                                productImage.visibility = View.VISIBLE
                                productImage.setImageResource(R.drawable.icon_product_no_image)
                            }
                            break
                        } else {
                            productImage.visibility = View.VISIBLE
                            productImage.setImageResource(R.drawable.icon_product_no_image)
                        }
                        i++
                    }
                }
                else -> {
                    productImage.visibility = View.VISIBLE
                    productImage.setImageResource(R.drawable.icon_product_no_image)
                }
            }
            // A variant title equal to the default title value is treated as no variant and
            // hidden.
            if (!TextUtils.isEmpty(items[index].variantTitle) && (resources.getString(R.string.default_title_value) != items[index].variantTitle)) {
                productVariant.visibility = View.VISIBLE
                productVariant.text = items[index].variantTitle
            } else {
                productVariant.visibility = View.GONE
            }
            productQuantity.text = String.format(getString(R.string.msg_quantity), items[index].quantity.toString())
            // A zero price leaves the price view with its layout text.
            if (items[index].price.compareTo(BigDecimal.ZERO) != 0) {
                productPrice.text = AnalyticsTracker.formatPrice(items[index].price.toString(), "line_item.price")
            }
            container.addView(content)
            // Subtract what this fulfillment shipped from the still unfulfilled items
            if (fulfillmentStatusCode == "PARTIALLY_FULFILLED" && allItems != null) {
                // -1 in both values means no entry in allItems has this variant.
                var quantity = -1
                var matchIndex = -1
                var j = 0
                while (j < allItems.size) {
                    val usedVariantId = allItems[j].variantId
                    if (usedVariantId == variantId) {
                        quantity = allItems[j].quantity
                        matchIndex = j
                        break
                    }
                    j++
                }
                // When the fulfilment shipped the whole remaining quantity, the entry is removed,
                // so it does not appear in the unfulfilled block.
                if (quantity == itemQuantity) {
                    if (matchIndex != -1) {
                        allItems.removeAt(matchIndex)
                    }
                } else if (matchIndex != -1 && quantity != -1) {
                    // Otherwise the entry keeps its unit price and takes the remaining quantity.
                    // For example, quantity 3 priced 30.00 with 1 shipped gives a unit price of
                    // 10.0, a quantity of 2 and a price of 20.
                    val cartLineItem = allItems[matchIndex]
                    val linePrice = cartLineItem.price.toDouble() / cartLineItem.quantity
                    cartLineItem.quantity = quantity - itemQuantity
                    cartLineItem.price = BigDecimal(linePrice * cartLineItem.quantity)
                }
            }
            index++
        }
    }

    fun getOrder() = order

    fun getEmptyLayout() = emptyLayout

    fun getFulfillmentContainer() = fulfillmentContainer

    /**
     * Used by FulfillmentCallback to store the order after its fulfilments have been attached.
     */
    fun setOrder(replacement: Order?) {
        order = replacement
    }

    /**
     * Adds the reloaded order's line items to the cart and, when it is partially fulfilled, each
     * fulfilment's items as well. If anything was added, it logs the reorder and opens the main
     * container on the cart feature. The wait dialog is dismissed either way.
     */
    private fun finishReorder(newOrder: Order) {
        var added = false
        val lineItems = newOrder.lineItems()
        if (lineItems != null && lineItems.size != 0) {
            addItemsToCart(lineItems)
            added = true
        }
        // Fulfilment items are added in addition to the order's own line items, so the cart
        // receives both sets.
        if (!TextUtils.isEmpty(newOrder.fulfillmentStatusCode)
            && newOrder.fulfillmentStatusCode == "PARTIALLY_FULFILLED"
            && newOrder.fulfillmentList != null
            && newOrder.fulfillmentList.size > 0
        ) {
            var index = 0
            while (index < newOrder.fulfillmentList.size) {
                val fulfillmentItems = newOrder.fulfillmentList[index].lineItems
                if (fulfillmentItems != null && fulfillmentItems.size > 0) {
                    addItemsToCart(fulfillmentItems)
                    added = true
                }
                index++
            }
        }
        try {
            // The main container is opened only when at least one batch of items was sent to the
            // cart.
            if (added) {
                analyticsHelper.sendReOrderAnalytics(this, newOrder.name)
                val featureDetails = JSONObject()
                featureDetails.put("feature_name", AnalyticsTracker.getFeatureName(getString(R.string.config_shop_cart)))
                featureDetails.put("container_id", "2")
                val main = Intent(applicationContext, MainActivityContainer::class.java)
                main.putExtra("feature_details", featureDetails.toString())
                startActivity(main)
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top)
            }
            // Exceptions here, including a missing dialog, are swallowed so that the reorder
            // result cannot crash the screen.
            dialog!!.dismiss()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Turns each line item into a single-variant ProductModel inside a ShoppingCartItem and sends
     * it through sendRequest. Items without a variant id are skipped.
     */
    private fun addItemsToCart(items: List<CartLineItem>) {
        val gson = Gson()
        var position = 0
        while (position < items.size) {
            val item = items[position]
            if (!TextUtils.isEmpty(item.variantId)) {
                val product = ProductModel()
                product.product_id = item.productId
                product.published_at = "PublishedAt"
                product.title = item.title
                val variant = Variant()
                variant.variants_Id = item.variantId
                variant.title = item.variantTitle
                variant.isQuantityCheck = false
                // The line price is divided by the quantity to get a unit price, for example 30.0
                // for 3 units gives 10.0.
                variant.price = item.price.toFloat() / item.quantity
                val variants = ArrayList<Variant>()
                variants.add(variant)
                product.variantList = variants
                // The product is serialized to JSON after its variant list is set, so the stored
                // JSON includes that variant.
                product.jsonObject = gson.toJson(product)
                val shoppingCartItem = ShoppingCartItem()
                shoppingCartItem.product = product
                shoppingCartItem.quantity = item.quantity
                shoppingCartItem.variantIndex = 0
                shoppingCartItem.variant_id = item.variantId
                // Custom attributes are copied into a new map only when there are some.
                if (item.customAttributes != null && item.customAttributes.size > 0) {
                    shoppingCartItem.customAttributes = LinkedHashMap(item.customAttributes)
                }
                val data = Bundle()
                data.putString("TAG", getString(R.string.add))
                data.putString("SOURCE PAGE", getString(R.string.tag_analytics_trackorder))
                data.putBoolean("is_added_to_cart", false)
                data.putParcelable(getString(R.string.cart_item), shoppingCartItem)
                // One request is sent per item, with the cart item, the add tag and the source
                // page in the bundle.
                sendRequest(9, data)
            }
            position++
        }
    }

    /**
     * Middle step of the cancel chain. It builds a refund request from the cancel response's order
     * line items, each with its quantity and no restock, plus a full shipping refund, and asks the
     * admin API to calculate it. CalculateRefundCallback passes the result on to refundOrder.
     */
    private fun calculateRefund(refundData: JSONObject, o: Order) {
        try {
            val shopUrl = Utility.getInstance(this).shop_url
            val path = "https://$shopUrl/admin/api/2021-04/orders/{order_id}/refunds/calculate.json"
            val value = path.replace("{order_id}", o.id!!)
            if (!TextUtils.isEmpty(value)) {
                val requestParams = JSONObject()
                val refund = JSONObject()
                // Without an "order" object in the response, an empty body is sent for the
                // calculation.
                if (refundData.has("order")) {
                    val orderLineItems = refundData.getJSONObject("order").getJSONArray("line_items")
                    val refundItems = JSONArray()
                    var i = 0
                    while (i < orderLineItems.length()) {
                        val item = orderLineItems.getJSONObject(i)
                        val lineItem = JSONObject()
                        if (item.has("id")) {
                            lineItem.put("line_item_id", item.getString("id"))
                        }
                        if (item.has("quantity")) {
                            lineItem.put("quantity", item.getInt("quantity"))
                        }
                        // Refunded items are never restocked.
                        lineItem.put("restock_type", "no_restock")
                        refundItems.put(lineItem)
                        i++
                    }
                    refund.put("refund_line_items", refundItems)
                    val shipping = JSONObject()
                    shipping.put("full_refund", true)
                    refund.put("shipping", shipping)
                    requestParams.put("refund", refund)
                }
                CalculateRefundRequest(this, value, getString(R.string.tag_source_screen_my_orders), requestParams)
                    .execute()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CalculateRefundCallback(this, o))
            } else {
                dialog!!.dismiss()
            }
        } catch (e: Exception) {
            dialog!!.dismiss()
        }
    }

    /** The my-orders config: the order's buttons, the fulfilments' buttons, and a cancel button when cancelling is on. */
    class MyOrderConfigCallback(private val activity: MyOrdersDetailsActivity) : DisposableObserver<ConfigModel>() {
        /**
         * Runs once the config arrives. It fills both button lists and the cancel flag and then
         * binds the views, so bindOrderViews always sees the config values.
         */
        override fun onNext(config: ConfigModel) {
            // A missing or non-array object4 gives an empty button list.
            activity.buttons = config.object4 as? JSONArray ?: JSONArray()
            activity.optionButtons = (config.object2 as JSONObject).optJSONArray("fulfillment_actions") ?: JSONArray()
            // Only a Boolean true enables cancelling.
            activity.cancellable = config.object3 == true
            // The cancel button is appended after the configured buttons, so it comes last in the
            // grid.
            if (activity.cancellable) {
                activity.buttons.put(JSONObject().put("link_type", "cancel").put("label", activity.getString(R.string.cancel_order)))
            }
            activity.bindOrderViews()
        }

        /**
         * The views are still bound on failure, with empty button lists and cancelling off.
         */
        override fun onError(e: Throwable) {
            activity.bindOrderViews()
        }

        override fun onComplete() {
        }
    }

    /** The fulfilments fetched for a fulfilled order: kept on the order and shown. */
    class FulfillmentCallback(private val activity: MyOrdersDetailsActivity) : DisposableSingleObserver<ArrayList<Order.Fulfillment>>() {
        /**
         * The fetched fulfilments replace the order's list, and the views switch from the empty
         * state to the drawn fulfilments.
         */
        override fun onSuccess(fulfillments: ArrayList<Order.Fulfillment>) {
            val order = activity.getOrder()!!
            order.fulfillmentList = fulfillments
            activity.setOrder(order)
            // Hides the progress layout that bindOrderViews left visible when it returned early.
            activity.progressLayout.visibility = View.GONE
            activity.getEmptyLayout().visibility = View.GONE
            activity.getFulfillmentContainer().visibility = View.VISIBLE
            activity.renderFulfillments(order, activity.getFulfillmentContainer())
        }

        override fun onError(e: Throwable) {
            activity.progressLayout.visibility = View.GONE
        }
    }

    /** The order is cancelled: work out the refund of its items. */
    class CancelOrderCallback(private val activity: MyOrdersDetailsActivity, private val order: Order) : DisposableSingleObserver<JSONObject>() {
        /**
         * Passes the cancel response on so the refund is calculated from its order data.
         */
        override fun onSuccess(response: JSONObject) {
            activity.calculateRefund(response, order)
        }

        override fun onError(e: Throwable) {
            activity.dialog?.dismiss()
            activity.showMessage(activity.getString(R.string.order_action_failed))
        }
    }

    /** The refund is worked out: make it. */
    class CalculateRefundCallback(private val activity: MyOrdersDetailsActivity, private val order: Order) : DisposableSingleObserver<JSONObject>() {
        /**
         * Passes the calculated refund on so it is posted as the actual refund.
         */
        override fun onSuccess(response: JSONObject) {
            activity.refundOrder(response, order)
        }

        override fun onError(e: Throwable) {
            activity.dialog?.dismiss()
            activity.showMessage(activity.getString(R.string.order_action_failed))
        }
    }

    /** The order is refunded in full: shown as such, and no longer cancellable. */
    class RefundCallback(private val activity: MyOrdersDetailsActivity) : DisposableSingleObserver<JSONObject>() {
        override fun onSuccess(response: JSONObject) {
            val order = activity.getOrder()!!
            // The status is set locally, not reloaded, so the rebind shows REFUNDED and turns
            // cancellable off.
            order.financialStatus = "REFUNDED"
            order.financialStatusCode = "REFUNDED"
            activity.dialog?.dismiss()
            // The rebind also filters the buttons again against the updated status.
            activity.bindOrderViews()
            activity.showMessage(activity.getString(R.string.order_cancelled))
        }

        override fun onError(e: Throwable) {
            activity.dialog?.dismiss()
            activity.showMessage(activity.getString(R.string.order_action_failed))
        }
    }

    /** The order as it stands now: its items go to the cart again. */
    class ReorderCallback(private val activity: MyOrdersDetailsActivity) : DisposableSingleObserver<Order>() {
        /**
         * The reloaded order, not the one from the intent, is the one whose items are added to the
         * cart.
         */
        override fun onSuccess(order: Order) {
            activity.finishReorder(order)
        }

        override fun onError(e: Throwable) {
            activity.dialog?.dismiss()
            activity.showMessage(activity.getString(R.string.order_action_failed))
        }
    }
}
