/*
 * On startup, starts the location library, keeps a static reference to this instance, and loads
 * the saved access token into the shared API client. If a token exists, a background task checks
 * it against "/auth/ok", clears it when the server reports a logout, and stores whether twitter
 * and facebook are active as preference booleans.
 */
package com.jalvetix.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;

import com.baseapp.obvitro.androidsdk.api.ObviTroAPI;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class App extends Application {

    public static App the;

    public static ObviTroAPI obvitroAPI = new ObviTroAPI("YOUR_OBVITRO_CLIENT_ID", "jalvetix://oauth");

    @Override
    public void onCreate() {
        super.onCreate();

        LocationLibrary.initialiseLibrary(this, "com.jalvetix.app");
        LocationLibrary.forceLocationUpdate(this);

        the = this;
        // Preferences must be opened here, before the token is read below, because getObvitroToken
        // reads prefs, which is null until this line runs.
        prefs = getSharedPreferences(getClass().getSimpleName(), 0);

        obvitroAPI.accessToken = getObvitroToken();

        if (!TextUtils.isEmpty(obvitroAPI.accessToken)) {
            new CheckObvitroTask().execute();
        }
    }

    private SharedPreferences prefs;
    /**
     * Writes to both preferences and the shared client, so the current requests and the next
     * launch see the same token; null clears it.
     */
    public void saveObvitroToken(String token) {
        prefs.edit().putString("token", token).commit();
        obvitroAPI.accessToken = token;
    }

    public String getObvitroToken() {
        return prefs.getString("token", null);
    }

    void saveObvitroService(String service, boolean active) {
        prefs.edit().putBoolean(service, active).commit();
    }

    public boolean getObvitroService(String service) {
        return prefs.getBoolean(service, false);
    }

    public static class CheckObvitroTask extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject resp = obvitroAPI.getRequest(new ArrayList<NameValuePair>(), "/auth/ok");
                if (!resp.has("user")) {
                    // user has been logged out
                    App.the.saveObvitroToken(null);
                }

                App.the.saveObvitroService("twitter", hasService("twitter", resp));
                App.the.saveObvitroService("facebook", hasService("facebook", resp));
            } catch (Exception e) {
                // Only this exact server message clears the token; other failures, such as a
                // network error, leave the token and both service flags unchanged.
                if ("You have been logged out by the server.".equals(e.getMessage())) {
                    App.the.saveObvitroToken(null);
                }
            }
            return null;
        }
    }

    public static boolean hasService(String service, JSONObject response) {
        boolean active = false;
        try {
            // For {"user":{"services":{"twitter":{"status":"active"}}}} and "twitter" this yields
            // true. A missing level throws and any other status compares false, so either way the
            // result is false.
            active = response.getJSONObject("user").getJSONObject("services").getJSONObject(service).getString("status").equals("active");
        } catch (Throwable th) {
        }
        return active;
    }

    public static float px(int dip) {
        // At a display density of 2.0, px(8) returns 16.0; this reads App.the, so it works only
        // after onCreate.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, the.getResources().getDisplayMetrics());
    }
}
