/*
 * Immutable value holding one provider's name, app id and eCPM, all set once in the constructor.
 * WelviToContext files it under the name, and ProviderRTB sends the app id with each ad request.
 */
package co.welvito.common;

/**
 * One provider's settings for one ad type.
 */
public class AdProviderDTO {
    private String providerName;
    private String appId;
    private double providerECPM;

    public AdProviderDTO(String providerName, String appId, double providerECPM) {
        this.providerName = providerName;
        this.appId = appId;
        this.providerECPM = providerECPM;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getAppId() {
        return appId;
    }

    public double getProviderECPM() {
        return providerECPM;
    }
}
