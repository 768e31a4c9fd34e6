// Stand-in for the AppLovin SDK's task base: a named Runnable that holds the SDK instance.
package com.applovin.impl.sdk.e;

import com.applovin.impl.sdk.l;

public abstract class a implements Runnable {

    protected final String taskName;
    protected final l sdk;

    public a(String taskName, l sdk) {
        this.taskName = taskName;
        this.sdk = sdk;
    }
}
