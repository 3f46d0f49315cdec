/*
 * Screen that shows one alert, taking its title and body from the "titulo" and "body" extras of
 * the intent that launched it.
 */
package mx.valmevan.flashmanagerv2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class AlertsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alerts);

		TextView txtViewAlertTitle = (TextView) findViewById(R.id.txtViewAlertTitle);
		
		// These keys match the extras FlashManagerMessagingService puts on its notification
		// intent.
		txtViewAlertTitle.setText(getIntent().getStringExtra("titulo"));

		TextView txtViewAlertBody = (TextView) findViewById(R.id.txtViewAlertBody);

		txtViewAlertBody.setText(getIntent().getStringExtra("body"));
	}

}
