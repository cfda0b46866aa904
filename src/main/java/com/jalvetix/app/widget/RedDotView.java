/*
 * Animates a red dot that wanders inside the view, easing toward a new random target every 200 ms.
 * onDraw calls update() to place the dot for the current time, draws it, and schedules another
 * frame 12 ms later, so the animation loop never stops on its own.
 */
package com.jalvetix.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class RedDotView extends View {

  Paint paint;
  /**
   * Serves both as the circle's radius and as the margin kept from each edge when a target is
   * clamped.
   */
  float DOT_SIZE;
  
  PointF mImagePos = new PointF();
  PointF mImageSource;
  PointF mImageTarget = new PointF();

  long mInterpolateTime;
  
  public RedDotView(Context context) {
    super(context);
    init();
  }
  
  public RedDotView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  public RedDotView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();    
  }
  
  void init() {
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(Color.RED);
    DOT_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, getResources().getDisplayMetrics());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // update() writes into mImageSource, so the point must exist before the first call.
    if (mImageSource == null) {
        mImageSource = new PointF(getWidth() / 2, getHeight() / 2);
    }
    super.onDraw(canvas);
    update();
    canvas.drawCircle(mImagePos.x, mImagePos.y, DOT_SIZE, paint);
    postInvalidateDelayed(12);
  }
      
  public void update() {
    long time = SystemClock.uptimeMillis();
    // After 200 ms the old target becomes the new start, and the next target lies up to half the
    // view size away on each axis. For example, a width of 1000 and a random value of 0.9 move it
    // 400 px right, then clamping keeps the whole circle inside.
    if (time - mInterpolateTime > 200) {
        mImageSource.set(mImageTarget);
        mImageTarget.x = mImagePos.x + (float) ((Math.random() - 0.5) * getWidth());
        mImageTarget.y = mImagePos.y + (float) ((Math.random() - 0.5) * getHeight());
        if (mImageTarget.x - DOT_SIZE < 0)
            mImageTarget.x = DOT_SIZE;
        if (mImageTarget.x + DOT_SIZE > getWidth())
            mImageTarget.x = getWidth() - DOT_SIZE;
        if (mImageTarget.y - DOT_SIZE < 0)
            mImageTarget.y = DOT_SIZE;
        if (mImageTarget.y + DOT_SIZE > getHeight())
            mImageTarget.y = getHeight() - DOT_SIZE;
        mInterpolateTime = time;
    }
    float t = (time - mInterpolateTime) / 200f;
    // Smoothstep easing, 3t²-2t³, makes the motion start and stop gently: t=0.25 gives 0.15625,
    // while t=0.5 stays at 0.5.
    t = t * t * (3 - 2 * t);
    mImagePos.x = mImageSource.x + (mImageTarget.x - mImageSource.x) * t;
    mImagePos.y = mImageSource.y + (mImageTarget.y - mImageSource.y) * t;
  }

}
