/*
 * Draws a logo centred across the view near its top, shrinking it as a ViewPager, which reports to
 * it through this listener, scrolls away from page 0. init() fixes the largest size at App.px(200)
 * wide and the smallest at half that, both keeping the logo's aspect ratio. onPageScrolled picks
 * the current size, stores it in rect and the drawable bounds, and onDraw shifts the canvas to
 * place it.
 */
package com.jalvetix.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalvetix.app.App;
import com.jalvetix.app.R;

public class ParallaxOverlayView extends View implements ViewPager.OnPageChangeListener {
  RectF rect;
  Drawable logo;
  float max_w, max_h, min_w, min_h, diff_w, diff_h;
  
  int position = 0;
  float positionOffset = 0;
  int positionOffsetPixels = 0;
  
  public ParallaxOverlayView(Context context) {
    this(context, null);
  }
  
  public ParallaxOverlayView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public ParallaxOverlayView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }
  
  void init() {
    logo = App.the.getResources().getDrawable(R.drawable.jalvetix_logo);
    // The float cast avoids integer division. A 400-by-100 logo gives 0.25, so a width of 200
    // would mean a height of 50 and a smallest size of 100 by 25.
    final float ratio = logo.getIntrinsicHeight() / (float)logo.getIntrinsicWidth();
    max_w = App.px(200);
    max_h = max_w * ratio;
    min_w = max_w / 2;
    min_h = max_h / 2;
    diff_w = max_w - min_w;
    diff_h = max_h - min_h;
    rect = new RectF(0, 0, max_w, max_h);
  }
  
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    this.position = position;
    this.positionOffset = positionOffset;
    this.positionOffsetPixels = positionOffsetPixels;
    float size_w, size_h;
    // While page 0 is the left visible page, the size shrinks linearly as positionOffset goes from
    // 0 to 1. An offset of 0.5 gives 0.75 of the largest size, and any later page keeps the
    // smallest size.
    if (position == 0) {
      size_w = max_w - diff_w * positionOffset;
      size_h = max_h - diff_h * positionOffset;
    } else {
      size_w = min_w;
      size_h = min_h;
    }
    rect = new RectF(0, 0, size_w, size_h);
    // The bounds start at the origin, so onDraw's translate alone decides where the logo appears.
    logo.setBounds(new Rect(0, 0, (int)size_w, (int)size_h));
    invalidate();
  }

  @Override
  public void onPageSelected(int position) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onDraw(Canvas canvas) {
    canvas.save();
    // rect.right holds the current logo width, so half the leftover width centres it; the top
    // offset is App.px(20).
    canvas.translate(0.5f * (getWidth() - rect.right), App.px(20));
    logo.draw(canvas);
    canvas.restore();
  }
}
