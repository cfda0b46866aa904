package com.jalvetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

/**
 * Shows the enabled state through opacity: half alpha when disabled, full alpha when enabled.
 */
public class ServiceButton extends Button {
  
  public interface IService {
    /**
     * Returns true if the Service is available to be
     * interacted with {enabled, disabled}, or false
     * if it still has to be connected.
     */
    boolean isAvailable();
    /**
     * Called so that the Service may disable and enable
     * itself when the user clicks while it is available.
     */
    void onEnable(boolean enabled);
    /**
     * Called when the user clicks while the Service is not
     * available.  This prompts getting the necessary connection
     * to the service.
     */
    void onConnect(ServiceButton button);
  }
  
  public  IService service;
  public  boolean  enabled;
  
  public ServiceButton(Context ctx) {
      super(ctx);
      init();
  }

  public ServiceButton(Context ctx, AttributeSet attrs) {
      super(ctx, attrs);
      init();
  }

  public ServiceButton(Context ctx, AttributeSet attrs, int defStyle) {
      super(ctx, attrs, defStyle);
      init();
  }
  
  protected void init() {
    // initially disabled
    fadeOut(0);
    // our event handlers
    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // setService must be called before the first click, or this dereferences a null service.
        if (service.isAvailable()) {
          // Flips enabled first, then passes the new value to the service.
          service.onEnable(enabled = !enabled);
          if (enabled)
            fadeIn(300);
          else
            fadeOut(300);
        } else {
          // enabled is left unchanged while the service is not yet available.
          service.onConnect(ServiceButton.this);
        }
      }            
    });
  }
  
  public void setService(IService service) {
    this.service = service;
  }
  
  // fades out the button
  protected void fadeOut(long duration) {
    AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.5f);
    fadeOut.setDuration(duration);
    fadeOut.setFillAfter(true);
    startAnimation(fadeOut);
  }

  // fades in the button
  protected void fadeIn(long duration) {
    AlphaAnimation fadeIn = new AlphaAnimation(0.5f , 1.0f);
    fadeIn.setDuration(duration);
    fadeIn.setFillAfter(true);
    startAnimation(fadeIn);
  }

}
