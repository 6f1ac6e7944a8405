/*
 * Stores the app's configuration in plain maps and answers lookups by ad type. Providers are
 * grouped per ad type in insertion-ordered maps keyed by provider name, so getProviderNames lists
 * them in the order they were added. The index in that list is the providerIndex that event
 * reports carry.
 */
package co.welvito.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app configures: targeting parameters, the providers of each ad type in the order they
 * were added, and the base URL of the WelviTo backend.
 */
public class WelviToContext {
    private Map<String, String> targetingParams = new HashMap<String, String>();
    /**
     * The inner maps are LinkedHashMaps, so adding a name a second time replaces its DTO but keeps
     * its first position.
     */
    private Map<String, Map<String, AdProviderDTO>> providers = new HashMap<String, Map<String, AdProviderDTO>>();
    private String baseUrl;

    public void setTargetingParam(String key, String value) {
        targetingParams.put(key, value);
    }

    public String getTargetingParam(String key) {
        return targetingParams.get(key);
    }

    public void addProvider(String adType, AdProviderDTO provider) {
        if (!providers.containsKey(adType))
            providers.put(adType, new LinkedHashMap<String, AdProviderDTO>());
        providers.get(adType).put(provider.getProviderName(), provider);
    }

    public AdProviderDTO getProvider(String providerName, String adType) {
        return getProviders(adType).get(providerName);
    }

    public List<String> getProviderNames(String adType) {
        // Returns a fresh copy on each call; an ad type with no providers gives an empty list, and
        // getProvider then gives null.
        return new ArrayList<String>(getProviders(adType).keySet());
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    private Map<String, AdProviderDTO> getProviders(String adType) {
        Map<String, AdProviderDTO> named = providers.get(adType);
        return named != null ? named : new HashMap<String, AdProviderDTO>();
    }
}
