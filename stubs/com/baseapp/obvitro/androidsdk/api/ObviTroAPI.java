/*
 * Stand-in for ObviTro's Android SDK API client, which no registry serves. It talks real HTTP to
 * the API base URL in the system property "obvitro.api.url" (default: the stand-in server on this
 * machine, standin.StandInServer), sending the access token as the access_token parameter.
 */
package com.baseapp.obvitro.androidsdk.api;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class ObviTroAPI {

    public String clientId;
    public String redirectURI;
    public String accessToken;

    public ObviTroAPI(String clientId, String redirectURI) {
        this.clientId = clientId;
        this.redirectURI = redirectURI;
    }

    public static String baseURL() {
        return System.getProperty("obvitro.api.url", "http://localhost:8765");
    }

    public boolean isOAuthValid() {
        return accessToken != null && accessToken.length() > 0;
    }

    public JSONObject getRequest(List<NameValuePair> params, String path) throws Exception {
        StringBuilder query = new StringBuilder("access_token=").append(encode(accessToken));
        for (NameValuePair param : params) {
            query.append('&').append(encode(param.getName())).append('=').append(encode(param.getValue()));
        }
        return reply((HttpURLConnection) new URL(baseURL() + path + "?" + query).openConnection());
    }

    /** Posts a JPEG to the user's photos and gives back the link where it can be seen. */
    public String postPhoto(File photo) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseURL() + "/photos?access_token="
                + encode(accessToken)).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "image/jpeg");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(Files.readAllBytes(photo.toPath()));
        }
        return reply(connection).getString("url");
    }

    private static JSONObject reply(HttpURLConnection connection) throws Exception {
        int status = connection.getResponseCode();
        if (status == 401) throw new Exception("You have been logged out by the server.");
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(body);
            in.close();
        }
        String text = body.toString("UTF-8");
        if (status >= 400) throw new Exception(text.isEmpty() ? "HTTP " + status : text);
        return new JSONObject(text);
    }

    static String encode(String value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }
}
