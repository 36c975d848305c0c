/* Stand-in for the ad service's request (an ad service cannot be had here): it holds the network extras. */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdRequest {
    private final Map<String, Bundle> extras;

    private AdRequest(Map<String, Bundle> extras) {
        this.extras = extras;
    }

    @Override
    public String toString() {
        // Writes each extra as adapter name, colon, key, equals sign and value, separated by
        // spaces, for the load log; the real request has no such text.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Bundle> entry : extras.entrySet()) {
            for (String key : entry.getValue().keySet()) {
                text.append(entry.getKey()).append(':').append(key).append('=').append(entry.getValue().get(key)).append(' ');
            }
        }
        return text.toString().trim();
    }

    public static class Builder {
        private final Map<String, Bundle> extras = new LinkedHashMap<String, Bundle>();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle networkExtras) {
            extras.put(adapter.getSimpleName(), networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
