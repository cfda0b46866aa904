/*
 * Draws a cat over a rainbow strip whose length follows a progress percentage, where 100 reaches
 * the right edge. setProgress() sets the target. Each onDraw advances the shown value one step
 * toward it through fakeProgress(), and redraws every 33 ms until the shown value reaches 98.
 */
package com.jalvetix.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalvetix.app.R;

public class NyanView extends View {
  Drawable nyan, rogbiv;
  int progress, fakeProgress = 0;
  
  public NyanView(Context context) {
    super(context);
    init();
  }
  
  public NyanView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  public NyanView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();    
  }
  
  public void init() {
    nyan = getResources().getDrawable(R.drawable.cat);
    rogbiv = getResources().getDrawable(R.drawable.rainbow);
  }
  
  public void setProgress(int progress) {
    this.progress = progress;
    // fakeProgress() only counts upward, so a new run starting at 0 must reset it here or the bar
    // would stay where it was.
    if (progress == 0)
      fakeProgress = 0;
    invalidate();
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    float max_h = getHeight();
    float ratio = max_h / nyan.getIntrinsicHeight();
    float pos_x = 0.01f * getWidth() * fakeProgress();
    // ratio scales the cat to the view height, and the rainbow gets the same scale centred
    // vertically. For example, a height of 100 and a 50-tall cat give ratio 2, so a 30-tall
    // rainbow becomes 60 tall at offset 20.
    int rogbiv_offset = (int)(getHeight() - rogbiv.getIntrinsicHeight() * ratio) / 2;
    rogbiv.setBounds(0, rogbiv_offset, (int)pos_x, (int)(rogbiv.getIntrinsicHeight() * ratio + rogbiv_offset));
    rogbiv.draw(canvas);
    float nyan_r = nyan.getIntrinsicWidth() * ratio * 0.5f;
    // The cat is centred on pos_x, the rainbow's right end, so half of it sticks out past the
    // strip.
    nyan.setBounds((int)(pos_x - nyan_r), 0, (int)(pos_x + nyan_r), getHeight());
    nyan.draw(canvas);
    if (fakeProgress < 98)
      postInvalidateDelayed(33);
  }
  
  int fakeProgress() {
    if (fakeProgress < progress)
      fakeProgress++;
    return fakeProgress;
  }
}
