/*
 * Draws a ring of eight outlined, gradient-filled circles that shrink and regrow one after another
 * as a busy spinner. onCreateAnimators builds one repeating scale animator per circle with a
 * staggered start delay. Each animator update writes that circle's entry in scaleFloats and
 * requests a redraw, and draw reads those entries to scale each circle about its own center. The
 * fill shader and the border paint are configured on the first draw and reused after that.
 */
package com.draletix.mobile.ui.views;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.wang.avi.Indicator;

import java.util.ArrayList;

public class CustomBusyIndicator extends Indicator {

    private int startColor = Color.parseColor("#CDEA93");
    private int endColor = Color.parseColor("#93D500");
    Shader shader = null;
    final Paint borderPaint = new Paint();
    public static final float SCALE = 1.0f;
    float[] scaleFloats = new float[]{SCALE, SCALE, SCALE, SCALE, SCALE, SCALE, SCALE, SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {

        // With width 100 the radius is 10, and the centers sit on a ring of radius 40 about the
        // middle, so the circles reach the edges. For i = 2 (90°) and height 100, the center lands
        // at (50, 90). The vertical reach of the ring also uses the width.
        float radius = getWidth() / 10;
        for (int i = 0; i < 8; i++) {
            canvas.save();
            float translateX = (float) (getWidth() / 2 + (getWidth() / 2 - radius) * Math.cos(i * Math.PI / 4));
            float translateY = (float) (getHeight() / 2 + (getWidth() / 2 - radius) * Math.sin(i * Math.PI / 4));
            canvas.translate(translateX, translateY);
            // Scaling after the translate shrinks each circle about its own center, and the border
            // stroke shrinks with it.
            canvas.scale(scaleFloats[i], scaleFloats[i]);
            // Setup runs only while shader is null, so only on the first draw. The gradient runs
            // from endColor at the circle's center line to startColor one radius away. The 180°
            // rotation moves that span to the upper half, and CLAMP holds the lower half at
            // endColor. Because the coordinates are local to the translated canvas, every circle
            // gets the same shading.
            if(shader==null) {
                shader = new LinearGradient(0, 0, 0, radius, endColor, startColor, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.setRotate(180);
                shader.setLocalMatrix(matrix);
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(shader);
                borderPaint.setAntiAlias(true);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(4);
                borderPaint.setColor(endColor);
            }
            canvas.drawCircle(0, 0, radius, paint);
            canvas.drawCircle(0, 0, radius, borderPaint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Start delays in milliseconds stagger the circles so the shrink travels around the ring;
        // the loop reads only the first eight entries.
        int[] delays = new int[]{0, 120, 240, 360, 480, 600, 720, 780, 840};
        for (int i = 0; i < 8; i++) {
            final int index = i;
            // The scale goes 1 → 0.1 → 1 over 1000 ms, repeating forever.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(SCALE, 0.1f, SCALE);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
