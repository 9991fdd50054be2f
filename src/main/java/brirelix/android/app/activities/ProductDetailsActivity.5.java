package brirelix.android.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.api.requests.ProductByHandleRequest;
import ecommerce.plobalapps.shopify.api.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.product.RelatedProductRequest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.data.tasks.ProductTranslationTask;
import privaza.android.baselib.listeners.EventListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppSession;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.LogUtils;
import brirelix.android.app.R;
import brirelix.android.app.utils.AnalyticsLogger;


public class ProductDetailsActivity extends BaseActivity implements EventListener {
    ArrayList<ProductOptions> productOptions;
    ArrayList<String> configTags;

    private LayoutInflater inflater;
    ViewPager imagePager;
    Context context = null;
    int variantIndex = 0;
    String variantId = "";
    ProductModel product = null;
    Variant selectedVariant = null;

   RelativeLayout loadingLayout;


    boolean showOutOfStock = true;

    private int pendingRequest;

    String[] optionNames;
    int activeRequestId = -1;


    /**
     * Method to load the analytics configuration of the product page.
     */
    final void loadAnalyticsConfig() {
        //initiating gethandler
        GetConfigHandler mHandler = new GetConfigHandler(getApplicationContext(), getString(com.mikelau.croperino.R.string.tag_analytics_pdp), new JSONObject());
        mHandler.sendRequest().a(f.b.a.b.b_2.a()).b(f.b.i.b_2.b()).a(new AnalyticsConfigCallback(this));
    }

