package brirelix.android.app.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import org.json.JSONObject;
import privaza.android.baselib.listeners.ActionCallback;
import privaza.android.baselib.listeners.EventListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import ecommerce.plobalapps.shopify.core.builders.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.network.requests.JsonPostRequest;
import brirelix.android.app.R;
import brirelix.android.app.helpers.AppConfigManager;

public class ProductDetailsActivity extends BaseActivity implements EventListener {


    AppConfigManager dataBuilder;
    Context context = null;
    String variantId = "";
    ProductModel product = null;
    Variant selectedVariant = null;
    ViewPager imagePager;
    ValueCallback<Uri[]> filePathCallback;
    private boolean isInitialized;
    private RelativeLayout bottomContainer;
    ArrayList<IntegrationsModel> integrations4;
    JSONObject iconConfig;
    int currentImageIndex = 0;
    private ImageView closeIcon;
    RelativeLayout bannerContainer;
    HashMap<String, ArrayList<ImageInfo>> imagesByVariant;
    LinkedHashMap<String, String> customAttributes;


    @Override
    public void onEvent(String tag, Object data) {
        // Empty tags are ignored. A checkout failure, matched case-insensitively, reloads the
        // product.
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equalsIgnoreCase(getString(com.mikelau.croperino.R.string.tag_checkout_failure))) {
                loadProduct();
            }

        }
    }



    // Fills the placeholders of each matching observer script with the current product state
    // and runs it in the integration's web view.
    private void dispatchObserverAction(String action, Object data, ActionCallback callback) {
        // The flag turns true as soon as any observer's on matches the action, so the fallback
        // callback at the end fires only when nothing matched, or when the action_type branch had
        // no JSONObject data. The variant_id, quantity, cart_data and all_data branches never call
        // the callback themselves.
        boolean isCallbackDispatched = false;
        if (integrations4.size() > 0) {
            for (int i = 0; i < integrations4.size(); i++) {
                IntegrationsModel integrationsModel = integrations4.get(i);
                ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                for (int j = 0; j < observerModelArrayList.size(); j++) {
                    ObserverModel observerModel = observerModelArrayList.get(j);
                    if (action.equals(observerModel.on)) {
                        isCallbackDispatched = true;
                        if (integrationsModel.getDetailsObject() != null) {
                            if (integrationsModel.getDetailsObject() instanceof View) {
                                View view = (View) integrationsModel.getDetailsObject();
                                WebView webView = (WebView) view.findViewById(R.id.camera_control_webview4);
                                // This returns from the whole method, so later observers and
                                // integrations are skipped and the fallback callback is not
                                // reached.
                                if (webView == null) {
                                    return;
                                }
                                String jsMethod = observerModel.action;
                                // Only one placeholder family is filled per script, checked in
                                // this order: variant_id (only when a variant is selected),
                                // quantity, cart_data, all_data, action_type. String.replace swaps
                                // every occurrence of the bare token, so "variant_id" anywhere in
                                // the script becomes the id. The "javascript:" prefix is stripped
                                // because evaluateJavascript takes script source, not a
                                // javascript: URL.
                                if (jsMethod.contains("variant_id") && selectedVariant != null) {
                                    jsMethod = jsMethod.replace("variant_id", selectedVariant.getVariants_Id()).replace("javascript:", "");
                                    webView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String retVal) {

                                        }
                                    });

                                } else if (jsMethod.contains("quantity")) {
                                    // With the default quantity of 1, "add(quantity)" becomes
                                    // "add(1)".
                                    jsMethod = jsMethod.replace("quantity", String.valueOf(quantity)).replace("javascript:", "");
                                    webView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String retVal) {

                                        }
                                    });

                                } else {
                                    try {
                                        if (jsMethod.contains("cart_data")) {
                                            JSONObject cartData = new JSONObject();
                                            ArrayList<ShoppingCartItem> cartItems = getCartItems();
                                            if (cartItems != null && cartItems.size() > 0) {
                                                cartData.put("cart", dataBuilder.buildCartJson(getApplicationContext(), cartItems, null));
                                            }
                                            // With no cart items the script receives "{}" rather
                                            // than a cart key.
                                            jsMethod = jsMethod.replace("cart_data", cartData.toString()).replace("javascript:", "");
                                            webView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String retVal) {

                                                }
                                            });

                                        } else if (jsMethod.contains("all_data")) {
                                            // The payload is {"json_data": {...base fields,
                                            // "Version-No": "44", "screen": "pdp", "event":
                                            // "onload", "pdp": {...}, "cart" and "element_id" when
                                            // present}}. Any exception while building it is
                                            // swallowed and that script is not run.
                                            JSONObject integrationData = new JSONObject();
                                            JSONObject jsonObject = dataBuilder.buildBaseJson(getApplicationContext(), (AddressModel) null);
                                            JSONObject pdpData = ProductJsonBuilder.getInstance(getApplicationContext()).toJson(product);

                                            if (selectedVariant != null) {
                                                pdpData.put("selected_variant_id", selectedVariant.getVariants_Id());
                                            }
                                            jsonObject.put("Version-No", String.valueOf(44));
                                            jsonObject.put("screen", "pdp");
                                            jsonObject.put("event", "onload");
                                            jsonObject.put("pdp", pdpData);
                                            ArrayList<ShoppingCartItem> cartItems = getCartItems();
                                            if (cartItems != null && cartItems.size() > 0) {
                                                jsonObject.put("cart", dataBuilder.buildCartJson(getApplicationContext(), cartItems, null));
                                            }

                                            if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                                jsonObject.put("element_id", integrationsModel.getIntegration_id());
                                            }

                                            integrationData.put("json_data", jsonObject);
                                            jsMethod = jsMethod.replace("all_data", integrationData.toString()).replace("javascript:", "");
                                            webView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String retVal) {

                                                }
                                            });
                                        } else if (jsMethod.contains("action_type")) {
                                            if (data instanceof JSONObject) {
                                                // Here the callback is answered from the script
                                                // result, after the JavaScript has run.
                                                jsMethod = jsMethod.replace("action_type", ((JSONObject) data).toString()).replace("javascript:", "");
                                                webView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String retVal) {
                                                        if (callback != null) {
                                                            callback.onResult(null);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // This resets the shared flag even if an earlier
                                                // observer had set it, so the fallback callback will
                                                // fire.
                                                isCallbackDispatched = false;
                                            }
                                        }


                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!isCallbackDispatched) {
            if (callback != null) {
                callback.onResult(null);
            }
        }

    }

    /**
     * Only integrations of type "hooks" are posted. The break leaves just the observer loop, so
     * several hook integrations can each post and each answer the same callback.
     */
    private void dispatchHookAction(String action, ActionCallback callback) {
        boolean isActionExecuted = false;
        if (integrations4.size() > 0) {
            for (int i = 0; i < integrations4.size(); i++) {
                IntegrationsModel integrationsModel = integrations4.get(i);
                ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                for (int j = 0; j < observerModelArrayList.size(); j++) {
                    ObserverModel observerModel = observerModelArrayList.get(j);
                    if (!TextUtils.isEmpty(integrationsModel.getType()) && integrationsModel.getType().equals("hooks")) {
                        if (action.equals(observerModel.on)) {
                            postIntegrationEvent(integrationsModel, action, callback);
                            isActionExecuted = true;
                            break;
                        }
                    }
                }
            }
        }
        // The callback is invoked without a null check here, so callers must pass one.
        // integrations4 must also be non-null in both dispatch methods.
        if (!isActionExecuted) {
            callback.onResult(null);
        }
    }

    private void postIntegrationEvent(final IntegrationsModel integrationsModel, final String action, final ActionCallback callback) {
        try {
            AppConfigManager appConfigManager = AppConfigManager.getInstance();
            JSONObject jsonObject = appConfigManager.buildBaseJson(getApplicationContext(), (AddressModel) null);
            // This inner try lets the request go out with just the base JSON if adding screen,
            // event or cart fails.
            try {
                jsonObject.put("screen", "pdp");
                jsonObject.put("event", integrationsModel.getEvent());
                jsonObject.put("cart", appConfigManager.buildProductCartJson(getApplicationContext(), product, selectedVariant, quantity, customAttributes));
            } catch (Exception e) {
            }

            // Nothing is sent unless the integration's event equals the action, ignoring case, and
            // its id is exactly "POST". In those cases, and when an exception is swallowed, the
            // callback is not called from here.
            if (!TextUtils.isEmpty(integrationsModel.getEvent())) {
                if (integrationsModel.getEvent().equalsIgnoreCase(action)) {
                    if (integrationsModel.getId().equals("POST")) {
                        // The integration's value is used as the request target and the JSON built
                        // above as the body. The result is handed to IntegrationResponseObserver
                        // along with the callback.
                        new JsonPostRequest(integrationsModel.getValue(), jsonObject).toSingle()
                                .a(f.b.a.b.b_2.a())
                                .b(f.b.i.b_2.c())
                                .a(new IntegrationResponseObserver(this, integrationsModel, callback));

                    }
                }

            }
        } catch (Exception e) {

        }


    }


    private void applyLayoutConfig(RelativeLayout imageWrapper, ImageView closeIcon) {
        try {
            if (iconConfig != null) {
                // Only "center" changes gravity; any other position leaves the wrapper as it is.
                if (iconConfig.has("position") && iconConfig.getString("position").equals("center")) {
                    if (imageWrapper != null) {
                        imageWrapper.setGravity(Gravity.CENTER);
                    }
                }

                if (iconConfig.has("icon")) {
                    if (closeIcon != null) {
                        // A missing "show" key throws, and the catch leaves the icon visible.
                        if (!iconConfig.getJSONObject("icon").getBoolean("show")) {
                            closeIcon.setVisibility(View.GONE);
                        }
                    }
                }

            }
        } catch (Exception e) {

        }
    }

    public void applyIndicatorPosition(final JSONObject imagesConfigJson) {
        try {
            // Only "bottom_overlap" is handled; other values change nothing. A null argument or
            // missing bottomContainer or bannerContainer throws and is caught.
            if (!imagesConfigJson.isNull("indicator_position")) {
                String indicatorPositionStr = imagesConfigJson.getString("indicator_position");
                switch (indicatorPositionStr) {
                    case "bottom_overlap":
                        RelativeLayout.LayoutParams layoutParamsBottom = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParamsBottom.setMargins(0, 0, 0, (int) getResources().getDimension(com.mikelau.croperino.R.dimen.activity_horizontal_margin));
                        bottomContainer.setLayoutParams(layoutParamsBottom);
                        RelativeLayout imagePagerWrapper = findViewById(R.id.timage_pager_wrapper);
                        RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params11.removeRule(RelativeLayout.BELOW);
                        params11.bottomMargin = (int) getResources().getDimension(2131165637);
                        // The banner is aligned to the bottom of the pager wrapper and lifted by
                        // its bottom margin, so it sits over the images instead of below them.
                        params11.addRule(RelativeLayout.ALIGN_BOTTOM, imagePagerWrapper.getId());
                        params11.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        bannerContainer.setLayoutParams(params11);
                        break;

                }
            }
        } catch (Exception e) {

        }

    }

    private void initPlaceholder() {

    }

    class ImageThumbnailAdapter extends RecyclerView.Adapter<ImageThumbnailAdapter.ImageHolder> {
        Context context;
        ArrayList<ImageInfo> imageInfos;

        public ImageThumbnailAdapter(Context applicationContext) {
            this.context = applicationContext;
            // Fallback chain: images for the current variantId, then the product's images, then a
            // single entry with an empty src, so getItemCount is always at least 1 and the
            // placeholder cell shows the no-image icon. The list is fixed at construction, so a
            // variant change needs a new adapter.
            if (imagesByVariant != null && imagesByVariant.size() > 0) {
                imageInfos = imagesByVariant.get(variantId);
            } else {
                // product must be non-null whenever the variant map is empty or has no entry for
                // variantId.
                imageInfos = product.getImageInfoList();
            }

            if (imageInfos == null || imageInfos.size() == 0) {
                imageInfos = product.getImageInfoList();
            }
            if (imageInfos == null || imageInfos.size() == 0) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setSrc("");
                imageInfos = new ArrayList<>();
                imageInfos.add(imageInfo);
            }
        }

        @Override
        public void onBindViewHolder(ImageHolder imageHolder, final int i) {
            try {
                ImageInfo imageInfo = imageInfos.get(i);
                // The cell matching the pager's current page gets a black stroke of margin_small
                // width. Other cells get padding_tiny padding with no stroke.
                if (i == imagePager.getCurrentItem()) {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    final int strokeWidth = getResources().getDimensionPixelSize(R.dimen.margin_small);
                    drawable.setStroke(strokeWidth, Color.parseColor("#000000"));
                    drawable.setColor(Color.parseColor("#FFFFFF"));
                    imageHolder.image.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                    imageHolder.image.setBackground(drawable);
                    // In image_thumbnails mode the blurred copy of the selected image is loaded
                    // into closeIcon, not into this cell. The cell's own image is still loaded
                    // further down.
                    if (!TextUtils.isEmpty(thumbnailMode) && thumbnailMode.equalsIgnoreCase("image_thumbnails")) {
                        if (imageInfo.getSrc() != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                            c.f.a.J requestCreator = c.f.a.C.a(ProductDetailsActivity.this).a(imageInfo.getSrc());
                            requestCreator.a(new BlurTransformation(ProductDetailsActivity.this));
                            requestCreator.a(closeIcon, new BlurredThumbnailCallback(this));
                        }
                    }
                } else {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    final int strokeWidth = getResources().getDimensionPixelSize(R.dimen.padding_tiny);
                    drawable.setColor(Color.parseColor("#FFFFFF"));
                    imageHolder.image.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                    imageHolder.image.setBackground(drawable);
                }
                // Video and youtube entries show the play button when they have a video URL, and
                // the no-image icon otherwise. Every branch tags the image with its position.
                if (imageInfo.getType() != null && imageInfo.getType().equals("video")) {
                    if (imageInfo.getVideoUrl() != null) {
                        imageHolder.progress.setVisibility(View.GONE);
                        Bitmap bmp = BitmapFactory.decodeResource(ProductDetailsActivity.this.context.getResources(), R.drawable.png_play_button);
                        RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), bmp);
                        imageHolder.image.setImageDrawable(roundedBitmap);
                        imageHolder.image.setTag(i);
                    } else {
                        imageHolder.progress.setVisibility(View.GONE);
                        imageHolder.image.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                        imageHolder.progress.setVisibility(View.GONE);
                        imageHolder.image.setTag(i);
                    }
                } else if (imageInfo.getType() != null && imageInfo.getType().equals("youtube")) {
                    if (imageInfo.getVideoUrl() != null) {
                        imageHolder.progress.setVisibility(View.GONE);
                        Bitmap bmp = BitmapFactory.decodeResource(ProductDetailsActivity.this.context.getResources(), R.drawable.png_play_button);
                        RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), bmp);
                        imageHolder.image.setImageDrawable(roundedBitmap);
                        imageHolder.image.setTag(i);
                    } else {
                        imageHolder.progress.setVisibility(View.GONE);
                        imageHolder.image.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                        imageHolder.progress.setVisibility(View.GONE);
                        imageHolder.image.setTag(i);
                    }

                } else {
                    if (imageInfo.getSrc() != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                        c.f.a.C.a(ProductDetailsActivity.this).a(imageInfo.getSrc()).a(imageHolder.image, new ThumbnailLoadCallback(this, imageHolder));
                    } else {
                        imageHolder.progress.setVisibility(View.GONE);
                        imageHolder.image.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                        imageHolder.progress.setVisibility(View.GONE);
                    }
                    imageHolder.image.setTag(i);
                }
                imageHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        // i is the position captured at bind time. The bounds check keeps a stale
                        // click from moving the pager past the list.
                        if (i < imageInfos.size()) {
                            imagePager.setCurrentItem(i, true);
                        }
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Left/right and bottom layouts use the same two dimensions with top and right
                // margins swapped. Any other position leaves both margins at zero.
                if (thumbnailPosition.equalsIgnoreCase("left") || thumbnailPosition.equalsIgnoreCase("right")) {
                    params.rightMargin = (int) getResources().getDimension(2131165637);
                    params.topMargin = (int) getResources().getDimension(2131165656);
                } else if (thumbnailPosition.equalsIgnoreCase("bottom")) {
                    params.topMargin = (int) getResources().getDimension(2131165637);
                    params.rightMargin = (int) getResources().getDimension(2131165656);
                }
                imageHolder.itemView.setLayoutParams(params);

            } catch (Exception e) {
                // An exception stops binding partway, so the cell can keep state from its previous
                // position.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }


        @Override
        public int getItemCount() {
            return imageInfos.size();
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The view is inflated without a parent, so the root's XML layout params are dropped.
            // onBindViewHolder sets LinearLayout params on every bind instead.
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.cell_image_item, null);
            return new ImageHolder(view);
        }

        public class ImageHolder extends RecyclerView.ViewHolder {

            ImageView image;
            RelativeLayout container;
            ProgressBar progress;

            public ImageHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image9);
                container = itemView.findViewById(R.id.preview_container);
                progress = itemView.findViewById(R.id.image_progress9);
            }
        }

    }

    class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ItemViewHolder> {

        int selectedIndex = 0;
        ArrayList<String> items;
        Context context;


        public StringListAdapter(Context context, ArrayList<String> items, int selectedIndex) {
            this.context = context;
            this.items = items;
            this.selectedIndex = selectedIndex;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            ItemViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.label1);
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder itemViewHolder, final int i) {
            itemViewHolder.label.setText(items.get(i));

            itemViewHolder.itemView.setOnClickListener(new OptionItemClickListener(this, i));

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.item_grid_most_seller_details, viewGroup,
                    false);
            return new ItemViewHolder(view);
        }
    }

    public class BlurTransformation implements c.f.a.S {

        private RenderScript rs;

        public BlurTransformation(Context context) {
            super();
            rs = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap bitmap) {

            // Create another bitmap that will hold the results of the filter.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(rs, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(rs, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);

            // Set the blur radius
            script.setRadius(25f);

            // Start the ScriptIntrinisicBlur
            script.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            // The input bitmap is recycled here, so callers must use only the returned bitmap
            // afterwards.
            bitmap.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
            return "blur";
        }
    }

    private Bitmap cachedBitmap = null;
    /**
     * These are read by the placeholders and thumbnail layout. The empty-string defaults keep the
     * equalsIgnoreCase calls from hitting null.
     */
    int quantity = 1;
    String thumbnailMode = "";
    String thumbnailPosition = "";

    private class FileChooserChromeClient extends WebChromeClient {

        public FileChooserChromeClient() {

        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A pending request is answered with null before the new one is stored, so each
            // WebView callback is completed exactly once. Returning true means this activity now
            // owns filePathCallback and must eventually call onReceiveValue on it, with null to
            // cancel.
            if (ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }
            ProductDetailsActivity.this.filePathCallback = filePathCallback;
            return true;
        }
    }
}
