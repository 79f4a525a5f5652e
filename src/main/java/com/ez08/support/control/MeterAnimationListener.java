/*
 * Hides the meter's glow view once its animation finishes; GONE also frees the space it took in
 * the layout. The start and repeat callbacks do nothing.
 */
package com.ez08.support.control;

import android.view.View;
import android.view.animation.Animation;

final class MeterAnimationListener implements Animation.AnimationListener {

    final Meter meter;

    MeterAnimationListener(Meter meter) {
        this.meter = meter;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // clear glow
        meter.glow.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
