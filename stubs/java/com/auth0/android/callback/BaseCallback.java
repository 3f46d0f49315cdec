// Stand-in for the Auth0 SDK's BaseCallback: the result or the error of a request.
package com.auth0.android.callback;

public interface BaseCallback<T, U extends Exception> {

    void onSuccess(T payload);

    void onFailure(U error);
}
