/*
 * onDraw works out, on every frame, which slice of the bitmap to show from getScrollX and
 * max_pages, then calls super so the pages draw on top. Callers set max_pages and the bitmap; with
 * no bitmap, or before the view has a size, only the pages draw.
 */
package com.jalvetix.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that draws a picture behind its pages, scaled to its height and shifted with the
 * scroll: page 0 shows the picture's left part, the last of max_pages its right part.
 */
public class ViewPagerParallax extends ViewPager {
  /**
   * The number of pages the whole picture spans; 1 or less keeps the picture at its left edge.
   */
  int max_pages = 1;
  Bitmap background;
  Rect src = new Rect(), dst = new Rect();

  public ViewPagerParallax(Context context) {
    super(context);
  }

  public ViewPagerParallax(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void set_max_pages(int max_pages) {
    this.max_pages = max_pages;
  }

  public void setBackgroundAsset(int res_id) {
    background = BitmapFactory.decodeResource(getResources(), res_id);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (background != null && getWidth() > 0 && getHeight() > 0) {
      float scale = getHeight() / (float) background.getHeight();
      // The part of the picture one page shows, and how far that part can move.
      int visible_w = Math.min(background.getWidth(), (int) (getWidth() / scale));
      int range = background.getWidth() - visible_w;
      float progress = max_pages > 1 ? getScrollX() / (float) (getWidth() * (max_pages - 1)) : 0;
      // Progress is clamped to 0..1 so overscroll can't run past the bitmap. Example: a 1080x1920
      // view and a 3000x1000 bitmap give scale 1.92, visible_w 562 and range 2438; with max_pages
      // 4 and scrollX 1080, progress is 1/3 and left is 812.
      int left = (int) (range * Math.max(0, Math.min(1, progress)));
      src.set(left, 0, left + visible_w, background.getHeight());
      // The canvas is already translated by the scroll, so the picture is drawn at getScrollX().
      dst.set(getScrollX(), 0, getScrollX() + getWidth(), getHeight());
      canvas.drawBitmap(background, src, dst, null);
    }
    super.onDraw(canvas);
  }
}
