/*
 * Stand-in for the ads service's client: a request for an ad, which carries nothing here.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * The error code reported when the request cannot be made, such as with no ad unit id.
     */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
