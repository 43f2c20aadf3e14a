// Stand-in for the unserved library RangeSeekBar (com.jaygoo.widget.RangeSeekBar): only the members
// this app calls, written from its callers (AudioSettingsFragment, its layout).
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A single-thumb seek bar over 0..100: a track line, its filled part up to the value and a round
 * thumb. Dragging moves the thumb and reports through OnRangeChangedListener.
 */
public class RangeSeekBar extends View {

    /** The state of one thumb. */
    public static class SeekBarState {
        public float value;
    }

    /**
     * The range is fixed at 0..100 in this stub, while the library's bar takes its minimum and
     * maximum from layout attributes or setRange.
     */
    private static final float MIN = 0f;
    private static final float MAX = 100f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float value = MIN;
    private OnRangeChangedListener listener;

    /**
     * This stub ignores the styling attributes in attrs and always uses the fixed colours and
     * sizes below, unlike the library, which reads its rsb_ attributes.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.parseColor("#D7D7D7"));
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#93D500"));
        thumbPaint.setColor(Color.parseColor("#5C8A00"));
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float value) {
        this.value = Math.max(MIN, Math.min(MAX, value));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, this.value, this.value, false);
        }
    }

    /**
     * This stub always returns one state, whereas the library returns two, one for the left thumb
     * and one for the right.
     */
    public SeekBarState[] getRangeSeekBarState() {
        SeekBarState state = new SeekBarState();
        state.value = value;
        return new SeekBarState[]{state};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackLength() {
        return Math.max(1f, getWidth() - getPaddingRight() - thumbRadius - trackStart());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float start = trackStart();
        float thumbX = start + (value - MIN) / (MAX - MIN) * trackLength();
        canvas.drawLine(start, y, start + trackLength(), y, trackPaint);
        canvas.drawLine(start, y, thumbX, y, progressPaint);
        canvas.drawCircle(thumbX, y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(event.getX());
                // falls through
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float fraction = Math.max(0f, Math.min(1f, (x - trackStart()) / trackLength()));
        value = MIN + fraction * (MAX - MIN);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, value, value, true);
        }
    }
}
