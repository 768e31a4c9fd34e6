// Stand-in for the AppLovin SDK instance: settings that a caller can set, the ids and the task runner.
package com.applovin.impl.sdk;

import com.applovin.impl.sdk.c.b;
import com.applovin.impl.sdk.e.r;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class l {

    private final Map<b<?>, Object> settings = new ConcurrentHashMap<>();
    private final String compassId;
    private final String compassRandomToken;
    private final String applovinRandomToken;
    private final r taskRunner = new r();

    /** No compass id, random tokens. */
    public l() {
        this(null, UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public l(String compassId, String compassRandomToken, String applovinRandomToken) {
        this.compassId = compassId;
        this.compassRandomToken = compassRandomToken;
        this.applovinRandomToken = applovinRandomToken;
    }

    /** The setting's value, or its default when none was set. */
    @SuppressWarnings("unchecked")
    public <T> T a(b<T> key) {
        Object value = settings.get(key);
        return value != null ? (T) value : key.a();
    }

    /** Sets a setting; null restores the default. */
    public <T> void a(b<T> key, T value) {
        if (value == null) {
            settings.remove(key);
        } else {
            settings.put(key, value);
        }
    }

    public String m() {
        return compassId;
    }

    public String n() {
        return compassRandomToken;
    }

    public String o() {
        return applovinRandomToken;
    }

    public r R() {
        return taskRunner;
    }
}
