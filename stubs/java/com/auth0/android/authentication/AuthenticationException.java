// Stand-in for the Auth0 SDK's AuthenticationException: an error code and its description.
package com.auth0.android.authentication;

public class AuthenticationException extends Exception {

    private final String description;

    public AuthenticationException(String code, String description) {
        this(code, description, null);
    }

    public AuthenticationException(String code, String description, Throwable cause) {
        super(code + ": " + description, cause);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
