/*
 * Wraps OrderRepository.getOrder in a Single that runs on an io thread and reports to a
 * SingleObserver on the main thread. Error reporting is attached before any error reaches the
 * callback.
 */
package ecommerce.plobalapps.shopify.data.loaders;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import core.entities.api.args.OrderRequest;
import ecommerce.plobalapps.shopify.data.models.orders.Order;
import ecommerce.plobalapps.shopify.data.repositories.OrderRepository;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.ErrorReportTask;

/**
 * Loads an order off the main thread and hands it to the callback on the main thread; a failure
 * is reported with the screen that asked (sourceTag) and handed on as the error.
 */
public class OrderLoader {
    private final OrderRepository repository;
    private final GraphClient graphClient;
    private final Context context;
    private final String sourceTag;

    public OrderLoader(OrderRepository repository, GraphClient graphClient, Context context, String sourceTag) {
        this.repository = repository;
        this.graphClient = graphClient;
        // Only the application context is kept, since the report task may run after the screen is
        // gone.
        this.context = context.getApplicationContext();
        this.sourceTag = sourceTag;
    }

    public void load(OrderRequest request, SingleObserver<Order> callback) {
        // Subscribing here starts the blocking query at once, but on an io thread, so load returns
        // immediately and the order arrives later. doOnError runs before the error moves on: it
        // sends a report with the app id from AppSession.config, the order key and sourceTag. The
        // callback still receives the original error.
        Single.fromCallable(() -> repository.getOrder(graphClient, request.orderKey))
                .doOnError(e -> new ErrorReportTask(context, new Exception(e), AppSession.config.getApp_id(), request.orderKey, sourceTag).execute())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }
}
