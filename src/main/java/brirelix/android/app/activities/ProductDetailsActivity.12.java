package brirelix.android.app.activities;

/**
 * The rest of ProductDetailsActivity that opens LoginActivity (the web bridge's redirect to the login or register screen), to
 * move into the class with that screen (the buy-now issue). This method goes into JavascriptBridge.
 */
public class ProductDetailsActivity extends BaseActivity implements EventListener {

    public class JavascriptBridge extends BridgeBase {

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

    }
}
