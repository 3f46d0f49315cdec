/*
 * Dialog shown when a login attempt fails: it inflates the error_login layout as its content and
 * sets the dialog's title before returning that view to the framework.
 */
package mx.valmevan.flashmanagerv2;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoginErrorFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.error_login, container, false);
        getDialog().setTitle("Login Error");
        return rootView;
    }

}
