/*
 * Adapter that builds each product card in code: a square image, the title below it at the same
 * width, and the price under that. The price comes from the first variant through
 * AnalyticsTracker.formatPrice, and Picasso loads the image. A tap opens ProductDetailsActivity
 * with the product under TAG and the source screen under "SOURCE PAGE".
 */
package brirelix.android.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;

import brirelix.android.app.activities.AnalyticsTracker;
import brirelix.android.app.activities.ProductDetailsActivity;
import privaza.android.baselib.model.ProductModel;

/**
 * A row of product cards (image, title, price) for a recommendation carousel; a tap opens the
 * product. type names the carousel (e.g. Upsell), sourceScreen the screen it is on.
 */
public class RelatedProductsAdapter extends RecyclerView.Adapter<RelatedProductsAdapter.Holder> {
    private final Context context;
    private final ArrayList<ProductModel> products;
    private final String type, sourceScreen;

    public RelatedProductsAdapter(Context context, ArrayList<ProductModel> products, String type, String sourceScreen, JSONObject config) {
        this.context = context;
        this.products = products;
        this.type = type;
        this.sourceScreen = sourceScreen;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, price;

        Holder(LinearLayout card, ImageView image, TextView title, TextView price) {
            super(card);
            this.image = image;
            this.title = title;
            this.price = price;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 120 dp in pixels, so 240 px at density 2. It is used as the image's width and height and
        // as the title's width, so long titles wrap.
        int size = (int) (120 * parent.getResources().getDisplayMetrics().density);
        LinearLayout card = new LinearLayout(parent.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(parent.getContext());
        card.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView title = new TextView(parent.getContext());
        TextView price = new TextView(parent.getContext());
        card.addView(title, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        card.addView(price);
        return new Holder(card, image, title, price);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ProductModel product = products.get(position);
        holder.title.setText(product.getTitle());
        // The price shown is the first variant's. A product with no variants gets no price text
        // here.
        if (product.getVariantList() != null && !product.getVariantList().isEmpty()) {
            holder.price.setText(AnalyticsTracker.formatPrice(String.valueOf(product.getVariantList().get(0).getPrice()), "product.price"));
        }
        // Without an image source, Picasso is not called for this card.
        if (product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc())) {
            Picasso.with(context).load(product.getImageInfo().getSrc()).into(holder.image);
        }
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ProductDetailsActivity.class);
            // The product travels as an intent extra, which requires ProductModel to be Parcelable
            // or Serializable.
            intent.putExtra("TAG", product);
            intent.putExtra("SOURCE PAGE", sourceScreen);
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
            // activity, such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
