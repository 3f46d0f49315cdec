/*
 * Shows the error details of a top-up as a dialog. The text is handed over through setDetails
 * before the dialog is shown, kept in the saved state under "details", and read back from there
 * when the dialog is rebuilt. It then goes into txtErrorDetails under the title "ErrorTopup".
 */
package mx.valmevan.flashmanagerv2;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Fragment para mostrar el error de un TopUp con el detalle que regresa el servicio.
 */
public class ErrorTopupFragment extends DialogFragment {
	private String details;

	public ErrorTopupFragment() {
		// Requires empty public constructor
	}

	public void setDetails(String details) {
		this.details = details;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("details", details);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.error_details, container, false);
		// A non-null bundle means the framework rebuilt the fragment. That happens through the
		// empty constructor, so setDetails was not called again and the field is empty until
		// restored here.
		if (savedInstanceState != null) {
			details = savedInstanceState.getString("details");
		}
		TextView txtErrorDetails = rootView.findViewById(R.id.txtErrorDetails);
		txtErrorDetails.setText(details);

		getDialog().setTitle("ErrorTopup");
		return rootView;
	}
}
