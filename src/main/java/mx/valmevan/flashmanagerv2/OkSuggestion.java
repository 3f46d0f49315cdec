package mx.valmevan.flashmanagerv2;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment para mostrar una confirmacion de un cambio de plan correcto.
 */
public class OkSuggestion extends DialogFragment {

    public OkSuggestion() {
        // Requires empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout_2.ok_plan, container, false);
        return rootView;
    }
}
