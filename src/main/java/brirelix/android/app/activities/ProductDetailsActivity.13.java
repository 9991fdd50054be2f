package brirelix.android.app.activities;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import com.squareup.picasso.Transformation;
import org.json.JSONObject;
import privaza.android.baselib.listeners.EventListener;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.ProductVariantResolver;
import brirelix.android.app.utils.AnalyticsLogger;

public class ProductDetailsActivity extends BaseActivity implements EventListener {

    private ProductVariantResolver variantResolver;
    String variantId = "";

    ProductModel product = null;
    private Bitmap placeholderBitmap = null;
    private boolean inWishlist = false;


    public class BlurTransformation implements Transformation {

        private RenderScript renderScript;

        public BlurTransformation(Context context) {

            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // The blur runs on a mutable ARGB_8888 copy. This matches the U8_4 element and lets
            // output.copyTo write the result back into it.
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
            scriptIntrinsicBlur.setRadius(25f);

            // Start the ScriptIntrinisicBlur
            scriptIntrinsicBlur.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            // Picasso requires the input to be recycled when a different bitmap is returned. The
            // blur has already been copied out, so the source is no longer needed.
            source.recycle();

            return blurredBitmap;
        }

        @Override
        public String key() {
            // Picasso puts this key into its cache key. Every instance shares "blur", so a change
            // to the radius also needs a new key, or stale cached results will be served.
            return "blur";
        }
    }


    private class FileChooserChromeClient extends WebChromeClient {

        public FileChooserChromeClient() {}

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Cancel any pending chooser before keeping the new callback
            if (ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }
            ProductDetailsActivity.this.filePathCallback = filePathCallback;
            // Returning true means this activity must later call filePathCallback, with null if no
            // file is picked.
            return true;
        }
    }

    class AddToCartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                JSONObject data = new JSONObject();
                String type = "add_to_cart";
                // With no variants, the type stays "add_to_cart".
                if(product.getVariantList()== null || product.getVariantList().size()<=0){
                    //Without variant
                } else {
                    Variant selectedVariant = variantResolver.findVariant(product,variantId);
                    // If variantId matches no variant, the type also stays "add_to_cart".
                    if(selectedVariant!=null && selectedVariant.isAddedToCart()){
                        type = "go_to_cart";
                    }
                }
                data.put("type",type);
                dispatchObserverAction("cta_click", data, new AddToCartCtaCallback(this));
                AnalyticsLogger.log("PDPg-AddToCartClickListener-onClick-variant-id-" + variantId);
            } catch (Exception e) {
                new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.CATEGORY,
                        ErrorConstants.SUB_CATEGORY, ProductDetailsActivity.this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * This inner Handler keeps a reference to the activity, and the lint warning about that is
     * suppressed.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message response) {
            switch (response.what) {
                case 9:
                    handleCheckoutResponse(response);
                    break;
                case 10:
                    handleRequestStatus(response);
                    break;
                case 16:
                    handleLoginResult(response);
                    break;
                case 31:
                    handleValidateResponse(response);
                    break;
                case 43:
                    handleAddToCartResult(response);
                    break;
                case 50:
                    handleDescriptionResult(response);
                    break;
                case 59:
                    handleRecommendationResult(response);
                    break;
                // Codes not listed here go to Handler's default handling.
                default:
                    super.handleMessage(response);
                    break;
            }
        }
    }

    private class WishListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The loading text follows the current inWishlist value, which this listener does not
            // change.
            if (!inWishlist) {
                showLoading(ProductDetailsActivity.this.getResources().getString(com.mikelau.croperino.R.string.adding_to_wishlist));
            } else {
                showLoading(ProductDetailsActivity.this.getResources().getString(com.mikelau.croperino.R.string.remove_from_wishlist));
            }
            AnalyticsLogger.log("PDPg-WishListClickListener-onClick");
            Bundle extra = new Bundle();
            extra.putString("TAG", ProductDetailsActivity.this.getString(com.mikelau.croperino.R.string.add));
            extra.putParcelable(ProductDetailsActivity.this.getString(com.mikelau.croperino.R.string.wish_list), product);
            performAction(10, extra);
        }
    }

}
