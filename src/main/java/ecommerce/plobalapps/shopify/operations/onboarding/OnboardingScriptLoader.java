/*
 * Checks that the onboarding page answers with a success status, then emits the URL it was given,
 * unchanged, so the caller can load it; any other status or a network failure ends in an error.
 */
package ecommerce.plobalapps.shopify.operations.onboarding;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the onboarding script of the app's web-view integration and emits its URL once the page
 * answers, so the caller can show it; a page that doesn't answer ends in an error.
 */
public class OnboardingScriptLoader {
    private final String url;

    public OnboardingScriptLoader(String url) {
        this.url = url;
    }

    public Observable<String> execute() {
        return Observable.fromCallable(() -> {
            // A new OkHttpClient is built for each call rather than going through ApiProvider.
            // try-with-resources closes the response, so the unread body is released.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                // Any status outside 200 to 299 throws, for example a 404 becomes an error whose
                // message carries 404.
                if (!response.isSuccessful()) {
                    throw new IllegalStateException("onboarding page answered " + response.code());
                }
                return url;
            }
        });
    }
}
