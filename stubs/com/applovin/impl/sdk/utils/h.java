// Stand-in for the AppLovin SDK's request helpers: endpoint URLs from the base-URL settings, query parameters.
package com.applovin.impl.sdk.utils;

import com.applovin.impl.sdk.c.b;
import com.applovin.impl.sdk.l;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class h {

    private static final Logger LOG = Logger.getLogger("AppLovinSdk");

    /** Logs a failed request's error code. */
    public static void a(int errorCode, l sdk) {
        LOG.warning("request failed with code " + errorCode);
    }

    /** Endpoint URL on the base URL setting (b.aS). */
    public static String a(String endpoint, l sdk) {
        return join(sdk.a(b.aS), endpoint);
    }

    /** Endpoint URL on the backup base URL setting (b.aT). */
    public static String b(String endpoint, l sdk) {
        return join(sdk.a(b.aT), endpoint);
    }

    /** Query parameters sent with every request. */
    public static Map<String, String> e(l sdk) {
        Map<String, String> params = new HashMap<>();
        params.put("platform", "android");
        return params;
    }

    private static String join(String base, String endpoint) {
        if (base.endsWith("/") && endpoint.startsWith("/")) return base + endpoint.substring(1);
        if (!base.endsWith("/") && !endpoint.startsWith("/")) return base + "/" + endpoint;
        return base + endpoint;
    }
}
