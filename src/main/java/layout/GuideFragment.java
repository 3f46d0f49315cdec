/*
 * Shows the usage guide: a fragment whose view is only the inflated fragment_guide layout.
 */
package layout;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mx.valmevan.flashmanagerv2.R;

/**
 * Guia de uso: claves para utilizar Flash Manager.
 */
public class GuideFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // False keeps the view out of container, because the fragment manager attaches it itself.
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }
}
