/*
 * Stand-in for ObviTro's Android SDK login activity, which no registry serves: it opens the API's
 * OAuth authorize page in the browser; the page redirects to the API's redirect URI with a code.
 */
package com.baseapp.obvitro.androidsdk.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ObvitroConnect extends Activity {

    private ObviTroAPI api;

    public void setObviTroAPI(ObviTroAPI api) {
        this.api = api;
    }

    public void loginToObviTro() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ObviTroAPI.baseURL()
                + "/oauth/authorize?response_type=code&client_id=" + ObviTroAPI.encode(api.clientId)
                + "&redirect_uri=" + ObviTroAPI.encode(api.redirectURI))));
    }
}
