/*
 * Text view that paints its text twice per frame: first as an outline, then as a vertical gradient
 * fill drawn over it. init takes the view's own text paint and sets up the colors and stroke
 * width. onLayout rebuilds the gradient when the layout changes. onDraw switches that one shared
 * paint between stroke and fill before each superclass draw, so the fill pass covers the inner
 * half of the stroke.
 */
package com.draletix.mobile.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.gamebud.talkingtom.R;
import com.draletix.mobile.utils.Util;

public class GradientTextView extends AppCompatTextView {
    private Paint textPaint;
    private Shader shader;
    private int[] colors;
    private float[] colorPositions;
    private int strokeColor;
    private int strokeWidth;

    public GradientTextView(Context context) {
        super(context);
        init(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        textPaint = getPaint();

        final int textColor = ContextCompat.getColor(context, R.color.vg1_dark_green);
        // The first color runs from the top to 0.1, blends to the lighter color at 0.5, then snaps
        // back, because two stops share 0.5, leaving a hard edge at mid-line.
        colors = new int[]{
                textColor,
                ContextCompat.getColor(context, R.color.vg1_light_green),
                textColor,
                textColor
        };
        colorPositions = new float[]{
                0.1f, 0.5f, 0.5f, 1.0f
        };

        strokeColor = ContextCompat.getColor(getContext(), R.color.vg1_green_text);
        // The stroke width is 3 dp converted to pixels, so the outline keeps its visual thickness
        // across screen densities.
        strokeWidth = Util.convertDpToPixels(3, getContext());

        setTextColor(strokeColor);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The gradient spans one line height from the top, and CLAMP leaves every later line in
        // the last color.
        if (changed) {
            //the gradient coordinates only make sense once we know the view dimensions
            shader = new LinearGradient(
                    0, 0, 0, getLineHeight(),
                    colors, colorPositions,
                    Shader.TileMode.CLAMP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //draw the stroke
        textPaint.setShader(null);
        // The shader is cleared before stroking because the paint still holds the fill shader from
        // the previous frame.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setColor(Color.RED);
        super.onDraw(canvas);

        //draw the fill
        textPaint.setStyle(Paint.Style.FILL);
        // shader stays null until the first changed layout, so a draw before that fills without a
        // gradient.
        textPaint.setShader(shader);
        super.onDraw(canvas);
    }
}
