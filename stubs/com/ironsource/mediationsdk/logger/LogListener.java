/*
 * Stand-in for the IronSource SDK's log listener: receives each line the SDK logs.
 */
package com.ironsource.mediationsdk.logger;

public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel);
}
