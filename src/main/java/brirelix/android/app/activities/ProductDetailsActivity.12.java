package brirelix.android.app.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.halilibo.bvpkotlin.BetterVideoPlayer;
import com.mikelau.croperino.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.listeners.EventListener;
import privaza.android.baselib.session.AppSession;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import ecommerce.plobalapps.shopify.data.mappers.ProductJsonBuilder;
import brirelix.android.app.utils.AnalyticsLogger;
import brirelix.android.app.utils.AppConfigManager;
import brirelix.android.app.utils.BridgeBase;
import brirelix.android.app.utils.CommonUtils;

public class ProductDetailsActivity extends BaseActivity implements EventListener {


    String variantId = "";
    ProductModel product = null;
    Variant selectedVariant = null;


    ArrayList<IntegrationsModel> integrations;


    RelativeLayout bannerContainer;
    TextView addToCartText;
    private TextView addToCartText2;

    private boolean isInitialized;

    private ProgressBar loadingBar;

    HashMap<String, ArrayList<ImageInfo>> imagesByVariant;
    private Bitmap placeholder = null;
    int quantity = 1;

    ViewPager imagePager;


    String thumbnailMode = "";

    private ImageView closeIcon;

    JSONObject addToCartBehaviour;
    private JSONObject actionsData;
    HashMap<String, String> actionParams;
    private HashMap<String, String> orderAttributes;
    private HashMap<String, String> errorMessages;
    LinkedHashMap<String, String> customAttributes;




    private class DescriptionWebViewClient extends WebViewClient {
        String host;

        DescriptionWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            webView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            loadingBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Uri uri = Uri.parse(url);
            if (TextUtils.equals(uri.getHost(), host)) {
                return false;
            }

