/*
 * Shows a top-up confirmation dialog with the current time and the charge amount. The caller sets
 * the charge through setCharge. onSaveInstanceState keeps it under "charge" so that onCreateView
 * can restore it after the dialog is recreated.
 */
package mx.valmevan.flashmanagerv2;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fragment para mostrar una confirmacion de TopUp correcto. Reune informacion del servicio y
 * la muestra, sin interactuar con ningun otro servicio.
 */
public class OkTopupFragment extends DialogFragment {
	private String charge;

	public OkTopupFragment() {
		// Requires empty public constructor
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("charge", charge);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.ok_topup, container, false);
		if (savedInstanceState != null) {
			charge = savedInstanceState.getString("charge");
		}
		// The timestamp is taken each time the view is built, so a recreated dialog shows the time
		// of recreation rather than the time of the top-up.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TextView txtOkDate = rootView.findViewById(R.id.txtOkDate);
		txtOkDate.setText(sdf.format(new Date()));

		TextView txtOkCargo = rootView.findViewById(R.id.txtOkCargo);
		txtOkCargo.setText("Cargo total $" + charge);

		getDialog().setTitle("OKTopup");
		return rootView;
	}
}
