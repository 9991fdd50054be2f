/*
 * A plain holder that the JSON storage of the session fills.
 */
package ecommerce.plobalapps.shopify.sdk.model;

import java.util.Date;

import privaza.android.baselib.model.AddressModel;

/**
 * The signed-in shop customer and the access token of their session; stored as JSON while
 * signed in.
 */
public class Customer {
    public String id;
    public String email;
    public String firstName;
    public String lastName;
    public AddressModel defaultAddress;
    /**
     * Null while no session token has been set.
     */
    public CustomerAccessToken accessToken;

    /** The token of a customer session and when it expires. */
    public static class CustomerAccessToken {
        public String accessToken;
        public Date expiresAt;
    }
}
