// Stand-in for Google Mobile Ads' PublisherAdRequest (the SDK is not served): the network extras it is built with.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.HashMap;
import java.util.Map;

public final class PublisherAdRequest {
    private final Map<Class<?>, NetworkExtras> networkExtras;
    private final boolean childDirected;

    private PublisherAdRequest(Builder builder) {
        networkExtras = builder.networkExtras;
        childDirected = builder.childDirected;
    }

    public <T extends NetworkExtras> T getNetworkExtras(Class<T> networkExtrasClass) {
        return networkExtrasClass.cast(networkExtras.get(networkExtrasClass));
    }

    public static final class Builder {
        private final Map<Class<?>, NetworkExtras> networkExtras = new HashMap<>();
        private boolean childDirected;

        public Builder addNetworkExtras(NetworkExtras networkExtras) {
            this.networkExtras.put(networkExtras.getClass(), networkExtras);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean tagForChildDirectedTreatment) {
            childDirected = tagForChildDirectedTreatment;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