            return false;
        }
    }

    class ImagePagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;
        Picasso imageLoader;
        ArrayList<ImageInfo> imageList = null;

        public ImagePagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = Picasso.with(context);

            if (imagesByVariant != null && imagesByVariant.size() > 0) {
                imageList = imagesByVariant.get(variantId);
            } else {
                imageList = product.getImageInfoList();
            }

            if (imageList == null || imageList.size() == 0) {
                imageList = product.getImageInfoList();
            }
            if (imageList == null || imageList.size() == 0) {
                ImageInfo info = new ImageInfo();
                info.setSrc("");
                imageList = new ArrayList<>();
                imageList.add(info);
            }


            if (TextUtils.isEmpty(thumbnailMode)) {
                if (imageList.size() == 1) {
                    bannerContainer.setVisibility(View.INVISIBLE);
                } else {
                    bannerContainer.setVisibility(View.VISIBLE);
                }
            } else if (!TextUtils.isEmpty(thumbnailMode)) {
                if (thumbnailMode.equalsIgnoreCase("image_thumbnails")) {
                    bannerContainer.setVisibility(View.INVISIBLE);
                }
            }


        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            View itemView = null;
            ImageInfo info = imageList.get(position);

            if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("video") && !TextUtils.isEmpty(info.getVideoUrl())) {
                itemView = inflater.inflate(R.layout.pdp_video_layout, container, false);
                BetterVideoPlayer customPlayer = itemView.findViewById(R.id.vv_pdp_video_custom_player);
                customPlayer.setSource(Uri.parse(info.getVideoUrl()));
                customPlayer.setFullScreenCallback(new BetterVideoPlayer.FullScreenCallback() {
                    @Override
                    public void onToggleFullScreen(boolean fullScreen, int currentPosition) {

                        if (fullScreen) {
                            Intent in = new Intent(ProductDetailsActivity.this, ImageViewerActivity.class);
                            AnalyticsLogger.log("PDPg-customPlayer onToggleFullScreen- on click of video");
                            in.putExtra("images", info.getSrc());
                            in.putExtra("position", 0);
                            in.putExtra("video_url", info.getVideoUrl());
                            in.putExtra("videoPosition", customPlayer.getCurrentPosition());

                            ProductDetailsActivity.this.startActivity(in);
                        }

                    }
                });
            } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("youtube") && !TextUtils.isEmpty(info.getVideoUrl())) {
                itemView = inflater.inflate(R.layout.pdp_youtube_player_layout, container, false);
                YouTubePlayerView youTubePlayerView = itemView.findViewById(R.id.youTubePlayerView);
                getLifecycle().addObserver(youTubePlayerView);


                final com.pierfrancescosoffritti.androidyoutubeplayer.a.a.a_2 listener = new com.pierfrancescosoffritti.androidyoutubeplayer.a.a.a_2();

                youTubePlayerView.a(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(YouTubePlayer youTubePlayer) {
                        youTubePlayer.cueVideo(info.getVideoUrl(), 0f);
                    }
                });
                youTubePlayerView.a(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {

                        if (state == PlayerConstants.PlayerState.ENDED) {
                            youTubePlayer.cueVideo(info.getVideoUrl(), 0f);
                        }
                    }

                });

            } else {
                itemView = inflater.inflate(R.layout.pdp_image_layout, container, false);
                ImageView imgDisplay = itemView.findViewById(R.id.iv_pdp_image_layout_display_image);
                ProgressBar loadingBar = itemView.findViewById(R.id.pb_pdp_image_layout_tranparent_loading);
                CommonUtils.INSTANCE.setupImageLoading(ProductDetailsActivity.this, imgDisplay, loadingBar);
                if (info != null) {
                    if (!TextUtils.isEmpty(info.getSrc())) {
                        final String imgUrl = info.getSrc();


                        final String finalImgUrl = imgUrl;
                        imgDisplay.setImageResource(0);
                        int width;
                        int height;
                        final int displayWidth = getResources().getDisplayMetrics().widthPixels;
                        final int displayHeight = (int) getResources().getDimension(R.dimen.pdp_img_height);
                        width = (int) Math.ceil(Math.sqrt(displayWidth * displayHeight));
                        height = width;


                        if (!TextUtils.isEmpty(thumbnailMode) && thumbnailMode.equalsIgnoreCase("image_thumbnails")) {
                            closeIcon.setVisibility(View.GONE);
                        }

                        RequestCreator r = imageLoader.load(imgUrl);
                        r.resize(width, height);
                        r.transform(new ru.truba.touchgallery.a_2(context, displayWidth, displayHeight));
                        r.a();

                        r.into(imgDisplay, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (loadingBar != null) {
                                    imgDisplay.setBackgroundColor(Color.WHITE);
                                    loadingBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError() {

                                boolean isLoopbackRequired = false;
                                if (!TextUtils.isEmpty(imgUrl) && !imgUrl.contains("&width=") && !imgUrl.contains("&height=")) {
                                    isLoopbackRequired = true;
                                    int width = displayWidth;
                                    int height = displayHeight;
                                    if (displayWidth > displayHeight) {
                                        height = displayWidth;
                                        width = displayWidth;
                                    }

                                    height = (int) Math.ceil(Math.sqrt(height * width));
                                    width = height;


                                    String resizedImageUrl = finalImgUrl + "&width=" + width + "&height=" + height;
                                    int finalWidth = width;
                                    int finalHeight = height;

                                    RequestCreator r = imageLoader.load(resizedImageUrl);
                                    r.transform(new ru.truba.touchgallery.a_2(context, finalWidth, finalHeight));
                                    r.resize(finalWidth, finalHeight);
                                    r.a();
                                    r.into(imgDisplay, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            if (loadingBar != null) {
                                                loadingBar.setVisibility(View.GONE);
                                            }
                                        }


                                        @Override
                                        public void onError() {

                                        }
                                    });
                                }
                                if (isLoopbackRequired) {
                                    imgDisplay.setImageResource(0);
                                    RequestCreator r = imageLoader.load(finalImgUrl);
                                    r.transform(new ru.truba.touchgallery.a_2(context, displayWidth, displayHeight));
                                    r.a();
                                    r.into(imgDisplay, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            if (loadingBar != null) {
                                                loadingBar.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onError() {

                                        }
                                    });
                                }


                            }
                        });


                    } else {
                        loadingBar.setVisibility(View.GONE);
                        imgDisplay.setImageResource(R.drawable.icon_product_no_image);
                    }
                }


                imgDisplay.setTag(position);
                imgDisplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(ProductDetailsActivity.this, ImageViewerActivity.class);
                        if (variantId != null && imagesByVariant != null) {
                            ArrayList<ImageInfo> imageInfos = imagesByVariant.get(variantId);
                            in.putExtra("images", imageInfos);
                            if (imageInfos != null) {
                                in.putExtra("position", position < imageInfos.size() ? position : 0);
                            } else {
                                in.putExtra("position", 0);
                            }
                        } else {
                            in.putExtra("images", product.getImageInfoList());
                            in.putExtra("position", Integer.parseInt(v.getTag().toString()));
                        }
                        ProductDetailsActivity.this.startActivity(in);
                    }
                });


            }


            itemView.setTag(position);
            container.addView(itemView);
            return itemView;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }


    class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ItemViewHolder> {

        Context context;
        ArrayList<String> items;
        int selectedIndex = 0;

        public StringListAdapter(Context context, ArrayList<String> items, int index) {
            this.context = context;
            this.items = items;
            selectedIndex = index;
        }


        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, final int position) {
            viewHolder.label.setText(items.get(position));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pdp_variant_item_view, viewGroup, false);

            return new ItemViewHolder(view);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView label;

            ItemViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.tv_pdp_variant_item_view_label);

            }
        }


    }


    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            CommonUtils.INSTANCE.shareProduct(ProductDetailsActivity.this, product, ProductDetailsActivity.this.getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }

    }

    /**
     * Methods exposed to the web views shown on the product page.
     */
    public class JavascriptBridge extends BridgeBase {

        private Context context;

        public JavascriptBridge(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void setBuyNowBehaviour(String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                final JSONObject data = new JSONObject(text);
                ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        applyCtaBehaviour(data);
                    }
                });
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void removeLineItemProperty(final String key) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            if (customAttributes.containsKey(key)) {
                customAttributes.remove(key);

                if (customAttributes.size() == 0) {
                    customAttributes = new LinkedHashMap<>();
                }
            }

            if (addToCartText2.getText().toString().equalsIgnoreCase(ProductDetailsActivity.this.getString(R.string.order_now)) || addToCartText.getText().toString().equals(ProductDetailsActivity.this.getString(R.string.order_now))) {
                try {
                    ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                        public void run() {

                            if (selectedVariant != null) {
                                if (!TextUtils.isEmpty(selectedVariant.getOutOfStock())) {
                                    addToCartText2.setText(selectedVariant.getOutOfStock());
                                    addToCartText.setText(selectedVariant.getOutOfStock());
                                } else {
                                    addToCartText2.setText(selectedVariant.getAddToCart());
                                    addToCartText.setText(selectedVariant.getAddToCart());
                                }


                            }

                        }
                    });
                } catch (Exception e) {
                    e.getMessage();
                }
            }

        }

        @JavascriptInterface
        public void addLineItemProperty(final String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {

                JSONObject dataObject = new JSONObject(data);
                Iterator<String> keys = dataObject.keys();

                while (keys.hasNext()) {

                    String key = keys.next();

                    try {
                        String value = dataObject.getString(key);
                        customAttributes.put(key, value);
                    } catch (Exception e) {
                    }

                }

            } catch (Exception e) {
            }
        }


        @JavascriptInterface
        public void addOrderAttributeProperty(final String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {

                JSONObject dataObject = new JSONObject(data);
                Iterator<String> keys = dataObject.keys();

                while (keys.hasNext()) {

                    String key = keys.next();

                    try {
                        String value = dataObject.getString(key);
                        orderAttributes.put(key, value);
                    } catch (Exception e) {
                    }

                }

            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void removeOrderAttributeProperty(final String key) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            if (orderAttributes.containsKey(key)) {
                orderAttributes.remove(key);

                if (orderAttributes.size() == 0) {
                    orderAttributes = new LinkedHashMap<>();
                }
            }

        }


        @JavascriptInterface
        public void resetCTA(final String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            try {

                ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (selectedVariant != null) {
                            if (!TextUtils.isEmpty(selectedVariant.getOutOfStock())) {
                                addToCartText2.setText(selectedVariant.getOutOfStock());
                                addToCartText.setText(selectedVariant.getOutOfStock());
                            } else {
                                addToCartText2.setText(selectedVariant.getAddToCart());
                                addToCartText.setText(selectedVariant.getAddToCart());
                            }
                        }
                    }
                });

            } catch (Exception e) {
            }

        }

        @JavascriptInterface
        public void setCustomCTA(final String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            try {
                final JSONObject data = new JSONObject(text);
                ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        String label = data.optString("label");
                        if (!TextUtils.isEmpty(label)) {
                            addToCartText2.setText(label);
                            addToCartText.setText(label);
                        }
                    }
                });

            } catch (Exception e) {
            }
        }


        @JavascriptInterface
        public void redirectTo(final String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String screen = "";
                final JSONObject dataObject = new JSONObject(data);
                if (dataObject.has("app_feature_id")) {
                    screen = dataObject.getString("app_feature_id");
                }

                switch (screen) {

                    case "loginscreen":
                        Intent in = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                        in.putExtra("is_guest_login", false);
                        in.putExtra("isFromPlaceOrder", true);
                        in.putExtra(ProductDetailsActivity.this.getString(R.string.tag_analytics_macro_source_screen), ProductDetailsActivity.this.getString(R.string.tag_source_screen_my_profile));
                        ProductDetailsActivity.this.startActivity(in);
                        ProductDetailsActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;

                    case "registerscreen":
                        in = new Intent(ProductDetailsActivity.this, LoginRegisterActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ProductDetailsActivity.this.startActivity(in);
                        ProductDetailsActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;

                    case "previousmenu":
                        ProductDetailsActivity.this.finish();
                        break;
                }


            } catch (Exception e) {

            }


        }

        @JavascriptInterface
        public void openAR(final String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                if (!TextUtils.isEmpty(data)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://arvr.google.com/scene-viewer/1.0?file=" + data));
                    intent.setPackage("com.google.android.googlequicksearchbox");
                    ProductDetailsActivity.this.startActivity(intent);
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void openFileChooser() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            ProductDetailsActivity.this.showFileBrowserDialog();
        }

        @JavascriptInterface
        public void validateData(String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            try {

                JSONObject data = new JSONObject(text);

                if (data.has("valid")) {
                    boolean isValid = data.getBoolean("valid");
                    String id = data.getString("id");
                    if (isValid) {
                        if (errorMessages.size() > 0 && errorMessages.containsKey(id)) {
                            errorMessages.remove(id);
                        }
                    } else if (data.has("message")) {
                        String messageBod = data.getString("message");
                        errorMessages.put(id, messageBod);
                    }
                }

            } catch (Exception e) {
            }


        }

        @JavascriptInterface
        public void setAddToCartBehaviour(final String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                if (!TextUtils.isEmpty(text)) {

                    JSONObject addToCartData = new JSONObject(text);

                    addToCartBehaviour = addToCartData;
                    ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            applyCtaBehaviour(addToCartBehaviour);
                        }
                    });
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setQuantity(final String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject data = new JSONObject(text);
                if (data.has("quantity")) {
                    String quantity = data.getString("quantity");
                    if (!TextUtils.isEmpty(quantity)) {
                        ProductDetailsActivity.this.quantity = Integer.parseInt(quantity);


                        ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                updateQuantity(quantity);
                            }
                        });

                    }
                }


            } catch (Exception e) {
            }


        }

        @JavascriptInterface
        public void getData(final String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {

                JSONObject data = new JSONObject(text);

                if (!data.isNull("type")) {
                    final String type = data.getString("type");
                    if (type.equals("init") && integrations != null && integrations.size() > 0) {
                        for (int i = 0; i < integrations.size(); i++) {
                            IntegrationsModel im = integrations.get(i);
                            if (!TextUtils.isEmpty(im.getIntegration_id()) && im.getIntegration_id().equals("quantity_limit")) {
                                JSONObject jsonObject = AppConfigManager.getInstance().getRequestJson(ProductDetailsActivity.this.getApplicationContext(), (AddressModel) null);
                                JSONObject jsonObjectTot = new JSONObject();
                                ProductJsonBuilder m = ProductJsonBuilder.getInstance(ProductDetailsActivity.this.getApplicationContext());
                                JSONObject pdpObj = m.toJson(product);
                                if (selectedVariant != null)
                                    pdpObj.put("selected_variant_id", selectedVariant.getVariants_Id());
                                try {

                                    jsonObject.put("x-plobal-shop-url", AppSession.shopDetails.getMyshopify_domain());
                                    jsonObject.put("screen", "pdp");
                                    jsonObject.put("event", "onload");
                                    jsonObject.put("pdp", pdpObj);
                                    if (!TextUtils.isEmpty(im.getIntegration_id()))
                                        jsonObject.put("element_id", im.getIntegration_id());
                                    jsonObjectTot.put("json_data", jsonObject);
                                } catch (Exception e) {
                                }
                                if (!data.isNull("callback")) {
                                    String callback = data.getString("callback");
                                    if (im.getDetailsObject() != null && im.getDetailsObject() instanceof View) {
                                        WebView wv = ((View) im.getDetailsObject()).findViewById(R.id.wv_base_webview_view);
                                        wv.evaluateJavascript(callback + "(" + type + "," + jsonObjectTot.toString() + ")", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {
                                                AnalyticsLogger.log("called");
                                            }
                                        });
                                        return;
                                    }
                                }
                                return;
                            }

                        }
                        return;
                    }
                }

            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setCustomCTABehaviour(final String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject data = new JSONObject(text);
                JSONArray actions = data.getJSONArray("actions");
                if (actions != null && actions.length() > 0) {
                    JSONObject actionObject = actions.getJSONObject(0);
                    String call = actionObject.getString("call");
                    if (call.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                        JSONObject params = actionObject.getJSONObject("params");
                        String url = params.getString("url");
                        if (params != null && !TextUtils.isEmpty(url)) {
                            actionParams.put(call, params.toString());
                        }
                    }
                }

                actionsData = new JSONObject(text);
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void openURLNew(final String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            try {
                final JSONObject data = new JSONObject(text);
                String action = "";
                String urlPath = "";
                if (data.has("type")) action = data.getString("type");
                if (data.has("url")) urlPath = data.getString("url");
                if (!android.text.TextUtils.isEmpty(urlPath)) {
                    final String finalUrlPath = urlPath;
                    final String finalAction = action;
                    switch (finalAction) {
                        case "browser":
                            Uri uri = Uri.parse(finalUrlPath);
                            CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();

                            customTabsIntentBuilder.setToolbarColor(ProductDetailsActivity.this.appTheme.getPrimaryColor());
                            customTabsIntentBuilder.setShowTitle(true);
                            Bitmap backButton = BitmapFactory.decodeResource(ProductDetailsActivity.this.getResources(), R.drawable.ic_ps_arrow);
                            customTabsIntentBuilder.setCloseButtonIcon(backButton);
                            customTabsIntentBuilder.b();

                            CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();

                            customTabsIntent.launchUrl(ProductDetailsActivity.this, uri);

                            ProductDetailsActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            break;
                        case "in_app":
                            AppConfigManager appConfigManager = new AppConfigManager();
                            JSONObject feature_details = new JSONObject();
                            try {
                                String title = "";
                                if (!data.isNull("title")) {
                                    title = data.getString("title");
                                }
                                if (!TextUtils.isEmpty(title)) {
                                    feature_details.put("feature_name", title);
                                } else {
                                    feature_details.put("feature_name", "");
                                }
                                feature_details.put("container_id", "4");
                                feature_details.put("app_details", appConfigManager.getAppDetails(ProductDetailsActivity.this));
                                JSONObject elements_json = new JSONObject();
                                elements_json.put("webview_url", finalUrlPath);
                                feature_details.put("elements_json", elements_json);
                                Intent intent = new Intent(ProductDetailsActivity.this, MainActivityContainer.class);
                                intent.putExtra("feature_details", feature_details.toString());
                                ProductDetailsActivity.this.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "dialog":

                            ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                                public void run() {

                                    final String logoPath = finalUrlPath;
                                    if (!TextUtils.isEmpty(logoPath)) {
                                        ImageViewDialogFragment fr = new ImageViewDialogFragment();
                                        fr.show(logoPath, getSupportFragmentManager());
                                    }


                                }
                            });


                            break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

}
