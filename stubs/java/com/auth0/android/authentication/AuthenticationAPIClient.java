// Stand-in for the Auth0 SDK's AuthenticationAPIClient: password logins against
// https://<domain>/oauth/token.
package com.auth0.android.authentication;

import com.auth0.android.Auth0;

public class AuthenticationAPIClient {

    private final Auth0 auth0;

    public AuthenticationAPIClient(Auth0 auth0) {
        this.auth0 = auth0;
    }

    public String getBaseURL() {
        return "https://" + auth0.getDomain() + "/";
    }

    /**
     * Always oauth/token here; the SDK's endpoint depends on OIDC conformance.
     */
    public AuthenticationRequest login(String usernameOrEmail, String password) {
        return new AuthenticationRequest(getBaseURL() + "oauth/token", auth0.getClientId(),
                usernameOrEmail, password);
    }
}
