// Stand-in for the AppLovin SDK's network task: sends its request and reports the outcome to a(...).
package com.applovin.impl.sdk.e;

import com.applovin.impl.sdk.l;
import com.applovin.impl.sdk.network.b;
import com.applovin.impl.sdk.network.c;

public abstract class u<T> extends a implements b.c<T> {

    private final c request;
    private com.applovin.impl.sdk.c.b<Integer> retriesKey;
    private com.applovin.impl.sdk.c.b<Integer> retryDelayKey;

    public u(c request, l sdk) {
        super("NetworkTask", sdk);
        this.request = request;
    }

    /** The answer (JSON, or the default response when empty) and its HTTP status. */
    public abstract void a(T response, int statusCode);

    /** HTTP status (-1 without an answer), message, error body (default response if empty, null if not JSON). */
    public abstract void a(int statusCode, String errorMessage, T response);

    /** The setting that gives the number of retries after a failed attempt. */
    public void a(com.applovin.impl.sdk.c.b<Integer> key) {
        retriesKey = key;
    }

    /** The setting that gives the delay before each retry, in ms. */
    public void b(com.applovin.impl.sdk.c.b<Integer> key) {
        retryDelayKey = key;
    }

    @Override
    public void run() {
        int retries = retriesKey != null ? sdk.a(retriesKey) : 0;
        int retryDelay = retryDelayKey != null ? sdk.a(retryDelayKey) : 0;
        request.a(retries, retryDelay, this);
    }
}
