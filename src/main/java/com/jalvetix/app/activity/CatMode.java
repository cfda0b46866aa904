/*
 * Runs a full-screen camera screen: it shows a live preview, takes a picture on request, and hands
 * the JPEG bytes to a background task. That task writes the image to external storage, sets an
 * orientation tag, asks the media scanner to index it and puts it at the front of the shared
 * PhotoStorage list. The takingPicture flag blocks a new capture from the moment takePicture
 * starts until onPictureTaken returns. Either volume key opens ImageGrid. If the camera cannot
 * open, a toast is shown and the screen closes.
 */
package com.jalvetix.app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalvetix.app.Log;
import com.jalvetix.app.PhotoStorage;
import com.jalvetix.app.R;
import com.jalvetix.app.widget.CameraSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CatMode extends Activity implements Camera.PictureCallback {
	CameraSurfaceView cameraSurfaceView;
	/**
	 * Set before a capture starts and cleared in onPictureTaken, whether or not data arrived, so
	 * taps while a capture is pending are ignored.
	 */
	boolean takingPicture;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.catmode);

		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);

		cameraSurfaceView = new CameraSurfaceView(this);
		cameraSurfaceView.setListener(new CameraSurfaceView.Listener() {

			@Override
			public void onCameraOpenError(final Throwable error) {
				Toast.makeText(CatMode.this, R.string.camera_error, Toast.LENGTH_LONG).show();
				// Closes the screen, since without an open camera there is nothing to preview or
				// capture.
				CatMode.this.finish();
			}

		});

		preview.addView(cameraSurfaceView);
	}

	public void takePicture(View view) {
		if (takingPicture)
			return;

		takingPicture = true;
		cameraSurfaceView.takePicture(this);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// A null result still clears the flag, so the user can try again.
		if (data == null) {
			takingPicture = false;
			return;
		}

		// Passes the Application rather than this Activity, so the background save holds no
		// reference to the screen.
		new SavePhotoTask(getApplication(), data).execute();
		cameraSurfaceView.resetCamera();

		takingPicture = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean orig = false;
		
		// Both volume keys open the gallery and return true, which consumes the key so the volume
		// does not change; any other key gets the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			Intent i = new Intent(this, ImageGrid.class);
			startActivity(i);
			orig = true;
			break;
		default:
			orig = super.onKeyDown(keyCode, event);
		}		
		return orig;
	}

	/**
	 * The task's result is always null; all its effects happen inside doInBackground.
	 */
	static class SavePhotoTask extends AsyncTask<Void, String, String> {
		Application context;
		byte[] data = null;

		SavePhotoTask(final Application context, final byte[] data) {
			this.context = context;
			this.data = data;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			File sddir = new File(Environment.getExternalStorageDirectory() + "/jalvetix");
			sddir.mkdirs();

			// The file is named after the current millisecond count, as in cat_<millis>.jpeg; a
			// file already at that path is deleted first.
			File photo = new File(Environment.getExternalStorageDirectory() + "/jalvetix",
					"cat_" + System.currentTimeMillis() + ".jpeg");

			if (photo.exists()) {
				photo.delete();
			}

			try {
				// The camera bytes are decoded and re-encoded as JPEG at quality 80, so the stored
				// file is a re-compressed copy and not the raw capture.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

				FileOutputStream fos = new FileOutputStream(photo.getPath());
				boolean ok;
				try {
					ok = bitmap.compress(CompressFormat.JPEG, 80, fos);
					fos.flush();
				} finally {
					fos.close();
				}

				// A failed compress returns early, so the photo is neither scanned nor added to
				// storage.
				if (!ok) {
					Log.e("failed to compress file");
					return null;
				}
			} catch (IOException e) {
				Log.e("Exception in photoCallback", e);
				return null;
			}

			// The orientation tag is always set to rotate 270. A failure here is only logged, and
			// the photo is still kept.
			try {
				ExifInterface exif = new ExifInterface(photo.getPath());
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
				exif.saveAttributes();
			} catch (IOException e) {
				Log.e("failed saving exif data orientation");
			}

			// make gallery app aware
			scan(photo.getAbsolutePath());

			PhotoStorage.Photo item = new PhotoStorage.Photo();
			item.filePath = photo.getAbsolutePath();
			// Inserting at index 0 keeps the newest photo first in the list that ImageGrid shows.
			PhotoStorage.all().add(0, item);
			return null;
		}

		/**
		 * The scan callback only logs the path and the resulting uri.
		 */
		private void scan(String filename) {
			MediaScannerConnection.scanFile(context, new String[] { filename }, null,
					new OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorageScanned " + path + ":");
							Log.i("ExternalStorage-> uri=" + uri);
						}
					});
		}

	}
}
