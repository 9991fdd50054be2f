package brirelix.android.app.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.codeforvictory.android.superimageview.SuperImageView;
import com.codeforvictory.android.superimageview.crop.CroppedImage;
import ecommerce.privaza.shopify.common.ImageUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.common.AppData;
import privaza.android.baselib.common.Utility;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.listener.EventListener;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import brirelix.android.app.helpers.AppConfigManager;
import brirelix.android.app.helpers.ImageLoader;

/**
 * Activity for a product's details. The method below rebuilds the variant option rows inside
 * basicInfoLayout and then brings the selected variant, its details and its images in line with
 * the current selections.
 */
public class ProductDetailsActivity extends BaseActivity implements EventListener {

    Context context = null;

    private LinearLayout basicInfoLayout;

    private LayoutInflater inflater;
    /**
     * Current selected value per option, indexed like the option list. Listed options get their
     * first value written in during rendering.
     */
    String[] optionNames;

    private TextView brandText;
    /**
     * Text color for the selected chip in the plain rendering.
     */
    private int selectedColor;

    ProductModel product = null;
    /**
     * Passed to the helper that filters options when options depend on each other.
     */
    boolean showOutOfStock = true;
    /**
     * When true, the next render skips the variant lookup once. The render clears it.
     */
    private boolean isInitialized;

    /**
     * Must hold only the "option_styles" array, because the style lookup reads this map's first
     * key.
     */
    private HashMap<String, JSONArray> jsonArrayCache = new HashMap<>();
    private HashMap<String, JSONObject> jsonObjectCache = new HashMap<>();
    /**
     * Style of the option currently being rendered. It is overwritten for each option.
     */
    JSONObject currentStyle = null;
    /**
     * Source of the custom swatch image URL template.
     */
    JSONObject couponJson;

    /**
     * Read for "variant_options_display_type" and "option_list".
     */
    private JSONObject variantDisplayConfig;

    /**
     * Read for "styles", "option_styles", "default" and the optional "shop_id".
     */
    JSONObject optionStyleConfig;

    /**
     * Its "icon" object's "show" flag controls the value row's start margin.
     */
    JSONObject iconConfig;

    int selectedOptionIndex = 0;
    String optionTitle = "";

    /**
     * Name of the option that is recorded as selected instead of rendered as a row.
     */
    private String preselectedOptionName = "";

    ArrayList<ProductOptions> productOptions;

    ArrayList<String> optionLabels;


    IntegrationsModel integrationModel;
    AppConfigManager dataBuilder;


