/*
 * Shows a gauge whose needle turns only after values have arrived. setAngle posts each value to
 * handler as arg1, and updateAngle records it with its arrival time, shows the glow and schedules
 * tick. updateNeedle starts a 300 ms rotation from the last shown angle to the newest one.
 * handler, tick and animationListener are built with this meter and reach its fields through these
 * static methods. glow is set in onFinishInflate, so values must not arrive before inflation
 * finishes.
 */
package com.ez08.support.control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

/**
 * Gauge: child 0 is the needle, child 1 its glow. A value (what any, arg1 = angle in degrees)
 * sent to handler shows the glow; once no new value has come for alive ms the needle turns to the
 * last angle and the glow goes when the turn ends.
 */
public class Meter extends FrameLayout {
	View glow;
	long lastUpdateTime;
	long alive = 500;
	Handler handler = new MeterHandler(this);
	private int angle, shownAngle;
	private Runnable tick = new MeterTickRunnable(this);
	private Animation.AnimationListener animationListener = new MeterAnimationListener(this);

	public Meter(Context context) {
		super(context);
	}

	public Meter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child 1 is fetched once here, and updateAngle dereferences glow, so the children must be
		// inflated before any value is sent.
		glow = getChildAt(1);
	}

	/** A value bound from an update (modifier "tag~setAngle~$Ivalue~java.lang.Integer"). */
	public void setAngle(Integer angle) {
		// The angle travels as arg1 of message 0. A null Integer fails here when it is unboxed.
		handler.obtainMessage(0, angle, 0).sendToTarget();
	}

	static void updateAngle(Meter meter, int angle) {
		meter.angle = angle;
		meter.lastUpdateTime = System.currentTimeMillis();
		meter.glow.setVisibility(View.VISIBLE);
		// Every value posts its own tick and leaves earlier ones pending, while lastUpdateTime
		// records when the latest value came.
		meter.handler.postDelayed(meter.tick, meter.alive);
	}

	static void updateNeedle(Meter meter) {
		View needle = meter.getChildAt(0);
		// The needle pivots at its own centre (0.5, 0.5 of its size) and turns from shownAngle to
		// angle, for example from 30 to 90 degrees.
		RotateAnimation turn = new RotateAnimation(meter.shownAngle, meter.angle,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		turn.setDuration(300);
		// Keeps the needle at the end angle after the turn. shownAngle is advanced before the
		// animation starts, so the next turn begins where this one ends.
		turn.setFillAfter(true);
		turn.setAnimationListener(meter.animationListener);
		meter.shownAngle = meter.angle;
		needle.startAnimation(turn);
	}
}
