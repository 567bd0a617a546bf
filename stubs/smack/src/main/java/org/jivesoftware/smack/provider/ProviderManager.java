// Stand-in for Smack's ProviderManager (patched Smack 4.4 fork): IQ providers only.
package org.jivesoftware.smack.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProviderManager {
    private static final Map<String, IqProvider<?>> IQ_PROVIDERS = new ConcurrentHashMap<>();

    private ProviderManager() {
    }

    /** Registers the provider for IQ children with this element name and namespace (replacing any). */
    public static void addIQProvider(String elementName, String namespace, IqProvider<?> provider) {
        IQ_PROVIDERS.put(elementName + ' ' + namespace, provider);
    }

    public static IqProvider<?> getIQProvider(String elementName, String namespace) {
        return IQ_PROVIDERS.get(elementName + ' ' + namespace);
    }
}
