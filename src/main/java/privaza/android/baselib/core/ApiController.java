/*
 * Holds one instance bound to the application context. It writes the current checkout's
 * order-summary lines as a Gson JSON array into the package-named preferences under ORDER_DETAILS,
 * for later checkout screens to read back.
 */
package privaza.android.baselib.core;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

import privaza.android.baselib.model.OrderDetailsItemModel;

/**
 * Keeps the data the checkout screens hand on to each other: the order summary lines of the
 * current checkout, stored as JSON under "order_details" in the app's preferences.
 */
public class ApiController {
    public static final String ORDER_DETAILS = "order_details";
    private static ApiController instance;
    private final Context context;

    private ApiController(Context context) {
        this.context = context;
    }

    public static synchronized ApiController getInstance(Context context) {
        if (instance == null) {
            instance = new ApiController(context.getApplicationContext());
        }
        return instance;
    }

    public void saveOrderDetails(ArrayList<OrderDetailsItemModel> orderDetails) {
        // commit writes synchronously and replaces the previous checkout's lines. Gson turns a
        // null list into the text "null".
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(ORDER_DETAILS, new Gson().toJson(orderDetails)).commit();
    }
}