    /**
     * Rebuilds every option row from scratch. It expects optionNames to hold one entry per option,
     * at the same index as prodOptionsList, because entry i is read as the current selection of
     * option i and is written for listed options. Rows are drawn from optionStyleConfig when it is
     * set, and as plain text chips when it is not.
     */
    final void renderVariantOptions() {
        String selectVariantTitle = getString(com.mikelau.croperino.R.string.select_varient) + " ";
        ArrayList<ProductOptions> prodOptionsList = productOptions;
        boolean displayOptions = true;

        // With dependent product options the helper filters the option list
        if (AppData.config.is_dependant_product_options()) {
            prodOptionsList = dataBuilder.getAvailableOptions(product, productOptions, optionNames, showOutOfStock);
        }

        // A single option carrying the default title value means the product has no real variants
        // to choose from, so the options are hidden.
        if (prodOptionsList != null && prodOptionsList.size() == 1 && prodOptionsList.get(0).getValues().contains(getString(com.mikelau.croperino.R.string.default_title_value))) {
            displayOptions = false;
        }

        JSONArray variantListedOptionName = null;
        if (variantDisplayConfig != null) {
            try {
                // A missing display type throws, and the catch keeps the visibility decided so
                // far.
                String display_type = variantDisplayConfig.getString("variant_options_display_type");
                switch (display_type) {
                    case "hide":
                        displayOptions = false;
                        // falls through: the listed option names are read as well
                    case "hide_listed_options":
                        if (!variantDisplayConfig.isNull("option_list")) {
                            variantListedOptionName = variantDisplayConfig.getJSONArray("option_list");
                        }
                        break;
                    // Options are hidden when the variant list is missing or holds fewer than two
                    // variants.
                    case "hide_single_variant":
                        if (product.getVariantList() == null || product.getVariantList().size() < 2) {
                            displayOptions = false;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception ignored) {
                //ignored
            }
        }
        // Snapshots taken once the display configuration has been applied. The else branch below
        // relies on displayOptions2.
        JSONArray altVariantListedOptionName = variantListedOptionName;
        boolean displayOptions2 = displayOptions;
        if (displayOptions && prodOptionsList != null && prodOptionsList.size() > 0) {
            ArrayList<ProductOptions> multiple_options = prodOptionsList;
            String opt_linked_with_variant = "", opt_linked_name = "", opt_linked_link = "";
            // A "variant_option" integration supplies the option name to attach a link to, plus
            // its icon and link. A details object that is not a JSON string leaves all three
            // empty, so no link row appears.
            if (integrationModel != null && integrationModel.getPosition().equals("variant_option") && integrationModel.getDetailsObject() != null) {
                try {
                    String detailsObj = (String) integrationModel.getDetailsObject();
                    JSONObject obj = new JSONObject(detailsObj);
                    if (obj.has("align_variant_name"))
                        opt_linked_with_variant = obj.getString("align_variant_name");
                    if (obj.has("icon_path")) opt_linked_name = obj.getString("icon_path");
                    if (obj.has("replace_link_macro"))
                        opt_linked_link = obj.getString("replace_link_macro");
                } catch (Exception ignored) {
                    //ignored
                }
            }
            // Existing rows are cleared so that repeated calls do not stack duplicate rows.
            basicInfoLayout.removeAllViews();
            basicInfoLayout.setVisibility(View.VISIBLE);
            //get page level style
            if (optionStyleConfig != null) {
                // All styled rendering shares this one try. A missing "styles", "option_styles" or
                // "default" key, or a style name that is not in "styles", silently stops the rest
                // of the options. Rows added before the failure stay, and the selection sync after
                // the loop still runs.
                try {
                    JSONObject stylesmap = optionStyleConfig.getJSONObject("styles");
                    JSONArray optionStyles = optionStyleConfig.getJSONArray("option_styles");

                    // The lookup further down reads the styles back from these caches rather than
                    // from optionStyleConfig.
                    jsonObjectCache.put("styles", stylesmap);
                    jsonArrayCache.put("option_styles", optionStyles);

                    String defaultStyle = optionStyleConfig.getString("default");
                    // A missing shop_id fills {store_id} with an empty string.
                    String shopId = (optionStyleConfig.has("shop_id")) ? optionStyleConfig.getString("shop_id") : "";

                    //render options
                    for (int i = 0; i < multiple_options.size(); i++) {
                        ProductOptions options1 = multiple_options.get(i);
                        //create list with variant selected
                        ArrayList<ProductOptions> listProductOptions = new ArrayList<>();
                        // Options without values produce no row at all.
                        if (options1.getValues().size() > 0) {

                            View inflate = inflater.inflate(2131558819, null);

                            RelativeLayout optionRelativelayout = inflate.findViewById(2131361868);
                            ImageView option_image = inflate.findViewById(2131361865);

                            applyLayoutConfig(optionRelativelayout, option_image);

                            FlowLayout flowView = inflate.findViewById(2131361862);

                            // When the icon is switched off, the value row is shifted to a fixed
                            // start margin. A malformed icon object is logged and the row is still
                            // drawn.
                            if (iconConfig != null && iconConfig.has("icon")) {
                                try {
                                    JSONObject iconObject = iconConfig.getJSONObject("icon");
                                    boolean show = iconObject.getBoolean("show");
                                    if (!show) {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flowView.getLayoutParams();
                                        layoutParams.setMarginStart((int) getResources().getDimension(2131165626));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            ArrayList<String> optionValues = options1.getValues();
                            String optionName = options1.getName();

                            // The preselected option gets no row. Its index, name and values are
                            // only recorded. If several options share that name, the last one
                            // wins.
                            if (!TextUtils.isEmpty(preselectedOptionName) && optionName.equals(preselectedOptionName)) {
                                selectedOptionIndex = i;

                                optionTitle = optionName;
                                optionLabels = optionValues;

                                if (!TextUtils.isEmpty(optionTitle)) {
                                    brandText.setText(optionTitle + " : " + optionName);
                                }
                                continue;
                            }

                            // Runs before the linked-option check. A listed option is therefore
                            // never rendered and never gets the link row. A preselected option has
                            // already left the loop above, so its optionNames entry is not forced
                            // here.
                            if (altVariantListedOptionName != null && altVariantListedOptionName.length() > 0) {
                                boolean display_of = false;
                                try {
                                    for (int altVrOp = 0; altVrOp < altVariantListedOptionName.length(); altVrOp++) {
                                        if (optionName.equals(altVariantListedOptionName.getString(altVrOp))) {
                                            //listed option: preselect its first value and hide it
                                            optionNames[i] = optionValues.get(0);
                                            display_of = true;
                                            break;
                                        }
                                    }
                                } catch (Exception ignored) {
                                    display_of = false;
                                }
                                if (display_of) {
                                    continue;
                                }
                            }

                            // integrationModel cannot be null here, because
                            // opt_linked_with_variant is filled only when it is set.
                            if (!TextUtils.isEmpty(opt_linked_with_variant) && opt_linked_with_variant.equals(optionName)) {
                                RelativeLayout linkedoptrelative = inflate.findViewById(2131361872);
                                ImageView linkedoptlinkicon = inflate.findViewById(2131361870);
                                linkedoptrelative.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(opt_linked_name))
                                    ImageLoader.instance.loadImage(context, linkedoptlinkicon, opt_linked_name);
                                if (!TextUtils.isEmpty(integrationModel.getLabel())) {
                                    TextView linkedoptname = inflate.findViewById(2131361871);
                                    linkedoptname.setText(integrationModel.getLabel());
                                    linkedoptname.setPaintFlags(linkedoptname.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                }
                                linkedoptrelative.setOnClickListener(new ReplaceLinkClickListener(this, opt_linked_link));
                            }

                            listProductOptions.add(prodOptionsList.get(i));

                            String namespace = "";
                            String imageSource = "";
                            JSONObject styleobj = jsonObjectCache.get("styles");
                            // Picks the style for this option by matching its untranslated name,
                            // ignoring case, against the option_styles entries. The first match
                            // wins, "default" maps to the page default style, and only the first
                            // object of the style's array is used.
                            if (jsonArrayCache != null && jsonArrayCache.size() > 0) {
                                // Takes whichever key the HashMap iterates first. The lookup is
                                // only correct while this cache holds nothing but the
                                // "option_styles" array.
                                String firstKey = jsonArrayCache.entrySet().iterator().next().getKey().toString();
                                JSONArray namespaceObj = jsonArrayCache.get(firstKey);
                                for (int z = 0; z < namespaceObj.length(); z++) {
                                    JSONObject option_values = namespaceObj.getJSONObject(z);
                                    if (option_values.getString("name").equalsIgnoreCase(optionName)) {
                                        namespace = namespaceObj.getJSONObject(z).getString("style");
                                        if (option_values.has("image_source"))
                                            imageSource = option_values.getString("image_source");
                                        if (namespace.equals("default")) {
                                            currentStyle = styleobj.getJSONArray(defaultStyle).getJSONObject(0);
                                            namespace = defaultStyle;
                                        } else
                                            currentStyle = styleobj.getJSONArray(namespace).getJSONObject(0);
                                        break;
                                    }
                                }
                            }
                            // An option with no option_styles entry falls back to the page default
                            // style. If that cannot be read either, namespace stays empty, no case
                            // of the switch below matches, and the row is added with its title
                            // only.
                            if (TextUtils.isEmpty(namespace)) {
                                try {
                                    if (jsonObjectCache != null && jsonObjectCache.containsKey("styles")) {
                                        currentStyle = jsonObjectCache.get("styles").getJSONArray(defaultStyle).getJSONObject(0);
                                        namespace = defaultStyle;
                                    }
                                } catch (Exception ignored) {
                                    //ignored
                                }
                            }

                            TextView title = inflate.findViewById(2131361867);
                            // Translation is applied after the style lookup and the listed-option
                            // matching, so both of those use the untranslated name. Only the title
                            // and the values shown come out translated.
                            if (AppData.flags.languageEnabled && AppData.config.getSelectedLanguage() != null && !TextUtils.isEmpty(AppData.config.getSelectedLanguage().getLanguage_namespace())) {
                                ArrayList<String> multiple_options_names = options1.getTranslated_values();
                                // Translated values are used only when their count matches the
                                // originals, so index j still lines up. For example, three values
                                // with two translations keep the originals.
                                if (multiple_options_names != null && multiple_options_names.size() == optionValues.size()) {
                                    optionValues = multiple_options_names;
                                }
                                if (!TextUtils.isEmpty(options1.getTranslated_name())) {
                                    optionName = options1.getTranslated_name();
                                }
                            }

                            // selectVariantTitle already ends with a space.
                            title.setText(String.format("%s%s", selectVariantTitle, optionName));
                            // The current selection of option i. It is empty or null when nothing
                            // is chosen.
                            String option_label = optionNames[i];

                            switch (namespace) {
                                case "button":
                                    for (int j = 0; j < optionValues.size(); j++) {
                                        View buttonItem = inflater.inflate(2131558823, null);
                                        String optValue = optionValues.get(j);
                                        // A null or unmatched selection leaves every button styled
                                        // as unselected.
                                        if (optValue.equals(option_label)) {
                                            dataBuilder.applyButtonStyle(currentStyle, "select", buttonItem, optValue, this, analyticsTracker);
                                        } else {
                                            dataBuilder.applyButtonStyle(currentStyle, "unselect", buttonItem, optValue, this, analyticsTracker);
                                        }
                                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                                                FlowLayout.LayoutParams.WRAP_CONTENT,
                                                FlowLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams.rightMargin = (int) getResources().getDimension(2131165628);
                                        layoutParams.topMargin = (int) getResources().getDimension(2131165628);
                                        buttonItem.setLayoutParams(layoutParams);
                                        buttonItem.setTag(optValue);
                                        buttonItem.setOnClickListener(new OptionClickListener(this, i));
                                        flowView.addView(buttonItem);
                                    }
                                    break;
                                case "drop_down":
                                    try {
                                        View dropDownItem = inflater.inflate(2131558550, null);
                                        TextView dpTv = dropDownItem.findViewById(2131363524);
                                        RelativeLayout dpRel = dropDownItem.findViewById(2131362730);
                                        // "size", "border_color_*", "background_color_unselected"
                                        // and "radius" are required, and colors are stored without
                                        // "#". A missing key or a color that does not parse drops
                                        // this dropdown view, but the row is still added.
                                        String size = currentStyle.getString("size");
                                        int radius = getResources().getDimensionPixelSize(2131165637);
                                        int borderWidth = getResources().getDimensionPixelSize(2131165627);
                                        switch (size) {
                                            case "xs":
                                                dpTv.setTextSize(getResources().getDimensionPixelSize(2131165649));
                                                break;
                                            case "sm":
                                                dpTv.setTextSize(getResources().getDimensionPixelSize(2131165652));
                                                break;
                                            case "md":
                                                dpTv.setTextSize(getResources().getDimensionPixelSize(2131165654));
                                                break;
                                            case "lg":
                                                dpTv.setTextSize(getResources().getDimensionPixelSize(2131165656));
                                                break;
                                            default:
                                                // An unknown size sets the text size to 0.
                                                dpTv.setTextSize(0);
                                                break;
                                        }
                                        String text_color = "";
                                        String background_color = "";
                                        String border_color = "";
                                        //set the initial button name
                                        if (!TextUtils.isEmpty(option_label)) {
                                            dpTv.setText(option_label);
                                            border_color = currentStyle.getString("border_color_selected");
                                        } else {
                                            border_color = currentStyle.getString("border_color_unselected");
                                            dpTv.setText(selectVariantTitle + " " + optionName);
                                        }
                                        //if custom text color option given then setting it
                                        if (currentStyle.has("font_color_unselected")) {
                                            text_color = currentStyle.getString("font_color_unselected");
                                            dpTv.setTextColor(Color.parseColor("#" + text_color));
                                        }
                                        dpTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131230953, 0);
                                        background_color = currentStyle.getString("background_color_unselected");
                                        GradientDrawable gd = new GradientDrawable();
                                        gd.setColor(Color.parseColor("#" + background_color));
                                        String _radius = currentStyle.getString("radius");
                                        if (_radius.equalsIgnoreCase("rounded")) {
                                            gd.setCornerRadius((radius));
                                        }
                                        //text transformation lowercase uppercase and capitalize are supported
                                        if (currentStyle.has("text")) {
                                            String text = currentStyle.getString("text");
                                            // Must run after the label text is set, because
                                            // "capitalize" rewrites the text already in the view.
                                            switch (text) {
                                                case "capitalize":
                                                    dpTv.setText(this.analyticsTracker.capitalize(dpTv.getText().toString()));
                                                    break;
                                                case "uppercase":
                                                    dpTv.setAllCaps(true);
                                                    break;
                                                case "lowercase":
                                                    dpTv.setAllCaps(false);
                                                    break;
                                            }
                                        }
                                        // A double border fills and pads the outer layout with the
                                        // border color. Right and bottom padding are twice the
                                        // border width, for example 2, 2, 4, 4 for a 2 px border.
                                        // The color set on dpTv here is replaced when gd is
                                        // applied below.
                                        if (currentStyle.has("border")) {
                                            String border = currentStyle.getString("border");
                                            if (border.equals("single")) {
                                                gd.setStroke(borderWidth, Color.parseColor("#" + border_color));
                                            } else if (border.equals("double")) {
                                                dpTv.setBackgroundColor(Color.parseColor("#" + border_color));
                                                dpRel.setBackgroundColor(Color.parseColor("#" + border_color));
                                                dpRel.setPadding(borderWidth, borderWidth, 2 * borderWidth, 2 * borderWidth);
                                                GradientDrawable shape = new GradientDrawable();
                                                shape.setColor(Color.parseColor("#" + border_color));
                                                if (_radius.equalsIgnoreCase("rounded")) {
                                                    shape.setCornerRadius((radius));
                                                }
                                                dpRel.setBackground(shape);
                                            }
                                        }
                                        dpTv.setBackground(gd);
                                        // The listener receives the values and name as displayed,
                                        // so they may be translated.
                                        dpTv.setOnClickListener(new SwatchClickListener(this, optionValues, optionName, i));
                                        flowView.addView(dropDownItem);
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                    break;
                                case "swatch":
                                    try {
                                        int swatchSize = getResources().getDimensionPixelSize(2131165646);
                                        int borderAmount = getResources().getDimensionPixelSize(2131165627);
                                        for (int j = 0; j < optionValues.size(); j++) {
                                            View inflate1 = inflater.inflate(2131558822, null);
                                            String value = optionValues.get(j);
                                            TextView highLightTV = inflate1.findViewById(2131363437);
                                            SuperImageView imageTumbnail = inflate1.findViewById(2131362099);
                                            RelativeLayout swatchLayoutRel = inflate1.findViewById(2131362764);
                                            CardView cardView = inflate1.findViewById(2131362765);
                                            ProgressBar loading_progress = inflate1.findViewById(2131363565);
                                            loading_progress.setVisibility(View.VISIBLE);
                                            String shape = "";
                                            String border_color = "";

                                            RelativeLayout rel = inflate1.findViewById(2131362766);
                                            //select selected and unselected colors
                                            if (value.equals(option_label)) {
                                                border_color = currentStyle.getString("border_color_selected");
                                            } else
                                                border_color = currentStyle.getString("border_color_unselected");
                                            // without shape and size the swatch keeps a zero size
                                            int height = 0, width = 0;
                                            if (currentStyle.has("shape") && currentStyle.has("size")) {
                                                shape = currentStyle.getString("shape");
                                                String size = currentStyle.getString("size");
                                                switch (shape) {
                                                    case "landscape":
                                                        switch (size) {
                                                            case "sm":
                                                                height = (int) getResources().getDimension(2131165644);
                                                                width = (int) getResources().getDimension(2131165653);
                                                                break;
                                                            case "md":
                                                                height = (int) getResources().getDimension(2131165647);
                                                                width = (int) getResources().getDimension(2131165657);
                                                                break;
                                                            case "lg":
                                                                // For a large landscape swatch the width is twice
                                                                // the height dimension. For example, a 40 px
                                                                // dimension gives a 40 x 80 swatch.
                                                                height = (int) getResources().getDimension(2131165650);
                                                                width = (int) getResources().getDimension(2131165650) * 2;
                                                                break;
                                                        }
                                                        break;
                                                    case "portrait":
                                                        switch (size) {
                                                            case "sm":
                                                                height = (int) getResources().getDimension(2131165650);
                                                                width = (int) getResources().getDimension(2131165644);
                                                                break;
                                                            case "md":
                                                                height = (int) getResources().getDimension(2131165655);
                                                                width = (int) getResources().getDimension(2131165650);
                                                                break;
                                                            case "lg":
                                                                // For a large portrait swatch the height is twice
                                                                // this dimension, while the width comes from a
                                                                // separate one.
                                                                height = (int) getResources().getDimension(2131165648) * 2;
                                                                width = (int) getResources().getDimension(2131165655);
                                                                break;
                                                        }
                                                        break;
                                                    case "square":
                                                    case "circle":
                                                        switch (size) {
                                                            case "sm":
                                                                height = (int) getResources().getDimension(2131165644);
                                                                width = height;
                                                                break;
                                                            case "md":
                                                                height = (int) getResources().getDimension(2131165648);
                                                                width = height;
                                                                break;
                                                            case "lg":
                                                                height = (int) getResources().getDimension(2131165653);
                                                                width = height;
                                                                break;
                                                        }
                                                        break;
                                                }
                                            }
                                            // The scale is added to the view's current scale. A
                                            // freshly inflated view starts at 1, so "200%" gives 2
                                            // and "300%" gives 3. Any other value adds 0.
                                            if (currentStyle.has("scale")) {
                                                String scale = currentStyle.getString("scale");
                                                float scaleVal = 0;
                                                switch (scale) {
                                                    case "200%":
                                                        scaleVal = 1;
                                                        break;
                                                    case "300%":
                                                        scaleVal = 2;
                                                        break;
                                                }
                                                float scaleX = imageTumbnail.getScaleX();
                                                float scaleY = imageTumbnail.getScaleY();
                                                imageTumbnail.setScaleX(scaleX + scaleVal);
                                                imageTumbnail.setScaleY(scaleY + scaleVal);
                                            }
                                            GradientDrawable gd = new GradientDrawable();
                                            GradientDrawable gd1 = new GradientDrawable();
                                            // Only "circle" gets oval drawables and an oval card
                                            // background. Every other shape, including an empty
                                            // one, is drawn as a rectangle.
                                            if (shape.equals("circle")) {
                                                gd.setShape(GradientDrawable.OVAL);
                                                gd1.setShape(GradientDrawable.OVAL);
                                                GradientDrawable shape1 = new GradientDrawable();
                                                shape1.setShape(GradientDrawable.OVAL);
                                                cardView.setBackground(shape1);
                                            } else {
                                                gd.setShape(GradientDrawable.RECTANGLE);
                                                gd1.setShape(GradientDrawable.RECTANGLE);
                                            }
                                            // "radius" is required. Only "rounded", ignoring case,
                                            // rounds the corners, and it uses the swatch dimension
                                            // as the radius.
                                            String radius = currentStyle.getString("radius");
                                            if (radius.equalsIgnoreCase("rounded")) {
                                                gd.setCornerRadius(swatchSize);
                                                gd1.setCornerRadius(swatchSize);
                                                cardView.setRadius(swatchSize);
                                            }
                                            // The style must have a "border" key. Without it,
                                            // getString throws and the remaining swatches of this
                                            // option are dropped.
                                            if (currentStyle.getString("border").equalsIgnoreCase("single")) {
                                                gd.setStroke(borderAmount, Color.parseColor("#" + border_color));
                                                swatchLayoutRel.setPadding(borderAmount, borderAmount, borderAmount, borderAmount);
                                            }
                                            // A double border strokes both the inner and the outer
                                            // drawable. The outer layout is padded twice as much.
                                            // For example, a 2 px border gives 2 px of inner
                                            // padding and 4 px of outer padding.
                                            if (currentStyle.getString("border").equalsIgnoreCase("double")) {

                                                gd1.setStroke(borderAmount, Color.parseColor("#" + border_color));
                                                swatchLayoutRel.setPadding(borderAmount, borderAmount, borderAmount, borderAmount);
                                                gd.setStroke(borderAmount, Color.parseColor("#" + border_color));
                                                rel.setPadding(2 * borderAmount, 2 * borderAmount, 2 * borderAmount, 2 * borderAmount);
                                                rel.setBackground(gd1);

                                            }

                                            // The size is applied only after the shape and size
                                            // switch. An unknown shape or size leaves it at 0 x 0.
                                            swatchLayoutRel.getLayoutParams().height = height;
                                            swatchLayoutRel.getLayoutParams().width = width;
                                            swatchLayoutRel.setBackground(gd);
                                            //setting the image options according to size, shape etc.
                                            String swatchImageUrl = "";

                                            // Custom images come from the template in couponJson,
                                            // with the {store_id}, {option_name_ascii} and
                                            // {variant_name_ascii} placeholders filled in. The
                                            // option name used here may already be the translated
                                            // one. If couponJson or its key is missing, the
                                            // exception ends the swatches for this option.
                                            if (!TextUtils.isEmpty(imageSource) && imageSource.equals("custom_image")) {
                                                swatchImageUrl = couponJson.getString("custom_swatch_image_url");
                                                swatchImageUrl = swatchImageUrl.replace("{store_id}", shopId);
                                                swatchImageUrl = swatchImageUrl.replace("{option_name_ascii}", Utility.toAscii(optionName));
                                                swatchImageUrl = swatchImageUrl.replace("{variant_name_ascii}", Utility.toAscii(value));
                                            } else {
                                                // Builds the selection prefix up to this option: the
                                                // earlier options' current values, with this
                                                // swatch's value at position i. Later options are
                                                // ignored. For example, i = 2, optionNames {"M",
                                                // "Cotton", ...} and value "Red" give {"M",
                                                // "Cotton", "Red"}. When i is 0 the array is just
                                                // {value}.
                                                String[] selectedColorVariant = new String[i + 1];
                                                for (int k = 0; k <= i; k++) {
                                                    if (i == 0) {
                                                        selectedColorVariant[k] = value;
                                                    } else {
                                                        if (k != i)
                                                            selectedColorVariant[k] = optionNames[k];
                                                        else selectedColorVariant[k] = value;
                                                    }
                                                }
                                                swatchImageUrl = dataBuilder.getVariantImageUrl(product, selectedColorVariant);
                                                // The image is sized only when a variant image was
                                                // found. Otherwise the URL stays empty.
                                                if (!TextUtils.isEmpty(swatchImageUrl)) {

                                                    String scaleType = "";
                                                    if (currentStyle.has("scale")) {
                                                        String scale = currentStyle.getString("scale");

                                                        switch (scale) {
                                                            case "200%":
                                                                scaleType = "2x";
                                                                break;
                                                            case "300%":
                                                                scaleType = "3x";
                                                                break;
                                                        }
                                                    }
                                                    String position = "";
                                                    if (currentStyle.has("position")) {
                                                        String pos = currentStyle.getString("position");
                                                        switch (pos) {
                                                            case "top":
                                                                position = "crop_top";
                                                                break;
                                                            case "left":
                                                                position = "crop_left";
                                                                break;
                                                            case "right":
                                                                position = "crop_right";
                                                                break;
                                                            case "bottom":
                                                                position = "crop_bottom";
                                                                break;
                                                            case "center":
                                                                position = "crop_center";
                                                                break;
                                                        }
                                                    }

                                                    swatchImageUrl = ImageUtility.getSizedImageUrl(swatchImageUrl, width, height, position, scaleType);
                                                    // Turns any "%40" in the sized URL back into "@".
                                                    swatchImageUrl = swatchImageUrl.replaceAll("%40", "@");

                                                } else {
                                                    swatchImageUrl = "";
                                                }
                                            }

                                            RequestBuilder requestBuilder = Glide.with(context).a();
                                            requestBuilder.a(swatchImageUrl);
                                            String loading_shape = shape;
                                            ((RequestBuilder) requestBuilder.b(com.mikelau.croperino.R.drawable.icon_product_no_image)).a(new SwatchImageLoadListener(this, loading_progress, imageTumbnail, loading_shape));
                                            // The crop type is set only for custom images. It
                                            // stays -1 when the style has no position or an
                                            // unknown one.
                                            if (!TextUtils.isEmpty(imageSource) && imageSource.equals("custom_image")) {
                                                int cropType = -1;
                                                if (currentStyle.has("position")) {
                                                    String pos = currentStyle.getString("position");
                                                    switch (pos) {
                                                        case "top":
                                                            cropType = 6;
                                                            break;
                                                        case "left":
                                                            cropType = 1;
                                                            break;
                                                        case "right":
                                                            cropType = 4;
                                                            break;
                                                        case "bottom":
                                                            cropType = 7;
                                                            break;
                                                        case "center":
                                                            cropType = 6;
                                                            break;
                                                    }
                                                }
                                                // requireNonNull throws when the thumbnail has no
                                                // CroppedImage feature. The catch below then ends
                                                // the swatches for this option, but the row is still
                                                // added.
                                                Objects.requireNonNull(imageTumbnail.getFeature(CroppedImage.class)).setCropType(cropType);
                                                imageTumbnail.invalidate();
                                            }
                                            // Values are rendered as HTML. An empty value shows a
                                            // single space.
                                            if (!TextUtils.isEmpty(value)) {
                                                highLightTV.setText(Html.fromHtml(value));
                                            } else {
                                                highLightTV.setText(" ");
                                            }

                                            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                                                    FlowLayout.LayoutParams.WRAP_CONTENT,
                                                    FlowLayout.LayoutParams.WRAP_CONTENT);
                                            layoutParams.rightMargin = (int) getResources().getDimension(2131165649);
                                            layoutParams.topMargin = (int) getResources().getDimension(2131165628);
                                            inflate1.setLayoutParams(layoutParams);
                                            inflate1.setTag(value);
                                            inflate1.setOnClickListener(new OptionValueClickListener(this, i, altVariantListedOptionName));
                                            flowView.addView(inflate1);
                                        }
                                    } catch (Exception e) {
                                        //ignored
                                    }
                                    break;
                            }
                            // The row is added even when its style case failed part way through.
                            basicInfoLayout.addView(inflate);
                        }
                    }
                } catch (Exception ignored) {
                }
            } else {
                for (int i = 0; i < multiple_options.size(); i++) {
                    ProductOptions options1 = multiple_options.get(i);
                    if (options1.getValues().size() > 0) {
                        View inflate = inflater.inflate(2131558819, null);
                        FlowLayout flowView = inflate.findViewById(2131361862);

                        if (iconConfig != null && iconConfig.has("icon")) {
                            try {
                                JSONObject iconObject = iconConfig.getJSONObject("icon");
                                boolean show = iconObject.getBoolean("show");
                                if (!show) {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flowView.getLayoutParams();
                                    layoutParams.setMarginStart((int) getResources().getDimension(2131165626));
                                }

                            } catch (Exception e) {
                                //ignored
                            }
                        }

                        ArrayList<String> optionValues = options1.getValues();
                        String optionName = options1.getName();

                        if (!TextUtils.isEmpty(preselectedOptionName) && optionName.equals(preselectedOptionName)) {
                            selectedOptionIndex = i;

                            optionTitle = optionName;
                            optionLabels = optionValues;

                            if (!TextUtils.isEmpty(optionTitle)) {
                                brandText.setText(optionTitle + " : " + optionName);
                            }
                            continue;
                        }

                        // In this path the link row is set up before the listed-option check. A
                        // listed option still skips the row, because it leaves the loop before the
                        // row is added.
                        if (!TextUtils.isEmpty(opt_linked_with_variant) && opt_linked_with_variant.equals(optionName)) {
                            RelativeLayout linkedoptrelative = inflate.findViewById(2131361872);
                            ImageView linkedoptlinkicon = inflate.findViewById(2131361870);
                            linkedoptrelative.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(opt_linked_name))
                                ImageLoader.instance.loadImage(context, linkedoptlinkicon, opt_linked_name);
                            if (!TextUtils.isEmpty(integrationModel.getLabel())) {
                                TextView linkedoptname = inflate.findViewById(2131361871);
                                linkedoptname.setText(integrationModel.getLabel());
                                linkedoptname.setPaintFlags(linkedoptname.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            }
                            linkedoptrelative.setOnClickListener(new LinkedOptionClickListener(this, opt_linked_link));
                        }

                        RelativeLayout optionRelativelayout = inflate.findViewById(2131361868);
                        ImageView option_image = inflate.findViewById(2131361865);
                        applyLayoutConfig(optionRelativelayout, option_image);

                        boolean display_of = false;
                        if (altVariantListedOptionName != null && altVariantListedOptionName.length() > 0) {
                            try {
                                for (int altVrOp = 0; altVrOp < altVariantListedOptionName.length(); altVrOp++) {
                                    if (optionName.equals(altVariantListedOptionName.getString(altVrOp))) {
                                        //listed option: preselect its first value and hide it
                                        optionNames[i] = optionValues.get(0);
                                        display_of = true;
                                        break;
                                    }
                                }
                            } catch (Exception ignored) {
                                display_of = false;
                            }
                            if (display_of) {
                                continue;
                            }
                        }

                        if (AppData.flags.languageEnabled && AppData.config.getSelectedLanguage() != null && !TextUtils.isEmpty(AppData.config.getSelectedLanguage().getLanguage_namespace())) {
                            ArrayList<String> multiple_options_names = options1.getTranslated_values();
                            if (multiple_options_names != null && multiple_options_names.size() == optionValues.size()) {
                                optionValues = multiple_options_names;
                            }
                            if (!TextUtils.isEmpty(options1.getTranslated_name())) {
                                optionName = options1.getTranslated_name();
                            }
                        }

                        TextView title = inflate.findViewById(2131361867);
                        title.setText(String.format("%s%s", selectVariantTitle, optionName));
                        String option_label = optionNames[i];
                        for (int j = 0; j < optionValues.size(); j++) {
                            View inflate1 = inflater.inflate(2131558824, null);
                            TextView highLightTV = inflate1.findViewById(2131363230);
                            String value = optionValues.get(j);
                            //select selected and unselected colors
                            if (value.equals(option_label)) {
                                inflate1.setBackground(getResources().getDrawable(2131231245));
                                highLightTV.setTextColor(selectedColor);
                            }
                            if (!TextUtils.isEmpty(value)) {
                                highLightTV.setText(Html.fromHtml(value));
                            } else {
                                highLightTV.setText(" ");
                            }
                            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                                    FlowLayout.LayoutParams.WRAP_CONTENT,
                                    FlowLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.rightMargin = (int) getResources().getDimension(2131165628);
                            layoutParams.topMargin = (int) getResources().getDimension(2131165628);
                            inflate1.setLayoutParams(layoutParams);
                            inflate1.setTag(value);
                            inflate1.setOnClickListener(new DropDownOptionClickListener(this, i, altVariantListedOptionName));
                            flowView.addView(inflate1);
                        }
                        basicInfoLayout.addView(inflate);
                    }
                }
            }

            // A true isInitialized skips the variant lookup for this call only. The flag is
            // cleared right after, so every later call runs findSelectedVariantIndex again unless
            // something sets the flag first.
            if (!isInitialized) {
                findSelectedVariantIndex();
            }
            isInitialized = false;
            // Order: variant details first, then variant info, then the image for the selection.
            updateVariantDetails();
            bindVariantInfo();
            changeImageOnVariantSelection();
        } else {

            // This branch is reached in two cases: options were turned off by configuration, or
            // the option list is null or empty. displayOptions2 tells them apart. Only hidden
            // options re-run the selection lookup and the image change. An empty list only
            // refreshes the details.
            if (!displayOptions2) {
                if (!isInitialized) {
                    findSelectedVariantIndex();
                }
                isInitialized = false;
                changeImageOnVariantSelection();
            }

            updateVariantDetails();
            basicInfoLayout.removeAllViews();
            basicInfoLayout.setVisibility(View.GONE);
        }
    }
}
