/*
 * Wraps a blocking translation request in an RxJava Observable made with fromCallable. Nothing
 * runs until subscription, on whatever scheduler the caller picks. The callable reads the product
 * and query values from the Bundle and calls the backend. It writes the translated fields onto the
 * product it read and emits that product.
 */
package privaza.android.baselib.data.tasks;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.Utility;
import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.Request;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;

/**
 * Fetches a product's translations into the selected language (backend translations/products,
 * with the product id ("ID"), the fields wanted ("TYPE") and the language's namespace) and puts
 * them on the product ("OBJECT"): title, description and the options' names and values.
 */
public class ProductTranslationTask {
    private final Context context;
    private final Bundle params;

    public ProductTranslationTask(Context context, Bundle params) {
        this.context = context.getApplicationContext();
        this.params = params;
    }

    public Observable<ProductModel> request() {
        return Observable.fromCallable(() -> {
            // The product read here is changed in place and is the object emitted as the result.
            ProductModel product = params.getParcelable("OBJECT");
            // The namespace comes from the shared AppSession configuration. A null selected
            // language throws, and the Observable reports it as an error.
            HttpUrl url = HttpUrl.get(Utility.getInstance(context).getBackendUrl() + "translations/products").newBuilder()
                    .addQueryParameter("id", params.getString("ID")).addQueryParameter("type", params.getString("TYPE"))
                    .addQueryParameter("namespace", AppSession.config.getSelectedLanguage().getLanguage_namespace()).build();
            // A failed request or a non-JSON reply throws inside the callable, and subscribers
            // receive it through onError.
            JSONObject translation = new JSONObject(ApiProvider.getInstance().execute(context, new Request.Builder().url(url).build()));
            product.product_selected_lang_title = translation.optString("title");
            product.product_selected_lang_description = translation.optString("description");
            JSONArray options = translation.optJSONArray("options");
            // Options are paired by position, up to the shorter list, and extra product options
            // keep their old translations. Example: 3 translated options against 2 product options
            // update only the first 2.
            for (int i = 0; options != null && product.getOptionList() != null && i < Math.min(options.length(), product.getOptionList().size()); i++) {
                ProductOptions option = product.getOptionList().get(i);
                option.setTranslated_name(options.getJSONObject(i).optString("name"));
                JSONArray values = options.getJSONObject(i).optJSONArray("values");
                ArrayList<String> translated = new ArrayList<>();
                // Missing values give an empty list, which replaces any values translated before.
                for (int v = 0; values != null && v < values.length(); v++) {
                    translated.add(values.getString(v));
                }
                option.setTranslated_values(translated);
            }
            return product;
        });
    }
}
