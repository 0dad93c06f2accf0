package com.normezo.sdk;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Measures the latency to the URL the rules reply names under "O" (asked for by "N"), in
 * milliseconds: the DNS lookup, the TCP connect (the minimum latency), the first HTTP request
 * (cold) and the fastest and mean of SAMPLES requests. Runs on a background thread.
 */
final class LatencyProber {
    static final String PROBE_URL_KEY = "O";
    private static final int SAMPLES = 3;
    private static final int TIMEOUT_MILLIS = 5000;

    private URL url;

    /**
     * False when the reply names no valid http(s) URL to probe.
     */
    boolean parse(JSONObject body) {
        try {
            URL parsed = new URL(body.optString(PROBE_URL_KEY, ""));
            if (parsed.getProtocol().startsWith("http") && parsed.getHost().length() > 0) {
                this.url = parsed;
                return true;
            }
        } catch (IOException e) {
            NormeZoLogger.innerErrorLog(e);
        }
        return false;
    }

    LatencyMeasurement measure() {
        long start = System.nanoTime();
        LatencyMeasurement measurement = new LatencyMeasurement();
        measurement.setHost(url.getHost());

        try {
            long t0 = System.nanoTime();
            InetAddress.getByName(url.getHost());
            measurement.setDnsLatency(millisSince(t0));
            measurement.setDnsReachable(true);
        } catch (IOException e) {
            return failed(measurement, start);
        }

        Socket socket = new Socket();
        try {
            long t0 = System.nanoTime();
            socket.connect(new InetSocketAddress(url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort()), TIMEOUT_MILLIS);
            measurement.setMinLatency(millisSince(t0));
        } catch (IOException e) {
            return failed(measurement, start);
        } finally {
            ShareUtils.closeQuietly(socket);
        }

        long sum = 0;
        long fastest = Long.MAX_VALUE;
        int answered = 0;
        for (int i = 0; i < SAMPLES && !Thread.currentThread().isInterrupted(); i++) {
            HttpURLConnection connection = null;
            try {
                long t0 = System.nanoTime();
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setUseCaches(false);
                // Any status counts: the time to the reply is what is measured.
                connection.getResponseCode();
                long took = millisSince(t0);
                if (answered == 0) {
                    measurement.setHttpLatency(took);
                }
                fastest = Math.min(fastest, took);
                sum += took;
                answered++;
            } catch (IOException e) {
                // An unanswered request is left out of the figures.
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        if (answered > 0) {
            measurement.setHttpReachable(true);
            measurement.setFastestLatency(fastest);
            measurement.setLatencyEstimate(sum / (float) answered);
        }
        measurement.setTotalTime(millisSince(start));
        return measurement;
    }

    private static LatencyMeasurement failed(LatencyMeasurement measurement, long start) {
        measurement.setTotalTime(millisSince(start));
        return measurement;
    }

    private static long millisSince(long nanoStart) {
        return (System.nanoTime() - nanoStart) / 1000000L;
    }
}
