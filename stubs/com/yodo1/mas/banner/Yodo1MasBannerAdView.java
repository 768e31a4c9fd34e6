// Stand-in for the Yodo1 MAS banner view: an empty FrameLayout for layouts.
package com.yodo1.mas.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Yodo1MasBannerAdView extends FrameLayout {

    public Yodo1MasBannerAdView(Context context) {
        super(context);
    }

    public Yodo1MasBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads nothing. */
    public void loadAd() {
    }

    /** Holds nothing to release. */
    public void destroy() {
    }
}
