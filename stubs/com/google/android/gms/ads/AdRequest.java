/* Stand-in for the ad service's AdRequest: carries nothing, since no ad is ever requested. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
