/*
 * Owns the device camera for as long as the preview surface lives: the SurfaceHolder callbacks
 * open it and start the preview, then release it on teardown. takePicture and resetCamera use the
 * same camera field, so they work only between a successful surfaceCreated and surfaceDestroyed.
 */
package com.jalvetix.app.widget;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvetix.app.Log;

/**
 * Full-size camera preview. The camera opens when the surface is created and is released when the
 * surface goes away; a camera that can't be opened is reported to the Listener.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

  public interface Listener {
    void onCameraOpenError(Throwable error);
  }

  Camera camera;
  /**
   * Must be set before the surface is created, or an open failure goes unreported.
   */
  Listener listener;

  public CameraSurfaceView(Context context) {
    super(context);
    getHolder().addCallback(this);
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void takePicture(Camera.PictureCallback callback) {
    camera.takePicture(null, null, callback);
  }

  /**
   * The preview stops once a picture is taken, so it is started again.
   */
  public void resetCamera() {
    camera.startPreview();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    try {
      camera = Camera.open();
      camera.setPreviewDisplay(holder);
      camera.startPreview();
    } catch (Throwable th) {
      Log.e("failed opening camera", th);
      // A camera that opened but then failed in setPreviewDisplay or startPreview is released, so
      // it is not left held.
      if (camera != null)
        camera.release();
      camera = null;
      if (listener != null)
        listener.onCameraOpenError(th);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }
}
