package brirelix.android.app.activities;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import ecommerce.plobalapps.shopify.api.graph.products.ProductRecommendationRequest;
import ecommerce.plobalapps.shopify.api.json.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.services.integrations.IntegrationRequest;
import ecommerce.plobalapps.shopify.services.web.GetWebViewRequest;
import ecommerce.plobalapps.shopify.services.web.UrlPostRequest;
import java.util.ArrayList;
import org.json.JSONObject;
import privaza.android.baselib.interfaces.EventListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppSession;
import brirelix.android.app.R;
import brirelix.android.app.adapters.RelatedProductsAdapter;
import brirelix.android.app.helpers.AppConfigManager;

public class ProductDetailsActivity extends BaseActivity implements EventListener {

    LinearLayout footerLayout;// default container for integration views
    Context context = null;
    ViewPager imagePager;
    boolean hasQuantitySelector;
    int quantity = 1;

    AppConfigManager dataBuilder;// builds promo views and integration json_data

    RelativeLayout mediaContainer;
    RecyclerView relatedRecycler;
    RatingBar ratingBar2;
    TextView reviewCountText;
    ConstraintLayout constraintContainer;
    ProgressBar reviewsProgress;
    View reviewsFooter;

    JSONObject appConfigJson;
    ArrayList<String> configTags;
    JSONObject iconConfig;

    ProductModel product = null;
    Variant selectedVariant = null;
    LinearLayout defaultContainer;
    private Bitmap bitmap = null;
    private LayoutInflater inflater;

    ArrayList<IntegrationsModel> integrations;
    ArrayList<IntegrationsModel> integrations4;
    ArrayList<String> integrationIds;

    private LinearLayout belowHeaderContainer;
    private LinearLayout belowImagesContainer;
    private LinearLayout belowOptionsContainer;
    private LinearLayout belowGalleryContainer;

    public View findChildByTag(int tag) {
        try{
        for(int i = 0 ; i< imagePager.getChildCount() ; i++){
            View child = imagePager.getChildAt(i);
            if( child.getTag()!=null){
                Integer ch = Integer.valueOf(child.getTag().toString());
                if(tag == ch )
                return child;
            }
        }
        }catch(Exception e){}
        return null;
    }

