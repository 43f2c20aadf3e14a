// Stand-in for the unserved library AVLoadingIndicatorView (com.wang.avi.AVLoadingIndicatorView):
// only the members this app calls, written from its callers (layouts and setVisibility).
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Draws the Indicator named by the layout attribute app:indicatorName (a class name) and runs its
 * animators while the view is attached and shown.
 */
public class AVLoadingIndicatorView extends View {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private static final String DEFAULT_INDICATOR = "com.draletix.mobile.ui.views.CustomBusyIndicator";

    private Indicator indicator;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The name goes to Class.forName unchanged in this stub, while the library prefixes a name
        // without a dot with its own indicators package; the fallback here is an app class, not
        // the library's default indicator.
        String name = attrs == null ? null : attrs.getAttributeValue(RES_AUTO, "indicatorName");
        try {
            indicator = (Indicator) Class.forName(name != null ? name : DEFAULT_INDICATOR)
                    .getDeclaredConstructor().newInstance();
            indicator.setCallback(this);
        } catch (Throwable t) {
            Log.e("AVLoadingIndicatorView", "Cannot create indicator " + name, t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (indicator == null) {
            return;
        }
        // A centred square inside the padding.
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        int side = Math.max(0, Math.min(width, height));
        int left = getPaddingLeft() + (width - side) / 2;
        int top = getPaddingTop() + (height - side) / 2;
        indicator.setBounds(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator != null) {
            indicator.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (indicator != null) {
            indicator.stop();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        if (indicator == null) {
            return;
        }
        if (isAttachedToWindow() && isShown()) {
            indicator.start();
        } else {
            indicator.stop();
        }
    }
}