    /**
     * Method to fetch localized product details.
     */
    private void fetchLocalizedProduct() {
        if (AppSession.LanguageSettings.enabled) {
            if (AppSession.config.getSelectedLanguage() != null && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace())) {
                // The flag is set before the request goes out, and only when a language namespace
                // is active.
                product.language_api_called = true;
                Bundle bundle = new Bundle();
                bundle.putString("ID", product.getProduct_id()); // set productId
                bundle.putString("TYPE", "MEAT_TYPE_ALL");
                bundle.putParcelable("OBJECT", product);
                new ProductTranslationTask(this, bundle).request().b(f.b.i.b_2.b()).a(f.b.a.b.b_2.a()).a(new LocalizedProductCallback(this));
            }
        }
    }

    /**
     * Method to retrieve selected product price using selected variant index.
     *
     * @return float value (returns 0.0f if price is not found).
     */
    private float getSelectedPrice() {
        // Uses the sale price and falls back to the original price when that is zero or negative.
        // Any failure, such as no product or a variantIndex of -1 or out of range, is reported and
        // yields 0.
        float price = 0.0f;
        try {
            price = product.getVariantList().get(variantIndex).getPrice();
            if (price <= 0) {
                price = product.getVariantList().get(variantIndex).getOriginal_price();
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TABLE_NAME, ErrorConstants.ERROR_STACK_TRACE, ProductDetailsActivity.class.getSimpleName()).execute();
        }
        return price;
    }

    /**
     * Method to load product details.
     */
    final void loadProduct() {
        // Does nothing without a product. The product id takes precedence, and the handle is used
        // only when the id is empty. Both requests carry configTags and activeRequestId.
        if (product != null) {
            if (!TextUtils.isEmpty(product.getProduct_id())) {
                ConfigModel mConfigModel = new ConfigModel();
                mConfigModel.object1 = configTags;
                new ProductByIdRequest(ApiProvider.getInstance(), SDKUtility.graphClient(), context, getString(com.mikelau.croperino.R.string.tag_analytics_pdp))
                        .fetch(product.getProduct_id(), mConfigModel, activeRequestId, new ProductIdCallback(this));
            } else {
                ConfigModel mConfigModel = new ConfigModel();
                mConfigModel.object1 = configTags;
                new ProductByHandleRequest(ApiProvider.getInstance(),
                        SDKUtility.graphClient(), context, getString(com.mikelau.croperino.R.string.tag_analytics_pdp))
                        .fetch(product.getProductHandle(), mConfigModel, activeRequestId, new ProductHandleCallback(this));
            }
        }
    }


    /**
     * Rebuilds the option lists so each option after the first offers only values from variants
     * that match the first selection and the value chosen for the option just before it. Expects
     * productOptions to line up with optionNames by index. Returns the full productOptions when
     * there is no first selection or on any exception, and an empty list when the product has no
     * variants.
     */
    final ArrayList<ProductOptions> buildSelectedOptions() {
        try {
            final ArrayList<ProductOptions> selectedOptions = new ArrayList();
            if (optionNames == null || optionNames.length <= 0 || TextUtils.isEmpty(optionNames[0])) return productOptions;
            if (product.getVariantList() == null || product.getVariantList().size() <= 0) return selectedOptions;
            String selectedDisplayValue = optionNames[0];
            selectedOptions.add(productOptions.get(0));
            ArrayList<Variant> variantList = product.getVariantList();
            ArrayList<Variant> filteredVariants = new ArrayList<>();
            for (int i = 0; i < variantList.size(); i++) {
                ArrayList<ProductOptions> variantProductOptions = variantList.get(i).getOptionList();
                if (variantProductOptions.size() > 0) {
                    String variantOptionName = variantProductOptions.get(0).getName();
                    if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null
                            && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace()))
                        if (!TextUtils.isEmpty(variantProductOptions.get(0).getTranslated_name()))
                            variantOptionName = variantProductOptions.get(0).getTranslated_name();
                    if (selectedDisplayValue.equalsIgnoreCase(variantOptionName)) {
                        filteredVariants.add(variantList.get(i));
                    }
                }
            }
            // Empty on the first pass, so option 1 is narrowed only by the first-option filter;
            // after that it holds the choice for the preceding option. An empty choice leaves the
            // next option unnarrowed.
            String previousSelectedOptionValue = "";
            for (int index = 1; index < optionNames.length; index++) {
                ProductOptions pOption = new ProductOptions();
                ProductOptions model = productOptions.get(index);
                ArrayList<String> optionValues = new ArrayList<>();
                ArrayList<String> translatedOptionValues = new ArrayList<>();
                pOption.setName(model.getName());
                pOption.setProduct_id(model.getProduct_id());
                pOption.setPosition(model.getPosition());
                pOption.setOptions_id(model.getOptions_id());
                pOption.setVariant_id(model.getVariant_id());
                pOption.setTranslated_name(model.getTranslated_name());
                for (int i = 0; i < filteredVariants.size(); i++) {
                    Variant variant = filteredVariants.get(i);
                    ArrayList<ProductOptions> variantProductOptions = variant.getOptionList();
                    if (variantProductOptions.size() > index) {
                        String variantOptionName = variantProductOptions.get(index).getName();
                        String previousOptionName = variantProductOptions.get(index - 1).getName();
                        if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null
                                && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace())) {
                            if (!TextUtils.isEmpty(variantProductOptions.get(index).getTranslated_name())) {
                                variantOptionName = variantProductOptions.get(index).getTranslated_name();
                                // Both names switch to their translations together, and only when
                                // the current option has a non-empty translation.
                                previousOptionName = variantProductOptions.get(index - 1).getTranslated_name();
                            }
                        }
                        boolean production = TextUtils.isEmpty(previousSelectedOptionValue);
                        if (production || previousSelectedOptionValue.equalsIgnoreCase(previousOptionName)) {
                            if (!optionValues.contains(variantOptionName)) {
                                // A value is left out only when its variant tracks quantity,
                                // out-of-stock items are hidden and the quantity is zero or less.
                                if (!variant.isQuantityCheck() || showOutOfStock || variant.getQuantity() > 0) {
                                    optionValues.add(variantProductOptions.get(index).getName());
                                    if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null
                                            && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace())) {
                                        if (!TextUtils.isEmpty(variantProductOptions.get(index).getTranslated_name())) {
                                            translatedOptionValues.add(variantProductOptions.get(index).getTranslated_name());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                pOption.setValues(optionValues);
                if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null
                        && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace())) {
                    // Translated values are set only when at least one value had a translation.
                    if (translatedOptionValues.size() > 0)
                        pOption.setTranslated_values(translatedOptionValues);
                }

                selectedOptions.add(pOption);
                previousSelectedOptionValue = optionNames[index];
            }
            return selectedOptions;
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TABLE_NAME, ErrorConstants.ERROR_STACK_TRACE, ProductDetailsActivity.class.getSimpleName()).execute();
            return productOptions;
        }
    }

    public class BlurTransformation implements c.f.a.S {

        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            // One RenderScript context per transformation instance, reused for every bitmap it
            // processes.
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap source) {
            // Create another bitmap that will hold the results of the filter.
            Bitmap blurredBitmap = source.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED
            );
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setInput(input);

            // Set the blur radius
            script.setRadius(25);

            // Start the ScriptIntrinisicBlur
            script.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            // The source is recycled here, so callers must not use it after this call returns.
            source.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
            return "blur";
        }

    }

    private void showLoadFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(com.mikelau.croperino.R.string.customer_account_detail_fail))
                .setPositiveButton(com.mikelau.croperino.R.string.tryagain, new RetryClickListener(this))
                .setNegativeButton(getString(com.mikelau.croperino.R.string.btn_close), new CloseClickListener(this));
        final AlertDialog alert = builder.create();
        // Not cancelable, so the dialog closes only through its retry or close button.
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * With out-of-stock items hidden, keeps only variants that do not track quantity, so every
     * quantity-tracked variant is dropped whatever its stock. Any exception falls through to the
     * full variant list.
     */
    private ArrayList<Variant> getAvailableVariants() {
        if (!showOutOfStock) {
            try {
                ArrayList<Variant> variants = new ArrayList<>();
                ArrayList<Variant> tempVariants = product.getVariantList();
                if (tempVariants != null && tempVariants.size() > 0) {
                    for (int i = 0; i < tempVariants.size(); i++) {
                        Variant variant = tempVariants.get(i);
                        boolean checkQuantityCheck = variant.isQuantityCheck();
                        if (!checkQuantityCheck)
                            variants.add(variant);

                    }
                }
                return variants;
            } catch (Exception e) {
            }
        }
        return product.getVariantList();
    }

    private class FileChooserChromeClient extends WebChromeClient {
        public FileChooserChromeClient() {
        }

        // For Android >= 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {


            // A still-pending chooser callback is answered with null, which cancels that request,
            // before the new callback replaces it.
            if (ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }
            ProductDetailsActivity.this.filePathCallback = filePathCallback;

            // Returning true tells WebView the app will invoke the stored callback itself later.
            return true;
        }

    }

    class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ItemViewHolder> {
        Context context;

        ArrayList<String> items;
        int selectedIndex = 0;

        public StringListAdapter(Context context, ArrayList<String> items, int selectedIndex) {
            this.context = context;
            this.items = items;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
            itemViewHolder.label.setText(items.get(position));
            itemViewHolder.itemView.setOnClickListener(new ItemClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.simple_option_layout, viewGroup, false);
            return new ItemViewHolder(view);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            ItemViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.valueTextView);
            }
        }
    }

    /**
     * Method to show the related products listed in the tags of the current product.
     */
    private void showRelatedProducts() {
        // Clears and hides the related section first, so an earlier product's items never stay on
        // screen, even when this product has no tags.
        pendingRequest = 0;
        RelativeLayout relatedProductsLayout = (RelativeLayout) findViewById(2131361875);
        FlowLayout relatedProductsFlowLayout = (FlowLayout) findViewById(2131361874);
        relatedProductsFlowLayout.removeAllViews();
        relatedProductsLayout.setVisibility(View.GONE);
        String productTags = product.getTags();
        if (TextUtils.isEmpty(productTags)) {
            LogUtils.log("PDPg-", "productTags IS EMPTY OR NULL <<");
            return;
        }
        String relatedProductsConfig = getConfigValue("related_products", "");
        boolean showRelProducts = true;
        String prodTagPrefix = "";
        int limit = -1;
        String cropType = "";
        // optInt gives 0 when "limit" is missing, which admits no related products. The -1 default
        // means unlimited and survives only when parsing fails, but then the prefix stays empty
        // and nothing is added either. "enabled" defaults to false.
        try {
            JSONObject configObject = new JSONObject(relatedProductsConfig);
            prodTagPrefix = configObject.optString("tag_format");
            limit = configObject.optInt("limit");
            showRelProducts = configObject.optBoolean("enabled");
            configObject.optString("design_format");
            cropType = configObject.optJSONObject("image_config").optString("crop_type", "center");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tags are split on commas without trimming, so " rp_cap" after a space does not match the
        // prefix "rp_". Example: "rp_shirt,sale,rp_cap" with prefix "rp_" and limit 5 gives the
        // handles shirt and cap.
        String[] tags = productTags.split(",");
        ArrayList<String> relatedHandles = new ArrayList<>();
        for (String tag : tags) {
            // Once the limit is reached, later tags are only logged.
            if (limit != -1 && relatedHandles.size() >= limit) {
                LogUtils.log("PDPg-", "related product limit restricted " + limit);
            } else if (!prodTagPrefix.isEmpty() && showRelProducts) {
                // only tags starting with the configured prefix name a related product
                if (tag.toLowerCase().startsWith(prodTagPrefix.toLowerCase())) {
                    relatedHandles.add(tag.replaceFirst(prodTagPrefix, ""));
                }
            } else {
                LogUtils.log("PDPg-", "showRelProducts >> " + showRelProducts + " prodTagPrefix >> " + prodTagPrefix);
            }
        }
        if (relatedHandles.size() > 0) {
            for (int i = 0; i < relatedHandles.size(); i++) {
                String handle = relatedHandles.get(i);
                View itemView = inflater.inflate(2131558495, null);
                String designFormat = getConfigValue("related_products_design_format", "circle");
                ImageView productImageView = (ImageView) itemView.findViewById(2131362099);
                RelativeLayout imageContainer = (RelativeLayout) itemView.findViewById(2131363368);
                TextView titleTextView = (TextView) itemView.findViewById(2131363437);
                itemView.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView.setTag(handle);
                relatedProductsFlowLayout.addView(itemView);
                itemView.setOnClickListener(clickedView -> {
                    // Tapping the product already shown does nothing. Otherwise the selection is
                    // cleared and the product is replaced by one holding only the handle, so
                    // loadProduct takes the handle branch unless the fresh model carries a product
                    // id.
                    if (!handle.equals(product.productHandle)) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        selectedVariant = null;
                        variantId = "";
                        product = new ProductModel();
                        product.setProductHandle(handle);
                        loadProduct();
                    }
                });
                SDKUtility.getInstance(this);
                new RelatedProductRequest(SDKUtility.graphClient(), getApplicationContext()).load(handle, showOutOfStock, cropType)
                        .c().b(f.b.i.b_2.b()).a(f.b.a.b.b_2.a())
                        .a(new RelatedProductCallback(this, relatedProductsFlowLayout, itemView, handle, titleTextView, designFormat, productImageView, relatedProductsLayout));
                // Any format other than "circle" (ignoring case) gets the alternate backgrounds.
                if (!designFormat.equalsIgnoreCase("circle")) {
                    imageContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), 2131231225));
                    titleTextView.setBackground(ContextCompat.getDrawable(getApplicationContext(), 2131231226));
                } else {
                    imageContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), 2131231223));
                    titleTextView.setBackground(ContextCompat.getDrawable(getApplicationContext(), 2131231224));
                }
            }
        }
    }

    /**
     * Finds the variant whose option names, joined in order, equal the selected names joined in
     * order. The match ignores case and uses translated names when a language namespace is active
     * and the translation is non-empty. For selections {"Red","M"} the key is "RedM", which
     * matches a variant with options Red, M. Returns the position of the first empty selection, or
     * -1 when a variant matched or every option is selected. When nothing matched, variantIndex
     * stays -1 and variantId stays empty.
     */
    final int findSelectedVariantIndex() {
        variantIndex = -1;
        variantId = "";

        String checkValue = "";
        for (int i = 0; i < optionNames.length; i++) {
            if (!TextUtils.isEmpty(optionNames[i])) {
                checkValue += optionNames[i];
            } else {
                ArrayList<Variant> variantList = product.getVariantList();
                for (int k = 0; k < variantList.size(); k++) {
                    Variant tempVariant = variantList.get(k);
                    ArrayList<ProductOptions> productOptions = tempVariant.getOptionList();
                    String tempOptionNames = "";
                    for (int j = 0; j < productOptions.size(); j++) {
                        ProductOptions options = productOptions.get(j);
                        String optionName = options.getName();
                        if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null
                                && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace()))
                            if (!TextUtils.isEmpty(options.getTranslated_name())) {
                                optionName = options.getTranslated_name();

                            }
                        tempOptionNames += optionName;
                    }
                    if (checkValue.equalsIgnoreCase(tempOptionNames)) {
                        variantIndex = k;
                        variantId = tempVariant.getVariants_Id();
                        // A variant whose whole option list equals the selected prefix counts as a
                        // match even though later options are still unselected.
                        return -1;
                    }
                }
                // Reached only when no variant matches the selected prefix; the caller gets the
                // index of the first empty selection.
                return i;
            }
        }
        ArrayList<Variant> variantList = product.getVariantList();
        for (int i = 0; i < variantList.size(); i++) {
            Variant tempVariant = variantList.get(i);
            ArrayList<ProductOptions> productOptions = tempVariant.getOptionList();
            String tempOptionNames = "";
            for (int j = 0; j < productOptions.size(); j++) {
                ProductOptions options = productOptions.get(j);
                String optionName = options.getName();
                if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null
                        && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace()))
                    if (!TextUtils.isEmpty(options.getTranslated_name())) {
                        optionName = options.getTranslated_name();

                    }
                tempOptionNames += optionName;
            }
            if (checkValue.equalsIgnoreCase(tempOptionNames)) {
                variantIndex = i;
                variantId = tempVariant.getVariants_Id();
                return -1;
            }
        }
        return -1;
    }

    /**
     * Removes first-option values that have no in-stock variant, and drops product images used
     * only by out-of-stock variants. Example: Red has an in-stock variant with image A, and Blue
     * has only a quantity-tracked variant at 0 with image B. Image B is removed and the values
     * become [Red].
     */
    private void hideOutOfStockProducts() {
        AnalyticsLogger.log("PDPg-hideOutOfStockProducts");
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            try {
                // Image id state: 0 seen, 1 used by an in-stock variant, -1 used only by
                // out-of-stock variants and due for removal.
                HashMap<String, Integer> imageIds = new HashMap<String, Integer>();
                ProductOptions productOption = product.getOptionList().get(0);
                ArrayList<String> values = productOption.getValues();
                ArrayList<String> newOptionValues = new ArrayList<String>();
                for (int i = 0; i < values.size(); i++) {
                    String tempVal = values.get(i);
                    ArrayList<Variant> variantList = product.getVariantList();
                    ArrayList<Variant> filteredVariants = new ArrayList<>();
                    for (int j = 0; j < variantList.size(); j++) {
                        Variant variant = variantList.get(j);
                        ArrayList<ProductOptions> variantProductOptions = variant.getOptionList();
                        if (variantProductOptions.size() > 0) {
                            String variantOptionName = variantProductOptions.get(0).getName();
                            if (tempVal.equalsIgnoreCase(variantOptionName)) {
                                boolean checkQuantityCheck = variant.isQuantityCheck();
                                int quantity = variant.getQuantity();
                                boolean isQuantityCorrect = true;
                                if (checkQuantityCheck) {
                                    // Stock is checked only when the variant tracks quantity;
                                    // untracked variants always count as in stock.
                                    if (quantity < 1) {
                                        isQuantityCorrect = false;
                                    }
                                }
                                String imageId = "";
                                if (variant.getImageInfoArrayList() != null) {
                                    if (variant.getImageInfoArrayList().size() > 0) {
                                        ImageInfo imageInfo = variant.getImageInfoArrayList().get(0);
                                        if (!TextUtils.isEmpty(imageInfo.getImageId())) {
                                            imageId = variant.getImageInfoArrayList().get(0).getImageId();
                                            if (!imageIds.containsKey(imageId)) {
                                                imageIds.put(imageId, 0);
                                            }
                                        }
                                    }

                                }

                                if (!isQuantityCorrect) {
                                    ArrayList<ImageInfo> imageInfoArrayList = product.getImageInfoList();
                                    for (int k = 0; k < imageInfoArrayList.size(); k++) {
                                        String id = imageInfoArrayList.get(k).getImageId();
                                        if (!TextUtils.isEmpty(imageId) && imageId.equalsIgnoreCase(id)) {
                                            // An image already claimed by an in-stock variant
                                            // (state 1) is not marked for removal. A later
                                            // in-stock variant can still turn a -1 back into 1.
                                            boolean isDelete = imageIds.containsKey(imageId) ? imageIds.get(imageId) == 1 ? false : true : false;
                                            if (isDelete)
                                                imageIds.put(imageId, -1);
                                            break;
                                        }
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(imageId)) {
                                        imageIds.put(imageId, 1);
                                    }
                                    filteredVariants.add(variantList.get(j));
                                }
                            }
                        }
                    }
                    if (filteredVariants.size() > 0) {
                        newOptionValues.add(values.get(i));
                    }
                }
                Iterator<String> itr = imageIds.keySet().iterator();
                while (itr.hasNext()) {
                    String id = itr.next();
                    int value = imageIds.get(id);
                    if (value == -1) {
                        ArrayList<ImageInfo> imageInfoArrayList = product.getImageInfoList();
                        int removeIndex = -1;
                        for (int k = 0; k < imageInfoArrayList.size(); k++) {
                            String tempId = imageInfoArrayList.get(k).getImageId();
                            if (id.equalsIgnoreCase(tempId)) {
                                removeIndex = k;
                                break;
                            }
                        }
                        if (removeIndex != -1)
                            product.getImageInfoList().remove(removeIndex);

                    }
                }
                // Only the first option's values are rewritten. If an exception is thrown before
                // this point, the values keep their old list.
                productOption.setValues(newOptionValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
