// Stand-in for the Auth0 SDK's AuthenticationRequest: POSTs the login form to the token
// endpoint on a background thread and reports Credentials or an AuthenticationException.
package com.auth0.android.authentication;

import com.auth0.android.callback.BaseCallback;
import com.auth0.android.result.Credentials;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * A concrete class here, whereas in the Auth0 SDK AuthenticationRequest is an interface.
 */
public class AuthenticationRequest {

    private final String url;
    private final String clientId;
    private final String username;
    private final String password;
    private String audience = "";
    private String grantType = "";

    AuthenticationRequest(String url, String clientId, String username, String password) {
        this.url = url;
        this.clientId = clientId;
        this.username = username;
        this.password = password;
    }

    public AuthenticationRequest setAudience(String audience) {
        this.audience = audience;
        return this;
    }

    public AuthenticationRequest setGrantType(String grantType) {
        this.grantType = grantType;
        return this;
    }

    public void start(final BaseCallback<Credentials, AuthenticationException> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Credentials credentials;
                try {
                    credentials = post();
                } catch (AuthenticationException e) {
                    callback.onFailure(e);
                    return;
                } catch (IOException | JSONException e) {
                    callback.onFailure(new AuthenticationException("network_error", e.getMessage(), e));
                    return;
                }
                callback.onSuccess(credentials);
            }
        }).start();
    }

    private Credentials post() throws IOException, JSONException, AuthenticationException {
        String form = "grant_type=" + encode(grantType) + "&username=" + encode(username)
                + "&password=" + encode(password) + "&audience=" + encode(audience)
                + "&client_id=" + encode(clientId);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();

        int status = connection.getResponseCode();
        if (status == HttpURLConnection.HTTP_OK) {
            JSONObject json = new JSONObject(read(connection.getInputStream()));
            // Only access_token and token_type are kept; the SDK's Credentials also carry the id
            // token, refresh token and expiry.
            return new Credentials(json.getString("access_token"), json.optString("token_type"));
        }
        JSONObject json = new JSONObject(read(connection.getErrorStream()));
        throw new AuthenticationException(json.optString("error", "http_" + status),
                json.optString("error_description"));
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String read(InputStream in) {
        if (in == null) {
            return "{}";
        }
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "{}";
        scanner.close();
        return text;
    }
}
