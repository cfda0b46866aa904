/*
 * Handles OAuth login for the obvitro service through ObvitroConnect, for both the launching
 * intent and later ones. When the intent data starts with the API's redirect URI, the "code" query
 * value is saved as the token, and App.CheckObvitroTask runs. The screen closes when that task
 * finishes or is cancelled. Any other intent sets up the API and starts the login flow.
 */
package com.jalvetix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baseapp.obvitro.androidsdk.api.ObvitroConnect;
import com.jalvetix.app.App;

public class ObvitroLogin extends ObvitroConnect {
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        handleIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
	private void handleIntent(Intent intent) {
		// The data string is checked as non-empty before the prefix test, so an intent with no
		// data starts a login.
		if(!TextUtils.isEmpty(intent.getDataString()) && intent.getDataString().startsWith(App.obvitroAPI.redirectURI)) {
			String oauth_token = intent.getData().getQueryParameter("code");
			((App)getApplication()).saveObvitroToken(oauth_token);
			new App.CheckObvitroTask() {
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					ObvitroLogin.this.finish();
				}
				
				@Override
				protected void onCancelled(Void result) {
					super.onCancelled(result);
					ObvitroLogin.this.finish();
				}
				
				@Override
				protected void onCancelled() {
					super.onCancelled();
					ObvitroLogin.this.finish();
				}
			}.execute();
		} else {
			setObviTroAPI(App.obvitroAPI);
			loginToObviTro();
		}
		
	}
}
