/*
 * Image view that clips its content to a rectangle with 20 dp rounded corners before drawing. On
 * every pass, onDraw sizes the clip path to the view's current width and height and then lets
 * AppCompatImageView draw the image inside it.
 */
package com.draletix.mobile.ui.vg1.fragment.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.draletix.mobile.utils.Util;

import timber.log.Timber;

public class RoundCornerImageView extends AppCompatImageView {
    /**
     * The path and rectangle are reused across draws, so onDraw allocates nothing.
     */
    private Path clipPath = new Path();
    private RectF rect = new RectF();
    /**
     * Field initializers run after the superclass constructor, so getContext already works here,
     * and the radius is converted to pixels once per view.
     */
    float radius = Util.convertDpToPixels(20.0F, getContext());

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            int w = getWidth();
            int h = getHeight();
            rect.set(0.0f, 0.0f, w, h);
            // rebuild the clip for the current size instead of accumulating shapes on every draw
            clipPath.reset();
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // The clip is applied before super.onDraw, so the image is drawn only inside the
            // rounded shape.
            canvas.clipPath(clipPath);
        } catch (Exception e) {
            // If building or applying the clip throws, the error is logged and the image is still
            // drawn without rounded corners.
            Timber.w(e);
        }
        super.onDraw(canvas);
    }
}
