/*
 * A ConstraintLayout whose background is a frame animation that starts by itself. Every
 * constructor calls init, so the animation runs whether the view is built in code or inflated from
 * XML.
 */
package com.prilavio.dev;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class AnimLoader extends ConstraintLayout {
    public AnimLoader(@NonNull Context context) {
        super(context);
        init();
    }

    public AnimLoader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimLoader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.silver_anim_list);
        AnimationDrawable frameAnimation;
        // The cast needs the background resource to be an animation list. Any other drawable type
        // throws ClassCastException here.
        frameAnimation = (AnimationDrawable) getBackground();
        // Consecutive frames cross-fade, with 300 ms fading in and 150 ms fading out.
        frameAnimation.setEnterFadeDuration(300);
        frameAnimation.setExitFadeDuration(150);
        // start() is posted to the view's message queue, so it runs after construction has
        // returned rather than inside the constructor.
        post(new Runnable() {
            @Override
            public void run() {
                frameAnimation.start();
            }
        });

    }
}
