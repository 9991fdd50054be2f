package brirelix.android.app.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chahinem.pageindicator.PageIndicator;
import com.halilibo.bvpkotlin.BetterVideoPlayer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import org.json.JSONObject;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.common.ProductVariantResolver;
import privaza.android.baselib.listeners.EventListener;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import brirelix.android.app.utils.AnalyticsLogger;

public class ProductDetailsActivity extends BaseActivity implements EventListener {

    public static final String REGEX = "\\|";
    public static final int INDEX_ZERO=0;
    /**
     * To differentiate between the activity result of File browser choice dialog and Camera card
     * capture work
     */
    public static final int REQUEST_CODE_CAMERA_FORFILEUPLOAD = 403;
    public static final int REQUEST_CODE_FILE_BROWSER_FORFILEUPLOAD = 402;
    /**
     * Permission request codes are kept apart from the activity result codes 402 and 403, so each
     * callback can tell which flow it belongs to.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION_FILEUPLOAD = 2;
    private static final int REQUEST_CODE_FILE_BROWSER_PERMISSION_FILEUPLOAD = 4;
    final String TAG_YOUTUBE = "youtube";
    final String TAG_HTML5 = "video";
    PageIndicator pageIndicator;
    private Messenger messenger;
    String[] optionNames;
    ArrayList<String> optionLabels;
    ProgressBar progressBar;
    Context context = null;
    //keep track of last selected image position
    int currentImageIndex = 0;
    String variantId = "";
    private ImagePagerAdapter imagePagerAdapter;
    private boolean isInitialized;
    ProductModel product = null;
    private TextView priceText;
    private TextView descriptionText;
    private TextView cartBadge;
    private RelativeLayout overlayContainer;
    private TextView comparePriceView;
    private TextView discountView;
    private TextView selectedVariantView;
    private RelativeLayout bannerLayout;
    JSONObject bannerJson;
    private JSONObject variantDisplayConfig;
    private ProductVariantResolver variantResolver;
    Variant selectedVariant = null;
    boolean isVariantSelected = false;
    boolean isLoading = false;
    boolean autoSelectVideo = false;
    private LinearLayout basicInfoLayout;
    private LinearLayout optionsContainer;
    private WebView descriptionWebView;
    private ProgressBar loadingBar;
    private long lastRefreshTime = 0;
    String currencyCode = "";
    String sourcePage = "";

    boolean showProductDetails = true;
    boolean showDescription = true;
    private boolean showPrice = true;
    private boolean showComparePrice = true;
    private boolean showDiscount = true;
    int selectedOptionIndex = 0;
    ArrayList<ProductOptions> productOptions;
    private HashMap<String, String> errorMessages;
    private Dialog dialog2;
    ViewPager imagePager;
    ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onPause() {
        super.onPause();
        try {
            AnalyticsLogger.log("PDPg-onPause");
            // Loading a blank page stops any script or media still running in the description
            // while the page is paused.
            descriptionWebView.loadUrl("about:blank");
            long timeSpentOnPage = 0;
            if (AppSession.LimeSpot.enabled) {
                // lastRefreshTime is set in onResume only when LimeSpot is enabled, so this
                // difference is only computed under the same flag.
                timeSpentOnPage = System.currentTimeMillis() - lastRefreshTime;
                // Milliseconds become whole seconds, then are taken modulo 60. So 125000 ms gives
                // 5, and only the seconds part of the minute is compared against 3.
                timeSpentOnPage = (timeSpentOnPage / 1000) % 60;
                if (timeSpentOnPage > 3) {
                    Bundle activityLog = new Bundle();
                    activityLog.putString("TAG","LIMESPOT");
                    activityLog.putString(getString(com.mikelau.croperino.R.string.type), "ACTIVTY_LOG");
                    activityLog.putString("ID", product.getProduct_id());
                    activityLog.putString("ItemTimeSpend", String.valueOf(timeSpentOnPage));
                    if (TextUtils.isEmpty(sourcePage)) {
                        activityLog.putString("SOURCE PAGE", getString(com.mikelau.croperino.R.string.tag_analytics_pdp));
                    } else {
                        activityLog.putString("SOURCE PAGE", sourcePage);
                    }
                    if (!TextUtils.isEmpty(currencyCode)) {
                        activityLog.putString("SOURCE", currencyCode);
                    }
                    activityLog.putString("ACTIVTY_LOG", "ItemTimeSpend");
                    trackActivity(59, activityLog);
                }
            }

            // stop the video of the current page playing in the background.
            if (autoSelectVideo) {
                ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                if (imageInfoList != null && imageInfoList.size() > 0) {
                    // currentImageIndex must still be a valid index into the image list when the
                    // page pauses.
                    ImageInfo imageInfo = imageInfoList.get(currentImageIndex);
                    if (!TextUtils.isEmpty(imageInfo.getType())) {
                        if (imageInfo.getType().equals(TAG_HTML5)) {
                            View pageView = findChildByTag(currentImageIndex);
                            BetterVideoPlayer betterVideoPlayer = pageView.findViewById(com.mikelau.croperino.R.id.vplyer);
                            betterVideoPlayer.h();
                        }
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null && menu.findItem(com.mikelau.croperino.R.id.shopping_cart) != null) {
            MenuItem item = menu.findItem(com.mikelau.croperino.R.id.shopping_cart);
            item.setVisible(true);
            View actionView = item.getActionView();
            // The badge view is read from the action view each time the menu is prepared, so
            // updateCartBadge writes to the view currently shown.
            cartBadge = (TextView) actionView.findViewById(com.mikelau.croperino.R.id.badge_text_view);
            updateCartBadge();
            actionView.setOnClickListener(new CartIconClickListener(this));
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted = true;
        // A single non-granted entry marks the whole request as denied.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }
        if (isGranted) {
            // permission was granted, start the corresponding action
            Log.v("", "Permission: " + permissions[0] + "was " + grantResults[0]);
            //initiate Camera Card Capture
            if (requestCode == REQUEST_CODE_CAMERA_PERMISSION_FILEUPLOAD) {
                savePreference(getString(com.mikelau.croperino.R.string.has_camera_permission), true);
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA_FORFILEUPLOAD);
                dialog2.dismiss();
            }
            if (requestCode == REQUEST_CODE_FILE_BROWSER_PERMISSION_FILEUPLOAD) {
                //initiate File Browser activity chooser.
                String[] mimeTypes =
                        {"image/*",
                                "application/pdf",
                                "application/msword",
                                "application/vnd.ms-powerpoint",
                                "application/vnd.ms-excel",
                                "text/plain"
                        };

                Intent chooseFile;
                Intent intent;
                chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                intent = chooseFile;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
                    if (mimeTypes.length > 0) {
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    }
                } else {
                    String mimeTypesStr = "";
                    for (String mimeType : mimeTypes) {
                        mimeTypesStr += mimeType + "|";
                    }
                    intent.setType(mimeTypesStr.substring(INDEX_ZERO, mimeTypesStr.length() - 1));
                }
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, "File Browser"), REQUEST_CODE_FILE_BROWSER_FORFILEUPLOAD);
                dialog2.dismiss();
            }
        } else {
            //REVERT BACK on failure
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
            // permission denied
            savePreference(getString(com.mikelau.croperino.R.string.has_camera_permission), false);
            dialog2.dismiss();
            showMessage(getString(com.mikelau.croperino.R.string.no_file_browser_permission), false, null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.log("PDPg-onResume");
        try {
            trackPageView();
            if (product != null) {
                ArrayList<Variant> variations = product.getVariantList();
                // Every variant's added-to-cart flag is cleared each time the page comes back to
                // the foreground, before prices are refreshed.
                for (int i2 = 0; i2 < variations.size(); i2++) {
                    variations.get(i2).setAddedToCart(false);
                }
              refreshPrice();
                updateDetailsView();
                loadImageStickers();
            }
            if (AppSession.LimeSpot.enabled) {
                lastRefreshTime = System.currentTimeMillis();
            }
            logEvent("onresume");
            applyButtonTheme();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    final void initBasicInfo() {
        AnalyticsLogger.log("PDPg-initBasicInfo");
        if (!TextUtils.isEmpty(product.getTitle())) {
            setToolbarTitle(Html.fromHtml(product.getTitle()));
        } else {
            setTitle("");
        }

        productOptions = product.getOptionList();
        if (productOptions != null) {
            // Option selection state is reset whenever basic info is rebuilt for a product.
            selectedOptionIndex = 0;
            if (optionLabels != null)
                optionLabels.clear();
            // One slot per product option, filled with "" so unset slots read as empty rather than
            // null.
            optionNames = new String[null != productOptions ? productOptions.size() : 0];
            Arrays.fill(optionNames, "");
        }

        isInitialized = true;
        //Set variant details
        if(product.getVariantList()!=null && product.getVariantList().size()>0) {
            selectedVariant = variantResolver.resolveVariant(product, variantId);
            loadOptionNames();
        }
    }
    private void loadOptionNames() {
        try {
            if (selectedVariant != null) {
                ArrayList<ProductOptions> variantOptions = selectedVariant.getOptionList();
                for (int i = 0; i < variantOptions.size(); i++) {
                    String optionName = variantOptions.get(i).getName();
                    // The translated name is used only when translation is on, a language with a
                    // namespace is selected, and a non-empty translation exists. Otherwise the
                    // plain name stays.
                    if (AppSession.Translation.enabled && AppSession.settings.getSelectedLanguage() != null && !TextUtils.isEmpty(AppSession.settings.getSelectedLanguage().getLanguage_namespace())) {
                        if (!TextUtils.isEmpty(variantOptions.get(i).getTranslated_name())) {
                            optionName = variantOptions.get(i).getTranslated_name();
                        }
                    }
                    // The bounds check keeps a variant with more options than the product from
                    // overflowing optionNames.
                    if (optionNames.length > i)
                        optionNames[i] = optionName;
                }
            }
        }catch (Exception ex) {
            new ErrorReportTask(ProductDetailsActivity.this, ex, ErrorConstants.REPORT_URL, ErrorConstants.REPORT_TYPE, ProductDetailsActivity.class.getSimpleName()).execute();
        }
    }
    final boolean checkErrors() {
        // Messages are joined with "<br/>" in HashMap iteration order, which is not defined. It
        // returns false only when some text was shown. An empty map, or one holding only empty
        // messages, passes.
        if (errorMessages.size()>0) {
            Iterator<String>  keyIterator=errorMessages.keySet().iterator();
            ArrayList<String> errorMessageKeys=new ArrayList<>();
            String errorMessagesStr="";
            while(keyIterator.hasNext()){
                String errorMessageKey=keyIterator.next();
                if(!TextUtils.isEmpty(errorMessagesStr)){
                    errorMessagesStr+="<br/>";
                }
                errorMessagesStr+=errorMessages.get(errorMessageKey);
            }
            if (!TextUtils.isEmpty(errorMessagesStr)) {
                showMessage(errorMessagesStr, false, null);
                return false;
            }
        }
        return true;
    }

    private void refreshPrice() {
        try {
            refreshVariant(false);
            updateFavouriteIcon();
        } catch (Exception ex) {
            new ErrorReportTask(ProductDetailsActivity.this, ex, ErrorConstants.REPORT_URL, ErrorConstants.REPORT_TYPE, ProductDetailsActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * The order matters: title, then price and variant, then options, details, variant info and
     * stickers, with a final variant refresh after all views are bound.
     */
    private void populateData() {
        AnalyticsLogger.log("PDPg-populateData");
        bindTitle();
        refreshPrice();
        renderVariantOptions();
        updateDetailsView();

        bindVariantInfo();
        loadImageStickers();
        refreshVariant(false);
    }

