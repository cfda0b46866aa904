/*
 * Runs the twitter4j OAuth login as an activity. On first creation a background task gets a
 * request token with the consumer credentials and opens its authentication URL in the browser. The
 * browser's redirect to CALLBACK_URL comes back as a new intent, and a second background task
 * trades its oauth_verifier for an access token that is saved in private shared preferences. The
 * static helpers let other code build a Twitter client, either unauthenticated or from the saved
 * token, and both tasks hold the activity weakly and drop their result if it is gone.
 */
package com.jalvetix.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.jalvetix.app.App;
import com.jalvetix.app.Log;
import com.jalvetix.app.R;

import java.lang.ref.WeakReference;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterLogin extends Activity {
	/**
	 * The request token is asked for with this callback, so the browser's redirect back into the
	 * app starts with it, and handleIntent matches on this prefix.
	 */
	public static final String	CALLBACK_URL		= "oauth://jalvetix-twitter";

	/**
	 * Name of the private preferences file that holds the "token" and "token_secret" keys written
	 * by saveToken.
	 */
	public static final String	PREFS				= "TwitterCreds";

	public static final String	CONSUMER_KEY		= "YOUR_TWITTER_CONSUMER_KEY";
	public static final String	CONSUMER_SECRET		= "YOUR_TWITTER_CONSUMER_SECRET";


	/**
	 * Carries consumer credentials only; it serves both token steps of the OAuth exchange, before
	 * any access token exists.
	 */
	public static Twitter twitter_no_auth() {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(CONSUMER_KEY);
		cb.setOAuthConsumerSecret(CONSUMER_SECRET);
		Configuration  conf = cb.build();
		TwitterFactory factory = new TwitterFactory(conf);
		return factory.getInstance();

	}

	/**
	 * Returns null when no complete token is stored, so callers must check for null before using
	 * the client.
	 */
	public static Twitter twitter() {
		AccessToken a = getToken();
		if (a == null) return null;
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(CONSUMER_KEY);
		cb.setOAuthConsumerSecret(CONSUMER_SECRET);
		cb.setOAuthAccessTokenSecret(a.getTokenSecret());
		cb.setOAuthAccessToken(a.getToken());
		Configuration conf = cb.build();
		TwitterFactory factory = new TwitterFactory(conf);
		return factory.getInstance();

	}
	
	
	public static void saveToken(AccessToken token) {
		SharedPreferences p = App.the.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// commit() writes synchronously; here it is called from VerifyToken's background thread.
		p.edit().putString("token", token.getToken()).putString("token_secret", token.getTokenSecret()).commit();
	}
	public static AccessToken getToken() {
		SharedPreferences p = App.the.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String t = p.getString("token", null);
		String ts = p.getString("token_secret", null);
		// A missing or empty value in either key counts as no token, so a half-written pair is
		// never turned into an AccessToken.
		if (TextUtils.isEmpty(t) || TextUtils.isEmpty(ts)) return null;
		return new AccessToken(t, ts);
	}





	/* request token, if we need to authenticate */
	RequestToken	requestToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitter_oauth);

		// A screen rebuilt while the browser was open still waits for the redirect with its token.
		if (savedInstanceState != null) requestToken = (RequestToken) savedInstanceState.getSerializable("requestToken");
		// With a restored request token, the launching intent is checked for the redirect instead
		// of starting over; otherwise a new request token is fetched.
		if (requestToken != null) handleIntent(getIntent());
		// try to request token
		else new RequestTask(this).execute();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the request token across recreation, because the verifier that comes back must be
		// exchanged together with this same token.
		outState.putSerializable("requestToken", requestToken);
	}

	private static class RequestTask extends AsyncTask<Void, Void, RequestToken> {
		WeakReference<TwitterLogin> _login;
		/**
		 * Set on the worker thread and read later in onPostExecute on the main thread.
		 */
		Throwable	error;

		RequestTask(TwitterLogin login) {
			this._login = new WeakReference<TwitterLogin>(login);
		}

		@Override
		protected RequestToken doInBackground(Void... params) {
			RequestToken a = null;
			try {
				a = twitter_no_auth().getOAuthRequestToken(CALLBACK_URL);				
			} catch (TwitterException e) {
				error = e;
			}
			return a;
		}


		@Override
		protected void onPostExecute(RequestToken aToken) {
			super.onPostExecute(aToken);
			TwitterLogin login = _login.get();
			if (login == null) return;

			// open the authentication page in the browser
			if (aToken != null) {
				login.requestToken = aToken;
				// The token is stored on the activity before the browser opens so handleIntent can
				// pass it to VerifyToken when the redirect arrives.
				login.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(login.requestToken.getAuthenticationURL())));				
			} else {
				// request failed
				if (error != null) Toast.makeText(login, error.getMessage(), Toast.LENGTH_LONG).show();
				// On failure the activity closes; a toast appears only when a TwitterException was
				// caught.
				login.finish();
			}				
		}		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {

		Uri uri = intent.getData();
		if (!TextUtils.isEmpty(intent.getDataString()) && intent.getDataString().startsWith(CALLBACK_URL)) {
			String verifier = uri.getQueryParameter("oauth_verifier");
			new VerifyToken(this, requestToken, verifier).execute();
		}
	}

	public static class VerifyToken extends AsyncTask<Void, Void, AccessToken> {
		WeakReference<TwitterLogin> _login;
		Throwable	error;
		String verifier;
		RequestToken	requestToken;

		VerifyToken(TwitterLogin login, RequestToken requestToken, String verifier) {
			this._login = new WeakReference<TwitterLogin>(login);
			this.verifier = verifier;
			this.requestToken = requestToken;
		}

		@Override
		protected AccessToken doInBackground(Void... params) {
			AccessToken a = null;
			try {
				a = twitter_no_auth().getOAuthAccessToken(requestToken, verifier);
				
				/*
				 * The token is persisted, so twitter() can later build an
				 * authenticated twitter4j.Twitter instance from it.
				 */
				saveToken(a);
			} catch (Throwable t) {
				Log.e("shit happened",  t);
				// Any Throwable lands here, including one from saveToken after a token was
				// obtained; then both the success toast and the error toast are shown.
				error = t;
			}
			return a;
		}

		@Override
		protected void onPostExecute(AccessToken aToken) {
			super.onPostExecute(aToken);
			TwitterLogin login = _login.get();
			if (login == null) return;

			if (aToken != null) {
				// petition granted
				Toast.makeText(login, "Login successful", Toast.LENGTH_LONG).show();
			} 
			if (error != null) {
				String msg = error.getMessage(); 
				// Falls back to the exception's class name when its message is empty, so the toast
				// is never blank.
				if (TextUtils.isEmpty(msg)) msg = error.getClass().getSimpleName();
				Toast.makeText(login, msg, Toast.LENGTH_LONG).show();
			}
			// Runs whatever the outcome, as long as the activity still exists.
			login.finish();
		}		
	}

}
