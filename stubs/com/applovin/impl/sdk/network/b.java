// Stand-in for the AppLovin SDK's network client; only its request callback is used.
package com.applovin.impl.sdk.network;

public class b {

    public interface c<T> {
        void a(T response, int statusCode);

        void a(int statusCode, String errorMessage, T response);
    }
}
