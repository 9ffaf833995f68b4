// Stand-in for comScore analytics: the served SDK needs an Android-only native library that a JVM
// cannot load. It keeps its configuration and whether it was started.
package com.comscore;

import java.util.HashMap;
import java.util.Map;

public class PublisherConfiguration {
    final String publisherId;
    final Map<String, String> persistentLabels;

    private PublisherConfiguration(Builder builder) {
        publisherId = builder.publisherId;
        persistentLabels = builder.persistentLabels;
    }

    public Map<String, String> getPersistentLabels() {
        return persistentLabels;
    }

    public static class Builder {
        private String publisherId;
        private Map<String, String> persistentLabels = new HashMap<>();

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public Builder persistentLabels(Map<String, String> labels) {
            this.persistentLabels = new HashMap<>(labels);
            return this;
        }

        public PublisherConfiguration build() {
            if (publisherId == null || publisherId.isEmpty()) {
                throw new IllegalStateException("a publisher id is required");
            }
            return new PublisherConfiguration(this);
        }
    }
}
