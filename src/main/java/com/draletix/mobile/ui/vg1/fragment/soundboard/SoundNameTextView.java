/*
 * Draws a sound's name as curved text, each line along the upper half of an oval spanning the
 * view, with stacked shadow passes, an outline and a radial gradient fill. setText(String) splits
 * the text into lines, and onDraw centers those lines vertically and draws each one with drawLine.
 * onDraw does not call super, so only these custom passes draw the text. Colors, sizes and the
 * typeface are read once in init.
 */
package com.draletix.mobile.ui.vg1.fragment.soundboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.gamebud.talkingtom.R;

public class SoundNameTextView extends AppCompatTextView {

  private int shadowColor;
  private int shadowValue;
  private int strokeWidth;
  private int strokeColor;
  private int extraPadding;
  private int[] colors;
  private float[] colorPositions;
  private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Path textPath = new Path();

  /**
   * Filled only by setText(String); text set through a CharSequence argument calls the superclass
   * overload and leaves this array unchanged.
   */
  private String[] lines = new String[] {};

  public SoundNameTextView(Context context) {
    this(context, null);
  }

  public SoundNameTextView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SoundNameTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    shadowColor = ContextCompat.getColor(getContext(), R.color.vg1_dark_blue);
    strokeColor = ContextCompat.getColor(getContext(), R.color.vg1_green_text);
    // Stroke width and shadow depth share one dimension value.
    strokeWidth = shadowValue = (int) getResources().getDimension(com.intuit.sdp.R.dimen._2sdp);
    extraPadding = (int) getResources().getDimension(com.intuit.sdp.R.dimen._15sdp);
    int darkGreenColor = ContextCompat.getColor(getContext(), R.color.vg1_dark_green);
    colors = new int[] {
      darkGreenColor,
      darkGreenColor,
      ContextCompat.getColor(getContext(), R.color.vg1_light_green)
    };
    // Dark green holds from the center to 80% of the radius, then blends to light green at the
    // edge.
    colorPositions = new float[] {0.0f, 0.8f, 1.0f};
    textPaint.setTextAlign(Paint.Align.CENTER);
    // The typeface is copied once at construction, whereas the text size is copied again on every
    // draw.
    textPaint.setTypeface(getPaint().getTypeface());
  }

  public void setText(String text) {
    super.setText(text);
    this.lines = text.split("\n");
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int textLines = lines.length;
    int lineHeight = getLineHeight();
    // Centers the block of lines: with height 300 and two lines of 60, topOffset is (300 - 120) /
    // 2 = 90.
    int topOffset = (getHeight() - textLines * lineHeight) / 2;

    textPaint.setTextSize(getPaint().getTextSize());
    int index = 1;
    for (String line : lines) {
      int lineTop = index * lineHeight + topOffset - lineHeight / 3;
      drawLine(canvas, line, lineTop, getHeight() + lineTop);
      index++;
    }
  }

  // Draws the line along an upper arc: shadow, then stroke, then gradient fill
  private void drawLine(Canvas canvas, String line, int top, int bottom) {
    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    // Clears the gradient left from the previous line's fill pass, so the shadow passes are not
    // drawn with it.
    textPaint.setShader(null);

    // The oval reaches half of extraPadding past each side, which flattens the visible part of the
    // arc across the view width.
    RectF textRect = new RectF(
      -extraPadding / 2,
      top,
      getWidth() + extraPadding / 2,
      bottom
    );
    textPath.reset();
    // Start -180 with sweep 180 runs from the left end over the top to the right end, so the text
    // reads left to right along the upper half.
    textPath.addArc(textRect, -180, 180);

    // One pass per odd offset up to shadowValue: if shadowValue is 4, offsets 1 and 3 give two
    // passes; below 1 there are none.
    for (int i = 1; i <= shadowValue; i += 2) {
      textPaint.setShadowLayer(1, i, i, shadowColor);
      canvas.drawTextOnPath(line, textPath, 0, 0, textPaint);
    }
    textPaint.clearShadowLayer();
    textPaint.setStyle(Paint.Style.STROKE);
    textPaint.setStrokeWidth(strokeWidth);
    textPaint.setColor(strokeColor);
    // The outline goes over the shadows, and the gradient fill drawn next covers the inner side of
    // that outline.
    canvas.drawTextOnPath(line, textPath, 0, 0, textPaint);
    textPaint.setStyle(Paint.Style.FILL);

    // The gradient is centered on the oval with half its width as radius; MIRROR reflects the
    // colors beyond that radius.
    RadialGradient radialGradient =
      new RadialGradient(textRect.centerX(), textRect.centerY(), textRect.width()/2, colors, colorPositions, Shader.TileMode.MIRROR);
    textPaint.setShader(radialGradient);
    canvas.drawTextOnPath(line, textPath, 0, 0, textPaint);
  }


}
