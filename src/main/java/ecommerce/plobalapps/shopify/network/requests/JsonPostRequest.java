/*
 * Adapts UrlPostRequest, sent without extra headers, to a Single of the response body.
 */
package ecommerce.plobalapps.shopify.network.requests;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.services.web.UrlPostRequest;
import io.reactivex.Single;

/**
 * POSTs a JSON body to a URL and gives the answer's body.
 */
public class JsonPostRequest {
    private final String url;
    private final JSONObject body;

    public JsonPostRequest(String url, JSONObject body) {
        this.url = url;
        this.body = body;
    }

    public Single<String> toSingle() {
        // singleOrError fails the Single if the Observable completes without emitting, or emits
        // more than once.
        return new UrlPostRequest(url, body, null).getObservable().singleOrError();
    }
}
