/*
 * Shows an explanatory dialog that only inflates the whatsthis_fragment layout. It keeps no state
 * and adds no behaviour, so everything it displays comes from that layout.
 */
package mx.valmevan.flashmanagerv2;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment para explicar aspectos de la aplicacion.
 */
public class WhatsThisFragment extends DialogFragment {

    public WhatsThisFragment() {
        // Requires empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.whatsthis_fragment, container, false);
        return rootView;
    }
}
