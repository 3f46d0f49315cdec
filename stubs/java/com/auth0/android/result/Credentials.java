// Stand-in for the Auth0 SDK's Credentials: the tokens a successful login returns.
package com.auth0.android.result;

public class Credentials {

    private final String accessToken;
    private final String type;

    public Credentials(String accessToken, String type) {
        this.accessToken = accessToken;
        this.type = type;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
