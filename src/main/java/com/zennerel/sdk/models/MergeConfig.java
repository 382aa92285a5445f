/*
 * Immutable channel id, package id and server domain. init copies the two ids into baseParams,
 * ApiManager puts them in every URL path, and the domain follows the service name in the host.
 */
package com.zennerel.sdk.models;

public final class MergeConfig {
    private final String channelId;
    private final String packageId;
    private final String domain;

    public MergeConfig(String channelId, String packageId, String domain) {
        this.channelId = channelId;
        this.packageId = packageId;
        this.domain = domain;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getDomain() {
        return domain;
    }
}