    public void populateIntegrations() {
        try {

            for (int j = 0; j < integrations.size(); j++) {
                View integrationView = null;
                IntegrationsModel integration = integrations.get(j);

                switch (integration.getType()) {

                    case "promo":
                        if (!TextUtils.isEmpty(integration.getExtra_details())) {
                            JSONObject obj = new JSONObject(integration.getExtra_details());
                            integrationView =  dataBuilder.createPromoView(ProductDetailsActivity.this, obj,product.getMetaFieldModelArrayList());
                        }
                        break;

                    case "BoughtTogether":
                    case "Upsell":
                    case "CrossSell":
                    case "Related":
                    case "RecentViews":
                        integrationView = inflater.inflate(R.layout.upsell_blank_view, null);
                        TextView integrationTitle = integrationView.findViewById(R.id.title);
                        integrationTitle.setText(integration.getLabel());
                        RelativeLayout container = (integrationView.findViewById(R.id.loading_container));
                        ImageView loadingImage = (integrationView.findViewById(R.id.loading_image));
                        applyLayoutConfig(container, loadingImage);
                        handleIntegration(integration);
                        break;

                    case "quantity_selector":

                        hasQuantitySelector = true;

                        (findViewById(R.id.quantity_buttons)).setVisibility(View.VISIBLE);

                        ImageView incrementButton, decrementButton;

                        incrementButton = (ImageView) findViewById(R.id.increment_quantity);

                        decrementButton = (ImageView) findViewById(R.id.decrement_quantity);

                        RelativeLayout quantityContainer = (RelativeLayout) findViewById(R.id.quantity_container);
                        RelativeLayout quantityIcon = (RelativeLayout) findViewById(R.id.icon_container);

                        if (iconConfig != null && iconConfig.has("icon")) {
                            try {
                                JSONObject jo = iconConfig.getJSONObject("icon");
                                boolean show = jo.getBoolean("show");
                                if (!show)
                                    ((RelativeLayout.LayoutParams) quantityIcon.getLayoutParams()).setMarginStart((int) getResources().getDimension(R.dimen.dimen_10));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        ImageView quantityImage = findViewById(R.id.quantity_image);

                        applyLayoutConfig(quantityContainer, quantityImage);

                        EditText quantityValue = (EditText) findViewById(R.id.quantity_value);


                        decrementButton.setOnClickListener(new QuantityMinusListener(this, quantityValue));

                        incrementButton.setOnClickListener(new QuantityPlusListener(this, quantityValue));

                        quantityValue.setOnEditorActionListener(new QuantityEditorActionListener(this, quantityValue));

                        quantityValue.setText(String.valueOf(quantity));

                        break;
                    case "reviews":

                        String reviewsDisplayAction = "";
                        if (!TextUtils.isEmpty(integration.getExtra_details())) {
                            try {
                                JSONObject obj = new JSONObject(integration.getExtra_details());

                                if(obj.has("display"))
                                    reviewsDisplayAction = obj.getString("display");

                            } catch (Exception e) {
                            }
                        }

                        if (!TextUtils.isEmpty(reviewsDisplayAction) && reviewsDisplayAction.equalsIgnoreCase("dialog")) {
                            integrationView = inflater.inflate(R.layout.dialog_view, null);
                            TextView button = (TextView) integrationView.findViewById(R.id.text);
                            button.setText(getString(R.string.reviews));
                            button.setAllCaps(true);
                            integrationView.setOnClickListener(new ReviewsDialogListener(this, integration));
                        } else {
                            integrationView = inflater.inflate(R.layout.upsell_layout, null);

                            ratingBar2 = (RatingBar) integrationView.findViewById(R.id.ratingBar1);
                            TextView writeReview = integrationView.findViewById(R.id.writeReview);
                            reviewCountText = integrationView.findViewById(R.id.review_count);
                            relatedRecycler = (RecyclerView) integrationView.findViewById(R.id.imagerecycler);
                            TextView viewmoreButton = integrationView.findViewById(R.id.viewmore);
                            reviewsProgress = integrationView.findViewById(R.id.product_reviews_progress);
                            constraintContainer = integrationView.findViewById(R.id.product_reviews_container);
                            mediaContainer = integrationView.findViewById(R.id.product_reviews_media_container);
                            reviewsFooter = integrationView.findViewById(R.id.reviews_footer);

                            writeReview.setOnClickListener(new ReviewsWriteListener(this, integration));

                            viewmoreButton.setOnClickListener(new ReviewsShowAllListener(this, integration));

                            loadRelatedProducts(((IntegrationsModel) integration).getId());

                        }
                        break;
                    case "nosto":
                        integrationView = inflater.inflate(R.layout.upsell_blank_view, null);
                        ((TextView) integrationView.findViewById(R.id.title)).setText(integration.getLabel());
                        RelativeLayout productsContainer1 = integrationView.findViewById(R.id.loading_container);
                        ImageView loadingImage1 = integrationView.findViewById(R.id.loading_image);
                        applyLayoutConfig(productsContainer1, loadingImage1);
                        new IntegrationRequest(getApplicationContext(), new Bundle(), "", product.getProduct_id(), integration.getExtra_details(), integration.getValue()).getObservable().b(f.b.i.b_2.b()).a(f.b.a.b.b_2.a()).a(new IntegrationResultCallback(this, integration, integrationView));

                        break;

                    case "shopify_recommendation":
                        integrationView = inflater.inflate(R.layout.upsell_blank_view, null);
                        ((TextView) integrationView.findViewById(R.id.title)).setText(integration.getLabel());
                        RelativeLayout productsContainer2 = (RelativeLayout) integrationView.findViewById(R.id.loading_container);
                        ImageView loadingImage2 = (ImageView) integrationView.findViewById(R.id.loading_image);
                        applyLayoutConfig(productsContainer2, loadingImage2);

                        ConfigModel configModel = new ConfigModel();

                        configModel.object1 = configTags;
                        ProductRecommendationRequest request = new ProductRecommendationRequest(SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp), true);
                        request.getRecommendations(product.getProduct_id(), configModel).c().b(f.b.i.b_2.b()).a(f.b.a.b.b_2.a()).c(new RecommendationCallback(this, integration));

                        break;
                        case "webview":

                        RelativeLayout webContainer = (RelativeLayout)findViewById(R.id.webContainer);

                        if(integrationIds!=null && integrationIds.size()> 0 &&!TextUtils.isEmpty(integration.getIntegration_id()) && integrationIds.contains(integration.getIntegration_id())) {

                            defaultContainer.setVisibility(View.GONE);
                            webContainer.setVisibility(View.VISIBLE);
                            webContainer.bringToFront();

                        }

                        integrationView = inflater.inflate(R.layout.webview, null);
                            ProgressBar progressBar = integrationView.findViewById(R.id.overlaylayout);
                            WebView webView = integrationView.findViewById(R.id.webview);
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));

                            String requestUrl = integration.getValue(), replace_link_macro = "";

                            String display = "";
                            String title = "";

                            if (!TextUtils.isEmpty(integration.getExtra_details())) {
                                try {
                                    JSONObject jo = new JSONObject(integration.getExtra_details());

                                    if (jo.has("replace_link_macro"))
                                        replace_link_macro = jo.getString("replace_link_macro");

                                    if (jo.has("display"))
                                        display = jo.getString("display");

                                    if (jo.has("title"))
                                        title = jo.getString("title");

                                } catch (Exception e) {
                                }
                            }

                            if (!TextUtils.isEmpty(replace_link_macro)) {

                                switch (replace_link_macro) {
                                    case "product_handle":
                                        requestUrl = requestUrl.replace("product_handle", product.getProductHandle());
                                }
                            }

                            final String[] webViewUrl = {""};


                            if (!TextUtils.isEmpty(display) && !display.equalsIgnoreCase("inline")) {
                                integrationView = inflater.inflate(R.layout.dialog_view, null);
                                TextView titleTextView = (TextView) integrationView.findViewById(R.id.text);

                                if(!TextUtils.isEmpty(title)){
                                    titleTextView.setVisibility(View.VISIBLE);
                                    titleTextView.setText(title);
                                }else{
                                    titleTextView.setVisibility(View.INVISIBLE);
                                }

                                integrationView.setOnClickListener(new InlineLinkListener(this,webViewUrl, requestUrl,title,display));

                            }

                            if (!TextUtils.isEmpty(integration.getId()) && integration.getId().equals("GET")) {

                                ArrayList<ObserverModel> observers =  integration.getObserverModelArrayList();
                                if(observers!=null && observers.size() >0 && !integrations4.contains(integration) )
                                integrations4.add(integration);

                                    if(!TextUtils.isEmpty(display) && !display.equalsIgnoreCase("inline"))
                                    new GetWebViewRequest(requestUrl).getObservable().a(f.b.a.b.b_2.a()).b(f.b.i.b_2.c()).a(new GetWebViewCallback(this, webContainer,webView, webViewUrl, integration,progressBar));
                                else {
                                    webView.loadUrl(requestUrl);

                                }

                            } else {

                                JSONObject contextJson = dataBuilder.getCustomerJson(getApplicationContext(), (SDKUtility.getCustomer()!=null)? SDKUtility.getCustomer().defaultAddress : null);

                                JSONObject jsonObject = new JSONObject();

                                JSONObject pdpJson = ProductJsonBuilder.getInstance(getApplicationContext()).toJson(product);
                                if (selectedVariant != null)
                                    pdpJson.put("selected_variant_id", (selectedVariant.getVariants_Id()));

                                JSONObject headers = new JSONObject();
                                try {
                                    headers.put("Version-No", String.valueOf(44));
                                    contextJson.put("x-plobal-shop-url", AppSession.shopModel.getMyshopify_domain());
                                    contextJson.put("screen", "pdp");
                                    contextJson.put("event", "onload");
                                    contextJson.put("pdp", pdpJson);
                                    if(!TextUtils.isEmpty(integration.getIntegration_id()))
                                    contextJson.put("element_id", integration.getIntegration_id());
                                    jsonObject.put("json_data", contextJson);

                                } catch (Exception e) {
                                }

                                new UrlPostRequest(requestUrl, jsonObject, headers).getObservable().a(f.b.a.b.b_2.a()).b(f.b.i.b_2.c()).a(new PostWebViewCallback(this,integration, display,webViewUrl,webView,webContainer,progressBar));
                            }
                            webView.setWebViewClient(new WebContentClient(this,integration, webContainer,progressBar,webView));

                            webView.setWebChromeClient(new FileChooserChromeClient());

                            webView.addJavascriptInterface(new JavascriptBridge(this), "AndroidBridge");

                            break;

                    case "hooks":

                        ArrayList<ObserverModel> observerModelArrayList = integration.getObserverModelArrayList();

                        if(!integration.getEvent().equals("onload")) {

                            ObserverModel observerModel = new ObserverModel();
                            observerModel.action = "self";
                            observerModel.enabled = true;
                            observerModel.on = integration.getEvent();

                            if (observerModelArrayList == null || observerModelArrayList.size() <=0) {
                                observerModelArrayList = new ArrayList<>();
                                observerModelArrayList.add(observerModel);
                            }else
                            observerModelArrayList.add(observerModel);

                        }

                        if(observerModelArrayList !=null && observerModelArrayList.size() > 0 )
                            integrations4.add(integration);

                        postIntegrationEvent(integration, "onload",null);

                }


                // place the view in the container named by the integration's position
                if (integrationView != null) {
                    switch (integration.getPosition()) {

                        case "below_header":
                            integration.setDetailsObject(integrationView);
                            belowHeaderContainer.addView(integrationView);
                            break;

                        case "below_images":
                            integration.setDetailsObject(integrationView);
                            belowImagesContainer.addView(integrationView);
                            break;

                        case "below_options":
                            integration.setDetailsObject(integrationView);
                            belowOptionsContainer.addView(integrationView);
                            break;

                        case "below_image_gallery":
                            integration.setDetailsObject(integrationView);
                            belowGalleryContainer.addView(integrationView);
                            break;

                        default:
                            integration.setDetailsObject(integrationView);
                            footerLayout.addView(integrationView);
                            break;
                    }
                }
            }

        } catch (Exception e) {
            e.getMessage();
        }
    }
    private void handleRecommendationResult(Message message){

        try {

            Bundle extras = message.getData();
            int result_type = -1;

            IntegrationsModel model;
            RelativeLayout container = null;
            RelativeLayout loadingContainer = null;
            RecyclerView recyclerView = null;
            Boolean result = extras.getBoolean("REQUEST_STATUS");

            String type = extras.getString(context.getString(R.string.type));

            switch (type) {

                case "Upsell": {
                    result_type = 0;
                    break;
                }

                case "CrossSell": {
                    result_type = 1;
                    break;
                }

                case "BoughtTogether": {
                    result_type = 2;
                    break;
                }

                case "RecentViews": {
                    result_type = 3;
                    break;
                }

                case "Related": {
                    result_type = 4;
                    break;
                }
            }

            switch (result_type) {

                case 0://Upsell Products
                case 1://Cross Sold Products
                case 2://Bought Together Products
                case 3://Recent Viewed Products
                case 4://Related Products

                    model = (IntegrationsModel) extras.getSerializable(getString(R.string.integrations));

                    View integrationView = (View) model.getDetailsObject();

                    loadingContainer = (RelativeLayout) integrationView.findViewById(R.id.loading_progress_container);
                    loadingContainer.setVisibility(View.GONE);

                    if (result) {

                        ArrayList recommendationProducts = extras.getParcelableArrayList(getString(R.string.list));

                        container = (RelativeLayout) integrationView.findViewById(R.id.products_container);
                        container.setVisibility(View.VISIBLE);
                        recyclerView = (RecyclerView) integrationView.findViewById(R.id.product_recyclerview);

                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setHasFixedSize(true);

                        RelatedProductsAdapter adapter = new RelatedProductsAdapter(getApplicationContext(), recommendationProducts, type, getString(R.string.tag_analytics_pdp), appConfigJson);

                        recyclerView.setAdapter(adapter);

                        if(configTags!=null && configTags.size() > 0)
                        dataBuilder.checkProductTags(getApplicationContext(), recommendationProducts, tagConfig, true, new RelatedProductsCallback(this, adapter));

                    } else {
                        footerLayout.removeView(integrationView);
                    }
                    break;

            }

        }catch (Exception e){
        }
    }
    class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ItemViewHolder> {

        Context context;
        int selectedIndex = 0;
        ArrayList<String> items;

        public StringListAdapter(Context context,ArrayList<String> items, int selectedIndex) {
            this.context =context;
            this.items = items;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int i) {

           holder.label.setText(items.get(i));

            holder.itemView.setOnClickListener(new ItemClickListener(this,i));

        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_option, viewGroup, false);
            return new ItemViewHolder(v);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            ItemViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.value);
            }
        }
    }
    private class FileChooserChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams)
        {
            // Callback used to send one or more selected file URIs back to the web page
            if(ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }
            ProductDetailsActivity.this.filePathCallback = filePathCallback;
            return true;
        }
    }

}
