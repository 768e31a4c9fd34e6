// Stand-in for the AppLovin SDK's task runner: runs a task at once, on the calling thread.
package com.applovin.impl.sdk.e;

public class r {

    public void a(a task) {
        task.run();
    }
}
