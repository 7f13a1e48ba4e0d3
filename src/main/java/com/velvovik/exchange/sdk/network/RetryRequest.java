/*
 * Tracks one request's retry state, with a fixed url, body and headers and an attempt count and
 * delay countdown changed under the instance lock. A caller advances an attempt, decrements the
 * delay until isDelayElapsed holds, and stops once isAttemptsExhausted is true.
 */
package com.velvovik.exchange.sdk.network;

import java.util.Map;

public class RetryRequest {

    private final String body;
    private final String url;
    private final Map headers;
    private int attempt;
    private int delay;
    private final int maxAttempts;
    private final int baseDelay;

    public RetryRequest(String url, String body, Map headers, int maxAttempts, int baseDelay) {
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.maxAttempts = maxAttempts;
        this.baseDelay = baseDelay;
        // Starting at attempt 1 with delay 0 lets the first send go out without waiting.
        attempt = 1;
        delay = 0;

    }

    public synchronized void advanceAttempt() {
        // The delay grows linearly with the attempt: with baseDelay 5, the first advance sets 5
        // and the second sets 10.
        delay = baseDelay * attempt;
        attempt++;
    }

    public Map getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAttemptsExhausted() {
        synchronized (this) {
            // With maxAttempts 3, this becomes true once the third advance raises attempt to 4.
            return attempt > maxAttempts;
        }
    }

    public boolean isDelayElapsed() {

        synchronized (this) {
            return delay <= 0;
        }
    }

    public synchronized void decrementDelay() {
        delay--;
    }
}
