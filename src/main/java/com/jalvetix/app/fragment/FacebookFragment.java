/*
 * Wraps the Facebook SDK session for its host activity: a UiLifecycleHelper is passed the
 * lifecycle calls and reports each session state change to onSessionStateChange. Callers queue
 * work as runnables, through connectToFb for login or requestFacebookPublishPermissions for
 * publish rights, and onSessionStateChange runs and clears them when the session opens, its token
 * updates or the login fails. On creation a background thread asks the Graph API for the granted
 * permissions and, when any come back, reopens the active session with a token carrying that list.
 * The pending runnables and lastRequestedPermissions are plain fields that each hold one pending
 * request.
 */
package com.jalvetix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.LoginButton;
import com.jalvetix.app.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FacebookFragment extends Fragment {

	public static final String TAG = "FacebookFragment";

	/**
	 * Default list used by the one-argument requestFacebookPublishPermissions.
	 */
	public static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	/**
	 * Tags the re-authorization activity, whose result reaches the session through uiHelper in
	 * onActivityResult.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;

	private UiLifecycleHelper uiHelper;
	/**
	 * Shared by uiHelper, the login button and the session reopened in executePermissionsCheck, so
	 * every state change goes through one handler.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};


	/**
	 * Work to run after publish permissions are granted; tokenUpdated consumes and clears it.
	 */
	public Runnable postPublishRunnable;
	public List<String> lastRequestedPermissions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
		// Called after uiHelper.onCreate has had its chance to restore the session from
		// savedInstanceState.
		executePermissionsCheck();
	}
	
	

	/**
	 * True only for an open session whose list holds every queried permission; an empty query list
	 * on an open session gives true.
	 */
	public boolean hasPermissions(List<String> queriedPermissions) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			List<String> permissions = getPermissions(session);
			if (permissions != null && permissions.containsAll(queriedPermissions)) return true;
		}
		return false;

	}	


	public void requestFacebookPublishPermissions(Runnable postPublishRunnable) {
		requestFacebookPublishPermissions(postPublishRunnable, PERMISSIONS);
	}
	

	/**
	 * With no open session nothing is run or kept, though lastRequestedPermissions is still
	 * overwritten.
	 */
	public void requestFacebookPublishPermissions(Runnable postPublishRunnable, List<String> requestedPermissions) {
		Session session = Session.getActiveSession();
		lastRequestedPermissions = requestedPermissions;
		// check if we already have the requested permissions
		if (session != null && session.isOpened()) {
			List<String> permissions = getPermissions(session);
			// When everything is already granted, the runnable runs at once on the caller's thread
			// and nothing is stored.
			if (permissions != null && permissions.containsAll(requestedPermissions)) {
				// we already have them
				if (postPublishRunnable != null) postPublishRunnable.run();
				return;
			} else {
				// Stored so tokenUpdated can run it once the SDK has returned and the token has
				// been updated with the new grants.
				this.postPublishRunnable = postPublishRunnable;
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, requestedPermissions).setRequestCode(REAUTH_ACTIVITY_CODE);
				session.requestNewPublishPermissions(newPermissionsRequest);
				return;
			}
		}
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		Log.i(TAG, "onSessionStateChange: " + state);

		if (session != null && session.isOpened()) {
			// run the pending publish action if the permissions were granted
			if (state.equals(SessionState.OPENED_TOKEN_UPDATED) || state.equals(SessionState.OPENED)) {
				tokenUpdated();
			} 
			
			if (postConnectSuccess != null) {
				Log.i(TAG, "executing postConnectSuccess runnable");
				// Cleared after running so later state changes of the same session do not run it
				// again.
				postConnectSuccess.run();
				postConnectSuccess = null;
			}			
		}
		
		// Only a failed login runs the error callback; other closed states leave it pending.
		if (state != null && state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
			if (postConnectError != null) {
				Log.i(TAG, "executing postConnectError runnable");
				postConnectError.run();
				postConnectError = null;
			}			
		}
	}

	


	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results, including the REAUTH_ACTIVITY_CODE re-authorization, to the SDK so the
		// pending session request can complete.
		if (uiHelper != null)
			uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (uiHelper != null)
			uiHelper.onDestroy();
		// Stops the login button's tracker so it gets no more session changes after the fragment
		// is gone.
		if (loginButton != null)
			loginButton.sessionTracker.stopTracking();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (uiHelper != null)
			uiHelper.onSaveInstanceState(outState);
	}
	

	private void tokenUpdated() {
		if (postPublishRunnable != null) {
			if (lastRequestedPermissions != null) {
				Session session = Session.getActiveSession();
				// Runs the work only if every last-requested permission was granted; both pending
				// fields are cleared either way, so a denial drops it.
				if (session.getPermissions().containsAll(lastRequestedPermissions)) {
					postPublishRunnable.run();
				}
				lastRequestedPermissions = null;
			}
			postPublishRunnable = null;
		}
	}

	Runnable postConnectSuccess, postConnectError;
	private LoginButton loginButton;
	/**
	 * Only one success/error pair is kept, and a second call overwrites the first. An off-screen
	 * LoginButton is clicked so the SDK drives the email-permission login; only the latest one's
	 * tracker runs, until the fragment is destroyed.
	 */
	public void connectToFb(Runnable postConnectSuccess, Runnable postConnectError) {
		this.postConnectSuccess = postConnectSuccess;
		this.postConnectError = postConnectError;
		if (loginButton != null)
			loginButton.sessionTracker.stopTracking();
		LoginButton btn = loginButton = new LoginButton(getActivity());
		btn.sessionTracker.startTracking();
		btn.setSessionStatusCallback(callback);
		btn.setFragment(this);
		btn.setReadPermissions(Arrays.asList("email"));
		btn.performClick();	
	}


	/**
	 * Never returns null: a null list from the session becomes an empty list, so callers can call
	 * containsAll directly.
	 */
	public List<String> getPermissions(Session session) {
		List<String> permissions = session.getPermissions();
		if (permissions == null) permissions = new ArrayList<String>();
		return permissions;
	}
	
	
	public void executePermissionsCheck() {
		// A separate thread is needed because executeAndWait blocks until the Graph API replies.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Session session = Session.getActiveSession();
					if (session != null && ! session.isClosed()) {

						Request permissionRequest = Request.newGraphPathRequest(session, "/me/permissions", null);

						// This is a synchronous call.
						Response response = permissionRequest.executeAndWait();

						// Convert the response to some meaningful Facebook SDK objects.
						GraphObject permissionsObject = response.getGraphObject();

						JSONObject permissionsJSON = permissionsObject.getInnerJSONObject();

						ArrayList<String> permissions = new ArrayList<String>();
						try {
							// Treats the first element of "data" as a map of permission name to
							// value and keeps keys whose value reads as "1":
							// {"email":1,"publish_actions":0} gives [email].
							JSONObject map = permissionsJSON.getJSONArray("data").getJSONObject(0);
							Iterator<String> it = map.keys();
							while (it.hasNext()) {
								String key = it.next();
								String val = map.optString(key, "0");
								if (val.equals("1")) permissions.add(key);
							}

						} catch (Throwable t) {
							Log.e(TAG, "failed checking facebook permissions", t);
						}

						// With no parsed permissions the current session is left untouched.
						if (permissions.size() > 0) {
							AccessToken accessToken = AccessToken.createFromExistingAccessToken(session.getAccessToken(), null, null, null, permissions);
							// The old session is closed and a new one is opened from the same
							// token string with the parsed permissions and made active, so later
							// checks see that list.
							session.closeAndClearTokenInformation();

							Session newSession = new Session(App.the);
							newSession.open(accessToken, callback);
							Session.setActiveSession(newSession);
						}
					}
				} catch (Throwable t) {}
			}}
				);
				// Low priority keeps this background check from competing with UI work.
				t.setPriority(Thread.MIN_PRIORITY);
				t.start();
	}
	
}
