package brirelix.android.app.activities;

/**
 * The rest of ProductDetailsActivity that opens LoginActivity (the buy-now checkout routes), to
 * move into the class with that screen (the buy-now issue). MessageHandler gets the case
 * {@code case 16: ProductDetailsActivity.this.handleLoginResult(msg); break;} with it.
 */
public class ProductDetailsActivity extends BaseActivity implements EventListener {

    /**
     * Handle the login actions
     */
    private void handleLoginResult(Message msg) {
        try {

            Bundle loginData = msg.getData();
            boolean loginResponse = loginData
                    .getBoolean("REQUEST_STATUS");
            loadingLayout.setVisibility(View.GONE);
            if (!loginResponse) {
                if (ConnectivityChecker.isConnected()) {
                    showLoadFailedDialog();
                } else {
                    showValidationFailed(getString(com.mikelau.croperino.R.string.check_internet));
                }
                return;
            }
            String Tag = loginData
                    .getString("ID");
            if (!Tag
                    .equalsIgnoreCase(getString(com.mikelau.croperino.R.string.get_view_type))) {
                return;
            }
            // The same string resource is both the expected ID and the key of the native-checkout
            // flag.
            boolean isNativeCheckoutForUserPresent = loginData.getBoolean(getString(com.mikelau.croperino.R.string.get_view_type));
            if (isNativeCheckoutForUserPresent) {
                if (loginData.containsKey("TAG")) {
                    String isNativeCheckoutAvailableForUser = loginData
                            .getString("TAG");
                    // With checkout version "version_1", the bottom sheet opens for any TAG value,
                    // and the required/optional checks below are skipped.
                    if (!TextUtils.isEmpty(ErrorConstants.checkoutVersion)
                            && ErrorConstants.checkoutVersion.equalsIgnoreCase("version_1")) {
                        showCheckoutSheet(isNativeCheckoutAvailableForUser);
                    } else if (isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(com.mikelau.croperino.R.string.required)) || isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(com.mikelau.croperino.R.string.optional))) {
                        boolean isLogin = loginData.getBoolean(getString(com.mikelau.croperino.R.string.is_user_loged_in));
                        if (isLogin) {
                            initPlaceholder();
                            float price = getSelectedPrice();
                            Intent placeOrderActivity = new Intent(this, OnePageCheckoutActivity.class);
                            if (orderAttributes.size() != 0) {
                                placeOrderActivity.putExtra("order_attributes", orderAttributes);
                            }
                            if (actionParams.containsKey("setCheckoutBehaviourWithAddress")) {
                                placeOrderActivity.putExtra("hooks", actionParams);
                            }
                            placeOrderActivity.putExtra(getString(com.mikelau.croperino.R.string.tag_is_from_buy_now), true);
                            placeOrderActivity.putExtra("payment_amount", price);
                            // Request codes 300, 201 and 203 identify which screen returned in
                            // onActivityResult. Keep them distinct.
                            startActivityForResult(placeOrderActivity, 300);
                            overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_slide_down);
                        } else {
                            float price = getSelectedPrice();
                            Intent intent = new Intent(this, LoginActivity.class);
                            if (actionParams.containsKey("setCheckoutBehaviourWithAddress")) {
                                intent.putExtra("hooks", actionParams);
                            }
                            if (orderAttributes.size() != 0) {
                                intent.putExtra("order_attributes", orderAttributes);
                            }
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(com.mikelau.croperino.R.string.tag_is_from_buy_now), true);
                            intent.putExtra("payment_amount", price);
                            intent.putExtra(getString(com.mikelau.croperino.R.string.tag_analytics_macro_source_screen), getString(com.mikelau.croperino.R.string.tag_source_screen_buy_now));
                            // Guest login is offered only when native checkout is optional. When
                            // it is required, the flag is false.
                            if (isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(com.mikelau.croperino.R.string.optional))) {
                                intent.putExtra("is_guest_login", true);
                            } else {
                                intent.putExtra("is_guest_login", false);
                            }
                            startActivityForResult(intent, 201);
                            overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_slide_down);
                        }
                    } else {
                        Intent intent = new Intent(this, GuestLoginActivity.class);
                        intent.putExtra(getString(com.mikelau.croperino.R.string.tag_is_from_buy_now), true);
                        if (actionParams.containsKey("setCheckoutBehaviourWithAddress")) {
                            intent.putExtra("hooks", actionParams);
                        }
                        if (orderAttributes.size() != 0) {
                            intent.putExtra("order_attributes", orderAttributes);
                        }
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra("is_guest_login", true);
                        startActivityForResult(intent, 203);
                        overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_slide_down);
                    }
                }
                // After the native-checkout branch, nothing below runs, even when TAG is absent.
                return;
            }
            // Web checkout (request 43) is used when the native-login preference is unset, because
            // it defaults to false.
            if (!preferences.getBoolean(getString(com.mikelau.croperino.R.string.tag_isNativeLogin), false)) {
                try {
                    Bundle extras = new Bundle();
                    extras.putSerializable("TAG", getResources().getString(com.mikelau.croperino.R.string.webview));
                    if (orderAttributes.size() != 0) {
                        extras.putSerializable("order_attributes", orderAttributes);
                    }
                    sendRequest(43, extras);
                } catch (Exception e) {
                    // Failures of the web checkout request are ignored
                }
                return;
            }
            // Without TAG no screen is opened and the loader stays hidden.
            if (!loginData.containsKey("TAG")) {
                return;
            }
            String isNativeCheckoutAvailableForUser = loginData
                    .getString("TAG");
            if (isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(com.mikelau.croperino.R.string.required)) || isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(com.mikelau.croperino.R.string.optional))) {
                boolean isLogin = loginData.getBoolean(getString(com.mikelau.croperino.R.string.is_user_loged_in));
                if (isLogin) {
                    try {
                        // The loader is shown over a transparent background while the web checkout
                        // request is pending.
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                        Bundle extras = new Bundle();
                        extras.putSerializable("TAG", getResources().getString(com.mikelau.croperino.R.string.webview));
                        if (orderAttributes.size() != 0) {
                            extras.putSerializable("order_attributes", orderAttributes);
                        }
                        sendRequest(43, extras);
                    } catch (Exception e) {
                        // Failures of the web checkout request are ignored
                    }
                } else {
                    float price = getSelectedPrice();
                    Intent intent = new Intent(this, LoginActivity.class);
                    if (actionParams.containsKey("setCheckoutBehaviourWithAddress")) {
                        intent.putExtra("hooks", actionParams);
                    }
                    if (orderAttributes.size() != 0) {
                        intent.putExtra("order_attributes", orderAttributes);
                    }
                    intent.putExtra("isFromPlaceOrder", true);
                    intent.putExtra(getString(com.mikelau.croperino.R.string.tag_is_from_buy_now), true);
                    intent.putExtra("payment_amount", price);
                    intent.putExtra(getString(com.mikelau.croperino.R.string.tag_analytics_macro_source_screen), getString(com.mikelau.croperino.R.string.tag_source_screen_buy_now));
                    if (isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(com.mikelau.croperino.R.string.optional))) {
                        intent.putExtra("is_guest_login", true);
                    } else {
                        intent.putExtra("is_guest_login", false);
                    }
                    startActivityForResult(intent, 201);
                    overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_slide_down);

                }
            } else {
                Intent intent = new Intent(this, GuestLoginActivity.class);
                intent.putExtra(getString(com.mikelau.croperino.R.string.tag_is_from_buy_now), true);
                if (actionParams.containsKey("setCheckoutBehaviourWithAddress")) {
                    intent.putExtra("hooks", actionParams);
                }
                if (orderAttributes.size() != 0) {
                    intent.putExtra("order_attributes", orderAttributes);
                }
                intent.putExtra("isFromPlaceOrder", true);
                intent.putExtra("is_guest_login", true);
                startActivityForResult(intent, 203);
                overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_slide_down);

            }
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(
                    this,
                    e,
                    ErrorConstants.appId,
                    ErrorConstants.appName,
                    ProductDetailsActivity.class.getSimpleName());
            errorReportTask.execute();
        }
    }
}
