/*
 * Flips a view around the vertical axis. Each frame interpolates an angle between the two bounds
 * and moves a Camera along z by a share of a fixed depth of 310. The camera state then becomes the
 * frame's matrix, centred on the given point. The Camera is created in initialize, which the
 * animation framework calls before any frame is applied.
 */
package com.ez08.support.control;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 水平方向翻转的动画效果
 * 
 */
public final class FlipAnimation extends Animation {
    private Camera camera;

    private final float centerX;
    private final float centerY;

    private final float depth;
    private final float fromDegrees;
    private final float toDegrees;

    private final boolean reverse;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = 310.0f;
        this.reverse = reverse;
    }

    /**
     * 按当前进度计算绕Y轴的旋转和深度变换
     */
    @Override
    protected final void applyTransformation(float time, Transformation t) {
        // 根据时间计算当前的角度
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * time);
        float centerX = this.centerX;
        float centerY = this.centerY;
        float depth = this.depth;
        Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        // 相机操作
        camera.save();
        // With reverse set, the view is pushed away as time runs from 0 to 1 (z goes from 0 to
        // 310); otherwise it comes forward from 310 to 0. At time 0.5 both give 155, and degrees
        // sits halfway, e.g. 45 for 0 to 90.
        if (reverse) {
            camera.translate(0.0f, 0.0f, depth * time);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - time));
        }

        // 绕Y轴旋转
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        // restore undoes this frame's translate and rotate, so they don't pile up on the next
        // frame.
        camera.restore();

        // Moving the pivot to the origin before the rotation and back after it makes the view turn
        // about (centerX, centerY) rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
}
