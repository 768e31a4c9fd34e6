// Stand-in for the AppLovin SDK's setting keys: each key is typed and has a default value.
package com.applovin.impl.sdk.c;

public class b<T> {

    /** Base URL of the endpoints, e.g. "http://127.0.0.1:8080/". */
    public static final b<String> aS = new b<>("api_base_url", "https://api.invalid/");
    /** Base URL of the backup endpoints. */
    public static final b<String> aT = new b<>("api_backup_base_url", "https://backup.invalid/");
    /** Retries after a failed attempt. */
    public static final b<Integer> aU = new b<>("request_retries", 0);
    /** Delay before each retry, in ms. */
    public static final b<Integer> aV = new b<>("request_retry_delay_ms", 0);
    /** Whether retries go to the backup URL. */
    public static final b<Boolean> eA = new b<>("retry_on_backup_url", false);
    public static final b<Boolean> ds = new b<>("send_cuid", true);
    public static final b<Boolean> du = new b<>("send_compass_random_token", true);
    public static final b<Boolean> dw = new b<>("send_applovin_random_token", true);

    private final String name;
    private final T defaultValue;

    private b(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** The default value. */
    public T a() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
