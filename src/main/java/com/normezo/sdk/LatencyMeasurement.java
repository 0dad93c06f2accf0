package com.normezo.sdk;

/**
 * The network latency profile kept in the TR9 session row (columns j to t). LatencyProber fills
 * it and save() writes it through SessionRecord.saveProfile.
 */
final class LatencyMeasurement {
    private boolean dnsReachable = false;
    private boolean httpReachable = false;
    private long dnsLatency = 0;
    private long httpLatency = 0;
    private String host = null;
    private long minLatency = 0;
    private float latencyEstimate = 0;
    private long fastestLatency = 0;
    private long totalTime = 0;
    private boolean saved = false;

    /**
     * True while the session row holds no saved profile yet, that is while the measurement the
     * server asks for is still to be made. Once a profile is saved the probe does not run again.
     */
    static boolean isMeasurementDue() {
        SessionRecord rec = SessionRecord.loadOldest();
        return rec != null && rec.isLoaded() && !rec.getProfile().isSaved();
    }

    void save() {
        this.saved = true;
        SessionRecord.saveProfile(this);
    }

    /**
     * No advertising id is measured, so this is always null.
     */
    String getAdId() {
        return null;
    }

    boolean isDnsReachable() {
        return dnsReachable;
    }

    void setDnsReachable(boolean dnsReachable) {
        this.dnsReachable = dnsReachable;
    }

    boolean isHttpReachable() {
        return httpReachable;
    }

    void setHttpReachable(boolean httpReachable) {
        this.httpReachable = httpReachable;
    }

    long getDnsLatency() {
        return dnsLatency;
    }

    void setDnsLatency(long dnsLatency) {
        this.dnsLatency = dnsLatency;
    }

    long getHttpLatency() {
        return httpLatency;
    }

    void setHttpLatency(long httpLatency) {
        this.httpLatency = httpLatency;
    }

    String getHost() {
        return host;
    }

    void setHost(String host) {
        this.host = host;
    }

    long getMinLatency() {
        return minLatency;
    }

    void setMinLatency(long minLatency) {
        this.minLatency = minLatency;
    }

    float getLatencyEstimate() {
        return latencyEstimate;
    }

    void setLatencyEstimate(float latencyEstimate) {
        this.latencyEstimate = latencyEstimate;
    }

    long getFastestLatency() {
        return fastestLatency;
    }

    void setFastestLatency(long fastestLatency) {
        this.fastestLatency = fastestLatency;
    }

    long getTotalTime() {
        return totalTime;
    }

    void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    boolean isSaved() {
        return saved;
    }

    void setSaved(boolean saved) {
        this.saved = saved;
    }
}
