// Stand-in for comScore analytics: the served SDK needs an Android-only native library that a JVM
// cannot load. It keeps its configuration and whether it was started.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
    final List<PublisherConfiguration> clients = new ArrayList<>();
    String applicationName;
    int usagePropertiesAutoUpdateMode;
    int usagePropertiesAutoUpdateInterval;

    public List<PublisherConfiguration> getClients() {
        return clients;
    }

    public void addClient(PublisherConfiguration client) {
        clients.add(client);
    }

    public void setApplicationName(String name) {
        applicationName = name;
    }

    public void setUsagePropertiesAutoUpdateMode(int mode) {
        usagePropertiesAutoUpdateMode = mode;
    }

    public void setUsagePropertiesAutoUpdateInterval(int seconds) {
        usagePropertiesAutoUpdateInterval = seconds;
    }
}
