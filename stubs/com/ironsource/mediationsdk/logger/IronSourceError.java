/*
 * Stand-in for the IronSource SDK's error: the reason a load or a show failed.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private String errorMessage;

    /**
     * Takes no error code, unlike IronSource's error.
     */
    public IronSourceError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
