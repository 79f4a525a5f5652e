/*
 * Maps linear animation progress to a quintic ease-out curve that starts fast and flattens toward
 * 1.
 */
package com.dormelix.slidingmenu;

import android.view.animation.Interpolator;

final class EaseOutQuintInterpolator implements Interpolator {
	public final float getInterpolation(float input) {
		// Shifting by one puts the curve's flat end at input 1; for example, 0.5 gives f = -0.5
		// and 1 - 0.03125 = 0.96875.
		float f = input - 1.0F;
		return 1.0F + f * (f * f * f * f);
	}
}
