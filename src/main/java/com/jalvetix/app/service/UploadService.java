/*
 * Hands a photo to an AsyncTask that walks its services in order, calls upload for each, and
 * records the link or drops the service. upload picks the remote API by service name and turns
 * each reply into a public link. The same Photo object is shared through PhotoStorage, which is
 * told after every service.
 */
package com.jalvetix.app.service;

import android.os.AsyncTask;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.jalvetix.app.App;
import com.jalvetix.app.Log;
import com.jalvetix.app.PhotoStorage;
import com.jalvetix.app.activity.TwitterLogin;

import java.io.File;
import java.util.ArrayList;

import twitter4j.Status;
import twitter4j.StatusUpdate;

/**
 * Uploads a photo to each service in photo.services, off the UI thread. Each link goes into
 * photo.results under the service's name; a service that fails is dropped from photo.services, so
 * the photo can be shared again. The photo is pushed after each service so the gallery refreshes.
 */
public class UploadService {

	public static void send(PhotoStorage.Photo photo) {
		new UploadTask(photo).execute();
	}

	static class UploadTask extends AsyncTask<Void, Void, Void> {
		PhotoStorage.Photo photo;

		UploadTask(PhotoStorage.Photo photo) {
			this.photo = photo;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			File file = new File(photo.filePath);
			// Iterates over a copy because a failing service is removed from photo.services inside
			// the loop.
			for (String service : new ArrayList<String>(photo.services)) {
				try {
					photo.results.put(service, upload(service, file));
				} catch (Throwable th) {
					// Throwable is caught so any failure, an unknown service name included, drops
					// only that service and the loop goes on.
					Log.e("failed sharing to " + service, th);
					photo.services.remove(service);
				}
				PhotoStorage.getInstance().push(photo);
			}
			return null;
		}
	}

	static String upload(String service, File file) throws Exception {
		if (service.equals("obvitro"))
			return App.obvitroAPI.postPhoto(file);

		if (service.equals("twitter")) {
			Status status = TwitterLogin.twitter().updateStatus(new StatusUpdate(file.getName()).media(file));
			return "https://twitter.com/" + status.getUser().getScreenName() + "/status/" + status.getId();
		}

		if (service.equals("facebook")) {
			GraphObject posted = Request.newUploadPhotoRequest(Session.getActiveSession(), file, null)
					.executeAndWait().getGraphObject();
			// A null graph object becomes an exception so the caller drops facebook.
			if (posted == null)
				throw new Exception("Facebook refused the photo");
			return "https://www.facebook.com/photo.php?fbid=" + posted.getInnerJSONObject().getString("id");
		}

		throw new Exception("unknown service " + service);
	}
}