    private void updateVariantDetails() {
        if(product.getVariantList()!=null && product.getVariantList().size()>0) {
            // The variant is resolved again on every call, so it follows the current variantId.
            // With no variants it is null and the else branch hides all price views.
            selectedVariant = variantResolver.resolveVariant(product, variantId);
        }else {
            selectedVariant=null;
        }
        if(null!=selectedVariant){
            if (bannerJson != null && bannerJson.has("position")) {
                try {
                    if (bannerJson.getString("position").equals("center")) {
                        LinearLayout linearLayout = findViewById(com.mikelau.croperino.R.id.highlight_layout1);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                        // Removing ALIGN_START lets the horizontal gravity centre the highlight
                        // row. Errors in the banner JSON are ignored, and the default alignment
                        // stays.
                        params.removeRule(RelativeLayout.ALIGN_START);
                        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                        linearLayout.setLayoutParams(params);
                    }
                } catch (Exception exception) {
                }
            }
        if (variantDisplayConfig != null) {
            try {
                if (!variantDisplayConfig.isNull("display_selected_variant_details")) {
                    if (variantDisplayConfig.getBoolean("display_selected_variant_details")) {
                        ArrayList<ProductOptions> masterProductOptionList = product.getOptionList();
                        ArrayList<ProductOptions> variantOptionList = selectedVariant.getOptionList();
                        String displayText = "";
                        String variantDisplayText = "";
                        String variantDisplayTextwithLang = "";
                        for (int index = 0; index < variantOptionList.size(); index++) {
                            String variantOptionValue = "<b>" + variantOptionList.get(index).getName() + "</b>";
                            if (!TextUtils.isEmpty(variantDisplayText)) {
                                variantDisplayText += ", ";
                            }
                            // Options are paired by index with the product's option list, so both
                            // lists are expected to be in the same order. Each entry reads like
                            // "Size - <b>M</b>", joined with ", ".
                            variantDisplayText += masterProductOptionList.get(index).getName() + " - " + variantOptionValue;
                            if (AppSession.Translation.enabled && AppSession.settings.getSelectedLanguage() != null && !TextUtils.isEmpty(AppSession.settings.getSelectedLanguage().getLanguage_namespace())) {
                                if (!TextUtils.isEmpty(masterProductOptionList.get(index).getTranslated_name())) {
                                    variantOptionValue = "";
                                    variantOptionValue += Html.fromHtml(variantOptionList.get(index).getTranslated_name());

                                    if (!TextUtils.isEmpty(variantDisplayTextwithLang)) {
                                        variantDisplayTextwithLang += ", ";
                                    }
                                    variantDisplayTextwithLang += masterProductOptionList.get(index).getTranslated_name() + " - <b>" + variantOptionValue + "</b>";
                                }
                            }
                        }
                        // When the joined text contains the default title value, no variant line
                        // is shown at all.
                        if (variantDisplayText.contains(getResources().getString(com.mikelau.croperino.R.string.default_title_value))) {
                            displayText = "";
                            variantDisplayText = "";
                        } else {
                            displayText = variantDisplayText;
                            displayText = variantDisplayTextwithLang;
                        }
                        if (TextUtils.isEmpty(displayText)) {
                            displayText = variantDisplayText;
                        }
                        if (!TextUtils.isEmpty(displayText)) {
                           selectedVariantView.setVisibility(View.VISIBLE);
                           selectedVariantView.setText(Html.fromHtml(displayText));
                        } else {
                            selectedVariantView.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception exception) {
            }
        }
        float originalPrice = selectedVariant.getOriginal_price();
        float priceValue = selectedVariant.getPrice();

        if (showPrice) {
            priceText.setText(AnalyticsTracker.formatPrice(String.valueOf(priceValue),"product.price"));
            priceText.setVisibility(View.VISIBLE);
        } else {
            priceText.setVisibility(View.GONE);
        }

        float discountValue = 0;

        discountValue = selectedVariant.getTotal_discount();

        // The compare-at price is shown only when enabled and above zero.
        if (showComparePrice && originalPrice > 0) {
            comparePriceView.setText(AnalyticsTracker.formatPrice(String.valueOf(originalPrice),"product.compare_at_price"));
            comparePriceView.setVisibility(View.VISIBLE);
        } else {
            comparePriceView.setVisibility(View.GONE);
        }

        if (discountValue > 0) {
            if (showDiscount) {
                String discountString = String.format(getString(com.mikelau.croperino.R.string.product_discount_percentage)
                        , AnalyticsTracker.formatDiscount(String.valueOf(discountValue)));
                discountView.setVisibility(View.VISIBLE);
                discountView.setText(discountString);
            }
        } else {
            // With no discount the compare-at price is hidden as well, overriding the step above.
            comparePriceView.setVisibility(View.GONE);
            discountView.setVisibility(View.GONE);
        }


        if (selectedVariant.isShippingRequires()) {
            overlayContainer.setVisibility(View.VISIBLE);
            if (selectedVariant.getShippingCharges() > 0) {
                descriptionText.setText(
                        AnalyticsTracker.formatPrice(String.valueOf(selectedVariant.getShippingCharges()),"display_price_type_shipping_rate"));
            } else {
                descriptionText.setText(getResources().getString(com.mikelau.croperino.R.string.shipping_applicable));
            }
        } else {
            overlayContainer.setVisibility(View.GONE);
        }

        // When not loading, the product price, message and info sections are hidden.
        if (!isLoading) {
            View productPrice=findViewById(com.mikelau.croperino.R.id.productPrice);
            View productMessage=findViewById(com.mikelau.croperino.R.id.productMessage);
            productPrice.setVisibility(View.GONE);
            productMessage.setVisibility(View.GONE);
            RelativeLayout productInfoLayout = findViewById(com.mikelau.croperino.R.id.productInfoLayout);
            productInfoLayout.setVisibility(View.GONE);
        }

        // Without a selected variant the shipping overlay stays hidden even when shipping applies.
        if (!isVariantSelected) {
            overlayContainer.setVisibility(View.GONE);
        }

        }else {
            overlayContainer.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            comparePriceView.setVisibility(View.GONE);
            discountView.setVisibility(View.GONE);
        }
      }

    /**
     * Method to update the page view with the latest product data.
     */
    final void updateDetailsView() {
        if (showProductDetails) {
            bannerLayout.setVisibility(View.VISIBLE);
            TextView horizontalLine = findViewById(com.mikelau.croperino.R.id.horizontalLine);
            ImageView plusMinusSign = findViewById(com.mikelau.croperino.R.id.plusMinusSign);
            if (!showDescription) {
                horizontalLine.setVisibility(View.GONE);
                plusMinusSign.setVisibility(View.GONE);
            } else {
                RelativeLayout descriptionMainLayout = findViewById(com.mikelau.croperino.R.id.descriptionMainLayout);
                applyLayoutConfig(descriptionMainLayout,plusMinusSign);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("product", product);
            // This activity event fires on every call, and onResume calls this method, so it is
            // sent on each resume.
            trackActivity(50, bundle);

        } else {
            findViewById(com.mikelau.croperino.R.id.productPrice).setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private void setupImageGallery() {
        if(autoSelectVideo &&!TextUtils.isEmpty(product.getTags())) {
            ArrayList<ImageInfo> imageInfoList=product.getImageInfoList();
            String       imageTags = product.getTags();
            String[]       imageItemTags = imageTags.split(",");
            // each video tag reads type|position|imageId|videoUrl
            int IMAGE_TYPE=0,SEQ_NO=1,IMAGE_ID=2,VIDEO_URL=3,COUNT=4;
            if(imageItemTags !=null && imageItemTags.length>0) {
                for (int index = 0; index < imageItemTags.length; index++) {
                    String tagValue = imageItemTags[index];
                    if(tagValue.contains("|")){
                        // split takes a regular expression, so the pipe must be escaped as "\\|".
                        // An unescaped "|" would match the empty string and split the tag into
                        // single characters.
                        String []tagInfoArr=tagValue.split(REGEX);
                        // Only tags with exactly four parts are used. Any other part count is
                        // skipped, and so is a sequence that isn't a number, since the catch below
                        // swallows the parse error for that one tag.
                        if(tagInfoArr.length==COUNT){
                            try{
                                String imageType=tagInfoArr[IMAGE_TYPE];
                                int sequence=Integer.parseInt(tagInfoArr[SEQ_NO]);
                                String imageId=tagInfoArr[IMAGE_ID];
                                String videoUrl=tagInfoArr[VIDEO_URL];
                                ImageInfo videoImageInfo=new ImageInfo();
                                // A type other than "video" or "youtube" leaves type and URL
                                // unset, but the item is still added with only its image id.
                                switch (imageType){
                                    case TAG_HTML5:
                                        videoImageInfo.setType(TAG_HTML5);
                                        videoImageInfo.setVideoUrl(videoUrl);
                                        break;
                                    case TAG_YOUTUBE:
                                        videoImageInfo.setType(TAG_YOUTUBE);
                                        videoImageInfo.setVideoUrl(videoUrl);
                                        break;
                                }
                                videoImageInfo.setImageId(imageId);
                                // A sequence below the current list size inserts the video at that
                                // index and shifts later images right. For example, with 3 images
                                // a sequence of 1 puts the video second, while a sequence of 5
                                // appends it as the fourth item.
                                if(null!=imageInfoList && imageInfoList.size()>sequence){
                                    imageInfoList.add(sequence,videoImageInfo);
                                }else{
                                    imageInfoList.add(videoImageInfo);
                                }
                            }catch (Exception ex){
                                //Handling exception not to break the size since its caused by wrong tag definition.
                            }
                        }
                    }
                }
            }
        }
        progressBar.setVisibility(View.GONE);
        imagePagerAdapter = new ImagePagerAdapter(ProductDetailsActivity.this);
        imagePager.setAdapter(imagePagerAdapter);
        pageIndicator.a(imagePager);
        if (autoSelectVideo) {
            // new Handler() binds to the calling thread's looper, so the delayed start runs on the
            // UI thread 1000 ms after the adapter is set.
            Handler handler = new Handler();
            handler.postDelayed(new VideoPlaybackStarter(this), 1000);
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {

            // A callback still pending from an earlier request is answered with null before it is
            // replaced, so every callback gets exactly one value.
            if (ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;

            }
            ProductDetailsActivity.this.filePathCallback = filePathCallback;
            // Returning true tells the WebView this client has taken the request and will answer
            // filePathCallback later.
            return true;
        }
    }

    class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ItemViewHolder> {
        Context context;
        ArrayList<String> items;

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView label;

            ItemViewHolder(View view) {
                super(view);
                this.label = (TextView) view.findViewById(com.mikelau.croperino.R.id.shop_view);
            }
        }
        int selectedIndex=0;
        public StringListAdapter(Context context2, ArrayList<String> items2,int selectedIndex) {
            this.context = context2;
            this.items = items2;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.label.setText(items.get(position));
            // The click listener captures the bound position, so a new one is set on each bind to
            // match the recycled view.
            holder.itemView.setOnClickListener(new ItemClickListener(StringListAdapter.this,position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i2) {
            return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.mikelau.croperino.R.layout.menu_label_item, viewGroup, false));
        }
    }

    public class BlurTransformation implements c.f.a.S {
        private RenderScript renderScript;
        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap bitmap) {

            // Create another bitmap that will hold the results of the filter.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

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

            // The incoming bitmap is recycled here, so the caller must use only the returned
            // bitmap afterwards.
            bitmap.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
            return "blur";
        }
    }

}
