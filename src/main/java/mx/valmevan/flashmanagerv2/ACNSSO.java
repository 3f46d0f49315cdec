/*
 * Auth0 authentication API client that adds no behavior; its constructor only passes the Auth0
 * account to the parent class.
 */
package mx.valmevan.flashmanagerv2;

import android.support.annotation.NonNull;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;

public class ACNSSO extends AuthenticationAPIClient {

	public ACNSSO(@NonNull Auth0 auth0) {
		super(auth0);
	}

}
