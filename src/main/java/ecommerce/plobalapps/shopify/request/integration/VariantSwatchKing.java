/*
 * Runs the inherited fetch with its own preference key, so its settings sit beside those of
 * VariantImageAutomator without replacing them.
 */
package ecommerce.plobalapps.shopify.request.integration;

import android.content.Context;

import org.json.JSONObject;

/**
 * Fetches the Variant Swatch King settings of the shop from the integration's "url" and keeps
 * them under "variant_swatch_king_config", as VariantImageAutomator does for its own.
 */
public class VariantSwatchKing extends VariantImageAutomator {

    public VariantSwatchKing(Context context, JSONObject integration) {
        super(context, integration, "variant_swatch_king_config");
    }
}
