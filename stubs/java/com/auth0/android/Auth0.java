// Stand-in for the Auth0 SDK's Auth0 account: client id and domain read from the
// app's string resources com_auth0_client_id and com_auth0_domain.
package com.auth0.android;

import android.content.Context;

public class Auth0 {

    private final String clientId;
    private final String domain;

    public Auth0(Context context) {
        clientId = readString(context, "com_auth0_client_id");
        domain = readString(context, "com_auth0_domain");
    }

    private static String readString(Context context, String name) {
        return context.getString(
                context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public void setOIDCConformant(boolean oidcConformant) {
        // The stand-in token endpoint speaks only the OIDC-conformant flow; nothing to switch.
    }

    public String getClientId() {
        return clientId;
    }

    public String getDomain() {
        return domain;
    }
}
