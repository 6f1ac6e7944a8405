/*
 * Stand-in for the IronSource SDK's logger: only the tag that its log lines carry.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {

    public enum IronSourceTag {
        API
    }
}
