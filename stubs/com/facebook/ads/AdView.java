// Stand-in for the Facebook Audience Network banner view; the app only declares and destroys it.
package com.facebook.ads;

public class AdView {

    /**
     * Does nothing here, unlike the Audience Network AdView, which releases the banner's
     * resources.
     */
    public void destroy() {
    }
}
