package com.tallevel.vehiclo.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a panel in from above or out upwards. The visibility is set at once; a view that turns
 * GONE is still drawn by its parent until the slide ends.
 */
public class VehicloAnimation {

    public static void slide_up(Context context, View view, int visibility) {
        slide(context, view, 0, -1);
        view.setVisibility(visibility);
    }

    public static void slide_down(Context context, View view, int visibility) {
        view.setVisibility(visibility);
        slide(context, view, -1, 0);
    }

    /**
     * fromY and toY are fractions of the view's own height.
     */
    private static void slide(Context context, View view, float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        view.startAnimation(animation);
    }
}
