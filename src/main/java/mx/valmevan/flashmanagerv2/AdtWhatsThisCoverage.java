/*
 * Dialog fragment that only shows the adt_whatsthis_coverage layout. It keeps no state and sets no
 * listeners.
 */
package mx.valmevan.flashmanagerv2;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdtWhatsThisCoverage extends DialogFragment{

	// this method create view for your Dialog 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Passing false for attach lets DialogFragment place the view in its own dialog window.
    	View rootView = inflater.inflate(R.layout.adt_whatsthis_coverage,
				container, false);
    	
    	return rootView;	
    }
}
