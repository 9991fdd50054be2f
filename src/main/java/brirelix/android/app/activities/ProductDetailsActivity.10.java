package brirelix.android.app.activities;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Transformation;
import ecommerce.plobalapps.shopify.api.limespot.LimespotSettingsRequest;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.common.VariantResolver;
import privaza.android.baselib.listeners.EventListener;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import brirelix.android.app.R;
import brirelix.android.app.adapters.OptionListAdapter;
import brirelix.android.app.utils.AppConfigManager;

public class ProductDetailsActivity extends BaseActivity implements EventListener {
    JSONObject displayConfig;
    private JSONObject variantDisplayConfig;
    String[] optionNames;
    Dialog dialog;
    private VariantResolver variantResolver;
    RelativeLayout loadingLayout;
    boolean hasQuantitySelector;
    LinkedHashMap<String, String> customAttributes;
    Context context = null;
    int selectedPosition = 0;
    int variantIndex = 0;
    String variantId = "";
    ProductModel product = null;
    Variant selectedVariant = null;
    private Bitmap productBitmap = null;
    String currencyCode = "";
    String sourcePage = "";
    List<IntegrationsModel> integrations3 = new ArrayList<>();

    /**
     * Show list of string dailog using BottomSheetDialog.
     *
     * @param list     showList
     * @param titleStr Dialog title
     * @param position index of the option being chosen
     */
    private void showBottomSheetList(ArrayList<String> list, String titleStr, int position) {
        try {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.getWindow().setWindowAnimations(
                    R.style.DialogAnimation);
            final View view = getLayoutInflater().inflate(
                    R.layout.fragment_filter, null);
            RecyclerView recyclerViewList = (RecyclerView) view.findViewById(R.id.recycler_view_list);
            TextView title = (TextView) view.findViewById(R.id.sort_title);
            ImageView closeImage = view.findViewById(R.id.closeDialogImageView);
            closeImage.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(titleStr)) {
                title.setText(titleStr);
            }
            recyclerViewList.setHasFixedSize(true);
            bottomSheetDialog.setContentView(view);
            OptionListAdapter optionListAdapter;
            optionListAdapter = new OptionListAdapter(list, false, optionNames[position], position
                    , new OptionListAdapter.OnClickOption() {
                @Override
                public void optionSelected(View v, int position1) {
                    if (list != null && position < optionNames.length) {
                        optionNames[position] = list.get(position1);
                    }
                    bottomSheetDialog.dismiss();
                }
            });

            recyclerViewList.setLayoutManager(new LinearLayoutManager(
                    this));
            recyclerViewList.setAdapter(optionListAdapter);
            bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {
                    FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialogInterface)
                            .findViewById(R.id.design_bottom_sheet);
                    if (bottomSheet != null) {
                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            });

            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                }
            });

            bottomSheetDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {

        public FileChooserChromeClient() {
        }

        // Keeps only the latest file chooser callback, releasing any pending one
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            if (ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }
            ProductDetailsActivity.this.filePathCallback = filePathCallback;
            return true;
        }
    }

    /**
     * StringListAdapter for static list of string.
     */
    class StringListAdapter extends
            RecyclerView.Adapter<StringListAdapter.ItemViewHolder> {
        ArrayList<String> items;
        Context context;
        int selected = 0;

        public StringListAdapter(Context context, ArrayList<String> items, int selectedIndex) {
            super();
            this.context = context;
            this.items = items;
            this.selected = selectedIndex;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            holder.label.setText(items.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("value",
                            items.get(position));
                    bundle.putString(
                            "came_from", "selectStringList");
                    onEvent(EventConstants.DIDSELECT,
                            bundle);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(
                            R.layout.apps_setting_payment_bottom_sheet_item,
                            parent, false);
            return new ItemViewHolder(itemView);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            ItemViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.method_name);
            }
        }
    }

    /**
     * Display static string List in custom dialog
     *
     * @param listData  string list
     * @param titleText dialog title
     * @param position  selected index
     */
    final void showStringListDialog(ArrayList<String> listData,
                                    String titleText, int position) {
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_options_view);
            RecyclerView recyclerViewList = (RecyclerView) dialog
                    .findViewById(R.id.recycler_view_list);
            TextView title = (TextView) dialog.findViewById(R.id.sort_title);

            if (!TextUtils.isEmpty(titleText)) {
                title.setText(titleText);
            }
            recyclerViewList.setHasFixedSize(true);
            StringListAdapter mListAdapter = new StringListAdapter(
                    getApplicationContext(), listData, position);
            recyclerViewList.setLayoutManager(new LinearLayoutManager(this));
            recyclerViewList.setAdapter(mListAdapter);
            dialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void openUrlFromJson(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                String resonse_data = jsonObj.has("resonse_data") ? jsonObj.getString("resonse_data") : "";
                String url = jsonObj.has("url") ? jsonObj.getString("url") : "";
                String title = jsonObj.has("title") ? jsonObj.getString("title") : "";
                String openIn = jsonObj.has("open_links_in") ? jsonObj.getString("open_links_in") : "dialog";
                if (!TextUtils.isEmpty(url)) {
                    switch (openIn) {
                        case "dialog":
                            final String earl = url;
                            final String responseData = resonse_data;
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogWebViewFragment addressDialog = DialogWebViewFragment.newInstance(earl, responseData);
                                    FragmentManager fm = ((FragmentActivity) ProductDetailsActivity.this).getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                    addressDialog.show(fragmentTransaction, "alert_dailog");
                                }
                            });
                            break;
                        case "browser":
                            Uri uri = Uri.parse(url);
                            CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
                            customTabsIntent.setToolbarColor(brirelix.android.app.activities.AnalyticsTracker.getThemeColor());
                            customTabsIntent.setShowTitle(true);

                            Bitmap backButton = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back);
                            customTabsIntent.setCloseButtonIcon(backButton);
                            customTabsIntent.addDefaultShareMenuItem();
                            CustomTabsIntent customTabsIntents = customTabsIntent.build();
                            customTabsIntents.launchUrl(this, uri);
                            overridePendingTransition(R.anim.enter, R.anim.no_animation);

                            break;
                        case "in_app":
                            AppConfigManager appConfigManager = new AppConfigManager();
                            JSONObject activity_container = new JSONObject();
                            try {
                                String titl = title;
                                if (!jsonObj.isNull("title")) {
                                    titl = jsonObj.getString("title");
                                }
                                if (!TextUtils.isEmpty(titl)) {
                                    activity_container
                                            .put("feature_name", titl);
                                } else {
                                    activity_container
                                            .put("feature_name", "");
                                }
                                activity_container.put("container_id", "4");
                                activity_container.put("app_details",
                                        appConfigManager.getAppDetails(this));
                                JSONObject eleJsonObj = new JSONObject();
                                eleJsonObj.put("webview_url", url);
                                activity_container.put("elements_json", eleJsonObj);

                                Intent intent = new Intent(this,
                                        MainActivityContainer.class);
                                intent.putExtra("feature_details",
                                        activity_container.toString());
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dynamic tint a drawable
     *
     * @param drawable drawable
     * @param color    int color
     */
    private void tintDrawable(Drawable drawable, int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);

        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        }

    }

    /**
     * This method handle limespot event
     *
     * @param integration integration to report
     */
    private void sendLimespotEvent(IntegrationsModel integration) {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "LIMESPOT");
        bundle.putString(getString(R.string.type), integration.getType());
        bundle.putString("ID", product.getProduct_id());
        bundle.putString(context.getString(R.string.tag_analytics_macro_source_screen), context.getString(R.string.tag_analytics_pdp));
        bundle.putSerializable(context.getResources().getString(R.string.integrations), integration);
        onEvent(59, bundle);

    }

    /**
     * This method handle limespot integration event; events are queued while the settings
     * are being refreshed.
     *
     * @param integration integration to report
     */
    private void handleIntegration(IntegrationsModel integration) {
        if (AppSession.Limespot.enabled) {
            Long tsLong = System.currentTimeMillis();
            boolean checkExpireDate = false;
            long expireDate = sharedPreferences.getLong("LIMESPOTEXPIRE_DATE", 0);
            if (!TextUtils.isEmpty(AppSession.Limespot.token) && tsLong < expireDate) {
                //send event
                sendLimespotEvent(integration);

            } else {
                checkExpireDate = true;
            }

            if (checkExpireDate) {
                integrations3.add(integration);
                if (!AppSession.Limespot.isLoading) {
                    AppSession.Limespot.isLoading = true;
                    LimespotSettingsRequest settings = new LimespotSettingsRequest(ProductDetailsActivity.this.context);

                    settings.getSettings().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(Object settingsResponse) {
                            for (IntegrationsModel integration : integrations3) {
                                sendLimespotEvent(integration);
                            }
                            integrations3.clear();
                            AppSession.Limespot.isLoading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.v("AppSession", "exception:" + e.toString());
                            integrations3.clear();
                            AppSession.Limespot.isLoading = false;
                        }
                    });

                }
            }
        }
    }

    private void addVariantToCart(int quantity, boolean isToAttach, boolean did_v_eventtrigger) {
        boolean showPopUp = false;
        String defaultStr = "";
        String defaultTranslatedStr = "";
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            Variant variant = variantResolver.findVariant(product, variantId);
            if (variant == null || !variant.isAddedToCart() || isToAttach) {
                if (variant != null) {
                    ArrayList<ProductOptions> availableProductoptions = product.getOptionList();
                    ArrayList<ProductOptions> variantProductOption = variant.getOptionList();
                    showPopUp = true;
                    for (int i = 0; i < variantProductOption.size(); i++) {
                        String value = variantProductOption.get(i).getName();
                        String varinatValue = Html.fromHtml(value).toString();
                        defaultStr = defaultStr
                                + "\n"
                                + availableProductoptions.get(i).getName()
                                + " : " + varinatValue;
                        if (AppSession.Translations.enabled) {
                            if (AppSession.settings.getSelectedLanguage() != null && !TextUtils.isEmpty(AppSession.settings.getSelectedLanguage().getLanguage_namespace())) {
                                if (!TextUtils.isEmpty(availableProductoptions.get(i).getTranslated_name())) {
                                    String valueTranslated = variantProductOption.get(i).getTranslated_name();
                                    String varinatValueTranslated = Html.fromHtml(valueTranslated).toString();
                                    defaultTranslatedStr = defaultTranslatedStr
                                            + "\n"
                                            + availableProductoptions.get(i).getTranslated_name()
                                            + " : " + varinatValueTranslated;
                                }
                            }
                        }
                    }
                } else {
                    defaultStr = getString(R.string.default_title_value);
                    showPopUp = true;
                }
            } else {
                // Variant is already in the cart: open the cart instead
                JSONObject activity_container = new JSONObject();
                try {
                    activity_container.put("feature_name", brirelix.android.app.activities.AnalyticsTracker.getFeatureName(getString(R.string.config_shop_cart)));
                    activity_container.put("container_id", "2");
                    Intent intent2 = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent2.putExtra("feature_details", activity_container.toString());
                    startActivity(intent2);
                } catch (Exception e) {
                    new ErrorReportTask(this, e, ErrorConstants.TYPE,
                            ErrorConstants.CODE, ProductDetailsActivity.class.getSimpleName()).execute();
                    showPopUp = true;
                }

            }
        } else {
            showPopUp = true;
        }
        if (showPopUp) {
            // Decide whether the selected options are shown for confirmation
            boolean showvalues = true;
            if (defaultStr
                    .contains(getResources().getString(
                            R.string.default_title_value))) {
                showvalues = false;
            } else {
                if (displayConfig != null && !displayConfig.isNull("hide")) {
                    try {
                        String toHide = displayConfig.getString("hide");
                        switch (toHide) {
                            case "never":
                                showvalues = true;
                                break;
                            case "single_variant":
                                ArrayList<Variant> listOfVariants = getAvailableVariants();
                                if (listOfVariants != null && listOfVariants.size() > 1) {
                                    showvalues = true;
                                } else {
                                    showvalues = false;
                                }
                                break;
                            case "always":
                                showvalues = false;
                                break;
                        }
                    } catch (Exception e) {
                        showvalues = true;
                    }


                }
            }

            if (showvalues) {
                if (variantDisplayConfig != null) {
                    try {
                        switch (variantDisplayConfig.getString("variant_options_display_type")) {
                            case "hide_single_variant":
                                if (product.getVariantList() != null && product.getVariantList().size() >= 2) {
                                    showvalues = true;
                                } else {
                                    showvalues = false;
                                }
                                break;
                            case "hide":
                                showvalues = false;
                                break;
                        }
                    } catch (Exception e) {


                    }
                }
            }
            if (!showvalues) {
                if (!isToAttach) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                    ShoppingCartItem item = new ShoppingCartItem();
                    item.setProduct(product);
                    item.setQuantity(quantity);
                    item.setVariantIndex(variantIndex);
                    item.setVariant_id(selectedVariant.getVariants_Id());
                    if (customAttributes.size() > 0) {
                        item.setCustomAttributes(customAttributes);
                    }

                    Bundle b = new Bundle();
                    b.putString("TAG", getString(R.string.add));
                    if (TextUtils.isEmpty(sourcePage)) {
                        b.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                    } else {
                        b.putString("SOURCE PAGE", sourcePage);
                    }
                    if (!TextUtils.isEmpty(currencyCode)) {
                        b.putString("SOURCE", currencyCode);
                    }
                    if (did_v_eventtrigger)
                        b.putBoolean("is_added_to_cart", false);

                    b.putParcelable(getString(R.string.cart_item), item);
                    onEvent(9,
                            b);
                } else {
                    if (did_v_eventtrigger)
                        startBuyNow(false);
                    else
                        startBuyNow(true);
                }

            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setCancelable(false);
                String addStr = !TextUtils.isEmpty(defaultTranslatedStr) ? defaultTranslatedStr : defaultStr;
                String alert_message = getResources().getString(R.string.alert_message) + " " + addStr;
                if (hasQuantitySelector) {
                    if (!TextUtils.isEmpty(alert_message))
                        alert_message = alert_message + "\n";

                    alert_message = alert_message + String.format(getString(R.string.quantity_alert_message), String.valueOf(quantity));
                }
                alert.setMessage(alert_message).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (!isToAttach) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                            ShoppingCartItem item = new ShoppingCartItem();
                            item.setProduct(product);
                            item.setQuantity(quantity);
                            item.setVariantIndex(variantIndex);
                            item.setVariant_id(selectedVariant.getVariants_Id());
                            if (customAttributes.size() > 0) {
                                item.setCustomAttributes(customAttributes);
                            }
                            Bundle b = new Bundle();
                            b.putString("TAG", getString(R.string.add));
                            if (TextUtils.isEmpty(sourcePage)) {
                                b.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                            } else {
                                b.putString("SOURCE PAGE", sourcePage);
                            }
                            if (!TextUtils.isEmpty(currencyCode)) {
                                b.putString("SOURCE", currencyCode);
                            }

                            if (did_v_eventtrigger)
                                b.putBoolean("is_added_to_cart", false);

                            b.putParcelable(getString(R.string.cart_item), item);
                            onEvent(9,
                                    b);
                        } else {
                            if (did_v_eventtrigger)
                                startBuyNow(false);
                            else
                                startBuyNow(true);
                        }
                    }
                })
                        .setNegativeButton(getString(R.string.btn_change), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Shows a url in a web view dialog.
     *
     * @param url url to load
     */
    private void showUrlDialog(String url) {
        final Dialog dailog = new Dialog(this, R.style.FullHeightDialog);
        dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dailog.setContentView(R.layout.dialog_url_webpage);
        dailog.setCancelable(true);
        final WebView webView = (WebView) dailog.findViewById(R.id.dialogWebView);
        final ProgressBar progressBar = (ProgressBar) dailog.findViewById(R.id.progressBarWebView);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavascriptBridge(ProductDetailsActivity.this), "AndroidBridge");
        dailog.show();

    }

    /**
     * Asks the user to confirm the selected variant options before continuing.
     *
     * @param quantity quantity
     */
    private void checkVariantAndProceed(int quantity) {
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            Variant variant = variantResolver.findVariant(product, variantId);
            String defaultStr = "";
            String defaultTranslatedStr = "";
            if (variant != null) {
                ArrayList<ProductOptions> availableProductoptions = product.getOptionList();
                ArrayList<ProductOptions> variantProductOption = variant.getOptionList();

                for (int i = 0; i < variantProductOption.size(); i++) {
                    String value = variantProductOption.get(i).getName();
                    String varinatValue = Html.fromHtml(value).toString();
                    defaultStr = defaultStr
                            + "\n"
                            + availableProductoptions.get(i).getName()
                            + " : " + varinatValue;
                    if (AppSession.Translations.enabled) {
                        if (AppSession.settings.getSelectedLanguage() != null && !TextUtils.isEmpty(AppSession.settings.getSelectedLanguage().getLanguage_namespace())) {
                            if (!TextUtils.isEmpty(availableProductoptions.get(i).getTranslated_name())) {
                                String valueTranslated = variantProductOption.get(i).getTranslated_name();
                                String varinatValueTranslated = Html.fromHtml(valueTranslated).toString();
                                defaultTranslatedStr = defaultTranslatedStr
                                        + "\n"
                                        + availableProductoptions.get(i).getTranslated_name()
                                        + " : " + varinatValueTranslated;
                            }
                        }
                    }
                }

            } else {
                defaultStr = getString(R.string.default_title_value);
            }
            boolean showvalues = true;
            if (defaultStr
                    .contains(getResources().getString(
                            R.string.default_title_value))) {
                showvalues = false;
            } else {
                if (displayConfig != null && !displayConfig.isNull("hide")) {
                    try {
                        String toHide = displayConfig.getString("hide");
                        switch (toHide) {
                            case "never":
                                showvalues = true;
                                break;
                            case "single_variant":
                                ArrayList<Variant> listOfVariants = getAvailableVariants();
                                if (listOfVariants != null && listOfVariants.size() > 1) {
                                    showvalues = true;
                                } else {
                                    showvalues = false;
                                }
                                break;
                            case "always":
                                showvalues = false;
                                break;
                        }
                    } catch (Exception e) {
                        showvalues = true;
                    }


                }
            }
            if (showvalues) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setCancelable(false);
                String addStr = TextUtils.isEmpty(defaultTranslatedStr) ? defaultStr : defaultTranslatedStr;
                String alert_messaage = getResources().getString(R.string.alert_message) + " " + addStr;
                if (hasQuantitySelector) {
                    alert_messaage = alert_messaage + "\n" + String.format(getString(R.string.quantity_alert_message), String.valueOf(quantity));
                }
                alert.setMessage(alert_messaage)
                        .setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        int which) {
                                        handleActions();

                                    }
                                })
                        .setNegativeButton(getString(R.string.btn_change),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        arg0.dismiss();
                                    }
                                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            } else {
                handleActions();
            }

        }
    }

    public class BlurTransformation implements Transformation {
        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap transform(Bitmap source) {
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
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            scriptIntrinsicBlur.setInput(input);

            // Set the blur radius
            scriptIntrinsicBlur.setRadius(25);

            // Start the ScriptIntrinisicBlur
            scriptIntrinsicBlur.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            source.recycle();

            return blurredBitmap;
        }

        @Override
        public String key() {
            return "blur";
        }
    }
}
