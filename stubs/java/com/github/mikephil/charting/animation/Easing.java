/*
 * Stand-in for MPAndroidChart 2.x's easing options, which no registry serves here: the stand-in
 * charts don't animate, so these only name the option.
 */

package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInSine
    }
}
