// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.provider;

import java.util.concurrent.ConcurrentHashMap;

/** Registry of IQ and extension providers, keyed by element name and namespace. */
public class ProviderManager {

    private static final ProviderManager INSTANCE = new ProviderManager();

    /**
     * Both maps start empty in this stub. Smack 3 also loads the providers listed in
     * smack.providers files when it starts.
     */
    private final ConcurrentHashMap<String, Object> iqProviders = new ConcurrentHashMap<String, Object>();
    private final ConcurrentHashMap<String, Object> extensionProviders = new ConcurrentHashMap<String, Object>();

    public static ProviderManager getInstance() {
        return INSTANCE;
    }

    private static String key(String elementName, String namespace) {
        return "<" + elementName + "/><" + namespace + "/>";
    }

    public void addIQProvider(String elementName, String namespace, Object provider) {
        // Smack 3 also accepts a Class of IQ here. This stub throws for it.
        if (!(provider instanceof IQProvider)) {
            throw new IllegalArgumentException("Provider must be an IQProvider");
        }
        iqProviders.put(key(elementName, namespace), provider);
    }

    public Object getIQProvider(String elementName, String namespace) {
        return iqProviders.get(key(elementName, namespace));
    }

    public void addExtensionProvider(String elementName, String namespace, Object provider) {
        if (!(provider instanceof PacketExtensionProvider)) {
            throw new IllegalArgumentException("Provider must be a PacketExtensionProvider");
        }
        extensionProviders.put(key(elementName, namespace), provider);
    }

    public Object getExtensionProvider(String elementName, String namespace) {
        return extensionProviders.get(key(elementName, namespace));
    }
}
